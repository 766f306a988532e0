/*
 * Lets the user search for an address by typed text, lists the matches and hands the chosen one
 * back to the calling activity. onCreate loads an acronym table from the Acronym.txt asset and
 * wires up the keyboard search action and the row tap handler. Each search runs as MyAsyncTask.
 * onPreExecute reads the query and expands an acronym into Global.search. doInBackground calls
 * find, which queries the web service and fills the shared Global.roads list. onPostExecute
 * formats the results into display strings in items, and populate rebinds the list to them.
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
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SearchAddress extends Activity {
    /**
     * The search field; its text is copied into Global.search in onPreExecute, not as the user
     * types.
     */
    EditText name;
    private ProgressDialog mProgressDialog;
    private String postalcode_pass;
    private ArrayList<String> no_data = new ArrayList<String>();

    private static SessionManagement session;
    /**
     * acronym and fullname are parallel lists filled from Acronym.txt, where index i of one pairs
     * with index i of the other. Being static, they outlive the activity, and each onCreate
     * appends the file's lines to them again.
     */
    private static ArrayList<String> acronym=new ArrayList<String>();
    private static ArrayList<String> fullname=new ArrayList<String>();

    private ListView list;
    String stringHistory, stringHistoryArray[] = new String[20], stringHistoryPostalCode = "", stringHistoryPostalCodeArray[] = new String[20];
    /**
     * searchFailIncrement counts the retries find has made after empty responses; it is reset to 0
     * before each search so every search gets the full retry allowance.
     */
    private int searchFailIncrement = 0, numberOfValidItems = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, and the custom title layout is
        // applied only when the feature was granted.
        boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_search_address);
        if (customTitleSupported)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                    R.layout.mytitle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only the later of these two orientation requests stays in effect.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

        TextView title_name = (TextView) findViewById(R.id.application_title);
        title_name.setTypeface(font);
        title_name.setText("Search Location");

        // Each line is split on commas and only the first two pieces are kept, so "ABC,Some Name"
        // adds ABC to acronym and Some Name to fullname. A line without a comma throws on
        // piece[1], which stops reading; lines read before it stay loaded and the error only goes
        // to stderr.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("Acronym.txt")))) {
            String text = "";
            while ((text = in.readLine()) != null) {
                String piece[] = text.split(",");

                acronym.add(piece[0]);
                fullname.add(piece[1]);
            }
        } catch (Exception e) {
            System.err.println("Error: " + e.getMessage());
        }

        TextView destination = (TextView) findViewById(R.id.search_descrip);
        destination.setTypeface(font, Typeface.BOLD);

        name = (EditText) findViewById(R.id.txtfind);
        name.setTypeface(font);
        name.setHint("E.g. 068897 (Postal Code)");
        // Global.search is read again from this field in onPreExecute before each search, so this
        // value is not what gets searched.
        Global.search = name.getText().toString();

        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning true consumes it, and
                // false leaves other actions to default handling. Queries under 3 characters get a
                // dialog instead of a search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (name.getText().length() > 2)
                        new MyAsyncTask().execute(1);
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SearchAddress.this);
                        builder.setTitle("Sorry");
                        builder.setMessage("Please enter at least 3 or more characters");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();
                    }
                    return true;
                }
                return false;
            }
        });

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        list = (ListView) findViewById(R.id.list121);
        list.setPadding(10, 10, 10, 10);
        // The list stays hidden until a search succeeds; onPostExecute makes it visible.
        list.setVisibility(View.INVISIBLE);

        // The first adapter is bound to the still-empty items list.
        list.setAdapter(new MyAdapter(this, R.layout.listview, items));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("SearchLocation", list.getItemAtPosition(position).toString());

                // A row reading "current location" (trimmed, any case) returns only its text. Any
                // other row uses its position as an index into Global.roads. That works because
                // onPostExecute builds row i from Global.roads.get(i), in order.
                if (!list.getItemAtPosition(position).toString().trim().equalsIgnoreCase("current location")) { // If it is not current location
                    String postalcode = Global.roads.get(position).postalcode;
                    // lonlat is "longitude,latitude", e.g. "103.85,1.29", taken from the picked
                    // result.
                    String lonlat = Global.roads.get(position).longitude + "," + Global.roads.get(position).latitude;
                    Global.roadEnd = Global.roads.get(position);

                    intent.putExtra("lonlat", lonlat);
                }
                // The caller receives RESULT_OK with the row text under "SearchLocation" and, for
                // a real result, the coordinates under "lonlat".
                setResult(RESULT_OK, intent);

                finish();
            }
        });
        searchFailIncrement = 0;
    }

    /**
     * Runs one search. Setup happens on the main thread, the network call and parsing on a
     * background thread, and the list rebuild back on the main thread. The Boolean result is true
     * only when find saw a "success" status.
     */
    class MyAsyncTask extends AsyncTask<Integer, String, Boolean> {
        @Override
        protected Boolean doInBackground(Integer... arg0) {
            // An empty query skips the request and returns false, which leads to the "Search
            // failed!" dialog.
            if (Global.search.length() > 0) { // not empty
                Global.roads.clear();
                searchFailIncrement = 0;

                // find both clears and refills Global.roads from this background thread, and
                // onPostExecute reads it afterwards.
                if (find("https://map.geosearch.example/webservice/webservice.client.php?", Global.search)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs on the main thread before doInBackground. That is why the query is read from the
         * view here rather than in the background.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            items.clear();
            // The list's adapter reads items, so it is told of the change.
            ((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Hides the keyboard through the focused view's window token, so a view must hold
            // focus when the search starts.
            imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            Global.search = ((EditText) findViewById(R.id.txtfind)).getText().toString();
            // replace a known acronym with its full name
            for (int i = 0; i < fullname.size(); i++) {
                // Only a whole-query match counts, ignoring case. For example, "abc" matching
                // acronym "ABC" becomes its fullname. The loop does not stop, so the last matching
                // entry wins.
                if (acronym.get(i).toLowerCase().equalsIgnoreCase(Global.search)) {
                    Global.search = fullname.get(i);
                }
            }

            // An indeterminate progress dialog that cannot be cancelled; it is dismissed at the
            // end of onPostExecute.
            mProgressDialog = ProgressDialog.show(SearchAddress.this, "", "Searching...", true, false);
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // items is rebuilt from scratch out of Global.roads on every result.
            items.clear();

            if (result) {
                if (Global.roads.size() > 0) {

                    // With more than 11 results only the first 11 become rows; otherwise all of
                    // them do. Both branches format each result the same way.
                    if (Global.roads.size() > 11) {
                        for (int i = 0; i < 11; i++) {
                            String blk = Global.roads.get(i).blkid;
                            String roadname = Global.roads.get(i).roadname;
                            String building = Global.roads.get(i).buildingname;
                            String postalcode = Global.roads.get(i).postalcode;

                            String strBlk = "";

                            // A block of "0" means no block prefix; any other value, such as "12",
                            // becomes "12 ".
                            if (blk.equals("0"))
                                strBlk = "";
                            else
                                strBlk = blk + " ";

                            String strRoadName = "";
                            // Names of one character or less are left out. Otherwise each
                            // whitespace-separated word keeps its first letter as given and
                            // lowercases everything after it. Leading non-letters stay, so "12A"
                            // is unchanged and "ORCHARD" becomes "Orchard". The last word gets a
                            // trailing comma.
                            if (roadname.length() > 1) {
                                String words[] = roadname.split("\\s+");
                                for (int j = 0; j < words.length; j++) {
                                    for (int k = 0; k < words[j].length(); k++) {
                                        if (!(Character.isLetter(words[j].charAt(k))))
                                            continue;
                                        else {
                                            // The found letter itself is not uppercased, so an
                                            // all-lowercase word stays lowercase.
                                            words[j] = words[j].substring(0, k) + words[j].charAt(k) + words[j].substring(k + 1).toLowerCase();
                                            break;
                                        }
                                    }
                                    if (j == words.length - 1)
                                        strRoadName += words[j] + ",";
                                    else
                                        strRoadName += words[j] + " ";
                                }
                            }

                            String strBuilding = "";
                            if (building.length() > 1) {
                                String words[] = building.split("\\s+");
                                for (int j = 0; j < words.length; j++) {
                                    for (int k = 0; k < words[j].length(); k++) {
                                        if (!(Character.isLetter(words[j].charAt(k))))
                                            continue;
                                        else {
                                            words[j] = words[j].substring(0, k) + words[j].charAt(k) + words[j].substring(k + 1).toLowerCase();
                                            break;
                                        }
                                    }

                                    // A word that matches an entry of Global.standard_words_DB,
                                    // ignoring case, is replaced by that entry's exact spelling.
                                    // The first matching entry wins.
                                    for (int b = 0; b < Global.standard_words_DB.length; b++) // Type casing
                                        if (words[j].equalsIgnoreCase(Global.standard_words_DB[b])) {
                                            words[j] = Global.standard_words_DB[b];
                                            break;
                                        }

                                    if (j == words.length - 1)
                                        strBuilding += words[j] + ",";
                                    else
                                        strBuilding += words[j] + " ";
                                }
                            }

                            // Address
                            String address = strBlk + strRoadName + " " + strBuilding + " Singapore " + postalcode;
                            if (address.length() < 50)
                                address += "\n";
                            // For example, block "12", road "ORCHARD ROAD", an empty building and
                            // postal code "123456" give the row "12 Orchard Road,  Singapore
                            // 123456". trim removes only the ends, so inner double spaces remain.
                            items.add(address.trim());
                        }

                    } else {
                        // Same per-word formatting as the branch above, applied to every result.
                        for (int i = 0; i < Global.roads.size(); i++) {
                            String blk = Global.roads.get(i).blkid;
                            String roadname = Global.roads.get(i).roadname;
                            String building = Global.roads.get(i).buildingname;
                            String postalcode = Global.roads.get(i).postalcode;
                            String strBlk = "";

                            if (blk.equals("0"))
                                strBlk = "";
                            else
                                strBlk = blk + " ";

                            String strRoadName = "";
                            if (roadname.length() > 1) {
                                String words[] = roadname.split("\\s+");
                                for (int j = 0; j < words.length; j++) {
                                    for (int k = 0; k < words[j].length(); k++) {
                                        if (!(Character.isLetter(words[j].charAt(k))))
                                            continue;
                                        else {
                                            words[j] = words[j].substring(0, k) + words[j].charAt(k) + words[j].substring(k + 1).toLowerCase();
                                            break;
                                        }
                                    }

                                    if (j == words.length - 1)
                                        strRoadName += words[j] + ",";
                                    else
                                        strRoadName += words[j] + " ";
                                }
                            }

                            String strBuilding = "";

                            if (building.length() > 1) {
                                String words[] = building.split("\\s+");
                                for (int j = 0; j < words.length; j++) {
                                    for (int k = 0; k < words[j].length(); k++) {
                                        if (!(Character.isLetter(words[j].charAt(k))))
                                            continue;
                                        else {
                                            words[j] = words[j].substring(0, k) + words[j].charAt(k) + words[j].substring(k + 1).toLowerCase();
                                            break;
                                        }
                                    }

                                    for (int b = 0; b < Global.standard_words_DB.length; b++) // Type casing
                                        if (words[j].equalsIgnoreCase(Global.standard_words_DB[b])) {
                                            words[j] = Global.standard_words_DB[b];
                                            break;
                                        }

                                    if (j == words.length - 1)
                                        strBuilding += words[j] + ",";
                                    else
                                        strBuilding += words[j] + " ";
                                }
                            }

                            String address = strBlk + strRoadName + " " + strBuilding + " Singapore " + postalcode;
                            if (address.length() < 50)
                                address += "\n";
                            items.add(address.trim());
                        }
                    }
                } else {
                    // A success with no Results elements shows this message; the list is still
                    // made visible, with no rows.
                    AlertDialog alertDialog = new AlertDialog.Builder(SearchAddress.this).create();
                    alertDialog.setMessage("Your search returned 0 results");
                    alertDialog.show();
                }

                list.setVisibility(View.VISIBLE);
            } else {
                // Reached when find returned false: an exception, a non-success status, an empty
                // query or exhausted retries.
                AlertDialog alertDialog = new AlertDialog.Builder(SearchAddress.this).create();
                alertDialog.setMessage("Search failed! Please try again");
                alertDialog.show();
            }

            // populate runs on every outcome, so the list always reflects the freshly rebuilt
            // items, even when it is empty.
            populate();
            list.setPadding(10, 10, 10, 10);

            // The progress dialog closes only after the list has been rebound.
            mProgressDialog.dismiss();

        }
    }

    /**
     * Display strings for the list; row i corresponds to Global.roads index i.
     */
    private ArrayList<String> items = new ArrayList();
    private int listnum = 0;

    /**
     * Rebinds the list to a new adapter over items, records the row count, and registers the list
     * so a long press asks the activity for a context menu.
     */
    private void populate() {

        list = (ListView) findViewById(R.id.list121);

        numberOfValidItems = items.size();

        list.setAdapter(new MyAdapter(this, R.layout.listview, items));
        registerForContextMenu(list);

        listnum = 1;
    }

    public class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int textViewResourceId, ArrayList<String> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Applies the asset font to each row. The cast requires the row layout to be a TextView,
         * and the font is loaded from assets on every call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            Typeface font = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");

            TextView tv = ((TextView) view);
            tv.setTypeface(font);

            return view;
        }
    }

    /**
     * Takes a View so it can be bound as a click handler from the layout. It starts a search
     * without the 3-character check that the keyboard action applies.
     */
    public void listResult(View arg0) {
        new MyAsyncTask().execute(1);
    }

    protected Boolean doInBackground(Integer... arg0) {
        if (Global.search.length() > 0) {
            Global.roads.clear();

            if (find("https://map.geosearch.example/webservice/webservice.client.php?", Global.search)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches results for keywords and fills Global.roads. Returns true only on a "success" status.
     * Returns false on any exception, on a non-success status, or once the retries run out.
     */
    private boolean find(String baseurl, String keywords) {
        try {
            String response = "";

            // The keyword is XML-escaped for the keywords element, then percent-encoded.
            String params = "params=%3Csvctype%3Eaddress_search%3C/svctype%3E%3Ckeywords%3E"
                    + XMLfunctions.paramText(keywords) + "%3C/keywords%3E";

            // The params value is a percent-encoded XML fragment,
            // <svctype>address_search</svctype><keywords>…</keywords>, sent as a GET query.
            String url = baseurl + params;
            response = Http.executeHttpGet(url);
            // A blank response retries by calling find again, at most Global.MAX_RETRIES times
            // through the shared counter. With a limit of 3 that is 4 requests in all. Once the
            // limit is hit, the counter is reset and false passes back up through each level.
            if (response.trim().equals("")) { // string is empty, retry
                if (searchFailIncrement < Global.MAX_RETRIES) {
                    searchFailIncrement++;
                    if (find(baseurl, keywords))
                        return true;
                } else
                    searchFailIncrement = 0;
            } else {
                // Only the first requestStatus element is checked. If it is missing, item(0) is
                // null, and the resulting exception makes find return false.
                Document doc = XMLfunctions.XMLfromString(response);

                NodeList nodes = doc.getElementsByTagName("requestStatus");
                String status = nodes.item(0).getTextContent();

                if (status.equalsIgnoreCase("success")) {
                    NodeList results = doc.getElementsByTagName("Results");
                    // Each Results element is read by child position: search ID, block, road,
                    // building, postal code, longitude, latitude. DOM positions count every child
                    // node, including text nodes, so the response layout must match this order
                    // exactly.
                    for (int m = 0; m < results.getLength(); m++) {

                        String searchID = results.item(m).getChildNodes().item(0).getTextContent();
                        String blkid = results.item(m).getChildNodes().item(1).getTextContent();
                        String roadname = results.item(m).getChildNodes().item(2).getTextContent();
                        String building = results.item(m).getChildNodes().item(3).getTextContent();
                        String postalcode = results.item(m).getChildNodes().item(4).getTextContent();
                        String lng = results.item(m).getChildNodes().item(5).getTextContent();
                        String lat = results.item(m).getChildNodes().item(6).getTextContent();

                        LocationFinder location = new LocationFinder();

                        location.setSearchID(searchID);
                        location.setBlkid(blkid);
                        location.setRoadname(roadname);
                        location.setBuildingname(building);
                        location.setPostalcode(postalcode);
                        location.setLongitude(lng);
                        location.setLatitude(lat);
                        // Global.roads was cleared before the request and m counts up from 0, so
                        // inserting at m appends in response order.
                        Global.roads.add(m, location);
                        postalcode_pass = postalcode;
                    }
                    // Success holds even with zero Results; onPostExecute then reports 0 results.
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
