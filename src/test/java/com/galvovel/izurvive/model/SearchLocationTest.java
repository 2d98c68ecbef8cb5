/*
 * Checks how typed game coordinates become map points, using the first map's LocationParams. Full
 * "loc x y" and "/location x, y" queries give a GeoPoint. A query with only one number is partly
 * complete and gives no point. switchAxis swaps which game value drives the longitude.
 */
package com.galvovel.izurvive.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.data.MapManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SearchLocationTest {

    private final LocationParams params = MapManagement.getMaps().get(0).getLocationParams();

    @Test
    public void typedGameCoordinatesTurnIntoTheirMapPoint() {
        // x 7680 is the map's centre line; y 7680 + 0.000862 * 8399737.9 m lies at 60 degrees north.
        SearchLocation location = new SearchLocation(params, "loc 7680 14920.57");
        assertTrue(location.isComplete());
        GeoPoint point = location.getCoordinate();
        assertEquals(0.0, point.getLongitude(), 1e-6);
        assertEquals(60.0, point.getLatitude(), 0.01);

        // The second form has a leading slash and a comma. x 0 lies 7680 units west of the centre
        // line, about 80.04 degrees west with these params, and y 7680 lands on the equator.
        GeoPoint west = new SearchLocation(params, "/location 0, 7680").getCoordinate();
        assertEquals(-80.04, west.getLongitude(), 0.01);
        assertEquals(0.0, west.getLatitude(), 1e-6);
    }

    @Test
    public void partialQueriesHaveNoPointAndSwitchAxisSwapsXY() {
        SearchLocation partial = new SearchLocation(params, "loc 12");
        assertFalse(partial.isComplete());
        assertTrue(partial.isPartialComplete());
        assertNull(partial.getCoordinate());

        // Only the four scale and offset fields are copied, so every other field of the new params
        // keeps its default.
        LocationParams switched = new LocationParams();
        switched.kx = params.kx;
        switched.ky = params.ky;
        switched.dx = params.dx;
        switched.dy = params.dy;
        switched.switchAxis = true;
        // With switchAxis, the pair (7680, 0) gives the same -80.04 longitude that x 0 gave
        // before, so the second argument now drives longitude.
        GeoPoint point = SearchLocation.getGeoFromGameLocation(switched, 7680, 0);
        assertEquals(-80.04, point.getLongitude(), 0.01);
        // Null params give a null point rather than an exception.
        assertNull(SearchLocation.getGeoFromGameLocation(null, 1, 2));
    }
}
