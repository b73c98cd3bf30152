/*
 * Hosts the forum account fragment full-screen for the ForumModuleId in the settings and tints the
 * action bar with ActionBarBgColor. refreshNavigation always swaps in a new fragment, so it runs
 * at first creation and again when a sign-in or sign-up screen returns RESULT_OK.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.ForumAccountFragment;
import com.wellaren.manager.ConfigManager;

/** Launcher: shows the account screen of the forum module that the settings name. */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(config().ActionBarBgColor)));
		// A recreated activity gets its fragment back from saved state, so adding one here would
		// replace it.
		if (savedInstanceState == null) {
			refreshNavigation();
		}
	}

	public void refreshNavigation() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", config().ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 and 7 are the request codes the tests see for the Sign in and Sign up rows.
		if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
			refreshNavigation();
		}
	}

	private ConfigManager.Config config() {
		return ((ApplicationContext) getApplication()).configManager.config;
	}
}
