/*
 * Singleton rate limiter: an ad is due once more than 3600000 ms, one hour, have passed since
 * recordAdShown.
 */
package com.galvovel.izurvive.data;

import java.util.Date;

public class AdManager {
    /**
     * Starts at 0, so isAdDue is true until the first recordAdShown. Being static, it is shared
     * across the process.
     */
    private static long lastAdTime;

    private static AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    public boolean isAdDue() {
        return (new Date().getTime() - lastAdTime) > 3600000;
    }

    public void recordAdShown() {
        lastAdTime = new Date().getTime();
    }

}
