/*
 * Lets the user search for an address and returns the chosen one to the calling activity as its
 * result. onCreate loads an acronym table from assets and wires the search field, so a keyboard
 * search of three or more characters starts MyAsyncTask. onPreExecute copies the typed text into
 * Global.search and expands acronyms. doInBackground calls find, which queries the address search
 * service and fills Global.roads with parsed LocationFinder entries. onPostExecute formats those
 * entries into items and populate binds them to the list. A tap on row i puts the text, postal
 * code and coordinates of Global.roads entry i into the result intent, so items and Global.roads
 * must stay in the same order.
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Advanced_Destination_End extends Activity 
{
	private ListView list;
	private int numberOfValidItems = 0;
	/**
	 * Display strings for the list; entry i is built from Global.roads entry i, which the row
	 * click relies on.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> no_data = new ArrayList<String>();
	private int listnum=0;
	/**
	 * Parallel lists filled from Acronym.txt: acronym entry i expands to fullname entry i.
	 */
	private static ArrayList<String> acronym = new ArrayList<String>();
	private static ArrayList<String> fullname = new ArrayList<String>();
	EditText name;
	private String postalcode_pass;
	String[] ggcase={"acjc"};
	public String StartLocation,EndLocation;
	private ProgressDialog mProgressDialog;
	String stringHistoryPostalCode="";
	String stringHistory;
	boolean searchPerformed=false;
	/**
	 * Counts retries after empty responses inside the recursive find; each new search resets it to
	 * 0.
	 */
	private int searchFailIncrement = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		boolean customTitleSupported =requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_advanced_destination_end);
		if ( customTitleSupported ) 
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
		}
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		searchPerformed=false;
		
		Typeface Helvetica  =  Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		
		TextView title=(TextView)findViewById(R.id.application_title);
		title.setTypeface(Helvetica);
		title.setText("End Location");
		
		list = (ListView) findViewById(R.id.list12);
		list.setPadding(10, 10, 10, 10);
		list.setVisibility(View.INVISIBLE);
		
	
		// Each line is expected as "acronym,fullname". A line with no comma throws inside the
		// loop, which ends reading; lines already read stay loaded.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getAssets().open("Acronym.txt"))))
		{
		    String line;
		    while ((line = reader.readLine()) != null) {
		        String[] seperated_data=line.split(",");
		        acronym.add(seperated_data[0]);
		        fullname.add(seperated_data[1]);
		    }
		} catch (Exception e) {
		    System.err.println("Error: " + e.getMessage());
		}
		
		TextView start_des = (TextView) findViewById(R.id.start_descrip);
		start_des.setTypeface(Helvetica,Typeface.BOLD);
			
		name = (EditText) findViewById(R.id.txtfind);
		name.setTypeface(Helvetica);
		name.setHint("E.g. 068897 (Postal Code)");
		
		// Only the keyboard's search action is handled; returning true consumes it, and false
		// leaves other actions to the default handling.
		name.setOnEditorActionListener(new OnEditorActionListener() {
		    public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		        	if (name.getText().length()>2)
		        	{
		        		searchPerformed=true;
			        	new MyAsyncTask().execute(1);
		        	}
		        	else
		        	{
		        		AlertDialog.Builder builder = new AlertDialog.Builder(Advanced_Destination_End.this);
					    builder.setTitle("Sorry");
					    builder.setMessage("Please enter at least 3 or more characters");
					    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog,int whichButton)
			                    {
			                    	// Keep going
			                    }
			                });
					   
					    builder.show();
		        	}
		        	
		            return true;
		        }
		        return false;
		    }
		});
				
		// The row position indexes Global.roads directly, because onPostExecute adds rows in the
		// same order as Global.roads.
		list.setOnItemClickListener(new OnItemClickListener() 
		  	{  
		  		@Override  
		  		public void onItemClick(AdapterView<?> adapter, View view, int position,  long rowId) 
		  		{					    	
			    	  Intent returnIntent = new Intent();
	                  returnIntent.putExtra("EndLocation",list.getItemAtPosition(position).toString());
	                  
	                  if(list.getItemAtPosition(position).toString().equalsIgnoreCase("current location"))
	                  {
	                	 String latLon=Global.current_lat+","+Global.current_lon;
	                	 returnIntent.putExtra("postalcode",latLon);
	                  	System.out.println("88888888: "+latLon);
	                  }
	                  else
	                  {
	                	  // Besides the postal code, the selected entry is kept in Global.roadEnd,
	                	  // and its trimmed latitude and longitude are joined as "lat,lon".
	                	  String postcode=Global.roads.get(position).postalcode;
	                	  Global.roadEnd=Global.roads.get(position);
	                	  String latLon=Global.roads.get(position).latitude.trim()+","+Global.roads.get(position).longitude.trim();
	                	  
	                	  returnIntent.putExtra("postalcode",postcode);
	                	  returnIntent.putExtra("latLon",latLon);
	                  }
	                  setResult(RESULT_OK,returnIntent);
	                  finish();  
		  		}
		 });
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		searchFailIncrement = 0;
	}
	
	/**
	 * Runs after every search, including failed ones, so the list always shows the current
	 * contents of items, which may be empty.
	 */
	private void populate()
	{
		list = (ListView) findViewById(R.id.list12);	
		numberOfValidItems = items.size();
		list.setAdapter(new MyAdapter(this,R.layout.listview,items));
		registerForContextMenu(list);
		listnum=1;
	}
	
	/**
	 * Starts the same background search as the keyboard search action, without the three-character
	 * check.
	 */
	public void listResult(View v)
	{	
		new MyAsyncTask().execute(1);
	}

	
	/**
	 * Same steps as MyAsyncTask.doInBackground, except that it leaves searchFailIncrement as it
	 * is, so a new search here starts with whatever retry budget remains.
	 */
	protected Boolean doInBackground(Integer... arg0) {
		if (Global.search.length()>0)
		{
			Global.roads.clear(); 
			if (find("https://maps.example/v3webservice/v3.webservice.client.php?",Global.search))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true only when the service answers with a requestStatus of "success", and appends
	 * each result to Global.roads. A non-success status returns false without a retry, and any
	 * exception, such as a response with no requestStatus element, is swallowed and also gives
	 * false.
	 */
	private boolean find(String serveraddress, String searchword) 
	{
		try
		{	
			String keywords = XMLfunctions.paramText(searchword);
			// The request carries an XML fragment, percent-encoded, with address_search as the
			// service type and the keyword inside it, XML-escaped and then percent-encoded.
			String requestUrlString = serveraddress +"params=%3Csvctype%3Eaddress_search%3C/svctype%3E%3Ckeywords%3E"+keywords+"%3C/keywords%3E";
			// A blocking network call, so find must run off the UI thread, as it does from
			// doInBackground.
			String finalResult = Http.executeHttpGet(requestUrlString);
		
			if (!finalResult.trim().equals(""))
			{
				Document doc;
				doc = XMLfunctions.XMLfromString(finalResult);
						
				// Only the first requestStatus element is read, compared ignoring case.
				NodeList statusNodes= doc.getElementsByTagName("requestStatus");
				Node elem_status = statusNodes.item(0);
				String requestStatus=elem_status.getTextContent();
				
				if (requestStatus.equalsIgnoreCase("success"))
				{
					NodeList results = doc.getElementsByTagName("Results");
					// Fields are taken by child position 0 to 6 of each Results element. This
					// relies on the service sending exactly that child order with no whitespace
					// text nodes between them.
					for (int i=0; i < results.getLength(); i++)
					{
						String searchID=results.item(i).getChildNodes().item(0).getTextContent();
						String blkid=results.item(i).getChildNodes().item(1).getTextContent();
						String roadname=results.item(i).getChildNodes().item(2).getTextContent();
						String buildingname=results.item(i).getChildNodes().item(3).getTextContent();
						String postalcode=results.item(i).getChildNodes().item(4).getTextContent();
						String longitude=results.item(i).getChildNodes().item(5).getTextContent();
						String latitude=results.item(i).getChildNodes().item(6).getTextContent();
						
						LocationFinder location=new LocationFinder();
						location.setSearchID(searchID);
						location.setBlkid(blkid);
						location.setRoadname(roadname);
						location.setBuildingname(buildingname);
						location.setPostalcode(postalcode);
						location.setLongitude(longitude);
						location.setLatitude(latitude);
						// Global.roads was cleared before the search, so inserting at i appends in
						// response order.
						Global.roads.add(i,location);
					}
					return true;
				}
			}
			
			else
			{
				// empty response: retry up to Global.MAX_RETRIES times
				if(searchFailIncrement < Global.MAX_RETRIES)
				{
					searchFailIncrement++;
					// Each retry is a nested call. With a limit of 2: empty, 0→1; empty, 1→2;
					// empty, 2 is not below 2, so the counter resets and false returns through
					// every level. That makes limit plus one requests in all.
					if(find(serveraddress, searchword))
					{
						return true;
					}
				}
				else
				{
					searchFailIncrement = 0;
				}
			}
		}catch(Exception e)
		{
		}
		return false;
	}


	public class MyAdapter extends ArrayAdapter<String>
	{
	        public MyAdapter(Context context, int textViewResourceId,ArrayList<String> objects) 
	        {
	                super(context, textViewResourceId, objects);
	        }
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) 
	        {
	                // ArrayAdapter inflates R.layout.listview here, and the cast below requires
	                // that layout's root to be a TextView.
	                View view = super.getView(position, convertView, parent);
	                
	                // The font is loaded from assets again for every row that is drawn.
	                Typeface myFont = Typeface.createFromAsset(getAssets(),"font/helvetica.ttf");
	                ((TextView) view).setTypeface(myFont);
	            
	            return view;
	        } 
	}

	class MyAsyncTask extends AsyncTask<Integer,String,Boolean>
	{
		@Override
		protected Boolean doInBackground(Integer... arg0) {
			if (Global.search.length()>0)
			{
				Global.roads.clear(); 
				// Resetting here gives each new search the full retry budget.
				searchFailIncrement = 0;
				if (find("https://maps.example/v3webservice/v3.webservice.client.php?",Global.search))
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
			items.clear();
			// The list's adapter reads items, so the list lets go of it until the results are set.
			list.setAdapter(null);
			list.setPadding(0,0,0,0);
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			EditText txtSearch = (EditText) findViewById(R.id.txtfind);
			// AsyncTask runs onPreExecute on the UI thread before doInBackground starts, so
			// Global.search is set before the background thread reads it.
			Global.search=txtSearch.getText().toString();
			
			// An exact match, ignoring case, against an acronym replaces the search text with its
			// full name. The loop does not break, so if several acronyms match, the last one wins.
			for(int i=0 ; i<fullname.size(); i++)
		    {
		    	if(acronym.get(i).toLowerCase().equalsIgnoreCase(Global.search))
		    	{
		    		Global.search = fullname.get(i);
		    	}
		    }
			// The dialog is indeterminate and not cancelable, so the user waits until
			// onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(Advanced_Destination_End.this, "","Searching...", true, false);
		}
		
		@Override
		protected void onPostExecute(Boolean result) 
		{
			super.onPostExecute(result);
			items.clear();
			String blkid="",roadname="",buildingname="",postalcode="",road="",building="",finalAdd="";
			
			if(result)
			{
				if(Global.roads.size()>0)
				{	
					// At most 11 rows are shown. With 15 results, rows 0 to 10 come from
					// Global.roads 0 to 10 and the rest are ignored.
					if(Global.roads.size()>11)
					{
						for (int i=0;i<11;i++) 
						{
							blkid = Global.roads.get(i).blkid; 
							roadname = Global.roads.get(i).roadname;
							buildingname = Global.roads.get(i).buildingname;
							postalcode = Global.roads.get(i).postalcode;
							
							// A block id of "0" is left out; any other block id is followed by a
							// space.
							if(blkid.equals("0"))
							{
								blkid="";
							}
							else
							{
								blkid=blkid+" ";
							}
							
							// Names of one character or less are dropped. Otherwise each
							// whitespace-separated word keeps everything up to and including its
							// first letter and lowercases the rest. For example, "ALPHA STREET"
							// becomes "Alpha Street," and "12AB" becomes "12Ab". The last word
							// gets a trailing comma.
							if(roadname.length()>1)
							{
								String[] roadTok = roadname.split("\\s+");
								road=""; 
								for (int j=0;j<roadTok.length;j++)
								{
									for(int k=0;k<roadTok[j].length();k++)
									{
										if(Character.isLetter(roadTok[j].charAt(k)))
										{
											roadTok[j] = roadTok[j].substring(0,k)+roadTok[j].charAt(k)+roadTok[j].substring(k+1).toLowerCase();
											break;
										}
									}
									
									if(j==roadTok.length-1){
										road = road + roadTok[j]+",";
									}
									else{
										road = road + roadTok[j]+" ";
									}
								}
							}
							else
							{
								road="";
							}
							if(buildingname.length()>1)
							{
								String[] buildingTok = buildingname.split("\\s+");
								building=""; 
								for (int j=0;j<buildingTok.length;j++)
								{
									for(int k=0;k<buildingTok[j].length();k++)
									{
										if(Character.isLetter(buildingTok[j].charAt(k)))
										{
											buildingTok[j] = buildingTok[j].substring(0,k)+buildingTok[j].charAt(k)+buildingTok[j].substring(k+1).toLowerCase();
											break;
										}
									}
									// After casing, a word that matches an entry of
									// Global.standard_words_DB, ignoring case, takes that entry's
									// exact spelling.
									for(int k=0; k<Global.standard_words_DB.length; k++)
							    	{
							    		if(buildingTok[j].equalsIgnoreCase(Global.standard_words_DB[k]))
							    		{
							    			buildingTok[j]=Global.standard_words_DB[k];
							    			break;
							    		}
							    	}
									if(j==buildingTok.length-1)
									{
										building = building + buildingTok[j]+",";
									}
									else
									{
										building = building + buildingTok[j]+" ";
									}
								}
							}
							else
							{
								building="";
							}
							
							
							// Road and building are joined with a space and followed by "
							// Singapore " and the postal code. With no building this gives two
							// spaces, e.g. "5 Alpha Street,  Singapore 123456".
							finalAdd=blkid+road+" "+building+" Singapore "+postalcode;
							
							if (finalAdd.length()<50)
							{
								finalAdd=finalAdd+"\n";
							}
							
							items.add(finalAdd.trim());
						}
					}
					else
					{
						// With 11 or fewer results every entry is shown, formatted exactly as in
						// the branch above.
						for (int j=0;j<Global.roads.size();j++) 
						{
							blkid = Global.roads.get(j).blkid; 
							roadname = Global.roads.get(j).roadname;
							buildingname = Global.roads.get(j).buildingname;
							postalcode = Global.roads.get(j).postalcode;
							
							if(blkid.equals("0"))
							{
								blkid="";
							}
							else
							{
								blkid=blkid+" ";
							}
							
							if(roadname.length()>1)
							{
								String[] roadTok = roadname.split("\\s+");
								road=""; 
								for (int i=0;i<roadTok.length;i++)
								{
									for(int k=0;k<roadTok[i].length();k++)
									{
										if(Character.isLetter(roadTok[i].charAt(k)))
										{
											roadTok[i] = roadTok[i].substring(0,k)+roadTok[i].charAt(k)+roadTok[i].substring(k+1).toLowerCase();
											break;
										}
									}
									
									if(i==roadTok.length-1){
										road = road + roadTok[i]+",";
									}
									else{
										road = road + roadTok[i]+" ";
									}
								}
							}
							else
							{
								road="";
							}
							if(buildingname.length()>1)
							{
								String[] buildingTok = buildingname.split("\\s+");
								building=""; 
								for (int i=0;i<buildingTok.length;i++)
								{
									for(int k=0;k<buildingTok[i].length();k++)
									{
										if(Character.isLetter(buildingTok[i].charAt(k)))
										{
											buildingTok[i] = buildingTok[i].substring(0,k)+buildingTok[i].charAt(k)+buildingTok[i].substring(k+1).toLowerCase();
											break;
										}
									}
									for(int k=0; k<Global.standard_words_DB.length; k++)
							    	{
							    		if(buildingTok[i].equalsIgnoreCase(Global.standard_words_DB[k]))
							    		{
							    			buildingTok[i]=Global.standard_words_DB[k];
							    			break;
							    		}
							    	}
									if(i==buildingTok.length-1)
									{
										building = building + buildingTok[i]+",";
									}
									else
									{
										building = building + buildingTok[i]+" ";
									}
								}
							}
							else
							{
								building="";
							}
							
							
							finalAdd=blkid+road+" "+building+" Singapore "+postalcode;
							
							if (finalAdd.length()<50)
							{
								finalAdd=finalAdd+"\n";
							}
							
							items.add(finalAdd.trim());
						}
					}
					
					// The list becomes visible only when there are results. Otherwise it keeps its
					// previous visibility, which starts out invisible.
					list.setVisibility(View.VISIBLE);
				}
				
				else
				{
					// The search succeeded but the service returned no Results elements.
					AlertDialog.Builder builder = new AlertDialog.Builder(Advanced_Destination_End.this);
					AlertDialog alertDialog = builder.create();
					alertDialog.setMessage("Your search returned 0 results");
					alertDialog.show();
				}
			}
			
			else
			{
				// find returned false: a network or parse error, a non-success status, or empty
				// responses after all retries.
				AlertDialog.Builder builder = new AlertDialog.Builder(Advanced_Destination_End.this);
				AlertDialog alertDialog = builder.create();
				alertDialog.setMessage("Search failed! Please try again");
				alertDialog.show();
			}
			
			// Binds items in every case, then puts back the padding that onPreExecute removed,
			// before dismissing the progress dialog.
			populate();
			list.setPadding(10, 10, 10, 10);
			mProgressDialog.dismiss();
		}
	}
	
}
