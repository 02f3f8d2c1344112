/*
 * Hosts the app's screens in mainContent, starting with the Earner fragment, plus a menu pane that
 * fragments open through the static openPane. A tap on a pane entry swaps the screen and hides the
 * pane again. The earner and news fragments live in static fields and are reused on every tap,
 * while LivePrices is built anew each time.
 */
package uk.co.elvinia.demofaucet;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.vungle.publisher.VunglePub;

/**
 * The launcher: the claim screen in mainContent, and a menu pane that puts the claim, prices or
 * news screen there.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	public static Earner earner;
	public static News news;
	public static VunglePub vunglePub = new VunglePub();
	public static String currentFragment = "";
	public static boolean dropperLoaded;
	public static boolean newsLoaded;
	private static View pane;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pane = findViewById(R.id.pane);
		findViewById(R.id.pane_earner).setOnClickListener(this);
		findViewById(R.id.pane_prices).setOnClickListener(this);
		findViewById(R.id.pane_news).setOnClickListener(this);
		earner = new Earner();
		news = new News();
		getFragmentManager().beginTransaction().add(R.id.mainContent, earner).commit();
	}

	/**
	 * Needs onCreate to have run first; pane is static and holds the view of the most recently
	 * created activity.
	 */
	public static void openPane() {
		pane.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pane_earner:
			showFragment(earner);
			break;
		case R.id.pane_prices:
			showFragment(new LivePrices());
			break;
		case R.id.pane_news:
			showFragment(news);
			break;
		default:
			break;
		}
	}

	private void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.mainContent, fragment).commit();
		pane.setVisibility(View.GONE);
	}
}
