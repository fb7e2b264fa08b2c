/*
 * Shows one event's details as labelled rows and lets the user edit, delete or share it, or open
 * its linked company. onCreate opens the database and inflater, then ready() takes the event from
 * the intent extras and rebuilds the whole screen. onResume then reloads the event from the
 * database by id and calls ready() again, so changes saved in EditEventAct appear on return. Rows
 * are added by addRow() into contentLayout. MyListener handles the company row, either fetching
 * the company from the server or taking it from the favorites.
 */
package com.alrorix.myambrogio;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.adapter.HomePagerAdapter;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.viewpagerindicator.PageIndicator;

import java.util.List;

import org.jdom2.Document;

public class EventAct extends CommonAct {
	protected Event event;
	protected HomePagerAdapter adapter;
	protected ViewPager pager;
	protected PageIndicator indicator;
	protected LayoutInflater inflater;
	protected LinearLayout contentLayout;

	@Override
	protected void onResume() {
		super.onResume();
		// Needs event to be set already; the ready() call in onCreate takes care of that from the
		// extras before the first resume.
		event = db.getEvent(event.getId());
		ready();
	}

	public void _doDelete(View v) {
		// Asks for confirmation first; only the "yes" button runs the delete, and the activity
		// closes only after a successful delete and the user dismissing the alert.
		confirm(getString(R.string.warning), getString(R.string.delete_msg), getString(R.string.yes_delete), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The event's own onDelete runs with this activity before its row is
						// removed, whether or not the database delete then succeeds.
						event.onDelete(EventAct.this);
						if (db.deleteEvent(event)) {
							alert(getString(R.string.alert_title), getString(R.string.alert_deleted), getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
						}
						else
							alert(getString(R.string.error), getString(R.string.alert_not_deleted), getString(R.string.ok), null);
					}
				}, null);
	}

	@Override
	public String getShareMessage() {
		return "#" + event.getName() + " " + App.formatDatetime(event.getTime()) + " - by #MyAmbrogio http://www.planner.example/";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The database must be open before ready(), which reads the event from it when the extras
		// carry an "id".
		db = new DbAdapter(this);
		db.open();
		inflater = LayoutInflater.from(this);

		ready();
	}

	private void ready() {
		// Each call sets a fresh layout, so rows added on an earlier pass are dropped and are
		// never duplicated when onResume rebuilds the screen.
		setContentView(R.layout.detail_event);
		setPageTitle(getString(R.string.title_detail));

		ImageView share = (ImageView) findViewById(R.id.share);
		socialAdapter.enable(share);

		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		App.addBack(getWindow().getDecorView().findViewById(android.R.id.content), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, this);

		App.addText(getWindow().getDecorView().findViewById(android.R.id.content), R.string.edit, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(EventAct.this, EditEventAct.class);
				i.putExtra("item", event);
				startActivity(i);
			}
		}, this);

		// Extras are read only on the first pass; later passes keep the event reloaded by
		// onResume. An "id" extra takes precedence over a serialized "event".
		if (event == null) {
			if (hasExtra("id"))
				event = db.getEvent(getIntent().getExtras().getInt("id"));
			else if (hasExtra("event"))
				event = (Event) getIntent().getExtras().getSerializable("event");
		}

		TextView name = (TextView) findViewById(R.id.name);
		name.setText(event.getName());

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		// A category is shown only under a macrocategory; with both ids above zero the row reads
		// "macro/category", otherwise it holds the macrocategory alone.
		if (event.getMacrocategoriaId() > 0) {
			if (event.getCategoriaId() > 0)
				addRow(getString(R.string.label_macro) + "/" + getString(R.string.label_cat), event.getMacrocategoria() + "/" + event.getCategoria());
			else
				addRow(getString(R.string.label_macro), event.getMacrocategoria());
		}

		// Every space becomes " | <time label> ", so a text like "D T" turns into "D | <time
		// label> T".
		String when = event.getFormattedDateLong().replace(" ", " | " + getString(R.string.label_time) + " ");

		String until = event.getFormattedEndDateLong().replace(" ", " | " + getString(R.string.label_time) + " ");
		Selectable selectable = App.getDurations(this).search("id", event.getDurata() + "");
		addRow(getString(R.string.label_when), when);
		// The end row is skipped when there is no end text or when it matches the start text.
		if (!until.equals("") && !until.equals(when)) {
			addRow(getString(R.string.label_until), until);
		}

		Selectable alert = App.getAlerts(this).search("id", event.getAlert() + "");
		if (alert != null) {
			addRow(getString(R.string.label_alert), alert.getText());
		}

		Selectable rec = App.getRecurrences(this).search("id", event.getRicorrenza() + "");
		if (rec != null) {
			String recText = rec.getText();
			// The recurrence end is appended only when it falls after the event's start date.
			if (event.getFineRicorrenza() != null && event.getFineRicorrenza().after(event.getDate()))
				recText += " | " + getString(R.string.until) + " " + App.formatDate(event.getFineRicorrenza());
			addRow(getString(R.string.label_recurrence), recText);
		}

		if (event.getLuogo().length() > 0)
			addRow(getString(R.string.label_where), event.getLuogo());

		// Only the company row gets a go button, wired to a listener that carries this event.
		if (event.getAzienda() != null && event.getAzienda().length() > 0) {
			MyListener listener = new MyListener();
			listener.event = event;
			addRow(getString(R.string.label_company), event.getAzienda(), listener);
		}

		if (event.getNote().length() > 0)
			addRow(getString(R.string.label_notes), event.getNote());

		App.overrideFonts(this, contentLayout);
	}

	public class MyListener implements View.OnClickListener {
		public Event event;

		/**
		 * Called by name from the task started in onClick, so the name must stay in step with that
		 * string. A null document or an empty list does nothing; otherwise only the first company
		 * is opened.
		 */
		public void onLoadAzienda(Document doc) {
			if (doc != null) {
				List<Azienda> list = (List<Azienda>) ConfigHelper.getBeanArray(doc.getRootElement(), Azienda.class, EventAct.this);
				if (list.size() > 0) {
					Intent i = new Intent(EventAct.this, AziendaAct.class);
					i.putExtra("item", list.get(0));
					startActivity(i);
				}
			}
		}

		@Override
		public void onClick(View v) {
			// type "1": company loaded from the server, type "2": company among the favorites
			if (event.getAziendaType().equals("1")) {
				// Async POST with language, current position and company id, shown behind a
				// loading dialog; the reply goes to onLoadAzienda on this listener.
				new PostXmlTask(App.Config.URL_COMPANIES).addParam("ln", AndroidUtils.getLanguage()).addParam("lat", App.getLat() + "")
						.addParam("lon", App.getLon() + "").addParam("id", event.getAziendaId()).setVerbose(App.DEBUG).setAsync(true)
						.setMask(new DialogMask(EventAct.this, getString(R.string.loading))).execute(this, "onLoadAzienda");
			}
			else if (event.getAziendaType().equals("2")) {
				// The stored company id is a string, so it is converted to int to match the
				// favorites' "id".
				Azienda a = App.getFavorites(EventAct.this).search("id", NumberUtils.toInt(event.getAziendaId()));
				Intent i = new Intent(EventAct.this, AziendaAct.class);
				i.putExtra("item", a);
				startActivity(i);
			}
			else
				System.out.println("Niente");
		}
	}

	private void addRow(String label, String value) {
		addRow(label, value, null);
	}

	/**
	 * Each row is inflated without a parent; the go button is hidden when there is no listener and
	 * shown and wired when there is one.
	 */
	private void addRow(String label, String value, View.OnClickListener listener) {
		LinearLayout v = (LinearLayout) inflater.inflate(R.layout.row_detail_event, null, false);
		((TextView) v.findViewById(R.id.detail_label)).setText(label);
		((TextView) v.findViewById(R.id.detail_value)).setText(value);
		App.visible(v.findViewById(R.id.btn_row_go), listener != null);
		if (listener != null)
			v.findViewById(R.id.btn_row_go).setOnClickListener(listener);
		contentLayout.addView(v);
	}
}
