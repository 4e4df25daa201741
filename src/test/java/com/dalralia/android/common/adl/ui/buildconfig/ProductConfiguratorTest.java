/*
 * Drives the product configurator and quote screens end to end under Robolectric against a local
 * server, as a contact who first opens Home and then taps, picks and saves the way a user would.
 * Helpers chain screens: they read the Intent a screen started, open it as an activity and, once
 * that child has finished, hand its result code and Intent back to its starter with giveBack. The
 * order open, act, finish, giveBack has to hold, or the parent never sees the child's choice.
 * Assertions read what the screens show (rows, toasts, dialogs) and what the server stored for the
 * contact or logged as requests. The home field is set by configurator and reused by
 * openConfigurator, so openConfigurator only works once configurator has run in the same test.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import static com.dalralia.android.common.adl.ui.init.InitFlow.nextScreen;
import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApp;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnStandIn;
import com.dalralia.android.common.config.Item;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The product configurator and quote jobs (79-87), from Home behind the licence as the stand-in's demo contact Dana
 * (a manager, the spec's admin role, with a saved kit): the Field Tools applet's Configure and Quotes screens over the
 * stand-in's spec of two top items (a kit edited as text, a rack edited graphically), and the Sales Desk applet's
 * Desk kits screen over a spec of one top item.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductConfiguratorTest extends OnStandIn {
	/**
	 * Put in the prefs as "mobile" before Home opens, and used as the contact key in
	 * server.getContact and as the m= parameter of the mailed link.
	 */
	private static final String DANA = "10000000042";
	/**
	 * Kept so that openConfigurator can start a configurator screen again from the same Home after
	 * a test has changed the contact's data.
	 */
	private HomeActivity home;

	@Before
	public void startServer() throws Exception {
		// Runs before every test, so each test gets the server that InitFlow.startServer returns
		// then; tests change its contact data (groups, props) and read its request log.
		server = InitFlow.startServer();
	}

	@Test
	public void job79ListsSavedConfigsBySetAndSearches() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		// The saved config of a top item that the spec no longer has (Old drone) is left out.
		assertEquals(asList("[Site visits]", "Site kit: Field kit x2"), rows(list));
		// Position 1 is the first config row, because position 0 holds the set's header row.
		assertEquals(asList("Publish kit", "Mail kit", "Delete kit", "Open kit", "Quote kit", "Create order id"),
				menuEntries(list, 1));

		// "visit" matches the set name, and the count of 2 equals the two rows shown, so the
		// header row is counted as a result.
		search(list, "visit");
		assertEquals(asList("[Site visits]", "Site kit: Field kit x2"), rows(list));
		assertEquals("2 results for \"visit\"", text(list, ViewIds.searchResultText));
		search(list, "depot");
		assertEquals(asList(), rows(list));
		// Resetting must bring back every row and also hide the result bar, not just clear the
		// filter.
		list.findViewById(ViewIds.resetSearchButton).performClick();
		assertEquals(asList("[Site visits]", "Site kit: Field kit x2"), rows(list));
		assertEquals(View.GONE, list.findViewById(ViewIds.searchResultBar).getVisibility());
	}

	@Test
	public void job80AddStartsAConfigurationFromTheTopItems() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		ChooseTopItemActivity chooser = tap(list, ViewIds.addButton);
		assertEquals("Kit type", chooser.getTitle().toString());
		// The chooser lists the spec's top items in spec order: position 0 is the kit and position
		// 1 the rack.
		assertEquals(asList("Field kit", "Field rack"), asList(((Item) chooser.getListAdapter().getItem(0)).getName(),
				((Item) chooser.getListAdapter().getItem(1)).getName()));

		chooser.getListView().performItemClick(null, 1, 1);
		Intent edit = nextScreen(chooser);
		assertEquals(EditConfigActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Field kits", edit.getStringExtra("configSetName"));
		// The new config's XML carries the chosen top item's element, which marks it as top="1".
		assertTrue(edit.getStringExtra("configXml").contains("<item id=\"rack\" name=\"Field rack\" top=\"1\">"));
		EditConfigActivity editor = open(edit);
		assertEquals("New Config", editor.getTitle().toString());
	}

	@Test
	public void addOpensTheEditorForOneTopItemAndNeedsTheAdminRoleWhereCreatingIsDisabled() throws Exception {
		ConfigListActivity list = configurator(DANA, "Sales Desk", "Desk kits");
		assertEquals(asList(), rows(list));
		// With a single top item, Add skips the chooser, so the first screen started is already
		// the editor.
		Intent edit = tapIntent(list, ViewIds.addButton);
		assertEquals(EditConfigActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getStringExtra("configXml").contains("<item id=\"desk\" name=\"Desk set\" top=\"1\">"));

		// Takes the manager (admin) group from the contact on the server and clears the app's user
		// data before reopening; the reopened list must then hide its button bar and open on the
		// shared tab.
		server.getContact("demo", DANA).groups.remove("manager");
		AdlApp.getInstance().clearUserData();
		list = openConfigurator("Desk kits");
		assertEquals(View.GONE, list.findViewById(ViewIds.buttonBar).getVisibility());
		assertEquals("sharedConfigs", ((TabHost) list.findViewById(ViewIds.tabhost)).getCurrentTabTag());
	}

	@Test
	public void job81EditAppliesPreselectRequiresOverridesMaxCountPowerAndOptions() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		ChooseTopItemActivity chooser = tap(list, ViewIds.addButton);
		// The kit has info, so a tap opens its menu: Choose.
		chooser.onContextItemSelected(menuItem(ViewIds.chooseItem, 0));
		EditConfigActivity editor = open(nextScreen(chooser));

		// Cards cannot be added until the preselected Base container is filled: the tap only
		// toasts, and no screen is started.
		containerView(editor, "Cards").findViewById(ViewIds.addButton).performClick();
		assertEquals("Please populate preselected container before continuing to others.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(editor).getNextStartedActivity());

		// A quantity of 0 tells pick that no quantity dialog follows the tap.
		pick(editor, "Base", "Pro base", 0);
		// The pro base overrides the cards on offer (conditional-tag-override) and the option's requirement is met.
		EditTextContainerActivity cards = tap(containerView(editor, "Cards"), editor, ViewIds.addButton);
		assertEquals(asList("Sensor card"), options(cards));
		assertEquals(asList("Hard case", "Shoulder strap"), options((AddOptionsActivity) tap(editor, ViewIds.optionsButton)));

		pick(editor, "Base", "Standard base", 0);
		cards = tap(containerView(editor, "Cards"), editor, ViewIds.addButton);
		assertEquals(asList("Meter card", "Radio card", "Sensor card"), options(cards));
		assertEquals(asList("Shoulder strap"), options((AddOptionsActivity) tap(editor, ViewIds.optionsButton)));

		// Three radio cards go over the item's count limit of 2, so saving shows the error in the
		// Cards container instead of saving.
		pick(editor, "Cards", "Radio card", 3);
		editor.findViewById(ViewIds.saveButton).performClick();
		assertTrue(text(containerView(editor, "Cards"), ViewIds.message), text(containerView(editor, "Cards"), ViewIds.message)
				.endsWith("Exceeded item count\nRadio card : 2 items"));

		// With 2 the count check passes, and saving stops at the next check, which is the missing
		// power module.
		pick(editor, "Cards", "Radio card", 2);
		editor.findViewById(ViewIds.saveButton).performClick();
		// No power module is chosen yet.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Power Modules(s)"));

		// The started Intent is kept so that giveBack can deliver the result against the request
		// that produced it.
		Intent started = tapIntent(editor, ViewIds.powerButton);
		PowerItemListPickerActivity power = open(started);
		assertEquals(asList("AC supply"), options(power));
		power.getListView().performItemClick(null, 0, 0);
		giveBack(power, editor, started);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("needs a total of 6.2 kW"));
		// The power choice is checked in two places: as the Power container's selected item, and
		// through the sku property of the container's parent item.
		assertEquals("AC supply", containerView(editor, "Power").getConfig().getSelectedItem().getName());
		assertEquals("KIT-1-AC", containerView(editor, "Power").getConfig().getContainer().getParentItem().getProperty("sku"));

		// A change after the power pick asks for the power again.
		pick(editor, "Base", "Standard base", 0);
		editor.findViewById(ViewIds.saveButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("to update your power modules"));
		// Once the power is picked again, saving gets past every check and opens the name dialog,
		// filled with the new config's default name.
		addPower(editor);
		editor.findViewById(ViewIds.saveButton).performClick();
		assertEquals("New Config", ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.name)).getText().toString());
	}

	@Test
	public void job81EditGraphicallyPicksAnItemThroughAFilter() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		ChooseTopItemActivity chooser = tap(list, ViewIds.addButton);
		chooser.getListView().performItemClick(null, 1, 1);
		EditConfigActivity editor = open(nextScreen(chooser));
		// Goes through every view under the window and keeps the last ContainerView whose spec
		// container is named "Bay"; if there is none, bay stays null and the click below throws.
		ContainerView bay = null;
		for (View v : views(editor.getWindow().getDecorView())) {
			if (v instanceof ContainerView && ((ContainerView) v).getConfig().getSpecContainer().getName().equals("Bay")) {
				bay = (ContainerView) v;
			}
		}
		bay.performClick();
		Intent containerIntent = nextScreen(editor);
		EditContainerActivity container = open(containerIntent);

		// The bay is empty and its items have a preprompt: the filter asks for the speed first.
		Intent filterIntent = nextScreen(container);
		ItemFilterActivity filter = open(filterIntent);
		Spinner speed = null;
		// speed ends up as the last Spinner among the filter's input fields.
		for (View v : views(filter.findViewById(ViewIds.inputFields))) {
			speed = v instanceof Spinner ? (Spinner) v : speed;
		}
		assertEquals("Fast", speed.getAdapter().getItem(0));
		speed.setSelection(0);
		filter.findViewById(ViewIds.submitButton).performClick();
		Intent pickerIntent = nextScreen(filter);
		assertEquals(ItemPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
		// The gallery tells its selection after layout, as on a phone (GUIDE: Robolectric's spinner tells it at once).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		ItemPickerActivity picker;
		try {
			picker = open(pickerIntent);
		} finally {
			// Cleared in finally so that later code sees the default spinner behaviour even if
			// opening fails.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		assertEquals(1, picker.adapter.getCount());
		assertEquals("Add to kit", text(picker, ViewIds.selectButton));
		picker.findViewById(ViewIds.selectButton).performClick();
		// Results go back innermost first, picker to filter and then filter to container, the same
		// order the back stack would unwind.
		giveBack(picker, filter, pickerIntent);
		giveBack(filter, container, filterIntent);
		assertEquals("Fast module", text(container, ViewIds.itemTitle));

		container.findViewById(ViewIds.saveButton).performClick();
		// Only after the container's result reaches the editor does the bay's config hold the
		// picked module.
		giveBack(container, editor, containerIntent);
		assertEquals("module-fast", bay.getConfig().getSelectedItem().getId());
	}

	@Test
	public void job82SaveRefusesAnEmptyNameStoresTheConfigAndOverwrites() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		// Position 1 is the stored Site kit config.
		list.onContextItemSelected(menuItem(ViewIds.editConfig, 1));
		final EditConfigActivity editor = open(nextScreen(list));
		// The stored kit holds no power module, so the editor asks for one before it saves.
		editor.findViewById(ViewIds.saveButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Power Modules(s)"));
		addPower(editor);
		editor.findViewById(ViewIds.saveButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Site kit", ((TextView) dialog.findViewById(ViewIds.name)).getText().toString());
		assertEquals("Site visits", ((TextView) dialog.findViewById(ViewIds.configSetName)).getText().toString());
		// The applet enables quoting and has a quote screen, so the dialog offers Save & Quote.
		assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.saveAndQuoteButton).getVisibility());

		((EditText) dialog.findViewById(ViewIds.name)).setText(" ");
		dialog.findViewById(ViewIds.saveButton).performClick();
		assertEquals("You must provide a name", ((TextView) dialog.findViewById(ViewIds.message)).getText().toString());
		((EditText) dialog.findViewById(ViewIds.name)).setText("Van kit");
		dialog.findViewById(ViewIds.saveButton).performClick();
		// The save finishes asynchronously, so the test waits for the editor to close before it
		// reads what the server stored.
		waitUntil(() -> editor.isFinishing());
		// Each config is stored under the key "Spec-" followed by its name.
		assertTrue(saved("Spec-Van kit").contains("name=\"Van kit\""));
		assertEquals(asList("[Site visits]", "Site kit: Field kit x2", "Van kit: Field kit x2"),
				rows(openConfigurator("Configure")));

		// The list is not reloaded, so position 1 still means Site kit.
		list.onContextItemSelected(menuItem(ViewIds.editConfig, 1));
		final EditConfigActivity again = open(nextScreen(list));
		addPower(again);
		again.findViewById(ViewIds.saveButton).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds.configSetName)).setText("Depot");
		dialog.findViewById(ViewIds.saveButton).performClick();
		AlertDialog overwrite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There is already a config named Site kit.  Overwrite it?", shadowOf(overwrite).getMessage().toString());
		overwrite.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> again.isFinishing());
		assertTrue(saved("Spec-Site kit").contains("<prop key=\"configset\">Depot</prop>"));

		list.onContextItemSelected(menuItem(ViewIds.editConfig, 1));
		final EditConfigActivity quoting = open(nextScreen(list));
		addPower(quoting);
		quoting.findViewById(ViewIds.saveButton).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.name)).setText("Quote kit");
		// Save & Quote saves the config under the new name and also starts the quote screen.
		ShadowDialog.getLatestDialog().findViewById(ViewIds.saveAndQuoteButton).performClick();
		assertEquals(QuoteConfigActivity.class.getName(), nextScreen(quoting).getComponent().getClassName());
		assertTrue(saved("Spec-Quote kit").contains("name=\"Quote kit\""));
	}

	@Test
	public void job83PublishSharesTheConfigAsATemplate() throws Exception {
		final ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		list.onContextItemSelected(menuItem(ViewIds.shareConfig, 1));
		// Publishing only happens once the confirmation dialog is accepted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Configuration has been published.".equals(ShadowToast.getTextOfLatestToast()));
		// The config's key is sent form-encoded, so its space becomes "+".
		assertTrue(lastRequest("POST /api/demo/campaigns/Field ").contains("property=Spec-Site+kit"));

		((TabHost) list.findViewById(ViewIds.tabhost)).setCurrentTabByTag("sharedConfigs");
		assertEquals(asList("[Site visits]", "Site kit: Field kit x2"), rows(list));
	}

	@Test
	public void job84CollaborateMailsTheConfigAsCsvOrAsALink() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		// A config row mails a CSV with one line per item and its quantity; for example, the two
		// radio cards appear as quantity 2.
		list.onContextItemSelected(menuItem(ViewIds.emailConfig, 1));
		Intent mail = mail(list);
		assertEquals("Field kit to review", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("itemid,name,sku,quantity\n1,\"Field kit\",\"KIT-1\",1\n2,\"Standard base\",\"BASE-S\",1\n"
				+ "3,\"Radio card\",\"CARD-A\",2\n", attachment(mail, "Site kit.csv"));

		// The set's header row mails the whole set instead: a quoted header, then a name row and a
		// quantity row for each config before its items.
		list.onContextItemSelected(menuItem(ViewIds.emailConfig, 0));
		assertTrue(attachment(mail(list), "Site visits.csv").startsWith("\"itemid\",\"name\",\"sku\",\"quantity\"\n"
				+ "\"Config Name\",\"Site kit\",,\n\"Config Quantity\",2,,\n1,\"Field kit\""));

		list.onContextItemSelected(menuItem(ViewIds.editConfig, 1));
		EditConfigActivity editor = open(nextScreen(list));
		// From the editor, the mail's body ends with a link built from the server's base URL, the
		// account, the app, the contact and the config name.
		editor.onOptionsItemSelected(new RoboMenuItem(ViewIds.emailConfig));
		assertTrue(mail(editor).getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"\n\n" + server.getBaseUrl() + "/files/guide.html?f=demo&a=Field&m=" + DANA + "&c=Site+kit"));
	}

	@Test
	public void job85DeleteRemovesTheConfig() throws Exception {
		final ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		list.onContextItemSelected(menuItem(ViewIds.deleteConfig, 1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete config Site kit?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Configuration has been deleted.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(asList(), rows(list));
		// Only the deleted config's prop goes; other props of the contact, such as email, stay.
		assertNull(saved("Spec-Site kit"));
		assertEquals("dana@localhost", saved("email"));
	}

	@Test
	public void job86CreatesAndDropsTheExternalId() throws Exception {
		final ConfigListActivity list = configurator(DANA, "Field Tools", "Configure");
		list.onContextItemSelected(menuItem(ViewIds.createExternalConfig, 1));
		// Waits for the id to be stored (in the form top item:sku:config name) and for the
		// progress dialog to close, and only then reads the menu.
		waitUntil(() -> saved("Spec-Site kit").contains("<prop key=\"externalid\">Field kit:KIT-1:Site kit</prop>")
				&& !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(menuEntries(list, 1).contains("Drop order id"));

		// Dropping the id leaves its prop empty rather than removing it, and the menu stops
		// offering Drop order id.
		list.onContextItemSelected(menuItem(ViewIds.deleteExternalConfig, 1));
		waitUntil(() -> saved("Spec-Site kit").contains("<prop key=\"externalid\"></prop>"));
		assertFalse(menuEntries(list, 1).contains("Drop order id"));
	}

	@Test
	public void job87QuoteTotalsTheDiscountsAndSendsWithALicence() throws Exception {
		ConfigListActivity list = configurator(DANA, "Field Tools", "Quotes");
		// The Quotes screen hides the button bar, so nothing can be added from it.
		assertEquals(View.GONE, list.findViewById(ViewIds.buttonBar).getVisibility());
		list.getListView().performItemClick(null, 1, 1);
		final QuoteConfigActivity quote = open(nextScreen(list));
		// Prices load asynchronously; $200 is the config's total before any discount.
		waitUntil(() -> text(quote, ViewIds.totalPrice).equals("$200"));
		// Net prices are exact where the result is whole: 86% off 200 is 28, on the config's line and on the total.
		((EditText) quote.findViewById(ViewIds.configDiscount)).setText("86");
		assertEquals("$28", text(quote, ViewIds.configNetPrice));
		((EditText) quote.findViewById(ViewIds.configDiscount)).setText("0");
		((EditText) quote.findViewById(ViewIds.totalDiscount)).setText("86");
		assertEquals("$28", text(quote, ViewIds.totalNetPrice));

		// Half off the radio cards lowers the total from $200 to $160, so their line counted for
		// $80.
		discount(quote, "Radio card").setText("50");
		assertEquals("$160", text(quote, ViewIds.totalPrice));
		((EditText) quote.findViewById(ViewIds.totalDiscount)).setText("10");
		// 10% off the new total of 160 leaves 144.
		assertEquals("$144", text(quote, ViewIds.totalNetPrice));

		// With the licence invalid, Send only toasts; the latest dialog is still the same one,
		// which shows that no send dialog opened.
		AdlApp.getInstance().setLicenseValid(false);
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		quote.findViewById(ViewIds.sendButton).performClick();
		assertEquals("No licence is registered for this device. Ask your administrator for a licence code.",
				ShadowToast.getTextOfLatestToast());
		assertEquals(loading, ShadowAlertDialog.getLatestAlertDialog());
		AdlApp.getInstance().setLicenseValid(true);
		quote.findViewById(ViewIds.sendButton).performClick();
		ShadowAlertDialog send = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(asList("Via Email", "As CSV"), asList(send.getItems()));
		// Item 1 is "As CSV", whose attachment opens with the three totals rows.
		send.clickOnItem(1);
		assertTrue(attachment(mail(quote), "Site kit.csv").startsWith(
				"\"Total List Price\",160\n\"Overall Discount\",10\n\"Total Net Price\",144\n"));
		// And on an item's line: 86% off 100 is 14.
		discount(quote, "Field kit").setText("86");
		assertEquals("$14", text((View) discount(quote, "Field kit").getParent(), ViewIds.netPrice));
	}

	// ------------------------------------------------------------------ helpers

	/** Home of the account's Field app behind the licence for the contact, the applet's configurator screen loaded. */
	private ConfigListActivity configurator(String mobile, String applet, String screen) throws Exception {
		// The mobile is stored before Home opens, so Home loads as that contact.
		AdlApp.getInstance().getPrefs().putString("mobile", mobile);
		home = InitFlow.openHome(null, null, applet);
		return openConfigurator(screen);
	}

	private ConfigListActivity openConfigurator(String name) throws Exception {
		// Starts the named screen from the Home kept in the field.
		final ConfigListActivity list = open(ScreenFlow.startScreen(home, name));
		// Waits until the tabs are set up or an error shows, then asserts that no error shows, so
		// a failed load ends the test here with the error on screen.
		waitUntil(() -> ((TabHost) list.findViewById(ViewIds.tabhost)).getCurrentTabTag() != null
				|| list.findViewById(ViewIds.error).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.findViewById(ViewIds.error).getVisibility());
		return list;
	}

	/** The list's rows as shown: [config set], then "name: top item xquantity" per config. */
	private static List<String> rows(ConfigListActivity list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.adapter.getCount(); i++) {
			// A null convertView makes each row a freshly built view, so the text read is the text
			// the adapter sets.
			View row = list.adapter.getView(i, null, list.getListView());
			rows.add(list.adapter.getItem(i) instanceof ConfigSet ? "[" + text(row, ViewIds.configSetName) + "]"
					: text(row, ViewIds.configName) + ": " + text(row, ViewIds.configDesc) + " x" + text(row, ViewIds.configQuantity));
		}
		return rows;
	}

	/** Delivers a search to the list as the system does (the list is singleTop). */
	private static void search(ConfigListActivity list, String query) {
		// Calls onNewIntent directly, the way a search Intent reaches a singleTop activity that is
		// already open.
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(android.app.SearchManager.QUERY, query));
	}

	/** The entry of a row's context menu, as a long press and a tap on the entry give it. */
	private static RoboMenuItem menuItem(int id, final int position) {
		// The activity reads the row from the menu info, so it returns the given position as both
		// position and id.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** The titles of the visible entries of a row's context menu. */
	private static List<String> menuEntries(ConfigListActivity list, int position) {
		return ScreenFlow.visibleTitles(ScreenFlow.contextMenu(list, position));
	}

	/** Taps the view of that id and returns the screen it opens. */
	private static <T extends Activity> T tap(Activity a, int id) throws Exception {
		// T is inferred from the caller's variable; if a different screen opens, the cast fails
		// there.
		return open(tapIntent(a, id));
	}

	private static Intent tapIntent(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return nextScreen(a);
	}

	/**
	 * v is where the click happens; a is the activity whose next started screen is read.
	 */
	private static <T extends Activity> T tap(View v, Activity a, int id) throws Exception {
		v.findViewById(id).performClick();
		return open(nextScreen(a));
	}

	/** The text-mode container view of the editor with that name. */
	private static ConfigItemView containerView(EditConfigActivity editor, String name) {
		// Goes through the views breadth first and returns the first ConfigItemView with a
		// matching name.
		for (View v : views(editor.getWindow().getDecorView())) {
			if (v instanceof ConfigItemView && ((ConfigItemView) v).getName().equals(name)) {
				return (ConfigItemView) v;
			}
		}
		throw new AssertionError("no container " + name);
	}

	/** Adds the option to the container through its picker (with the quantity, where the picker asks for one). */
	private static void pick(EditConfigActivity editor, String container, String option, int quantity) throws Exception {
		containerView(editor, container).findViewById(ViewIds.addButton).performClick();
		Intent started = nextScreen(editor);
		EditTextContainerActivity picker = open(started);
		// The position comes from the picker's own option list, so the test does not depend on
		// where an option sits.
		int position = options(picker).indexOf(option);
		picker.getListView().performItemClick(null, position, position);
		// A positive quantity means a quantity dialog is expected after the tap: it is filled in
		// and updated, then the picker is saved; with 0, the tap alone must finish the picker,
		// which giveBack asserts.
		if (quantity > 0) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(ViewIds.quantity)).setText("" + quantity);
			dialog.findViewById(ViewIds.updateButton).performClick();
			picker.findViewById(ViewIds.saveButton).performClick();
		}
		giveBack(picker, editor, started);
	}

	/** Picks the power module through the editor's power button. */
	private static void addPower(EditConfigActivity editor) throws Exception {
		Intent started = tapIntent(editor, ViewIds.powerButton);
		PowerItemListPickerActivity power = open(started);
		// Position 0 is the first power module on offer.
		power.getListView().performItemClick(null, 0, 0);
		giveBack(power, editor, started);
	}

	private static List<String> options(BaseItemListPickerActivity picker) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < picker.adapter.getCount(); i++) {
			// Each entry is the option's description, in adapter order.
			names.add(((ConfigOption) picker.adapter.getItem(i)).getDescription());
		}
		return names;
	}

	/** Hands the finished screen's result to the screen that started it, as the system does. */
	private static void giveBack(Activity from, Activity to, Intent started) {
		// The child has to have finished; its result code and Intent are then delivered to the
		// parent against the original request.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** The discount field of the quote's line of that item. */
	private static EditText discount(QuoteConfigActivity quote, String item) {
		for (View v : views(quote.findViewById(ViewIds.quoteItems))) {
			if (v.findViewById(ViewIds.discount) != null && v.findViewById(ViewIds.title) != null
					&& text(v, ViewIds.title).equals(item)) {
				return (EditText) v.findViewById(ViewIds.discount);
			}
		}
		throw new AssertionError("no line " + item);
	}

	/** The mail the screen handed to the chooser. */
	private static Intent mail(Activity a) {
		// The screen wraps the mail in a chooser, and the mail itself is the chooser's
		// EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private static String attachment(Intent mail, String name) throws Exception {
		// The attachment is read from the path of the EXTRA_STREAM Uri; its file name is asserted,
		// then its bytes are read as UTF-8.
		File f = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(name, f.getName());
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** What the stand-in holds for Dana in the Field app under that key. */
	private String saved(String key) {
		// Props are kept per app ("Field") and then per key.
		return server.getContact("demo", DANA).props.get("Field").get(key);
	}

	private String lastRequest(String prefix) {
		String last = null;
		// Locks the request list while reading it, since the server adds to it from its own
		// threads; the last request with the prefix is returned.
		synchronized (server.requests) {
			for (String r : server.requests) {
				last = r.startsWith(prefix) ? r : last;
			}
		}
		assertTrue("no request " + prefix, last != null);
		return last;
	}

	/**
	 * Collects root and every descendant breadth first; the index loop also visits children added
	 * while it runs.
	 */
	private static List<View> views(View root) {
		List<View> out = new ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++) {
					out.add(((ViewGroup) out.get(i)).getChildAt(j));
				}
			}
		}
		return out;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
