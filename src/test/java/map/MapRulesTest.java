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

/** The rules the maps rest on: tiles, their cache, Mercator, taps and the stops box. */
@RunWith(RobolectricTestRunner.class)
public class MapRulesTest {

	@Test
	public void tilesAskedForAreThe5By7BlockAroundTheCentreTileOfEachZoom() {
		AppDriver.startServices();
		OpenGLRenderer renderer = mapRenderer();
		double[][] views = { { 103.8514, 1.2840, 12 }, { 103.8514, 1.2840, 17 }, { 103.8336, 1.3072, 18 } };
		for (double[] view : views) {
			int zoom = (int) view[2];
			OpenGLRenderer.zoomToLonLat(view[0], view[1], zoom);
			GlDriver.frame(renderer);
			// the usual slippy-map tile numbers
			double n = Math.pow(2, zoom), lat = Math.toRadians(view[1]);
			int x = (int) ((view[0] + 180) / 360 * n);
			int y = (int) ((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * n);
			Set<String> block = new HashSet<String>();
			for (int i = x - 2; i <= x + 2; i++)
				for (int j = y - 3; j <= y + 3; j++)
					block.add("https://map.tracker.example/tms/" + zoom + "/" + i + "/" + j + ".png");
			assertEquals(block, OpenGLRenderer.newList);
		}
	}

	@Test
	public void aSavedTileIsServedFromTheFileWithoutTheNetworkAndABadFileIsFetchedAgain() throws IOException {
		AppDriver.startServices();
		String url = V3GoConstants.url + "16/51669/32530.png";
		File file = V3GoFileSystem.getFileForURL(url);
		assertEquals(new File(V3GoConstants.DATA_ROOT_DEVICE, "V3Go/tiles/map.tracker.example/tms/16/51669/32530.png.osn"), file);
		// a tile an earlier test in this JVM left behind is dropped
		file.delete();
		OpenGLRenderer.mCache.remove(url);

		VGoMapTileProvider.getMapTile(url);
		AppDriver.waitUntil(() -> !V3GoTileDownloader.mPending.contains(url));
		assertTrue(BitmapFactory.decodeFile(file.getPath()) != null);
		assertEquals(256, OpenGLRenderer.mCache.get(url).getWidth());

		OpenGLRenderer.mCache.remove(url);
		VGoMapTileProvider.getMapTile(url);
		// handed over before the call returns, with no download asked
		assertEquals(256, OpenGLRenderer.mCache.get(url).getWidth());
		assertFalse(V3GoTileDownloader.mPending.contains(url));

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("not a png".getBytes());
		}
		OpenGLRenderer.mCache.remove(url);
		VGoMapTileProvider.getMapTile(url);
		AppDriver.waitUntil(() -> OpenGLRenderer.mCache.containsKey(url) && BitmapFactory.decodeFile(file.getPath()) != null);
	}

	@Test
	public void markersCameraAndRoutePointsUseWebMercator() {
		VGoIconMarker greenwich = new VGoIconMarker(0, 0, 0);
		assertEquals(128, greenwich.getX(), 1e-9);
		assertEquals(128, greenwich.getY(), 1e-9);
		VGoIconMarker raffles = new VGoIconMarker(103.8514, 1.2840, 0), orchard = new VGoIconMarker(103.8336, 1.3072, 0);
		double lat = Math.toRadians(1.2840);
		assertEquals(283.8514 / 360 * 256, raffles.getX(), 1e-9);
		assertEquals((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * 256, raffles.getY(), 1e-9);

		OpenGLRenderer.zoomToLonLat(103.8514, 1.2840, 18);
		assertEquals(-raffles.getX() * (1 << 18), OpenGLRenderer.tempCameraX, 8);
		assertEquals(raffles.getY() * (1 << 18), OpenGLRenderer.tempCameraY, 8);
		assertEquals(103.8514, OpenGLRenderer.mercatorToLon(-OpenGLRenderer.tempCameraX), 1e-5);
		assertEquals(1.2840, OpenGLRenderer.mercatorToLat(OpenGLRenderer.tempCameraY), 1e-5);

		// the route, at zoom 11 with y negated, then drawn at zoom 17 around the last fix
		Global.routing.clear();
		assertFalse(OpenGLRenderer.routeLongLatToMercatorPoint());
		android.location.Location fix = new android.location.Location("gps");
		fix.setLongitude(103.8514);
		fix.setLatitude(1.2840);
		mapRenderer().onLocationChanged(fix);
		Global.routing.add(point(103.8514, 1.2840));
		Global.routing.add(point(103.8336, 1.3072));
		assertTrue(OpenGLRenderer.routeLongLatToMercatorPoint());
		assertEquals(orchard.getX() * 2048, OpenGLRenderer.longitude[1], 0.1);
		assertEquals(-orchard.getY() * 2048, OpenGLRenderer.latitude[1], 0.1);
		float[] road = VGoPolyline.getRoadVertices();
		assertEquals(0, road[0], 8);
		assertEquals(0, road[1], 8);
		assertEquals((orchard.getX() - raffles.getX()) * (1 << 17), road[3], 8);
		assertEquals((raffles.getY() - orchard.getY()) * (1 << 17), road[4], 8);
		Global.routing.clear();
		OpenGLRenderer.routeLongLatToMercatorPoint();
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
			assertEquals(ORCHARD_STN, tap(renderer, (float) (240 + (target.getX() - centre.getX()) * (1 << 18) * 240 / (half * 0.6)),
					(float) (400 + (target.getY() - centre.getY()) * (1 << 18) * 400 / half)));
			assertEquals("Details: NS22: Orchard MRT", tap(renderer, 240, 400));
		} finally {
			System.arraycopy(savedViewport, 0, OpenGLRenderer.viewport, 0, 4);
			System.arraycopy(savedProjection, 0, OpenGLRenderer.projectionMatrix, 0, 16);
			System.arraycopy(savedModelView, 0, OpenGLRenderer.modelViewMatrix, 0, 16);
			System.arraycopy(savedPoint, 0, OpenGLRenderer.pointInPlane, 0, 16);
		}
	}

	@Test
	public void busMrtAsksForTheStopsInABox0_005DegreesAroundTheCentreFromZoom17() {
		AppDriver.startServices();
		ViewMap map = Robolectric.buildActivity(ViewMap.class).setup().get();
		OpenGLRenderer renderer = ReflectionHelpers.getField(map.findViewById(R.id.glSurface), "mRenderer");
		GlDriver.start(renderer);
		Global.transport.clear();
		OpenGLRenderer.drawStops = false;
		OpenGLRenderer.zoomToLonLat(103.8373, 1.3058, 16);
		map.findViewById(R.id.rlBusMRT).performClick();
		assertEquals("Minimum Zoom Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// Orchard Stn 0.0046 west and Somerset Stn 0.0045 south are in; Orchard MRT 0.0052 west
		// and Somerset MRT 0.0053 south are out
		OpenGLRenderer.zoomToLonLat(103.8373, 1.3058, 17);
		map.findViewById(R.id.rlBusMRT).performClick();
		AppDriver.waitUntil(() -> OpenGLRenderer.drawStops);
		Set<String> codes = new HashSet<String>();
		for (transportFinder stop : Global.transport)
			codes.add(stop.getCode());
		assertEquals(Set.of("09218", "09022", "09038", "09048"), codes);
	}

	static OpenGLRenderer mapRenderer() {
		ViewMap map = Robolectric.buildActivity(ViewMap.class).setup().get();
		OpenGLRenderer renderer = ReflectionHelpers.getField(map.findViewById(R.id.glSurface), "mRenderer");
		GlDriver.start(renderer);
		return renderer;
	}

	static RouteRecord point(double lon, double lat) {
		RouteRecord point = new RouteRecord();
		point.setLongitude(String.valueOf(lon));
		point.setLatitude(String.valueOf(lat));
		return point;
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

	static final String ORCHARD_STN = "Details: Bus Stop Code: 09022\nOrchard Stn/Tang Plaza\nBus Services:\n54, 7";

	/** The dialog a tap opens, as "title: message", or null when it opens none. */
	static String tap(OpenGLRenderer renderer, float x, float y) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		renderer.onTap(x, y);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == before ? null : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage();
	}
}
