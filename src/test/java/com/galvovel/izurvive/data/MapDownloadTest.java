package com.galvovel.izurvive.data;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.model.Map;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class MapDownloadTest {

    @Rule
    public ServerHarness server = new ServerHarness();

    private final Map csa = MapManagement.getMaps().get(0);
    private final List<String> calls = calls();
    /** MapManagement holds its listeners weakly, so the test keeps this one. */
    private final MapManagementListener listener = recorder(MapManagementListener.class, calls);

    private void fetchVersions() throws Exception {
        MapManagement.resetUpdateCheck();
        MapManagement.checkForUpdates();
        await(() -> csa.getHashRemote() != null);
    }

    @Test
    public void aLocalFileThatDiffersFromTheServersIsAnUpdate() throws Exception {
        MapManagementTest.sideLoad(csa);
        try (FileOutputStream out = new FileOutputStream(csa.getFile())) {
            out.write("an older map".getBytes());
        }
        MapManagement.setUpdateListener(recorder(MapManagementUpdateListener.class, calls));

        fetchVersions();

        assertEquals(32, csa.getHashRemote().length());
        await(() -> calls.contains("onMapUpdatesAvailable"));
    }

    @Test
    public void aMapDownloadsOverHttpAndIsCheckedAgainstTheServersHash() throws Exception {
        fetchVersions();
        MapManagement.addListener(listener);

        MapManagement.downloadViaHttp(csa);
        await(() -> calls.contains("onMapDownloaded"));

        assertEquals("onDownloadStarted", calls.get(0));
        assertEquals(csa.getHashRemote(), csa.getHashLocal());
        assertTrue(MapManagement.isMapAvailable(csa));
        assertEquals(csa, MapManagement.getCurrentMap());
    }

    @Test
    public void theDownloadManagerFetchesAMapThatIsThenSelected() throws Exception {
        fetchVersions();
        MapManagement.addListener(listener);

        MapManagement.startDownload(csa);
        assertTrue(MapManagement.isMapDownloading(csa));
        ServerHarness.finishDownloads();

        assertEquals("[onDownloadStarted, onMapDownloaded]", calls.toString());
        assertTrue(MapManagement.isMapAvailable(csa));
        assertEquals(csa, MapManagement.getCurrentMap());
    }

    @Test
    public void aDownloadWithTheWrongHashIsRemoved() throws Exception {
        MapManagement.addListener(listener);
        csa.setHashRemote("00000000000000000000000000000000");

        MapManagement.downloadViaHttp(csa);
        await(() -> calls.contains("onMapDownloadFailed"));

        assertFalse("the corrupt file was removed", csa.getFile().exists());
        assertFalse(MapManagement.isMapAvailable(csa));
    }
}
