/*
 * Sends every call through request, which adds the stored cookie and token, writes any body, and
 * parses the reply as one JSON object or throws with the server's error text. signIn must come
 * before loadUser, whose /user call relies on the stored token. The load methods write into the
 * Forum that getForum keeps per module id, while the session fields are shared by all forums.
 */
package com.wellaren.manager;

import com.wellaren.model.forum.Forum;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/** Talks HTTP to the forum server at the settings' ForumUrl and keeps its one session. */
public class ForumManager {

	public String sessionCookies;
	public String sessionToken;
	private final ConfigManager.Config config;
	private final Map<Long, Forum> forums = new HashMap<Long, Forum>();

	public ForumManager(ConfigManager.Config config) {
		this.config = config;
	}

	public synchronized Forum getForum(long moduleId) {
		// Repeated ids return the same Forum, so data loaded on the worker thread is what the
		// screens later read.
		return forums.computeIfAbsent(moduleId, Forum::new);
	}

	public boolean hasSession() {
		return sessionToken != null;
	}

	public void loadConfig(long moduleId) throws IOException, JSONException {
		JSONObject json = request("GET", "/config", null);
		Forum.Config forumConfig = new Forum.Config();
		// optString gives "" for a missing key, which Forum's checks for "1" treat as off.
		forumConfig.signUpEnabled = json.optString("signUpEnabled");
		forumConfig.guestPeopleEnabled = json.optString("guestPeopleEnabled");
		forumConfig.guestSearchEnabled = json.optString("guestSearchEnabled");
		forumConfig.messagesEnabled = json.optString("messagesEnabled");
		forumConfig.conversationsEnabled = json.optString("conversationsEnabled");
		forumConfig.peopleDisabled = json.optString("peopleDisabled");
		getForum(moduleId).config = forumConfig;
	}

	public void signIn(String userName, String password) throws IOException, JSONException {
		// A reply without a token makes getString throw before the assignment, keeping the old
		// token; encoding turns e.g. "a b&c" into "a+b%26c".
		sessionToken = request("POST", "/signin", "username=" + URLEncoder.encode(String.valueOf(userName), "UTF-8")
				+ "&password=" + URLEncoder.encode(String.valueOf(password), "UTF-8")).getString("token");
	}

	public void loadUser(long moduleId) throws IOException, JSONException {
		JSONObject json = request("GET", "/user", null);
		Forum.User user = new Forum.User();
		user.userId = json.getLong("userId");
		user.userName = json.getString("userName");
		user.avatarUrl = json.optString("avatarUrl");
		getForum(moduleId).user = user;
	}

	/** Ends the session on the server; false when the server refused or could not be reached. */
	public boolean signOut(long moduleId) {
		try {
			// An empty but non-null body still opens the output stream; every exception, not only
			// I/O ones, turns into false.
			request("POST", "/signout", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private JSONObject request(String method, String path, String body) throws IOException, JSONException {
		HttpURLConnection connection = (HttpURLConnection) new URL(config.ForumUrl + path).openConnection();
		connection.setRequestMethod(method);
		if (sessionCookies != null) {
			connection.setRequestProperty("Cookie", sessionCookies);
		}
		if (sessionToken != null) {
			connection.setRequestProperty("X-Token", sessionToken);
		}
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
		int code = connection.getResponseCode();
		String cookie = connection.getHeaderField("Set-Cookie");
		if (cookie != null) {
			// Only the first name=value pair is kept, e.g. "sid=abc; Path=/" becomes "sid=abc".
			sessionCookies = cookie.split(";", 2)[0];
		}
		try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// The \A delimiter makes next() return the whole body as one token.
			JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			if (code >= 400) {
				// With no "error" key the message falls back to e.g. "HTTP 500".
				throw new IOException(json.optString("error", "HTTP " + code));
			}
			return json;
		}
	}
}
