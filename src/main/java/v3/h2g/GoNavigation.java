/*
 * Shows up to two public-transport route options from shared Global route data, as two pages of a
 * ViewSwitcher that the user moves between with Next/Previous buttons or horizontal swipes.
 * onCreate first picks which Global leg lists feed each page from totalRoutes and fastestAmount.
 * It then turns each walk, bus and train leg into a row map with display text, icons and a
 * special-service flag, sums fare and distance for the page summary, and binds the rows through
 * MyAdapter. Tapping a row passes that page's rows to DrawRoute through Global, and a row's button
 * calls bat_button to open BusArrivingTime. The options menu builds HTML of the visible page to
 * share by email or to save as a bookmark in a private file.
 */
package v3.h2g;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GoNavigation extends Activity {

    /**
     * list shows the rows of page one (view1) and list_2 those of page two (view2); onCreate looks
     * both up again before setting their adapters.
     */
    private ListView list,list_2;//2 list views
    /**
     * Row maps for each page, keyed txt, drawroutetext, icon, drawrouteicon and specialsvc;
     * MyAdapter renders them and a row click hands the whole list to DrawRoute through
     * Global.drawRouteHashmap.
     */
    List<HashMap<String, String>> aList,aList_2;
    List<HashMap<String, String>> drawRouteList,drawRouteList_2;

    /**
     * The page returned by getCurrentView decides which page's data the menu, bat_button and the
     * navigation handlers work on.
     */
    private ViewSwitcher viewSwitcher;
    private RelativeLayout view1, view2;
    private ImageView imgLogo,imgLogo2;

    /**
     * Filled in onCreate. Fares are summed in the units of leg_fare and shown divided by 100 as
     * dollars. Distances are in km, with walking legs added and then subtracted again, so the
     * total counts only bus and train distance.
     */
    private float totalFare_1 = 0, totalFare_2 = 0,totalDistance_1=0,totalDistance_2=0;

    /**
     * One text per leg, in leg order, equal to that leg's row txt; onOptionsItemSelected joins
     * them into HTML list items for sharing and bookmarking.
     */
    private ArrayList<String> route_info1 = new ArrayList<String>();
    private ArrayList<String> route_info2 = new ArrayList<String>();

    /**
     * Rebuilt on every menu selection from the page visible at that moment, before the item title
     * is checked, so the bookmark dialog's Ok button stores the HTML of the page that was showing
     * when the menu item was chosen.
     */
    String bookmark_content;//used for parsing to HTML format

    /**
     * Chosen in onCreate from Global.legs1 to legs4; legs2 is set only in the branches where
     * leastRoutes is 2 or more.
     */
    private ArrayList<leg> legs1, legs2;

    //declare text view
    TextView sub1,sub2,sub3,title,sub1_2,sub2_2,sub3_2,title_2;
    /**
     * Global.totalRoutes minus Global.fastestAmount, left at 0 when either string is empty. Page
     * two is filled, and Next or a swipe can reach it, only when this is at least 2.
     */
    private int leastRoutes;
    /**
     * Each is 0 to 3 and matches legs1 to legs4; it indexes the parallel Global lists
     * transfers_no, duration_hr and duration_min and the DRAW_ROUTE_INDEX table. For example
     * routeIndex1 = 2 means the page shows legs3 and sends "21" to DrawRoute.
     */
    private int routeIndex1,routeIndex2;
    /** DrawRoute's "index" for the legs at each routeIndex: legs1 to legs4. */
    private static final String[] DRAW_ROUTE_INDEX = { "11", "12", "21", "22" };

    /**
     * Inflates the menu and installs a LayoutInflater factory that restyles legacy icon-menu item
     * views. The factory handles only the internal IconMenuItemView class name; for any other
     * name, or when creating that view throws, it returns null and the inflater falls back to its
     * default view creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(v3.h2g.R.menu.activity_navigation, menu);

        // Change options menu item background color and typeface
        getLayoutInflater().setFactory(new LayoutInflater.Factory() {
            @Override
            public View onCreateView(String name, Context context, AttributeSet attributeSet) {

                if(name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try { // Ask our inflater to create the view
                        LayoutInflater f = LayoutInflater.from(context);
                        // createView is given a null prefix because the name passed in is already
                        // the fully qualified class name.
                        final View view = f.createView(name, null, attributeSet);
                        /**
                         * The background gets refreshed each time a new item is added the options menu.
                         * So each time Android applies the default background we need to set our own
                         * background. This is done by posting the background change to a handler
                         * as a runnable object
                         */
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundColor(Color.parseColor("#1b2978"));
                                Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                                ((TextView) view).setTypeface(font);
                            }
                        });
                        return view;

                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }

                }
                // Returning null leaves the view to the inflater's default creation.
                return null;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Whatever the item, it first rebuilds bookmark_content for the visible page, then acts on the
     * item's title: "Share Solution" opens an email chooser and "Save As Bookmark" opens a naming
     * dialog. The method returns true for every item, so each selection counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (viewSwitcher.getCurrentView() == view1) {

            // complete_info holds unnumbered list items for the bookmark; info, built next, adds
            // hand-written numbers and a <br> after each item for the email body.
            String complete_info = null;

            for (int i = 0; i < route_info1.size(); i++) {
                // The first leg assigns instead of appending, so the result does not start with
                // the text "null".
                if (i == 0)
                    complete_info = "<li><p>" + route_info1.get(i) + "</p></li>";
                else
                    complete_info += "<li><p>" + route_info1.get(i)
                            + "</p></li>";
            }

            // Bus and train texts carry \n before their Distance and Fare lines, and HTML ignores
            // raw newlines, so each becomes <br />; "Board ...\nDistance: 3.2km" then renders as
            // two lines.
            complete_info = complete_info.replaceAll("(\r\n|\n)", "<br />");

            String info = null;

            for (int i = 0; i < route_info1.size(); i++) {
                if (i == 0)
                    info = "<li><p>" + 1 + ". " + route_info1.get(i)
                            + "</p></li><br>";
                else
                    info += "<li><p>" + (i + 1) + ". "
                            + route_info1.get(i) + "</p></li><br>";
            }

            info = info.replaceAll("(\r\n|\n)", "<br />");

            // Bookmark HTML is the ordered list of legs followed by the page's three summary
            // lines: time, distance and fare, read from the text views.
            bookmark_content = "<body><ol>" + complete_info + "</ol>"
                    + "<p>" + sub1.getText() + "<br />" + sub2.getText()
                    + "<br />" + sub3.getText() + "</p></body>";

            // Items are told apart by case-insensitive title text rather than by menu item id.
            if (item.getTitle().toString().equalsIgnoreCase("Share Solution")) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                // The subject names the trip using Global.start_location and Global.end_location.
                i.putExtra(Intent.EXTRA_SUBJECT, "How2Go Solution: [" + Global.start_location + "] to [" + Global.end_location + "]");
                String intro = "<p>" + "I found an amazing solution from <b>H2G</b> that tells me How2Go from <b>[" + Global.start_location
                        + "]</b> to <b>[" + Global.end_location + "]</b> and just thought that I should share this with you!"
                        + "<br>Check this out. :)</p>";
                String body = "<ol>" + info +"</ol>";
                String details = "<p><b>" + sub1.getText() + "<br>" + sub2.getText()
                        + "<br>" + sub3.getText() + "</b></p>";
                // Html.fromHtml turns the markup into a Spanned, so the bold text, paragraphs and
                // the link go into EXTRA_TEXT as styled spans.
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Dear Friend,<br></p>" + intro + "<br><b>How2Go:</b>" + "<br><br>" + body
                        + details + "<p>I am able to find my way now, all thanks to H2G!</p>"
                        + "<p>H2G App is available free on:</p><br>Play Store: <a href='https://play.google.com/store'>https://play.google.com/store</a><p>Enjoy your trip! :)</p>"
                ));
                // The chooser lets the user pick any app that handles ACTION_SEND with this type.
                startActivity(Intent.createChooser(i, "Email:"));

            }
        }

        // Same steps as page one, using route_info2 and the _2 summary views; only one page can be
        // current, so only one of the two blocks runs.
        if (viewSwitcher.getCurrentView() == view2) {

            String complete_info = null;

            for (int i = 0; i < route_info2.size(); i++) {
                if (i == 0)
                    complete_info = "<li><p>" + route_info2.get(i) + "</p></li>";
                else
                    complete_info += "<li><p>" + route_info2.get(i)
                            + "</p></li>";
            }

            String info = null;

            for (int i = 0; i < route_info2.size(); i++) {
                if (i == 0)
                    info = "<li><p>" + 1 + ". " + route_info2.get(i)
                            + "</p></li><br>";
                else
                    info += "<li><p>" + (i + 1) + ". "
                            + route_info2.get(i) + "</p></li><br>";
            }

            complete_info = complete_info.replaceAll("(\r\n|\n)", "<br />");

            info = info.replaceAll("(\r\n|\n)", "<br />");

            bookmark_content = "<body><ol>" + complete_info + "</ol>"
                    + "<p>" + sub1_2.getText() + "<br />" + sub2_2.getText()
                    + "<br />" + sub3_2.getText() + "</p></body>";

            if (item.getTitle().toString().equalsIgnoreCase("Share Solution")) {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/html");
                i.putExtra(Intent.EXTRA_SUBJECT, "How2Go Solution: [" + Global.start_location + "] to [" + Global.end_location + "]");
                String intro = "<p>" + "I found an amazing solution from <b>H2G</b> that tells me How2Go from <b>["+ Global.start_location+
                        "]</b> to <b>[" + Global.end_location + "]</b> and just thought that I should share this with you!"
                        + "<br>Check this out. :)</p>";
                String body = "<ol>" + info +"</ol>";
                String details = "<p><b>" + sub1_2.getText() + "<br>" + sub2_2.getText()
                        + "<br>" + sub3_2.getText() + "</b></p>";
                i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Dear Friend,<br></p>" + intro + "<br><b>How2Go:</b>" + "<br><br>" + body
                        + details + "<p>I am able to find my way now, all thanks to H2G!</p>"
                        + "<p>H2G App is available free on:</p><br>Play Store: <a href='https://play.google.com/store'>https://play.google.com/store</a><p>Enjoy your trip! :)</p>"
                ));
                startActivity(Intent.createChooser(i, "Email:"));
            }
        }

        // The bookmark step does not depend on the page; it stores whatever bookmark_content was
        // built above.
        if (item.getTitle().toString().equalsIgnoreCase("Save As Bookmark")) {

            // Use AlertDialog to prompt the user for the bookmark name
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setTitle("Enter Bookmark Name");

            // Created in code and declared final so the Ok listener can read the name the user
            // typed.
            final EditText input = new EditText(this);

            // Pre-set the Edittext default string
            input.setText("[" + Global.start_location + "] to [" + Global.end_location +"]");

            alertDialogBuilder.setView(input);

            alertDialogBuilder.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Get the bookmark name entered by the user
                            Editable value = input.getText();

                            // The two Global lists stay parallel: index k of bookmark_content
                            // holds the HTML whose name is index k of bookmark_items, so both are
                            // appended together and in this order.
                            Global.bookmark_content.add(bookmark_content);
                            Global.bookmark_items.add(value.toString());

                            /**
                             * Save Bookmark content to file when user created new bookmark
                             */
                            ArrayList<Object> object = new ArrayList<Object>();

                            object.add(Global.bookmark_content); // add the bookmark contents
                            object.add(Global.bookmark_items); // add the bookmark items' name

                            // Writing to the app's private file
                            try {
                                // Each save opens the file fresh in MODE_PRIVATE and writes both
                                // complete lists, so the file always holds the whole current
                                // bookmark set as one ArrayList with content first and names
                                // second; a reader must read one object and unpack it in that
                                // order.
                                FileOutputStream fileout = openFileOutput(Global.filename, MODE_PRIVATE);
                                ObjectOutputStream outputStream = new ObjectOutputStream(fileout);
                                // writeObject needs the Global lists and their elements to be
                                // Serializable, which ArrayList and String are.
                                outputStream.writeObject(object);
                                // Closing flushes the object stream to the file. If an IOException
                                // occurs, the new bookmark stays in the Global lists in memory but
                                // not on disk.
                                outputStream.close();
                                System.out.println("Object Persisted");

                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });

            // Cancel leaves both Global lists untouched.
            alertDialogBuilder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // Show dialog
            alertDialogBuilder.show();
        }
        return true;
    }

    /**
     * Runs in a fixed order: look up and style views and attach the swipe detector, choose the leg
     * lists, build rows and summaries, then bind adapters and row-click listeners. The leg lists
     * must be chosen before rows are built, and rows must be built before the adapters receive
     * aList and aList_2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_navigation);
        // Get the ViewSwitcher
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        // create swipe object
        ActivitySwipeDetector swipe = new ActivitySwipeDetector(this);
        //create a new font style object
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        final View layout = getLayoutInflater().inflate(R.layout.listview_image, null);
        TextView footer = (TextView) layout.findViewById(R.id.txt);
        footer.setTypeface(font);
        // logos open the TransitLink e-guide page
        imgLogo = (ImageView)findViewById(R.id.imglogo);
        // Both logos open the same external e-guide web page through a browsable ACTION_VIEW
        // intent.
        imgLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent();
                urlIntent.setAction(Intent.ACTION_VIEW);
                urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                urlIntent.setData(Uri
                        .parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                startActivity(urlIntent);
            }
        });

        imgLogo2 = (ImageView)findViewById(R.id.imglogo2);
        imgLogo2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent urlIntent = new Intent();
                urlIntent.setAction(Intent.ACTION_VIEW);
                urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                urlIntent.setData(Uri
                        .parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                startActivity(urlIntent);
            }
        });

        // find the text view
        title = (TextView)findViewById(R.id.editText1);
        title.setTypeface(font);
        sub1 = (TextView)findViewById(R.id.sub1);
        sub1.setTypeface(font);
        sub2 = (TextView)findViewById(R.id.sub2);
        sub2.setTypeface(font);
        sub3 = (TextView)findViewById(R.id.sub3);
        sub3.setTypeface(font);
        title_2 = (TextView)findViewById(R.id.editText1_2);
        title_2.setTypeface(font);
        sub1_2 = (TextView)findViewById(R.id.sub1_2);
        sub1_2.setTypeface(font);
        sub2_2 = (TextView)findViewById(R.id.sub2_2);
        sub2_2.setTypeface(font);
        sub3_2 = (TextView)findViewById(R.id.sub3_2);
        sub3_2.setTypeface(font);
        //find all the views
        view1 = (RelativeLayout) findViewById(R.id.view1);
        // One detector serves both pages and both lists, so a swipe works anywhere on the screen;
        // its stored down coordinates are fine to share because a gesture starts and ends on the
        // same view.
        view1.setOnTouchListener(swipe);
        view2 = (RelativeLayout) findViewById(R.id.view2);
        view2.setOnTouchListener(swipe);
        list = (ListView)findViewById(R.id.list12);
        list.setOnTouchListener(swipe);
        list_2 = (ListView)findViewById(R.id.list12_2);
        list_2.setOnTouchListener(swipe);

        // Get total no. of routes
        if (!Global.totalRoutes.equalsIgnoreCase("")
                && !Global.fastestAmount.equalsIgnoreCase("")) {
            // For example totalRoutes "4" and fastestAmount "2" give leastRoutes 2. parseInt
            // throws NumberFormatException for text that is not a whole number.
            leastRoutes = Integer.parseInt(Global.totalRoutes) - Integer.parseInt(Global.fastestAmount);

        }
        // store all the information
        aList = new ArrayList<HashMap<String, String>>();
        aList_2 = new ArrayList<HashMap<String, String>>();
        drawRouteList = new ArrayList<HashMap<String, String>>();
        drawRouteList_2 = new ArrayList<HashMap<String, String>>();

        // Picks each page's legs; later checks override earlier ones. leastRoutes 0 shows legs1
        // (routeIndex 0) alone. leastRoutes 1 shows legs3 (2), or legs2 (1) when fastestAmount is
        // 1. With leastRoutes 2 or more, fastestAmount 1 shows legs2 and legs3 (1, 2), and
        // fastestAmount 2 or more shows legs3 and legs4 (2, 3).
        if (leastRoutes == 0) {
            routeIndex1= 0;
            legs1 = Global.legs1;
        }
        if (leastRoutes == 1) {
            routeIndex1= 2;
            legs1 = Global.legs3;
        }
        // Checked first so parseInt never sees an empty string.
        if (!Global.fastestAmount.equals("")) {
            if (Integer.parseInt(Global.fastestAmount) == 1 && leastRoutes == 1) {
                routeIndex1= 1;
                legs1 = Global.legs2;
            }
            if (Integer.parseInt(Global.fastestAmount) == 1 && leastRoutes >= 2) {
                routeIndex1= 1;
                routeIndex2= 2;
                legs1 = Global.legs2;
                legs2 = Global.legs3;
            }
            if (Integer.parseInt(Global.fastestAmount) >= 2 && leastRoutes >= 2) {
                routeIndex1= 2;
                routeIndex2= 3;
                legs1 = Global.legs3;
                legs2 = Global.legs4;
            }
        }
        Button nextButton = (Button) findViewById(R.id.button2);
        Button previousButton = (Button) findViewById(R.id.button3);

        // With fewer than two routes, the indicator and the Next button are drawn greyed out; the
        // Next and swipe handlers also refuse to move, so only page one can be seen.
        if (leastRoutes < 2) {

            TextView indicator = (TextView) findViewById(R.id.indicator_1);
            indicator.setBackgroundResource(R.drawable.indicator_3);
            nextButton.setBackgroundResource(R.drawable.right_grey);

        }

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Next does nothing on page two or with at most one route. Forward moves use the
                // in_animation1/out_animation1 pair, and backward moves use
                // in_animation/out_animation, the same pairs the swipe detector uses.
                if (viewSwitcher.getCurrentView() == view2 || leastRoutes <= 1) {
                    // nothing is done
                } else {
                    viewSwitcher.setInAnimation(GoNavigation.this, R.anim.in_animation1);
                    viewSwitcher.setOutAnimation(GoNavigation.this, R.anim.out_animation1);
                    viewSwitcher.showNext();
                }
            }
        });
        previousButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Previous needs no route-count check because it moves only when page two is
                // already showing.
                if (viewSwitcher.getCurrentView() == view1 ) {
                    // nothing is done
                } else {
                    viewSwitcher.setInAnimation(GoNavigation.this, R.anim.in_animation);
                    viewSwitcher.setOutAnimation(GoNavigation.this, R.anim.out_animation);
                    viewSwitcher.showPrevious();
                }
            }
        });

        /**
         * Processes route 1, extracts info and places them in each row of listview for viewing.
         */
        if (legs1 != null) {

            // Each leg adds its fare and distance to the totals, then produces one row according
            // to its mode. A leg whose mode is none of walk, bus or train still counts in the
            // totals but gets no row and no route_info entry.
            for (int i = 0; i < legs1.size(); i++) {

                // leg_fare is treated as hundredths of a dollar: it is summed raw and shown
                // divided by 100, so "150" appears as "$ 1.50".
                totalFare_1 += Float.parseFloat(legs1.get(i).leg_fare);
                totalDistance_1 += Float.parseFloat(legs1.get(i).leg_distance);

                if (legs1.get(i).mode.equalsIgnoreCase("walk")) {

                    float distance = Float.parseFloat(legs1.get(i).leg_distance);
                    // Distance is in km; multiplying by 1000 and using %.0f gives whole metres, so
                    // 0.35 becomes "350". Anything under half a metre rounds to "0", and the text
                    // then leaves the distance out.
                    String walking_distance_to_pass = String.format("%.0f",distance * 1000);

                    String walkingDistance;

                    if (walking_distance_to_pass.equalsIgnoreCase("0")){
                        walkingDistance = "Walk to "+ legs1.get(i).to_leg_name;
                    }else{

                        String legName = legs1.get(i).to_leg_name;
                        // A name ending in ")" gets ", Bus Stop" inserted before its last 8
                        // characters; "Opp Blk 12 (12345)" becomes "Opp Blk 12, Bus Stop (12345)".
                        int index = legName.lastIndexOf(")")+1;

                        if(index == legName.length()){
                            legName = legName.substring(0, legName.length() - 8) +
                                    ", Bus Stop" + legName.substring(legName.length() - 8, legName.length());
                        }

                        walkingDistance = "Walk " + walking_distance_to_pass + "m to " + legName + ".";
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    // add(i, ...) inserts at position i, which keeps route_info1 in leg order as
                    // long as every earlier leg added exactly one entry.
                    route_info1.add(i, walkingDistance);
                    // For walks the row text and the DrawRoute text are the same; the icon entries
                    // are drawable ids stored as decimal strings, which MyAdapter parses back.
                    map.put("txt", walkingDistance);
                    map.put("drawroutetext", walkingDistance);
                    map.put("icon",
                            Integer.toString(R.drawable.walk100));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.walk));
                    map.put("specialsvc", "false");
                    aList.add(map);
                    // Cancels the walking distance added at the top of the loop, so the summary
                    // distance covers only bus and train legs.
                    totalDistance_1 -= distance;
                }

                if (legs1.get(i).mode.equalsIgnoreCase("bus")) {

                    String legName = legs1.get(i).to_leg_name;
                    int index = legName.lastIndexOf(")")+1;

                    if(index == legName.length()){
                        legName = legName.substring(0, legName.length() - 8) +
                                ", Bus Stop" + legName.substring(legName.length() - 8, legName.length());
                    }

                    // The service has each "C" replaced by "#", and the fare is formatted in
                    // dollars, so a leg_fare of "90" shows "$ 0.90".
                    String text = "Board on Bus Service "
                            + legs1.get(i).getService().replace("C", "#") + ", Alight at " + legName + ", " + legs1
                            .get(i).no_of_stops + " stop(s) later.\nDistance: "
                            + legs1.get(i).leg_distance + "km\nFare: $ "
                            + String.format("%.2f", Float.parseFloat(legs1.get(i).leg_fare) / 100);
                    HashMap<String, String> map = new HashMap<String, String>();

                    // The DrawRoute text keeps the boarding and alighting details but drops the
                    // distance and fare lines.
                    String DrawtheRoute = "Board on Bus Service "
                            + legs1.get(i).getService().replace("C", "#") + ", Alight at " + legName + ", " + legs1
                            .get(i).no_of_stops + " stop(s) later.\n";
                    route_info1.add(i, text);
                    //The string DrawtheRoute is passed on to the DrawRoute screen
                    // upon click of the listitem
                    map.put("txt", text);
                    map.put("drawroutetext", DrawtheRoute);
                    map.put("icon",
                            Integer.toString(R.drawable.bus100));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.bus64_2x));

                    // A "^" in the service string marks a special service; MyAdapter shows the
                    // hyperlink only on rows flagged "true".
                    if (legs1.get(i).getService().contains("^")) {
                        map.put("specialsvc","true");
                    } else
                        map.put("specialsvc","false");

                    aList.add(map);
                }

                if (legs1.get(i).mode.equalsIgnoreCase("train")) {

                    // The icon depends on the second space-separated word of the departure name:
                    // "LRT", in any case, picks the LRT icon; any other word picks the MRT icon.
                    String station = legs1.get(i).getFrom_Leg_name();
                    String[] tokens = station.split(" ");
                    int trainIcon;
                    String DrawTheRoute;
                    String textDisplay;

                    if (tokens[1].equalsIgnoreCase("LRT"))
                        trainIcon = R.drawable.lrt100;
                    else
                        trainIcon = R.drawable.mrt100;
                    //used to display on the route info, hence need to use the intermediate station
                    if (!legs1.get(i).int_names.equalsIgnoreCase("-")) {

                        textDisplay = "Board from " + legs1.get(i).getFrom_Leg_name() + " to "
                                + legs1.get(i).to_leg_name + ". Transit at "
                                + legs1.get(i).int_names + ".\nDistance: " + legs1.get(i).leg_distance
                                + "km" + "\nFare: $ "
                                + String.format("%.2f", Float.parseFloat(legs1.get(i).leg_fare) / 100);
                        DrawTheRoute = "Board from " + legs1.get(i).getFrom_Leg_name() + " to "
                                + legs1.get(i).to_leg_name + ". Transit at "
                                + legs1.get(i).int_names + ".";

                    } else {
                        textDisplay = "Board from " + legs1.get(i).getFrom_Leg_name() + " to "
                                + legs1.get(i).to_leg_name + ".\nDistance: " + legs1.get(i).leg_distance
                                + "km" + "\nFare: $ "
                                + String.format("%.2f", Float.parseFloat(legs1.get(i).leg_fare) / 100);
                        DrawTheRoute = "Board from " + legs1.get(i).getFrom_Leg_name() + " to "
                                + legs1.get(i).to_leg_name + ".";
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    route_info1.add(i, textDisplay);
                    map.put("txt", textDisplay);
                    map.put("drawroutetext", DrawTheRoute);
                    map.put("icon", Integer.toString(trainIcon));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.mrt64_2x));
                    map.put("specialsvc", "false");
                    aList.add(map);
                    // The footnote shows Global.ANNOUNCEMENT when Global.SHOW_IN_NAVIGATION is
                    // set, and only for a route with at least one train leg; repeated train legs
                    // set the same text again.
                    TextView text = (TextView)findViewById(R.id.footNote_goNav);
                    if(Global.SHOW_IN_NAVIGATION){
                        text.setText(Global.ANNOUNCEMENT);
                    }

                }
            }

            // The summary is filled only when Global.transfers_no has entries; routeIndex1 picks
            // this route's entry from the parallel Global lists.
            if(Global.transfers_no.size() != 0) {

                title.setText("Journey Details 1" + " with " + Global.transfers_no.get(routeIndex1) + " Transfer(s)");

                // An hour value of "0" shows only minutes, such as "Total Time: 25 min"; otherwise
                // both appear, as "1 hour 5 min".
                if (Global.duration_hr.get(routeIndex1).equalsIgnoreCase("0"))
                    sub1.setText("Total Time: " + Global.duration_min.get(routeIndex1) + " min");
                else
                    sub1.setText("Total Time: " + Global.duration_hr.get(routeIndex1) + " hour " + Global.duration_min.get(routeIndex1) + " min");

                // Distance is shown to one decimal place in km and the fare in dollars, e.g. 12.34
                // km shows "12.3" and a fare sum of 230 shows "$ 2.30".
                sub2.setText("Total Distance: " + String.format("%.1f", totalDistance_1) + " km");
                sub3.setText("Total Fare: $ " + String.format("%.2f", totalFare_1 / 100));
            }
        }
        /**
         * Processes route 2, extracts info and displays them on each row of listview for viewing.
         */
        if (leastRoutes >= 2)
        {
         // Same per-leg processing as page one, using legs2, aList_2, route_info2 and the _2
         // views. The zero-metre walk text here ends with a full stop, and the summary below is
         // set without checking transfers_no first.
         for (int i = 0; i < legs2.size(); i++) {

                totalFare_2 += Float.parseFloat(legs2.get(i).leg_fare);
                totalDistance_2 += Float.parseFloat(legs2.get(i).leg_distance);

                if (legs2.get(i).mode.equalsIgnoreCase("walk")) {
                    float distance = Float.parseFloat(legs2.get(i).leg_distance);
                    String walking_distance_to_pass = String.format("%.0f",distance * 1000);

                    String walkingDistance;
                    if (walking_distance_to_pass.equalsIgnoreCase("0")){
                        walkingDistance = "Walk to "+ legs2.get(i).to_leg_name+".";
                    }else{

                        String legName = legs2.get(i).to_leg_name;
                        int index = legName.lastIndexOf(")")+1;

                        if(index == legName.length()){
                            legName = legName.substring(0, legName.length() - 8) +
                                    ", Bus Stop" + legName.substring(legName.length() - 8, legName.length());
                        }

                        walkingDistance ="Walk " + walking_distance_to_pass + "m to "
                                + legName + ".";}

                    HashMap<String, String> map = new HashMap<String, String>();
                    route_info2.add(i, walkingDistance);
                    map.put("txt", walkingDistance);
                    map.put("drawroutetext", walkingDistance);
                    map.put("icon",
                            Integer.toString(R.drawable.walk100));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.walk));
                    map.put("specialsvc", "false");
                    aList_2.add(map);

                    totalDistance_2 -= distance;
                }

                if (legs2.get(i).mode.equalsIgnoreCase("bus")) {

                    String legName = legs2.get(i).to_leg_name;
                    int index = legName.lastIndexOf(")")+1;

                    if(index == legName.length()){
                        legName = legName.substring(0, legName.length() - 8) +
                                ", Bus Stop" + legName.substring(legName.length() - 8, legName.length());
                    }

                    String text = "Board on Bus Service "
                            + legs2.get(i).getService().replace("C", "#") + ", Alight at " + legName + ", " + legs2
                            .get(i).no_of_stops + " stop(s) later.\nDistance: "
                            + legs2.get(i).leg_distance + "km\nFare: $ "
                            + String.format("%.2f", Float.parseFloat(legs2.get(i).leg_fare) / 100);

                    HashMap<String, String> map = new HashMap<String, String>();

                    String DrawtheRoute = "Board on Bus Service "
                            + legs2.get(i).getService().replace("C", "#") + ", Alight at " + legName + ", " + legs2
                            .get(i).no_of_stops + " stop(s) later.\n";
                    route_info2.add(i, text);
                    //The string DrawtheRoute is passed on to the DrawRoute screen
                    // upon click of the listitem
                    map.put("txt", text);
                    map.put("drawroutetext", DrawtheRoute);
                    map.put("icon",
                            Integer.toString(R.drawable.bus100));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.bus64_2x));

                    if (legs2.get(i).getService().contains("^")) {
                        map.put("specialsvc", "true");
                    } else
                        map.put("specialsvc","false");

                    aList_2.add(map);
                }

                if (legs2.get(i).mode.equalsIgnoreCase("train")) {
                    String station = legs2.get(i).getFrom_Leg_name();
                    String[] tokens = station.split(" ");
                    int  trainIcon;
                    String DrawTheRoute;
                    String textDisplay;

                    if (tokens[1].equalsIgnoreCase("LRT")) {
                        trainIcon = R.drawable.lrt100;
                    } else {
                        trainIcon = R.drawable.mrt100;
                    }
                    //used to display on the route info, hence need to use the intermediate station
                    if (!legs2.get(i).int_names.equalsIgnoreCase("-")) {

                        textDisplay = "Board from " + legs2.get(i).getFrom_Leg_name() + " to "
                                + legs2.get(i).to_leg_name + ". Transit at "
                                + legs2.get(i).int_names + ".\nDistance: " + legs2.get(i).leg_distance
                                + "km" + "\nFare: $ "
                                + String.format("%.2f", Float.parseFloat(legs2.get(i).leg_fare) / 100);
                        DrawTheRoute= "Board from " + legs2.get(i).getFrom_Leg_name() + " to "
                                + legs2.get(i).to_leg_name + ". Transit at "
                                + legs2.get(i).int_names + ".";

                    } else {
                        textDisplay = "Board from " + legs2.get(i).getFrom_Leg_name() + " to "
                                + legs2.get(i).to_leg_name + ".\nDistance: " + legs2.get(i).leg_distance
                                + "km" + "\nFare: $ "
                                + String.format("%.2f", Float.parseFloat(legs2.get(i).leg_fare) / 100);
                        DrawTheRoute= "Board from " + legs2.get(i).getFrom_Leg_name() + " to "
                                + legs2.get(i).to_leg_name + ".";
                    }

                    HashMap<String, String> map = new HashMap<String, String>();
                    route_info2.add(i, textDisplay);
                    map.put("txt", textDisplay);
                    map.put("drawroutetext",DrawTheRoute);
                    map.put("icon",
                            Integer.toString(trainIcon));
                    map.put("drawrouteicon",
                            Integer.toString(R.drawable.mrt64_2x));
                    map.put("specialsvc","false");
                    aList_2.add(map);
                    TextView text = (TextView)findViewById(R.id.footNote_goNav2);
                    if(Global.SHOW_IN_NAVIGATION){
                        text.setText(Global.ANNOUNCEMENT);
                    }
                }
            }

            // routeIndex2 selects the second route's entries in the parallel Global lists.
            title_2.setText("Journey Details 2" + " with " + Global.transfers_no.get(routeIndex2) + " Transfer(s)");

            if (Global.duration_hr.get(routeIndex2).equalsIgnoreCase("0"))
                sub1_2.setText("Total Time: " + Global.duration_min.get(routeIndex2) + " min");
            else
                sub1_2.setText("Total Time: " + Global.duration_hr.get(routeIndex2) + " hour " + Global.duration_min.get(routeIndex2) + " min");

            sub2_2.setText("Total Distance: " + String.format("%.1f", totalDistance_2) + " km");
            sub3_2.setText("Total Fare: $ " + String.format("%.2f", totalFare_2 / 100));
        }

      // map to first route page elements (layout)
        String[] from = new String[] { "icon", "txt", "btn" };
        // MyAdapter overrides getView and fills these views itself from the row maps, so these
        // key-to-view arrays only satisfy SimpleAdapter's constructor.
        int[] to = new int[] { R.id.icon, R.id.txt, R.id.btn };

        // map to second route page elements (layout)
        String[] from_2 = new String[] { "icon", "txt", "btn" };
        int[] to_2 = new int[] { R.id.icon, R.id.txt, R.id.btn };

        // create the adapters to view the information
        MyAdapter mAdapter = new MyAdapter(
                GoNavigation.this.getBaseContext(),// context
                aList, // data
                R.layout.listview_image, // layout file
                from, // definition
                to);// mapping

        // Each page gets its own adapter over its own row list.
        MyAdapter mAdapter_2 = new MyAdapter(
                GoNavigation.this.getBaseContext(),// context
                aList_2, // data
                R.layout.listview_image, // layout file
                from_2, // definition
                to_2);// mapping

        // Set the Adapter to the ListView
        list = (ListView) findViewById(R.id.list12);
        // list holds the same view found earlier, so the swipe listener attached before is still
        // on it.
        list.setAdapter(mAdapter);

        list_2 = (ListView) findViewById(R.id.list12_2);
        list_2.setAdapter(mAdapter_2);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long index) {
                // DrawRoute reads the rows through this shared Global field, not through the
                // intent. "index" 11, 12, 21 or 22 names the legs the page shows (legs1 to legs4,
                // as routeIndex 0 to 3), and "position" is the row as a decimal string.
                Global.drawRouteHashmap = aList;

                // DrawRoute is started by its action string.
                Intent i = new Intent("v3.h2g.DrawRoute");
                i.putExtra("index", DRAW_ROUTE_INDEX[routeIndex1]);
//                array position of the row
                i.putExtra("position", (String.format("%d", position)));
                startActivity(i);
            }
        });

        // Same as page one's click handler, but it passes aList_2 and the code for routeIndex2.
        list_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long index) {
                Global.drawRouteHashmap = aList_2;
                Intent i = new Intent("v3.h2g.DrawRoute");
                i.putExtra("index", DRAW_ROUTE_INDEX[routeIndex2]);
                i.putExtra("position", (String.format("%d", position)));
                startActivity(i);
            }
        });

    }

    /**
     * Builds each row itself instead of relying on SimpleAdapter's binding: text and icon from the
     * map, a bus-arrival button only for bus rows, and a special-service link driven by
     * specialsvc. It keeps its own reference to the row list it is given, and reads each row's
     * values from it by position.
     */
    public class MyAdapter extends SimpleAdapter {
        private List<HashMap<String, String>> results;
        Context context;

        public MyAdapter(Context context,
                         List<HashMap<String, String>> items, int resource, String[] from,
                         int[] to) {
            super(context, items, resource, from, to);
            this.results = items;
            this.context = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            //create a new font style object
            Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

            TextView txt;
            ImageView icon_img;
            Button btn;
            TextView hyperlink;
            View v = convertView;

            // A recycled row is reused when available, which is why the branches below set
            // visibility both ways rather than only turning elements on.
            if (v == null) {
                //inflate a new row view
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listview_image, null);
            }
            txt = (TextView) v.findViewById(R.id.txt);
            icon_img = (ImageView) v.findViewById(R.id.icon);
            btn = (Button) v.findViewById(R.id.btn);
            hyperlink = (TextView) v.findViewById(R.id.hyperlink);
            btn.setTypeface(font);
            txt.setText(results.get(position).get("txt"));
            // The drawable id was stored as a decimal string in onCreate and is parsed back here.
            icon_img.setImageResource((Integer.parseInt(results.get(position).get("icon"))));
            txt.setTypeface(font);
            // Bus rows are recognised by an icon string equal to bus100's id. The button is tagged
            // with the row position, which bat_button reads back as a leg index; that index
            // matches the leg only while every leg produced exactly one row.
            String busIcon = String.format("%d",
                    R.drawable.bus100);

            // Show bus arrival button only for bus services
            if (results.get(position).get("icon").equals(busIcon))
                btn.setVisibility(View.VISIBLE);
             else
                 btn.setVisibility(View.INVISIBLE);

            //this sets the button Tag using its position in the list view
            btn.setTag(position);

            // Rows without a "specialsvc" value keep the hyperlink as it was. Rows marked "false"
            // hide it and collapse its height; rows marked "true" show it at its full height.
            if (results.get(position).get("specialsvc") == null ||
                    results.get(position).get("specialsvc") == "") {
                //do nothing
            } else if(results.get(position).get("specialsvc").equals("true"))
            {
                hyperlink.setVisibility(View.VISIBLE);
                // undoes setHeight(0) of a recycled row that showed a plain leg
                hyperlink.setMaxHeight(Integer.MAX_VALUE);
                Log.d("debugspcsvc", "position = " + position);
                    // The listener is set again on every bind and opens the same e-guide page as
                    // the logos.
                    hyperlink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent urlIntent = new Intent();
                            urlIntent.setAction(Intent.ACTION_VIEW);
                            urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            urlIntent.setData(Uri
                                    .parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                            startActivity(urlIntent);
                        }
                    });
            }else {
                // INVISIBLE alone would still reserve the row's space; setHeight(0) removes it.
                hyperlink.setVisibility(View.INVISIBLE);
                hyperlink.setHeight(0);
            }
            return v;

        }
    }

    /**
     * Desc: Method to wrap up the parameters that will be passed to the intent
     *
     * @param myView
     */
    public void bat_button(View myView) {

        // The clicked view's parent must be the row layout, and its child at index 1 must be the
        // Button that getView tagged with the row position.
        RelativeLayout vwParentRow = (RelativeLayout) myView.getParent();

        Button child = (Button) vwParentRow.getChildAt(1);
        // The tag is an Integer set in getView, and the cast unboxes it.
        final int buttonPosition = (int) child.getTag();

        String destination;
        String[] bus_service;
        String[] agencyType;
        boolean special_service;

        // The destination is the to_leg_name of the leg before the bus leg, the stop the rider
        // reaches before boarding; a bus in row 1 uses leg 0's destination. Services have "C"
        // replaced by "#" and are split on "/", so "12/14" gives ["12","14"]. Agencies are split
        // on ",".
        if (viewSwitcher.getCurrentView() == view1) {
            destination = legs1.get(buttonPosition - 1).to_leg_name;
            bus_service = legs1.get(buttonPosition).getService().replace("C", "#").split("\\/");
            agencyType = legs1.get(buttonPosition).getAgency().split("\\,");
            special_service = legs1.get(buttonPosition).getService().contains("^");

        } else {
            destination = legs2.get(buttonPosition - 1).to_leg_name;
            bus_service = legs2.get(buttonPosition).getService().replace("C", "#").split("\\/");
            agencyType = legs2.get(buttonPosition).getAgency().split("\\,");
            special_service = legs2.get(buttonPosition).getService().contains("^");
        }

        // BusArrivingTime receives the stop name, the service and agency arrays, and whether the
        // service string contains "^".
        Intent i = new Intent(GoNavigation.this, BusArrivingTime.class);
        i.putExtra("destination", destination);
        i.putExtra("bus_services", bus_service);
        i.putExtra("agency", agencyType);
        i.putExtra("special_service", special_service);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void onExit() {
    }

    /**
     * Class Desc: Detects any swipe interactions of the user's finger pointer
     * to the screen and do different actions based on the swipe gesture.
     */
    public class ActivitySwipeDetector implements View.OnTouchListener {

        static final String logTag = "ActivitySwipeDetector";
        /**
         * Minimum travel in pixels, the units of MotionEvent.getX and getY, for a movement to
         * count as a swipe.
         */
        static final int MIN_DISTANCE = 150;
        /**
         * Down coordinates are saved on ACTION_DOWN and compared with the up coordinates on
         * ACTION_UP of the same gesture.
         */
        private float downX, downY, upX, upY;
        private Activity activity;

        public ActivitySwipeDetector(Activity activity) {
            this.activity = activity;
        }

        /**
         * A swipe to the left moves to page two only when there are two routes and page two is not
         * already showing, using the same animations as Next.
         */
        public void onRightToLeftSwipe() {
            Log.i(logTag, "RightToLeftSwipe!");
            if (leastRoutes >=2 && viewSwitcher.getCurrentView() != view2) {
                viewSwitcher.setInAnimation(GoNavigation.this,R.anim.in_animation1);
                viewSwitcher.setOutAnimation(GoNavigation.this,R.anim.out_animation1);
                viewSwitcher.showNext();
            }
        }

        /**
         * A swipe to the right returns to page one under the same route-count condition, using the
         * Previous animations.
         */
        public void onLeftToRightSwipe() {
            Log.i(logTag, "LeftToRightSwipe!");
            if (leastRoutes >= 2 && viewSwitcher.getCurrentView() != view1) {
                viewSwitcher.setInAnimation(GoNavigation.this, R.anim.in_animation);
                viewSwitcher.setOutAnimation(GoNavigation.this, R.anim.out_animation);
                viewSwitcher.showPrevious();
            }
        }

        public void onTopToBottomSwipe() {
            Log.i(logTag, "onTopToBottomSwipe!");
        }

        public void onBottomToTopSwipe() {
            Log.i(logTag, "onBottomToTopSwipe!");
        }

        /**
         * ACTION_DOWN returns true so the view keeps receiving the gesture up to ACTION_UP. On
         * release, horizontal travel over 150 px picks the direction: down at x = 400 and up at x
         * = 200 gives deltaX = 200, a right-to-left swipe, so page two is shown. Less travel
         * returns false and leaves the event unconsumed.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
                                + " long, need at least " + MIN_DISTANCE);
                        return false; // We don't consume the event
                    }

                    // swipe vertical?
                    if (Math.abs(deltaY) > MIN_DISTANCE) {
                        // top or down
                        if (deltaY < 0) {
                            this.onTopToBottomSwipe();
                            return true;
                        }
                        if (deltaY > 0) {
                            this.onBottomToTopSwipe();
                            return true;
                        }
                    } else {
                        Log.i(logTag, "Swipe was only " + Math.abs(deltaX)
                                + " long, need at least " + MIN_DISTANCE);
                        return false; // We don't consume the event
                    }

                    return false;
                }
            }

            // Other actions, such as moves and cancels, are not consumed.
            return false;
        }

    }

}
