/*
 * Callback told when any downloaded map has a newer version.
 */
package com.galvovel.izurvive.data;

public interface MapManagementUpdateListener {
	void onMapUpdatesAvailable();
}
