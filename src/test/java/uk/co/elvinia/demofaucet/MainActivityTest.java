/*
 * Runs MainActivity through launch() and checks the screens it shows in R.id.mainContent. The
 * first test starts on the Earner fragment with a SIGN UP dialog on top. It then opens the side
 * pane before each choice and checks that picking an entry swaps the fragment and hides the pane.
 * The second test checks that the rate and community buttons each start a view intent for the
 * app's store page.
 */
package uk.co.elvinia.demofaucet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {

	/**
	 * Returns whatever fragment is attached to the mainContent container at the moment of the
	 * call. The checks call idle() before it because a fragment transaction committed by a click
	 * is not applied at once.
	 */
	private static Fragment shown(MainActivity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.mainContent);
	}

	@Test
	public void startShowsClaimScreenWithSignUpAndPaneSwitchesScreens() {
		MainActivity activity = launch();
		assertTrue(shown(activity) instanceof Earner);
		assertTrue(dialog().isShowing());
		assertEquals("SIGN UP", text(dialog().getWindow().getDecorView(), R.id.topic_title));
		dialog().dismiss();

		View pane = activity.findViewById(R.id.pane);
		// A different button id opens the pane before each choice (menu_by, then my_menu, then
		// news_menu), but only the first opening has its visibility checked.
		activity.findViewById(R.id.menu_by).performClick();
		assertEquals(View.VISIBLE, pane.getVisibility());
		activity.findViewById(R.id.pane_prices).performClick();
		idle();
		assertTrue(shown(activity) instanceof LivePrices);
		assertEquals(View.GONE, pane.getVisibility());

		activity.findViewById(R.id.my_menu).performClick();
		activity.findViewById(R.id.pane_news).performClick();
		idle();
		// The news and earner checks compare by identity with MainActivity's static fields, so
		// they pass only if the activity shows those same instances again. The prices check
		// accepts any LivePrices.
		assertTrue(shown(activity) == MainActivity.news);

		activity.findViewById(R.id.news_menu).performClick();
		activity.findViewById(R.id.pane_earner).performClick();
		idle();
		assertTrue(shown(activity) == MainActivity.earner);
	}

	@Test
	public void rateUsAndCommunityOpenTheMarket() {
		MainActivity activity = launch();
		activity.findViewById(R.id.rate_us).performClick();
		// getNextStartedActivity removes each intent as it returns it, so the later call sees only
		// the intent from the community click.
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=uk.co.elvinia.demofaucet", rate.getDataString());
		activity.findViewById(R.id.community).performClick();
		assertEquals("market://details?id=uk.co.elvinia.demofaucet", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
