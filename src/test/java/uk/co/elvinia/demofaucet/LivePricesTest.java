/*
 * Tests the prices screen, reached through the menu pane. Each price load writes the today, week
 * and month values to twentyfour.txt, seven.txt and thirty.txt. The chosen currency goes to
 * currency.txt and to the server, so a later open, even without a network, is expected to show the
 * saved currency with the cached prices.
 */
package uk.co.elvinia.demofaucet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LivePricesTest extends AppTestBase {

	private static MainActivity openPrices() {
		MainActivity activity = launch();
		// Launch opens a dialog first, which is dismissed so the menu can be tapped.
		dialog().dismiss();
		activity.findViewById(R.id.menu_by).performClick();
		activity.findViewById(R.id.pane_prices).performClick();
		idle();
		return activity;
	}

	private static String cached(MainActivity activity, String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	private static void assertShows(MainActivity activity, String today, String week, String month, String name) {
		View root = activity.getWindow().getDecorView();
		assertEquals(today, text(root, R.id.data));
		assertEquals(week, text(root, R.id.weekprice));
		assertEquals(month, text(root, R.id.monthprice));
		assertEquals(name, text(root, R.id.currency_name));
	}

	@Test
	public void loadsUsdPricesAndCachesThem() throws Exception {
		MainActivity activity = openPrices();
		assertShows(activity, "1 BTC = 64250.00", "63100.00", "60480.00", "US Dollar");
		assertEquals(View.GONE, activity.findViewById(R.id.waiting).getVisibility());
		assertEquals("64250.00", cached(activity, "twentyfour.txt"));
		assertEquals("63100.00", cached(activity, "seven.txt"));
		assertEquals("60480.00", cached(activity, "thirty.txt"));
	}

	@Test
	public void tappingACurrencyShowsSendsAndSavesIt() throws Exception {
		MainActivity activity = openPrices();
		TextView gbp = activity.findViewById(R.id.gbp);
		gbp.performClick();
		idle();
		assertShows(activity, "1 BTC = 50757.50", "49849.00", "47779.20", "Pound Sterling");
		// The chosen currency's text turns white, while the unselected usd returns to #B3EE3A.
		assertEquals(Color.WHITE, gbp.getCurrentTextColor());
		assertEquals(Color.parseColor("#B3EE3A"), ((TextView) activity.findViewById(R.id.usd)).getCurrentTextColor());
		assertEquals("GBP", server.currencies.get("34343"));
		assertEquals("GBP", cached(activity, "currency.txt"));
		assertEquals("50757.50", cached(activity, "twentyfour.txt"));

		MainActivity next = openPrices();
		assertEquals(Color.WHITE, ((TextView) next.findViewById(R.id.gbp)).getCurrentTextColor());
		assertShows(next, "1 BTC = 50757.50", "49849.00", "47779.20", "Pound Sterling");

		// With entry 15 removed from the server's prices, tapping jpy must cache an empty today
		// price rather than keep the old one.
		server.prices.remove(15);
		MainActivity withoutYen = openPrices();
		withoutYen.findViewById(R.id.jpy).performClick();
		idle();
		assertEquals("", cached(withoutYen, "twentyfour.txt"));
	}

	@Test
	public void withoutAConnectionTheCacheShows() {
		openPrices().findViewById(R.id.eur).performClick();
		idle();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes ConnectionDetector report offline and the server's prices
		// are emptied, so the EUR values shown can only come from the cache, along with a No
		// Internet Connection toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		server.prices = new JSONArray();
		MainActivity activity = openPrices();
		assertShows(activity, "1 BTC = 59110.00", "58052.00", "55641.60", "Euro");
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
	}
}
