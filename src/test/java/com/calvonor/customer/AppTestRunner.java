/*
 * A JUnit runner that runs the test classes in Robolectric with one HTTP server shared by all of
 * them. The server is started in a static initialiser when the runner class loads, and its URL is
 * published as a system property. createClassLoaderConfig keeps the backend package and this class
 * out of the instrumenting class loader, so the static server is not loaded again per sandbox.
 * beforeTest switches on content-provider installation before Robolectric sets up the test.
 */
package com.calvonor.customer;

import backend.BackendServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric runner of the app's tests. Starts the backend stand-in once per JVM on 127.0.0.1 and
 * points the app at it (system property backend.url) before the application of any test is created.
 * The server and this runner are loaded once, outside the sandboxes, so every test sees the same server.
 * As Android does, the manifest's content providers (Facebook's init provider, the FileProvider) are
 * created before the application's onCreate.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * Started during class initialisation; a failure here makes the runner class fail to load, so
     * no test runs.
     */
    public static final BackendServer SERVER = BackendServer.start(0);

    static {
        System.setProperty("backend.url", SERVER.url());
    }

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        // The setter is called reflectively because the environment is only typed as Object here.
        // It must run before super.beforeTest, which sets up the application.
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Without these exclusions each sandbox would load its own copy of BackendServer and of
        // SERVER's static initialiser.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("backend")
                .doNotAcquireClass(AppTestRunner.class)
                .build();
    }
}
