package it.ap.baseproject.viewpagerindicator;

/**
 * Implemented by adapters that give each page an icon resource.
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at <code>index</code>.
	 */
	int getIconResId(int index);

	/**
	 * Return the number of views available.
	 */
	int getCount();
}
