/*
 * Drives the main trip-planning screen. The user picks a start and an end in child screens that
 * return a place name and a "lonlat" string, and the Go action sends those two strings to an HTTP
 * route service. The XML reply is parsed into up to four itineraries held in Global, and the
 * navigation screen then opens. onActivityResult fills the origin and destination fields that
 * RequestTask reads, and the swap action exchanges them together with the matching Global values
 * so each pair stays in step. getGPSLocation supplies the device position, and its listener turns
 * on the accelerometer and magnetometer after the first fix so a compass heading reaches the map
 * renderer. A second background task fetches an announcement for the footnote.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.exception.ClosingLandingPageFailed;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Calendar;

import map.OpenGLRenderer;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the Main Page of H2GActivity without using fragments
 */

public class H2GActivity extends Activity {

	/**
	 * Shared by both background tasks: each task's onPreExecute stores a new dialog here, and its
	 * onPostExecute, or onActivityResult, dismisses the one currently held.
	 */
	private ProgressDialog mProgressDialog;
	protected Button btnStart;
	protected Button btnEnd;
	protected Button viewMap;
	protected Button btnLoc;
	protected Button go;
	private TextView imgSwap;

	private Bundle mBundle = new Bundle();
	private int listnum = 0;
	/**
	 * Value RequestTask sends as the route origin. It holds the picker's "lonlat" extra, or
	 * "lat,lon" built from Global.current_lat and Global.current_lon when the start is Current
	 * Location. Go shows a prompt instead of routing while it is null.
	 */
	private String postalcode_origin = null;
	/**
	 * Destination counterpart of postalcode_origin, filled from request code 2 and checked by Go
	 * in the same way.
	 */
	private String postalcode_destination = null;
	/**
	 * Set to the same string as postalcode_origin and Global.start_postalcode, and swapped
	 * together with them.
	 */
	private String lonlat_origin = null;
	private String lonlat_destination = null;

	Location myGPSLocation;
	/**
	 * When true, the chosen start is left out of the saved history. It is static, so it holds the
	 * last value across instances of this screen.
	 */
	private static boolean isStartBusStop;
	private static boolean isEndBusStop;
	private String text_start;
	private String text_end;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	String stringStart = "";
	String stringEnd = "";
	String stringHistory = "";
	/**
	 * Replaced by the result of split in the Go handler, so the 200-slot size only applies before
	 * the first search.
	 */
	String[] stringHistoryArray = new String[200];
	String stringHistoryPostalCode = "";
	String[] stringHistoryPostalCodeArray = new String[200];
	String stringHistoryLonLat = "";
	String[] stringHistoryLonLatArray = new String[200];
	int stringHistoryArrayIndex;
	int stringHistoryPostalCodeArrayIndex;
	int stringHistoryLonLatArrayIndex;
	/**
	 * Static session store for the three parallel history strings and the first-run state.
	 */
	private static SessionManagement session;

	/**
	 * Counts the empty-reply retries in find. RequestTask resets it before the first request, and
	 * find resets it once Global.MAX_RETRIES is reached.
	 */
	private int searchFailIncrement = 0;

	protected SensorManager mSensorManager;
	protected Sensor sensorAccelerometer;
	protected Sensor sensorMagneticField;
	protected SensorEventListener mSensorEventListener;
	/**
	 * Set by the location listener on the first fix and cleared when the sensors are unregistered,
	 * so a listener is never registered twice.
	 */
	private boolean isListenerRegistered = false;
	/**
	 * The sensor buffers below are allocated in onCreate with sizes 3, 3, 9, 9 and 3, matching
	 * what getRotationMatrix and getOrientation expect.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	protected LocationManager mLocationManager;
	protected static final String PROVIDER_NAME = LocationManager.GPS_PROVIDER;

	protected SampleLocationListener mLocationListener;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items are matched by title text, ignoring case. Any item reports true as handled,
		// even one that matches neither title.
		if (item.getTitle().toString().equalsIgnoreCase("Bookmark"))
			startActivity(new Intent("v3.h2g.Bookmark"));
		if (item.getTitle().toString().equalsIgnoreCase("Info"))
			startActivity(new Intent("v3.h2g.Info"));
		return true;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Any progress dialog still showing is closed before the returned result is handled.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 comes from btnStart and code 2 from btnEnd. A RESULT_OK reply must carry
		// extras with a non-null StartLocation, because text_start is dereferenced below.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				text_start = data.getExtras().getString("StartLocation");
				isStartBusStop = data.getExtras().getBoolean("IsStartBusStop");
				Global.start_text = text_start;

				// For Current Location, a fresh fix is read first. If none exists, the Global
				// coordinates keep whatever they held, so a fix at 1.3 and 103.8 from earlier
				// would still give "1.3,103.8".
				if (text_start.equalsIgnoreCase("Current Location")) {
					myGPSLocation = getGPSLocation();
					if (myGPSLocation != null) {
						Global.current_lat = (float) myGPSLocation
								.getLatitude();
						Global.current_lon = (float) myGPSLocation
								.getLongitude();
					}
					postalcode_origin = Global.current_lat + ","
							+ Global.current_lon;
					Global.start_postalcode = lonlat_origin = Global.current_lat
							+ "," + Global.current_lon;
				} else {
					// The picker's "lonlat" extra is used unchanged for the query string, the
					// lonlat field and Global.start_postalcode.
					postalcode_origin = data.getExtras().getString("lonlat");
					Global.start_postalcode = lonlat_origin = data.getExtras()
							.getString("lonlat");
				}

				btnStart.setText(text_start);
				btnStart.setTextSize(13);

				Global.start_location = text_start;

			}
		}

		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				text_end = data.getExtras().getString("EndLocation");
				isEndBusStop = data.getExtras().getBoolean("IsEndBusStop");
				Global.end_text = text_end;

				// Same flow as the start branch, writing the destination fields and Global.end_*
				// values instead.
				if (text_end.equalsIgnoreCase("Current Location")) {
					myGPSLocation = getGPSLocation();
					if (myGPSLocation != null) {
						Global.current_lat = (float) myGPSLocation
								.getLatitude();
						Global.current_lon = (float) myGPSLocation
								.getLongitude();
					}
					postalcode_destination = Global.current_lat + ","
							+ Global.current_lon;
					Global.end_postalcode = lonlat_destination = Global.current_lat
							+ "," + Global.current_lon;
				} else {
					postalcode_destination = data.getExtras().getString(
							"lonlat");
					Global.end_postalcode = lonlat_destination = data
							.getExtras().getString("lonlat");
				}

				btnEnd.setText(text_end);
				btnEnd.setTextSize(13);

				Global.end_location = text_end;

			}
		}
	}

	private void initSensorManager() {
		// Each event overwrites only the three values of its own sensor. The rotation matrix is
		// then rebuilt from the latest pair of readings.
		mSensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {
				switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
					for (int i = 0; i < 3; i++) {
						valuesAccelerometer[i] = event.values[i];
					}
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					for (int i = 0; i < 3; i++) {
						valuesMagneticField[i] = event.values[i];
					}
					break;
				}

				// Until both sensors have reported, one buffer is still all zeros and
				// getRotationMatrix returns false, so no heading is sent before that.
				boolean success = SensorManager.getRotationMatrix(matrixR,
						matrixI, valuesAccelerometer, valuesMagneticField);

				if (success) {
					SensorManager.getOrientation(matrixR, matrixValues);

					// getOrientation puts the azimuth in radians at index 0, and it is passed to
					// the renderer in degrees: for example, -π/2 becomes -90.
					OpenGLRenderer.onOrientationChanged((float) Math
							.toDegrees(matrixValues[0]));

				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When isNewApp reports false, the session is initialised and the saved history is
		// cleared.
		session = new SessionManagement(getApplicationContext());
		Boolean is_new = session.isNewApp();
		if (!is_new) {
			session.initializeNewApp();
			session.clearHistoryList();
		}

		// The bookmark file holds one serialized list whose element 0 is the bookmark content and
		// element 1 the bookmark items. A missing or unreadable file is only logged, and the
		// Global bookmark lists keep their earlier values.
		ArrayList<ArrayList<?>> bookmarkLists = new ArrayList<ArrayList<?>>();
		try {

			FileInputStream openFileInput = this
					.openFileInput(Global.filename);
			ObjectInputStream ois = new ObjectInputStream(openFileInput);
			bookmarkLists = (ArrayList<ArrayList<?>>) ois.readObject();
			ois.close();

			Global.bookmark_content = (ArrayList<String>) bookmarkLists.get(0);
			Global.bookmark_items = (ArrayList<String>) bookmarkLists.get(1);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// One typeface is loaded here and applied to the title and every button below.
		final Typeface font = Typeface.createFromAsset(getAssets(),
				"font/helvetica.ttf");
		myGPSLocation = getGPSLocation();

		// The location listener registered by getGPSLocation uses these sensor fields. Its
		// callbacks run on the main thread only after onCreate returns, so the fields are set by
		// then.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];
		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];
		initSensorManager();

		Display display = getWindowManager().getDefaultDisplay();
		Global.screen_width = display.getWidth();
		Global.screen_height = display.getHeight();

		myGPSLocation = getGPSLocation();

		// The custom title feature must be requested before setContentView, and the title layout
		// is only installed if the request succeeded.
		final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.h2gmain);
		setTitle("How2Go");
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (customTitleSupported) {
			getWindow()
					.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		}

		TextView titleText = (TextView) findViewById(R.id.application_title);
		titleText.setTypeface(font);// chnge the font
		titleText.setText("How2Go"); // set your text here

		btnStart = (Button) findViewById(R.id.btnStart);
		btnStart.setTypeface(font); // chnge the font
		btnStart.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivityForResult(new Intent(
						"v3.h2g.Start_Destination"), 1);
			}
		});

		btnLoc = (Button) findViewById(R.id.btnLoc);
		btnLoc.setTypeface(font); // chnge the font
		// A long press opens the My Location context menu, and a tap opens the current-location
		// map. Both check myGPSLocation, which is the fix from the last getGPSLocation call rather
		// than a live value.
		registerForContextMenu(btnLoc);
		btnLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myGPSLocation == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							H2GActivity.this);
					alertDialogBuilder.setTitle("Invalid GPS");
					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Your Location Services(under Settings) may be turned off, or your current location does not allow you to secure a valid GPS signal. Alternatively, you may try restarting the App again.")
							.setCancelable(true)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// close this alert dialog
										}
									});
					alertDialogBuilder.show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							currentLocMap.class);
					startActivity(intent);
				}
			}
		});

		RelativeLayout tvLoc = (RelativeLayout) findViewById(R.id.tvLoc);
		registerForContextMenu(tvLoc);
		tvLoc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myGPSLocation == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							H2GActivity.this);
					alertDialogBuilder.setTitle("Invalid GPS");
					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Your Location Services(under Settings) may be turned off, or your current location does not allow you to secure a valid GPS signal. Alternatively, you may try restarting the App again.")
							.setCancelable(true)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// close this alert dialog
										}
									});
					alertDialogBuilder.show();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							currentLocMap.class);
					startActivity(intent);
				}
			}
		});

		// The button and the tvFind row both open the same Advanced screen.
		Button btnAdv = (Button) findViewById(R.id.btnAdv);
		btnAdv.setTypeface(font);
		btnAdv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivity(new Intent("v3.h2g.Advanced"));
			}
		});

		RelativeLayout tvFind = (RelativeLayout) findViewById(R.id.tvFind);
		tvFind.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivity(new Intent("v3.h2g.Advanced"));
			}
		});

		btnEnd = (Button) findViewById(R.id.btnEnd);
		btnEnd.setTypeface(font); // change the font
		btnEnd.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivityForResult(new Intent("v3.h2g.End_Destination"), 2);
			}
		});

		go = (Button) findViewById(R.id.btnGo);
		go.setTypeface(font); // change the font
		// The checks run in order: a needed but missing GPS fix, then a missing origin, then a
		// missing destination. Only the first failing check shows its dialog.
		go.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click

				if ((btnStart.getText().equals("Current Location") || btnEnd
						.getText().equals("Current Location"))
						&& myGPSLocation == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							H2GActivity.this);
					alertDialogBuilder.setTitle("Invalid GPS");
					// set dialog message
					alertDialogBuilder
							.setMessage(
									"Your Location Services(under Settings) may be turned off, or your current location does not allow you to secure a valid GPS signal. Alternatively, you may try restarting the App again.")
							.setCancelable(true)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int id) {
											// close this alert dialog
										}
									});
					alertDialogBuilder.show();
				} else if (postalcode_origin == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							H2GActivity.this);
					alertDialogBuilder.setTitle("Please enter your start location ");
					alertDialogBuilder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					alertDialogBuilder.show();
				} else if (postalcode_destination == null) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							H2GActivity.this);
					alertDialogBuilder.setTitle("Please enter your End location ");
					alertDialogBuilder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
					alertDialogBuilder.show();
				} else {
					// History is updated only when the two labels differ. Routing runs in both
					// cases.
					if (!btnStart.getText().toString().equals(btnEnd.getText().toString())) {

						stringHistory = session.getHistoryList();
						stringHistoryPostalCode = session
								.getHistoryPostalCodeList();
						stringHistoryLonLat = session.getHistoryLonLatList();

						// Each history is a single string joined by "---", with the newest entry
						// first. The three strings are parallel, so entry k of each describes the
						// same place.
						stringHistoryArray = stringHistory.split("---");
						stringHistoryPostalCodeArray = stringHistoryPostalCode
								.split("---");
						stringHistoryLonLatArray = stringHistoryLonLat
								.split("---");

						stringHistoryArrayIndex = stringHistoryArray.length;
						stringStart = btnStart.getText() + "";
						stringEnd = btnEnd.getText() + "";
						boolean startFound = false;
						boolean endFound = false;
						// Presence is checked against place names only, trimmed and ignoring case.
						for (int j = 0; j < stringHistoryArray.length; j++) {
							if (stringHistoryArray[j].trim()
									.equalsIgnoreCase(stringStart.trim()))
								startFound = true;
							if (stringHistoryArray[j].trim()
									.equalsIgnoreCase(stringEnd.trim()))
								endFound = true;
						}
						// Locals shadow the fields, so the prepends below build new strings and
						// the fields keep the values read from the session.
						String stringHistory = H2GActivity.this.stringHistory;
						String stringHistoryPostalCode = H2GActivity.this.stringHistoryPostalCode;
						String stringHistoryLonLat = H2GActivity.this.stringHistoryLonLat;

						// Current Location and bus stops are never recorded. The start is
						// prepended before the end, so with history "A", start "C" and end "D" the
						// result is "D---C---A". Global.roadStart and Global.roadEnd must be set
						// when a place is recorded.
						if (!startFound && !stringStart.equals("Current Location")
								&& isStartBusStop == false) {
							stringHistory = stringStart + "---"
									+ stringHistory;
							stringHistoryPostalCode = Global.roadStart.postalcode
									+ "---" + stringHistoryPostalCode;
							stringHistoryLonLat = Global.roadStart.latitude
									+ "," + Global.roadStart.longitude + "---"
									+ stringHistoryLonLat;
						}
						if (!endFound && !stringEnd.equals("Current Location")
								&& isEndBusStop == false) {
							stringHistory = stringEnd + "---" + stringHistory;
							stringHistoryPostalCode = Global.roadEnd.postalcode
									+ "---" + stringHistoryPostalCode;
							stringHistoryLonLat = Global.roadEnd.latitude
									+ "," + Global.roadEnd.longitude + "---"
									+ stringHistoryLonLat;
						}

						session.createHistoryList(stringHistory);
						session.createHistoryPostalCodeList(stringHistoryPostalCode);
						session.createHistoryLonLatList(stringHistoryLonLat);
					}

					// Cleared before each search. RequestTask sets it again when the local hour is
					// 1 to 5.
					Global.isMidnightHour = false;
					new RequestTask().execute(1);
				}
			}
		});

		imgSwap = (TextView) findViewById(R.id.tvSwap);
		// Exchanges every start/end pair together: the labels, the query strings, the lonlat
		// strings, the Global road objects, the bus-stop flags, and the Global texts and postal
		// codes.
		imgSwap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String temp = btnStart.getText().toString();
				btnStart.setText(btnEnd.getText());
				btnEnd.setText(temp);

				temp = postalcode_origin;
				postalcode_origin = postalcode_destination;
				postalcode_destination = temp;

				temp = lonlat_origin;
				lonlat_origin = lonlat_destination;
				lonlat_destination = temp;

				LocationFinder temp_loc = Global.roadStart;
				Global.roadStart = Global.roadEnd;
				Global.roadEnd = temp_loc;

				boolean temp_bus = isStartBusStop;
				isStartBusStop = isEndBusStop;
				isEndBusStop = temp_bus;

				temp = Global.start_text;
				Global.start_text = Global.end_text;
				Global.end_text = temp;

				temp = Global.start_postalcode;
				Global.start_postalcode = Global.end_postalcode;
				Global.end_postalcode = temp;
			}
		});

		viewMap = (Button) findViewById(R.id.btnMap);
		viewMap.setTypeface(font); // change the font
		viewMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivity(new Intent("v3.h2g.ViewMap"));
			}
		});

		RelativeLayout tvMap = (RelativeLayout) findViewById(R.id.tvMap);
		tvMap.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Perform action on click
				startActivity(new Intent("v3.h2g.ViewMap"));
			}
		});

		ImageView tvLogo = (ImageView) findViewById(R.id.tvLogo);
		tvLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a fixed web page in whatever app handles ACTION_VIEW.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri
						.parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
				startActivity(i);
			}
		});

		searchFailIncrement = 0;

		final TextView footNoteContent = (TextView) findViewById(R.id.footNoteContent);
		// Instantiate the banner view
		com.smaato.soma.BannerView mbannerview = new com.smaato.soma.BannerView(
				getApplicationContext());
		// Find the container layout by its id

		RelativeLayout bannerRL = (RelativeLayout) findViewById(R.id.bannerRL);
		// Add the banner view to the container layout
		bannerRL.addView(mbannerview, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 70));
		// Set the publisher ID and Ad Space ID of the account
		mbannerview.getAdSettings().setPublisherId(0);
		mbannerview.getAdSettings().setAdspaceId(0);
		// Load a new banner
		mbannerview.asyncLoadNewBanner();
		// Set the Ad-listener to track the ad-request state
		mbannerview.addAdListener(new AdListenerInterface() {
			public void onReceiveAd(AdDownloaderInterface downloader,
					ReceivedBannerInterface banner) {
				// Only failed banner loads are logged, with their error code and message.
				if (banner.getStatus() == BannerStatus.ERROR) {
					Log.d("bannerErr", banner.getErrorCode() + ", "
							+ banner.getErrorMessage());
				}
			}
		});

		mbannerview.setBannerStateListener(new BannerStateListener() {
			public void onWillCloseLandingPage(BannerView view) {
			}

			public void onWillOpenLandingPage(BannerView view) {
			}

			@Override
			public void onWillCloseLandingPage(BaseView view)
					throws ClosingLandingPageFailed {
			}

			@Override
			public void onWillOpenLandingPage(BaseView view) {
			}

		});

		// Started last, so its progress dialog appears over the finished layout.
		new AnnouncementTask().execute(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		// The factory only replaces the legacy icon-menu item views. For any other name it returns
		// null, so the inflater builds the view in the default way.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try { // Ask our inflater to create the view
						LayoutInflater f = LayoutInflater.from(context);
						final View view = f.createView(name, null, attrs);
						/*
						 * The background gets refreshed each time a new item is
						 * added the options menu. So each time Android applies
						 * the default background we need to set our own
						 * background. This is done using a thread giving the
						 * background change as runnable object
						 */
						new Handler().post(new Runnable() {
							public void run() {
								// sets the background color of the options
								// items
								view.setBackgroundColor(Color
										.parseColor("#1b2978"));
								// sets the font of the options items
								Typeface font = Typeface.createFromAsset(
										getAssets(), "font/helvetica.ttf");
								((TextView) view).setTypeface(font);

							}
						});
						// Any InflateException or ClassNotFoundException below is swallowed, and
						// the factory then falls through to return null.
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The same menu serves both btnLoc and the tvLoc row. The typeface is applied only when
		// the pressed view is a TextView.
		getMenuInflater().inflate(R.menu.contextmenu, menu);
		menu.setHeaderTitle("My Location");

		// Register A Typeface
		final Typeface font = Typeface.createFromAsset(getAssets(),
				"font/helvetica.ttf");
		// Header
		if (v instanceof TextView) {
			((TextView) v).setTypeface(font);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int resourcesID = item.getItemId();

		switch (resourcesID) {
		// Same GPS check and map launch as the btnLoc tap.
		case R.id.map:
			if (myGPSLocation == null) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						H2GActivity.this);
				alertDialogBuilder.setTitle("Invalid GPS");
				// set dialog message
				alertDialogBuilder
						.setMessage(
								"Your Location Services(under Settings) may be turned off, or your current location does not allow you to secure a valid GPS signal. Alternatively, you may try restarting the App again.")
						.setCancelable(true)
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										// close this alert dialog
									}
								});
				alertDialogBuilder.show();
			} else {
				Intent i = new Intent(H2GActivity.this, currentLocMap.class);
				startActivity(i);
			}
			break;

		// Refresh re-reads the fix so that later GPS checks see the new value.
		case R.id.refresh:
			myGPSLocation = getGPSLocation();
			break;

		default:
			// Unknown items go to the default handling, and only the two known items report true
			// here.
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Requests network updates, or GPS updates where only GPS is enabled, at a minimum of 10,000 ms
	 * and 50 m, always with the same listener object, which onDestroy removes. Returns the newer
	 * of the last known GPS and network fixes, or null when neither exists.
	 */
	public Location getGPSLocation() {
		Location myLoc = null;
		Location gps_loc = null;
		Location network_loc = null;

		mLocationManager = getLocationManager();
		if (mLocationListener == null)
			mLocationListener = new SampleLocationListener();

		// The flags are fields, so if a provider check throws, the value from the previous call is
		// kept.
		try {
			gps_enabled = mLocationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}

		try {
			network_enabled = mLocationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// GPS updates are requested only when the network provider is off, and network updates
		// whenever it is on. Both use the same listener object.
		if (gps_enabled && !network_enabled) {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, mLocationListener);
		}
		if (network_enabled) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 50, mLocationListener);
		}

		if (gps_enabled) {
			gps_loc = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		if (network_enabled) {
			network_loc = mLocationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// The newer fix by getTime wins, and a tie goes to the network fix: both at 1000 ms give
		// the network fix.
		if (gps_loc != null && network_loc != null) {
			// prefer the more recent fix
			if (gps_loc.getTime() > network_loc.getTime()) {
				myLoc = gps_loc;
			} else {
				myLoc = network_loc;
			}
		} else {
			if (gps_loc != null) {
				myLoc = gps_loc;
			} else if (network_loc != null) {
				myLoc = network_loc;
			} else {
				myLoc = null;
			}
		}

		return myLoc;
	}

	/**
	 * The manager is fetched from the system once and then reused.
	 */
	private LocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}

	protected void onPause() {
		// Location updates stay active, so the next fix after resume registers the sensors again
		// through the listener.
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener,
					sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener,
					sensorMagneticField);
			isListenerRegistered = false;
		}
		super.onPause();
	}

	protected void onDestroy() {
		final LocationManager manager = getLocationManager();
		// The same listener object passed to requestLocationUpdates is removed here.
		manager.removeUpdates(mLocationListener);

		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener,
					sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener,
					sensorMagneticField);
			isListenerRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Removes location updates and unregisters both sensors without checking or clearing
	 * isListenerRegistered.
	 */
	protected void onExit() {
		final LocationManager manager = getLocationManager();
		manager.removeUpdates(mLocationListener);
		mSensorManager.unregisterListener(mSensorEventListener,
				sensorAccelerometer);
		mSensorManager.unregisterListener(mSensorEventListener,
				sensorMagneticField);
	}

	/**
	 * Left-pads to two digits: 7 gives "07", and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Only onLocationChanged acts. Its first non-null fix registers both sensors at UI rate, and
	 * it does not change myGPSLocation.
	 */
	private class SampleLocationListener implements LocationListener {

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (!isListenerRegistered) {
					isListenerRegistered = true;
					mSensorManager.registerListener(mSensorEventListener,
							sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
					mSensorManager.registerListener(mSensorEventListener,
							sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
				}
			}
		}
	}

	/**
	 * Capitalises the first letter of each word and lowercases the rest. Runs of whitespace become
	 * one space, so "MAIN  STREET" gives "Main Street". An empty token, as from leading whitespace
	 * or an empty input, is kept as it is.
	 */
	private String addressTransform(String s) {
		String parsedS = "";
		// Splitting on whitespace drops trailing blanks, but leading whitespace yields an empty
		// first token: " A" gives "", "A", and so " A" after joining.
		String[] split = s.split("\\s+");

		for (int y = 0; y < split.length; y++) {
			if (split[y].length() == 0)
				continue;
			// The first character is kept exactly as it arrives, and only the rest is lower-cased:
			// "MAIN" gives "Main", but "mAIN" gives "main".
			String first = (split[y].charAt(0)) + "";
			split[y] = first + split[y].substring(1).toLowerCase();
		}

		// Tokens are joined with single spaces, with no space after the last one.
		for (int z = 0; z < split.length; z++) {
			if (z == split.length - 1)
				parsedS += split[z];
			else
				parsedS += split[z] + " ";
		}
		return parsedS;

	}

	/***---------------------------------------------------------***/
	private class AnnouncementTask extends
			AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... callSource) {

			String urlS = "https://www.transitapp.example/How2GoAnnouncementWS/Controller/announcement_controller.jsp?action=getannouncement";
			// Performs the GET on the background thread. The reply is expected to be a JSON
			// object.
			String strResponse = Http.executeHttpGet(urlS);
			Log.d("announcement", strResponse);

			JSONObject jsonObjResponse;
			try {
				// Any parse error or missing key returns false. The fields are set in order, so a
				// missing "show_in_main" still leaves ANNOUNCEMENT updated.
				jsonObjResponse = new JSONObject(strResponse);
				Global.ANNOUNCEMENT = jsonObjResponse.getString("announcement");
				Global.SHOW_IN_MAIN = jsonObjResponse.getBoolean("show_in_main");
				Global.SHOW_IN_NAVIGATION = jsonObjResponse.getBoolean("show_in_navigation");
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/***------- Display Progress Dialogue --------***/
			mProgressDialog = ProgressDialog.show(H2GActivity.this, "",
					"Retrieving Information...", true, false);
		}

		/**
		 * Called after doInBackground method completes processing. Shows the
		 * announcement in the footnote at the bottom of the screen.
		 * 
		 * @param result
		 *            Result from doInBackground
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			TextView footNoteContent = (TextView) findViewById(R.id.footNoteContent);

			// On success the text is shown only when SHOW_IN_MAIN is true, and otherwise the
			// footnote is left as it was. On failure it is cleared.
			if (result) {
				if (Global.SHOW_IN_MAIN)
					footNoteContent.setText(Global.ANNOUNCEMENT);
			} else {
				footNoteContent.setText("");
			}

		}
	}

	/***---------------------------------------------------------***/
	private class RequestTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... callSource) {
			String URL = "";

			String fromPlace = postalcode_origin;
			String toPlace = postalcode_destination;
			// Fixed query values, sent exactly as these strings.
			String fares = "0";
			String payment = "0";
			String departTime = "0";
			String departTime0 = "0";
			String transportMode = "2";
			String departType = "0";
			String transfers = "2";
			String walkDist = "400";

			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int minute = c.get(Calendar.MINUTE);
			// Builds "HHMM" from the 24-hour clock: 9:05 gives "0905".
			departTime0 = pad(hour) + pad(minute);

			int hour0to24 = Integer.parseInt(departTime0.substring(0, 2));
			// Hours 1 to 5 set the flag and move the query time to "0700": 03:40 becomes "0700",
			// while 00:30 and 06:00 are sent unchanged.
			if (hour0to24 >= 1 && hour0to24 < 6) {
				Global.isMidnightHour = true;
				departTime0 = "0700";
			}

			// tag brackets are sent percent-encoded, the values as they are
			String h2GParam = "%3Csvctype%3Eget_otp_route%3C/svctype%3E"
					+ "%3Corigin%3E" + fromPlace + "%3C/origin%3E"
					+ "%3Cdestination%3E" + toPlace + "%3C/destination%3E"
					+ "%3Cfare_type%3E" + fares + "%3C/fare_type%3E"
					+ "%3Cpayment_mode%3E" + payment + "%3C/payment_mode%3E"
					+ "%3Ctravel_type%3E" + departTime + "%3C/travel_type%3E"
					+ "%3Ctransport_mode%3E" + transportMode + "%3C/transport_mode%3E"
					+ "%3Ctravel_day%3E" + departType + "%3C/travel_day%3E"
					+ "%3Ctravel_time%3E" + departTime0 + "%3C/travel_time%3E"
					+ "%3Cmax_transfer_no%3E" + transfers + "%3C/max_transfer_no%3E"
					+ "%3Cwalking_dist%3E" + walkDist + "%3C/walking_dist%3E";
			// The origin and destination strings are inserted unencoded, so "1.3,103.8" appears in
			// the URL as it is.
			URL = "https://map.transitapp.example/PTWebService/webservicecall.php?"
					+ "params="
					+ h2GParam;

			// Reset so that retries for this search count from zero.
			searchFailIncrement = 0;
			boolean successful = find(URL);
			if (successful)
				return true;

			return false;
		}

		private boolean find(String url) {
			try {
				// The Global result lists are cleared first, so a failed or partial parse never
				// mixes with a previous search.
				Global.duration_hr.clear();
				Global.duration_min.clear();
				Global.totalDistance.clear();
				Global.transfers_no.clear();
				Global.fare.clear();

				Global.legs1.clear();
				Global.legs2.clear();
				Global.legs3.clear();
				Global.legs4.clear();

				String strResponse = Http.executeHttpGet(url);
				longInfo(strResponse);
				// The split pieces are only logged, and parsing uses the DOM below.
				String[] splitxml = strResponse.split("<leg>");
				for (int v = 0; v < splitxml.length; v++) {
					Log.v("longurl", "splitxml = " + splitxml[v]);
				}

				Document doc = XMLfunctions.XMLfromString(strResponse);

				// An empty reply retries by recursion up to Global.MAX_RETRIES times. With a limit
				// of 3 that makes at most four requests before false is returned. A reply whose
				// status is not "success" returns false with no retry.
				if (!strResponse.trim().equals("")) {
					if (doc.getElementsByTagName("status").item(0)
							.getTextContent().equalsIgnoreCase("success")) {

						// Contains all the nodes within <itineraries> tag
						Node itinerariesNode = doc
								.getElementsByTagName("itineraries").item(0);
						NodeList itinerariesList = itinerariesNode
								.getChildNodes();
						Node distanceNode = doc
								.getElementsByTagName("output").item(0);
						// Values are read by child position, so the reply's element order must
						// match exactly. Here the fourth child of the first output element is
						// used.
						Global.fastestAmount = distanceNode.getChildNodes()
								.item(3).getTextContent();
						Node request_parameterNode = doc
								.getElementsByTagName("request_parameter")
								.item(0);
						// The first two children of request_parameter hold the start and the end.
						// The text of each one's first child is reformatted by addressTransform.
						Node start_locationNode = request_parameterNode
								.getChildNodes().item(0);
						Global.start_location = start_locationNode
								.getChildNodes().item(0).getTextContent();
						Global.start_location = addressTransform(Global.start_location);
						Node end_locationNode = request_parameterNode
								.getChildNodes().item(1);
						Global.end_location = end_locationNode.getChildNodes()
								.item(0).getTextContent();
						Global.end_location = addressTransform(Global.end_location);

						// Each child of itineraries is one itinerary. Its children at positions 1,
						// 3, 4 and 5 are the duration, distance, transfers and fare, and position
						// 6 holds the legs.
						for (int y = 0; y < itinerariesList.getLength(); y++) {
							Node currentNode = itinerariesList.item(y);
							NodeList currNodeList = currentNode.getChildNodes();
							String fastest_duration = currNodeList.item(1)
									.getTextContent();
							String distanceInKm = currNodeList.item(3)
									.getTextContent();
							String transfer_no = currNodeList.item(4)
									.getTextContent();
							String price = currNodeList.item(5)
									.getTextContent();
							String[] splitDuration = fastest_duration
									.split("\\.");

							// The duration arrives as decimal hours and is split at the dot. For
							// example, "1.5" gives hours "1", then "0.5" * 60 = 30, so minutes
							// "30". A value without a dot, such as "2", is whole hours: 0 minutes.
							String strMin = "0." + (splitDuration.length > 1 ? splitDuration[1] : "0");
							float minuteFraction = Float.parseFloat(strMin);
							String convertedMin = String
									.format("%.0f", minuteFraction * 60.0F);

							// The lists were cleared above, so index y matches the itinerary order
							// in the reply.
							Global.duration_hr.add(y, splitDuration[0]);
							Global.duration_min.add(y, convertedMin);
							// The distance is rounded to one decimal: "12.345" gives "12.3".
							String prunedDist = String.format("%.1f",
									Float.parseFloat(distanceInKm));
							Global.totalDistance.add(y, prunedDist);
							Global.transfers_no.add(y, transfer_no);
							Global.fare.add(y, price);

							Node currLegNode = currentNode.getChildNodes()
									.item(6);
							NodeList leglist = currLegNode.getChildNodes();
							// Each leg has 18 children read by position. Positions 10 and 11 are
							// the from and to stop blocks, each with six children.
							for (int legIndex = 0; legIndex < leglist.getLength(); legIndex++) {
								Node currLegChild = leglist.item(legIndex);
								NodeList currLegChildList = currLegChild
										.getChildNodes();
								String legService = currLegChildList.item(0)
										.getTextContent();
								String legMode = currLegChildList.item(1)
										.getTextContent();
								String leg_duration = currLegChildList.item(2)
										.getTextContent();
								String leg_distance = currLegChildList.item(3)
										.getTextContent();
								String no_of_stops = currLegChildList.item(4)
										.getTextContent();
								String leg_agency_name = currLegChildList
										.item(5).getTextContent();
								String leg_direction = currLegChildList.item(6)
										.getTextContent();
								String leg_interchange = currLegChildList
										.item(7).getTextContent();
								String leg_intertimes = currLegChildList.item(8)
										.getTextContent();
								String leg_route = currLegChildList.item(9)
										.getTextContent();
								Node leg_from_nameNode = currLegChildList
										.item(10);
								NodeList leg_from_nameList = leg_from_nameNode
										.getChildNodes();
								String from_stop_id = leg_from_nameList.item(0)
										.getTextContent();
								String from_leg_name = leg_from_nameList
										.item(1).getTextContent();
								String from_leg_type = leg_from_nameList
										.item(2).getTextContent();
								String from_leg_lon = leg_from_nameList.item(3)
										.getTextContent();
								String from_leg_lat = leg_from_nameList.item(4)
										.getTextContent();
								String from_leg_color_lookup = leg_from_nameList
										.item(5).getTextContent();
								Node leg_to_nameNode = currLegChildList
										.item(11);
								NodeList leg_to_nameList = leg_to_nameNode
										.getChildNodes();
								String to_stop_id = leg_to_nameList.item(0)
										.getTextContent();
								String to_leg_name = leg_to_nameList.item(1)
										.getTextContent();
								String to_leg_type = leg_to_nameList.item(2)
										.getTextContent();
								String to_leg_lon = leg_to_nameList.item(3)
										.getTextContent();
								String to_leg_lat = leg_to_nameList.item(4)
										.getTextContent();
								String to_leg_color_lookup = leg_to_nameList
										.item(5).getTextContent();

								String line_geom = currLegChildList.item(12)
										.getTextContent();
								String leg_price = currLegChildList.item(13)
										.getTextContent();
								String svc_Classification = currLegChildList
										.item(14).getTextContent();
								String svc_Special = currLegChildList.item(15)
										.getTextContent();
								String int_color_lookup = currLegChildList
										.item(16).getTextContent();
								// The "~" separators become arrows: "A~B" gives "A -> B".
								String int_names = currLegChildList.item(17)
										.getTextContent()
										.replace("~", " -> ");

								leg leg = new leg();
								leg.setService(legService);
								leg.setMode(legMode);
								leg.setLeg_duration(leg_duration);
								leg.setLeg_distance(leg_distance);
								leg.setNo_of_stops(no_of_stops);
								leg.setAgency(leg_agency_name);
								leg.setDirection(leg_direction);
								leg.setInterchange(leg_interchange);
								leg.setIntertimes(leg_intertimes);
								leg.setRoute(leg_route);
								leg.setLine_geom(line_geom);
								leg.setLeg_fare(leg_price);
								leg.setSvcCat(svc_Classification);
								leg.setSvcSpecial(svc_Special);
								leg.setInt_color_lookup(int_color_lookup);
								leg.setInt_names(int_names);
								// Called once the service fields above have been set.
								leg.processSvcSpecial();

								leg.setFrom_Stop_id(from_stop_id);
								leg.setFrom_Color_lookup(from_leg_color_lookup);
								leg.setFrom_Lat(from_leg_lat);
								leg.setFrom_Lon(from_leg_lon);
								leg.setFrom_Leg_name(from_leg_name);
								leg.setFrom_Type(from_leg_type);
								leg.setTo_Stop_id(to_stop_id);
								leg.setTo_Color_lookup(to_leg_color_lookup);
								leg.setTo_Lon(to_leg_lon);
								leg.setTo_Lat(to_leg_lat);
								leg.setTo_Leg_name(to_leg_name);
								leg.setTo_Type(to_leg_type);

								// Only the first four itineraries keep their legs, but a fifth
								// itinerary would still add its duration, distance and fare
								// entries.
								if (y == 0)
									Global.legs1.add(legIndex, leg);
								if (y == 1)
									Global.legs2.add(legIndex, leg);
								if (y == 2)
									Global.legs3.add(legIndex, leg);
								if (y == 3)
									Global.legs4.add(legIndex, leg);

								// Rewritten for every leg, so it ends as y+1 of the last itinerary
								// that has a leg: three such itineraries give "3".
								Global.totalRoutes = String.format("%d", y + 1);
							}
						}
						return true;
					} else {
						// Service returned unsuccessful
					}
				}
				else {
					// No Data Returned from URL, retry
					if (searchFailIncrement < Global.MAX_RETRIES) {
						searchFailIncrement++;
						boolean successful = find(url);
						if (successful)
							return true;
						else
							return false;
					} else {
						searchFailIncrement = 0;
					}
				}
				return false;
			} catch (Exception e) {
				// Any exception while fetching or parsing, such as a missing element, makes the
				// search fail.
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			/***------- Display Progress Dialogue --------***/
			mProgressDialog = ProgressDialog.show(H2GActivity.this, "",
					"Routing...", true, false);
		}

		/**
		 * Called after doInBackground method completes processing. Opens the
		 * route navigation, or reports that routing failed.
		 * 
		 * @param result
		 *            Result from doInBackground
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// On success, the navigation screen reads the itineraries that find stored in Global.
			// On failure, only a toast is shown.
			Intent myIntent = new Intent("v3.h2g.TabNavigation");
			if (result) {
				startActivity(myIntent);
			} else
				Toast.makeText(getApplicationContext(), "Routing Failed",
						Toast.LENGTH_SHORT).show();

		}
	}

	public static void longInfo(String str) {
		int f_index = str.indexOf("<itinerary>", 0);
		if (f_index != -1) {
			String sub = str.substring(0, f_index);
		}
		while (f_index != -1) {
			int n_index = str.indexOf("<itinerary>", f_index + 1);

			if (n_index != -1) {
				String sub = str.substring(f_index, n_index);
				f_index = n_index;
			} else {
				String sub = str.substring(f_index);
				f_index = -1;
			}
		}
	}
}
