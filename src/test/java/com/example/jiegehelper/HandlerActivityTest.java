/*
 * Drives HandlerActivity under Robolectric through its real layout and buttons, checking what ends
 * up in the fl_hander container. Each test calls start() first, since that sets activity and fl.
 * It then presses buttons, dispatches synthetic touch gestures or fills the edit dialog. Layer
 * text is read back from the shadow canvas's history of draw calls. Pixel checks run in native
 * graphics mode and render fl_hander or decode the saved JPEG.
 */
package com.example.jiegehelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

/** The editing screen, driven through its real layout and buttons. */
@RunWith(RobolectricTestRunner.class)
public class HandlerActivityTest {
	/**
	 * The same Uri serves as the "url" extra and as the key for decode size hints, so the shown
	 * bitmap can be traced back to it.
	 */
	private final Uri picture = Uri.parse("content://media/external/images/media/7");
	private HandlerActivity activity;
	private FrameLayout fl;

	private void start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HandlerActivity.class);
		// setup() carries the activity through create, start, resume and visible, so views are
		// laid out before any click or measurement.
		activity = Robolectric.buildActivity(HandlerActivity.class, intent.putExtra("url", picture)).setup().get();
		fl = activity.findViewById(R.id.fl_hander);
	}

	private void click(int id) {
		press(activity.findViewById(id));
	}

	private static void press(View view) {
		view.performClick();
		// Idling the main looper runs work posted by the click, such as showing a dialog, before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A gesture: down at the first point, up at the last, moves between. */
	private static void touch(View view, int... xy) {
		// Event times step by the array index so they keep increasing; touch(v, 50,50, 60,55,
		// 80,70) gives DOWN at (50,50), MOVE at (60,55), UP at (80,70).
		long now = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + i, action, xy[i], xy[i + 1], 0));
		}
	}

	private AlertDialog openEditDialog() {
		click(R.id.bt_handler_hanler);
		// Depends on the edit dialog being the most recently shown one.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The last text that the top layer draws, with the paint it uses. */
	private ShadowCanvas.TextHistoryEvent topText() {
		// The bitmap size is irrelevant here because only the shadow's recorded text calls are
		// read, not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		fl.getChildAt(fl.getChildCount() - 1).draw(canvas);
		ShadowCanvas drawn = shadowOf(canvas);
		// Takes the newest text event, so it fails if the top child drew no text.
		return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1);
	}

	@Test
	public void showsThePickedPicture() {
		// Makes the shadow decoder report 200 by 150 for this Uri.
		ShadowBitmapFactory.provideWidthAndHeightHints(picture, 200, 150);
		start();
		Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap();
		// Shadow bitmaps describe their source, which confirms the image came from the picked Uri.
		assertEquals("Bitmap for " + picture, shadowOf(shown).getDescription());
		assertEquals(200, shown.getWidth());
	}

	@Test
	public void addPutsANewLayerOnTopAndTheRowStaysReachable() {
		start();
		click(R.id.bt_handler_add);
		// a real tap at the add button, which the first layer must leave uncovered
		View add = activity.findViewById(R.id.bt_handler_add);
		// The tap goes to the decor view at the add button's centre in window coordinates, so
		// normal hit testing decides who gets it; if the first layer covered the button, no second
		// layer would appear.
		int[] at = new int[2];
		add.getLocationInWindow(at);
		int x = at[0] + add.getWidth() / 2, y = at[1] + add.getHeight() / 2;
		touch(activity.getWindow().getDecorView(), x, y, x, y);
		shadowOf(Looper.getMainLooper()).idle();

		// Expected children: the image, the button row and the two added text layers.
		assertEquals(4, fl.getChildCount());
		assertEquals("新建文本", topText().text);
		ViewGroup.LayoutParams size = fl.getChildAt(3).getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.width);
		// The layer should fill the width and stop 45 pixels short of the screen height.
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels - 45, size.height);
	}

	@Test
	public void editGivesTheTopLayerTextSizeAndColourAndEmptyFieldsKeepThem() {
		start();
		click(R.id.bt_handler_add);
		AlertDialog dialog = openEditDialog();
		assertEquals("修改当前图层", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.ed_dialog_text)).setText("你好");
		((SeekBar) dialog.findViewById(R.id.sb_dialog)).setProgress(40);
		((RadioGroup) dialog.findViewById(R.id.rg_handelr)).check(R.id.rg_radio_puple);
		press(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		// Confirming the reopened dialog without typing anything must leave the text, size and
		// colour from the first edit.
		press(openEditDialog().getButton(AlertDialog.BUTTON_POSITIVE));

		ShadowCanvas.TextHistoryEvent text = topText();
		assertEquals("你好", text.text);
		assertEquals(40f, text.paint.getTextSize(), 0);
		// The colour expected for rg_radio_puple.
		assertEquals(0xFF8B008B, text.paint.getColor());
	}

	@Test
	public void removeTakesOnlyTextLayers() {
		start();
		click(R.id.bt_handler_add);
		AlertDialog dialog = openEditDialog();
		dialog.findViewById(R.id.bt_dialog_remove).performClick();
		assertFalse(dialog.isShowing());
		// Removing the only text layer leaves just the image and the row.
		assertEquals(2, fl.getChildCount());

		openEditDialog().findViewById(R.id.bt_dialog_remove).performClick();
		// A second remove with no text layer left must not touch the image or the button row.
		assertEquals(2, fl.getChildCount());
		assertTrue(fl.getChildAt(0) instanceof ImageView);
		assertEquals(R.id.ll_handler, fl.getChildAt(1).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void completeSavesThePictureAndSharesItAndAFailedSaveSharesNothing() {
		start();
		click(R.id.bt_handler_add);
		Uri saved = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// Whatever is written to the saved Uri lands in this in-memory stream.
		shadowOf(activity.getContentResolver()).registerOutputStream(saved, jpeg);
		click(R.id.bt_handler_complete);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decoding with options also reports the MIME type of the written bytes.
		Bitmap shot = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size(), options);
		assertEquals("image/jpeg", options.outMimeType);
		assertEquals(fl.getWidth(), shot.getWidth());
		assertEquals(fl.getHeight(), shot.getHeight());
		// the hidden button row left nothing in the picture
		assertEquals(shot.getPixel(0, 0), shot.getPixel(fl.getWidth() / 6, fl.getHeight() - 20));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_handler).getVisibility());

		// Sharing is expected to go through a chooser that wraps ACTION_SEND with the saved Uri as
		// its stream.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(saved, send.getParcelableExtra(Intent.EXTRA_STREAM));

		// no stream for the next Uri, so the insert fails: the screen stays and nothing is shared
		click(R.id.bt_handler_complete);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_handler).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Left and top of the red pixels in a fresh drawing of fl_hander. */
	private int[] redTopLeft() {
		Bitmap shot = Bitmap.createBitmap(fl.getWidth(), fl.getHeight(), Bitmap.Config.ARGB_8888);
		fl.draw(new Canvas(shot));
		// x and y minima are tracked separately; with no red pixel both stay Integer.MAX_VALUE.
		int[] at = {Integer.MAX_VALUE, Integer.MAX_VALUE};
		for (int x = 0; x < shot.getWidth(); x++) {
			for (int y = 0; y < shot.getHeight(); y++) {
				if (shot.getPixel(x, y) == Color.RED) {
					at[0] = Math.min(at[0], x);
					at[1] = Math.min(at[1], y);
				}
			}
		}
		return at;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void dragMovesTheTextWithTheFingerAndTheLockKeepsIt() {
		start();
		click(R.id.bt_handler_add);
		// Index 2 is the first text layer, above the image and the row.
		MyTextView layer = (MyTextView) fl.getChildAt(2);
		// A large red text gives pixels that redTopLeft can find.
		layer.setMyTextSize(40);
		layer.setMyTextColor(Color.RED);
		int[] before = redTopLeft();

		// The gesture runs from (50,50) to (80,70), so the text should shift by (30,20).
		touch(layer, 50, 50, 60, 55, 80, 70, 80, 70);
		assertArrayEquals(new int[] {before[0] + 30, before[1] + 20}, redTopLeft());
		click(R.id.bt_handler_add); // locks the dragged layer
		assertArrayEquals(new int[] {before[0] + 30, before[1] + 20}, redTopLeft());
		touch(layer, 10, 10, 20, 15, 20, 15);
		// The drag from (10,10) to (20,15) adds (10,5), giving a total offset of (40,25).
		assertArrayEquals(new int[] {before[0] + 40, before[1] + 25}, redTopLeft());
	}
}
