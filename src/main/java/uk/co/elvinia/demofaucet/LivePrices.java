/*
 * Shows Bitcoin prices over 24 hours, seven days and thirty days for sixteen currencies. The
 * prices come from a JSON service and are cached in app-private text files. onCreateView first
 * shows the cached values for the saved currency when seven.txt exists. LoadPrices then fetches
 * every currency's prices on a worker thread into per-currency fields, and on the UI thread shows
 * and stores those of the code in currency.txt. Tapping a currency label shows its fields at once;
 * UpdateCurrency then posts the choice, writes currency.txt and caches the shown prices.
 * StorePrices writes the three price files from local24, local7 and local30, which must be set
 * before it starts.
 */
package uk.co.elvinia.demofaucet;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The per-currency price fields are written by LoadPrices on a worker thread and read by click
 * handlers on the UI thread. The local and currencyCode fields pass values from the UI thread to
 * the StorePrices and UpdateCurrency tasks.
 */
public class LivePrices extends Fragment {

	// Internet connection detector
	ConnectionDetector cd;

	// fonts
	Typeface tf;

	// Progress bar
	ProgressBar waiting;

	// Creating JSON Parser object
	JSONParser2 jParser = new JSONParser2();
	JSONArray dataArray = null;

	/**
	 * LoadPrices posts an empty form to this endpoint. The reply must be a JSON object with an int
	 * "success" field and a "products" array.
	 */
	private static String current_prices = "http://prices.example/android_api/getcm.php";
	
	// products JSONArray
	JSONArray products = null;

	// All JSON node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Each products entry must carry all four of these keys. getString throws JSONException on a
	 * missing key, which ends the parse at that entry.
	 */
	private static final String TAG_PRODUCTS = "products";
	private static final String TAG_CURRENCY = "currency";
	private static final String TAG_TWENTY_FOUR = "twentyfour";
	private static final String TAG_SEVEN_DAY = "sevenday";
	private static final String TAG_THIRTY_DAY = "thirtyday";

	// arrays for price data
	private String[] currency;
	private String[] twentyfour;
	private String[] sevenday;
	private String[] thirtyday;

	int count;
	/**
	 * okToLoad is false until a reply with success 1 arrives, and nothing here resets it.
	 * LoadPrices.onPostExecute shows prices only when it is true. count is the size of the last
	 * products array.
	 */
	boolean okToLoad;

	// TEXTVIEWS
	TextView currentCost;
	TextView donation;
	TextView weekCost;
	TextView monthCost;
	TextView currencyName;
	TextView todayText;
	TextView yesterdayCost;
	/**
	 * colourCurrencyViews and highlightCurrency touch every one of the sixteen currency labels, so
	 * these must be bound before either runs.
	 */
	TextView text, usd, gbp, eur, aud, cad, cny, rub, chf, ars, dkk, brl,
			czk, hkd, ils, nok, jpy, month, week, weighted;

	// BUTTONS
	Button myMenu;
	
	// MY ADS
	private StartAppAd startAppAd3 = new StartAppAd(getActivity());

	// PRICES
	String gbp24 = "";
	/**
	 * Prices are kept as strings exactly as the service sends them. LoadPrices fills the fields
	 * whose code appears in the reply, and the click handlers display them.
	 */
	String usd24 = "";
	String eur24 = "";
	String aud24 = "";
	String cad24 = "";
	String cny24 = "";
	String rub24 = "";
	String chf24 = "";
	String ars24 = "";
	String brl24 = "";
	String czk24 = "";
	String dkk24 = "";
	String hkd24 = "";
	String ils24 = "";
	String nok24 = "";
	String jpy24 = "";
	/**
	 * These are staging values for StorePrices. LoadPrices.onPostExecute or
	 * UpdateCurrency.onPostExecute sets them on the UI thread just before starting a StorePrices
	 * task, which then reads them on its worker thread.
	 */
	String local24;
	String gbp7;
	String usd7;
	String eur7;
	String aud7;
	String cad7;
	String cny7;
	String rub7;
	String chf7;
	String ars7;
	String brl7;
	String czk7;
	String dkk7;
	String hkd7;
	String ils7;
	String nok7;
	String jpy7;
	String local7;
	/**
	 * The 24-hour and 30-day fields start as "", while the 7-day fields start as null, which
	 * setText shows as "". A currency tapped before LoadPrices finishes, or missing from its
	 * response, shows "1 BTC = " and caches no price.
	 */
	String gbp30 = "";
	String usd30 = "";
	String eur30 = "";
	String aud30 = "";
	String cad30 = "";
	String cny30 = "";
	String rub30 = "";
	String chf30 = "";
	String ars30 = "";
	String brl30 = "";
	String czk30 = "";
	String dkk30 = "";
	String hkd30 = "";
	String ils30 = "";
	String nok30 = "";
	String jpy30 = "";
	String local30 = "";

	/**
	 * Holds the code last tapped or read from currency.txt. UpdateCurrency reads it both in the
	 * background post and when saving, so a later tap can change what an earlier task sends or
	 * saves.
	 */
	String currencyCode;

	View rootView;

	/**
	 * Builds and wires the view tree. It shows cached prices if there are any, starts the live
	 * fetch when online, attaches the sixteen currency handlers, and finally highlights the saved
	 * currency.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// TYPEFACE
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				 "fonts/MonoglycerideBold.ttf");
		
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.activity_pricing, container, false);

		// Only the headings get the custom typeface. The three price views keep the font set in
		// the layout.
		text = (TextView) rootView.findViewById(R.id.text);
		text.setTypeface(tf);
		currentCost = (TextView) rootView.findViewById(R.id.data);
		todayText = (TextView) rootView.findViewById(R.id.today);
		todayText.setTypeface(tf);
		weekCost = (TextView) rootView.findViewById(R.id.weekprice);
		monthCost = (TextView) rootView.findViewById(R.id.monthprice);
		currencyName = (TextView) rootView.findViewById(R.id.currency_name);
		currencyName.setTypeface(tf);
		weighted = (TextView) rootView.findViewById(R.id.weighted);
		weighted.setTypeface(tf);
		month = (TextView) rootView.findViewById(R.id.month);
		month.setTypeface(tf);
		week = (TextView) rootView.findViewById(R.id.week);
		week.setTypeface(tf);

		// DONATION
		donation = (TextView) rootView.findViewById(R.id.donate_text);
		donation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		/* CUSTOM MENU */
		myMenu = (Button) rootView.findViewById(R.id.my_menu);
		myMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.openPane();
			}
		});

		waiting = (ProgressBar) rootView.findViewById(R.id.waiting);
		// Internet Detector
		cd = new ConnectionDetector(getActivity());

		// If we have saved offline data use it
		if (!fileExistance("seven.txt")) {
			// With no cache yet, the price is hidden and the spinner shown until
			// LoadPrices.onPostExecute swaps them back.
			currentCost.setVisibility(View.GONE);
			waiting.setVisibility(View.VISIBLE);
		} else {
			// The cached path depends on seven.txt alone. If twentyfour.txt or thirty.txt is
			// missing, its reader returns "", so the view shows for example "1 BTC = " with no
			// value.
			waiting.setVisibility(View.GONE);
			currentCost.setVisibility(View.VISIBLE);
			currentCost.setText("1 BTC = " + readTwentyFour());
			weekCost.setText(readSeven());
			monthCost.setText(readThirty());

			// set currency name
			if (readCurrency().equalsIgnoreCase("USD")) {
				// Each test re-reads currency.txt. A code outside these sixteen leaves
				// currencyName with its layout text.
				currencyName.setText("US Dollar");
			} else if (readCurrency().equalsIgnoreCase("GBP")) {
				currencyName.setText("Pound Sterling");
			} else if (readCurrency().equalsIgnoreCase("EUR")) {
				currencyName.setText("Euro");
			} else if (readCurrency().equalsIgnoreCase("AUD")) {
				currencyName.setText("Australian Dollar");
			} else if (readCurrency().equalsIgnoreCase("CAD")) {
				currencyName.setText("Canadian Dollar");
			} else if (readCurrency().equalsIgnoreCase("CNY")) {
				currencyName.setText("Chinese Yuan");
			} else if (readCurrency().equalsIgnoreCase("RUB")) {
				currencyName.setText("Russian Ruble");
			} else if (readCurrency().equalsIgnoreCase("CHF")) {
				currencyName.setText("Swiss Franc");
			} else if (readCurrency().equalsIgnoreCase("ARS")) {
				currencyName.setText("Argentine Peso");
			} else if (readCurrency().equalsIgnoreCase("DKK")) {
				currencyName.setText("Danish Krone");
			} else if (readCurrency().equalsIgnoreCase("BRL")) {
				currencyName.setText("Brazilian Real");
			} else if (readCurrency().equalsIgnoreCase("CZK")) {
				currencyName.setText("Czech Koruna");
			} else if (readCurrency().equalsIgnoreCase("HKD")) {
				currencyName.setText("Hong Kong Dollar");
			} else if (readCurrency().equalsIgnoreCase("ILS")) {
				currencyName.setText("Israeli New Shekel");
			} else if (readCurrency().equalsIgnoreCase("NOK")) {
				currencyName.setText("Norwegian Kroner");
			} else if (readCurrency().equalsIgnoreCase("JPY")) {
				currencyName.setText("Japanese Yen");
			}
			// end set currency name
		}

		// Check if we have internet
		// Loading prices in Background Thread
		if (cd.isConnectingToInternet() == false) {
			// With no connection no fetch starts, so on a first run without a cache the spinner
			// keeps showing.
			noInternet();
		} else {
			// onPostExecute is posted to the UI thread, so it cannot run until this method has
			// returned and the handlers below are attached.
			new LoadPrices().execute();
		}

		// Set listeners
		// DISPLAYED SUPPORTED CURRENCIES

		gbp = (TextView) rootView.findViewById(R.id.gbp);
		// All sixteen handlers follow this pattern. Reset every label colour, show this currency's
		// cached fields, highlight this label, record the code, then start UpdateCurrency to save
		// the choice and cache the displayed prices.
		gbp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + gbp24);
				weekCost.setText(gbp7);
				monthCost.setText(gbp30);
				currencyName.setText("Pound Sterling");

				gbp.setTextColor(Color.parseColor("#FFFFFF"));

				// currencyCode must be set before execute, because UpdateCurrency reads it on the
				// worker thread and again in onPostExecute.
				currencyCode = "GBP";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		usd = (TextView) rootView.findViewById(R.id.usd);
		usd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + usd24);
				weekCost.setText(usd7);
				monthCost.setText(usd30);
				currencyName.setText("US Dollar");

				usd.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "USD";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		eur = (TextView) rootView.findViewById(R.id.eur);
		eur.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + eur24);
				weekCost.setText(eur7);
				monthCost.setText(eur30);
				currencyName.setText("Euro");

				eur.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "EUR";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		aud = (TextView) rootView.findViewById(R.id.aud);
		aud.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + aud24);
				weekCost.setText(aud7);
				monthCost.setText(aud30);
				currencyName.setText("Australian Dollar");

				aud.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "AUD";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		cad = (TextView) rootView.findViewById(R.id.cad);
		cad.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + cad24);
				weekCost.setText(cad7);
				monthCost.setText(cad30);
				currencyName.setText("Canadian Dollar");

				cad.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "CAD";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		cny = (TextView) rootView.findViewById(R.id.cny);
		cny.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + cny24);
				weekCost.setText(cny7);
				monthCost.setText(cny30);
				currencyName.setText("Chinese Yuan");

				cny.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "CNY";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		rub = (TextView) rootView.findViewById(R.id.rub);
		rub.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + rub24);
				weekCost.setText(rub7);
				monthCost.setText(rub30);
				currencyName.setText("Russian Ruble");

				rub.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "RUB";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		chf = (TextView) rootView.findViewById(R.id.chf);
		chf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + chf24);
				weekCost.setText(chf7);
				monthCost.setText(chf30);
				currencyName.setText("Swiss Franc");

				chf.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "CHF";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		ars = (TextView) rootView.findViewById(R.id.ars);
		ars.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + ars24);
				weekCost.setText(ars7);
				monthCost.setText(ars30);
				currencyName.setText("Argentine Peso");

				ars.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "ARS";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		dkk = (TextView) rootView.findViewById(R.id.dkk);
		dkk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + dkk24);
				weekCost.setText(dkk7);
				monthCost.setText(dkk30);
				currencyName.setText("Danish Krone");

				dkk.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "DKK";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		brl = (TextView) rootView.findViewById(R.id.brl);
		brl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + brl24);
				weekCost.setText(brl7);
				monthCost.setText(brl30);
				currencyName.setText("Brazilian Real");

				brl.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "BRL";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		czk = (TextView) rootView.findViewById(R.id.czk);
		czk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + czk24);
				weekCost.setText(czk7);
				monthCost.setText(czk30);
				currencyName.setText("Czech Koruna");

				czk.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "CZK";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		hkd = (TextView) rootView.findViewById(R.id.hkd);
		hkd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + hkd24);
				weekCost.setText(hkd7);
				monthCost.setText(hkd30);
				currencyName.setText("Hong Kong Dollar");

				hkd.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "HKD";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		ils = (TextView) rootView.findViewById(R.id.ils);
		ils.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + ils24);
				weekCost.setText(ils7);
				monthCost.setText(ils30);
				currencyName.setText("Israeli New Shekel");

				ils.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "ILS";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		nok = (TextView) rootView.findViewById(R.id.nok);
		nok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + nok24);
				weekCost.setText(nok7);
				monthCost.setText(nok30);
				currencyName.setText("Norwegian Kroner");

				nok.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "NOK";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		// jpy is the last label bound. highlightCurrency, which calls colourCurrencyViews on every
		// label, must stay after this point.
		jpy = (TextView) rootView.findViewById(R.id.jpy);
		jpy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				colourCurrencyViews();
				currentCost.setText("1 BTC = " + jpy24);
				weekCost.setText(jpy7);
				monthCost.setText(jpy30);
				currencyName.setText("Japanese Yen");

				jpy.setTextColor(Color.parseColor("#FFFFFF"));

				currencyCode = "JPY";
				// Update currency in background
				// and store price data
				new UpdateCurrency().execute();
			}
		});

		// Highlight the saved currency
		highlightCurrency();

		return rootView;
	}

	/**
	 * Finishes the hosting activity, and this fragment goes with it.
	 */
	public void closeApp(View v) {

		// Close application
		getActivity().finish();

	}

	/**
	 * Sets all sixteen labels to the unselected colour. Every caller then sets one label to white,
	 * so at most one stays highlighted.
	 */
	public void colourCurrencyViews() {
		// DISPLAYED SUPPORTED CURRENCIES
		gbp.setTextColor(Color.parseColor("#B3EE3A"));
		eur.setTextColor(Color.parseColor("#B3EE3A"));
		usd.setTextColor(Color.parseColor("#B3EE3A"));
		aud.setTextColor(Color.parseColor("#B3EE3A"));
		cad.setTextColor(Color.parseColor("#B3EE3A"));
		cny.setTextColor(Color.parseColor("#B3EE3A"));
		rub.setTextColor(Color.parseColor("#B3EE3A"));
		chf.setTextColor(Color.parseColor("#B3EE3A"));
		ars.setTextColor(Color.parseColor("#B3EE3A"));
		brl.setTextColor(Color.parseColor("#B3EE3A"));
		czk.setTextColor(Color.parseColor("#B3EE3A"));
		dkk.setTextColor(Color.parseColor("#B3EE3A"));
		hkd.setTextColor(Color.parseColor("#B3EE3A"));
		ils.setTextColor(Color.parseColor("#B3EE3A"));
		nok.setTextColor(Color.parseColor("#B3EE3A"));
		jpy.setTextColor(Color.parseColor("#B3EE3A"));
	}

	/**
	 * Highlights the label matching currency.txt and copies that code into currencyCode. Each
	 * branch re-reads the file. A missing file gives USD. A code outside the sixteen changes no
	 * colour but is still stored in currencyCode.
	 */
	public void highlightCurrency() {
		if (readCurrency().equalsIgnoreCase("USD")) {
			colourCurrencyViews();
			usd.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("EUR")) {
			colourCurrencyViews();
			eur.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("GBP")) {
			colourCurrencyViews();
			gbp.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("AUD")) {
			colourCurrencyViews();
			aud.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("CAD")) {
			colourCurrencyViews();
			cad.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("CNY")) {
			colourCurrencyViews();
			cny.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("RUB")) {
			colourCurrencyViews();
			rub.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("CHF")) {
			colourCurrencyViews();
			chf.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("ARS")) {
			colourCurrencyViews();
			ars.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("BRL")) {
			colourCurrencyViews();
			brl.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("CZK")) {
			colourCurrencyViews();
			czk.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("DKK")) {
			colourCurrencyViews();
			dkk.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("HKD")) {
			colourCurrencyViews();
			hkd.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("ILS")) {
			colourCurrencyViews();
			ils.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("NOK")) {
			colourCurrencyViews();
			nok.setTextColor(Color.parseColor("#FFFFFF"));
		} else if (readCurrency().equalsIgnoreCase("JPY")) {
			colourCurrencyViews();
			jpy.setTextColor(Color.parseColor("#FFFFFF"));
		}

		currencyCode = readCurrency();
	}

	public void noInternet() {

		// No internet
		Toast.makeText(getActivity(), "No Internet Connection",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Joins every line of currency.txt with no separator, so a file holding "US" and "D" on two
	 * lines reads as "USD". Any exception, such as a missing file or no attached activity, yields
	 * "USD". An empty file yields "", which matches no currency.
	 */
	private String readCurrency() {
		String result = "USD";
		File file;
		BufferedReader br;
		String temp;
		StringBuilder sb = new StringBuilder("");
		try {
			file = new File(getActivity().getFilesDir() + File.separator
					+ "currency.txt");
			br = new BufferedReader(new FileReader(file));
			while ((temp = br.readLine()) != null)
				sb.append(temp);
			Log.d("Output", sb.toString());
			result = sb.toString();
			br.close();
		} catch (Exception e) {
			result = "USD";
		}
		return result;
	}

	/**
	 * Writes the default "USD" only when currency.txt is missing, so an existing choice is never
	 * overwritten. Write failures are printed and then ignored.
	 */
	public void createFiles() {

		if (!fileExistance("currency.txt")) {

			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						getActivity().getFilesDir() + File.separator
								+ "currency.txt")));
				bw.write("USD");
				bw.close();
				System.out.println("Created Currency....");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("Creating currency file");

		}

	}

	/**
	 * Uses the same read pattern as readCurrency, but on seven.txt, and returns "" rather than a
	 * currency code on any failure.
	 */
	private String readSeven() {
		String result = "";
		File file;
		BufferedReader br;
		String temp;
		StringBuilder sb = new StringBuilder("");
		try {
			file = new File(getActivity().getFilesDir() + File.separator
					+ "seven.txt");
			br = new BufferedReader(new FileReader(file));
			while ((temp = br.readLine()) != null)
				sb.append(temp);
			Log.d("Output", sb.toString());
			result = sb.toString();
			br.close();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Reads the cached 24-hour price; onCreateView prefixes it with "1 BTC = ". Returns "" on any
	 * failure.
	 */
	private String readTwentyFour() {
		String result = "";
		File file;
		BufferedReader br;
		String temp;
		StringBuilder sb = new StringBuilder("");
		try {
			file = new File(getActivity().getFilesDir() + File.separator
					+ "twentyfour.txt");
			br = new BufferedReader(new FileReader(file));
			while ((temp = br.readLine()) != null)
				sb.append(temp);
			Log.d("Output", sb.toString());
			result = sb.toString();
			br.close();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * Reads the cached 30-day price and returns "" on any failure.
	 */
	private String readThirty() {
		String result = "";
		File file;
		BufferedReader br;
		String temp;
		StringBuilder sb = new StringBuilder("");
		try {
			file = new File(getActivity().getFilesDir() + File.separator
					+ "thirty.txt");
			br = new BufferedReader(new FileReader(file));
			while ((temp = br.readLine()) != null)
				sb.append(temp);
			Log.d("Output", sb.toString());
			result = sb.toString();
			br.close();
		} catch (Exception e) {
			result = "";
		}
		return result;
	}

	/**
	 * getFileStreamPath resolves the name inside the same private files directory that the readers
	 * and writers build from getFilesDir, so this checks the very file they use. It creates
	 * nothing.
	 */
	public boolean fileExistance(String fname) {
		File file = getActivity().getBaseContext().getFileStreamPath(fname);
		System.out.println(file);
		return file.exists();
	}

	/**
	 * Background Async Task that loads the live prices
	 * */
	class LoadPrices extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			System.out.println("Executing...");
		}
		
		/**
		 * Runs on a worker thread. It posts an empty parameter list, and on success 1 fills the
		 * per-currency fields. It returns null; the outcome reaches onPostExecute through okToLoad
		 * and those fields.
		 */
		@Override
		protected String doInBackground(String... args) {

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			System.out.println("GETTING JSON");
			
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(current_prices,
					"POST", params);
			
			System.out.println(json.toString());
			System.out.println("JSON RECEIVED");

			// Check your log cat for JSON reponse
			Log.d("All Products: ", json.toString());
			System.out.println("JSON: " + json.toString());

			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);
				System.out.println("TAG: " + success);

				if (success == 1) {
					// okToLoad is set before the products are parsed. A JSONException part-way
					// through still lets onPostExecute show whichever fields were already filled.
					okToLoad = true;
					System.out.println("SUCCESS");
					// products found
					// Getting Array of products
					products = json.getJSONArray(TAG_PRODUCTS);

					count = products.length();

					// creating arrays
					currency = new String[count];
					// These parallel arrays are reallocated on each successful load. Index i holds
					// entry i's code and its three prices.
					twentyfour = new String[count];
					sevenday = new String[count];
					thirtyday = new String[count];

					// looping through All Products
					for (int i = 0; i < count; i++) {
						JSONObject c = products.getJSONObject(i);

						// Storing each json item in variable
						currency[i] = c.getString(TAG_CURRENCY);
						twentyfour[i] = c.getString(TAG_TWENTY_FOUR);
						sevenday[i] = c.getString(TAG_SEVEN_DAY);
						thirtyday[i] = c.getString(TAG_THIRTY_DAY);

						// Codes match case-insensitively, so "gbp" fills the GBP fields. When a
						// code appears twice the later entry wins. Codes outside the sixteen stay
						// only in the arrays.
						if (currency[i].equalsIgnoreCase("GBP")) {
							gbp24 = twentyfour[i];
							gbp7 = sevenday[i];
							gbp30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("USD")) {
							usd24 = twentyfour[i];
							usd7 = sevenday[i];
							usd30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("EUR")) {
							eur24 = twentyfour[i];
							eur7 = sevenday[i];
							eur30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("AUD")) {
							aud24 = twentyfour[i];
							aud7 = sevenday[i];
							aud30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("CAD")) {
							cad24 = twentyfour[i];
							cad7 = sevenday[i];
							cad30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("CNY")) {
							cny24 = twentyfour[i];
							cny7 = sevenday[i];
							cny30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("RUB")) {
							rub24 = twentyfour[i];
							rub7 = sevenday[i];
							rub30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("CHF")) {
							chf24 = twentyfour[i];
							chf7 = sevenday[i];
							chf30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("ARS")) {
							ars24 = twentyfour[i];
							ars7 = sevenday[i];
							ars30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("BRL")) {
							brl24 = twentyfour[i];
							brl7 = sevenday[i];
							brl30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("CZK")) {
							czk24 = twentyfour[i];
							czk7 = sevenday[i];
							czk30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("DKK")) {
							dkk24 = twentyfour[i];
							dkk7 = sevenday[i];
							dkk30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("HKD")) {
							hkd24 = twentyfour[i];
							hkd7 = sevenday[i];
							hkd30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("ILS")) {
							ils24 = twentyfour[i];
							ils7 = sevenday[i];
							ils30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("NOK")) {
							nok24 = twentyfour[i];
							nok7 = sevenday[i];
							nok30 = thirtyday[i];
						}

						if (currency[i].equalsIgnoreCase("JPY")) {
							jpy24 = twentyfour[i];
							jpy7 = sevenday[i];
							jpy30 = thirtyday[i];
						}

					}
				} else {
					// no products found
					System.out.println("NO ITEMS");
				}
			} catch (JSONException e) {
				// A malformed reply is only printed, and okToLoad keeps whatever value it already
				// had.
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task hide the progress bar
		 * and show the prices
		 * **/
		@Override
		protected void onPostExecute(String file_url) {

			// When okToLoad is false, the views stay as onCreateView left them, including the
			// spinner on a first run.
			if (okToLoad) {
				// hide the progress bar once done
				waiting.setVisibility(View.GONE);
				currentCost.setVisibility(View.VISIBLE);

				// Update UI if necessary
				// From UI thread
				if (readCurrency().equalsIgnoreCase("GBP")) {
					// The saved code, not the last tapped one, decides which currency is shown
					// here, and each else-if re-reads currency.txt. For example, a file holding
					// "eur" takes the EUR branch, shows "1 BTC = " plus eur24, and stores the
					// three EUR values.
					currentCost.setText("1 BTC = " + gbp24);
					weekCost.setText(gbp7);
					monthCost.setText(gbp30);
					currencyName.setText("Pound Sterling");

					// The three values are copied into the local fields before StorePrices starts,
					// because that task reads them on its worker thread.
					local7 = gbp7;

					local24 = gbp24;

					local30 = gbp30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("EUR")) {
					currentCost.setText("1 BTC = " + eur24);
					weekCost.setText(eur7);
					monthCost.setText(eur30);
					currencyName.setText("Euro");

					local7 = eur7;

					local24 = eur24;

					local30 = eur30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("USD")) {
					currentCost.setText("1 BTC = " + usd24);
					weekCost.setText(usd7);
					monthCost.setText(usd30);
					currencyName.setText("US Dollar");

					local7 = usd7;

					local24 = usd24;

					local30 = usd30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("AUD")) {
					currentCost.setText("1 BTC = " + aud24);
					weekCost.setText(aud7);
					monthCost.setText(aud30);
					currencyName.setText("Australian Dollar");

					local7 = aud7;

					local24 = aud24;

					local30 = aud30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("CAD")) {
					currentCost.setText("1 BTC = " + cad24);
					weekCost.setText(cad7);
					monthCost.setText(cad30);
					currencyName.setText("Canadian Dollar");

					local7 = cad7;

					local24 = cad24;

					local30 = cad30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("CNY")) {
					currentCost.setText("1 BTC = " + cny24);
					weekCost.setText(cny7);
					monthCost.setText(cny30);
					currencyName.setText("Chinese Yuan");

					local7 = cny7;

					local24 = cny24;

					local30 = cny30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("RUB")) {
					currentCost.setText("1 BTC = " + rub24);
					weekCost.setText(rub7);
					monthCost.setText(rub30);
					currencyName.setText("Russian Ruble");

					local7 = rub7;

					local24 = rub24;

					local30 = rub30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("CHF")) {
					currentCost.setText("1 BTC = " + chf24);
					weekCost.setText(chf7);
					monthCost.setText(chf30);
					currencyName.setText("Swiss Franc");

					local7 = chf7;

					local24 = chf24;

					local30 = chf30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("ARS")) {
					currentCost.setText("1 BTC = " + ars24);
					weekCost.setText(ars7);
					monthCost.setText(ars30);
					currencyName.setText("Argentine Peso");

					local7 = ars7;

					local24 = ars24;

					local30 = ars30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("BRL")) {
					currentCost.setText("1 BTC = " + brl24);
					weekCost.setText(brl7);
					monthCost.setText(brl30);
					currencyName.setText("Brazilian Real");

					local7 = brl7;

					local24 = brl24;

					local30 = brl30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("CZK")) {
					currentCost.setText("1 BTC = " + czk24);
					weekCost.setText(czk7);
					monthCost.setText(czk30);
					currencyName.setText("Czech Koruna");

					local7 = czk7;

					local24 = czk24;

					local30 = czk30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("DKK")) {
					currentCost.setText("1 BTC = " + dkk24);
					weekCost.setText(dkk7);
					monthCost.setText(dkk30);
					currencyName.setText("Danish Krone");

					local7 = dkk7;

					local24 = dkk24;

					local30 = dkk30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("HKD")) {
					currentCost.setText("1 BTC = " + hkd24);
					weekCost.setText(hkd7);
					monthCost.setText(hkd30);
					currencyName.setText("Hong Kong Dollar");

					local7 = hkd7;

					local24 = hkd24;

					local30 = hkd30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("ILS")) {
					currentCost.setText("1 BTC = " + ils24);
					weekCost.setText(ils7);
					monthCost.setText(ils30);
					currencyName.setText("Israeli New Shekel");

					local7 = ils7;

					local24 = ils24;

					local30 = ils30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("NOK")) {
					currentCost.setText("1 BTC = " + nok24);
					weekCost.setText(nok7);
					monthCost.setText(nok30);
					currencyName.setText("Norwegian Kroner");

					local7 = nok7;

					local24 = nok24;

					local30 = nok30;

					new StorePrices().execute();
				} else if (readCurrency().equalsIgnoreCase("JPY")) {
					currentCost.setText("1 BTC = " + jpy24);
					weekCost.setText(jpy7);
					monthCost.setText(jpy30);
					currencyName.setText("Japanese Yen");

					local7 = jpy7;

					local24 = jpy24;

					local30 = jpy30;

					// A code outside the sixteen skips every branch. The price view is made
					// visible with its earlier text, and nothing is stored.
					new StorePrices().execute();
				}

			}

		}

	}

	/**
	 * Writes local7, local24 and local30 to seven.txt, twentyfour.txt and thirty.txt on a worker
	 * thread. FileWriter replaces each file's contents. onCreateView reads these files on the next
	 * start.
	 */
	class StorePrices extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Stores the selected currency's prices in local files
		 * */
		@Override
		protected String doInBackground(String... args) {

			// STORE SEVEN DAY
			// Each file has its own try block, so a failed write of one file does not stop the
			// other two.
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						getActivity().getFilesDir() + File.separator
								+ "seven.txt")));
				// A null local value makes write throw NullPointerException. This catch absorbs it
				// after FileWriter has already emptied the file.
				bw.write(local7);
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// STORE TWENTYFOUR HOUR
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						getActivity().getFilesDir() + File.separator
								+ "twentyfour.txt")));
				bw.write(local24);
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// STORE THIRTY DAY
			try {
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						getActivity().getFilesDir() + File.separator
								+ "thirty.txt")));
				bw.write(local30);
				bw.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// Runs on the UI thread after all three writes have been attempted, whether or not
			// they succeeded.
			System.out.println("Saved local files");
		}
	}

	/**
	 * Sends the chosen code to the server. Then, on the UI thread, it saves the code locally and
	 * caches the prices currently displayed.
	 */
	class UpdateCurrency extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... args) {
			// Network and read errors are ignored here. onPostExecute runs either way, so the
			// local save does not depend on the server's reply.
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					"http://prices.example/android_api/updatecurrency.php");

			try {

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// UrlEncodedFormEntity URL-encodes both fields. userid is a fixed value, and
				// currency is whatever currencyCode holds when this thread reads it.
				nameValuePairs.add(new BasicNameValuePair("userid", "34343"));
				nameValuePairs.add(new BasicNameValuePair("currency",
						currencyCode));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);

				InputStream is = response.getEntity().getContent();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The reply body is read to its end into a buffer that starts at 20 bytes and
				// grows as needed; then the stream is closed.
				ByteArrayBuffer baf = new ByteArrayBuffer(20);

				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				bis.close();

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			// A new client is created for each task. Shutting down its connection manager releases
			// that client's connections.
			httpclient.getConnectionManager().shutdown();

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			// STORE CURRENCY
			try {
				// currency.txt is written only here, after the post finishes. Until then
				// readCurrency still returns the previous code.
				BufferedWriter bw = new BufferedWriter(new FileWriter(new File(
						getActivity().getFilesDir() + File.separator
								+ "currency.txt")));
				bw.write(currencyCode);
				bw.close();
				System.out.println("Created Currency....");
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("CURRENCY: " + readCurrency());
			// set local data, dropping the "1 BTC = " prefix from the current price
			local7 = weekCost.getText().toString();
			// substring(8) skips exactly the eight characters of "1 BTC = ", so "1 BTC = 412.50"
			// yields "412.50". The week and month views show "" when their field was null, so ""
			// is what gets stored for them.
			local24 = currentCost.getText()
					.toString()
					.substring(8,
							currentCost.getText().toString().length());
			local30 = monthCost.getText().toString();

			// StorePrices starts only after all three local values are set, since it reads them on
			// its worker thread.
			new StorePrices().execute();
		}

	}

}
