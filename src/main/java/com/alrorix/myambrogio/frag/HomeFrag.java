/*
 * Shows the home grid of family tiles built by HomeAdapter. Tapping a tile with a positive id sets
 * that family on the calendar and list pages, taken from the pager adapter at positions 1 and 2,
 * and switches the pager to the calendar. A tile with id -1 opens AmiciAct. The context must be
 * the HomeAct, because it is cast to reach the share adapter, settings, pager and pages.
 */
package com.alrorix.myambrogio.frag;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alrorix.myambrogio.AmiciAct;
import com.alrorix.myambrogio.HomeAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.adapter.HomeAdapter;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.media.ImageLoader;

public class HomeFrag extends Fragment {

    /**
     * Kept so onResume can swap in a fresh adapter; null until onCreateView.
     */
    private GridView grid;
    private HomeAdapter adapter;
    private Context context;
    private ViewPager pager;
    private ImageLoader imageLoader;

    public HomeFrag setPager(ViewPager pager) {
        this.pager = pager;

        return this;
    }

    public HomeFrag setContext(Context context) {
        this.context = context;

        return this;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (grid != null) {
            // A new HomeAdapter on each resume rebuilds the tiles; the adapter field keeps the one
            // from onCreateView.
            grid.setAdapter(new HomeAdapter(context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getActivity());
        }

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.home_frag, container, false);

        adapter = new HomeAdapter(context);

        grid = (GridView) view.findViewById(R.id.gridView1);
        grid.setAdapter(adapter);
        grid.setCacheColorHint(Color.TRANSPARENT);

        ((TextView) view.findViewById(R.id.page_title)).setText(R.string.app_name);
        ((HomeAct) context).getSocialAdapter().enable(App.addShare(view, null, context));
        // Wires the settings control with the settings object held by the HomeAct.
        App.addSettings(view, ((HomeAct) context).getSettings(), context);
        App.overrideFonts(context, view);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HomeAct act = (HomeAct) context;
                // Pages 1 and 2 of the pager must be the CalendarFrag and ListFrag, or these casts
                // fail; page 1 is also the one shown below.
                CalendarFrag cal = (CalendarFrag) act.getAdapter().getItem(1);
                ListFrag list = (ListFrag) act.getAdapter().getItem(2);
                // The tile comes from the adapter shown, which onResume replaces.
                Family fam = (Family) parent.getItemAtPosition(position);

                // Positive ids are categories and -1 is the friends tile; any other id, such as 0,
                // does nothing.
                if (fam.getIdInt() > 0) {
                    cal.setCategory(fam);
                    list.setCategory(fam);
                    act.getPager().setCurrentItem(1);
                } else if (fam.getIdInt() == -1) {
                    startActivity(new Intent(context, AmiciAct.class));
                }
            }
        });

        return view;
    }
}
