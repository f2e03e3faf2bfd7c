/*
 * Shows the frame thumbnail grid as a screen of its own, using the same adapter as the frame
 * chooser dialog; tapping a thumbnail has no effect here.
 */
package com.alrovia.body.builder.photo.maker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

public class TemplateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coverpages_grid);
		
		GridView gridview = (GridView) findViewById(R.id.coverpagegridView);
		gridview.setAdapter(new ThumbnailAdapter(this));
		// The click listener is empty, so a selection is neither stored nor passed on.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
	
	}
}
