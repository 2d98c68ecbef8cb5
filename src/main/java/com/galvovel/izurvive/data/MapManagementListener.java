package com.galvovel.izurvive.data;

import com.galvovel.izurvive.model.Map;

public interface MapManagementListener {
	/**
	 * selectNewMap is true when the downloaded map became current because none was selected.
	 */
	void onMapDownloaded(Map map, boolean selectNewMap);
	void onDownloadStarted(Map map);

	/**
	 * Indicates that the currently selected map has been removed.
	 */
	void onMapDeleted();
	/**
	 * usingHttpFallback is true when an HTTP retry has already been started.
	 */
	void onMapDownloadFailed(Map map, boolean usingHttpFallback);
}
