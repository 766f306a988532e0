/*
 * Lets the user search for a start location by postal code, acronym or free text, and hands the
 * chosen address back to the activity that started this screen. onCreate loads an acronym table
 * from the assets and wires up the keyboard's search action and the list's item clicks. A search
 * runs MyAsyncTask: onPreExecute reads the typed text into Global.search and expands acronyms,
 * doInBackground calls find to fill Global.roads from the web service, and onPostExecute formats
 * up to 11 roads into items and binds them through populate. A click maps the list position
 * straight back into Global.roads, so items and Global.roads must keep the same order.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Advanced_Destination_Start extends Activity {
	
	public String StartLocation;
	public String EndLocation;
	private int numberOfValidItems = 0;
	/**
	 * Display strings for the list, rebuilt from Global.roads on each search; MyAdapter reads this
	 * same list.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private ListView list;
	private ProgressDialog mProgressDialog;
	private int listnum = 0;
	/**
	 * Parallel lists: the acronym at index i expands to the full name at index i. They are static,
	 * so they are shared by every instance of this activity.
	 */
	private static ArrayList<String> acronym = new ArrayList<String>();
	private static ArrayList<String> fullname = new ArrayList<String>();
	String[] ggcase = new String[] {"acjc"};
	String stringHistory;
	String stringHistoryPostalCode = "";
	EditText name;
	boolean searchPerformed = false;
	private String postalcode_pass;
	/**
	 * Counts the retries find makes after empty responses; reset to zero at the start of each
	 * background search.
	 */
	private int searchFailIncrement = 0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and setFeatureInt must come after
		// it; the returned flag says whether the custom title is supported.
		boolean custom_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		 setContentView(R.layout.activity_advanced_destination_start);
      	  if (custom_title)
      		  this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
      				R.layout.mytitle);
      	
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		searchPerformed =false;
		Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		
		TextView tv = (TextView)findViewById(R.id.application_title);
      	 tv.setTypeface(tf);
      	 tv.setText("Start Location");
		
		list = (ListView) this.findViewById(R.id.list12);
		
		list.setPadding(10, 10, 10, 10);
		
		// The list stays hidden until a search returns at least one road (see onPostExecute).
		list.setVisibility(View.INVISIBLE);
		// Each line of Acronym.txt is "acronym,full name"
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
					getAssets().open("Acronym.txt")))) {

			String str;

			while ((str = in.readLine()) != null) {
				// A line with no comma throws here, and the outer catch ends the read, so only the
				// lines before it are loaded. Only the text before any second comma is kept, e.g.
				// "abc,Alpha Beta Centre" gives "abc" and "Alpha Beta Centre".
				String[] arr = str.split(",");
				acronym.add(arr[0]);
				fullname.add(arr[1]);
			}

		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		
		tv = (TextView)findViewById(R.id.start_descrip);
      	 tv.setTypeface(tf,Typeface.BOLD);
		
		name = (EditText) findViewById(R.id.txtfind);
		name.setTypeface(tf);
		name.setHint("E.g. 068897 (Postal Code)");
		name.setOnEditorActionListener(new OnEditorActionListener() {  
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // Only the keyboard's search action is handled and consumed; returning false for
	            // other actions leaves them to the default handling.
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                 
	            	// The raw typed text must have at least 3 characters, e.g. "06" shows the
	            	// alert and "068" searches; acronym expansion happens only later, in
	            	// onPreExecute.
	            	if(name.getText().length()>2){
	            		searchPerformed=true;
	            		new MyAsyncTask().execute(1);
	                } else {
	                	AlertDialog.Builder alert = new AlertDialog.Builder(
									Advanced_Destination_Start.this);
							alert.setTitle("Sorry");
							alert.setMessage("Please enter at least 3 or more characters");
							alert.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									});
							alert.show();
	                	
	                }
	                return true;
	            } 
	            return false;
	        }
	    });
		
		
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent returnIntent = new Intent();
				// StartLocation is the displayed text. postalcode holds "lat,lon" for the current
				// location but a real postal code otherwise, and latLon is only added in the
				// second case.
				returnIntent.putExtra("StartLocation", list.getItemAtPosition(position).toString());
				if(list.getItemAtPosition(position).toString().equalsIgnoreCase("current location")){
					String latLon = Global.current_lat + "," + Global.current_lon;
					returnIntent.putExtra("postalcode",latLon);
					System.out.println("88888888: " + latLon);
					
				}else{
					// The clicked position indexes Global.roads directly; this works because
					// onPostExecute builds items from Global.roads in index order starting at 0.
					String postalcode = Global.roads.get(position).postalcode;
					Global.roadStart=Global.roads.get(position);
					String latLon = Global.roads.get(position).latitude.trim() + "," + Global.roads.get(position).longitude.trim();
					returnIntent.putExtra("postalcode",postalcode);
					returnIntent.putExtra("latLon", latLon);
				}
				
				
				setResult(RESULT_OK,returnIntent);
				
				finish();
			}
			
		});
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchFailIncrement=0;
		
		}

	/**
	 * Binds a fresh adapter over items after every search, whatever its outcome, and registers the
	 * list for a context menu.
	 */
	private void populate()
	{
	list = (ListView)this.findViewById(R.id.list12);
	numberOfValidItems = items.size();
	
	list.setAdapter(new MyAdapter(this, R.layout.listview, items ));
	registerForContextMenu(list);
	listnum = 1;
	}
	
	/**
	 * Runs the same search as the keyboard action but skips the 3-character check; the View
	 * parameter fits the signature Android uses for a layout's onClick handler.
	 */
	public void listResult(View v){
		new MyAsyncTask().execute(1);
		
	}

	/**
	 * Same search as MyAsyncTask.doInBackground, except that it leaves searchFailIncrement
	 * unchanged.
	 */
	protected Boolean doInBackground(Integer... params) {
		if (Global.search.length() > 0) {
			Global.roads.clear();
			if (find("https://maps.example/webservice/client.php?", Global.search)) {
				return true;
			}
		}
		return false;
	}

	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast below requires the root of R.layout.listview to be a TextView. The typeface
			// is loaded from the assets each time a row is drawn.
			View view = super.getView(position, convertView, parent);

			Typeface tf = Typeface.createFromAsset(getAssets(),
					"font/helvetica.ttf");
			TextView tv = (TextView) view;
			tv.setTypeface(tf);

			return view;
		}
	}

	
	class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			// An empty Global.search returns false without any network call, which leads to the
			// "Search failed" alert. Resetting the counter gives each search a full retry budget.
			if (Global.search.length() > 0) {
				Global.roads.clear();
				searchFailIncrement = 0;
				if (find("https://maps.example/webservice/client.php?", Global.search)) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so Global.search is set before the
			// background read.
			items.clear();
			// The list's adapter reads items, so the list lets go of it until the results are set.
			list.setAdapter(null);
			list.setPadding(0,0,0,0);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
					.getWindowToken(), 0);

			EditText tv = (EditText) findViewById(R.id.txtfind);

			Global.search = tv.getText().toString();
			// Expand a known acronym into its full name
			for (int i = 0; i < fullname.size(); i++) {
				if (acronym.get(i).toLowerCase()
						.equalsIgnoreCase(Global.search)) {
					Global.search = fullname.get(i);
				}
			}

			// Indeterminate and not cancelable; it is dismissed at the end of onPostExecute.
			mProgressDialog = ProgressDialog.show(
					Advanced_Destination_Start.this, "", "Searching...", true,
					false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			items.clear();
			
			// True only when find parsed a response whose requestStatus was "success".
			if (result) {
				if (Global.roads.size() > 0) {
					int row = 0;
					// With more than 11 roads only indexes 0 to 10 are shown; with 11 or fewer the
					// else branch shows them all.
					if (Global.roads.size() > 11) {
						for (row = 0; row < 11; row++) {
							String blkid = Global.roads.get(row).blkid;
							String roadname = Global.roads.get(row).roadname;
							String buildingname = Global.roads.get(row).buildingname;
							String postalcode = Global.roads.get(row).postalcode;

							// A block id of "0" is left out; any other value is followed by a
							// space.
							if (blkid.equals("0")) {
								blkid = "";
							} else {
								blkid = blkid + " ";
							}
							String road = "";
							// A road name of 0 or 1 character gives an empty road part.
							if (roadname.length() > 1) {
								String[] roadnameArray = roadname.split("\\s+");
								for (int i = 0; i < roadnameArray.length; i++) {
									// Keep the first letter of each word and lower-case the rest
									for (int n = 0; n < roadnameArray[i]
											.length(); n++) {
										if (Character.isLetter(roadnameArray[i]
												.charAt(n))) {
											// Keeps everything up to and including the first
											// letter as it is, and lower-cases the rest; e.g.
											// "ORCHARD" becomes "Orchard" and "12A" stays "12A". A
											// first letter that is already lower case is not
											// raised.
											roadnameArray[i] = roadnameArray[i]
													.substring(0, n)
													+ roadnameArray[i].charAt(n)
													+ roadnameArray[i]
															.substring(n + 1)
															.toLowerCase();
											break;
										}
									}
									// Words are joined with spaces and the last one gets a comma,
									// so "ORCHARD ROAD" becomes "Orchard Road,".
									if (i == (roadnameArray.length - 1)) {
										road = road + roadnameArray[i] + ",";
									} else {
										road = road + roadnameArray[i] + " ";
									}
								}
							}
							
							String building = "";

							if (buildingname.length() > 1) {
								String[] buildingnameArray = buildingname.split("\\s+");
								for (int i = 0; i < buildingnameArray.length; i++) {

									for (int n = 0; n < buildingnameArray[i]
											.length(); n++) {
										if (Character.isLetter(buildingnameArray[i]
												.charAt(n))) {
											buildingnameArray[i] = buildingnameArray[i]
													.substring(0, n)
													+ buildingnameArray[i]
															.charAt(n)
													+ buildingnameArray[i]
															.substring(n + 1)
															.toLowerCase();
											break;
										}
									}

									// Words with a fixed spelling replace the capitalised form
									for (int i2 = 0; i2 < Global.standard_words_DB.length; i2++) {
										if (buildingnameArray[i]
												.equalsIgnoreCase(Global.standard_words_DB[i2])) {
											buildingnameArray[i] = Global.standard_words_DB[i2];
											break;
										}
									}

									if (i == (buildingnameArray.length - 1)) {
										building = building
												+ buildingnameArray[i] + ",";
									} else {
										building = building
												+ buildingnameArray[i] + " ";
									}
								}
							}
							// E.g. blkid "10", road "Orchard Road,", building "Plaza Tower," and
							// postal code "123456" give "10 Orchard Road, Plaza Tower, Singapore
							// 123456", which is 46 characters, so a line break is appended.
							String displayName = blkid + road + " " + building	+ " Singapore " + postalcode;
							if (displayName.length() <50) {
								displayName = displayName + "\n";
							}
							
							// trim removes that appended line break and any leading space. The
							// else branch adds its names untrimmed.
							items.add(displayName.trim());
						}
					} else {
						for (int index = 0; index < Global.roads.size(); index++) {
							String blkid = Global.roads.get(index).blkid;
							String roadname = Global.roads.get(index).roadname;
							String buildingname = Global.roads.get(index).buildingname;
							String postalcode = Global.roads.get(index).postalcode;

							if (blkid.equals("0")) {
								blkid = "";
							} else {
								blkid = blkid + " ";
							}
							String road = "";
							if (roadname.length() > 1) {
								String[] roadnameArray = roadname.split("\\s+");
								for (int i = 0; i < roadnameArray.length; i++) {
									for (int n = 0; n < roadnameArray[i]
											.length(); n++) {
										if (Character.isLetter(roadnameArray[i]
												.charAt(n))) {
											roadnameArray[i] = roadnameArray[i]
													.substring(0, n)
													+ roadnameArray[i].charAt(n)
													+ roadnameArray[i]
															.substring(n + 1)
															.toLowerCase();
											break;
										}
									}
									if (i == (roadnameArray.length - 1)) {
										road = road + roadnameArray[i] + ",";
									} else {
										road = road + roadnameArray[i] + " ";
									}
								}
							}
							String building = "";

							if (buildingname.length() > 1) {
								String[] buildingnameArray = buildingname.split("\\s+");
								for (int i = 0; i < buildingnameArray.length; i++) {

									for (int n = 0; n < buildingnameArray[i]
											.length(); n++) {
										if (Character.isLetter(buildingnameArray[i]
												.charAt(n))) {
											buildingnameArray[i] = buildingnameArray[i]
													.substring(0, n)
													+ buildingnameArray[i]
															.charAt(n)
													+ buildingnameArray[i]
															.substring(n + 1)
															.toLowerCase();
											break;
										}
									}

									for (int i2 = 0; i2 < Global.standard_words_DB.length; i2++) {
										if (buildingnameArray[i]
												.equalsIgnoreCase(Global.standard_words_DB[i2])) {
											buildingnameArray[i] = Global.standard_words_DB[i2];
											break;
										}
									}

									if (i == (buildingnameArray.length - 1)) {
										building = building
												+ buildingnameArray[i] + ",";
									} else {
										building = building
												+ buildingnameArray[i] + " ";
									}
								}
							}

							String displayName = blkid + road + " " + building + " Singapore " + postalcode;
							if (displayName.length() < 50) {
								displayName = displayName + "\n";
							}
							items.add(displayName);
						}
					}
					// Shown only when there are results; the failure and empty paths leave its
					// visibility unchanged.
					list.setVisibility(View.VISIBLE);
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(
							Advanced_Destination_Start.this).create();
					alertDialog.setMessage("Your search returned 0 results");
					alertDialog.show();
				}
			} else {

				AlertDialog alertDialog = new AlertDialog.Builder(
						Advanced_Destination_Start.this).create();
				alertDialog.setMessage("Search failed! Please try again");
				alertDialog.show();
			}
		
			// Also runs after a failure or an empty result, so the list is then rebound to an
			// empty items.
			populate();
			list.setPadding(10, 10, 10, 10);
			mProgressDialog.dismiss();
		}
		
		
		}
	
			 /**
			  * Returns true only when the service reports success, after adding each result to
			  * Global.roads; a caller must clear Global.roads first so that the indexes line up.
			  */
			 private boolean find(String url, String search) {
		
			 try {
		
			 // The search text is XML-escaped for the keywords element of the request, then
			 // percent-encoded with the rest of it.
			 String response = Http
			 .executeHttpGet(url
			 + "params=%3Csvctype%3Eaddress_search%3C/svctype%3E%3Ckeywords%3E"
			 + XMLfunctions.paramText(search) + "%3C/keywords%3E");
		
			 // An empty body triggers a recursive retry. If MAX_RETRIES were 2, there would be up
			 // to 3 requests in all; the last empty response resets the counter and every pending
			 // call returns false.
			 if (!response.trim().equals("")) {
		
			 Document doc = XMLfunctions
			 .XMLfromString(response);
			 NodeList statusNodes = doc
			 .getElementsByTagName("requestStatus");
			 // Only the first requestStatus element is read; if there is none, the exception is
			 // swallowed below and find returns false.
			 String status = statusNodes.item(0).getTextContent();
		
			 // A status other than success falls through to return false without a retry.
			 if (status.equalsIgnoreCase("success")) {
		
			 NodeList address = doc
			 .getElementsByTagName("Results");
			 for (int i = 0; i < address.getLength(); i++) {
			 // The fields are read by fixed child index 0 to 6, so the XML must have no whitespace
			 // text nodes between them, or the values shift.
			 String searchID = address.item(i).getChildNodes()
			 .item(0).getTextContent();
		
			 String blkid = address.item(i).getChildNodes().item(1)
			 .getTextContent();
			 String roadname = address.item(i).getChildNodes().item(2)
			 .getTextContent();
			 String buildingname = address.item(i).getChildNodes()
			 .item(3).getTextContent();
			 String postalcode = address.item(i).getChildNodes()
			 .item(4).getTextContent();
			 String longitude = address.item(i).getChildNodes()
			 .item(5).getTextContent();
			 String latitude = address.item(i).getChildNodes().item(6)
			 .getTextContent();
		
			 LocationFinder location = new LocationFinder();
			 location.setSearchID(searchID);
			 location.setBlkid(blkid);
			 location.setRoadname(roadname);
			 location.setBuildingname(buildingname);
			 location.setPostalcode(postalcode);
			 location.setLongitude(longitude);
			 location.setLatitude(latitude);
		
			 // Global.roads was cleared before the search, so inserting at i appends in response
			 // order.
			 Global.roads.add(i, location);
			 }
		
			 return true;
		
			 }
		
			 } else {
			 // Empty response: retry up to Global.MAX_RETRIES times
			 if (searchFailIncrement < Global.MAX_RETRIES) {
			 searchFailIncrement++;
			 if (find(url, search)) {
			 return true;
			 }
			 } else {
			 searchFailIncrement = 0;
			 }
			 }
			 } catch (Exception e) {
		
			 }
		
			 // Reached for a non-success status, an exhausted retry, or any exception, which the
			 // empty catch turns into false.
			 return false;
		 }
		
	
	}
