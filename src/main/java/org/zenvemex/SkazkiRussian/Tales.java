/*
 * Shows a full-screen list of three tales, each row pairing a title with a picture picked by
 * screen size. onCreate wires the views and a click handler, TaleFill builds the row maps and
 * ListFill binds them to the list. Tapping a row maps its title back to the file entry at the same
 * index and opens SingleTale with it. The file, title and photo arrays are all read through
 * getTaleEntry by a shared column index, so they must stay aligned.
 */
package org.zenvemex.SkazkiRussian;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Tales extends Activity {

	/**
	 * Map keys shared by TaleFill's row maps and the SimpleAdapter's from-array; the keys bind to
	 * text1 and imageView1.
	 */
	private final static String BOOKKEY = "bookname";
	private final static String IMGKEY = "iconfromraw";

	ListView listView;
	ArrayList<HashMap<String, Object>> myBooks;
	SimpleAdapter adapter;
	RelativeLayout Relback;
	ImageView BackImage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, so this call has to stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.tales);

		listView = (ListView) findViewById(R.id.list);

		TextView title = (TextView) findViewById(R.id.textView1);

		Relback = (RelativeLayout) findViewById(R.id.relativeLayout5);
		BackImage = (ImageView) findViewById(R.id.imageView3);

		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The row's visible title is the only link back to its data, so it is matched
				// against the title array below.
				TextView tv = (TextView) v.findViewById(R.id.text1);
				String key = tv.getText().toString();
				String val = null;

				// Scans the same three columns TaleFill built; the last title match wins and val
				// stays null if none matches.
				for (int i = 0; i <= 2; i++) {
					if (getTaleEntry(1, i).equals(key)) {
						val = getTaleEntry(0, i);
					}
				}
				// Finishing first keeps this list off the back stack, so back from SingleTale does
				// not return here.
				Tales.this.finish();
				Log.w("ffff", val);
				Intent intent = new Intent();
				intent.setClass(Tales.this, SingleTale.class);
				// SingleTale receives the file-array entry, not the title, under the "name" extra.
				intent.putExtra("name", val);
				Tales.this.startActivity(intent);
				overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);

			}
		});
		title.setText(R.string.titletales);
		TaleFill();
	}

	private void TaleFill() {
		myBooks = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i <= 2; i++) {
			HashMap<String, Object> book = new HashMap<String, Object>();

			book.put(BOOKKEY, getTaleEntry(1, i));
			// Large screens and the final else branch append "600" to the photo name, so a photo
			// entry "fox" resolves drawable "fox600", while normal and small screens use "fox".
			// getIdentifier yields 0 when no such drawable exists.
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				Log.w("ffff", "large");
				book.put(
						IMGKEY,
						getResources().getIdentifier(
								getTaleEntry(2, i)
										+ "600", "drawable",
								getPackageName()));
			}

			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
				Log.w("ffff", "normal");
				book.put(
						IMGKEY,
						getResources().getIdentifier(
								getTaleEntry(2, i), "drawable",
								getPackageName()));
			}
			else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
			{
				Log.w("ffff", "small");
				book.put(
						IMGKEY,
						getResources().getIdentifier(
								getTaleEntry(2, i), "drawable",
								getPackageName()));
			}
			else {
				Log.w("ffff", "xlarge");
				book.put(
						IMGKEY,
						getResources().getIdentifier(
								getTaleEntry(2, i)
										+ "600", "drawable",
								getPackageName()));
			}
			myBooks.add(book);

		}
		adapter = new SimpleAdapter(this, myBooks, R.layout.list,
				new String[] { BOOKKEY, IMGKEY }, new int[] { R.id.text1, R.id.imageView1 });
		ListFill();
	}

	private void ListFill() {
		// Single choice mode and clickability make rows deliver taps to the listener set in
		// onCreate.
		listView.setAdapter(adapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setClickable(true);
	}

	/**
	 * Row picks the array: 0 is files, 1 is titles, 2 is photos. Any bad index or lookup gives
	 * "" instead of throwing.
	 */
	private String getTaleEntry(int row, int col) {
		try {
			String[][] stringArray = new String[][] {
					getResources().getStringArray(R.array.SkazkaFile),
					getResources().getStringArray(R.array.SkazkaTitle),
					getResources().getStringArray(R.array.SkazkaFoto), };
			return stringArray[row][col];
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back opens TitleActivity explicitly instead of relying on the back stack, since the
		// screens finish themselves when switching.
		this.finish();
		Intent intent = new Intent();
		intent.setClass(Tales.this, TitleActivity.class);
		Tales.this.startActivity(intent);
		overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
	}
}
