package com.galvovel.izurvive.data;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertFalse;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.model.Map;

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
