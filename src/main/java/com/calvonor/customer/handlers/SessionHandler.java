/*
 * Keeps one in-memory copy of the signed-in user's profile and mirrors it to StorageHelper under
 * fixed string keys. The instance is built lazily from stored values on first use, either by
 * getInstance or by any static update method, so fields not being updated keep their stored
 * values. The update methods change the instance fields and then write either one key or all eight
 * keys. reset drops the instance and clears storage. Builder gathers values and hands them to
 * update in one call.
 */
package com.calvonor.customer.handlers;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.calvonor.customer.storage.StorageHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SessionHandler {
    private String email;
    private String password;
    private String name;
    private String gender;
    @Nullable
    private String imgUrl;
    private String contactNo;
    private String age;
    private String money;

    /**
     * Volatile, so a reference assigned on one thread is seen by getInstance calls on other
     * threads.
     */
    private static volatile SessionHandler instance;

    private SessionHandler(Context context) {
        Map<String, String> keyValues = StorageHelper.load(context, storageKeys());

        if (!keyValues.isEmpty()) {
            loadFromMap(keyValues);
        }
    }

    /**
     * Storage key names differ from field names (passwd, img_url, contact_no, user_age). This
     * list, toMap and the switch in loadFromMap must use the same strings, or a value is stored
     * but never read back.
     */
    private static List<String> storageKeys() {
        List<String> keys = new ArrayList<>();

        keys.add("email");
        keys.add("passwd");
        keys.add("name");
        keys.add("gender");
        keys.add("img_url");
        keys.add("contact_no");
        keys.add("user_age");
        keys.add("money");

        return keys;
    }

    /**
     * Reads storage only when no instance exists; later calls return the cached object and ignore
     * the context passed in.
     */
    @NonNull
    public static SessionHandler getInstance(Context context) {
        if (instance == null) {
            instance = new SessionHandler(context);
        }
        return instance;
    }

    /**
     * Writes only the img_url key, so other stored fields stay as they are; creating the instance
     * first keeps its loaded values from being lost.
     */
    public static void updateImgUrl(Context context, String imgUrl) {
        if (instance == null) {
            instance = new SessionHandler(context);
        }

        instance.imgUrl = imgUrl;

        Map<String, String> value = new HashMap<>(1);
        value.put("img_url", imgUrl);

        StorageHelper.store(context, value);
    }

    /**
     * Overwrites all eight fields, so a null argument replaces the earlier value both in memory
     * and in the map passed to storage.
     */
    public static void update(Context context, String email, String password, String name, String gender,
                              @Nullable String imgUrl, String contactNo, String age, String money) {
        if (instance == null) {
            instance = new SessionHandler(context);
        }

        instance.email = email;
        instance.password = password;
        instance.name = name;
        instance.gender = gender;
        instance.imgUrl = imgUrl;
        instance.contactNo = contactNo;
        instance.age = age;
        instance.money = money;

        StorageHelper.store(context, instance.toMap());
    }

    public static void updateMoney(Context context, String money) {
        if (instance == null) {
            instance = new SessionHandler(context);
        }

        instance.money = money;

        Map<String, String> value = new HashMap<>(1);
        value.put("money", money);

        StorageHelper.store(context, value);
    }

    /**
     * After this, the next getInstance reads the cleared storage and starts with null fields; any
     * caller still holding the old instance keeps its stale values.
     */
    public static void reset(Context context) {
        instance = null;
        StorageHelper.clean(context, storageKeys());
    }

    /**
     * Keys not in the switch are ignored, and a key absent from the map leaves its field null.
     */
    private void loadFromMap(Map<String, String> keyValues) {
        for (Map.Entry<String, String> keyValue : keyValues.entrySet()) {
            switch (keyValue.getKey()) {
                case "email":
                    email = keyValue.getValue();
                    break;
                case "passwd":
                    password = keyValue.getValue();
                    break;
                case "name":
                    name = keyValue.getValue();
                    break;
                case "gender":
                    gender = keyValue.getValue();
                    break;
                case "img_url":
                    imgUrl = keyValue.getValue();
                    break;
                case "contact_no":
                    contactNo = keyValue.getValue();
                    break;
                case "user_age":
                    age = keyValue.getValue();
                    break;
                case "money":
                    money = keyValue.getValue();
                    break;
            }
        }
    }

    private Map<String, String> toMap() {
        Map<String, String> valueMap = new HashMap<>();

        valueMap.put("email", email);
        valueMap.put("passwd", password);
        valueMap.put("name", name);
        valueMap.put("gender", gender);
        valueMap.put("img_url", imgUrl);
        valueMap.put("contact_no", contactNo);
        valueMap.put("user_age", age);
        valueMap.put("money", money);

        return valueMap;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getImg() {
        return imgUrl;
    }

    public String getContactNo() {
        return contactNo;
    }

    public String getAge() {
        return age;
    }

    /**
     * Depends only on the contact number: null or empty gives false, and any other text gives
     * true, whatever the other fields hold.
     */
    public boolean isLoggedIn() {
        boolean response = false;
        if (!TextUtils.isEmpty(contactNo)) {
            response = true;
        }

        return response;
    }

    public String getMoney() {
        return money;
    }

    public static class Builder {
        /**
         * Held weakly; if the context is collected before store(), update receives null.
         */
        private WeakReference<Context> contextRef;

        private String email;
        private String password;
        private String name;
        private String gender;
        @Nullable
        private String imgUrl;
        private String number;
        private String age;
        private String money;

        public Builder(Context context) {
            contextRef = new WeakReference<>(context);
        }

        public Builder withEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder withPassword(String password) {
            this.password = password;
            return this;
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withGender(String gender) {
            this.gender = gender;
            return this;
        }

        public Builder withImgUrl(@Nullable String imgUrl) {
            this.imgUrl = imgUrl;
            return this;
        }

        /**
         * Sets the value stored as contact_no, which isLoggedIn checks.
         */
        public Builder withNumber(String number) {
            this.number = number;
            return this;
        }

        public Builder withAge(String age) {
            this.age = age;
            return this;
        }

        public Builder withMoney(String money) {
            this.money = money;
            return this;
        }

        /**
         * Fields never set are passed as null and, since update writes all fields, they replace
         * earlier stored values.
         */
        public void store() {
            SessionHandler.update(contextRef.get(), email, password, name, gender, imgUrl, number, age, money);
        }
    }
}
