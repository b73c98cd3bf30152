/*
 * Builds a three-field form in code, checks both fields locally, then signs in and loads the user
 * on BackgroundTask's worker thread. The credentials are stored for the forum of ARG_MODULE_ID,
 * and RESULT_OK is returned so that MainActivity rebuilds its screen, only after both calls
 * succeed. Any failure shows the error as a toast and keeps the form open.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.moreshare.big.deals.discount.asian.store.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.Forum;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ExceptionHandler;

/** Signs in to the forum of ARG_MODULE_ID and stores the user name and password for it. */
public class ForumSignInActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationContext app = (ApplicationContext) getApplication();
		// Without the extra the id is 0, so a success would store the credentials under forum 0.
		long moduleId = getIntent().getLongExtra("ARG_MODULE_ID", 0);
		EditText userName = new EditText(this);
		userName.setHint(R.string.user_name);
		EditText password = new EditText(this);
		password.setHint(R.string.password);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Button button = new Button(this);
		button.setText(R.string.sign_in);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.addView(userName);
		form.addView(password);
		// The tests fill and submit the form by this child order: name, password, button.
		form.addView(button);
		setContentView(form);

		button.setOnClickListener(v -> {
			String name = userName.getText().toString();
			String secret = password.getText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(secret)) {
				Toast.makeText(this, R.string.sign_in_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			new BackgroundTask() {
				@Override
				protected Object doInBackground() {
					try {
						app.forumManager.signIn(name, secret);
						// The order matters: signIn sets the session token that the /user request
						// sends.
						app.forumManager.loadUser(moduleId);
						return null;
					} catch (Exception e) {
						ExceptionHandler.handle(e);
						// String.valueOf keeps the result non-null even for an exception without a
						// message, which then shows as "null".
						return String.valueOf(e.getMessage());
					}
				}

				@Override
				protected void onPostExecute(Object error) {
					if (error != null) {
						Toast.makeText(ForumSignInActivity.this, (String) error, Toast.LENGTH_SHORT).show();
						return;
					}
					Forum forum = app.forumManager.getForum(moduleId);
					app.forumPreferences.setUserName(forum, name);
					app.forumPreferences.setPassword(forum, secret);
					setResult(RESULT_OK);
					finish();
				}
			}.execute();
		});
	}
}
