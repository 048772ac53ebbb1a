/*
 * Declares every backend HTTP endpoint the app calls, as Retrofit methods that ApiAdapter turns
 * into a working implementation. Each method returns a Call that callers run, usually with a
 * BaseApiCallback, and the response JSON is mapped by Gson onto the declared model type. Values
 * reach the server in three ways: placeholders in the path, JSON bodies and HTTP headers. Several
 * endpoints have a "V2" form that takes a contact number instead of an email or returns a list
 * instead of a single item.
 */
package com.calvonor.customer.ApiService;

import com.calvonor.customer.Models.CheckDiscount;
import com.calvonor.customer.Models.ConfigurationDetail;
import com.calvonor.customer.Models.ContactUsRequest;
import com.calvonor.customer.Models.CouponDashboardDetail.CouponDashboardDetails;
import com.calvonor.customer.Models.CustomerSubscription;
import com.calvonor.customer.Models.DrinksResponse;
import com.calvonor.customer.Models.Feedback;
import com.calvonor.customer.Models.LoginRequest;
import com.calvonor.customer.Models.RestaurantPlan;
import com.calvonor.customer.Models.representations.BasicResponse;
import com.calvonor.customer.Models.representations.BillUploadCheck;
import com.calvonor.customer.Models.representations.CustomerSubscriptionDetail;
import com.calvonor.customer.Models.representations.LocationDetail;
import com.calvonor.customer.Models.representations.Restaurant.Offer;
import com.calvonor.customer.Models.representations.Restaurant.Restaurant;
import com.calvonor.customer.Models.representations.SliderBannerImage;
import com.calvonor.customer.Models.representations.SubscriptionPlan.SubscriptionPlan;
import com.calvonor.customer.Models.representations.coupon.Coupon;
import com.calvonor.customer.Models.representations.coupon.CouponRequest;
import com.calvonor.customer.Models.representations.customer.CustomerDetail;
import com.calvonor.customer.Models.representations.customer.Guest;
import com.calvonor.customer.Models.representations.payment.Payment;
import com.calvonor.customer.Models.representations.payment.PaymentOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * Paths with a leading slash are resolved from the host root and those without one relative to
     * the base URL; with a base URL that has no path, both reach the same place.
     */
    @POST("/customers/{emailId}/resend_password")
    Call<BasicResponse> resetPassword(@Path("emailId") String emailId);

    /**
     * Same reset as resetPassword, but keyed by the customer's contact number instead of the
     * email.
     */
    @POST("customers/{contactNo}/resend_password_contactno")
    Call<BasicResponse> resetPassContact(@Path("contactNo") String contactNo);

    @GET("customers/{email}")
    Call<CustomerDetail> getCustomerDetails(@Path("email") String email);

    @POST("/restaurants/nearby_restaurants")
    Call<List<Restaurant>> getNearbyRestaurants(@Body LocationDetail locationDetail);

    /**
     * The map is sent as a JSON object of filter names to true or false.
     */
    @POST("/restaurants/filtered_restaurants")
    Call<List<Restaurant>> getFilteredRestaurants(@Body HashMap<String,Boolean> filters);

    @POST("/coupons/{couponID}/feedback")
    Call<BasicResponse> submitFeedback(@Path("couponID") String couponID,@Body Feedback feedback);

    @GET("/payments/{transactionId}")
    Call<Payment> getPaymentStatus(@Path("transactionId") String transactionID);

    /**
     * The response is a JSON object whose keys become the map keys, each value read as a
     * ConfigurationDetail.
     */
    @GET("/config")
    Call<Map<String, ConfigurationDetail>> getConfiguration();

    @GET("/config/slider")
    Call<List<SliderBannerImage>> getAllBanners();

    @GET("/subscriptions")
    Call<List<SubscriptionPlan>> getSubscriptionPlans();

    @GET("/customer_subscriptions/{emailId}/check_offer")
    Call<SubscriptionPlan> getOfferPlan(@Path("emailId") String emailID);

    @GET("/customer_subscriptions/{emailId}/all_subscriptions")
    Call<List<CustomerSubscriptionDetail>> getAllCustomersSubscriptions(@Path("emailId") String emailID);


    @GET("customer_subscriptions/{emailId}/expired_subscriptions")
    Call<List<CustomerSubscriptionDetail>> getExpiredSubscriptions(@Path("emailId") String emailID);

    @GET("/customer_subscriptions/{emailId}/active")
    Call<CustomerSubscriptionDetail> getActiveCustomerSubscription(@Path("emailId") String emailID);

    /**
     * A PUT on the subscription's ID returns a PaymentOrder, which carries the payment details for
     * that subscription.
     */
    @PUT("customer_subscriptions/{subscriptionID}/payment_token")
    Call<PaymentOrder> subscribeToPlan(@Path("subscriptionID") String subscriptionID);

    @POST("/customer_subscriptions/renew")
    Call<CustomerSubscriptionDetail> renewCurrentPlan(@Body CustomerSubscriptionDetail customerSubscriptionDetail);

    /**
     * Multipart requests carry the file as a single part built by the caller; the email in the
     * path names whose image it is.
     */
    @Multipart
    @POST("/customers/{emailId}/upload_image")
    Call<BasicResponse> addUserImage(@Path("emailId") String emailId, @Part MultipartBody.Part file);

    @Multipart
    @POST("/coupons/{internalID}/upload_bill")
    Call<BasicResponse> uploadUserBill(@Path("internalID") String internalID, @Part MultipartBody.Part file);

    @GET("/restaurant_offers/by_restaurant/{restaurantID}")
    Call<List<Offer>> getRestaurantOffers(@Path("restaurantID") String restaurantID);

    @GET("coupons/by_code/{internalID}")
    Call<CouponDashboardDetails> getCouponbyCode(@Path("internalID") String  InternalID);

    /**
     * The V1 form looks up by email, while billUploadCheckV2 looks up by contact number.
     */
    @GET("/coupons/{emailId}/bill_upload_check")
    Call<BillUploadCheck> billUploadCheck(@Path("emailId") String emailID);

    @GET("/coupons/{contactNo}/bill_upload_check/V2")
    Call<BillUploadCheck> billUploadCheckV2(@Path("contactNo") String contactNumber);


    @GET("/restaurant_plans/getPlans/{restaurantID}")
    Call<List<RestaurantPlan>> getRestaurantPlans(@Path("restaurantID") String restaurantID);


    @PUT("/customers")
    Call<CustomerDetail> updateCustomerDetail(@Body CustomerDetail customerDetail);

    @POST("customers")
    Call<CustomerDetail> registerNewCustomer(@Body CustomerDetail user);

    /**
     * Both the email and the phone number go in the path, so values with reserved characters are
     * encoded by Retrofit before sending.
     */
    @GET("customers/{emailId}/{phone}/verify_email")
    Call<BasicResponse> verifyEmailBeforeSignUp(@Path("emailId") String emailId, @Path("phone") String contactNo);

    @GET("customers/checkUnique/{uniqueId}")
    Call<BasicResponse> checkDeviceId(@Path("uniqueId") String uniqueId);

    @POST("/customers/contact_us")
    Call<BasicResponse> contactus(@Body ContactUsRequest contactUsRequest);

    /**
     * All four referral values travel as request headers, not a body, so each must be a plain
     * string that is valid as a header value.
     */
    @POST("/foommoney/update_referal")
    Call<BasicResponse> updateRefer(@Header("referalEmailId") String referalEmail, @Header("customerEmailId") String customerEmail, @Header("campaign") String campaign, @Header("source") String source);

    @POST("customer_subscriptions/welcome")
    Call<CustomerSubscriptionDetail> createWelcomeSubscription(@Body CustomerSubscriptionDetail customerSubscriptionDetail);

    @POST("customer_subscriptions")
    Call<CustomerSubscriptionDetail> createCustomerSubscription(@Body CustomerSubscriptionDetail customerSubscriptionDetail);

    @POST("customers/login_phone")
    Call<CustomerDetail> loginCustomer(@Body LoginRequest user);

    /**
     * generateCoupon and generateCouponV2 take the same CouponRequest and return a Coupon; only
     * the path differs.
     */
    @POST("/coupons")
    Call<Coupon> generateCoupon(@Body CouponRequest couponRequest);

    @POST("/coupons/V2")
    Call<Coupon> generateCouponV2(@Body CouponRequest couponRequest);

    /**
     * Drinks are looked up by restaurant and the customer's phone; the V2 form adds "/V2" to the
     * same path.
     */
    @GET("/drinks/{restaurantID}/{phone}")
    Call<DrinksResponse> getDrinks(@Path("restaurantID") String restaurantID,@Path("phone") String contactNumber);

    @GET("/drinks/{restaurantID}/{phone}/V2")
    Call<DrinksResponse> getDrinksV2(@Path("restaurantID") String restaurantID,@Path("phone") String contactNumber);

    /**
     * Coupon ID and amount are sent as headers, the amount already formatted as a string, and the
     * reply is the updated customer.
     */
    @POST("/coupons/money")
    Call<CustomerDetail> payMoney(@Header("couponID") String couponID,@Header("moneyUsed") String moneyUsed);

    @GET("/coupons/{contactNo}/allcoupons")
    Call<List<CouponDashboardDetails>> getAllDrinks(@Path("contactNo") String contactNumber);

    /**
     * The push token is registered per phone number and user type, all passed as headers.
     */
    @POST("/users/update_token")
    Call<BasicResponse> updateToken(@Header("userPhone")String userPhone, @Header("userType") String usertype, @Header("token") String token);

    @GET("/customer_subscriptions/{emailId}/active")
    Call<CustomerSubscriptionDetail> getCurrentSubscription(@Path("emailId") String emailId);

    /**
     * The V2 form of the active lookup returns a list, so more than one active subscription can
     * come back.
     */
    @GET("/customer_subscriptions/{emailId}/active/V2")
    Call<List<CustomerSubscriptionDetail>> getCurrentSubscriptionV2(@Path("emailId") String emailId);

    @GET("/customer_subscriptions/{subscriptionID}")
    Call<CustomerSubscription> getSbuscriptionDetails(@Path("subscriptionID") String subscriptionID);

    /**
     * Returns only the plans the server judges applicable to this email, unlike
     * getSubscriptionPlans, which takes no customer.
     */
    @GET("/customer_subscriptions/{email}/check_applicable_plans")
    Call<List<SubscriptionPlan>> getSubscriptionPlansEmail(@Path("email") String emailID);


    /**
     * Checks discounts for one customer and one plan, both passed as headers.
     */
    @POST("/discounts/check_discounts")
    Call<CheckDiscount> getUserDiscounts(@Header("emailId") String emailId, @Header("subscriptionPlanId") String subscriptionPlanID);

    @POST("/customers/guest/update")
    Call<BasicResponse> updateGuest(@Body Guest guest);

    /**
     * Sends a Guest and returns the server's Guest record; updateGuest posts the same type and
     * returns only a status.
     */
    @POST("/customers/guest/check")
    Call<Guest> checkGuest(@Body Guest guest);
}
