/*
 * Collects a start point, an end point and eight trip options on one screen, then asks a routing
 * web service for itineraries and stores the parsed results in Global fields. Three list views
 * show the arrays start, end and others. Taps on start or end rows launch picker activities whose
 * results come back through onActivityResult, while taps on option rows open a context menu or a
 * time picker. The shared field whichItem carries the tapped option row from onItemClick to the
 * menu callbacks. A row counts as chosen when its text starts with a check mark, and the search
 * button needs a chosen start row and a chosen end row before RequestTask builds the query off the
 * UI thread, parses the reply in find, and opens the results screen or shows a failure toast.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class Advanced extends Activity implements AdapterView.OnItemClickListener
{
	
	/**
	 * Start rows in fixed order: address, station, bus stop, place of interest; onItemClick and
	 * onActivityResult index them by that order. An unselected row starts with four spaces and a
	 * selected one with a check mark, which the search button tests at character 0 of each string.
	 */
	private String[] start = new String[] {"    Address",
											"    MRT / LRT Station",
											"    Bus Stop Code",
											"    Place of Interest"
											};
	
	/**
	 * Destination rows, kept in the same order and with the same check-mark rule as start.
	 */
	private String[] end = new String[] {"    Address",
										 "    MRT / LRT Station",
										 "    Bus Stop Code",
										 "    Place of Interest"
		};
	
	/**
	 * Option rows; positions 0 to 7 match whichItem values 30 to 37 and the slots rewritten in
	 * onContextItemSelected and the time listener. The initial texts match the option field
	 * defaults below, e.g. transport_mode 2 is the third menu item, Bus & MRT / LRT.
	 */
	private String[] others = new String[] {	"\u2713Payment Mode: Card",
												"\u2713Fare Type: Adult",
												"\u2713Travel Type: Fastest Route",
												"\u2713Transport Mode: Bus & MRT / LRT",
												"\u2713Day of Travel: Weekday",
												"\u2713Time of Travel: 1200",
												"\u2713Max. No. of Transfers: 2",
												"\u2713Max. Walking Distance: 400m"
												};
	
	/**
	 * Sent as the origin parameter; it takes Global.start_postalcode on create and the latLon
	 * extra from any picker result, and stays empty until one of them sets it.
	 */
	String origin_pc = "";
	String destination_pc = "";
	
	/**
	 * Option codes sent in the query. Each is the picked menu item id minus one, so the first
	 * choice in every menu is 0.
	 */
	int fare_type = 0;
	int payment_mode = 0;
	int travel_type = 0;
	int transport_mode = 2;
	int travel_day = 0;
	/**
	 * Replaced in doInBackground before every query, by theTravelTime or the current time, as four
	 * digits HHMM.
	 */
	String travel_time = "Current Time";
	int max_transfer_no = 2;
	/**
	 * One of 100, 200, 300 or 400, as set by the walking-distance menu.
	 */
	int walking_dist = 400;

	private ProgressDialog mProgressDialog;

	ArrayAdapter<String> startAdapter;
	ArrayAdapter<String> endAdapter;
	ArrayAdapter<String> othersAdapter;
		
	private Context context;
	/**
	 * Hour (0 to 23) and minute seed the time picker and are updated by it.
	 */
	private int hour;
	private int minute;
	/**
	 * Four-digit HHMM travel time, set on create to the current time and later by the time picker;
	 * doInBackground reads its first two digits as the hour.
	 */
	private String theTravelTime;
	private ListView list1;
	private ListView list2;
	private ListView list3;
	/**
	 * Retries after empty replies; doInBackground resets it to 0 before each search and find
	 * raises it on each retry.
	 */
	private int searchFailIncrement=0;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the custom title layout can
		// only be applied after both, when the feature was granted.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.advanced_search);
		if (customTitleSupported) 
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mytitle);
		}

		Typeface myFont = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		TextView my_TextView = (TextView) findViewById(R.id.application_title);
		my_TextView.setTypeface(myFont);
		my_TextView.setText("Advanced Search");
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		list1=(ListView)findViewById(R.id.list21);
		list2=(ListView)findViewById(R.id.list22);
		list3=(ListView)findViewById(R.id.list23);

		// All three lists share this activity as listener; onItemClick tells them apart by
		// adapter.
		list1.setOnItemClickListener(this);
		list2.setOnItemClickListener(this);
		list3.setOnItemClickListener(this);
		
		// ArrayAdapter wraps each array in a list backed by that array, so later writes such as
		// start[0] = ... show once notifyDataSetChanged is called, without rebuilding the adapter.
		startAdapter = new MyAdapter(this, R.layout.listview_2, start);
		endAdapter = new MyAdapter(this, R.layout.listview_2, end);
		othersAdapter = new MyAdapter(this, R.layout.listview_2, others);

		list1.setAdapter(startAdapter);
		list2.setAdapter(endAdapter);
		list3.setAdapter(othersAdapter);

		// Registering lets openContextMenu open a menu on these lists; the menu that is built
		// depends on whichItem at that moment.
		registerForContextMenu(list1);
		registerForContextMenu(list2);
		registerForContextMenu(list3);
		
		setCurrentTimeOnView();

		// Prefill from an address held in Global. A text over 18 characters is cut to its first 18
		// plus "...", while "Current Location" is kept whole.
		if (!Global.start_text.equals(""))
		{
			if (Global.start_text.equalsIgnoreCase("Current Location"))
			{
				start[0] = "\u2713Address: " + Global.start_text;
			}
			else 
			{
				if (Global.start_text.length() <= 18)
					start[0] = "\u2713Address: " + Global.start_text;
				else
					start[0] = "\u2713Address: " + Global.start_text.substring(0, 18) + "...";
			}
			origin_pc = Global.start_postalcode;
		}

		// Same prefill rule for the destination, using Global.end_text and Global.end_postalcode.
		if (!Global.end_text.equals(""))
		{
			if (Global.end_text.equalsIgnoreCase("Current Location"))
			{
				end[0] = "\u2713Address: " + Global.end_text;	
			}
			else
			{
				if (Global.end_text.length() <= 18)
					end[0] = "\u2713Address: " + Global.end_text;
				else
					end[0] = "\u2713Address: " + Global.end_text.substring(0, 18) + "...";
			}
			destination_pc = Global.end_postalcode;
		}
		
		startAdapter.notifyDataSetChanged();
		endAdapter.notifyDataSetChanged();
		
		TextView tv1 = (TextView) findViewById(R.id.tv1);
		TextView tv2 = (TextView) findViewById(R.id.tv2);
		TextView tv3 = (TextView) findViewById(R.id.tv3);

		tv1.setTypeface(myFont);
		tv2.setTypeface(myFont);
		tv3.setTypeface(myFont);

		Button addNewButton = (Button) findViewById(R.id.button1);
		addNewButton.setTypeface(myFont);
		addNewButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				// A side counts as chosen when any of its four rows begins with the check mark;
				// start is tested first, so with both sides empty only the start prompt appears.
				if (start[0].charAt(0) != '\u2713' && start[1].charAt(0) != '\u2713' && start[2].charAt(0) != '\u2713' && start[3].charAt(0) != '\u2713')
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Advanced.this);
					builder.setTitle("Please enter your start location ");
					
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{ 
						// Empty handler: the button only closes the dialog.
						public void onClick(DialogInterface dialogInterface, int which) 
						{ 
						} 
					}); 
					builder.show();
				}
				else if (end[0].charAt(0) != '\u2713' && end[1].charAt(0) != '\u2713' && end[2].charAt(0) != '\u2713' && end[3].charAt(0) != '\u2713')
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(Advanced.this);
					builder.setTitle("Please enter your End location ");
					
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
					{ 
						public void onClick(DialogInterface dialogInterface, int which) 
						{ 
						} 
					}); 
					builder.show();
				}
				else
				{
					// Reset before each search; doInBackground sets it to true when the hour falls
					// in the early-morning window.
					Global.isMidnightHour = false;
					new RequestTask().execute(1);
				}
			}
		});
		
		// get the current time
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		
		// pad gives two digits each, so 9:05 becomes "0905".
		String currentTime = pad(hour) + pad(minute);
		others[5] = "\u2713Time of Travel: " + currentTime;
		othersAdapter.notifyDataSetChanged();
		// Keeps the shown time and the time sent in the query equal until the picker changes it.
		theTravelTime = currentTime;
		searchFailIncrement = 0;
	}

	/**
	 * One request code per picker and side; onActivityResult tells results apart by these values,
	 * so each must stay distinct.
	 */
	private static int REQUEST_CODE_ORIGIN_ADDRESS = 1;
	private static int REQUEST_CODE_ORIGIN_MRT = 11;
	private static int REQUEST_CODE_ORIGIN_BUS = 12;
	private static int REQUEST_CODE_ORIGIN_POI = 13;
	private static int REQUEST_CODE_DESTINATION_ADDRESS = 2;
	private static int REQUEST_CODE_DESTINATION_MRT = 21;
	private static int REQUEST_CODE_DESTINATION_BUS = 22;
	private static int REQUEST_CODE_DESTINATION_POI = 23;

	/**
	 * Last tapped row code: 10 to 13 for start rows, 21 to 23 for destination rows, 30 to 37 for
	 * option rows. Only 30 to 37 are read, by the context-menu callbacks, and 35 opens the time
	 * picker instead.
	 */
	private int whichItem = 0;

	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// The tapped list is found by comparing its adapter with the three adapter fields.
		ArrayAdapter ad=(ArrayAdapter)parent.getAdapter();
		if( ad.equals(startAdapter))
		{
			switch(position)
			{

				case 0:
				{
					whichItem = 10;

					Intent intent = new Intent("v3.h2g.Advanced_Destination_Start");
					// The picked value comes back in onActivityResult under this request code.
					startActivityForResult(intent,REQUEST_CODE_ORIGIN_ADDRESS);
				}
				break;
				case 1:
				{
					whichItem = 11;
					Intent intent = new Intent("v3.h2g.MrtLrt");

					startActivityForResult(intent,REQUEST_CODE_ORIGIN_MRT);
				}
				break;
				case 2:
				{
					whichItem = 12;
					Intent intent = new Intent("v3.h2g.BusStop");
					startActivityForResult(intent,REQUEST_CODE_ORIGIN_BUS);
				}
				break;
				case 3:
				{
					whichItem = 13;
					Intent intent = new Intent("v3.h2g.poi");
					startActivityForResult(intent,REQUEST_CODE_ORIGIN_POI);
				}
				break;
			}
		}
		else if( ad.equals(endAdapter))
		{
			switch(position)
			{

				case 0:
				{
					// This row leaves whichItem unchanged.
					Intent intent = new Intent("v3.h2g.Advanced_Destination_End");
								
					startActivityForResult(intent,REQUEST_CODE_DESTINATION_ADDRESS);
				}
				break;
				case 1:
				{
					whichItem = 21;
					Intent intent = new Intent("v3.h2g.MrtLrt");
					startActivityForResult(intent,REQUEST_CODE_DESTINATION_MRT);
				}
				break;
				case 2:
				{
					whichItem = 22;
					Intent intent = new Intent("v3.h2g.BusStop");
					startActivityForResult(intent,REQUEST_CODE_DESTINATION_BUS);
				}
				break;
				case 3:
				{
					whichItem = 23;
					Intent intent = new Intent("v3.h2g.poi");
					startActivityForResult(intent,REQUEST_CODE_DESTINATION_POI);
				}
				break;
			}
		}
		else if( ad.equals(othersAdapter))
		{
			switch(position)
			{

				case 0:
				{
					whichItem = 30;
					// whichItem must be set before openContextMenu, since onCreateContextMenu
					// builds the menu from it.
					openContextMenu(v);
				}
				break;
				case 1:
				{
					whichItem = 31;
					openContextMenu(v);
				}
				break;
				case 2:
				{
					whichItem = 32;
					openContextMenu(v);
				}
				break;
				case 3:
				{
					whichItem = 33;
					openContextMenu(v);
				}
				break;
				case 4:
				{
					whichItem = 34;
					openContextMenu(v);
				}
				break;
				case 5:
				{
					whichItem = 35;
					// The time row uses the picker dialog from onCreateDialog rather than a menu.
					showDialog(TIME_DIALOG_ID);
				}
				break;
				case 6:
				{
					whichItem = 36;
					openContextMenu(v);
				}
				break;
				case 7:
				{
					whichItem = 37;
					openContextMenu(v);
				}
				break;
			}
		}
	}
	
	/**
	 * Row adapter that draws each row in the font bundled in the assets.
	 */
	public class MyAdapter extends ArrayAdapter<String> 
	{ 
		public MyAdapter(Context ctx, int textViewResourceId, String[] objects) 
		{ 
			super(ctx, textViewResourceId, objects); 
		}
		
		public View getView(int position, View convertView, ViewGroup parent) 
		{ 
			// The base view is cast to TextView, so listview_2 must have a TextView as its root.
			// The font is loaded from assets on every call.
			View v = super.getView(position, convertView, parent); 
			Typeface myFont = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
			TextView my_TextView = (TextView)v;
			my_TextView.setTypeface(myFont);
			return v;
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menu item ids start at 1 and follow the shown order; onContextItemSelected turns them
		// into codes by subtracting 1.
		if (whichItem == 30)
		{
			menu.setHeaderTitle("Payment Mode");
			menu.add(0, 1, 0, "Card");
			menu.add(0, 2, 0, "Cash");
		}
		
		if (whichItem == 31)
		{
			menu.setHeaderTitle("Fare Type");
			menu.add(0, 1, 0, "Adult");
			menu.add(0, 2, 0, "Student");
			menu.add(0, 3, 0, "Senior Citizen / PWDs");
			menu.add(0, 4, 0, "WTCS");
		}
		
		if (whichItem == 32)
		{
			menu.setHeaderTitle("Travel Type");
			menu.add(0, 1, 0, "Fastest Route");
			menu.add(0, 2, 0, "Cheapest Route");
		}
		
		if (whichItem == 33)
		{
			menu.setHeaderTitle("Transport Mode");
			menu.add(0, 1, 0, "Bus");
			menu.add(0, 2, 0, "MRT / LRT");
			menu.add(0, 3, 0, "Bus & MRT / LRT");
		}
		
		if (whichItem == 34)
		{
			menu.setHeaderTitle("Day of Travel");
			menu.add(0, 1, 0, "Weekday");
			menu.add(0, 2, 0, "Saturday");
			menu.add(0, 3, 0, "Sunday / Public Holiday");
		}
		
		if (whichItem == 36)
		{
			menu.setHeaderTitle("Max. No. of Transfers");
			menu.add(0, 1, 0, "0");
			menu.add(0, 2, 0, "1");
			menu.add(0, 3, 0, "2");
			menu.add(0, 4, 0, "3");
		}
		if (whichItem == 37)
		{
			menu.setHeaderTitle("Max. Walking Distance");
			menu.add(0, 1, 0, "100m");
			menu.add(0, 2, 0, "200m");
			menu.add(0, 3, 0, "300m");
			menu.add(0, 4, 0, "400m");
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		// The item title becomes the row text after the check mark, e.g. picking "Cash" gives
		// "Payment Mode: Cash" and payment_mode 2 - 1 = 1.
		String title = item.toString();
		
		switch (whichItem)
		{
			case 30:
				// Payment Mode
				if (title != "Cancel")
				{
					others[0] = "\u2713Payment Mode: " + title;
					
					payment_mode = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 31:
				// Fare Type
				if (title != "Cancel")
				{
					others[1] = "\u2713Fare Type: " + title;
					
					fare_type = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 32:
				// Travel Type
				if (title != "Cancel")
				{
					others[2] = "\u2713Travel Type: " + title;
					
					travel_type = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 33:
				// Transport Mode
				if (title != "Cancel")
				{
					others[3] = "\u2713Transport Mode: " + title;
					
					transport_mode = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 34:
				// Day of Travel
				if (title != "Cancel")
				{
					others[4] = "\u2713Day of Travel: " + title;
					
					travel_day = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 36:
				// Max. No. of Transfers
				if (title != "Cancel")
				{
					others[6] = "\u2713Max. No. of Transfers: " + title;
					
					// Ids 1 to 4 map to 0 to 3, so the code equals the number shown, e.g. "3" has
					// id 4 and gives 3.
					max_transfer_no = item.getItemId() - 1;
					othersAdapter.notifyDataSetChanged();
				}
				break;
			case 37:
				// Max. Walking Distance
				if (title != "Cancel")
				{
					others[7] = "\u2713Max. Walking Distance: " + title;
					int theID = item.getItemId() - 1;
					
					// Distances are mapped explicitly from the zero-based id; any other id falls
					// back to 400.
					switch (theID)
					{
						case 0:
							walking_dist = 100;
							break;
						case 1:
							walking_dist = 200;
							break;
						case 2:
							walking_dist = 300;
							break;
						case 3:
							walking_dist = 400;
							break;
						default:
							walking_dist = 400;
							break;
					}
					othersAdapter.notifyDataSetChanged();
				}
				break;
		}

		return super.onContextItemSelected(item);
	}
	
	/**
	 * Keeps the first character of each whitespace-separated word and lowercases the rest. It then
	 * joins the words with single spaces and no trailing space, e.g. "ORCHARD ROAD" gives "Orchard
	 * Road". An empty word, as from leading whitespace or an empty input, is left out.
	 */
	private String addressTransform(String address)
	{
		String temp = "";
		// Each word keeps its first character as it is and lowercases the rest, so "oRCHARD" gives
		// "orchard".
		for (int i=0; i<address.split("\\s+").length; i++)
		{
			if (address.split("\\s+")[i].length() > 0)
				temp += address.split("\\s+")[i].charAt(0) + address.split("\\s+")[i].substring(1).toLowerCase() + " ";
		}
		// The first pass ends every word with a space; splitting again and rejoining drops only
		// that last space.
		String[] tempo = temp.split("\\s+");
		temp = "";
		for (int i=0; i<tempo.length; i++)
		{
			if(i != (tempo.length - 1))
				temp += tempo[i] + " ";
			else
				temp += tempo[i];
		}
		tempo = null;
		return temp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		context = this;
		// Each picker result checks the matching row and resets the other three rows of the same
		// side to plain labels, so at most one row per side is checked. origin_pc or
		// destination_pc takes the result's latLon extra, and a cancelled result leaves everything
		// unchanged.
		if (requestCode == REQUEST_CODE_ORIGIN_MRT)
		{
			if (resultCode == RESULT_OK)
			{
				String mrtName = data.getExtras().getString("Mrt");
				start[1] = "\u2713MRT / LRT: " + mrtName;
				
				origin_pc = data.getExtras().getString("latLon");
				start[0] = "    Address";
				start[2] = "    Bus Stop Code";
				start[3] = "    Place of Interest";
				startAdapter.notifyDataSetChanged();
			} 
		}
		if (requestCode == REQUEST_CODE_DESTINATION_MRT)
		{
			if (resultCode == RESULT_OK)
			{
				String mrtName = data.getExtras().getString("Mrt");
				end[1] = "\u2713MRT / LRT: " + mrtName;
				
				destination_pc = data.getExtras().getString("latLon");
				end[0] = "    Address";
				end[2] = "    Bus Stop Code";
				end[3] = "    Place of Interest";
				endAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_ORIGIN_ADDRESS)
		{
			if (resultCode == RESULT_OK)
			{
				String startlocation = data.getExtras().getString("StartLocation");
				String locationpostalcode = data.getExtras().getString("postalcode");
				origin_pc = data.getExtras().getString("latLon");
				
				// "Current Location" skips the 18-character cut here.
				if (startlocation.equalsIgnoreCase("Current Location"))
				{
					start[0] = "\u2713Address: " + startlocation;
				}
				else if (startlocation.length() > 18)
				{
					start[0] = "\u2713Address: " + startlocation.substring(0, 18) + "...";
				}
				else
				{
					start[0] = "\u2713Address: " + startlocation;
				}
				start[1] = "    MRT / LRT";
				start[2] = "    Bus Stop Code";
				start[3] = "    Place of Interest";
				startAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_DESTINATION_ADDRESS)
		{
			if (resultCode == RESULT_OK)
			{
				String endlocation = data.getExtras().getString("EndLocation");
				String locationpostalcode = data.getExtras().getString("postalcode");
				destination_pc = data.getExtras().getString("latLon");
				
				// No "Current Location" case on this side; the 18-character cut applies to any
				// text.
				if (endlocation.length() > 18)
					end[0] = "\u2713Address: " + endlocation.substring(0, 18) + "...";
				else
					end[0] = "\u2713Address: " + endlocation;
				end[1] = "    MRT / LRT";
				end[2] = "    Bus Stop Code";
				end[3] = "    Place of Interest";
				endAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_ORIGIN_BUS)
		{
			if (resultCode == RESULT_OK)
			{
				String busStopCode = data.getExtras().getString("Bus");
				origin_pc = data.getExtras().getString("latLon");
				start[2] = "\u2713Bus Stop Code: " + busStopCode;
				start[0] = "    Address";
				start[1] = "    MRT / LRT";
				start[3] = "    Place of Interest";
				startAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_DESTINATION_BUS)
		{
			if (resultCode == RESULT_OK)
			{
				String busStopCode = data.getExtras().getString("Bus");
				destination_pc = data.getExtras().getString("latLon");
				end[2] = "\u2713Bus Stop Code: " + busStopCode;
				end[0] = "    Address";
				end[1] = "    MRT  /LRT";
				end[3] = "    Place of Interest";
				endAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_ORIGIN_POI)
		{
			if (resultCode == RESULT_OK)
			{
				String locationpoi = data.getExtras().getString("poi");
				String locationBuilding = data.getExtras().getString("building");
				// Building names over 10 characters show their first 10 plus "...".
				if (locationBuilding.length() > 10)
					start[3] = "\u2713Place of Interest: " + locationBuilding.substring(0, 10) + "...";
				else
					start[3] = "\u2713Place of Interest: " + locationBuilding;
				origin_pc = data.getExtras().getString("latLon");
				start[0] = "    Address";
				start[2] = "    Bus Stop Code";
				start[1] = "    MRT / LRT";
				startAdapter.notifyDataSetChanged();
			}
		}
		if (requestCode == REQUEST_CODE_DESTINATION_POI)
		{
			if (resultCode == RESULT_OK)
			{
				String locationpoi = data.getExtras().getString("poi");
				String locationBuilding = data.getExtras().getString("building");
				if (locationBuilding.length() > 10)
					end[3] = "\u2713Place of Interest: " + locationBuilding.substring(0, 10) + "...";
				else
					end[3] = "\u2713Place of Interest: " + locationBuilding;
				destination_pc = data.getExtras().getString("latLon");
				end[0] = "    Address";
				end[2] = "    Bus Stop Code";
				end[1] = "    MRT / LRT";
				endAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Id passed to showDialog for the time row.
	 */
	static final int TIME_DIALOG_ID = 999;
	 
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		switch (id)
		{
			case TIME_DIALOG_ID:
				// false gives a 12-hour picker. The framework keeps the dialog created for this
				// id, so hour and minute are read when it is first built.
				return new TimePickerDialog(this, timePickerListener, hour, minute, false);
		}
		return null;
	}
	
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() 
	{
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) 
		{
			hour = selectedHour;
			minute = selectedMinute;
			 
			// Stored as four digits, e.g. 2:07 PM gives hour 14 and "1407".
			travel_time = pad(hour) + pad(minute);
			others[5] = "\u2713Time of Travel: " + travel_time;
			
			othersAdapter.notifyDataSetChanged();
			theTravelTime = travel_time;
		}
	};

	/**
	 * Left-pads values under 10 with one zero: 7 gives "07", 23 gives "23".
	 */
	private static String pad(int c)
	{
		if (c >= 10) 
			return String.valueOf(c);
		else 
			return "0" + String.valueOf(c);
	}
	
	public void setCurrentTimeOnView() 
	{
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}
		
	protected void onPause()
	{
		super.onPause();
	}
		
	protected void onDestroy()
	{
		super.onDestroy();
	}
		
	protected void onExit()
	{
	}

	private class RequestTask extends AsyncTask<Integer, String, Boolean> 
	{
		/**
		 * Fetches the reply for one query URL and fills the Global route lists. It returns true
		 * only when the reply's first status element reads success, and it retries on an empty
		 * reply.
		 */
		private boolean find(String otpQuery)
		{
			try
			{
				// Lists are cleared first so a new search never keeps routes from an earlier one,
				// even when it fails.
				Global.duration_hr.clear();
				Global.duration_min.clear();
				Global.totalDistance.clear();
				Global.transfers_no.clear();
				Global.fare.clear();
				Global.legs1.clear();
				Global.legs2.clear();
				Global.legs3.clear();
				Global.legs4.clear();
				
				String xml = Http.executeHttpGet(otpQuery);
				longInfo(xml);
				Document doc = XMLfunctions.XMLfromString(xml);

				if(xml.trim().equals(""))
				{
					// empty response: retry up to Global.MAX_RETRIES times
					if(searchFailIncrement < Global.MAX_RETRIES) 
					{
						searchFailIncrement++;
						// A success from a retry is passed up through every level of the
						// recursion.
						if(find(otpQuery)) 
							return true;
					}
					else
						searchFailIncrement = 0;
				}
				else 
				{
					// Only the first status element is checked.
					if (doc.getElementsByTagName("status").item(0).getTextContent().equalsIgnoreCase("success"))
					{
						// Fields are read by child position, so every index below depends on the
						// exact element order of the reply; an extra or missing child shifts the
						// values or throws, and the catch turns that into false.
						NodeList nodes = doc.getElementsByTagName("itineraries").item(0).getChildNodes();
						Global.fastestAmount = doc.getElementsByTagName("output").item(0).getChildNodes().item(3).getTextContent();

						// Start and end names come from the first child of each of the first two
						// children of request_parameter, and are recased by addressTransform.
						Global.start_location = doc.getElementsByTagName("request_parameter").item(0).getChildNodes().item(0).getChildNodes().item(0).getTextContent();
						Global.start_location = addressTransform(Global.start_location);
						Global.end_location = doc.getElementsByTagName("request_parameter").item(0).getChildNodes().item(1).getChildNodes().item(0).getTextContent();
						Global.end_location = addressTransform(Global.end_location);

						// Looping to acquire routes detail
						for (int i = 0; i < nodes.getLength(); i++)
						{
							// The duration arrives as decimal hours and is split at the point. For
							// example, "1.25" gives hours "1" and minutes "0.25 * 60 = 15". A
							// value without a decimal point, such as "2", is whole hours: 0 minutes.
							String temp_duration = nodes.item(i).getChildNodes().item(1).getTextContent();
							String temp_dt[] = temp_duration.split("\\.");
							String duration_min = String.format("%.0f",Float.parseFloat( "0." + (temp_dt.length > 1 ? temp_dt[1] : "0"))*60);

							Global.duration_hr.add(i, temp_dt[0]);
							Global.duration_min.add(i, duration_min);

							String temp_distance = nodes.item(i).getChildNodes().item(3).getTextContent();
							// One decimal place, e.g. "12.46" becomes "12.5".
							temp_distance = String.format("%.1f", Float.parseFloat( temp_distance));
							Global.totalDistance.add(i, temp_distance);
							Global.transfers_no.add(i, nodes.item(i).getChildNodes().item(4).getTextContent());
							Global.fare.add(i, nodes.item(i).getChildNodes().item(5).getTextContent());

							NodeList nodes_legs = nodes.item(i).getChildNodes().item(6).getChildNodes();

							for (int j = 0; j < nodes_legs.getLength(); j++)
							{
								String service = nodes_legs.item(j).getChildNodes().item(0).getTextContent();
								String mode = nodes_legs.item(j).getChildNodes().item(1).getTextContent();
								String leg_duration = nodes_legs.item(j).getChildNodes().item(2).getTextContent();
								String leg_distance = nodes_legs.item(j).getChildNodes().item(3).getTextContent();
								String no_of_stops = nodes_legs.item(j).getChildNodes().item(4).getTextContent();
								String agency = nodes_legs.item(j).getChildNodes().item(5).getTextContent();
								String direction = nodes_legs.item(j).getChildNodes().item(6).getTextContent();
								String interchange = nodes_legs.item(j).getChildNodes().item(7).getTextContent();
								String intertimes = nodes_legs.item(j).getChildNodes().item(8).getTextContent();
								String route = nodes_legs.item(j).getChildNodes().item(9).getTextContent();
								NodeList fromStop = nodes_legs.item(j).getChildNodes().item(10).getChildNodes();

								String fsStopID = fromStop.item(0).getTextContent();
								String fsLegName = fromStop.item(1).getTextContent();
								String fsType = fromStop.item(2).getTextContent();
								String fsLon = fromStop.item(3).getTextContent();
								String fsLat = fromStop.item(4).getTextContent();
								String fscolor_lookup = fromStop.item(5).getTextContent();

								NodeList toStop = nodes_legs.item(j).getChildNodes().item(11).getChildNodes();
								String tsStopID = toStop.item(0).getTextContent();
								String tsLegName = toStop.item(1).getTextContent();
								String tsType = toStop.item(2).getTextContent();
								String tsLon = toStop.item(3).getTextContent();
								String tsLat = toStop.item(4).getTextContent();
								String tscolor_lookup = toStop.item(5).getTextContent();

								String linegeom = nodes_legs.item(j).getChildNodes().item(12).getTextContent();
								String leg_fare = nodes_legs.item(j).getChildNodes().item(13).getTextContent();
								String svcCat = nodes_legs.item(j).getChildNodes().item(14).getTextContent();
								String svcSpecial = nodes_legs.item(j).getChildNodes().item(15).getTextContent();
								String int_color_lookup = nodes_legs.item(j).getChildNodes().item(16).getTextContent();
								String int_names = nodes_legs.item(j).getChildNodes().item(17).getTextContent();

								leg leg1 = new leg();

								leg1.setService(service);
								leg1.setMode(mode);
								leg1.setLeg_duration(leg_duration);
								leg1.setLeg_distance(leg_distance);
								leg1.setNo_of_stops(no_of_stops);
								leg1.setAgency(agency);
								leg1.setDirection(direction);
								leg1.setInterchange(interchange);
								leg1.setIntertimes(intertimes);
								leg1.setRoute(route);
								leg1.setLine_geom(linegeom);
								leg1.setLeg_fare(leg_fare);
								leg1.setSvcCat(svcCat);
								leg1.setSvcSpecial(svcSpecial);
								leg1.setInt_color_lookup(int_color_lookup);
								leg1.setInt_names(int_names);
								leg1.processSvcSpecial();

								leg1.setFrom_Stop_id(fsStopID);
								leg1.setFrom_Color_lookup(fscolor_lookup);
								leg1.setFrom_Lat(fsLat);
								leg1.setFrom_Lon(fsLon);
								leg1.setFrom_Leg_name(fsLegName);
								leg1.setFrom_Type(fsType);

								leg1.setTo_Stop_id(tsStopID);
								leg1.setTo_Color_lookup(tscolor_lookup);
								leg1.setTo_Lon(tsLon);
								leg1.setTo_Lat(tsLat);
								leg1.setTo_Leg_name(tsLegName);
								leg1.setTo_Type(tsType);

								// Legs of the first four itineraries go to legs1 to legs4; later
								// itineraries still add duration, distance, transfer and fare
								// entries.
								if(i==0)
									Global.legs1.add(j, leg1);
								if(i==1)
									Global.legs2.add(j, leg1);
								if(i==2)
									Global.legs3.add(j, leg1);
								if(i==3)
									Global.legs4.add(j, leg1);
								// Set inside the leg loop, so it becomes the count up to the last
								// itinerary that has at least one leg, e.g. "3" when itineraries 0
								// to 2 have legs.
								Global.totalRoutes = String.format("%d",i+1);
							}
						}

						return true;
					}
					else
					{
						return false;
					}

				}
				return false;
			}
			catch (Exception e)
			{
				// Any network or parse exception ends as false, which onPostExecute shows as a
				// failure toast.
				e.printStackTrace();
				return false;
			}
		}
	
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Indeterminate and not cancelable, so it stays until onPostExecute dismisses it.
			mProgressDialog = ProgressDialog.show(Advanced.this, "","Routing...", true, false);
		}

		protected Boolean doInBackground(Integer... params)
		{
			boolean isSuccess = false;
			
			// Without a stored time, the query uses the current time.
			if (theTravelTime == null || theTravelTime == "")
			{
				// get the current time
				final Calendar c = Calendar.getInstance();
				hour = c.get(Calendar.HOUR_OF_DAY);
				minute = c.get(Calendar.MINUTE);				
				travel_time = pad(hour) + pad(minute);
			}
			else
			{
				travel_time = theTravelTime;
			}
			
			// The hour is the first two digits of the HHMM string, e.g. "0330" gives 3.
			int travelHour = Integer.parseInt(theTravelTime.substring(0, 2));

			// between 01:00 and 05:59 the search is done for 07:00
			if (travelHour >= 1 && travelHour < 6)
			{
				travel_time = "0700";
				Global.isMidnightHour = true;
			} 
			
			// Each parameter is wrapped in percent-encoded tags, %3C and %3E being < and >, so the
			// origin reads <origin>value</origin> once decoded.
			String query1 = "params=%3Csvctype%3E" + "get_otp_route" + "%3C/svctype%3E";
			query1 += "%3Corigin%3E" + origin_pc + "%3C/origin%3E";
			query1 += "%3Cdestination%3E" + destination_pc + "%3C/destination%3E";
			query1 += "%3Cfare_type%3E" + fare_type + "%3C/fare_type%3E";
			query1 += "%3Cpayment_mode%3E" + payment_mode + "%3C/payment_mode%3E";
			query1 += "%3Ctravel_type%3E" + travel_type + "%3C/travel_type%3E";
			query1 += "%3Ctransport_mode%3E" + transport_mode + "%3C/transport_mode%3E";
			query1 += "%3Ctravel_day%3E" + travel_day + "%3C/travel_day%3E";
			query1 += "%3Ctravel_time%3E" + travel_time + "%3C/travel_time%3E";
			query1 += "%3Cmax_transfer_no%3E" + max_transfer_no + "%3C/max_transfer_no%3E";
			query1 += "%3Cwalking_dist%3E" + walking_dist + "%3C/walking_dist%3E";

			String url = "https://map.transit.example/PTWebService/webservicecall.php?" + query1;
			Log.d("H2G", "origin_pc: " + origin_pc);
			Log.d("H2G", "destination_pc: " + destination_pc);

			// Reset so the retry limit counts from zero for each search.
			searchFailIncrement = 0;
			if(find(url))
			{
				isSuccess = true;
			}
			else
			{
				isSuccess = false;
			}

			return isSuccess;
		}

		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			Intent myIntent = new Intent("v3.h2g.TabNavigation");
			
			// On success the results screen opens; on failure the user stays here and sees a
			// toast.
			if(result)
			{
				Advanced.this.startActivity(myIntent);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Routing Failed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Walks the string from one "<itinerary>" occurrence to the next; first jumps to each later
	 * match, and the loop ends once indexOf finds none.
	 */
	public static void longInfo(String str) 
	{
    	int first = str.indexOf("<itinerary>", 0);
    	if(first != -1)
    		str.substring(0, first); //top lines
    	while(first != -1)
    	{
    		// Searching from first+1 skips the match that starts at first itself.
    		int second = str.indexOf("<itinerary>", first+1);
    		if(second != -1)
    		{
    			str.substring(first, second);
    			first = second;
    		}
    		else
    		{
    			str.substring(first);
    			first = -1;
    		}
    	}
    }   
}
