/*
 * Shows up to two alternative transit journeys, read from the shared Global lists of legs, as two
 * swipeable pages of step rows with time, distance and fare totals, and lets the user share or
 * bookmark the page on screen. onCreate turns each leg of Global.legs1 and Global.legs2 into a
 * display string, stored both in route_info1/route_info2 and in a row map in aList/aList_2. Those
 * maps feed the MyAdapter list rows and the route-drawing screen. The options menu later rebuilds
 * HTML from the same route_info list and the summary views of whichever ViewSwitcher page is
 * showing. Bus rows carry a button that calls bat_button, which reads the leg back from Global by
 * row position.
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

/**
 * Page 1 (view1) holds the first journey and page 2 (view2) the second, and every per-journey
 * field comes in a matching pair, with the second one suffixed _2.
 */
public class GoNavigation_2 extends Activity {

    private ImageView imgLogo;
    private ImageView imgLogo2;
    private ListView list;
    private ListView list_2;
    /**
     * Row maps for the two list views, one map per leg. Each map holds the keys txt,
     * drawroutetext, icon, drawrouteicon and specialsvc, and icon values are drawable ids stored
     * as decimal strings.
     */
    List<HashMap<String, String>> aList;
    List<HashMap<String, String>> aList_2;
    /**
     * These are created in onCreate, but nothing in this class adds to them. Row data reaches the
     * route screen through Global.drawRouteHashmap instead.
     */
    List<HashMap<String, String>> drawRouteList;
    List<HashMap<String, String>> drawRouteList_2;
    private RelativeLayout view1;
    private RelativeLayout view2;
    private ViewSwitcher viewSwitcher;
    TextView title;
    TextView sub1;
    TextView sub2;
    TextView sub3;
    TextView title_2;
    TextView sub1_2;
    TextView sub2_2;
    TextView sub3_2;
    /**
     * HTML body of the page currently shown. It is rebuilt on every options-item selection, before
     * the item title is checked, so the Save As Bookmark dialog stores whichever journey was
     * visible when the menu was used.
     */
    String bookmark_content;

    /**
     * Sums of the raw leg_fare values, which are treated as hundredths: they are divided by 100
     * for display, so a total of 250 shows as "$ 2.50".
     */
    private float totalFare_1 = 0;
    private float totalFare_2 = 0;
    /**
     * Distance totals in km that add every leg and then take walk legs back out, so only bus and
     * train distance remains.
     */
    private float totalDistance_1 = 0;
    private float totalDistance_2 = 0;

    /**
     * Full step text per leg, indexed like the legs and the list rows. The share and bookmark HTML
     * is built from these lists.
     */
    private ArrayList<String> route_info1 = new ArrayList<String>();
    private ArrayList<String> route_info2 = new ArrayList<String>();


    /**
     * Inflates the menu and installs an inflater factory that restyles the legacy icon-menu item
     * views. Every other view name falls through to normal inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_navigation, menu);
        LayoutInflater inflater = this.getLayoutInflater();

        // The factory is set on the activity's own inflater, so it affects the menu item views
        // that this inflater creates afterwards.
        inflater.setFactory(new LayoutInflater.Factory() {

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                // Only the internal icon-menu item class is built here. createView makes the view
                // directly from the attributes the framework supplies.
                if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
                    try {
                        LayoutInflater li = LayoutInflater.from(context);
                        final View view = li.createView(name, null, attrs);
                        // The background and typeface are posted to run on a later message-loop
                        // turn, after the inflater has finished applying its own attributes to the
                        // view. Otherwise the inflater could overwrite them.
                        new Handler().post(new Runnable() {
                            public void run() {
                                view.setBackgroundColor(Color.parseColor("#1b2978"));
                                Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
                                ((TextView) view).setTypeface(typeface);
                            }
                        });
                        return view;
                    } catch (InflateException e) {
                    } catch (ClassNotFoundException e) {
                    }
                }
                // A null return tells the inflater to create the view its usual way. This covers
                // other names and a failed createView, whose exceptions are swallowed above.
                return null;

            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles both menu items. First it builds HTML for the visible page; "Share Solution" then
     * sends it through a chooser, and "Save As Bookmark" asks for a name and persists it. The
     * method always returns true, marking the selection as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only one of the two page blocks runs, picked by identity comparison of the switcher's
        // current child. The blocks differ only in which route list and summary views they read.
        if (viewSwitcher.getCurrentView() == view1) {
            String temp_route = null;
            // Joins the steps as list items for the bookmark. For two steps A and B the result is
            // "<li><p>A</p></li><li><p>B</p></li>".
            for (int i = 0; i < route_info1.size(); i++) {
                if (i == 0) {
                    temp_route = "<li><p>" + route_info1.get(i) + "</p></li>";
                } else {
                    temp_route = temp_route + "<li><p>" + route_info1.get(i) + "</p></li>";
                }
            }

            // Email variant of the same list, with a manual "n. " prefix and a trailing <br>. For
            // steps A and B it gives "<li><p>1. A</p></li><br><li><p>2. B</p></li><br>".
            String temp_emailPart1 = null;
            for (int i = 0; i < route_info1.size(); i++) {
                if (i == 0) {
                    temp_emailPart1 = "<li><p>1. " + route_info1.get(i) + "</p></li><br>";
                } else {
                    temp_emailPart1 = temp_emailPart1 + "<li><p>" + (i + 1) + ". " + route_info1.get(i) + "</p></li><br>";
                }
            }

            // Step strings contain \n between the text, distance and fare lines. Turning CRLF or
            // LF into <br /> keeps those line breaks once the text is rendered as HTML.
            String replaceString_html_route = temp_route.replaceAll("(\r\n|\n)", "<br />");
            String replaceString_emailPart1 = temp_emailPart1.replaceAll("(\r\n|\n)", "<br />");

            // The bookmark pairs the ordered step list with the three summary lines (time,
            // distance, fare) read from the page's text views at this moment.
            bookmark_content = "<body>"+"<ol>" + replaceString_html_route + "</ol>" + "<p>" + sub1.getText() + "<br />" + sub2.getText() + "<br />" + sub3.getText() + "</p>" + "</body>";

            // Items are told apart by their title text, compared case-insensitively, not by menu
            // item id.
            if (item.getTitle().toString().equalsIgnoreCase("Share Solution")) {
                /**
                 * Share solution
                 */
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                // The subject names the journey's endpoints from the shared Global start and end
                // locations. These are the same values used for the bookmark's default name.
                intent.putExtra(Intent.EXTRA_SUBJECT, "How2Go Solution: [" + Global.start_location + "] to [" + Global.end_location + "]");
                String part1 = "<p>I found an amazing solution from <b>H2G</b> that tells me How2Go from <b>[" + Global.start_location +
                        "]</b> to <b>[" + Global.end_location + "]</b> and just thought that I should share this with you!<br>Check this out. :)</p>";

                String part2 = "<ol>" + replaceString_emailPart1 + "</ol>";
                String part3 = "<p><b>" + sub1.getText() + "<br>" + sub2.getText() + "<br>" + sub3.getText() + "</b></p>";
                // Html.fromHtml turns the markup into styled text, so the extra carries formatted
                // text rather than the raw HTML string.
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Dear Friend,<br>" + "</p>"
                        + part1 + "<br><b>How2Go:</b><br><br>" + part2 + part3 + "<p>I am able to find my way now, all thanks to H2G!</p>" + "<p>H2G App is available free on:</p><br>" +
                        "Play Store: <a href='https://play.google.com/store'>https://play.google.com/store</a>" + "<p>Enjoy your trip! :)</p>"));
                // Wrapping the send intent in a chooser lets the user pick the app that sends the
                // message.
                startActivity(Intent.createChooser(intent, "Email:"));
            }
        }

        // Same steps as the page-1 block, but reading route_info2 and the _2 summary views.
        if (viewSwitcher.getCurrentView() == view2) {
            String temp_route = null;
            for (int i = 0; i < route_info2.size(); i++) {
                if (i == 0) {
                    temp_route = "<li><p>" + route_info2.get(i) + "</p></li>";
                } else {
                    temp_route = temp_route + "<li><p>" + route_info2.get(i) + "</p></li>";
                }
            }

            String temp_emailPart1 = null;
            for (int i = 0; i < route_info2.size(); i++) {
                if (i == 0) {
                    temp_emailPart1 = "<li><p>1. " + route_info2.get(i) + "</p></li><br>";
                } else {
                    temp_emailPart1 = temp_emailPart1 + "<li><p>" + (i + 1) + ". " + route_info2.get(i) + "</p></li><br>";
                }
            }

            String replaceString_html_route = temp_route.replaceAll("(\r\n|\n)", "<br />");
            String replaceString_emailPart1 = temp_emailPart1.replaceAll("(\r\n|\n)", "<br />");

            // This overwrites bookmark_content with the second journey when page 2 is showing.
            bookmark_content = "<body>"+"<ol>" + replaceString_html_route + "</ol>" + "<p>" + sub1_2.getText() + "<br />" + sub2_2.getText() + "<br />" + sub3_2.getText() + "</p>" + "</body>";

            if (item.getTitle().toString().equalsIgnoreCase("Share Solution")) {
                /**
                 * Share solution
                 */
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, "How2Go Solution: [" + Global.start_location + "] to [" + Global.end_location + "]");
                String part1 = "<p>I found an amazing solution from <b>H2G</b> that tells me How2Go from <b>[" + Global.start_location +
                        "]</b> to <b>[" + Global.end_location + "]</b> and just thought that I should share this with you!<br>Check this out. :)</p>";

                String part2 = "<ol>" + replaceString_emailPart1 + "</ol>";
                String part3 = "<p><b>" + sub1_2.getText() + "<br>" + sub2_2.getText() + "<br>" + sub3_2.getText() + "</b></p>";
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Dear Friend,<br>" + "</p>"
                        + part1 + "<br><b>How2Go:</b><br><br>" + part2 + part3 + "<p>I am able to find my way now, all thanks to H2G!</p>" + "<p>H2G App is available free on:</p><br>" +
                        "Play Store<a href='https://play.google.com/store'>https://play.google.com/store</a>" + "<p>Enjoy your trip! :)</p>"));
                startActivity(Intent.createChooser(intent, "Email:"));
            }
        }

        // This check is outside both page blocks, so it runs whichever page is showing and uses
        // the bookmark_content built just above.
        if (item.getTitle().toString().equalsIgnoreCase("Save As Bookmark")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Enter Bookmark Name");
            final EditText input = new EditText(this);
            // The name field is prefilled as "[start] to [end]", and the user can edit it before
            // confirming.
            input.setText("[" + Global.start_location + "] to [" + Global.end_location + "]");    //default input

            builder.setView(input);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Editable m_Text = input.getText();
                    // Content and name are appended together, so index i of
                    // Global.bookmark_content always matches index i of Global.bookmark_items.
                    Global.bookmark_content.add(bookmark_content);
                    Global.bookmark_items.add(m_Text.toString());

                    // Both lists are written as one two-element ArrayList, content first and names
                    // second, so a reader must expect that order.
                    ArrayList<Object> writeToFile = new ArrayList<Object>();
                    writeToFile.add(Global.bookmark_content);
                    writeToFile.add(Global.bookmark_items);

                    try {
                        // MODE_PRIVATE replaces the whole file on each save. The entire current
                        // bookmark list is rewritten, not just the new entry.
                        FileOutputStream fos = openFileOutput(Global.filename, Context.MODE_PRIVATE); //Mode private creates new if not exist & overwrite
                        ObjectOutputStream os = new ObjectOutputStream(fos);
                        os.writeObject(writeToFile);
                        os.close();
                        System.out.println("Object Persisted");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }
            });

            builder.show();
        }
        return true;
    }

    /**
     * Binds the views and builds the rows and totals for journey 1. It builds journey 2 only when
     * Global.fastestAmount is "2", then attaches the adapters and click handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_navigation_2);

        LayoutInflater inflator = this.getLayoutInflater();
        View listView = inflator.inflate(R.layout.listview_image, null);
        TextView txt = (TextView) listView.findViewById(R.id.txt);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        txt.setTypeface(typeface);

        imgLogo = (ImageView) findViewById(R.id.imglogo_2);
        // Both logo images open the same web page in a browser through a VIEW intent in the
        // BROWSABLE category.
        imgLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                startActivity(browserIntent);
            }
        });

        imgLogo2 = (ImageView) findViewById(R.id.imglogo_4);
        imgLogo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                startActivity(browserIntent);
            }
        });

        title = (TextView) findViewById(R.id.editText1);
        title.setTypeface(typeface);
        sub1 = (TextView) findViewById(R.id.sub1);
        sub1.setTypeface(typeface);
        sub2 = (TextView) findViewById(R.id.sub2);
        sub2.setTypeface(typeface);
        sub3 = (TextView) findViewById(R.id.sub3);
        sub3.setTypeface(typeface);
        title_2 = (TextView) findViewById(R.id.editText1_2);
        title_2.setTypeface(typeface);
        sub1_2 = (TextView) findViewById(R.id.sub1_2);
        sub1_2.setTypeface(typeface);
        sub2_2 = (TextView) findViewById(R.id.sub2_2);
        sub2_2.setTypeface(typeface);
        sub3_2 = (TextView) findViewById(R.id.sub3_2);
        sub3_2.setTypeface(typeface);

        // The switcher holds view1 and view2. Buttons and swipes move between them, and the menu
        // and bat_button ask it which one is showing.
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

        // One detector instance is shared by both pages and both lists. Its down and up
        // coordinates are plain fields, so a gesture is measured between the last DOWN and the
        // next UP on any of them.
        ActivitySwipeDetector swipe = new ActivitySwipeDetector(this);
        view1 = (RelativeLayout) findViewById(R.id.view1);
        view1.setOnTouchListener(swipe);
        view2 = (RelativeLayout) findViewById(R.id.view2);
        view2.setOnTouchListener(swipe);
        list = (ListView) findViewById(R.id.list12);
        list.setOnTouchListener(swipe);
        list_2 = (ListView) findViewById(R.id.list12_2);
        list_2.setOnTouchListener(swipe);


        // The lists are created before the leg loops, which append to them. Journey 2's list stays
        // empty when there is only one journey.
        aList = new ArrayList<HashMap<String, String>>();
        aList_2 = new ArrayList<HashMap<String, String>>();
        drawRouteList = new ArrayList<HashMap<String, String>>();
        drawRouteList_2 = new ArrayList<HashMap<String, String>>();

        // Each leg becomes exactly one row and one route_info1 entry, as long as its mode is walk,
        // bus or train (case-insensitive). That keeps row position j equal to leg index j, which
        // bat_button depends on.
        for (int j = 0; j < Global.legs1.size(); j++) {
            // leg_fare and leg_distance are numeric strings; Float.parseFloat throws
            // NumberFormatException on anything else.
            totalFare_1 += Float.parseFloat(Global.legs1.get(j).leg_fare);
            totalDistance_1 += Float.parseFloat(Global.legs1.get(j).leg_distance);

            if (Global.legs1.get(j).mode.equalsIgnoreCase("walk")) {
                // Walk distance is in km; it is converted to whole metres for the text and later
                // taken back out of the total.
                float walk_distance_1 = Float.parseFloat(Global.legs1.get(j).leg_distance);
                // "%.0f" rounds to whole metres, so a distance of 0.25 km becomes "250".
                String Str_walk_distance_1 = String.format("%.0f", walk_distance_1 * 1000);

                String walk_text_1 = "";
                // A walk that rounds to 0 m is shown without a distance, for example "Walk to X.",
                // instead of "Walk 0m to X.".
                if (Str_walk_distance_1.equalsIgnoreCase("0")) {
                    walk_text_1 = "Walk to " + Global.legs1.get(j).to_leg_name + ".";

                } else {
                    String stop_name = Global.legs1.get(j).to_leg_name;

                    // This fires when the name ends with ")". It inserts ", Bus Stop" before the
                    // last eight characters, so "Main St (12345)" becomes "Main St, Bus Stop
                    // (12345)". Names shorter than eight characters would make substring throw.
                    if ((stop_name.lastIndexOf(")") + 1) == stop_name.length()) {
                        String prepend = ", Bus Stop";
                        stop_name = stop_name.substring(0, stop_name.length() - 8) + prepend + stop_name.substring(stop_name.length() - 8, stop_name.length());
                    }
                    walk_text_1 = "Walk " + Str_walk_distance_1 + "m to " + stop_name + ".";
                }

                //Map to store attributes such as icon, text, special_service btn
                HashMap<String, String> walk_map = new HashMap<String, String>();

                // Inserting at index j equals appending here, because each earlier leg added
                // exactly one entry.
                route_info1.add(j, walk_text_1);

                walk_map.put("txt", walk_text_1);
                walk_map.put("drawroutetext", walk_text_1);
                walk_map.put("icon", Integer.toString(R.drawable.walk100));
                walk_map.put("drawrouteicon", Integer.toString(R.drawable.walk));
                walk_map.put("specialsvc", "false");

                aList.add(walk_map);

                //subtract walk from total distance, total distance only records bus and train distance
                totalDistance_1 -= walk_distance_1;
            }
            // Bus legs show the service, the alighting stop with the same ", Bus Stop" insertion,
            // the stop count, the distance and the fare converted from hundredths.
            if (Global.legs1.get(j).mode.equalsIgnoreCase("bus")) {

                String stop_name = Global.legs1.get(j).to_leg_name;
                if ((stop_name.lastIndexOf(")") + 1) == stop_name.length()) {
                    String prepend = ", Bus Stop";
                    stop_name = stop_name.substring(0, stop_name.length() - 8) + prepend + stop_name.substring(stop_name.length() - 8, stop_name.length());
                }

                // replace("C", "#") swaps every capital C in the service string, not just the
                // first one. The same substitution is applied in bat_button.
                String bus_text_1 = "Board on Bus Service " + Global.legs1.get(j).getService().replace("C", "#") + ", Alight at " + stop_name + ", " + Global.legs1.get(j).no_of_stops + " stop(s) later.\nDistance: " + Global.legs1.get(j).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs1.get(j).leg_fare) / 100);
                HashMap<String, String> bus_map = new HashMap<String, String>();
                // The route-screen text leaves out the distance and fare lines and ends with a
                // newline.
                String bus_drawroute_txt = "Board on Bus Service " + Global.legs1.get(j).getService().replace("C", "#") + ", Alight at " + stop_name + ", " + Global.legs1.get(j).no_of_stops + " stop(s) later." + "\n";

                route_info1.add(j, bus_text_1);

                bus_map.put("txt", bus_text_1);
                bus_map.put("drawroutetext", bus_drawroute_txt);
                bus_map.put("icon", Integer.toString(R.drawable.bus100));
                bus_map.put("drawrouteicon", Integer.toString(R.drawable.bus64_2x));
                // A "^" anywhere in the service string marks the row as special; MyAdapter then
                // shows its hyperlink.
                if (Global.legs1.get(j).getService().contains("^")) {
                    bus_map.put("specialsvc", "true");
                } else {
                    bus_map.put("specialsvc", "false");
                }

                aList.add(bus_map);

            }
            // Train legs pick an icon from the boarding name, and mention an interchange when
            // int_names is not "-".
            if (Global.legs1.get(j).mode.equalsIgnoreCase("train")) {

                int train_icon = 0;
                // The icon choice reads the second space-separated word of the boarding name. For
                // "Alpha LRT Station" that word is "LRT", which picks the LRT icon; any other word
                // picks the MRT icon. Names of one word would make temp[1] throw.
                String train_string = Global.legs1.get(j).getFrom_Leg_name();
                String[] temp = train_string.split(" ");
                String second_word = temp[1];

                // The route screen always gets the MRT route icon (mrt64_2x), even when the list
                // row shows the LRT icon.
                if (second_word.equalsIgnoreCase("LRT")) {
                    train_icon = R.drawable.lrt100;
                } else {
                    train_icon = R.drawable.mrt100;
                }

                String train_text_1 = "";
                String train_drawroute_txt = "";

                // "-" means no interchange. In that case the list text adds " Station" after the
                // boarding name, while the route-screen text does not.
                if (!(Global.legs1.get(j).int_names.equalsIgnoreCase("-"))) {
                    train_text_1 = "Board from " + Global.legs1.get(j).getFrom_Leg_name() + " to " + Global.legs1.get(j).to_leg_name + ". Transit at " + Global.legs1.get(j).int_names + ".\nDistance: " + Global.legs1.get(j).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs1.get(j).leg_fare) / 100);
                    train_drawroute_txt = "Board from " + Global.legs1.get(j).getFrom_Leg_name() + " to " + Global.legs1.get(j).to_leg_name + ". Transit at " + Global.legs1.get(j).int_names + ".";
                } else {
                    train_text_1 = "Board from " + Global.legs1.get(j).getFrom_Leg_name() + " Station to " + Global.legs1.get(j).to_leg_name + ".\nDistance: " + Global.legs1.get(j).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs1.get(j).leg_fare) / 100);
                    train_drawroute_txt = "Board from " + Global.legs1.get(j).getFrom_Leg_name() + " to " + Global.legs1.get(j).to_leg_name + ".";
                }

                HashMap<String, String> train_map = new HashMap<String, String>();

                route_info1.add(j, train_text_1);

                train_map.put("txt", train_text_1);
                train_map.put("drawroutetext", train_drawroute_txt);
                train_map.put("icon", Integer.toString(train_icon));
                train_map.put("drawrouteicon", Integer.toString(R.drawable.mrt64_2x));
                train_map.put("specialsvc", "false");

                aList.add(train_map);

                // The footnote is filled only when journey 1 has a train leg and
                // Global.SHOW_IN_NAVIGATION is set. Otherwise it keeps its layout text.
                TextView textView = (TextView) findViewById(R.id.footNote_goNav3);
                if (Global.SHOW_IN_NAVIGATION) {
                    textView.setText(Global.ANNOUNCEMENT);
                }
            }
        }
        // The summary reads index 0 of the Global transfer and duration lists, which hold one
        // entry per journey.
        title.setText("Journey Details 1" + " with " + Global.transfers_no.get(0) + " Transfer(s)");

        // The hour part is left out when it is "0": "0"/"25" shows "25 min", while "1"/"5" shows
        // "1 hour 5 min".
        if (Global.duration_hr.get(0).equalsIgnoreCase("0")) {
            sub1.setText("Total Time: " + Global.duration_min.get(0) + " min");
        } else {
            sub1.setText("Total Time: " + Global.duration_hr.get(0) + " hour " + Global.duration_min.get(0) + " min");
        }
        // One decimal place, so a remaining distance of 12.345 km shows as "12.3 km".
        sub2.setText("Total Distance: " + String.format("%.1f", totalDistance_1) + " km");
        sub3.setText("Total Fare: $ " + String.format("%.2f", totalFare_1 / 100));


        Button next = (Button) findViewById(R.id.button2);
        Button prev = (Button) findViewById(R.id.button3);

        // With fewer than two journeys the indicator switches to its single-page image and the
        // next arrow is greyed. fastestAmount must parse as an integer.
        if ((Integer.parseInt(Global.fastestAmount)) < 2) {
            TextView tx = (TextView)findViewById(R.id.indicator_3);
            tx.setBackgroundResource(R.drawable.indicator_3);
            next.setBackgroundResource(R.drawable.right_grey);

        }

        // Next only moves from page 1 to page 2, and only when more than one journey exists. It
        // uses the same animations as a right-to-left swipe.
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if ((viewSwitcher.getCurrentView() != view2) && (Integer.parseInt(Global.fastestAmount) > 1)) {
                    viewSwitcher.setInAnimation(GoNavigation_2.this, R.anim.in_animation1);
                    viewSwitcher.setOutAnimation(GoNavigation_2.this, R.anim.out_animation1);
                    viewSwitcher.showNext();
                }
            }
        });
        // Previous only checks that page 1 is not already showing, so it needs no journey count.
        prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (viewSwitcher.getCurrentView() != view1) {
                    viewSwitcher.setInAnimation(GoNavigation_2.this, R.anim.in_animation);
                    viewSwitcher.setOutAnimation(GoNavigation_2.this, R.anim.out_animation);
                    viewSwitcher.showPrevious();

                }
            }
        });


        // Journey 2 is built only for exactly "2". The Next button tests parseInt > 1 and the
        // swipes test equality with "2", so values above 2 allow Next but not swipes.
        if (Global.fastestAmount.equalsIgnoreCase("2")) {


            for (int m = 0; m < Global.legs2.size(); m++) {
                totalFare_2 += Float.parseFloat(Global.legs2.get(m).leg_fare);
                totalDistance_2 += Float.parseFloat(Global.legs2.get(m).leg_distance);

                if (Global.legs2.get(m).mode.equalsIgnoreCase("walk")) {
                    // Walk handling matches journey 1: rounded metres, a no-distance text for 0 m,
                    // and subtraction from the total.
                    float walk_distance_2 = Float.parseFloat(Global.legs2.get(m).leg_distance);
                    String Str_walk_distance_2 = String.format("%.0f", walk_distance_2 * 1000);

                    String walk_text_2 = "";
                    if (Str_walk_distance_2.equalsIgnoreCase("0")) {
                        walk_text_2 = "Walk to " + Global.legs2.get(m).to_leg_name + ".";

                    } else {
                        String stop_name_2 = Global.legs2.get(m).to_leg_name;

                        // The same ", Bus Stop" insertion before the last eight characters that
                        // journey 1 uses.
                        if ((stop_name_2.lastIndexOf(")") + 1) == stop_name_2.length()) {
                            String prepend = ", Bus Stop";
                            stop_name_2 = stop_name_2.substring(0, stop_name_2.length() - 8) + prepend + stop_name_2.substring(stop_name_2.length() - 8, stop_name_2.length());
                        }
                        walk_text_2 = "Walk " + Str_walk_distance_2 + "m to " + stop_name_2 + ".";
                    }

                    //Map to store attributes such as icon, text, special_service btn
                    HashMap<String, String> walk_map = new HashMap<String, String>();

                    route_info2.add(m, walk_text_2);

                    walk_map.put("txt", walk_text_2);
                    walk_map.put("drawroutetext", walk_text_2);
                    walk_map.put("icon", Integer.toString(R.drawable.walk100));
                    walk_map.put("drawrouteicon", Integer.toString(R.drawable.walk));
                    walk_map.put("specialsvc", "false");

                    aList_2.add(walk_map);

                    //subtract walk from total distance, total distance only records bus and train distance
                    totalDistance_2 -= walk_distance_2;
                }
                // Bus rows for journey 2 are built exactly like journey 1's, including the "^"
                // special-service flag.
                if (Global.legs2.get(m).mode.equalsIgnoreCase("bus")) {

                    String stop_name_2 = Global.legs2.get(m).to_leg_name;
                    if ((stop_name_2.lastIndexOf(")") + 1) == stop_name_2.length()) {
                        String prepend = ", Bus Stop";
                        stop_name_2 = stop_name_2.substring(0, stop_name_2.length() - 8) + prepend + stop_name_2.substring(stop_name_2.length() - 8, stop_name_2.length());
                    }

                    String bus_text_2 = "Board on Bus Service " + Global.legs2.get(m).getService().replace("C", "#") + ", Alight at " + stop_name_2 + ", " + Global.legs2.get(m).no_of_stops + " stop(s) later.\nDistance: " + Global.legs2.get(m).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs2.get(m).leg_fare) / 100);
                    HashMap<String, String> bus_map = new HashMap<String, String>();
                    String bus_drawroute_txt = "Board on Bus Service " + Global.legs2.get(m).getService().replace("C", "#") + ", Alight at " + stop_name_2 + ", " + Global.legs2.get(m).no_of_stops + " stop(s) later." + "\n";
                    route_info2.add(m, bus_text_2);

                    bus_map.put("txt", bus_text_2);
                    bus_map.put("drawroutetext", bus_drawroute_txt);
                    bus_map.put("icon", Integer.toString(R.drawable.bus100));
                    bus_map.put("drawrouteicon", Integer.toString(R.drawable.bus64_2x));
                    if (Global.legs2.get(m).getService().contains("^")) {
                        bus_map.put("specialsvc", "true");
                    } else {
                        bus_map.put("specialsvc", "false");
                    }

                    aList_2.add(bus_map);

                }
                // Train rows for journey 2 pick the icon from the second word of the boarding
                // name, as in journey 1.
                if (Global.legs2.get(m).mode.equalsIgnoreCase("train")) {

                    int train_icon_2 = 0;
                    String train_string_2 = Global.legs2.get(m).getFrom_Leg_name();
                    String[] temp_2 = train_string_2.split(" ");
                    String second_word_2 = temp_2[1];

                    if (second_word_2.equalsIgnoreCase("LRT")) {
                        train_icon_2 = R.drawable.lrt100;
                    } else {
                        train_icon_2 = R.drawable.mrt100;
                    }

                    String train_text_2 = "";
                    String train_drawroute_txt_2 = "";

                    // The "-" check again chooses between interchange text and the " Station"
                    // form.
                    if (!(Global.legs2.get(m).int_names.equalsIgnoreCase("-"))) {
                        train_text_2 = "Board from " + Global.legs2.get(m).getFrom_Leg_name() + " to " + Global.legs2.get(m).to_leg_name + ". Transit at " + Global.legs2.get(m).int_names + ".\nDistance: " + Global.legs2.get(m).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs2.get(m).leg_fare) / 100);
                        train_drawroute_txt_2 = "Board from " + Global.legs2.get(m).getFrom_Leg_name() + " to " + Global.legs2.get(m).to_leg_name + ". Transit at " + Global.legs2.get(m).int_names + ".";
                    } else {
                        train_text_2 = "Board from " + Global.legs2.get(m).getFrom_Leg_name() + " Station to " + Global.legs2.get(m).to_leg_name + ".\nDistance: " + Global.legs2.get(m).leg_distance + "km\nFare: $ " + String.format("%.2f", Float.parseFloat(Global.legs2.get(m).leg_fare) / 100);
                        train_drawroute_txt_2 = "Board from " + Global.legs2.get(m).getFrom_Leg_name() + " to " + Global.legs2.get(m).to_leg_name + ".";
                    }

                    HashMap<String, String> train_map = new HashMap<String, String>();

                    route_info2.add(m, train_text_2);

                    train_map.put("txt", train_text_2);
                    train_map.put("drawroutetext", train_drawroute_txt_2);
                    train_map.put("icon", Integer.toString(train_icon_2));
                    train_map.put("drawrouteicon", Integer.toString(R.drawable.mrt64_2x));
                    train_map.put("specialsvc", "false");

                    aList_2.add(train_map);

                    TextView textView = (TextView) findViewById(R.id.footNote_goNav4);
                    if (Global.SHOW_IN_NAVIGATION) {
                        textView.setText(Global.ANNOUNCEMENT);
                    }
                }
                // These summary lines are set inside the leg loop. Each pass rewrites them, and
                // the last pass leaves the full totals; with no legs in Global.legs2 they keep
                // their layout text.
                title_2.setText("Journey Details 2" + " with " + Global.transfers_no.get(1) + " Transfer(s)");

                if (Global.duration_hr.get(1).equalsIgnoreCase("0")) {
                    sub1_2.setText("Total Time: " + Global.duration_min.get(1) + " min");
                } else {
                    sub1_2.setText("Total Time: " + Global.duration_hr.get(1) + " hour " + Global.duration_min.get(1) + " min");
                }
                sub2_2.setText("Total Distance: " + String.format("%.1f", totalDistance_2) + " km");
                sub3_2.setText("Total Fare: $ " + String.format("%.2f", totalFare_2 / 100));

            }
        }

        // The SimpleAdapter mapping is passed to the parent class, but MyAdapter.getView fills
        // each row itself from the map keys.
        String[] from = {"icon", "txt", "btn"};
        int[] to = {R.id.icon, R.id.txt, R.id.btn};
        MyAdapter adapter = new MyAdapter(getBaseContext(), aList, R.layout.listview_image, from, to);
        MyAdapter adapter_2 = new MyAdapter(getBaseContext(), aList_2, R.layout.listview_image, from, to);
        ListView lView = (ListView) findViewById(R.id.list12);
        lView.setAdapter(adapter);

        ListView lView_2 = (ListView) findViewById(R.id.list12_2);
        lView_2.setAdapter(adapter_2);

        // Tapping a row hands the whole journey-1 row list to the route screen through Global and
        // starts it by action name. "index" tells which journey it is ("11") and "position" gives
        // the tapped row as a decimal string.
        lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {

                Global.drawRouteHashmap = aList;
                Intent i = new Intent("v3.h2g.DrawRoute");
                i.putExtra("index", "11");
                i.putExtra("position", String.format("%d", position));
                startActivity(i);
            }
        });


        // The same hand-off for journey 2, with index "12".
        lView_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView a, View v, int position, long id) {
                Global.drawRouteHashmap = aList_2;

                Intent i = new Intent("v3.h2g.DrawRoute");
                i.putExtra("index", "12");
                i.putExtra("position", String.format("%d", position));
                startActivity(i);
            }
        });


    }

    /**
     * List adapter that binds one leg map to a listview_image row: text and icon, a button on bus
     * rows, and a hyperlink on special-service rows.
     */
    public class MyAdapter extends SimpleAdapter {

        private List<HashMap<String, String>> results;
        Context context;

        /**
         * Keeps its own reference to the caller's list, so rows read the same maps that the
         * item-click handlers pass to Global.
         */
        public MyAdapter(Context context, List<HashMap<String, String>> aList, int resource, String[] from, int[] to) {
            super(context, aList, resource, from, to);
            results = aList;
            this.context = context;
        }

        /**
         * Reuses convertView when the list supplies one. Because a recycled row keeps earlier
         * state, each visibility and height set below must be applied on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Typeface typeface = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

            // A new row is inflated only when there is nothing to recycle.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_image, null);
            }
            TextView item = (TextView) convertView.findViewById(R.id.txt);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            Button btn = (Button) convertView.findViewById(R.id.btn);
            TextView hyperlink = (TextView) convertView.findViewById(R.id.hyperlink);

            btn.setTypeface(typeface);
            // The icon value is parsed back from its decimal-string form into a drawable resource
            // id.
            item.setText(results.get(position).get("txt"));
            icon.setImageResource(Integer.parseInt(results.get(position).get("icon")));
            item.setTypeface(typeface);

            //Show the button only on bus legs
            String busIcon = String.format("%d", R.drawable.bus100);
            // The booking button is shown only on rows whose icon is the bus100 drawable. The
            // drawable id is compared as a decimal string, the same form stored in the map.
            if (results.get(position).get("icon").equals(busIcon)) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.INVISIBLE);
            }
            //Place Tag on each Button
            btn.setTag(position);

            // A row with no specialsvc value, or an empty one, leaves the hyperlink exactly as the
            // recycled view had it. Every map built in onCreate sets the key to "true" or "false".
            if (results.get(position).get("specialsvc") != null && results.get(position).get("specialsvc") != "") {
                if (results.get(position).get("specialsvc").equals("true")) {
                    hyperlink.setVisibility(View.VISIBLE);
                    // undoes setHeight(0) of a recycled row that showed a plain leg
                    hyperlink.setMaxHeight(Integer.MAX_VALUE);
                    hyperlink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent();
                            browserIntent.setAction(Intent.ACTION_VIEW);
                            browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            browserIntent.setData(Uri.parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                            startActivity(browserIntent);
                        }
                    });

                } else {
                    // Height 0 stops the invisible hyperlink from taking space in the row; the
                    // setMaxHeight call in the other branch reverses this for special rows.
                    hyperlink.setVisibility(View.INVISIBLE);
                    hyperlink.setHeight(0);
                }

            }

            return convertView;
        }
    }

    /**
     * Click handler for a row's bus button. It works out which leg was tapped and opens the
     * arrival-time screen for that bus stop and those services.
     */
    public void bat_button(View view) {

        String dest;

        // The button's parent row is a RelativeLayout, and its child at index 1 must be the button
        // that getView tagged with the row position.
        RelativeLayout vwParentRow = (RelativeLayout) view.getParent();
        Button btnChild = (Button) vwParentRow.getChildAt(1);
        int position = (Integer) btnChild.getTag();


        String[] bus_services = null;
        String[] agency = null;
        boolean special_service = true;

        // The visible page decides which leg list the position indexes, since positions match leg
        // indices.
        if (viewSwitcher.getCurrentView() == view1) {
            // The destination sent is the to_leg_name of the leg before the bus leg, which is the
            // stop where that bus is boarded. For example, with walk then bus, tapping row 1 sends
            // leg 0's stop.
            dest = Global.legs1.get(position - 1).to_leg_name;
            // The service string gets the same C-to-# substitution as the row text, then is split
            // on "/" into separate services. Agency is split on ",".
            bus_services = Global.legs1.get(position).getService().replace("C", "#").split("\\/");
            agency = Global.legs1.get(position).getAgency().split("\\,");
            if (Global.legs1.get(position).getService().contains("^")) {
                special_service = true;
            } else {
                special_service = false;
            }
        } else {
            dest = Global.legs2.get(position - 1).to_leg_name;
            bus_services = Global.legs2.get(position).getService().replace("C", "#").split("\\/");
            agency = Global.legs2.get(position).getAgency().split("\\,");
            if (Global.legs2.get(position).getService().contains("^")) {
                special_service = true;
            } else {
                special_service = false;
            }
        }

        // Destination, the services array, the agencies array and the special flag all go to the
        // arrival-time screen as extras.
        Intent i = new Intent(GoNavigation_2.this, BusArrivingTime.class);
        i.putExtra("destination", dest);
        i.putExtra("bus_services", bus_services);
        i.putExtra("agency", agency);
        i.putExtra("special_service", special_service);
        startActivity(i);

    }

    /**
     * Touch listener that compares where a finger went down and came up, and flips the switcher
     * when the horizontal travel passes a threshold.
     */
    public class ActivitySwipeDetector implements View.OnTouchListener {
        static final String logTag = "ActivitySwipeDetector";
        private Activity activity;
        /**
         * Travel threshold in pixels. Only a move longer than 150 in the horizontal direction
         * counts as a swipe.
         */
        static final int MIN_DISTANCE = 150;
        private float downX, downY, upX, upY;


        public ActivitySwipeDetector(Activity activity) {
            this.activity = activity;
        }

        /**
         * A right-to-left swipe shows page 2 when there are exactly two journeys and page 2 is not
         * already showing.
         */
        public void onRightToLeftSwipe() {

            if (Global.fastestAmount.equalsIgnoreCase("2") && (viewSwitcher.getCurrentView() != view2)) {
                viewSwitcher.setInAnimation(GoNavigation_2.this, R.anim.in_animation1);
                viewSwitcher.setOutAnimation(GoNavigation_2.this, R.anim.out_animation1);
                viewSwitcher.showNext();
            }

        }

        /**
         * A left-to-right swipe goes back to page 1 under the same two-journey condition.
         */
        public void onLeftToRightSwipe() {
            if (Global.fastestAmount.equalsIgnoreCase("2") && (viewSwitcher.getCurrentView() != view1)) {
                viewSwitcher.setInAnimation(GoNavigation_2.this, R.anim.in_animation);
                viewSwitcher.setOutAnimation(GoNavigation_2.this, R.anim.out_animation);
                viewSwitcher.showPrevious();
            }
        }

        public void onTopToBottomSwipe() {
        }

        public void onBottomToTopSwipe() {
        }

        /**
         * The start point is recorded on ACTION_DOWN and the gesture is judged on ACTION_UP. Any
         * other action is not consumed.
         */
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                // Returning true claims the gesture, which is what makes the view deliver the
                // later ACTION_UP to this listener.
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    return true;
                }
                case MotionEvent.ACTION_UP: {
                    upX = event.getX();
                    upY = event.getY();

                    // The deltas are start minus end. A finger moving from x = 400 to x = 200
                    // gives deltaX = 200, more than 150, so it counts as a right-to-left swipe.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // swipe horizontal?
                    if (Math.abs(deltaX) > MIN_DISTANCE) {
                        // left or right
                        if (deltaX < 0) {
                            // A negative deltaX means the finger ended to the right of where it
                            // started.
                            this.onLeftToRightSwipe();
                            return true;
                        }
                        // A positive deltaX means the finger moved left, which advances to the
                        // next page.
                        if (deltaX > 0) {
                            this.onRightToLeftSwipe();
                            return true;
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
                            }
                            return true;
                        }
                    }
                    // An ACTION_UP with 150 or less horizontal travel is not treated as a swipe
                    // and is not consumed.
                    return false;
                }
            }
            // Actions other than DOWN and UP, such as moves, are not consumed.
            return false;
        }

    }

}
