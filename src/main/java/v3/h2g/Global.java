/*
 * Holds the app's shared state as public static fields that activities read and write directly.
 * This covers screen size, current and tapped positions, search results, route points, leg lists
 * for route options, instruction rows and user settings. Values last as long as the process, and
 * no access is synchronized. Lists are handed out by reference, so code that assigns one to its
 * own field, as DrawRoute does with the leg lists, shares the same object.
 */
package v3.h2g;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import map.RouteRecord;
import map.TurnRecord;

public class Global {

	/**
	 * Starting values of 480 by 800; nothing in this class changes them.
	 */
	public static float screen_width = 480.0f;
	public static float screen_height = 800.0f;

	/**
	 * Both default to 0, so a zoom to this position before any fix is stored goes to 0,0.
	 */
	public static float current_lat;
	public static float current_lon;

	public static LocationFinder roadStart;
	public static LocationFinder roadEnd;
	public static float tap_lat_A;
	public static float tap_lon_A;
	public static float tap_lat_B;
	public static float tap_lon_B;

	public static ArrayList<LocationFinder> roads = new ArrayList<LocationFinder>();
	public static ArrayList<LocationFinder> roadsHistory = new ArrayList<LocationFinder>();
	// the result of the search.
	public static ArrayList<MrtFinder> mrt = new ArrayList<MrtFinder>();

	// the result of the search.
	public static ArrayList<BusStopFinder> bus = new ArrayList<BusStopFinder>();
	//result of the search
	public static ArrayList<poiFinder> poi = new ArrayList<poiFinder>();
	
	/**
	 * Filled by DrawRoute.find from the stop search and cleared at the start of each search.
	 */
	public static ArrayList<transportFinder> transport = new ArrayList<transportFinder>();
	
	/**
	 * Points of the route on screen; DrawRoute clears it and then appends every leg's points in
	 * order.
	 */
	public static ArrayList<RouteRecord> routing = new ArrayList<RouteRecord>();
	public static ArrayList<TurnRecord> turning = new ArrayList<TurnRecord>();
	public static ArrayList<String> instruction = new ArrayList<String>();
	
	public static int preview = 0;
	public static float speed;
	public static String savedvalue;
	public static double own_longitude = 0;
	public static double own_latitude = 0;
	
	public static ArrayList<String> duration_hr = new ArrayList<String>();
	public static ArrayList<String> duration_min = new ArrayList<String>();
	public static ArrayList<String> totalDistance = new ArrayList<String>();
	public static ArrayList<String> transfers_no = new ArrayList<String>();
	public static ArrayList<String> fare = new ArrayList<String>();
	public static ArrayList<String> line_geom = new ArrayList<String>();
	/**
	 * Four stored route options; DrawRoute picks one by its "index" extra, where 11, 12, 21 and 22
	 * select legs1 through legs4.
	 */
	public static ArrayList<leg> legs1 = new ArrayList<leg>();
	public static ArrayList<leg> legs2 = new ArrayList<leg>();
	public static ArrayList<leg> legs3 = new ArrayList<leg>();
	public static ArrayList<leg> legs4 = new ArrayList<leg>();
		
	public static String fastestAmount="";
	public static String totalRoutes="";
	public static int spRouting;
	public static int spSpeed;
	public static int spCountry;
	public static int spLanguage;
	public static int toObu = 0;
	public static String start_location= "";
	public static String end_location ="";
	public static String start_text= "";
	public static String end_text ="";
	public static String start_postalcode = "";
	public static String end_postalcode = "";
	public static String my_postal_code = "";	
	public static String dest_postal_code = "";	
	public static String search;
	public static ArrayList<String> bookmark_content = new ArrayList<String>();
	public static ArrayList<String> bookmark_items = new ArrayList<String>();
	
	public static String filename = "settings";
	public static String[] standard_words_DB = {"(NUH)","NUH","(RTC)","(FIC)","(NTU)","(NUS)","NTU","NUS","(NYP)","NYP","MOE","YMCA"};
	public static boolean firsttime = true;
	//Draw Route Hash map
	public static List<HashMap<String, String>> drawRouteHashmap = new ArrayList<HashMap<String,String>>();
	
	public static boolean isMidnightHour = false;
	
	//Transit Link website URL and settings
	public static int MAX_RETRIES = 3;
	public static String NEW_BAT_URL = "https://www.transitlink.com.sg/eservice/mobile/bat_service.php";
	
	//Announcement settings
	public static String ANNOUNCEMENT = "";
	public static boolean SHOW_IN_MAIN = true;
	public static boolean SHOW_IN_NAVIGATION = true;
	
	
	public static int goback = 1;
	
}
