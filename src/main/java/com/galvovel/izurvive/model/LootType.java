/*
 * Fixed set of marker categories shown on the map, from loot tiers and vehicles to resources,
 * creatures and NPCs. Each constant finds its label and icon through Android resources named
 * loot_type_ plus its lowercased name, and keeps a per-category visibility switch in a private
 * preferences file keyed by the constant name. Renaming a constant is not neutral: it loses its
 * resources and its stored visibility, which then falls back to visible.
 */
package com.galvovel.izurvive.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovel.izurvive.activity.App;

import java.util.Locale;

import timber.log.Timber;

public enum LootType {
    FARM_LOW,
    FARM_MEDIUM,
    FARM_HIGH,
    MILITARY_LOW,
    MILITARY_MEDIUM,
    MILITARY_HIGH,
    RESIDENTIAL_LOW,
    RESIDENTIAL_MEDIUM,
    RESIDENTIAL_HIGH,
    INDUSTRIAL_LOW,
    INDUSTRIAL_MEDIUM,
    INDUSTRIAL_HIGH,
    JEEP,
    PICKUP,
    ATV,
    BIKE,
    BUS,
    TRACTOR,
    BOAT,
    CAR,
    MOTORCYCLE,
    HELICOPTER,
    GAS_STATION,
    GARAGE,
    WATER_TOWER,
    LIGHTHOUSE,
    CHURCH,
    WATCH_TOWER,
    HOSPITAL,
    MEDICAL_TENT,
    MEDICAL_CENTER,
    MILITARY_VARIOUS,
    BARRACK,
    PRISON,
    FIRESTATION,
    ATC_TOWER,
    POLICE_STATION,
    RADIO_TOWER,
    CRASHSITE,
    FARM,
    DEERSTAND,
    FEEDSHACK,
    HOUSE_PIANO,
    GENERALSTORE,
    BAR,
    OFFICE,
    WATER_PUMP,
    POND,

    V3S,
    V3S_CARGO,

    CIVILIAN_SEDAN,
    OFFROAD_HATCHBACK,
    TRANSIT_BUS,
    HELICOPTER_CRASHSITE,
    POLICE_CAR_CRASHSITE,
    SMALL_BOAT_CRASHSITE,

    PLAYER_SPAWN,
    GUARDHOUSE,
    WOLVE_SPAWN,
    HOUSE,
    CAR_GARAGE,
    CAR_SPAWN,

    // Boats
    BOAT_SPAWN,

    // Bunker
    BUNKER,

    // Mining
    IRON,
    COAL,
    BRIMSTONE,
    CRYSTAL,
    ICE,
    STAR_METAL,

    // Cave
    SHALEBACK_NEST,
    CAVE,
    CAVE_SPIDER,
    CAVE_SPIDER_BOSS,
    CAVE_CROCODILE,
    CAVE_EXILE,
    CAVE_UNDEAD,
    CAVE_UNDEAD_KAPPA,
    CAVE_DREGS_DUNGEON,
    CAVE_IMP,

    // Creatures
    DRAGON,
    SPIDER,
    ROCKNOSE,
    RHINO,
    ELEPHANT,
    HYENA,
    LOCUST,
    SCORPION,
    SKELETON,
    KUDO,
    FROST_GIANT,

    // Shrines and NPCs
    SHRINE_MITRA,
    SHRINE_SET,
    SHRINE_YOG,
    NPC_VILLAGE,
    NPC_CAMP,
    TEACHER_MITRA,
    TEACHER_SET,
    TEACHER_YOG,
    THRALL_COOK,
    THRALL_BLACKSMITH,
    THRALL_ARMORER,
    THRALL_ENTERTAINER,
    THRALL_TASKMASTER,
    THRALL_CARPENTER,
    THRALL_TANNER,
    THRALL_SMELTER,
    THRALL_PRIEST,
    THRALL_SHERPA,
    THRALL_WARRIOR,
    THRALL_ARCHER,
    OBELISK,
    TEACHER_DERKETO,
    TEACHER_YMIR,

    BLACK_ICE,
    OBSIDIAN;

    public String getDisplayName() {
        // The string is looked up at runtime by name, so HOUSE_PIANO needs a resource called
        // loot_type_house_piano; Locale.ENGLISH keeps the lowercasing the same whatever the device
        // locale, so a constant such as ICE is not lowercased under Turkish rules into a name no
        // resource has.
        int resId = App.getAppContext().getResources().getIdentifier("loot_type_" + this.name().toLowerCase(Locale.ENGLISH), "string", App.getAppContext().getPackageName());
        // getIdentifier returns 0 when no resource of that name and type exists.
        if (resId != 0) {
            return App.getAppContext().getString(resId);
        } else {
            // A missing label is logged and the raw constant name is shown in its place instead of
            // failing.
            Timber.e("Name for Loot-Type not found %s", this.name());
            return this.name();
        }
    }

    public int getDrawableIdentifier() {
        // Same naming rule as the label, but searched among the drawable resources.
        int resId = App.getAppContext().getResources().getIdentifier("loot_type_" + this.name().toLowerCase(Locale.ENGLISH), "drawable", App.getAppContext().getPackageName());
        if (resId != 0) {
            return resId;
        } else {
            Timber.e("Image for Loot-Type not found %s", this.name());
            // 0 is the no-resource id, and callers get it back when the icon is missing.
            return 0;
        }
    }

    public boolean isVisible() {
        // Categories that were never toggled read as visible, since true is the default.
        return App.getAppContext().getSharedPreferences("loot_type_preference", Context.MODE_PRIVATE).getBoolean(this.name(), true);
    }

    public void setVisible(boolean visible) {
        String name = this.name();
        SharedPreferences prefs = App.getAppContext().getSharedPreferences("loot_type_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following isVisible call already sees the new value.
        editor.putBoolean(name, visible);
        editor.apply();
    }
}
