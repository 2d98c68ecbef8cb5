/*
 * Mutable pair of byte counts, downloaded so far and expected total; nothing relates the two, so a
 * caller computing a percentage must handle a zero total itself.
 */
package com.galvovel.izurvive.model;

public class DownloadProgress {

    private long bytesDownloaded;

    private long bytesTotal;

    public DownloadProgress(long bytesDownloaded, long bytesTotal) {
        this.bytesDownloaded = bytesDownloaded;
        this.bytesTotal = bytesTotal;
    }

    public long getBytesDownloaded() {
        return bytesDownloaded;
    }

    public void setBytesDownloaded(long bytesDownloaded) {
        this.bytesDownloaded = bytesDownloaded;
    }

    public long getBytesTotal() {
        return bytesTotal;
    }

    public void setBytesTotal(long bytesTotal) {
        this.bytesTotal = bytesTotal;
    }


}
