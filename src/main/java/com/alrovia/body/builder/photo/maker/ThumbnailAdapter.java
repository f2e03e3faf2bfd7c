/*
 * Supplies the thumbnail drawables to a GridView, one ImageView per cell, reusing recycled views
 * when the grid offers them; the cell count equals the thumbnail table's length.
 */
package com.alrovia.body.builder.photo.maker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class ThumbnailAdapter extends BaseAdapter {
	   private Context context;
	   private int[] thumbnailIds;

	   public ThumbnailAdapter(Context c) {
	      context = c;

	         // Holds a reference to the shared static table, not a copy, so positions match
	         // ImageFilter's indexes.
	         thumbnailIds = ImageFilter.thumbnailPictures;
	   }

	   @Override
	   public int getCount() {
	      return thumbnailIds.length;
	   }

	   @Override
	   public Object getItem(int position) {
	      // Returns no item; the grid's callers work from the position instead.
	      return null;
	   }

	   @Override
	   public long getItemId(int position) {
	      return position;
	   }

	   @Override
	   public View getView(int position, View convertView, ViewGroup parent) {
	      ImageView imageView;
	      // New cells get fixed 120x160 pixel layout params, centre-cropped with 8 px padding;
	      // recycled cells keep these settings.
	      if (convertView == null) {
	         imageView = new ImageView(context);
	         imageView.setLayoutParams(new AbsListView.LayoutParams(120, 160));
	         imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	         imageView.setPadding(8, 8, 8, 8);
	      } else {
	         imageView = (ImageView) convertView;
	      }
	      // Set on every call because a recycled view still shows the thumbnail of the position it
	      // last held.
	      imageView.setImageResource(thumbnailIds[position]);
	      return imageView;
	   }
	}
