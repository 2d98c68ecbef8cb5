/*
 * Exercises two ways an HTTP map download can fail, with the ServerHarness rule running. In one
 * case the file does not match the expected remote hash; in the other the server closes the
 * connection partway through. In both tests the recorder listener logs callback names into calls,
 * and await polls until onMapDownloadFailed appears. Only then does the test check what is left on
 * disk, or still open in the process.
 */
package com.galvovel.izurvive.data;

import static com.galvovel.izurvive.ServerHarness.await;
import static com.galvovel.izurvive.ServerHarness.calls;
import static com.galvovel.izurvive.ServerHarness.recorder;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.galvovel.izurvive.AppTestRunner;
import com.galvovel.izurvive.ServerHarness;
import com.galvovel.izurvive.model.Map;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
        // Sets an expected hash that the downloaded file does not have, so the check after the
        // download fails.
        csa.setHashRemote("00000000000000000000000000000000");

        MapManagement.downloadViaHttp(csa);
        await(() -> calls.contains("onMapDownloadFailed"));

        assertFalse("the corrupt file was removed", csa.getFile().exists());
        assertFalse(MapManagement.isMapAvailable(csa));
    }

    @Test
    public void aDownloadCutOffMidwayLeavesTheMapFileClosed() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 on loopback is enough for
        // the single request.
        try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = cut.accept()) {
                    // The header promises 100000 bytes but only the seven bytes of "partial"
                    // follow, and the socket closes when the try block ends, so the client meets
                    // end of stream early.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\npartial".getBytes());
                } catch (IOException ignored) {
                }
            }).start();
            MapManagement.addListener(listener);
            // The map's backup URL is pointed at the local server that cuts the transfer off.
            csa.setDownloadBackupUrl("http://127.0.0.1:" + cut.getLocalPort() + "/cut.mbtiles");

            MapManagement.downloadViaHttp(csa);
            await(() -> calls.contains("onMapDownloadFailed"));
        }

        // Each entry in /proc/self/fd, which exists on Linux, links to a file the process has
        // open. Resolving it with getCanonicalPath gives that file's path, so a match would mean a
        // stream to the map file stayed open after the failure.
        String mapFile = csa.getFile().getCanonicalPath();
        for (File descriptor : new File("/proc/self/fd").listFiles()) {
            assertNotEquals("no descriptor holds the map file", mapFile, descriptor.getCanonicalPath());
        }
    }
}
