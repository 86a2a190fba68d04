package org.zenvemex.SkazkiRussian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tales list: three titles with their pictures under the header; a pick opens that tale's reader; Back opens the title screen. */
@RunWith(RobolectricTestRunner.class)
public class TalesTest {

	/** Picks row i of a new tales list as a user would and gives the intent of the reader it opens. */
	static Intent pick(int i) {
		Tales tales = Robolectric.setupActivity(Tales.class);
		shadowOf(tales.listView).populateItems();
		tales.listView.performItemClick(tales.listView.getChildAt(i), i, i);
		return MainActivityTest.opened(tales, SingleTale.class);
	}

	@Test
	public void listsThreeTitlesAndEachPickOpensItsTale() {
		Tales tales = Robolectric.setupActivity(Tales.class);
		assertEquals("Сказки", ((TextView) tales.findViewById(R.id.textView1)).getText().toString());
		ListView list = tales.listView;
		String[] titles = { "Репка", "Колобок", "Курочка Ряба" };
		int[] pictures = { R.drawable.repka, R.drawable.kolobok, R.drawable.kurochka };
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString());
			assertEquals(pictures[i], shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
			assertEquals("skazka" + (i + 1), pick(i).getStringExtra("name"));
		}
	}

	@Test
	public void backOpensTitleScreen() {
		Tales tales = Robolectric.setupActivity(Tales.class);
		tales.onBackPressed();
		MainActivityTest.opened(tales, TitleActivity.class);
	}
}
