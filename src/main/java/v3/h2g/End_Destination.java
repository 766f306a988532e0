/*
 * Lets the user pick a trip's end point and hands it back to the calling activity as a result.
 * onCreate loads acronym pairs from an asset, fills the list with "Current Location" plus the
 * saved history, and wires up the search box. A 5-digit numeric entry starts
 * busStopFinderAsyncTask, and any other entry of 3 or more characters starts MyAsyncTask. Each
 * task clears items and detaches the list adapter first, then queries the web service off the UI
 * thread through find or findBusStop. Those fill the shared Global.roads or Global.bus, and the
 * list is rebuilt afterwards. Tapping a row packs EndLocation, IsEndBusStop, postalcode and lonlat
 * extras into the result according to the searchPerformed and isBusStop flags, then finishes.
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
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Keeps its search state in instance fields that the two AsyncTask inner classes and the row-click
 * listener share. Each task's onPreExecute and onPostExecute run on the UI thread and its
 * doInBackground on a worker thread.
 */
public class End_Destination extends Activity
{
	/**
	 * Created anew in each onCreate from the application context; it supplies the three history
	 * strings.
	 */
	private static SessionManagement session;
	/**
	 * Written by getPostalCodeString as both its loop variable and its return value; being public
	 * static, the last lookup's value stays readable after the call.
	 */
	public static String this_postalcode;
	
	/**
	 * Replaced in onCreate by the split history, so the initial size of 20 is not a limit; the
	 * same holds for the 200-slot arrays below. The three arrays are read with the same index in
	 * the click handler, so entry i of each describes the same past search.
	 */
	String[] stringHistoryArray = new String[20];
	String stringHistory;
	String stringHistoryPostalCode = "";
	String[] stringHistoryPostalCodeArray = new String[200];
	String stringHistoryLonLat = "";
	String[] stringHistoryLonLatArray = new String[200];
	
	EditText name;
	private ListView list;
	/**
	 * False until a search is started; once true, the click handler takes postal code and position
	 * from Global.roads or the bus-stop fields instead of the history arrays.
	 */
	boolean searchPerformed = false;
	boolean isBusStop = false;	    // To check that search performed is bus stop search or not
	/**
	 * Parallel lists filled from Acronym.txt: a query equal to acronym.get(i) is replaced by
	 * fullname.get(i) in MyAsyncTask.onPreExecute. They are static, so their entries outlive this
	 * activity instance.
	 */
	private static ArrayList<String> acronym = new ArrayList<String>();
	private static ArrayList<String> fullname = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	/**
	 * Counts retries of find after empty responses; reset by MyAsyncTask before each search and by
	 * find once the limit is reached.
	 */
	private int searchFailIncrement = 0;
	private int numberOfValidItems = 0;
	/**
	 * Backing list of the row adapter: "Current Location" and the history at first, then the
	 * formatted results of an address search.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private String postalcode_pass;
	private int listnum = 0;
	/**
	 * Built by populateBusStop from the first stop in Global.bus and sent as EndLocation for any
	 * row tapped after a bus stop search.
	 */
	private String busStopPutExtraString;
	/**
	 * Both are set by findBusStop for each parsed stop, so they end up holding the values of the
	 * last one.
	 */
	private String theBusStopPostalCode;
	private String theBusStopLonLat;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Typeface font;
		
		// requestWindowFeature has to be called before setContentView, which is why the content is
		// set afterwards; the custom title layout is applied only if the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.end_destination);
		
		if(customTitleSupported){
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		// Set self-customized title
		font = Typeface.createFromAsset(getAssets(),"font/helvetica.ttf");
		
		TextView txt = (TextView) this.findViewById(R.id.application_title);
		txt.setTypeface(font);
		txt.setText("End Location");
		
		//Initiate acronym & fullname array
		try (InputStream acronym_data = getAssets().open("Acronym.txt"))
		{
			// Each line is split on commas; token 0 is the acronym, token 1 the full name, and any
			// further tokens are ignored. A line without a comma throws at tokens[1], which the
			// catch below reports, and no later line is read.
			BufferedReader br = new BufferedReader(new InputStreamReader(acronym_data));
			String line;
			while ((line = br.readLine()) != null) 
			{
				String[] tokens = line.split(",");
				acronym.add(tokens[0]);
				fullname.add(tokens[1]);
			}
		} 

		catch (Exception e) 
		{ System.err.println("Error: " + e.getMessage()); }
		
		// To check whether to perform historical search upon clicking on EditText
		searchPerformed = false;
		
		TextView end_v = (TextView) findViewById(R.id.end_descrip);
		end_v.setTypeface(font,Typeface.BOLD);
		
		name = (EditText) findViewById(R.id.txtfind);
		name.setTypeface(font);
		name.setHint("E.g. 123456 (Postal Code)");
		Global.search = name.getText().toString();
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_SEARCH) 
            	{
            		// At least 3 characters are required; for example "ab" shows the alert, and
            		// the handler still returns true so the editor treats the action as handled.
            		if(name.getText().length()>2)
            		{
            			searchPerformed = true;
            			/**
            			 * Identify whether the search performed is bus stop search
            			 * Build AsyncTask specifically for bus stop search
            			 */
            			if(name.getText().toString().matches("[0-9]+") && name.getText().length()==5)
            			{
            				// Only an all-digit entry of exactly 5 characters counts as a bus stop
            				// code: "12345" comes here, while "123456" or "12a45" take the address
            				// search.
            				isBusStop = true;
            				new busStopFinderAsyncTask().execute(1);
            			}
            			else
            			{
            				isBusStop=false;
            				new MyAsyncTask().execute(1);
            			}
            			
			            return true;
            		}
            		else
            		{
            			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(End_Destination.this);
						alertDialogBuilder.setTitle("Sorry");
						alertDialogBuilder.setMessage("Please enter at least 3 or more characters");
						alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog,int which) 
							{
								//Do Nothing
							}
						});
						
						alertDialogBuilder.show();
						return true;
            		}
            	}
                // Other IME actions are not consumed, so the editor keeps its default handling for
                // them.
                return false;
            }
        });
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		list = (ListView) findViewById(R.id.list121);
        list.setPadding(10, 10, 10, 10);
		items.add("Current Location");
		
        //enable user history list
		session = new SessionManagement(getApplicationContext());
        
        // Each history string is a "---"-separated list; all three are split the same way so their
        // chunks line up by index.
        stringHistory = session.getHistoryList();
        
        stringHistoryArray = stringHistory.split("---");  //split list of previous search into chunks and store each chunk into array
        
        stringHistoryPostalCode = session.getHistoryPostalCodeList();
        
        stringHistoryPostalCodeArray = stringHistoryPostalCode.split("---");        
        
        stringHistoryLonLat = session.getHistoryLonLatList();
        
        stringHistoryLonLatArray = stringHistoryLonLat.split("---");      
        
        // An empty history string splits into one empty chunk, so the list then shows one blank
        // row after Current Location.
        for(int i = 0; i < stringHistoryArray.length; i++)
        {
        	items.add(stringHistoryArray[i].trim());
        }
        
        MyAdapter adapter = new MyAdapter(this, R.layout.listview, items);
        
        list.setAdapter(adapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Intent output = new Intent();
				
				// After a bus stop search the EndLocation text is busStopPutExtraString whatever
				// row was tapped; otherwise it is the tapped row's own text.
				if(isBusStop)
				{
					output.putExtra("EndLocation", busStopPutExtraString.trim());
					output.putExtra("IsEndBusStop", true);
				}
				else
				{
					output.putExtra("IsEndBusStop", false);
					output.putExtra("EndLocation", list.getItemAtPosition(position).toString().trim());
				}
				
				
				// Matched on the row text, ignoring case. In this case postalcode holds "lat,lon"
				// of the current position from Global, and no lonlat extra is set.
				if(list.getItemAtPosition(position).toString().trim().equalsIgnoreCase("current location"))
				{
					String latLon = Global.current_lat + "," + Global.current_lon;
					output.putExtra("postalcode",latLon);
					
					System.out.println("88888888: " + latLon);
				}
				else
				{
					String postalcode = "";
					String lonlat = "";
					
					if (searchPerformed == true)
					{
						if (isBusStop)
						{
							postalcode = theBusStopPostalCode;
							lonlat = theBusStopLonLat;
						}
						else
						{
							// After an address search the rows are built from Global.roads in the
							// same order (capped at 11), so position indexes Global.roads
							// directly; lonlat is "latitude,longitude".
							postalcode = Global.roads.get(position).postalcode;
							String longitude = Global.roads.get(position).longitude.trim();
							lonlat = Global.roads.get(position).latitude.trim() + "," + longitude;
							
							Global.roadEnd = Global.roads.get(position);
						}
					}
					else
					{
						// Without a search, row 0 is Current Location and history entry k sits at
						// row k+1, hence position-1; for example tapping row 3 reads the third
						// history chunk at index 2.
						postalcode = stringHistoryPostalCodeArray[position-1].trim();
						lonlat = stringHistoryLonLatArray[position-1].trim();
					}
					
					output.putExtra("postalcode", postalcode);
					output.putExtra("lonlat", lonlat);
				}
				
				// The caller receives RESULT_OK with these extras, and finish closes the picker.
				setResult(RESULT_OK, output);
				finish();
			}
		});
		searchFailIncrement = 0;
	}
	/**
	 * Reattaches a fresh adapter over items after a search, since onPreExecute detached it; it
	 * also registers the list for a context menu and records the item count.
	 */
	private void populate() {
		numberOfValidItems = items.size();
		
		list = (ListView) findViewById(R.id.list121);
        
        MyAdapter adapter = new MyAdapter(this, R.layout.listview, items);
        
        list.setAdapter(adapter);
        
		registerForContextMenu(list);
		listnum = 1;		
	}
	
	/**
	 * Starts the address search directly, without the 3-character check and without setting
	 * searchPerformed or isBusStop.
	 */
	public void listResult(View view) {
		new MyAsyncTask().execute(1);
	}
	
	// Runs the address search for Global.search on the calling thread
	protected Boolean doInBackground(Integer... params)
	{
		if (Global.search.length() > 0)
		{
			// Returns true only for a non-empty query that find answers with success. Global.roads
			// is emptied first because find inserts with add(x, road): on an empty list that
			// appends in order, while on a non-empty one it would insert among stale entries.
			Global.roads.clear();
			if (find("https://map.routes.example/webservice/webservice.client.php?", Global.search))
			{
				return true;
			}
		}
		return false;
	}
	
    /**
     * Address search: onPreExecute reads and expands the query into Global.search, doInBackground
     * fills Global.roads through find, and onPostExecute turns the roads into display strings in
     * items and reattaches the list.
     */
    class MyAsyncTask extends AsyncTask<Integer, String, Boolean>
    {
            @Override
            protected Boolean doInBackground(Integer... params) 
            {
                    if (Global.search.length() > 0) 
                    {
                            Global.roads.clear();
                            // Resetting the counter gives each new search the full
                            // Global.MAX_RETRIES retries on empty responses.
                            searchFailIncrement =0;
                            if (find("https://map.routes.example/webservice/webservice.client.php?", Global.search))  
                            {
                                   return true;
                            }
                    }
                    return false;
            }

            @Override
            protected void onPreExecute() 
            {
                   super.onPreExecute();
                   
                   items.clear();  //clear the list in case items been refresh > 2 times
                   // The list's adapter may read items, so the list lets go of it until the results
                   // are set.
                   list.setAdapter(null);
                   
                   InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                   EditText txtSearch = (EditText) findViewById(R.id.txtfind);
                   // The query is read here on the UI thread before doInBackground runs, so the
                   // worker only reads Global.search.
                   Global.search = txtSearch.getText().toString();
                   /**
                    * Replace the whole search text with the full name if it matches a known acronym.
                    */
                   for(int x = 0;x < fullname.size(); x++)
                   {
                	   // The whole query must equal an acronym, ignoring case. There is no break,
                	   // so if several acronyms match, the last one's full name wins. For example
                	   // a pair X,Y turns the query "x" into "Y" but leaves "x street" as it is.
                	   if(acronym.get(x).toLowerCase().equalsIgnoreCase(Global.search))
                	   {
                		   Global.search = fullname.get(x);
                	   }
                   }
                   // Indeterminate and not cancelable, so the user waits until onPostExecute
                   // dismisses it.
                   mProgressDialog = ProgressDialog.show(End_Destination.this,"","Searching...",true, false);
            }
            @Override
            protected void onPostExecute(Boolean result) 
            {
                   super.onPostExecute(result);
                   // items is rebuilt from scratch. A false result means find failed; true with no
                   // roads means the service returned no Results elements.
                   items.clear();
                   String blkid, roadname, buildingname, postalcode, temp;
                   if(result)
                   {
                           if(Global.roads.size() > 0)
                           {
                        	   // At most 11 results are listed; with 11 or fewer, every road is
                        	   // listed. Both branches apply the same formatting.
                        	   if(Global.roads.size() > 11)
                        	   {
                        		   for(int x = 0; x < 11; x++)
                        		   {
                        			   blkid = Global.roads.get(x).blkid;
                        			   roadname = Global.roads.get(x).roadname;
                        			   buildingname = Global.roads.get(x).buildingname;
                        			   postalcode = Global.roads.get(x).postalcode;

                        			   //if blkid is 0
                        			   if(blkid.equals("0"))
                        			   {
                        				   // A block id of "0" is dropped; any other id gets a
                        				   // trailing space, so "123" becomes "123 ".
                        				   blkid = "";
                        			   }
                        			   else
                        			   {
                        				   blkid = blkid+" ";
                        			   }

                        			   //Transforming to proper case
                        			   
                        			   if(roadname.length() > 1)
                        			   {
                        				   // In each word the first letter keeps its case,
                        				   // everything after it is lowercased, and any characters
                        				   // before it stay unchanged; a word with no letter is
                        				   // left whole. Words are rejoined with single spaces and
                        				   // the last one gets a comma. For example "ANG MO KIO
                        				   // AVE 3" becomes "Ang Mo Kio Ave 3," and "2ND" becomes
                        				   // "2Nd".
                        				   String[] words=roadname.split("\\s+");

                        				   roadname = "";
                        				   for(int i=0;i < words.length;i++)
                        				   {
                        					   for(int j=0; j < words[i].length(); j++)
                        					   {
                        						   if(Character.isLetter(words[i].charAt(j)))
                        						   {
                        							   words[i] = words[i].substring(0,j) + words[i].charAt(j)+words[i].substring(j+1).toLowerCase();
                        							   break;
                        						   }
                        					   }
                        					   if(i == words.length -1)
                        					   {
                        						   roadname += words[i] + ",";
                        					   }
                        					   else
                        					   {
                        						   roadname += words[i]+" ";
                        					   }
                        				   }
                        			   }
                        			   else
                        			   {
                        				   // Names of 0 or 1 characters are dropped altogether.
                        				   roadname = "";

                        			   }

                        			   if(buildingname.length() > 1)
                        			   {
                        				   String[] words=buildingname.split("\\s+");

                        				   buildingname = "";

                        				   for(int i=0;i < words.length;i++)
                        				   {
                        					   for(int j=0; j < words[i].length(); j++)
                        					   {
                        						   if(Character.isLetter(words[i].charAt(j)))
                        						   {
                        							   words[i] = words[i].substring(0,j) + words[i].charAt(j)+words[i].substring(j+1).toLowerCase();                   
                        							   break;                
                        						   }
                        					   }                  

                        					   //Check if any standard words in building name.
                        					   for(int y=0; y < Global.standard_words_DB.length; y++)                  
                        					   {
                        						   // After casing, a word equal to a
                        						   // Global.standard_words_DB entry, ignoring case, is
                        						   // replaced by that entry's exact spelling.
                        						   if(words[i].equalsIgnoreCase(Global.standard_words_DB[y]))
                        						   {
                        							   words[i] = Global.standard_words_DB[y];                    
                        							   break;
                        						   }
                        					   }                              
                        					   if(i == words.length -1)
                        					   {
                        						   buildingname += words[i] + ",";
                        					   }
                        					   else
                        					   {
                        						   buildingname += words[i]+" ";
                        					   }
                        				   }
                        			   }
                        			   else
                        			   {
                        				   buildingname = "";

                        			   }
                        			   /*------------- END Transforming -------------*/

                        		   temp = blkid + roadname+ " " + buildingname+ " Singapore " + postalcode;
                        		   if(temp.length() < 50)
                        		   {
                        			   temp += "\n";
                        		   }

                        		   // Worked example: blkid "123", roadname "ANG MO KIO AVE 3", an
                        		   // empty building name and postal code "560123" give "123 Ang Mo
                        		   // Kio Ave 3,  Singapore 560123". trim touches only the ends, so
                        		   // the double space stays.
                        		   items.add(temp.trim());

                        		   }
                        	   }
                        	   else
                        	   {
                        		   // Same formatting as the capped branch above, applied to every
                        		   // road.
                        		   for(int x = 0; x < Global.roads.size(); x++)
                                   {
                                        blkid = Global.roads.get(x).blkid;
                                        roadname = Global.roads.get(x).roadname;
                                        buildingname = Global.roads.get(x).buildingname;
                                        postalcode = Global.roads.get(x).postalcode;
                                        
                                        //if blkid is 0
                                        if(blkid.equals("0"))
                                        {
                                        	blkid = "";
                                        }
                                        else
                                        {
                                        	blkid = blkid+" ";
                                        }
                                       
                                        //Transforming to proper case
                                        
                                        if(roadname.length() > 1)
                                        {
	                                        String[] words=roadname.split("\\s+");

	                                        roadname = "";
	                                        for(int i=0;i < words.length;i++)
	                                        {
	                                                for(int j=0; j < words[i].length(); j++)
	                                                {
	                                                        if(Character.isLetter(words[i].charAt(j)))
	                                                        {
	                                                                words[i] = words[i].substring(0,j) + words[i].charAt(j)+words[i].substring(j+1).toLowerCase();
	                                                                break;
	                                                        }
	                                                }
	                                                if(i == words.length -1)
	                                                {
	                                                        roadname += words[i] + ",";
	                                                }
	                                                else
	                                                {
	                                                        roadname += words[i]+" ";
	                                                }
	                                        }
                                        }
                                        else
                                        {
                                        	roadname = "";
                                        	
                                        }
                                        
                                        if(buildingname.length() > 1)
                                        {
	                                        String[] words=buildingname.split("\\s+");

	                                        buildingname = "";
	                                        
	                                        for(int i=0;i < words.length;i++)
	                                        {
	                                                for(int j=0; j < words[i].length(); j++)
	                                                {
	                                                        if(Character.isLetter(words[i].charAt(j)))
	                                                        {
	                                                                words[i] = words[i].substring(0,j) + words[i].charAt(j)+words[i].substring(j+1).toLowerCase();                   
	                                                                break;                
	                                                        }
	                                                }                  
	                                                
	                                                //Check if any standard words in building name.
	                                                for(int y=0; y < Global.standard_words_DB.length; y++)                  
	                                                {
	                                                        if(words[i].equalsIgnoreCase(Global.standard_words_DB[y]))
	                                                        {
	                                                                words[i] = Global.standard_words_DB[y];                    
	                                                                break;
	                                                        }
	                                                }                              
	                                                if(i == words.length -1)
	                                                {
	                                                        buildingname += words[i] + ",";
	                                                }
	                                                else
	                                                {
	                                                        buildingname += words[i]+" ";
	                                                }
	                                        }
                                        }
                                        else
                                        {
                                        	buildingname = "";
                                        	
                                        }
                                        /*------------- END Transforming -------------*/
                                        
                                        temp = blkid + roadname+ " " + buildingname+ " Singapore " + postalcode;                                                                                      
                                        if(temp.length() < 50)
                                        {
                                                temp += "\n";                              
                                        }
                                        
                                        items.add(temp.trim());
                                   }
                        	   }
                           }
                           else
                           {
                                 // Reached when find succeeded but parsed no Results elements.
                                 AlertDialog alertDialog = new AlertDialog.Builder(End_Destination.this).create();
                                 alertDialog.setMessage("Your search returned 0 results");                         
                                 alertDialog.show();
                           }
                   	   }
                   	   else
                   	   {
                   		   // Covers an empty query, an empty response after all retries, a
                   		   // non-success status and any exception inside find.
                   		   AlertDialog alertDialog = new AlertDialog.Builder(End_Destination.this).create();
                           alertDialog.setMessage("Search failed! Please try again");                         
                           alertDialog.show();                 
                   	   }
                   	   // populate runs on every outcome, so the list always gets an adapter back,
                   	   // possibly over an empty items.
                   	   populate();
                   	   list.setPadding(10, 10, 10, 10);
                   	   mProgressDialog.dismiss();
            }
    }
    /**
     * Sends one address_search request and, on success, appends one LocationFinder per Results
     * element to Global.roads, returning true even when there are none. An empty response is
     * retried recursively while searchFailIncrement is below Global.MAX_RETRIES. Once the counter
     * reaches the limit it is reset and false is returned, so at most MAX_RETRIES+1 requests are
     * made. A non-success status returns false without a retry, and any exception is swallowed and
     * also gives false.
     */
    private boolean find(String servlet, String text) 
	{
		try
		{
			// The query is a percent-encoded XML fragment: an address_search svctype plus the
			// keywords, XML-escaped and then percent-encoded.
			String result = Http.executeHttpGet(servlet + "params=%3Csvctype%3Eaddress_search%3C/svctype%3E%3Ckeywords%3E" + XMLfunctions.paramText(text) + "%3C/keywords%3E");
			
			if (!result.trim().equals(""))
			{
				Document doc = XMLfunctions.XMLfromString(result);
				String requestStatus = doc.getElementsByTagName("requestStatus").item(0).getTextContent();
				
				if(requestStatus.equalsIgnoreCase("success"))
				{
					NodeList roads = doc.getElementsByTagName("Results");
					for(int x = 0; x < roads.getLength(); x++)
					{
						// Children are read by position 0 to 6 (searchID, blkid, roadname,
						// buildingname, postalcode, longitude, latitude), so each Results element
						// must list them in that order. A missing child throws and ends in the
						// catch.
						String searchID = roads.item(x).getChildNodes().item(0).getTextContent();
						String blkid = roads.item(x).getChildNodes().item(1).getTextContent();
						String roadname = roads.item(x).getChildNodes().item(2).getTextContent();
						String buildingname = roads.item(x).getChildNodes().item(3).getTextContent();
						String postalcode = roads.item(x).getChildNodes().item(4).getTextContent();
						String longitude = roads.item(x).getChildNodes().item(5).getTextContent();
						String latitude = roads.item(x).getChildNodes().item(6).getTextContent();
						
						LocationFinder road = new LocationFinder();
						road.setSearchID(searchID);
						road.setBlkid(blkid);
						road.setRoadname(roadname);
						road.setBuildingname(buildingname);
						road.setPostalcode(postalcode);
						road.setLongitude(longitude);
						road.setLatitude(latitude);
						
						Global.roads.add(x,road);
						// Ends up holding the postal code of the last parsed result.
						postalcode_pass=postalcode;
					}
					return true;
				}
			}
			else
			{
				if (searchFailIncrement < Global.MAX_RETRIES) 
				{
					searchFailIncrement++;
					if (find(servlet, text)) 
					{
						return true;
					}
				}
				else{
					searchFailIncrement = 0;
				}
			}
		} catch (Exception e) {
		}
		return false;
		
	}
    
    /** MyAdapter for searched list items */
	public class MyAdapter extends ArrayAdapter<String> 
	{
		public MyAdapter(Context context, int txtViewResourceId,
				ArrayList<String> objects) 
		{
			super(context, txtViewResourceId,objects);
		}

		/**
		 * Lets ArrayAdapter build and fill the row, then applies the asset font. The cast requires
		 * the root of the listview row layout to be a TextView.
		 */
		public View getView(int position, View cnvtView, ViewGroup prnt) 
		{
			View v = super.getView(position, cnvtView, prnt);
			Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

			((TextView) v).setTypeface(tf);

			return v;
		}
	}
	
	/** Looks up a bus stop by its code in the background */
    class busStopFinderAsyncTask extends AsyncTask<Integer, String, Boolean> 
    {
    	@Override
    	protected Boolean doInBackground(Integer... arg0) 
    	{
			// The code is taken from the search box as typed; the IME handler starts this task
			// only for 5 digits, and findBusStop puts it into the URL unchanged.
			EditText edt = (EditText) findViewById(R.id.txtfind);
			if(findBusStop("https://map.routes.example/webservice/webservice.client.php?",edt.getText().toString()))
			{
				return true;
			}
			return false;
    	}

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			items.clear();  //clear the list in case items been refresh > 2 times
			// The list's adapter may read items or Global.bus, which findBusStop refills off the UI
			// thread, so the list lets go of it until the results are set.
			list.setAdapter(null);

			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			
			mProgressDialog = ProgressDialog.show(End_Destination.this,"","Searching...",true, false);
		}
		 @Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			items.clear();
			// If the search succeeds but finds no stops, no adapter is set, so the list stays
			// empty and no message is shown; only a failure shows the alert.
			if(result)
			{
				if(Global.bus.size() > 0)
				{
					populateBusStop();
				}
			}
			else
			{
				AlertDialog alertDialog = new AlertDialog.Builder(End_Destination.this).create();
		        alertDialog.setMessage("Search failed! Please try again");         
				alertDialog.show();
			}
			
			mProgressDialog.dismiss();
		}
    }
    
    /**
     * Shows Global.bus through MyCustomBaseAdapter and builds the EndLocation text from the first
     * stop. For example code "12345", name "Opp Blk 1" and road "Some Rd" give "12345 - Opp Blk 1,
     * Some Rd". It is called only when Global.bus is non-empty, so get(0) exists.
     */
    private void populateBusStop()
	{
		ListView listV = (ListView) findViewById(R.id.list121);
		listV.setPadding(10, 10, 10, 10);
		MyCustomBaseAdapter adapter = new MyCustomBaseAdapter(this, Global.bus);	
		listV.setAdapter(adapter);
		
		busStopPutExtraString = Global.bus.get(0).getbusstopcode() + " - " + Global.bus.get(0).getbusstopname() + ", " + Global.bus.get(0).getroadname();
	}
    
    /**
     * Sends a busstopsearch request for the code and, on success, refills Global.bus with one
     * BusStopFinder per Results element. Unlike find it makes no retries, and Global.bus is
     * cleared only when the status is success. Each parsed stop also triggers a
     * getPostalCodeString lookup with radius 300 on this worker thread.
     */
    private boolean findBusStop(String servlet,String text)
	{
		try{
			String result = Http.executeHttpGet(servlet + "params=%3Csvctype%3Ebusstopsearch%3C/svctype%3E%3Ccode%3E"+text+"%3C/code%3E");
			Log.d("H2G",servlet + "params=%3Csvctype%3Ebusstopsearch%3C/svctype%3E%3Ccode%3E"+text+"%3C/code%3E");
			if (!result.trim().equals(""))
			{
				Document doc = XMLfunctions.XMLfromString(result);
				String requestStatus = doc.getElementsByTagName("requestStatus").item(0).getTextContent();

				if(requestStatus.equalsIgnoreCase("success"))
				{
					NodeList roads = doc.getElementsByTagName("Results");
					Global.bus.clear();
					for(int x = 0; x < roads.getLength(); x++)
					{
						// Children 1, 2, 3, 5 and 6 are read by position; children 0 and 4 are not
						// used.
						String busstopname = roads.item(x).getChildNodes().item(1).getTextContent();
						String roadname = roads.item(x).getChildNodes().item(2).getTextContent();
						String busstopcode = roads.item(x).getChildNodes().item(3).getTextContent();
						String longitude = roads.item(x).getChildNodes().item(5).getTextContent();
						String latitude = roads.item(x).getChildNodes().item(6).getTextContent();
					
						BusStopFinder bus = new BusStopFinder();
						bus.setbusstopname(busstopname);
						bus.setroadname(roadname);
						bus.setbusstopcode(busstopcode);
						bus.setlongitude(longitude);
						bus.setlatitude(latitude);
						Global.bus.add(x,bus); 
						
						// getPostalCodeString has no catch of its own, so any exception it throws
						// lands in the catch below and the whole bus stop search returns false.
						theBusStopPostalCode = getPostalCodeString(longitude,latitude,300);  //get post code;
						
						// Stored as "latitude,longitude", the same order used for address results.
						theBusStopLonLat = latitude.trim() + "," + longitude.trim();
					}            
					return true;
				}
			}
		} catch (Exception e) {}
		return false;	
	}
    
    /**
     * Counts and items come from the list passed in, while getView reads Global.bus directly;
     * populateBusStop passes Global.bus, so both refer to the same list.
     */
    public class MyCustomBaseAdapter extends BaseAdapter 
	{
		private ArrayList<BusStopFinder> searchArrayList;
		private LayoutInflater mInflater;

		public MyCustomBaseAdapter(Context context, ArrayList<BusStopFinder> results) 
		{
			searchArrayList = results;
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() 
		{
			return searchArrayList.size();
		}

		public Object getItem(int position) 
		{
			return searchArrayList.get(position);
		}

		public long getItemId(int position) 
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			Typeface tf1 = Typeface.createFromAsset(getAssets(),"font/helvetica.ttf");
			// Rows are recycled: a new row is inflated and its two TextViews are cached in a
			// ViewHolder tag only when convertView is null.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.custom_row_view,null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.name);
				holder.txtAddress = (TextView) convertView.findViewById(R.id.address);
				convertView.setTag(holder);
			} 
			else
			{ holder = (ViewHolder) convertView.getTag(); }
			
			
			// Names in Global.bus are rewritten in place each time a row is drawn. Applying
			// addressTransform again yields the same string, so repeated draws change nothing
			// further. The first line of the row reads "code-name".
			Global.bus.get(position).busstopname = addressTransform(Global.bus.get(position).busstopname);
			Global.bus.get(position).roadname = addressTransform(Global.bus.get(position).roadname);
			holder.txtName.setText(Global.bus.get(position).busstopcode +  "-" + Global.bus.get(position).busstopname);
			holder.txtName.setTypeface(tf1, Typeface.BOLD);
			holder.txtAddress.setText(Global.bus.get(position).roadname);
			holder.txtAddress.setTypeface(tf1);

			return convertView;
		}

		/**
		 * Keeps each word's first character as it is, lowercases the rest, and rejoins the words
		 * with single spaces. Unlike the address-search casing, a leading non-letter is not
		 * skipped: "OPP BLK 1" becomes "Opp Blk 1" but "(OPP)" becomes "(opp)".
		 */
		private String addressTransform(String address) {
			String[] words=address.split("\\s+");
			for(int i=0;i<words.length;i++)
			{
				// An empty name, or one that starts with whitespace, gives an empty word, kept as
				// it is.
				if(words[i].length() > 0)
					words[i]  = words[i].charAt(0) + words[i].substring(1).toLowerCase();
			}
			String result = "";
			for(int x=0;x<words.length;x++)
			{
				if(x == words.length-1)
				{
					result += words[x];
				}	            
				else
				{	            	
					result += words[x] +" ";
				}
			}
			return result;
		}

		/**
		 * Caches a row's two TextViews so recycled rows skip findViewById.
		 */
		class ViewHolder 
		{ 
			TextView txtName; 
			TextView txtAddress;
		}
	}
    
    /**
     * Queries the get_location service with the given lon, lat and radius, and returns the first
     * non-empty value found by the scan below. It returns "" on an empty response or a non-success
     * status. There is no try block, so network or parse exceptions reach the caller.
     */
    public String getPostalCodeString (String lng, String lat, int searchRadius)
    {
    	String servlet = "https://map.routes.example/webservice/client_webservice.php?";
    	servlet = servlet + "type=get_location&lon="+lng +"&lat="+lat +"&radius=" + searchRadius;
    	String result = Http.executeHttpGet(servlet);

    	if (!result.trim().equals(""))
    	{
    		Document doc = XMLfunctions.XMLfromString(result);
    		String requestStatus = getTextContent(doc.getElementsByTagName("requestStatus").item(0));

    		if(requestStatus.equalsIgnoreCase("success"))
    		{
    			NodeList rd		    = doc.getElementsByTagName("Results");
    			// Reads child index 4 of the first Results element, then 11, 18 and so on,
    			// stepping by 7. It stops at the first non-empty value or when the child (or the
    			// Results element) is missing, and returns "" if none is found.
    			int i=4;
    			// Reset to "" both to start the loop and so that a value from an earlier call is
    			// never returned.
    			this_postalcode ="";
    			
    			//Stop at the first non-empty postal code.
    			//If empty, continue with the next one. 
    			while(this_postalcode.trim().equalsIgnoreCase("")) 
    			{
    				if(rd.item(0) != null && rd.item(0).getChildNodes().item(i) != null)
    		    	{
	    				requestStatus = getTextContent(rd.item(0).getChildNodes().item(i));	    				
    				
		    			this_postalcode = requestStatus;
    		    	}
    				else
    				{
    					break;
    				}
    				
    				i = i+7;
    			}
    			
    			return this_postalcode;
    		}
    	}
    	return "";
    }
    
    /**
     * Retrieve text within node
     * 
     * @param node
     *            the node whose text is read, including its sub nodes
     * @return String data from within target node tags
     */
    private static String getTextContent(final Node node) 
    {
        String content = "";

        if (node.getNodeValue() != null)
        {
        	content = node.getNodeValue();
        }

        final NodeList allSubNodes = node.getChildNodes();
        for (int ii = 0; ii < allSubNodes.getLength(); ii++)
        {
            final Node subNode = allSubNodes.item(ii);
            content = content + (subNode.getNodeValue()!=null? subNode.getNodeValue(): "");
            if (allSubNodes.item(ii).getChildNodes().getLength() > 0)
            { 
            	content = content + getTextContent(allSubNodes.item(ii)); 
            }
        }
        return content;
    }
}
