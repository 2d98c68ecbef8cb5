/*
 * Drives the map management screen through one map's whole life in a single test: an out-of-date
 * copy is updated from the server, deleted, downloaded again and then picked as the map to show.
 * The map is installed and its file overwritten with other bytes before the main activity starts,
 * so the local and remote hashes differ once both are known. Every step finds the map's row again
 * through row(), which first lets delayed main-thread work run.
 */
package com.galvovel.izurvive.activity;

import static com.galvovel.izurvive.ServerHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.DownloadManagerShadow;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.data.MapManagement;
import com.galvovel.izurvive.model.Map;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MapsManagerTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    private MainActivity activity;

    /**
     * Advances the main looper's clock by 1.1 seconds so that work posted with a delay up to that
     * long has run. It then searches the whole window for the view group whose text view reads the
     * map's name. Callers take buttons from that group, and the row itself from its parent.
     */
    private View row() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return ScreensTest.withText(activity.getWindow().getDecorView(), "Coastal State");
    }

    @Test
    public void mapsAreUpdatedCheckedDeletedDownloadedAndPicked() throws Exception {
        Map csa = MapFragmentTest.install(0);
        try (FileOutputStream out = new FileOutputStream(csa.getFile())) {
            out.write("an older map".getBytes());
        }
        activity = MainActivityTest.main();
        // The update check does not finish on the calling thread, so the test waits until both the
        // remote and the local hash are filled in before opening the maps screen.
        await(() -> csa.getHashRemote() != null && csa.getHashLocal() != null);
        MainActivityTest.pick(activity, R.id.nav_maps);
        // The maps screen shows two tabs.
        assertEquals("one tab per kind", 2, ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabCount());

        // Clicking update shows the row's progress view at once. Only after the pending downloads
        // are finished does the map match the server's hash and become the current map.
        row().findViewById(R.id.updateButton).performClick();
        assertEquals(View.VISIBLE, row().findViewById(R.id.progress).getVisibility());
        ServerHarness.finishDownloads();
        assertTrue("checked against the server's hash", csa.isLatestVersion(true));
        assertEquals("and selected", csa, MapManagement.getCurrentMap());

        // Deleting removes the file from disk, and the map is then no longer reported as
        // available.
        row().findViewById(R.id.deleteButton).performClick();
        assertFalse(csa.getFile().exists());
        assertFalse(MapManagement.isMapAvailable(csa));

        // The next download-manager request is refused, yet the test still expects the map to
        // become available, so the download has to reach the file another way.
        DownloadManagerShadow.refuseNext = true;
        row().findViewById(R.id.download).performClick();
        await(() -> MapManagement.isMapAvailable(csa));

        ((View) row().getParent()).performClick();
        // Clicking the row's parent picks the map. After half a second of idling, the content is
        // the map fragment showing that same map.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(MainActivityTest.content(activity) instanceof MapFragment);
        assertEquals(csa, MapManagement.getCurrentMap());
    }
}
