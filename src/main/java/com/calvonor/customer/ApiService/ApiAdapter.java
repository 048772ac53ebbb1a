/*
 * Hands out one shared Retrofit implementation of ApiService, built on first use, and refuses to
 * hand it out when the device is offline. The backend address is fixed once when the class loads,
 * from the "backend.url" system property or else a default chosen by FoomConstants.IS_TEST.
 */
package com.calvonor.customer.ApiService;

import android.content.Context;

import com.calvonor.customer.Interfaces.ConnectionOfflineException;
import com.calvonor.customer.constants.FoomConstants;
import com.calvonor.customer.utils.ConnectionUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiAdapter {
    // the system property "backend.url" points the app at another backend (the stand-in in stubs/ on this machine)
    public static final String BASE_URL = System.getProperty("backend.url", FoomConstants.IS_TEST ?"http://192.168.111.103:8080" : "http://backend.example:8080");
    public static final String TEST_URL = "http://192.168.111.103:8080";

    /**
     * Volatile and only written inside the synchronized getApiService, so every thread sees the
     * fully built instance once it is set.
     */
    private volatile static ApiService apiService;

    private ApiAdapter() { }

    /**
     * returns synchronized instance of {@link ApiService}
     * @param context of calling activity
     * @return synchronized instance of {@link ApiService}
     * @throws ConnectionOfflineException if connection is not online
     */
    public static synchronized ApiService getApiService(Context context) throws ConnectionOfflineException {
        // The connectivity check runs on every call, before the cached instance is returned, so
        // callers get ConnectionOfflineException while offline even after the service exists.
        if (!ConnectionUtil.isConnectionOnline(context)) throw new ConnectionOfflineException();
        if (apiService == null) createApiService();
        return apiService;
    }


    /*only called from the synchronized getApiService*/
    private static void createApiService() {

        // Connections give up after 20 seconds and reads after 30; a timeout reaches callers
        // through Retrofit's failure callback.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
// retrofit.create returns an object which implements the methods of given interface
        apiService = retrofit.create(ApiService.class);
    }
}
