/*
 * Lets the user pick a start location and hands it back to the calling activity as Intent extras.
 * The list first shows "Current Location" and the saved history from SessionManagement. A search
 * of three or more characters runs on a background task: a five-digit number does a bus-stop
 * lookup and anything else does an address search. Results go into the shared Global.roads or
 * Global.bus lists and some instance fields, and the list is rebuilt from them. The
 * searchPerformed and isBusStop flags, set when the search starts, tell the click handler which
 * source the tapped row belongs to, so they must match what the list shows.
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
 * Finishes with RESULT_OK and an Intent carrying StartLocation, IsStartBusStop, postalcode and,
 * for every row except Current Location, lonlat.
 */
public class Start_Destination extends Activity {


	private ListView list;
	EditText name;
	/**
	 * Raw history text from the session, with entries separated by "---"; it is split into
	 * stringHistoryArray in onCreate.
	 */
	String stringHistory;
	String stringHistoryPostalCode = "";
	/**
	 * Written by findBusStop on the background thread for each result in turn, so it ends up
	 * holding the last result's value; the click handler reads it in bus-stop mode.
	 */
	private String theBusStopPostalCode;
	private String theBusStopLonLat;
	/**
	 * Static, but a new instance replaces it in each onCreate.
	 */
	private static SessionManagement session;


	/**
	 * Rows shown by MyAdapter. Before any search, index 0 is "Current Location" and history entry
	 * k sits at index k+1. Each search clears it, so after a search row i matches Global.roads
	 * index i.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private ProgressDialog mProgressDialog;
	

	private int listnum = 0;
	public String StartLocation;
	public String EndLocation;
	/**
	 * Parallel to fullname: the same index holds an acronym and its expansion. Both lists are
	 * static, so they outlive the activity, and each onCreate appends the asset file's lines
	 * again.
	 */
	private static ArrayList<String> acronym = new ArrayList<String>();
	private static ArrayList<String> fullname = new ArrayList<String>();
	private String postalcode_pass;
	public static String this_postalcode;
	
	/**
	 * Built by populateBusStop from the first bus-stop result and sent as StartLocation for
	 * whichever bus-stop row is tapped.
	 */
	private String busStopPutExtraString;
	
	private int numberOfValidItems = 0;

	String[] ggcase = { 
			"acjc", };
    /**
     * onCreate replaces this and the two arrays below with split results, so these initial sizes
     * never cap the history length.
     */
    String[] stringHistoryArray = new String[20];
    String stringHistoryPostalCodeArray[] = new String[20*10];
	String stringHistoryLonLat = "";
	String stringHistoryLonLatArray[] = new String[20*10];
	/**
	 * Once true, a tapped row is read from the search results and no longer from the history
	 * arrays.
	 */
	boolean searchPerformed = false;
	boolean isBusStop = false;
	
	/**
	 * Retry counter shared by the recursive calls of find. MyAsyncTask resets it before each
	 * search.
	 */
	private int searchFailIncrement=0;
	
	
	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.start_destination);

		if (customTitleSupported)
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.mytitle);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// This second request replaces the portrait one just above, so NOSENSOR is the orientation
		// in force.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

		searchPerformed = false;
		final Typeface font = Typeface.createFromAsset(getAssets(),
				"font/helvetica.ttf");

		TextView tv2 = (TextView) findViewById(R.id.application_title);
		tv2.setTypeface(font);
		tv2.setText("Start Location");

		list = (ListView) findViewById(R.id.list12);
		list.setPadding(10, 10, 10, 10);

		items.add("Current Location");

		
		session = new SessionManagement(getApplicationContext());

		stringHistory = session.getHistoryList();
		// For example, "Home---Office" gives ["Home", "Office"]. An empty history string splits to
		// one empty element, so the list then shows one blank row under Current Location.
		stringHistoryArray = stringHistory.split("---");
		
		stringHistoryPostalCode = session.getHistoryPostalCodeList();
		// Kept parallel to stringHistoryArray: the same index describes the same history entry.
		stringHistoryPostalCodeArray = stringHistoryPostalCode.split("---");
		
		stringHistoryLonLat = session.getHistoryLonLatList();
		stringHistoryLonLatArray = stringHistoryLonLat.split("---");
		
		
		for (int a = 0; a < stringHistoryArray.length; a++) {
			items.add(stringHistoryArray[a].trim());
		}

		final MyAdapter myadapter = new MyAdapter(this, R.layout.listview, items);
		list.setAdapter(myadapter);

		// ---Acronym---//

		try (InputStream fis = getAssets().open("Acronym.txt")) {
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));

			String strLine;

			while ((strLine = br.readLine()) != null) {
				// Each line is expected as "ACRONYM,Full name". Only the first two fields are
				// kept, so a full name that contains a comma is cut at that comma. A line with no
				// comma throws, and the catch below stops reading, keeping only the lines read so
				// far.
				String[] sp = strLine.split(",");

				acronym.add(sp[0]);
				fullname.add(sp[1]);
			}
		} catch (Exception e) {
			// catches exception if any
			System.err.println("Error: " + e.getMessage());
		}

		TextView tv = (TextView) findViewById(R.id.start_descrip);
		tv.setTypeface(font, Typeface.BOLD);

		name = (EditText) findViewById(R.id.txtfind);
		name.setTypeface(font);
		name.setHint("E.g. 068897 (Postal Code)");

		name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled. Returning false for any other
				// action leaves it to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if(name.getText().length()>2)
					{
						searchPerformed = true;
						
						// A 5-digit number is treated as a bus stop code
						if(name.getText().toString().matches("[0-9]+") && name.getText().length()==5)
						{
							isBusStop = true;
							new busStopFinderAsyncTask().execute(1);
						}
						else
						{
							isBusStop = false;
							new MyAsyncTask().execute(1);
						}

						return true;
					}
					else
					{
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(Start_Destination.this);
						// Setting Dialog Title
						alertDialog.setTitle("Sorry");
						// Setting Dialog Message
						alertDialog.setMessage("Please enter at least 3 or more characters");
						// Setting Positive Button
						alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {		
							}
						});
						//Showing Alert Message
						alertDialog.show();
						return true;
					}
				}
				return false;
			}
		});

		// Item click

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Intent intent = new Intent();
				
				// In bus-stop mode every row sends the same StartLocation, the one built from the
				// first result.
				if(isBusStop)
				{
					intent.putExtra("StartLocation", busStopPutExtraString.trim());
					intent.putExtra("IsStartBusStop", true);
				}
				else
				{
					intent.putExtra("IsStartBusStop", false);
					intent.putExtra("StartLocation",list.getItemAtPosition(pos).toString().trim());
				}
				
				// The row text itself is compared, so a history entry that reads "current
				// location" in any letter case is also treated as the device position.
				if (list.getItemAtPosition(pos).toString().equalsIgnoreCase("current location")) {
					// Latitude then longitude, taken from the position Global holds. No lonlat
					// extra is added on this path.
					postalcode_pass = Global.current_lat + "," + Global.current_lon;
					intent.putExtra("postalcode",postalcode_pass);
					System.out.println("88888888: " + postalcode_pass);
				} else {
					
					if (searchPerformed) {
						if (isBusStop) {
							postalcode_pass = theBusStopPostalCode;
							String userLocationLonLat = theBusStopLonLat; 

							Log.d("busstopfinder", "lonLat = " + theBusStopLonLat);
							
							intent.putExtra("postalcode",postalcode_pass);
							intent.putExtra("lonlat",userLocationLonLat);
						} else {
							// Valid because the search cleared items and the Current Location row,
							// so pos indexes Global.roads directly. Only the first 11 roads were
							// turned into rows.
							postalcode_pass = Global.roads.get(pos).postalcode;

							String userLocationLat = Global.roads.get(pos).latitude.trim();
							String userLocationLon = Global.roads.get(pos).longitude.trim();
							// The order is latitude, comma, longitude, the same as
							// theBusStopLonLat, even though the names say LonLat.
							String userLocationLonLat = userLocationLat + "," + userLocationLon; 

							// Shares the chosen road through Global for use elsewhere.
							Global.roadStart = Global.roads.get(pos);
							
							intent.putExtra("postalcode",postalcode_pass);
							intent.putExtra("lonlat",userLocationLonLat);
						}

					} else {
						// History entries start after the "Current Location" row
						postalcode_pass = stringHistoryPostalCodeArray[pos - 1].trim();

						// Same index as the postal code, because the history arrays are parallel.
						String userLocationLonLat = stringHistoryLonLatArray[pos - 1].trim(); 
						
						intent.putExtra("postalcode", postalcode_pass);
						intent.putExtra("lonlat",userLocationLonLat);
					}
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		searchFailIncrement=0;
	}


	private void populate() {
		// Snapshot of the row count just before the new adapter is attached.
		numberOfValidItems = items.size();
		
		list = (ListView) findViewById(R.id.list12);
		final MyAdapter myadapter = new MyAdapter(this, R.layout.listview,
				items);
		list.setAdapter(myadapter);
		// Lets the list raise a context menu, handled by the activity.
		registerForContextMenu(list);

		listnum = 1;

	}

	private void populateBusStop() {
		list = (ListView) findViewById(R.id.list12);
		list.setPadding(10, 10, 10, 10);

		MyCustomBaseAdapter myadapter = new MyCustomBaseAdapter(this, Global.bus);
		list.setAdapter(myadapter);
		
		// For example, code "12345", name "Bedok Stn", road "Bedok Nth Ave" gives "12345 - Bedok
		// Stn, Bedok Nth Ave". Reading index 0 requires at least one result; the caller checks
		// that first.
		busStopPutExtraString = Global.bus.get(0).getbusstopcode() + " - " + Global.bus.get(0).getbusstopname() + ", " + Global.bus.get(0).getroadname(); 
	}

	/**
	 * Runs the same address search as MyAsyncTask.doInBackground but does not reset
	 * searchFailIncrement first.
	 */
	protected Boolean doInBackground(Integer... params) {
		String url = "https://map.service.example/webservice/webservice.client.php?";
		if (Global.search.length() > 0) {
			Global.roads.clear();
			if (find(url, Global.search)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * onPreExecute prepares the query on the UI thread, doInBackground sends it through find, and
	 * onPostExecute turns Global.roads into display rows. AsyncTask runs these steps in that
	 * order.
	 */
	class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			String url = "https://map.service.example/webservice/webservice.client.php?";
			if (Global.search.length() > 0) {
				Global.roads.clear();
				// Starts find's retry count at zero, so a failure in an earlier search does not
				// use up this search's retries.
				searchFailIncrement=0;
				if (find(url, Global.search)) {
					return true;
				} else {
					return false;
				}
			}else
			{
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			items.clear();
			// The list's adapter may read items, so the list lets go of it until the results are set.
			list.setAdapter(null);
			list.setPadding(0, 0, 0, 0);

			// Hide keyboard
			InputMethodManager inputManager = (InputMethodManager) Start_Destination.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindow()
					.getCurrentFocus().getWindowToken(), 0);

			EditText txt = (EditText) findViewById(R.id.txtfind);
			String searchcopy = txt.getText().toString();

			// Set on the UI thread before doInBackground reads it, an order AsyncTask guarantees.
			Global.search = searchcopy;

			// ---acronym---//
			for (int i = 0; i < fullname.size(); i++) {
				// The loop does not break, so the last matching acronym wins. For example, if a
				// file line reads "ABC,Full Name", typing "abc" searches for "Full Name".
				if (acronym.get(i).toLowerCase()
						.equalsIgnoreCase(Global.search)) {
					Global.search = fullname.get(i);

				}

			}

			// ---Progress dialog---//

			mProgressDialog = ProgressDialog.show(Start_Destination.this, "",
					"Searching...", true, false);

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Clears again after the search, and Current Location is not re-added, so the rebuilt
			// list holds only results.
			items.clear();

			// False covers a network error, a blank response after the retries, a status other
			// than success, and any parse exception.
			if (result.booleanValue() == false) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						Start_Destination.this).create();
				alertDialog.setMessage("Search failed! Please try again");
				alertDialog.show();

			} else {

				if (Global.roads.size() > 0) {
					// With more than 11 results only the first 11 become rows. Otherwise every
					// result does. Both branches format each row the same way.
					if (Global.roads.size() > 11) {
						for (int i = 0; i < 11; i++) {
							String blk = Global.roads.get(i).blkid;
							String roadname = Global.roads.get(i).roadname;
							String buildingname = Global.roads.get(i).buildingname;
							String postalcode = Global.roads.get(i).postalcode;

							String strBlk;

							// A block id of "0" stands for no block, so nothing is shown for it.
							if (blk.equals("0"))
								strBlk = "";
							else
								strBlk = blk + " ";

							String strRoadName = "";
							if (roadname.length() > 1) {

								// Each word keeps its first letter as it is and lowercases
								// everything after it; characters before the first letter stay
								// unchanged. For example, "ANG MO KIO AVE 3" becomes "Ang Mo Kio
								// Ave 3," and "12A" stays "12A".
								String[] substr = roadname.split("\\s+");

								for (int j = 0; j < substr.length; j++) {
									for (int k = 0; k < substr[j].length(); k++) {
										if (Character.isLetter(substr[j]
												.charAt(k))) {
											substr[j] = substr[j].substring(0,
													k)
													+ substr[j].charAt(k)
													+ substr[j]
															.substring(k + 1)
															.toLowerCase();
											break;
										}
									}

									// The last word gets a comma and the others a space.
									if (j == substr.length - 1)
										strRoadName = strRoadName + substr[j] + ",";
									else
										strRoadName = strRoadName + substr[j] + " ";

								}

							}

							String strBuilding = "";
							if (buildingname.length() > 1) {

								String[] substr = buildingname.split("\\s+");

								for (int j = 0; j < substr.length; j++) {
									for (int k = 0; k < substr[j].length(); k++) {
										if (Character.isLetter(substr[j]
												.charAt(k))) {
											substr[j] = substr[j].substring(0,
													k)
													+ substr[j].charAt(k)
													+ substr[j]
															.substring(k + 1)
															.toLowerCase();
											break;
										}
									}

									// A word that matches an entry of Global.standard_words_DB,
									// ignoring case, is replaced by that entry's exact spelling.
									// For example, if the array held "HDB", the word "Hdb" would
									// go back to "HDB".
									for (int l = 0; l < Global.standard_words_DB.length; l++) {
										if (substr[j]
												.equalsIgnoreCase(Global.standard_words_DB[l])) {
											substr[j] = Global.standard_words_DB[l];
											break;
										}
									}

									if (j == substr.length - 1)
										strBuilding = strBuilding + substr[j] + ",";
									else
										strBuilding = strBuilding + substr[j] + " ";

								}

							}

							// For example, block "123", road "Bedok Nth Ave 1," and no building
							// give "123 Bedok Nth Ave 1,  Singapore 123456" (two spaces, because
							// of the empty building part).
							String concat = strBlk + strRoadName + " " + strBuilding + " " + "Singapore " + postalcode;

							if (concat.length() < 50) {
								concat += "\n";
							}

							items.add(concat.trim());

						}

					} else {
						for (int i = 0; i < Global.roads.size(); i++) {
							String blk = Global.roads.get(i).blkid;
							String roadname = Global.roads.get(i).roadname;
							String buildingname = Global.roads.get(i).buildingname;
							String postalcode = Global.roads.get(i).postalcode;

							String strBlk;

							if (blk.equals("0"))
								strBlk = "";
							else
								strBlk = blk + " ";

							String strRoadName = "";
							if (roadname.length() > 1) {

								String[] substr = roadname.split("\\s+");

								for (int j = 0; j < substr.length; j++) {
									for (int k = 0; k < substr[j].length(); k++) {
										if (Character.isLetter(substr[j]
												.charAt(k))) {
											substr[j] = substr[j].substring(0,
													k)
													+ substr[j].charAt(k)
													+ substr[j]
															.substring(k + 1)
															.toLowerCase();
											break;
										}
									}
									if (j == substr.length - 1)
										strRoadName = strRoadName + substr[j] + ",";
									else
										strRoadName = strRoadName + substr[j] + " ";

								}

							}

							String strBuilding = "";
							if (buildingname.length() > 1) {

								String[] substr = buildingname.split("\\s+");

								for (int j = 0; j < substr.length; j++) {
									for (int k = 0; k < substr[j].length(); k++) {
										if (Character.isLetter(substr[j]
												.charAt(k))) {
											substr[j] = substr[j].substring(0,
													k)
													+ substr[j].charAt(k)
													+ substr[j]
															.substring(k + 1)
															.toLowerCase();
											break;
										}
									}

									for (int l = 0; l < Global.standard_words_DB.length; l++) {
										if (substr[j]
												.equalsIgnoreCase(Global.standard_words_DB[l])) {
											substr[j] = Global.standard_words_DB[l];
											break;
										}
									}

									if (j == substr.length - 1)
										strBuilding = strBuilding
												+ substr[j] + ",";
									else
										strBuilding = strBuilding + substr[j] + " ";

								}

							}

							String concat = strBlk + strRoadName + " " + strBuilding + " " + "Singapore " + postalcode;

							if (concat.length() < 50) {
								concat += "\n";
							}

							items.add(concat.trim());

						}

					}

				} else {
					// A successful request with no Results elements ends up here.
					AlertDialog alertDialog = new AlertDialog.Builder(
							Start_Destination.this).create();
					alertDialog.setMessage("Your search returned 0 results");
					alertDialog.show();
				}

			}

			// Runs on every outcome, so after a failure or zero results the list is left empty.
			populate();
			list.setPadding(10, 10, 10, 10);
			mProgressDialog.dismiss();

		}
	}



	/**
	 * Returns true only when the service reports success. The parsed results are added to
	 * Global.roads, which the caller cleared.
	 */
	private boolean find(String webservice_url, String search_keywords) {
		try {
			// The request embeds percent-encoded XML, where %3C and %3E are < and >. The keywords
			// are XML-escaped, then percent-encoded.
			String data = Http.executeHttpGet(webservice_url
					+ "params=%3Csvctype%3Eaddress_search%3C/svctype%3E%3Ckeywords%3E"
					+ XMLfunctions.paramText(search_keywords)
					+ "%3C/keywords%3E");
			if (data.trim().equals("")) {
				// Empty response: retry up to Global.MAX_RETRIES times
				if(searchFailIncrement<Global.MAX_RETRIES)
				{
					searchFailIncrement++;
					// The recursion is bounded by the shared counter. With MAX_RETRIES = 2 and
					// every response blank: call 1 raises the counter to 1, call 2 raises it to 2,
					// and call 3 finds 2 not below 2, resets it to 0 and returns false. That is
					// three requests at most.
					if(find(webservice_url,search_keywords))
					{
						return true;
					}
				}
				else
					searchFailIncrement=0;
				return false;
			} else {
				Document doc = XMLfunctions.XMLfromString(data);
				// Reads the first requestStatus element. If it is missing, item(0) is null, and
				// the exception is caught below, returning false.
				String status = doc.getElementsByTagName("requestStatus")
						.item(0).getTextContent();
				if (status.equalsIgnoreCase("success")) {
					NodeList nl = doc.getElementsByTagName("Results");
					for (int i = 0; i < nl.getLength(); i++) {
						// Fields are read by their position among each Results element's child
						// nodes, indices 0 to 6: search id, block, road, building, postal code,
						// longitude, latitude.
						String searchid = nl.item(i).getChildNodes().item(0)
								.getTextContent();
						String blkid = nl.item(i).getChildNodes().item(1)
								.getTextContent();
						String roadname = nl.item(i).getChildNodes().item(2)
								.getTextContent();
						String buildingname = nl.item(i).getChildNodes().item(3)
								.getTextContent();
						String postalcode = nl.item(i).getChildNodes().item(4)
								.getTextContent();
						String longitude = nl.item(i).getChildNodes().item(5)
								.getTextContent();
						String latitude = nl.item(i).getChildNodes().item(6)
								.getTextContent();

						LocationFinder location = new LocationFinder();
						location.setSearchID(searchid);
						location.setBlkid(blkid);
						location.setRoadname(roadname);
						location.setBuildingname(buildingname);
						location.setPostalcode(postalcode);
						location.setLongitude(longitude);
						location.setLatitude(latitude);

						// Global.roads starts empty, so inserting at i appends in response order.
						Global.roads.add(i, location);
					}
				} else {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			// Any exception, from the network or from parsing, makes the search count as failed.
			return false;
		}
	}

	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int textViewResourceId,
				ArrayList<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass inflates R.layout.listview. The cast below needs that layout's root
			// to be a TextView.
			View view = super.getView(position, convertView, parent);

			// The font is loaded from assets again for every row that is bound.
			Typeface font = Typeface.createFromAsset(getAssets(),
					"font/helvetica.ttf");

			TextView tv = (TextView) view;
			tv.setTypeface(font);

			return view;
		}

	}

	/**
	 * Bus-stop lookup. onPreExecute clears the list, doInBackground runs findBusStop with the
	 * typed code, and onPostExecute shows the rows through populateBusStop.
	 */
	class busStopFinderAsyncTask extends AsyncTask<Integer, String, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			String url = "https://map.service.example/webservice/webservice.client.php?";

			EditText txt = (EditText) findViewById(R.id.txtfind);
			if (findBusStop(url, txt.getText().toString())) {
				return true;
			} else {
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			items.clear();
			// The list's adapter may read items or Global.bus, which findBusStop refills off the UI
			// thread, so the list lets go of it until the results are set.
			list.setAdapter(null);

			// Hide keyboard
			InputMethodManager inputManager = (InputMethodManager) Start_Destination.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

			mProgressDialog = ProgressDialog.show(Start_Destination.this, "","Searching...", true, false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			items.clear();

			if (result.booleanValue() == false) {
				AlertDialog alertDialog = new AlertDialog.Builder(Start_Destination.this).create();
				alertDialog.setMessage("Search failed! Please try again");
				alertDialog.show();
			} else {

				// With zero results no message is shown, and the list stays empty because
				// onPreExecute removed its adapter.
				if (Global.bus.size() > 0) {
					populateBusStop();

				}
			}

			mProgressDialog.dismiss();

		}

	}

	/**
	 * For each result it also calls getPostalCodeString, so n results cost n + 1 requests.
	 * Global.bus is cleared only after a success status, so a failed lookup leaves the earlier
	 * results in it.
	 */
	private boolean findBusStop(String webservice_url, String search_keywords) {
		try {
			String data = Http.executeHttpGet(webservice_url
					+ "params=%3Csvctype%3Ebusstopsearch%3C/svctype%3E%3Ccode%3E"
					+ search_keywords + "%3C/code%3E");
			if (data.trim().equals("")) {
				return false;
			} else {
				Document doc = XMLfunctions.XMLfromString(data);
				String status = doc.getElementsByTagName("requestStatus")
						.item(0).getTextContent();
				if (status.equalsIgnoreCase("success")) {
					NodeList nl = doc.getElementsByTagName("Results");
					Global.bus.clear();
					for (int i = 0; i < nl.getLength(); i++) {
						// Child nodes are read by position: 1 stop name, 2 road, 3 stop code, 5
						// longitude, 6 latitude.
						String busstopname = nl.item(i).getChildNodes().item(1)
								.getTextContent();
						String roadname = nl.item(i).getChildNodes().item(2)
								.getTextContent();
						String busstopcode = nl.item(i).getChildNodes().item(3)
								.getTextContent();
						String longitude = nl.item(i).getChildNodes().item(5)
								.getTextContent();
						String latitude = nl.item(i).getChildNodes().item(6)
								.getTextContent();

						BusStopFinder busStop = new BusStopFinder();
						busStop.setbusstopname(busstopname);
						busStop.setroadname(roadname);
						busStop.setbusstopcode(busstopcode);
						busStop.setlongitude(longitude);
						busStop.setlatitude(latitude);

						Global.bus.add(i, busStop);
						
						// Runs inside this method's try, so an exception from this lookup also
						// makes the whole search return false.
						theBusStopPostalCode = getPostalCodeString(longitude, latitude, 300);
						theBusStopLonLat = latitude.trim() + "," + longitude.trim();
					}
				} else {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Asks the location service for the place at the given coordinates and radius. It returns the
	 * first non-blank postal code in the first Results element, or "" when the response is blank,
	 * the status is not success, or no code is found. It also stores the value in the static
	 * this_postalcode.
	 */
	public String getPostalCodeString(String longitude, String latitude,int radius) {
		String tempURL = "https://map.service.example/webservice/client_webservice.php?";

		String data = Http
				.executeHttpGet(tempURL + "type=get_location&lon="
						+ longitude + "&lat=" + latitude
						+ "&radius=" + radius);
		if (data.trim().equals("")) 
		{
			return "";
		} else {
			Document doc = XMLfunctions.XMLfromString(data);

			// The local recursive helper gathers the status text from the element's descendants.
			String status = getTextContent(doc.getElementsByTagName("requestStatus").item(0));
			if (status.equalsIgnoreCase("success")) {
				// Postal code entries appear every 7 child nodes, starting at index 4
				int index = 4;
				this_postalcode = "";
				NodeList nl = doc.getElementsByTagName("Results");
				// The loop stops at the first non-blank postal code or when no child exists at the
				// index; indices 4, 11, 18 and so on are tried. If all are blank, or there is no
				// Results element, the empty string is returned.
				while (this_postalcode.trim().equalsIgnoreCase("") && nl.item(0) != null && nl.item(0).getChildNodes().item(index) != null) {
					this_postalcode = getTextContent(nl.item(0).getChildNodes().item(index));
					index += 7;
				}
				return this_postalcode;
			}

		}

		return "";
	}

	/**
	 * Joins the node's own value with the values of all its descendants, depth first. Element
	 * nodes have a null value and text nodes have no children, so each piece of text is added
	 * once. For example, <a>x<b>y</b></a> gives "xy".
	 */
	private static String getTextContent(Node n) {
		String s = "";
		if (n.getNodeValue() != null) {
			s = n.getNodeValue();
		}
		NodeList childNodes = n.getChildNodes();
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node currentChild = childNodes.item(i);
			s += currentChild.getNodeValue() != null ? currentChild
					.getNodeValue() : "";
			if (childNodes.item(i).getChildNodes().getLength() > 0) {
				s += getTextContent(childNodes.item(i));
			}
		}
		return s;
	}

	/**
	 * Rows come from Global.bus. populateBusStop passes that same list in, so getCount and getView
	 * refer to the same data.
	 */
	public class MyCustomBaseAdapter extends BaseAdapter {
		private ArrayList<BusStopFinder> searchArrayList;

		private LayoutInflater mInflater;

		public MyCustomBaseAdapter(Context context,
				ArrayList<BusStopFinder> results) {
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

			final Typeface font = Typeface.createFromAsset(getAssets(),
					"font/helvetica.ttf");

			ViewHolder holder;

			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// for newly inflated rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row_view, null);
				holder = new ViewHolder();
				holder.txtName = (TextView) convertView.findViewById(R.id.name);
				holder.txtAddress = (TextView) convertView
						.findViewById(R.id.address);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String stopName = Global.bus.get(position).busstopname;
			String roadName = Global.bus.get(position).roadname;

			// Writes the reformatted names back into Global.bus. Reformatting text that is already
			// formatted leaves it the same, so binding a row again does not change it.
			Global.bus.get(position).busstopname = addressTransform(stopName);
			Global.bus.get(position).roadname = addressTransform(roadName);

			// For example, code "12345" with the stop "Bedok Stn" shows "12345-Bedok Stn".
			String addr = Global.bus.get(position).busstopcode + "-"
					+ Global.bus.get(position).busstopname;

			holder.txtName.setText(addr);
			holder.txtName.setTypeface(font, Typeface.BOLD);
			holder.txtAddress.setText(Global.bus.get(position).roadname);
			holder.txtAddress.setTypeface(font);

			return convertView;
		}

		private String addressTransform(String text) {

			String strBuilding;
			String[] substr;

			strBuilding = text;
			substr = strBuilding.split("\\s+");

			// Each word keeps its first character and lowercases the rest, so "BEDOK NTH AVE"
			// becomes "Bedok Nth Ave". An empty name, or one that starts with whitespace, gives
			// an empty word, kept as it is.
			for (int j = 0; j < substr.length; j++)
				if (substr[j].length() > 0)
					substr[j] = substr[j].charAt(0)
							+ substr[j].substring(1).toLowerCase();
			// The words are joined with single spaces, so runs of whitespace inside the text
			// collapse. For example, "A  B" becomes "A B".
			strBuilding = "";
			for (int j = 0; j < substr.length; j++) {
				if (j == substr.length - 1)
					strBuilding += substr[j];
				else
					strBuilding += substr[j] + " ";
			}
			return strBuilding;

		}

		/**
		 * Holds the row's two TextViews so that recycled rows skip the lookups.
		 */
		class ViewHolder {
			TextView txtName;
			TextView txtAddress;
		}

	}

}
