/*
 * Lets the user search a web service for bus stops by a numeric code and return the chosen stop to
 * the calling activity. The search box's search action starts MyAsyncTask: onPreExecute detaches
 * the list and shows a progress dialog, doInBackground calls find, and onPostExecute fills the
 * list or shows a failure alert. find fetches an XML reply, retries on an empty reply, and
 * rebuilds the shared Global.bus list, which the adapter then reads row by row. Tapping a row
 * returns the stop's code and coordinates, empties Global.bus and finishes the activity.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BusStop extends Activity {
	private ArrayList<String> items = new ArrayList<String>();
	private ListView list;
	EditText name;
	TextView search_descript;
	private ProgressDialog mProgressDialog;
	/**
	 * Counts empty-reply retries across find's recursive calls; doInBackground sets it to 0 before
	 * each search, and find resets it when the retries run out.
	 */
	private int searchFailIncrement = 0;

/** Called when the activity is first created. */
 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     // requestWindowFeature must come before setContentView, and its result decides whether the
     // custom title layout is applied afterwards.
     boolean customTitleSupported =
             requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
      // Set the content to your XML layout
      setContentView(R.layout.activity_bus_stop);

      // Assign your custom title to the layout title
      if ( customTitleSupported ) {
          getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
      }

      Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
      TextView tv = (TextView) findViewById(R.id.application_title);
      tv.setTypeface(font);
      tv.setText("Bus Stop Code");

      // Keeps the soft keyboard hidden when the activity opens, until the user taps the search
      // box.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      name = (EditText) findViewById(R.id.search_box);
   
       name.setTypeface(font);
       name.setHint("Search Bus Stop Codes");

       name.setRawInputType(InputType.TYPE_CLASS_NUMBER);
       name.setOnEditorActionListener(new OnEditorActionListener() { 
           @Override 
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
              // Only the search action is handled and consumed by returning true; other actions
              // return false so the default handling still runs.
              if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
            	  int length = name.getText().length();
            	  // A search needs at least three characters: "123" starts the task, while "12"
            	  // shows the dialog instead. The argument passed to execute is never read by
            	  // doInBackground.
            	  if(length > 2) {
            		  new MyAsyncTask().execute(1);
            	  } else {
            		  
            		  AlertDialog.Builder builder = new AlertDialog.Builder(BusStop.this);
            		  builder.setTitle("Sorry");
            		  builder.setMessage("Please enter at least 3 or more characters");
            		  builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            		         public void onClick(DialogInterface dialog, int id) {
            		        	
            		         }
            		  });
            		  builder.show();

            	  }
                  
                  return true; 
              } 
                 return false; 
        	  
           } 
      });
       
       
       search_descript = (TextView) findViewById(R.id.search_descrip);
       search_descript.setTypeface(font, Typeface.BOLD);
       searchFailIncrement = 0;
}


     
     protected void onExit() {
} 
/**
 * The adapter wraps Global.bus itself rather than a separate list, so the rows show whatever find
 * last stored there.
 */
private void populate() {
      ListView list = (ListView) findViewById(R.id.bus);
      MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(this,Global.bus);
      list.setAdapter(adapter);
      list.setPadding(10, 10, 10, 10);
      list.setOnItemClickListener(new OnItemClickListener() {
     	    @Override
     	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
     	    	Intent data = new Intent();

     	    	// Returns the first five characters of the stop code, so a shorter code would
     	    	// throw StringIndexOutOfBoundsException. The coordinates go back trimmed as
     	    	// "latitude,longitude".
     	    	data.putExtra("Bus", Global.bus.get(position).busstopcode.substring(0,5));
   	    		data.putExtra("latLon", Global.bus.get(position).getlatitude().trim() + "," + Global.bus.get(position).getlongitude().trim());
   	    		setResult(RESULT_OK, data);
   	    		// Emptying the shared list before finishing means a later search starts from an
   	    		// empty list.
   	    		Global.bus.clear();
   	    		finish(); 
     	    }
     	  });
}
class MyAsyncTask extends AsyncTask<Integer,String,Boolean> {
      protected Boolean doInBackground(Integer... integers) {
          final String urlpart1 = "https://map.transitdata.example/v3webservice/v3.webservice.client.php?";
           EditText editText = (EditText) findViewById(R.id.search_box);
           boolean status;
           
           // Resetting here gives each new search the full number of retries, even if an earlier
           // search stopped partway.
           searchFailIncrement = 0;
           if(find(urlpart1, editText.getText().toString())) {
        	   status = true;
           } else {
        	   status = false;
        	  }

            return status;
      }
      @Override
      protected void onPreExecute() {
            super.onPreExecute();
            items.clear();
            // The list's adapter reads Global.bus, which find refills off the UI thread, so the
            // list lets go of it until the results are set.
            ((ListView) findViewById(R.id.bus)).setAdapter(null);
            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            // The dialog shows indeterminate progress and cannot be cancelled, so it stays up
            // until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(BusStop.this, "", "Searching...", true, false);
      }
      @Override
      protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
           
            items.clear();
            
            // A successful search with zero results skips populate, so the list keeps the null
            // adapter set in onPreExecute and shows nothing.
            if(result) {
            
                  if(Global.bus.size() > 0) {
                        populate();
                  }
            } else {
                  // A failed search may have left the shared list part filled or from an earlier
                  // search, so it is emptied and the count below reads 0.
                  Global.bus.clear();
                  AlertDialog alertDialog = new AlertDialog.Builder(BusStop.this).create();
                  alertDialog.setMessage("Search failed! Please try again");
                  alertDialog.show();
            }
            
            
           // Runs on both success and failure, so the count always reflects Global.bus as it
           // stands after the branch above.
           search_descript.setText("Found " + String.format("%d", Global.bus.size()) +  " matches.");
           mProgressDialog.dismiss();
      }
} 
/**
 * Sends an XML fragment as the URL-encoded "params" value; the code itself is encoded as UTF-8, so
 * "123" becomes %3Ccode%3E123%3C/code%3E. Returns true only when the reply has a "success" status
 * and has been parsed into Global.bus.
 */
private boolean find(String urlpart1, String code) {
	  String response = "";
	  
	  try {
	  //build the url
	  String url = urlpart1 + "params=" +
	  "%3Csvctype%3Ebusstopsearch%3C/svctype%3E" +
	  "%3Ccode%3E" + URLEncoder.encode(code, "UTF-8") + "%3C/code%3E";
	//get the response
		  response = Http.executeHttpGet(url);
		  Log.d("23oct", url);
		  	// On a blank reply, each level of recursion adds one to the counter and asks again. If
		  	// Global.MAX_RETRIES were 3, up to four requests are made before the counter is reset
		  	// and false is returned.
		  	if(response.trim().equals("")) {
		  		// empty response: retry up to Global.MAX_RETRIES times
		  		if(searchFailIncrement < Global.MAX_RETRIES) {
		  			searchFailIncrement++;
		  			if(find(urlpart1, code)){
		  				return true;
		  			}
		  		} else {
		  			searchFailIncrement = 0;
		  		}
		  		return false;
		  	}
	
			// A parse error, or a missing node below, throws, and the catch at the end turns that
			// into a false return.
			Document doc = XMLfunctions.XMLfromString(response);  // getting DOM element
	
			
			String requestStatus = "";
			NodeList n = doc.getElementsByTagName("requestStatus");
			// Only the first requestStatus element is read; if there is none, item(0) is null and
			// the resulting exception leads to false.
			Node thisNode = n.item(0);
			requestStatus = thisNode.getTextContent();
			
		
			
			// The status is compared ignoring case; any other status falls through to return
			// false.
			if(requestStatus.equalsIgnoreCase("success")) {
		
				NodeList results = doc.getElementsByTagName("Results");
				
					// The list is cleared here only on a "success" status; onPostExecute empties it
					// after any other outcome.
					Global.bus.clear();
					
				
				for (int i = 0; i < results.getLength(); i++) {
			
					Node stop;
					stop = results.item(i);
					
					// Fields are read by fixed child positions 1, 2, 3, 5 and 6. DOM child lists
					// include whitespace text nodes, so these positions depend on the exact layout
					// of each Results element.
					String busstopname = stop.getChildNodes().item(1).getTextContent();
					String roadname =stop.getChildNodes().item(2).getTextContent();
					String busstopcode = stop.getChildNodes().item(3).getTextContent();
					String longitude = stop.getChildNodes().item(5).getTextContent();
					String latitude = stop.getChildNodes().item(6).getTextContent();
					
					//store the bus stop
					 BusStopFinder busStop = new BusStopFinder();
					 busStop.setbusstopname(busstopname);
					 busStop.setroadname(roadname);
					 busStop.setbusstopcode(busstopcode);
					 busStop.setlongitude(longitude);
					 busStop.setlatitude(latitude);
				
					 // Since the list was just cleared, inserting at index i is the same as
					 // appending in reply order.
					 Global.bus.add(i, busStop);	
					
				}
				
				
				return true;
			}
	  } catch (Exception e) {
	  	
	  }
	  return false;
	 }
@Override
protected void onPause() {
      
     super.onPause();
}
 @Override
protected void onDestroy() {
     super.onDestroy();

}
/**
 * Binds stop rows to the list passed in; getView reads Global.bus directly, which is the same list
 * when the adapter is built by populate.
 */
public class MyCustomBaseAdapter extends BaseAdapter {
      private ArrayList<BusStopFinder> searchArrayList;
      private LayoutInflater mInflater;
      public MyCustomBaseAdapter(Context context, ArrayList<BusStopFinder> results) {
            searchArrayList = results;
            mInflater = LayoutInflater.from(context);
      }
      public int getCount() {
            return searchArrayList.size();
      }
      public Object getItem(int position) {
            return searchArrayList.get(position);
      }
      public long getItemId(int position) {
            return position;
      }
      public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The font is loaded from assets again for every row that is drawn.
            Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
            
            // Inflates a row only when there is no recycled view; recycled views keep their
            // ViewHolder in the tag, which avoids repeated findViewById lookups.
            if (convertView == null) {
                  convertView = mInflater.inflate(R.layout.custom_row_view, null);
                  holder = new ViewHolder();

                  holder.txtName = (TextView) convertView.findViewById(R.id.name);
                  holder.txtAddress = (TextView) convertView.findViewById(R.id.address);
              
                 
                  convertView.setTag(holder);
            } else {
                  holder = (ViewHolder) convertView.getTag();
            }
            
           
            
            // Rewrites the names in place in the shared list each time a row is drawn. Applying
            // addressTransform again gives the same text, so repeated draws do not change the
            // result.
            Global.bus.get(position).busstopname = addressTransform(Global.bus.get(position).busstopname);
            Global.bus.get(position).roadname = addressTransform(Global.bus.get(position).roadname);
            
            // The first line shows the code and the name joined by a hyphen, and the road name
            // goes on the second line.
            holder.txtName.setText(Global.bus.get(position).busstopcode + "-" +  Global.bus.get(position).busstopname);
            holder.txtName.setTypeface(font, Typeface.BOLD);
            
            holder.txtAddress.setText(Global.bus.get(position).roadname);
            holder.txtAddress.setTypeface(font);

           
            
            return convertView;
      }
      
      class ViewHolder {
            TextView txtName;
            TextView txtAddress;
           
      }
}
/**
 * Splits on runs of whitespace, keeps each word's first character as it is and lowercases the
 * rest, so "OPP  MAIN ROAD" becomes "Opp Main Road" and "oPP" becomes "opp". Trailing whitespace
 * is dropped by split.
 */
private String addressTransform(String original) {
	  String[] parts = original.split("\\s+");
	  for(int i = 0 ; i < parts.length ; i++){
		  // An empty name, or one that starts with whitespace, gives an empty part, kept as it is.
		  if(parts[i].length() > 0)
			  parts[i] = parts[i].charAt(0) + parts[i].substring(1).toLowerCase();
	  }
	  
	 
	  String result = "";
	  
	  // Joins the parts with single spaces, with none after the last part; a leading empty part
	  // therefore leaves one leading space.
	  for(int i = 0 ; i < parts.length ; i++){
		if(i == parts.length - 1) {
			 result += parts[i];
		} else
			 result += parts[i] + " ";
	  }
	  
	 
	  return result;
}
}
