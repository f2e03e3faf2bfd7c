/*
 * Robolectric tests for the editor, run with native graphics so bitmaps carry real pixels. They
 * cover the choice of frame, the brightness and contrast bars, touch gestures on the photo and the
 * separate frame browser. pickFrame and shownFrame are also used by OutputTest: pickFrame opens
 * the Body grid dialog, taps one of its 30 frames and drains the main looper, and shownFrame reads
 * the bitmap then shown as the frame. The seek-bar tests load a flat grey photo through
 * PhotoInTest's gallery helper, so every expected colour can be worked out by hand from the value
 * 100.
 */
package com.alrovia.body.builder.photo.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditingTest {

	/** Taps the Body button and picks the frame at position in the grid; returns the grid dialog. */
	static Dialog pickFrame(MasterActivity activity, int position) {
		activity.findViewById(R.id.layoutBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = dialog.findViewById(R.id.coverpagegridView);
		// The grid must hold exactly 30 frames, so position has to lie in 0 to 29.
		assertEquals(30, grid.getAdapter().getCount());
		grid.performItemClick(null, position, position);
		// Work posted by the click runs only once the main looper is drained, so callers can check
		// its results right away.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	static Bitmap shownFrame(MasterActivity activity) {
		// Assumes the frame view holds a BitmapDrawable; any other drawable fails the cast.
		return ((BitmapDrawable) activity.frameImage.getDrawable()).getBitmap();
	}

	@Test
	public void pickedFrameFitsTheScreenAndSizesTheCanvas() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		// The setting button is tapped first, so the GONE check below covers the state after a
		// frame pick that follows it.
		activity.findViewById(R.id.settingBtn).performClick();
		Dialog dialog = pickFrame(activity, 4);

		assertEquals(View.GONE, activity.findViewById(R.id.seekBarLyt).getVisibility());
		assertFalse(dialog.isShowing());
		Bitmap frame = shownFrame(activity);
		// The 300 x 600 frames are taller than the screen less 160 px, so the height decides.
		assertEquals(activity.screenHeight - 160, frame.getHeight());
		// Frames keep their 1:2 shape: if screenHeight were 800, the frame would be 640 high and
		// 320 wide.
		assertEquals(frame.getHeight() / 2, frame.getWidth());
		Bitmap fifth = BitmapFactory.decodeResource(activity.getResources(), R.drawable.obj_5);
		// Source pixel (150, 500) of a 300 x 600 frame sits at half the width and five sixths of
		// the height, so it maps to (width / 2, height * 5 / 6) at any scale.
		assertEquals(fifth.getPixel(150, 500), frame.getPixel(frame.getWidth() / 2, frame.getHeight() * 5 / 6));
		RelativeLayout.LayoutParams canvas = (RelativeLayout.LayoutParams) activity.canvasLayout.getLayoutParams();
		assertEquals(frame.getWidth(), canvas.width);
		assertEquals(frame.getHeight(), canvas.height);
		// The canvas takes the frame's exact size and is centred in its parent.
		assertEquals(RelativeLayout.TRUE, canvas.getRules()[RelativeLayout.CENTER_IN_PARENT]);
	}

	@Test
	@Config(qualifiers = "w100dp-h800dp")
	public void frameTooWideForANarrowScreenIsClampedToItsWidth() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		pickFrame(activity, 0);
		// At the default density 100 dp is 100 px. Fitting the height would give 800 - 160 = 640
		// high and 320 wide, too wide, so the frame is scaled by a third instead, to 100 x 200.
		assertEquals(100, shownFrame(activity).getWidth());
		assertEquals(200, shownFrame(activity).getHeight());
	}

	/** Touches the seek bar at x and lets go. */
	private static void release(MasterActivity activity, int bar, float x) {
		View seekBar = activity.findViewById(bar);
		// x is in the bar's own pixels; a touch past its right end, such as 10000, sets the bar to
		// its maximum.
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
		seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	private static int shownRed(MasterActivity activity) {
		// Shifts out blue and green and masks off alpha, leaving the red byte 0 to 255.
		return PhotoInTest.shownPhoto(activity).getPixel(10, 10) >> 16 & 0xff;
	}

	/** Picks a grey photo (100 in each channel) and taps the setting button. */
	private static MasterActivity greyPhotoWithSeekBars() throws Exception {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		PhotoInTest.pickFromGallery(activity, 40, 20, 0xff646464);
		activity.findViewById(R.id.settingBtn).performClick();
		// Drains the looper so the seek-bar layout's visibility has settled before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarLyt).getVisibility());
		return activity;
	}

	@Test
	public void brightnessBarFiltersTheOriginalPhoto() throws Exception {
		MasterActivity activity = greyPhotoWithSeekBars();
		release(activity, R.id.brightness, 10000);
		// progress 100 gives 0.15, and 0.15 x 255 is added
		assertEquals(138, shownRed(activity));
		// The source pixel is still 100 grey, so the filtered result must live in another bitmap.
		assertEquals(0xff646464, activity.sourceBitmap.getPixel(10, 10));
	}

	@Test
	public void contrastBarFiltersTheOriginalPhotoNotTheBrightenedOne() throws Exception {
		MasterActivity activity = greyPhotoWithSeekBars();
		// Brightness is raised first, so the contrast check shows whether that change carries
		// over.
		release(activity, R.id.brightness, 10000);

		release(activity, R.id.contrast, 10000);
		// 100 is 28 below 128; x 1.15 gives 32.2 below
		assertEquals(96, shownRed(activity));
		assertEquals(0xff646464, activity.sourceBitmap.getPixel(10, 10));
	}

	/**
	 * Builds one MotionEvent from x, y pairs, giving the pointers ids 0, 1 and so on; count uses
	 * integer division, so a lone trailing value is dropped.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Precision is 1 on both axes and every other field is 0.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneFingerMovesTwoFingersScaleAndTurnThePhoto() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		ImageView photo = activity.findViewById(R.id.mainImage);
		float[] values = new float[9];

		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
		photo.getImageMatrix().getValues(values);
		// The drag from (10, 10) to (30, 50) moves the photo by (20, 40) and leaves its scale at
		// 1.
		assertEquals(20, values[Matrix.MTRANS_X], 0.01);
		assertEquals(40, values[Matrix.MTRANS_Y], 0.01);
		assertEquals(1, values[Matrix.MSCALE_X], 0.01);

		// The fingers go from 100 px apart side by side to 200 px apart one above the other.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// Index 1 is packed into the action bits, marking the second finger as the one that went
		// down.
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 100, 200, 100));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 100, 100, 300));
		photo.getImageMatrix().getValues(values);
		// The finger vector goes from (100, 0) to (0, 200), so it is twice as long and turned 90
		// degrees. Scale 2 with a quarter turn gives cos x 2 = 0 on the diagonal, -sin x 2 = -2
		// for MSKEW_X and 2 for MSKEW_Y.
		assertEquals(0, values[Matrix.MSCALE_X], 0.01);
		assertEquals(-2, values[Matrix.MSKEW_X], 0.01);
		assertEquals(2, values[Matrix.MSKEW_Y], 0.01);
		assertEquals(0, values[Matrix.MSCALE_Y], 0.01);

		// A copy of the matrix is taken so the comparison below is made against the values as they
		// are at this moment.
		Matrix placed = new Matrix(photo.getImageMatrix());
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				100, 100, 100, 300));
		photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 150));
		// Once the second finger lifts, a one-finger move no longer changes the matrix.
		assertEquals(placed, photo.getImageMatrix());
	}

	@Test
	public void frameBrowserShowsTheThumbnailsAndTapsDoNothing() {
		TemplateActivity activity = Robolectric.setupActivity(TemplateActivity.class);
		GridView grid = activity.findViewById(R.id.coverpagegridView);
		assertEquals(30, grid.getAdapter().getCount());
		// Builds the view for the last of the 30 cells directly from the adapter.
		ImageView last = (ImageView) grid.getAdapter().getView(29, null, grid);
		Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), ImageFilter.framePictures[29]);
		assertEquals(frame.getPixel(150, 500), ((BitmapDrawable) last.getDrawable()).getBitmap().getPixel(30, 40));

		// performItemClick returns true only when a click listener exists, so the tap is handled.
		// The next checks show that it opens no activity, opens no dialog and does not finish.
		assertTrue(grid.performItemClick(last, 29, 29));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}
}
