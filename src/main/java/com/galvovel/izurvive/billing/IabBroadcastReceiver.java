package com.galvovel.izurvive.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to the registered listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    /**
     * Stays null until a listener is attached; until then broadcasts are silently dropped.
     */
    private IabBroadcastListener listener;

    /**
     * The intent's action and extras are ignored, so every broadcast this receiver is registered
     * for triggers the same callback.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcastReceived();
        }
    }

    /** Callback notified when the broadcast is received. */
    public interface IabBroadcastListener {

        void onBroadcastReceived();
    }
}
