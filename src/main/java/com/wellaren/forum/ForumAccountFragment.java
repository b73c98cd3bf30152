/*
 * Shows a forum module's account screen as two list cards: an account card whose rows follow
 * sign-in state and forum config, and a forum card with people and statistics rows.
 * onActivityCreated gets the Forum for the module id from the arguments and starts
 * AccountLoadTask. That task loads the config, signs in with saved credentials when there is no
 * session, and loads the user. Its post-execute step then rebuilds both cards, refreshes the
 * options menu and fades out the progress bar. Row taps start forum activities that carry the
 * module id, and sign-out clears saved credentials and runs LogoutTask. The inner classes share
 * app, moduleId and account, and a submitted search query opens a search activity.
 */
package com.wellaren.forum;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.BaseFragment;
import com.wellaren.manager.ForumManager;
import com.wellaren.model.forum.Forum;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ExceptionHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.moreshare.big.deals.discount.asian.store.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Covers deprecated calls such as Resources.getColor(int), which the header cards use for title
 * colors.
 */
@SuppressWarnings("deprecation")
public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Set in onCreate, so later callbacks and inner classes rely on onCreate having run before
	 * they read config or forumManager.
	 */
	protected ApplicationContext app;
	/**
	 * Read from the ARG_MODULE_ID argument and passed as the ARG_MODULE_ID extra to every activity
	 * this screen starts.
	 */
	protected long moduleId;
	/**
	 * Both card views start hidden in onActivityCreated and are shown only when a load's
	 * onPostExecute runs.
	 */
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Holds the latest load, so the refresh item can check whether one is still running.
	 */
	private AccountLoadTask loadTask;
	private SearchView searchView;
	/**
	 * Fetched from forumManager for moduleId; its config and user are filled by loadAccount, and a
	 * confirmed sign-out sets user to null.
	 */
	private Forum account;
	/**
	 * Assigned in onCreateOptionsMenu before this fragment is attached as query listener, so
	 * onQueryTextSubmit can collapse it.
	 */
	protected MenuItem searchItem = null;

	/**
	 * Signs out in doInBackground, then clears the manager's session cookies and token so a later
	 * load does not reuse them.
	 */
	private final class LogoutTask extends BackgroundTask {

		/**
		 * Holds what forumManager.signOut returned.
		 */
		private boolean signedOut;

		@Override
		protected final void onPostExecute(Object result) {
			try {
				if (isAdded()) {
				}
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}

		@Override
		protected final Object doInBackground() {
			// The session fields below are cleared whatever signOut returned, but if signOut
			// throws, doInBackground ends before clearing them.
			signedOut = app.forumManager.signOut(moduleId);
			ForumManager session = app.forumManager;
			session.sessionCookies = null;
			session.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final void onCancelled() {
		}
	}

	/**
	 * Runs loadAccount in doInBackground between onPreExecute, which shows the progress bar, and
	 * onPostExecute, which rebuilds the cards and hides the bar.
	 */
	private final class AccountLoadTask extends BackgroundTask {

		@Override
		protected final void onPostExecute(Object result) {
			// The result of loadAccount isn't read, so both cards are rebuilt even when loading
			// failed. They then reflect whatever state account has.
			if (isAdded()) {
				// A fresh card is built on each load so that its header and rows reflect the
				// current account, and w() is called on it before it reaches the view.
				AccountCard card = new AccountCard(app);
				card.w();
				// The first load attaches the card with setCard, and later loads pass the new card
				// to the view's a(...) instead.
				if (accountCard.getCard() == null) {
					accountCard.setCard(card);
				} else {
					accountCard.a(card);
				}
				accountCard.setVisibility(View.VISIBLE);

				ForumCard forumCardModel = new ForumCard(app);
				forumCardModel.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumCardModel);
				} else {
					forumCard.a(forumCardModel);
				}
				forumCard.setVisibility(View.VISIBLE);
				// The search item follows the state that this load brought.
				getActivity().invalidateOptionsMenu();

				// hide progressbar
				try {
					// getView() is null once the view is destroyed, so the fade is skipped rather
					// than failing.
					if (getView() != null) {
						ProgressBar progressBar = (ProgressBar) getView()
								.findViewById(R.id.progress);
						Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
								R.anim.fade_out_fast);
						// The bar is set GONE only when the fade ends, so it stays visible while
						// the animation plays.
						fadeOut.setAnimationListener(new ProgressHideListener(
								progressBar));
						progressBar.startAnimation(fadeOut);
					}
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}
			}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Fills in only what is missing: the config when account.config is null, then the user
		 * when account.user is null. Example: on a refresh after sign-in both are already set, so
		 * nothing is fetched and true is returned. Any exception goes to ExceptionHandler and
		 * yields false, and steps finished before it stay done.
		 */
		private Boolean loadAccount() {
			boolean result = false;
			try {
				if (account.config == null) {
					app.forumManager.loadConfig(moduleId);
				}
				if (account.user == null) {
					// Sign-in is attempted only without a session, using the username and password
					// saved for this account in forumPreferences, passed on unchanged.
					if (!app.forumManager.hasSession()) {
						String username = app.forumPreferences.getUserName(account);
						String password = app.forumPreferences.getPassword(account);

						app.forumManager.signIn(username, password);
					}
					// Runs whether or not signIn was called, so an existing session is reused to
					// load the user.
					app.forumManager.loadUser(moduleId);
				}
				// Reached only when every call above returned without throwing.
				result = true;
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}

			return result;
		}

		@Override
		protected final void onPreExecute() {
			// If getView() is null here, the exception goes to ExceptionHandler and the load still
			// proceeds.
			try {
				// show progressbar
				((ProgressBar) getView().findViewById(R.id.progress))
						.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ExceptionHandler.handle(ex);
			}
		}
	}

	/**
	 * Keeps the bar so that the end callback can hide it; the start and repeat callbacks do
	 * nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void onAnimationEnd(Animation a) {
			progressBar.setVisibility(View.GONE);
		}

		public final void onAnimationRepeat(Animation a) {
		}

		public final void onAnimationStart(Animation a) {
		}
	}

	/**
	 * Account list card rebuilt on each load: a() returns its header, c() builds its rows, a(item,
	 * view) fills a row view and d() picks the row layout by theme.
	 */
	public final class AccountCard extends
			it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			// When signed in with a non-empty user name, the header gets that name and the avatar
			// URL; otherwise it gets the "account" string and no avatarUrl, so the themed default
			// avatar is shown.
			AccountHeaderCard header = new AccountHeaderCard(v);
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			// Signed out: Sign in, plus Sign up when enabled. Signed in: Messages and
			// Conversations when the forum supports them, then Profile and Sign out, added in that
			// order. Example: signed out with config still null gives only the Sign in row.
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			if (!account.isSignedIn()) {
				AccountItem signIn = new AccountItem(this);
				signIn.label = getString(R.string.sign_in);
				signIn.action = "SIGNIN";
				signIn.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signIn);
			}
			
			// Config stays null until loadConfig succeeds, so a failed load hides Sign up, and any
			// signUpEnabled value other than "1" also hides it.
			if (!account.isSignedIn() && account.config != null
					&& account.config.signUpEnabled != null && account.config.signUpEnabled.equals("1")) {
				AccountItem signUp = new AccountItem(this);
				signUp.label = getString(R.string.sign_up);
				signUp.action = "SIGNUP";
				signUp.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signUp);
			}

			if (account.isSignedIn() && account.supportsMessages()) {
				AccountItem messages = new AccountItem(this);
				messages.label = getString(R.string.messages);
				messages.action = "MESSAGE";
				messages.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(messages);
			}
			if (account.isSignedIn() && account.supportsConversations()) {
				AccountItem conversations = new AccountItem(this);
				conversations.label = getString(R.string.conversations);
				conversations.action = "CONVERSATION";
				conversations.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(conversations);
			}
			if (account.isSignedIn()) {
				AccountItem profile = new AccountItem(this);
				profile.label = getString(R.string.profile);
				profile.action = "PROFILE";
				profile.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(profile);
			}
			if (account.isSignedIn()) {
				AccountItem signOut = new AccountItem(this);
				signOut.label = getString(R.string.sign_out);
				signOut.action = "SIGNOUT";
				signOut.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(signOut);
			}

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item,
				View view) {

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			// Only AccountItem rows are built in c(). Their value is not assigned there, so the
			// value text is set to null and shows empty.
			AccountItem accountItem = (AccountItem) item;

			label.setText(accountItem.label);
			value.setText(accountItem.value);
			imageView.setImageResource(accountItem.iconRes);
			// Tints each icon with a fixed color at alpha 200 of 255.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;

		}

		@Override
		public final int d() {
			// PrimaryBgColor "DARK" picks the dark row layout, and any other value picks the light
			// one, the same test used across this screen.
			if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Header whose a(View) loads the avatar or a themed default into the icon and sets the
		 * title text and color by theme.
		 */
		public final class AccountHeaderCard extends
				it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				// The view and each child lookup are null-checked, so a layout without the icon or
				// title skips only that part.
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							// A non-empty avatarUrl is loaded from its URI; an empty one falls
							// back to a default avatar drawable picked by theme.
							if (!TextUtils.isEmpty(avatarUrl)) {
								imageView.setController(com.facebook.drawee.a.a.a_2.a
										.b()
										.a(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.a(false)
										.a(imageView.getController())
										.c());
							} else {
								if (app.configManager.config.PrimaryBgColor
										.equals("DARK")) {
									imageView.setController(com.facebook.drawee.a.a.a_2.a
											.b()
											.a(ImageRequestBuilder
													.newBuilderWithResourceId(
															R.drawable.default_avatar_dark)
													.build())
											.a(false)
											.a(imageView.getController())
											.c());
								} else {
									imageView.setController(com.facebook.drawee.a.a.a_2.a
											.b()
											.a(ImageRequestBuilder
													.newBuilderWithResourceId(
															R.drawable.default_avatar_light)
													.build())
											.a(false)
											.a(imageView.getController())
											.c());
								}
							}
						} catch (Exception ex) {
							// Image setup failures go to ExceptionHandler, and the title below is
							// still set.
							ExceptionHandler.handle(ex);
						}
					}
					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						// A holds the text assigned in AccountCard.a().
						title.setText(A);
						if (app.configManager.config.PrimaryBgColor
								.equals("DARK")) {
							title.setTextColor(app.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							title.setTextColor(app.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * One row with a label, a value, an icon resource and an action string; the listener built
		 * in the constructor switches on action when the row is tapped.
		 */
		public final class AccountItem extends
				it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(
					it.gmariotti.cardslib.library.a.b_2 context) {
				super(context);

				a(new d_2() {
					@Override
					public final void a(
							it.gmariotti.cardslib.library.prototypes.a_2.c_2 item) {
						AccountItem accountItem = (AccountItem) item;
						// Every row built in c() sets action before it can be tapped; actions not
						// matched below do nothing.
						if (accountItem.action.equals("MESSAGE")) {
							Intent intent = new Intent(app,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (accountItem.action.equals("CONVERSATION")) {
							Intent intent = new Intent(app,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (accountItem.action.equals("SETTINGS")) {
							Intent intent = new Intent(app,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (accountItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(app,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (accountItem.action.equals("PROFILE")) {
							// Sign-in state is checked again at tap time, since it can change
							// after the row was built; the profile gets the user name and id.
							if (account.isSignedIn()) {
								Intent intent = new Intent(app,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								app.startActivity(intent);
							}
						} else if (accountItem.action.equals("SIGNIN")) {
							Intent intent = new Intent(app,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Started through the host activity with request code 3, not through
							// this fragment.
							getActivity().startActivityForResult(intent,
									3);
						} else if (accountItem.action.equals("SIGNUP")) {
							Intent intent = new Intent(app,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent,
									7);
						} else if (accountItem.action.equals("SIGNOUT")) {
							// Asks for confirmation, and the No button has no listener, so it only
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												// Local state and saved credentials are cleared
												// before LogoutTask starts, so they are gone when
												// refreshNavigation runs, whatever the task's
												// progress; the host must be a MainActivity for the
												// cast.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// logout
													account.user = null;
													// delete saved username
													// and password
													app.forumPreferences.setUserName(
															account, null);
													app.forumPreferences.setPassword(
															account, null);
													// log out
													new LogoutTask()
															.execute();
													((MainActivity) getActivity())
															.refreshNavigation();
												}
											}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Forum list card: a People row when allowed, then a Statistics row that is always present.
	 */
	public final class ForumCard extends
			it.gmariotti.cardslib.library.prototypes.a_2 {
		private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected final it.gmariotti.cardslib.library.a.i a() {
			ForumHeaderCard header = new ForumHeaderCard(v);
			// Only the title is set; avatarUrl is left unset by this card.
			header.A = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void b() {
			a(false);
		}

		@Override
		protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
			items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();

			// People needs a loaded config, people not disabled, and either guestPeopleEnabled "1"
			// or a signed-in user. Example: signed out with guestPeopleEnabled "0" gives only
			// Statistics.
			if (account.config != null && !account.isPeopleDisabled()
					&& ((account.config.guestPeopleEnabled != null && account.config.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn())) {
				ForumItem people = new ForumItem(this);
				people.label = getString(R.string.people);
				people.action = "PEOPLE";
				people.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(people);
			}

			// Added even when the config failed to load.
			ForumItem statistics = new ForumItem(this);
			statistics.label = getString(R.string.statistics);
			statistics.action = "STATISTICS";
			statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statistics);

			return items;
		}

		@Override
		public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item,
				View view) {

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			ForumItem forumItem = (ForumItem) item;

			label.setText(forumItem.label);
			value.setText(forumItem.value);
			imageView.setImageResource(forumItem.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;

		}

		@Override
		public final int d() {
			if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * Like the account header, but with no avatarUrl the icon view is hidden instead of
		 * showing a default.
		 */
		public final class ForumHeaderCard extends
				it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public ForumHeaderCard(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void a(View view) {
				if (view != null) {
					SimpleDraweeView imageView = (SimpleDraweeView) view
							.findViewById(R.id.card_header_ico);
					if (imageView != null) {
						try {
							if (!TextUtils.isEmpty(avatarUrl)) {
								imageView.setController(com.facebook.drawee.a.a.a_2.a
										.b()
										.a(ImageRequestBuilder
												.newBuilderWithSource(Uri.parse(avatarUrl)).build())
										.a(false)
										.a(imageView.getController())
										.c());
							} else {
								imageView.setVisibility(View.GONE);
							}
						} catch (Exception ex) {
							ExceptionHandler.handle(ex);
						}
					}
					TextView title = (TextView) view
							.findViewById(R.id.card_header_title);
					if (title != null) {
						title.setText(A);
						if (app.configManager.config.PrimaryBgColor
								.equals("DARK")) {
							title.setTextColor(app.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							title.setTextColor(app.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Row for the forum card. Its listener opens statistics or people for the module, and
		 * other actions do nothing.
		 */
		public final class ForumItem extends
				it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumItem(
					it.gmariotti.cardslib.library.a.b_2 context) {
				super(context);

				a(new d_2() {
					@Override
					public final void a(
							it.gmariotti.cardslib.library.prototypes.a_2.c_2 item) {
						ForumItem forumItem = (ForumItem) item;
						if (forumItem.action.equals("STATISTICS")) {
							Intent intent = new Intent(app,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						} else if (forumItem.action.equals("PEOPLE")) {
							Intent intent = new Intent(app,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							app.startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Turns on the options menu so that onCreateOptionsMenu runs, and caches the application
	 * context for all later callbacks.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		app = (ApplicationContext) getActivity().getApplicationContext();

	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		// Picks the layout by theme and inflates it with no parent, so the root's layout params
		// are not applied against the container.
		if (app.configManager.config.PrimaryBgColor.equals("DARK")) {
			view = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			view = inflater.inflate(R.layout.forum_account_light, null);
		}
		return view;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get moduleId and forum
		moduleId = getArguments().getLong("ARG_MODULE_ID");

		// Must be set before the load task starts, since loadAccount and both cards dereference
		// account.
		account = app.forumManager.getForum(moduleId);

		// Looked up through the activity and hidden until the first load's onPostExecute shows
		// them.
		accountCard = (CardViewNative) getActivity()
				.findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);
		forumCard = (CardViewNative) getActivity().findViewById(
				R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Started only after account is set, because loadAccount and the cards read it.
		loadTask = new AccountLoadTask();
		loadTask.execute();
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);

		try {
			MenuItem refresh = menu.findItem(R.id.menu_refresh);
			searchItem = menu.findItem(R.id.menu_search);

			if ((account.supportsGuestSearch() || account.isSignedIn())
					&& (getActivity() instanceof MainActivity)) {
				searchItem.setVisible(true);

				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// Searchable info comes from the host activity's component, and the lookup is
					// skipped when the search service is unavailable.
					SearchManager searchManager = (SearchManager) app
							.getSystemService(Context.SEARCH_SERVICE);
					if (null != searchManager) {

						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}

					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ExceptionHandler.handle(ex);
				}

				// When the contrast color of the action bar color is white, the white icons are
				// used, and the black ones otherwise; an unparsable color string throws into the
				// outer catch.
				if (ColorUtils.getContrastColor(Color
						.parseColor(app.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refresh.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {

					refresh.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				// Only search is hidden here; the refresh item keeps its inflated icon.
				searchItem.setVisible(false);
			}
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// A new load starts only when none has run yet or the last one finished, so repeated
			// taps do not stack loads; the case falls through to the break.
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new AccountLoadTask();
				loadTask.execute();
			}
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 111 reloads the cards; other codes are ignored.
		if (requestCode == 111) {
			// refresh detail list
			loadTask = new AccountLoadTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {

		// Returning false leaves closing to the SearchView's default handling.
		return false;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {

		// Returning false lets the SearchView handle text changes itself.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// Opens the search activity with the module id and query, collapses the search item, and
		// returns true so the SearchView does not also run its default submit action.
		Intent intent = new Intent(app, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		app.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}
}
