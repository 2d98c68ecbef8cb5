package com.galvovel.izurvive.model;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

/**
 * A named place with spelling variants used for searching.
 */
public class Location implements Serializable{

    private String nameEN;
    private String nameRU;
    private List<String> spellings;
    private GeoPoint coordinate;


    public Location() {
        // default constructors
    }

    public Location(String nameEN, String nameRU, List<String> spellings, GeoPoint coordinate) {
        this.nameEN = nameEN;
        this.nameRU = nameRU;
        this.spellings = spellings;
        this.coordinate = coordinate;
    }

    /**
     * Checks whether any spelling of this location matches the given pattern.
     *
     * @param s the filter pattern
     * @return true if a spelling matches
     */
    public boolean filter(final String s) {
        // Null spellings never match.
        if (spellings != null) {
            for (final String spelling : spellings) {
                // s is a regular expression, not literal text. Characters such as "(" or "*"
                // change its meaning, and an invalid pattern throws PatternSyntaxException. find()
                // matches anywhere in the spelling, so "ABC" matches "xabcx", ignoring case
                // including Unicode case.
                final Pattern pattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
                if (pattern.matcher(spelling).find())
                    return true;
            }
        }

        return false;
    }

    /**
     * @return the nameEN
     */
    public String getNameEN() {
        return nameEN;
    }

    /**
     * @param nameEN the nameEN to set
     */
    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    /**
     * @return the nameRU
     */
    public String getNameRU() {
        return nameRU;
    }

    /**
     * @param nameRU the nameRU to set
     */
    public void setNameRU(String nameRU) {
        this.nameRU = nameRU;
    }

    /**
     * @return the spellings
     */
    public List<String> getSpellings() {
        return spellings;
    }

    /**
     * @param spellings the spellings to set
     */
    public void setSpellings(List<String> spellings) {
        this.spellings = spellings;
    }

    /**
     * @return the coordinate
     */
    public GeoPoint getCoordinate() {
        return coordinate;
    }

    /**
     * @param coordinate the coordinate to set
     */
    public void setCoordinate(GeoPoint coordinate) {
        this.coordinate = coordinate;
    }

}
