/*
 * Downloads map tiles on a five-thread pool, hands each decoded bitmap to VGoMapTileProvider and
 * saves the raw bytes through V3GoFileSystem. The shared mPending set links the methods:
 * requestRemoteTileAsync adds a URL before queueing it, which ignores duplicates while one is
 * queued or running. Each task checks the set before starting, so clearing it cancels queued
 * downloads that have not begun. The URL is removed when its task ends.
 */
package map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class V3GoTileDownloader {
	
	protected static ExecutorService mThreadPool;
	protected static Set<String> mPending;

	static {
		mThreadPool = Executors.newFixedThreadPool(5);
		mPending = Collections.synchronizedSet(new HashSet<String>());
	}

	private static void getRemoteTileAsync(final String aURLString) {
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// A URL removed by clearPendingList or abortTask before this task runs is skipped
				// without any network access.
				if (!mPending.contains(aURLString)) {
					return;
				}
				InputStream isIn = null;
				OutputStream osOut = null;

				try {
					final URL url = new URL(aURLString);
					final HttpURLConnection urlConnection =  (HttpURLConnection) url.openConnection();
					isIn = new BufferedInputStream(urlConnection.getInputStream(), StreamUtils.IO_BUFFER_SIZE);

					final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
					osOut = new BufferedOutputStream(dataStream, StreamUtils.IO_BUFFER_SIZE);
					StreamUtils.copy(isIn, osOut);
					osOut.flush();

					final byte[] data = dataStream.toByteArray();
					int responseCode =  urlConnection.getResponseCode();

					// Any status other than 200 sends and saves nothing. An exception at any step
					// is swallowed, and the streams are still closed.
					if( responseCode == 200) {
						final Bitmap tileBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						if (tileBmp != null) {
							VGoMapTileProvider.sendBitmap(tileBmp, aURLString);
						}

						if (data != null) {
							V3GoFileSystem.saveFile(aURLString, data);
						}
					}
					
				} catch (final Exception e) {
				} finally {
					StreamUtils.closeStream(isIn);
					StreamUtils.closeStream(osOut);
				}
				// Removed after failures too, so the same tile can be requested again.
				mPending.remove(aURLString);
			}
		});
	}

	public V3GoTileDownloader(final Context aContext) {
	}

	public static void requestRemoteTileAsync(final String aURLString) {
		if (mPending.contains(aURLString)) return;
		mPending.add(aURLString);
		getRemoteTileAsync(aURLString);
	}

	public static void clearPendingList() {      
		mPending.clear();
	}

	/**
	 * Like clearPendingList, this only stops queued tasks; downloads already running finish and
	 * still save their tiles.
	 */
	public static void abortTask() {
		mPending.clear();
	}
}
