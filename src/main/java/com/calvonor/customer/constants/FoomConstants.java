/*
 * Holds app-wide constants that other classes read: keys for stored flags and extras, storage
 * folder paths, request and result codes, per-drink amounts, pieces of image and web links,
 * restaurant category ids, analytics parameter names, plan group ids with display labels, and two
 * pairs of test and non-test service URLs. Nothing here computes a value. Every member is static,
 * so callers reach it through the class name without an instance. Only IS_TEST is not final.
 */
package com.calvonor.customer.constants;

public class FoomConstants {
    /**
     * Not final, so any class can change it at runtime and later readers see the new value;
     * IS_DEBUG below is final and fixed at build time.
     */
    public static boolean IS_TEST = false;
    public static final boolean IS_DEBUG = false;

    public static final String TUTORIAL_DONE = "tutorial_done";
    public static final String MOREINFO_DONE = "moreinfo_done";
    public static final String IS_REFRESH_NEEDED = "data_refresh";

    public final static String UPLOADED_BILLS_LOCATON = "images/bill_uploads";

    public final static String USER_IMAGE_LOCATION = "images/user_images";

    public final static String FOOM_MONEY_STATUS = "foom_money_status";

    /**
     * The three permission codes differ from each other, so a result handler switching on the
     * request code can tell camera, gallery and location apart.
     */
    public static final int PERMISSION_REQUEST_CODE_CAMERA = 110;
    public static final int PERMISSION_REQUEST_CODE_GALLERY = 1122;
    public static final int PERMISSION_REQUEST_CODE_ACCESS_LOCATION = 1011;

    /**
     * The request and result codes for bill upload are different values, so a code that comes back
     * is not mistaken for the other.
     */
    public static final int REQUEST_CODE_BILL_UPLOAD = 555;
    public static final int RESULT_CODE_BILL_UPLOAD = 556;

    public static final int RESULT_DRINKS_BILL_UPLOAD = 889;


    public static final int COST_PER_DRINK = 800;
    public static final int SAVINGS_PER_DRINK = 300;

    /**
     * Host and directory both end with a slash, so either can be followed directly by the next
     * path piece without adding a separator.
     */
    public static final String IMAGE_S3_AWS_HOST = "https://assets.example/appbucket/AppResources/";

    public static final String IMAGE_S3_AWS_CONDITION_PATH = "_condition";
    public static final String IMAGE_S3_AWS_CONDITION_DIR = "Plans/";

    public static final String IMAGE_PNG_TYPE = ".png";

    public static final String URL_APP_WEBSITE = "https://links.example/website";
    public static final String URL_APP_TERMS = "https://links.example/terms";


    public static final String URL_PLAN_MEMBERSHIP_TERMS = "https://links.example/membership-terms";
    public static final String URL_PLAN_UNLIMITED_TERMS = "https://links.example/unlimited-terms";


    /**
     * Category ids are distinct ints, so one field can hold either value and be compared with ==.
     */
    public static final int REST_CTGY_ALL = 1;
    public static final int REST_CTGY_UNLIMITED = 2;

    public static final String CLAIM_SUCCESS_REFRESH = "REFRESH_BILL";

    public static final String COUPON_DETAILS_OBJ = "coupon_details_obj";
    public static final String COUPON_DETAILS_SRC = "coupon_src";

    public static final String COUPON_SRC_PENDING = "pending_coupon";
    public static final String COUPON_SRC_DRINK = "drink_history";

    public static final String INTENT_REST_LIST = "restaurant_list";
    public static final String INTENT_REST_CATEGORY = "restaurant_ctgy";

    public static final int MINIMUM_AGE = 21;

    //Firebase event tracker keys
    public static final String FireBase_ET_Comment = "feedback_comment";
    public static final String FireBase_ET_CustomerName = "customer_name";
    public static final String FireBase_ET_CustomerEmail = "customer_email";
    public static final String FireBase_ET_ContactNo = "customer_number";
    public static final String FireBase_ET_Value = "feedback_value";


    //Special Firebase event constants
    public static final String FireBase_ET_Plan_Key = "_fbPoll";
    public static final String FireBase_ET_Guest = "Guest";



    /**
     * Each field here has a same-named field in PLAN_GROUPS_DISPLAY holding its readable label, so
     * the two classes must gain and lose fields together.
     */
    public class PLAN_GROUPS {
        public static final String UNLIMITED = "unlimited";
        public static final String MINIMUM_BILL = "minimum_bill";
        public static final String DRINKS_PERDAY = "drinks_perday";
    }


    public class PLAN_GROUPS_DISPLAY {

        public static final String UNLIMITED = "Unlimited";
        public static final String MINIMUM_BILL = "Minimum Bill";
        public static final String DRINKS_PERDAY = "Drinks Per Day";
    }

    public static final String SUBSCRIPTION_SUCCESS = "SUCCESS_SUBSCRIPTION";
    public static final String SUBSCRIPTION_CREATION_MSG = "Subscription has been created";
    public static final String UPLOAD_BILL_SUCCESS = "UPLOAD_BILL_SUCCESS";
    /**
     * Plain and test variants of each URL are separate constants; nothing in this class chooses
     * between them, so the caller decides which to use.
     */
    public static final String INSTAMOJO_BASEURL = "https://test.instamojo.com/";
    public static final String TEST_INSTAMOJO_BASEURL = "https://test.instamojo.com/";
    public static final String TEST_INSTAMOJO_REDIRECTURL = "https://test.instamojo.com/integrations/android/redirect/";
    public static final String INSTAMOJO_REDIRECTURL = "https://www.instamojo.com/integrations/android/redirect/";

    public static final String INTENT_SHARE_PLAN = "share_plan_text";
    public static final String INTENT_SHARE = "share_plan";
}
