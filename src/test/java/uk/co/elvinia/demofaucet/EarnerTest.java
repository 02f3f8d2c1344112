/*
 * Tests the claim screen end to end. Each test signs a user up through the dialogs, relaunches
 * MainActivity, and checks views, toasts, files in the app's files directory and the
 * FaucetServer's records. The server's down flag and message field steer the failure, maintenance,
 * new-version and notice paths. The first user registered in a test is expected to get uid "1".
 * AsyncTasks run inline and the main looper is idled after each click, so the asserts can read
 * results as soon as idle returns.
 */
package uk.co.elvinia.demofaucet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.FaucetServer;

public class EarnerTest extends AppTestBase {

	private static String file(MainActivity activity, String name) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), name).toPath()));
	}

	/** A new install: the app's files are gone, the stand-in keeps its users. */
	private static MainActivity launchFresh() {
		// Only the app's files are cleared; the server keeps the earlier sign-up for the rest of
		// the test, so the app must log in or sign up again.
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		for (File f : files.listFiles()) {
			f.delete();
		}
		return launch();
	}

	private FaucetServer.User firstUser() {
		return server.users.get("1");
	}

	@Test
	public void signUpSavesTheUidAndLoadsTheBalanceAndCaptcha() throws Exception {
		MainActivity activity = signUp("alice1", "secret");
		assertEquals("alice1", firstUser().name);
		assertEquals("1", file(activity, "uid.txt"));
		// A new user's balance is zero, shown padded to nine digits.
		assertEquals("000000000", text(activity.getWindow().getDecorView(), R.id.satoshi_value));
		WebView web = activity.findViewById(R.id.web);
		assertEquals("http://www.faucet-server.example/fct/solvertest.php", shadowOf(web).getLastLoadedUrl());

		// The pattern allows 29:50 to 29:59, so after 4 s of looper time the countdown is expected
		// to have started just under 30:00.
		advance(4000);
		View timer = activity.findViewById(R.id.textView1);
		assertEquals(View.VISIBLE, timer.getVisibility());
		assertTrue(text(timer, R.id.textView1).matches("29:5\\d"));

		// The captcha is solved by calling performClick on the web view's "login" JavaScript
		// interface by reflection, as the page's script would; the collector only becomes visible
		// after that, so waitFor polls for it.
		Object captcha = shadowOf(web).getJavascriptInterface("login");
		Method performClick = captcha.getClass().getMethod("performClick");
		performClick.setAccessible(true);
		performClick.invoke(captcha);
		waitFor(() -> activity.findViewById(R.id.collector).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.collector).getVisibility());

		// With the server down, a relaunch is expected to toast BALANCE NOT LOADED instead of
		// failing.
		server.down = true;
		launch();
		assertEquals("BALANCE NOT LOADED", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signUpDialogRefusesBadInput() {
		signUp("alice1", "secret");
		MainActivity activity = launchFresh();
		Dialog signUp = dialog();
		View root = signUp.getWindow().getDecorView();
		// Bad input is refused in the dialog without creating a user: "bob" is too short, "bobby1"
		// passes, mismatched passwords come next, and an empty password against "two" reports
		// MISSING PASSWORD, so that check comes before the match check.
		fill(signUp, R.id.topic_subject, "bob");
		signUp.findViewById(R.id.poster).performClick();
		assertEquals("USERNAME TOO SHORT", text(root, R.id.error_message));
		fill(signUp, R.id.topic_subject, "bobby1");
		fill(signUp, R.id.topic_main, "one");
		fill(signUp, R.id.repeat_password, "two");
		signUp.findViewById(R.id.poster).performClick();
		assertEquals("PASSWORDS DONT MATCH", text(root, R.id.error_message));
		fill(signUp, R.id.topic_main, "");
		signUp.findViewById(R.id.poster).performClick();
		assertEquals("MISSING PASSWORD", text(root, R.id.error_message));
		assertEquals(1, server.users.size());

		// Signing up with a name that is already taken is refused with INVALID LOGIN, creates no
		// user and writes no uid.txt.
		fill(signUp, R.id.topic_subject, "alice1");
		fill(signUp, R.id.topic_main, "other");
		fill(signUp, R.id.repeat_password, "other");
		signUp.findViewById(R.id.poster).performClick();
		idle();
		assertEquals("INVALID LOGIN", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.users.size());
		assertFalse(new File(activity.getFilesDir(), "uid.txt").exists());

		// A down server gives the same toast; reset clears the earlier toast so the assert sees
		// only the new one.
		server.down = true;
		ShadowToast.reset();
		signUp("bobby1", "secret");
		assertEquals("INVALID LOGIN", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(activity.getFilesDir(), "uid.txt").exists());
	}

	@Test
	public void logInAfterAWrongPassword() throws Exception {
		signUp("carol1", "secret");
		MainActivity activity = launchFresh();
		// Cancel on sign-up opens log-in and cancel on log-in opens sign-up, so cancel toggles
		// between the two dialogs.
		dialog().findViewById(R.id.cancel_post).performClick();
		Dialog login = dialog();
		assertEquals("LOG IN", text(login.getWindow().getDecorView(), R.id.topic_title));
		login.findViewById(R.id.cancel_post).performClick();
		assertEquals("SIGN UP", text(dialog().getWindow().getDecorView(), R.id.topic_title));
		dialog().findViewById(R.id.cancel_post).performClick();

		fill(dialog(), R.id.topic_subject, "carol1");
		fill(dialog(), R.id.topic_main, "wrong");
		// A wrong password toasts INVALID LOGIN and leaves the log-in dialog open for another try.
		dialog().findViewById(R.id.poster).performClick();
		idle();
		assertEquals("INVALID LOGIN", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());

		fill(dialog(), R.id.topic_subject, "carol1");
		fill(dialog(), R.id.topic_main, "secret");
		dialog().findViewById(R.id.poster).performClick();
		idle();
		// A good login stores the uid and the server's version string, and the claim screen shows
		// its heading.
		assertEquals("1", file(activity, "uid.txt"));
		assertEquals(server.version, file(activity, "version.txt"));
		assertEquals("Claimed Satoshis", text(activity.getWindow().getDecorView(), R.id.satoshi_heading));
	}

	@Test
	public void claimAddsTheSatoshisAtTheServer() throws Exception {
		signUp("dave01", "secret");
		MainActivity activity = launch();
		activity.findViewById(R.id.collector).performClick();
		idle();
		String toast = ShadowToast.getTextOfLatestToast();
		// The toast carries the amount, e.g. "Claimed 57 Satoshis" gives 57, which must equal the
		// server balance; tms.txt is written and the screen switches to News.
		assertTrue(toast.matches("Claimed \\d+ Satoshis"));
		int claimed = Integer.parseInt(toast.replaceAll("\\D", ""));
		assertEquals(claimed, firstUser().balance);
		assertTrue(new File(activity.getFilesDir(), "tms.txt").exists());
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainContent) instanceof News);

		MainActivity next = launch();
		// The next launch shows the claimed amount padded to nine digits, e.g. 57 as 000000057.
		assertEquals(String.format("%09d", claimed), text(next.getWindow().getDecorView(), R.id.satoshi_value));
	}

	@Test
	public void claimWithAnotherSessionKeyMovesNothing() {
		signUp("erin01", "secret");
		MainActivity activity = launch();
		// Changing the user's session on the server leaves the app with a different key, so the
		// claim must change neither balance nor pending and must keep the Earner screen.
		firstUser().session = "stolen";
		activity.findViewById(R.id.collector).performClick();
		idle();
		assertEquals(0, firstUser().balance);
		assertNull(firstUser().pending);
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.mainContent) instanceof Earner);
	}

	@Test
	public void withdrawRecordsTheBalanceAndResetsIt() {
		signUp("fred01", "secret");
		// With this balance, the launch is expected to show the withdraw dialog at once, with
		// 12000 displayed as 000012000.
		firstUser().balance = 12000;
		MainActivity activity = launch();
		Dialog withdraw = dialog();
		assertEquals("000012000", text(withdraw.getWindow().getDecorView(), R.id.withdrawsec));
		// A ten-character address is refused in the app and nothing reaches the server's
		// withdrawals.
		fill(withdraw, R.id.btc_address, "1BoatSLRHt");
		withdraw.findViewById(R.id.final_withdraw).performClick();
		assertEquals("Invalid Bitcoin Address!", ShadowToast.getTextOfLatestToast());
		assertTrue(server.withdrawals.isEmpty());

		// A full-length address goes through: the server records uid, amount and address, the
		// balance drops to zero, and MainActivity is started again.
		fill(withdraw, R.id.btc_address, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
		withdraw.findViewById(R.id.final_withdraw).performClick();
		idle();
		assertEquals(1, server.withdrawals.size());
		String[] recorded = server.withdrawals.get(0);
		assertEquals("1", recorded[0]);
		assertEquals("12000", recorded[1]);
		assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", recorded[2]);
		assertEquals(0, firstUser().balance);
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

		firstUser().balance = 12000;
		MainActivity again = launch();
		shadowOf(again).clearNextStartedActivities();
		// The dialog opened with 12000, but the balance is 500 when the request arrives; the
		// withdraw must fail with no new record and no restart.
		firstUser().balance = 500;
		fill(dialog(), R.id.btc_address, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
		dialog().findViewById(R.id.final_withdraw).performClick();
		idle();
		assertEquals("WITHDRAW FAILED", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.withdrawals.size());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void walletAddressIsSavedAndShownAtTheNextStart() {
		signUp("gina01", "secret");
		MainActivity activity = launch();
		// Both info_four and about open the address dialog; a short address keeps it open with a
		// toast, and cancel closes it.
		activity.findViewById(R.id.info_four).performClick();
		Dialog address = dialog();
		fill(address, R.id.btc_address, "short");
		address.findViewById(R.id.poster).performClick();
		assertEquals("Invalid Bitcoin Address!", ShadowToast.getTextOfLatestToast());
		assertTrue(address.isShowing());
		address.findViewById(R.id.cancel_post).performClick();
		assertFalse(address.isShowing());

		activity.findViewById(R.id.about).performClick();
		fill(dialog(), R.id.btc_address, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
		dialog().findViewById(R.id.poster).performClick();
		assertFalse(dialog().isShowing());
		// A valid address closes the dialog, shows in info_four and is still shown after a
		// relaunch.
		assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", text(activity.getWindow().getDecorView(), R.id.info_four));
		assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", text(launch().getWindow().getDecorView(), R.id.info_four));
	}

	@Test
	public void maintenanceShowsTheMaintenancePage() {
		signUp("hank01", "secret");
		// MAINTENANCE loads solverentry.php in the visible web view and hides the balance and
		// collector.
		server.message = "MAINTENANCE";
		MainActivity activity = launch();
		WebView web = activity.findViewById(R.id.web);
		assertEquals("http://www.faucet-server.example/fct/solverentry.php", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.satoshi_value).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.collector).getVisibility());
	}

	@Test
	public void newVersionOffersTheDownload() {
		signUp("ivan01", "secret");
		// NEW_VERSION posts notification 0 and opens the download dialog.
		server.message = "NEW_VERSION";
		MainActivity activity = launch();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("New Update Available", notification.extras.getString(Notification.EXTRA_TEXT));

		Dialog download = dialog();
		// The download button retitles the dialog and opens the APK URL with ACTION_VIEW.
		download.findViewById(R.id.download_new_version).performClick();
		assertEquals("STARTING DOWNLOAD", text(download.getWindow().getDecorView(), R.id.downloading_title));
		Intent apk = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		assertEquals("http://www.faucet-server.example/BitcoinDripper.apk", apk.getDataString());
	}

	@Test
	public void otherMessagesShowOnTheClaimScreen() {
		signUp("jane01", "secret");
		// Any other message text is shown as is in info_three.
		server.message = "Payouts every Friday";
		MainActivity activity = launch();
		assertEquals("Payouts every Friday", text(activity.getWindow().getDecorView(), R.id.info_three));
	}
}
