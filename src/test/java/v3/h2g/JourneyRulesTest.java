/*
 * Checks how the app reads the route reply, picks a departure time by the clock, keeps its search
 * history, shows addresses, and retries empty replies, using JourneyTest's helpers to drive the
 * main screen and its pickers. Network traffic is watched and shaped by Wire, a ResponseCache set
 * as the JVM default. Wire records each matching URL, can answer a set number of requests with an
 * empty body, and can rewrite the network's reply. The default cache, the default time zone and
 * the static Global fields are shared by the whole process, so restore() puts the cache and zone
 * back after each test.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static v3.h2g.JourneyTest.go;
import static v3.h2g.JourneyTest.mainScreen;
import static v3.h2g.JourneyTest.openPicker;
import static v3.h2g.JourneyTest.pick;
import static v3.h2g.JourneyTest.rows;
import static v3.h2g.JourneyTest.search;
import static v3.h2g.JourneyTest.tap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.SecureCacheResponse;
import java.net.URI;
import java.net.URLConnection;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

/**
 * The rules that jobs 2 to 5 rest on: the route reply read by position, the night-hours departure
 * time, the history's three lists, acronyms and title-casing, the retries on an empty reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealTabActivity.class, TabShadows.TabActivityManager.class })
public class JourneyRulesTest {

	// JUnit builds a new instance for each test, so this holds the zone from before the test
	// changed it.
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restore() {
		ResponseCache.setDefault(null);
		TimeZone.setDefault(zone);
	}

	@Test
	public void routeReplyIsReadByPositionIntoGlobal() {
		H2GActivity main = mainScreen();
		pick(main, R.id.btnStart, "novena", 0);
		pick(main, R.id.btnEnd, "bugis", 0);
		// A Wire with no empty replies and no edit only records URLs; each request still reaches
		// the network.
		Wire wire = new Wire("get_otp_route", 0);
		assertNotNull(go(main));

		// the same reply, read by element name
		ResponseCache.setDefault(null);
		Document reply = XMLfunctions.XMLfromString(Http.executeHttpGet(wire.urls.get(0)));
		NodeList itineraries = reply.getElementsByTagName("itinerary");
		assertEquals(String.valueOf(itineraries.getLength()), Global.totalRoutes);
		assertEquals(text(reply.getDocumentElement(), "fastest_count"), Global.fastestAmount);
		assertEquals(4, itineraries.getLength());
		assertEquals("Novena Square", Global.start_location);
		assertEquals("Bugis Junction", Global.end_location);
		List<ArrayList<leg>> legs = Arrays.asList(Global.legs1, Global.legs2, Global.legs3, Global.legs4);
		for (int i = 0; i < itineraries.getLength(); i++) {
			Element it = (Element) itineraries.item(i);
			// The reply gives hours with a fraction, while the app keeps whole hour and minute
			// strings; 1.25 hours is 75 minutes, "1" and "15", so a half-minute tolerance is
			// allowed.
			assertEquals(Double.parseDouble(text(it, "duration")) * 60,
					Integer.parseInt(Global.duration_hr.get(i)) * 60 + Integer.parseInt(Global.duration_min.get(i)), 0.5);
			assertEquals(Double.parseDouble(text(it, "distance")), Double.parseDouble(Global.totalDistance.get(i)), 0.05);
			assertEquals(text(it, "transfers"), Global.transfers_no.get(i));
			assertEquals(text(it, "fare"), Global.fare.get(i));
			NodeList legList = it.getElementsByTagName("leg");
			assertEquals(legList.getLength(), legs.get(i).size());
			for (int k = 0; k < legList.getLength(); k++) {
				Element l = (Element) legList.item(k);
				Element from = (Element) l.getElementsByTagName("from").item(0);
				Element to = (Element) l.getElementsByTagName("to").item(0);
				leg read = legs.get(i).get(k);
				// The app's service is compared with every '^' removed.
				assertEquals(Arrays.asList(text(l, "service"), text(l, "mode"), text(l, "distance"), text(l, "stops"),
						text(l, "fare"), text(l, "geometry"), text(from, "name"), text(to, "name"), text(to, "lon"),
						text(to, "lat")),
						Arrays.asList(read.service.replace("^", ""), read.mode, read.leg_distance, read.no_of_stops,
								read.leg_fare, read.line_geom, read.from_leg_name, read.to_leg_name, read.to_lon,
								read.to_lat));
			}
		}

		// a whole number of hours comes without a point
		new Wire("get_otp_route", 0).edit = WHOLE_HOURS;
		assertNotNull(go(main));
		assertEquals("2 hour 0 min", Global.duration_hr.get(0) + " hour " + Global.duration_min.get(0) + " min");

		// a start the service names with a space in front keeps its words
		new Wire("get_otp_route", 0).edit = r -> r.replaceFirst("<origin><name>", "<origin><name> ");
		assertNotNull(go(main));
		assertEquals(" Novena Square", Global.start_location);
	}

	/** The first itinerary's duration as "2", two hours with no point. */
	static final UnaryOperator<String> WHOLE_HOURS = reply -> reply.replaceFirst("<duration>[^<]*<", "<duration>2<");

	@Test
	public void nightHoursAskForSevenOClockAndWarn() {
		H2GActivity main = mainScreen();
		pick(main, R.id.btnStart, "amk hub", 0);
		pick(main, R.id.btnEnd, "238801", 0);
		Wire wire = new Wire("get_otp_route", 0);
		// 00:30 and 06:30 go as they are (the minute may turn while the test runs)
		String[] sent = { "003", "0700", "0700", "063" };
		// At 01:30 and 05:30 the night window applies: 0700 is sent and one more warning is shown
		// each time.
		int[] hours = { 0, 1, 5, 6 };
		for (int i = 0; i < hours.length; i++) {
			// zoneAt shifts the default zone so the clock now reads hour:30.
			TimeZone.setDefault(zoneAt(hours[i], 30));
			// Warnings are counted before each search so those from earlier rounds are left out.
			int before = warnings();
			assertNotNull(go(main));
			// The request URL is percent-encoded, so the tags around travel_time appear as %3E and
			// %3C.
			Matcher time = Pattern.compile("travel_time%3E(\\d{4})%3C").matcher(wire.urls.get(i));
			assertTrue(time.find() && time.group(1).startsWith(sent[i]));
			assertEquals(hours[i] == 1 || hours[i] == 5 ? before + 1 : before, warnings());
		}
	}

	@Test
	public void historyKeepsNameCodeAndPlaceInStep() {
		String novena = "238 Thomson Road, Novena Square, Singapore 307683";
		String bishan = "9 Bishan Place, Junction 8, Singapore 579837";
		H2GActivity main = mainScreen();
		pick(main, R.id.btnStart, "novena", 0);
		pick(main, R.id.btnEnd, "bishan place", 0);
		go(main);
		// from where the phone stands to Novena Square out of the history: nothing new to keep
		tap(main, openPicker(main, R.id.btnStart), 0);
		Activity picker = openPicker(main, R.id.btnEnd);
		// The picker lists "Current Location" and then the first search's two places from the
		// history.
		assertEquals(Arrays.asList("Current Location", bishan, novena), rows(picker));
		tap(main, picker, 2);
		// A history pick restores that place's coordinates into Global.
		assertEquals("1.32,103.8436", Global.end_postalcode);
		go(main);

		SessionManagement session = new SessionManagement(main);
		// The history is three strings kept in step, each entry followed by "---"; entry i of the
		// names, codes and coordinates is the same place.
		assertEquals(bishan + "---" + novena + "---", session.getHistoryList());
		assertEquals("579837---307683---", session.getHistoryPostalCodeList());
		assertEquals("1.3503,103.8488---1.32,103.8436---", session.getHistoryLonLatList());
		tap(main, openPicker(main, R.id.btnStart), 2);
		assertEquals(novena, JourneyTest.text(main, R.id.btnStart));
		assertEquals("1.32,103.8436", Global.start_postalcode);
	}

	@Test
	public void acronymsExpandAndAddressesAreTitleCased() {
		H2GActivity main = mainScreen();
		List<String> orchardRoad = Arrays.asList("290 Orchard Road, Paragon, Singapore 238859",
				"313 Orchard Road, 313@Somerset, Singapore 238895", "68 Orchard Road, Plaza Singapura, Singapore 238839",
				"Orchard Road, The Istana, Singapore 238823");
		// Both pickers run the same checks.
		for (int button : new int[] { R.id.btnStart, R.id.btnEnd }) {
			Activity picker = openPicker(main, button);
			search(picker, "ttsh");
			assertEquals(Arrays.asList("11 Jalan Tan Tock Seng, Tan Tock Seng Hospital, Singapore 308433"), rows(picker));
			search(picker, "orchard road");
			assertEquals(orchardRoad, rows(picker));
			// a bus stop whose road the service gives empty shows as it is
			search(picker, "54009");
			// Global.bus holds the rows on show, so emptying the road name changes the row text at
			// once.
			Global.bus.get(0).roadname = "";
			assertEquals(Arrays.asList("54009-Ang Mo Kio Int | "), rows(picker));
		}
	}

	@Test
	public void emptyRepliesAreAskedAgainThreeTimes() {
		H2GActivity main = mainScreen();
		// The first three address replies are empty, so the fourth request is the one that lists
		// the result.
		Wire wire = new Wire("address_search", 3);
		Activity end = openPicker(main, R.id.btnEnd);
		search(end, "novena");
		assertEquals(4, wire.urls.size());
		assertEquals(Arrays.asList("238 Thomson Road, Novena Square, Singapore 307683"), rows(end));
		tap(main, end, 0);
		// With four empty replies the app stops after four requests and shows the failure message.
		wire = new Wire("address_search", 4);
		Activity start = openPicker(main, R.id.btnStart);
		search(start, "bishan place");
		assertEquals(4, wire.urls.size());
		assertEquals("Search failed! Please try again",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Removing the hook lets the same search succeed so the start can be picked.
		ResponseCache.setDefault(null);
		search(start, "bishan place");
		tap(main, start, 0);

		// Routing gives up the same way after four empty replies: go returns null and a toast is
		// shown.
		wire = new Wire("get_otp_route", 4);
		assertNull(go(main));
		assertEquals("Routing Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(4, wire.urls.size());
		wire = new Wire("get_otp_route", 3);
		assertNotNull(go(main));
		assertEquals(4, wire.urls.size());
	}

	/** How many night-hours warnings have been shown. */
	private static int warnings() {
		// ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly; only dialogs
		// with the exact warning text are counted.
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && ("Bus service is not in operation now. "
					+ "The results are based on travel at 0700 hours on a weekday.").equals(
							String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				n++;
		return n;
	}

	private static String text(Element e, String tag) {
		// Takes the first element with that tag at any depth below e.
		return e.getElementsByTagName(tag).item(0).getTextContent();
	}

	/** A time zone in which the clock now shows hour:minute. */
	private static TimeZone zoneAt(int hour, int minute) {
		// Minutes since midnight UTC; for example, 600 at 10:00 UTC.
		int utc = (int) (System.currentTimeMillis() / 60000 % 1440);
		// For 01:30 at 600: 90 - 600 = -510, floorMod gives 930, which is over 720 and becomes
		// -510, so the zone is "GMT-08:30".
		int offset = Math.floorMod(hour * 60 + minute - utc, 1440);
		// This keeps the offset within -720 to 720 minutes.
		if (offset > 720)
			offset -= 1440;
		return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60));
	}

	/**
	 * The JVM's HTTP cache hook, placed between the app and the stand-in: it notes each request
	 * whose URL holds a given text, and answers the first few of them with an empty body, as a
	 * server under strain may; after those, with the stand-in's reply passed through edit, if set.
	 */
	static final class Wire extends ResponseCache {
		/**
		 * Requests arrive from the app's background threads, so the list is synchronized, as is
		 * get.
		 */
		final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
		private final String part;
		/**
		 * The number of matching requests still to be answered with an empty body; it counts down
		 * to zero.
		 */
		private int empty;
		/**
		 * When null, replies pass through untouched once the empty ones are used up.
		 */
		UnaryOperator<String> edit;

		Wire(String part, int empty) {
			this.part = part;
			this.empty = empty;
			// Each new Wire replaces any earlier one as the JVM-wide default.
			ResponseCache.setDefault(this);
		}

		@Override
		public synchronized CacheResponse get(URI uri, String method, Map<String, List<String>> headers)
				throws IOException {
			// Requests that don't match are neither recorded nor answered here.
			if (!uri.toString().contains(part))
				return null;
			urls.add(uri.toString());
			if (empty == 0 && edit == null)
				return null;
			byte[] body = new byte[0];
			if (empty > 0)
				empty--;
			else {
				// The genuine reply is fetched on a connection with caches off, so this hook is
				// not consulted again for it.
				URLConnection standIn = uri.toURL().openConnection();
				standIn.setUseCaches(false);
				// Reached only when empty is zero, and then edit is non-null because of the check
				// above.
				body = edit.apply(new String(standIn.getInputStream().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			}
			byte[] reply = body;
			// The app's URLs are https, so the reply is given as a SecureCacheResponse.
			return new SecureCacheResponse() {
				@Override
				public Map<String, List<String>> getHeaders() {
					Map<String, List<String>> headers = new HashMap<String, List<String>>();
					// The status line is stored under the null key, the form HttpURLConnection
					// reads the response code from.
					headers.put(null, Arrays.asList("HTTP/1.1 200 OK"));
					return headers;
				}

				@Override
				public InputStream getBody() {
					return new ByteArrayInputStream(reply);
				}

				@Override
				public String getCipherSuite() {
					return "TLS_AES_128_GCM_SHA256";
				}

				@Override
				public List<Certificate> getLocalCertificateChain() {
					return null;
				}

				@Override
				public List<Certificate> getServerCertificateChain() throws SSLPeerUnverifiedException {
					// There is no peer, so both peer queries throw.
					throw new SSLPeerUnverifiedException("no server");
				}

				@Override
				public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
					throw new SSLPeerUnverifiedException("no server");
				}

				@Override
				public Principal getLocalPrincipal() {
					return null;
				}
			};
		}

		@Override
		public CacheRequest put(URI uri, URLConnection connection) {
			// Nothing from the network is stored, so each request is seen by get.
			return null;
		}
	}
}
