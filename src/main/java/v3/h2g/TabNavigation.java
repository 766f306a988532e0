/*
 * Builds a two-tab screen whose tabs host the GoNavigation and GoNavigation_2 activities, under a
 * custom title bar that shows the start and end locations held in Global. onCreate does the work
 * in a fixed order: it sets the window feature and layout, then the title text, tab indicators and
 * tabs, then the tab colours and heights. A tab-change listener keeps the selected tab in the
 * darker colour. When Global.isMidnightHour is set, a modal notice also says that results assume
 * weekday travel at 0700.
 */
package v3.h2g;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class TabNavigation extends TabActivity {

	 /**
	  * Found through android.R.id.tabhost; the change listener reads the same host again through
	  * getTabHost().
	  */
	 TabHost tabHost;

	    /** Called when the activity is first created. */
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        //use the custom title bar
	        boolean result = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			
			// Android requires requestWindowFeature before setContentView and setFeatureInt after
			// it; result is false when the custom title was not granted, and the titlebar layout
			// is then not installed.
			setContentView(R.layout.tab);
			
			if(result)
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			
			//get the title textview
			TextView tv1 = (TextView)findViewById(R.id.myTitle1);//start title
			TextView tv2 = (TextView)findViewById(R.id.myTitle2);//end title
	        
			// The typeface is loaded once and shared by both title lines and both tab labels.
			Typeface tf = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
						
			//tab 1
			TabSpec tspec1;
			//tab 2
			TabSpec tspec2;
	            
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
	      
	        //Shorten long labels
			String start = (Global.start_location.length()>30)?Global.start_location.substring(0,30)+"...":Global.start_location;
			// Both names are shortened the same way: a name over 30 characters keeps its first 30
			// plus "...", so a 42-character start becomes 33 characters, while one of exactly 30
			// stays whole.
			String end = (Global.end_location.length()>30)?Global.end_location.substring(0,30)+"...":Global.end_location;
			tv1.setTypeface(tf);
			tv2.setTypeface(tf);
			tv1.setText("Start: "+start);
			tv2.setText("End: "+end);
			
	    	//custom tab indicators
			
	    	TextView leastTransfersTab = new TextView(this);
	    	// Plain TextViews are used as tab indicators in place of the default ones, so their
	    	// text, bold font and centring are what each tab shows.
	    	leastTransfersTab.setTypeface(tf,Typeface.BOLD);
	    	leastTransfersTab.setText("Least Transfers");
	    	leastTransfersTab.setGravity(Gravity.CENTER);
	    	
	    	TextView fastestRoutesTab = new TextView(this);
	    	fastestRoutesTab.setTypeface(tf, Typeface.BOLD);
	    	fastestRoutesTab.setText("Fastest Routes");
	    	fastestRoutesTab.setGravity(Gravity.CENTER);
	    	
	    	
	    	//tab 1
	            tspec1 = tabHost.newTabSpec("tid1");
	            // The TabHost starts each tab's content as its own activity; the tag "tid1" is the
	            // tabId later passed to onTabChanged.
	            tspec1.setIndicator(leastTransfersTab).setContent(new Intent(this,GoNavigation.class));
	            tabHost.addTab(tspec1);
	            
	           //tab 2
	            tspec2 = tabHost.newTabSpec("tid2");
	            tspec2.setIndicator(fastestRoutesTab).setContent(new Intent(this,GoNavigation_2.class));       
	            tabHost.addTab(tspec2);
	    		
	    		//change tab colour
	    		tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#647184"));
	    		// Index 0 starts selected, so it gets the darker #647184 and index 1 the lighter
	    		// #828B93; the listener below repeats this pairing.
	    		tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#828B93"));
	    		
	    		
	    		
	    		//make all tabs equal in height
	    		tabHost.setCurrentTab(0);
	    		// Layout params are in pixels, so this height of 60 is not scaled for screen
	    		// density.
	    		tabHost.getTabWidget().getChildAt(0).getLayoutParams().height = 60;
	    		tabHost.getTabWidget().getChildAt(1).getLayoutParams().height = 60;
	    		
	    		tabHost.setOnTabChangedListener(new OnTabChangeListener() {
	    			
	    			public void onTabChanged(String tabId) {
	    				
	    				final TabHost tabHost = getTabHost();
	    				// The colours follow getCurrentTab rather than the tabId argument; with
	    				// two tabs, any index other than 0 means the second tab is selected.
	    				if(tabHost.getCurrentTab()==0){
	    					tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#647184"));
		    				tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#828B93"));
	    				}else{
	    					tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#828B93"));
		    				tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#647184"));
	    				}
	    			   
	    			}
	    		});
	    		
	    		// The flag is read once, so the notice appears each time this activity is created
	    		// while it is set.
	    		if(Global.isMidnightHour){
	    			
	    			//Show alert dialogue
	    			AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    			// The dialog is not cancelable, so only OK closes it; the OK listener adds
	    			// nothing beyond the dialog's own dismissal.
	    			builder.setMessage("Bus service is not in operation now. The results are based on travel at 0700 hours on a weekday.")
	    				   .setCancelable(false)
	    			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    			           public void onClick(DialogInterface dialog, int id) {
	    			        	   
	    			           }
	    			       });
	    			AlertDialog alert = builder.create();
	    			alert.show();
	    			
	    		}
	    		
	    	    
	    }
	    
	    /**
	     * Inflates tabs_bg with no parent, puts the text into its tabsText view and returns the
	     * whole inflated view.
	     */
	    private static View createTabView(final Context context, final String text) {
	        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null); 
	        TextView tv = (TextView) view.findViewById(R.id.tabsText);
	        tv.setText(text);
	        return view;
	    }
	
	    
	    private void setupTab(final View view, final String tag) {	                
	    }
}
