/*
 * Launches the app the way a launcher would and renders it to PNG files without a device. The
 * launcher class is looked up from the manifest's launch intent. The activity is then made visible
 * so its decor view has a size, and that view is drawn into a bitmap. The picker dialog is then
 * drawn centred on the same bitmap over a dark wash, giving a second image.
 */
package com.alrovia.body.builder.photo.maker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher does, under Robolectric, and writes what it shows to
 * target/start/window.png (the editor) and target/start/screen.png (the picker dialog over it).
 * Run it with the README's start command; the tests do not include it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		// visible() attaches the window, so the decor view is laid out and has a width and height
		// to draw.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screen);
		window.draw(canvas);
		File folder = new File("target/start");
		folder.mkdirs();
		write(screen, new File(folder, "window.png"));

		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = dialog.getWindow().getDecorView();
		// Alpha 0x99, about 60 percent black, dims the editor behind the dialog.
		canvas.drawARGB(0x99, 0, 0, 0);
		// Centres the dialog: a 480 px screen and a 300 px dialog give an x offset of 90.
		canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f,
				(screen.getHeight() - dialogView.getHeight()) / 2f);
		dialogView.draw(canvas);
		write(screen, new File(folder, "screen.png"));
		System.out.println(launcher.getSimpleName() + " started; its screen is in " + folder.getAbsolutePath());
	}

	private static void write(Bitmap bitmap, File file) throws Exception {
		// try-with-resources closes the stream even if compress fails; PNG is lossless, so the
		// quality 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
