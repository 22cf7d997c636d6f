/*
 * Drives the print-ordering screens under Robolectric against the ShopServer started in
 * ShopTestBase, from picking a print type through albums, photo sets, single-photo editing and
 * frames to the cart tab. Screens are chained by taking the Intent one activity started and
 * building the next activity from it, so each screen gets exactly the extras the previous one
 * produced. Photos are real JPEG files written under the emulated external storage, and only their
 * pixel sizes matter. Loads done off the main thread are awaited with waitFor. Results from
 * for-result screens are handed back by hand with receiveResult. Cart contents are read back
 * through CartDao for member id 1.
 */
package com.ixvetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvetro.app.custom.NativeImageLoader;
import com.ixvetro.app.db.CartDao;
import com.ixvetro.app.db.DataBaseHelper;
import com.ixvetro.app.fragment.CartFragment;
import com.ixvetro.app.pojo.CartItem;
import com.ixvetro.app.pojo.ImageSet;
import com.ixvetro.app.pojo.PhotoGoods;
import com.ixvetro.app.pojo.PhotoSize;
import com.ixvetro.app.pojo.PldSet;
import com.ixvetro.app.util.PassWordMD5;
import com.ixvetro.app.util.PldHelper;
import com.ixvetro.app.util.json.GoodsDataJSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Print type, albums and photos, copies, crop, frames and the cart. */
public class PhotoOrderTest extends ShopTestBase {

	@Test
	public void typeScreenShowsTheServersSizesAndPapersKeepsThemAndChecksTheChoice() throws Exception {
		PhotoTypeSelectActivity print = typeScreen(0);
		// The first open of type 0 fills both radio groups from the catalogue, in this order.
		assertEquals(Arrays.asList("5寸", "6寸", "7寸"), radios(print, R.id.size_radios));
		assertEquals(Arrays.asList("光面", "绒面", "磨砂"), radios(print, R.id.paper_radios));
		// With nothing picked, startPrint must stop at the choice toast.
		print.startPrint(null);
		assertEquals("请选择冲印类型", ShadowToast.getTextOfLatestToast());

		pick(print, R.id.size_radios, "6寸");
		pick(print, R.id.paper_radios, "光面");
		CheckBox wrap = (CheckBox) print.findViewById(R.id.status_switch);
		wrap.performClick();
		assertTrue(wrap.isChecked());
		print.startPrint(null);
		Intent album = nextStarted(print, AlbumSelectActivity.class);
		assertEquals(1201, ((PhotoGoods) album.getSerializableExtra("goods")).getGoodsId());
		assertEquals("6寸", ((PhotoSize) album.getSerializableExtra("size")).getSizeName());

		// Later opens get only the version back: the rows kept in SQLite are shown.
		for (int type = 1; type <= 2; type++) {
			// The type-0 open above has already stored the catalogue, so these opens show the
			// stored rows.
			PhotoTypeSelectActivity screen = typeScreen(type);
			// The screen copies its intent type into the static PldHelper.type.
			assertEquals(type, PldHelper.type);
			assertEquals(type == 1 ? Arrays.asList("8寸", "10寸")
					: Arrays.asList("拍立得3寸", "拍立得4寸", "拍立得5寸", "拍立得6寸"), radios(screen, R.id.size_radios));
			wrap = (CheckBox) screen.findViewById(R.id.status_switch);
			wrap.performClick();
			assertFalse(wrap.isChecked());
			assertEquals("此商品不支持塑封", ShadowToast.getTextOfLatestToast());
			if (type == 1) {
				// 10寸 with 磨砂 must be refused with the data-error toast and no next screen.
				pick(screen, R.id.size_radios, "10寸");
				pick(screen, R.id.paper_radios, "磨砂");
				screen.startPrint(null);
				assertEquals("商品数据错误", ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(screen).getNextStartedActivity());
			}
		}
	}

	@Test
	public void albumsFromThePhonesImagesThenCheckedPhotosGoToTheSetScreen() throws Exception {
		Intent chosen = choose(0, "6寸", "光面");
		// a gets the later modification time, and the album lists a before b.
		String a = phonePhoto("DCIM/Camera/", "a.jpg", 3);
		String b = phonePhoto("DCIM/Camera/", "b.jpg", 2);
		phonePhoto("Pictures/Shot/", "c.jpg", 1);
		AlbumSelectActivity albums = Robolectric.buildActivity(AlbumSelectActivity.class, chosen).setup().get();
		ListView list = (ListView) albums.findViewById(R.id.album_list);
		// One row per folder, labelled with the folder's last path segment and its photo count:
		// Camera holds a and b, so "Camera (2)", and Shot gives "Shot (1)".
		assertEquals(2, list.getCount());
		assertEquals("Camera (2)", list.getItemAtPosition(0));
		assertEquals("Shot (1)", list.getItemAtPosition(1));
		// Clicking a row passes that folder's paths as "data" along with the goods.
		shadowOf(list).performItemClick(0);
		Intent photos = nextStarted(albums, PhotoSelectActivity.class);
		assertEquals(Arrays.asList(a, b), photos.getStringArrayListExtra("data"));
		assertEquals(201, ((PhotoGoods) photos.getSerializableExtra("goods")).getGoodsId());

		PhotoSelectActivity select = Robolectric.buildActivity(PhotoSelectActivity.class, photos).setup().get();
		// The action bar's right button refuses to go on while nothing is checked.
		right(select).performClick();
		assertEquals("当前未选择图片,无法进行下一步", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) select.findViewById(R.id.child_grid);
		// Grid cells exist only after the looper has run, so the loop waits for both.
		waitFor(() -> grid.getChildCount() == 2);
		for (int i = 0; i < 2; i++) {
			grid.getChildAt(i).findViewById(R.id.child_checkbox).performClick();
		}
		assertEquals("已选2张", text(select, R.id.photo_sel_number));
		right(select).performClick();
		Intent set = nextStarted(select, PhotoSetActivity.class);
		assertEquals(Arrays.asList(a, b), set.getStringArrayListExtra("list"));
		assertEquals("6寸", ((PhotoSize) set.getSerializableExtra("size")).getSizeName());
	}

	/**
	 * 600x800 counts as low resolution and 1600x1200 does not, so the counters read 2 photos and 1
	 * low.
	 */
	@Test
	public void photoSetCountsLowResolutionTakesCopiesBackAndSubmitFillsTheCart() throws Exception {
		Intent chosen = choose(0, "6寸", "光面");
		String low = photo("DCIM/low.jpg", 600, 800);
		String wide = photo("DCIM/wide.jpg", 1600, 1200);
		PhotoSetActivity set = photoSet(chosen, low, wide);
		assertEquals("2", text(set, R.id.photo_set_number));
		assertEquals("1", text(set, R.id.photo_set_low_num));

		GridView grid = (GridView) set.findViewById(R.id.set_grid);
		waitFor(() -> grid.getChildCount() == 2);
		// The button on the second cell opens SinglePhotoSetActivity for a result.
		grid.getChildAt(1).findViewById(R.id.set_child_btn_id).performClick();
		ShadowActivity.IntentForResult single = shadowOf(set).getNextStartedActivityForResult();
		SinglePhotoSetActivity one = singleSet(single.intent);
		// Two addNum calls take the copies from 1 to 3, so the total becomes 1 + 3 = 4.
		one.addNum(null);
		one.addNum(null);
		right(one).performClick();
		// Robolectric does not deliver the child's result by itself, so it is handed to the set
		// screen here.
		shadowOf(set).receiveResult(single.intent, shadowOf(one).getResultCode(), shadowOf(one).getResultIntent());
		assertEquals("4", text(set, R.id.photo_set_number));
		// A fresh cell from getView shows the count now bound to position 1.
		assertEquals("3", text(grid.getAdapter().getView(1, null, grid), R.id.set_child_num_id));

		// Submitting needs a logged-in member, and loginDemo sets member id 1, whose cart is read
		// below.
		loginDemo();
		right(set).performClick();
		assertEquals(1, nextStarted(set, MainActivity.class).getIntExtra("index", 0));
		// Both photos share one goods, so one cart row holds the total of 4 copies, and its detail
		// JSON lists each path with its own count in grid order.
		List<CartItem> cart = new CartDao(set).getCartItem(1);
		assertEquals(1, cart.size());
		assertEquals(201, cart.get(0).getGoodsId());
		assertEquals(4, cart.get(0).getNum());
		JSONArray detail = new JSONArray(cart.get(0).getDetail());
		assertEquals(2, detail.length());
		assertEquals(low, detail.getJSONObject(0).getString("path"));
		assertEquals(1, detail.getJSONObject(0).getInt("num"));
		assertEquals(wide, detail.getJSONObject(1).getString("path"));
		assertEquals(3, detail.getJSONObject(1).getInt("num"));
	}

	@Test
	public void onePhotoCopiesCropNoCropAndRecover() throws Exception {
		PhotoSize size = (PhotoSize) choose(0, "6寸", "光面").getSerializableExtra("size");
		String land = photo("DCIM/land.jpg", 1600, 1200);
		SinglePhotoSetActivity crop = singleSet(set(new ImageSet(land, 1), size));
		// 1 + 1 = 2, then two subNum calls leave 1: the second subtraction does not go below one
		// copy.
		crop.addNum(null);
		assertEquals("2", text(crop, R.id.single_num_text));
		crop.subNum(null);
		crop.subNum(null);
		assertEquals("1", text(crop, R.id.single_num_text));
		crop.findViewById(R.id.single_set_crop).performClick();
		// Crop mode writes a new file and the returned set points to it.
		ImageSet cropped = commit(crop);
		String made = cropped.getPath();
		assertNotEquals(land, made);
		// The 1600x1200 photo (ratio 1.33) comes out at 1500:1050 (about 1.43) within 0.02.
		assertEquals(1500f / 1050, aspect(made), 0.02);

		// A 1000x2000 photo (ratio 0.5) in no-crop mode comes out at 1050:1500 (about 0.70), so
		// the whole picture is kept and padded.
		String tall = photo("DCIM/tall.jpg", 1000, 2000);
		SinglePhotoSetActivity whole = singleSet(set(new ImageSet(tall, 1), size));
		whole.findViewById(R.id.single_set_uncrop).performClick();
		ImageSet padded = commit(whole);
		assertNotEquals(tall, padded.getPath());
		assertEquals(1050f / 1500, aspect(padded.getPath()), 0.02);

		SinglePhotoSetActivity again = singleSet(set(cropped, size));
		again.findViewById(R.id.single_set_crop).performClick();
		// Recover on an already cropped set hands back the first path and removes the file the
		// crop made.
		again.findViewById(R.id.single_set_recover).performClick();
		ImageSet recovered = commit(again);
		assertEquals(land, recovered.getPath());
		assertTrue(new File(land).exists());
		assertFalse(new File(made).exists());

		// Recover, then back without committing: the caller's set still shows its image.
		String kept = padded.getPath();
		SinglePhotoSetActivity back = singleSet(set(padded, size));
		back.findViewById(R.id.single_set_recover).performClick();
		back.onBackPressed();
		assertTrue(new File(kept).exists());
	}

	@Test
	public void framesAreDrawnPlacedAndStoredWithTheirPlacement() throws Exception {
		// Type 2 with 拍立得3寸 gives frame goods, whose grid cells use the pld_item layout.
		Intent chosen = choose(2, "拍立得3寸", "光面");
		String tall = photo("DCIM/frame.jpg", 600, 1200);
		PhotoSetActivity set = photoSet(chosen, tall);
		GridView grid = (GridView) set.findViewById(R.id.set_grid);
		waitFor(() -> grid.getChildCount() == 1);
		View cell = grid.getChildAt(0);
		// Each frame cell draws both the frame resource and the photo as bitmaps.
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.pld_item_res)).getDrawable()).getBitmap());
		assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.pld_item_photo)).getDrawable()).getBitmap());

		cell.findViewById(R.id.pld_item_btn_id).performClick();
		ShadowActivity.IntentForResult frame = shadowOf(set).getNextStartedActivityForResult();
		PldSetActivity place = Robolectric.buildActivity(PldSetActivity.class, frame.intent).setup().get();
		// Idling lets the placement screen's first layout put the photo in place before its top is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		View photo = place.findViewById(R.id.single_set_image);
		int top = photo.getTop();
		// A move of 30 px upward shifts the photo's top by exactly 30.
		drag(photo, -30);
		assertEquals(top - 30, photo.getTop());
		place.addNum(null);
		right(place).performClick();
		// The frame screen answers with result code 2, where the one-photo screen uses 1.
		assertEquals(2, shadowOf(place).getResultCode());
		PldSet placed = (PldSet) shadowOf(place).getResultIntent().getSerializableExtra("set");
		assertTrue(placed.isEdited);

		shadowOf(set).receiveResult(frame.intent, 2, shadowOf(place).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// One addNum above takes the copies from 1 to 2.
		assertEquals("2", text(grid.getAdapter().getView(0, null, grid), R.id.pld_item_num_id));
		loginDemo();
		right(set).performClick();
		List<CartItem> cart = new CartDao(set).getCartItem(1);
		assertEquals(607, cart.get(0).getGoodsId());
		JSONArray detail = new JSONArray(cart.get(0).getDetail());
		// A frame detail entry carries a setId, which CartDao.getPldSet turns back into the stored
		// placement.
		PldSet stored = new CartDao(set).getPldSet(detail.getJSONObject(0).getInt("setId"));
		assertEquals(tall, stored.path);
		assertEquals(0, stored.templateId);
		// Placement is compared as fractions of the width, so a store at another pixel scale still
		// matches within 0.01.
		assertEquals((float) placed.top / placed.width, (float) stored.top / stored.width, 0.01);
		assertEquals((float) placed.left / placed.width, (float) stored.left / stored.width, 0.01);
		assertEquals((float) placed.imageHeight / placed.width, (float) stored.imageHeight / stored.width, 0.01);
	}

	@Test
	public void cartTabShowsTheMembersRowsDeletesThemAndSettles() throws Exception {
		typeScreen(0); // the catalogue the cart rows join
		// Opens the same print.db at version 2 that the app uses; each row's values follow
		// INSERT_CART_SQL, the last being the member id.
		DataBaseHelper db = new DataBaseHelper(RuntimeEnvironment.getApplication(), "print.db", 2);
		for (Object[] row : new Object[][] { { 201, "6寸光面冲印", 3, "[]", 1 }, { 101, "5寸光面冲印", 2, "[]", 1 },
				{ 301, "7寸光面冲印", 5, "[]", 2 } }) {
			db.getWritableDatabase().execSQL(PhotoSetActivity.INSERT_CART_SQL, row);
		}
		loginDemo();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.cart_content);
		// cart_content holds one leading child plus one per row, so 3 children are the two rows of
		// member 1; the row with member id 2 is not shown.
		assertEquals(3, rows.getChildCount());
		assertEquals("6寸光面冲印", text(rows.getChildAt(1), R.id.cart_item_product));
		assertEquals("3", text(rows.getChildAt(1), R.id.cart_item_num));
		// 3 copies at 1.00 give 3.00, 2 copies at 0.80 give 1.60, and the total is 3.00 + 1.60 =
		// 4.60.
		assertEquals("3.00", text(rows.getChildAt(1), R.id.cart_item_price));
		assertEquals("1.60", text(rows.getChildAt(2), R.id.cart_item_price));
		assertEquals("4.60", text(main, R.id.cart_total_price));
		// BigDecimal.equals also compares scale, so the stored price must be exactly 0.8, not
		// 0.80.
		assertEquals(new BigDecimal("0.8"), new CartDao(main).getCartItem(1).get(1).getPrice());

		// Deleting asks first; confirm presses the dialog's positive button.
		rows.getChildAt(1).findViewById(R.id.cart_item_del).performClick();
		confirm();
		assertEquals(2, rows.getChildCount());
		assertEquals("1.60", text(main, R.id.cart_total_price));
		assertEquals(1, new CartDao(main).getCartItem(1).size());
		// With one row left, the order button opens OrderSetActivity.
		main.findViewById(R.id.edit_order_btn).performClick();
		nextStarted(main, OrderSetActivity.class);

		rows.getChildAt(1).findViewById(R.id.cart_item_del).performClick();
		confirm();
		assertEquals("0.00", text(main, R.id.cart_total_price));
		// With the cart empty, the order button shows a toast and starts nothing.
		main.findViewById(R.id.edit_order_btn).performClick();
		assertEquals("您还没有选购任何商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void landscapePhotosAreTurnedOnceAndCachedApartFromTheirThumbnails() throws Exception {
		String land = photo("DCIM/turn.jpg", 1200, 900);
		// A 1200x900 photo comes back turned, taller than wide.
		Bitmap turned = PldHelper.loadImage(land, 300, 225);
		assertTrue(turned.getHeight() > turned.getWidth());
		// The turned bitmap sits in the rotate cache, a second load returns that same instance,
		// and the plain memory cache has nothing for the path.
		assertSame(turned, NativeImageLoader.getInstance().getRotateBitmapFromCache(land));
		assertSame(turned, PldHelper.loadImage(land, 300, 225));
		assertNull(NativeImageLoader.getInstance().getBitmapFromMemCache(land));
	}

	@Test
	public void aReusedCellShowsTheBadgeOfItsOwnPhoto() throws Exception {
		// 1050x1500 shows no low-resolution badge while 300x600 does.
		String ok = photo("DCIM/ok.jpg", 1050, 1500);
		String low = photo("DCIM/low.jpg", 300, 600);
		// Runs type 0 and type 2, each with its own cell layout and badge id.
		for (int type = 0; type <= 2; type += 2) {
			GridView grid = (GridView) photoSet(choose(type, type == 0 ? "6寸" : "拍立得3寸", "光面"), ok, low)
					.findViewById(R.id.set_grid);
			int badge = type == 0 ? R.id.set_child_pt_id : R.id.pld_item_pt_id;
			View cell = grid.getAdapter().getView(0, null, grid);
			assertEquals(View.GONE, cell.findViewById(badge).getVisibility());
			// Rebinding the same cell to the low photo must turn its badge back on rather than
			// keep the state from position 0.
			grid.getAdapter().getView(1, cell, grid);
			assertEquals(View.VISIBLE, cell.findViewById(badge).getVisibility());
		}
	}

	@Test
	public void cartTabShowsTheRowsOnceTheRememberedMemberIsLoggedIn() throws Exception {
		typeScreen(0);
		new DataBaseHelper(RuntimeEnvironment.getApplication(), "print.db", 2).getWritableDatabase()
				.execSQL(PhotoSetActivity.INSERT_CART_SQL, new Object[] { 201, "6寸光面冲印", 3, "[]", 1 });
		// Stores the member with the MD5 of the password and autologin on, so the cart tab logs in
		// by itself.
		remember(PassWordMD5.createMD5PassWord("demo123"));
		Field once = CartFragment.class.getDeclaredField("count"); // it logs in once a run of the app
		once.setAccessible(true);
		once.set(null, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 1)).setup().get();
		ViewGroup rows = (ViewGroup) main.findViewById(R.id.cart_content);
		// The row appears only after that login finishes, so the loop waits for the leading child
		// plus one row.
		waitFor(() -> rows.getChildCount() == 2);
		assertEquals("3.00", text(main, R.id.cart_total_price));
	}

	@Test
	public void goodsWithAnEmptyPriceFailTheParse() {
		// A goods entry whose marketprice is empty makes parse return false.
		assertFalse(new GoodsDataJSONParser().parse("{'phonephotosize':[],'phonephototexture':[],'goods':[{'id':1,"
				+ "'phototextureid':1,'photowrapid':1,'photosizeid':1,'name':'x','marketprice':''}],'versionnumber':'2'}"));
	}

	// ---- helpers ----

	private PhotoTypeSelectActivity typeScreen(int type) throws InterruptedException {
		PhotoTypeSelectActivity screen = Robolectric
				.buildActivity(PhotoTypeSelectActivity.class, new Intent().putExtra("type", type)).setup().get();
		ViewGroup sizes = (ViewGroup) screen.findViewById(R.id.size_radios);
		// The radio groups are filled only after the catalogue load, so the screen is returned
		// once the size group has children.
		waitFor(() -> sizes.getChildCount() > 0);
		return screen;
	}

	/** The type screen's choice as it starts the album screen (goods and size). */
	private Intent choose(int type, String size, String paper) throws InterruptedException {
		PhotoTypeSelectActivity screen = typeScreen(type);
		pick(screen, R.id.size_radios, size);
		pick(screen, R.id.paper_radios, paper);
		screen.startPrint(null);
		return nextStarted(screen, AlbumSelectActivity.class);
	}

	private static List<String> radios(Activity a, int group) {
		ViewGroup g = (ViewGroup) a.findViewById(group);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < g.getChildCount(); i++) {
			// Only RadioButton children are read, so other views inside the group are skipped.
			if (g.getChildAt(i) instanceof RadioButton) {
				names.add(((RadioButton) g.getChildAt(i)).getText().toString());
			}
		}
		return names;
	}

	private static void pick(Activity a, int group, String name) {
		ViewGroup g = (ViewGroup) a.findViewById(group);
		for (int i = 0; i < g.getChildCount(); i++) {
			// Every RadioButton with the given text is clicked; a name that matches none clicks
			// nothing.
			if (g.getChildAt(i) instanceof RadioButton && ((RadioButton) g.getChildAt(i)).getText().equals(name)) {
				g.getChildAt(i).performClick();
			}
		}
	}

	private PhotoSetActivity photoSet(Intent chosen, String... paths) {
		// Builds the set screen's intent directly, skipping the album screens but keeping the
		// goods and size that choose resolved.
		Intent intent = new Intent().putStringArrayListExtra("list", new ArrayList<String>(Arrays.asList(paths)))
				.putExtra("size", chosen.getSerializableExtra("size")).putExtra("goods", chosen.getSerializableExtra("goods"));
		return Robolectric.buildActivity(PhotoSetActivity.class, intent).setup().get();
	}

	private static Intent set(ImageSet set, PhotoSize size) {
		// pos 1 is the value commit checks comes back in the result.
		return new Intent().putExtra("set", set).putExtra("pos", 1).putExtra("size", size);
	}

	/** The one-photo screen after its first layout has measured the view and placed the photo. */
	private static SinglePhotoSetActivity singleSet(Intent intent) {
		SinglePhotoSetActivity a = Robolectric.buildActivity(SinglePhotoSetActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Lays out the chosen mode, taps "done" and returns the set it hands back with result code 1. */
	private static ImageSet commit(SinglePhotoSetActivity a) {
		// Idling first lets a crop or no-crop tap lay out before the right button is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		right(a).performClick();
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("pos", 0));
		return (ImageSet) shadowOf(a).getResultIntent().getSerializableExtra("set");
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the work posted by the deletion finish before the list and total are read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// DOWN at (50, 100) and then MOVE to (50, 100 + dy), with no UP, so the photo is left
		// where the move put it.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100 + dy, 0));
	}

	private static TextView right(Activity a) {
		// The right button lives in the action bar's custom view of BaseActivity.
		return (TextView) ((BaseActivity) a).getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String photo(String name, int width, int height) throws IOException {
		return write(new File(Environment.getExternalStorageDirectory(), name), width, height);
	}

	private static String write(File file, int width, int height) throws IOException {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank ARGB_8888 bitmap saved as JPEG at quality 90; tests depend only on its width
			// and height.
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** A photo on "the phone": its MediaStore row (the store names the file) and the file. */
	private static String phonePhoto(String folder, String name, long modified) throws IOException {
		ContentValues values = new ContentValues();
		// MediaStore builds the DATA path from RELATIVE_PATH and DISPLAY_NAME, and the file is
		// then written at that path.
		values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		values.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (Cursor cursor = resolver.query(row, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
			cursor.moveToFirst();
			// Every phone photo is 600x800.
			return write(new File(cursor.getString(0)), 600, 800);
		}
	}

	private static float aspect(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes only the bounds, so outWidth and outHeight are set without loading pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return (float) options.outWidth / options.outHeight;
	}
}
