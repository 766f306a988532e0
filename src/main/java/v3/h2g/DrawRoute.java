/*
 * Shows one stored route on an OpenGL map and steps through its instructions. onCreate picks a leg
 * list from Global by the "index" extra and splits each leg's geometry into RouteRecords in
 * Global.routing. It also adds a pin for each leg start, plus an end flag, to
 * OpenGLRenderer.mIconList, then zooms to the pin for the "position" extra. The forward and back
 * buttons move instructionPosition over the rows of Global.drawRouteHashmap and the matching pins.
 * "My location" starts GPS updates, and the first fix turns on the compass sensors until onPause;
 * the stops item searches around the map centre in the background.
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
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import map.MultiTouchHandler;
import map.OpenGLRenderer;
import map.RouteRecord;
import map.V3GoConstants;
import map.VGoIconMarker;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DrawRoute extends Activity implements View.OnTouchListener{
	private Intent myIntent = new Intent();

	private ProgressDialog mProgressDialog;
	private Button backBtn,fwdBtn;
	private ImageView theIcon;
	private TextView tvInstruction;
	/**
	 * Index of the instruction on screen, starting at the "position" extra; the same index selects
	 * a row of Global.drawRouteHashmap and an entry of the pin lists.
	 */
	private int instructionPosition;
	
	private GLSurfaceView glSurfaceView;
	private OpenGLRenderer openGL_Renderer;
	/**
	 * Kept as a field, so a leg whose mode is none of walk, bus or train reuses the icon chosen
	 * for the previous leg.
	 */
	int icon_id;
	/**
	 * onCreate replaces this with one of Global's lists rather than a copy, so it is the very list
	 * Global holds; for an unknown index it stays this empty list.
	 */
	ArrayList<leg> legs = new ArrayList<leg>();
	ArrayList<String> line_geom = new ArrayList<String>();
	/**
	 * Pin coordinates as strings: one entry per leg start, plus a final entry for the route end;
	 * the lon and lat lists share indexes.
	 */
	ArrayList<String> pin_icon_lat = new ArrayList<String>();
	ArrayList<String> pin_icon_lon = new ArrayList<String>();
	/**
	 * The last coordinate parsed, kept across legs, which a "-" point stands in for.
	 */
	private String[] lastPoint = new String[3];
	
	private ImageView imgLocation;

	protected SensorManager mSensorManager;
	protected Sensor sensorAccelerometer;
	protected Sensor sensorMagneticField;
	protected SensorEventListener mSensorEventListener;
	protected final static String PROVIDER_NAME = LocationManager.GPS_PROVIDER;
	protected LocationManager mLocationManager;
	protected SampleLocationListener mLocationListener;
	private boolean isListenerRegistered = false;
	/**
	 * Buffers reused on every sensor event: the latest reading of each sensor, the rotation and
	 * inclination matrices, and azimuth, pitch and roll in radians.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;
	
	/**
	 * Only builds the listener. SampleLocationListener registers it after the first GPS fix and
	 * onPause unregisters it. The float buffers it writes are allocated in onCreate just before
	 * this call.
	 */
	private void initSensorManager()
	{
		mSensorEventListener = new SensorEventListener()
		{
			
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
				
			}

			@Override
			public void onSensorChanged(SensorEvent event) {
				// Each event fills only its own sensor's buffer and the other keeps its last
				// reading, so the matrix combines the newest values of both sensors.
				final int type = event.sensor.getType();
				switch(type)
				{
					case Sensor.TYPE_ACCELEROMETER:
						for(int i = 0; i < 3; i++)
						{
							valuesAccelerometer[i] = event.values[i];
						}
						break;
						
					case Sensor.TYPE_MAGNETIC_FIELD:
						for(int i = 0; i < 3; i++)
						{
							valuesMagneticField[i] = event.values[i];
						}
						break;
										
					default:
						break;
					
				}
					
				// Returns false when the readings cannot give a matrix, for example in free fall;
				// no heading is sent for that event.
				boolean successFlag = SensorManager.getRotationMatrix(matrixR, matrixI, valuesAccelerometer, valuesMagneticField);
				
				if(successFlag)
				{
					SensorManager.getOrientation(matrixR, matrixValues);
					
					// matrixValues[0] is the azimuth in radians, from -π to π; for example 1.5708
					// becomes 90 degrees.
					OpenGLRenderer.onOrientationChanged((float)Math.toDegrees(matrixValues[0]));
				}
			}
		};
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myIntent = getIntent(); // gets the previously created intent

		
		// Both extras are decimal strings; a missing or non-numeric value makes parseInt throw,
		// and the activity does not start.
		String index = myIntent.getStringExtra("index");
		
		int storedArrayPosition = Integer.parseInt(index);
		
		String position = myIntent.getStringExtra("position");
		
		int positionInList = Integer.parseInt(position);
		
		instructionPosition = positionInList;
		
		// Both shared lists are emptied first, so pins and points from an earlier route do not
		// stay on the map.
		if(!OpenGLRenderer.mIconList.equals(null))
			OpenGLRenderer.mIconList.clear();
		
		if(!Global.routing.equals(null))
			Global.routing.clear();
		
		setContentView(R.layout.activity_draw_route);
		
		if(V3GoConstants.LOCK_SCREEN_ORIENTATION_ON_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		
		openGL_Renderer = new OpenGLRenderer(this);
		glSurfaceView = (GLSurfaceView) findViewById(R.id.theGLSfce);
		
		// The index picks one of four stored route options: 11, 12, 21 and 22 map to legs1 through
		// legs4. Any other value leaves legs empty, so no pins or points are added.
		if(storedArrayPosition ==11)
		{
			legs = Global.legs1;
		}
		if(storedArrayPosition ==12)
		{
			legs = Global.legs2;
		}
		if(storedArrayPosition ==21)
		{
			legs = Global.legs3;
		}
		if(storedArrayPosition ==22)
		{
			legs = Global.legs4;
		}
		
		for(int i=0;i<legs.size();i++){
		}
		
		fwdBtn = (Button) findViewById(R.id.fwdBtn);
		backBtn = (Button) findViewById(R.id.backBtn);
		
		// Must come after both buttons are found, since it sets their visibility.
		checkPositionZeroOrMax();
		
		// positionInList must be a valid index into drawRouteHashmap. "drawrouteicon" holds a
		// drawable resource id as a decimal string.
		String s = Global.drawRouteHashmap.get(positionInList).get("drawroutetext");
		tvInstruction = (TextView) findViewById(R.id.instruction);
		tvInstruction.setText(s.trim());
		theIcon = (ImageView) findViewById(R.id.theIcon);
		theIcon.setImageResource(Integer.parseInt(Global.drawRouteHashmap.get(positionInList).get("drawrouteicon")));
		
		// For each leg i, adds its points to Global.routing and its start pin at mIconList index
		// i. The j==0 step has already put index i into the pin lists before the marker reads it.
		for(int i=0;i<legs.size();i++){
		
			// The mode checks run in order and the first leg is always overridden, so a first leg
			// of mode bus still shows the start flag.
			if(legs.get(i).mode.equalsIgnoreCase("walk")){
				icon_id = R.drawable.walk_pin;
			}
		
			if(legs.get(i).mode.equalsIgnoreCase("bus")){
			icon_id = R.drawable.bus_pin;
			}
		
			if(legs.get(i).mode.equalsIgnoreCase("train")){
				icon_id=R.drawable.mrt_pin;
			}
			
			 if(i==0){
				icon_id = R.drawable.a_flag;
			}
			
			String lineGeom = legs.get(i).line_geom;
			lineGeom.trim().equalsIgnoreCase("-");
		
			String[] points = lineGeom.split("@");
			
			for(int j=0;j<points.length;j++){
			RouteRecord routeRec = new RouteRecord();
			
			String[] point = points[j].split(",");
			
			// a "-" point repeats the last known coordinate
			if((point[0].trim().equals("-"))){
				// point then shares the lastPoint array, so a run of "-" entries all resolve to
				// the same coordinate.
				point = lastPoint;
				
			}
			else{
				lastPoint = point;
			}
			
			// The first point of each leg becomes that leg's pin; adding at index i keeps one
			// entry per leg, in leg order.
			if(j==0){
				pin_icon_lon.add(i,point[0]);
				pin_icon_lat.add(i,point[1]);
			}
			
			routeRec.setLongitude(point[0]);
			routeRec.setLatitude(point[1]);
	
			// All legs append to one list, so Global.routing holds the whole route as one sequence
			// of points in leg order.
			Global.routing.add(routeRec);
			
			// The last point of the last leg becomes an extra pin. Pin lists therefore hold
			// legs.size()+1 entries: each leg's start plus the route end.
			if((j==(points.length-1))){
				if(i==(legs.size()-1)){
					pin_icon_lon.add(i+1,point[0]);
					pin_icon_lat.add(i+1,point[1]);
				}
			}
			
			}
			
			VGoIconMarker pin = new VGoIconMarker(Double.parseDouble(pin_icon_lon.get(i)), Double.parseDouble(pin_icon_lat.get(i)), icon_id);
		
			OpenGLRenderer.mIconList.add(i, pin);
		
		// After the last leg, the end flag goes at index legs.size(). With 3 legs, pins 0 to 2
		// mark the leg starts and pin 3 marks the end.
		if(i==legs.size()-1){
			VGoIconMarker pin_b = new VGoIconMarker(Double.parseDouble(pin_icon_lon.get(i+1)), Double.parseDouble(pin_icon_lat.get(i+1)), R.drawable.b_flag);
			OpenGLRenderer.mIconList.add(i+1,pin_b);
			
		}
		
		}
		
    	// Runs after the loop, once Global.routing and mIconList hold the whole route.
    	OpenGLRenderer.routeLongLatToMercatorPoint();
    	
    	OpenGLRenderer.needToUpdateIconTexture = true;
	    OpenGLRenderer.drawIcon = true;
	    OpenGLRenderer.tempDrawIcon = true;
	    
	    if(glSurfaceView != null)
		{
			glSurfaceView.setRenderer(openGL_Renderer);
			glSurfaceView.setOnTouchListener(this);
			glSurfaceView.setSaveEnabled(true);
			
			// Zooms to level 18 on the pin for the starting instruction, but only when that pin
			// exists; otherwise no zoom is done here.
			if(pin_icon_lon.size()>positionInList){
				OpenGLRenderer.zoomToLonLat(Double.parseDouble(pin_icon_lon.get(positionInList)), Double.parseDouble(pin_icon_lat.get(positionInList)) , 18);
			}
		}
	    
	    // The sensors are looked up here but not registered; that waits for the first GPS fix.
	    // getDefaultSensor returns null on a device without that sensor.
	    mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];
		
		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];
		
		initSensorManager();
	}
	
    
    /**
     * Button handler that moves one instruction forward and updates the text, the icon and the
     * zoom to that instruction's pin. It has no bounds check of its own and relies on
     * checkPositionZeroOrMax hiding this button at the last row; the same index also reads the pin
     * lists.
     */
    public void fwdButtonPressed(View v)
	{
		instructionPosition++;
		checkPositionZeroOrMax();
		
		String s = Global.drawRouteHashmap.get(instructionPosition).get("drawroutetext");
		tvInstruction = (TextView) findViewById(R.id.instruction);
		tvInstruction.setText(s);
		
		OpenGLRenderer.zoomToLonLat(Double.parseDouble(pin_icon_lon.get(instructionPosition)), Double.parseDouble(pin_icon_lat.get(instructionPosition)),18);
		
		OpenGLRenderer.setGenerateRoadCoordinateToTrue();
		
		theIcon.setImageResource(Integer.parseInt(Global.drawRouteHashmap.get(instructionPosition).get("drawrouteicon")));
		
	}
	
	
	/**
	 * Same steps as fwdButtonPressed, one step back; the back button is hidden at row 0, so the
	 * index does not drop below zero through this handler.
	 */
	public void backButtonPressed(View v)
	{
		instructionPosition--;
		checkPositionZeroOrMax();
		
		String s = Global.drawRouteHashmap.get(instructionPosition).get("drawroutetext");
		tvInstruction = (TextView) findViewById(R.id.instruction);
		tvInstruction.setText(s);
		
		OpenGLRenderer.zoomToLonLat(Double.parseDouble(pin_icon_lon.get(instructionPosition)), Double.parseDouble(pin_icon_lat.get(instructionPosition)),18);
		
		OpenGLRenderer.setGenerateRoadCoordinateToTrue();
		
		theIcon.setImageResource(Integer.parseInt(Global.drawRouteHashmap.get(instructionPosition).get("drawrouteicon")));
		
	}
	
	/**
	 * Hides back at the first row and forward at the last; with 5 rows, position 0 hides back and
	 * position 4 hides forward. With one row both are hidden, and with no rows size()-1 is -1, so
	 * forward stays visible.
	 */
	public void checkPositionZeroOrMax()
	{
		if(instructionPosition == 0)
			backBtn.setVisibility(View.INVISIBLE);
		else
			backBtn.setVisibility(View.VISIBLE);
		
		if(instructionPosition == Global.drawRouteHashmap.size()-1)
			fwdBtn.setVisibility(View.INVISIBLE);
		else
			fwdBtn.setVisibility(View.VISIBLE);
	}
    
	/**
	 * Registers the orientation sensors once, on the first non-null fix. onPause unregisters them
	 * and sets isListenerRegistered back to false.
	 */
	private class SampleLocationListener implements LocationListener
	{
		/**
		 * Only the flag matters here: the fix's values are not read, and later fixes do nothing
		 * until onPause clears isListenerRegistered.
		 */
		@Override
		public void onLocationChanged(Location location) {
			if(location != null)
			{
				if(!isListenerRegistered)
				{
					// Set first, so later fixes skip this block and the sensors are not registered
					// twice.
					isListenerRegistered = true;
					if(mSensorEventListener == null)
						Log.d("ttt", "mSensorEventListener");
					if(sensorAccelerometer == null)
						Log.d("ttt", "sensorAccelerometer");
					// Both sensors share one listener at the UI delay rate.
					mSensorManager.registerListener(mSensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
					mSensorManager.registerListener(mSensorEventListener, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
				}
			}
	
		}

		/**
		 * Provider and status changes are ignored.
		 */
		@Override
		public void onProviderDisabled(String provider) {
		
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
		
	}
	
	
	/**
	 * Runs on the background thread of RequestTask_stops. It returns true only when the response
	 * is non-blank and its requestStatus is success. Any exception, such as a missing tag, ends in
	 * false. Global.transport is cleared at the start, so it stays empty after any failure.
	 */
	private boolean find(String query) {
		try {
			Global.transport.clear();

			// The query already holds the four box bounds as name=value pairs joined by "&".
			String url = "https://map.transit-service.example/PTWebService/getstop.php?" + query;

			String response = Http.executeHttpGet(url);

			if (!(response.trim()).equals("")) {
				Document doc = XMLfunctions.XMLfromString(response);

				String requestStatus = null;
				requestStatus = doc.getElementsByTagName("requestStatus").item(0).getTextContent();

				if (requestStatus.equalsIgnoreCase("success")) {

					NodeList res = doc.getElementsByTagName("Results");

					for (int i = 0; i < res.getLength(); i++) {

						// Fields are read by child position, 1 to 6, so each Results element must
						// keep that child order; whitespace text nodes count as children when the
						// parser keeps them.
						String type = res.item(i).getChildNodes().item(1).getTextContent();
						String name = res.item(i).getChildNodes().item(2).getTextContent();
						String code = res.item(i).getChildNodes().item(3).getTextContent();
						String services = res.item(i).getChildNodes().item(4).getTextContent();
						String longitude = res.item(i).getChildNodes().item(5).getTextContent();
						String latitude = res.item(i).getChildNodes().item(6).getTextContent();

						transportFinder transport_finder = new transportFinder();
						transport_finder.setType(type);
						transport_finder.setName(name);
						transport_finder.setCode(code);
						transport_finder.setServices(services);
						transport_finder.setlongitude(longitude);
						transport_finder.setlatitude(latitude);

						// add(i, ...) appends in order because the list was cleared at the start.
						Global.transport.add(i, transport_finder);
					}

					return true;
				}
			}
		} catch (Exception ex) {

		}

		return false;
	}
	
	/**
	 * Every touch on the map goes to the multi-touch handler together with the renderer; returning
	 * true consumes the event.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		MultiTouchHandler.multiHandler(v, event, openGL_Renderer);
		return true;
	}
	
	public Location getGPSLocation() {
		mLocationManager = getLocationManager();
		if (mLocationListener == null)
			mLocationListener = new DrawRoute.SampleLocationListener();
		// Asks for updates with no minimum time or distance, always with the same listener, which
		// onPause removes and onResume registers again. The return value is the last known
		// fix, which can be null or stale.
		mLocationManager.requestLocationUpdates(PROVIDER_NAME, 0, 0, mLocationListener);
		return mLocationManager.getLastKnownLocation(PROVIDER_NAME);
	}
	
	/**
	 * Fetched once and cached, so getGPSLocation, onPause and onResume all use the same manager.
	 */
	private LocationManager getLocationManager(){
		if(mLocationManager==null){
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}
		return mLocationManager;
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	protected void onExit()
	{
		
	}

	@Override
	protected void onPause() {
		// The updates and the compass stop while paused; the first fix after onResume restarts the
		// compass.
		if (mLocationListener != null)
			getLocationManager().removeUpdates(mLocationListener);
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Updates resume only if "My location" was used at least once, since getGPSLocation
		// creates the listener lazily.
		if (mLocationListener != null)
			getLocationManager().requestLocationUpdates(PROVIDER_NAME, 0, 0, mLocationListener);
	}
	
	/**
	 * Inflates the menu and installs a layout factory that restyles icon menu item views. For any
	 * other view name it returns null, so the inflater creates that view as usual.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
    	getMenuInflater().inflate(R.menu.activity_currentlocmap, menu); 
    	getLayoutInflater().setFactory(new LayoutInflater.Factory() {
    	    public View onCreateView(String name, Context context, AttributeSet attrs) {

    	        if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
    	            try { // Ask our inflater to create the view
    	                final LayoutInflater f = LayoutInflater.from(context);
    	                final View view = f.createView(name, null, attrs);
    	                /*
    	                 * Kind of apply our own background
    	                 */

    	                Handler handler = new Handler();

    	                // The styling is posted to the UI thread's queue, so it runs after this
    	                // view has been returned and set up.
    	                handler.post(new Runnable() {

    	                    public void run() {
    	                        view.setBackgroundColor(Color.parseColor("#1b2978"));
    	                        Typeface myFont = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
    	                        ((TextView) view).setTypeface(myFont);

    	                    }
    	                });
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
	
	/**
	 * Picks the action by comparing the item's title text, so it depends on the menu's titles;
	 * every item returns true as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getTitle().toString().equalsIgnoreCase("My location")) {
			
			Location loc = getGPSLocation();
			
			// Without a fix, the stored Global position is kept, so the zoom goes to the previous
			// location, or to 0,0 if none was ever set.
			if(loc != null)
			{
				Global.current_lat = (float) loc.getLatitude();
				Global.current_lon = (float) loc.getLongitude();
			
				
			}
			OpenGLRenderer.zoomToLonLat(Global.current_lon, Global.current_lat, 18);
					
			OpenGLRenderer.needToUpdateIconList = false;
		
			OpenGLRenderer.setGenerateRoadCoordinateToTrue();  
		
			OpenGLRenderer.currentlocation = true; //flag to show current location
	
		}

		if (item.getTitle().toString().equalsIgnoreCase("Bus / MRT")) {
			/*
			 * Bus and MRT should be turned off when zoom level == 16 (filter it
			 * out)
			 */

			if (OpenGLRenderer.zoomLevel > 16) {
				OpenGLRenderer.forMarkerB = false;
				OpenGLRenderer.forMarkerA = false;
				
				OpenGLRenderer.needToUpdateIconList = false;
			    
			    // The map centre comes from the camera; its X is negated before being converted to
			    // longitude.
			    float centreY_float = OpenGLRenderer.mercatorToLat(OpenGLRenderer.tempCameraY);
				float centerX_float = OpenGLRenderer.mercatorToLon(0.0f - OpenGLRenderer.tempCameraX);
									   
				double centerY = centreY_float;
			    double centerX = centerX_float;
									
				// A box of 0.005 degrees on each side of the centre, 0.01 wide. For example, a
				// centre at 103.850, 1.300 gives bottomX 103.845, topX 103.855, bottomY 1.295 and
				// topY 1.305.
				double bottomY = centerY-0.005;
				double topY = centerY+0.005;
				
				double bottomX = centerX-0.005;
				double topX = centerX+0.005;
							
		  		String s = "bottomX=" + bottomX + "&topX=" + topX + "&bottomY=" + bottomY + "&topY=" + topY ;
			  	new RequestTask_stops().execute(s);//The RequestTask is to enable search for stops on another thread.
				
			} else {

				// At zoom 16 or below no search runs, and the dialog's button only closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	builder.setTitle("Minimum Zoom Required");
	        	builder.setMessage("Please zoom in further to use this feature.");

	        	builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        	      public void onClick(DialogInterface dialog, int which) {
	        	        return;
	        	    } }); 
	        	builder.show(); 
			}
		}

		return true;
	}
	
	/**
	 * Runs find off the UI thread while a blocking dialog is shown; the String result is always
	 * the fixed "finish".
	 */
	private class RequestTask_stops extends AsyncTask<String, String, String> {
    	
   		// doInBackground runs on the other thread so that it wont block UI
		@Override
		protected String doInBackground(String... param) {
		
			find(param[0]); 
		
			return "finish";
		}
		
		@Override
		protected void onPreExecute() {
		    
			super.onPreExecute();
			
		  	// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
		  	// it.
		  	mProgressDialog = ProgressDialog.show(DrawRoute.this, "", "Searching...", true, false);
	  	}
		  // This method runs on the UI Thread
		@Override
		protected void onPostExecute(String result) {
		  	super.onPostExecute(result);
		  	mProgressDialog.dismiss();
		  	
	    	// The draw flags are set whether or not find succeeded; after a failure,
	    	// Global.transport is empty.
	    	OpenGLRenderer.drawStops = true;
	    	OpenGLRenderer.needToUpdateIconTexture = true;
	    	OpenGLRenderer.drawIcon = true;
	    	OpenGLRenderer.tempDrawIcon = true;
	       
		}
	}
}
