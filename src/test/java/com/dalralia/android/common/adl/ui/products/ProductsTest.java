/*
 * Opens the Catalog screen from Home and checks its product list in flat and categorized form,
 * which screen each row leads to, and which buttons the product details screen shows. The private
 * rows helper waits until the adapter fills or the error view shows, then renders header rows as
 * "[name]". tap looks a row up by that same text and clicks its position, so the two helpers must
 * render rows alike. Screens opened by a tap are read back through
 * shadowOf(...).getNextStartedActivity, or opened with InitFlow.open.
 */
package com.dalralia.android.common.adl.ui.products;

import static com.dalralia.android.common.adl.ui.init.InitFlow.open;
import static com.dalralia.android.common.adl.ui.init.InitFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.ScreenFlow;
import com.dalralia.android.common.adl.ui.init.InitFlow;
import com.dalralia.android.common.adl.ui.init.OnFieldHome;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The product jobs (77, 78), from Home of the stand-in's Field Tools applet behind the licence: its Catalog screen
 * against the stand-in's product service.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest extends OnFieldHome {
	@Test
	public void job77BrowsesTopProductsAllAndByCategory() throws Exception {
		// ScreenFlow.tap gives the intent that Home's Catalog row starts, and open runs that
		// screen.
		TopProductsActivity catalog = open(ScreenFlow.tap(home, "Catalog"));
		assertEquals(Arrays.asList("Router 100", "Router news", "Switch 24"), rows(catalog));
		// The categorized view inserts header rows, which shifts positions. That is why tap looks
		// rows up by name each time.
		catalog.findViewById(ViewIds.categorizedProductsButton).performClick();
		assertEquals(Arrays.asList("[Routers]", "Router 100", "Router news", "[Switches]", "Switch 24"), rows(catalog));

		// A row of this kind opens a feed list rather than product details.
		tap(catalog, "Router news");
		assertEquals(RssFeedListActivity.class.getName(), shadowOf(catalog).getNextStartedActivity().getComponent().getClassName());
		tap(catalog, "Switch 24");
		Intent details = shadowOf(catalog).getNextStartedActivity();
		assertEquals(ProductDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen is told which product to show by its code extra.
		assertEquals("SW-24", details.getStringExtra("code"));
	}

	@Test
	public void job78ReadsProductDetailsAndDataSheets() throws Exception {
		TopProductsActivity catalog = open(ScreenFlow.tap(home, "Catalog"));
		rows(catalog);
		tap(catalog, "Router 100");
		ProductDetailsActivity router = open(shadowOf(catalog).getNextStartedActivity());
		// Details load in the background. The loading view going GONE marks the end of the load.
		waitUntil(() -> router.findViewById(ViewIds.loading).getVisibility() == View.GONE);
		Intent overview = ScreenFlow.tap(router, "Overview");
		assertEquals(WebActivity.class.getName(), overview.getComponent().getClassName());
		assertEquals("A router for small offices.", overview.getStringExtra("html"));
		DataSheetsActivity sheets = open(ScreenFlow.tap(router, "Data sheets"));
		// Data sheets load asynchronously, so the test waits until the sheet's title is among the
		// screen's texts.
		waitUntil(() -> ScreenFlow.texts(sheets).contains("Router 100 data sheet"));
		ListView list = sheets.getListView();
		// Clicking position 0 opens the first sheet, whose url is the server base plus the file
		// path.
		list.performItemClick(null, 0, 0);
		assertEquals(server.getBaseUrl() + "/files/guide.html", InitFlow.nextScreen(sheets).getStringExtra("url"));

		// The catalog screen stays usable after the details screens opened from it.
		tap(catalog, "Switch 24");
		ProductDetailsActivity sw = open(shadowOf(catalog).getNextStartedActivity());
		waitUntil(() -> sw.findViewById(ViewIds.loading).getVisibility() == View.GONE);
		// This product has features but no data sheets, so the buttons are shown per product
		// rather than fixed.
		assertEquals(View.VISIBLE, sw.findViewById(ViewIds.featuresButton).getVisibility());
		assertEquals(View.GONE, sw.findViewById(ViewIds.dataSheetsButton).getVisibility());
	}

	/** Waits for the products and returns the rows as listed: names, [category] headers. */
	private static List<String> rows(final TopProductsActivity catalog) throws Exception {
		// Returns as soon as rows appear or the error view shows. On an error the list comes back
		// empty, and tap's assertion then fails with the row's name.
		waitUntil(() -> catalog.adapter.getCount() > 0 || catalog.findViewById(ViewIds.error).isShown());
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < catalog.adapter.getCount(); i++) {
			Product p = (Product) catalog.adapter.getItem(i);
			// Header products are wrapped in brackets so that they can't be mistaken for product
			// names.
			rows.add(p.isHeader() ? "[" + p.getWebName() + "]" : p.getWebName());
		}
		return rows;
	}

	private static void tap(TopProductsActivity catalog, String name) throws Exception {
		// indexOf gives -1 for a missing name, which the next assertion reports with that name.
		int position = rows(catalog).indexOf(name);
		assertTrue(name, position >= 0);
		// Clicks with a null view, passing the position both as the position and as the id.
		catalog.getListView().performItemClick(null, position, position);
	}
}
