/*
 * Represents a map-marker skin as a small integer id and turns that id into a drawable resource
 * name or a localized display label. Fourteen shared constants cover ids 0 through 13, but any int
 * can be wrapped. Ids outside that range behave like the default skin in both lookups. Equality
 * and hashing use only the id, so an instance built from a number read off the network matches the
 * constant with the same id.
 */
package com.galvovel.izurvive.model;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;

import java.io.Serializable;

public class SkinType implements Serializable {

    /**
     * The constants are plain instances, not an enum. An instance made elsewhere with the same id
     * is equal to one of them but not the same object, so compare with equals.
     */
    public static final SkinType DEFAULT = new SkinType(0);
    public static final SkinType PREMIUM_LEGACY = new SkinType(1);
    public static final SkinType PREMIUM = new SkinType(2);
    public static final SkinType CHRISTMAS_SANTA_CLAUS = new SkinType(3);
    public static final SkinType SNIPER = new SkinType(4);
    public static final SkinType MEDIC = new SkinType(5);
    public static final SkinType DRIVER = new SkinType(6);
    public static final SkinType FARMER = new SkinType(7);
    public static final SkinType HELICOPTER = new SkinType(8);
    public static final SkinType PILOT = new SkinType(9);
    public static final SkinType SURVIVOR = new SkinType(10);
    public static final SkinType HERO = new SkinType(11);
    public static final SkinType BANDIT = new SkinType(12);
    public static final SkinType ZOMBIE = new SkinType(13);

    private int skinId;

    public SkinType(int id) {
        skinId = id;
    }

    public int getId() {
        return skinId;
    }

    /**
     * Gives the bare resource suffix for the skin; for example, id 4 yields "sniper". The overload
     * below wraps it into a full drawable name.
     */
    public String getDrawableIdentifier() {
        switch (skinId) {
            case 0:
                return "default";
            case 1:
                return "premium_legacy";
            case 2:
                return "premium";
            case 3:
                return "christmas_santa_claus";
            case 4:
                return "sniper";
            case 5:
                return "medic";
            case 6:
                return "driver";
            case 7:
                return "farmer";
            case 8:
                return "helicopter";
            case 9:
                return "pilot";
            case 10:
                return "survivor";
            case 11:
                return "hero";
            case 12:
                return "bandit";
            case 13:
                return "zombie";
            // Unknown ids, negative or above 13, fall back to the default skin's name.
            default:
                return "default";
        }
    }

    /**
     * Builds the full drawable name from skin and color: SNIPER gives "marker_skin_sniper_"
     * followed by the color's identifier. groupColor must not be null.
     */
    public String getDrawableIdentifier(GroupColor groupColor) {
        return "marker_skin_" + this.getDrawableIdentifier() + "_" + groupColor.getIdentifier();
    }

    /**
     * Resolves the label through the application context, so it follows the device language and
     * needs that context to exist when called.
     */
    public String getDisplayName() {
        switch (skinId) {
            case 0:
                return App.getAppContext().getString(R.string.marker_skin_default);
            case 1:
                return App.getAppContext().getString(R.string.marker_skin_premium_legacy);
            case 2:
                return App.getAppContext().getString(R.string.marker_skin_premium);
            case 3:
                return App.getAppContext().getString(R.string.marker_skin_christmas_santa_claus);
            case 4:
                return App.getAppContext().getString(R.string.marker_skin_sniper);
            case 5:
                return App.getAppContext().getString(R.string.marker_skin_medic);
            case 6:
                return App.getAppContext().getString(R.string.marker_skin_driver);
            case 7:
                return App.getAppContext().getString(R.string.marker_skin_farmer);
            case 8:
                return App.getAppContext().getString(R.string.marker_skin_helicopter);
            case 9:
                // Id 9 uses the helicopter pilot label, while its drawable name is "pilot".
                return App.getAppContext().getString(R.string.marker_skin_helicopter_pilot);
            case 10:
                return App.getAppContext().getString(R.string.marker_skin_survivor);
            case 11:
                return App.getAppContext().getString(R.string.marker_skin_hero);
            case 12:
                return App.getAppContext().getString(R.string.marker_skin_bandit);
            case 13:
                return App.getAppContext().getString(R.string.marker_skin_zombie);
            default:
                return App.getAppContext().getString(R.string.marker_skin_default);
        }
    }

    /**
     * Two skins are equal when their ids match. The exact class check keeps a subclass instance
     * from comparing equal to a base instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SkinType skinType = (SkinType) o;

        return skinId == skinType.skinId;

    }

    @Override
    public int hashCode() {
        return skinId;
    }
}
