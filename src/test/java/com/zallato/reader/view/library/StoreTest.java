/*
 * Tests the store screen, opened from the library's Store button, against the stub TestServer:
 * home sections, the large-screen cover flow, categories, the top chart, search, details and paged
 * lists. Pages are read from the top of each tab's QPStackView. Lists are found by walking the
 * view tree to the first visible AbsListView. The static controller store, set by openStore, lets
 * the search test destroy the activity. Timing is driven by settle and by runUntil, which stops
 * stepping the main looper as soon as a condition holds. TestServer.stop and TestServer.get take
 * the server down and bring it back.
 */
package com.zallato.reader.view.library;

import static com.zallato.reader.Books.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallato.reader.Books;
import com.zallato.reader.R;
import com.zallato.reader.TestServer;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.ModelManager;
import com.zallato.reader.model.library.core.Category;
import com.zallato.reader.model.library.core.Element;
import com.zallato.reader.model.library.core.Product;
import com.zallato.reader.view.library.common.QPStackView;
import com.zallato.reader.widget.StoreHomeSt1View;
import com.zallato.reader.widget.StoreHomeSt2View;
import com.zallato.reader.widget.StoreHomeSt3View;
import com.zallato.reader.widget.StoreHomeSt4View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 11 to 16: the store's pages as the user reaches them from the shelf's Store button. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** The store last opened. */
	private static ActivityController<StoreActivity> store;

	/** The store opened from the shelf, with its home sections loaded. */
	private static StoreActivity openStore() throws Exception {
		TestServer.get();
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
		library.findViewById(R.id.local_shelf_store_btn).performClick();
		// The store is built from the intent the Store button started, so it gets the same extras
		// a user's tap would give it.
		Intent intent = shadowOf(library).getNextStartedActivity();
		store = Robolectric.buildActivity(StoreActivity.class, intent).setup();
		// 1500 ms gives the home sections time to arrive from the server.
		settle(1500);
		return store.get();
	}

	/** Runs the main thread's tasks one at a time until the condition holds, and no further. */
	private static void runUntil(BooleanSupplier done) throws Exception {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Runs at most 1000 steps. While the looper is idle it sleeps 10 ms to let background
		// threads post their results. Stopping as soon as done holds leaves later tasks unrun,
		// which is how the tests leave a page part-way through loading.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				looper.runOneTask();
			}
		}
		assertTrue(done.getAsBoolean());
	}

	/** The page on top of a tab's page stack. */
	private static View top(StoreActivity a, int fragment) {
		// Each tab's fragment view is a QPStackView; its current view is the page last pushed.
		return ((QPStackView) a.getFragmentManager().findFragmentById(fragment).getView()).getCurrentView();
	}

	private static View find(View v, Class<?> type) {
		// Only visible views match, so hidden lists are skipped. list returns null when none
		// shows, which the search test relies on.
		if (type.isInstance(v) && v.getVisibility() == View.VISIBLE) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static AbsListView list(View page) {
		return (AbsListView) find(page, AbsListView.class);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String title(AbsListView list, int row) {
		return ((Product) list.getAdapter().getItem(row)).getTitle();
	}

	private static void pick(AdapterView<?> list, int row) {
		// settle lets the opened page load its data before the test reads it.
		list.performItemClick(null, row, list.getItemIdAtPosition(row));
		settle(1500);
	}

	/** Drags a finger over the list, from and to a share of its height. */
	private static void drag(AbsListView list, float fromShare, float toShare) {
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// Shares are fractions of the list's height: 0.8 to 0.2 drags up across 60% of the list,
		// and 0.2 to 0.8 drags back down.
		float from = list.getHeight() * fromShare;
		float to = list.getHeight() * toShare;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			// The sleeps advance SystemClock, so each event carries a later time than the one
			// before it.
			SystemClock.sleep(20);
			list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		SystemClock.sleep(300);
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, to, 0));
		settle(200);
	}

	/** Drags the list up until its last row shows, as a user reads on; that asks for the next page. */
	private static void scrollToEnd(AbsListView list) {
		// The count is re-read on each pass because pages can grow the list mid-loop. The cap of
		// 30 drags bounds a list that never reaches its end.
		for (int n = 0; n < 30 && list.getLastVisiblePosition() < list.getCount() - 1; n++) {
			drag(list, 0.8f, 0.2f);
		}
		settle(1500);
	}

	/** Reaches the list's end while the server is down, which adds nothing; then again once it is back. */
	private static void scrollToEndAfterAFailure(AbsListView list) throws Exception {
		// Taken before the server stops, so the failed request is shown to add no rows.
		int count = list.getCount();
		TestServer.stop();
		scrollToEnd(list);
		assertEquals(count, list.getCount());
		TestServer.get();
		// Dragging back down moves away from the end, so the next scrollToEnd reaches it anew with
		// the server up.
		drag(list, 0.2f, 0.8f);
		scrollToEnd(list);
	}

	/** The image shows the server's picture (its colour in the middle). */
	private static void assertServerImage(String file, ImageView v) {
		Bitmap expected = BitmapFactory.decodeFile("stubs/server/data/images/" + file);
		Bitmap shown = ((BitmapDrawable) v.getDrawable()).getBitmap();
		// Only the centre pixel is compared, so a shown bitmap of another size still matches the
		// server's file.
		assertEquals(expected.getPixel(expected.getWidth() / 2, expected.getHeight() / 2), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	/** Checks what a tap on a home element opened, and goes back to the home page. */
	private static void assertOpened(StoreActivity a, Element e) {
		View page = top(a, R.id.store_home_fragment);
		switch (e.getType()) {
		case "advertisement":
			Intent browser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			String url = e.getAdvertisementURL();
			assertEquals(url.startsWith("http") ? url : "http://" + url, browser.getDataString());
			// An advertisement opens another activity rather than a page, so there is nothing to
			// go back from.
			return;
		case "book":
			assertTrue(page instanceof BookDetailsView);
			assertEquals(e.getBookTitle(), text(page, R.id.book_details_name_content));
			page.findViewById(R.id.book_details_back_btn).performClick();
			break;
		default:
			// a group's or a category's book list
			assertTrue(page instanceof StoreBookListView);
			assertEquals(e.getName(), text(page, R.id.store_book_list_title_text));
			assertTrue(list(page).getCount() > 0);
			page.findViewById(R.id.store_book_list_back_btn).performClick();
		}
		// Whichever page opened, back must leave the home page on top.
		assertTrue(top(a, R.id.store_home_fragment) instanceof StoreHomeView);
	}

	/** Taps a tile of a home section row and checks what opens. */
	private static void tapTile(StoreActivity a, View tile) {
		tile.performClick();
		settle(1500);
		// The tile's tag carries the Element it was built from.
		assertOpened(a, (Element) tile.getTag());
	}

	/** Taps each tile of the st3 row: two categories, a group and an advertisement. */
	private static void tapSt3Tiles(StoreActivity a) {
		ViewGroup tiles = a.findViewById(R.id.store_home_st3_layout);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			tapTile(a, tiles.getChildAt(i));
		}
	}

	@Test
	public void homeShowsTheServersSectionsAndOpensTheTappedElement() throws Exception {
		StoreActivity a = openStore();
		ViewGroup home = a.findViewById(R.id.home_layout);
		assertTrue(home.getChildAt(0) instanceof StoreHomeSt1View);
		assertTrue(home.getChildAt(1) instanceof StoreHomeSt2View);
		assertTrue(home.getChildAt(3) instanceof StoreHomeSt3View);
		assertTrue(home.getChildAt(5) instanceof StoreHomeSt4View);
		assertEquals("New arrivals", text(home, R.id.store_board_title_text));
		ViewGroup board = a.findViewById(R.id.store_home_st2_layout);
		// The st2 board shows four books. The first one's thumbnail must be the server's picture
		// for product 106.
		assertEquals(4, board.getChildCount());
		assertServerImage("product-106-thumbnail.png", (ImageView) board.getChildAt(0).findViewById(R.id.store_board_gallery_item_image));
		View advertisement = ((ViewGroup) a.findViewById(R.id.store_home_st3_layout)).getChildAt(3);
		assertServerImage("advertisementPicture.png", (ImageView) advertisement.findViewById(R.id.store_home_st3_item_image));

		// the banner flow shows the banners' pictures; the second banner (a book) is tapped
		AdapterView<?> banner = a.findViewById(R.id.viewflow);
		assertServerImage("storeBanner.png", (ImageView) banner.getSelectedView().findViewById(R.id.store_ads_view_img));
		int second = 3001;
		banner.setSelection(second);
		banner.getSelectedView().findViewById(R.id.store_ads_view_img).performClick();
		settle(1500);
		// The adapter item at the selected position is the Element the tapped banner shows.
		assertOpened(a, (Element) banner.getAdapter().getItem(second));
		tapTile(a, board.getChildAt(0));
		tapSt3Tiles(a);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensShowACoverFlowWhoseCentreCoverOpens() throws Exception {
		StoreActivity a = openStore();
		Gallery flow = a.findViewById(R.id.coverflow);
		Books.frame(a);
		settle(1000);
		View centre = flow.getSelectedView();
		// In the cover flow the selected view is itself the ImageView.
		assertServerImage("storeBanner.png", (ImageView) centre);
		// the side covers are turned away
		View side = flow.getChildAt(flow.indexOfChild(centre) + 1);
		Bitmap screen = Books.frame(a);
		int[] at = new int[2];
		side.getLocationInWindow(at);
		// Two pixels below the top of the next cover, at its middle, the screen shows the
		// background colour, because that cover is drawn turned away.
		assertEquals(a.getColor(R.color.main_background), screen.getPixel(at[0] + side.getWidth() / 2, at[1] + 2));
		// The position is taken before the tap so that its Element can be looked up afterwards.
		int tapped = flow.pointToPosition(flow.getWidth() / 2, flow.getHeight() / 2);
		Books.tap(flow, flow.getWidth() / 2f, flow.getHeight() / 2f);
		settle(1500);
		assertOpened(a, (Element) flow.getAdapter().getItem(tapped));
		tapSt3Tiles(a);

		// a store left before the cover flow's pictures arrive, none of them kept on the card
		for (File f : new File(App.getImageCacheDirctory()).listFiles()) {
			f.delete();
		}
		ActivityController<StoreActivity> left = Robolectric.buildActivity(StoreActivity.class, a.getIntent()).create();
		// create without setup, and runUntil stops once the cover flow exists. The store is
		// destroyed before its pictures come, and settle lets the late answers arrive; the test
		// passes if nothing throws.
		runUntil(() -> left.get().findViewById(R.id.coverflow) != null);
		left.destroy();
		settle(1500);
	}

	@Test
	public void categoriesOpenAsAPageOnPhonesAndListACategorysBooksByPages() throws Exception {
		StoreActivity a = openStore();
		a.findViewById(R.id.store_home_category_btn).performClick();
		settle(1500);
		View categories = top(a, R.id.store_home_fragment);
		assertTrue(categories instanceof CategoryListView);
		AdapterView<?> names = categories.findViewById(R.id.catalog_list);
		assertEquals(3, names.getCount());
		pick(names, 0);
		View books = top(a, R.id.store_home_fragment);
		assertEquals("Fiction", text(books, R.id.store_book_list_title_text));
		AbsListView rows = list(books);
		// A category's first page holds 20 books. After the failed and repeated scroll it holds
		// 24, and row 23 is the last.
		assertEquals(20, rows.getCount());
		scrollToEndAfterAFailure(rows);
		assertEquals(24, rows.getCount());
		assertEquals("Island Chronicles 22", title(rows, 23));
		// back leads home, past the category page
		books.findViewById(R.id.store_book_list_back_btn).performClick();
		assertTrue(top(a, R.id.store_home_fragment) instanceof StoreHomeView);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensShowCategoriesInAPanel() throws Exception {
		StoreActivity a = openStore();
		View panel = a.findViewById(R.id.store_home_category_listview);
		a.findViewById(R.id.store_home_category_btn).performClick();
		settle(1500);
		assertEquals(View.VISIBLE, panel.getVisibility());
		AdapterView<?> names = panel.findViewById(R.id.catalog_list);
		assertEquals("Science", ((Category) names.getAdapter().getItem(1)).getName());
		pick(names, 1);
		// Picking a category closes the panel and pushes that category's book list.
		assertEquals(View.GONE, panel.getVisibility());
		View books = top(a, R.id.store_home_fragment);
		assertEquals("Science", text(books, R.id.store_book_list_title_text));
		assertEquals(2, list(books).getCount());
		assertEquals("A Short Guide to the Stars", title(list(books), 0));
	}

	/** The top chart tab's list, filtered by the category picked on the category page or panel. */
	private static View topChartByCategory(boolean panel) throws Exception {
		StoreActivity a = openStore();
		((TabHost) a.findViewById(R.id.store_tabhost)).setCurrentTab(1);
		settle(1500);
		View chart = top(a, R.id.store_top_fragment);
		assertEquals(a.getString(R.string.top_chart), text(chart, R.id.store_book_list_title_text));
		assertEquals(20, list(chart).getCount());
		scrollToEnd(list(chart));
		// The chart's second page brings it from 20 to 28 rows.
		assertEquals(28, list(chart).getCount());
		chart.findViewById(R.id.store_book_list_category_btn).performClick();
		settle(1500);
		View categories = panel ? chart.findViewById(R.id.store_book_list_category_listview) : top(a, R.id.store_top_fragment);
		AdapterView<?> names = categories.findViewById(R.id.catalog_list);
		// "All", then the catalog's categories
		assertEquals(4, names.getCount());
		pick(names, 3);
		// The pick filters the same chart page instead of pushing a new one, so the page on top is
		// still chart.
		assertEquals(chart, top(a, R.id.store_top_fragment));
		assertEquals("History", text(chart, R.id.store_book_list_title_text));
		assertEquals(2, list(chart).getCount());
		assertEquals("Roads of the Old Empire", title(list(chart), 0));
		return chart;
	}

	@Test
	public void topChartIsFilteredByCategory() throws Exception {
		topChartByCategory(false);
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensFilterTheTopChartInAPanel() throws Exception {
		View chart = topChartByCategory(true);
		// "All" picked, then "History" before the first list came: only the last one's books show
		chart.findViewById(R.id.store_book_list_category_btn).performClick();
		AdapterView<?> names = chart.findViewById(R.id.store_book_list_category_listview).findViewById(R.id.catalog_list);
		// Both picks are made with no settle in between, so the first answer may come after the
		// second request.
		names.performItemClick(null, 0, 0);
		names.performItemClick(null, 3, 0);
		settle(1500);
		assertEquals("History", text(chart, R.id.store_book_list_title_text));
		assertEquals(2, list(chart).getCount());
	}

	@Test
	public void searchListsResultsByPagesOrSaysThereAreNone() throws Exception {
		StoreActivity a = openStore();
		((TabHost) a.findViewById(R.id.store_tabhost)).setCurrentTab(2);
		settle(500);
		View search = top(a, R.id.store_search_fragment);
		EditText input = search.findViewById(R.id.store_search_input_box);
		// a search that failed for want of the server is made again
		TestServer.stop();
		input.setText("island");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(1500);
		// The failed search shows no list.
		assertNull(list(search));
		TestServer.get();
		// The text is unchanged; only the action is sent again.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(1500);
		AbsListView rows = list(search);
		assertEquals(20, rows.getCount());
		scrollToEndAfterAFailure(rows);
		// 20 on the first page plus 2 on the second.
		assertEquals(22, rows.getCount());
		// a new search sent before the one before it was answered: only its answer shows
		input.setText("rivers");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		input.setText("unicorns");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle(1500);
		assertEquals(View.VISIBLE, search.findViewById(R.id.store_search_no_result_layout).getVisibility());
		assertEquals("No books found for \"unicorns\"", text(search, R.id.store_search_no_result_text));
		assertNull(list(search));

		// a book list of the search type asks nothing and stays empty
		assertEquals(0, list(new StoreBookListView(a, StoreBookListView.STORE_BOOK_LIST_TYPE.SEARCH_BOOK_LIST, "0", "", false, null, false)).getCount());
		settle(500);
		// the closed store's search page no longer hears of the library's changes
		Object listener = ReflectionHelpers.getField(search, "libraryDataChangeListener");
		store.destroy();
		// getListeners is called through reflection with the listener interface as its Class
		// argument.
		List<?> listeners = ReflectionHelpers.callInstanceMethod(ModelManager.getInstance(), "getListeners", ClassParameter.from(Class.class, ModelManager.OnLibraryDataChangedListener.class));
		assertTrue(!listeners.contains(listener));
	}

	/** The details page of a top chart book. */
	private static View details(StoreActivity a, String title) {
		((TabHost) a.findViewById(R.id.store_tabhost)).setCurrentTab(1);
		settle(1500);
		AbsListView rows = list(top(a, R.id.store_top_fragment));
		for (int i = 0; i < rows.getCount(); i++) {
			if (title.equals(title(rows, i))) {
				// The matching row's details page is pushed, and settle lets its data load.
				pick(rows, i);
			}
		}
		View page = top(a, R.id.store_top_fragment);
		assertEquals(title, text(page, R.id.book_details_name_content));
		return page;
	}

	@Test
	public void detailsShowTheBookItsPriceAndAPreviewPage() throws Exception {
		StoreActivity a = openStore();
		View page = details(a, "Cells and Seeds");
		assertEquals("Paul Drummond", text(page, R.id.book_details_author_content));
		assertEquals("2012-04-20", text(page, R.id.book_details_time_content));
		// The details show the size in megabytes with two decimals.
		assertEquals("0.05MB", text(page, R.id.book_details_size_content));
		assertEquals("How plants grow, from one cell to a forest.", text(page, R.id.book_details_desc_content));
		assertServerImage("product-104-thumbnail.png", (ImageView) page.findViewById(R.id.book_details_thumbnail));
		// the price (DownloadTest taps it: a paid book is refused)
		assertEquals(a.getString(R.string.RMB_symbol) + "4.99", text(page, R.id.book_details_opertion_btn));

		page.findViewById(R.id.book_details_preview_btn).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The preview is asked for by the product's id, 104, the same product whose thumbnail the
		// details show.
		assertEquals(104, intent.getIntExtra("productID", -1));
		// a preview left before its picture arrives
		Robolectric.buildActivity(BookPreviewActivity.class, intent).create().destroy();
		settle(1500);
		BookPreviewActivity preview = Robolectric.buildActivity(BookPreviewActivity.class, intent).setup().get();
		settle(1500);
		assertServerImage("preview.png", (ImageView) preview.findViewById(R.id.book_preview_image));
		preview.findViewById(R.id.book_prewview_x).performClick();
		assertTrue(preview.isFinishing());

		page.findViewById(R.id.book_details_back_btn).performClick();
		page = details(a, "Rivers of Glass");
		assertEquals(a.getString(R.string.free), text(page, R.id.book_details_opertion_btn));
	}

	@Test
	@Config(qualifiers = "large")
	public void largeScreensShowThePreviewInTheDetails() throws Exception {
		StoreActivity a = openStore();
		View page = details(a, "Harbour Towns");
		assertEquals(a.getString(R.string.RMB_symbol) + "2.99", text(page, R.id.book_details_opertion_btn));
		// On large screens the preview is drawn inside the details, so its button is gone.
		assertEquals(View.GONE, page.findViewById(R.id.book_details_preview_btn).getVisibility());
		assertServerImage("preview.png", (ImageView) page.findViewById(R.id.book_details_preview));
	}

	@Test
	public void sectionMoreAndGroupListsArePaged() throws Exception {
		StoreActivity a = openStore();
		a.findViewById(R.id.store_board_more_btn).performClick();
		settle(1500);
		View more = top(a, R.id.store_home_fragment);
		assertEquals("New arrivals", text(more, R.id.store_book_list_title_text));
		assertEquals(20, list(more).getCount());
		scrollToEnd(list(more));
		assertEquals(28, list(more).getCount());
		assertEquals("Harbour Towns", title(list(more), 0));
		more.findViewById(R.id.store_book_list_back_btn).performClick();

		// the group "Staff picks" of the st3 row, left once its first page came and before its covers
		View staffPicks = ((ViewGroup) a.findViewById(R.id.store_home_st3_layout)).getChildAt(2);
		staffPicks.performClick();
		// Stops once the group's first page has rows, so the back tap comes before its covers
		// load.
		runUntil(() -> list(top(a, R.id.store_home_fragment)).getCount() > 0);
		top(a, R.id.store_home_fragment).findViewById(R.id.store_book_list_back_btn).performClick();
		settle(1500);
		staffPicks.performClick();
		settle(1500);
		AbsListView group = list(top(a, R.id.store_home_fragment));
		// The first page is full at 20 rows, so scrolling loads a second page of 5 (25 rows). That
		// page is short, so it is the last.
		assertEquals(20, group.getCount());
		assertEquals("Cells and Seeds", title(group, 0));
		assertEquals("The Lighthouse Keeper", title(group, 2));
		// a full page lets the group's second page load; the short one ends it
		scrollToEnd(group);
		assertEquals(25, group.getCount());
		assertEquals("Island Chronicles 22", title(group, 24));
	}
}
