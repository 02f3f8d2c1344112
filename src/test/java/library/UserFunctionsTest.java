/*
 * Drives UserFunctions against a FaucetServer started fresh before each test, covering
 * registration, login, lookups and profiles, with success 1 or 0 marking each outcome. The last
 * test instead writes the local login table directly through DatabaseHandler and checks the
 * logged-in state against it.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import standin.FaucetServer;
import uk.co.elvinia.demofaucet.AppTestRunner;

@RunWith(AppTestRunner.class)
public class UserFunctionsTest {

	private FaucetServer server;
	private UserFunctions userFunctions = new UserFunctions();

	@Before
	public void startServer() throws Exception {
		server = FaucetServer.start();
	}

	@Test
	public void registeredUserLogsInWithTheRightPasswordOnly() throws Exception {
		JSONObject registered = userFunctions.registerUser("Kim", "kim@example.com", "pw");
		assertEquals(1, registered.getInt("success"));
		// Registering an email a second time, even under another name, must be refused.
		assertEquals(0, userFunctions.registerUser("Kim again", "kim@example.com", "x").getInt("success"));

		JSONObject login = userFunctions.loginUser("kim@example.com", "pw");
		assertEquals(1, login.getInt("success"));
		assertEquals(registered.getString("uid"), login.getJSONObject("user").getString("uid"));
		assertEquals("Kim", login.getJSONObject("user").getString("first_name"));
		// A wrong password and an unknown email both return success 0 rather than throwing.
		assertEquals(0, userFunctions.loginUser("kim@example.com", "wrong").getInt("success"));
		assertEquals(0, userFunctions.loginUser("nobody@example.com", "pw").getInt("success"));
	}

	@Test
	public void lookupsAnswerFromTheServersUsers() throws Exception {
		String kim = userFunctions.registerUser("Kim", "kim@example.com", "pw").getString("uid");
		String lee = userFunctions.registerUser("Lee", "lee@example.com", "pw").getString("uid");
		// Balances, messages and viewers are set directly on the server's records, so the lookups
		// below must reflect server state.
		server.users.get(kim).balance = 300;
		server.users.get(lee).balance = 900;
		server.messages.put(kim, Arrays.asList("hi", "hello"));
		server.viewers.put(kim, Arrays.asList(lee));

		assertEquals(300, userFunctions.getScore("kim@example.com").getInt("score"));
		assertEquals(2, userFunctions.getUsers("kim@example.com", "Kim").getJSONArray("users").length());
		JSONArray board = userFunctions.getLeaderboards("kim@example.com", "Kim").getJSONArray("users");
		// With balances 900 and 300, Lee must come before Kim, so the leaderboard runs from
		// highest balance down.
		assertEquals("Lee", board.getJSONObject(0).getString("name"));
		assertEquals("Kim", board.getJSONObject(1).getString("name"));
		assertEquals(2, userFunctions.getMessageCount(kim).getInt("count"));
		assertEquals(0, userFunctions.getMessageCount(lee).getInt("count"));
		assertEquals(lee, userFunctions.getUsersWhoViewedMe(kim).getJSONArray("users").getString(0));
	}

	@Test
	public void storedProfileIsReturned() throws Exception {
		// Uid 5 has no profile before the update, so the read returns success 0.
		assertEquals(0, userFunctions.getProfileData("5").getInt("success"));
		assertEquals(1, userFunctions.UpdateProfileData("5", "Leeds", "UK", "Likes coins", "F", "M", "Slim", "Red",
				"Green", "60", "170", "Mixed", "None", "No", "Yes", "0").getInt("success"));
		JSONObject profile = userFunctions.getProfileData("5").getJSONObject("profile");
		assertEquals("Leeds", profile.getString("city"));
		assertEquals("Likes coins", profile.getString("about_me"));
		assertEquals("0", profile.getString("children"));
		// The update passes the uid and 15 values, and the profile read back must hold exactly 15
		// fields.
		assertEquals(15, profile.length());
	}

	@Test
	public void loggedInWhileTheLoginTableHasRows() {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(userFunctions.isUserLoggedIn(context));
		ContentValues row = new ContentValues();
		row.put("uid", "1");
		DatabaseHandler db = new DatabaseHandler(context);
		// Any row in login counts as logged in, so a row with only uid set is enough; logoutUser
		// must then empty the table.
		db.getWritableDatabase().insert("login", null, row);
		db.close();
		assertTrue(userFunctions.isUserLoggedIn(context));
		assertTrue(userFunctions.logoutUser(context));
		assertFalse(userFunctions.isUserLoggedIn(context));
	}
}
