/*
 * Lets the user pick a photo from the camera or gallery, move, pinch-zoom and rotate it under a
 * chosen frame, adjust brightness or contrast, then save and share the composed picture. A
 * non-cancelable chooser dialog opens at startup; the result is written into tempFile, downsampled
 * in loadImage and shown in mainImage, whose image matrix the touch listener drives. The frame
 * grid scales a frame to the screen and resizes canvasLayout to match. Saving renders canvasLayout
 * into tempFile, then copies it to a numbered file; sharing uses that file only after a save.
 */
package com.alrovia.body.builder.photo.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.base.Appnext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MasterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Displays the frame chosen from the grid dialog; its current size is reused to reset
	 * canvasLayout after a save.
	 */
	ImageView frameImage;
	private ImageView mainImage;
	/**
	 * Downsampled, unfiltered photo from loadImage; both sliders filter this rather than the
	 * displayed image, so the slider released last decides the visible adjustment.
	 */
	Bitmap sourceBitmap;
	Bitmap frameBitmap;

	/**
	 * Reused for three things: the camera's output, the copy of a gallery pick, and the rendered
	 * canvas during a save, which overwrites the photo file; deleted in onDestroy.
	 */
	File tempFile;
	File savedFile;

	public static String filePrefix;

	private SeekBar brightnessBar, contrastBar;

	private ImageButton layoutButton;

	private ImageButton settingButton;

	private Uri outputUri;
	private Dialog cameraDialog;
	private Display display;
	private Point screenSize;
	int screenWidth, screenHeight;

	RelativeLayout canvasLayout;
	private LinearLayout seekBarLayout;
	/**
	 * Set to 1 at startup and by the layout button; onItemClick only swaps the frame when it
	 * equals 1.
	 */
	private int mode;

	// -----interstitial ad------- //
	Interstitial interstitialAd;

	/**
	 * Gates sharing; becomes true on save and false again if writing tempFile or copying to
	 * savedFile throws.
	 */
	private boolean saved;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master);

		Appnext.init(this); // Initialize Appnext SDK
		interstitialAd = new Interstitial(context, context.getResources().getString(R.string.ADD_HERE_YOUR_PLACEMENT_ID));
		interstitialAd.loadAd();
		mode = 1;
		String extStorageDirectory = Environment.getExternalStorageDirectory()
				.toString();
		File tempDir = new File(extStorageDirectory + "/"
				+ getString(R.string.app_name) + "/temp");
		// The directory must exist before the camera or gallery copy writes tempFile into it.
		tempDir.mkdirs();

		// When external storage is not mounted, tempFile falls back to the app's internal files
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			tempFile = new File(extStorageDirectory + "/"
					+ getString(R.string.app_name) + "/temp/", "Body_temp.jpg");
		} else {
			tempFile = new File(getFilesDir(), "Body_temp.jpg");
		}
		// The camera app writes its photo straight into tempFile.
		outputUri = Uri.fromFile(tempFile);
		// get size of screen

		WindowManager wm = (WindowManager) getBaseContext().getSystemService(
				WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		screenSize = new Point();
		// Display.getSize exists only after HONEYCOMB_MR1; older versions use the
		// getWidth/getHeight calls.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			display.getSize(screenSize);

			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} else {

			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		canvasLayout = (RelativeLayout) findViewById(R.id.mlayout);
		seekBarLayout = (LinearLayout) findViewById(R.id.seekBarLyt);
		mainImage = (ImageView) findViewById(R.id.mainImage);
		mainImage.setOnTouchListener(new ImageTouchListener());
		frameImage = (ImageView) findViewById(R.id.frameImage);
		layoutButton = (ImageButton) findViewById(R.id.layoutBtn);
		settingButton = (ImageButton) findViewById(R.id.settingBtn);
		findViewById(R.id.saveBtn).setOnClickListener(this);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.backBtn).setOnClickListener(this);
		settingButton.setOnClickListener(this);
		layoutButton.setOnClickListener(this);

		brightnessBar = (SeekBar) findViewById(R.id.brightness);
		contrastBar = (SeekBar) findViewById(R.id.contrast);
		brightnessBar.setOnSeekBarChangeListener(brightnessListener);
		contrastBar.setOnSeekBarChangeListener(contrastListener);

		// Not cancelable, so the user has to choose camera or gallery; both button handlers cancel
		// it after starting the request.
		cameraDialog = new Dialog(this, R.style.TemplateDialog);
		cameraDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		cameraDialog.setContentView(R.layout.camera_gallery_dialog);
		cameraDialog.setCancelable(false);
		cameraDialog.findViewById(R.id.cameraBtn).setOnClickListener(this);
		cameraDialog.findViewById(R.id.galleryBtn).setOnClickListener(this);
		cameraDialog.show();

	}

	/**
	 * Copies in 1024-byte chunks until read reports no more bytes; both streams are closed only
	 * after the loop completes.
	 */
	private static void copyFile(File sourceFile, File destFile)
			throws IOException {
		InputStream in = new FileInputStream(sourceFile);
		OutputStream out = new FileOutputStream(destFile);

		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.backBtn:
			finish();
			break;

		case R.id.cameraBtn:

			// ----------- code for taking pictures by user ----------//
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
			cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			// Request code 2 makes onActivityResult load the photo the camera wrote into tempFile.
			startActivityForResult(cameraIntent, 2);
			cameraDialog.cancel();
			break;

		case R.id.galleryBtn:

			// ------- code for selecting pictures from gallery ---------//
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 1 marks a gallery pick, which onActivityResult copies into tempFile
			// before loading.
			startActivityForResult(intent, 1);
			cameraDialog.cancel();
			break;

		case R.id.layoutBtn:
			mode = 1;
			// The btn_body background set below is immediately replaced by the second highlight
			// call, so the button ends in its hover state.
			highlightLayoutButton();
			seekBarLayout.setVisibility(View.GONE);
			findViewById(R.id.layoutBtn).setBackgroundResource(R.drawable.btn_body);
			highlightLayoutButton();
			final Dialog dialog = new Dialog(MasterActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.coverpages_grid);
			GridView gridview = (GridView) dialog
					.findViewById(R.id.coverpagegridView);
			gridview.setAdapter(new ThumbnailAdapter(MasterActivity.this));
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The grid position indexes framePictures directly, relying on the thumbnail
					// and frame tables sharing order.
					frameBitmap = BitmapFactory.decodeResource(getResources(),
							ImageFilter.framePictures[position]);

					// scale the frame to fit the screen, keeping room for the controls
					Bitmap scaledFrame = null;

					if (frameBitmap != null) {

						// Height is capped at screenHeight - 160 and width follows the aspect
						// ratio; if that width exceeds the screen, width is capped and height
						// recomputed. Example on a 1080x1920 screen: a 1500x1000 frame keeps
						// h=1000, gets w=1500, exceeds 1080, so w=1080 and h=1080*1000/1500=720.
						// Integer division truncates.
						int h = frameBitmap.getHeight();

						if (h > screenHeight - 160) {
							h = screenHeight - 160;
						}

						int w = (h * frameBitmap.getWidth())
								/ frameBitmap.getHeight();

						if (w > screenWidth) {
							w = screenWidth;
							h = (w * frameBitmap.getHeight())
									/ frameBitmap.getWidth();
						}

						scaledFrame = Bitmap.createScaledBitmap(frameBitmap, w,
								h, true);
					}

					frameImage.setImageBitmap(scaledFrame);
					// Sizing canvasLayout to the scaled frame and centring it makes the saved
					// capture match the frame's on-screen size.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							scaledFrame.getWidth(), scaledFrame.getHeight());

					params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

					canvasLayout.setLayoutParams(params);

					Log.i("check", "frame width" + scaledFrame.getWidth());
					Log.i("check", "frame height" + scaledFrame.getHeight());
					dialog.cancel();
				}
			});
			dialog.show();
			break;

		case R.id.saveBtn:

			interstitialAd.showAd();
			
			saved = true;
			// ---- bitmap for saving frame & photo together to save ----
			filePrefix = "magazine_";
			// The layout call with measured dimensions positions the view so getDrawingCache
			// renders it at its full measured size.
			canvasLayout.setDrawingCacheEnabled(true);
			canvasLayout.layout(0, 0, canvasLayout.getMeasuredWidth(),
					canvasLayout.getMeasuredHeight());

			Bitmap bitmap = canvasLayout.getDrawingCache(true);
			try {

				FileOutputStream fos = new FileOutputStream(tempFile);
				// Quality 90 JPEG; this replaces the loaded photo in tempFile, while sourceBitmap
				// still holds the photo in memory.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			// The counter is stored in default preferences and rises on every save attempt,
			// success or not, so names continue across launches: magazine_1, magazine_2, and so
			// on.
			int id = pref.getInt("count", 0);
			SharedPreferences.Editor editor = pref.edit();
			id++;
			editor.putInt("count", id);
			editor.commit();

			String extStorageDirectory = Environment.getExternalStorageDirectory()
					.toString();
			File dir = new File(extStorageDirectory + "/"
					+ getString(R.string.app_name) + "/DCIM");
			dir.mkdirs();
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {

				savedFile = new File(extStorageDirectory + "/"
						+ getString(R.string.app_name) + "/DCIM/"+filePrefix+id +".JPEG");

				try {
					new FileOutputStream(savedFile).close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				savedFile = new File(getFilesDir(), filePrefix);
			}
			try {
				copyFile(tempFile, savedFile);
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}

			// Resets canvasLayout to frameImage's current size, centred, after the capture.
			RelativeLayout.LayoutParams canvasParams = new RelativeLayout.LayoutParams(
					frameImage.getWidth(), frameImage.getHeight());
			canvasParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			canvasLayout.setLayoutParams(canvasParams);

			canvasLayout.setDrawingCacheEnabled(false);

			// The success message names the storage root, not the saved file's path.
			Toast.makeText(MasterActivity.this,
					saved ? "Save to : " + extStorageDirectory : "Could not save your work",
					Toast.LENGTH_SHORT).show();

			try {
				// Asks the media scanner to index the new file so it shows up in galleries; any
				// exception here is ignored and does not change saved.
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[] { savedFile.getAbsolutePath() }, null,
						new MediaScannerConnection.OnScanCompletedListener() {
							@Override
							public void onScanCompleted(String path, Uri uri) {
							}
						});
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
			}
			
			break;

		case R.id.shareBtn:

			// Shares the file written by the last save in this activity instance.
			if (saved) {
				new ShareDialog(this, Uri.fromFile(savedFile)).show();
			} else {
				Toast.makeText(this, "Please Save Your Work First !", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.settingBtn:

			// Shows the sliders; the layout button hides them again.
			seekBarLayout.setVisibility(View.VISIBLE);
			highlightLayoutButton();
			break;

		}
	}

	private void highlightLayoutButton() {
		findViewById(R.id.layoutBtn).setBackgroundResource(R.drawable.btn_body_hover);
	}

	/**
	 * Copies until end of stream but closes neither stream; the caller closes both.
	 */
	private static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the gallery and 2 the camera; cancelled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					// The gallery returns a content URI, read through the content resolver and
					// copied into tempFile so loadImage can decode a file path.
					InputStream inputStream = getContentResolver()
							.openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(
							tempFile);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();

					// On any exception in the copy the user is told, and the previous image stays in
					// place.
					loadImage(tempFile.getPath());
				} catch (Exception e) {
					Toast.makeText(this, "Could not load the picture", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// The camera already wrote its photo to outputUri, which points at tempFile.
				loadImage(tempFile.getPath());
				break;
			}
		}
	}

	/**
	 * loads source bitmap via image filepath
	 * 
	 * @param filepath
	 */
	private void loadImage(String filepath) {
		// First decode reads only the dimensions, without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		int scale = 1;
		int sampleWidth = options.outWidth;
		int sampleHeight = options.outHeight;
		// Halves until both sides are at most 1000, doubling the sample size each time. Example:
		// 4000x3000 becomes 2000x1500 (2), then 1000x750 (4), and stops, so the photo decodes at
		// roughly 1000x750.
		while (sampleWidth > 1000 || sampleHeight > 1000) {
			sampleWidth = sampleWidth / 2;
			sampleHeight = sampleHeight / 2;
			scale *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
		sourceBitmap = bitmap;
		mainImage.setImageBitmap(sourceBitmap);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Decodes the frame at full resource size, without the screen-fitting scale the grid
		// dialog applies.
		if (mode == 1) {
			frameImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), ImageFilter.framePictures[position]));
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// ------- contrast listener -----------------//
	SeekBar.OnSeekBarChangeListener contrastListener = new SeekBar.OnSeekBarChangeListener() {
		float value;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progressValue,
				boolean fromUser) {
			// Only records the value while dragging; filtering waits for release. Example:
			// progress 100 gives 0.15.
			value = progressValue * 0.0015f;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Filters once when the thumb is released rather than on every progress step.
			Bitmap enhancedCopy = ImageFilter.contrast(sourceBitmap, value);
			mainImage.setImageBitmap(enhancedCopy);
		}
	};

	// ----------- listener for brightness -----------------//
	SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
		float value;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progressValue,
				boolean fromUser) {
			// Progress is scaled as for contrast: progress 200 gives 0.3.
			value = progressValue * 0.0015f;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Replaces any contrast result on screen, since filtering starts from sourceBitmap
			// again.
			Bitmap enhancedCopy = ImageFilter.brightness(sourceBitmap, value);
			mainImage.setImageBitmap(enhancedCopy);
		}
	};

	/**
	 * Field initialisers run before onCreate, so context is already this when the ad is created
	 * there.
	 */
	Context context = this;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDestroy() {
		// Removes the working file on destroy; the numbered copy in the DCIM folder remains.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		super.onDestroy();
	}

	// ---------- code for panning , zooming and rotation of images starts here ----------------------//

	private Matrix savedMatrix = new Matrix();
	/**
	 * savedMatrix snapshots the transform when a gesture starts; currentMatrix is rebuilt from it
	 * on each move and applied to the view.
	 */
	private Matrix currentMatrix = new Matrix();

	/**
	 * touchMode 0 means no gesture, 1 a one-finger drag and 2 a two-finger pinch and rotate.
	 */
	final class ImageTouchListener implements View.OnTouchListener {

		float startAngle;
		ImageView targetView;

		int touchMode = 0;
		PointF startPoint = new PointF();
		PointF midPoint = new PointF();
		float startDistance = 1f;

		/**
		 * Needs at least two pointers in the event; returns the pixel distance between the first
		 * two.
		 */
		private static float getDistance(MotionEvent event) {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
		}

		/**
		 * Angle in degrees, between -180 and 180, of the line from the second pointer to the
		 * first.
		 */
		private static float getRotation(MotionEvent event) {
			double delta_x = event.getX(0) - event.getX(1);
			double delta_y = event.getY(0) - event.getY(1);
			double radians = Math.atan2(delta_y, delta_x);
			return (float) Math.toDegrees(radians);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			targetView = (ImageView) v;

			switch (event.getAction() & MotionEvent.ACTION_MASK) {

			case MotionEvent.ACTION_DOWN:

				// Snapshotting on the first touch lets each move apply its total offset from the
				// start instead of accumulating per-event deltas.
				savedMatrix.set(currentMatrix);
				startPoint.set(event.getX(), event.getY());
				touchMode = 1;
				break;

			case MotionEvent.ACTION_MOVE:

				if (touchMode == 1) {
					currentMatrix.set(savedMatrix);
					// Translates by the full offset from the touch-down point onto the saved
					// matrix.
					currentMatrix.postTranslate(event.getX() - startPoint.x,
							event.getY() - startPoint.y);

				} else if (touchMode == 2) {
					float endDistance = getDistance(event);
					currentMatrix.set(savedMatrix);
					// Below 10 px apart, scaling is skipped to avoid extreme factors. Example:
					// startDistance 200 and endDistance 300 give scale 1.5 about the starting
					// midpoint.
					if (endDistance > 10f) {
						float scale = endDistance / startDistance;
						currentMatrix.postScale(scale, scale, midPoint.x,
								midPoint.y);
					}
					// Rotation is the angle change since the second finger went down, applied
					// about the view's centre rather than the finger midpoint.
					float rotation = getRotation(event) - startAngle;
					currentMatrix.postRotate(rotation, targetView
							.getMeasuredWidth() / 2, targetView
							.getMeasuredHeight() / 2);
				}
				break;
			// Falls through: lifting any finger ends the gesture, and a remaining finger does not
			// drag until the next first touch.
			case MotionEvent.ACTION_UP:

			case MotionEvent.ACTION_POINTER_UP:
				touchMode = 0;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Records the starting angle, distance, midpoint and matrix that every later
				// two-finger move is measured against.
				startAngle = getRotation(event);
				startDistance = getDistance(event);

				savedMatrix.set(currentMatrix);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,
						(event.getY(0) + event.getY(1)) / 2);
				touchMode = 2;
				break;

			}

			targetView.setImageMatrix(currentMatrix);

			// Consuming the event keeps later move and up events of the gesture coming to this
			// listener.
			return true;
		}

	};

	// ---------- code for panning , zooming and rotation of images ends here ----------------------//

}
