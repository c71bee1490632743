/*
 * Opens the commodity detail screen, either by focusing the recommend cell for app 1001 and
 * pressing Enter, or through boot extras that name an app id. It then checks the fields, rating
 * stars, QR code, related apps, focus moves and dialogs. text() reads from a dialog while one is
 * showing and from the current activity otherwise, so one helper serves both the screen and its
 * dialogs. press() sends a key and names the resulting focus, using the resource entry name for
 * ordinary views and the app name for a related-app cell. The rating test stops the server to
 * reach the failure toast, then starts a new one.
 */
package com.selnolix.market.v5.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selnolix.host.Host;
import com.selnolix.host.MarketServer;
import com.selnolix.host.Tv;
import com.selnolix.market.main.Main;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.cell.Cell;
import com.selnolix.market.v5.cell.RecommondCell;
import com.selnolix.market.v5.cell.RecommondCellLayout;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The commodity detail screen, opened from a recommend cell or by boot extras. */
@RunWith(RobolectricTestRunner.class)
public class CommodityDetailTest {
	/**
	 * The latest dialog is used only while it is still showing. Once it is closed, ids are looked
	 * up in the activity again.
	 */
	private static String text(int id) {
		return ((TextView) (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				? ShadowDialog.getLatestDialog().findViewById(id) : Tv.activity().findViewById(id))).getText().toString();
	}

	/** Presses the key; the detail's focused view must then be the one named (a related app by its name). */
	private static void press(int key, String focused) {
		Tv.key(key);
		View f = Tv.activity().getCurrentFocus();
		// Tv.screen() is the failure message. A focused view with no id would make
		// getResourceEntryName throw.
		assertEquals(Tv.screen(), focused, f instanceof CommodityCell ? ((CommodityCell) f).getCommodity().mAppName : f.getResources().getResourceEntryName(f.getId()));
	}

	private static Main start(Intent intent) {
		Host.start(RuntimeEnvironment.getApplication());
		return Tv.launch(Main.class, intent);
	}

	/** Main, then Enter on the recommend page's cell of 极光影院 (1001). */
	private static CommodityDetailActivity open() {
		Main main = start(new Intent(Intent.ACTION_MAIN));
		// Waits until the recommend grid exists and has cells.
		Tv.until(() -> main.findViewById(R.id.celllayout) != null && !((RecommondCellLayout) main.findViewById(R.id.celllayout)).getCellList().isEmpty(), "the cells");
		// Every cell holding app 1001 requests focus. If none does, Enter acts on whatever view
		// already has focus.
		for (Cell c : ((RecommondCellLayout) main.findViewById(R.id.celllayout)).getCellList())
			if (((RecommondCell) c).getCommodityRes() != null && "1001".equals(((RecommondCell) c).getCommodityRes().mAppID))
				c.requestFocus();
		Tv.key(KeyEvent.KEYCODE_ENTER);
		// Waits for both the detail activity and its name view.
		Tv.until(() -> Tv.activity() instanceof CommodityDetailActivity && Tv.activity().findViewById(R.id.commodity_name) != null, "the detail");
		return (CommodityDetailActivity) Tv.activity();
	}

	private static List<String> related() {
		// Lists the names in the related layout's cell order, starting with getCellAt(0).
		RelatedAppLayout l = ((CommodityDetailActivity) Tv.activity()).getRelatedCommodityFragment().getRelatedAppLayout();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < l.getCellSize(); i++) names.add(l.getCellAt(i).getCommodity().mAppName);
		return names;
	}

	@Test
	public void detailShowsTheCommodityAndRelatedApps_KeysMoveBetweenTheParts() throws Exception {
		CommodityDetailActivity detail = open();
		assertEquals("极光影院", text(R.id.commodity_name));
		// The background bitmap must still be usable, not recycled.
		assertFalse("the background is drawable", ((BitmapDrawable) detail.findViewById(R.id.rootLayout).getBackground()).getBitmap().isRecycled());
		assertEquals("下载 15230 次", text(R.id.commodity_download_num));
		Score score = detail.findViewById(R.id.commodity_rating);
		// Counts the star images created from ratingbar_sel, so the count is the number of
		// selected stars.
		int stars = 0;
		for (int i = 0; i < score.getChildCount(); i++)
			if (shadowOf(((ImageView) score.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.ratingbar_sel) stars++;
		assertEquals(4, stars);
		assertEquals("免费下载", text(R.id.status));
		assertEquals("极光科技 3.0.3 2014-05-12 420K", text(R.id.commodity_developers) + " " + text(R.id.commodity_version) + " "
				+ text(R.id.commodity_date) + " " + text(R.id.commodity_size));
		assertEquals("海量高清影视，遥控器快进快退，记住上次看到哪里。", text(R.id.commodity_introduction_txt));
		// Waits until the gallery lists three screenshot paths.
		Tv.until(() -> ((CommodityGallery) detail.findViewById(R.id.commodity_screenshoot)).getImgPathList().size() == 3, "three screenshots");
		// The QR bitmap's pixels are copied into an int array and decoded with ZXing's
		// QRCodeReader. The text must match the expected address.
		Bitmap qr = ((BitmapDrawable) ((ImageView) detail.findViewById(R.id.commodity_code)).getDrawable()).getBitmap();
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		assertEquals("http://bbs.forum.example/", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText());
		assertEquals(List.of("云视听", "悦听音乐", "光明新闻TV"), related());

		// the details' edges hold focus; right goes to the related apps, left from them by row
		assertEquals(R.id.btnInstall, detail.getCurrentFocus().getId());
		// Each press checks a single step. When a press leaves the same name focused, that edge
		// keeps focus instead of passing it out of the detail.
		press(KeyEvent.KEYCODE_DPAD_LEFT, "btnInstall");
		press(KeyEvent.KEYCODE_DPAD_UP, "commodity_rating");
		press(KeyEvent.KEYCODE_DPAD_UP, "commodity_rating");
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "云视听");
		press(KeyEvent.KEYCODE_DPAD_DOWN, "悦听音乐");
		press(KeyEvent.KEYCODE_DPAD_LEFT, "galleryLayout");
		press(KeyEvent.KEYCODE_DPAD_DOWN, "introduction_layout");
		press(KeyEvent.KEYCODE_DPAD_DOWN, "introduction_layout");
		press(KeyEvent.KEYCODE_DPAD_LEFT, "introduction_layout");
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "commodity_code");
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "悦听音乐");
	}

	@Test
	public void recreatedDetailShowsTheCommodityAndRelatedAppsAgain() {
		open();
		Tv.stack.get(Tv.stack.size() - 1).recreate(); // e.g. a configuration change
		// The name and the related list are both polled, because both must load again in the
		// recreated activity.
		Tv.until(() -> text(R.id.commodity_name).equals("极光影院") && related().equals(List.of("云视听", "悦听音乐", "光明新闻TV")), "the detail again");
	}

	@Test
	public void unknownIdShowsTheWrongCommodityMessage() {
		// Boots straight to the detail by id with an app id the catalogue does not hold.
		start(new Intent(Intent.ACTION_MAIN).putExtra("search.type", "search.id").putExtra("hot.keyword", "7777"));
		Tv.until(() -> Tv.activity() instanceof CommodityDetailActivity && ShadowDialog.getLatestDialog() != null, "the message");
		// The message is read from the dialog through text().
		assertEquals("应用信息有误", text(R.id.msg));
	}

	@Test
	public void ratingSendsTheScoreWithEnter_ServerKeepsIt_FailureShows() throws Exception {
		open();
		// Up from the install button reaches the rating bar.
		press(KeyEvent.KEYCODE_DPAD_UP, "commodity_rating");
		// Enter opens a rating dialog whose title names the app.
		Tv.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("给 极光影院 评分", text(R.id.title));
		// Two Rights from the dialog's starting level select the level whose label is checked
		// next.
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		Tv.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("较差", text(R.id.level));
		// Enter submits the score, and a toast reports the result.
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.until(() -> ShadowToast.getTextOfLatestToast() != null, "the toast");
		assertEquals("评分成功", ShadowToast.getTextOfLatestToast());
		// the catalogue's 4 and the 2 sent
		String reply = new String(new URL("http://127.0.0.1:" + Host.server.port() + "/getappdetail?appid=1001").openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(reply, reply.contains("<official_grade>3</official_grade>"));

		// With the server stopped, the first Enter opens the dialog again and the second submits.
		// The request fails, and a second toast follows.
		Host.server.stop();
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.until(() -> ShadowToast.shownToastCount() == 2, "the second toast");
		assertEquals("评分失败", ShadowToast.getTextOfLatestToast());
		// A new server is started so later tests find one running.
		MarketServer.start();
	}

	@Test
	public void galleryPagesWithLeftAndRight_DescriptionAndQrCodeDialogs() {
		CommodityDetailActivity detail = open();
		Tv.until(() -> ((CommodityGallery) detail.findViewById(R.id.commodity_screenshoot)).getImgPathList().size() == 3, "the screenshots");
		press(KeyEvent.KEYCODE_DPAD_DOWN, "galleryLayout");
		Tv.key(KeyEvent.KEYCODE_ENTER);
		// The dialog's flipper holds one child per screenshot.
		ViewFlipper shots = (ViewFlipper) ShadowDialog.getLatestDialog().findViewById(R.id.screenshot_img);
		assertEquals(3, shots.getChildCount());
		// Right moves from shot 0 to 1 and then to 2. A third Right stays on 2, the last shot, and
		// Left goes back to 1, so paging does not wrap.
		int[] keys = { KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT };
		int[] shown = { 1, 2, 2, 1 };
		for (int i = 0; i < keys.length; i++) {
			Tv.key(keys[i]);
			assertEquals(shown[i], shots.getDisplayedChild());
		}
		Tv.key(KeyEvent.KEYCODE_BACK);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Down from the gallery reaches the introduction, and its Enter opens a description
		// dialog.
		press(KeyEvent.KEYCODE_DPAD_DOWN, "introduction_layout");
		Tv.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("极光影院 的介绍: 海量高清影视，遥控器快进快退，记住上次看到哪里。", text(R.id.title) + ": " + text(R.id.description_txt));
		Tv.key(KeyEvent.KEYCODE_BACK);

		// Right from the introduction reaches the QR code. Its dialog must show the very same
		// Bitmap instance.
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "commodity_code");
		Tv.key(KeyEvent.KEYCODE_ENTER);
		assertSame(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.commodity_code)).getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.codeImg)).getDrawable()).getBitmap());
		Tv.key(KeyEvent.KEYCODE_BACK);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void choosingARelatedAppShowsItsDetailInPlace() {
		CommodityDetailActivity detail = open();
		press(KeyEvent.KEYCODE_DPAD_RIGHT, "云视听");
		// Enter on a related app loads that app into the same activity.
		Tv.key(KeyEvent.KEYCODE_ENTER);
		Tv.until(() -> text(R.id.commodity_name).equals("云视听"), "the related app's detail");
		assertSame(detail, Tv.activity());
		assertEquals("电视直播与回看，频道一键切换。", text(R.id.commodity_introduction_txt));
		// The related list is rebuilt for the newly shown app.
		assertEquals(List.of("极光影院", "新闻早知道"), related());
	}
}
