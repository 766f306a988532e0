/*
 * Splash screen that first makes sure fine location permission is granted. It then waits about
 * three seconds on a background thread before closing itself and opening H2GActivity. When the
 * permission is missing, onCreate only sends the request, and the timer starts from
 * onRequestPermissionsResult once the permission is granted.
 */
package v3.h2g;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class How2Go extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 3000; // time to display the splash screen in ms
	private int PERMISSION_ACCESS_FINE_LOCATION = 0;
	private static SessionManagement session;

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		session = new SessionManagement(getApplicationContext());
		
		final View view = getWindow().findViewById(android.R.id.title);
		if (view != null) {
			((View) view.getParent()).setBackgroundColor(Color.WHITE);
		}
		setTitle("");

		setContentView(R.layout.activity_splash);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The second call replaces the first, so the requested orientation ends as NOSENSOR.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		if (checkForUserGrantedPermissions()) {
			startSplashTimer();
		}

	}

	/**
	 * Returns true only when the permission is already granted. Otherwise it sends the request and
	 * returns false, and the answer arrives later in onRequestPermissionsResult.
	 */
	private boolean checkForUserGrantedPermissions() {

		int fine_location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		
		if (fine_location != PackageManager.PERMISSION_GRANTED) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						PERMISSION_ACCESS_FINE_LOCATION);
			} else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
						PERMISSION_ACCESS_FINE_LOCATION);
			}
		} else {
			return true;
		}
		return false;
	}

	private void startSplashTimer() {
		// thread for displaying the SplashScreen
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Counts in 100 ms steps, so a 3000 ms splash takes 30 sleeps; waited only
					// grows while _active is true.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {

				} finally {
					// In finally, so an interrupt still closes the splash and starts the next
					// activity.
					finish();
					Intent intent = new Intent(How2Go.this, H2GActivity.class);
					startActivity(intent);
				}
			}
		};

		splashThread.start();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// A denial leads back into another permission request while the system may still ask the
		// user. A denial for good (no rationale left to show) is answered at once, so it is not
		// asked again, and the splash waits.
		boolean deniedForGood = grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (!deniedForGood && checkForUserGrantedPermissions()) {
			startSplashTimer();

		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
