package com.galvovel.izurvive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Read by Gson. The SerializedName values are the JSON keys, so changing them breaks parsing while
 * renaming the fields does not.
 */
public class LocationParams implements Serializable {

    /**
     * the scale of the X axis
     */
    @SerializedName(value = "kx")
    public double kx;

    /**
     * the scale of the Y axis
     */
    @SerializedName(value = "ky")
    public double ky;

    /**
     * the offset of the X axis
     */
    @SerializedName(value = "dx")
    public double dx;

    /**
     * the offset of the Y axis
     */
    @SerializedName(value = "dy")
    public double dy;

    /**
     * switch X and Y coordinate
     */
    @SerializedName(value = "switchAxis")
    public boolean switchAxis;
}
