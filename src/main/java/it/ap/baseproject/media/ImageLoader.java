/*
 * Fetches an image by url in an AsyncTask and shows it once it is decoded. getBitmap runs off the
 * main thread: on the first request it downloads the image to a cache file, and on every request
 * it decodes that file. onPostExecute runs on the main thread and sets the bitmap on the view. A
 * null bitmap leaves the view unchanged.
 */
package it.ap.baseproject.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import it.ap.baseproject.utils.NetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Loads an image from its url off the main thread, keeping a copy in the app's cache folder, and
 * shows it on the view: as its bitmap for an ImageView, as its background otherwise.
 */
public class ImageLoader {

	private File cacheDir;

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(final String url, final View view) {
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bmp) {
				if (bmp == null)
					return;
				if (view instanceof ImageView)
					((ImageView) view).setImageBitmap(bmp);
				else
					view.setBackground(new BitmapDrawable(view.getResources(), bmp));
			}
		}.execute();
	}

	// The cached copy is named after the url's hash; a failed download leaves no file behind.
	private Bitmap getBitmap(String url) {
		File f = new File(cacheDir, "img_" + Integer.toHexString(url.hashCode()));
		try {
			if (!f.exists()) {
				FileOutputStream fos = new FileOutputStream(f);
				boolean ok = NetUtils.getFile(url, fos);
				fos.close();
				if (!ok) {
					f.delete();
					return null;
				}
			}
			FileInputStream fis = new FileInputStream(f);
			// decodeStream gives null for data it cannot decode, and onPostExecute then does
			// nothing.
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			fis.close();
			return bmp;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
