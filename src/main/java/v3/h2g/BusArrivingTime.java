/*
 * Shows live arrival times for each bus service at one stop, with the stop and its services passed
 * in through the launching intent. onCreate splits the destination text into address and stop
 * code, then fills parallel per-row arrays with empty strings that MyAdapter binds to each list
 * row. A row's refresh icon stores that row's service and agency in fields and starts
 * NewBatAsyncTask, whose background step calls newFind; onPostExecute copies the fetched values
 * into that row's array slots and redraws the list. Results pass through shared fields and the
 * static lvToUpdate, so each lookup must finish before the next starts. MyAsyncTask pairs the XML
 * lookup find with the extract_ formatters.
 */
package v3.h2g;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/*************************************************************
 * Activity: BusArrivingTime
 * Overview: Show the list of relevant bus services running for a specific bus-stop
 * that the user has selected.
 *************************************************************/

public class BusArrivingTime extends Activity {

    /**
     * Shared by both task classes: each onPreExecute replaces it and each onPostExecute dismisses
     * whichever dialog is stored at that moment.
     */
    private ProgressDialog mProgressDialog;
    // bus stop name & code
    TextView bus_address, bus_stop_code;
    TextView bus_footer;

    // to show special service txt
    TextView spc_svc;
    // agency code of each bus service, passed from the previous intent.
    private String[] agency;
    // to store the specific services for calling
    private ArrayList<String> busNumbers = new ArrayList<String>();
    // selected bus service no
    String bus_service;
    // bus stop code
    String bus_stop;
    // agency no
    String agency_no;
    /**
     * Backed by MyAdapter; its rows are redrawn with invalidateViews after every lookup.
     */
    private ListView list;
    /**
     * Parallel to busNumbers: index i holds the display text for row i. Every slot is set to "" in
     * onCreate and never nulled, which getView needs because it calls toLowerCase on the load and
     * feature arrays.
     */
    private String[] nextBusMins;
    private String[] subsequentBusMins;
    private String[] nextBusLoad;
    private String[] subsequentBusLoad;
    private String[] nextBusFeature;
    private String[] subsequentBusFeature;
    // the bus timings of the latest lookup.
    String nextbus = "";
    String subsequentbus = "";
    String nextbusload = "";
    String subsequentbusload = "";
    String nextbusfeature = "";
    String subsequentbusfeature = "";
    /**
     * Set to the tapped row's service number by the refresh click listener.
     */
    public String theGlobalBusNumber = "";
    private static int lv_position;
    // this static var is required to keep track of which ListViews in Bus Arriving Time
    // is currently updated.
    private static int lvToUpdate;



    private static TextView currentlyUpdatedTVNext;
    private static TextView currentlyUpdatedTVSubsequent;
    RelativeLayout row_view;
    RelativeLayout rlSpcSvc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Request a custom title bar.
        final boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // setContentView comes after requestWindowFeature because Android requires window features
        // to be requested before content is added.
        setContentView(R.layout.new_bus_arriving_time);
        /*Intent in which both, the bus stop code and the list of bus services
        are passed.*/
        Intent intent = getIntent();
        // The destination must end with an 8-character bracketed stop code; a shorter string makes
        // the substring calls below throw.
        String destination = intent.getStringExtra("destination");
        // Its length fixes the row count. The agency array is read by the same row index when a
        // row is refreshed, so it must be at least as long.
        String bus_services[] = intent.getStringArrayExtra("bus_services");
        // get the array of agency codes.
        agency = intent.getStringArrayExtra("agency");
        // get the special service boolean
        boolean special_service = intent.getBooleanExtra("special_service",false);

        for (int i = 0; i < bus_services.length; i++) {
        }

        // Loads the font from the app's assets, which fails at runtime if the file is not
        // packaged.
        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
        // Set the custom title on our generic Android title bar,
        // with our custom text and icon.
        if (customTitleSupported) {
            // Swaps in the custom title layout that holds the application_title view looked up
            // next.
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mytitle);
        }


        TextView txt = (TextView) findViewById(R.id.application_title);
        txt.setTypeface(font);
        // the last 8 characters hold the bus stop code in brackets
        String extracted_bus_stop = destination.substring(destination.length() - 8, destination.length());
        extracted_bus_stop = extracted_bus_stop.replace("(", "");
        extracted_bus_stop = extracted_bus_stop.replace(")", "");
        txt.setText("Bus Arrival Times");

        bus_address = (TextView) findViewById(R.id.bus_address);
        bus_stop_code = (TextView) findViewById(R.id.bus_stop_code);
        spc_svc = (TextView)findViewById(R.id.spcSvcText);
        rlSpcSvc = (RelativeLayout)findViewById(R.id.relativeLayoutSpcSvc);

        bus_address.setTypeface(font, Typeface.BOLD);
        bus_stop_code.setTypeface(font, Typeface.BOLD);
        String extracted_address = destination.substring(0, destination.length() - 8);
        bus_stop = extracted_bus_stop.replace(" ", "");
        bus_address.setText("" + extracted_address);
        bus_stop_code.setText("Bus Stop Code " + bus_stop);

        list = (ListView) findViewById(R.id.bus_list);
        // Padding values are in pixels.
        list.setPadding(10, 10, 10, 10);


        // List order defines the row positions used to index every parallel array and the agency
        // array.
        for (int i = 0; i < bus_services.length; i++) {
            busNumbers.add(bus_services[i]);
        }

        // The arrays are sized once from busNumbers, so the list must not grow afterwards or
        // getView would index past their ends.
        this.nextBusMins = new String[busNumbers.size()];
        this.subsequentBusMins = new String[busNumbers.size()];
        this.nextBusLoad = new String[busNumbers.size()];
        this.subsequentBusLoad = new String[busNumbers.size()];
        this.nextBusFeature = new String[busNumbers.size()];
        this.subsequentBusFeature = new String[busNumbers.size()];

        // Empty strings make each row show blank times and transparent icons until its first
        // refresh.
        for (int i = 0; i < busNumbers.size(); i++){
            nextBusMins[i] = "";
            subsequentBusMins[i] = "";
            nextBusLoad[i] = "";
            subsequentBusLoad[i] = "";
            nextBusFeature[i] = "";
            subsequentBusFeature[i] = "";
        }

        // The adapter wraps the same busNumbers list that the arrays are sized from.
        final MyAdapter adapter = new MyAdapter(this, R.layout.listview_linear, busNumbers);

        list.setAdapter(adapter);
        // The item click listener is empty; lookups start only from each row's refresh icon, wired
        // in getView.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

            }
        });

        // if the bus service selected contains special service
        // then show the special service txt else hide it.
        if(special_service){
            // show relative layout container
            rlSpcSvc.setVisibility(View.VISIBLE);
            // Shown only when the intent's special_service flag is true; it defaults to false when
            // the extra is absent.
            spc_svc.setText("^ Please refer to its operating details on TransitLink's website here");
            spc_svc.setVisibility(View.VISIBLE);
            // set on click listener to redirect to special service website
            spc_svc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A VIEW intent with the BROWSABLE category opens the page in a browser;
                    // startActivity throws ActivityNotFoundException if no app can handle it.
                    Intent browserIntent = new Intent();
                    browserIntent.setAction(Intent.ACTION_VIEW);
                    browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    browserIntent.setData(Uri.parse("https://www.transitlink.com.sg/eservice/eguide/service_idx.php"));
                    startActivity(browserIntent);
                }
            });

        }
        else {
            // Hides the container and shrinks the text to zero height so it takes no room in the
            // layout.
            rlSpcSvc.setVisibility(View.GONE);
            spc_svc.setText("");
            spc_svc.setHeight(0);
            spc_svc.setVisibility(View.INVISIBLE);
        }



    }

    /**
     * Runs on the background thread. It strips the "^" marker from the service number, sends the
     * stop and service through Http.sendJsonWithParams, and parses the reply as JSON. Only
     * resultCode 0 counts as success; then it reads time, load and feature from the nextBus and
     * subBus objects of the first services entry. Any exception (network failure, bad JSON,
     * missing key, empty services array) is caught and gives false.
     */
    private boolean newFind() {
        boolean success = false;

        try {
            String newBusService = bus_service.replace("^","");
            String result = Http.sendJsonWithParams(bus_stop,newBusService);
            Log.d("newwebservice","result: "+result);
            JSONObject jObject = new JSONObject(result);
            int theResultCode = jObject.getInt("resultCode");
            Log.d("newwebservice","theResultCode: "+theResultCode);
            // A nonzero result code returns false without touching the shared result fields.
            if (theResultCode==0){
                JSONArray jsonArray = jObject.getJSONArray("services");
                JSONObject busServicesObject = jsonArray.getJSONObject(0);
                JSONObject nextBus = busServicesObject.getJSONObject("nextBus");
                String theNextBus = nextBus.getString("time");
                String theNextBusLoad = nextBus.getString("load");
                String theNextBusFeature = nextBus.getString("feature");
                JSONObject subsequentBus = busServicesObject.getJSONObject("subBus");
                String theSubsequentBus = subsequentBus.getString("time");
                String theSubsequentBusLoad = subsequentBus.getString("load");
                String theSubsequentBusFeature = subsequentBus.getString("feature");

                // Every value is read before any field is assigned, so a parse failure midway
                // leaves the previous lookup's values intact.
                nextbus = theNextBus;
                subsequentbus = theSubsequentBus;
                nextbusload = theNextBusLoad;
                nextbusfeature = theNextBusFeature;
                subsequentbusload = theSubsequentBusLoad;
                subsequentbusfeature = theSubsequentBusFeature;
                success = true;
            }

        } catch (Exception ex) {
            success = false;
        }

        return success;

    }

    /**
     * XML lookup, chosen by agency_no: "1" queries with both service and stop; "2" or "3" query a
     * different service with the stop only and pick the matching service from the reply. Any other
     * number leaves the URL empty, and the result then depends on what Http.executeHttpGet does
     * with it. A null or non-numeric agency_no throws NumberFormatException, which is caught and
     * gives false.
     */
    private boolean find() {
        boolean success = false;

        try {
            Log.d("BATXML", "into find()");
            String link = "https://map.v3nity.com/PTWebService/nextbuswebservicecall.php?";
            String param = "";
            Log.d("BATXML", "agency_no = "+agency_no);
            if (Integer.parseInt(agency_no)==1) {

                param = "nb_svc=" + bus_service.replace("^", "") + "&nb_busstop=" + bus_stop;
            }

            else if (Integer.parseInt(agency_no)==2 || Integer.parseInt(agency_no)==3) {

                param = "busStop=" + bus_stop;
                link = "https://map.v3nity.com/PTWebService/smrtapiwebservicecall.php?";
            }

            else {
                link = "";
                param = "";
            }

            String xml = Http.executeHttpGet(link + param);
            Log.d("BATXML", "url + param = "+link + param);
            Log.d("BATXML", "bus_stop = "+bus_stop+".");

            Log.d("BATXML", "xml = "+xml);

            // A blank reply leaves success false; a null reply throws here, and the catch block
            // also yields false.
            if (!xml.trim().equals("")) {
                Document doc = XMLfunctions.XMLfromString(xml);
                // Reads the first status element; if it is missing, item(0) is null and the
                // exception path returns false.
                String status = doc.getElementsByTagName("status").item(0)
                        .getTextContent();
                if (status.equalsIgnoreCase("success")) {
                    // method to extract NextBus info
                    if (Integer.parseInt(agency_no)==1) {

                        NodeList n = doc.getElementsByTagName("result");

                        // A first result whose first child text contains "problem" counts as
                        // failure.
                        if (!n.item(0).getChildNodes().item(0)
                                .getTextContent().contains("problem")) {

                            // Each result element overwrites the fields, so the last one wins;
                            // child 0 is the next bus and child 1 the one after.
                            for (int i = 0; i < n.getLength(); i++) {
                                nextbus = n.item(i).getChildNodes().item(0)
                                        .getTextContent();
                                subsequentbus = n.item(i).getChildNodes().item(1)
                                        .getTextContent();
                            }
                            success = true;
                        } else {
                            success = false;
                        }
                    }
                    // operation here for SMRT
                    // call corresponding webservice implementation
                    else if (Integer.parseInt(agency_no)==2 || Integer.parseInt(agency_no)==3) {

                        // Each set element is expected to hold service number, next time and
                        // subsequent time as children 0, 1 and 2.
                        NodeList setNode = doc.getElementsByTagName("set");
                        for (int i = 0; i < setNode.getLength(); i++) {

                            // Only the "set" whose first child equals the service number (without
                            // "^") is used. If none matches, success is still true and nextbus keeps
                            // its earlier value.
                            if (setNode.item(i).getChildNodes().item(0).getTextContent().equals(bus_service.replace("^", ""))) {
                                nextbus = setNode.item(i).getChildNodes().item(1).getTextContent();
                                subsequentbus = setNode.item(i).getChildNodes().item(2).getTextContent();
                            }
                        }
                        success = true;

                    }
                }
            }

        } catch (Exception ex) {
            success = false;
        }

        return success;

    }

    /** it extracts the SBS timings of the bus
     */
    private String extract_SBS_BAT(String result){

        // Maps numeric codes to text: "0" gives "Arriving", "-1" gives "No Prediction", "-2" gives
        // "Not Operating Now", and anything else gets a suffix, so "5" becomes "5 mins".
        String extracted_Result;
        if (result.equalsIgnoreCase("0"))
            extracted_Result = "Arriving";
        else if (result.equalsIgnoreCase("-1"))
            extracted_Result = "No Prediction";
        else if (result.equalsIgnoreCase("-2"))
            extracted_Result = "Not Operating Now";
        else
            extracted_Result = result + " mins";

        Log.d("bbbbb","extracted_Result SBS = " + extracted_Result);

        return extracted_Result;
    }

    /** it extracts the SMRT timings of the bus
     */
    private String extract_SMRT_BAT(String result){

        // detect the next bus result
        // if its bus arriving then set it to arriving
        // else keep the result as it is.
        String extracted_Result = "";
        // "Arr" in any case becomes "Arriving", "-" gives the unavailable text, and anything
        // containing "N/A" means not operating. Other values pass through unchanged, so "3" stays
        // "3" with no " mins" suffix.
        if (result.equalsIgnoreCase("Arr")) {
            extracted_Result = "Arriving";
        } else if (result.equalsIgnoreCase("-"))
            extracted_Result = "BAT Service Unavailable";
        else if (result.contains("N/A"))
            extracted_Result = "Not Operating Now";
        else
            extracted_Result += result;

        Log.d("bbbbb","extracted_Result SMRT = " + extracted_Result);

        return extracted_Result;
    }


    /**
     * Its single parameter is the list position to update; the background step calls find and the
     * UI step formats the result with the extract_ helpers.
     */
    class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {


        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean success;

            // store the list view position to update.
            lvToUpdate = params[0];

            // find reads bus_service, bus_stop and agency_no, so these must be set before execute
            // is called.
            if (find()) {
                success = true;

            } else {
                success = false;

            }

            return success;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The dialog is indeterminate and not cancelable, so it stays in front of the list
            // until onPostExecute dismisses it.
            mProgressDialog = ProgressDialog.show(BusArrivingTime.this, "",
                    "Loading...", true, false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // On failure the row keeps its previous text and only a toast is shown.
            if (result == false) {
                Toast.makeText(getApplicationContext(), "BAT Service Unavailable",
                        Toast.LENGTH_SHORT).show();
            } else {

                // Global.isMidnightHour overrides whatever the lookup fetched.
                if(Global.isMidnightHour){
                    nextBusMins[lvToUpdate] = "Not Operating Now";
                    subsequentBusMins[lvToUpdate] = "Next: Not Operating Now";
                    list.invalidateViews();
                }
                else {

                    // Agency "1" uses the numeric-code formatter; every other agency uses the text
                    // formatter.
                    if (Integer.parseInt(agency_no) == 1){
                        nextbus = extract_SBS_BAT(nextbus);
                        subsequentbus = extract_SBS_BAT(subsequentbus);
                    }
                    else {
                        nextbus = extract_SMRT_BAT(nextbus);
                        subsequentbus = extract_SMRT_BAT(subsequentbus);
                    }

                    // The subsequent time gets a "Next: " prefix, so "7 mins" appears as "Next: 7
                    // mins".
                    nextBusMins[lvToUpdate] = nextbus;
                    subsequentBusMins[lvToUpdate] = "Next: " + subsequentbus;
                    list.invalidateViews();


                }

            }

        }
    }

    /**
     * Same flow as MyAsyncTask but backed by newFind, and it also copies the load and feature
     * values for the row. Time strings are shown exactly as the JSON service returns them, with no
     * extract_ formatting.
     */
    class NewBatAsyncTask extends AsyncTask<Integer, String, Boolean> {


        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean success;

            // store the list view position to update.
            lvToUpdate = params[0];

            // lvToUpdate is static and set on the background thread, then read in onPostExecute; a
            // second task starting in between would redirect this result to its row.
            if (newFind()) {
                success = true;

            } else {
                success = false;

            }

            return success;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            mProgressDialog = ProgressDialog.show(BusArrivingTime.this, "",
                    "Loading...", true, false);

        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (result == false) {
                Toast.makeText(getApplicationContext(), "BAT Service Unavailable",
                        Toast.LENGTH_SHORT).show();
            } else {

                // At midnight the load and feature slots are cleared, so getView falls back to
                // transparent icons for that row.
                if(Global.isMidnightHour){
                    nextBusMins[lvToUpdate] = "Not Operating Now";
                    subsequentBusMins[lvToUpdate] = "Next: Not Operating Now";
                    nextBusLoad[lvToUpdate] = "";
                    subsequentBusLoad[lvToUpdate] = "";
                    nextBusFeature[lvToUpdate] = "";
                    subsequentBusFeature[lvToUpdate] = "";
                    list.invalidateViews();
                }
                else {

                    // Values come from the shared fields that newFind filled during this task's
                    // background step.
                    nextBusMins[lvToUpdate] = nextbus;
                    subsequentBusMins[lvToUpdate] = "Next: " + subsequentbus;
                    nextBusLoad[lvToUpdate] = nextbusload;
                    nextBusFeature[lvToUpdate] = nextbusfeature;
                    subsequentBusLoad[lvToUpdate] = subsequentbusload;
                    subsequentBusFeature[lvToUpdate] = subsequentbusfeature;

                    list.invalidateViews();


                }

            }

        }
    }

    /**
     * Binds each entry of busNumbers to one row and reads that row's time, load and feature text
     * from the parallel arrays at the same position.
     */
    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int resource,
                         ArrayList<String> busNumbers) {
            super(context, resource, busNumbers);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            ImageView imgRefresh;
            TextView txtBusNumber;
            TextView txtNextBus;
            TextView txtSubsequentBus;
            ImageView imgNextBusLoad;
            ImageView imgNextBusFeature;
            ImageView imgSubsequentBusLoad;
            ImageView imgSubsequentBusFeature;

            // A new row is inflated once and its child views are cached in a ViewHolder tag;
            // recycled rows reuse that holder and skip the findViewById lookups.
            if(rowView == null){

                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.listview_linear, parent, false);

                imgRefresh = (ImageView) rowView.findViewById(R.id.imgRefresh);
                txtBusNumber = (TextView) rowView.findViewById(R.id.txtBusNumber);
                txtNextBus = (TextView) rowView.findViewById(R.id.txtNextBus);
                txtSubsequentBus = (TextView) rowView.findViewById(R.id.txtSubsequentBus);
                imgNextBusLoad = (ImageView) rowView.findViewById(R.id.ivNextBusLoad);
                imgNextBusFeature = (ImageView) rowView.findViewById(R.id.ivNextBusFeature);
                imgSubsequentBusLoad = (ImageView) rowView.findViewById(R.id.ivSubsequentBusLoad);
                imgSubsequentBusFeature = (ImageView) rowView.findViewById(R.id.ivSubsequentBusFeature);

                ViewHolder viewHolder = new ViewHolder(imgRefresh, txtBusNumber, txtNextBus, txtSubsequentBus,
                        imgNextBusLoad, imgNextBusFeature, imgSubsequentBusLoad, imgSubsequentBusFeature);
                rowView.setTag(viewHolder);

            }

            // fill data
            else{
                // Every row reaching this branch was created above, so its tag is always a
                // ViewHolder.
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                imgRefresh = viewHolder.imgRefresh;
                txtBusNumber = viewHolder.txtBusNumber;
                txtNextBus = viewHolder.txtNextBus;
                txtSubsequentBus = viewHolder.txtSubsequentBus;
                imgNextBusLoad = viewHolder.imgNextBusLoad;
                imgNextBusFeature = viewHolder.imgNextBusFeature;
                imgSubsequentBusLoad = viewHolder.imgSubsequentBusLoad;
                imgSubsequentBusFeature = viewHolder.imgSubsequentBusFeature;
            }

            // Every view in the row is set on each bind, because a recycled row still shows the
            // previous row's content.
            txtBusNumber.setText(busNumbers.get(position).toString());
            txtNextBus.setText(nextBusMins[position]);
            txtSubsequentBus.setText(subsequentBusMins[position]);

            // NextBus Load
            if(nextBusLoad[position].toLowerCase().equals("seats available")) {
                // Matching is case-insensitive through toLowerCase: "Seats Available" gives green,
                // "Standing Available" amber, "Limited Standing" red. Any other text, including
                // "", clears the icon, which stops a recycled row from keeping an old image.
                imgNextBusLoad.setImageResource(R.drawable.bat_green);
            }
            else if(nextBusLoad[position].toLowerCase().equals("standing available")) {
                imgNextBusLoad.setImageResource(R.drawable.bat_amber);
            }
            else if(nextBusLoad[position].toLowerCase().equals("limited standing")) {
                imgNextBusLoad.setImageResource(R.drawable.bat_red);
            }
            else {
                imgNextBusLoad.setImageResource(android.R.color.transparent);
            }

            // NextBus Feature
            if(nextBusFeature[position].toLowerCase().equals("wab")) {
                // Only the feature text "wab", in any case, shows the wheelchair icon.
                imgNextBusFeature.setImageResource(R.drawable.icon_wheelchair);
            }
            else {
                imgNextBusFeature.setImageResource(android.R.color.transparent);
            }

            // SubsequentBus Load
            if(subsequentBusLoad[position].toLowerCase().equals("seats available")) {
                // Uses the same load-to-colour mapping as the next bus.
                imgSubsequentBusLoad.setImageResource(R.drawable.bat_green);
            }
            else if(subsequentBusLoad[position].toLowerCase().equals("standing available")) {
                imgSubsequentBusLoad.setImageResource(R.drawable.bat_amber);
            }
            else if(subsequentBusLoad[position].toLowerCase().equals("limited standing")) {
                imgSubsequentBusLoad.setImageResource(R.drawable.bat_red);
            }
            else {
                imgSubsequentBusLoad.setImageResource(android.R.color.transparent);
            }

            // SubsequentBus Feature
            if(subsequentBusFeature[position].toLowerCase().equals("wab")) {
                // Uses the same feature check as the next bus.
                imgSubsequentBusFeature.setImageResource(R.drawable.icon_wheelchair);
            }
            else {
                imgSubsequentBusFeature.setImageResource(android.R.color.transparent);
            }

            // A fresh listener is set on each bind so that it captures this row's position rather
            // than the one the recycled view last showed.
            imgRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    theGlobalBusNumber = busNumbers.get(position).toString();
                    // bus_service and agency_no are instance fields that the lookup reads on the
                    // background thread, so they must be set before execute.
                    bus_service = busNumbers.get(position);
                    agency_no = agency[position];
                    // The position passed here becomes lvToUpdate, which picks the array slots
                    // that onPostExecute writes.
                    new NewBatAsyncTask().execute(position);


                }
            });





            return rowView;
        }


    }
    
    /**
     * Holds one row's child views, stored as that row's tag by getView; all fields are final and
     * set only in the constructor.
     */
    public static class ViewHolder {

        public final ImageView imgRefresh;
        public final TextView txtBusNumber;
        public final TextView txtNextBus;
        public final TextView txtSubsequentBus;
        public final ImageView imgNextBusLoad;
        public final ImageView imgNextBusFeature;
        public final ImageView imgSubsequentBusLoad;
        public final ImageView imgSubsequentBusFeature;

        public ViewHolder(ImageView imgRefresh, TextView txtBusNumber, TextView txtNextBus, TextView txtSubsequentBus,
                ImageView imgNextBusLoad, ImageView imgNextBusFeature, ImageView imgSubsequentBusLoad, ImageView imgSubsequentBusFeature){

            this.imgRefresh = imgRefresh;
            this.txtBusNumber = txtBusNumber;
            this.txtNextBus = txtNextBus;
            this.txtSubsequentBus = txtSubsequentBus;
            this.imgNextBusLoad = imgNextBusLoad;
            this.imgNextBusFeature = imgNextBusFeature;
            this.imgSubsequentBusLoad = imgSubsequentBusLoad;
            this.imgSubsequentBusFeature = imgSubsequentBusFeature;


        }
    }

}
