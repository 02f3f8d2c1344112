/*
 * Drives a claim screen that credits a random number of satoshis every 30 minutes and lets the
 * user withdraw once the balance reaches a limit, talking to a web server over HTTP POST.
 * onCreateView either shows the sign-up or login dialogs (which run SignUp or LoginUser) or, with
 * a stored id, starts GetBalance. GetBalance decrypts the balance, reads the server time and a
 * status word, loads a web page whose JavaScript bridge reveals the claim image, and starts either
 * a countdown or a short reveal timer. Tapping the image runs UpdateBalance, whose success chains
 * into TransferPayment, which saves the claim time and swaps this fragment out; withdrawals go
 * from BitcoinAddressDialog through MakeWithdrawRequest and a reset request to TransferPayment,
 * which then relaunches the app. The steps share instance fields such as encryptionText,
 * sessionKey, currentTime and maintenance, plus text files in the app's files directory, so each
 * task assumes the earlier ones have filled them.
 */
package uk.co.elvinia.demofaucet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.startapp.android.publish.StartAppAd;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import library.UserFunctions;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Earner extends Fragment {

	/**
	 * Static, so all instances of this fragment share these views and each onCreateView call
	 * overwrites them; collector is the claim image whose visibility the tasks and timers below
	 * switch back and forth with myWebView.
	 */
	static ImageView collector;
	static ImageView crown;
	static WebView myWebView;
	/**
	 * Set true when GetBalance loads the maintenance page and false when it loads the normal page.
	 */
	static boolean reloadGiveaway;

	/**
	 * JSON keys read from server replies: TAG_SUCCESS is checked on every JSONParser2 reply,
	 * TAG_TIME carries the server time that the code treats as seconds, TAG_MSG a status word such
	 * as MAINTENANCE, NEW_VERSION or NONE, and TAG_BALANCE the encrypted balance.
	 */
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_UID = "uid";
	private static final String TAG_VERSION = "version";
	private static final String TAG_BUG = "bug";
	private static final String TAG_NOTE = "note";

	private static final String FORMAT = "%d:%02d";
	
	public static boolean ValidateBitcoinWithdrawAddress = false;
	
	private static final String TAG_TIME = "cur";
	private static final String TAG_TIMER = "timer";
	private static final String TAG_MSG = "msg";
	private static final String TAG_CAP = "cap";
	private static final String TAG_BALANCE = "ecnalab";
	private static final String TAG_SRCT = "srct";

	//KEYS
	private static String KEY_SUCCESS = "success";
	/**
	 * Keys for the login reply: KEY_SUCCESS sits at the top level and KEY_UID, KEY_NAME, KEY_EMAIL
	 * and KEY_VERSION inside its user object; KEY_SESSION is read from the balance reply instead.
	 */
	private static String KEY_UID = "uid";
	private static String KEY_NAME = "first_name";
	private static String KEY_EMAIL = "email";
	private static String KEY_VERSION = "version";
	private static String KEY_ADDRESS = "address";
	private static String KEY_SESSION = "ssn";
	private static String KEY_MAINT = "maintenance";
	private static String KEY_LAST_COLLECTION = "lstcol";
	
	/**
	 * Appended to the store's market details URI by the rate and community buttons; the two values
	 * are equal, so both buttons open the same listing.
	 */
	private static final String APP_PNAME = "uk.co.elvinia.demofaucet";
	private static final String APP_COMM = "uk.co.elvinia.demofaucet";

	String sessionId;
	String sessionKey;
	String withdrawMessage;
	String maintenance;
	View rootView;
	/**
	 * Shared scratch value: after GetBalance it holds the decrypted, zero-padded balance that the
	 * withdraw dialog displays, request() overwrites it with the encrypted new balance, and
	 * encrypter and decrypter return it, so a failed call returns whatever it held before.
	 */
	String encryptionText;
	CustomTopicDialog login;
	LoginDialog loginAccount;
	String username;
	String password;
	TextView contactMessage;
	/**
	 * Built while the fragment object is constructed; onCreateView rebuilds startAppAd3 when
	 * uid.txt exists, and GetBalance and the web page bridge show and reload it.
	 */
	private StartAppAd startAppAd2 = new StartAppAd(getActivity());
	private StartAppAd startAppAd3 = new StartAppAd(getActivity());
	String comformation; 
	String profileid;
	TextView infoOne;
	TextView infoTwo;
	TextView infoFour;
	TextView text1;
	TextView satoshiValue;
	TextView satoshiHeading;
	Button claimBitcoin;
	ProgressBar loader;
	Button myMenu;
	Button bitcoinCommunity;
	Button rateApp;
	Button updateAddy;
	Button checkTimer;
	FragmentManager fragmentManager;
	TextView loadingText;
	boolean loadAfterLogin;
	boolean hideTimer;
	boolean firstLoad;
	boolean showWithdraw;
	boolean resetApp = false;
	int minutes;
	int seconds;
	/**
	 * Set on each tap of collector to a value from 10 to 134 and added to the displayed balance by
	 * request().
	 */
	int randomNumber;
	int myBalance;
	String currentTime;
	/**
	 * Withdraw threshold kept as text; it is shown in infoTwo and parsed for the comparison in
	 * GetBalance, so a balance of 10500 or more opens the withdraw dialog.
	 */
	String LIMIT = "10500";
	String appVersion;
	String lastCollectionTime;
	JSONObject json;
	JSONParser2 jParser = new JSONParser2();
	TextView remainingBudget;
	AdRequest claimedRequest;
	String bitcoinAddress;
	String captcha = "";
	String html = "";
	/**
	 * Endpoints posted through JSONParser2 for the transfer, sign-up, balance and withdraw steps;
	 * the claim, reset, page and download addresses are written inline where they are used.
	 */
	private static String update_balance ="http://www.faucet-server.example/fct/uscaletmp.php";
	private static String signup ="https://www.faucet-server.example/fct/signup.php";
	private static String get_balance ="http://www.faucet-server.example/fct/ecnalabnm.php";
	private static String mk_with ="http://www.faucet-server.example/fct/mwdrwnw.php";
	String totalBalance;
	String newBalance;
	AdRequest adRequest;
	AdRequest adRequest2;
	BitcoinAddressDialog withdrawDialog;
	UpdateBitcoinAddressDialog addressUpdate;
	DownloadNewVersion downloadNewVersion;
	ConnectionDetector cd;
	/**
	 * NOT_ENCRYPTED marks a value the withdraw dialog has not yet encrypted; the dialog compares
	 * against it before posting MakeWithdrawRequest.
	 */
	String encryptedWithdrawBalance = "NOT_ENCRYPTED";
	String encryptedUserRequest = "NOT_ENCRYPTED";
	String encryptedWithdrawAddy = "NOT_ENCRYPTED";
	Context context;
	/**
	 * When true, TransferPayment plays an ad from MainActivity and clears the flag.
	 */
	boolean loadAgain;
	boolean loggingIn;
	/**
	 * When true, request() sends a balance of 00000000 instead of the incremented one; request()
	 * and resetBalance() both clear it after one use.
	 */
	boolean resetBalance;
	/**
	 * Inflates the layout, binds views and listeners, then chooses the start path: with no uid.txt
	 * it shows the non-cancelable sign-up dialog, otherwise it reads the stored id and, if online,
	 * shows the loader and starts GetBalance. It finally fills the address line from
	 * wallet_addy.txt and marks this fragment as current in MainActivity's static fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.earnme, container, false);

		// Application context kept for the connection check and for building the relaunch intent
		// after the tasks finish.
		context = inflater.getContext().getApplicationContext();
		cd = new ConnectionDetector(context);
		
		
		// Rebuilds startAppAd3 now that the fragment is attached, for returning users whose
		// GetBalance shows it straight away.
		if(fileExistance("uid.txt")){
			startAppAd3 = new StartAppAd(getActivity());
		}

		text1 = (TextView) rootView.findViewById(R.id.textView1);
		contactMessage = (TextView) rootView.findViewById(R.id.info_three);
		satoshiValue = (TextView) rootView.findViewById(R.id.satoshi_value);
		infoTwo = (TextView) rootView.findViewById(R.id.info_two);
		infoOne = (TextView) rootView.findViewById(R.id.info_one);
		heading = (TextView) rootView.findViewById(R.id.heading);
		remainingBudget = (TextView) rootView.findViewById(R.id.remaining_bucker);
		satoshiHeading = (TextView) rootView.findViewById(R.id.satoshi_heading);
		infoFour = (TextView) rootView.findViewById(R.id.info_four);
		// Tapping the shown address opens the dialog that edits it and saves it to
		// wallet_addy.txt.
		infoFour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				addressUpdate = new UpdateBitcoinAddressDialog(getActivity());
				addressUpdate.show();
				
			}
		});
		fragmentManager = getFragmentManager();

		loadingText = (TextView) rootView.findViewById(R.id.loading_text);

		crown = (ImageView) rootView.findViewById(R.id.crown);
		claimBitcoin = (Button) rootView.findViewById(R.id.withdraw);


		myMenu = (Button) rootView.findViewById(R.id.menu_by);
		myMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MainActivity.openPane();
			}
		});

		loader = (ProgressBar) rootView.findViewById(R.id.loading);


		myWebView = (WebView) rootView.findViewById(R.id.web);

		rateApp = (Button) rootView.findViewById(R.id.rate_us);
		rateApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
			}
		});

		bitcoinCommunity = (Button) rootView.findViewById(R.id.community);
		bitcoinCommunity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("COMMUNITY APP");
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_COMM)));
			}
		});
		updateAddy = (Button) rootView.findViewById(R.id.about);
		updateAddy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Update btc");
				addressUpdate = new UpdateBitcoinAddressDialog(getActivity());
				addressUpdate.show();
			}
		});


		checkTimer = (Button) rootView.findViewById(R.id.check_time);
		checkTimer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {}
		});

		collector = (ImageView) rootView.findViewById(R.id.collector);
		collector.setImageResource(R.drawable.claimer);
		// Each tap draws a new randomNumber before UpdateBalance runs, because request() adds that
		// number to the displayed balance. The ad from MainActivity plays only if it is ready;
		// either way the claim is sent when online. The toast reports randomNumber at once, before
		// and regardless of the server's reply.
		collector.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Random rand = new Random();
				// nextInt(125) gives 0 to 124, so the claim is 10 to 134; for example a draw of 27
				// becomes 37.
				randomNumber = rand.nextInt(125) + 10;	
				if(MainActivity.vunglePub.isAdPlayable()){
					MainActivity.vunglePub.playAd();
				
					System.out.println("PLAYING AD");
				text1.setVisibility(View.GONE);
				collector.setVisibility(View.VISIBLE);
				
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
				new UpdateBalance().execute();
				}
				
				
				
				}else{
					System.out.println("Vungle wasnt ready... Load another ad here");
					if(!cd.isConnectingToInternet()){
						noInternet();
					}else{
					new UpdateBalance().execute();
					}
					
				}
				Toast.makeText(getActivity(), "Claimed " + randomNumber +" Satoshis", Toast.LENGTH_LONG).show();
			}
		});
		
		
		
		// No stored id means no account on this device, so sign-up is shown and cannot be
		// dismissed with back; its cancel button switches to the login dialog.
		if(!fileExistance("uid.txt")){
			login = new CustomTopicDialog(getActivity());
			login.setCancelable(false);
			login.show();
		}else{
			profileid = readUIDFile();
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
					loader.setVisibility(View.VISIBLE);
					satoshiHeading.setText("Loading...");
					text1.setVisibility(View.GONE);
					
					new GetBalance().execute();
				}	
		}

		// readAddyFile is read again for the text; a stored address of one character or less
		// counts as missing.
		if(fileExistance("wallet_addy.txt")){
			infoTwo.setText("Minimum withdraw " + LIMIT);
			if(readAddyFile().length() > 1){
				infoFour.setText(readAddyFile());
			}else{
				infoFour.setText("ADD BITCOIN ADDRESS HERE");
			}
		}else{
			infoTwo.setText("Minimum withdraw " + LIMIT);
			infoFour.setText("ADD BITCOIN ADDRESS HERE");
		}

		// Static flags on MainActivity; TransferPayment clears dropperLoaded when it removes this
		// fragment.
		MainActivity.currentFragment = "CLAIMER";
		MainActivity.dropperLoaded = true;
		return rootView;
	}

	/**
	 * Encrypts through AESencrypt and stores the result in the shared encryptionText; if
	 * encryption throws, the stack trace is printed and the previous encryptionText is returned
	 * unchanged.
	 */
	public String encrypter(String encryptedBalance2){
		try {
			encryptionText = AESencrypt.encrypt(encryptedBalance2);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return encryptionText;
	}

	/**
	 * Mirror of encrypter for decryption with the same shared field, so on failure GetBalance
	 * keeps the still-encrypted text it had just stored there.
	 */
	public String decrypter(String decryptedBalance2){
		try {
			encryptionText = AESencrypt.decrypt(decryptedBalance2);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return encryptionText;
	}
	
	/**
	 * Posts only the stored user id as oid to the given URL with the PHP session cookie from
	 * GetBalance and returns the whole reply body; callers treat a body equal to SUCCESS, ignoring
	 * case, as a completed reset. It is called from AsyncTask background methods, and I/O failures
	 * propagate as IOException.
	 */
	public String resetBalance(String url) throws IOException{
		if(resetBalance ){
			System.out.println("RESETING BALANCE HERE");
		
			resetBalance = false;
			
		}
		
		System.out.println("ORIGINAL REQUEST BALANCE: " + encryptionText);
	
		System.out.println("NEW REQUEST ENCRYPTED BALANCE: " + encryptionText);
		// Lifts StrictMode's thread policy so network calls are not rejected on the thread that
		// makes them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL uUrl = new URL(url);
		HttpURLConnection huc =  (HttpURLConnection)uUrl.openConnection ();
		// sessionKey comes from the last successful GetBalance; before that, string concatenation
		// puts the text null into the cookie.
		huc.addRequestProperty("Cookie", "PHPSESSID="+sessionKey);
		huc.setRequestMethod ("POST");
		String resetParameters = "oid="+readUIDFile();

		// setDoOutput must come before getOutputStream, which opens the connection; writeBytes
		// sends only the low byte of each char, which suits this ASCII form body.
		huc.setDoOutput (true);
		DataOutputStream wr = new DataOutputStream(huc.getOutputStream ());
		wr.writeBytes (resetParameters);
		wr.flush ();
		wr.close ();
		huc.connect ();

		// Lines are joined without separators, so a reply of SUCCESS followed by a newline still
		// compares equal to SUCCESS.
		BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
		String data = "";
		String line;
		while((line = br.readLine()) != null)
		{
			data += line;
		}
		br.close();
		huc.disconnect();
		System.out.println("BALANCE RESET STATUS: " +data);
		return data;
	
	}
	
	/**
	 * Builds the claimed balance and posts it: normally the new value is the displayed
	 * satoshiValue plus randomNumber, e.g. 000000500 plus 37 gives 537, which is then encrypted,
	 * URL-encoded and sent as ecnalab together with oid and the session cookie. satoshiValue must
	 * therefore hold a decimal integer, which GetBalance.onPostExecute sets; the result is not
	 * zero-padded here.
	 */
	public String request(String url) throws IOException{
		
		
		if(resetBalance ){
			System.out.println("RESETING BALANCE HERE");
			encryptionText = "00000000";
			resetBalance = false;
			
		}else{
			encryptionText = Integer.toString(Integer.parseInt(satoshiValue.getText().toString()) + randomNumber);
		}
		
		System.out.println("ORIGINAL REQUEST BALANCE: " + encryptionText);
		encryptionText = encrypter(encryptionText);
		System.out.println("NEW REQUEST ENCRYPTED BALANCE: " + encryptionText);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		URL uUrl = new URL(url);
		HttpURLConnection huc =  (HttpURLConnection)uUrl.openConnection ();
		huc.addRequestProperty("Cookie", "PHPSESSID="+sessionKey);
		huc.setRequestMethod ("POST");
		// URL-encoding keeps any plus, slash or equals sign in the encrypted text from being read
		// as form syntax.
		final String encodedEncryptionText = URLEncoder.encode(encryptionText, "UTF-8");
		String urlParameters = "oid="+readUIDFile()+"&ecnalab="+encodedEncryptionText;

		huc.setDoOutput (true);
		DataOutputStream wr = new DataOutputStream(huc.getOutputStream ());
		wr.writeBytes (urlParameters);
		wr.flush ();
		wr.close ();
		huc.connect ();

		BufferedReader br = new BufferedReader(new InputStreamReader(huc.getInputStream()));
		String data = "";
		String line;
		while((line = br.readLine()) != null)
		{
			data += line;
		}
		br.close();
		huc.disconnect();
		System.out.println("RETURNED: " +data);
		return data;
	}
	public void noInternet(){
		Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
	}
	/**
	 * Reads uid.txt from the app's files directory, joining all lines without separators; any
	 * exception, including a missing file, yields an empty string, which callers then send as the
	 * id.
	 */
	private String readUIDFile() {
		String ret = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(getActivity().getFilesDir() + File.separator + "uid.txt")));
			StringBuilder sb = new StringBuilder("");

			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d("Output", sb.toString()); 
			ret = sb.toString();
			br.close();
		}

		catch (Exception e) {
			System.out.println("No file exists...");
		}

		return ret;
	}

	/**
	 * getFileStreamPath resolves the name in the same private files directory that the read and
	 * write helpers reach through getFilesDir, so this tells whether those helpers' file exists.
	 */
	public boolean fileExistance(String fname){
		File file = getActivity().getBaseContext().getFileStreamPath(fname);
		System.out.println(file);
		return file.exists();
	}
	/**
	 * Same pattern as readUIDFile for wallet_addy.txt: lines joined without separators, empty
	 * string on any error.
	 */
	private String readAddyFile() {
		String ret = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(getActivity().getFilesDir() + File.separator + "wallet_addy.txt")));
			StringBuilder sb = new StringBuilder("");

			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d("Output", sb.toString()); 
			ret = sb.toString();
			br.close();
		}

		catch (Exception e) {
			System.out.println("No file exists...");
		}

		return ret;
	}
	/**
	 * Same pattern for version.txt, which LoginUser writes from the login reply; the text is
	 * passed to newVersionAvailable, which only logs it.
	 */
	private String readVersionFile() {
		String ret = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(getActivity().getFilesDir() + File.separator + "version.txt")));
			StringBuilder sb = new StringBuilder("");

			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d("Output", sb.toString()); 
			ret = sb.toString();
			br.close();
		}

		catch (Exception e) {
			System.out.println("No file exists...");
		}

		return ret;
	}
	/**
	 * Title view bound in onCreateView and switched together with the other status views.
	 */
	TextView heading;
	/**
	 * Leaves only the web view visible, which GetBalance has already pointed at the maintenance
	 * page before calling this; heading and crown become INVISIBLE and keep their space, while the
	 * rest become GONE.
	 */
	public void downForMaintenance() {
		text1.setVisibility(View.GONE);
		collector.setVisibility(View.GONE);
		satoshiHeading.setVisibility(View.GONE);
		satoshiValue.setVisibility(View.GONE);
		contactMessage.setVisibility(View.GONE);
		infoOne.setVisibility(View.GONE);
		infoTwo.setVisibility(View.GONE);
		infoFour.setVisibility(View.GONE);

		heading.setVisibility(View.INVISIBLE);
		crown.setVisibility(View.INVISIBLE);
		bitcoinCommunity.setVisibility(View.GONE);
		loader.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		myWebView.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the non-cancelable download dialog; the argument is only logged.
	 */
	public void newVersionAvailable(String uptodate){
		System.out.println("VERSION IS THE SAME: " + uptodate);
		downloadNewVersion = new DownloadNewVersion(getActivity());
		downloadNewVersion.setCancelable(false);
		downloadNewVersion.show();
	}

	/**
	 * Posts an auto-cancelling notification that reopens MainActivity. The request code is the
	 * current time in milliseconds cast to int, and the fixed notification id 0 makes each call
	 * replace the previous notification instead of stacking a new one.
	 */
	@SuppressLint("NewApi") public void createNotification() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, 0);

		Notification noti = new Notification.Builder(getActivity())
		.setContentTitle("Bitcoin Maker")
		.setContentText("New Update Available").setSmallIcon(R.drawable.bitcoin)
		.setContentIntent(pIntent).build();
		NotificationManager notificationManager = 
				(NotificationManager) getActivity().getSystemService(Activity.NOTIFICATION_SERVICE);
		noti.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0, noti); 

	}
	/**
	 * Whole minutes between two millisecond times, truncated toward zero: 1,800,000 ms minus 0
	 * gives 30, while 1,799,999 gives 29; an oldTime later than currentTime yields a negative
	 * result.
	 */
	public static long compareTwoTimeStamps(long currentTime, long oldTime){
		long diff = (currentTime - oldTime);
		long diffMinutes = diff / (60 * 1000);
		return diffMinutes;
	}

	/**
	 * Overwrites tms.txt with the given text, which callers pass already encrypted, then reads it
	 * back for logging; write errors are printed and otherwise ignored.
	 */
	public void saveLastWithdrawTime(String time){
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "tms.txt")));
			bufferedWriter.write(time);
			bufferedWriter.close();
			System.out.println("ENCRYPTED");
			System.out.println("READ ENCRYPTED VERSON: " + readLastCollectionTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the content of tms.txt, or an empty string on any error; GetBalance decrypts it to
	 * get the last claim time in seconds.
	 */
	private String readLastCollectionTime() {
		String ret = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(new File(getActivity().getFilesDir() + File.separator + "tms.txt")));
			StringBuilder sb = new StringBuilder("");

			String line;

			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			Log.d("Output", sb.toString()); 
			ret = sb.toString();
			br.close();
		}

		catch (Exception e) {
			System.out.println("No file exists...");
		}

		return ret;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Opens the non-cancelable login dialog; the sign-up dialog's cancel button calls it.
	 */
	public void loginAccountDialog(){
		loginAccount = new LoginDialog(getActivity());
		loginAccount.setCancelable(false);
		loginAccount.show();

	}
	/**
	 * Hands the URL to any app that handles ACTION_VIEW; when none exists the
	 * ActivityNotFoundException is logged and no toast appears, because the toast follows
	 * startActivity.
	 */
	private void getFile(String url){
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			Toast.makeText(getActivity(), "DOWNLOADING...", Toast.LENGTH_LONG).show();
		} catch (ActivityNotFoundException e) {
			Log.e("ActivityNotFoundException", "Error: " + e.getMessage(), e);
		} catch (NullPointerException e) {
			Log.e("NullPointerException", "Error: " + e.getMessage(), e);
		}
	}
	/**
	 * Non-cancelable dialog from newVersionAvailable; its one button replaces itself with a
	 * spinner and hands the package URL to getFile.
	 */
	class DownloadNewVersion extends Dialog implements android.view.View.OnClickListener {

		ProgressBar downloadingLoader;
		TextView downloadingTitle;
		Button startDownload;

		public DownloadNewVersion(Activity a) {
			super(a);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.new_version);
			startDownload = (Button) findViewById(R.id.download_new_version);
			startDownload.setOnClickListener(this);
			downloadingLoader = (ProgressBar) findViewById(R.id.downloading_loader);
			downloadingTitle = (TextView) findViewById(R.id.downloading_title);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.download_new_version:
				downloadingTitle.setText("STARTING DOWNLOAD");
				startDownload.setVisibility(View.GONE);
				downloadingLoader.setVisibility(View.VISIBLE);
				getFile("http://www.faucet-server.example/BitcoinDripper.apk");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Login form for an existing account. Submitting copies the inputs into the fragment's
	 * username and password fields and starts LoginUser through postDetails before dismissing;
	 * cancelling dismisses it and shows the sign-up dialog again.
	 */
	class LoginDialog extends Dialog implements android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button yes, no;
		public EditText dialogTitle;
		public Button posterButton;
		public EditText dialogMessage;
		public EditText user;
		public EditText pass;
		public EditText passConfirm;
		public Button closeMe;
		public TextView error;
		public TextView topicTitle;



		public LoginDialog(Activity a) {
			super(a);
			this.c = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.login_dialog);
			dialogTitle = (EditText) findViewById(R.id.topic_subject);
			topicTitle  = (TextView) findViewById(R.id.topic_title);
			dialogMessage = (EditText) findViewById(R.id.topic_main);
			closeMe = (Button) findViewById(R.id.cancel_post);
			passConfirm = (EditText) findViewById(R.id.repeat_password);
			posterButton = (Button) findViewById(R.id.poster);
			error = (TextView) findViewById(R.id.error_message);
			posterButton.setOnClickListener(this);
			closeMe.setOnClickListener(this);

		}




		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.poster:

				username = dialogTitle.getText().toString(); 
				password = dialogMessage.getText().toString();

				if (password.equalsIgnoreCase(password)) {
					loggingIn = true;
					postDetails();
					System.out.println("USERNAME: " + username);
					
					
					
					dismiss();
					
				}else{
					loggingIn = false;
					error.setVisibility(View.VISIBLE);
					error.setText("PASSWORDS DONT MATCH");
				}
				break;

			// login is the sign-up dialog created in onCreateView when uid.txt was missing, which
			// is the path that leads to this dialog.
			case R.id.cancel_post:
				dismiss();
				login.setCancelable(false);
				login.show();
				break;
			default:
				break;

			}

		}

		/**
		 * Starts LoginUser only when both fields are non-empty and a connection exists; offline it
		 * only toasts, and the caller dismisses the dialog either way.
		 */
		public void postDetails() {
			if(!username.equalsIgnoreCase("") && !password.equalsIgnoreCase("")){
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
					new LoginUser().execute();
				}
			}


		}

	}
	/**
	 * Sign-up form. Submitting requires a username of at least 5 characters and a non-empty
	 * password equal to its confirmation ignoring case, so Secret and SECRET pass; failures show a
	 * message in error and keep the dialog open, success starts SignUp and dismisses it. Cancel
	 * switches to LoginDialog.
	 */
	class CustomTopicDialog extends Dialog implements android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button yes, no;
		public EditText dialogTitle;
		public Button posterButton;
		public EditText dialogMessage;
		public EditText user;
		public EditText pass;
		public EditText passConfirm;
		public Button closeMe;
		public TextView error;
		public TextView topicTitle;



		public CustomTopicDialog(Activity a) {
			super(a);
			this.c = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.my_topic_dialog);
			dialogTitle = (EditText) findViewById(R.id.topic_subject);
			topicTitle  = (TextView) findViewById(R.id.topic_title);
			dialogMessage = (EditText) findViewById(R.id.topic_main);
			closeMe = (Button) findViewById(R.id.cancel_post);
			passConfirm = (EditText) findViewById(R.id.repeat_password);
			posterButton = (Button) findViewById(R.id.poster);
			error = (TextView) findViewById(R.id.error_message);
			posterButton.setOnClickListener(this);
			closeMe.setOnClickListener(this);

		}




		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.poster:

				username = dialogTitle.getText().toString(); 
				password = dialogMessage.getText().toString();
				comformation = passConfirm.getText().toString();

				if(username.length() >= 5){

					if(password.equalsIgnoreCase(comformation) && password.length() > 0 ){

						loggingIn = true;
						postDetails();
						
						dismiss();
					}else{
						loggingIn = false;
						error.setVisibility(View.VISIBLE);
						if(password.length() > 0){
						error.setText("PASSWORDS DONT MATCH");
						}else{
							error.setText("MISSING PASSWORD");
						}
					}
				}else{
					loggingIn = false;
					error.setVisibility(View.VISIBLE);
					error.setText("USERNAME TOO SHORT");
				}
				break;

			case R.id.cancel_post:
				loginAccountDialog();
				dismiss();
				break;
			default:
				break;

			}

		}

		/**
		 * Same guard as LoginDialog.postDetails, but it starts SignUp.
		 */
		public void postDetails() {
			if(!username.equalsIgnoreCase("") && !password.equalsIgnoreCase("")){
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
					new SignUp().execute();
				}
			}


		}

	}
	/**
	 * Registers a new account: onPreExecute shows the loader and sets loadAfterLogin, which later
	 * lets GetBalance relaunch the app; doInBackground posts the encrypted username and plain
	 * password; onPostExecute stores the returned id and fetches the balance.
	 */
	public class SignUp extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("REGISTER ATTEMPT");
			loadAfterLogin = true;
			loader.setVisibility(View.VISIBLE);

		}

		protected String doInBackground(String... args) {
			System.out.println("BEFORE QUERY...");
			// getting JSON string from URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			try {
				// Replaces the shared username field with its encrypted form; if encryption
				// throws, the plain name is sent.
				username = AESencrypt.encrypt(username);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			params.add(new BasicNameValuePair("username", username));
			params.add(new BasicNameValuePair("password", password));
			System.out.println("DEETS: " + username);


			JSONObject json = jParser.makeHttpRequest(signup, "POST", params);
			System.out.println("AFTER QUERY...");

			try {


				// A success value other than 1, or a JSON error, leaves profileid as ERROR, which
				// onPostExecute reports as an invalid login.
				int success = json.getInt(TAG_SUCCESS);
				if(success == 1){
					profileid = json.getString(TAG_UID);
				}else{
					profileid = "ERROR";
				}

			} catch (JSONException e) {
				System.out.println("EOORRRIN|G");
				e.printStackTrace();
				profileid = "ERROR";
			}

			return null;
		}


		/**
		 * On success the id goes to uid.txt, so the next start skips sign-up, and GetBalance runs
		 * when online.
		 */
		@Override
		protected void onPostExecute(String file_url) {

			System.out.println(profileid);
			if(profileid.equalsIgnoreCase("ERROR")){
				Toast.makeText(getActivity(), "INVALID LOGIN", Toast.LENGTH_LONG).show();

			}else{
				
				saveUserID(profileid);
				firstLoad = true;
				
				
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
				new GetBalance().execute();
				}
			}
		}


	}
	//NORMAL LOGIN
	private class LoginUser extends AsyncTask<String, Void, String> {

		/**
		 * LoginUser logs in through UserFunctions; this step shows the loader and sets
		 * loadAfterLogin so that GetBalance may relaunch the app after a fresh login.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println(username);
			System.out.println("LOADING");
			loader.setVisibility(View.VISIBLE);
			loadAfterLogin = true;


		}

		/**
		 * Returns All Done only when the reply's success value parses to 1, after copying the
		 * user's version and id into appVersion and profileid; any other success value gives Nope,
		 * and a JSON error leaves the empty string.
		 */
		protected String doInBackground(String... params) {

			System.out.println("DURING EXECUTE");
			String isCompleted = "";
			System.out.println("BEFORE QUERY...");
			try {
				username = AESencrypt.encrypt(username);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			UserFunctions userFunction = new UserFunctions();
			json = userFunction.loginUser(username, password);
			try {
				if (json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					if(Integer.parseInt(res) == 1){
						JSONObject json_user = json.getJSONObject("user");

						System.out.println("SUCCESS");
						System.out.println("USER ID: " + json_user.getString(KEY_UID));
						System.out.println("FIRST NAME: " + json_user.getString(KEY_NAME));
						System.out.println("EMAIL: " + json_user.getString(KEY_EMAIL));
						appVersion = json_user.getString(KEY_VERSION);
						profileid = json_user.getString(KEY_UID);
						isCompleted = "All Done";
						System.out.println("isCompleted: " + isCompleted);
					}
					else{
						isCompleted = "Nope";
						System.out.println("isCompleted: " + isCompleted);
					}
				} }catch (JSONException e) {
					e.printStackTrace();
				}

			return isCompleted;

		}
		/**
		 * All Done saves the version to version.txt and the id to uid.txt before GetBalance, which
		 * reads uid.txt; any other result toasts and reopens LoginDialog.
		 */
		protected void onPostExecute(String result) {
			if(result == "All Done"){
				System.out.println("SAVE VERSION: " + appVersion);
				saveVersion(appVersion);
				System.out.println("COOL PASSWORD " + profileid);
				try {
					BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "uid.txt")));
					bufferedWriter.write(profileid);
					bufferedWriter.close();
					System.out.println("Created....");
				} catch (Exception e) {
					e.printStackTrace();
				}

				
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
				new GetBalance().execute();
				}

			}else{
				Toast.makeText(getActivity(), "INVALID LOGIN", Toast.LENGTH_LONG).show();
				loginAccount = new LoginDialog(getActivity());
				loginAccount.setCancelable(false);
				loginAccount.show();
			}
		}

	}
	/**
	 * Overwrites uid.txt with the id; errors are printed and ignored, in which case later requests
	 * send an empty id.
	 */
	public void saveUserID(String userid){

		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "uid.txt")));
			bufferedWriter.write(userid);
			bufferedWriter.close();
			System.out.println("SAVED USER ID");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Overwrites wallet_addy.txt and shows the address in infoFour even if the write failed.
	 */
	public void saveWalletAddyForLater(String walletAddreess){

		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "wallet_addy.txt")));
			bufferedWriter.write(walletAddreess);
			bufferedWriter.close();
			System.out.println("SAVED ADDY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		infoFour.setText(walletAddreess);
	}
	/**
	 * Overwrites version.txt with the version text from the login reply.
	 */
	public void saveVersion(String versionJSON){

		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "version.txt")));
			bufferedWriter.write(versionJSON);
			bufferedWriter.close();
			System.out.println("SAVED VERSION");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Left-pads the balance to nine digits and writes it to toks.txt. Lengths below 9 gain 9 minus
	 * length zeros: 123 loops from 3 to 7 adding five zeros, then one more, giving 000000123. A
	 * value that parses below zero is stored as 0.
	 */
	public void updateBalance(String balance){
		int currentLength = balance.length();
		String totalBalance = balance;
		// pad the stored balance with leading zeros
		if(currentLength < 9){
			for(int i = currentLength; i < 8 ; i++ ){
				totalBalance = "0" + totalBalance;
			}
			totalBalance = "0" + totalBalance;
		}
		System.out.println("TOTAL BALANCE " + totalBalance);
		if(Integer.parseInt(totalBalance) < 0){
			totalBalance = "0";
		}
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(getActivity().getFilesDir() + File.separator + "toks.txt")));
			bufferedWriter.write(totalBalance);
			bufferedWriter.close();
			System.out.println("UPDATED BALANCE");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetches the server state for the stored id and drives the screen. doInBackground fills
	 * shared fields (currentTime, encryptionText, maintenance, withdrawMessage, sessionKey,
	 * captcha) and sets showWithdraw; onPostExecute loads the web page, wires its bridge, starts
	 * the claim countdown or the reveal timer, may relaunch the app, opens dialogs for withdrawal,
	 * maintenance or a new version, and chains LoadAdvert.
	 */
	public class GetBalance extends AsyncTask<String, String, String> {

		String budget = "";

		/**
		 * Shows the full-screen ad, loads the next one, and hides collector until the web page
		 * bridge or a timer reveals it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("REGISTER ATTEMPT");
			startAppAd3.showAd();
			startAppAd3.loadAd();
			collector.setVisibility(View.GONE);
			
			
		}

		protected String doInBackground(String... args) {
			System.out.println("BEFORE QUERY...");
			// getting JSON string from URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// readUIDFile runs on the background thread here; an empty id is sent if uid.txt is
			// missing.
			params.add(new BasicNameValuePair("oid", readUIDFile()));

			JSONObject json = jParser.makeHttpRequest(get_balance, "POST", params);
			System.out.println("AFTER QUERY...");

			try {


				// The shared fields change only when success is 1, so a failed reply leaves
				// maintenance null on a first load, which onPostExecute treats as a failed load; a
				// later failure keeps the previous values.
				int success = json.getInt(TAG_SUCCESS);
				if(success == 1){
					System.out.println("TIMER: " + json.getString(TAG_TIMER));
					currentTime = json.getString(TAG_TIME);
					encryptionText = json.getString(TAG_BALANCE);
					maintenance = json.getString(TAG_MSG);
					System.out.println("TESTER: " + maintenance);
					// TAG_MSG feeds both maintenance and withdrawMessage.
					withdrawMessage = json.getString(TAG_MSG);
					sessionKey = json.getString(KEY_SESSION);
					captcha = json.getString(TAG_CAP);
					budget = json.getString(TAG_BUG);
					System.out.println("captcha: " + captcha);
					System.out.println("GET ENCRYPTED: " + encryptionText);
					encryptionText = decrypter(encryptionText);
					System.out.println("DECRYPTED BALANCE: " + encryptionText);
					System.out.println("SESSION ID: " + sessionKey);
					// Same nine-digit padding as updateBalance: a decrypted 537 becomes 000000537,
					// which satoshiValue and the withdraw dialog then show.
					if(encryptionText.length() < 9 ){
						for(int i = encryptionText.length(); i < 8 ; i++ ){
							encryptionText = "0" + encryptionText;
						}

						encryptionText = "0" + encryptionText;
					}
					// With LIMIT at 10500, 000010500 opens the withdraw dialog and 000010499 does
					// not.
					if(Integer.parseInt(encryptionText) >= Integer.parseInt(LIMIT)){
						showWithdraw = true;
					}	
				}

			} catch (JSONException e) {
				System.out.println("ERROR");
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Returns early with a toast when no balance reply has parsed yet; otherwise the status
		 * word picks the maintenance page or the normal page for the web view before the timers
		 * are set up.
		 */
		@Override
		@SuppressLint("JavascriptInterface")

		protected void onPostExecute(String file_url) {
			
			if(maintenance == null){
				Toast.makeText(getActivity(), "BALANCE NOT LOADED", Toast.LENGTH_LONG).show();
				return;
			}
			html = captcha;
			myWebView.getSettings().setJavaScriptEnabled(true);
		    myWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			
			
			if(maintenance.equalsIgnoreCase("MAINTENANCE")){
				myWebView.loadUrl("http://www.faucet-server.example/fct/solverentry.php"); 
				reloadGiveaway = true;
			}else{
				myWebView.loadUrl("http://www.faucet-server.example/fct/solvertest.php"); 
				reloadGiveaway = false;
			}
			// Exposes performClick to the page's JavaScript under the name login. Bridge calls run
			// on a WebView background thread, so the view changes are posted to the UI thread
			// after a 5-second wait on a separate thread.
			myWebView.addJavascriptInterface(new Object(){

				@JavascriptInterface
				public void performClick () throws Exception{
					Log.d("LOGIN::","Clicked");
					Thread thread = new Thread() {
						@Override
						public void run() {
							try {
								// wait needs the thread's own monitor, hence the synchronized
								// block; nothing notifies it, so it returns after the full 5000 ms
								// unless interrupted.
								synchronized (this) {
									wait(5000);
									// Update UI
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											myWebView.setVisibility(View.GONE);
											collector.setVisibility(View.VISIBLE);
											
										}
									});
									}
								}catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					};

					thread.start();
					Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_LONG).show();
					startAppAd3.showAd();
					startAppAd3.loadAd();
					
				}
			}, "login");

			System.out.println("SESSION KEY = "+ sessionKey);
			satoshiHeading.setText("Claimed Satoshis");
			
			// NONE means no message; any other status word, including MAINTENANCE, replaces the
			// contact text.
			if(!withdrawMessage.equalsIgnoreCase("NONE")){
				contactMessage.setText(withdrawMessage);
				}
			System.out.println("MESSAGE: " + withdrawMessage);
			satoshiValue.setText(encryptionText);
			// With no tms.txt yet, the current server time is stored as the last claim, so the
			// difference below is 0 and a fresh account waits the full 30 minutes.
			if(!fileExistance("tms.txt")){
			try {
				long firstCollection = Long.parseLong(currentTime);
				String toSave = Long.toString(firstCollection);
				toSave = AESencrypt.encrypt(toSave);
				saveLastWithdrawTime(toSave);
			} catch (Exception e) {
				e.printStackTrace();
			}
			}else{
				System.out.println("File ALREADY");
			}
			System.out.println("ENCRYPTED TIME: " + readLastCollectionTime());

			// If tms.txt cannot be decrypted or parsed, lastCollection stays 0 and the difference
			// is the server time in minutes, which takes the no-wait branch for any server time of
			// 1800 seconds or more.
			long lastCollection = 0;
			try {
				lastCollection = Long.parseLong(AESencrypt.decrypt(readLastCollectionTime()));
				System.out.println("SAVED LT: " + lastCollection);
				System.out.println("SAVED CT: " + currentTime);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both times are seconds and are scaled to milliseconds for compareTwoTimeStamps: a
			// server time of 5000 and a last claim of 4280 give 720,000 ms, that is 12 minutes.
			long timeDfference = compareTwoTimeStamps((Long.parseLong(currentTime) *1000), (lastCollection * 1000));
			System.out.println("MINUTES DIFFERENCE: " + timeDfference + " MINUTES.");

			
			// Under 30 minutes since the last claim, a countdown shows the rest: 12 minutes
			// elapsed leaves 18, a timer of 1,080,000 ms ticking each second.
			if(timeDfference < 30){
				hideTimer = false;
				System.out.println("UNDER 30");
				long timeLeft = 30 - timeDfference;
				System.out.println("timeleft: " + timeLeft);

				CountDownTimer countDownTimer = new CountDownTimer(timeLeft * (60*1000), 1000) {

					@Override
					public void onTick(long l) {
						// Formats the remaining milliseconds as minutes and seconds: 1,079,000 ms
						// is 17 minutes and 1079 minus 1020 = 59 seconds, shown as 17:59.
						text1.setText("" + String.format("%02d:%02d", 
								TimeUnit.MILLISECONDS.toMinutes(l),
								TimeUnit.MILLISECONDS.toSeconds(l) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
					}

					// When the wait ends the status views return, then collector gives way to the
					// web view so the page must be used again before claiming, and the fetched
					// currentTime, not the time at finish, is saved as the last claim.
					@Override
					public void onFinish() {
						loader.setVisibility(View.GONE);
						text1.setVisibility(View.GONE);
						collector.setVisibility(View.VISIBLE);
						satoshiHeading.setVisibility(View.VISIBLE);
						satoshiValue.setVisibility(View.VISIBLE);
						contactMessage.setVisibility(View.VISIBLE);
						infoOne.setVisibility(View.VISIBLE);
						infoTwo.setVisibility(View.VISIBLE);
						infoFour.setVisibility(View.VISIBLE);

						heading.setVisibility(View.VISIBLE);
						crown.setVisibility(View.VISIBLE);
						loadingText.setVisibility(View.GONE);

						// The cast relies on the collector image set in onCreateView being an
						// AnimationDrawable; another drawable type would throw ClassCastException
						// here.
						AnimationDrawable frameAnimation = 
								(AnimationDrawable) collector.getDrawable();
						frameAnimation.start();
						collector.setVisibility(View.GONE);
						myWebView.setVisibility(View.VISIBLE);
						try {
							long collectionTime = Long.parseLong(currentTime);
							String toSave = Long.toString(collectionTime);
							toSave = AESencrypt.encrypt(toSave);
							saveLastWithdrawTime(toSave);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				countDownTimer.start();
			}else{
				hideTimer = true;
				text1.setVisibility(View.GONE);
				loader.setVisibility(View.VISIBLE);
				CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

					@Override
					public void onTick(long l) {
						System.out.println("SECOND");
					}

					@Override
					public void onFinish() {
						if(!maintenance.equals("MAINTENANCE")){
							loader.setVisibility(View.GONE);
							text1.setVisibility(View.GONE);
							collector.setVisibility(View.VISIBLE);
							satoshiHeading.setVisibility(View.VISIBLE);
							satoshiValue.setVisibility(View.VISIBLE);
							contactMessage.setVisibility(View.VISIBLE);
							infoOne.setVisibility(View.VISIBLE);
							infoTwo.setVisibility(View.VISIBLE);
							infoFour.setVisibility(View.VISIBLE);

							heading.setVisibility(View.VISIBLE);
							crown.setVisibility(View.VISIBLE);
							loadingText.setVisibility(View.GONE);

							AnimationDrawable frameAnimation = 
									(AnimationDrawable) collector.getDrawable();
							frameAnimation.start();
							collector.setVisibility(View.GONE);
							myWebView.setVisibility(View.VISIBLE);
						
								}
					}
				};
				countDownTimer.start();

			}
			// A zero difference together with loadAfterLogin, which only SignUp and LoginUser set,
			// marks a fresh login, so the app's launch intent is started again with
			// FLAG_ACTIVITY_CLEAR_TOP.
			if(timeDfference == 0 && loadAfterLogin){
				System.out.println("SAME TIME SO RESTART");
				Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );  

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
	
			}
			// showWithdraw is cleared after opening the dialog so the next GetBalance decides it
			// again from its own reply.
			if(showWithdraw){
				withdrawDialog = new BitcoinAddressDialog(getActivity());
				withdrawDialog.setCancelable(false);
				withdrawDialog.show();
				showWithdraw = false;
			}
			
			// MAINTENANCE hides the claim screen behind the web view; NEW_VERSION shows the
			// download dialog and a notification; any other word changes nothing here.
			if(maintenance.equals("MAINTENANCE")){
				downForMaintenance();
			}else if(maintenance.equals("NEW_VERSION")){
				newVersionAvailable(readVersionFile());
				createNotification();
			}
			if(!cd.isConnectingToInternet()){
				noInternet();
			}else{
				new LoadAdvert().execute();
				}
		}
	}
	 /**
	  * The background step does no work; the task only defers a 3-second timer to the UI thread,
	  * after which the status views are shown unless in maintenance, and the countdown text only
	  * when hideTimer is false.
	  */
	 private class LoadAdvert extends AsyncTask<String, Void, String> {

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            System.out.println("Loading ad....");
	        }

	        @Override
	        protected String doInBackground(String... params) {
	            return "All Done";
	        }

	        @Override
	        protected void onPostExecute(String result) {
				if(result == "All Done"){
					System.out.println("Loaded Complete....");	
				}

					CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

						@Override
						public void onTick(long l) {
							System.out.println("SECONDS");
						}

						@Override
						public void onFinish() {
							System.out.println("FINSIHED AND READY TO FULL PAGE LOAD ADVERT");
							if(!maintenance.equalsIgnoreCase("MAINTENANCE")){
								loader.setVisibility(View.GONE);
								if(!hideTimer){
									text1.setVisibility(View.VISIBLE);
								}
								
								satoshiHeading.setVisibility(View.VISIBLE);
								satoshiValue.setVisibility(View.VISIBLE);
								contactMessage.setVisibility(View.VISIBLE);
								infoOne.setVisibility(View.VISIBLE);
								infoTwo.setVisibility(View.VISIBLE);
								infoFour.setVisibility(View.VISIBLE);

								heading.setVisibility(View.VISIBLE);
								crown.setVisibility(View.VISIBLE);
								loadingText.setVisibility(View.GONE);
							
							}
						}
					};
					countDownTimer.start();
	        }
	    }
	/**
	 * Sends one claim: request() posts the new encrypted balance, loadedOK becomes YES only if the
	 * reply is SUCCESS ignoring case, and onPostExecute then starts TransferPayment when online.
	 * Failures only log, so the screen stays as it was.
	 */
	public class UpdateBalance extends AsyncTask<String, String, String> {

		String loadedOK = "NO";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("UPDATE PAYMENT");
			hideTimer = false;

		}

		protected String doInBackground(String... args) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);


		    try {
			    	if(request("http://www.faucet-server.example/fct/coding.php").equalsIgnoreCase("SUCCESS")){
					System.out.println("SUCCESSFUL UPDATE");
		    		
		    		loadedOK = "YES";
					}else{
						System.out.println("FAILED UPDATE");
						loadedOK = "NO";
					}
				} catch (IOException e) {
					e.printStackTrace();
					loadedOK = "NO";
					System.out.println("FAILED request UPDATE");
				}
			


			
			return loadedOK;
		}

		@SuppressLint("JavascriptInterface")

		protected void onPostExecute(String file_url) {
			
			if(loadedOK.equalsIgnoreCase("YES")){
				System.out.println("SUCCESSFUL UPDATE NOW GET BALANCE");
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
				new TransferPayment().execute();
				System.out.println("TO SAFTEY");
				}
			}else{
				System.out.println("NO");
			}

		}
	}
	/**
	 * Withdrawal form opened by GetBalance when the balance reaches LIMIT. It shows the padded
	 * balance from encryptionText, prefills the saved address, and on submit encrypts balance,
	 * user id and address into the shared encrypted fields before postDetails starts
	 * MakeWithdrawRequest.
	 */
	class BitcoinAddressDialog extends Dialog implements android.view.View.OnClickListener {

		public Activity c;
		public Dialog d;
		public Button yes, no;
		public EditText dialogTitle;
		public EditText dialogMessage;
		public Button closeMe;
		public TextView error;
		public TextView topicTitle;
		public Button withdrawButton;
		public EditText btcAddress;
		public TextView withdrawSec;


		public BitcoinAddressDialog(Activity a) {
			super(a);
			this.c = a;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.btc_addy);
			withdrawSec = (TextView) findViewById(R.id.withdrawsec);
			// Reads encryptionText when the dialog is first shown, right after GetBalance stored
			// the padded balance in it.
			withdrawSec.setText(encryptionText);
			withdrawButton = (Button) findViewById(R.id.final_withdraw );
			withdrawButton.setOnClickListener(this);
			closeMe = (Button) findViewById(R.id.cancel_post);
			closeMe.setOnClickListener(this);
			btcAddress = (EditText) findViewById(R.id.btc_address);
			if(fileExistance("wallet_addy.txt")){
			btcAddress.setText(readAddyFile());
			}
		}




		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.final_withdraw:

				// An address of 10 characters or fewer is rejected with a toast; no other format
				// check happens here.
				if(btcAddress.getText().toString().length() > 10){
				System.out.println("withdrawSec: " + withdrawSec.getText().toString());
				try {
					// If any encryption throws, the fields keep their previous values, which on a
					// first attempt are the NOT_ENCRYPTED sentinel.
					encryptedWithdrawBalance = AESencrypt.encrypt(withdrawSec.getText().toString());
					encryptedUserRequest = AESencrypt.encrypt(readUIDFile());
					encryptedWithdrawAddy = AESencrypt.encrypt(btcAddress.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(!encryptedWithdrawBalance.equalsIgnoreCase("NOT_ENCRYPTED") &&
					!encryptedWithdrawBalance.equalsIgnoreCase("NOT_ENCRYPTED") &&	!encryptedWithdrawAddy.equalsIgnoreCase("NOT_ENCRYPTED") ){
					System.out.println("PROCESSING WITHDRAW...");
					System.out.println("ENCRYPTED WITHDRAW: " + encryptedWithdrawBalance);
					System.out.println("ENCRYPTED WITHDRAW: " + encryptedUserRequest);
					System.out.println("ENCRYPTED WITHDRAW: " + encryptedWithdrawAddy);
					postDetails();					
				}				
				}else{
					Toast.makeText(getActivity(), "Invalid Bitcoin Address!", Toast.LENGTH_LONG).show();
				}
				
				break;
				
			case R.id.cancel_post:
				dismiss();
				break;
			default:
				break;

			}

		}

		/**
		 * Both toasts and the dismissal happen as soon as the task is queued; the actual outcome
		 * is reported later by MakeWithdrawRequest.onPostExecute.
		 */
		public void postDetails() {
			if(!cd.isConnectingToInternet()){
				noInternet();
			}else{
				System.out.println("VALIDATE HERE THEN MAKE WITHDRAW REQUEST");
				Toast.makeText(getActivity(), "PROCESSING WITHDRAW", Toast.LENGTH_LONG).show();
				new MakeWithdrawRequest().execute();	
				Toast.makeText(getActivity(), "WITHDRAW REQUESTED", Toast.LENGTH_LONG).show();
				dismiss();
			}


		}

	}
	/**
	 * Edits the stored address: more than 10 characters saves it through saveWalletAddyForLater
	 * and closes, otherwise a toast keeps the dialog open.
	 */
	class UpdateBitcoinAddressDialog extends Dialog implements android.view.View.OnClickListener {

		public EditText btcAddress;

		public UpdateBitcoinAddressDialog(Activity a) {
			super(a);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.update_addy);
			btcAddress = (EditText) findViewById(R.id.btc_address);
			findViewById(R.id.poster).setOnClickListener(this);
			findViewById(R.id.cancel_post).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.poster:
				if(btcAddress.getText().toString().length() > 10){
					saveWalletAddyForLater(btcAddress.getText().toString());
					dismiss();
				}else{
					Toast.makeText(getActivity(), "Invalid Bitcoin Address!", Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.cancel_post:
				dismiss();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Posts the encrypted id, amount and address; a success of 1 triggers a reset request on the
	 * same background thread, and only a SUCCESS reply to that sets resetAndReload. onPostExecute
	 * then sets resetApp and runs TransferPayment, which relaunches the app.
	 */
	public class MakeWithdrawRequest extends AsyncTask<String, String, String> {

		boolean resetAndReload = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("EXECUTING WITHDRAW");

		}

		protected String doInBackground(String... args) {
			System.out.println("BEFORE QUERY...");
			// getting JSON string from URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", encryptedUserRequest)); 
			params.add(new BasicNameValuePair("witant", encryptedWithdrawBalance));
			params.add(new BasicNameValuePair("ady", encryptedWithdrawAddy));


			System.out.println("encryptedUserRequest DEETS: " + encryptedUserRequest + " " + encryptedWithdrawBalance + " " + encryptedWithdrawAddy);

			JSONObject withdrawJson = jParser.makeHttpRequest(mk_with, "POST", params);
			System.out.println("AFTER QUERY...");
			int success;
			try {
				success = withdrawJson.getInt(TAG_SUCCESS);
				System.out.println("ATTEMPT SILENT RESET REQUEST");
				if(success == 1){
					System.out.println("MAKING SILENT RESET REQUEST");
						StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
					    StrictMode.setThreadPolicy(policy);
					    
					    try {
							if(resetBalance("http://www.faucet-server.example/fct/resblc.php").equalsIgnoreCase("SUCCESS")){
								System.out.println("SUCCESSFUL UPDATE");
								System.out.println("RESET BALANCE");
								resetAndReload = true;
							}else{
								System.out.println("FAILED RESET");
								resetAndReload = false;
							}
						} catch (IOException e) {
							e.printStackTrace();
							
							System.out.println("FAILED request RESET");
						}
					
				}else{
					System.out.println("FAILED SILENT RESET REQUEST");
					
				}
				
			} catch (JSONException e2) {
				System.out.println("EOORRRIN|G");
				e2.printStackTrace();
			}

			return null;
		}

		/**
		 * Any failure in either request, including a JSON error, leaves resetAndReload false and
		 * shows WITHDRAW FAILED.
		 */
		@SuppressLint("JavascriptInterface")

		protected void onPostExecute(String file_url) {
			System.out.println("WITHDRAW MADE");
				if(!resetAndReload){
					Toast.makeText(getActivity(), "WITHDRAW FAILED", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(getActivity(), "WITHDRAW REQUESTED", Toast.LENGTH_LONG).show();
				if(!cd.isConnectingToInternet()){
					noInternet();
				}else{
				Toast.makeText(getActivity(), "PAYMENT PROCESSING", Toast.LENGTH_LONG).show();
				resetApp = true;
				new TransferPayment().execute();
				}
			

		}


	}
	/**
	 * Prints the HTML text passed to it.
	 */
	class MyJavaScriptInterface {
		public void getYahooVerificationCode(String html) {
			System.out.println("HTML: " + html);
		}
	}
/**
 * Confirms a claim or withdrawal by posting the id to the transfer endpoint. A success value other
 * than 1, or a JSON error, sets profileid to ERROR, which makes onPostExecute do nothing and stays
 * until SignUp, LoginUser or onCreateView sets profileid again.
 */
public class TransferPayment extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			System.out.println("TRANSFERRING PAYMENT");
			
		}

		protected String doInBackground(String... args) {

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oid", readUIDFile()));
			JSONObject json = jParser.makeHttpRequest(update_balance, "POST", params);
			try {

				int success = json.getInt(TAG_SUCCESS);

				if(success != 1){
					profileid = "ERROR";
					System.out.println("FAILED TO TARNISH");
				}

			} catch (JSONException e) {
				System.out.println("EOORRRIN|G");
				e.printStackTrace();
				profileid = "ERROR";
			}

			return null;
		}


		
		/**
		 * On success the fetched server time is saved as the last claim, so the next GetBalance
		 * starts the 30-minute wait; then, when online, MainActivity.news is added to mainContent,
		 * MainActivity.earner is removed, and after a withdrawal the app is relaunched.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			
			if(!profileid.equalsIgnoreCase("ERROR")){
			System.out.println("OK");
			try {
				long lastCollection = Long.parseLong(currentTime);
				String toSave = Long.toString(lastCollection);
				toSave = AESencrypt.encrypt(toSave);
				saveLastWithdrawTime(toSave);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(loadAgain){
				MainActivity.vunglePub.playAd();
				System.out.println("PLAYING AD");
				loadAgain = false;
			}
			text1.setVisibility(View.VISIBLE);
			collector.setVisibility(View.GONE);
			satoshiValue.setVisibility(View.VISIBLE);
			if(!cd.isConnectingToInternet()){
				noInternet();
			}else{
			fragmentManager.beginTransaction().add(R.id.mainContent, MainActivity.news).commit();
			MainActivity.newsLoaded = true;
			fragmentManager.beginTransaction().remove(MainActivity.earner).commit();
			MainActivity.dropperLoaded = false;
			if(resetApp){
				resetApp = false;
				System.out.println("SAME TIME SO RESTART");
				Intent i = context.getPackageManager().getLaunchIntentForPackage( context.getPackageName() );  

				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(i);
			}
			}
			}
		}
		

	}
	/**
	 * Runs resetBalance() on its own and only logs whether the reply was SUCCESS; unlike
	 * MakeWithdrawRequest it starts no further task.
	 */
	public class SilentResetBalance extends AsyncTask<String, String, String> {

		String resetOK = "NO";
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("RESET BALANCE");

		}

		protected String doInBackground(String... args) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		    StrictMode.setThreadPolicy(policy);
		    
		    try {
				if(resetBalance("http://www.faucet-server.example/fct/resblc.php").equalsIgnoreCase("SUCCESS")){
					System.out.println("SUCCESSFUL UPDATE");
					resetOK = "YES";
				}else{
					System.out.println("FAILED RESET");
					resetOK = "NO";
				}
			} catch (IOException e) {
				e.printStackTrace();
				resetOK = "NO";
				System.out.println("FAILED request UPDATE");
			}
		
			
			return resetOK;
		}

		@SuppressLint("JavascriptInterface")

		protected void onPostExecute(String file_url) {
			
			if(resetOK.equalsIgnoreCase("YES")){
				System.out.println("SUCCESSFUL BALANCE RESET");
			}else{
				System.out.println("NO");
			}

		}
	}
	/**
	 * Posts sessionKey as the oid to the transfer endpoint and logs the note key on success or a
	 * failure line otherwise; the reply changes no field.
	 */
	public class TestSession extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			System.out.println("CONNECT TO SESSION: " + sessionKey);
			// getting JSON string from URL
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("oid", sessionKey)); 


			JSONObject json = jParser.makeHttpRequest(update_balance, "POST", params);

			try {


				int success = json.getInt(TAG_SUCCESS);
				if(success == 1){
					System.out.println(json.getString(TAG_NOTE));
				}else{
					System.out.println("UNSUCCESSFUL SESSION");
				}

			} catch (JSONException e) {
				System.out.println("EOORRRIN|G");
				e.printStackTrace();
			}

			return null;
		}
	}
}
