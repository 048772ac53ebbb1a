package com.calvonor.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calvonor.customer.Activity.HomeScreenActivityTest;
import com.calvonor.customer.ApiService.ApiAdapter;
import com.calvonor.customer.Presenter.GlobalEvent;
import com.calvonor.customer.handlers.SessionHandler;
import com.calvonor.customer.utils.AppRater;
import com.calvonor.customer.utils.Utilities;
import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.fail;

/** Base of the app's tests: the app as Android runs it, in Robolectric, against the backend stand-in. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected Context context;

    /** The process-wide state an earlier test in this sandbox left is gone with its process. */
    @Before
    public void resetApp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        setStatic(SessionHandler.class, "instance", null);
        HomeScreenActivityTest.navItemIndex = 0;
        HomeScreenActivityTest.CURRENT_TAG = "home";
        Utilities.sGlobalFilterMap = null;
        Utilities.sFilterClickCount = 0;
        setStatic(AppRater.class, "prefs", null);
        setStatic(AppRater.class, "prefsEditor", null);
        setStatic(GlobalEvent.class, "eventBus", null);
        AccessToken.setCurrentAccessToken(null);
    }

    /** The app's calls still on the network finish, and their callbacks run, inside the test that made them. */
    @After
    public void finishCalls() throws Exception {
        Object apiService = getStatic(ApiAdapter.class, "apiService");
        if (apiService == null) return;
        Retrofit retrofit = (Retrofit) get(Proxy.getInvocationHandler(apiService), "this$0");
        final Dispatcher dispatcher = ((OkHttpClient) retrofit.callFactory()).dispatcher();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dispatcher.runningCallsCount() == 0;
            }
        });
        ShadowLooper.idleMainLooper();
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static Object get(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Runs the main looper (and the time it waits for) until the condition holds; the network runs meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("condition not reached");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().visible().get();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
