/*
 * Routes each launch to the right first screen. It stores the installed version code in default
 * shared preferences whenever it is higher than the saved one. A previously saved code sends the
 * user to MainActivity. With none saved, it marks the badge, banner and nudge as shown and opens
 * onboarding instead.
 */
package com.galvovel.izurvive.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;

import com.galvovel.izurvive.data.ShopMarketingManager;

public class StartActivity extends AppCompatActivity {

    private ShopMarketingManager shopMarketingManager;

    public StartActivity() {
        shopMarketingManager = App.getShopMarketingManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // Defaults to 0 when no version has been saved yet.
        int lastVersion = prefs.getInt("version_code", 0);
        int myVersionCode = getVersionCode();
        // Only writes on an upgrade: stored 5 and installed 7 saves 7, while an equal or lower
        // installed code leaves the stored value alone.
        if (lastVersion < myVersionCode) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("version_code", myVersionCode);
            editor.apply();

        }
        // A stored version code means the app has been started before; otherwise show onboarding
        if (lastVersion > 0) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            shopMarketingManager.markBadgeShown();
            shopMarketingManager.markBannerShown();
            shopMarketingManager.markNudgeShown();
            startActivity(new Intent(this, BoardingActivity.class));
            finish();
        }
        // Passing 0 for both animations suppresses the transition, so this routing screen is not
        // seen.
        overridePendingTransition(0, 0);
    }

    /**
     * Returns 0 if the package info cannot be found, and in that case nothing is written to
     * preferences.
     */
    public int getVersionCode() {
        int myVersionCode = 0;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            myVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return myVersionCode;
    }
}
