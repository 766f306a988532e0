package v3.h2g;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the saved bookmark names. Tapping a name shows the route saved under it, which is kept as
 * HTML at the same index of Global.bookmark_content.
 */
public class Bookmark extends ListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Bookmark");
		setListAdapter(new ArrayAdapter<String>(this, R.layout.listview, Global.bookmark_items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		new AlertDialog.Builder(Bookmark.this)
				.setTitle(Global.bookmark_items.get(position))
				.setMessage(Html.fromHtml(Global.bookmark_content.get(position)))
				.setPositiveButton("Ok", null).show();
	}
}
