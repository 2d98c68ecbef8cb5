/*
 * Two plane path lengths, lengthLikely and lengthPossible, read by Gson; Map keeps one per map.
 */
package com.galvovel.izurvive.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PlanePathParams implements Serializable {

    @SerializedName(value="lengthLikely")
    public float lengthLikely;
    @SerializedName(value="lengthPossible")
    public float lengthPossible;

}
