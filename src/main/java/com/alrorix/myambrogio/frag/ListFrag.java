/*
 * Lists every event of one category, loaded with DbAdapter.getEventsForList and shown through
 * EventsAdapter. The list is rebuilt when the category changes and on every resume, so changes
 * saved in EventAct show up. Unlike the calendar page, each load opens and closes its own
 * DbAdapter instead of holding one. The home control finishes the HomeAct, and the plus control
 * creates an event in the current category. setContext must run before onCreateView.
 */
package com.alrorix.myambrogio.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.EventAct;
import com.alrorix.myambrogio.HomeAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.adapter.EventsAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.media.ImageLoader;

import java.util.List;

public class ListFrag extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Null until onCreateView; setCategory and findViewById check it.
     */
    private ViewGroup view;
    private ListView list;
    private HomeAct context;
    private ViewPager pager;
    private ImageLoader imageLoader;
    /**
     * Filter passed to getEventsForList and to new events; it may be set before the view exists.
     */
    private Family category;

    public ListFrag setPager(ViewPager pager) {
        this.pager = pager;

        return this;
    }

    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    /**
     * Uses the same title rule as the calendar page: the family name when it is filterable,
     * otherwise the generic calendar title.
     */
    public ListFrag setCategory(Family family) {
        this.category = family;

        if (view != null) {
            if (App.isFilterable(family)) {
                ((TextView) findViewById(R.id.page_title)).setText(family.getName());
            } else {
                ((TextView) findViewById(R.id.page_title)).setText(R.string.title_calendar);
            }

            // Reloads the list under the new category.
            list.setAdapter(new EventsAdapter(context, R.layout.row_event, getEvents()));
        }

        return this;
    }

    public ListFrag setContext(HomeAct context) {
        this.context = context;

        return this;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on each resume, so events added or edited elsewhere appear.
        list.setAdapter(new EventsAdapter(context, R.layout.row_event, getEvents()));
    }

    private void addNew() {
        App.newEvent(context, category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getActivity());
        }

        this.view = (ViewGroup) inflater.inflate(R.layout.list_frag, container, false);

        list = (ListView) view.findViewById(R.id.listView1);
        list.setOnItemClickListener(this);

        App.addHome(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the HomeAct closes the activity that holds all the pages.
                context.finish();
            }
        }, context);

        App.addPlus(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNew();
            }
        }, context);

        // Applies a category set before the view existed; the list must already be found.
        setCategory(category);

        return view;
    }

    /**
     * Each call opens a new DbAdapter and closes it before returning, so no connection stays open
     * between loads.
     */
    private List<Event> getEvents() {
        DbAdapter db = new DbAdapter(context);
        db.open();

        List<Event> res = db.getEventsForList(category);

        db.close();

        return res;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are the Events from getEvents, sent whole to EventAct as the "event" extra.
        Event event = (Event) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, EventAct.class);
        intent.putExtra("event", event);
        startActivity(intent);
    }
}
