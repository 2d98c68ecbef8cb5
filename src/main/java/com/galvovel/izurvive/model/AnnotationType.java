/*
 * Marker categories, each with a localised display name taken from string resources and a
 * drawable. fromInt and toInt map the five constants to 1 through 5 in declaration order.
 */
package com.galvovel.izurvive.model;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;

public enum AnnotationType {

    PLAYER, TENT, VEHICLE, MEETING, HOUSE;


    public String getName() {
        switch (this) {
            case PLAYER:
                return App.getAppContext().getString(R.string.marker_type_player);
            case TENT:
                return App.getAppContext().getString(R.string.marker_type_tent);
            case VEHICLE:
                return App.getAppContext().getString(R.string.marker_type_vehicle);
            case MEETING:
                return App.getAppContext().getString(R.string.marker_type_meeting);
            case HOUSE:
                return App.getAppContext().getString(R.string.marker_type_house);
            default:
                return "";
        }
    }

    public int getDrawableId(){
        switch (this){
            case PLAYER:
                return R.drawable.annotation_player;
            case TENT:
                return R.drawable.annotation_tent;
            case VEHICLE:
                return R.drawable.annotation_vehicle;
            case MEETING:
                return R.drawable.annotation_meeting;
            case HOUSE:
                return R.drawable.annotation_house;
            default:
                // Reached only by a constant that has no case above.
                return R.drawable.annotation_meeting;
        }
    }

    /**
     * Any value outside 1 to 5, including 0 and negatives, becomes PLAYER. So fromInt(9) gives
     * PLAYER and toInt then gives 1; the round trip is exact only for 1 to 5.
     */
    public static AnnotationType fromInt(int value) {
        switch (value) {
            case 1:
                return PLAYER;
            case 2:
                return TENT;
            case 3:
                return VEHICLE;
            case 4:
                return MEETING;
            case 5:
                return HOUSE;
            default:
                return PLAYER;
        }
    }

    public static int toInt(AnnotationType type) {
        // Switching on a null type throws a NullPointerException before any case is reached.
        switch (type) {
            case PLAYER:
                return 1;
            case TENT:
                return 2;
            case VEHICLE:
                return 3;
            case MEETING:
                return 4;
            case HOUSE:
                return 5;
            default:
                return 1;
        }
    }
}
