/*
 * Home screen of the app. Each launch or new intent either sends the user elsewhere (init, account
 * edit, settings setup, applet selection, intro, or a single screen) or builds the home page for
 * the current applet held by the AdlApp singleton. Control runs from onCreate or onNewIntent
 * through handleIntent and refreshHome, then applyHeaderColors, which fills the banner, ad bar and
 * content (grid, carousel, web page, message or button) and then the toolbar. Routing runs after
 * the page is built. Dialogs and notification state are handed to HomeDialogController, and clicks
 * go to small listener classes that call back into this activity.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutIds;
import com.dalralia.android.common.ScreenLayoutIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.CarouselConfigurator;
import com.dalralia.android.common.adl.ui.activity.AdlActivity;
import com.dalralia.android.common.adl.ui.activity.AdlCarouselAdapter;
import com.dalralia.android.common.adl.ui.activity.ErrorActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.init.EditAccountActivity;
import com.dalralia.android.common.adl.ui.init.EditSettingsActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The AdlAndroid Home screen
 * 
 */
public class HomeActivity extends AdlActivity {
	/**
	 * Log tag for every Log call here; it is the fully qualified class name, not the simple one.
	 */
	private static final String TAG = HomeActivity.class.getName();

	/**
	 * Created in onCreate from the saved bundle and then given resume, pause, save, restore and
	 * dialog calls. It must exist before handleIntent runs, because a notification launch calls
	 * resetNotificationsEnquired on it.
	 */
	private HomeDialogController lifecycleHelper;

	/**
	 * Non-null only after setupWebView has run for a "web" screens type. refreshHome clears it on
	 * every rebuild, so lifecycle calls, the back key and activity results reach only the web page
	 * now shown.
	 */
	private WebViewController webContent;

	/**
	 * Short name of the applet that shouldShowIntro last checked, or null if none has been
	 * checked. It is saved under "shownIntroForApplet", so the intro for the same applet is not
	 * shown again after the activity is recreated.
	 */
	private String introAppletId;

	/**
	 * Handles ACTION_SEARCH queries. It is exposed through getSearchHelper and is created before
	 * the first handleIntent call, which may use it.
	 */
	private SearchHelper searchHelper;

	/**
	 * HomeTab objects from buildToolbarItems; the list is empty, never null, once handleIntent has
	 * run. A non-empty list shows the toolbar and hides the settings menu entry.
	 */
	private List toolbarItems;

	/**
	 * Stays false until handleIntent has built toolbarItems, so onPrepareOptionsMenu does not
	 * decide settings visibility from a stale or missing list.
	 */
	private boolean toolbarReady;

	/**
	 * Last menu given to onPrepareOptionsMenu. handleIntent keeps it so it can prepare the menu
	 * again once the toolbar items are known.
	 */
	private Menu optionsMenu;

	@Override
	public int getLayoutId() {
		return LayoutIds.home;
	}

	// Whether the applet title bar is shown.
	@Override
	protected boolean isInitEnabled() {
		// With no initialized data or no current applet this returns true. Otherwise only the
		// exact value "1" gives true, so an absent value, "true" or "yes" all give false.
		if (AdlApp.getInstance().isDataInitialized()
				&& AdlApp.getInstance().getAppletStore() != null) {
			String showTitleBar = AdlApp.getInstance().getAppletStore()
					.getValue("showAppletTitleBar");
			return (showTitleBar != null) && showTitleBar.equals("1");
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Receives the saved bundle so dialog and notification state can survive recreation. It is
		// created before handleIntent, which may call resetNotificationsEnquired.
		lifecycleHelper = new HomeDialogController(this, savedInstanceState);

		// Must exist before handleIntent, since a search intent is passed straight to
		// searchHelper.search.
		searchHelper = new SearchHelper(this);

		// This may start another activity and call finish(). onCreate still goes on to the restore
		// below in that case.
		handleIntent(getIntent());

		if (savedInstanceState != null) {
			// Runs after handleIntent, so any short name that shouldShowIntro stored during this
			// call is replaced by the saved value.
			introAppletId = savedInstanceState.getString("shownIntroForApplet");
		}
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// The redirect flags inside handleIntent come from getIntent(), and the intent is only
		// swapped in after this call returns.
		handleIntent(newIntent);
		// Removing the flag before setIntent means later getIntent() calls stop reporting a
		// notification launch, so the init redirect does not repeat.
		newIntent.removeExtra("fromNotification");
		setIntent(newIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both forwards run on every resume; web content gets the call only while a web home page
		// is shown.
		lifecycleHelper.onResume();

		if (webContent != null) {
			webContent.onHostResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPause();

		if (webContent != null) {
			webContent.onHostPause();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null value is allowed and restores as null, which means no intro has been tracked yet.
		outState.putString("shownIntroForApplet", introAppletId);
		lifecycleHelper.saveState(outState);

		if (webContent != null) {
			webContent.saveState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the same key that onSaveInstanceState wrote, then passes the bundle to the
		// controller and the web page, matching the save order.
		introAppletId = savedInstanceState.getString("shownIntroForApplet");
		lifecycleHelper.restoreState(savedInstanceState);

		if (webContent != null) {
			webContent.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		View topView = findViewById(ViewIds.home_topmost);
		// Only a new layout pass is requested. Banner, logo and background images chosen by
		// orientation through resolveOrientationValue are not picked again here.
		topView.requestLayout();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when a web page exists and its goBack returns true, meaning it
		// stepped back in history. Otherwise default key handling follows, which ends in the quit
		// dialog of onBackPressed.
		return (webContent != null && keyCode == KeyEvent.KEYCODE_BACK && webContent
				.goBack()) || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (webContent != null) {
			// Every result goes to the web controller after the base class, so requests started
			// from the web page can be completed.
			webContent.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(ScreenLayoutIds.home, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Cached even before the toolbar is ready, so handleIntent can call this method again
		// later with the same menu.
		optionsMenu = menu;
		// Until handleIntent finishes, the settings entry keeps its inflated visibility.
		if (toolbarReady) {
			MenuItem settings = menu.findItem(ViewIds.homeMenu_settings);

			String settingsOptionVal = AdlApp.getInstance().getAccount()
					.getValue("hidesettings");
			boolean settingsHidden = (settingsOptionVal != null && settingsOptionVal
					.equals("1"));
			boolean hasToolbar = (toolbarItems != null)
					&& (toolbarItems.size() > 0);

			// Example: hidesettings absent and three toolbar items gives a hidden entry, because
			// buildToolbarItems has already added a "settings" tab. With no toolbar and
			// hidesettings absent, the entry shows.
			settings.setVisible(!settingsHidden && !hasToolbar);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;

		// Only the settings entry is handled here; every other item goes to the base class.
		if (item.getItemId() == ViewIds.homeMenu_settings) {
			startActivity(new Intent(this, SettingsHomeActivity.class));
			retValue = true;
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Back never falls through to super, so this dialog is the only way out. It cannot be
		// cancelled: "Yes" goes to FinishClickListener and "No" to DialogCancelListener.
		builder.setMessage("Are you sure you want to quit this application?")
				.setCancelable(false)
				.setPositiveButton("Yes", new FinishClickListener(this))
				.setNegativeButton("No", new DialogCancelListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public boolean onSearchRequested() {
		boolean retVal = false;

		if (AdlApp.getInstance().getAppletStore() != null) {
			// There are three outcomes. With skip-to-advanced "1" and a screen id set, that screen
			// opens and true is returned. Otherwise a non-empty global-search-url starts the
			// platform search. Otherwise false is returned and no search starts.
			String skipSearchPage = AdlApp.getInstance().getAppletStore()
					.getValue("global-search-skip-to-advanced");
			boolean skipToAdvanced = (skipSearchPage != null && skipSearchPage
					.equals("1"));
			if (skipToAdvanced) {
				String screenId = AdlApp.getInstance().getAppletStore()
						.getValue("global-search-screenid");
				// With the skip flag set but no screen id, control falls through to the URL check
				// below.
				if (screenId != null) {
					try {
						AdlApp.getInstance().getViewController()
								.startScreenById(this, screenId);
					} catch (Exception e) {
						// Any failure to open the configured screen shows ErrorActivity with a
						// readable message instead of propagating.
						Intent intent = new Intent(this, ErrorActivity.class);
						intent.putExtra("message", ErrorMessages.getMessage(e));
						startActivity(intent);
					}
					// True is returned even after a failure, because the request was handled by
					// showing the error screen.
					return true;
				}
			}

			// Reached when the skip flag is off or when no screen id is configured.
			String globalSearchUrl = AdlApp.getInstance().getAppletStore()
					.getValue("global-search-url");
			if (globalSearchUrl != null && !globalSearchUrl.equals("")) {
				return super.onSearchRequested();
			}
		}

		// Still false here: there is no applet, or no search URL is configured.
		return retVal;
	}

	public SearchHelper getSearchHelper() {
		return searchHelper;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The controller is asked first; null means the id is not one of its dialogs, and the base
		// class then handles it.
		Dialog retVal = lifecycleHelper.createDialog(id);
		if (retVal == null) {
			retVal = super.onCreateDialog(id);
		}

		return retVal;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The base class prepares first, then the controller fills in its own dialogs by id.
		lifecycleHelper.prepareDialog(id, dialog);
	}

	public HomeDialogController getLifecycleHelper() {
		return lifecycleHelper;
	}

	protected void handleIntent(Intent intent) {
		// When launched from a notification, when forced or when changing the
		// account, or before the data is initialized, redirect to the
		// initialization screens.
		//
		boolean fromNotification = false;
		boolean forceInit = false;
		boolean changeAccount = false;
		// The notification flag is the string "1", while forceInit and changeAccount are boolean
		// extras; all three come from getIntent(), not from the argument.
		String fromNotifyVal = getIntent().getStringExtra("fromNotification");
		if (fromNotifyVal != null && fromNotifyVal.equals("1")) {
			fromNotification = true;
		}
		forceInit = getIntent().getBooleanExtra("forceInit", false);
		changeAccount = getIntent().getBooleanExtra("changeAccount", false);

		// Resetting happens before the redirect below, which also fires for notification launches.
		if (fromNotification) {
			// Android keeps the Intent used to launch an activity, so the
			// notification state is reset here.
			lifecycleHelper.resetNotificationsEnquired();
		}

		// Any of the three flags or uninitialized data sends the user to a setup screen and closes
		// home.
		if (fromNotification || forceInit || changeAccount
				|| !AdlApp.getInstance().isDataInitialized()) {
			Intent initIntent = null;
			// changeAccount takes priority. Example: forceInit and changeAccount both true opens
			// EditAccountActivity without resetting AdlApp.
			if (changeAccount) {
				initIntent = new Intent(this, EditAccountActivity.class);
			} else {
				initIntent = new Intent(this, InitActivity.class);
				// Only a forced init resets the app and adds the extras; a notification launch or
				// uninitialized data just opens InitActivity.
				if (forceInit) {
					// Ensure any content is reloaded.
					AdlApp.getInstance().reset();
					// Extras that InitActivity reads when a forced init has been requested.
					initIntent.putExtra("op", 2002);
					initIntent.putExtra("flush", true);
				}
			}
			// Home is finished and nothing below runs, so no applet switch, toolbar or page build
			// happens on this path.
			startActivity(initIntent);
			finish();
			return;
		}

		// The applet switch happens before anything below reads getAppletStore, so the title,
		// toolbar and page all reflect the requested applet.
		String appletName = intent.getStringExtra("applet");
		if (appletName != null) {
			AdlApp.getInstance().switchToApplet(appletName);
		}

		// The title changes only when the flag is exactly "1"; otherwise the activity keeps its
		// existing title.
		if (AdlApp.getInstance().getAppletStore() != null) {
			String showAppletTitle = AdlApp.getInstance().getAppletStore()
					.getValue("show-applet-title-in-navbar");
			if (showAppletTitle != null && showAppletTitle.equals("1")) {
				setTitle(AdlApp.getInstance().getAppletStore().getName());
			}
		}

		// Built before refreshHome, because setupContent ends in setupToolbar, which reads this
		// list.
		toolbarItems = buildToolbarItems();

		// A search intent runs its query and then still refreshes the home page below.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			searchHelper.search(query);
		}

		// Set only after toolbarItems is assigned. The cached menu is prepared again so settings
		// visibility matches the new toolbar; on first creation no menu exists yet.
		toolbarReady = true;
		if (optionsMenu != null) {
			onPrepareOptionsMenu(optionsMenu);
		}

		// The returned routing result is not needed here, because routing already started any
		// follow-up screen.
		refreshHome();
	}

	protected boolean refreshHome() {
		// Cleared so lifecycle and back-key forwarding stop reaching an old page; only
		// setupWebView sets it again.
		webContent = null;

		boolean shouldContinue = true;

		// With no current applet, the account's home applet is tried first, then a single
		// accessible applet if skip-list-for-single-item is "1".
		Applet currApplet = AdlApp.getInstance().getAppletStore();

		// If no applet is loaded, switch to the pre-selected home applet, or
		// to the only accessible applet if so configured.
		if (currApplet == null) {
			String prefHomeApplet = AdlApp.getInstance().getAccount()
					.getValue("homeapplet");
			// After switchToApplet the store is read again; if the switch did not load an applet,
			// currApplet stays null and the no-applet section is shown.
			if (prefHomeApplet != null && !prefHomeApplet.equals("")) {
				AdlApp.getInstance().switchToApplet(prefHomeApplet);
				currApplet = AdlApp.getInstance().getAppletStore();
			} else {
				String skipListOption = AdlApp.getInstance().getAccount()
						.getValue("skip-list-for-single-item");
				boolean skipListForSingleItem = (skipListOption != null && skipListOption
						.equals("1"));
				// Example: three applets where the user can access only one, with the flag "1":
				// that one is loaded. With two accessible applets, findSingleApplet returns null
				// and nothing loads.
				if (skipListForSingleItem) {
					Applet singleApplet = findSingleApplet();
					if (singleApplet != null) {
						AdlApp.getInstance().loadApplet(singleApplet.getName());
						currApplet = singleApplet;
					}
				}
			}
		}

		// Exactly one of the two sections is visible. The no-applet section only wires up its
		// select button, while the applet section gets colors, banner, ad bar, content and
		// toolbar.
		View topSection = findViewById(ViewIds.home_top);
		View noAppletSection = findViewById(ViewIds.home_noapplet);
		if (currApplet == null) {
			topSection.setVisibility(View.GONE);
			noAppletSection.setVisibility(View.VISIBLE);

			setupSelectAppletButton();
		} else {
			topSection.setVisibility(View.VISIBLE);
			noAppletSection.setVisibility(View.GONE);

			applyHeaderColors();
		}

		// Routing runs after the page is built. With no applet it redirects to applet selection,
		// unless settings setup is needed first.
		shouldContinue = routeToNextScreen();

		return shouldContinue;
	}

	protected boolean routeToNextScreen() {
		boolean shouldContinue = true;

		// If settings were not set up yet, redirect to the settings setup
		// screen.
		if (needsSettingsSetup()) {
			// Settings setup comes first, before applet selection, intro or single-screen routing,
			// and home is finished.
			startActivity(new Intent(this, EditSettingsActivity.class));
			finish();
			return false;
		}

		// If applet was not selected yet, redirect to the applet selection
		// screen.
		if (AdlApp.getInstance().getAppletStore() == null) {
			// Only the exact value "carousel" picks the carousel selector; any other value, or
			// none, opens the list selector.
			final String realAppletsView = AdlApp.getInstance().getAccount()
					.getValue("appletsview");
			final Intent target = (realAppletsView != null && realAppletsView
					.equals("carousel")) ? new Intent(this,
					SetAppletCarouselActivity.class)
					: new Intent(this, SetAppletActivity.class);
			startActivity(target);
			finish();
			return false;
		}

		// If this is a new applet and the applet has an intro defined, show the
		// intro.
		// The defined intro is shown only once. introAppletId keeps track of
		// whether the intro was shown before.
		if (shouldShowIntro()) {
			// Home is not finished here, so it stays below the intro. Returning false skips the
			// single-screen check on this pass.
			startActivity(new Intent(this, IntroActivity.class));
			return false;
		}

		// If the current applet has only a single item that is included in the
		// home screen, route directly to that item's screen.
		String skipHomeOption = AdlApp.getInstance().getAppletStore()
				.getValue("skip-home-for-single-item");
		// Uses the same filter as setupContent: the user has access and hidden is not "1". Filler
		// screens count toward the total.
		boolean skipHomeForSingleItem = (skipHomeOption != null && skipHomeOption
				.equals("1"));
		if (skipHomeForSingleItem) {
			List filtered = new ArrayList();
			Iterator itr = AdlApp.getInstance().getAppletStore().getScreens()
					.iterator();
			while (itr.hasNext()) {
				Screen item = (Screen) itr.next();
				if (AdlApp.getInstance().getUserData().hasAccess(item.getAccessControl())) {
					String homeField = item.getValue("hidden");
					if ((homeField == null) || !homeField.equals("1")) {
						filtered.add(item);
					}
				}
			}
			// Example: three screens, one hidden and one denied, leaves one, so it opens directly
			// and home finishes. With zero or two left, home stays.
			if (filtered.size() == 1) {
				Screen target = (Screen) filtered.get(0);
				AdlApp.getInstance().getViewController().startScreen(this, target);
				finish();
				return false;
			}
		}

		// True means no redirect happened and the built home page stays shown.
		return shouldContinue;
	}

	private boolean needsSettingsSetup() {
		// True as soon as one required settings input has neither a stored preference under its
		// name nor a default value. An empty list gives false.
		boolean retVal = false;

		AdlApp adlApp = AdlApp.getInstance();
		Iterator i = adlApp.getAccount().getSettingsInputs().iterator();
		while (i.hasNext()) {
			FormField field = (FormField) i.next();
			// Optional inputs never force the setup screen, whatever their value.
			if (!field.isRequired()) {
				continue;
			}

			String currValue = adlApp.getPrefs().getString(field.getName(), null);
			// An empty string counts as missing on both sides. Example: a required "email" with no
			// preference and default "" gives true, while default "x" gives false.
			if ((currValue == null || currValue.equals(""))
					&& (field.getValue() == null || field.getValue().equals(""))) {
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	private boolean shouldShowIntro() {
		// Called only after routeToNextScreen has confirmed a current applet, so the store is
		// non-null here.
		String currIntroAppletId = AdlApp.getInstance().getAppletStore().getShortName();
		// A user can turn the intro off for good per applet through the
		// "skipIntroForApplet.<shortName>" preference.
		boolean introDismissed = AdlApp
				.getInstance()
				.getPrefs()
				.getBoolean("skipIntroForApplet." + currIntroAppletId,
						false);
		// All three must hold: the applet defines an intro type, it is not the applet last
		// tracked, and it has not been dismissed.
		boolean shouldShowIntro = (AdlApp.getInstance().getAppletStore()
				.getIntroType() != null)
				&& ((introAppletId == null) || !introAppletId
						.equals(currIntroAppletId)) && !introDismissed;
		// Recorded even when false is returned, so a second call for the same applet returns
		// false. Example: null then "news" gives true, and the next refresh for "news" gives
		// false.
		introAppletId = currIntroAppletId;

		return shouldShowIntro;
	}

	// Reads and applies the colors of the panel at the header and parent
	// screen. 0xDEADBEEF marks a color that is not set.
	protected void applyHeaderColors() {
		Applet applet = AdlApp.getInstance().getAppletStore();
		// The zeros are always overwritten: each color ends up parsed or set to the sentinel.
		int drawerBgColor = 0;
		int headerBtnBgColor = 0;

		if (applet != null) {
			if (applet.getScreensForeground() != null) {
				// The sentinel is set before parsing, so an unparseable value that throws
				// IllegalArgumentException leaves the color unset instead of zero.
				headerBtnBgColor = 0xDEADBEEF;
				try {
					headerBtnBgColor = AdlApp.parseColor(applet.getScreensForeground());
				} catch (IllegalArgumentException e) {
				}
			} else {
				headerBtnBgColor = 0xDEADBEEF;
			}

			if (applet.getScreensBackground() != null) {
				drawerBgColor = 0xDEADBEEF;
				try {
					drawerBgColor = AdlApp.parseColor(applet.getScreensBackground());
				} catch (IllegalArgumentException e) {
				}
			} else {
				drawerBgColor = 0xDEADBEEF;
			}
		} else {
			headerBtnBgColor = 0xDEADBEEF;
			drawerBgColor = 0xDEADBEEF;
		}

		LinearLayout topPanel = (LinearLayout) findViewById(ViewIds.home_top);
		// Only a parsed background color tints the top panel; otherwise the layout's own
		// background stays.
		if (drawerBgColor != 0xDEADBEEF) {
			topPanel.setBackgroundColor(drawerBgColor);
		}

		// The banner, ad bar and content are filled in this order. All three read the current
		// applet without a null check.
		setupBanner();
		setupAdBar(drawerBgColor);
		setupContent(headerBtnBgColor, drawerBgColor);
	}

	protected void setupBanner() {
		Applet applet = AdlApp.getInstance().getAppletStore();
		LinearLayout bannerPanel = (LinearLayout) findViewById(ViewIds.home_banner);
		// With no banner type the panel is hidden. An image banner adds an ImageView using the
		// orientation-resolved URL, and a web banner adds a WebView.
		if (applet.getBannerType() != null) {
			if (applet.getBannerBackground() != null) {
				try {
					bannerPanel.setBackgroundColor(AdlApp.parseColor(applet
							.getBannerBackground()));
				} catch (IllegalArgumentException e) {
					Log.e(TAG,
							"The background attribute for the banner element in the ADL document is not a valid color value");
				}
			}

			if (applet.getBannerType() == null) {
				Log.e(TAG, "Missing type attribute for banner element in ADL.");
			} else if (applet.getBannerType().equalsIgnoreCase("image")) {
				// Picks the landscape or portrait URL to match the current orientation.
				String portraitImageName = CarouselConfigurator
						.resolveOrientationValue(this, applet.getBannerLandscapeUrl(),
								applet.getBannerPortraitUrl());
				ImageView view = new ImageView(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				getDialogManager().loadImage(view, portraitImageName);
				bannerPanel.addView(view);
			} else if (applet.getBannerType().equalsIgnoreCase("web")) {
				// A web banner always loads the portrait URL and ignores the landscape one.
				WebView view = new WebView(this);
				view.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				// The storage layer is given the URL before the WebView loads it.
				AdlApp.getInstance().createStorage()
						.prepareUrl(null, applet.getBannerPortraitUrl());
				view.loadUrl(applet.getBannerPortraitUrl());
				bannerPanel.addView(view);
			} else {
				Log.e(TAG,
						"Unknown value for type attribute in banner element in ADL: "
								+ applet.getBannerType());
			}
		} else {
			// The panel is hidden only when no banner type is set; an unknown type leaves it
			// visible but empty, with an error logged.
			bannerPanel.setVisibility(View.GONE);
		}
	}

	protected void setupAdBar(int drawerBgColor) {
		Applet applet = AdlApp.getInstance().getAppletStore();
		ImageButton adBarPanel = (ImageButton) findViewById(ViewIds.home_adBar);
		// The ad bar shows only when a click target is configured, with its image chosen by
		// orientation.
		if (applet.getAdBarTarget() != null) {
			String portraitImageName = CarouselConfigurator
					.resolveOrientationValue(this, applet.getAdBarLandscapeUrl(),
							applet.getAdBarPortraitUrl());
			getDialogManager().loadImage(adBarPanel, portraitImageName);

			// Clicks go to AdClickListener, which holds this activity.
			adBarPanel.setOnClickListener(new AdClickListener(this));
		} else {
			adBarPanel.setVisibility(View.GONE);
		}
	}

	protected void setupContent(int headerBtnBgColor, int drawerBgColor) {
		Applet applet = AdlApp.getInstance().getAppletStore();
		LinearLayout content = (LinearLayout) findViewById(ViewIds.home_content);
		// Cleared so repeated refreshes do not stack inflated layouts inside the content panel.
		content.removeAllViews();

		// fixed colors for a particular account
		int textColor = headerBtnBgColor;
		int bgColor = drawerBgColor;
		// For an account whose name contains a fixed substring, white text on black replaces the
		// applet colors, including the unset sentinel.
		if (AdlApp.getInstance().getAccount().getName().indexOf("Examplecorp") >= 0) {
			textColor = Color.WHITE;
			bgColor = Color.BLACK;
		}

		// A sentinel background leaves the content panel's own background unchanged.
		if (bgColor != 0xDEADBEEF)
			content.setBackgroundColor(bgColor);

		// A background image is loaded only when an orientation-resolved URL exists.
		String contentBgImage = CarouselConfigurator.resolveOrientationValue(
				this, AdlApp.getInstance().getAppletStore()
						.getScreensLandscapeUrl(), AdlApp.getInstance().getAppletStore()
						.getScreensPortraitUrl());
		if (contentBgImage != null) {
			getDialogManager().loadBackground(content, contentBgImage);
		}

		// Checks run in order: no access leads to request-access or denied; a "web" type shows the
		// web page; no screens shows coming soon; a required version greater than the app's
		// version name shows upgrade; otherwise the screens are filtered.
		String minAppVersion = AdlApp.getInstance().getAppletStore()
				.getValue("androidappversion");
		// The request-access button is offered only when some request target is configured;
		// otherwise a plain denied message shows.
		if (!AdlApp.getInstance().getUserData().hasAccess(applet.getAcl())) {
			if (hasAccessRequestTarget()) {
				showRequestAccess(content, textColor, bgColor);
			} else {
				showAccessDenied(content, textColor, bgColor);
			}
		} else if ("web".equalsIgnoreCase(applet.getScreensType())) {
			// The web type is checked before the screen count, so a web home with no screens still
			// shows its page.
			showWebContent(content, textColor, bgColor);
		} else if (applet.getScreens().size() <= 0) {
			showComingSoon(content, textColor, bgColor);
		} else if (minAppVersion != null
				&& !minAppVersion.equals("")
				&& StringUtils.compareVersions(minAppVersion,
						AdlApp.getInstance().getVersionName()) > 0) {
			showUpgradeNeeded(content, textColor, bgColor);
		} else {
			// Same filter as the single-screen routing: the user has access and hidden is not "1".
			List filtered = new ArrayList();
			Iterator itr = applet.getScreens().iterator();
			while (itr.hasNext()) {
				Screen item = (Screen) itr.next();
				if (AdlApp.getInstance().getUserData().hasAccess(item.getAccessControl())) {
					String homeField = item.getValue("hidden");
					if ((homeField == null) || !homeField.equals("1")) {
						filtered.add(item);
					}
				}
			}

			// An accessible applet whose screens are all hidden or denied still shows the denied
			// message.
			if (filtered.size() <= 0) {
				showAccessDenied(content, textColor, bgColor);
			} else if (String.valueOf(applet.getScreensType()).toLowerCase()
					.startsWith("grid")
					|| "cross".equalsIgnoreCase(applet.getScreensType())
					|| "plus".equalsIgnoreCase(applet.getScreensType())) {
				// Types starting with "grid", plus "cross" and "plus", go to the icon grid.
				// String.valueOf turns a null type into "null", which matches nothing and reaches
				// the error branch as "Unknown screens type: null".
				showAppletGrid(content, filtered, textColor, bgColor);
			} else if ("carousel".equalsIgnoreCase(applet.getScreensType())) {
				showGridWithCarouselRoute(content, filtered, textColor, bgColor);
			} else {
				// Unknown types are logged and shown inline as a red-on-black text view instead of
				// failing.
				Log.e(TAG,
						"Unknown screens type: "
								+ applet.getScreensType());
				content.addView(createErrorView("Unknown screens type: "
						+ applet.getScreensType()));
			}
		}

		// Runs after every branch, including denied, web and error, so the toolbar is always
		// refreshed.
		setupToolbar();
	}

	protected void showAppletGrid(LinearLayout content, List screens,
			int headerBtnBgclor, int drawerBgColor) {
		// Each show method inflates the same grid layout into the content panel, then shows or
		// hides parts of it by id.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		setupAppletHeader(headerBtnBgclor);
		// The screens type is passed through so setupIconGrid can choose the cross, plus or grid
		// item layout.
		setupIconGrid(screens, AdlApp.getInstance()
				.getAppletStore().getScreensType(), headerBtnBgclor);
	}

	protected void showGridWithCarouselRoute(LinearLayout content, List screens,
			int headerBtnBgclor, int drawerBgColor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		setupAppletHeader(headerBtnBgclor);
		setupCarousel(screens, headerBtnBgclor);
	}

	protected void showWebContent(LinearLayout content,
			int headerBtnBgclor, int drawerBgColor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		// The web home hides the whole header, so no switch, notification or title bar appears
		// above the page.
		hideGridHeader();
		setupWebView(headerBtnBgclor);
	}

	protected void showAccessDenied(LinearLayout content,
			int headerBtnBgclor, int drawerBgColor) {
		// Icon 0 is passed, unlike the coming-soon message, which has its own drawable.
		showMessageGrid(content, 0, "Access Denied", headerBtnBgclor,
				drawerBgColor);
	}

	protected void showComingSoon(LinearLayout content,
			int headerBtnBgclor, int drawerBgColor) {
		showMessageGrid(content, DrawableIds.coming_soon,
				"Coming Soon", headerBtnBgclor, drawerBgColor);
	}

	protected void showMessageGrid(LinearLayout content, int icon,
			String message, int headerBtnBgclor, int drawerBgColor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		setupAppletHeader(headerBtnBgclor);

		IconGridLayout grid = (IconGridLayout) content
				.findViewById(ViewIds.grid);
		grid.setTextColor(headerBtnBgclor);
		grid.removeAllViews();
		// Forced to one column so the single message item fills the row.
		grid.setNumColumns(1);

		// No image URL and no click listener; the item carries only the icon id and message text.
		grid.addItem(null, icon, message, null);
	}

	protected void showRequestAccess(LinearLayout content,
			int headerBtnBgclor, int drawerBgColor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		setupAppletHeader(headerBtnBgclor);

		ScrollView gridView = (ScrollView) findViewById(ViewIds.scrollGrid);
		Button requestAccessButton = (Button) findViewById(ViewIds.requestAccess);

		// The grid is hidden and the request button shown, so the user sees only the header and
		// the button.
		gridView.setVisibility(View.GONE);

		// A configured label replaces the button's default text from the layout.
		String label = AdlApp.getInstance().getAppletStore()
				.getValue("request-access-button-label");
		if (label != null) {
			requestAccessButton.setText(label);
		}
		requestAccessButton.setVisibility(View.VISIBLE);
		// The click goes to MenuClickListener, which holds this activity.
		requestAccessButton.setOnClickListener(new MenuClickListener(this));
	}

	protected void showUpgradeNeeded(LinearLayout content,
			int headerBtnBgclor, int drawerBgColor) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutIds.home_content_grid, content);

		setupAppletHeader(headerBtnBgclor);

		ScrollView gridView = (ScrollView) findViewById(ViewIds.scrollGrid);
		Button upgradeButton = (Button) findViewById(ViewIds.upgradeNeeded);

		// Same pattern as request access: the grid is hidden and only the upgrade button shows.
		gridView.setVisibility(View.GONE);
		upgradeButton.setVisibility(View.VISIBLE);
		// The click goes to PrepareUpdateClickListener.
		upgradeButton
				.setOnClickListener(new PrepareUpdateClickListener(this));
	}

	private void setupAppletHeader(int headerBtnBgColor) {
		// visible becomes true when the switch button, the banner image or the notification button
		// is shown; the header bar is hidden when none of them are.
		boolean visible = false;

		boolean toolbarEnabled = false;
		String toolbarFlag = null;
		if (AdlApp.getInstance().getAppletStore() != null) {
			toolbarFlag = AdlApp.getInstance().getAppletStore()
					.getValue("toolbar-enable");
		}
		toolbarEnabled = (toolbarFlag != null && toolbarFlag
				.equals("1"));

		// The listener is attached even when the button ends up hidden.
		ImageButton switchAppletButton = (ImageButton) findViewById(ViewIds.setAppletButton);
		switchAppletButton.setOnClickListener(new SwitchAppletClickListener(this));

		// Example: three applets with skip-list-for-single-item "1" and access to only one hides
		// the button, because findSingleApplet finds exactly one.
		boolean showSetAppletButton = (AdlApp.getInstance().getAccount().getApplets()
				.size() > 1);

		String skipListOption = AdlApp.getInstance().getAccount()
				.getValue("skip-list-for-single-item");
		boolean skipListForSingleItem = (skipListOption != null && skipListOption
				.equals("1"));
		if (skipListForSingleItem) {
			Applet singleAppet = findSingleApplet();
			if (singleAppet != null) {
				showSetAppletButton = false;
			}
		}

		// An enabled toolbar always hides this button.
		if (!toolbarEnabled && showSetAppletButton) {
			switchAppletButton.setVisibility(View.VISIBLE);
			visible = true;
		} else {
			switchAppletButton.setVisibility(View.GONE);
		}

		// A "bannerimage" value shows an image inside the grid header.
		String bannerImageName = AdlApp.getInstance().getAppletStore()
				.getValue("bannerimage");
		ImageView bannerImageView = (ImageView) findViewById(ViewIds.gridBanner);
		if (bannerImageName != null) {
			bannerImageView.setVisibility(View.VISIBLE);
			getDialogManager().loadImage(bannerImageView, bannerImageName);
			visible = true;
		} else {
			bannerImageView.setVisibility(View.GONE);
		}

		ImageButton notificationButton = (ImageButton) findViewById(ViewIds.notificationButton);
		notificationButton.setOnClickListener(new OpenUpdateClickListener(this));
		// The notification button needs the toolbar disabled, access to the applet and a
		// "notifications" value; any value counts, including empty.
		if (!toolbarEnabled
				&& AdlApp.getInstance().getUserData().hasAccess(
						AdlApp.getInstance().getAppletStore().getAcl())) {
			String notifyInterval = AdlApp.getInstance().getAppletStore()
					.getValue("notifications");
			if (notifyInterval != null) {
				notificationButton.setVisibility(View.VISIBLE);
				visible = true;
			} else {
				notificationButton.setVisibility(View.GONE);
			}
		} else {
			notificationButton.setVisibility(View.GONE);
		}

		View gridHeaderBar = findViewById(ViewIds.gridHeaderBar);
		// The header bar is hidden only when all three header items are hidden.
		gridHeaderBar.setVisibility(visible ? View.VISIBLE : View.GONE);

		ImageView appletLogoImage = (ImageView) findViewById(ViewIds.appletIcon);
		// The logo is shown only when a non-empty portrait URL exists, even though the loaded
		// image may be the landscape one.
		if (AdlApp.getInstance().getAppletStore().getPortraitUrl() != null
				&& !AdlApp.getInstance().getAppletStore().getPortraitUrl()
						.equals("")) {
			String appletLogoName = CarouselConfigurator
					.resolveOrientationValue(this, AdlApp.getInstance()
							.getAppletStore().getLandscapeUrl(), AdlApp.getInstance()
							.getAppletStore().getPortraitUrl());
			getDialogManager().loadImage(appletLogoImage, appletLogoName);
			appletLogoImage.setVisibility(View.VISIBLE);
		} else {
			appletLogoImage.setVisibility(View.GONE);
		}

		TextView title = (TextView) findViewById(ViewIds.appletTitle);
		title.setText(AdlApp.getInstance().getAppletStore().getName());
		// A black shadow is always applied; the text color changes only when the foreground color
		// was parsed.
		title.setShadowLayer(1, 1, 1, Color.BLACK);
		if (headerBtnBgColor != 0xDEADBEEF) {
			title.setTextColor(headerBtnBgColor);
		}

		// Account-level "1" hides the title bar and skips the applet-level check; otherwise the
		// applet value decides.
		String appletTitleBarFlag = AdlApp.getInstance().getAccount()
				.getValue("hideapplettitle");
		boolean appletTitleBarHidden = appletTitleBarFlag != null
				&& appletTitleBarFlag.equals("1");
		if (!appletTitleBarHidden) {
			appletTitleBarFlag = AdlApp.getInstance().getAppletStore()
					.getValue("hideapplettitle");
			appletTitleBarHidden = appletTitleBarFlag != null
					&& appletTitleBarFlag.equals("1");
		}
		View appletTitleBar = findViewById(ViewIds.appletTitleBar);
		appletTitleBar.setVisibility(appletTitleBarHidden ? View.GONE
				: View.VISIBLE);
	}

	private void hideGridHeader() {
		// Both header parts are hidden so the web page uses the full content area.
		View gridHeaderBar = findViewById(ViewIds.gridHeaderBar);
		gridHeaderBar.setVisibility(View.GONE);

		View appletTitleBar = findViewById(ViewIds.appletTitleBar);
		appletTitleBar.setVisibility(View.GONE);
	}

	private void setupIconGrid(List screens, String screenType,
			int textColor) {
		IconGridLayout iconGrid = (IconGridLayout) findViewById(ViewIds.grid);

		Applet applet = AdlApp.getInstance()
				.getAppletStore();
		// Labels follow the applet's captions setting; shadows are on unless disable-icon-shadow
		// is "1".
		iconGrid.setShowLabels(applet.isScreensCaptions());
		iconGrid.setTextColor(textColor);

		String dropShadowFlag = applet.getValue("disable-icon-shadow");
		boolean disableIconShadow = (dropShadowFlag != null && dropShadowFlag
				.equals("1"));
		iconGrid.setShowShadow(!disableIconShadow);

		// Old icons are removed before the item layout and new icons are set.
		iconGrid.removeAllViews();

		// Item layouts: 2 = cross, 1 = plus, 0 = grid
		if (screenType.equalsIgnoreCase("cross")) {
			// Cross and plus layouts keep the grid's current column count; only the plain grid
			// layout takes getGridColumns.
			iconGrid.setItemLayout(2);
		} else if (screenType.equalsIgnoreCase("plus")) {
			iconGrid.setItemLayout(1);
		} else {
			iconGrid.setItemLayout(0);
			iconGrid.setNumColumns(applet
					.getGridColumns());
		}

		Iterator itr = screens.iterator();
		while (itr.hasNext()) {
			Screen item = (Screen) itr.next();
			String hiddenField = item.getValue("hidden");
			boolean hidden = (hiddenField != null && hiddenField.equals("1"));

			String hideLabelsField = item.getValue("hidelabels");
			boolean hideLabels = (hideLabelsField != null && hideLabelsField
					.equals("1"));

			String disabledField = item.getValue("disableaction");
			boolean disabled = (disabledField != null && disabledField
					.equals("1"));
			// Hidden screens are skipped here too, even though setupContent already filtered them.
			if (!hidden) {
				// A "filler" screen takes one empty slot, so later icons shift position.
				if (item.getType().equalsIgnoreCase("filler")) {
					iconGrid.addEmptyItem();
				} else {
					// hidelabels gives an empty label, and disableaction "1" gives a null
					// listener, so the icon shows but nothing is attached to it.
					iconGrid.addItem(CarouselConfigurator
							.resolveOrientationValue(iconGrid.getContext(),
									item.getIconLandscape(), item.getIconPortrait()), 0,
							hideLabels ? "" : item.getName(),
							disabled ? null : new ItemActionClickListener(this,
									item));
				}
			}
		}

		// Called once after every item has been added.
		iconGrid.fillRow();
	}

	private void setupCarousel(List screens, int textColor) {
		ScrollView gridView = (ScrollView) findViewById(ViewIds.scrollGrid);
		// Switches the shared grid layout from the icon grid to the carousel section.
		gridView.setVisibility(View.GONE);

		LinearLayout carouselView = (LinearLayout) findViewById(ViewIds.carouselContent);
		carouselView.setVisibility(View.VISIBLE);

		Carousel carousel = (Carousel) findViewById(ViewIds.carousel);
		// Carousel behaviour comes from the applet's property map.
		CarouselConfigurator.applyCarouselSettings(carousel, AdlApp
				.getInstance().getAppletStore().getProperties());
		carousel.setOnItemClickListener(new ItemClickListener(this));
		carousel.setOnItemSelectedListener(new ItemSelectedListener(this));

		AdlCarouselAdapter adapter = new AdlCarouselAdapter(this, screens);
		carousel.setAdapter(adapter);
		// The first item is selected when there are items; with none, the label is cleared to "".
		if (adapter.getCount() > 0) {
			carousel.setSelection(0);
		} else {
			setCarouselLabel(null);
		}

		TextView carouselLabel = (TextView) findViewById(ViewIds.carouselItemLabel);
		carouselLabel.setTextColor(Color.WHITE);

		// A "filterorder" value, split on '|', is always shown, even with one entry. Otherwise the
		// adapter's filter names are shown only when there are more than one. Example: "All|News"
		// gives two buttons, and adapter names ["All"] give none.
		String filterOrderField = AdlApp.getInstance().getAppletStore()
				.getValue("filterorder");
		List filters = null;
		boolean showFilter = true;
		if (filterOrderField != null && !filterOrderField.equals("")) {
			filters = StringUtils.split(filterOrderField, '|', true);
		} else {
			filters = adapter.getFilterNames();

			showFilter = filters.size() > 1;
		}

		if (showFilter) {
			RadioGroup buttonGroup = (RadioGroup) findViewById(ViewIds.carouselSegmentedButtonGroup);
			buttonGroup.setVisibility(View.VISIBLE);

			// Converts dp to pixels, rounding by adding 0.5. Example: at density 2.0, 6dp becomes
			// 12.5 and truncates to 12 px, and 10dp becomes 20 px.
			int verticalPadding = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6.0f, getResources()
							.getDisplayMetrics()) + 0.5f);
			int horizontalPadding = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10.0f, getResources()
							.getDisplayMetrics()) + 0.5f);

			Iterator itr = filters.iterator();
			// Button ids start at 1 and rise in filter order, so check(1) below always picks the
			// first filter.
			int buttonId = 1;
			while (itr.hasNext()) {
				String filterName = (String) itr.next();

				SegmentedControlButton button = new SegmentedControlButton(this);
				button.setText(filterName);
				button.setId(buttonId);
				button.setPadding(horizontalPadding, verticalPadding,
						horizontalPadding, verticalPadding);
				button.setOnCheckedChangeListener(new CheckedChangeListener(
						this, adapter, filterName));
				RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(layoutParams);
				buttonGroup.addView(button);

				++buttonId;
			}

			// Checking button 1 fires its CheckedChangeListener, which applies the first filter to
			// the adapter.
			buttonGroup.check(1);
		}
	}

	private void setupWebView(int textColor) {
		ScrollView gridView = (ScrollView) findViewById(ViewIds.scrollGrid);
		gridView.setVisibility(View.GONE);

		View webView = findViewById(ViewIds.webContent);
		webView.setVisibility(View.VISIBLE);

		WebView webContentView = (WebView) findViewById(ViewIds.webView);
		ProgressBar progress = (ProgressBar) findViewById(ViewIds.progress);
		// The controller is stored in webContent so resume, pause, state, back and results reach
		// this page.
		webContent = new WebViewController(this, webContentView,
				progress, null);

		// The page URL comes from the applet's "customhomeurl" value.
		String customUrl = AdlApp.getInstance().getAppletStore()
				.getValue("customhomeurl");

		webContent.loadUrl(customUrl, false, true);
	}

	protected void setupSelectAppletButton() {
		Button selectAppletButton = (Button) findViewById(ViewIds.homeNoApplet_selectAppletButton);
		// Only the click handler is set; the button's visibility comes from the no-applet section.
		selectAppletButton.setOnClickListener(new AppletClickListener(this));
	}

	private void setupToolbar() {
		IconGridLayout toolbar = (IconGridLayout) findViewById(ViewIds.toolbar);
		// With no items the toolbar is hidden; otherwise it is rebuilt from scratch on each
		// refresh.
		if (toolbarItems != null && toolbarItems.size() > 0) {
			toolbar.setVisibility(View.VISIBLE);

			toolbar.setShowShadow(false);
			toolbar.setShowLabels(false);
			toolbar.setIconPadding(6);
			toolbar.setChangeIconColor(true);
			toolbar.setIconColor(Color.WHITE);

			// At most five columns. Example: seven items give five columns, and three items give
			// three.
			toolbar.setNumColumns(Math.min(toolbarItems.size(), 5));
			toolbar.removeAllViews();

			// "toolbar-color" tints the bar only when it parses; a bad value leaves the default
			// background.
			if (AdlApp.getInstance().getAppletStore() != null) {
				String bgColor = AdlApp.getInstance().getAppletStore()
						.getValue("toolbar-color");
				if (bgColor != null) {
					try {
						toolbar.setBackgroundColor(AdlApp.parseColor(bgColor));
					} catch (IllegalArgumentException e) {
						// invalid color values are ignored
					}
				}
			}

			// Items are added in list order; refreshToolbar relies on this order matching the
			// indexes.
			Iterator itr = toolbarItems.iterator();
			while (itr.hasNext()) {
				HomeTab tab = (HomeTab) itr.next();

				ToolbarItemClickListener listener = new ToolbarItemClickListener(
						this, tab);
				toolbar.addItem(tab.getIcon(), 0, tab.getTitle(), listener);
			}
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}

	public void refreshToolbar() {
		IconGridLayout toolbar = (IconGridLayout) findViewById(ViewIds.toolbar);
		// Items are updated in place by index without adding or removing views, so the toolbar
		// must already hold one item per tab.
		int idx = 0;
		if (toolbarItems != null) {
			Iterator itr = toolbarItems.iterator();
			while (itr.hasNext()) {
				HomeTab tab = (HomeTab) itr.next();

				// Icon and title are read again from each tab.
				toolbar.updateItem(idx, tab.getIcon(), 0, tab.getTitle());
				++idx;
			}
		}
	}

	private View createErrorView(String message) {
		TextView errorView = new TextView(this);
		errorView.setText(message);
		errorView.setTextColor(0xFFFF6060);
		errorView.setBackgroundColor(Color.BLACK);

		errorView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return errorView;
	}

	public void openAppletSelector() {
		Intent intent = null;

		// When the account's home applet is set and differs from the current one, it switches
		// there and brings home back to the top. This path reads the current applet's short name,
		// so a current applet must exist.
		String preSelectedApplet = AdlApp.getInstance().getAccount()
				.getValue("homeapplet");
		if (preSelectedApplet != null && !preSelectedApplet.equals("")
				&& !preSelectedApplet.equals(AdlApp.getInstance()
						.getAppletStore().getShortName())) {
			AdlApp.getInstance().switchToApplet(preSelectedApplet);
			// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing home so it rebuilds for
			// the switched applet.
			intent = new Intent(this, HomeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} else {
			// As in routing, only "carousel" picks the carousel selector.
			final String realAppletsView = AdlApp.getInstance().getAccount()
					.getValue("appletsview");
			intent = (realAppletsView != null && realAppletsView
					.equals("carousel")) ? new Intent(this,
					SetAppletCarouselActivity.class) : new Intent(this,
					SetAppletActivity.class);
		}

		startActivity(intent);
	}

	public void openNotifications() {
		// Opens the notifications list; nothing is passed.
		startActivity(new Intent(this, ViewNotificationsActivity.class));
	}

	public boolean hasLifecycleState() {
		// Reports the controller's new-notification flag.
		return lifecycleHelper.hasNewNotifications();
	}

	private boolean hasAccessRequestTarget() {
		Applet applet = AdlApp.getInstance().getAppletStore();
		String requestAccessUrl = applet.getValue("request-access-url");
		String requestAccessService = applet
				.getValue("request-access-service");
		String adminEmail = applet.getAdmin();

		// True when any one of the service, the URL or the admin email is non-empty, matching the
		// three branches of requestAccess.
		return ((requestAccessService != null && !requestAccessService
				.equals(""))
				|| (requestAccessUrl != null && !requestAccessUrl.equals("")) || (adminEmail != null && !adminEmail
				.equals("")));
	}

	final void requestAccess() {
		Applet applet = AdlApp.getInstance().getAppletStore();
		String requestAccessUrl = applet.getValue("request-access-url");
		String requestAccessService = applet
				.getValue("request-access-service");
		String adminEmail = applet.getAdmin();

		// Priority is service, then URL, then email. Example: with both a URL and an email set,
		// only the web page opens.
		if (requestAccessService != null && !requestAccessService.equals("")) {
			// The service path runs RequestAccessTask behind a "Requesting Access" notice.
			RequestAccessTask task = new RequestAccessTask();
			showNotice(task, "Requesting Access");
		} else if (requestAccessUrl != null && !requestAccessUrl.equals("")) {
			try {
				// Each value is form-encoded. Example: the applet name "My App" becomes "My+App".
				// Missing email or mobile preferences become empty parameters.
				String url = requestAccessUrl + "?appletName="
						+ URLEncoder.encode(applet.getName(), "UTF-8")
						+ "&appletShortName="
						+ URLEncoder.encode(applet.getShortName(), "UTF-8") + "&email="
						+ URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("email", ""), "UTF-8")
						+ "&phone="
						+ URLEncoder.encode(AdlApp.getInstance().getPrefs().getString("mobile",
						"") , "UTF-8")
						+ "&fullName="
						+ URLEncoder.encode(AdlApp.getInstance().getUserData().getFullName(), "UTF-8");
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("title", "Request Access");
				intent.putExtra("url", url);
				startActivity(intent);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on the Java platform, so this rethrow turns the
				// checked exception into an unchecked one.
				throw new RuntimeException(e);
			}
		} else if (adminEmail != null && !adminEmail.equals("")) {
			// The email path fills in the subject and body with the user's name, email and mobile,
			// using "" for missing preferences.
			String emailSubject = "Request User Access to "
					+ applet.getName() + " Mobile Applet";
			String emailBody = "Name: "
					+ AdlApp.getInstance().getUserData().getFullName() + "\nEmail: "
					+ AdlApp.getInstance().getPrefs().getString("email", "")
					+ "\nMobile: "
					+ AdlApp.getInstance().getPrefs().getString("mobile", "");
			AdlApp.getInstance().getViewController()
					.sendEmailTo(this, adminEmail, emailSubject, emailBody,
							"requestaccess");
		} else {
			// Reached only when no target is configured; just a warning is logged.
			Log.w(TAG, "Unable to request access");
		}
	}

	void showServerResponse(JSONObject respObj) {
		// optString returns "" for missing keys, so none of these strings are null.
		final String resultCode = respObj.optString("responseCode");
		String title = respObj.optString("resposeStatus");
		String message = respObj.optString("responseMessage");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		// Only a code of "0" offers the Yes/No choice; any other code, including a missing one,
		// shows a single Ok.
		if (resultCode != null && resultCode.equals("0")) {
			builder.setPositiveButton("Yes", new FlushConfirmListener(this));
			builder.setNegativeButton("No", new FlushCancelListener(this));
		} else {
			builder.setPositiveButton("Ok", new DismissListener(this));
		}
		builder.create().show();
	}

	private Applet findSingleApplet() {
		// Returns the applet only when exactly one account applet is accessible. Example: A and C
		// accessible with B denied gives null, because the loop stops at C.
		Applet singleApplet = null;

		Iterator itr = AdlApp.getInstance().getAccount().getApplets()
				.iterator();
		while (itr.hasNext()) {
			Applet app = (Applet) itr.next();
			if (AdlApp.getInstance().getUserData().hasAccess(app.getAcl())) {
				// A second accessible applet clears the result and ends the loop early.
				if (singleApplet == null) {
					singleApplet = app;
				} else {
					singleApplet = null;
					break;
				}
			}
		}

		return singleApplet;
	}
	
	void setCarouselLabel(Screen screen) {
		String labelText = "";

		// A null screen, or a screen with hidelabels "1", leaves the label as "".
		if (screen != null) {
			String hideLabelsField = screen.getValue("hidelabels");
			boolean hideLabels = (hideLabelsField != null && hideLabelsField
					.equals("1"));
			if (!hideLabels) {
				labelText = screen.getName();
			}
		}

		TextView carouselLabel = (TextView) findViewById(ViewIds.carouselItemLabel);
		carouselLabel.setText(labelText);
	}

	void launchScreen(Screen screen) {
		String disabledField = screen.getValue("disableaction");
		boolean disabled = (disabledField != null && disabledField.equals("1"));
		// A screen marked disableaction "1" is silently ignored; any other screen opens through
		// the view controller.
		if (!disabled)
			AdlApp.getInstance().getViewController().startScreen(HomeActivity.this, screen);
	}
	
	private List buildToolbarItems() {
		// Always returns a list, which is empty when there is no applet or the toolbar is not
		// enabled with "1".
		List items = new ArrayList();

		boolean enable = false;
		if (AdlApp.getInstance().getAppletStore() != null) {
			String enableStr = AdlApp.getInstance().getAppletStore()
					.getValue("toolbar-enable");
			enable = (enableStr != null && enableStr.equals("1"));

			if (enable) {
				List toolbarButtons = new ArrayList();
				String buttonsSettings = AdlApp.getInstance().getAppletStore()
						.getValue("toolbar-buttons");
				// An empty setting uses the default five keys in the order shown; otherwise the
				// comma-separated list sets the order.
				if (buttonsSettings == null || buttonsSettings.equals("")) {
					// Default configuration. The order of these entries will
					// drive the order of icons in the toolbar.
					toolbarButtons.add("notification");
					toolbarButtons.add("settings");
					toolbarButtons.add("global-search");
					toolbarButtons.add("applet-selector");
					toolbarButtons.add("binder");
				} else {
					toolbarButtons = StringUtils.split(buttonsSettings, ",",
							true);
				}

				String settingsOptionVal = AdlApp.getInstance().getAccount()
						.getValue("hidesettings");
				boolean settingsHidden = (settingsOptionVal != null && settingsOptionVal
						.equals("1"));
				// "settings" is added at the end unless settings are hidden or the list already
				// has it. With settings hidden, a "settings" key already in the list stays.
				if (!settingsHidden) {
					if (!toolbarButtons.contains("settings")) {
						toolbarButtons.add("settings");
					}
				}

				// Example: "notification,binder" with settings shown gives keys notification,
				// binder, settings, in that order.
				Iterator itr = toolbarButtons.iterator();
				while (itr.hasNext()) {
					String key = (String) itr.next();
					HomeTab tab = HomeTab.create(this, key);
					// Keys for which HomeTab.create returns null are dropped, so the toolbar can
					// have fewer items than keys.
					if (tab != null) {
						items.add(tab);
					}
				}
			}
		}

		return items;
	}
}
