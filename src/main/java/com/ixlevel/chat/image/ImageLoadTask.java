/*
 * Loads a bitmap off the main thread from the first URL passed to execute and shows it in an
 * ImageView. The view is held only weakly, so a view released in the meantime is not kept alive
 * and is skipped.
 */
package com.ixlevel.chat.image;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.ixlevel.utils.BitmapUtil;

import java.lang.ref.WeakReference;

public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {


	private final WeakReference<ImageView> imageViewRef;
	private String url = "";
	
	public ImageLoadTask(ImageView imageView){
		imageViewRef = new WeakReference<ImageView>(imageView);
	}
	@Override
	protected Bitmap doInBackground(String... urls) {
		return loadBitmap(urls);
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		showBitmap(result);
	}
	
	/**
	 * Runs on the main thread through onPostExecute. A null bitmap or a collected view leaves the
	 * view unchanged.
	 */
	protected void showBitmap(Bitmap result){
		if(null!=imageViewRef && null!=result){
			ImageView iv = imageViewRef.get();
			if(null!=iv){
				iv.setImageBitmap(result);
			}
		}
	}

	protected Bitmap loadBitmap(String... urls){
		// Only the first URL is used. Calling execute with no arguments throws
		// ArrayIndexOutOfBoundsException here.
		url = urls[0];
		Bitmap original = BitmapUtil.getBitmap(url,
				"", false);
		
		return original;
	}
}
