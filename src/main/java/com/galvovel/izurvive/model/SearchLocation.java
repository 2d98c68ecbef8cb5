/*
 * Turns a search query of two numbers in game coordinates into a map location. The constructor
 * checks the query against a full pattern to set complete and partialComplete, pulls the first two
 * numbers out by a separate scan and, when both exist, converts them to latitude and longitude via
 * the map's LocationParams and an inverse spherical Mercator projection. getDisplayString then
 * shows the parsed numbers, or placeholders for missing ones, while the query is still being
 * typed.
 */
package com.galvovel.izurvive.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

import java.awt.geom.Point2D;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.osmdroid.util.GeoPoint;

public class SearchLocation extends Location {
    /**
     * Spherical Mercator on a sphere of radius 6378137 m, built once and shared by all instances;
     * its inverse turns meters into degrees.
     */
    private static Projection webMercatorProjection = ProjectionFactory.fromPROJ4Specification(new String[]{"EPSG:3857", "+proj=merc", "+a=6378137", "+b=6378137", "+lat_ts=0.0", "+lon_0=0.0", "+x_0=0.0", "+y_0=0", "+k=1.0", "+units=m", "+nadgrids=@null", "+wktext", "+no_defs"});
    private String query;
    private boolean complete;
    private boolean partialComplete;
    private Double gameX=null;
    private Double gameY=null;

    public SearchLocation(LocationParams params, String query) {
        this.query = query;
        // The coordinate stays null unless two numbers are found below.
        this.setCoordinate(null);

        // Accepts an optional loc or location prefix, optionally led by a slash, then two numbers
        // parted by at least one space with an optional comma or slash before it, e.g. /loc
        // 1200.5, -340.
        Pattern pattern = Pattern.compile("(/?loc(ation)? )?([+-]?(\\d+\\.)?\\d+) *[,/]? +([+-]?(\\d+\\.)?\\d+)", Pattern.CASE_INSENSITIVE );
        Matcher matcher = pattern.matcher(query);
        complete = matcher.matches();
        // hitEnd is true when matching reached the end of the input, so an unfinished prefix such
        // as loc 1200 counts as partial, while text that fails on its first characters does not.
        partialComplete = matcher.hitEnd();

        Matcher m = Pattern.compile( "([+-]?(\\d+\\.)?\\d+)" ).matcher( query ) ;
        // The numbers come from their own scan, so they are taken even when the full pattern
        // fails, e.g. abc 5 7 yields 5 and 7.
        if ( m.find() ) gameX = Double.parseDouble( m.group() ) ;
        if ( m.find() ) gameY = Double.parseDouble( m.group() ) ;

        if (gameX !=null && gameY != null) {
            this.setCoordinate(getGeoFromGameLocation( params, gameX, gameY));
        }
    }

    public boolean isComplete() {return complete;}
    public boolean isPartialComplete() {return partialComplete;}

    public Spanned getDisplayString(Context context) {
        // Returns null unless the query could still grow into a valid location.
        if (!partialComplete) {
            return null;
        }

        SpannedString sb = new SpannedString(App.getAppContext().getResources().getString(R.string.text_location));
        if (gameX !=null) {
            sb = (SpannedString) TextUtils.concat(sb, "  ", new SpannableString(gameX.toString()));
        } else {
            SpannableString s = new SpannableString("???");
            // A missing coordinate shows as ??? in the theme's primary color.
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_primary)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb = (SpannedString) TextUtils.concat(sb, "  ", s);
        }

        if (gameY !=null) {
            sb = (SpannedString) TextUtils.concat(sb, " ", new SpannableString(gameY.toString()));
        } else {
            SpannableString s = new SpannableString("???");
            s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.theme_primary)), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb = (SpannedString) TextUtils.concat(sb, " ", new SpannableString(s));
        }

        return sb;
    }

    /**
     * Maps game units to meters, then meters to degrees; returns null without params.
     */
    public static GeoPoint getGeoFromGameLocation(@Nullable LocationParams locationParams, double locationX, double locationY) {
        if (locationParams == null) {
            return null;
        }

        // With switchAxis the two game values trade places before scaling.
        if (locationParams.switchAxis) {
            double tmp = locationX;
            locationX = locationY;
            locationY = tmp;
        }
        double dx = locationParams.dx;
        double dy = locationParams.dy;
        double kx = locationParams.kx;
        double ky = locationParams.ky;

        // Example: X 1000 with dx 200 and kx 0.5 gives (1000 - 200) / 0.5 = 1600 m from the
        // projection origin along x.
        double mx = (locationX - dx) / kx;
        double my = (locationY - dy) / ky;

        Point2D.Double src = new Point2D.Double(mx, my);
        Point2D.Double wgsPoint = webMercatorProjection.inverseTransform(src, new Point2D.Double());
        // GeoPoint takes latitude first, so the projected y comes before x.
        return new GeoPoint(wgsPoint.y, wgsPoint.x);
    }
}
