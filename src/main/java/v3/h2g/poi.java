/*
 * Lists places of interest fetched from a web service and returns the chosen one to the calling
 * activity. onCreate starts MyAsyncTask, whose worker-thread step calls find to download and parse
 * XML into the static list Global.poi. onPostExecute then either calls populate to bind that list
 * to the ListView or shows a failure alert. A tap puts the item's address, building label and
 * coordinates into the result Intent, clears Global.poi and finishes.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class poi extends Activity {
	/**
	 * Created in onPreExecute, which runs synchronously inside execute() during onCreate, so it is
	 * already set when onPause or onDestroy dismiss it.
	 */
	private ProgressDialog mProgressDialog;
	private int numberOfValidItems = 0;
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private int listnum =0; 
	private ListView list;
	/**
	 * Counts retries after blank responses in find. It is reset at the start of each task and
	 * again when retries run out.
	 */
	private int searchFailIncrement = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; the custom title layout is
		// applied only if the feature was granted.
		boolean custom_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.poi_list);            
		if ( custom_title ) getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		
		Typeface Helvetica = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        TextView appTitle = (TextView) findViewById(R.id.application_title); 
        appTitle.setTypeface(Helvetica);
        appTitle.setText("Place of Interest");
		
		new MyAsyncTask().execute(1);
		searchFailIncrement = 0;
		Global.poi.clear();
	}
	   
   /**
    * The adapter holds the Global.poi list itself, not a copy, so the list must stay filled until
    * an item is tapped.
    */
   private void populate(){
    	ListView listview = (ListView) findViewById(R.id.ListView01);
         MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(this,Global.poi);
         listview.setAdapter(adapter);
         listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      	@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    	  Intent data = new Intent();

          // The building label is the building name as sent if present. Otherwise it is the
          // title-cased address, where a blkNo of 0 means the road name stands alone; for example,
          // blkNo 5 and road ABC ROAD give 5 Abc Road.
          String building = "";
          if (Global.poi.get(position).getBuildingName().equals("")){
        	  if (Global.poi.get(position).getBlkNo().equals("0")){
        		  building = addressTransform(Global.poi.get(position).getRoadName());
        	  } else {
        		  building = addressTransform(Global.poi.get(position).getBlkNo() + " " + Global.poi.get(position).getRoadName());
        	  }
          } else {
  			  building = Global.poi.get(position).getBuildingName();
  		  }
	  		String poi = "";
	  		if (Global.poi.get(position).getBlkNo().equals("0")){
	  			poi = Global.poi.get(position).getRoadName();
	  		} else {
	  			poi = Global.poi.get(position).getBlkNo() + " " + Global.poi.get(position).getRoadName();
	  		}
	    	  // latLon is latitude then longitude, each trimmed and joined by a comma; the
	    	  // separate lon and lat extras are passed untrimmed.
	    	  String latLon = Global.poi.get(position).getlatitude().trim() + ","
	    			  + Global.poi.get(position).getlongitude().trim();
	    	  String longitude = Global.poi.get(position).getlongitude();
	    	  String latitude = Global.poi.get(position).getlatitude();
	    	  data.putExtra("poi", poi);
	    	  data.putExtra("building", building);
	    	  data.putExtra("lon", longitude);
	    	  data.putExtra("lat", latitude);
	    	  data.putExtra("latLon", latLon);
              setResult(RESULT_OK, data);
              // Global.poi is static and outlives this activity, so it is emptied before
              // returning.
              Global.poi.clear();
              finish();
	    	  }
         });
    }
   
   protected Boolean doInBackground(Integer... params) {
		String siteUrl = "https://map.example/webservice/webservice.client.php?";
		boolean ok = find(siteUrl);
		if (ok) return true;
		else return false;
    }

   /**
    * Requests the POI XML from the fixed xmlURL; siteUrl is only passed on to retries. A non-blank
    * reply whose first requestStatus is success, ignoring case, becomes poiFinder entries and
    * returns true. A blank reply retries recursively while searchFailIncrement is below
    * Global.MAX_RETRIES, so a limit of 3 allows 4 requests. Any other status returns false, and
    * any exception is swallowed and yields false, both without retry.
    */
   private boolean find(String siteUrl) {
		try{
			String xmlURL = "https://map.example/PTWebService/getpoi.php";
			String response = Http.executeHttpGet(xmlURL);
    		if (!response.trim().equals("")) {
    			Document poiSrchDoc = XMLfunctions.XMLfromString(response);
    			String requestStatus = poiSrchDoc.getElementsByTagName("requestStatus").item(0).getTextContent();
        		if (requestStatus.equalsIgnoreCase("success")){
		    		NodeList data_nodes = poiSrchDoc.getElementsByTagName("Results");
		    		for (int i = 0; i < data_nodes.getLength();i++) {
		    			// Fields are read by child position 1 to 5, so the mapping depends on the
		    			// exact child order inside each Results element; child 0 is never read.
		    			String blkNo = data_nodes.item(i).getChildNodes().item(1).getTextContent();
			    		String roadName = data_nodes.item(i).getChildNodes().item(2).getTextContent();
			    		String buildingName =  data_nodes.item(i).getChildNodes().item(3).getTextContent();
			    		String longitude = data_nodes.item(i).getChildNodes().item(4).getTextContent();
			    		String latitude = data_nodes.item(i).getChildNodes().item(5).getTextContent();
			    		poiFinder poi = new poiFinder();
			    		poi.setBlkNo(blkNo);
			    		poi.setBuildingName(buildingName);
			    		poi.setRoadName(roadName);
			    		poi.setlongitude(longitude);
			    		poi.setlatitude(latitude);
			    		Log.d("buildingname", "buildingname = *" + buildingName + "*");
						// Inserting at index i keeps document order only when the list starts
						// empty.
						Global.poi.add(i, poi);
					}
		    		return true;
		    	}
			} else {
				if (searchFailIncrement < Global.MAX_RETRIES){
					searchFailIncrement++;
					if (find(siteUrl)) return true;
				} else {
					searchFailIncrement = 0;
				}
			}
		}catch(Exception e){}
		return false;	
   }
   
   /**
    * Renders each poiFinder as two lines: the title-cased building name, blank if there is none,
    * and the title-cased address. Row views are recycled through a ViewHolder stored in the view
    * tag.
    */
   public class MyCustomBaseAdapter extends BaseAdapter {

		private ArrayList<poiFinder> searchArrayList;
		private LayoutInflater mInflater;
		
		public MyCustomBaseAdapter(Context context, ArrayList<poiFinder> results) {
			searchArrayList = results;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return searchArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return searchArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		 public View getView(int position, View convertView, ViewGroup parent) {
    	     ViewHolder holder;
    	     Typeface Helvetica = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row_view, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.name);
				holder.txtAddress = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String name = "";
			if (searchArrayList.get(position).getBuildingName() != null &&
					!searchArrayList.get(position).getBuildingName().equals("")){
				name = addressTransform(searchArrayList.get(position).getBuildingName());
			}
			holder.txtName.setText(name);
			holder.txtName.setTypeface(Helvetica);
			String address = "";
			if (searchArrayList.get(position).getBlkNo().equals("0")){
				address = addressTransform(searchArrayList.get(position).getRoadName());
			} else {
				address = addressTransform(searchArrayList.get(position).getBlkNo() + " "
						+ searchArrayList.get(position).getRoadName());
			}
			holder.txtAddress.setText(address);
			holder.txtAddress.setTypeface(Helvetica);
			return convertView;
		}
		
		class ViewHolder {
			TextView txtName;
			TextView txtAddress;
		}
	}
   
	/**
	 * Title-cases text by splitting on runs of whitespace, keeping each word's first character and
	 * lowercasing the rest, then joining with single spaces. A leading space yields an empty first
	 * word whose charAt(0) throws; the catch leaves that word empty, so " ABC  ROAD" becomes " Abc
	 * Road". Null text throws out of the method.
	 */
	private String addressTransform(String text){
		String result = "";
		String[] words = text.split("\\s+");
		for (int i = 0; i < words.length; i++){
			 try {
		        	words[i] = words[i].charAt(0)
		        		+ words[i].substring(1).toLowerCase();
			 }catch (Exception e) {}
		}
		for (int i = 0; i < words.length; i++){
        	if(i == words.length - 1){
        		result += words[i];
        	} else {
        		result += words[i] + " ";
        	}
		}
		return result;
	}
	/**
	 * Runs find off the UI thread behind a progress dialog, then hands the outcome back to the UI
	 * thread.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Boolean>{

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Resets the counter so each search starts with the full retry allowance.
			searchFailIncrement = 0;
			String siteUrl = "https://map.example/webservice/webservice.client.php?";
			boolean ok = find(siteUrl);
			if (ok) return true;
			else return false;
			
		}
		
		@Override
		protected void onPreExecute() {

    		super.onPreExecute();
    		// The dialog is indeterminate and not cancelable, so the user waits until
    		// onPostExecute dismisses it.
    		mProgressDialog = ProgressDialog.show(poi.this, "", "Searching...", true,false);

    	}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result){
				populate();
			} else {
				AlertDialog alertDialog = new AlertDialog.Builder(poi.this).create();
    			alertDialog.setMessage("Search failed! Please try again");
    			alertDialog.show();
			}
			// Dismissed on both success and failure, after the list or the alert is shown.
			mProgressDialog.dismiss();
		}
	}
	@Override
	protected void onPause(){
		mProgressDialog.dismiss();
		super.onPause();
	}
	@Override
	protected void onDestroy(){
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	protected void onExit(){
		mProgressDialog.dismiss();
	}
}
