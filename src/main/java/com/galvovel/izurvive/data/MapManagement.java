/*
 * Loads the map catalogue from a bundled JSON asset into a static list and tracks which map is
 * selected, publishing each change through a relay that screens can observe. Downloads go first to
 * the system DownloadManager, whose id is stored per map in default shared preferences. If
 * enqueuing throws, or a finished file fails its check, the map is fetched again through
 * MapDownloaderManager. A static BroadcastReceiver matches completion broadcasts to maps by those
 * stored ids and calls onDownloadFinished, which notifies weakly held listeners. loadMaps must run
 * before the other methods, since it fills the list and creates the downloader and the relay.
 */
package com.galvovel.izurvive.data;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvovel.h1z1map.R;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.exception.NotMountedException;
import com.galvovel.izurvive.model.DownloadProgress;
import com.galvovel.izurvive.model.Map;
import com.galvovel.izurvive.model.MapVersion;
import com.galvovel.izurvive.network.MapDownloaderManager;
import com.galvovel.izurvive.network.RequestManager;
import com.galvovel.izurvive.network.RequestManagerMapVersionsListener;
import com.galvovel.izurvive.util.Optional;
import com.galvovel.izurvive.util.StorageUtils;
import com.jakewharton.rxrelay2.BehaviorRelay;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import timber.log.Timber;

/**
 * Central class holding references on all maps and their download states.
 * A map is defined by a JSON file "maps.json" stored in the assets folder.
 */
public class MapManagement implements RequestManagerMapVersionsListener {

	/**
	 * Listeners are weak keys, so one no longer referenced elsewhere drops out even without
	 * removeListener; the Void values are unused, making this a weak set.
	 */
	private static WeakHashMap<MapManagementListener, Void> listeners = new WeakHashMap<>();

	/**
	 * Receiver for download-complete broadcasts; addListener registers it and removeListener
	 * unregisters it once no listeners remain.
	 */
	private static BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

			// Finds the map whose stored DownloadManager id equals the finished one; an id that no
			// map stored matches nothing and the broadcast is ignored.
			for (Map m : maps) {
				if (prefs.getLong(m.getDownloadPreferenceID(), -1) == id) {
					// allowFallback is true here, so a DownloadManager result that fails
					// verification is retried over HTTP.
					onDownloadFinished(m, true, intent, true);
					break;
				}
			}
		}
	};

	/**
	 * Catalogue from maps.json, replaced as a whole by loadMaps and iterated by most methods here,
	 * including from the update-check thread.
	 */
	private static List<Map> maps = new ArrayList<>();
	private static Map currentMap;
	/**
	 * Holds the selection as an Optional because a relay cannot carry null; it is created in
	 * loadMaps, so observeCurrentMap and setCurrentMap need loadMaps to have run.
	 */
	private static BehaviorRelay<Optional<Map>> currentMapRelay;

	private static MapDownloaderManager downloaderManager;

	/**
	 * Milliseconds of the last version request; it starts at 0, so the first checkForUpdates call
	 * will send a request.
	 */
	private static long lastUpdateCheck;

	private static MapManagementUpdateListener updateListener;

	public static void loadMaps() throws NotMountedException, IOException {
		// Reads the asset into a buffer sized by available() and parses it with Gson into the list
		// of maps.
		InputStream is = App.getAppContext().getAssets().open("maps.json");
		int size = is.available();

		byte[] buffer = new byte[size];
		is.read(buffer);
		is.close();

		String json = new String(buffer);
		// The anonymous TypeToken subclass keeps the generic List<Map> type, so Gson builds Map
		// objects rather than untyped maps.
		Type type = new TypeToken<List<Map>>(){}.getType();
		maps = new Gson().fromJson(json, type);

		downloaderManager = new MapDownloaderManager();

		// findPreferredMap throws NotMountedException when storage is unreadable; the finally
		// still creates the relay from whatever currentMap then holds (null on a first load)
		// before the exception leaves loadMaps.
		try {
			currentMap = findPreferredMap();
		} finally {
			currentMapRelay = BehaviorRelay.createDefault(
				currentMap != null ? Optional.of(currentMap) : Optional.<Map>empty());
		}
	}

	/**
	 * hide stops callers from casting back to the relay and pushing values; distinctUntilChanged
	 * drops an emission equal to the one before it.
	 */
	public static Observable<Optional<Map>> observeCurrentMap() {
		return currentMapRelay
			.hide()
			.distinctUntilChanged();
	}

	public static void checkForUpdates() {
		// Limits requests to one per hour (60 * 60 * 1000 ms); e.g. after a check at 1,000,000 ms
		// the next is sent only after 4,600,000 ms.
		if (lastUpdateCheck + 60 * 60 * 1000 < System.currentTimeMillis()) {
			// A fresh instance serves as the callback; all fields are static, so its
			// onMapVersionsLoaded works on the shared list.
			RequestManager.fetchMapVersions(new MapManagement());
			// The timestamp is taken when the request is sent, not when it answers, so another
			// request waits an hour unless resetUpdateCheck is called.
			lastUpdateCheck = System.currentTimeMillis();
		}
	}

	@Override
	public void onMapVersionsLoaded(List<MapVersion> versions) {
		// Versions are copied onto the maps first, so the update check that follows runs on the
		// updated list.
		updateMapsWithVersions(versions);
		checkMapUpdatesAsync();
	}

	/**
	 * Copies the remote hash and backup download url of each version onto the map with the same uid.
	 */
	public static void updateMapsWithVersions(List<MapVersion> versions) {
		// Scans maps × versions; a map with no matching version keeps its previous remote hash and
		// backup url, and only the first version with a given uid is applied.
		for (Map map : maps) {
			for (MapVersion version : versions) {
				if (map.getUid().equals(version.getUid())) {
					map.setHashRemote(version.getHash());
					map.setDownloadBackupUrl(version.getDownloadBackupUrl());
					break;
				}
			}
		}
	}

	/**
	 * Checks the downloaded maps for a possible map update.
	 * If an update is available and an updateListener is registered it notifies the listener about the update.
	 * The check is handled in an own thread to keep the main thread unblocked.
	 */
	@SuppressWarnings("unused")
	public static void checkMapUpdatesAsync() {
		// Runs on a plain new thread, so onMapUpdatesAvailable is called off the main thread and
		// the listener must switch threads for UI work.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean updatesAvailable = false;

				for (Map map : maps) {
					try {
						// Only maps already on the device count; a map whose availability check
						// throws is skipped rather than ending the loop.
						if (MapManagement.isMapAvailable(map) && !map.isLatestVersion(true)) {
							updatesAvailable = true;
						}
					} catch (NotMountedException e) {
						// skip this map
					}
				}

				// The listener is notified at most once per check, however many maps are outdated.
				if (updatesAvailable && updateListener != null) {
					updateListener.onMapUpdatesAvailable();
				}
			}
		}).start();
	}

	public static void setUpdateListener(MapManagementUpdateListener listener) {
		// Only one update listener is kept; setting another replaces the previous one.
		updateListener = listener;
	}

	public static void removeUpdateListener(MapManagementUpdateListener listener) {
		// remove listener when it was set to the same activity class. To prevent removing from the wrong activity.
		if (updateListener != null && updateListener.getClass().equals(listener.getClass())) {
			updateListener = null;
		}
	}

	public static void resetUpdateCheck() {
		// Zero lets the next checkForUpdates call pass the hourly limit.
		lastUpdateCheck = 0;
	}

	/**
	 * The registered listener will be notified when a download has started or finished.
	 * This method automatically registers a BroadcastReceiver to listen for downloading events.
	 */
	@SuppressWarnings("unused")
	public static void addListener(MapManagementListener listener) {
		// Adding the same listener twice keeps a single entry.
		listeners.put(listener, null);

		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered once: an earlier registration is dropped first, so each completion arrives once.
		try {
			App.getAppContext().unregisterReceiver(downloadReceiver);
		} catch (IllegalArgumentException e) {
			// not registered yet
		}
		// Registers on the application context, so the receiver is not tied to one screen.
		App.getAppContext().registerReceiver(downloadReceiver, filter);
	}

	public static void removeListener(MapManagementListener listener) {
		listeners.remove(listener);

		// The receiver stays registered while any listener remains; removing the last one
		// unregisters it, and the catch covers a receiver that was never registered.
		if (listeners.isEmpty()) {
			try {
				App.getAppContext().unregisterReceiver(downloadReceiver);
			} catch (IllegalArgumentException e) {
				Timber.e("Receiver not registered");
			}
		}
	}

	public static Map findPreferredMap() throws NotMountedException {
		// Checked first so callers get NotMountedException instead of maps being treated as
		// missing.
		if (!StorageUtils.isExternalStorageReadable()) {
			throw new NotMountedException();
		}

		// try with saved map
		Map savedMap = MapManagement.getSavedMap();
		if (savedMap != null && isMapAvailable(savedMap)) {
			return savedMap;
		}
		// there's no saved map, or it isn't available, find alternative
		return findFirstAvailableMap();
	}

	public static Map getSavedMap() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		// The stored uid falls back to a fixed default when none was saved; a uid that matches no
		// map yields null.
		return findMapByUid(prefs.getString("map_preference", "CSA"));
	}

	public static void saveSelectedMap(Map map) {
		// A null map is not saved, so clearing the selection leaves the previous uid in
		// preferences and getSavedMap keeps returning that map.
		if (map != null) {
			SharedPreferences.Editor editor =
				PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
			editor.putString("map_preference", map.getUid());
			editor.apply();
		}
	}

	public static Map findMapByUid(String uid) {
		// Linear search returning the first map with an equal uid, or null.
		for (Map map : maps) {
			if (map.getUid().equals(uid)) {
				return map;
			}
		}
		return null;
	}

	public static Map findFirstAvailableMap() throws NotMountedException {
		if (!StorageUtils.isExternalStorageReadable()) {
			throw new NotMountedException();
		}

		Map foundMap = null;

		// Order follows maps.json, so the earliest listed available map wins; null if none is
		// available.
		for (Map map : maps) {
			if (isMapAvailable(map)) {
				foundMap = map;
				break;
			}
		}
		return foundMap;
	}

	/**
	 * Info for all callers:
	 *
	 * isMapAvailable() may throw a NotMountedException
	 *
	 */
	public static boolean isMapAvailable(Map map) throws NotMountedException {
		if (!StorageUtils.isExternalStorageReadable()) {
			throw new NotMountedException();
		}
		// A file alone is not enough: it must also come from a DownloadManager entry reported
		// successful, or be flagged as finished by the HTTP downloader, so a file whose download
		// is still running or failed does not count.
		return hasMapFile(map) && (isDownloadSuccessful(map) || map.isMapDownloadedByCustomDownloader());
	}

	/**
	 * Info for all callers:
	 *
	 * hasMapFile() may throw a NotMountedException
	 *
	 */
	public static boolean hasMapFile(Map map) throws NotMountedException {
		if (!StorageUtils.isExternalStorageReadable()) {
			throw new NotMountedException();
		}
		return map.getFile().exists();
	}

	/**
	 * Checks with the DownloadManager if the download was successful.
	 * @return true if already downloaded
	 */
	private static boolean isDownloadSuccessful(Map map) {
		DownloadManager downmanager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		// The id is the one startDownload stored for this map; -1 means none was stored.
		long downloadId = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getLong(map.getDownloadPreferenceID(), -1);
		q.setFilterById(downloadId);
		Cursor filesQuery = downmanager.query(q);
		// An empty or null cursor means the system has no record of the download, which counts as
		// not successful; the cursor is closed on each path.
		if (filesQuery != null && filesQuery.getCount() != 0) {
			filesQuery.moveToFirst();
			int status = filesQuery.getInt(filesQuery.getColumnIndex(DownloadManager.COLUMN_STATUS));
			filesQuery.close();
			return (status == DownloadManager.STATUS_SUCCESSFUL);
		}
		if (filesQuery != null) {
			filesQuery.close();
		}
		return false;
	}

	/**
	 * Checks with the DownloadManager and the custom downloader if a download is either
	 * running or scheduled.
	 */
	public static boolean isDownloading() {
		// True if either downloader has any map pending or in progress.
		return hasActiveDownloads() || downloaderManager.hasActiveDownloads();
	}

	private static boolean hasActiveDownloads() {
		DownloadManager downmanager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		// Status flags are bitmasks OR-ed together, so the query matches pending, running or
		// paused downloads.
		q.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
		// Restricts the query to ids stored for this app's maps; maps without a stored id
		// contribute -1.
		q.setFilterById(getDownloadIds());
		Cursor filesQuery = downmanager.query(q);

		boolean activeDownloadsAvailable = (filesQuery != null && filesQuery.getCount() != 0);

		if (filesQuery != null) {
			filesQuery.close();
		}
		return activeDownloadsAvailable;
	}

	private static long[] getDownloadIds() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

		// One slot per map in list order, -1 where no download id was stored.
		long[] ids = new long[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			ids[i] = prefs.getLong(maps.get(i).getDownloadPreferenceID(), -1);
		}

		return ids;
	}

	/**
	 * Checks with the downloadManager and the custom downloader if a map is either
	 * currently running or scheduled.
	 */
	public static boolean isMapDownloading(Map map) {
		return isDownloadActive(map)
				|| downloaderManager.isDownloading(map);
	}

	private static boolean isDownloadActive(Map map) {
		DownloadManager downmanager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();
		long downloadId = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getLong(map.getDownloadPreferenceID(), -1);
		// Returns early without querying when the map was never enqueued.
		if (downloadId == -1) {
			return false;
		}
		q.setFilterById(downloadId);
		Cursor filesQuery = downmanager.query(q);
		if (filesQuery != null && filesQuery.getCount() != 0) {
			filesQuery.moveToFirst();
			int status = filesQuery.getInt(filesQuery.getColumnIndex(DownloadManager.COLUMN_STATUS));
			filesQuery.close();
			// Pending, running and paused all count as active.
			return (status == DownloadManager.STATUS_RUNNING
					|| status == DownloadManager.STATUS_PENDING | status == DownloadManager.STATUS_PAUSED
			);
		}
		if (filesQuery != null) {
			filesQuery.close();
		}
		return false;
	}

	/**
	 * Start the download of the supplied map via DownloadManager.
	 * In case the DownloadManager throws it will fallback into a more simple HTTP download.
	 */
	public static void startDownload(final Map map) throws NotMountedException {
		// Writable, not just readable, storage is required because the file is written to the
		// app's external files directory.
		if (!StorageUtils.isExternalStorageWritable()) {
			throw new NotMountedException();
		}

		try {
			DownloadManager downManager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);

			Uri uri = Uri.parse(map.getDownloadURL());
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(App.getAppContext().getString(R.string.notification_map_download_title, map.getName()));
			request.setDescription(App.getAppContext().getString(R.string.notification_map_download_summary, map.getName()));
			// The file goes under the app-specific external files directory at the map's location
			// path; a null type means that directory's root.
			request.setDestinationInExternalFilesDir(App.getAppContext(), null, map.getLocationPath());

			// Enqueue a new download and keep in mind its ID
			long newDownloadID = downManager.enqueue(request);
			// The id is stored under the map's own preference key, replacing any earlier id; the
			// receiver, the status queries and removeMap all find the download by it.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).edit();
			editor.putLong(map.getDownloadPreferenceID(), newDownloadID);
			editor.apply();

			App.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Maps")
				.setAction("download")
				.setLabel(map.getUid())
				.build());

			// Listeners hear onDownloadStarted only after a successful enqueue; on the fallback
			// path downloadViaHttp announces the start itself.
			for (MapManagementListener l : listeners.keySet()) {
				if (l != null) {
					l.onDownloadStarted(map);
				}
			}
		} catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
			// We were unable to use the DownloadManager.
			// Fallback with simple Http download
			Timber.e(e, "Map download failed");
			// Records a zero for the DownloadManager success rate before switching to HTTP.
			App.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Maps")
				.setAction("download success rate")
				.setLabel("DownloadManager")
				.setValue(0L)
				.build());
			downloadViaHttp(map);
		}
	}

	public static void downloadViaHttp(final Map map) {
		// Results are observed on the main thread, so listener callbacks and the Toast run there.
		downloaderManager.download(map, true)
			.observeOn(AndroidSchedulers.mainThread())
			.doOnSubscribe(new Consumer<Disposable>() {
				@Override
				public void accept(Disposable disposable) throws Exception {
					// Runs once at subscription, which happens right away in this method, so
					// listeners learn of the start before any progress arrives.
					for (MapManagementListener l : listeners.keySet()) {
						if (l != null) {
							l.onDownloadStarted(map);
						}
					}
				}
			})
			.subscribe(new Observer<DownloadProgress>() {
				@Override
				public void onSubscribe(Disposable disposable) {
				}

				@Override
				public void onNext(DownloadProgress downloadProgress) {
					onDownloadProgress(downloadProgress);
				}

				@Override
				public void onError(Throwable e) {
					App.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Maps")
						.setAction("download success rate")
						.setLabel("OkHttpDownloader")
						.setValue(0L)
						.build());
					// An HTTP failure is final: the user sees a Toast and listeners get
					// usingHttpFallback false, since no further fallback exists.
					Toast.makeText(App.getAppContext(), R.string.message_map_download_error, Toast.LENGTH_LONG).show();
					for (MapManagementListener l : listeners.keySet()) {
						if (l != null) {
							l.onMapDownloadFailed(map, false);
						}
					}
				}

				@Override
				public void onComplete() {
					// allowFallback false ends the chain: if the HTTP result also fails
					// verification, onDownloadFinished shows an error instead of starting another
					// HTTP download.
					onDownloadFinished(map, false, null, false);
				}

				protected void onDownloadProgress(DownloadProgress downloadProgress) {
				}
			});
	}

	/**
	 * Finds all active downloads of all downloaders.
	 */
	public static java.util.Map<Map, DownloadProgress> getDownloadProgress() {
		// Custom downloader entries are put last, so if both report the same map its value
		// replaces the DownloadManager one.
		java.util.Map<Map, DownloadProgress> downloadProgress = new HashMap<>();
		downloadProgress.putAll(getDownloadManagerProgress());
		downloadProgress.putAll(downloaderManager.getDownloads());
		return downloadProgress;
	}

	private static java.util.Map<Map, DownloadProgress> getDownloadManagerProgress() {
		DownloadManager downmanager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query q = new DownloadManager.Query();

		// get all currently downloading ids
		q.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
		long[] ids = getDownloadIds();
		// Returns early when no maps are loaded.
		if (ids.length == 0) {
			return new HashMap<>();
		}
		q.setFilterById(ids);

		Cursor filesQuery = downmanager.query(q);
		if (filesQuery != null && filesQuery.getCount() != 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

			filesQuery.moveToFirst();

			java.util.Map<Map, DownloadProgress> downloadProgress = new HashMap<>();
			// Each row is one active download; its _id, the value enqueue returned, is matched
			// back to a map by the stored preference id, and rows matching no map are dropped.
			do {
				long currentProgress =
					filesQuery.getLong(filesQuery.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
				// DownloadManager reports -1 as total size until the size is known.
				long totalProgress = filesQuery.getLong(filesQuery.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
				long downloadId = filesQuery.getLong(filesQuery.getColumnIndex("_id"));

				for (Map map : maps) {
					if (prefs.getLong(map.getDownloadPreferenceID(), -1) == downloadId) {
						downloadProgress.put(map, new DownloadProgress(currentProgress, totalProgress));
						break;
					}
				}

			} while (filesQuery.moveToNext());

			filesQuery.close();
			return downloadProgress;
		}
		if (filesQuery != null) {
			filesQuery.close();
		}
		return new HashMap<>();
	}

	/**
	 * The downloadIntent is only supplied if the downloadFinished event came from the android downloadManager.
	 */
	public static void onDownloadFinished(Map map, boolean isFromDownloadManager, Intent downloadIntent,
	                                      boolean allowFallback) {
		Timber.d("Downloaded map %s", map.getName());
		try {
			// Success needs the file present and isLatestVersion(true) to hold; anything else is
			// handled as a corrupt download.
			boolean success = hasMapFile(map) && map.isLatestVersion(true);
			if (success) {
				App.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Maps")
					.setAction("download successful")
					.setLabel(isFromDownloadManager ? "DownloadManager" : "OkHttpDownloader")
					.build());
				App.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Maps")
					.setAction("download success rate")
					.setLabel(isFromDownloadManager ? "DownloadManager" : "OkHttpDownloader")
					.setValue(1L)
					.build());

				// Only HTTP downloads set this flag; DownloadManager results are confirmed through
				// their stored id instead (see isMapAvailable).
				if (!isFromDownloadManager) {
					map.savedMapDownloadedByCustomDownloader(true);
				}

				boolean isMapSelected = false;

				// The finished map becomes current only when nothing is selected; isMapSelected
				// tells listeners whether that happened.
				if (getCurrentMap() == null) {
					isMapSelected = true;
					setCurrentMap(map);
				}
				for (MapManagementListener l : listeners.keySet()) {
					if (l != null) {
						l.onMapDownloaded(map, isMapSelected);
					}
				}
			} else {
				// Corrupted map download detected!
				if (downloadIntent != null) {
					// The label is the broadcast's action, and the value is 1 for HTTP and 0 for
					// DownloadManager results.
					String action = downloadIntent.getAction();
					App.getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("Maps")
						.setAction( "download corrupt result")
						.setLabel(action)
						.setValue(!isFromDownloadManager ? 1L : 0L)
						.build());
				}
				App.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Maps")
					.setAction("download corrupt")
					.setLabel(map.getUid())
					.setValue(!isFromDownloadManager ? 1L : 0L)
					.build());
				App.getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("Maps")
					.setAction("download success rate")
					.setLabel(isFromDownloadManager ? "DownloadManager" : "OkHttpDownloader")
					.setValue(0L)
					.build());
				try {
					// Removal clears the DownloadManager entry, the custom flag, the file and the
					// local hash before any retry; if storage is not writable the error is ignored
					// and the retry still proceeds.
					MapManagement.removeMap(map);
				} catch (NotMountedException e) {
					// delete the corrupted map failed
				}
				// fallback
				if (allowFallback) {
					// That path calls back here with allowFallback false, so at most one HTTP
					// retry follows a failed DownloadManager result.
					downloadViaHttp(map);
				} else {
					Toast.makeText(App.getAppContext(), R.string.message_map_download_error, Toast.LENGTH_LONG).show();
				}
				// Listeners hear of the failure after any retry has started, with
				// usingHttpFallback showing whether one did.
				for (MapManagementListener l : listeners.keySet()) {
					if (l != null) {
						l.onMapDownloadFailed(map, allowFallback);
					}
				}
			}
		} catch (Resources.NotFoundException | NotMountedException e) {
			// Unreadable storage or a missing resource ends processing with only a log entry;
			// listeners are not notified.
			Timber.e(e, "Error during process of downloaded map.");
		}
	}

	/**
	 * Removes a map and deletes its files from the phone.
	 * Throws a NotMountedException if removing map is not possible because
	 * the external storage SD card is currently not writable or not accessible.
	 */
	public static boolean removeMap(Map map) throws NotMountedException {
		// Writable storage is required because the file is deleted.
		if (!StorageUtils.isExternalStorageWritable()) {
			throw new NotMountedException();
		}

		// remove the download from the DownloadManager
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
		long downloadId = preferences.getLong(map.getDownloadPreferenceID(), -1);
		// The entry is removed from DownloadManager; an IllegalArgumentException from remove is
		// ignored so file cleanup still happens.
		if (downloadId != -1) {
			DownloadManager downloadManager = (DownloadManager) App.getAppContext().getSystemService(Context.DOWNLOAD_SERVICE);

			try {
				downloadManager.remove(downloadId);
			} catch (IllegalArgumentException e) {
				// ignored
			}
		}

		// marks map downloads from the custom downloader as removed
		map.savedMapDownloadedByCustomDownloader(false);

		// delete the downloaded file
		map.getFile().delete();

		map.setHashLocal(null);

		// update active map pointer
		if (getCurrentMap() != null && getCurrentMap().equals(map)) {
			// Only deleting the current map changes the selection: the first remaining available
			// map, or null, becomes current and listeners get onMapDeleted.
			App.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Maps")
				.setAction("delete")
				.setLabel(map.getUid())
				.build());

			// Runs after the file is deleted, so the removed map no longer qualifies.
			setCurrentMap(findFirstAvailableMap());
			for (MapManagementListener l : listeners.keySet()) {
				if (l != null) {
					l.onMapDeleted();
				}
			}
		}

		// True whenever it returns; failure surfaces only as NotMountedException.
		return true;
	}

	/**
	 * Tricks the downloadManager with a remove, start action.
	 */
	public static void updateMap(Map map) throws NotMountedException {
		// If the map was current, removal moves the selection to another map or none;
		// onDownloadFinished later selects it again only when nothing is current.
		removeMap(map);
		startDownload(map);
		App.getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Maps")
			.setAction("update")
			.setLabel(map.getUid())
			.build());
	}

	public static List<Map> getMaps() {
		// Returns the live list, not a copy, so changes by callers affect every method here.
		return maps;
	}

	public static Map getCurrentMap() {
		return currentMap;
	}

	public static String getCurrentMapName() {
		// Falls back to a localized placeholder when nothing is selected.
		return currentMap == null ?
			App.getAppContext().getString(R.string.navdrawer_item_map_none)
			: currentMap.getName();
	}

	/**
	 * Sets the current map and saves it to the shared preferences.
	 */
	@SuppressWarnings("ConstantConditions")
	public static void setCurrentMap(Map map) {
		if (map != null) {
			App.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Maps")
				.setAction("display")
				.setLabel(map.getUid())
				.build());
		}

		currentMap = map;
		// Null is published as an empty Optional, and saveSelectedMap then leaves the stored uid
		// as it was.
		currentMapRelay.accept(map != null ? Optional.of(map) : Optional.<Map>empty());
		saveSelectedMap(map);
	}

	public static boolean isCurrentMap(Map map) {
		// Uses Map.equals; null is never counted as current.
		return map != null && map.equals(currentMap);
	}

	public static boolean isCurrentMapIdentifier(String mapIdentifier) {
		// Compares getMapIdentifier, not the uid used elsewhere here.
		return currentMap != null && currentMap.getMapIdentifier().equals(mapIdentifier);
	}
}
