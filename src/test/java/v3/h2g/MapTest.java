/*
 * Tests the ViewMap and currentLocMap screens opened from the main screen, running OpenGLRenderer
 * on the test thread through GlDriver. Each user action is followed by draw, which runs two
 * frames. The renderer keeps its zoom, camera, scale, icon list, drawn-tile set and tile cache in
 * static fields, so the tests read these directly and the tile test clears the caches first. touch
 * builds MotionEvents, and drag and pinch put them together into gestures. The assertions check
 * marker positions, the camera centre, the stop codes in Global.transport, and the Details dialog
 * that renderer.onTap brings up.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import map.OpenGLRenderer;
import map.V3GoConstants;
import map.V3GoFileSystem;
import map.VGoIconMarker;

/**
 * The maps (jobs 12 and 13): ViewMap from btnMap, currentLocMap from btnLoc and the long-press
 * menu, on the stand-in services, with the renderer driven as the phone's GL thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** The phone stands at Far East Plaza, 14 Scotts Road, near the Orchard stops. */
	static final double LAT = 1.3072, LON = 103.8336;

	@Test
	public void mapFetchesCachesAndDrawsTheTilesAroundItsCentreAndFollowsPanAndZoom() {
		// Tiles left by earlier tests in this JVM are dropped: the cache folder and the renderer's
		// memory cache outlive a test.
		deleteAll(new File(V3GoConstants.DATA_ROOT_DEVICE, V3GoConstants.TILE_CACHE_PATH));
		// mCache is private static, so it is cleared through reflection. Otherwise tiles held in
		// memory from an earlier test would count as shown without being fetched.
		ReflectionHelpers.<Map<?, ?>>getStaticField(OpenGLRenderer.class, "mCache").clear();
		ViewMap map = openViewMap();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);

		// 103.826981, 1.380024 at zoom 11 lies in tile 1614/1016
		assertTilesShownAndCached(renderer, block(11, 1614, 1016));
		// A 512-pixel drag to the right moves the centre two tile columns west, from 1614 to 1612.
		drag(map, renderer, 512, 0);
		assertTilesShownAndCached(renderer, block(11, 1612, 1016));
		pinch(map, renderer, 2);
		// At zoom 12 each tile splits in two along each axis, so column 1612 becomes 3224 or 3225
		// and row 1016 becomes 2032 or 2033. The block expected is centred on 3225/2032.
		assertTilesShownAndCached(renderer, block(12, 3225, 2032));
		// every frame pops only the matrices it pushed
		assertEquals(0, GlDriver.underflows);
		assertEquals(0, GlDriver.pushed);
	}

	@Test
	public void myLocationPutsItsMarkerAtTheFixAndATapOnItShowsTheAddress() {
		ViewMap map = openViewMap();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);
		map.findViewById(R.id.rlMyLoc).performClick();
		draw(renderer);

		// My location switches the map to zoom 18 and centres it on the fix.
		assertEquals(18, OpenGLRenderer.zoomLevel);
		assertAt(LON, LAT, marker(R.drawable.locate_marker));
		assertCentre(LON, LAT);
		// The tap lands on the screen point used as the centre throughout these tests, where the
		// marker has just been centred.
		renderer.onTap(240, 400);
		assertDetails("FAR EAST PLAZA\n14 SCOTTS ROAD, Singapore 228213");

		// at the closest zoom, pinched in a little and out again: the map keeps its proportions
		pinch(map, renderer, 0.8f);
		pinch(map, renderer, 1.25f);
		assertEquals(OpenGLRenderer.xScale, ReflectionHelpers.<Float>getStaticField(OpenGLRenderer.class, "yScale"), 0);
	}

	@Test
	public void busMrtNeedsZoom17ThenShowsTheStopsNearTheCentreAndATapShowsOne() {
		ViewMap map = openViewMap();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);
		map.findViewById(R.id.rlBusMRT).performClick();
		// At the map's opening zoom the Bus/MRT button only shows an alert and loads no stops.
		assertEquals("Minimum Zoom Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		map.findViewById(R.id.rlMyLoc).performClick();
		draw(renderer);
		map.findViewById(R.id.rlBusMRT).performClick();
		waitForStops(renderer);
		assertEquals(Set.of("09218", "09022", "09038", "NS22"), stopCodes());
		// Index 1 picks the second bus-stop marker in the renderer's icon list order.
		assertAt(103.8327, 1.3048, marker(R.drawable.bus_stop, 1));
		assertAt(103.8321, 1.3043, marker(R.drawable.mrt_stop));

		// the user brings Orchard Stn/Tang Plaza under the finger and taps it
		VGoIconMarker stop = marker(R.drawable.bus_stop, 1), here = marker(R.drawable.locate_marker);
		// Marker X/Y differences are scaled by 1 << 18 = 262144 to give pixels at zoom 18, which
		// drags the stop to where the locate marker sits at the centre.
		drag(map, renderer, (float) ((here.getX() - stop.getX()) * (1 << 18)),
				(float) ((here.getY() - stop.getY()) * (1 << 18)));
		renderer.onTap(240, 400);
		assertDetails("Bus Stop Code: 09022\nOrchard Stn/Tang Plaza\nBus Services:\n54, 7");
	}

	@Test
	public void poiPickerPutsItsMarkerAndATapOnItShowsThePlace() {
		ViewMap map = openViewMap();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);
		map.findViewById(R.id.rlPOI).performClick();
		draw(renderer);
		Intent request = AppDriver.nextStarted();
		poi picker = AppDriver.open(poi.class, request);
		ListView list = (ListView) picker.findViewById(R.id.ListView01);
		// The POI list loads without blocking, so the test waits for all 9 rows before clicking
		// row 1.
		AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);
		shadowOf(list).performItemClick(1);
		shadowOf(map).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		draw(renderer);

		// Picking a POI sets zoom 16 and centres on the place.
		assertEquals(16, OpenGLRenderer.zoomLevel);
		assertAt(103.8485, 1.2966, marker(R.drawable.circle_poi_2x));
		assertCentre(103.8485, 1.2966);
		renderer.onTap(240, 400);
		assertDetails("93 STAMFORD ROAD\nNATIONAL MUSEUM OF SINGAPORE");
	}

	/**
	 * The tab shadows are needed because Get Route opens TabNavigation with its tabs.
	 */
	@Test
	@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
			TabShadows.RealTabActivity.class, TabShadows.TabActivityManager.class })
	public void toolsPlaceStartAndEndAtTheCentreSwapThemAndRouteBetweenThem() {
		ViewMap map = openViewMap();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);
		map.findViewById(R.id.rlMyLoc).performClick();
		draw(renderer);
		// The Start tool places its flag at the current centre, which is the fix after My
		// location.
		tool(map, renderer, "Start");

		// "Search" takes the map to AMK Hub and stars it; the end goes there
		map.findViewById(R.id.rlSearch).performClick();
		Intent request = AppDriver.nextStarted();
		SearchAddress search = AppDriver.open(SearchAddress.class, request);
		EditText field = (EditText) search.findViewById(R.id.txtfind);
		field.requestFocus();
		field.setText("amk hub");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView rows = (ListView) search.findViewById(R.id.list121);
		// Waits until the search shows exactly one row before clicking it.
		AppDriver.waitUntil(() -> rows.getAdapter().getCount() == 1);
		shadowOf(rows).performItemClick(0);
		shadowOf(map).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		draw(renderer);
		assertAt(103.8489, 1.3694, marker(R.drawable.circle_star_2x));
		assertCentre(103.8489, 1.3694);
		// End is placed at the new centre, AMK Hub, while the start flag stays at the fix.
		tool(map, renderer, "End");
		assertAt(LON, LAT, marker(R.drawable.a_flag));
		assertAt(103.8489, 1.3694, marker(R.drawable.b_flag));

		tool(map, renderer, "Swap");
		assertAt(103.8489, 1.3694, marker(R.drawable.a_flag));
		assertAt(LON, LAT, marker(R.drawable.b_flag));

		tool(map, renderer, "Get Route");
		TabNavigation routes = AppDriver.open(TabNavigation.class, AppDriver.nextStarted());
		assertEquals("Start: AMK HUB", ((TextView) routes.findViewById(R.id.myTitle1)).getText().toString());
		assertEquals("End: FAR EAST PLAZA", ((TextView) routes.findViewById(R.id.myTitle2)).getText().toString());
		Activity tab = routes.getLocalActivityManager().getActivity("tid1");
		// More than one leg row shows that a route was actually built between the two flags.
		assertTrue(((ListView) tab.findViewById(R.id.list12)).getAdapter().getCount() > 1);

		tool(map, renderer, "Advanced");
		Advanced advanced = AppDriver.open(Advanced.class, AppDriver.nextStarted());
		// Items are read from the adapter directly. Places set from map tools read "icon placed"
		// instead of an address.
		assertEquals("\u2713Address: icon placed", ((ListView) advanced.findViewById(R.id.list21)).getAdapter().getItem(0));
		assertEquals("\u2713Address: icon placed", ((ListView) advanced.findViewById(R.id.list22)).getAdapter().getItem(0));
		// After the swap, Global's start holds AMK Hub and the end holds the fix, each as
		// "lat,lon".
		assertLatLon(1.3694, 103.8489, Global.start_postalcode);
		assertLatLon(LAT, LON, Global.end_postalcode);
	}

	@Test
	public void myLocationMapOpensAtTheFixShowsStopsNearItAndRecentres() {
		H2GActivity main = mainScreen();
		main.findViewById(R.id.btnLoc).performClick();
		ShadowLocationManager fixes = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// Counts the listeners already registered by the main screen, so the checks below measure
		// only the map's own.
		int others = fixes.getLocationUpdateListeners().size();
		ActivityController<currentLocMap> shown = Robolectric.buildActivity(currentLocMap.class, AppDriver.nextStarted()).setup();
		currentLocMap map = shown.get();
		int listening = fixes.getLocationUpdateListeners().size();
		OpenGLRenderer renderer = renderer(map);
		GlDriver.start(renderer);
		assertEquals(18, OpenGLRenderer.zoomLevel);
		assertCentre(LON, LAT);
		assertAt(LON, LAT, marker(R.drawable.locate_marker));

		map.findViewById(R.id.imgTransport).performClick();
		waitForStops(renderer);
		assertEquals(Set.of("09218", "09022", "09038", "NS22"), stopCodes());
		assertAt(103.8321, 1.3043, marker(R.drawable.mrt_stop));

		// the user pans to Somerset
		drag(map, renderer, -1600, -1200);
		// The PopupMenu only supplies an empty Menu for the activity to fill through
		// onCreateOptionsMenu.
		Menu menu = new PopupMenu(map, map.findViewById(R.id.glSurface)).getMenu();
		map.onCreateOptionsMenu(menu);
		map.onOptionsItemSelected(menu.findItem(R.id.bus_mrt));
		waitForStops(renderer);
		// After the drag the centre lies elsewhere, so a new set of four stops replaces the
		// earlier one.
		assertEquals(Set.of("09048", "08057", "NS23", "NS24"), stopCodes());

		map.onOptionsItemSelected(menu.findItem(R.id.my_location));
		draw(renderer);
		assertCentre(LON, LAT);

		// asked again, no more listeners; leaving stops the updates and the compass, coming back asks again
		assertEquals(listening, fixes.getLocationUpdateListeners().size());
		shown.pause();
		assertEquals(others, fixes.getLocationUpdateListeners().size());
		// A fix arriving after pause is delivered and the main looper is idled. The compass
		// listener must still be off after that.
		fixes.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf((SensorManager) map.getSystemService(Context.SENSOR_SERVICE)).hasListener(map.mSensorEventListener));
		shown.resume();
		assertEquals(listening, fixes.getLocationUpdateListeners().size());
		// Full teardown returns the listener count to the main screen's own.
		shown.pause().stop().destroy();
		assertEquals(others, fixes.getLocationUpdateListeners().size());
	}

	@Test
	public void withoutAFixTheMainScreenSaysInvalidGpsUntilRefreshReadsOne() {
		AppDriver.startServices();
		// Permission is granted but no fix is given, so the main screen has no location to use.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		H2GActivity main = AppDriver.open(H2GActivity.class, new Intent(RuntimeEnvironment.getApplication(), H2GActivity.class));
		main.findViewById(R.id.tvLoc).performClick();
		assertEquals("Invalid GPS", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// Invalid GPS blocks the map: no activity is started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		AppDriver.grantLocation(LAT, LON);
		// Refresh reads the fix given just above, which lets the Map item start currentLocMap.
		longPressMenu(main.findViewById(R.id.btnLoc), "Refresh");
		longPressMenu(main.findViewById(R.id.btnLoc), "Map");
		assertEquals(currentLocMap.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	// the user's part

	/** The main screen, the phone holding a fix (the splash is the start job's). */
	static H2GActivity mainScreen() {
		// Unlike JourneyTest's mainScreen, this does not wait for the announcement.
		Global.transport.clear(); // as in a new process: no stops looked up yet
		AppDriver.startServices();
		AppDriver.grantLocation(LAT, LON);
		return AppDriver.open(H2GActivity.class, new Intent(RuntimeEnvironment.getApplication(), H2GActivity.class));
	}

	static ViewMap openViewMap() {
		H2GActivity main = mainScreen();
		main.findViewById(R.id.btnMap).performClick();
		return AppDriver.open(ViewMap.class, AppDriver.nextStarted());
	}

	static OpenGLRenderer renderer(Activity map) {
		// mRenderer is a private field of the GL surface view, so it is read through reflection.
		return ReflectionHelpers.getField(map.findViewById(R.id.glSurface), "mRenderer");
	}

	/** Drags the map by dx, dy pixels (y down), the GL thread drawing as the finger moves. */
	static void drag(Activity map, OpenGLRenderer renderer, float dx, float dy) {
		View surface = map.findViewById(R.id.glSurface);
		// Every gesture starts at 40, 700, and each step is followed by frames, as the GL thread
		// would draw while the finger moves.
		touch(surface, MotionEvent.ACTION_DOWN, 40, 700);
		touch(surface, MotionEvent.ACTION_MOVE, 40 + dx, 700 + dy);
		draw(renderer);
		touch(surface, MotionEvent.ACTION_MOVE, 40 + dx, 700 + dy); // held still: no flick
		draw(renderer);
		touch(surface, MotionEvent.ACTION_UP, 40 + dx, 700 + dy);
		draw(renderer);
	}

	/** Two fingers at the centre spread apart by the given factor. */
	static void pinch(Activity map, OpenGLRenderer renderer, float factor) {
		View surface = map.findViewById(R.id.glSurface);
		touch(surface, MotionEvent.ACTION_DOWN, 200, 400);
		// The second finger goes down 80 pixels right of the first, with pointer index 1 encoded
		// in the action's pointer bits.
		touch(surface, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 400, 280, 400);
		// The fingers move to 240 ± 40·factor, so their span goes from 80 to 80·factor. For factor
		// 2 that is 80 to 160, with the midpoint kept at 240.
		touch(surface, MotionEvent.ACTION_MOVE, 240 - 40 * factor, 400, 240 + 40 * factor, 400);
		draw(renderer);
		// Pointer 1 lifts first, then the last finger lifts with ACTION_UP.
		touch(surface, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 240 - 40 * factor, 400,
				240 + 40 * factor, 400);
		touch(surface, MotionEvent.ACTION_UP, 240 - 40 * factor, 400);
		draw(renderer);
	}

	/** The GL thread draws on while the user acts: a marker the renderer re-adds shows a frame later. */
	static void draw(OpenGLRenderer renderer) {
		GlDriver.frame(renderer);
		GlDriver.frame(renderer);
	}

	static void touch(View view, int action, float... xy) {
		// xy holds x, y pairs, one pair per pointer, and pointer ids run from 0.
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with precision 1 and no meta state, flags or edge
		// flags.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	static void tool(ViewMap map, OpenGLRenderer renderer, String name) {
		map.findViewById(R.id.rlTools).performClick();
		AlertDialog tools = ShadowAlertDialog.getLatestAlertDialog();
		// The tool is clicked by its position in this list, which must match the order of the
		// tools dialog's items.
		shadowOf(tools).clickOnItem(List.of("Start", "End", "Swap", "Get Route", "Advanced").indexOf(name));
		draw(renderer);
	}

	static void longPressMenu(View view, String item) {
		view.performLongClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		// Clicks every item whose label matches, and does nothing when none matches.
		for (int i = 0; i < items.getAdapter().getCount(); i++)
			if (items.getAdapter().getItem(i).toString().equals(item))
				shadowOf(menu).clickOnItem(i);
	}

	// what the user sees

	static void assertDetails(String message) {
		// The Details dialog may open after a wait, so the check polls until the latest alert
		// carries that title.
		AppDriver.waitUntil(() -> "Details".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	static void waitForStops(OpenGLRenderer renderer) {
		// drawStops turns true once the stop lookup is done. The frames after it put the stop
		// markers into the icon list.
		AppDriver.waitUntil(() -> OpenGLRenderer.drawStops);
		draw(renderer);
	}

	static Set<String> stopCodes() {
		Set<String> codes = new HashSet<String>();
		// A set ignores order and duplicates among the stops found.
		for (transportFinder stop : Global.transport)
			codes.add(stop.getCode());
		return codes;
	}

	/** The n-th icon of the kind the renderer shows. */
	static VGoIconMarker marker(int icon, int n) {
		List<VGoIconMarker> found = new ArrayList<VGoIconMarker>();
		// Keeps only markers with the given icon id, in icon-list order. n must be less than their
		// count, or get throws.
		for (VGoIconMarker marker : OpenGLRenderer.mIconList)
			if (marker.getIconID() == icon)
				found.add(marker);
		return found.get(n);
	}

	static VGoIconMarker marker(int icon) {
		return marker(icon, 0);
	}

	static void assertAt(double lon, double lat, VGoIconMarker marker) {
		// 5e-5 degrees of tolerance on both longitude and latitude.
		assertEquals(lon, marker.getLon(), 5e-5);
		assertEquals(lat, marker.getLat(), 5e-5);
	}

	static void assertLatLon(double lat, double lon, String latLon) {
		// The string is split on its comma, with latitude first.
		assertEquals(lat, Double.parseDouble(latLon.split(",")[0]), 5e-5);
		assertEquals(lon, Double.parseDouble(latLon.split(",")[1]), 5e-5);
	}

	static void assertCentre(double lon, double lat) {
		// The camera's X is stored negated, so it is negated back before conversion. The tolerance
		// is 1e-4 degrees.
		assertEquals(lon, OpenGLRenderer.mercatorToLon(-OpenGLRenderer.tempCameraX), 1e-4);
		assertEquals(lat, OpenGLRenderer.mercatorToLat(OpenGLRenderer.tempCameraY), 1e-4);
	}

	/** The 5 x 7 tiles around a centre tile. */
	static Set<String> block(int zoom, int x, int y) {
		Set<String> tiles = new HashSet<String>();
		// Columns x-2 to x+2 and rows y-3 to y+3 give 35 tile URLs. For example, block(11, 1614,
		// 1016) covers columns 1612 to 1616 and rows 1013 to 1019.
		for (int i = x - 2; i <= x + 2; i++)
			for (int j = y - 3; j <= y + 3; j++)
				tiles.add("https://map.tracker.example/tms/" + zoom + "/" + i + "/" + j + ".png");
		return tiles;
	}

	static void assertTilesShownAndCached(OpenGLRenderer renderer, Set<String> tiles) {
		// mDone is the renderer's own set, so each poll sees its latest contents. It passes only
		// when exactly these tiles were drawn and each has a non-empty cache file.
		Set<String> drawn = ReflectionHelpers.getStaticField(OpenGLRenderer.class, "mDone");
		AppDriver.waitUntil(() -> {
			draw(renderer);
			return drawn.equals(tiles) && tiles.stream().allMatch(tile -> V3GoFileSystem.getFileForURL(tile).length() > 0);
		});
	}

	static void deleteAll(File file) {
		// listFiles gives null for a plain file or a missing path, so the recursion stops there.
		// Children are removed first, since File.delete fails on a non-empty folder.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteAll(child);
		file.delete();
	}
}
