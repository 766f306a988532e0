/*
 * Shows the app's info screen: a custom title bar, a shared font, and a version line read from a
 * string resource. It also sets up a feedback button. When pressed, the button builds an email
 * intent whose HTML body already lists the device name, Android release and app version, plus
 * blank fields for the user to fill in. getDeviceName and capitalize build the readable device
 * name used in that body.
 */
package v3.h2g;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Info extends Activity {
	/**
	 * Kept as a field so the click listener set in onCreate is attached to the same button that
	 * the layout inflated.
	 */
	protected Button feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView. It returns whether the custom title
		// is allowed, and only then is the title layout installed.
		boolean custom_title = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_info);
		if (custom_title) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.mytitle);
		}
		// One font is loaded from assets and reused for the title, description, version line and
		// button.
		Typeface font = Typeface.createFromAsset(getAssets(),
				"font/helvetica.ttf");
		TextView title = (TextView) findViewById(R.id.application_title);
		title.setTypeface(font);
		title.setText("Info");
		setTitle("Info");
		// The screen is locked to portrait whatever the device orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TextView description = (TextView) findViewById(R.id.textView1);
		TextView version = (TextView) findViewById(R.id.TextView01);
		description.setTypeface(font, Typeface.ITALIC);
		version.setTypeface(font);
		// The version number comes from the same string resource that the feedback email reports,
		// so both always show the same value.
		version.setText("How2Go Version "
				+ getResources().getString(R.string.update_version_name));
		feedback = (Button) findViewById(R.id.feedback);
		feedback.setTypeface(font);
		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND);
                // The text/html type lets mail apps treat the body below as formatted text.
                send.setType("text/html");
                send.putExtra(Intent.EXTRA_SUBJECT, "H2G Feedback");
                // EXTRA_EMAIL expects an array of recipient addresses, even for a single
                // recipient.
                send.putExtra(Intent.EXTRA_EMAIL,
                        new String[] { "feedback@northwind.example" });

                // The device details are read again on every click rather than once in onCreate.
                String phone_model = "<br>- Phone model : " + getDeviceName();
                String phone_version = "<br>- Android version : "
                        + Build.VERSION.RELEASE;
                String app_version = "<br>- App version : "
                        + getResources()
                        .getString(R.string.update_version_name);

                // Html.fromHtml turns the markup into styled text, so br tags become line breaks.
                // The labels after the app version are left empty for the user to complete.
                send.putExtra(
                        Intent.EXTRA_TEXT,
                        Html.fromHtml("<p>"
                                + "Northwind would like to take this opportunity to thank you for using H2G!"
                                + "<br>"
                                + "Rest assured that your valuable feedback will definitely help us in making further and better improvements to the App. :)</p>"
                                + "<p>"
                                + "To better assist you, please provide the following details:"
                                + "<br>" + phone_model + phone_version
                                + app_version + "<br>"
                                + "- Boarding point : " + "</br><br>"
                                + "- Alighting point : " + "</br><br>"
                                + "- Search request time : " + "</br><br>"
                                + "- Other information : " + "</br><br>"
                                + "<br>")

                );
                // The chooser asks the user which app sends the message each time, instead of
                // using a remembered default.
                startActivity(Intent.createChooser(send, "Email:"));
			}
		});
	}
	/**
	 * Builds a readable device name from the build constants. For example, manufacturer "abc" with
	 * model "X1" gives "Abc X1", while model "ABC X1" starts with manufacturer "ABC" and gives
	 * just "ABC X1". The prefix check is case-sensitive, so "abc" and "ABC X1" would still give
	 * "Abc ABC X1".
	 */
	public String getDeviceName() {
	    String manufacturer = Build.MANUFACTURER;
	    String model = Build.MODEL;
	    if (model.startsWith(manufacturer)) {
	        return capitalize(model);
	    } else {
	        return capitalize(manufacturer) + " " + model;
	    }
	}
	/**
	 * Upper-cases only the first character and leaves the rest as given, so "abc def" becomes "Abc
	 * def". Null or empty input yields "".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    // A string that already starts in upper case is returned unchanged.
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
}
