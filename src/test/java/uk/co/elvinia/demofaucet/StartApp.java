package uk.co.elvinia.demofaucet;

import android.app.Dialog;

import org.junit.Test;

/** The start: launches the app against the stand-in server and prints what the screen shows. */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity activity = launch();
		System.out.println("== Screen ==\n" + texts(activity.getWindow().getDecorView()));
		Dialog dialog = dialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== Dialog ==\n" + texts(dialog.getWindow().getDecorView()));
		}
	}
}
