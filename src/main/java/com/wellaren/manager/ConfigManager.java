/*
 * Loads the raw settings resource once into a mutable Config whose public fields other classes
 * read directly.
 */
package com.wellaren.manager;

import android.content.Context;

import com.moreshare.big.deals.discount.asian.store.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Reads the app's settings from res/raw/settings.properties. */
public class ConfigManager {

	public static final class Config {
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		public String ForumUrl;
	}

	public final Config config = new Config();

	public ConfigManager(Context context) {
		Properties settings = new Properties();
		try (InputStream in = context.getResources().openRawResource(R.raw.settings)) {
			settings.load(in);
		} catch (IOException e) {
			// A failed read aborts construction, and so the app's startup, with an unchecked
			// exception.
			throw new IllegalStateException(e);
		}
		config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
		// A missing or non-numeric ForumModuleId throws NumberFormatException; the other missing
		// keys just stay null.
		config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
		config.ForumUrl = settings.getProperty("ForumUrl");
	}
}
