/*
 * Streams an HTTP resource to a local file as an RxJava Observable that reports byte counts as it
 * goes. Subscribing starts the request on the IO scheduler, and each read pushes a
 * DownloadProgress. The stream completes after the file is flushed and closed. Any IOException
 * closes whatever is open and ends the stream with an error.
 */
package com.galvovel.izurvive.network;

import com.galvovel.izurvive.model.DownloadProgress;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import timber.log.Timber;

public class FileDownloader {
	
	private OkHttpClient httpClient = new OkHttpClient();
	
	public Observable<DownloadProgress> download(final String url, final File file) {
		// The throttleFirst below lets through at most one progress item per second and drops the
		// rest. The terminal complete or error event is still delivered.
		return Observable.create(new ObservableOnSubscribe<DownloadProgress>() {
			@Override
			public void subscribe(ObservableEmitter<DownloadProgress> e) {
				Request request = new Request.Builder()
						.url(url)
						.build();
				Response response = null;
				BufferedSink sink = null;
				try {
					response = httpClient.newCall(request).execute();
					if (!response.isSuccessful()) {
						throw new IOException();
					}
					// OkHttp reports -1 here when the server sends no length, so total is not
					// always usable as a denominator.
					final long total = response.body().contentLength();
					
					BufferedSource source = response.body().source();
					sink = Okio.buffer(Okio.sink(file));
					Buffer sinkBuffer = sink.buffer();

					long receivedBytes = 0, bytesRead;
					
					// Reads up to 32 KiB straight into the sink's buffer, and emitCompleteSegments
					// writes whole segments to disk so memory stays bounded. read returns -1 at
					// the end of the body.
					while ((bytesRead = source.read(sinkBuffer, 32768)) != -1) {
						sink.emitCompleteSegments();
						receivedBytes += bytesRead;
						
						e.onNext(new DownloadProgress(receivedBytes, total));
					}

					sink.flush();
					sink.close();
					source.close();

					e.onComplete();
				} catch (IOException exc) {
					Timber.d(exc, "");
					// Closing the response closes its body and source as well.
					if (response != null) response.close();
					if (sink != null) {
						try {
							sink.close();
						} catch (IOException closeExc) {
							Timber.d(closeExc, "");
						}
					}
					e.onError(exc);
				}
			}
		})
		.throttleFirst(1000, TimeUnit.MILLISECONDS)
		.subscribeOn(Schedulers.io());
	}
	
}
