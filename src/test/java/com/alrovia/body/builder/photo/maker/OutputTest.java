/*
 * Robolectric tests, with native graphics, for what leaves the editor: saving a JPEG, the fallback
 * to app files, the failure toasts, sharing and closing. A save needs a prior frame pick or a
 * default layout; share uses the file left by the last successful save, and asks for a save when
 * there is none. Several tests rely on EditingTest's frame helpers and PhotoInTest's gallery
 * helper.
 */
package com.alrovia.body.builder.photo.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutputTest {

	private static void save(MasterActivity activity) {
		activity.findViewById(R.id.saveBtn).performClick();
	}

	@Test
	public void saveWritesNumberedJpegsOfPhotoAndFrame() {
		// With storage mounted, saves go to the app-name/DCIM folder under the external storage
		// root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		EditingTest.pickFrame(activity, 2);
		Bitmap frame = EditingTest.shownFrame(activity);
		save(activity);
		// Two saves in a row must produce magazine_1 and magazine_2, numbered from 1.
		save(activity);

		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, activity.getString(R.string.app_name) + "/DCIM");
		for (int n = 1; n <= 2; n++) {
			File saved = new File(folder, "magazine_" + n + ".JPEG");
			Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
			assertEquals(frame.getWidth(), picture.getWidth());
			assertEquals(frame.getHeight(), picture.getHeight());
			int x = frame.getWidth() / 2, y = frame.getHeight() * 5 / 6;
			int expected = frame.getPixel(x, y), actual = picture.getPixel(x, y);
			for (int shift = 0; shift <= 16; shift += 8) {
				// Blue, green and red are each compared within 8 because JPEG is lossy; alpha, at
				// shift 24, is not compared.
				assertEquals(expected >> shift & 0xff, actual >> shift & 0xff, 8);
			}
			// Each saved path must also have been handed to the media scanner.
			assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
		}
		assertEquals("Save to : " + root, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutStorageTheSaveGoesToTheAppFiles() {
		// Storage state is left at its default here, and the save is expected in getFilesDir under
		// the bare name magazine_, with no number.
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		save(activity);

		Bitmap picture = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "magazine_").getPath());
		// The picture is as large as the canvas layout.
		assertEquals(activity.canvasLayout.getWidth(), picture.getWidth());
		assertEquals(activity.canvasLayout.getHeight(), picture.getHeight());
		assertFalse(new File(Environment.getExternalStorageDirectory(),
				activity.getString(R.string.app_name) + "/DCIM/magazine_1.JPEG").exists());
	}

	@Test
	public void whenStorageCannotBeWrittenNothingClaimsSuccess() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
		// A plain file with the app's name stands where the folder must go, so nothing can be
		// written under it. The toast shows the gallery pick fails the same way.
		new File(Environment.getExternalStorageDirectory(), appName).createNewFile();
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		PhotoInTest.pickFromGallery(activity, 300, 200, 0xff3366cc);
		assertEquals("Could not load the picture", ShadowToast.getTextOfLatestToast());

		save(activity);
		assertEquals("Could not save your work", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.shareBtn).performClick();
		// A failed save leaves nothing to share, so share still asks for a save first.
		assertEquals("Please Save Your Work First !", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareBeforeASaveAsksToSaveFirst() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		// The picker dialog shown at start is kept, to prove share opens no new dialog.
		Dialog picker = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.shareBtn).performClick();

		assertEquals("Please Save Your Work First !", ShadowToast.getTextOfLatestToast());
		assertEquals(picker, ShadowDialog.getLatestDialog());
	}

	@Test
	public void shareHandsTheSavedJpegToOtherApps() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		save(activity);
		activity.findViewById(R.id.shareBtn).performClick();

		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);
		((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertFalse(share.isShowing());
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream sent is the file Uri of savedFile.
		assertEquals(Uri.fromFile(activity.savedFile), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backClosesTheEditorWhichDeletesOnlyTheTempPhoto() {
		// The controller is kept so the test can drive the lifecycle through to destroy.
		ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
		MasterActivity activity = controller.get();
		save(activity);
		assertTrue(activity.tempFile.exists());

		activity.findViewById(R.id.backBtn).performClick();
		assertTrue(activity.isFinishing());
		// The temp file is gone only after the lifecycle reaches destroy, while the saved file
		// stays.
		controller.pause().stop().destroy();
		assertFalse(activity.tempFile.exists());
		assertTrue(activity.savedFile.exists());
	}
}
