/*
 * Fixed palette of group colours. Each constant parses a main and a darker hex colour into ARGB
 * ints once, when the enum initialises, and carries a lowercase identifier that Annotation puts
 * into marker drawable names.
 */
package com.galvovel.izurvive.model;

import android.graphics.Color;

public enum GroupColor {

    GREEN("#4CAF50", "#388E3C", "green"),
    RED("#F44336", "#D32F2F", "red"),
    BLUE("#2196F3", "#1976D2", "blue"),
    GREY("#9E9E9E", "#616161", "grey"),
    YELLOW("#FFEB3B", "#FBC02D", "yellow"),
    ORANGE("#FF9800", "#F57C00", "orange");


    private int colorCode;
    private String identifier;
    private int darkColorCode;

    GroupColor(String colorCode, String darkColorCode, String identifier) {
        this.colorCode = Color.parseColor(colorCode);
        this.darkColorCode = Color.parseColor(darkColorCode);
        this.identifier = identifier;
    }

    public int getColorCode() {
        return colorCode;
    }

    public int getDarkColorCode() {
        return darkColorCode;
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Only RED and BLUE count as dark; the default branch is reached only by a constant with no
     * case.
     */
    public boolean isDarkColor(){
        switch (this){
            case RED:
            case BLUE:
                return true;
            case GREEN:
            case ORANGE:
            case GREY:
            case YELLOW:
                return false;
            default:
                return true;
        }
    }
}
