/*
 * Creates the app-wide settings, forum connection and credential store once, for activities and
 * fragments to reach through getApplication().
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.preference.ForumPreferences;

public class ApplicationContext extends Application {

	public ConfigManager configManager;
	public ForumManager forumManager;
	public ForumPreferences forumPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		configManager = new ConfigManager(this);
		// ForumManager keeps this same Config object, so the settings must be read first. Later
		// changes to it, such as a test's ForumUrl, reach every request.
		forumManager = new ForumManager(configManager.config);
		forumPreferences = new ForumPreferences(this);
	}

	/** Screens are started from this context, outside an activity, so they need a task of their own. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
