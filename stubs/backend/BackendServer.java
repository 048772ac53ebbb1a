/*
 * Stand-in for the app's REST backend, the server at ApiAdapter.BASE_URL (the app reaches it when
 * the system property "backend.url" holds url()). It serves every ApiService endpoint the app
 * calls, with the same paths, methods, headers, multipart parts and JSON names, from in-memory
 * state seeded from backend/seed.json. Errors come back as HTTP 200 with responseCode and
 * error.message set, which is how the app reads them.
 * Start: BackendServer.start(0).url(), or java backend.BackendServer [port] (default 8080).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

public class BackendServer {

    /** Filter keys FilterActivity sends, mapped to the restaurant flag each one requires. */
    private static final String[][] FILTERS = {{"romantic", "romantic"}, {"wifi", "freeWifi"},
            {"danceFloor", "danceFloor"}, {"dine_out", "dineOut"}, {"parking", "valetParking"}, {"party", "party"},
            {"live_music", "liveMusic"}, {"smoking_zone", "smokingZone"}, {"happy_hours", "happyHours"}};
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The text the app compares with R.string.server_nosubscription. */
    public static final String NO_SUBSCRIPTION = "No active subscription found for this drink";

    static class Plan {
        String internalID, planName, planGroup, planCycle, planInformation;
        double subscriptionPrice, minimumBill;
        int drinksCount, drinksPerDay, daysCount;
        boolean isActive;
    }

    static class Customer {
        String name, emailId, contactNo, loginPass, gender, imageUrl, phoneModel, phoneOS, phoneType, signupStatus,
                referredBy;
        int ageRange;
        double money;
    }

    /** Field names as CustomerSubscriptionDetail has them, so it is sent as it is. */
    static class Sub {
        String subscriptionID, customerID, subscriptionPlanID, planName, planGroup, planCycle, planInfo, status,
                orderDate, expiryDate, discountCode, discountInfo;
        double orderAmount, discountedAmount, amountToPay, foomMoney, amountReceived, minimumBill;
        Integer drinksConsumed, drinksRemaining;
        boolean renewEnabled;
    }

    static class Discount {
        String discountCode, discountInfo;
        double discountedAmount;
        boolean listed;
        List<String> planIds;
        transient Set<String> usedBy = new HashSet<>();
    }

    static class Coupon {
        String couponId, customerEmailId, restaurantId, subscriptionID, tableNo, customerBillStatus;
        int drinkId;
        long createdAt;
        double latitude, longitude;
        Double billAmount, usedMoney;
        List<JsonObject> invoices = new ArrayList<>();
        JsonObject feedback;
    }

    static class Payment {
        String transactionId, orderId, accessToken, subscriptionID, paymentId, status;
        double amount;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private final Map<String, Double> config = new LinkedHashMap<>();
    private final Map<String, Plan> plans = new LinkedHashMap<>();
    private final Map<String, JsonObject> restaurants = new LinkedHashMap<>();
    private final List<JsonObject> restaurantPlans = new ArrayList<>();
    private final List<JsonObject> offers = new ArrayList<>();
    private final Map<String, Discount> discounts = new LinkedHashMap<>();
    private final Map<String, Customer> customers = new LinkedHashMap<>();
    private final Map<String, Sub> subs = new LinkedHashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, JsonObject> guests = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final List<JsonObject> contactRequests = new ArrayList<>();
    private final List<String> smsOutbox = new ArrayList<>();
    private int nextId = 1001;

    // the request being handled (handle is synchronized)
    private HttpExchange ex;
    private String method, base;
    private String[] path;

    private BackendServer() {
        InputStream in = BackendServer.class.getResourceAsStream("seed.json");
        JsonObject seed = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("config").entrySet())
            config.put(e.getKey(), e.getValue().getAsDouble());
        for (Plan p : gson.fromJson(seed.get("plans"), Plan[].class)) plans.put(p.internalID, p);
        for (JsonElement r : seed.getAsJsonArray("restaurants"))
            restaurants.put(str(r.getAsJsonObject(), "internalID"), r.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("restaurantPlans")) restaurantPlans.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("offers")) offers.add(e.getAsJsonObject());
        for (Discount d : gson.fromJson(seed.get("discounts"), Discount[].class))
            discounts.put(d.discountCode.toUpperCase(), d);
        for (Sub s : gson.fromJson(seed.get("subscriptions"), Sub[].class)) {
            fillFromPlan(s, plans.get(s.subscriptionPlanID));
            subs.put(s.subscriptionID, s);
        }
        for (Customer c : gson.fromJson(seed.get("customers"), Customer[].class)) {
            customers.put(key(c.emailId), c);
            grantFreePlans(c);
        }
    }

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.server.createContext("/", b::handle);
        b.server.start();
        return b;
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + b.url() + " (run the app with -Dbackend.url=" + b.url() + ")");
    }

    /** Base address for ApiAdapter.BASE_URL, without a trailing slash. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Texts "sent" by SMS (password resends), oldest first. */
    public synchronized List<String> smsOutbox() {
        return new ArrayList<>(smsOutbox);
    }

    /** The guest record kept for this unique id, as JSON, or null when there is none. */
    public synchronized String guest(String uniqueId) {
        JsonObject g = guests.get(uniqueId);
        return g == null ? null : gson.toJson(g);
    }

    /** Sets a value GET /config answers (e.g. forceUpdateVersion); returns the value it replaces. */
    public synchronized Double setConfig(String key, double value) {
        return config.put(key, value);
    }

    /** Messages received from the contact us screen, as JSON (customerEmail, text, receivedAt), oldest first. */
    public synchronized List<String> contactMessages() {
        List<String> list = new ArrayList<>();
        for (JsonObject o : contactRequests) list.add(gson.toJson(o));
        return list;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        ex = exchange;
        method = ex.getRequestMethod();
        base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String raw = ex.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        int http = 200;
        JsonElement out;
        try {
            path = raw.split("/");
            for (int i = 0; i < path.length; i++) path[i] = decode(path[i].replace("+", "%2B"));
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("GET") && raw.startsWith("images/") && images.containsKey(raw)) {
                send(200, "image/jpeg", images.get(raw));
                return;
            }
            out = route(body);
            if (out == null) {
                http = 404;
                out = error(404, "No such endpoint: " + method + " /" + raw);
            }
        } catch (RuntimeException e) {
            http = 500;
            out = error(500, e.toString());
        }
        System.out.println("backend: " + method + " /" + raw + " -> " + http);
        send(http, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement route(byte[] body) {
        String[] v;
        if ((v = on("GET", "config")) != null) return config();
        if ((v = on("GET", "customers/*/*/verify_email")) != null) return verifyEmail(v[0], v[1]);
        if ((v = on("POST", "customers")) != null) return register(json(body));
        if ((v = on("POST", "customers/login_phone")) != null) return login(json(body));
        if ((v = on("GET", "customers/*")) != null) return getCustomer(v[0]);
        if ((v = on("PUT", "customers")) != null) return updateCustomer(json(body));
        if ((v = on("POST", "customers/*/resend_password_contactno")) != null) return resendPassword(v[0]);
        if ((v = on("POST", "customers/*/upload_image")) != null) return uploadImage(v[0], filePart(body));
        if ((v = on("POST", "customers/guest/check")) != null) return checkGuest(json(body));
        if ((v = on("POST", "customers/guest/update")) != null) return updateGuest(json(body));
        if ((v = on("POST", "customers/contact_us")) != null) return contactUs(json(body));
        if ((v = on("POST", "foommoney/update_referal")) != null) return updateReferral();
        if ((v = on("POST", "users/update_token")) != null) return updateToken();
        if ((v = on("POST", "restaurants/nearby_restaurants")) != null) return nearby(json(body));
        if ((v = on("POST", "restaurants/filtered_restaurants")) != null) return filtered(json(body));
        if ((v = on("GET", "restaurant_offers/by_restaurant/*")) != null) return offers(v[0]);
        if ((v = on("GET", "restaurant_plans/getPlans/*")) != null) return restaurantPlans(v[0]);
        if ((v = on("GET", "drinks/*/*/V2")) != null) return drinks(v[0], v[1]);
        if ((v = on("GET", "subscriptions")) != null) return gson.toJsonTree(activePlans());
        if ((v = on("GET", "customer_subscriptions/*/check_applicable_plans")) != null) return applicablePlans(v[0]);
        if ((v = on("POST", "discounts/check_discounts")) != null) return checkDiscounts(header("emailId"), header("subscriptionPlanId"));
        if ((v = on("POST", "customer_subscriptions")) != null) return createSubscription(json(body));
        if ((v = on("POST", "customer_subscriptions/welcome")) != null) return welcome(json(body));
        if ((v = on("PUT", "customer_subscriptions/*/payment_token")) != null) return paymentToken(v[0]);
        if ((v = on("GET", "customer_subscriptions/*/active/V2")) != null) return subsOf(v[0], false);
        if ((v = on("GET", "customer_subscriptions/*/expired_subscriptions")) != null) return subsOf(v[0], true);
        if ((v = on("POST", "payments")) != null) return paymentWebhook(new String(body, StandardCharsets.UTF_8));
        if ((v = on("GET", "payments/*")) != null) return paymentStatus(v[0]);
        if ((v = on("POST", "coupons/V2")) != null) return generateCoupon(json(body));
        if ((v = on("POST", "coupons/money")) != null) return payMoney(header("couponID"), header("moneyUsed"));
        if ((v = on("GET", "coupons/*/allcoupons")) != null) return allCoupons(v[0]);
        if ((v = on("GET", "coupons/*/bill_upload_check/V2")) != null) return billUploadCheck(v[0]);
        if ((v = on("POST", "coupons/*/upload_bill")) != null) return uploadBill(v[0], filePart(body));
        if ((v = on("POST", "coupons/*/feedback")) != null) return feedback(v[0], json(body));
        // restaurant side, not called by the app: approves an uploaded bill (header billAmount)
        if ((v = on("POST", "coupons/*/approve_bill")) != null) return approveBill(v[0], header("billAmount"));
        return null;
    }

    // ---- customers and guests

    private JsonElement config() {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, Double> e : config.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("configValue", e.getValue());
            o.add(e.getKey(), d);
        }
        return o;
    }

    private JsonElement verifyEmail(String email, String phone) {
        String clash = clash(email, phone);
        return clash != null ? error(409, clash) : message("valid");
    }

    private JsonElement register(JsonObject b) {
        Customer c = gson.fromJson(b, Customer.class);
        if (empty(c.emailId) || empty(c.contactNo)) return error(400, "Email id and phone number are required");
        String clash = clash(c.emailId, c.contactNo);
        if (clash != null) return error(409, clash);
        c.money = config.get("money_new_user");
        c.referredBy = null;
        customers.put(key(c.emailId), c);
        grantFreePlans(c);
        return customerJson(c);
    }

    private JsonElement login(JsonObject b) {
        Customer c = byPhone(str(b, "contactNo"));
        if (c == null || c.loginPass == null || !c.loginPass.equals(str(b, "loginPass")))
            return error(401, "Invalid phone number or password");
        return customerJson(c);
    }

    private JsonElement getCustomer(String email) {
        Customer c = customers.get(key(email));
        return c == null ? error(404, "Please enter valid email id for details") : customerJson(c);
    }

    private JsonElement updateCustomer(JsonObject b) {
        Customer c = customers.get(key(str(b, "emailId")));
        if (c == null) return error(404, "Customer not found");
        if (!empty(str(b, "name"))) c.name = str(b, "name");
        if (!empty(str(b, "gender"))) c.gender = str(b, "gender");
        if (!empty(str(b, "imageUrl"))) c.imageUrl = str(b, "imageUrl");
        if (!empty(str(b, "loginPass"))) c.loginPass = str(b, "loginPass");
        return customerJson(c);
    }

    private JsonElement resendPassword(String phone) {
        Customer c = byPhone(phone);
        if (c == null) return error(404, "This phone number is not registered");
        if (c.loginPass == null) return error(400, "This account signs in with Facebook");
        smsOutbox.add(phone + ": Your password is " + c.loginPass);
        System.out.println("backend: SMS to " + phone + ": Your password is " + c.loginPass);
        return message("Password sent to the registered phone");
    }

    private JsonElement uploadImage(String email, byte[] file) {
        Customer c = customers.get(key(email));
        if (c == null) return error(404, "Customer not found");
        if (file == null) return error(400, "No image received");
        c.imageUrl = store("images/user_images/" + c.contactNo + "_" + nextId++ + ".jpg", file);
        return message(c.imageUrl);
    }

    private JsonElement checkGuest(JsonObject b) {
        if (empty(str(b, "uniqueId"))) b.addProperty("uniqueId", UUID.randomUUID().toString());
        return ok(mergeGuest(b));
    }

    private JsonElement updateGuest(JsonObject b) {
        if (empty(str(b, "uniqueId"))) return error(400, "uniqueId is required");
        mergeGuest(b);
        return message("Guest updated");
    }

    private JsonObject mergeGuest(JsonObject b) {
        JsonObject g = guests.get(str(b, "uniqueId"));
        if (g == null) guests.put(str(b, "uniqueId"), g = new JsonObject());
        for (Map.Entry<String, JsonElement> e : b.entrySet())
            if (!e.getKey().startsWith("response") && !e.getValue().isJsonNull()) g.add(e.getKey(), e.getValue());
        return g;
    }

    private JsonElement contactUs(JsonObject b) {
        if (empty(str(b, "text"))) return error(400, "Message can't be empty");
        b.addProperty("receivedAt", LocalDateTime.now().format(DATE));
        contactRequests.add(b);
        return message("Request submitted");
    }

    private JsonElement updateReferral() {
        Customer referrer = customers.get(key(header("referalEmailId")));
        Customer c = customers.get(key(header("customerEmailId")));
        if (referrer == null) return error(404, "Referrer not found");
        if (c == null) return error(404, "Customer not found");
        if (c == referrer) return error(400, "You cannot refer yourself");
        if (c.referredBy != null) return error(400, "Referral already recorded");
        c.referredBy = referrer.emailId;
        referrer.money += config.get("money_ref_user");
        return message("Referral updated");
    }

    private JsonElement updateToken() {
        if (empty(header("userPhone")) || empty(header("token"))) return error(400, "Phone and token are required");
        deviceTokens.put(header("userType") + ":" + header("userPhone"), header("token"));
        return message("Token updated");
    }

    // ---- restaurants

    private JsonElement nearby(JsonObject b) {
        double lat = num(b, "latitude"), lng = num(b, "longitude");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : restaurants.values()) {
            JsonObject o = r.deepCopy();
            // 0,0 is what the app sends before it knows a location: the distance stays unknown (0)
            if (lat != 0 || lng != 0) {
                JsonObject a = r.getAsJsonObject("addressDetail");
                o.addProperty("distance", Math.round(haversine(lat, lng, num(a, "latitude"), num(a, "longitude"))));
            }
            list.add(o);
        }
        list.sort(Comparator.comparingDouble(o -> num(o, "distance")));
        return gson.toJsonTree(list);
    }

    private JsonElement filtered(JsonObject b) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : restaurants.values()) {
            boolean match = true;
            for (String[] f : FILTERS) if (flag(b, f[0]) && !flag(r, f[1])) match = false;
            if (match) list.add(r);
        }
        if (flag(b, "ratingEnabledAsc")) list.sort(Comparator.comparingDouble(r -> num(r, "zomatoRating")));
        if (flag(b, "ratingEnabledDesc")) list.sort(Comparator.comparingDouble(r -> -num(r, "zomatoRating")));
        return gson.toJsonTree(list);
    }

    private JsonElement offers(String restaurantId) {
        JsonArray a = new JsonArray();
        for (JsonObject o : offers) if (restaurantId.equals(str(o, "restaurantId"))) a.add(o);
        return a;
    }

    private JsonElement restaurantPlans(String restaurantId) {
        JsonArray a = new JsonArray();
        for (JsonObject rp : restaurantPlans) {
            Plan p = plans.get(str(rp, "planId"));
            if (!restaurantId.equals(str(rp, "restaurantId")) || p == null || !p.isActive) continue;
            JsonObject o = rp.deepCopy();
            o.add("subscriptionPlan", gson.toJsonTree(p));
            a.add(o);
        }
        return a;
    }

    private JsonElement drinks(String restaurantId, String phone) {
        JsonObject r = restaurants.get(restaurantId);
        if (r == null) return error(404, "Restaurant not found");
        JsonObject byCategory = new JsonObject();
        for (JsonElement d : r.getAsJsonArray("drinks")) {
            if (!flag(d.getAsJsonObject(), "isAvailable")) continue;
            String category = str(d.getAsJsonObject(), "category");
            if (!byCategory.has(category)) byCategory.add(category, new JsonArray());
            byCategory.getAsJsonArray(category).add(d);
        }
        JsonArray held = new JsonArray();
        Customer c = byPhone(phone);
        if (c != null) for (Sub s : subs.values()) if (owns(c, s) && isActive(s)) held.add(subJson(s));
        JsonObject o = ok(null);
        o.add("categoryDrinksMap", byCategory);
        o.add("customerSubscriptionDetailList", held);
        return o;
    }

    // ---- plans, subscriptions and payments

    private List<Plan> activePlans() {
        List<Plan> list = new ArrayList<>();
        for (Plan p : plans.values()) if (p.isActive) list.add(p);
        return list;
    }

    private JsonElement applicablePlans(String email) {
        Customer c = customers.get(key(email));
        List<Plan> list = new ArrayList<>();
        for (Plan p : activePlans()) {
            if (c != null && activeSub(c, p) != null) continue;
            if (c != null && p.subscriptionPrice == 0 && everHad(c, p)) continue;
            list.add(p);
        }
        return gson.toJsonTree(list);
    }

    private JsonElement checkDiscounts(String email, String planId) {
        Customer c = customers.get(key(email));
        Plan p = plans.get(planId);
        if (p == null) return error(404, "Subscription plan not found");
        List<JsonObject> list = new ArrayList<>();
        for (Discount d : discounts.values())
            if (d.listed && appliesTo(d, p) && (c == null || !d.usedBy.contains(key(c.emailId))))
                list.add(gson.toJsonTree(d).getAsJsonObject());
        for (JsonObject d : list) {
            d.remove("listed");
            d.remove("planIds");
        }
        JsonObject o = ok(null);
        o.add("discountsList", gson.toJsonTree(list));
        o.addProperty("foomMoney", c == null ? 0 : c.money);
        Sub held = c == null ? null : activeSub(c, p);
        if (held != null) o.add("customerSubscriptionDetail", subJson(held));
        return o;
    }

    private JsonElement createSubscription(JsonObject b) {
        Customer c = customers.get(key(str(b, "customerID")));
        Plan p = plans.get(str(b, "subscriptionPlanID"));
        if (c == null) return error(404, "Customer not found");
        if (p == null || !p.isActive) return error(404, "Subscription plan not found");
        if (p.subscriptionPrice == 0) return error(400, "This plan is free and needs no payment");
        Sub held = activeSub(c, p);
        if (held != null && !renewEnabled(held)) return error(409, "You are already subscribed to this plan");
        Discount d = null;
        String code = str(b, "discountCode");
        if (!empty(code) && !code.trim().isEmpty()) {
            d = discounts.get(code.trim().toUpperCase());
            if (d == null || !appliesTo(d, p)) return error(400, "Invalid promo code");
            if (d.usedBy.contains(key(c.emailId))) return error(400, "You have already used this promo code");
        }
        Sub s = newSub(c, p, "created");
        s.discountedAmount = d == null ? 0 : Math.min(d.discountedAmount, p.subscriptionPrice);
        if (d != null) {
            s.discountCode = d.discountCode;
            s.discountInfo = d.discountInfo;
        }
        // FOOM money: what the app asks for, within the wallet, the sub_max_pay cap and the price left
        double left = p.subscriptionPrice - s.discountedAmount;
        s.foomMoney = Math.max(0, Math.min(Math.min(num(b, "foomMoney"), c.money), Math.min(config.get("sub_max_pay"), left)));
        s.amountToPay = left - s.foomMoney;
        subs.put(s.subscriptionID, s);
        JsonObject o = ok(subJson(s));
        o.addProperty("message", "Subscription has been created");
        return o;
    }

    private JsonElement welcome(JsonObject b) {
        Customer c = customers.get(key(str(b, "customerID")));
        Plan p = plans.get(str(b, "subscriptionPlanID"));
        if (c == null) return error(404, "Customer not found");
        if (p == null || !p.isActive) return error(404, "Subscription plan not found");
        if (p.subscriptionPrice != 0) return error(400, "This plan is not free");
        if (everHad(c, p)) return error(400, "You have already availed this offer");
        Sub s = newSub(c, p, "created");
        activate(s);
        subs.put(s.subscriptionID, s);
        JsonObject o = ok(subJson(s));
        o.addProperty("message", "Subscription has been created");
        return o;
    }

    private JsonElement paymentToken(String subscriptionId) {
        Sub s = subs.get(subscriptionId);
        if (s == null) return error(404, "Subscription not found");
        if (!"created".equals(s.status)) return error(400, "This subscription is already paid");
        Customer c = customers.get(key(s.customerID));
        Payment pay = new Payment();
        pay.transactionId = "TXN-" + nextId++;
        pay.orderId = "ORD-" + nextId++;
        pay.accessToken = UUID.randomUUID().toString().replace("-", "");
        pay.subscriptionID = s.subscriptionID;
        pay.amount = s.amountToPay;
        pay.status = "pending";
        payments.put(pay.transactionId, pay);
        JsonObject o = ok(null);
        o.addProperty("access_token", pay.accessToken);
        o.addProperty("transaction_id", pay.transactionId);
        o.addProperty("order_id", pay.orderId);
        o.addProperty("amount", pay.amount);
        o.addProperty("name", c.name);
        o.addProperty("email", c.emailId);
        o.addProperty("phone", c.contactNo);
        return o;
    }

    /**
     * The webhook the app gives the payment gateway (BASE_URL + "/payments"). Takes the form the
     * gateway posts (transaction_id, payment_id, status); status "Credit" marks it paid.
     */
    private JsonElement paymentWebhook(String body) {
        Map<String, String> f = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) f.put(decode(kv[0]), decode(kv[1]));
        }
        String tid = f.get("transaction_id");
        Payment pay = tid == null ? null : payments.get(tid);
        if (pay == null) return error(404, "Payment not found");
        if ("successful".equals(pay.status)) return message("Payment already recorded");
        pay.paymentId = f.get("payment_id");
        pay.status = "Credit".equalsIgnoreCase(f.get("status")) ? "successful" : "failed";
        if (pay.status.equals("successful")) {
            Sub s = subs.get(pay.subscriptionID);
            Customer c = customers.get(key(s.customerID));
            boolean firstPaid = true;
            for (Sub o : subs.values())
                if (owns(c, o) && o.orderAmount > 0 && !"created".equals(o.status)) firstPaid = false;
            activate(s);
            c.money -= Math.min(s.foomMoney, c.money);
            if (s.discountCode != null) discounts.get(s.discountCode.toUpperCase()).usedBy.add(key(c.emailId));
            Customer referrer = c.referredBy == null ? null : customers.get(key(c.referredBy));
            if (firstPaid && referrer != null) referrer.money += config.get("money_ref_subscription");
        }
        return message("Payment recorded");
    }

    private JsonElement paymentStatus(String transactionId) {
        Payment pay = payments.get(transactionId);
        if (pay == null) return error(404, "Payment not found");
        JsonObject o = ok(null);
        o.addProperty("status", pay.status);
        o.addProperty("transactionId", pay.transactionId);
        o.addProperty("paymentId", pay.paymentId);
        o.addProperty("subscriptionID", pay.subscriptionID);
        o.addProperty("amount", pay.amount);
        return o;
    }

    private JsonElement subsOf(String email, boolean expired) {
        Customer c = customers.get(key(email));
        JsonArray a = new JsonArray();
        if (c != null) for (Sub s : subs.values()) {
            boolean paid = "active".equals(s.status) || "inActive".equals(s.status);
            if (owns(c, s) && paid && (expired ? !isActive(s) : isActive(s))) a.add(subJson(s));
        }
        return a;
    }

    // ---- coupons and bills

    private JsonElement generateCoupon(JsonObject b) {
        Customer c = customers.get(key(str(b, "customerEmail")));
        if (c == null) return error(404, "Customer not found");
        JsonObject r = restaurants.get(str(b, "restaurantID"));
        JsonObject drink = drink(r, (int) num(b, "drinkID"));
        if (drink == null || !flag(drink, "isAvailable")) return error(400, "This drink is not available");
        List<Sub> usable = new ArrayList<>();
        for (Sub s : subs.values()) {
            if (!owns(c, s) || !isActive(s) || (s.drinksRemaining != null && s.drinksRemaining <= 0)) continue;
            if (!drink.getAsJsonArray("planGroups").contains(gson.toJsonTree(s.planGroup))) continue;
            if (s.subscriptionID.equals(str(b, "subscriptionID"))) usable.add(0, s);
            else usable.add(s);
        }
        if (usable.isEmpty()) return error(400, NO_SUBSCRIPTION);
        Sub s = null;
        for (Sub u : usable) if (s == null && underDailyLimit(u)) s = u;
        if (s == null) return error(400, "You have already claimed today's drinks for this plan");
        boolean firstClaim = true;
        for (Coupon o : coupons.values()) if (key(c.emailId).equals(key(o.customerEmailId))) firstClaim = false;
        Coupon cp = new Coupon();
        cp.couponId = "CPN-" + nextId++;
        cp.customerEmailId = c.emailId;
        cp.restaurantId = str(r, "internalID");
        cp.drinkId = (int) num(drink, "id");
        cp.subscriptionID = s.subscriptionID;
        cp.tableNo = str(b, "tableNo");
        cp.latitude = num(b, "latitude");
        cp.longitude = num(b, "longitude");
        cp.createdAt = System.currentTimeMillis();
        cp.customerBillStatus = "upload";
        coupons.put(cp.couponId, cp);
        s.drinksConsumed = (s.drinksConsumed == null ? 0 : s.drinksConsumed) + 1;
        if (s.drinksRemaining != null) s.drinksRemaining--;
        Customer referrer = c.referredBy == null ? null : customers.get(key(c.referredBy));
        if (firstClaim && referrer != null) referrer.money += config.get("money_ref_claim");

        JsonObject held = new JsonObject();
        held.addProperty("internalId", s.subscriptionID);
        held.addProperty("isActive", true);
        held.addProperty("status", s.status);
        held.add("subscriptionPlan", gson.toJsonTree(plans.get(s.subscriptionPlanID)));
        JsonObject o = ok(null);
        o.addProperty("internalID", cp.couponId);
        o.add("drink", drink);
        o.add("restaurant", r);
        o.add("customerSubscription", held);
        o.addProperty("isActive", true);
        o.addProperty("isClaimed", true);
        o.addProperty("isValid", true);
        o.addProperty("status", "claimed");
        o.add("uploadedInvoices", new JsonArray());
        return o;
    }

    private JsonElement allCoupons(String phone) {
        Customer c = byPhone(phone);
        List<Coupon> list = new ArrayList<>();
        if (c != null) for (Coupon cp : coupons.values()) if (key(c.emailId).equals(key(cp.customerEmailId))) list.add(cp);
        list.sort(Comparator.comparingLong((Coupon cp) -> -cp.createdAt));
        JsonArray a = new JsonArray();
        for (Coupon cp : list) a.add(dashboard(cp));
        return a;
    }

    /** The customer's latest coupon; pending while its bill is not uploaded yet. */
    private JsonElement billUploadCheck(String phone) {
        Customer c = byPhone(phone);
        Coupon latest = null;
        if (c != null) for (Coupon cp : coupons.values())
            if (key(c.emailId).equals(key(cp.customerEmailId)) && (latest == null || cp.createdAt >= latest.createdAt))
                latest = cp;
        JsonObject o = ok(null);
        o.addProperty("isPending", latest != null && "upload".equals(latest.customerBillStatus));
        if (latest != null) o.add("couponDashboardDetails", dashboard(latest));
        return o;
    }

    private JsonElement uploadBill(String couponId, byte[] file) {
        Coupon cp = coupons.get(couponId);
        if (cp == null) return error(404, "Coupon not found");
        if ("approved".equals(cp.customerBillStatus)) return error(400, "Uploaded bill is already approved");
        if (file == null) return error(400, "No bill image received");
        JsonObject invoice = new JsonObject();
        invoice.addProperty("fileName", store("images/bill_uploads/" + couponId + "_" + nextId++ + ".jpg", file));
        invoice.addProperty("uploader", "customer");
        cp.invoices.removeIf(i -> "customer".equals(str(i, "uploader")));
        cp.invoices.add(invoice);
        // money_upload_bill is credited for the first upload of a coupon's bill
        if ("upload".equals(cp.customerBillStatus))
            customers.get(key(cp.customerEmailId)).money += config.get("money_upload_bill");
        cp.customerBillStatus = "pending";
        return message("Bill uploaded");
    }

    private JsonElement approveBill(String couponId, String billAmount) {
        Coupon cp = coupons.get(couponId);
        if (cp == null) return error(404, "Coupon not found");
        if (!"pending".equals(cp.customerBillStatus)) return error(400, "No bill waiting for approval");
        cp.billAmount = billAmount == null ? 0 : Double.parseDouble(billAmount);
        cp.customerBillStatus = "approved";
        return message("Bill approved");
    }

    private JsonElement feedback(String couponId, JsonObject b) {
        Coupon cp = coupons.get(couponId);
        if (cp == null) return error(404, "Coupon not found");
        if (cp.feedback != null) return error(400, "Feedback was already given for this drink");
        cp.feedback = new JsonObject();
        for (String k : new String[]{"comments", "rating", "barRating"}) if (b.has(k)) cp.feedback.add(k, b.get(k));
        return message("Feedback submitted");
    }

    private JsonElement payMoney(String couponId, String moneyUsed) {
        Coupon cp = coupons.get(couponId);
        if (cp == null) return error(404, "Coupon not found");
        Customer c = customers.get(key(cp.customerEmailId));
        double amount;
        try {
            amount = Double.parseDouble(moneyUsed);
        } catch (RuntimeException e) {
            return error(400, "Please enter a valid amount");
        }
        if (cp.usedMoney != null) return error(400, "FOOM money was already used for this bill");
        if ("approved".equals(cp.customerBillStatus)) return error(400, "This bill is already approved");
        double min = config.get("coupon_min_pay"), max = config.get("coupon_max_pay");
        if (amount < min || amount > max) return error(400, "You can use between Rs." + Math.round(min) + " and Rs." + Math.round(max) + " on a bill");
        if (amount > c.money) return error(400, "Not enough FOOM money in your wallet");
        c.money -= amount;
        cp.usedMoney = amount;
        return customerJson(c);
    }

    // ---- helpers for the state

    private JsonObject customerJson(Customer c) {
        JsonObject o = ok(c);
        o.remove("loginPass");
        o.remove("referredBy");
        return o;
    }

    private JsonObject dashboard(Coupon cp) {
        JsonObject r = restaurants.get(cp.restaurantId);
        JsonObject drink = drink(r, cp.drinkId);
        Sub s = subs.get(cp.subscriptionID);
        Customer c = customers.get(key(cp.customerEmailId));
        JsonObject o = new JsonObject();
        o.addProperty("couponId", cp.couponId);
        o.addProperty("drinkName", str(drink, "name"));
        o.addProperty("drinkPrice", num(drink, "price"));
        o.addProperty("isClaimed", true);
        o.add("invoices", gson.toJsonTree(cp.invoices));
        o.addProperty("customerName", c.name);
        o.addProperty("customerAge", c.ageRange);
        o.addProperty("customerGender", c.gender);
        o.addProperty("customerEmailId", c.emailId);
        o.addProperty("customerPhoneNo", c.contactNo);
        o.addProperty("restaurantName", str(r, "name"));
        o.addProperty("restaurantId", cp.restaurantId);
        o.addProperty("restaurantImage", str(r, "imageUrl"));
        o.addProperty("billAmount", cp.billAmount);
        o.addProperty("isValid", true);
        o.addProperty("minimumBill", Math.max(num(r, "minimumBill"), s.minimumBill));
        o.addProperty("usedMoney", cp.usedMoney);
        o.addProperty("customerBillStatus", cp.customerBillStatus);
        o.addProperty("planName", s.planName);
        o.addProperty("createdAt", cp.createdAt);
        if (cp.feedback != null) o.add("feedback", cp.feedback);
        return o;
    }

    private Sub newSub(Customer c, Plan p, String status) {
        Sub s = new Sub();
        s.subscriptionID = "SUB-" + nextId++;
        s.customerID = c.emailId;
        s.subscriptionPlanID = p.internalID;
        s.status = status;
        s.orderAmount = p.subscriptionPrice;
        s.amountToPay = p.subscriptionPrice;
        fillFromPlan(s, p);
        return s;
    }

    private static void fillFromPlan(Sub s, Plan p) {
        s.planName = p.planName;
        s.planGroup = p.planGroup;
        s.planCycle = p.planCycle;
        s.planInfo = p.planInformation;
        s.minimumBill = p.minimumBill;
    }

    private void activate(Sub s) {
        Plan p = plans.get(s.subscriptionPlanID);
        LocalDateTime now = LocalDateTime.now();
        s.status = "active";
        s.orderDate = now.format(DATE);
        s.expiryDate = now.plusDays(p.daysCount).format(DATE);
        s.drinksConsumed = 0;
        s.drinksRemaining = p.drinksCount > 0 ? p.drinksCount : null;
        s.amountReceived = s.amountToPay;
    }

    /** Free minimum-bill plans are held by every registered customer (the free plan screen shows them as taken). */
    private void grantFreePlans(Customer c) {
        for (Plan p : plans.values()) {
            if (!p.isActive || p.subscriptionPrice != 0 || p.minimumBill <= 0 || activeSub(c, p) != null) continue;
            Sub s = newSub(c, p, "created");
            activate(s);
            subs.put(s.subscriptionID, s);
        }
    }

    private boolean isActive(Sub s) {
        return "active".equals(s.status) && LocalDateTime.parse(s.expiryDate, DATE).isAfter(LocalDateTime.now());
    }

    private boolean renewEnabled(Sub s) {
        boolean used = s.drinksRemaining != null && s.drinksRemaining <= 0;
        return used || LocalDateTime.parse(s.expiryDate, DATE).isBefore(LocalDateTime.now().plusDays(5));
    }

    private JsonElement subJson(Sub s) {
        s.renewEnabled = s.expiryDate != null && renewEnabled(s);
        return gson.toJsonTree(s);
    }

    private Sub activeSub(Customer c, Plan p) {
        for (Sub s : subs.values()) if (owns(c, s) && p.internalID.equals(s.subscriptionPlanID) && isActive(s)) return s;
        return null;
    }

    private boolean everHad(Customer c, Plan p) {
        for (Sub s : subs.values()) if (owns(c, s) && p.internalID.equals(s.subscriptionPlanID) && !"created".equals(s.status)) return true;
        return false;
    }

    private boolean underDailyLimit(Sub s) {
        int perDay = plans.get(s.subscriptionPlanID).drinksPerDay, today = 0;
        for (Coupon cp : coupons.values())
            if (s.subscriptionID.equals(cp.subscriptionID)
                    && Instant.ofEpochMilli(cp.createdAt).atZone(ZoneId.systemDefault()).toLocalDate().equals(LocalDate.now()))
                today++;
        return perDay <= 0 || today < perDay;
    }

    private static boolean appliesTo(Discount d, Plan p) {
        return p.subscriptionPrice > 0 && (d.planIds == null || d.planIds.isEmpty() || d.planIds.contains(p.internalID));
    }

    private static boolean owns(Customer c, Sub s) {
        return key(c.emailId).equals(key(s.customerID));
    }

    private String clash(String email, String phone) {
        if (customers.containsKey(key(email))) return "This email id is already registered";
        if (byPhone(phone) != null) return "This phone number is already registered";
        return null;
    }

    private Customer byPhone(String phone) {
        for (Customer c : customers.values()) if (c.contactNo != null && c.contactNo.equals(phone)) return c;
        return null;
    }

    private JsonObject drink(JsonObject restaurant, int id) {
        if (restaurant == null) return null;
        for (JsonElement d : restaurant.getAsJsonArray("drinks")) if (num(d.getAsJsonObject(), "id") == id) return d.getAsJsonObject();
        return null;
    }

    private String store(String path, byte[] file) {
        images.put(path, file);
        return base + "/" + path;
    }

    /** Distance in metres between two points. */
    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    // ---- helpers for requests and responses

    private String[] on(String m, String pattern) {
        String[] want = pattern.split("/");
        if (!m.equals(method) || want.length != path.length) return null;
        List<String> vars = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("*")) vars.add(path[i]);
            else if (!want[i].equals(path[i])) return null;
        }
        return vars.toArray(new String[0]);
    }

    private String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** The part named "file" of a multipart body, as the app sends images. */
    private byte[] filePart(byte[] body) {
        String type = header("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int start = part.indexOf("\r\n\r\n");
            if (start < 0 || !part.substring(0, start).contains("name=\"file\"")) continue;
            String data = part.substring(start + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private JsonObject ok(Object body) {
        JsonObject o = body == null ? new JsonObject() : gson.toJsonTree(body).getAsJsonObject();
        o.addProperty("responseStatus", true);
        o.addProperty("responseCode", 200);
        return o;
    }

    private JsonObject message(String message) {
        JsonObject o = ok(null);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        JsonObject o = new JsonObject();
        o.addProperty("responseStatus", false);
        o.addProperty("responseCode", code);
        o.add("error", e);
        return o;
    }

    private void send(int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject json(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.isEmpty() ? new JsonObject() : new JsonParser().parse(s).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean flag(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }
}
