/*
 * Shows an OpenGL map centred on the device's last known position and loads nearby bus and MRT
 * stops on request. onCreate resets shared route and icon state, reads a position through
 * getGPSLocation, which also asks for location updates, and zooms the renderer to it; touches go
 * to MultiTouchHandler. The transport image and the "Bus / MRT" menu item both work only above
 * zoom level 16: they build a box around the camera centre and run RequestTask_stops, whose
 * background find fills Global.transport from the server's XML before the renderer flags are set
 * to draw stops. The first location fix registers the accelerometer and magnetic sensors, whose
 * readings become a heading for OpenGLRenderer.onOrientationChanged. onPause stops both and saves
 * renderer state into the Intent that onResume restores.
 */
package v3.h2g;

import android.annotation.SuppressLint;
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
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import map.MultiTouchHandler;
import map.OpenGLRenderer;
import map.V3GoConstants;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

@SuppressLint("NewApi")
public class currentLocMap extends Activity implements OnTouchListener{

	//GLSurfaceView
	private GLSurfaceView glSurfaceView;
	/**
	 * Created in onCreate and passed to MultiTouchHandler on each touch; most renderer state used
	 * here is static on OpenGLRenderer.
	 */
	private OpenGLRenderer openGL_Renderer;
	
	//GPS and Direction Compass parameter
	protected static final String PROVIDER_NAME = LocationManager.GPS_PROVIDER;
	protected LocationManager mLocationManager;
	protected SampleLocationListener mLocationListener;
	/**
	 * True while the sensor listener is registered; it prevents double registration in
	 * onLocationChanged and double removal in onPause, onDestroy and onExit.
	 */
	private boolean isListenerRegistered = false;
	
	protected SensorManager mSensorManager;
	protected Sensor sensorAccelerometer;
	protected Sensor sensorMagneticField;
	protected SensorEventListener mSensorEventListener;
	
	/**
	 * These hold the latest three-axis readings, overwritten in place by the sensor listener, and
	 * both are read together on every event from either sensor.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	
	/**
	 * 3x3 rotation and inclination matrices of 9 floats each, filled by getRotationMatrix;
	 * matrixValues receives azimuth, pitch and roll.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;
	
	private ProgressDialog mProgressDialog;//for server connection
	/**
	 * Static, so one instance is shared by all instances of this activity and replaced on each
	 * onCreate.
	 */
	private static SessionManagement session;
	
	//bundle
	private Intent myIntent=new Intent();
	
	/**
	 * Creates the listener that turns sensor readings into the compass heading
	 */
	private void initSensorManager() {
		// An event from one sensor refreshes only that sensor's array, but the heading is
		// recomputed from both arrays each time, so until the other sensor has reported, its array
		// still holds the zeros set in onCreate.
		mSensorEventListener = new SensorEventListener() {

	        // Watch for updates to the direction & magnitude data of the accelerometer and compass
			public void onSensorChanged(SensorEvent event) {
				switch(event.sensor.getType()) {
					case Sensor.TYPE_ACCELEROMETER:
						for(int i=0 ; i < 3 ; i++) {
							valuesAccelerometer[i] = event.values[i];
						}
						break;
						
					case Sensor.TYPE_MAGNETIC_FIELD:
						for(int i=0 ; i < 3 ; i++) {
							valuesMagneticField[i] = event.values[i];
						}
						break;
				}
				
				// getRotationMatrix returns false when it cannot form a matrix from the readings,
				// and no heading is sent for that event.
				boolean success = SensorManager.getRotationMatrix(
					matrixR,
					matrixI,
					valuesAccelerometer,
					valuesMagneticField);
				
				//Set the User's current facing direction
				if(success) {
					// Azimuth comes back in radians between -π and π; for example, 1.5708 becomes
					// about 90 degrees before it reaches the renderer.
					SensorManager.getOrientation(matrixR, matrixValues);
					//matrixValues[0] is the direction of the user facing
					OpenGLRenderer.onOrientationChanged((float)Math.toDegrees(matrixValues[0]));
				}
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {

			}
		};
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		//Get Bundle first
		 myIntent = getIntent();
		// The launching intent is kept so that onResume can pass it to OpenGLRenderer.setValues;
		// onPause later replaces it with the saved renderer state.
		session=new SessionManagement(getApplicationContext());
		
		super.onCreate(savedInstanceState);
		//use the custom title bar
        boolean result = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		// The custom title must be requested before setContentView, and its layout is set only
		// after the view exists and the request succeeded.
		setContentView(R.layout.current_loc_map);
		
		if(result)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		
		//get the title textview
		TextView tv = (TextView)findViewById(R.id.application_title);
		
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		tv.setTypeface(tf);
		tv.setText("Map");
		
		//Remove all icons for currentLocation
		OpenGLRenderer.mIconList.clear();
		// Route and icon state are static and outlive other screens, so they are reset here before
		// this map draws; routeLongLatToMercatorPoint runs only after the routing list is empty.
		Global.routing.clear();
		OpenGLRenderer.routeLongLatToMercatorPoint();
		OpenGLRenderer.forMarkerA = false;
		OpenGLRenderer.forMarkerB = false;
		
		
		if(V3GoConstants.LOCK_SCREEN_ORIENTATION_ON_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//Create a new OpenGLRenderer
		openGL_Renderer = new OpenGLRenderer(this);
		
		// All map setup, including the first location read, is skipped when the layout has no
		// glSurface view.
		glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurface);
		if (glSurfaceView != null) {
			glSurfaceView.setRenderer(openGL_Renderer);
			glSurfaceView.setOnTouchListener(this);
			glSurfaceView.setSaveEnabled(true);
			
			//Get current location from GPS or network
			Location mCurrentLocation;
			// This call also requests location updates, so the compass starts on the first fix
			// that arrives.
			mCurrentLocation = getGPSLocation();
			
			OpenGLRenderer.forMarkerB = false;
		    OpenGLRenderer.forMarkerA = false;
		    OpenGLRenderer.needToUpdateIconList = false;
		  
			
			// When no provider has a last known position, Global.current_lat and current_lon keep
			// their earlier values, and the zoom below uses them.
			if (mCurrentLocation != null) {
				//Set global LatLon
				Global.current_lat = (float)mCurrentLocation.getLatitude();
				Global.current_lon = (float)mCurrentLocation.getLongitude();
				   
			} 
			
			// Zoom level 18 matches the one used by the My location menu item.
			OpenGLRenderer.zoomToLonLat(
					  Global.current_lon,
					  Global.current_lat,
					  18);
			
			OpenGLRenderer.currentlocation = true;
			OpenGLRenderer.needToUpdateIconTexture = true;
			
			//Make showIcon on temp to true;
			OpenGLRenderer.drawIcon = true; 
			OpenGLRenderer.tempDrawIcon = true; 
				
		}

		//show bus/MRT
		ImageView imgView = (ImageView)findViewById(R.id.imgTransport);
		// Builds the same query as the Bus / MRT menu item, but at zoom level 16 or lower this
		// click does nothing, where the menu shows a dialog instead.
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) { 
				
				if(OpenGLRenderer.zoomLevel > 16){
					OpenGLRenderer.forMarkerB = false;
	                OpenGLRenderer.forMarkerA = false;           
	                OpenGLRenderer.needToUpdateIconList = false;
	                
	                //get query
	                float camY = OpenGLRenderer.tempCameraY;
	                float camX = OpenGLRenderer.tempCameraX;
	    
	                float lat = OpenGLRenderer.mercatorToLat(camY);
	                
	                // The camera X is negated before it goes to mercatorToLon, while the camera Y
	                // goes to mercatorToLat unchanged.
	                float lon= OpenGLRenderer.mercatorToLon(0-camX);
	                 
		                double lon_double=lon;
		                double lat_double=lat;
	                
		                // The box uses a fixed half-width of 0.005 degrees; a centre at longitude
		                // 100.0 and latitude 0.0 gives X from 99.995 to 100.005 and Y from -0.005
		                // to 0.005.
		                double zoomdegrees = 0.005;
		                    
		                // X bounds are longitude and Y bounds are latitude; find appends this
		                // string to the getstop.php URL.
		                String queryString = "bottomX=" + (lon_double-zoomdegrees) + "&topX=" + (lon_double+zoomdegrees) + "&bottomY="
		                                            + (lat_double-zoomdegrees) + "&topY=" + (lat_double+zoomdegrees);
	                
	                RequestTask_stops task = new RequestTask_stops();            
	                task.execute(queryString);
				
				} 
			}
		});
	
		// Sensor listeners are registered only from SampleLocationListener, and registration uses
		// mSensorEventListener, so initSensorManager at the end of onCreate must run before any
		// location fix arrives.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        // getDefaultSensor returns null on a device that lacks that sensor.
        sensorAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorMagneticField = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
        valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];
		
		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];
		
		initSensorManager();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		final MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.activity_currentlocmap, menu);
		
		// The factory intercepts only the icon-menu item view name; every other name returns null,
		// so the inflater creates that view itself.
		getLayoutInflater().setFactory(new Factory()
        {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs)
            {
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView"))
                {
                    try
                    {
                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        final View view = layoutInflater.createView(name, null, attrs);
                        // The background and font are posted to run after the current inflation
                        // completes, not applied at the moment the view is created.
                        new Handler().post(new Runnable() {
                            public void run() {
                            	//set background colour of menu item
                                view.setBackgroundColor(Color.parseColor("#1b2978"));
                                //Change font
                                Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                                ((TextView) view).setTypeface(tf);
                               
                            }
                        });
                        
                        return view;
                    }
                    catch (InflateException e)
                    {
                    } catch (ClassNotFoundException e) {
					}
                }
                // If creating the view throws, the exception is swallowed and this null lets
                // default inflation proceed.
                return null;
            }
        });
		return super.onCreateOptionsMenu(menu);
	}
	
	 /**
	  * Items are matched by their displayed title, case-insensitively, so each title in the menu
	  * resource must match these strings; every item returns true.
	  */
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
		 
		 //have to get title
         if(item.getTitle().toString().equalsIgnoreCase("My location")){
	        	// Repeats the location step from onCreate: read a fix, update the globals only
	        	// when it is non-null, then zoom to level 18 and set the drawing flags.
	        	Location mCurrentLocation;
				mCurrentLocation = getGPSLocation();
				
				// code to get the (longitude,latitude) of the location
				if (mCurrentLocation != null) {
					 	//Set global LatLon
					 	Global.current_lat = (float)mCurrentLocation.getLatitude();
					    Global.current_lon = (float)mCurrentLocation.getLongitude();
				}

			    OpenGLRenderer.zoomToLonLat(
									  Global.current_lon,
									  Global.current_lat,
									  18);
				
				OpenGLRenderer.currentlocation = true;
				OpenGLRenderer.needToUpdateIconTexture = true;
				
				//Make showIcon on temp to true;
				OpenGLRenderer.drawIcon = true; 
				OpenGLRenderer.tempDrawIcon = true; 
        }//if statement.
         
 /**********for showing bus stop************************/
         if(item.getTitle().toString().equalsIgnoreCase("Bus / MRT")){
        	 
        	//only show when zoom levels above X            
            if(OpenGLRenderer.zoomLevel > 16){
            	OpenGLRenderer.forMarkerB = false;
                OpenGLRenderer.forMarkerA = false;           
                OpenGLRenderer.needToUpdateIconList = false;
                
                //get query
                float camY = OpenGLRenderer.tempCameraY;
                float camX = OpenGLRenderer.tempCameraX;
    
                float lat = OpenGLRenderer.mercatorToLat(camY);
                
                float lon= OpenGLRenderer.mercatorToLon(0-camX);
                 
	                double lon_double=lon;
	                double lat_double=lat;
                
	                double zoomdegrees = 0.005;
	                    
	                String queryString = "bottomX=" + (lon_double-zoomdegrees) + "&topX=" + (lon_double+zoomdegrees) + "&bottomY="
	                                            + (lat_double-zoomdegrees) + "&topY=" + (lat_double+zoomdegrees);
                
                RequestTask_stops task = new RequestTask_stops();            
                task.execute(queryString);
            }else{
                  // At or below the zoom threshold no search is run, and the dialog's Ok button
                  // only dismisses the dialog.
                  AlertDialog.Builder builder = new AlertDialog.Builder(this);
                  builder.setTitle("Minimum Zoom Required");
                  builder.setMessage("Please zoom in further to use this feature.");
                  builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                  });
                  builder.show();
            }
         }//if statement for showing bus
		return true;
	 }

	/**
	 * Shows a non-cancelable spinner on the UI thread, runs find on a background thread, then sets
	 * the stop-drawing flags; doInBackground returns "finish" whatever find returns, so the flags
	 * are set even when find fails.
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
	        	// Kept in a field so that onPostExecute can dismiss it.
	        	mProgressDialog = ProgressDialog.show(currentLocMap.this,"","Searching...",true,false);
	        }

	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);               
	             mProgressDialog.dismiss();
	      
	              OpenGLRenderer.drawStops = true;
	              
	              OpenGLRenderer.needToUpdateIconTexture = true;
	              
	              //Make showIcon on temp to true;
	              OpenGLRenderer.drawIcon = true; 
	              OpenGLRenderer.tempDrawIcon = true; 
	        }
	 }  //end RequestTask_stops
	 
    /**
     * Clears Global.transport, fetches getstop.php with the query and adds one transportFinder per
     * Results element; it returns true only for a non-blank response whose first requestStatus
     * reads "success" in any case.
     */
    private boolean find(String query){
        try{
              //use transport object same as poi
              Global.transport.clear();
              
              String url="https://" + URL.ip+ "/PTWebService/getstop.php?" + query;

              String response = Http.executeHttpGet(url);
              if(!response.trim().equals("")){
                    // retrieve XML content
                    Document doc = XMLfunctions.XMLfromString(response);
                    // grab main status
                    String status = doc.getElementsByTagName("requestStatus").item(0).getTextContent();
                    
                    // if found, then retrieve all stops one by one
                    if(status.equalsIgnoreCase("success")){
                    	NodeList elementList = doc.getElementsByTagName("Results");
                    
                        //get from server
                        for(int n = 0; n<elementList.getLength(); n++){
                        		// Each field is read by its child position from 1 to 6, not by tag
                        		// name, so it depends on the exact order of children in every
                        		// Results element; child 0 is not read.
                        		String type = elementList.item(n).getChildNodes().item(1).getTextContent(); 
                        		String name = elementList.item(n).getChildNodes().item(2).getTextContent(); 
                        		String code = elementList.item(n).getChildNodes().item(3).getTextContent(); 
                        		String services = elementList.item(n).getChildNodes().item(4).getTextContent(); 
                        		String longitude = elementList.item(n).getChildNodes().item(5).getTextContent(); 
                        		String latitude = elementList.item(n).getChildNodes().item(6).getTextContent(); 
                        		
                        		//put into class
                        		transportFinder tf = new transportFinder();
                        		tf.setType(type);
                        		tf.setName(name);
                        		tf.setCode(code);
                        		tf.setServices(services);
                        		tf.setlongitude(longitude);
                        		tf.setlatitude(latitude);
                              
                              // The list was cleared first, so inserting at n appends the entries
                              // in response order.
                              Global.transport.add(n,tf);
                        }    
                        return true;
                    }
              }
        }catch(Exception e){
        }
        // Any exception, such as a missing requestStatus or fewer children than expected, lands
        // here and returns false; entries added before the exception stay in Global.transport.
        return false;
  }//find
  
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every event, so the surface keeps receiving the rest of each
		// gesture.
		MultiTouchHandler.multiHandler(v, event, openGL_Renderer);
		
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters only while still registered, since onPause may already have done so.
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}
	    super.onDestroy();
	}
	
	/**
	 * Performs the same unregistering as onDestroy and onPause.
	 */
	protected void onExit() {
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Location updates removed in onPause are asked for again.
		if(mLocationListener != null){
			getGPSLocation();
		}
		//retrieve the values OpenGLRenderer values from bundle
		if(myIntent != null){
			// On the first resume this receives the launching intent; on later ones, the intent
			// that getValues filled in onPause.
			OpenGLRenderer.setValues(myIntent);
		}		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Location updates and the compass stop while paused; the compass restarts only on the next
		// location fix after onResume.
		if (mLocationListener != null) {
			getLocationManager().removeUpdates(mLocationListener);
		}
		if (isListenerRegistered) {
			mSensorManager.unregisterListener(mSensorEventListener, sensorAccelerometer);
			mSensorManager.unregisterListener(mSensorEventListener, sensorMagneticField);
			isListenerRegistered = false;
		}		
		
		//put openGL values in bundle
		myIntent = OpenGLRenderer.getValues(myIntent);
		
		//clear shopnavigation
		OpenGLRenderer.clearIconList = true;
	}
	
	
	/**
	 * These flags are fields, so when isProviderEnabled throws, the value from the previous call
	 * is used.
	 */
	boolean gps_enabled=false;
	boolean network_enabled=false;
	/**
	 * Returns the newer of the GPS and network last known locations, checking only enabled
	 * providers, or null when neither has one; it also requests updates from each enabled
	 * provider.
	 */
	public Location getGPSLocation(){
		  mLocationManager = getLocationManager();
		  // One listener for every call, so asking again replaces its requests; onPause removes it.
		  if(mLocationListener == null){mLocationListener = new SampleLocationListener();}
	         
		  try{
			  gps_enabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		  }catch(Exception e){
			  
		  }
		  try{
			  network_enabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		  }catch(Exception e){
			  
		  }

		  // Updates arrive at most every 10000 ms, and only after at least 50 m of movement.
		  if(gps_enabled){mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 50, mLocationListener);}
		  if(network_enabled){mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 50, mLocationListener);}
		  
		  
		  Location gps_loc=null,network_loc=null;
          // When both fixes exist, the greater getTime wins: a GPS fix at 5000 ms against a
          // network fix at 7000 ms returns the network one, and equal times also return the
          // network fix.
          if(gps_enabled){
        	  gps_loc=mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          }
          if(network_enabled){
        	  network_loc=mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          }
          
          //get the latest time updated
          if(gps_loc != null && network_loc != null) {
	             //smaller the number. the older.   
                if(gps_loc.getTime() > network_loc.getTime())
                      return gps_loc;
                else
                      return network_loc;
          }else if(gps_loc != null) {//if only one have.
          	
                return gps_loc;
          }else if(network_loc != null) {
                
                return network_loc;
          }else {
                
                return null;    
          }        
	}
	
	private LocationManager getLocationManager() {
	      // The manager is created lazily and cached, so getGPSLocation and onPause share one
	      // instance.
	      if(mLocationManager == null) {
	            mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	      }
	      return mLocationManager;
	}
	
	/**
	 * Only onLocationChanged acts: the first non-null fix after start, or after onPause, registers
	 * both sensors at the UI delay rate.
	 */
	private class SampleLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			if (location != null) {
				if (!isListenerRegistered) {
					isListenerRegistered = true;

					mSensorManager.registerListener(mSensorEventListener, sensorAccelerometer, SensorManager.SENSOR_DELAY_UI);
					mSensorManager.registerListener(mSensorEventListener, sensorMagneticField, SensorManager.SENSOR_DELAY_UI);
				}
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}


}
