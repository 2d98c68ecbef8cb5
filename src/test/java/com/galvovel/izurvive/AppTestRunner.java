/*
 * Before each test, inside the sandbox's class loader, marks external storage as mounted and
 * resets a set of static fields of the app and its libraries to the values a fresh process would
 * have. It then lets Robolectric set up the test and finally installs Host's billing service. The
 * classes are reached by name through the sandbox loader because the app runs on that loader's
 * copies of them, not on the ones the runner itself sees.
 */
package com.galvovel.izurvive;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.views.MapView;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric keeps one class loader for many tests, so static state outlives the app's process.
 * This runner clears what a new process would start without, before the app is created again.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = sandbox.getRobolectricClassLoader();
        loader.loadClass("org.robolectric.shadows.ShadowEnvironment")
                .getMethod("setExternalStorageState", String.class).invoke(null, "mounted");
        setStatic(loader, "com.squareup.leakcanary.internal.LeakCanaryInternals", "installedRefWatcher", null);
        setStatic(loader, "com.galvovel.izurvive.data.Cache", "loadNeeded", true);
        setStatic(loader, "com.galvovel.izurvive.activity.App", "username", null);
        setStatic(loader, "butterknife.internal.DebouncingOnClickListener", "enabled", true);
        setStatic(loader, "com.galvovel.izurvive.data.AdManager", "lastAdTime", 0L);
        setStatic(loader, "com.galvovel.izurvive.data.MapManagement", "lastUpdateCheck", 0L);
        setStatic(loader, "com.galvovel.izurvive.data.MapManagement", "updateListener", null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
        // Runs after super.beforeTest has set up the application and is loaded through the sandbox
        // loader, so the billing binding is registered with that application.
        loader.loadClass(Host.class.getName()).getMethod("install").invoke(null);
    }

    /** A map view as the app builds one, with no tiles to draw. */
    public static MapView newMapView() {
        Context context = RuntimeEnvironment.getApplication();
        // The empty module array gives the provider no tile source to fetch from.
        return new MapView(context, new MapTileProviderArray(TileSourceFactory.DEFAULT_TILE_SOURCE,
                new SimpleRegisterReceiver(context), new MapTileModuleProviderBase[0]));
    }

    /**
     * setAccessible lets private fields be written. A renamed or removed field fails the test with
     * NoSuchFieldException instead of being skipped silently.
     */
    private static void setStatic(ClassLoader loader, String className, String field, Object value) throws Exception {
        Field f = loader.loadClass(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
