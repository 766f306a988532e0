package map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import v3.h2g.AppDriver;
import v3.h2g.GlDriver;
import v3.h2g.Global;
import v3.h2g.R;
import v3.h2g.ViewMap;
import v3.h2g.transportFinder;

/** The rules the maps rest on: the tile cache, taps and the stops box. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void aSavedTileIsServedFromTheFileWithoutTheNetworkAndABadFileIsFetchedAgain() throws IOException {
		AppDriver.startServices();
		String url = V3GoConstants.url + "16/51669/32530.png";
		File file = V3GoFileSystem.getFileForURL(url);
		// The assertion shows how the cache path is built: the tile URL's host and path are kept
		// under the tiles folder, with ".osn" added to the end.
		assertEquals(new File(V3GoConstants.DATA_ROOT_DEVICE, "V3Go/tiles/map.tracker.example/tms/16/51669/32530.png.osn"), file);
		// a tile an earlier test in this JVM left behind is dropped
		file.delete();
		OpenGLRenderer.mCache.remove(url);

		// The file is missing here, so the tile has to come from a download; waiting until the url
		// leaves the pending set means that download has finished.
		VGoMapTileProvider.getMapTile(url);
		AppDriver.waitUntil(() -> !V3GoTileDownloader.mPending.contains(url));
		assertTrue(BitmapFactory.decodeFile(file.getPath()) != null);
		// A width of 256 shows that a decoded tile reached the renderer's cache.
		assertEquals(256, OpenGLRenderer.mCache.get(url).getWidth());

		OpenGLRenderer.mCache.remove(url);
		VGoMapTileProvider.getMapTile(url);
		// handed over before the call returns, with no download asked
		assertEquals(256, OpenGLRenderer.mCache.get(url).getWidth());
		assertFalse(V3GoTileDownloader.mPending.contains(url));

		// A file that will not decode has to be fetched again, and the wait below passes only once
		// the download has rewritten the file with a readable image.
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a png".getBytes());
		}
		OpenGLRenderer.mCache.remove(url);
		VGoMapTileProvider.getMapTile(url);
		AppDriver.waitUntil(() -> OpenGLRenderer.mCache.containsKey(url) && BitmapFactory.decodeFile(file.getPath()) != null);
	}

	@Test
	public void aTapOpensTheStopWithin0_0003DegreesOfWhereItLands() {
		OpenGLRenderer renderer = mapRenderer();
		Global.current_lat = Global.current_lon = 0;
		Global.transport.clear();
		Global.transport.add(stop("BUS", "09022", "Orchard Stn/Tang Plaza", "54, 7", 103.8327, 1.3048));
		Global.transport.add(stop("MRT", "NS22", "Orchard MRT", "North South Line", 103.8321, 1.3043));

		// the GL stand-in reports no matrices, so a tap lands on the centre of the map
		OpenGLRenderer.zoomToLonLat(103.8327 + 0.00025, 1.3048 - 0.00025, 18);
		GlDriver.frame(renderer);
		assertEquals(ORCHARD_STN, tap(renderer, 100, 100));
		// This centre is 0.00035 north of Orchard MRT, beyond the 0.0003 limit, and about 0.0006
		// west of Orchard Stn, so the tap must open nothing.
		OpenGLRenderer.zoomToLonLat(103.8321, 1.3043 + 0.00035, 18);
		GlDriver.frame(renderer);
		assertNull(tap(renderer, 240, 400));

		// with a phone's matrices a tap lands where it is: here on Orchard Stn, north-east of the centre
		int[] savedViewport = OpenGLRenderer.viewport.clone();
		float[] savedProjection = OpenGLRenderer.projectionMatrix.clone(), savedModelView = OpenGLRenderer.modelViewMatrix.clone(),
				savedPoint = OpenGLRenderer.pointInPlane.clone();
		try {
			System.arraycopy(new int[] { 0, 0, 480, 800 }, 0, OpenGLRenderer.viewport, 0, 4);
			Matrix.perspectiveM(OpenGLRenderer.projectionMatrix, 0, 45, 480f / 800, 100, 10000);
			Matrix.setIdentityM(OpenGLRenderer.modelViewMatrix, 0);
			OpenGLRenderer.zoomToLonLat(103.8321, 1.3043, 18);
			GlDriver.frame(renderer);
			VGoIconMarker centre = new VGoIconMarker(103.8321, 1.3043, 0), target = new VGoIconMarker(103.8327, 1.3048, 0);
			double half = 878 * Math.tan(Math.toRadians(22.5)); // half the height of the map seen at the tiles' depth
			// Map pixels at zoom 0 are multiplied by 2^18 and scaled so that the distance half
			// maps to 400 screen pixels vertically and half·0.6 maps to 240 horizontally, 0.6
			// being the 480/800 aspect ratio. Mercator y grows southwards, so a target to the
			// north gets a smaller screen y.
			assertEquals(ORCHARD_STN, tap(renderer, (float) (240 + (target.getX() - centre.getX()) * (1 << 18) * 240 / (half * 0.6)),
					(float) (400 + (target.getY() - centre.getY()) * (1 << 18) * 400 / half)));
			// A tap on the middle of the viewport lands on the zoom centre, where Orchard MRT
			// sits.
			assertEquals("Details: NS22: Orchard MRT", tap(renderer, 240, 400));
		} finally {
			System.arraycopy(savedViewport, 0, OpenGLRenderer.viewport, 0, 4);
			System.arraycopy(savedProjection, 0, OpenGLRenderer.projectionMatrix, 0, 16);
			System.arraycopy(savedModelView, 0, OpenGLRenderer.modelViewMatrix, 0, 16);
			System.arraycopy(savedPoint, 0, OpenGLRenderer.pointInPlane, 0, 16);
		}
	}

	@Test
	public void busMrtAsksForTheStopsInABox0_005DegreesAroundTheCentre() {
		AppDriver.startServices();
		ViewMap map = Robolectric.buildActivity(ViewMap.class).setup().get();
		OpenGLRenderer renderer = ReflectionHelpers.getField(map.findViewById(R.id.glSurface), "mRenderer");
		GlDriver.start(renderer);
		Global.transport.clear();
		// Clearing the flag lets the wait below notice when the reply to the button click has been
		// drawn.
		OpenGLRenderer.drawStops = false;

		// Orchard Stn 0.0046 west and Somerset Stn 0.0045 south are in; Orchard MRT 0.0052 west
		// and Somerset MRT 0.0053 south are out
		OpenGLRenderer.zoomToLonLat(103.8373, 1.3058, 17);
		map.findViewById(R.id.rlBusMRT).performClick();
		AppDriver.waitUntil(() -> OpenGLRenderer.drawStops);
		Set<String> codes = new HashSet<String>();
		for (transportFinder stop : Global.transport)
			codes.add(stop.getCode());
		// The set must match exactly, which checks both that the two stations inside the box come
		// back and that the two MRT stops outside it do not.
		assertEquals(Set.of("09218", "09022", "09038", "09048"), codes);
	}

	@Test
	public void aBearingIsMeasuredClockwiseFromNorthTowardsTheTarget() {
		assertEquals(0, CalculateBearing.getBearing(103.83, 1.30, 103.83, 1.31), 1e-6);
		// Along a line of equal latitude, a target to the east lies at 90 degrees.
		assertEquals(90, CalculateBearing.getBearing(103.83, 1.30, 103.84, 1.30), 0.01);
	}

	@Test
	public void dummyFixesStepTwoEntriesAndKeepTheLastOneReached() {
		// The four fixes are separated by "~", each written as longitude then latitude.
		ReflectionHelpers.setStaticField(VGoDummyDataCreator.class, "dummy", "103.83, 1.30~103.84, 1.31~103.85, 1.32~103.86, 1.33");
		ReflectionHelpers.setStaticField(VGoDummyDataCreator.class, "dummyLocationPointer", 0);
		// The pointer moves on by two per call, 0 then 2 then 4; at 4 it has passed the last
		// index, 3, so the third call returns entry 2 again.
		assertEquals(103.83f, VGoDummyDataCreator.getDummyLocation()[0], 0);
		assertEquals(103.85f, VGoDummyDataCreator.getDummyLocation()[0], 0);
		assertEquals(103.85f, VGoDummyDataCreator.getDummyLocation()[0], 0);
	}

	static OpenGLRenderer mapRenderer() {
		ViewMap map = Robolectric.buildActivity(ViewMap.class).setup().get();
		// The renderer is read from the view's private field "mRenderer", because the view offers
		// no getter for it.
		OpenGLRenderer renderer = ReflectionHelpers.getField(map.findViewById(R.id.glSurface), "mRenderer");
		GlDriver.start(renderer);
		return renderer;
	}

	static transportFinder stop(String type, String code, String name, String services, double lon, double lat) {
		transportFinder stop = new transportFinder();
		stop.setType(type);
		stop.setCode(code);
		stop.setName(name);
		stop.setServices(services);
		stop.setlongitude(String.valueOf(lon));
		stop.setlatitude(String.valueOf(lat));
		return stop;
	}

	/**
	 * The dialog title, then the stop's code, its name and its services, one per line.
	 */
	static final String ORCHARD_STN = "Details: Bus Stop Code: 09022\nOrchard Stn/Tang Plaza\nBus Services:\n54, 7";

	/** The dialog a tap opens, as "title: message", or null when it opens none. */
	static String tap(OpenGLRenderer renderer, float x, float y) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		renderer.onTap(x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}
}
