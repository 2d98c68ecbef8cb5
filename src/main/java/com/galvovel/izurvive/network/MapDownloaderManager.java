/*
 * Starts map downloads through FileDownloader and keeps a table of which maps are downloading and
 * their latest progress. An entry appears on subscribe with a null progress and is replaced on
 * each progress item. It is removed when the stream completes, fails or is disposed, so queries
 * see only downloads with a live subscription.
 */
package com.galvovel.izurvive.network;

import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.DownloadProgress;
import com.galvovel.izurvive.model.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.HashMap;

import timber.log.Timber;

public class MapDownloaderManager {
	
	private FileDownloader downloader = new FileDownloader();
	
	private HashMap<Map, DownloadProgress> downloads = new HashMap<>();
	
	public Observable<DownloadProgress> download(final Map map, boolean backup) {
		// The backup URL is used only when it was asked for and is non-empty; otherwise the
		// primary URL is used.
		boolean useBackupDownload = backup && !TextUtils.isEmpty(map.getDownloadBackupUrl());
		String url = useBackupDownload ? map.getDownloadBackupUrl() : map.getDownloadURL();
		
		Timber.d("Download map %s from url %s (backup: %s)", map.getUid(), url, useBackupDownload);
		// The event value records the choice: 1 for backup, 0 for primary.
		App.getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("Maps")
				.setAction("download start (OkHttpDownloader)")
				.setLabel(map.getUid())
				.setValue(useBackupDownload ? 1L : 0L)
				.build()
		);
		
		return downloader
			.download(url, map.getFile())
			.doOnSubscribe(new Consumer<Disposable>() {
				@Override
				public void accept(Disposable d) {
					downloads.put(map, null);
				}
			})
			.doOnNext(new Consumer<DownloadProgress>() {
				@Override
				public void accept(DownloadProgress progress) {
					downloads.put(map, progress);
				}
			})
			.doFinally(new Action() {
				@Override
				public void run() {
					downloads.remove(map);
				}
			});
	}
	
	public HashMap<Map, DownloadProgress> getDownloads() {
		return downloads;
	}
	
	/**
	 * Uses containsKey rather than a value check, so a download with no progress yet still counts.
	 */
	public boolean isDownloading(Map map) {
		return downloads.containsKey(map);
	}
	
	public boolean hasActiveDownloads() {
		return !downloads.isEmpty();
	}
	
}
