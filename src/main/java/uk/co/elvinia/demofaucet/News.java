/*
 * Fetches the news list with a GET without parameters each time the view is created, filling four
 * parallel arrays on the AsyncTask's worker thread. onPostExecute then hands the arrays to a
 * LazyAdapter in "news" mode on the main thread. The menu button opens the activity's pane.
 */
package uk.co.elvinia.demofaucet;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news list, loaded from the server and shown through LazyAdapter's news mode.
 */
public class News extends Fragment {

	private static String news_url = "http://www.host-two.example/android_api/getnews.php";

	JSONParser2 jParser = new JSONParser2();
	ListView newsList;
	String[] images;
	String[] headlines;
	String[] dates;
	String[] ids;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.news, container, false);
		rootView.findViewById(R.id.news_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.openPane();
			}
		});
		newsList = (ListView) rootView.findViewById(R.id.news_list);
		new LoadNews().execute();
		return rootView;
	}

	class LoadNews extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... args) {
			JSONObject json = jParser.makeHttpRequest(news_url, "GET", new ArrayList<NameValuePair>());
			try {
				// A failed request returns an empty JSONObject, so getInt throws here and the
				// arrays keep whatever they held; a success other than 1 also leaves them
				// untouched.
				if (json.getInt("success") == 1) {
					JSONArray items = json.getJSONArray("news");
					images = new String[items.length()];
					headlines = new String[items.length()];
					dates = new String[items.length()];
					ids = new String[items.length()];
					// All four arrays share the index, e.g. item 2's image, headline, date and id
					// all land at [2]; a missing field throws part way and leaves the later slots
					// null.
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						images[i] = item.getString("image");
						headlines[i] = item.getString("headline");
						dates[i] = item.getString("date");
						ids[i] = item.getString("id");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// images stays null until a load succeeds, and getActivity is null once the fragment
			// is detached; in either case the adapter is skipped.
			if (images != null && getActivity() != null) {
				newsList.setAdapter(new LazyAdapter(getActivity(), images, headlines, dates, ids, "news", true, dates));
			}
		}
	}
}
