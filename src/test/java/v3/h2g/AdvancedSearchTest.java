/*
 * Drives the Advanced screen under Robolectric as a user would: it opens it from the main screen,
 * taps rows of its three lists to start picker activities, and types searches into those pickers.
 * Each picker's result intent is then fed back to Advanced through receiveResult. The checks cover
 * row texts, the coordinates Advanced keeps in origin_pc and destination_pc, the legs left in
 * Global after the tabbed results open, and the fields of the route request URL. The pick and
 * handBack helpers share the pickerIntent field, so each handBack must follow the pick it belongs
 * to. Requests are watched through a ResponseCache that notes each URI and returns null, so every
 * fetch still reaches the network.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Job 11: the advanced search, from the main screen through each picker to the routes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp", shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealTabActivity.class, TabShadows.TabActivityManager.class })
public class AdvancedSearchTest {

	// The main screen, built fresh for each test; openAdvanced and pickOnMainScreen work through
	// its buttons.
	private H2GActivity main;

	@Before
	public void mainScreenWithNothingPicked() {
		// Global is static and outlives each test in the JVM, so both texts are cleared before the
		// app starts, leaving nothing picked on the main screen.
		Global.start_text = "";
		Global.end_text = "";
		main = AppDriver.startApp();
	}

	@Test
	public void busOnlySearchFromTheMainScreenGivesBusRoutes() {
		// The tvFind intent is checked only for its action; Advanced itself is then opened through
		// btnAdv.
		main.findViewById(R.id.tvFind).performClick();
		assertEquals("v3.h2g.Advanced", AppDriver.nextStarted().getAction());
		Advanced adv = openAdvanced();

		// start: a name with "&" in it, then an acronym, expanded before the address search
		Advanced_Destination_Start start = pick(adv, R.id.list21, 0, Advanced_Destination_Start.class);
		// search fires IME_ACTION_SEARCH and waits for at least one row, so a search that finds
		// nothing fails by timing out instead of returning an empty list.
		ListView found = search(start, R.id.txtfind, "convention & exhibition", R.id.list12);
		assertEquals(1, found.getCount());
		assertEquals("1 Raffles Boulevard, Suntec Singapore Convention & Exhibition Centre, Singapore 039593", row(found, 0));
		found = search(start, R.id.txtfind, "AMK", R.id.list12);
		assertEquals(2, found.getCount());
		// Only the start of the second row is checked.
		assertTrue(row(found, 1), row(found, 1).startsWith("406 Ang Mo Kio Avenue 10,  Singapore 560406"));
		// The Advanced row shows only the first 18 characters of the picked address, followed by
		// "...".
		handBack(adv, start, found, 0);
		assertEquals("\u2713Address: 53 Ang Mo Kio Aven...", row(list(adv, R.id.list21), 0));

		Advanced_Destination_End end = pick(adv, R.id.list22, 0, Advanced_Destination_End.class);
		found = search(end, R.id.txtfind, "ion orchard", R.id.list12);
		assertEquals(1, found.getCount());
		handBack(adv, end, found, 0);
		assertEquals("\u2713Address: 2 Orchard Turn, Io...", row(list(adv, R.id.list22), 0));

		// Option row 3 is the transport mode; picking Bus here is what the train-leg check below
		// relies on.
		choose(adv, 3, "Bus");
		TabNavigation tabs = searchRoutes(adv);
		List<String> rows = new ArrayList<String>();
		// The first results tab is registered as "tid1"; each row of its list12 is a map whose
		// "txt" entry holds the step text.
		ListView first = (ListView) tabs.getLocalActivityManager().getActivity("tid1").findViewById(R.id.list12);
		for (int i = 0; i < first.getCount(); i++)
			rows.add(String.valueOf(((Map<?, ?>) first.getItemAtPosition(i)).get("txt")));
		assertTrue(rows.toString(), rows.toString().contains("Board on Bus Service 54"));
		// Global.legs1 to legs4 hold one itinerary each, and with Bus chosen none of their legs
		// may have mode "train".
		for (List<leg> legs : List.of(Global.legs1, Global.legs2, Global.legs3, Global.legs4))
			for (leg l : legs)
				assertFalse(l.mode, l.mode.equals("train"));
	}

	@Test
	public void mrtLrtListsTheStationsFilteredAsTyped() {
		Advanced adv = openAdvanced();
		MrtLrt mrt = stations(adv);
		// the user goes back without a pick, and comes again
		mrt.onBackPressed();
		shadowOf(adv).receiveResult(pickerIntent, shadowOf(mrt).getResultCode(), shadowOf(mrt).getResultIntent());
		assertEquals("    MRT / LRT Station", row(list(adv, R.id.list21), 1));
		mrt = stations(adv);
		ListView stations = list(mrt, R.id.list_mrt);
		((EditText) mrt.findViewById(R.id.search_box)).setText("ORCH");
		AppDriver.waitUntil(() -> stations.getCount() == 1);
		assertEquals("Orchard MRT (NS22)", stations.getItemAtPosition(0));
		handBack(adv, mrt, stations, 0);
		// The station's "lat,lon" from the result becomes Advanced's origin.
		assertEquals("1.3043,103.8321", adv.origin_pc);
		assertEquals("\u2713MRT / LRT: Orchard MRT (NS22)", row(list(adv, R.id.list21), 1));
	}

	private MrtLrt stations(Advanced adv) {
		MrtLrt mrt = pick(adv, R.id.list21, 1, MrtLrt.class);
		// The station list is filled by background work, so the adapter is awaited before the
		// count text is read.
		AppDriver.waitUntil(() -> list(mrt, R.id.list_mrt).getAdapter() != null);
		assertEquals("Found 16 matches.", ((TextView) mrt.findViewById(R.id.search_descrip)).getText().toString());
		return mrt;
	}

	@Test
	public void busStopCodesStartWithWhatWasTypedFromThreeDigits() {
		Advanced adv = openAdvanced();
		BusStop stops = pick(adv, R.id.list22, 2, BusStop.class);
		EditText box = (EditText) stops.findViewById(R.id.search_box);
		box.setText("09");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AlertDialog sorry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry", shadowOf(sorry).getTitle());
		sorry.dismiss();
		ListView found = search(stops, R.id.search_box, "090", R.id.bus);
		TextView matches = (TextView) stops.findViewById(R.id.search_descrip);
		assertEquals("Found 3 matches.", matches.getText().toString());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < 3; i++)
			names.add(((TextView) found.getAdapter().getView(i, null, found).findViewById(R.id.name)).getText()
					.toString());
		assertEquals(List.of("09022-Orchard Stn/tang Plaza", "09038-Paragon", "09048-Somerset Stn"), names);
		// a name that the service gives empty shows as it is
		Global.bus.get(2).busstopname = "";
		assertEquals("09048-", ((TextView) found.getAdapter().getView(2, null, found).findViewById(R.id.name)).getText().toString());

		// a code that names no stop leaves none of the last search's rows
		box.setText("99999");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The count text is polled instead of calling search(), which would wait forever for a
		// nonempty list.
		AppDriver.waitUntil(() -> matches.getText().toString().equals("Found 0 matches."));
		assertEquals(0, found.getCount());
		// The list is filled again so there is a row to hand back.
		found = search(stops, R.id.search_box, "090", R.id.bus);
		handBack(adv, stops, found, 0);
		assertEquals("1.3048,103.8327", adv.destination_pc);
		assertEquals("\u2713Bus Stop Code: 09022", row(list(adv, R.id.list22), 2));
	}

	@Test
	public void placesOfInterestAreListedAndThePickIsCutAtTen() {
		Advanced adv = openAdvanced();
		poi places = pick(adv, R.id.list21, 3, poi.class);
		ListView found = (ListView) places.findViewById(R.id.ListView01);
		AppDriver.waitUntil(() -> found.getAdapter() != null);
		// Nine places are listed; the pick is row 3.
		assertEquals(9, found.getCount());
		android.view.View third = found.getAdapter().getView(3, null, found);
		assertEquals("Marina Bay Sands", ((TextView) third.findViewById(R.id.name)).getText().toString());
		assertEquals("10 Bayfront Avenue", ((TextView) third.findViewById(R.id.address)).getText().toString());
		handBack(adv, places, found, 3);
		assertEquals("1.2834,103.8607", adv.origin_pc);
		// The place's name is shown upper-cased and cut after ten characters: "MARINA BAY" is
		// exactly ten.
		assertEquals("\u2713Place of Interest: MARINA BAY...", row(list(adv, R.id.list21), 3));
	}

	/** The option rows show their choice and send its code; 01:00 to 05:59 asks for 07:00. */
	@Test
	public void optionsAreSentAsTheirCodesAndTheRouteFollowsThem() throws Exception {
		// Both places are picked on the main screen first, so the search can run without either
		// missing-place dialog.
		pickOnMainScreen(R.id.btnStart, "StartLocation", "AMK Hub", "1.3694,103.8489");
		pickOnMainScreen(R.id.btnEnd, "EndLocation", "ION Orchard", "1.304,103.8319");
		Advanced adv = openAdvanced();
		choose(adv, 0, "Cash");
		choose(adv, 1, "Senior Citizen / PWDs");
		choose(adv, 2, "Cheapest Route");
		choose(adv, 3, "MRT / LRT");
		choose(adv, 4, "Sunday / Public Holiday");
		choose(adv, 6, "0");
		choose(adv, 7, "300m");
		// Option row 5 opens a time picker; 14:30 shows as "1430".
		setTime(adv, 14, 30);
		assertEquals(List.of("\u2713Payment Mode: Cash", "\u2713Fare Type: Senior Citizen / PWDs",
				"\u2713Travel Type: Cheapest Route", "\u2713Transport Mode: MRT / LRT",
				"\u2713Day of Travel: Sunday / Public Holiday", "\u2713Time of Travel: 1430",
				"\u2713Max. No. of Transfers: 0", "\u2713Max. Walking Distance: 300m"), rows(list(adv, R.id.list23)));

		Map<String, String> sent = routeRequest(adv);
		assertEquals("1.3694,103.8489 1.304,103.8319", sent.get("origin") + " " + sent.get("destination"));
		// All the fields are joined into one string so a failing run shows every code at once.
		assertEquals("fare 2 payment 1 travel 1 mode 1 day 2 time 1430 transfers 0 walk 300",
				"fare " + sent.get("fare_type") + " payment " + sent.get("payment_mode") + " travel "
						+ sent.get("travel_type") + " mode " + sent.get("transport_mode") + " day "
						+ sent.get("travel_day") + " time " + sent.get("travel_time") + " transfers "
						+ sent.get("max_transfer_no") + " walk " + sent.get("walking_dist"));
		List<String> modes = new ArrayList<String>();
		for (leg l : Global.legs1)
			modes.add(l.mode);
		assertTrue(modes.toString(), modes.contains("train") && !modes.contains("bus"));

		// 05:59 lies in the night window, so 0700 is sent and Global.isMidnightHour is set; 00:30
		// lies outside it, goes as it is, and clears the flag.
		setTime(adv, 5, 59);
		assertEquals("0700", routeRequest(adv).get("travel_time"));
		assertTrue(Global.isMidnightHour);
		setTime(adv, 0, 30);
		assertEquals("0030", routeRequest(adv).get("travel_time"));
		assertFalse(Global.isMidnightHour);
	}

	@Test
	public void aRouteOfWholeHoursIsShown() {
		pickOnMainScreen(R.id.btnStart, "StartLocation", "AMK Hub", "1.3694,103.8489");
		pickOnMainScreen(R.id.btnEnd, "EndLocation", "ION Orchard", "1.304,103.8319");
		Advanced adv = openAdvanced();
		// Wire installs itself as the default ResponseCache and rewrites the route reply; the
		// finally block removes it so later fetches are left alone.
		new JourneyRulesTest.Wire("get_otp_route", 0).edit = JourneyRulesTest.WHOLE_HOURS;
		try {
			searchRoutes(adv);
		} finally {
			ResponseCache.setDefault(null);
		}
		// A duration of "2" with no point is read as 2 hours and 0 minutes.
		assertEquals("2 hour 0 min", Global.duration_hr.get(0) + " hour " + Global.duration_min.get(0) + " min");
	}

	/** A place picked on the main screen shows checked, cut after 18 characters; a pick replaces it. */
	@Test
	public void rowsCarryTheCheckMarkAndAreCutAfterEighteen() {
		pickOnMainScreen(R.id.btnStart, "StartLocation", "Junction 8 Shopping Centre", "1.3503,103.8488");
		pickOnMainScreen(R.id.btnEnd, "EndLocation", "Toa Payoh Central!", "1.3336,103.8495");
		Advanced adv = openAdvanced();
		// A 26-character name keeps its first 18 characters and gains "..."; the 18-character end
		// name below is shown whole.
		assertEquals("\u2713Address: Junction 8 Shoppin...", row(list(adv, R.id.list21), 0));
		assertEquals("\u2713Address: Toa Payoh Central!", row(list(adv, R.id.list22), 0));

		Intent request = clickRow(adv, R.id.list21, 1);
		// An MRT result for row 1 replaces the address pick in row 0, which loses its check: only
		// one row per list is checked.
		shadowOf(adv).receiveResult(request, Activity.RESULT_OK,
				new Intent().putExtra("Mrt", "Bishan MRT (NS17)").putExtra("latLon", "1.351,103.8485"));
		assertEquals(List.of("    Address", "\u2713MRT / LRT: Bishan MRT (NS17)", "    Bus Stop Code",
				"    Place of Interest"), rows(list(adv, R.id.list21)));
		assertEquals("1.351,103.8485", adv.origin_pc);
	}

	@Test
	public void searchWantsAStartAndAnEndAndTellsOfAFailedRoute() {
		Advanced adv = openAdvanced();
		// With no start picked, the search button only shows a dialog titled with the request.
		adv.findViewById(R.id.button1).performClick();
		assertEquals("Please enter your start location ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(adv).receiveResult(clickRow(adv, R.id.list21, 2), Activity.RESULT_OK,
				new Intent().putExtra("Bus", "54009").putExtra("latLon", "1.3696,103.8482"));
		adv.findViewById(R.id.button1).performClick();
		assertEquals("Please enter your End location ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// no stop within walking distance of the airport
		shadowOf(adv).receiveResult(clickRow(adv, R.id.list22, 3), Activity.RESULT_OK, new Intent()
				.putExtra("poi", "60 AIRPORT BOULEVARD").putExtra("building", "CHANGI").putExtra("latLon", "1.3554,103.9893"));
		// The result is a "Routing Failed" toast, and no results screen is started.
		adv.findViewById(R.id.button1).performClick();
		AppDriver.waitUntil(() -> "Routing Failed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// --- playing the user's part

	private Advanced openAdvanced() {
		main.findViewById(R.id.btnAdv).performClick();
		// nextStarted waits for the intent Advanced's button fires; AppDriver.open builds Advanced
		// from it.
		return AppDriver.open(Advanced.class, AppDriver.nextStarted());
	}

	/** As on the main screen's btnStart / btnEnd, a place coming back from its picker. */
	private void pickOnMainScreen(int button, String key, String name, String latLon) {
		main.findViewById(button).performClick();
		// The coordinates come back under the extra "lonlat", next to the name under the given
		// key.
		shadowOf(main).receiveResult(AppDriver.nextStarted(), Activity.RESULT_OK,
				new Intent().putExtra(key, name).putExtra("lonlat", latLon));
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** Scrolls a row into sight, as the user would. */
	private static TextView rowView(ListView list, int position) {
		// A ListView only has child views for visible rows, so the row is scrolled into sight and
		// layout is awaited; getChildAt then takes the index counted from the first visible row.
		list.setSelection(position);
		AppDriver.waitUntil(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= position
				&& position <= list.getLastVisiblePosition());
		return (TextView) list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String row(ListView list, int position) {
		return rowView(list, position).getText().toString();
	}

	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			texts.add(row(list, i));
		return texts;
	}

	/** Taps a row of one of Advanced's lists; gives the intent it started, if any. */
	private static Intent clickRow(Advanced adv, int listId, int position) {
		ListView list = list(adv, listId);
		// The row's position also serves as its id.
		list.performItemClick(rowView(list, position), position, position);
		// This consumes the started intent; the result is null when the tap opens a dialog
		// instead, as the option rows do.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// The intent that started the current picker; receiveResult needs it to match the result to
	// its request.
	private Intent pickerIntent;

	private <T extends Activity> T pick(Advanced adv, int listId, int position, Class<T> type) {
		pickerIntent = clickRow(adv, listId, position);
		// Each picker is started with an action of the package name plus its class name.
		assertEquals("v3.h2g." + type.getSimpleName(), pickerIntent.getAction());
		return AppDriver.open(type, new Intent(pickerIntent));
	}

	/** Taps a picker's row and hands its result back to Advanced, as the phone does. */
	private void handBack(Advanced adv, Activity picker, ListView list, int position) {
		// A row view built by getView is tapped in place of the on-screen one; the picker is
		// expected to set its result and finish.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(picker.isFinishing());
		shadowOf(adv).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static ListView search(Activity picker, int boxId, String text, int listId) {
		EditText box = (EditText) picker.findViewById(boxId);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = list(picker, listId);
		AppDriver.waitUntil(() -> found.getAdapter() != null && found.getCount() > 0);
		return found;
	}

	/** Taps an option row and picks an entry of the menu it opens. */
	private static void choose(Advanced adv, int position, String entry) {
		clickRow(adv, R.id.list23, position);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		int at = 0;
		// Items are matched by their exact text, so entry must be one of the menu's items.
		while (!menu.getListView().getAdapter().getItem(at).toString().equals(entry))
			at++;
		shadowOf(menu).clickOnItem(at);
	}

	private static void setTime(Advanced adv, int hour, int minute) {
		clickRow(adv, R.id.list23, 5);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// After updateTime, the positive button runs the dialog's listener as a user's OK would.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static TabNavigation searchRoutes(Advanced adv) {
		adv.findViewById(R.id.button1).performClick();
		// The results screen is started with an action naming TabNavigation.
		Intent next = AppDriver.nextStarted();
		assertEquals("v3.h2g.TabNavigation", next.getAction());
		return AppDriver.open(TabNavigation.class, next);
	}

	/** Searches, and reads the route request's fields off the URL that the app asked for. */
	private static Map<String, String> routeRequest(Advanced adv) throws Exception {
		List<URI> asked = new ArrayList<URI>();
		ResponseCache before = ResponseCache.getDefault();
		// Returning null from get means there is no cached reply, so each request still goes out;
		// put returns null so nothing is stored.
		ResponseCache.setDefault(new ResponseCache() {
			@Override
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				asked.add(uri);
				return null;
			}

			@Override
			public CacheRequest put(URI uri, URLConnection connection) {
				return null;
			}
		});
		try {
			searchRoutes(adv);
		} finally {
			// The previous cache is put back even if the search fails.
			ResponseCache.setDefault(before);
		}
		// The last URL asked for is the route request; its params are tag-wrapped fields,
		// percent-encoded in the URL.
		String url = URLDecoder.decode(asked.get(asked.size() - 1).toString(), "UTF-8");
		assertTrue(url, url.startsWith("https://map.transit.example/PTWebService/webservicecall.php?params="));
		Map<String, String> fields = new HashMap<String, String>();
		// Splitting on closing tags leaves pieces ending in "<name>value"; for
		// "<origin>1.3694,103.8489" the text between the last '<' and '>' becomes the key "origin"
		// and the rest the value. Pieces with no '<' are skipped.
		for (String part : url.split("</[a-z_]+>"))
			if (part.contains("<"))
				fields.put(part.substring(part.lastIndexOf('<') + 1, part.lastIndexOf('>')), part.substring(part.lastIndexOf('>') + 1));
		return fields;
	}
}
