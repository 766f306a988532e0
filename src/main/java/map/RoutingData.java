package map;

import android.app.Activity;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import v3.h2g.Global;
import v3.h2g.Http;
import v3.h2g.XMLfunctions;

/**
 * onCreate looks up the postal code off the UI thread with the lat and lon fields, which are
 * still 0.0 at that point.
 */
public class RoutingData extends Activity
{
		static String my_postalcode="";
		LocationManager mLocationManager;
		ArrayList<String> coordinates = new ArrayList<String>();
		
		String PROVIDER_NAME = LocationManager.GPS_PROVIDER;
		double lat = 0.0;
		double lon = 0.0;
		
	@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			
			
			new MyAsyncTask().execute(1);
			
		}

		class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {

			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
					return getPostalCode(lon,lat);
				} catch (Exception e) {
					return false;
				}
			}
		}
		/**
		 * Stores the postal code both here and in Global, and returns false on an empty or
		 * unsuccessful reply. A reply missing the expected elements throws; onCreate's task
		 * counts that as a failure.
		 */
		public static boolean getPostalCode(double lon, double lat)
		{
			 String strURl = "https://map.tracker.example/webservice/client_webservice.php?type=get_location&lon="+lon+"&lat="+lat+"&radius=50";
				
				String xml  = Http.executeHttpGet(strURl);
				if (!(xml.trim().equals("")))
				{
					Document doc = XMLfunctions.XMLfromString(xml);
					if (
							doc.getElementsByTagName("requestStatus").item(0).getTextContent().equalsIgnoreCase("success")
						)
					{
						NodeList nodes = doc.getElementsByTagName("Results");
						Node firstResult = nodes.item(0);
						
						// The postal code is the fifth child of the first result
						NodeList resultFields = firstResult.getChildNodes();
						// Child nodes include whitespace text nodes, so index 4 depends on the
						// exact formatting of the reply.
						my_postalcode=resultFields.item(4).getTextContent();
						
						Global.my_postal_code= my_postalcode;
						return true;
					}
					else
					{
						return false;
					}
				}
			
			return false;
		}
		
}
