/*
 * Shows a list of GalleryItem objects in a view pager, creating a new GalleryFragment each time a
 * position is requested and keeping a reference to the newest one. Each fragment keeps its item in
 * a field and in its argument bundle. onCreateView inflates the layout and finds the ImageView.
 * onActivityCreated then fills that view from a drawable resource when the item has one, or
 * otherwise passes the item's src to ImageLoader.
 */
package it.ap.baseproject.adapters;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import it.ap.baseproject.R;
import it.ap.baseproject.beans.GalleryItem;
import it.ap.baseproject.media.ImageLoader;

import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {
	
	/**
	 * Holds only the fragment most recently built by getItem, which need not be the page currently
	 * shown.
	 */
	private GalleryFragment lastFragment;
	private List<GalleryItem> list;


	public GalleryPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public GalleryPagerAdapter(FragmentManager fm, List<GalleryItem> list) {
		super(fm);
		this.list=list;
	}

	@Override
	public Fragment getItem(int position) {		
		GalleryItem item=list.get(position);
		lastFragment=new GalleryFragment().setItem(item);
		return lastFragment;
	}

	@Override
	public int getCount() {
		// Needs the list constructor; the FragmentManager-only constructor leaves list null.
		return list.size();
	}


	
	public static class GalleryFragment extends Fragment {
		private ImageLoader il;
		private GalleryItem item;
		private BitmapDrawable drawable;
		private ImageView image;
		
		/**
		 * Must be called before the fragment is attached, since it calls setArguments; returns
		 * this so it can be chained after the constructor.
		 */
		public GalleryFragment setItem(GalleryItem item) {
			this.item=item;
			Bundle args=new Bundle();
			args.putSerializable("item", item);
			setArguments(args);
			return this;
		}
		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// Read before this method sets any image, so it holds whatever drawable the inflated
			// layout supplied, possibly null.
			drawable=(BitmapDrawable)image.getDrawable();
			System.out.println("onActivityCreated");
			// A fragment the framework recreated has its item only in its arguments.
			if (item==null)
				item=(GalleryItem)getArguments().getSerializable("item");
			// A positive resource id wins; res of 0, the int default, falls back to loading
			// item.getSrc() through the loader.
			if (item.getRes()>0)
				image.setImageResource(item.getRes());
			else
				il.DisplayImage(item.getSrc(),image);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Created once per fragment instance and reused if the view is inflated again.
			if (il==null)
				il=new ImageLoader(getActivity());
			ViewGroup view=(ViewGroup) inflater.inflate(R.layout.gallery_image,container, false);
			image=(ImageView)view.findViewById(R.id.gallery_detail_image);
			return view;
		}
		
		public BitmapDrawable getDrawable() {
			return drawable;
		}
		
		public ImageView getImage() {
			return image;
		}
	}

}
