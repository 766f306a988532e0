/*
 * Activity that only sets the h2gmain layout as its content, with no other behavior.
 */
package v3.h2g;

import android.app.Activity;
import android.os.Bundle;

public class DummyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.h2gmain);
	}
}
