package com.galvovel.izurvive;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedLooper;

import server.MapMarkersServer;

/**
 * Points the app at the server stand-in: the one .ci/run started (api.base.url already set), else
 * one started here for the test. Also waits for the app's asynchronous callbacks.
 */
public class ServerHarness extends ExternalResource {

    private final String requiredVersion;
    private MapMarkersServer server;
    private String previousUrl;

    public ServerHarness() {
        this(null);
    }

    /** A server of this test's own that requires the given app version. */
    public ServerHarness(String requiredVersion) {
        this.requiredVersion = requiredVersion;
    }

    @Override
    protected void before() throws Throwable {
        previousUrl = System.getProperty("api.base.url");
        if (previousUrl == null || requiredVersion != null) {
            server = new MapMarkersServer(0, new File("src/main/assets/maps.json"), new File("stubs/server/maps"),
                    requiredVersion == null ? "3.0" : requiredVersion);
            server.start();
            System.setProperty("api.base.url", server.baseUrl());
        }
    }

    @Override
    protected void after() {
        if (server != null) {
            server.stop();
            if (previousUrl == null) System.clearProperty("api.base.url");
            else System.setProperty("api.base.url", previousUrl);
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            // Wakes as soon as a message arrives: loopj posts each response to the main looper.
            ((ShadowPausedLooper) Shadow.extract(Looper.getMainLooper())).poll(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The download service's part, which Robolectric's DownloadManager leaves out: fetches every
     * pending request into its destination, marks it successful and announces it.
     */
    public static void finishDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        for (long id = 0; id <= downloads.getRequestCount(); id++) {
            DownloadManager.Request request = downloads.getRequest(id);
            if (request == null || shadowOf(request).getStatus() != DownloadManager.STATUS_PENDING) continue;
            File destination = new File(shadowOf(request).getDestination().getPath());
            destination.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            shadowOf(request).setTotalSize(destination.length());
            shadowOf(request).setBytesSoFar(destination.length());
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** A listener of the given type that writes down the name of each call it gets. */
    @SuppressWarnings("unchecked")
    public static <T> T recorder(Class<T> type, final List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0]
                            : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : "recorder";
                }
                calls.add(method.getName());
                return null;
            }
        });
    }

    public static List<String> calls() {
        return new CopyOnWriteArrayList<>();
    }
}
