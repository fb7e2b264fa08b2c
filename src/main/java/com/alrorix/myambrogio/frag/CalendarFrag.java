/*
 * Shows a month grid of events for one category, with the events of the chosen day listed below
 * it. The grid's CalendarAdapter calls back into hasMarker, and hasMarker reads the db field
 * opened in onCreateView. The displayed month lives only in the adapter. Month navigation and
 * onResume replace the adapter, reading the month and year back from the old one. setContext must
 * run before onCreateView, because the context builds the DbAdapter and both adapters. The
 * chainable setters can run before the view exists; the category is then applied once onCreateView
 * finishes.
 */
package com.alrorix.myambrogio.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.EventAct;
import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.adapter.EventsAdapter;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.calendar.CalendarAdapter;
import it.ap.baseproject.calendar.CalendarController;
import it.ap.baseproject.media.ImageLoader;
import it.ap.baseproject.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarFrag extends Fragment implements CalendarController, AdapterView.OnItemClickListener {

    /**
     * Root of the inflated layout; null until onCreateView, which is why setCategory and
     * findViewById check it.
     */
    private ViewGroup view;

    private GridView grid;
    private Context context;
    private ViewPager pager;
    private ImageLoader imageLoader;
    private DbAdapter db;
    private CalendarAdapter gridAdapter;
    /**
     * Day last passed to openDate, reopened by onResume so the list below the grid is reloaded
     * after a pause.
     */
    private Date lastDate;
    private EventsAdapter listAdapter;
    private ListView list;
    /**
     * Filter used for both the grid markers and the day list; setCategory replaces it.
     */
    private Family category;

    /**
     * Returns this so the setters can be chained when the page is built.
     */
    public CalendarFrag setPager(ViewPager pager) {
        this.pager = pager;

        return this;
    }

    /**
     * Stores the filter and, once the view exists, shows the family name as the title when
     * App.isFilterable accepts it, otherwise the generic calendar title.
     */
    public CalendarFrag setCategory(Family family) {
        this.category = family;

        // Before onCreateView only the field changes; onCreateView applies it later through
        // setCategory(this.category).
        if (view != null) {
            if (App.isFilterable(family)) {
                ((TextView) findViewById(R.id.page_title)).setText(family.getName());
            } else {
                ((TextView) findViewById(R.id.page_title)).setText(R.string.title_calendar);
            }

            // Redrawing the grid makes hasMarker run again under the new category.
            gridAdapter.notifyDataSetChanged();
        }

        return this;
    }

    public CalendarFrag setContext(Context context) {
        this.context = context;

        return this;
    }

    /**
     * Gives null instead of throwing when asked before the view is inflated.
     */
    public View findViewById(int id) {
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes the adapter opened by the latest onCreateView.
        db.close();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the EventsAdapter built in openDate, so each item is an Event, passed
        // whole to EventAct as the "event" extra.
        Event event = (Event) parent.getItemAtPosition(position);
        Intent intent = new Intent(context, EventAct.class);
        intent.putExtra("event", event);
        startActivity(intent);
    }

    private void addNew() {
        // Delegates to App.newEvent with the current category.
        App.newEvent(context, category);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume so markers pick up events saved elsewhere; the grid stays on the
        // month shown, which the title names.
        gridAdapter = new CalendarAdapter(context, this, gridAdapter.getMonth(), gridAdapter.getYear());
        grid.setAdapter(gridAdapter);

        // Reloads the last opened day, so edits made in EventAct appear in the list after
        // returning.
        openDate(lastDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be opened first: setCategory at the end of this method redraws the grid, which
        // queries db through hasMarker. The adapter of an earlier view is closed.
        if (db != null)
            db.close();
        db = new DbAdapter(context);
        db.open();

        // attachToRoot is false because the fragment's container adds the returned view itself.
        view = (ViewGroup) inflater.inflate(R.layout.calendar_frag, container, false);

        // App.addPlus wires the plus control, which creates an event under the current category.
        App.addPlus(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNew();
            }
        }, context);

        grid = (GridView) view.findViewById(R.id.gridView1);
        list = (ListView) view.findViewById(R.id.listView1);
        list.setOnItemClickListener(this);

        // Later code reads month and year back from the adapter, so the values passed here decide
        // the first month shown.
        gridAdapter = new CalendarAdapter(context, this, -1, -1);
        grid.setAdapter(gridAdapter);

        view.findViewById(R.id.prev_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _prevMonthClick(v);
            }
        });
        view.findViewById(R.id.next_month).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _nextMonthClick(v);
            }
        });

        // Must follow the adapter creation, since setCategory calls
        // gridAdapter.notifyDataSetChanged.
        setCategory(this.category);
        App.overrideFonts(context, view);
        updateTitle();

        return view;
    }

    /**
     * Formats the adapter's date as the full month name and year in the default locale, then
     * capitalizes each word, so lowercase month names from some locales show capitalized.
     */
    public void updateTitle() {
        TextView title = (TextView) findViewById(R.id.current_month);
        SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM yyyy");
        title.setText(StringUtils.capitalizeAll(sdf.format(gridAdapter.getDate())));

    }

    /**
     * Months are 0-based as in Calendar; from m=11 the step gives 12, which wraps to 0 and adds
     * one to the year.
     */
    public void _nextMonthClick(View v) {
        int m = gridAdapter.getMonth();
        int y = gridAdapter.getYear();

        m = m + 1;

        if (m > 11)
        {
            m = m - 12;
            y = y + 1;
        }

        // A new adapter is built rather than changing the old one, because the adapter is where
        // the month is held.
        gridAdapter = new CalendarAdapter(context, this, m, y);
        grid.setAdapter(gridAdapter);

        updateTitle();
    }

    /**
     * From m=0 the step gives -1, which wraps to 11 and takes one from the year.
     */
    public void _prevMonthClick(View v) {
        int m = gridAdapter.getMonth();
        int y = gridAdapter.getYear();

        m = m - 1;

        if (m < 0)
        {
            m = m + 12;
            y = y - 1;
        }

        gridAdapter = new CalendarAdapter(context, this, m, y);
        grid.setAdapter(gridAdapter);

        updateTitle();
    }

    @Override
    public boolean hasMarker(Date date) {
        ArrayList<Event> res = db.getEvents(date, category);

        return res.size() > 0;
    }

    @Override
    public void openDate(Date date) {
        // Remembered so onResume can reopen the same day.
        this.lastDate = date;

        listAdapter = new EventsAdapter(context, R.layout.row_event, db.getEvents(date, category));
        list.setAdapter(listAdapter);
        // Hiding then re-showing both views leaves them visible, but the round trip requests a
        // fresh layout of list and grid.
        list.setVisibility(View.GONE);
        grid.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        grid.setVisibility(View.VISIBLE);
    }


}
