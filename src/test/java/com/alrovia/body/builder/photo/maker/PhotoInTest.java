package com.alrovia.body.builder.photo.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoInTest {

	/**
	 * Plays Android's media provider, which Robolectric lacks: a file:// Uri handed to another app
	 * is scanned into a content Uri, and what is written to that Uri lands in the file.
	 */
	public static class MediaProvider extends ContentProvider {

		/**
		 * Set by call and read by openFile, so call must run before any open.
		 */
		private File scanned;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			scanned = new File(path);
			Bundle result = new Bundle();
			// Every path yields the same content Uri, id 1.
			result.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return result;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// parseMode turns a mode such as "w" or "rw" into open flags; the Uri itself is
			// ignored.
			return ParcelFileDescriptor.open(scanned, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a JPEG of one colour, as a camera or gallery app would hand it over. */
	static void writeJpeg(OutputStream out, int width, int height, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		// Closes the stream, including one the caller opened through a content resolver.
		out.close();
	}

	/** Plays the gallery app: the user picks a width x height picture of one colour. */
	static Intent pickFromGallery(MasterActivity activity, int width, int height, int colour) throws Exception {
		// Assumes the latest dialog is the picker with its gallery button.
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		writeJpeg(jpeg, width, height, colour);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The activity can then read the JPEG bytes through its content resolver at this Uri.
		shadowOf(activity.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(jpeg.toByteArray()));
		// Delivers the picked Uri as result data, as a gallery app does.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		return request;
	}

	static Bitmap shownPhoto(MasterActivity activity) {
		Drawable drawable = ((ImageView) activity.findViewById(R.id.mainImage)).getDrawable();
		return ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void galleryPhotoIsCopiedAndShown() throws Exception {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		Intent request = pickFromGallery(activity, 300, 200, 0xff3366cc);

		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Bitmap shown = shownPhoto(activity);
		// The shown bitmap is sourceBitmap itself, not a copy.
		assertSame(activity.sourceBitmap, shown);
		assertEquals(300, shown.getWidth());
		assertEquals(200, shown.getHeight());
		// The ints widen to double, so the delta 0x030303 bounds the difference of the whole
		// packed value rather than each channel.
		assertEquals(0xff3366cc, shown.getPixel(150, 100), 0x030303);
		// The temp file holds a decodable copy as wide as the original.
		assertEquals(300, BitmapFactory.decodeFile(activity.tempFile.getPath()).getWidth());
	}

	@Test
	public void cameraWritesItsPhotoIntoTempFileWhichIsShown() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		ShadowDialog.getLatestDialog().findViewById(R.id.cameraBtn).performClick();

		Intent request = shadowOf(activity).getNextStartedActivity();
		// A second started activity would mean the camera was launched twice.
		assertNull("the camera starts once", shadowOf(activity).getNextStartedActivity());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writing through the resolver goes to openFile, which lands the JPEG in the file named in
		// call.
		writeJpeg(activity.getContentResolver().openOutputStream(output), 640, 480, 0xff20a040);
		// The camera returns no data intent, so the photo has to be read from the EXTRA_OUTPUT
		// target.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);

		Bitmap shown = shownPhoto(activity);
		assertEquals(640, shown.getWidth());
		assertEquals(480, shown.getHeight());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void photoIsHalvedUntilNoSideIsOver1000() throws Exception {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		pickFromGallery(activity, 2400, 1600, 0xff808080);
		assertEquals(600, shownPhoto(activity).getWidth());
		// 2400 x 1600 halves to 1200 x 800, still over 1000, then to 600 x 400.
		assertEquals(400, shownPhoto(activity).getHeight());

		pickFromGallery(activity, 1000, 1000, 0xff808080);
		// A side of exactly 1000 is not over the limit, so no halving happens.
		assertEquals(1000, shownPhoto(activity).getWidth());
	}

	@Test
	public void cancelledPickChangesNothing() {
		MasterActivity activity = Robolectric.setupActivity(MasterActivity.class);
		Drawable before = ((ImageView) activity.findViewById(R.id.mainImage)).getDrawable();
		ShadowDialog.getLatestDialog().findViewById(R.id.galleryBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);

		assertSame(before, ((ImageView) activity.findViewById(R.id.mainImage)).getDrawable());
		// sourceBitmap stays null because no photo was ever loaded.
		assertNull(activity.sourceBitmap);
	}
}
