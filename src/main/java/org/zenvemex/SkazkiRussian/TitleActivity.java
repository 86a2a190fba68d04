/*
 * Shows the title layout full screen with no title bar; clicking its button closes this screen and
 * opens the tales list with a zoom transition.
 */
package org.zenvemex.SkazkiRussian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

/**
 * Title screen opened by the splash; its button opens the tales list.
 */
public class TitleActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws when the content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.title);

		findViewById(R.id.button1).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Finishing before the start removes this screen from the back stack; starting
				// still works because finish only schedules the close.
				TitleActivity.this.finish();
				Intent intent = new Intent();
				intent.setClass(TitleActivity.this, Tales.class);
				TitleActivity.this.startActivity(intent);
				// Applies only to the start just made, so it must follow startActivity.
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
			}
		});
	}
}
