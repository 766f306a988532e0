package v3.h2g;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import stubserver.StubServer;

/**
 * Plays the phone's part for the tests and the start command: the stand-in services, the
 * location permission and fix, and waiting for the app's background work.
 */
public class AppDriver {

	/** Raffles Place, where the test phone stands. */
	public static final double LAT = 1.2840, LON = 103.8514;

	public static void startServices() {
		StubServer.start();
	}

	public static void grantLocation(double lat, double lon) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/**
	 * Runs the main looper until the condition holds, as background tasks post their results; fails
	 * after 30 s of real time (SystemClock is Robolectric's and stands still).
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.nanoTime() + 30000000000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.nanoTime() - end > 0)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the app started, once it has started one. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds the activity that an intent of the app names, as the phone would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		return controller.get();
	}

	/** From the launcher: the splash, then the main screen with its announcement loaded. */
	public static H2GActivity startApp() {
		startServices();
		grantLocation(LAT, LON);
		Robolectric.buildActivity(How2Go.class).setup();
		H2GActivity main = open(H2GActivity.class, nextStarted());
		TextView footNote = (TextView) main.findViewById(R.id.footNoteContent);
		waitUntil(() -> footNote.getText().length() > 0);
		return main;
	}
}
