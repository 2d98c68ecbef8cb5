/*
 * Stores each pack's purchased flag in a private shared-preferences file under a key built from
 * the pack id; PackManager reads it when built and writes it on each change.
 */
package com.galvovel.izurvive.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.SkinPack;

/**
 * Utility class for reading and writing purchased state of skins in phones internal memory.
 */
public class PackPurchaseCache {
	public void savePurchaseState(SkinPack pack, boolean isPurchased) {
		SharedPreferences prefs = App.getAppContext().getSharedPreferences("preferences_billing", Context.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean(getPurchaseKey(pack), isPurchased);
		prefsEditor.apply();
	}

	public boolean loadPurchaseState(SkinPack pack) {
		// A pack never saved reads as not purchased.
		return App.getAppContext().getSharedPreferences("preferences_billing", Context.MODE_PRIVATE).getBoolean(getPurchaseKey(pack), false);
	}

	private String getPurchaseKey(SkinPack pack) {
		// The key is a fixed prefix plus the pack id, so packs with equal ids share one flag.
		return "preferences_billing_" + pack.getId();
	}
}
