/*
 * Checks the app's start: the main screen's title, buttons, announcement and banner; which
 * provider it registers location updates on, and that they are removed on destroy; and how the
 * splash screen handles a refused location permission.
 */
package v3.h2g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsTheMainScreenWithItsAnnouncement() {
		H2GActivity main = AppDriver.startApp();
		assertEquals("How2Go", ((TextView) main.findViewById(R.id.application_title)).getText().toString());
		// Every listed button must have some text.
		for (int id : new int[] { R.id.btnStart, R.id.btnEnd, R.id.btnGo, R.id.btnLoc, R.id.btnAdv, R.id.btnMap })
			assertTrue(((Button) main.findViewById(id)).getText().length() > 0);
		assertEquals(Global.ANNOUNCEMENT,
				((TextView) main.findViewById(R.id.footNoteContent)).getText().toString());
		// The banner layout must hold exactly one child.
		assertEquals(1, ((android.widget.RelativeLayout) main.findViewById(R.id.bannerRL)).getChildCount());
	}

	/** The main screen listens by network, or by GPS where it is the only provider; it stops at its end. */
	@Test
	public void mainScreenListensForFixesOnceAndStopsAtItsEnd() {
		AppDriver.startServices();
		AppDriver.grantLocation(AppDriver.LAT, AppDriver.LON);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		for (boolean network : new boolean[] { true, false }) {
			// With network enabled, the listener goes on the network provider; with it disabled,
			// it goes on GPS.
			shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
			ActivityController<H2GActivity> main = Robolectric.buildActivity(H2GActivity.class).setup();
			assertEquals(1, shadowOf(manager)
					.getLocationUpdateListeners(network ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER).size());
			main.pause().stop().destroy();
			// Zero is counted across all providers, so nothing at all may stay registered.
			assertEquals(0, shadowOf(manager).getLocationUpdateListeners().size());
		}
	}

	@Test
	public void refusedPermissionIsAskedAgainUntilRefusedForGoodAndTheSplashWaits() throws Exception {
		How2Go splash = Robolectric.buildActivity(How2Go.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);

		// the phone's answers: the user refuses, and is asked again; then refuses for good, which
		// the phone answers at once from then on, so the app does not ask again
		for (boolean askAgain : new boolean[] { true, false }) {
			// The rationale flag decides the outcome: true means the user may be asked again,
			// false means refused for good.
			shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(
					Manifest.permission.ACCESS_FINE_LOCATION, askAgain);
			Intent answer = new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
							new int[] { PackageManager.PERMISSION_DENIED });
			// The platform delivers permission answers through this Activity method. It is called
			// by reflection with the request code and an Intent holding the names and results.
			ReflectionHelpers.callInstanceMethod(Activity.class, splash, "dispatchRequestPermissionsResult",
					ClassParameter.from(int.class, asked.requestCode), ClassParameter.from(Intent.class, answer));
			// A new request object means the app asked again, and the same object means it did
			// not.
			assertEquals(askAgain, asked != shadow.getLastRequestedPermission());
			asked = shadow.getLastRequestedPermission();
		}
		// The wait gives the splash time to move on. Every intent it has started must have no
		// component set.
		Thread.sleep(3500);
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			assertNull(started.getComponent());
	}
}
