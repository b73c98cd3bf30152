/*
 * Holds the per-module state that ForumManager loads; the query methods treat a missing config as
 * every feature off.
 */
package com.wellaren.model.forum;

/** One forum module: the config its server gives and the signed-in user. */
public class Forum {

	/**
	 * Flags stay strings, and only an exact "1" turns one on, so "true" or "" counts as off.
	 */
	public static final class Config {
		public String signUpEnabled;
		public String guestPeopleEnabled;
		public String guestSearchEnabled;
		public String messagesEnabled;
		public String conversationsEnabled;
		public String peopleDisabled;
	}

	public static final class User {
		public long userId;
		public String userName;
		public String avatarUrl;
	}

	public final long id;
	public Config config;
	public User user;

	public Forum(long id) {
		this.id = id;
	}

	public boolean isSignedIn() {
		// Signed in here means a user was loaded, not merely that a session token exists.
		return user != null;
	}

	public boolean supportsMessages() {
		return config != null && "1".equals(config.messagesEnabled);
	}

	public boolean supportsConversations() {
		return config != null && "1".equals(config.conversationsEnabled);
	}

	public boolean isPeopleDisabled() {
		return config != null && "1".equals(config.peopleDisabled);
	}

	public boolean supportsGuestSearch() {
		return config != null && "1".equals(config.guestSearchEnabled);
	}
}
