/*
 * Kinds of map imagery; Map turns each into a display string resource id.
 */
package com.galvovel.izurvive.model;

public enum MapType {
    TOPOGRAPHIC,
    SATELLITE
}
