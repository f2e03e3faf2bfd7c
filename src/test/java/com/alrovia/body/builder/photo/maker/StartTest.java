/*
 * Checks that the manifest's launch intent opens MasterActivity and that the photo picker is
 * showing over it. The picker must stay open after a back press and must show both its camera and
 * gallery buttons.
 */
package com.alrovia.body.builder.photo.maker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensEditorWithPickerThatCannotBeCancelled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MasterActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(MasterActivity.class, launch).setup().get();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker.isShowing());
		// A back press must not close the picker, so the user has to choose a source.
		picker.onBackPressed();
		assertTrue(picker.isShowing());
		assertTrue(picker.findViewById(R.id.cameraBtn).isShown());
		assertTrue(picker.findViewById(R.id.galleryBtn).isShown());
	}
}
