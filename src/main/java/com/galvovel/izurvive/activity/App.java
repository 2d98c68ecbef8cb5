/*
 * Sets up process-wide state when the application starts and exposes it through static getters, so
 * the static helpers that use appContext need onCreate to have run first. onCreate computes the
 * display density, loads maps, and builds the pack manager and the shop marketing manager from the
 * packs made by PackFactory. The other helpers check connectivity, cache the username from default
 * shared preferences, return the leak watcher, and lazily build one shared analytics tracker.
 */
package com.galvovel.izurvive.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.data.PackFactory;
import com.galvovel.izurvive.data.PackManager;
import com.galvovel.izurvive.data.ShopMarketingManager;
import com.galvovel.izurvive.exception.NotMountedException;
import com.galvovel.izurvive.util.Xor;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.IOException;

import timber.log.Timber;

public class App extends Application {

    /**
     * Density scale relative to the 160 dpi baseline; stays 1.0 until onCreate runs.
     */
    public static float density = 1.0F;
    /**
     * Computed once when the class is initialized, from the constant string and key passed to
     * Xor.decrypt.
     */
    public static String billingKey = Xor.decrypt("KCcqMDAaJCAhFRIBDQUKNUAHVSwiIzw2JC8sMTghXS8uOzAyJgkoMTghIC8WWRUGNxskChM8UV0PJE4pMFYbRQwGVS8IQBQWD14QCDQUMiw5JBdAFCAwH0lHBB8pPi4jHw8pR1IHDCkTAiw1C1wUEwxCXAEKGxVFFikvBEoHShxaQxshAQsJRw8iPyAIKyEjUxgaRwEDFR4GPkFFDFkQGTASCyMRRRc1HFokKwpCEl4IEw4/UD0NRzIqUSYgPTdfIjZSFxQzKy0kIjVESjctOBFAPVtUJj4xDwwhPS85ByAgMCxfVV0gADA8UDYMGho0Lh05GEgcJFgbPC9IED0IGUEWUVoXA0hbCChWBTdfV1kaQC0KCytbJS4iUT0iNC9ECQ8qGA1EPAEZXUEfEVdIKko5AiURIz01Vl8yQBoGUx4yIiE4MhgiIBsXDzs7MyMXLQIGI0AiMFgqHzgWHToAIzsWEx0zCisSMQs7JBEIEAglEDM9Cx4ERwo/TgxURgoVNRkqNjghJCw=", "encrypt");
    private static Context appContext;
    private static String username;
    private static Tracker tracker;
    private static PackManager packManager;
    private static ShopMarketingManager shopMarketingManager;

    private RefWatcher refWatcher;

    public App() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
        refWatcher = LeakCanary.install(this);

        try {
            // Loading the class by name runs its static initializer on the thread calling
            // onCreate; any failure is ignored so startup goes on.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
        }

        // For example, densityDpi 480 gives 480 / 160 = 3.0.
        density = getResources().getDisplayMetrics().densityDpi / 160f;
        try {
            // Both failure types are only logged, so the app keeps starting even when maps fail to
            // load.
            MapManagement.loadMaps();
        } catch (IOException e) {
            Timber.e(e, "Error during map-management initialization");
        } catch (NotMountedException e) {
            Timber.e(e, "Error during map-management initialization");
        }

        packManager = new PackManager(new PackFactory().createSkinPacks(getApplicationContext()));
        // Stays null when no packs exist; otherwise it is the id of the last pack in the list.
        String lastSkinId = null;
        if (packManager.getPacks().size() > 0) {
            lastSkinId = packManager.getPacks().get(packManager.getPacks().size() - 1).getId();
        }
        shopMarketingManager = new ShopMarketingManager(packManager, packManager.getPacks(), lastSkinId);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public static boolean isNetworkAvailable() {
        // appContext is only set in onCreate, so calling this earlier fails on the null context.
        ConnectivityManager cm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check if we are connected
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public static boolean checkInternetOrToast(String message) {
        boolean result = isNetworkAvailable();

        if (!result) {
            // A null or empty message falls back to the standard offline text; the toast shows
            // only when no network is found.
            if (message == null || message.length() == 0) {
                message = appContext.getString(R.string.message_internet_offline);
            }

            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    public static String getUsername() {
        // An empty cached name counts as unset, so preferences are read again on each call until a
        // non-empty name is stored.
        if (username == null || username.length() < 1) {
            username = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString("preference_username", "");
        }
        return username;
    }

    public static boolean setUsername(String name) {
        if (name != null && name.length() > 0) {
            username = name;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = prefs.edit();
            // getUsername returns the name cached just above, since it is non-empty; apply writes
            // the preference in the background.
            editor.putString("preference_username", getUsername());
            editor.apply();

            return true;
        }
        return false;
    }

    public static Resources getAppResources() {
        return getAppContext().getResources();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static RefWatcher getRefWatcher(Context context) {
        // Requires a context whose application is this App, otherwise the cast fails.
        App application = (App) context.getApplicationContext();
        return application.refWatcher;
    }

    public synchronized static Tracker getTracker() {
        // Synchronized lazy creation keeps one tracker for the process; opt-out is set to true,
        // which tells the Analytics library not to send hits.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(getAppContext().getApplicationContext());
            analytics.setDryRun(false);
            analytics.setAppOptOut(true);
            tracker = analytics.newTracker(R.xml.global_tracker);
            tracker.set("&tid", "UA-00000000-0");
        }
        return tracker;
    }

    public static PackManager getPackManager() {
        return packManager;
    }

    public static ShopMarketingManager getShopMarketingManager() {
        return shopMarketingManager;
    }
}
