/*
 * Activity that downloads the station list when it opens, shows it as a searchable list, and hands
 * the chosen station back to the activity that started it. onCreate starts MyAsyncTask. Its
 * onPreExecute clears the shared lists, then find fetches and parses the XML into Global.mrt in
 * the background. onPostExecute turns each station into a "Name (code)" row in items and calls
 * populate, which wires the list, adapter and search box. A tap looks up the station in Global.mrt
 * again and returns its name, address and coordinates via setResult.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class MrtLrt extends Activity
{
	private EditText edt;
	private ProgressDialog mProgressDialog;
	private ListView list;
	private String postalcode_pass;
	TextView search_descript;
	
	private int numberOfValidItems = 0;
	/**
	 * Row texts shown in the list. The adapter is built over this same list, so filtering by the
	 * adapter also changes its contents.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private int listnum = 0;
	/**
	 * Counts how many empty replies find has retried in a row. It is reset to zero once the limit
	 * is reached.
	 */
	private int searchFailIncrement = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		boolean custom_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mrt_lrt);
		
		if (custom_title)
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		}
		
		Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		TextView t = (TextView)findViewById(R.id.application_title);
		t.setTypeface(font);
		t.setText("MRT / LRT Stations");
		
		// The soft keyboard stays hidden when the screen opens until the user taps the search box.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		search_descript = (TextView) findViewById(R.id.search_descrip);
		search_descript.setTypeface(font, Typeface.BOLD);
		// The download runs off the UI thread, so the list is empty until onPostExecute calls
		// populate.
		MyAsyncTask task = new MyAsyncTask();
		task.execute(1);

		searchFailIncrement = 0;
	}
	
	/**
	 * Must run after items holds the rows, because the adapter copies items when it is built. It
	 * is called once per completed task.
	 */
	private void populate(){
		
		list = (ListView) findViewById(R.id.list_mrt);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
            	// The tapped row's text comes from the adapter, so it is correct even while a
            	// filter is active.
            	String item = (String) list.getItemAtPosition(position);
            	int arrayPosition = -1;
            	
            	// Each row reads "BuildingName (code)", so a station matches when the row equals
            	// its building name and code in that form, ignoring case. For example, "Bishan
            	// (NS17)" matches only the station Bishan with code NS17, not one whose name holds
            	// "Bishan" too.
            	for(int i = 0; i < Global.mrt.size(); i++){
            		String rowText = item.toLowerCase();
            		String stationText = (Global.mrt.get(i).getBuildingName() + " (" + Global.mrt.get(i).getMrtCode() + ")").toLowerCase();
        			
            		if(rowText.equals(stationText)){
            			arrayPosition = i;
            			break;
            		}
            	}
				
            	// The address fields are read from the station found by the loop above.
            	String blkNo = Global.mrt.get(arrayPosition).getBlkNo();
            	String roadName = Global.mrt.get(arrayPosition).getRoadName();
            	// Both coordinates are trimmed before joining, so " 1.35" and "103.8 " give
            	// "1.35,103.8".
            	String latLng = Global.mrt.get(arrayPosition).getLatitude().trim() + ","
            				+ Global.mrt.get(arrayPosition).getLongitude().trim();
            	
            	// A block number of "0" is left out. Block "12" with road "Main Rd" gives "12 Main
            	// Rd", while block "0" gives just "Main Rd".
            	String mrtAddress = !blkNo.equals("0") ? 
            			blkNo + " " + roadName : 
            			roadName;
            			
            	// The caller reads the result under the keys "Mrt", "Mrt_address" and "latLon".
            	Intent intent = new Intent();
				intent.putExtra("Mrt", (String) list.getItemAtPosition(position));
				intent.putExtra("Mrt_address", mrtAddress);
				intent.putExtra("latLon", latLng);
				setResult(RESULT_OK, intent);
				// The shared station list is emptied before the screen closes, so the next visit
				// starts from a fresh download.
				Global.mrt.clear();

				finish();
            }
		});
		
		numberOfValidItems = items.size();
		registerForContextMenu(list);
		Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		
		edt = (EditText) findViewById(R.id.search_box);
		edt.setTypeface(font);
		edt.setHint("Search for MRT / LRT Stations");
		
		// The adapter takes its full-list snapshot here, so rows added to items later are not
		// searchable.
		final MyAdapter adapter = new MyAdapter(this, R.layout.listview, items);
		list.setAdapter(adapter);
		list.setTextFilterEnabled(true);
		
		edt.addTextChangedListener(new TextWatcher() {           
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every keystroke re-runs the filter on the whole station list with the box's
				// current text.
				adapter.getFilter().filter(s.toString());  
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}   
			
			public void afterTextChanged(Editable s) {}
		});
	}
	
	
	protected Boolean doInBackground(Integer... params) {
		Boolean success = true;
		searchFailIncrement = 0;
		
		if (find("https://map.routedata.example/PTWebService/getmrt.php")) {
			return success;
		} else {
			return false;
		}
	}

	/**
	 * Fetches the URL and returns true only when the reply's requestStatus is "success", even if
	 * it lists no stations. An empty reply is retried by calling find again. With a limit of 2,
	 * the counter goes 0, 1, 2, so at most three requests are made. Any other status, or any
	 * exception, returns false without a retry.
	 */
	private boolean find(String url) {
		try {
			String result = Http.executeHttpGet(url);
			
			if (!result.trim().equals("")) {
				Document doc = XMLfunctions.XMLfromString(result);
				NodeList status = doc.getElementsByTagName("requestStatus");
				// Only the first requestStatus element decides the outcome.
				String reqstatus = status.item(0).getTextContent();
				
				if (reqstatus.equalsIgnoreCase("success")) {
					NodeList results = doc.getElementsByTagName("Results");
					// Each Results element describes one station.
					int x = results.getLength();
					
					for (int i = 0; i < x; i++) {	
						// Fields are read by fixed child position: 1 block, 2 road, 3 name, 5
						// code, 6 latitude, 7 longitude. The reply must keep that layout.
						String blknum = results.item(i).getChildNodes().item(1).getTextContent();
						String roadname = results.item(i).getChildNodes().item(2).getTextContent();
						String mrt_code = results.item(i).getChildNodes().item(5).getTextContent();
						String mrt_desc = results.item(i).getChildNodes().item(3).getTextContent();
						String latitude = results.item(i).getChildNodes().item(6).getTextContent();
						String longitude = results.item(i).getChildNodes().item(7).getTextContent();
						
						MrtFinder mrt = new MrtFinder();
						mrt.setBuildingName(mrt_desc);
						mrt.setMrtCode(mrt_code);
						mrt.setBlkNo(blknum);
						mrt.setRoadName(roadname);
						mrt.setLatitude(latitude);
						mrt.setLongitude(longitude);
						
						// Global.mrt is cleared in onPreExecute, so row i goes to index i.
						Global.mrt.add(i, mrt);
					}
					 
					return true;
				}
			} else {
				// The retry reuses the same URL and shares the field counter across the recursive
				// calls.
				if (searchFailIncrement < Global.MAX_RETRIES) {
					searchFailIncrement++;
					
					if (find(url)) {
						return true;
					}
				} else {
					// Resetting here lets a later search start with a full set of retries.
					searchFailIncrement = 0;
				}
			}
		} catch (Exception e) {}

		return false;
	}
	
	/**
	 * Adapter whose search is a case-insensitive substring match over a snapshot of all rows. For
	 * example, "bis" keeps "Bishan (NS17)".
	 */
	public class MyAdapter extends ArrayAdapter<String> {
		private ArrayList<String> allStations = null;
		private ArrayList<String> filteredStations = null;
		
		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<String> mrts) {
			
			super(context, textViewResourceId, mrts);
			allStations = new ArrayList<String>(mrts);
			// This is the same list object handed to ArrayAdapter, so clear and add in
			// publishResults change it, and with it items.
			filteredStations = mrts;
		}
		
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The font is loaded from assets again for every row that is drawn.
            Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
            
            ((TextView)view).setTypeface(font);
            return view;
        }
        
        @Override
        public int getCount() {
            return filteredStations.size();
        }
        
        @Override
        public String getItem(int position) {
            return filteredStations.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    constraint = constraint.toString().toLowerCase();
                    FilterResults result = new FilterResults();
                    
                    if(constraint != null && constraint.toString().length() > 0) {
                        List<String> foundFilteredStations = new ArrayList<String>();
                        
                        for(String foundStation:allStations) {     
                            if(foundStation.toLowerCase().contains(constraint)) {
                            	foundFilteredStations.add(foundStation);
                                Log.d("filtered", "item added: " + foundStation);
                            }
                        }

                        result.values = foundFilteredStations;
                        result.count = foundFilteredStations.size();
                    } else {
                        // Empty search text restores the full snapshot.
                        result.values = allStations;
                        result.count = allStations.size();
                    }

                    return result;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The adapter's own list is cleared and refilled from the filter result, then
                    // the view is told to redraw.
                    clear();
                    for(String station: (List<String>) results.values) {
                        Log.d("filtered", "publishResults item added: " + station);
                        add(station);
                    }
                    
                    notifyDataSetChanged();
                }
            };
        }
    }
	
	class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {
		protected Boolean doInBackground(Integer... params) {
			 Boolean success = true;
			 if (find("https://map.routedata.example/PTWebService/getmrt.php")) {
				 return success;
			 } else {
				 return false;
			 }
		 }
		
		/**
		 * Runs on the UI thread before the download, so Global.mrt is empty and find can insert
		 * each station at its own index.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			items.clear();
			Global.mrt.clear();
			InputMethodManager imm = (InputMethodManager)getSystemService(
		    Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard from whichever view currently has focus.
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			// The progress dialog spins without a bar and cannot be cancelled by the user, so it
			// stays until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(MrtLrt.this, "", "Searching...", true, false);
		}
		
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			items.clear();
			
			if(result){
				if(Global.mrt.size() > 0){
					for(int i = 0; i < Global.mrt.size(); i++){
						// Rows use the same "Name (code)" form that the tap handler rebuilds to
						// find the station.
						String name = Global.mrt.get(i).BuildingName + " (" + Global.mrt.get(i).mrt_code + ")";
						items.add(name);// place matches here
					}
				}	
			} else {
				// After a failed download, populate still runs below, so the screen shows an empty
				// list with this alert.
				AlertDialog alertDialog = new AlertDialog.Builder(MrtLrt.this).create();
				alertDialog.setMessage("Search failed! Please try again");
				alertDialog.show();
			}
			
			populate();
			// The count comes from the adapter, so it equals the number of rows just built.
			search_descript.setText("Found " + String.format("%d", list.getCount()) + " matches.");
			mProgressDialog.dismiss();
		}
	 }
	
	protected void onPause(){
		super.onPause();
	}
	
	protected void onDestroy(){
		super.onDestroy();
	}

	protected void onExit(){
	}
}
