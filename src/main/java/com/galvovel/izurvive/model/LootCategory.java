/*
 * Loot categories, each with a localised display name and a visibility switch stored in shared
 * preferences, plus one global switch kept in a separate preference file. Every call reopens its
 * preference file through the application context; nothing is cached.
 */
package com.galvovel.izurvive.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovel.izurvive.activity.App;

import java.util.Locale;

import timber.log.Timber;

public enum LootCategory {

    MILITARY,
    CRASHSITE,
    MEDICAL,
    WATER,
    URBAN,
    RURAL,
    SUPPORT,
    FARM,
    INDUSTRIAL,
    RESIDENTIAL,
    VEHICLE,
    MISC,
    ANIMAL,
    LANDMARK,
    LOOT,
    RESOURCE,
    CREATURE,
    CAVE,
    SHRINE,
    NPC,
    THRALL,
    OBELISK;

    public String getDisplayName() {
        // Locale.ENGLISH keeps the key independent of the device locale, so MILITARY always
        // becomes loot_category_military. A missing string resource gives id 0, and the constant's
        // own name is shown instead.
        final int id = App.getAppContext().getResources().getIdentifier("loot_category_" + name().toLowerCase(Locale.ENGLISH), "string", App.getAppContext().getPackageName());
        if (id != 0) {
            return App.getAppContext().getString(id);
        } else {
            Timber.e("Name for Loot-Category not found: %s", name());
            return name();
        }
    }

    // preferences

    public boolean isVisible() {
        final Context ctx = App.getAppContext();
        final SharedPreferences prefs = ctx.getSharedPreferences("loot_preference", Context.MODE_PRIVATE);
        // The key is the constant name and an unset category defaults to visible, so renaming a
        // constant loses its stored setting.
        return prefs.getBoolean(name(), true);
    }

    public void setVisible(boolean visible) {
        final Context ctx = App.getAppContext();
        final SharedPreferences prefs = ctx.getSharedPreferences("loot_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean(name(), visible);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following isVisible call sees the new value.
        e.apply();
    }

    public static boolean isVisibleGlobal() {
        final Context ctx = App.getAppContext();
        final SharedPreferences prefs = ctx.getSharedPreferences("preference_loot_global", Context.MODE_PRIVATE);
        return prefs.getBoolean("preference_name_loot_global", true);
    }

    public static void setVisibleGlobal(boolean visible) {
        final Context ctx = App.getAppContext();
        final SharedPreferences prefs = ctx.getSharedPreferences("preference_loot_global", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("preference_name_loot_global", visible);
        e.apply();
    }

}
