/*
 * Checks the route screens without a route request: routes() writes itineraries straight into
 * Global in the form H2GActivity stores them. Each test then opens GoNavigation (least transfers)
 * or GoNavigation_2 (fastest) and checks their rows, titles, totals, paging, map geometry and
 * special-service marks. The last test serves arrival replies from a local HttpServer and swaps
 * Global.NEW_BAT_URL for its address. The helpers for laying out rows, reading text and images,
 * taking started intents and refreshing are shared with RouteDetailsTest.
 */
package v3.h2g;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static v3.h2g.RouteDetailsTest.image;
import static v3.h2g.RouteDetailsTest.nextStarted;
import static v3.h2g.RouteDetailsTest.refresh;
import static v3.h2g.RouteDetailsTest.row;
import static v3.h2g.RouteDetailsTest.text;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;

import com.sun.net.httpserver.HttpServer;

import map.OpenGLRenderer;

/** The rules that the route screens rest on, on routes as H2GActivity leaves them in Global. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest {

	/**
	 * Every leg gets 6 stops, agency "1", int_names "-" and svcSpecial "N", which tests override
	 * afterwards. Distance is in km ("0.25" shows as Walk 250m) and fare is in cents ("99" shows
	 * as $ 0.99).
	 */
	static leg leg(String mode, String service, String from, String to, String km, String fare, String geometry) {
		leg leg = new leg();
		leg.setMode(mode);
		leg.setService(service);
		leg.setFrom_Leg_name(from);
		leg.setTo_Leg_name(to);
		leg.setLeg_distance(km);
		leg.setLeg_fare(fare);
		leg.setLine_geom(geometry);
		leg.setNo_of_stops("6");
		leg.setAgency("1");
		leg.setInt_names("-");
		leg.setSvcSpecial("N");
		return leg;
	}

	/** Itineraries as H2GActivity stores them: the fastest first, then those with fewest transfers. */
	static void routes(int fastest, int total, List<List<leg>> legs) {
		// Both counts are stored as strings, as the screens read them.
		Global.fastestAmount = "" + fastest;
		Global.totalRoutes = "" + total;
		// The list wraps the Global lists themselves, so clear and addAll change them in place.
		List<ArrayList<leg>> stored = Arrays.asList(Global.legs1, Global.legs2, Global.legs3, Global.legs4);
		Global.duration_hr.clear();
		Global.duration_min.clear();
		Global.transfers_no.clear();
		// All four slots are cleared, and only the first total slots are filled, so legs must hold
		// at least total routes. Route i gets 0 h, (i+1)*10 min and i transfers; with total 3 that
		// is 10, 20 and 30 min with 0, 1 and 2 transfers.
		for (int i = 0; i < 4; i++) {
			stored.get(i).clear();
			if (i < total) {
				stored.get(i).addAll(legs.get(i));
				Global.duration_hr.add("0");
				Global.duration_min.add("" + (i + 1) * 10);
				Global.transfers_no.add("" + i);
			}
		}
	}

	static <T extends Activity> T open(Class<T> type) {
		// setup runs create, start and resume, so the screen has built its lists before the test
		// reads them.
		return Robolectric.buildActivity(type).setup().get();
	}

	@Test
	public void eachTabShowsItsItinerariesForEachCountOfFastestAndTotalRoutes() {
		List<List<leg>> legs = new ArrayList<List<leg>>();
		// Each route is a single 0.1 km walk to R1..R4, shown as "Walk 100m to Rn.".
		for (int i = 1; i <= 4; i++)
			legs.add(Arrays.asList(leg("walk", "-", "Here", "R" + i, "0.1", "0", "103.8,1.3@103.9,1.4")));
		// fastest, total; then the routes on page 1 and page 2 of Least Transfers and of Fastest Routes
		int[][] cases = { { 1, 1, 1, 0, 1, 0 }, { 2, 2, 1, 0, 1, 2 }, { 1, 2, 2, 0, 1, 0 }, { 2, 3, 3, 0, 1, 2 },
				{ 1, 3, 2, 3, 1, 0 }, { 2, 4, 3, 4, 1, 2 } };
		// The least-transfers tab shows the routes after the fastest ones. With case
		// {2,4,3,4,1,2}, that tab shows routes 3 and 4 and the fastest tab shows 1 and 2. With
		// {1,3,2,3,1,0}, the fastest tab has only route 1, and 0 marks that no second page
		// follows.
		for (int[] c : cases) {
			routes(c[0], c[1], legs);
			String counts = c[0] + " fastest of " + c[1] + ": ";
			checkPages(counts + "least transfers ", open(GoNavigation.class), c[2], c[3]);
			checkPages(counts + "fastest ", open(GoNavigation_2.class), c[4], c[5]);
		}
	}

	/** Page 1 shows route first, with its summary; Next shows route second, if any, or stays. */
	private static void checkPages(String tab, Activity nav, int first, int second) {
		checkPage(tab, nav, R.id.list12, R.id.editText1, R.id.sub1, first, 1);
		ViewSwitcher pages = (ViewSwitcher) nav.findViewById(R.id.viewSwitcher);
		nav.findViewById(R.id.button2).performClick();
		// With no second route, Next leaves the switcher on view1.
		assertEquals(tab, second == 0 ? R.id.view1 : R.id.view2, pages.getCurrentView().getId());
		if (second != 0)
			checkPage(tab, nav, R.id.list12_2, R.id.editText1_2, R.id.sub1_2, second, 2);
	}

	private static void checkPage(String tab, Activity nav, int listId, int titleId, int timeId, int route, int page) {
		ListView list = (ListView) nav.findViewById(listId);
		assertEquals(tab, "Walk 100m to R" + route + ".", text(row(list, 0), R.id.txt));
		// routes() gives route n exactly n-1 transfers and n*10 minutes, so the title and total
		// follow from the route number.
		assertEquals(tab, "Journey Details " + page + " with " + (route - 1) + " Transfer(s)", text(nav, titleId));
		assertEquals(tab, "Total Time: " + route * 10 + " min", text(nav, timeId));
		// the map draws the legs of the same route
		list.performItemClick(row(list, 0), 0, 0);
		// Route n must send the nth entry of the table as its "index" extra.
		assertEquals(tab, new String[] { "11", "12", "21", "22" }[route - 1], nextStarted().getStringExtra("index"));
	}

	@Test
	public void rowsTellEachLegAndTheSummaryAddsUpTheRides() {
		// The fares 99, 160 and 150 add up to 409 cents, shown as $ 4.09.
		leg lrt = leg("train", "SK", "Sengkang LRT", "Rumbia LRT", "1.2", "99", "-");
		leg mrt = leg("train", "NS", "Ang Mo Kio MRT", "City Hall MRT", "9.5", "150", "-");
		mrt.setInt_names("Bishan MRT -> Newton MRT");
		routes(1, 1, Arrays.asList(Arrays.asList(
				leg("walk", "-", "Home", "Ang Mo Kio Int (54009)", "0.25", "0", "-"),
				leg("bus", "C1/54", "Ang Mo Kio Int (54009)", "Orchard Stn (09022)", "7.984", "160", "-"),
				leg("walk", "-", "Orchard Stn (09022)", "Sengkang LRT", "0.0004", "0", "-"), lrt,
				leg("walk", "-", "Rumbia LRT", "Ang Mo Kio MRT", "0.3", "0", "-"), mrt,
				leg("walk", "-", "City Hall MRT", "ION ORCHARD", "0.1", "0", "-"))));
		// Only route 0 is changed here, to 1 h 5 min with 2 transfers.
		Global.duration_hr.set(0, "1");
		Global.duration_min.set(0, "5");
		Global.transfers_no.set(0, "2");
		// The stop code in brackets becomes ", Bus Stop (09022)" in the row, and the service
		// "C1/54" shows as "#1/54".
		String bus = "Board on Bus Service #1/54, Alight at Orchard Stn, Bus Stop (09022), 6 stop(s) later.\nDistance: 7.984km\nFare: $ 1.60";
		String via = "Board from Ang Mo Kio MRT to City Hall MRT. Transit at Bishan MRT -> Newton MRT.\nDistance: 9.5km\nFare: $ 1.50";
		// The 0.0004 km walk shows without any distance.
		String[] texts = { "Walk 250m to Ang Mo Kio Int, Bus Stop (54009).", bus, "Walk to Sengkang LRT",
				"Board from Sengkang LRT to Rumbia LRT.\nDistance: 1.2km\nFare: $ 0.99", "Walk 300m to Ang Mo Kio MRT.", via,
				"Walk 100m to ION ORCHARD." };
		int[] icons = { R.drawable.walk100, R.drawable.bus100, R.drawable.walk100, R.drawable.lrt100, R.drawable.walk100,
				R.drawable.mrt100, R.drawable.walk100 };
		List<Activity> tabs = Arrays.asList(open(GoNavigation.class), open(GoNavigation_2.class));
		for (int t = 0; t < 2; t++) {
			Activity nav = tabs.get(t);
			ListView list = (ListView) nav.findViewById(R.id.list12);
			for (int i = 0; i < icons.length; i++) {
				View row = row(list, i);
				assertEquals(texts[i], text(row, R.id.txt));
				assertEquals(icons[i], image(row, R.id.icon));
				// only a bus row offers its arrival times
				assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.btn).getVisibility());
			}
			assertEquals("Journey Details 1 with 2 Transfer(s)", text(nav, R.id.editText1));
			assertEquals("Total Time: 1 hour 5 min", text(nav, R.id.sub1));
			// The rides add up to 7.984 + 1.2 + 9.5 = 18.684, which shows as 18.7.
			assertEquals("Total Distance: 18.7 km", text(nav, R.id.sub2)); // walks left out
			assertEquals("Total Fare: $ 4.09", text(nav, R.id.sub3));
			// Fastest Routes words two rows its own way
			texts[2] += ".";
			texts[3] = texts[3].replace("LRT to", "LRT Station to");
		}
	}

	@Test
	public void theMapDrawsTheLegsGeometryWithAPinWhereEachLegStarts() {
		// Geometry is a "lon,lat" list joined by "@". Row 2, the train leg, is the one tapped.
		routes(1, 1, Arrays.asList(Arrays.asList(leg("walk", "-", "Home", "Stop (00001)", "0.1", "0", "103.80,1.30@103.81,1.31"),
				leg("bus", "54", "Stop (00001)", "Stop (00002)", "2", "100", "103.81,1.31@-,-@103.83,1.33"),
				leg("train", "NS", "A MRT", "B MRT", "2", "100", "-,-@103.85,1.35"))));
		Activity nav = open(GoNavigation_2.class);
		ListView list = (ListView) nav.findViewById(R.id.list12);
		list.performItemClick(row(list, 2), 2, 2);
		AppDriver.open(DrawRoute.class, nextStarted());

		// a "-" point repeats the one before it
		String[] points = { "103.80,1.30", "103.81,1.31", "103.81,1.31", "103.81,1.31", "103.83,1.33", "103.83,1.33",
				"103.85,1.35" };
		// Points are read as longitude,latitude. The train's leading "-" repeats the bus's last
		// point, so a "-" carries across legs; 7 points give 21 vertex values.
		List<String> routing = new ArrayList<String>();
		for (map.RouteRecord point : Global.routing)
			routing.add(point.getLongitude() + "," + point.getLatitude());
		assertEquals(Arrays.asList(points), routing);
		assertEquals(points.length * 3, map.VGoPolyline.getRoadVertices().length);
		assertEquals(Arrays.asList(R.drawable.a_flag, R.drawable.bus_pin, R.drawable.mrt_pin, R.drawable.b_flag),
				RouteDetailsTest.icons());
		// The pins stand at each leg's first point: the A flag at the walk's start, the bus pin at
		// 103.81, the train pin at the repeated 103.83 point, and the B flag at the last point.
		double[] lons = { 103.80, 103.81, 103.83, 103.85 };
		for (int i = 0; i < lons.length; i++)
			assertEquals(lons[i], OpenGLRenderer.mIconList.get(i).getLon(), 1e-9);
		// the map opens at the start of the tapped leg
		float x = OpenGLRenderer.tempCameraX, y = OpenGLRenderer.tempCameraY;
		OpenGLRenderer.zoomToLonLat(103.83, 1.33, 18);
		assertEquals(x, OpenGLRenderer.tempCameraX, 0);
		assertEquals(y, OpenGLRenderer.tempCameraY, 0);
	}

	@Test
	public void specialServicesAreMarkedOnTheirRowAndOnTheArrivalTimes() {
		leg shared = leg("bus", "10/12/14", "Ang Mo Kio Int (54009)", "Blk 406 (54241)", "1", "90", "-");
		// Agency and special flags are comma lists matching the "/" services. Only "Y" gains a
		// "^", as the lowercase "n" shows.
		shared.setAgency("1,2,1");
		shared.setSvcSpecial("N,Y,n");
		leg plain = leg("bus", "54", "Blk 406 (54241)", "Toa Payoh Int (52009)", "3", "110", "-");
		for (leg leg : Arrays.asList(shared, plain))
			leg.processSvcSpecial(); // as H2GActivity reads each leg
		assertEquals("10/12^/14", shared.getService());
		routes(1, 1, Arrays.asList(Arrays.asList(leg("walk", "-", "Home", "Ang Mo Kio Int (54009)", "0.1", "0", "-"), shared, plain)));

		Activity nav = open(GoNavigation_2.class);
		ListView list = (ListView) nav.findViewById(R.id.list12);
		// The hyperlink shows on the row whose leg has a special service, and stays hidden on the
		// plain leg.
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.hyperlink).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.hyperlink).getVisibility());
		row(list, 1).findViewById(R.id.btn).performClick();
		Intent asked = nextStarted();
		// The extras carry the leg's from-name, the services split on "/" with the mark kept, and
		// the agencies split on ",".
		assertEquals("Ang Mo Kio Int (54009)", asked.getStringExtra("destination"));
		assertArrayEquals(new String[] { "10", "12^", "14" }, asked.getStringArrayExtra("bus_services"));
		assertArrayEquals(new String[] { "1", "2", "1" }, asked.getStringArrayExtra("agency"));
		BusArrivingTime times = AppDriver.open(BusArrivingTime.class, asked);
		assertEquals(View.VISIBLE, times.findViewById(R.id.relativeLayoutSpcSvc).getVisibility());
		assertTrue(text(times, R.id.spcSvcText).startsWith("^ Please refer to its operating details"));

		row(list, 2).findViewById(R.id.btn).performClick();
		times = AppDriver.open(BusArrivingTime.class, nextStarted());
		assertEquals("Bus Stop Code 54241", text(times, R.id.bus_stop_code));
		// With no special service, the panel is GONE rather than INVISIBLE.
		assertEquals(View.GONE, times.findViewById(R.id.relativeLayoutSpcSvc).getVisibility());
	}

	/**
	 * The test thread writes this field and the server's handler thread reads it, hence volatile.
	 */
	static volatile String batReply;

	@Test
	public void theBusArrivalReplyIsReadIntoTheRow() throws Exception {
		// Port 0 lets the system pick a free port. The handler replies 200 with batReply as UTF-8
		// and its exact byte length.
		HttpServer bat = HttpServer.create(new InetSocketAddress(System.getProperty("stubs.address", "127.0.0.1"), 0), 0);
		bat.createContext("/", exchange -> {
			byte[] body = batReply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		bat.start();
		// The URL is saved so that the finally block can restore it even when an assertion fails.
		String service = Global.NEW_BAT_URL;
		try {
			Global.NEW_BAT_URL = "http://" + System.getProperty("stubs.address", "127.0.0.1") + ":" + bat.getAddress().getPort() + "/";
			Global.isMidnightHour = false;
			BusArrivingTime times = AppDriver.open(BusArrivingTime.class, new Intent()
					.putExtra("destination", "Ang Mo Kio Int (54009)").putExtra("bus_services", new String[] { "54" })
					.putExtra("agency", new String[] { "1" }));
			ListView list = (ListView) times.findViewById(R.id.bus_list);
			String[] loads = { "Seats Available", "standing available", "Limited Standing", "Full" };
			int[] icons = { R.drawable.bat_green, R.drawable.bat_amber, R.drawable.bat_red, android.R.color.transparent };
			for (int i = 0; i < loads.length; i++) {
				// Pass i sends "i mins" with loads[i] and feature WAB for the next bus, and "1i
				// mins" with loads[3-i] and an empty feature for the one after. For i = 1 that is
				// "1 mins" with standing available and "11 mins" with Limited Standing.
				batReply = "{\"resultCode\": 0, \"services\": [{\"nextBus\": {\"time\": \"" + i + " mins\", \"load\": \""
						+ loads[i] + "\", \"feature\": \"WAB\"}, \"subBus\": {\"time\": \"1" + i + " mins\", \"load\": \""
						+ loads[3 - i] + "\", \"feature\": \"\"}}]}";
				View row = refresh(list, 0);
				assertEquals(i + " mins", text(row, R.id.txtNextBus));
				assertEquals("Next: 1" + i + " mins", text(row, R.id.txtSubsequentBus));
				// The loads map to green, amber, red and then transparent for Full, and the
				// lowercase "standing available" still maps to amber.
				assertEquals(icons[i], image(row, R.id.ivNextBusLoad));
				assertEquals(icons[3 - i], image(row, R.id.ivSubsequentBusLoad));
				assertEquals(R.drawable.icon_wheelchair, image(row, R.id.ivNextBusFeature));
				assertEquals(android.R.color.transparent, image(row, R.id.ivSubsequentBusFeature));
			}
			// refused, or no bus in the reply: the row keeps its times
			for (String refused : new String[] { "{\"resultCode\": 1, \"services\": []}", "{\"resultCode\": 0, \"services\": []}" }) {
				batReply = refused;
				ShadowToast.reset();
				// "3 mins" is left over from the last pass (i = 3); each bad reply keeps it and
				// shows the toast.
				assertEquals("3 mins", text(refresh(list, 0), R.id.txtNextBus));
				assertEquals("BAT Service Unavailable", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			Global.NEW_BAT_URL = service;
			bat.stop(0);
		}
		// the stand-in knows no service 7 at this stop
		AppDriver.startServices();
		BusArrivingTime times = AppDriver.open(BusArrivingTime.class, new Intent()
				.putExtra("destination", "Ang Mo Kio Int (54009)").putExtra("bus_services", new String[] { "7" })
				.putExtra("agency", new String[] { "1" }));
		ShadowToast.reset();
		// With no reply for service 7, the row's time stays empty and the toast still appears.
		assertEquals("", text(refresh((ListView) times.findViewById(R.id.bus_list), 0), R.id.txtNextBus));
		assertEquals("BAT Service Unavailable", ShadowToast.getTextOfLatestToast());
	}
}
