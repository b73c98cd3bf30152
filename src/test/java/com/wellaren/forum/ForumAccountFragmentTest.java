/*
 * Tests the account screen that MainActivity shows, against a stub forum server started on a free
 * port before each test. Each test sets state through stored credentials or by writing forum 1's
 * config and user directly, then launches MainActivity. It compares both cards, read back as one
 * string by cards(), with an expected row list. Loads run on BackgroundTask's worker, so await
 * drains the main looper until the expected state appears.
 */
package com.wellaren.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.moreshare.big.deals.discount.asian.store.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.Forum;

import forumstub.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {

	/**
	 * Format of cards(): each card's title, then ": ", its rows joined by ", ", and " | " before
	 * the second card.
	 */
	static final String SIGNED_OUT = "Account: Sign in, Sign up | Forum: People, Statistics";
	/**
	 * When signed in, the account card's title is the user name instead of Account.
	 */
	static final String ALICE = "alice: Messages, Profile, Sign out | Forum: People, Statistics";
	/**
	 * Robolectric builds a new application per test, so managers, config changes and stored
	 * preferences do not carry over.
	 */
	ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
	HttpServer server;

	@Before
	public void startForum() throws Exception {
		// Port 0 lets the system pick a free port, which the next line reads back from getAddress.
		server = ForumServer.start(0, "stubs/server/forum.properties");
		// ForumManager holds this same Config, so every later request goes to the stub.
		app.configManager.config.ForumUrl = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopForum() {
		server.stop(0);
	}

	static MainActivity launch() {
		// setup() drives the activity through create, start and resume, so the fragment is
		// attached before the test looks.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, each idling the main looper so posted
		// onPostExecute callbacks run. A timeout does not fail, so callers assert afterwards.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The titles and rows of both cards. */
	static String cards(Activity activity) {
		String text = "";
		for (int id : new int[] {R.id.card_account, R.id.card_forum}) {
			ViewGroup card = activity.findViewById(id);
			for (int i = 0; i < card.getChildCount(); i++) {
				// Child 0 of a card is its header and the rest are rows, the order in which the
				// stub card view adds them.
				TextView label = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
				// E.g. header Account with rows Sign in and Sign up gives "Account: Sign in, Sign
				// up"; the forum card's header gets " | " in front.
				text += (i == 0 ? (id == R.id.card_forum ? " | " : "") : i == 1 ? ": " : ", ") + label.getText();
			}
		}
		return text;
	}

	static void assertCards(Activity activity, String expected) throws InterruptedException {
		await(() -> expected.equals(cards(activity)));
		assertEquals(expected, cards(activity));
	}

	static void tap(Activity activity, String label) {
		// Rows are found among the touchables under the cards' shared parent, and every row whose
		// label matches is clicked.
		for (View row : ((View) activity.findViewById(R.id.card_account).getParent()).getTouchables()) {
			if (((TextView) row.findViewById(R.id.row_label)).getText().equals(label)) {
				row.performClick();
			}
		}
	}

	Forum forum() {
		return app.forumManager.getForum(1);
	}

	/** A loaded config with every value v, and a user unless userName is null; a load then fetches nothing. */
	Forum.Config state(String userName, String v) throws Exception {
		forum().config = new Forum.Config();
		// Reflection over the public fields sets every flag to v; the returned Config lets a test
		// change one flag afterwards.
		for (Field field : Forum.Config.class.getFields()) {
			field.set(forum().config, v);
		}
		if (userName != null) {
			forum().user = new Forum.User();
			forum().user.userName = userName;
			// 7 is the user id that the row intents are later checked for.
			forum().user.userId = 7;
		}
		return forum().config;
	}

	static int avatar(Activity activity) {
		return shadowOf(((ImageView) activity.findViewById(R.id.card_header_ico)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startLoadsAndShowsBothCards() throws Exception {
		MainActivity activity = launch();
		assertCards(activity, SIGNED_OUT);
		await(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
		// With nothing stored the load still fails to sign in, and the first logged error must
		// carry the server's refusal text.
		assertTrue(ShadowLog.getLogsForTag("ExceptionHandler").get(0).msg.contains("Wrong user name or password"));
		assertEquals(R.drawable.default_avatar_light, avatar(activity));
	}

	@Test
	public void loadSignsInWithStoredCredentials() throws Exception {
		app.forumPreferences.setUserName(forum(), "alice");
		app.forumPreferences.setPassword(forum(), "secret");
		assertCards(launch(), ALICE);
		// The user id comes from the stub server's /user reply, not from state().
		assertEquals(7, forum().user.userId);
	}

	@Test
	public void rowsFollowTheForumConfig() throws Exception {
		// All flags are "0" except conversations, with a user named "": the title stays Account
		// and Messages is missing.
		state("", "0").conversationsEnabled = "1";
		assertCards(launch(), "Account: Conversations, Profile, Sign out | Forum: People, Statistics");
		forum().user = null;
		// Without a user and with the guest flags "0", People and Sign up drop out.
		assertCards(launch(), "Account: Sign in | Forum: Statistics");
		state(null, "1");
		// All flags "1": Sign up returns, but People stays hidden because peopleDisabled is "1"
		// too.
		assertCards(launch(), "Account: Sign in, Sign up | Forum: Statistics");
	}

	@Test
	public void darkThemeUsesDarkLayoutsColoursAndAvatar() throws Exception {
		// "DARK" as the primary colour selects the dark layouts, text colours and avatar checked
		// below.
		app.configManager.config.PrimaryBgColor = "DARK";
		MainActivity activity = launch();
		assertCards(activity, SIGNED_OUT);
		assertEquals(0xFFFFFFFF, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
		assertEquals(0xFFEEEEEE, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
		assertEquals(R.drawable.default_avatar_dark, avatar(activity));
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		// Everything is on except peopleDisabled, so all five screen rows are present.
		state("alice", "1").peopleDisabled = "0";
		MainActivity activity = launch();
		assertCards(activity, "alice: Messages, Conversations, Profile, Sign out | Forum: People, Statistics");
		Intent intent = null;
		for (String row : new String[] {"Messages", "Conversations", "People", "Statistics", "Profile"}) {
			tap(activity, row);
			intent = shadowOf(app).getNextStartedActivity();
			// The regex drops a final s after e or n: Messages gives ForumMessageActivity,
			// Conversations gives ForumConversationActivity, and People and Statistics stay whole.
			assertEquals("com.wellaren.activity.forum.Forum" + row.replaceAll("(?<=[en])s$", "") + "Activity", intent.getComponent().getClassName());
			assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		}
		// Only the last intent, from Profile, is checked for the user extras.
		assertEquals("alice", intent.getStringExtra("ARG_USER_NAME"));
		assertEquals(7, intent.getLongExtra("ARG_USER_ID", 0));
	}

	static void submit(Activity form, String userName, String password) throws InterruptedException {
		// The form's only content child is the LinearLayout that holds name, password and button
		// in that order.
		ViewGroup fields = (ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) fields.getChildAt(0)).setText(userName);
		((TextView) fields.getChildAt(1)).setText(password);
		// Cleared so that the wait below sees only a toast from this click.
		ShadowToast.reset();
		fields.getChildAt(2).performClick();
		// Success finishes the form; a failure, local or from the server, shows a toast.
		await(() -> form.isFinishing() || ShadowToast.getLatestToast() != null);
	}

	@Test
	public void signInFormStoresCredentialsAndShowsTheUser() throws Exception {
		MainActivity activity = launch();
		assertCards(activity, SIGNED_OUT);
		tap(activity, "Sign up");
		// Sign up is started for a result with request code 7 and Sign in with 3, the two codes
		// MainActivity reacts to.
		assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		tap(activity, "Sign in");
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(3, started.requestCode);
		// The form gets the started intent, so it carries ARG_MODULE_ID 1 and stores the
		// credentials under forum 1.
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, started.intent).setup().get();
		submit(form, "alice", "secret");
		assertEquals("secret", app.forumPreferences.getPassword(forum()));
		// Hands the form's RESULT_OK back to MainActivity, which rebuilds the fragment.
		shadowOf(activity).receiveResult(started.intent, shadowOf(form).getResultCode(), null);
		assertCards(activity, ALICE);
	}

	@Test
	public void signInFormRefusesWrongOrEmptyFields() throws Exception {
		ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class).setup().get();
		// A wrong password reaches the server, whose error text becomes the toast.
		submit(form, "alice", "wrong");
		assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
		// An empty password is refused locally, without a request.
		submit(form, "alice", "");
		assertEquals("Enter a user name and a password", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		assertNull(app.forumPreferences.getUserName(forum()));
	}

	@Test
	public void signOutForgetsTheUserAfterYes() throws Exception {
		app.forumPreferences.setUserName(forum(), "alice");
		app.forumPreferences.setPassword(forum(), "secret");
		MainActivity activity = launch();
		assertCards(activity, ALICE);
		// No comes first, then Yes: the check at the top of each round proves that No leaves the
		// user signed in.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			assertTrue(forum().isSignedIn());
			tap(activity, "Sign out");
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		}
		assertCards(activity, SIGNED_OUT);
		assertNull(app.forumPreferences.getPassword(forum()));
		// Yes also drops the stored password and the session token.
		assertFalse(app.forumManager.hasSession());
	}

	@Test
	public void refreshLoadsWhatIsAbsent() throws Exception {
		// With the server down before launch, every load fails and leaves only the guest rows that
		// need no config.
		server.stop(0);
		MainActivity activity = launch();
		assertCards(activity, "Account: Sign in | Forum: Statistics");
		// Restarting picks a new port and updates ForumUrl again.
		startForum();
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		// The test expects the progress bar to be visible straight after the tap, before the
		// reload finishes.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
		assertCards(activity, SIGNED_OUT);
		state("alice", "1");
		// Request code 111 with result 0 is not one MainActivity handles; the fragment itself is
		// expected to redraw from the state just written.
		activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
		assertCards(activity, "alice: Messages, Conversations, Profile, Sign out | Forum: Statistics");
	}

	static MenuItem menuItem(MainActivity activity, int id) {
		// The support action bar is a Toolbar under appcompat's action_bar id, so its menu holds
		// the fragment's items.
		return ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
	}

	static int icon(MainActivity activity, int id) {
		return shadowOf(menuItem(activity, id).getIcon()).getCreatedFromResId();
	}

	@Test
	public void searchOpensTheSearchScreen() throws Exception {
		MainActivity activity = launch();
		assertCards(activity, SIGNED_OUT);
		assertEquals(R.drawable.ic_search_white_24dp, icon(activity, R.id.menu_search));
		assertEquals(R.drawable.ic_refresh_white_24dp, icon(activity, R.id.menu_refresh));
		MenuItem search = menuItem(activity, R.id.menu_search);
		search.expandActionView();
		((SearchView) search.getActionView()).setQuery("hello", true);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.wellaren.activity.forum.ForumSearchActivity", intent.getComponent().getClassName());
		assertEquals("hello", intent.getStringExtra("ARG_SEARCH_QUERY"));
		assertEquals(1, intent.getLongExtra("ARG_MODULE_ID", 0));
		// Submitting a query opens the search screen and collapses the search view.
		assertFalse(search.isActionViewExpanded());
	}

	@Test
	public void searchItemFollowsSignInAndActionBarColour() throws Exception {
		// A light yellow: by ColorUtils' formula its brightness is 220, and the test expects black
		// icons.
		app.configManager.config.ActionBarBgColor = "#FFEB3B";
		state("alice", "0");
		MainActivity activity = launch();
		assertCards(activity, "alice: Profile, Sign out | Forum: People, Statistics");
		assertEquals(R.drawable.ic_search_black_24dp, icon(activity, R.id.menu_search));
		assertEquals(R.drawable.ic_refresh_black_24dp, icon(activity, R.id.menu_refresh));
		assertTrue(menuItem(activity, R.id.menu_search).isVisible());
		// As a guest with guestSearchEnabled "0", the refresh must hide the search item.
		forum().user = null;
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertCards(activity, "Account: Sign in | Forum: Statistics");
		assertFalse(menuItem(activity, R.id.menu_search).isVisible());
	}
}
