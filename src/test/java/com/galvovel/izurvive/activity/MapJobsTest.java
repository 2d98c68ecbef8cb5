/*
 * Tests the map's features that change over time: loot overlays and their filter drawer, place and
 * coordinate search, and the life of a marker from adding and dragging through sharing, reloading,
 * group hiding and deletion, plus skin ownership in the add dialog. open installs the first map,
 * starts MainActivity and stores it in the activity field, which the dialog lookups and
 * started-intent checks read afterwards. onServer asks the server for a group's annotations, so
 * local state and server state can be compared. Several steps call await with a condition, since
 * server work and overlay updates finish after the call that starts them.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.bus.BusProvider;
import com.galvovel.izurvive.bus.GroupVisibilityChangedEvent;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.map.BoundedMapView;
import com.galvovel.izurvive.map.ItemizedLootIconOverlay;
import com.galvovel.izurvive.map.SharpItemizedIconDraggingOverlay;
import com.galvovel.izurvive.map.AnnotationOverlayItem;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.LootCategory;
import com.galvovel.izurvive.network.RequestManager;
import com.galvovel.izurvive.network.RequestManagerCallback;
import com.galvovel.izurvive.network.RequestManagerGroupCallback;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

@RunWith(AppTestRunner.class)
public class MapJobsTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    /**
     * Set by open; it stays null in a test until open has run.
     */
    private MainActivity activity;

    private MapFragment open() throws Exception {
        MapFragmentTest.install(0);
        activity = MainActivityTest.main();
        return MapFragmentTest.mapScreen(activity);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Idles first, then reads the toolbar's menu.
     */
    private static Menu menu(MapFragment fragment) {
        idle();
        return fragment.mActionBarToolbar.getMenu();
    }

    /**
     * Counts ItemizedLootIconOverlay instances that are currently enabled; disabled ones stay in
     * the list but are not counted.
     */
    private static int enabledLoot(BoundedMapView mapView) {
        int enabled = 0;
        for (Overlay overlay : mapView.getOverlays()) {
            if (overlay instanceof ItemizedLootIconOverlay && overlay.isEnabled()) enabled++;
        }
        return enabled;
    }

    @Test
    public void lootShowsPerTypeAndTheFilterHidesItThroughTheBus() throws Exception {
        MapFragment fragment = open();
        BoundedMapView mapView = MapFragmentTest.mapView(fragment);
        // The installed map starts with five loot overlays enabled.
        await(() -> enabledLoot(mapView) == 5);

        fragment.onOptionsItemSelected(menu(fragment).findItem(R.id.menu_filter));
        android.support.v4.widget.DrawerLayout drawer = (android.support.v4.widget.DrawerLayout) fragment.getView().findViewById(R.id.drawer);
        // Nothing is drawn here, so the drawer's slide is advanced by hand: 60 frames of 16 ms,
        // about one second, with computeScroll called after each frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));

        ExpandableListView filter = (ExpandableListView) fragment.getView().findViewById(R.id.filter_listview);
        // Only rows that currently exist as children are searched, and only the row titled Jeep
        // has its checkbox clicked.
        for (int i = 0; i < filter.getChildCount(); i++) {
            TextView title = (TextView) filter.getChildAt(i).findViewById(R.id.title);
            if (title != null && title.getText().toString().equals("Jeep")) {
                filter.getChildAt(i).findViewById(R.id.checkbox).performClick();
            }
        }
        assertEquals(4, enabledLoot(mapView));

        // The first row's checkbox turns all loot off and clears LootCategory's global visibility.
        filter.getChildAt(0).findViewById(R.id.checkbox).performClick();
        assertEquals(0, enabledLoot(mapView));
        assertFalse("kept for the next start", LootCategory.isVisibleGlobal());
    }

    @Test
    public void searchListsMatchingPlacesAndTypedCoordinatesOfferAMarker() throws Exception {
        MapFragment fragment = open();
        MenuItem searchItem = menu(fragment).findItem(R.id.menu_search);
        searchItem.expandActionView();
        SearchView search = (SearchView) searchItem.getActionView();
        // search_src_text is appcompat's ID for the SearchView's text field; focusing it is what
        // makes the results list visible.
        View field = search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        field.requestFocus();
        shadowOf(activity).setCurrentFocus(field);
        RecyclerView results = fragment.locationSearchRecyclerView;
        assertEquals(View.VISIBLE, results.getVisibility());

        search.setQuery("nothing like it", false);
        idle();
        // A query with no match leaves the list empty.
        assertEquals(0, results.getAdapter().getItemCount());

        search.setQuery("harbor", false);
        await(() -> results.getAdapter().getItemCount() == 1);
        results.measure(0, 0);
        results.layout(0, 0, 320, 400);
        // Tapping the single "harbor" result moves the map; 100 frames of 16 ms with computeScroll
        // carry the animation to its end before the center is read.
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        BoundedMapView mapView = MapFragmentTest.mapView(fragment);
        for (int frame = 0; frame < 100; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            mapView.computeScroll();
        }
        GeoPoint center = (GeoPoint) mapView.getMapCenter();
        assertEquals(3.0, center.getLatitude(), 0.5);
        assertEquals(-6.0, center.getLongitude(), 0.5);

        searchItem.expandActionView();
        // A typed coordinate yields one result; tapping it offers a snackbar action to add a
        // marker there.
        search.setQuery("loc 7680 7680", false);
        await(() -> results.getAdapter().getItemCount() == 1);
        results.measure(0, 0);
        results.layout(0, 0, 320, 400);
        results.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        TextView snackbarAction = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        // Upper-cased on both sides so the check does not depend on how the action's text is
        // capitalized.
        assertEquals("ADD MARKER", snackbarAction.getText().toString().toUpperCase());
        snackbarAction.performClick();
        idle();
        // The cache has no group in this test, so adding asks for one first.
        assertNotNull("no group yet", activity.getSupportFragmentManager().findFragmentByTag("fragment_group_add_dialog"));
    }

    private static DialogFragment dialog(MainActivity activity, String tag) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Collects the group's annotations from the server. done gets one entry from either callback,
     * so a failed load returns an empty set.
     */
    private Set<Annotation> onServer(Group group) throws Exception {
        final Set<Annotation> found = new HashSet<>();
        final List<String> done = calls();
        RequestManager.fetchAnnotations(new RequestManagerCallback() {
            public void onAnnotationsLoaded(Group g, Set<Annotation> annotations) { found.addAll(annotations); done.add("ok"); }
            public void onLoadFailed() { done.add("failed"); }
            public void onVersionTooLow() { }
        }, group);
        await(() -> !done.isEmpty());
        return found;
    }

    /**
     * First dragging overlay on the map, or null if there is none.
     */
    private static SharpItemizedIconDraggingOverlay<?> markers(MapFragment fragment) {
        for (Overlay overlay : MapFragmentTest.mapView(fragment).getOverlays()) {
            if (overlay instanceof SharpItemizedIconDraggingOverlay) return (SharpItemizedIconDraggingOverlay<?>) overlay;
        }
        return null;
    }

    @Test
    public void markersAreAddedSharedDeletedReloadedAndHiddenWithTheirGroup() throws Exception {
        App.setUsername("alice");
        // The group is created on the server and cached before the map opens, so the map loads
        // with it.
        Group group = new Group("squad" + System.nanoTime(), "pw", GroupColor.GREEN, true);
        List<String> created = calls();
        RequestManager.createGroup(group, recorder(RequestManagerGroupCallback.class, created));
        await(() -> created.size() == 1);
        Cache.getInstance().addGroup(group);
        MapFragment fragment = open();

        fragment.onTap(new GeoPoint(1.0, 1.0));
        DialogFragment add = dialog(activity, "fragment_annotation_add_dialog");
        EditText name = (EditText) add.getView().findViewById(R.id.marker_name);
        name.setText("");
        add.getView().findViewById(R.id.positive_button).performClick();
        idle();
        // With an empty name, the dialog stays added and shows its error.
        assertTrue("an empty name is refused", add.isAdded());
        TextView nameError = (TextView) add.getView().findViewById(R.id.marker_name_error);
        assertEquals(View.VISIBLE, nameError.getVisibility());
        assertEquals("Give the marker a name.", nameError.getText().toString());

        RecyclerView skins = (RecyclerView) add.getView().findViewById(R.id.marker_skin_recycler_view);
        skins.measure(0, 0);
        skins.layout(0, 0, 320, 400);
        // Skin 1 is locked while no pack is owned, so tapping it opens the pack's detail screen.
        skins.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("a locked skin opens its pack", ShopPackDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        name.setText("camp");
        add.getView().findViewById(R.id.positive_button).performClick();
        idle();
        // One marker is on the map right away; the server copy is waited for separately.
        assertEquals(1, markers(fragment).size());
        await(() -> onServer(group).size() == 1);

        BoundedMapView mapView = MapFragmentTest.mapView(fragment);
        // The marker's pixel position; the touch below lands 5 px above it.
        android.graphics.Point at = mapView.getProjection().toPixels(new GeoPoint(1.0, 1.0), null);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0);
        markers(fragment).onTouchEvent(down, mapView);
        // A touch followed by a long press lifts the marker for dragging.
        markers(fragment).onLongPress(down, mapView);
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] places = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        // A second pointer goes down: POINTER_DOWN with pointer index 1 shifted into the action,
        // pointer IDs 0 and 1, and all coordinates zero.
        markers(fragment).onTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0), mapView);
        assertEquals("a second finger puts the lifted marker back", 1, markers(fragment).size());
        assertEquals(View.GONE, markers(fragment).dragImageView.getVisibility());
        markers(fragment).onTouchEvent(down, mapView);
        markers(fragment).onLongPress(down, mapView);
        // A drag of 60 px right and 60 px down; on screen, y grows southward, so latitude drops
        // below 1.0 and longitude rises above 1.0.
        markers(fragment).onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, at.x + 60, at.y + 60, 0), mapView);
        markers(fragment).onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, at.x + 60, at.y + 60, 0), mapView);
        await(() -> onServer(group).iterator().next().getCoordinate().getLatitude() < 0.9);
        assertTrue("the move is saved", Cache.getInstance().getAnnotations().iterator().next().getCoordinate().getLongitude() > 1.1);

        // Bob's tent is posted while bob is the current user, then the user is set back to alice.
        App.setUsername("bob");
        Annotation bobs = new Annotation(com.galvovel.izurvive.model.AnnotationType.TENT, group, new com.galvovel.izurvive.model.SkinType(0));
        bobs.setName("tent");
        bobs.setOwner("bob");
        bobs.setMapNota("CSA");
        bobs.setCoordinate(new GeoPoint(2.0, 2.0));
        RequestManager.postAnnotation(App.getAppContext(), bobs);
        await(() -> onServer(group).size() == 2);
        App.setUsername("alice");
        fragment.onOptionsItemSelected(menu(fragment).findItem(R.id.menu_reload));
        // The reload is expected to pull in Bob's marker, making two.
        await(() -> markers(fragment).size() == 2);

        Cache.getInstance().setGroupVisible(group, false);
        // The map reads the cache's visibility when this event arrives, so hiding the group clears
        // its markers and the second post shows them again.
        BusProvider.getBus().post(new GroupVisibilityChangedEvent());
        assertEquals("a hidden group's markers don't show", 0, markers(fragment).size());
        Cache.getInstance().setGroupVisible(group, true);
        BusProvider.getBus().post(new GroupVisibilityChangedEvent());

        AnnotationOverlayItem own = null;
        // Finds Alice's own marker by its name, "camp".
        for (int i = 0; i < markers(fragment).size(); i++) {
            AnnotationOverlayItem item = (AnnotationOverlayItem) markers(fragment).getItem(i);
            if (item.getAnnotation().getName().equals("camp")) own = item;
        }
        // Tapping Alice's own marker asks to delete it, quoting its name.
        fragment.onAnnotationTap(own);
        AlertDialog delete = (AlertDialog) dialog(activity, "fragment_annotation_delete_dialog").getDialog();
        assertEquals("Delete the marker \"camp\"?", ((TextView) delete.findViewById(android.R.id.message)).getText().toString());
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Deleting removes the marker locally at once and from the server after the wait, leaving
        // only Bob's.
        assertEquals(1, markers(fragment).size());
        await(() -> onServer(group).size() == 1);
        assertEquals("bob", onServer(group).iterator().next().getOwner());
    }

    @Test
    public void ownedSkinsAreSelectableInTheNewMarkerDialog() throws Exception {
        // The group is cached, so a tap opens the add dialog instead of the group prompt; it is
        // not created on the server.
        Cache.getInstance().addGroup(new Group("squad", "pw", GroupColor.RED, true));
        MapFragment fragment = open();
        // Buying pack 2 is expected to unlock skin 1: its lock is hidden and tapping it starts no
        // activity.
        App.getPackManager().setPackPurchased(App.getPackManager().getPacks().get(2), true);
        fragment.onTap(new GeoPoint(1.0, 1.0));
        DialogFragment add = dialog(activity, "fragment_annotation_add_dialog");
        RecyclerView skins = (RecyclerView) add.getView().findViewById(R.id.marker_skin_recycler_view);
        skins.measure(0, 0);
        skins.layout(0, 0, 320, 400);
        assertEquals(View.INVISIBLE, skins.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.locked).getVisibility());
        skins.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
