/*
 * Drives the app through its own screens under Robolectric. Most tests start the main screen
 * through AppDriver, pick a start and an end, tap Go and open the route tabs. They then exercise
 * paging, the map, sharing, bookmarks and bus arrival times; one test opens the info screen from
 * the main screen instead. The helpers carry the path: pick and route set up the trip, tab reaches
 * a tab's activity, row lays a list out so its rows exist, menu builds an options menu, and
 * nextStarted takes the next started intent. Global and OpenGLRenderer hold static state that the
 * tests read directly, and some tests also reset it. Each nextStarted call consumes one intent, so
 * a test reads it right after the click that started it.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import map.OpenGLRenderer;
import map.VGoIconMarker;
import map.VGoPolyline;

/** The routes in detail, as a user reaches them from the main screen, on the stand-in services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class, TabShadows.RealTabActivity.class,
		TabShadows.TabActivityManager.class })
public class RouteDetailsTest {

	// Each pair is {latitude, longitude}: pick passes index 0 to setLatitude and index 1 to
	// setLongitude.
	static final double[] AMK_HUB = { 1.3694, 103.8489 }, ION_ORCHARD = { 1.304, 103.8319 },
			BLK_406 = { 1.3622, 103.8548 }, HDB_HUB = { 1.3322, 103.8482 }, BUGIS_JUNCTION = { 1.2993, 103.8556 };

	/** Picks a place with btnStart or btnEnd, and the picker hands back what Start_/End_Destination do. */
	static void pick(H2GActivity main, int button, String key, String name, double[] at) {
		// The click starts the picker, and its intent is taken from the queue so that
		// receiveResult answers that very request.
		main.findViewById(button).performClick();
		Intent asked = nextStarted();
		// The coordinates are stored as strings. The button id picks the Global slot: btnStart
		// sets roadStart, and any other id sets roadEnd.
		LocationFinder place = new LocationFinder();
		place.setLatitude("" + at[0]);
		place.setLongitude("" + at[1]);
		if (button == R.id.btnStart)
			Global.roadStart = place;
		else
			Global.roadEnd = place;
		// The "lonlat" extra is written latitude first, so HDB_HUB gives "1.3322,103.8482".
		shadowOf(main).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra(key, name).putExtra("lonlat", at[0] + "," + at[1]));
	}

	/** From the launcher: start, end, Go; the route tabs that open. */
	static TabNavigation route(double[] from, double[] to) {
		H2GActivity main = AppDriver.startApp();
		// The start is picked before the end, and both are picked before Go is tapped.
		pick(main, R.id.btnStart, "StartLocation", "From", from);
		pick(main, R.id.btnEnd, "EndLocation", "To", to);
		main.findViewById(R.id.btnGo).performClick();
		// The intent that Go started is taken through AppDriver's own queue reader, and the tabs
		// activity is opened with it.
		return AppDriver.open(TabNavigation.class, AppDriver.nextStarted());
	}

	/** The tab's activity, after the user has tapped the tab. */
	static Activity tab(TabNavigation tabs, int index) {
		// The tab must be made current before the lookup. Index 0 is looked up as "tid1" and every
		// other index as "tid2".
		tabs.getTabHost().setCurrentTab(index);
		return tabs.getLocalActivityManager().getActivity(index == 0 ? "tid1" : "tid2");
	}

	/** A row of a list as the phone shows it. */
	static View row(ListView list, int position) {
		// A ListView makes row views only when it is laid out, so it is measured and laid out at
		// exactly 480x800 first. getChildAt counts on-screen children, so position matches the
		// adapter position only while the list is unscrolled and the row fits in 800px.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int image(View row, int id) {
		// Gives the resource id that Robolectric recorded for the drawable, so it can be compared
		// with R.drawable ids or with android.R.color.transparent.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The options menu, built once as the phone builds it. */
	static Menu menu(Activity activity) {
		// PopupMenu serves only as a source of an empty Menu, which the activity's
		// onCreateOptionsMenu then fills. Each call builds a new menu.
		Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	static void swipe(View view, float fromX, float toX) {
		// There is a down at fromX and an up at toX 100 ms later, both at y 300, with no move
		// events between. The test treats 400 to 200 as a swipe forward and 200 to 400 as a swipe
		// back.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	static Intent nextStarted() {
		// The intent is removed from the application's queue, and null comes back once the queue
		// is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void nextPreviousAndSwipesPageBetweenRoutesAndTrainRowsShowTheAnnouncement() {
		TabNavigation tabs = route(HDB_HUB, BUGIS_JUNCTION); // two fastest routes, two with fewest transfers
		// Both tabs page the same way. Next (button2) shows view2, and a second press stays there.
		// Previous (button3) shows view1 again, a leftward swipe moves forward and a rightward
		// swipe moves back.
		for (int t = 0; t < 2; t++) {
			Activity nav = tab(tabs, t);
			ViewSwitcher pages = (ViewSwitcher) nav.findViewById(R.id.viewSwitcher);
			View view1 = nav.findViewById(R.id.view1), view2 = nav.findViewById(R.id.view2);
			nav.findViewById(R.id.button2).performClick();
			assertEquals(view2, pages.getCurrentView());
			nav.findViewById(R.id.button2).performClick();
			assertEquals(view2, pages.getCurrentView());
			nav.findViewById(R.id.button3).performClick();
			assertEquals(view1, pages.getCurrentView());
			swipe(view1, 400, 200);
			assertEquals(view2, pages.getCurrentView());
			swipe(view2, 200, 400);
			assertEquals(view1, pages.getCurrentView());
		}
		// Fastest: train routes, with the announcement under them; least transfers: bus routes
		Activity least = tab(tabs, 0), fastest = tab(tabs, 1);
		// Both pages of the tab at index 1 carry Global.ANNOUNCEMENT, while the tab at index 0 has
		// an empty footnote.
		assertEquals(Global.ANNOUNCEMENT, text(fastest, R.id.footNote_goNav3));
		assertEquals(Global.ANNOUNCEMENT, text(fastest, R.id.footNote_goNav4));
		assertEquals("", text(least, R.id.footNote_goNav));
	}

	@Test
	public void aLegRowShowsTheRouteOnTheMapAndStepsThroughIt() {
		Activity least = tab(route(AMK_HUB, ION_ORCHARD), 0);
		ListView list = (ListView) least.findViewById(R.id.list12);
		// Row 1 is the train leg. Tapping it starts DrawRoute, which is built by hand so that the
		// controller can drive its lifecycle later.
		list.performItemClick(row(list, 1), 1, 1);
		ActivityController<DrawRoute> shown = Robolectric.buildActivity(DrawRoute.class, nextStarted()).setup();
		DrawRoute draw = shown.get();
		// walk 2 points, train 7, walk 2: the line through all, a pin where each leg starts, B at the end
		assertEquals(11, Global.routing.size());
		assertEquals(33, VGoPolyline.getRoadVertices().length);
		// The first leg's start gets the A flag rather than a pin; the train leg and the last walk
		// each get their own pin.
		assertEquals(Arrays.asList(R.drawable.a_flag, R.drawable.mrt_pin, R.drawable.walk_pin, R.drawable.b_flag), icons());
		// The renderer is a private field, so it is read by reflection before it is handed to
		// GlDriver.
		OpenGLRenderer renderer = ReflectionHelpers.getField(draw, "openGL_Renderer");
		GlDriver.start(renderer);
		// The map opens on the tapped leg, the train ride.
		assertEquals("Board from Ang Mo Kio MRT to Orchard MRT.", text(draw, R.id.instruction));
		assertEquals(R.drawable.mrt64_2x, image(draw.getWindow().getDecorView(), R.id.theIcon));

		// One forward step reaches the last leg, and the forward button hides. Two back steps
		// reach the first leg, where back hides and forward shows again.
		draw.findViewById(R.id.fwdBtn).performClick();
		assertEquals("Walk 40m to ION ORCHARD.", text(draw, R.id.instruction));
		assertEquals(View.INVISIBLE, draw.findViewById(R.id.fwdBtn).getVisibility());
		draw.findViewById(R.id.backBtn).performClick();
		draw.findViewById(R.id.backBtn).performClick();
		assertEquals("Walk 102m to Ang Mo Kio MRT.", text(draw, R.id.instruction));
		assertEquals(View.INVISIBLE, draw.findViewById(R.id.backBtn).getVisibility());
		assertEquals(View.VISIBLE, draw.findViewById(R.id.fwdBtn).getVisibility());
		GlDriver.frame(renderer);

		// at the first pin, zoom 18: the stops around it; then the phone's own place
		Menu menu = menu(draw);
		// The stops arrive asynchronously, so the test waits for OpenGLRenderer.drawStops before
		// drawing a frame and reading the markers.
		draw.onOptionsItemSelected(menu.findItem(R.id.bus_mrt));
		AppDriver.waitUntil(() -> OpenGLRenderer.drawStops);
		GlDriver.frame(renderer);
		assertTrue(icons().containsAll(Arrays.asList(R.drawable.bus_stop, R.drawable.mrt_stop)));
		ShadowLocationManager gps = shadowOf((LocationManager) draw.getSystemService(Context.LOCATION_SERVICE));
		// Listeners registered elsewhere are counted first, so the later counts are taken relative
		// to them.
		int others = gps.getLocationUpdateListeners().size();
		draw.onOptionsItemSelected(menu.findItem(R.id.my_location));
		GlDriver.frame(renderer);
		// The phone's marker is the last one added to the list, and its latitude must match
		// AppDriver.LAT to within 1e-5.
		VGoIconMarker me = OpenGLRenderer.mIconList.get(OpenGLRenderer.mIconList.size() - 1);
		assertEquals(R.drawable.locate_marker, me.getIconID());
		assertEquals(AppDriver.LAT, me.getLat(), 1e-5);

		// asked again, GPS has one listener; a fix starts the compass; leaving stops both
		draw.onOptionsItemSelected(menu.findItem(R.id.my_location));
		// A second request must not add another listener, so the count is others + 1 rather than
		// others + 2.
		assertEquals(others + 1, gps.getLocationUpdateListeners().size());
		ShadowSensorManager compass = shadowOf((SensorManager) draw.getSystemService(Context.SENSOR_SERVICE));
		// A fix registers the compass listener asynchronously, hence the wait.
		gps.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		AppDriver.waitUntil(() -> compass.hasListener(draw.mSensorEventListener));
		// Pausing removes both the GPS listener and the compass listener. Resuming re-adds the GPS
		// listener, and destroying removes it again.
		shown.pause();
		assertEquals(others, gps.getLocationUpdateListeners().size());
		assertFalse(compass.hasListener(draw.mSensorEventListener));
		shown.resume();
		assertEquals(others + 1, gps.getLocationUpdateListeners().size());
		shown.pause().stop().destroy();
		assertEquals(others, gps.getLocationUpdateListeners().size());
	}

	static List<Integer> icons() {
		// The icon ids are read in list order from the renderer's static list, so they reflect
		// whatever route was drawn last.
		List<Integer> icons = new ArrayList<Integer>();
		for (VGoIconMarker marker : OpenGLRenderer.mIconList)
			icons.add(marker.getIconID());
		return icons;
	}

	@Test
	public void shareSolutionSendsTheStepsAsHtmlMail() {
		Activity fastest = tab(route(AMK_HUB, ION_ORCHARD), 1);
		// Next moves to the second route before sharing, so that route is the one sent.
		fastest.findViewById(R.id.button2).performClick(); // the bus route
		fastest.onOptionsItemSelected(menu(fastest).findItem(R.id.share_solution));
		// The started intent carries the mail intent under EXTRA_INTENT.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals("How2Go Solution: [Amk Hub] to [Ion Orchard]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains("1. Walk 81m to Ang Mo Kio Int, Bus Stop (54009)."));
		assertTrue(body, body.contains("2. Board on Bus Service 54, Alight at Orchard Stn/Tang Plaza, Bus Stop (09022), 6 stop(s) later.\nDistance: 7.984km\nFare: $ 1.60"));
		// The total distance 8.0 km is the bus leg's 7.984 km rounded to one decimal. The 81 m
		// walk adds nothing to it.
		assertTrue(body, body.contains("Total Time: 26 min\nTotal Distance: 8.0 km\nTotal Fare: $ 1.60"));
	}

	@Test
	public void bookmarksAreSavedNamedListedAndLoadedAfterARestart() {
		// The lists are emptied so that the saved list holds only this bookmark.
		forgetBookmarks();
		Activity least = tab(route(AMK_HUB, ION_ORCHARD), 0);
		least.onOptionsItemSelected(menu(least).findItem(R.id.save_bookmark));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's view is the name field, prefilled with the two place names in brackets.
		EditText name = (EditText) shadowOf(ask).getView();
		assertEquals("[Amk Hub] to [Ion Orchard]", name.getText().toString());
		name.setText("To town");
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Global.bookmark_items is read only once the dialog has closed.
		AppDriver.waitUntil(() -> !ask.isShowing());
		assertEquals(Arrays.asList("To town"), Global.bookmark_items);

		forgetBookmarks(); // the process ends; a new one reads the file
		// A fresh main screen is opened, so the bookmarks must come back from storage.
		H2GActivity main = AppDriver.open(H2GActivity.class, new Intent(RuntimeEnvironment.getApplication(), H2GActivity.class));
		main.onOptionsItemSelected(menu(main).findItem(R.id.bookmark));
		Bookmark bookmarks = AppDriver.open(Bookmark.class, nextStarted());
		ListView list = bookmarks.getListView();
		// Each bookmark row is itself a TextView.
		assertEquals("To town", ((TextView) row(list, 0)).getText().toString());
		// Tapping a row shows a dialog titled with the bookmark's name, whose message is the saved
		// route text.
		list.performItemClick(row(list, 0), 0, 0);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("To town", shadowOf((AlertDialog) shown).getTitle().toString());
		String route = shadowOf((AlertDialog) shown).getMessage().toString();
		assertTrue(route, route.contains("Board from Ang Mo Kio MRT to Orchard MRT.\nDistance: 7.808km"));
		assertTrue(route, route.contains("Total Fare: $ 1.52"));
	}

	static void forgetBookmarks() {
		// Global is given new empty lists instead of having the old ones cleared.
		Global.bookmark_items = new ArrayList<String>();
		Global.bookmark_content = new ArrayList<String>();
	}

	@Test
	public void aBusRowOpensItsArrivalTimesAndTheRefreshIconLoadsThem() {
		Activity fastest = tab(route(AMK_HUB, BLK_406), 1); // bus 54 or 502, 502 a special service
		// Row 1 is the bus leg, and its btn opens the arrival times for its boarding stop.
		View busRow = row((ListView) fastest.findViewById(R.id.list12), 1);
		busRow.findViewById(R.id.btn).performClick();
		BusArrivingTime times = AppDriver.open(BusArrivingTime.class, nextStarted());
		assertEquals("Ang Mo Kio Int", text(times, R.id.bus_address));
		assertEquals("Bus Stop Code 54009", text(times, R.id.bus_stop_code));
		// The special-service panel shows because 502 is a special service, which the list marks
		// as "502^".
		assertEquals(View.VISIBLE, times.findViewById(R.id.relativeLayoutSpcSvc).getVisibility());

		ListView services = (ListView) times.findViewById(R.id.bus_list);
		assertEquals("502^", text(row(services, 1), R.id.txtBusNumber));
		// Global.isMidnightHour must be set before the refresh. It is set back to false at the end
		// so that later tests start by day.
		Global.isMidnightHour = false; // by day
		View bus = refresh(services, 1);
		// Accepts "Arriving", or a number followed by "min" or "mins".
		assertTrue(text(bus, R.id.txtNextBus), text(bus, R.id.txtNextBus).matches("Arriving|\\d+ mins?"));
		assertTrue(text(bus, R.id.txtSubsequentBus), text(bus, R.id.txtSubsequentBus).matches("Next: \\d+ mins?"));
		assertTrue(Arrays.asList(R.drawable.bat_green, R.drawable.bat_amber, R.drawable.bat_red)
				.contains(image(bus, R.id.ivNextBusLoad)));
		assertEquals(R.drawable.icon_wheelchair, image(bus, R.id.ivSubsequentBusFeature));

		Global.isMidnightHour = true; // as the route request found it between 01:00 and 05:59
		bus = refresh(services, 1);
		assertEquals("Not Operating Now", text(bus, R.id.txtNextBus));
		assertEquals("Next: Not Operating Now", text(bus, R.id.txtSubsequentBus));
		// At midnight the load icon is transparent and both texts say Not Operating Now.
		assertEquals(android.R.color.transparent, image(bus, R.id.ivNextBusLoad));
		Global.isMidnightHour = false;
	}

	/** Taps a row's refresh icon and waits for the times; the row as then shown. */
	static View refresh(ListView services, int position) {
		// The click must open a loading dialog; otherwise getLatestDialog returns an older dialog
		// and the wait ends at once. The row is laid out again afterwards so that the updated
		// values are read.
		row(services, position).findViewById(R.id.imgRefresh).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		AppDriver.waitUntil(() -> !loading.isShowing());
		return row(services, position);
	}

	@Test
	public void infoShowsTheVersionAndSendsFeedback() {
		H2GActivity main = AppDriver.startApp();
		main.onOptionsItemSelected(menu(main).findItem(R.id.info));
		Info info = AppDriver.open(Info.class, nextStarted());
		assertEquals("How2Go Version 3.0", text(info, R.id.TextView01));
		info.findViewById(R.id.feedback).performClick();
		// As with sharing, the feedback mail is carried under EXTRA_INTENT of the started intent.
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("H2G Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("feedback@northwind.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("- App version : 3.0"));
	}
}
