package map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * The one road by which map tiles reach OpenGLRenderer: from the file cache when the tile is
 * there, otherwise through V3GoTileDownloader, which hands the downloaded tile back to
 * sendBitmap.
 */
public class VGoMapTileProvider {

	/**
	 * A cached tile is decoded here, on the caller's thread, and handed over at once. A tile that
	 * is not cached, or whose cached file does not decode, is requested from the server.
	 */
	public static void getMapTile(final String aURLString) {
		final File file = V3GoFileSystem.getFileForURL(aURLString);
		if (file.exists()) {
			final Bitmap tileBmp = BitmapFactory.decodeFile(file.getPath());
			if (tileBmp != null) {
				sendBitmap(tileBmp, aURLString);
				return;
			}
		}
		V3GoTileDownloader.requestRemoteTileAsync(aURLString);
	}

	public static void sendBitmap(final Bitmap aTile, final String aURLString) {
		OpenGLRenderer.setReturnTileList(aURLString, aTile);
	}
}
