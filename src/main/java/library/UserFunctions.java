/*
 * Builds name/value parameter lists for a set of server requests and hands each list, with a
 * target URL, to one shared JSONParser, returning whatever JSONObject it gives back. Every request
 * method puts a "tag" pair first to name the operation, then adds that operation's own fields in a
 * fixed order. Because of this, operations that post to the same URL differ only by the tag value.
 * Login state is kept locally instead: isUserLoggedIn and logoutUser each open a DatabaseHandler
 * on the given Context and either read or clear its tables.
 */
package library;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UserFunctions {
	
	/**
	 * Created once in the constructor and reused by every request method, so all requests from one
	 * UserFunctions instance go through the same parser.
	 */
	private JSONParser jsonParser;
	
	/**
	 * Endpoints are chosen per method, not per tag: loginUser posts to newLoginURL, getScore to
	 * loginURL, getUsers, getLeaderboards and registerUser to registerURL, the three userid
	 * queries to queryURL and the profile update to updateProfile.
	 */
	private static String loginURL = "http://www.host-one.example/android_login_api/";
	private static String newLoginURL = "https://www.host-two.example/frebt/include/";
	private static String registerURL = "https://www.host-one.example/android_login_api/";
	private static String updateProfile = "http://www.host-two.example/android_api/updateprofile.php";
	
	
	/**
	 * Each value is sent as the "tag" pair of its request, so requests posted to a shared URL are
	 * told apart only by this string.
	 */
	private static String login_tag = "login";
	private static String register_tag = "register";
	private static String getscore_tag = "getscore";
	private static String getusers_tag = "getusers";
	private static String getleaderboards_tag = "getleaderboards";
	private static String getuserswhoviewedme_tag = "getuserswhoviewedme";
	private static String updateprofile_tag = "updateprofile";
	private static String getmessagecount_tag = "getmessagecount";
	/**
	 * A URL kept among the tags; getProfileData, getMessageCount and getUsersWhoViewedMe all post
	 * here.
	 */
	private static String queryURL = "http://www.host-two.example/android_api/updates/";
	private static String getprofiledata_tag = "getprofiledata";
	
	//constructor

	
	public UserFunctions(){
		jsonParser = new JSONParser();
	}
	
	/**
	 * Function to Login
	 **/
	public JSONObject loginUser(String email, String password){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The tag pair is always added first, ahead of the credentials.
		params.add(new BasicNameValuePair("tag", login_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		// The parser's result is returned unchanged, so a null or error object from getJSONFromUrl
		// reaches the caller as is.
		JSONObject json = jsonParser.getJSONFromUrl(newLoginURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to get the score
	 **/
	public JSONObject getScore(String email){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getscore_tag));
		params.add(new BasicNameValuePair("email", email));
		// Uses loginURL, not the newLoginURL that loginUser posts to.
		JSONObject json = jsonParser.getJSONFromUrl(loginURL, params);
		// return json
		return json;
	}
	
	public JSONObject getProfileData(String userid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getprofiledata_tag));
		params.add(new BasicNameValuePair("userid", userid));
		// The three userid methods are identical apart from their tag, each sending two pairs: tag
		// and userid.
		JSONObject json = jsonParser.getJSONFromUrl(queryURL, params);
		// return json
		return json;
	}
	
	public JSONObject getMessageCount(String userid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getmessagecount_tag));
		params.add(new BasicNameValuePair("userid", userid));
		JSONObject json = jsonParser.getJSONFromUrl(queryURL, params);
		// return json
		return json;
	}
	
	public JSONObject getUsersWhoViewedMe(String userid){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getuserswhoviewedme_tag));
		params.add(new BasicNameValuePair("userid", userid));
		JSONObject json = jsonParser.getJSONFromUrl(queryURL, params);
		// return json
		return json;
	}
	
	public JSONObject getUsers(String email, String name){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getusers_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("name", name));
		// getUsers and getLeaderboards send the same email and name fields to registerURL and
		// differ only in the tag.
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	public JSONObject getLeaderboards(String email, String name){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", getleaderboards_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("name", name));
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to register a user
	 **/
	public JSONObject registerUser(String name, String email, String password){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("tag", register_tag));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(registerURL, params);
		// return json
		return json;
	}
	
	/**
	 * Function to update the profile data
	 **/
	public JSONObject UpdateProfileData(String profileid, String city, String country, String about_me, String gender,
			 String seeking, String body_type, String hair, String eyes, String weight, String height, 
			 String ethnicity, String religion, String smoke, String drink, String children){
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Seventeen pairs in total: the tag plus sixteen profile fields. All are strings,
		// including weight and height, so any number formatting is up to the caller.
		params.add(new BasicNameValuePair("tag", updateprofile_tag));
		params.add(new BasicNameValuePair("profileid", profileid));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("about_me", about_me));
		params.add(new BasicNameValuePair("gender", gender));
		params.add(new BasicNameValuePair("seeking", seeking));
		params.add(new BasicNameValuePair("body_type", body_type));
		params.add(new BasicNameValuePair("hair", hair));
		params.add(new BasicNameValuePair("eyes", eyes));
		params.add(new BasicNameValuePair("weight", weight));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("ethnicity", ethnicity));
		params.add(new BasicNameValuePair("religion", religion));
		params.add(new BasicNameValuePair("smoke", smoke));
		params.add(new BasicNameValuePair("drink", drink));
		params.add(new BasicNameValuePair("children", children));
		
		// getting JSON Object
		JSONObject json = jsonParser.getJSONFromUrl(updateProfile, params);
		// return json
		return json;
	}
	
	
	/**
	 * Function get Login status
	 * */
	public boolean isUserLoggedIn(Context context){
		// A new DatabaseHandler is opened on every call. The user counts as logged in when
		// getRowCount returns anything above zero, so a count of 0 gives false.
		DatabaseHandler db = new DatabaseHandler(context);
		int count = db.getRowCount();
		if(count > 0){
			// user logged in
			return true;
		}
		return false;
	}
	
	/**
	 * Function to logout user
	 * Resets the temporary data stored in SQLite Database
	 * */
	public boolean logoutUser(Context context){
		// Returns true after resetTables whatever that call did, so callers cannot tell from the
		// result whether anything was cleared.
		DatabaseHandler db = new DatabaseHandler(context);
		db.resetTables();
		return true;
	}
}
