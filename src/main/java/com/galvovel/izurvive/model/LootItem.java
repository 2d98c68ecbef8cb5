package com.galvovel.izurvive.model;

import org.osmdroid.util.GeoPoint;

/**
 * A loot position of a given type.
 */
public class LootItem {

    private LootType type;
    private GeoPoint coordinate;

    /**
     * Constructor
     *
     * @param type       the Type
     * @param coordinate the Coordinate
     */
    public LootItem(final LootType type, final GeoPoint coordinate) {
        this.type = type;
        this.coordinate = coordinate;
    }

    @Override
    public String toString() {
        // The coordinate must be non-null. It prints microdegrees, so latitude 48.5 appears as
        // 48500000.
        return "LootItem [type=" + type + ", coordinate=" + coordinate.getLatitudeE6() + "," + coordinate.getLongitudeE6() + "]";
    }

    /**
     * @return the type
     */
    public LootType getType() {
        return this.type;
    }

    /**
     * @param type the type to set
     */
    public void setType(final LootType type) {
        this.type = type;
    }

    /**
     * @return the coordinate
     */
    public GeoPoint getCoordinate() {
        return this.coordinate;
    }

    /**
     * @param coordinate the coordinate to set
     */
    public void setCoordinate(final GeoPoint coordinate) {
        this.coordinate = coordinate;
    }
}
