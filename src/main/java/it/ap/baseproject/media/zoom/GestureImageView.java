/*
 * A plain ImageView subclass with two constructors: one for creating it in code, one the layout
 * inflater calls with XML attributes.
 */
package it.ap.baseproject.media.zoom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view the zoom animations act upon.
 */
public class GestureImageView extends ImageView {

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
