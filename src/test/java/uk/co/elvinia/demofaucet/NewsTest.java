/*
 * Checks the LazyAdapter rows behind the news screen. The first test reaches the news list through
 * the pane and reads one row of the three the app loaded, then waits for that row's image to
 * arrive. The second test builds an adapter directly from one-element arrays in "members" mode,
 * where rows carry an online label.
 */
package uk.co.elvinia.demofaucet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

public class NewsTest extends AppTestBase {

	@Test
	public void newsListShowsEachItemWithItsImage() throws Exception {
		MainActivity activity = launch();
		dialog().dismiss();
		activity.findViewById(R.id.menu_by).performClick();
		activity.findViewById(R.id.pane_news).performClick();
		idle();
		ListView list = activity.findViewById(R.id.news_list);
		ListAdapter adapter = list.getAdapter();
		// The count and row 1's values come from the news data the app loads. The expected
		// headline and date keep a space at each end, so trimming anywhere on the way would break
		// these checks.
		assertEquals(3, adapter.getCount());
		// A null convertView makes the adapter inflate a new row rather than reuse one.
		View row = adapter.getView(1, null, list);
		assertEquals(" Exchanges add faster withdrawals ", text(row, R.id.news_headline_one));
		assertEquals(" 2026-12-12 ", text(row, R.id.news_headline_date));
		assertEquals("2", text(row, R.id.profileid));
		// News rows hide the online holder. The members list in the next test shows it.
		assertEquals(View.GONE, row.findViewById(R.id.online_holder).getVisibility());
		ImageView image = row.findViewById(R.id.image);
		// The image is set later than the row is built, so the test waits until a 64-pixel-wide
		// bitmap is in place. A plain instanceof check alone could pass on a different bitmap
		// drawable set before it.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void rowsOfAnOnlineListShowTheOnlineLabel() {
		MainActivity activity = launch();
		// Each array holds a single entry, so the adapter has exactly one row, at position 0.
		LazyAdapter adapter = new LazyAdapter(activity, new String[] {"http://www.host-two.example/news/3.png"},
				new String[] {"Kim"}, new String[] {"Leeds"}, new String[] {"7"}, "members", new String[] {"ONLINE"});
		// This row is built with no parent view, unlike the news row above, which gets the list.
		View row = adapter.getView(0, null, null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.online_holder).getVisibility());
		assertEquals("ONLINE", text(row, R.id.online));
		assertEquals("Leeds", text(row, R.id.location));
	}
}
