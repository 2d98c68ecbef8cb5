package com.galvovel.izurvive;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager leaves a new request without a status; the real one queues it as
 * pending. ServerHarness.finishDownloads does the rest of the download service's part.
 */
@Implements(DownloadManager.class)
public class DownloadManagerShadow extends ShadowDownloadManager {

    /** For a test: the next download is refused, as on a device without a usable download service. */
    public static boolean refuseNext;

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        if (refuseNext) {
            refuseNext = false;
            throw new SecurityException("the download service refused the request");
        }
        long id = super.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_PENDING);
        return id;
    }
}
