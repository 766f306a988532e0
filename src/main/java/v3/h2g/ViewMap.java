/*
 * Runs the map screen: an OpenGL map surface driven by OpenGLRenderer, with buttons, an options
 * menu and a context menu that mostly flip static flags on OpenGLRenderer and Global, which the
 * renderer then acts on. The POI and search screens return coordinates through onActivityResult,
 * which zooms the map and adds a marker. Nearby stops and routes are fetched over HTTP on
 * AsyncTasks, parsed from XML and stored in Global lists, and a route result opens the navigation
 * screen. The orientation sensors are registered only after the first location fix, and each
 * reading pushes a compass azimuth to the renderer.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import map.MultiTouchHandler;
import map.OpenGLRenderer;
import map.V3GoConstants;
import map.VGoIconMarker;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every touch on the GL surface comes through onTouch, so this activity is also the surface's
 * touch listener.
 */
public class ViewMap extends Activity implements View.OnTouchListener {

	private OpenGLRenderer openGL_Renderer;
	private GLSurfaceView glSurfaceView;
	private RelativeLayout rlMyLoc, rlBusMRT, rlPOI, rlSearch, rlTools;
	private ImageView imgLocation, imgTransportation, imgPOI, imgTool;
	/**
	 * Static so that the static doAsyncTaskMyLoc can create and start the task without an activity
	 * reference.
	 */
	private static AsyncTaskGetMyLocation myLocAsyncTask = null;
	/**
	 * Set by doAsyncTaskMyLoc, showPOIDetails and showSearchDetails. AsyncTaskGetMyLocation uses
	 * it for its progress dialog and for the details dialog it opens.
	 */
	private static Context context = null;
	private ProgressDialog mProgressDialog;
	private static SessionManagement session;

	// location
	Location myGPSLocation;

	protected static final String PROVIDER_NAME = LocationManager.GPS_PROVIDER;
	protected LocationManager mLocationManager;
	protected SampleLocationListener mLocationListener;

	// poi
	private String poi_lat = "", poi_lon = "";
	/**
	 * Static because the static iconTap reads them to build the POI and search detail messages.
	 */
	private static String poi_para = "", poi_building = "";
	/**
	 * Filled by getGPSLocation. They stay false when a provider check throws.
	 */
	boolean gps_enabled = false;
	boolean network_enabled = false;

	// declare sensor
	protected SensorEventListener mSensorEventListener;
	protected SensorManager mSensorManager;
	protected Sensor sensorAccelerometer;
	protected Sensor sensorMagneticField;
	/**
	 * Latest three-axis readings. Each sensor event overwrites only the array of its own sensor
	 * type, so a rotation matrix always combines the newest reading of each sensor.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	/**
	 * matrixR and matrixI each hold nine floats, a 3x3 matrix, which is the size
	 * SensorManager.getRotationMatrix fills here. matrixValues receives azimuth, pitch and roll.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;

	// location name
	private static String myLocationString;

	// for search location
	private String postalcode_destination = null;
	/**
	 * Static so that iconTap can show the last search label in the "SEARCH" dialog.
	 */
	private static String text_end;

	// register sensor timing
	private boolean isListenerRegistered = false;

	// for result from poi and search menu
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 111 is the request code used when the POI screen is launched. The result must carry
		// "lat", "lon", "poi" and "building" extras, and the coordinates must be numeric, because
		// Float.parseFloat throws on anything else.
		if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
			poi_lat = data.getExtras().getString("lat");
			poi_lon = data.getExtras().getString("lon");
			poi_para = data.getExtras().getString("poi");
			poi_building = data.getExtras().getString("building");

			// zoomToLonLat takes longitude first, then latitude. The same order is used when the
			// marker is built on the next line.
			OpenGLRenderer.zoomToLonLat(Float.parseFloat(poi_lon), Float.parseFloat(poi_lat), 16);
			VGoIconMarker poi_position = new VGoIconMarker(Float.parseFloat(poi_lon), Float.parseFloat(poi_lat), R.drawable.circle_poi_2x);
			OpenGLRenderer.mIconList.add(poi_position);
		}

		// 222 is the request code used when the search screen is launched, from the button and
		// from the menu.
		if (requestCode == 222 && resultCode == Activity.RESULT_OK) {
			text_end = data.getExtras().getString("SearchLocation");

			// For "Current Location", in any letter case, postalcode_destination is not read from
			// the result, so it keeps its earlier value. That is null before the first search,
			// which leads to the toast below.
			if (!text_end.equalsIgnoreCase("Current Location")) {
				postalcode_destination = data.getExtras().getString("lonlat");

			}

			// A null or blank coordinate string shows a toast, and no marker is placed.
			if (postalcode_destination == null || postalcode_destination.trim().equals("")) {
				Toast.makeText(getApplicationContext(), "Unable to determine location. Please try again.", Toast.LENGTH_SHORT).show();
			} else {// generate star icon
				// The string is expected as "lon,lat". For example, "10.5,20.25" gives lon 10.5
				// and lat 20.25. Without a comma, coordinates[1] throws
				// ArrayIndexOutOfBoundsException.
				String[] coordinates = postalcode_destination.split(",");
				float lon = Float.parseFloat(coordinates[0]);
				float lat = Float.parseFloat(coordinates[1]);
				double longitude = lon;
				double latitude = lat;

				OpenGLRenderer.zoomToLonLat(longitude, latitude, 18);

				VGoIconMarker po = new VGoIconMarker(longitude, latitude, R.drawable.circle_star_2x);
				// The icon flags are raised with the add so that the renderer rebuilds its icon
				// textures and draws the new star.
				OpenGLRenderer.needToUpdateIconTexture = true;
				OpenGLRenderer.mIconList.add(po);
				OpenGLRenderer.drawIcon = true;
				OpenGLRenderer.tempDrawIcon = true;
			}

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// session management
		session = new SessionManagement(getApplicationContext());

		// The session object is created before super.onCreate and is kept in a static field.
		super.onCreate(savedInstanceState);
		// custom title bar
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature has to run before setContentView, as Android requires. The custom
		// title layout is applied only if the platform granted that feature.
		setContentView(R.layout.map);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		}
		// Loads the font from the app's assets. If the asset is missing, createFromAsset throws at
		// startup.
		Typeface myTypeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		TextView myTextView = (TextView) findViewById(R.id.application_title);
		myTextView.setTypeface(myTypeface);
		myTextView.setText("Map");

		// clean Global variables after reset
		Global.routing.clear();

		// Starts each map screen with no icons and no route markers. The renderer's route
		// conversion runs right after Global.routing is cleared, the same pairing the Start and
		// End tools use.
		OpenGLRenderer.mIconList.clear();
		OpenGLRenderer.routeLongLatToMercatorPoint();
		OpenGLRenderer.forMarkerA = false;
		OpenGLRenderer.forMarkerB = false;

		// get instances of the sensor service
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// listen to required sensors
		sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// getDefaultSensor returns null on devices without that sensor, and the value is later
		// passed as is to registerListener.
		sensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		// initialize vectors/matrices for sensor values
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		// Sized as 3x3 matrices for getRotationMatrix.
		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];

		// Must run before getGPSLocation. That call starts location updates, and the first fix
		// registers mSensorEventListener, which has to exist by then.
		initSensorManager();
		// Holds the last known fix from creation time only. The location listener never updates
		// this field, so "my location" uses this snapshot or falls back to Global.current_lat and
		// Global.current_lon.
		myGPSLocation = getGPSLocation();

		// This will lock the device orientation
		if (V3GoConstants.LOCK_SCREEN_ORIENTATION_ON_PORTRAIT) {
			// The constant decides whether the screen stays locked to portrait.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		openGL_Renderer = new OpenGLRenderer(this);

		glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurface);
		// The renderer and touch handling are attached only if the layout contains the GL surface.
		if (null != glSurfaceView) {
			glSurfaceView.setRenderer(openGL_Renderer);
			glSurfaceView.setOnTouchListener(this);
			glSurfaceView.setSaveEnabled(true);
			// poi_lat is still "" during onCreate, so the map opens on the fixed default centre at
			// the default zoom level.
			if (poi_lat.equalsIgnoreCase(""))
				OpenGLRenderer.zoomToLonLat(103.826981, 1.380024, V3GoConstants.DEFAULT_ZOOMLEVEL);
		}

		// mylocation clicked
		rlMyLoc = (RelativeLayout) findViewById(R.id.rlMyLoc);
		// Re-centres at zoom 18 on the creation-time fix when one exists. Otherwise it uses
		// whatever Global.current_lat and Global.current_lon already hold, and it marks the
		// current location for drawing.
		rlMyLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenGLRenderer.forMarkerB = false;
				OpenGLRenderer.forMarkerA = false;
				OpenGLRenderer.needToUpdateIconList = false;

				if (myGPSLocation != null) {
					Global.current_lat = (float) myGPSLocation.getLatitude();
					Global.current_lon = (float) myGPSLocation.getLongitude();
				}

				OpenGLRenderer.zoomToLonLat(Global.current_lon, Global.current_lat, 18);
				OpenGLRenderer.currentlocation = true;
				OpenGLRenderer.needToUpdateIconTexture = true;
				OpenGLRenderer.drawIcon = true;
				OpenGLRenderer.tempDrawIcon = true;
			}
		});

		// Bus/MRT clicked
		rlBusMRT = (RelativeLayout) findViewById(R.id.rlBusMRT);
		rlBusMRT.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stop lookup runs only at zoom 17 and above. Lower zooms show a dialog instead.
				if (OpenGLRenderer.zoomLevel > 16) {
					OpenGLRenderer.forMarkerB = false;
					OpenGLRenderer.forMarkerA = false;
					OpenGLRenderer.needToUpdateIconList = false;

					double lat = 0.0f;

					// calculate top and bottom of both x and y
					float tempCameraX = (0 - OpenGLRenderer.tempCameraX);

					// The camera X is negated before it is converted to longitude, while the
					// camera Y is converted as is.
					lat = (OpenGLRenderer.mercatorToLat(OpenGLRenderer.tempCameraY));

					double lon = (OpenGLRenderer.mercatorToLon(tempCameraX));
					// Builds a box reaching 0.005 degrees on each side of the camera centre. For
					// example, lon 100.000 gives bottomX 99.995 and topX 100.005.
					double bottomX = lon - 0.005;
					double topX = lon + 0.005;
					double bottomY = lat - 0.005;
					double topY = lat + 0.005;

					// This query string goes unchanged to find, through RequestTask_stops.
					String GetStops = "bottomX=" + bottomX + "&topX=" + topX + "&bottomY=" + bottomY + "&topY=" + topY;

					new RequestTask_stops().execute(GetStops);

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);

					builder.setTitle("Minimum Zoom Required");
					builder.setMessage("Please zoom in further to use this feature.");
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}
		});

		// POI clicked
		rlPOI = (RelativeLayout) findViewById(R.id.rlPOI);
		rlPOI.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenGLRenderer.forMarkerB = false;
				OpenGLRenderer.forMarkerA = false;
				OpenGLRenderer.needToUpdateIconList = false;
				OpenGLRenderer.drawIcon = true;
				OpenGLRenderer.tempDrawIcon = true;

				// Asks the renderer to clear its icon list before the POI screen opens. The chosen
				// POI marker is added afterwards, in onActivityResult.
				OpenGLRenderer.clearIconList = true;

				Intent iPOI = new Intent(ViewMap.this, poi.class);
				// Request code 111 routes the result to the POI branch of onActivityResult.
				startActivityForResult(iPOI, 111);
			}
		});

		// Search clicked
		rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
		rlSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent iSearch = new Intent(ViewMap.this, SearchAddress.class);
				// Request code 222 routes the result to the search branch of onActivityResult.
				startActivityForResult(iSearch, 222);
			}
		});

		// Tools
		rlTools = (RelativeLayout) findViewById(R.id.rlTools);
		rlTools.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OpenGLRenderer.forMarkerB = false;
				OpenGLRenderer.forMarkerA = false;
				OpenGLRenderer.needToUpdateIconList = false;

				// toolNames and imageId are parallel arrays read by the same index, and both need five
				// entries for the loop below.
				String[] toolNames = { "Start", "End", "Swap", "Get Route", "Advanced" };

				Integer[] imageId = { R.drawable.a_flag, R.drawable.b_flag, R.drawable.tools_reverse, R.drawable.tools_go, R.drawable.tools_search };

				List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

				String[] from = { "icon", "txt" };
				int[] to = { R.id.icon, R.id.txt };

				// Builds five rows. The icon is stored as the decimal string of its resource id,
				// and MyAdapter.getView parses it back into an int.
				for (int i = 0; i < 5; i++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("txt", toolNames[i]);
					hm.put("icon", Integer.toString(imageId[i]));
					aList.add(i, hm);
				}

				// MyAdapter gets the base context but inflates views and loads its font through
				// the enclosing activity.
				MyAdapter adapter = new MyAdapter(ViewMap.this.getBaseContext(), aList, R.layout.listview_tools, from, to);

				AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);
				builder.setTitle("Tools");
				builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// which is the row index in toolNames, so these branches follow its order: 0
						// Start, 1 End, 2 Swap, 3 Get Route, 4 Advanced. Reordering the arrays
						// means reordering the branches.
						if (which == 0) {
							// clean up the past route engine and markers
							Global.routing.clear();
							// Start clears any previous route and transport results, then arms
							// marker A and asks the renderer to drop its default pin.
							OpenGLRenderer.routeLongLatToMercatorPoint();
							Global.transport.clear();

							OpenGLRenderer.forMarkerB = false;
							OpenGLRenderer.forMarkerA = true;
							OpenGLRenderer.placeDefaultPin = true;

							OpenGLRenderer.drawIcon = true;
							OpenGLRenderer.needToUpdateIconTexture = true;
							OpenGLRenderer.tempDrawIcon = true;
						}
						if (which == 1) {
							// clean up the path engine and marker
							Global.routing.clear();
							OpenGLRenderer.routeLongLatToMercatorPoint();
							Global.transport.clear();

							OpenGLRenderer.forMarkerB = true;
							OpenGLRenderer.forMarkerA = false;
							OpenGLRenderer.placeDefaultPin = true;

							OpenGLRenderer.drawIcon = true;
							OpenGLRenderer.needToUpdateIconTexture = true;
							OpenGLRenderer.tempDrawIcon = true;
						}
						if (which == 2) {
							OpenGLRenderer.reverseIcons = true;
							OpenGLRenderer.drawIcon = true;
							OpenGLRenderer.needToUpdateIconTexture = true;
							OpenGLRenderer.tempDrawIcon = true;
						}
						if (which == 3) {
							// Only the two latitudes are checked. A latitude of exactly zero
							// counts as "no marker placed", and a hint dialog is shown instead of
							// routing.
							if (Global.tap_lat_B != 0 && Global.tap_lat_A != 0) {
								ViewMap.this.routeFromMarkers();
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);

								builder.setTitle("Place Mark your Start and End Points First");
								builder.setMessage("Please position your preferred location in the center of the screen before placing the marker.");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.show();
								return;
							}
						}

						if (which == 4) {

							if (Global.tap_lat_B != 0 && Global.tap_lat_A != 0) {

								Global.start_text = "icon placed";
								Global.end_text = "icon placed";

								// Encodes each marker as "lat,lon" with six decimals. For example,
								// lat 1.5 and lon 2.25 give "1.500000,2.250000". This is the
								// reverse of the "lon,lat" order used by search results.
								Global.start_postalcode = String.format("%f", Global.tap_lat_A) + "," + String.format("%f", Global.tap_lon_A);
								Global.end_postalcode = String.format("%f", Global.tap_lat_B) + "," + String.format("%f", Global.tap_lon_B);

								// Opens the advanced screen through an implicit intent with this
								// action string, after filling the Global start and end fields it
								// reads.
								startActivity(new Intent("v3.h2g.Advanced"));
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);

								builder.setTitle("Place Mark your Start and End Points First");
								builder.setMessage("Please position your preferred location in the center of the screen before placing the marker.");
								builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder.show();
								return;
							}
						}

					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.create().show();
			}
		});

	} // end onCreate

	/**
	 * Only builds the listener here. Registration happens in SampleLocationListener on the first
	 * location fix, and removal in onPause, onDestroy and onExit.
	 */
	private void initSensorManager() {

		mSensorEventListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}

			@Override
			public void onSensorChanged(SensorEvent event) {

				// Copies the three axes into the array that matches the event's sensor. Other
				// sensor types change nothing but still lead to the matrix step below.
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

				// Recomputed on every event from the latest pair of readings. When
				// getRotationMatrix returns false, no azimuth is sent.
				boolean success = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);

				if (success) {
					// getOrientation gives the azimuth in radians at index 0. It is converted to
					// degrees for the renderer, so π/2 becomes 90.
					SensorManager.getOrientation(matrixR, matrixValues);

					// azimuth in degrees
					OpenGLRenderer.onOrientationChanged((float) (Math.toDegrees(matrixValues[0])));
				}
			}
		};

	}

	/**
	 * Builds a details dialog from the type, compared without regard to case, so "Search" from
	 * showSearchDetails matches "SEARCH". For a type that matches no branch, the title and message
	 * stay null.
	 */
	public static void iconTap(Context context, String type, String stop_code, String description, String bus_no) {
		String message = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String title = null;

		if (type.equalsIgnoreCase("BUS")) {
			message = "Bus Stop Code: " + stop_code + "\n" + description + "\nBus Services:\n" + bus_no;
			title = "Details";
		}

		if (type.equalsIgnoreCase("MRT")) {
			message = stop_code + ": " + description;
			title = "Details";
		}

		if (type.equalsIgnoreCase("MYLOC")) {
			// The concatenation turns a null myLocationString into the text "null".
			message = "" + myLocationString;
			title = "Details";
		}

		if (type.equalsIgnoreCase("POI")) {
			message = poi_para + "\n" + poi_building;
			title = "Details";
		}

		if (type.equalsIgnoreCase("SEARCH")) {
			message = text_end + "\n" + poi_building;
			title = "Details";
		}

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Saves the caller's context in the static field, because the task's dialogs use it. It then
	 * creates a ViewMap instance only to construct the inner task class, and starts the task.
	 */
	public static void doAsyncTaskMyLoc(Context iconContext) {
		context = iconContext;

		ViewMap enclosing = new ViewMap();

		myLocAsyncTask = enclosing.new AsyncTaskGetMyLocation();
		myLocAsyncTask.execute(0);
	}

	class AsyncTaskGetMyLocation extends AsyncTask<Integer, Integer, Integer> {

		protected ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows an indeterminate spinner on the saved context until onPostExecute dismisses
			// it.
			progressDialog = ProgressDialog.show(context, "", "Locating...", true);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			Integer result = 0;

			String mylocationXML = "";

			mylocationXML = Http
					.executeHttpGet("https://map.transit.example/v3webservice/client_webservice.php?type=get_location&lon=" + Global.current_lon + "&lat="
							+ Global.current_lat + "&radius=100");

			// Reset before parsing, so that a failed lookup never leaves an old address for the
			// details dialog.
			myLocationString = "";

				if (!mylocationXML.trim().equals("")) {
					Document doc = XMLfunctions.XMLfromString(mylocationXML);
					String request_status = getTextContent(doc.getElementsByTagName("requestStatus").item(0));

					if (request_status.equalsIgnoreCase("success")) {
						NodeList results_node = doc.getElementsByTagName("Results");

						String number = "";
						String street_name = "";
						String postal_code = "";
						String building_name = "";

						// Reads the first Results element by fixed child positions: 1 number, 2
						// street, 3 building, 4 postal code. A missing child leaves its field as
						// "".
						if(results_node.item(0).getChildNodes().item(3) != null)
							 building_name = getTextContent(results_node .item(0).getChildNodes().item(3));

						if(results_node.item(0).getChildNodes().item(1) != null)
							 number = getTextContent(results_node .item(0).getChildNodes().item(1));

						if(results_node.item(0).getChildNodes().item(2) != null)
							 street_name = getTextContent(results_node .item(0).getChildNodes().item(2));

						if(results_node.item(0).getChildNodes().item(4) != null)
							 postal_code = getTextContent(results_node .item(0).getChildNodes().item(4));

						// With no building name, the address is one line. Otherwise the building
						// name comes first, on its own line.
						if (building_name.trim().equals(""))
							myLocationString = number + " " + street_name + ", Singapore " + postal_code;
						else
							myLocationString = building_name + "\n" + number + " " + street_name + ", Singapore " + postal_code;

						result = 1;
					}
				}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The spinner is dismissed in every case. The details dialog opens only for a
			// successful lookup.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (result != 0) {
				iconTap(context, "MYLOC", "", "", "");
			}
		}
	}

	/**
	 * Shows the last POI details through iconTap. It also saves the context in the static field.
	 */
	public static void showPOIDetails(Context iconContext) {
		context = iconContext;

		iconTap(iconContext, "POI", "", "", "");
	}

	/**
	 * Same as showPOIDetails, for the last search result.
	 */
	public static void showSearchDetails(Context iconContext) {
		context = iconContext;

		iconTap(iconContext, "Search", "", "", "");
	}

	/**
	 * Binds each row by hand instead of using SimpleAdapter's binding: it sets the text, turns the
	 * stored icon string back into a resource id, and applies the custom font.
	 */
	public class MyAdapter extends SimpleAdapter {
		private List<HashMap<String, String>> data;
		Context context;

		public MyAdapter(Context context, List<HashMap<String, String>> aData, int resource, String[] aFrom, int[] aTo) {
			super(context, aData, resource, aFrom, aTo);
			data = aData;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The font is loaded from assets again on every getView call.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
			// Reuses a recycled row when the list supplies one. Otherwise it inflates the same
			// tools row layout.
			if (convertView == null) {
				LayoutInflater li = (LayoutInflater) ViewMap.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = li.inflate(R.layout.listview_tools, null);
			}

			TextView txt = (TextView) convertView.findViewById(R.id.txt);
			ImageView imageCell = (ImageView) convertView.findViewById(R.id.icon);

			txt.setText(data.get(position).get("txt"));
			imageCell.setImageResource(Integer.parseInt(data.get(position).get("icon")));
			txt.setTypeface(myTypeface);

			return convertView;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only defers to the superclass, so any items handled below come from there.
		return super.onCreateOptionsMenu(menu);
	}

	// action based on menu click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Each menu action is chosen by comparing the item's title text, ignoring case, and each
		// one repeats the matching button handler in onCreate.
		if (item.getTitle().toString().equalsIgnoreCase("Search")) {
			Intent iSearch = new Intent(ViewMap.this, SearchAddress.class);
			startActivityForResult(iSearch, 222);

		}

		if (item.getTitle().toString().equalsIgnoreCase("My location")) {
			OpenGLRenderer.forMarkerB = false;
			OpenGLRenderer.forMarkerA = false;
			OpenGLRenderer.needToUpdateIconList = false;

			if (myGPSLocation != null) {
				Global.current_lat = (float) myGPSLocation.getLatitude();
				Global.current_lon = (float) myGPSLocation.getLongitude();
			}
			
			OpenGLRenderer.zoomToLonLat(Global.current_lon, Global.current_lat, 18);
			OpenGLRenderer.currentlocation = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.tempDrawIcon = true;

		}

		if (item.getTitle().toString().equalsIgnoreCase("Bus / MRT")) {

			// Same zoom threshold and ±0.005 degree stop box as the Bus/MRT button.
			if (OpenGLRenderer.zoomLevel > 16) {
				OpenGLRenderer.forMarkerB = false;
				OpenGLRenderer.forMarkerA = false;
				OpenGLRenderer.needToUpdateIconList = false;

				double lat = 0.0f;

				// calculate top and bottom of both x and y
				float tempCameraX = (0 - OpenGLRenderer.tempCameraX);

				lat = (OpenGLRenderer.mercatorToLat(OpenGLRenderer.tempCameraY));

				double lon = (OpenGLRenderer.mercatorToLon(tempCameraX));
				double bottomX = lon - 0.005;
				double topX = lon + 0.005;
				double bottomY = lat - 0.005;
				double topY = lat + 0.005;

				String GetStops = "bottomX=" + bottomX + "&topX=" + topX + "&bottomY=" + bottomY + "&topY=" + topY;

				new RequestTask_stops().execute(GetStops);

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle("Minimum Zoom Required");
				builder.setMessage("Please zoom in further to use this feature.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		}

		if (item.getTitle().toString().equalsIgnoreCase("POI")) {

			OpenGLRenderer.forMarkerB = false;
			OpenGLRenderer.forMarkerA = false;
			OpenGLRenderer.needToUpdateIconList = false;
			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.tempDrawIcon = true;

			OpenGLRenderer.clearIconList = true;

			Intent iPOI = new Intent(ViewMap.this, poi.class);
			startActivityForResult(iPOI, 111);

		}

		// Same tools dialog as the Tools button. The row index picks the branch: 0 Start, 1 End, 2
		// Swap, 3 Get Route, 4 Advanced.
		if (item.getTitle().toString().equalsIgnoreCase("Tools")) {
			OpenGLRenderer.forMarkerB = false;
			OpenGLRenderer.forMarkerA = false;
			OpenGLRenderer.needToUpdateIconList = false;

			String[] toolNames = { "Start", "End", "Swap", "Get Route", "Advanced" };

			Integer[] imageId = { R.drawable.a_flag, R.drawable.b_flag, R.drawable.tools_reverse, R.drawable.tools_go, R.drawable.tools_search };

			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();

			String[] from = { "icon", "txt" };
			int[] to = { R.id.icon, R.id.txt };

			for (int i = 0; i < 5; i++) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("txt", toolNames[i]);
				hm.put("icon", Integer.toString(imageId[i]));
				aList.add(i, hm);
			}

			MyAdapter adapter = new MyAdapter(this.getBaseContext(), aList, R.layout.listview_tools, from, to);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Tools");
			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					if (which == 0) {
						// clean up the past route engine and markers
						Global.routing.clear();
						OpenGLRenderer.routeLongLatToMercatorPoint();
						Global.transport.clear();

						OpenGLRenderer.forMarkerB = false;
						OpenGLRenderer.forMarkerA = true;
						OpenGLRenderer.placeDefaultPin = true;

						OpenGLRenderer.drawIcon = true;
						OpenGLRenderer.needToUpdateIconTexture = true;
						OpenGLRenderer.tempDrawIcon = true;
					}
					if (which == 1) {
						// clean up the path engine and marker
						Global.routing.clear();
						OpenGLRenderer.routeLongLatToMercatorPoint();
						Global.transport.clear();

						OpenGLRenderer.forMarkerB = true;
						OpenGLRenderer.forMarkerA = false;
						OpenGLRenderer.placeDefaultPin = true;

						OpenGLRenderer.drawIcon = true;
						OpenGLRenderer.needToUpdateIconTexture = true;
						OpenGLRenderer.tempDrawIcon = true;
					}
					if (which == 2) {
						OpenGLRenderer.reverseIcons = true;
						OpenGLRenderer.drawIcon = true;
						OpenGLRenderer.needToUpdateIconTexture = true;
						OpenGLRenderer.tempDrawIcon = true;
					}
					if (which == 3) {
						if (Global.tap_lat_B != 0 && Global.tap_lat_A != 0) {
							ViewMap.this.routeFromMarkers();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);

							builder.setTitle("Place Mark your Start and End Points First");
							builder.setMessage("Please position your preferred location in the center of the screen before placing the marker.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							return;
						}
					}

					if (which == 4) {

						if (Global.tap_lat_B != 0 && Global.tap_lat_A != 0) {

							Global.start_text = "icon placed";
							Global.end_text = "icon placed";

							Global.start_postalcode = String.format("%f", Global.tap_lat_A) + "," + String.format("%f", Global.tap_lon_A);
							Global.end_postalcode = String.format("%f", Global.tap_lat_B) + "," + String.format("%f", Global.tap_lon_B);

							startActivity(new Intent("v3.h2g.Advanced"));
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(ViewMap.this);

							builder.setTitle("Place Mark your Start and End Points First");
							builder.setMessage("Please position your preferred location in the center of the screen before placing the marker.");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.show();
							return;
						}
					}

				}
			});
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create().show();

		}

		return true;
	}

	@Override
	// create context (for long clicks)
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle("Tools");
		// The item ids run from 1 to 6, but onContextItemSelected branches on the item's text, not
		// on its id.
		menu.add(0, 1, 0, "Start");// groupId, itemId, order, title
		menu.add(0, 2, 0, "End");
		menu.add(0, 3, 0, "Swap");
		menu.add(0, 4, 0, "Get Route");
		menu.add(0, 5, 0, "Advanced");
		menu.add(0, 6, 0, "Cancel");
	}

	// context menu item click
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// Each branch compares this string, ignoring case, with the titles added in
		// onCreateContextMenu. "Cancel" has no branch and falls through to the superclass.
		String title = item.toString();

		if (title.equalsIgnoreCase("Start")) {
			// clean up the path engine and marker
			Global.routing.clear();
			OpenGLRenderer.routeLongLatToMercatorPoint();
			Global.transport.clear();

			OpenGLRenderer.forMarkerB = false;
			OpenGLRenderer.forMarkerA = true;
			OpenGLRenderer.placeDefaultPin = true;

			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			OpenGLRenderer.tempDrawIcon = true;
		}
		if (title.equalsIgnoreCase("End")) {
			// clean up the path engine and marker
			Global.routing.clear();
			OpenGLRenderer.routeLongLatToMercatorPoint();
			Global.transport.clear();

			OpenGLRenderer.forMarkerB = true;
			OpenGLRenderer.forMarkerA = false;
			OpenGLRenderer.placeDefaultPin = true;

			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			OpenGLRenderer.tempDrawIcon = true;
		}

		if (title.equalsIgnoreCase("Swap")) {
			OpenGLRenderer.reverseIcons = true;
			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			OpenGLRenderer.tempDrawIcon = true;

		}

		// Unlike the dialog and menu paths, this calls routeFromMarkers without checking the
		// marker latitudes.
		if (title.equalsIgnoreCase("Get Route")) {
			ViewMap.this.routeFromMarkers();
		}

		if (title.equalsIgnoreCase("Advanced")) {
			if (Global.tap_lat_B != 0 && Global.tap_lat_A != 0) {

				Global.start_text = "icon placed";
				Global.end_text = "icon placed";

				Global.start_postalcode = String.format("%f", Global.tap_lat_A) + "," + String.format("%f", Global.tap_lon_A);
				Global.end_postalcode = String.format("%f", Global.tap_lat_B) + "," + String.format("%f", Global.tap_lon_B);

				startActivity(new Intent("v3.h2g.Advanced"));
			} else {
				// Both outcomes of the Advanced branch end by returning the superclass result.
				return super.onContextItemSelected(item);
			}

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes to the shared multi-touch handler with the renderer. Returning true
		// marks the event as consumed.
		MultiTouchHandler.multiHandler(v, event, openGL_Renderer);
		return true;
	}

	/**
	 * Recursively joins the node's own value with the values of all its descendants, in document
	 * order. For example, an element a holding text "x" and an element b with text "y" yields "" +
	 * "x" + "" + "y" = "xy".
	 */
	private static String getTextContent(Node node) {
		// string where to accumulate text content
		String result = node.getNodeValue() != null ? node.getNodeValue() : "";


		// iterate over child nodes and append their text content
		NodeList children = node.getChildNodes();
		for (int i = 0, len = children.getLength(); i < len; i++) {
			Node child = children.item(i);
			result += child.getNodeValue() != null ? child.getNodeValue() : "";
			if (children.item(i).getChildNodes().getLength() > 0) {
				result += getTextContent(children.item(i));
			}
		}

		return result;
	}

	/**
	 * Fetches the location service on first use and caches it in mLocationManager.
	 */
	private LocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}

	// get GPS location
	public Location getGPSLocation() {

		// Each call creates a new listener and stores it in mLocationListener, the listener that
		// onDestroy and onExit remove.
		mLocationManager = getLocationManager();

		mLocationListener = new SampleLocationListener();

		// A provider check that throws is ignored, and the flag keeps its previous value.
		try {
			gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		//request location updates
		if (gps_enabled)
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10 * 1000, 50.0f, mLocationListener);
		// Asks for updates at most every 10 × 1000 ms = 10 s, and only after a move of 50 m, from
		// each enabled provider.
		if (network_enabled)
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10 * 1000, 50.0f, mLocationListener);

		Location net_loc = null, gps_loc = null;

		if (gps_enabled)
			gps_loc = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (network_enabled)
			net_loc = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// if there are both values use the latest one
		if (gps_loc != null && net_loc != null) {
			// Returns the fix with the later timestamp. On equal times the network fix wins.
			if (gps_loc.getTime() > net_loc.getTime())
				return gps_loc;
			else
				return net_loc;
		}

		if (gps_loc != null) {
			return gps_loc;
		}
		if (net_loc != null) {
			return net_loc;
		}

		// Returns null when no enabled provider has a last known fix.
		return null;

	}

	// request a route between the start and end markers
	private void routeFromMarkers() {
		// Formats each marker as "lat,lon" with six decimals, the same format the Advanced tool
		// uses.
		String origin = String.format("%f", Global.tap_lat_A) + "," + String.format("%f", Global.tap_lon_A);
		String destination = String.format("%f", Global.tap_lat_B) + "," + String.format("%f", Global.tap_lon_B);

		// The origin and destination are spliced into fixed percent-encoded route options. Only
		// the two marker positions vary between requests.
		String params = "params=%3Csvctype%3Eget_otp_route%3C/svctype%3E%3Corigin%3E" + origin + "%3C/origin%3E%3Cdestination%3E"
				+ destination
				+ "%3C/destination%3E%3Cfare_type%3E0%3C/fare_type%3E%3Cpayment_mode%3E0%3C/payment_mode%3E%3Ctravel_type%3E0%3C/travel_type%3E%3Ctransport_mode%3E2%3C/transport_mode%3E%3Ctravel_day%3E0%3C/travel_day%3E%3Ctravel_time%3E1200%3C/travel_time%3E%3Cmax_transfer_no%3E2%3C/max_transfer_no%3E%3Cwalking_dist%3E400%3C/walking_dist%3E";
		String url = "https://map.transit.example/PTWebService/webservicecall.php?" + params;

		// RequestTask fetches and parses the route off the main thread, then opens the navigation
		// screen.
		new RequestTask().execute(url);
	}

	// inner class for location listener
	private class SampleLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(android.location.Location location) {

			// A null location is ignored.
			if (location == null)
				return;

			// start the orientation sensors once a location is obtained
			if (!isListenerRegistered) {
				// The flag is set before registering, so later fixes skip this block. onPause and
				// onDestroy clear it, so the next fix after a pause registers the sensors again.
				isListenerRegistered = true;

				mSensorManager.registerListener(mSensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(mSensorEventListener, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
			}

		}

		@Override
		public void onProviderDisabled(String arg0) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}
	}

	// End of location listener

	public void GeneratePOI(View v) {

		// Has the signature of a view click handler. It parses the stored POI strings, which are
		// "" until a POI result arrives, and then Float.parseFloat throws.
		VGoIconMarker poi_position = new VGoIconMarker(Float.parseFloat(poi_lon), Float.parseFloat(poi_lat), R.drawable.circle_poi_2x);
		OpenGLRenderer.mIconList.add(poi_position);

	}

	/**
	 * Replaces Global.transport with the stops returned for the query. It returns true only for a
	 * "success" response. An empty response, any other status, or any exception during the fetch
	 * or parse returns false.
	 */
	private boolean find(String query) {
		try {
			// Cleared before the request, so any failure leaves the stop list empty rather than
			// holding old stops.
			Global.transport.clear();
			
			String stopXML = Http.executeHttpGet("https://map.transit.example/PTWebService/getstop.php?"+query);
			
			if(!stopXML.trim().equals(""))
			{
				Integer globalCount = 0;
			
				Document doc = XMLfunctions.XMLfromString(stopXML);
				String default_status=doc.getElementsByTagName("requestStatus").item(0).getTextContent();
	
				if(default_status.equalsIgnoreCase("success")){
					NodeList nodes = doc.getElementsByTagName("Results");
					for(int i=0;i<nodes.getLength();i++)
					{
						// Each Results element is read by fixed child positions 1 to 6: type,
						// name, code, bus services, longitude and latitude, all kept as strings.
						String type = nodes.item(i).getChildNodes().item(1).getTextContent();
						String name = nodes.item(i).getChildNodes().item(2).getTextContent();
						String code = nodes.item(i).getChildNodes().item(3).getTextContent();
						String bus_no = nodes.item(i).getChildNodes().item(4).getTextContent();
						String longitude = nodes.item(i).getChildNodes().item(5).getTextContent();
						String latitude = nodes.item(i).getChildNodes().item(6).getTextContent();
					
						transportFinder stopFinder = new transportFinder();
						stopFinder.setType(type);
						stopFinder.setName(name); // the bus stop name
						stopFinder.setCode(code); // bus stop code
						stopFinder.setServices(bus_no);
						stopFinder.setlongitude(longitude);
						stopFinder.setlatitude(latitude);
				 
						// globalCount starts at 0 and rises by one per result, so each add lands
						// at the end of the list, keeping response order.
						Global.transport.add(globalCount++,stopFinder);
					}
					return true;
				}
				else
				{
					return false;
				}
			}
			else
				return false;
			
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPause() {
		// Stops the sensors while the activity is paused. Location updates keep running, and the
		// next fix registers the sensors again.
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the location listener, and the sensor listener if it is registered, before the
		// activity is destroyed.
		getLocationManager().removeUpdates(mLocationListener);
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}
		super.onDestroy();
	}

	/**
	 * Removes both listeners unconditionally, without checking isListenerRegistered.
	 */
	protected void onExit() {
		getLocationManager().removeUpdates(mLocationListener);
		mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
		mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
	}

	/**
	 * Runs find on a background thread. The stop flags are raised whatever find returned, so the
	 * renderer redraws with the list as find left it.
	 */
	private class RequestTask_stops extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			find(uri[0]);
			return "finish";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable spinner held in the shared mProgressDialog field, which RequestTask
			// also assigns.
			mProgressDialog = ProgressDialog.show(ViewMap.this, "", "Searching...", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			
			// draw the icon
			OpenGLRenderer.drawStops = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			OpenGLRenderer.drawIcon = true;
			OpenGLRenderer.tempDrawIcon = true;
		}
	}

	private class RequestTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {
			// The raw response is parsed here, on the background thread, before onPostExecute
			// runs.
			String responseString = Http.executeHttpGet(uri[0]);
			processXml(responseString);
			return responseString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressDialog = ProgressDialog.show(ViewMap.this, "", "Routing...", true, false);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			Intent i = new Intent("v3.h2g.TabNavigation");

			// The navigation screen opens only when the response text is non-empty.
			if (result.length() > 0) {
				startActivity(i);
			}

		}

		/**
		 * Clears every Global route list first, so results from an earlier route never mix with
		 * this one. It then fills one entry per itinerary, and a leg list for each of the first
		 * four itineraries.
		 */
		private void processXml(String myXML) {

			
			Global.duration_hr.clear();
			Global.duration_min.clear();
			Global.totalDistance.clear();
			Global.transfers_no.clear();
			Global.fare.clear();

			Global.legs1.clear();
			Global.legs2.clear();
			Global.legs3.clear();
			Global.legs4.clear();
			
			Document doc = XMLfunctions.XMLfromString(myXML);

			if (doc.equals(null)) {
				// no xml retrieved
			} else {
				int itineriesCount = 0;

				// Itineraries and their fields are read by fixed child positions, so the response
				// layout must match these indices exactly.
				NodeList itineries = doc.getElementsByTagName("itineraries").item(0).getChildNodes();

				Global.fastestAmount = doc.getElementsByTagName("output").item(0).getChildNodes().item(3).getTextContent();

				// Start and end labels come from the first child of the first and second children
				// of request_parameter.
				Global.start_location = doc.getElementsByTagName("request_parameter").item(0).getChildNodes().item(0).getChildNodes().item(0).getTextContent();
				Global.end_location = doc.getElementsByTagName("request_parameter").item(0).getChildNodes().item(1).getChildNodes().item(0).getTextContent();

				while (itineriesCount < itineries.getLength()) {

					// itineries
					String itineriesDuration = itineries.item(itineriesCount).getChildNodes().item(1).getTextContent();
					String itineriesDistance = itineries.item(itineriesCount).getChildNodes().item(3).getTextContent();
					String itineriesTransfers = itineries.item(itineriesCount).getChildNodes().item(4).getTextContent();
					String itineriesFare = itineries.item(itineriesCount).getChildNodes().item(5).getTextContent();

					// The duration comes as decimal hours. The whole part becomes the hour string
					// and the fraction becomes minutes, e.g. "1.5" gives hour "1" and 0.5 × 60 =
					// "30" minutes. A value with no dot, such as "2", is whole hours: 0 minutes.
					String[] itineriesTime = itineriesDuration.split("\\.");

					// "%.0f" rounds to whole minutes. For example, "1.33" gives 0.33 × 60 = 19.8,
					// shown as "20".
					String itineriesMinutes = String.format("%.0f", (Float.parseFloat("0." + (itineriesTime.length > 1 ? itineriesTime[1] : "0")) * 60));

					Global.duration_hr.add(itineriesCount, itineriesTime[0]);
					Global.duration_min.add(itineriesCount, itineriesMinutes);

					// The distance is kept to one decimal. For example, "12.345" becomes "12.3".
					String itineriesConverted = String.format("%.1f", Float.parseFloat(itineriesDistance));
					Global.totalDistance.add(itineriesCount, itineriesConverted);
					Global.transfers_no.add(itineriesCount, itineriesTransfers);
					Global.fare.add(itineriesCount, itineriesFare);

					// get legs count of each itinerary
					NodeList legs = itineries.item(itineriesCount).getChildNodes().item(6).getChildNodes();

					// This is overwritten on every itinerary, so after the loop it holds the number
					// of itineraries.
					Global.totalRoutes = String.format("%d", itineriesCount + 1);

					int legCount = 0;

					while (legCount < legs.getLength()) {

						// leg
						String service = legs.item(legCount).getChildNodes().item(0).getTextContent();
						String mode = legs.item(legCount).getChildNodes().item(1).getTextContent();
						String leg_duration = legs.item(legCount).getChildNodes().item(2).getTextContent();
						String leg_distance = legs.item(legCount).getChildNodes().item(3).getTextContent();
						String no_of_stops = legs.item(legCount).getChildNodes().item(4).getTextContent();
						String agency = legs.item(legCount).getChildNodes().item(5).getTextContent();
						String direction = legs.item(legCount).getChildNodes().item(6).getTextContent();
						String interchange = legs.item(legCount).getChildNodes().item(7).getTextContent();
						String intertimes = legs.item(legCount).getChildNodes().item(8).getTextContent();
						String route = legs.item(legCount).getChildNodes().item(9).getTextContent();

						// From node
						String from_stop_id = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(0).getTextContent();
						String from_leg_name = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(1).getTextContent();
						String from_type = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(2).getTextContent();
						String from_longitude = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(3).getTextContent();
						String from_latitude = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(4).getTextContent();
						String from_color_lookup = legs.item(legCount).getChildNodes().item(10).getChildNodes().item(5).getTextContent();

						// To node
						String to_stop_id = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(0).getTextContent();
						String to_leg_name = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(1).getTextContent();
						String to_type = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(2).getTextContent();
						String to_longitude = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(3).getTextContent();
						String to_latitude = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(4).getTextContent();
						String to_color_lookup = legs.item(legCount).getChildNodes().item(11).getChildNodes().item(5).getTextContent();

						String lineGeom = legs.item(legCount).getChildNodes().item(12).getTextContent();
						String leg_fare = legs.item(legCount).getChildNodes().item(13).getTextContent();

						String svcCat = legs.item(legCount).getChildNodes().item(14).getTextContent();

						String svcSpecial = legs.item(legCount).getChildNodes().item(15).getTextContent();

						String int_color_lookup = legs.item(legCount).getChildNodes().item(16).getTextContent();

						String int_names = legs.item(legCount).getChildNodes().item(17).getTextContent();

						leg leg = new leg();

						leg.setService(service);
						leg.setMode(mode);
						leg.setLeg_duration(leg_duration);
						leg.setLeg_distance(leg_distance);
						leg.setNo_of_stops(no_of_stops);
						leg.setAgency(agency);
						leg.setDirection(direction);
						leg.setInterchange(interchange);
						leg.setIntertimes(intertimes);
						leg.setRoute(route);
						leg.setLine_geom(lineGeom);
						leg.setLeg_fare(leg_fare);

						leg.setSvcCat(svcCat);
						leg.setSvcSpecial(svcSpecial);
						leg.setInt_color_lookup(int_color_lookup);
						leg.setInt_names(int_names);

						// Called after setSvcCat, setSvcSpecial and the other service fields are
						// set, and before the stop fields.
						leg.processSvcSpecial();

						leg.setFrom_Stop_id(from_stop_id);
						leg.setFrom_Color_lookup(from_color_lookup);
						leg.setFrom_Lat(from_latitude);
						leg.setFrom_Lon(from_longitude);
						leg.setFrom_Leg_name(from_leg_name);
						leg.setFrom_Type(from_type);

						leg.setTo_Stop_id(to_stop_id);
						leg.setTo_Color_lookup(to_color_lookup);
						leg.setTo_Lon(to_longitude);
						leg.setTo_Lat(to_latitude);
						leg.setTo_Leg_name(to_leg_name);
						leg.setTo_Type(to_type);

						// Itinerary 0 to 3 puts its legs into legs1 to legs4. Later itineraries
						// still get duration, distance, transfers and fare entries, but their legs
						// are not stored.
						if(itineriesCount == 0) Global.legs1.add(legCount,leg);
						if(itineriesCount == 1) Global.legs2.add(legCount,leg);
						if(itineriesCount == 2) Global.legs3.add(legCount,leg);
						if(itineriesCount == 3) Global.legs4.add(legCount,leg);

						legCount++;
					}

					itineriesCount++;
				}

			}

		}
	}

}
