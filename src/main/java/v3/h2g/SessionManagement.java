/*
 * Wraps one private SharedPreferences file that keeps session state across launches. It holds
 * login details, an engaged flag, job start time, search history strings, the last longitude and
 * latitude, and a new-app flag. The constructor opens the file and a single Editor that every
 * writer reuses. Each create or clear method stages its keys and calls commit, which writes
 * synchronously, so values are stored before it returns. Getters read directly with fixed defaults
 * of null, false, 0 or an empty string. The public key constants let other code read the same
 * entries directly.
 */
package v3.h2g;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SessionManagement {
	//Shared Preferences Related Keys ------------------------------------------------------
	private static final String PREF_NAME = "AndroidHivePref";	// Shared Preferences file name
    SharedPreferences pref;											// Shared Pref
    SharedPreferences.Editor editor;								// Editor for Shared preferences
    Context _context;												// Context
    int PRIVATE_MODE = Context.MODE_PRIVATE;						//	0 - for private mode

	private static final String IS_LOGIN = "IsLoggedIn";			// True if logged in. Else, false.
	public static final String IS_ENGAGED = "IsEngaged";			// True if engaged. Else, false.
	public static final String IS_ACKNOWLEDGED = "IsAcknowledged";	// True if acknowledged. Else, false
	public static final String IS_RECEIVED = "IsReceived";
	
	public static final String KEY_NAME = "name";					// Username
	public static final String KEY_DID = "DriverID";				// Driver ID
	public static final String KEY_CASE_ID = "CaseID";
	public static final String KEY_INCIDENT_TYPE = "CaseType";
	public static final String KEY_LOCATION = "CaseLocation";
	public static final String KEY_IS_INSIDE_APP = "IsInsideApp";
	public static final String KEY_BOUNDARY = "CaseBoundary";
	public static final String KEY_JOBINPROGRESS_STARTTIME = "InProgressStartTime";
	public static final String KEY_CASES_ATTENDED = "CasesAttended";
	public static final String KEY_DISTANCE_COVERED = "DistanceCovered";
	public static final String KEY_VEHICLE = "vehicle";				// Vehicle type
	public static final String KEY_STARTTIME = "startTime";			// Login start time
	public static final String KEY_RIDER_STATUS_ID = "RiderStatusID";
	public static final String KEY_HISTORY = "history";
	public static final String KEY_HISTORY_POSTAL_CODE = "postalCodeHistory";
	public static final String KEY_HISTORY_LON_LAT = "lonHistory";
	public static final String KEY_JOB_IS_STARTED = "jobIsStarted";
	public static final String KEY_JOB_START_TIME = "jobStartTime";
	public static final String KEY_JOB_START_TIME_HOURS = "jobStartTimeHours";
	public static final String KEY_JOB_START_TIME_MINUTES = "jobStartTimeMinutes";
	public static final String KEY_JOB_START_TIME_SECONDS = "jobStartTimeSeconds";
	public static final String KEY_CONFIG_SHIFT_ID = "shiftID";
	public static final String KEY_CONFIG_SHIFT_NAME = "shiftName";
	public static final String KEY_CONFIG_ENABLE_AUTOENGAGE = "enableAutoEngage";
	public static final String KEY_CONFIG_AUTOENGAGE_TIME = "autoEngageTime";
	public static final String KEY_LAST_LONGITUDE = "lastLongitude";
	public static final String KEY_LAST_LATITUDE = "lastLatitude";
	public static final String KEY_RESETTER_01 = "theResetter02Jan2018";

    public static final String[] cfgShiftIDs = new String[10];
	public static final String[] cfgShiftNames = new String[10];
	public static final String KEY_LATITUDE = "CaseLatitude";
	public static final String KEY_LONGITUDE = "CaseLongitude";
	public static final String KEY_INCIDENT_ID = "IncidentID";

	public static final String[] tempHistoryList = new String[200];
	public static Set<String> theHistoryList = new HashSet<String>();

    /**
     *  Constructor
     * */
    public SessionManagement(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one Editor is shared by all methods, so any put staged here is written by whichever
        // commit comes next.
        editor = pref.edit();
    }

    /* ########### Create login session ############
    * Function to create login session
    * Parameter: name, vehicle, startTime                                               */
    public void createLoginSession(String name, String vehicle, String startTime){
        // Storing login values as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing engaged value as FALSE
		editor.putBoolean(IS_ENGAGED, false);

		//initialize this acknowledged value to be false
		editor.putBoolean(IS_ACKNOWLEDGED, false);
		        
        // Storing name in pref
        editor.putString(KEY_NAME, name);

        // Storing vehicle and login start time
        editor.putString(KEY_VEHICLE, vehicle);
        editor.putString(KEY_STARTTIME, startTime);

        // Reset number of served cases
        editor.putInt(KEY_CASES_ATTENDED, 0);
        
        // commit changes
        editor.commit();
    }

    /* ########### Get stored session data ############
	* Get session method is to get stored session data                                  */
    public HashMap<String, String> getUserDetails(){
        // Keys never written come back as null values in the map, e.g. all three before the first
        // createLoginSession.
        HashMap<String, String> user = new HashMap<String, String>();

        // Username
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        
        // Assigned vehicle
        user.put(KEY_VEHICLE, pref.getString(KEY_VEHICLE, null));
        
        // Login start time
        user.put(KEY_STARTTIME, pref.getString(KEY_STARTTIME, null));
        
        // return user
        return user;
    }

    /**
     * Setting the engaged flag also resets the in-progress start time to 0L, stored as a long, so
     * readers of that key must use getLong.
     */
    public void createEngaged() {
    	// Storing engaged value as TRUE
		editor.putBoolean(IS_ENGAGED, true);
		editor.putLong(KEY_JOBINPROGRESS_STARTTIME, 0);
		
		// commit changes
		editor.commit();
    }
    
    public void checkEngaged() {
    	isEngaged();
    }
    
    /**
     * False until createEngaged has stored true.
     */
    public boolean isEngaged() {
    	// Check engaged value
    	return pref.getBoolean(IS_ENGAGED, false);
    }
    
    /**
     * Only the flag is cleared; KEY_JOBINPROGRESS_STARTTIME keeps its value.
     */
    public void clearEngaged() {
    	editor.putBoolean(IS_ENGAGED, false);
    	editor.commit();
    }

    /**
     * The arguments run seconds, minutes, hours; a start at 9:05:30 is createJobStartTime(30, 5,
     * 9).
     */
    public void createJobStartTime(int SECONDS, int MINUTES, int HOURS){
        editor.putInt(KEY_JOB_START_TIME_SECONDS, SECONDS);
        editor.putInt(KEY_JOB_START_TIME_MINUTES, MINUTES);
        editor.putInt(KEY_JOB_START_TIME_HOURS, HOURS);
        
        // commit changes
        editor.commit();
    }

    /**
     * Unset fields read as 0, so no stored time looks the same as 0:00:00.
     */
    public Map<String, Integer> getJobStartTimeDetails(){
        Map<String, Integer> job = new HashMap<String, Integer>();

        // Job start time
        job.put(KEY_JOB_START_TIME_SECONDS, pref.getInt(KEY_JOB_START_TIME_SECONDS, 0));
        job.put(KEY_JOB_START_TIME_MINUTES, pref.getInt(KEY_JOB_START_TIME_MINUTES, 0));
        job.put(KEY_JOB_START_TIME_HOURS, pref.getInt(KEY_JOB_START_TIME_HOURS, 0));
        
        return job;
    }

	/**
	 * All three history strings are set to the getters' own default, so a cleared history and one
	 * never written read alike.
	 */
	public void clearHistoryList() {
		editor.putString(KEY_HISTORY, "");
		editor.putString(KEY_HISTORY_POSTAL_CODE, "");
		editor.putString(KEY_HISTORY_LON_LAT, "");

		// commit changes
		editor.commit();
	}

	/**
	 * The whole history is a single string; its layout is decided by whoever writes it through
	 * createHistoryList.
	 */
	public String getHistoryList(){
		return pref.getString(KEY_HISTORY, new String(""));
	}

	public void createHistoryList(String _history) {
		editor.putString(KEY_HISTORY, _history);

		// commit changes
		editor.commit();
	}

	public String getHistoryLonLatList(){
		return pref.getString(KEY_HISTORY_LON_LAT, new String(""));
	}

	public void createHistoryLonLatList(String _history) {
		editor.putString(KEY_HISTORY_LON_LAT, _history);

		// commit changes
		editor.commit();
	}

	public String getHistoryPostalCodeList(){
		return pref.getString(KEY_HISTORY_POSTAL_CODE, new String(""));
	}

	public void createHistoryPostalCodeList(String _history) {
		editor.putString(KEY_HISTORY_POSTAL_CODE, _history);

		// commit changes
		editor.commit();
	}

	public void clearLastLongitude() {
		editor.putString(KEY_LAST_LONGITUDE, new String(""));

		// commit changes
		editor.commit();
	}

	/**
	 * Coordinates are stored as strings; an unset or cleared value reads as an empty string.
	 */
	public String getLastLongitude(){
		return pref.getString(KEY_LAST_LONGITUDE, new String(""));
	}

	public void createLastLongitude(String longitude) {
		editor.putString(KEY_LAST_LONGITUDE, longitude);

		// commit changes
		editor.commit();
	}

	public void clearLastLatitude() {
		editor.putString(KEY_LAST_LATITUDE, new String(""));

		// commit changes
		editor.commit();
	}

	public String getLastLatitude(){
		return pref.getString(KEY_LAST_LATITUDE, new String(""));
	}

	public void createLastLatitude(String latitude) {
		editor.putString(KEY_LAST_LATITUDE, latitude);

		// commit changes
		editor.commit();
	}

	/**
	 * isNewApp returns true only after this has been called; until then the flag reads as false.
	 */
	public void initializeNewApp() {
		editor.putBoolean(KEY_RESETTER_01, true);

		editor.commit();
	}

	public boolean isNewApp() {
		return pref.getBoolean(KEY_RESETTER_01, false);
	}
}
