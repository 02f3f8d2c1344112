package library;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

import uk.co.elvinia.demofaucet.JSONParser2;

public class JSONParser {

	/**
	 * Posts params to url and returns the JSON answer.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		return new JSONParser2().makeHttpRequest(url, "POST", params);
	}
}
