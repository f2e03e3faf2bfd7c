/*
 * Builds a Dialog whose whole content is one Button made in code, with the dialog itself as that
 * button's listener. A tap wraps the Uri kept from construction in a JPEG-typed send intent,
 * starts it from the dialog's context and then dismisses.
 */
package com.alrovia.body.builder.photo.maker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Offers a saved picture to other apps: its one button starts a chooser over ACTION_SEND and
 * closes the dialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private final Uri imageUri;

	public ShareDialog(Context context, Uri imageUri) {
		super(context);
		this.imageUri = imageUri;
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Button shareButton = new Button(context);
		shareButton.setText("Share with other apps");
		shareButton.setOnClickListener(this);
		setContentView(shareButton);
	}

	@Override
	public void onClick(View v) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/jpeg");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		getContext().startActivity(Intent.createChooser(shareIntent, "Share via"));
		dismiss();
	}
}
