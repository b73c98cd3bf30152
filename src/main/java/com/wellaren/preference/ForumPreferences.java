/*
 * Keeps credentials in the private "forum" preferences file under keys that carry the forum id,
 * e.g. "userName_1" and "password_1" for forum 1.
 */
package com.wellaren.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.Forum;

/** The user name and password stored for each forum; null forgets them. */
public class ForumPreferences {

	private final SharedPreferences preferences;

	public ForumPreferences(Context context) {
		preferences = context.getSharedPreferences("forum", Context.MODE_PRIVATE);
	}

	public String getUserName(Forum forum) {
		return preferences.getString("userName_" + forum.id, null);
	}

	public String getPassword(Forum forum) {
		return preferences.getString("password_" + forum.id, null);
	}

	public void setUserName(Forum forum, String userName) {
		// apply writes to disk later but updates memory at once, so a getString right after sees
		// the value.
		preferences.edit().putString("userName_" + forum.id, userName).apply();
	}

	public void setPassword(Forum forum, String password) {
		preferences.edit().putString("password_" + forum.id, password).apply();
	}
}
