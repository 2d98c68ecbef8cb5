/*
 * Runs a marker end to end through the server behind ServerHarness. The test creates a group,
 * posts a vehicle marker as one user through AnnotationManagement, and fetches it back through
 * RequestManager. It then deletes the marker and waits until the group's list is empty, and
 * finally fetches with a wrong password, expecting failure. The server calls answer through
 * callbacks, so each step polls with await.
 */
package com.galvovel.izurvive.network;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.data.AnnotationManagement;
import com.galvovel.izurvive.data.Cache;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinType;

import android.widget.ImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;

@RunWith(AppTestRunner.class)
public class RequestManagerTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    /**
     * The nanoTime suffix gives each run its own group name. The slash and plus put characters
     * that have a special meaning in URLs into the name.
     */
    private final String name = "grp/+" + System.nanoTime();

    @Test
    public void aPostedMarkerIsFetchedByAnotherMemberAndDeleted() throws Exception {
        final List<String> calls = calls();
        Group group = new Group(name, "secret", GroupColor.RED, true);
        RequestManager.createGroup(group, recorder(RequestManagerGroupCallback.class, calls));
        // Waits for exactly one recorded createGroup callback; only then is the group put into the
        // cache.
        await(() -> calls.size() == 1);
        Cache.getInstance().addGroup(group);

        App.setUsername("alice");
        Annotation marker = new Annotation(AnnotationType.VEHICLE, group, new SkinType(6));
        // The ü is compared again after the fetch, so the name must survive the server round trip
        // unchanged.
        marker.setName("Jeep ü");
        marker.setOwner(App.getUsername());
        marker.setMapNota("CSA");
        marker.setCoordinate(new GeoPoint(1.25, -3.5));
        AnnotationManagement markers = new AnnotationManagement(AppTestRunner.newMapView(), App.getAppContext(),
                new ImageView(App.getAppContext()));
        markers.refreshAnnotations(item -> true);
        // Nothing else in the test sends the marker, so the later fetch finding it shows that
        // addAnnotation posts it to the server.
        markers.addAnnotation(marker);

        final Set<Annotation> fetched = new HashSet<>();
        RequestManagerCallback fetch = new RequestManagerCallback() {
            public void onAnnotationsLoaded(Group g, Set<Annotation> annotations) { fetched.addAll(annotations); calls.add("loaded"); }
            public void onLoadFailed() { calls.add("failed"); }
            public void onVersionTooLow() { calls.add("version"); }
        };
        // Each poll starts another fetchAllAnnotations and reports whether any fetch has delivered
        // markers yet.
        await(() -> {
            RequestManager.fetchAllAnnotations(fetch);
            return !fetched.isEmpty();
        });
        Annotation back = fetched.iterator().next();
        assertEquals("Jeep ü", back.getName());
        assertEquals("alice", back.getOwner());
        assertEquals(AnnotationType.VEHICLE, back.getType());
        assertEquals(6, back.getSkinType().getId());
        assertEquals(-3.5, back.getCoordinate().getLongitude(), 1e-6);

        // The cache drops the marker at once, as the next check shows, while the server-side
        // delete is seen only through later fetches.
        markers.removeAnnotation(back);
        assertTrue(Cache.getInstance().getAnnotations().isEmpty());
        // Repeats a group fetch until one delivers no markers. Both lists are cleared first, and
        // the inner await waits for any callback, so each round looks at exactly one answer.
        await(() -> {
            fetched.clear();
            calls.clear();
            RequestManager.fetchAnnotations(fetch, group);
            await(() -> !calls.isEmpty());
            return fetched.isEmpty();
        });
        // The empty result must come from a successful load, not from a failure that added
        // nothing.
        assertTrue(calls.contains("loaded"));

        // Same group name with another password; the fetch is expected to end in onLoadFailed.
        RequestManager.fetchAnnotations(fetch, new Group(name, "wrong"));
        await(() -> calls.contains("failed"));
    }
}
