package com.wellaren.context;

import android.app.Application;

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
		forumManager = new ForumManager(configManager.config);
		forumPreferences = new ForumPreferences(this);
	}
}
