/*
 * Drives the main screen the way a user would, under Robolectric with real tab shadows. Each test
 * opens H2GActivity through mainScreen, then uses openPicker, search and tap, or pick for all
 * three, to choose a place. The test itself hands the picker's result back to the main screen,
 * because Robolectric records startActivityForResult without running it. The static request field
 * carries the for-result intent from openPicker to tap, so these two calls must run in that order
 * for each picker. go clicks Go and polls until a toast or a started activity appears, and the
 * assertions read shown texts, Global's coordinates and the session history.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Jobs 2 to 5: pick the start and the end, swap them, Go, as a user does from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealTabActivity.class, TabShadows.TabActivityManager.class })
public class JourneyTest {

	@Test
	public void pickTheStartByAddress() {
		H2GActivity main = mainScreen();
		Activity picker = openPicker(main, R.id.btnStart);
		assertTrue(picker instanceof Start_Destination);
		// Before any search the picker already lists the current-location entry as row 0.
		assertEquals("Current Location", rows(picker).get(0));

		// A two-letter query brings up an alert titled Sorry instead of rows.
		search(picker, "ab");
		assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// AMK is in Acronym.txt: the search is for "Ang Mo Kio", which two addresses hold
		search(picker, "amk");
		assertEquals(Arrays.asList("53 Ang Mo Kio Avenue 3, Amk Hub, Singapore 569933",
				"406 Ang Mo Kio Avenue 10,  Singapore 560406"), rows(picker));
		// Row 1 is the second address, so the Start button shows that text and
		// Global.start_postalcode holds its "lat,lon" pair.
		tap(main, picker, 1);
		assertEquals("406 Ang Mo Kio Avenue 10,  Singapore 560406", text(main, R.id.btnStart));
		assertEquals("1.3622,103.8548", Global.start_postalcode);
	}

	@Test
	public void pickTheEndByBusStopCode() {
		H2GActivity main = mainScreen();
		Activity picker = openPicker(main, R.id.btnEnd);
		assertTrue(picker instanceof End_Destination);
		assertEquals("Current Location", rows(picker).get(0));

		// The End picker treats a two-digit query the same way: an alert, no rows.
		search(picker, "54");
		assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// a code that names no stop leaves none of the last search's rows
		search(picker, "09022");
		search(picker, "99999");
		assertEquals(0, ((ListView) picker.findViewById(R.id.list121)).getCount());

		search(picker, "54009");
		// rows() joins the row's two text views with " | ", while the button below writes the same
		// stop as "code - name, road".
		assertEquals(Arrays.asList("54009-Ang Mo Kio Int | Ang Mo Kio Ave 8"), rows(picker));
		tap(main, picker, 0);
		assertEquals("54009 - Ang Mo Kio Int, Ang Mo Kio Ave 8", text(main, R.id.btnEnd));
		assertEquals("1.3696,103.8482", Global.end_postalcode);
	}

	@Test
	public void swapTradesStartAndEnd() {
		H2GActivity main = mainScreen();
		// The start is a bus stop and the end is an address, so the swap below moves each kind to
		// the other side.
		pick(main, R.id.btnStart, "09022", 0);
		pick(main, R.id.btnEnd, "compass", 0);

		main.findViewById(R.id.tvSwap).performClick();
		assertEquals("1 Sengkang Square, Compass One, Singapore 545078", text(main, R.id.btnStart));
		assertEquals("09022 - Orchard Stn/Tang Plaza, Orchard Rd", text(main, R.id.btnEnd));

		// Advanced, opened from here, takes the swapped places too
		main.findViewById(R.id.btnAdv).performClick();
		Advanced adv = AppDriver.open(Advanced.class, AppDriver.nextStarted());
		// Advanced cuts each place to a fixed length followed by "..." and marks it with a check
		// mark.
		assertEquals("\u2713Address: 1 Sengkang Square,...", firstRow(adv, R.id.list21));
		assertEquals("\u2713Address: 09022 - Orchard St...", firstRow(adv, R.id.list22));
		// origin_pc holds the swapped start's "lat,lon", not the old one.
		assertEquals("1.3921,103.8954", adv.origin_pc);

		// the route runs the other way, and only the address (not the bus stop) joins the history
		TabNavigation routes = go(main);
		assertEquals("Start: Compass One", text(routes, R.id.myTitle1));
		assertEquals("End: Ion Orchard", text(routes, R.id.myTitle2));
		SessionManagement session = new SessionManagement(main);
		// The history is one string with each entry followed by "---". Here it has one entry, and
		// the coordinate list mirrors it.
		assertEquals("1 Sengkang Square, Compass One, Singapore 545078---", session.getHistoryList());
		assertEquals("1.3921,103.8954---", session.getHistoryLonLatList());
	}

	@Test
	public void goAsksForBothPlacesThenShowsTheRoutes() {
		H2GActivity main = mainScreen();
		// With neither place chosen, Go only prompts for the start. The titles are matched
		// exactly, trailing space included.
		main.findViewById(R.id.btnGo).performClick();
		assertEquals("Please enter your start location ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pick(main, R.id.btnStart, "amk hub", 0);
		main.findViewById(R.id.btnGo).performClick();
		assertEquals("Please enter your End location ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pick(main, R.id.btnEnd, "238801", 0);

		TabNavigation routes = go(main);
		assertEquals("Start: Amk Hub", text(routes, R.id.myTitle1));
		assertEquals("End: Ion Orchard", text(routes, R.id.myTitle2));
		// The first tab is Least Transfers, under tag tid1, and the second is Fastest Routes,
		// under tag tid2.
		assertEquals("Least Transfers", ((TextView) routes.getTabWidget().getChildAt(0)).getText().toString());
		assertEquals("Fastest Routes", ((TextView) routes.getTabWidget().getChildAt(1)).getText().toString());
		// both itineraries of the stand-in are fastest: the first shows on both tabs, the second
		// on the second page of "Fastest Routes"
		GoNavigation least = (GoNavigation) routes.getLocalActivityManager().getActivity("tid1");
		assertEquals("Journey Details 1 with 0 Transfer(s)", text(least, R.id.editText1));
		assertEquals("Total Time: 13 min", text(least, R.id.sub1));
		assertEquals("Total Distance: 7.8 km", text(least, R.id.sub2));
		assertEquals("Total Fare: $ 1.52", text(least, R.id.sub3));
		assertEquals(Arrays.asList("Walk 102m to Ang Mo Kio MRT.",
				"Board from Ang Mo Kio MRT to Orchard MRT.\nDistance: 7.808km\nFare: $ 1.52",
				"Walk 40m to ION ORCHARD."), legRows(least, R.id.list12));
		// The second tab is made current before its activity is fetched from the local activity
		// manager.
		routes.getTabHost().setCurrentTabByTag("tid2");
		GoNavigation_2 fastest = (GoNavigation_2) routes.getLocalActivityManager().getActivity("tid2");
		assertEquals("Journey Details 2 with 0 Transfer(s)", text(fastest, R.id.editText1_2));
		assertEquals("Total Time: 26 min", text(fastest, R.id.sub1_2));
		assertEquals("Total Distance: 8.0 km", text(fastest, R.id.sub2_2));
		assertEquals("Total Fare: $ 1.60", text(fastest, R.id.sub3_2));
		assertEquals(Arrays.asList("Walk 81m to Ang Mo Kio Int, Bus Stop (54009).",
				"Board on Bus Service 54, Alight at Orchard Stn/Tang Plaza, Bus Stop (09022), 6 stop(s) later.\nDistance: 7.984km\nFare: $ 1.60",
				"Walk 126m to ION ORCHARD."), legRows(fastest, R.id.list12_2));

		// Both addresses join the history, the end's entry ahead of the start's.
		assertEquals("2 Orchard Turn, Ion Orchard, Singapore 238801---53 Ang Mo Kio Avenue 3, Amk Hub, Singapore 569933---",
				new SessionManagement(main).getHistoryList());
	}

	@Test
	public void goReportsARouteThatCannotBeMade() {
		H2GActivity main = mainScreen();
		pick(main, R.id.btnStart, "amk hub", 0);
		pick(main, R.id.btnEnd, "changi", 0);
		// A null from go means a new toast appeared before any activity was started.
		assertNull(go(main));
		assertEquals("Routing Failed", ShadowToast.getTextOfLatestToast());
	}

	// --- the phone's part ---

	private static ShadowActivity.IntentForResult request;

	/** The main screen with its announcement loaded, the phone standing at AppDriver's place. */
	static H2GActivity mainScreen() {
		AppDriver.startServices();
		AppDriver.grantLocation(AppDriver.LAT, AppDriver.LON);
		H2GActivity main = AppDriver.open(H2GActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), H2GActivity.class));
		// Polling until the footnote is non-empty keeps a test from acting before the announcement
		// has loaded.
		AppDriver.waitUntil(() -> text(main, R.id.footNoteContent).length() > 0);
		return main;
	}

	/** Clicks a main-screen button and opens the picker it asks for. */
	static Activity openPicker(H2GActivity main, int button) {
		main.findViewById(button).performClick();
		// The request is kept in the static field, because tap needs this same intent to deliver
		// the picker's result.
		request = shadowOf(main).getNextStartedActivityForResult();
		Application app = RuntimeEnvironment.getApplication();
		// Drains every other started activity from the application's queue, so later nextStarted
		// or go calls see only what follows this click.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		// Request code 1 means the start picker, and any other code means the end picker.
		Class<? extends Activity> type = request.requestCode == 1 ? Start_Destination.class
				: End_Destination.class;
		assertEquals(type.getName(), request.intent.getAction());
		// The picker gets a copy, so the request intent kept for receiveResult stays as it was.
		return AppDriver.open(type, new Intent(request.intent));
	}

	/** Types the text and presses the keyboard's Search, then waits for the results. */
	static void search(Activity picker, String text) {
		EditText find = (EditText) picker.findViewById(R.id.txtfind);
		find.setText(text);
		find.requestFocus();
		find.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The latest dialog may be the Sorry alert or an older progress dialog. An older one is
		// already hidden, so the wait returns at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		if (progress instanceof ProgressDialog)
			AppDriver.waitUntil(() -> !progress.isShowing());
	}

	/** The picker's rows as shown, the texts of a row joined by " | ". */
	static List<String> rows(Activity picker) {
		// The start picker lists its rows in list12, and the end picker in list121.
		ListView list = (ListView) picker.findViewById(picker instanceof Start_Destination ? R.id.list12 : R.id.list121);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	// A TextView gives its own text. A ViewGroup gives its children's texts joined by " | ", and
	// nested groups are flattened the same way, so every leaf must be a TextView. For example, a
	// row with the texts "54009-Ang Mo Kio Int" and "Ang Mo Kio Ave 8" reads "54009-Ang Mo Kio Int
	// | Ang Mo Kio Ave 8".
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			texts.add(texts(((ViewGroup) view).getChildAt(i)));
		return String.join(" | ", texts);
	}

	/** Taps a row and hands the picker's result back to the main screen. */
	static void tap(H2GActivity main, Activity picker, int row) {
		ListView list = (ListView) picker.findViewById(picker instanceof Start_Destination ? R.id.list12 : R.id.list121);
		// The row index is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		assertTrue(picker.isFinishing());
		// receiveResult finds the request code through the stored request intent, so openPicker
		// must have run for this picker.
		shadowOf(main).receiveResult(request.intent, shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	static void pick(H2GActivity main, int button, String text, int row) {
		Activity picker = openPicker(main, button);
		search(picker, text);
		tap(main, picker, row);
	}

	/** Clicks Go and waits for the route: the routes screen, or null after a toast. */
	static TabNavigation go(H2GActivity main) {
		// The toast count is taken before the click, so only a toast shown after it ends the wait.
		int toasts = ShadowToast.shownToastCount();
		main.findViewById(R.id.btnGo).performClick();
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda store the intent it finds.
		Intent[] started = new Intent[1];
		// Because of the short-circuit ||, getNextStartedActivity runs, and consumes the queued
		// intent, only while no new toast has appeared. started[0] therefore stays null when the
		// toast wins.
		AppDriver.waitUntil(() -> ShadowToast.shownToastCount() > toasts
				|| (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		if (started[0] == null)
			return null;
		assertEquals("v3.h2g.TabNavigation", started[0].getAction());
		return AppDriver.open(TabNavigation.class, started[0]);
	}

	/** The text of each leg row of a route list. */
	static List<String> legRows(Activity page, int id) {
		ListView list = (ListView) page.findViewById(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txt)).getText().toString());
		return rows;
	}

	private static String firstRow(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// Reads position 0 only, joined through texts().
		return texts(list.getAdapter().getView(0, null, list));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
