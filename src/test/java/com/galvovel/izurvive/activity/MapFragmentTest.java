/*
 * Tests the map screen: the bounds and zoom range of an installed map, the state with no map and
 * during a download, the distance tool, the plane-path overlay's geometry, buttons hidden on maps
 * that lack those features, and the shop banner. install puts a map file in place and flags it in
 * the preferences before any activity starts. mapScreen and mapView then reach the fragment and
 * its BoundedMapView. The same helpers are used by GroupsTest and MapJobsTest, so tests there also
 * run against installed maps.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.map.BoundedMapView;
import com.galvovel.izurvive.map.PlanePathOverlay;
import com.galvovel.izurvive.model.Map;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polygon;
import org.osmdroid.views.overlay.Polyline;

@RunWith(AppTestRunner.class)
public class MapFragmentTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    /** The map file as a download leaves it: the server stand-in's file, marked as downloaded. */
    static Map install(int index) throws Exception {
        // index selects an entry of MapManagement.getMaps(). The file is taken from
        // stubs/server/maps using the last path segment of the download URL; for example, a URL
        // ending in /maps/x.map copies stubs/server/maps/x.map.
        Map map = MapManagement.getMaps().get(index);
        String url = map.getDownloadURL();
        Files.copy(new File("stubs/server/maps", url.substring(url.lastIndexOf('/') + 1)).toPath(),
                map.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Sets the preference named by the map's download ID plus "_custom" to true.
        PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit()
                .putBoolean(map.getDownloadPreferenceID() + "_custom", true).commit();
        return map;
    }

    static MapFragment mapScreen(MainActivity activity) {
        // Gives the fragment 500 ms of virtual time to settle; the cast fails if any other screen
        // is in the content frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (MapFragment) MainActivityTest.content(activity);
    }

    static BoundedMapView mapView(MapFragment fragment) {
        // The BoundedMapView is expected to be the first child of the container.
        return (BoundedMapView) fragment.mapContainer.getChildAt(0);
    }

    @Test
    public void theDownloadedMapShowsBoundedToItsBordersAndZoomLevels() throws Exception {
        install(0);
        MainActivity activity = MainActivityTest.main();
        BoundedMapView mapView = mapView(mapScreen(activity));

        BoundingBox limit = mapView.getScrollableAreaLimit();
        assertEquals(60.0, limit.getLatNorth(), 1e-9);
        assertEquals(-80.0, limit.getLonWest(), 1e-9);
        // The installed map limits zoom to levels 2 through 5.
        assertEquals(2.0, mapView.getMinZoomLevel(), 0);
        assertEquals(5.0, mapView.getMaxZoomLevel(), 0);
        assertNull("the app's version is fine",
                activity.getSupportFragmentManager().findFragmentByTag("fragment_version_dialog"));
    }

    @Test
    public void withoutAMapItsButtonOpensTheMapsAndADownloadShowsProgress() throws Exception {
        MainActivity activity = MainActivityTest.main();
        MapFragment fragment = mapScreen(activity);
        // Waits until the download button appears; its text is shown and the progress group stays
        // hidden.
        await(() -> fragment.downloadMapFab.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.downloadMapTextView.getVisibility());
        assertEquals(View.GONE, fragment.downloadingMapViewGroup.getVisibility());

        fragment.downloadMapFab.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(MainActivityTest.content(activity) instanceof MapManagementFragment);

        // Once a download is running, reopening the map shows the progress group in place of the
        // button.
        MapManagement.startDownload(MapManagement.getMaps().get(0));
        MainActivityTest.pick(activity, R.id.nav_map);
        assertEquals(View.VISIBLE, mapScreen(activity).downloadingMapViewGroup.getVisibility());
    }

    @Test
    public void thePathToolMeasuresTappedPointsAndCloses() throws Exception {
        install(0);
        MapFragment fragment = mapScreen(MainActivityTest.main());
        TextView distance = (TextView) fragment.getView().findViewById(R.id.distance_tv);

        fragment.pathFab.performClick();
        assertTrue(fragment.pathFabToolbarLayout.isToolbar());
        // The two taps are 80 degrees of longitude apart on the equator: 80 × 96 m = 7680 m.
        // Running takes 7680 / 5 = 1536 s, about 25.6 min, shown as 26min; sprinting takes 7680 /
        // 7 ≈ 1097 s, about 18.3 min, shown as 18min.
        fragment.onTap(new GeoPoint(0.0, -40.0));
        fragment.onTap(new GeoPoint(0.0, 40.0));
        // One degree of this 160-degree, 15360 m wide map is 96 m; runs at 5 m/s, sprints at 7 m/s.
        assertEquals("7,680m", distance.getText().toString());
        assertEquals("26min", ((TextView) fragment.getView().findViewById(R.id.duration_run_tv)).getText().toString());
        assertEquals("18min", ((TextView) fragment.getView().findViewById(R.id.duration_sprint_tv)).getText().toString());

        fragment.getView().findViewById(R.id.close_btn).performClick();
        assertFalse(fragment.pathFabToolbarLayout.isToolbar());
        // Closing leaves toolbar mode and resets the measured distance to 0m.
        assertEquals("0m", distance.getText().toString());
    }

    private static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both now, with meta state 0.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    @Test
    public void thePlanePathDrawsOneClippedLineWithItsBands() throws Exception {
        install(0);
        MapFragment fragment = mapScreen(MainActivityTest.main());
        BoundedMapView mapView = mapView(fragment);
        assertEquals(View.VISIBLE, fragment.pubgPlanePathFab.getVisibility());

        // Enables the overlay; if more than one PlanePathOverlay exists, the loop keeps the last,
        // and with none the next line throws a NullPointerException.
        fragment.pubgPlanePathFab.performClick();
        PlanePathOverlay plane = null;
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof PlanePathOverlay) plane = (PlanePathOverlay) overlay;
        }
        assertTrue(plane.isEnabled());
        MotionEvent down = touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A drag from 10 px inside the top-left corner to 10 px inside the bottom-right corner
        // sets the path; the distance arguments are 0.
        plane.onScroll(down, touch(MotionEvent.ACTION_MOVE, mapView.getWidth() - 10, mapView.getHeight() - 10), 0, 0, mapView);

        BoundingBox limit = mapView.getScrollableAreaLimit();
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof Polyline) {
                assertEquals(2, ((Polyline) overlay).getPoints().size());
                for (GeoPoint p : ((Polyline) overlay).getPoints()) {
                    // Each line's two points must lie within ±60 latitude and ±80 longitude,
                    // allowing 0.001 degrees for rounding.
                    assertTrue(p.toString(), Math.abs(p.getLatitude()) <= 60.001 && Math.abs(p.getLongitude()) <= 80.001);
                }
            } else if (overlay instanceof Polygon) {
                List<GeoPoint> band = ((Polygon) overlay).getPoints();
                assertFalse(band.isEmpty());
                int n = band.size();
                for (int i = 0; i < n; i++) {
                    // Edge i runs from point i to point i + 1. Neighbouring edges share a point
                    // and are skipped: j starts at i + 2, and for i = 0 the closing edge j = n -
                    // 1, which ends at point 0, is skipped too. With n = 4, only the pairs (0, 2)
                    // and (1, 3) are checked. When i is n - 2 or n - 1, j starts at n or more, so
                    // band.get(i + 1) is never read past the end.
                    for (int j = i + 2; j < n && (i > 0 || j < n - 1); j++) {
                        assertFalse("band edges " + i + " and " + j + " cross",
                                crosses(band.get(i), band.get(i + 1), band.get(j), band.get((j + 1) % n)));
                    }
                }
            }
        }
    }

    /**
     * True only for a proper crossing, where each segment's ends lie strictly on opposite sides of
     * the other; a touch or a collinear point gives a sign of 0 and does not count.
     */
    private static boolean crosses(GeoPoint a, GeoPoint b, GeoPoint c, GeoPoint d) {
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    /**
     * Sign of the cross product of b - a and c - a, with longitude as x and latitude as y. It is
     * +1 when c is left of the direction a→b, -1 when right and 0 when on the line; for example, a
     * = (0, 0), b at longitude 1 and c at latitude 1 give 1 × 1 − 0 × 0 = 1.
     */
    private static double side(GeoPoint a, GeoPoint b, GeoPoint c) {
        return Math.signum((b.getLongitude() - a.getLongitude()) * (c.getLatitude() - a.getLatitude())
                - (b.getLatitude() - a.getLatitude()) * (c.getLongitude() - a.getLongitude()));
    }

    @Test
    public void mapsWithoutDistanceOrPlanePathHideTheirButtons() throws Exception {
        // The map at index 1 is installed and made current before the activity starts, so the
        // screen opens on it.
        MapManagement.setCurrentMap(install(1));
        MapFragment fragment = mapScreen(MainActivityTest.main());

        assertEquals("ISL", MapManagement.getCurrentMap().getUid());
        // This map lacks the distance tool and the plane path, so both controls are gone.
        assertEquals(View.GONE, fragment.pathFabToolbarLayout.getVisibility());
        assertEquals(View.GONE, fragment.pubgPlanePathFab.getVisibility());
    }

    @Test
    public void theRemoveAdsButtonAndTheShopBannerOpenTheShop() throws Exception {
        install(0);
        MainActivity activity = MainActivityTest.main();
        MapFragment fragment = mapScreen(activity);
        // A fresh start shows the banner for the new pack.
        assertEquals(View.VISIBLE, fragment.shopBannerView.getVisibility());
        assertEquals("New: Tactical pack", fragment.shopBannerTitleTv.getText().toString());

        fragment.adsRemovalBtn.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(MainActivityTest.content(activity) instanceof ShopFragment);
        // Once the shop has opened, the banner pack is cleared, so the banner is not shown again.
        assertNull("the banner is shown once", App.getShopMarketingManager().getBannerPack());
    }
}
