/*
 * Draws a centred row of page dots for a ViewPager, sized from the screen density, and follows the
 * selected page by registering itself as the pager's page-change listener. setViewPager has to
 * come first: getCount reads a missing pager or adapter as zero pages, but setCurrentItem needs a
 * bound pager. Selection changes update current and redraw. A change in the page count only shows
 * after setViewPager or notifyDataSetChanged asks for a new measure.
 */
package it.ap.baseproject.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle per page of the bound ViewPager, the current page's filled and the others outlined.
 * Page changes reach it as the pager's listener and are forwarded to the one set here.
 */
public class CirclePageIndicator extends View implements PageIndicator {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Radius is 4 dp in pixels. At density 2 it is 8 px, which gives a 24 px slot per dot and
		// a stroke of about 2.7 px.
		radius = 4 * context.getResources().getDisplayMetrics().density;
		paint.setColor(0xFF808080);
		paint.setStrokeWidth(radius / 3);
	}

	private int getCount() {
		return (pager == null || pager.getAdapter() == null) ? 0 : pager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot gets a slot three radii wide, so five pages at radius 8 ask for 120 px plus
		// padding; resolveSize lets the parent's spec cap or replace that.
		int w = (int) (getCount() * 3 * radius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (3 * radius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		float step = 3 * radius;
		// x is the first dot's centre, chosen so the row sits in the middle. With width 120, five
		// dots and step 24 it is (120 - 96) / 2 = 12, and the centres fall at 12, 36, 60, 84 and
		// 108.
		float x = (getWidth() - (count - 1) * step) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		pager = view;
		// Replaces whatever listener the pager had, so other code must use setOnPageChangeListener
		// here to keep getting page events.
		pager.setOnPageChangeListener(this);
		current = pager.getCurrentItem();
		// The new pager may have a different page count, so the width is measured again as well as
		// redrawn.
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
		current = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// Updated before forwarding, so the listener sees the indicator already on the new page.
		current = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
