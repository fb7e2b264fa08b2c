/*
 * Static Android helpers for hiding the keyboard, locale and thread checks, loading and scaling
 * bitmaps, copying streams, storing files and SharedPreferences values, network and device
 * queries, WebView escaping and image download. Each method stands alone and keeps no state
 * between calls. Every preference helper uses the same private "prefs" file, and the file helpers
 * use the app's private storage, so a setter and its matching getter meet under the same key or
 * filename. Many failures are caught inside and give null, a default or an empty string instead of
 * an exception.
 */
package it.ap.baseproject.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

public class AndroidUtils {

	public static void hideKeyboard(Activity activity, View v) {

		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

		inputManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED);
	}
	
	public static  String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isItalian() {
		return "it".equals(getLanguage());		
	}

	public static boolean isMainThread() {
		// A thread without a Looper has a null myLooper, so it also counts as not main.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	 
	    public static Bitmap readBitmap(Uri selectedImage,Context c) {
	    Bitmap bm = null;
		AssetFileDescriptor fileDescriptor = null;
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    // A sample size above 1 makes the decoder return a subsampled image, so a large picture is
	    // not decoded at full size; a file that is not found gives null.
	    options.inSampleSize = 5;
	    try {
	        fileDescriptor = c.getContentResolver().openAssetFileDescriptor( selectedImage, "r");
	        bm = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options);
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } finally{
	        // Closed in finally so the descriptor is released whether or not decoding succeeded.
	        if (fileDescriptor != null) {
	             try {
	                fileDescriptor.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bm;
	}
	 
	public static Bitmap resizeBitmap(Bitmap  bm,int nwidth, int nheight){
		int width = bm.getWidth();
		int height = bm.getHeight();
		// Width and height scale independently, so the aspect ratio is not kept: 200x100 to
		// 100x100 gives factors 0.5 and 1.0, a squeezed image.
		float scaleWidth = ((float) nwidth) / width;
		float scaleHeight = ((float) nheight) / height;
		
		Matrix matrix = new Matrix();

	    matrix.postScale(scaleWidth, scaleHeight);
	   
	    // The final false turns filtering off while scaling.
	    return Bitmap.createBitmap(
	       bm, 0, 0, width, height, matrix, false);
	}
	
	/**
	 * Copies an input stream to an output stream.
	 * 
	 * @param is
	 *            The stream to read from.
	 * @param os
	 *            The stream to write to.
	 * @return true once the whole stream is copied, false on a read or write error.
	 */
	public static boolean copyStream(InputStream is, OutputStream os) {
		// Neither stream is closed here; the caller keeps ownership. Any read or write error
		// ends the copy and gives false.
		try {
			final int buffer_size = 1024;

			byte[] bytes = new byte[buffer_size];

			while (true) {

				// read may return fewer than 1024 bytes, so only count bytes are written; -1 marks
				// the end of input.
				int count = is.read(bytes, 0, buffer_size);

				if (count == -1) {

					break;
				}

				os.write(bytes, 0, count);
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}

	public static void storeObject(Context ctx, Object item, String filename) {
		try {
			FileOutputStream fos;
			// MODE_PRIVATE replaces any file of that name. The item must be Serializable, or
			// writeObject throws and the error is only printed.
			fos = ctx.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			try {
				oos.writeObject(item);
			} finally {
				// Closing the object stream also closes the file stream beneath it.
				oos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void storeString(Context ctx, String item, String filename) {
		try {
			FileOutputStream fos;
			fos = ctx.getApplicationContext().openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				// getBytes uses the platform default charset; getStoredString reads this file
				// back.
				fos.write(item.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			//non memorizzo alcun file
			e.printStackTrace();
		}
	}
	
	
	/***
	 * Legge un intero dalle preferenze.
	 * 
	 * @param ctx
	 * @param pref
	 * @param def
	 * @return
	 */
	public static int getPreferenceInt(Context ctx,String pref, int def) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		return prefs.getInt(pref,def);
	}
	
	
	/***
	 * Salva un intero nelle preferenze.
	 * 
	 * @param ctx
	 * @param pref
	 * @param val
	 */
	public static void setPreferenceInt(Context ctx,String pref, int val) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(pref,val);
		// commit writes synchronously; its boolean result is ignored.
		editor.commit();
	}
	
	/***
	 * Salva un float nelle preferenze.
	 * 
	 * @param ctx
	 * @param pref
	 * @param val
	 */
	public static void setPreferenceFloat(Context ctx,String pref, float val) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putFloat(pref,val);
		editor.commit();
	}
	
	
	/***
	 * Leggo un float dalle preferenze
	 * 
	 * @param ctx
	 * @param pref
	 * @param def
	 * @return
	 */
	public static float getPreferenceFloat(Context ctx,String pref,float def) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		return prefs.getFloat(pref,def);
	}
	
	/***
	 * Leggo una stringa dalle preferenze
	 * 
	 * @param ctx
	 * @param pref
	 * @param def
	 * @return
	 */
	public static String getPreferenceString(Context ctx,String pref,String def) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		return prefs.getString(pref,def);
	}
	
	
	/***
	 * Leggo un double, salvato come stringa, dalle preferenze
	 * 
	 * @param ctx
	 * @param pref
	 * @param def
	 * @return
	 */
	public static double getPreferenceDouble(Context ctx,String pref,double def) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		return NumberUtils.toDouble(prefs.getString(pref,def+""));
	}
	
	
	
	/***
	 * Scrive una stringa nelle preferenze.
	 * 
	 * @param ctx
	 * @param pref
	 * @param val
	 */
	public static void setPreferenceString(Context ctx,String pref, String val) {
		
		SharedPreferences prefs = ctx.getSharedPreferences("prefs",Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pref,val);
		editor.commit();
	}

	public static String getStoredString(Context ctx, String filename) {
		String s="";
		try {
			s =FileSystemUtils.read( ctx.getApplicationContext().openFileInput(filename));
		} catch (Exception e) {
			//non legge alcun file
		}
		// A missing or unreadable file gives an empty string, the same as an empty file.
		return s;

	}
	
	
	public static Object loadObject(Context ctx, String filename) {
		// Delegates with a null default, so a missing or unreadable file gives null.
		return AndroidUtils.loadObject(ctx, filename,null);
	}
	
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // True as soon as the system reports any active network.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // if no network is available activeNetwork will be null
        if (activeNetwork != null) {
            return true;
        } 
        return false;
    } 

	public static Object loadObject(Context ctx, String filename,Object default_obj) {
		try {
			FileInputStream fis;
			fis = ctx.openFileInput(filename);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// Any failure, such as a missing file or a class that cannot be deserialised,
				// leaves default_obj as passed in and returns it.
				default_obj = ois.readObject();
			} finally {
				fis.close();
			}
		} catch (Exception e) {
		}
		return default_obj;
	}
	
	public static String getSerial(){
		String serial =null;
		 try {
	        // SystemProperties is not in the public SDK, so it is reached by reflection; the
	        // static get ignores the receiver given to invoke, and any failure leaves serial null.
	        Class<?> c = Class.forName("android.os.SystemProperties");
	        Method get = c.getMethod("get", String.class);
	        serial = (String) get.invoke(c, "ro.serialno");
	     }
	     catch (Exception ignored) {  }
		return serial;
	}
	
	
	/**
	 * Escape a javascript String for Webview.
	 */
	public static String escapeForWebView(String s) {

		// The extra 100 chars of capacity leave room for escapes, each of which turns one char
		// into three.
		final StringBuilder buf = new StringBuilder(s.length() + 100);

		for (int i = 0, len = s.length(); i < len; i++) {

			final char chr = s.charAt(i);

			// Only quote, hash and percent are escaped: "50% #1's" becomes "50%25 %231%27s".
			switch (chr) {

			case '\'':

				buf.append("%27");
				break;
			case '#':

				buf.append("%23");
				break;
			case '%':

				buf.append("%25");
				break;
			default:

				buf.append(chr);
				break;
			}
		}
		return buf.toString();
	}
	
	public static void setOnFocusHideKeyboard(View v, Activity a){
		final Context context = a;
		// Replaces any focus listener already on v; the keyboard is hidden each time v gains
		// focus.
		v.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					InputMethodManager inputManager = (InputMethodManager) context
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					inputManager
							.hideSoftInputFromWindow(
									v.getWindowToken(),
									InputMethodManager.SHOW_FORCED);
				}
			}
		});
		
		
	}

	public static Drawable getImageFromUrl(Context c,String url) {
		Drawable drawable =null;
		try {
			// URL.getContent does blocking network I/O on the calling thread, so call this off the
			// main thread; I/O errors give a null drawable.
			InputStream is = (InputStream) fetch(url);
			try {
				drawable = Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}
	
	private static Object fetch(String address) throws MalformedURLException,IOException {
        URL url = new URL(address);
        return url.getContent();
   }


}
