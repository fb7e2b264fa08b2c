/*
 * Runs the form for creating or editing one calendar event. onCreate picks the event (loaded by
 * database id, taken from a serialized extra, or new), applies prefill extras and, for new events,
 * defaults from settings. fill then copies it into the form, where each field keeps display text
 * in one view and its value on a companion container view. Families come from a server request;
 * choosing a family loads its categories, and choosing a category loads its subcategories, each
 * step clearing the fields below it. save reads the form back into a new Event, validates it,
 * warns on a same-time clash, stores it on a background task, then schedules its alarm and closes.
 */
package com.alrorix.myambrogio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorix.myambrogio.adapter.HomePagerAdapter;
import it.ap.baseproject.adapters.SelectableAdapter;
import com.alrorix.myambrogio.bean.Category;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.settings.CalendarSettingsAct;

import it.ap.baseproject.BaseAct;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.Command;
import it.ap.baseproject.task.GenericTask;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.ReflectUtils;
import it.ap.baseproject.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jdom2.Document;

public class EditEventAct extends CommonAct {

	/**
	 * Request codes for startActivityForResult. onActivityResult uses them to tell company picks
	 * (1 to 3) from people picks (4 and 5), and a company pick's code is also kept as aziendaType.
	 */
	protected static int CODE_PROF_AZIENDE = 1;
	protected static int CODE_PROF_FAVORITES = 2;
	protected static int CODE_PROF_CONTACTS = 3;
	protected static int CODE_FRIEND_CONTACTS = 4;
	protected static int CODE_FRIEND_FRIENDS = 5;
	protected HomePagerAdapter adapter;
	protected PageIndicator indicator;
	protected ViewPager pager;
	/**
	 * Event being edited; onCreate makes sure it is never null. readEvent takes its id, duration,
	 * calendar id and stored flag from it, and _save uses its id to decide whether the record is
	 * new.
	 */
	protected Event event;
	/**
	 * Families from the server. It stays null until _onLoadFamilies runs, in which case readEvent
	 * builds it from App.getFamilies instead.
	 */
	protected SearchList<Family> macroList;
	/**
	 * Null until the first category response arrives; _onLoadCategories uses that null to detect
	 * its first load.
	 */
	protected SearchList<Category> cateList;
	/**
	 * Null until the first subcategory response arrives; _onLoadSubcategories uses that null the
	 * same way.
	 */
	protected SearchList<Selectable> subList;
	/**
	 * Kind of company chosen: copied from the event in fill, and replaced by the request code of
	 * the selector that returned a company.
	 */
	protected String aziendaType;
	/**
	 * People attached to the event, shown in the ppl field through fillPpl.
	 */
	protected SearchList<Selectable> ppl;

	/**
	 * Shows one person by name, several as a count followed by the "selected" string (three people
	 * give "3 " plus that string), and an empty string for none.
	 */
	private void fillPpl() {
		String ppls = "";
		if (ppl.size() == 1) {
			ppls = ppl.get(0).getName();
		} else if (ppl.size() > 1) {
			ppls = ppl.size() + " " + getString(R.string.selected);
		}
		setStringValue(R.id.ppl, ppls);
	}

	/**
	 * Copies the event into the form. Each field gets both its visible text and its value on the
	 * companion container, because readEvent reads ids and dates back from the container values.
	 */
	private void fill() {
		ppl = event.getPersone();
		fillPpl();
		aziendaType = event.getAziendaType();
		setStringValue(R.id.macrocategory_field_container, event
				.getMacrocategoriaId() + "");
		setStringValue(R.id.macrocategory, event.getMacrocategoria());
		setStringValue(R.id.company, event.getAzienda());
		setStringValue(R.id.company_field_cointainer, event.getAziendaId());
		if (event.getCategoria() != null) {
			setStringValue(R.id.category, event.getCategoria() + "");
		}
		setStringValue(R.id.category_field_cointainer, event.getCategoriaId()
				+ "");
		setStringValue(R.id.subcategory_field_cointainer, event
				.getSottocategoriaId() + "");
		if (event.getSottocategoria() != null) {
			setStringValue(R.id.subcategory, event.getSottocategoria());
		}
		setStringValue(R.id.title, event.getName());
		// With a family already set, onChangeFamily shows or hides the family-specific controls
		// and starts loading its categories. It also blanks the category and subcategory fields
		// set just above; for saved events, _onLoadCategories and _onLoadSubcategories restore
		// them on their first load.
		if (event.getMacrocategoriaId() > 0) {
			Family obj = new Family().setId(event.getMacrocategoriaId())
					.setName(event.getMacrocategoria());
			onChangeFamily(obj);
		}
		setDateValue(R.id.when_field_cointainer, event.getDate());
		if (event.getDate() != null) {
			setStringValue(R.id.when, App.formatDatetime(event.getDate()));
		}
		setDateValue(R.id.end_field_cointainer, event.getEndDate());
		if (event.getEndDate() != null) {
			setStringValue(R.id.end, App.formatDatetime(event.getEndDate()));
		}
		setDateValue(R.id.recurrence_end_field_container, event.getFineRicorrenza());
		if (event.getFineRicorrenza() != null) {
			setStringValue(R.id.recurrence_end, App.formatDatetime(event.getFineRicorrenza()));
		}
		setStringValue(R.id.where, event.getLuogo());
		setStringValue(R.id.ppl_field_cointainer, event.getPersona());
		setStringValue(R.id.note, event.getNote());
		// Alert and recurrence are stored as numbers and looked up in the option lists by their
		// string form; a field stays unset when no option matches.
		Selectable alert = App.getAlerts(this).search("id",
				event.getAlert() + "");
		if (alert != null) {
			setStringValue(R.id.alert_field_cointainer, alert.getId());
			setStringValue(R.id.alert, alert.getText());
		}
		Selectable rec = App.getRecurrences(this).search("id",
				event.getRicorrenza() + "");
		if (rec != null) {
			setStringValue(R.id.recurrence_field_cointainer, rec.getId());
			setStringValue(R.id.recurrence, rec.getText());
		}
		Selectable duration = App.getDurations(this).search("id", event.getDurata() + "");
	}

	/**
	 * Click handler named in the layout; it replaces the people list with a new empty one, then
	 * refreshes the label.
	 */
	public void _clearPpl(View v) {
		this.ppl = new SearchList<Selectable>();
		fillPpl();
	}

	/**
	 * Validates the form contents first; an invalid event only shows the error set by validate.
	 */
	private void save() {
		final Event e = readEvent();
		if (e.validate(this)) {
			// Loads the events on the new event's date and compares them by hour and minute only.
			// The strings are built without zero padding (9:05 becomes "9:5"), which is consistent
			// on both sides of the comparison.
			List<Event> todayEvents = db.getEvents(e.getDate());
			Calendar c = Calendar.getInstance();
			c.setTime(e.getDate());
			boolean present = false;
			String time = c.get(Calendar.HOUR_OF_DAY) + ":"
					+ c.get(Calendar.MINUTE);
			// warn when another event is already scheduled at the same time
			for (Event ee : todayEvents) {
				c.setTime(ee.getDate());
				String eTime = c.get(Calendar.HOUR_OF_DAY) + ":"
						+ c.get(Calendar.MINUTE);
				if (eTime.equals(time)) {
					// Skips the event being edited, so re-saving an event at its own time does not
					// raise the warning.
					if (ee.getId() != e.getId()) {
						present = true;
					}
				}
			}
			// On a clash the user can still save with OK; cancel leaves the form open.
			if (present) {
				confirm(getString(R.string.warning),
						getString(R.string.warning_event_same_time),
						getString(R.string.ok), getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								_save(e);
							}
						}, null);
			} else {
				_save(e);
			}
		} else {
			alert(getString(R.string.warning), e.getError());
		}
	}

	/**
	 * Shows a loading mask and saves on a background task. The callback then schedules the alarm,
	 * removes the mask and closes the activity.
	 */
	private void _save(final Event e) {
		final DialogMask mask = new DialogMask(this,
				getString(R.string.loading));
		mask.start(null);
		new GenericTask<Boolean>().setCommand(new Command<Boolean>() {
			@Override
			public Boolean execute() {
				// The third argument marks the record as new when the loaded event had id 0.
				e.save(EditEventAct.this, db, EditEventAct.this.event.getId() == 0);
				return true;
			}
		}).setAsync(true).setCallback(new TaskCallback<Boolean>() {

			@Override
			public void callback(Boolean o) {
				e.scheduleAlarm(EditEventAct.this);
				mask.end();
				finish();
			}
		}).execute();
	}

	/**
	 * Builds a new Event from the form's current values instead of changing the stored event
	 * object. Ids and dates come from the container views, labels come from the text views, and
	 * numeric ids are parsed from their strings with NumberUtils.toInt.
	 */
	private Event readEvent() {
		String macro = getStringValue(R.id.macrocategory_field_container);
		String cate = getStringValue(R.id.category_field_cointainer);
		String sub = getStringValue(R.id.subcategory_field_cointainer);
		String title = getStringValue(R.id.title);
		Date when = getDateValue(R.id.when_field_cointainer);
		Date end = getDateValue(R.id.end_field_cointainer);
		Date end_rec = getDateValue(R.id.recurrence_end_field_container);
		String company = getStringValue(R.id.company_field_cointainer);
		String companyName = getStringValue(R.id.company);
		String where = getStringValue(R.id.where);
		String alert = getStringValue(R.id.alert_field_cointainer);
		String recurr = getStringValue(R.id.recurrence_field_cointainer);
		String note = getStringValue(R.id.note);
		Category catBean;
		// The category list may not have loaded yet; in that case the track falls back to the
		// family.
		if (cateList == null) {
			catBean = null;
		} else {
			catBean = cateList.search("id", cate);
		}
		// If the server family list has not arrived, builds one from App.getFamilies so the family
		// lookup below still has a list to search.
		if (macroList == null) {
			macroList = new SearchList<Family>();
			SearchList<Selectable> nmacroList = App.getFamilies(this);
			for (Selectable s : nmacroList) {
				macroList.add((Family) s);
			}
		}
		Family famBean = macroList.search("id", macro);
		Event e = new Event();
		// Carries over the calendar id and stored flag, which the form does not show.
		if(event != null) {
			e.setGoogleCalendarId(event.getGoogleCalendarId());
			e.setStored(event.getStored());
		}
		e.setPersone(ppl)
				.setId(event.getId())
				.setMacrocategoriaId(NumberUtils.toInt(macro))
				.setCategoriaId(NumberUtils.toInt(cate))
				.setSottocategoriaId(NumberUtils.toInt(sub))
				.setName(title).setAziendaType(aziendaType)
				.setAzienda(companyName).setAziendaId(company).setDate(when)
				.setLuogo(where).setAlert(NumberUtils.toInt(alert)).setNote(note).setDurata(event.getDurata())
				.setMacrocategoria(getStringValue(R.id.macrocategory))
				.setCategoria(getStringValue(R.id.category))
				.setSottocategoria(getStringValue(R.id.subcategory))
				.setRicorrenza(NumberUtils.toInt(recurr))
				.setFineRicorrenza(end_rec)
				.setEndDate(end);
		// The track comes from the category when it is found, otherwise from the family, otherwise
		// it stays unset.
		if (catBean != null) {
			e.setTrack(catBean.getTrack());
		} else if (famBean != null) {
			e.setTrack(famBean.getTrack());
		}
		return e;
	}

	/**
	 * Both list buttons open ListaMainAct, passing the current unsaved form contents as the event
	 * extra.
	 */
	public void _selectListaSpesa(View v) {
		Intent i = new Intent(this, ListaMainAct.class);
		i.putExtra("event", readEvent());
		startActivity(i);
	}

	public void _selectListaViaggi(View v) {
		Intent i = new Intent(this, ListaMainAct.class);
		i.putExtra("event", readEvent());
		startActivity(i);
	}

	/**
	 * Loads or creates the event, applies prefill extras and fills the views. It then wires the
	 * header buttons, the family request, the selector dialogs, and the option and date pickers.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_event);
		View root = getWindow().getDecorView().findViewById(
				android.R.id.content);
		App.overrideFonts(this, root);
		db.deletePendingItems();
		// An id extra loads the event from the database and takes precedence over a serialized
		// item extra. If neither yields an event, a blank one is used.
		if (hasExtra("id")) {
			event = db.getEvent(getIntent().getExtras().getInt("id"));
		} else if (hasExtra("item")) {
			event = (Event) getIntent().getExtras().getSerializable("item");
		}
		if (event == null) {
			event = new Event();
		}
		// Prefill extras override the loaded values. A macrocategoria_id also calls onChangeFamily
		// at once, using the local family list.
		if (hasExtra("macrocategoria_id")) {
			event.setMacrocategoriaId(NumberUtils.toInt(getIntent().getExtras()
					.get("macrocategoria_id")));
			onChangeFamily(App.getFamilies(this).search("id",
					event.getMacrocategoriaId() + ""));
		}
		if (hasExtra("macrocategoria_name")) {
			event.setMacrocategoria(getIntent().getExtras().getString("macrocategoria_name"));
		}
		if (hasExtra("azienda_id")) {
			event.setAziendaId(getIntent().getExtras().getInt("azienda_id") + "");
		}
		if (hasExtra("address")) {
			event.setLuogo(getIntent().getExtras().getString("address"));
		}
		if (hasExtra("azienda_name")) {
			event.setAzienda(getIntent().getExtras().getString("azienda_name"));
		}
		if (hasExtra("azienda_type")) {
			event.setAziendaType(getIntent().getExtras().getString("azienda_type"));
		}
		// Only new events (id 0) get alert, recurrence and duration defaults from the calendar
		// settings, falling back to 1, 1 and 0.
		if (event.getId() == 0) {
			event.setAlert(App.getSettingInt(this, CalendarSettingsAct.class,
					"alert", 1));
			event.setRicorrenza(App.getSettingInt(this, CalendarSettingsAct.class,
					"recurrence", 1));
			event.setDurata(App.getSettingInt(this, CalendarSettingsAct.class,
					"duration", 0));
			setPageTitle(getString(R.string.title_add_new));
		} else {
			setPageTitle(getString(R.string.title_edit));
		}
		fill();

		// Back asks for confirmation because leaving discards unsaved changes; only OK finishes
		// the activity.
		App.addBack(root, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				};
				confirm(getString(R.string.warning),
						getString(R.string.not_saved),
						getString(R.string.ok), getString(R.string.cancel), ok,
						null);
			}
		}, this);
		App.addText(root, R.string.save, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		}, this);

		// Families load asynchronously. _onLoadFamilies is passed to PostXmlTask by name as a
		// string, so renaming that method breaks the callback.
		new PostXmlTask(App.Config.URL_FAMILIES)
				.addParam("ln", AndroidUtils.getLanguage())
				.setVerbose(App.DEBUG).setAsync(true)
				.setMask(new DialogMask(this, getString(R.string.loading)))
				.execute(this, "_onLoadFamilies");
		// The company field opens a dialog of three selectors. The chosen entry's class name is
		// resolved to an activity class and started for a result with its request code, and the
		// reply lands in onActivityResult.
		findViewById(R.id.company_field_cointainer).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(EditEventAct.this);
						final List<Selectable> data = new ArrayList<Selectable>();
						data.add(new Selectable()
								.setId(PreferitiSelectorAct.class.getName())
								.setExtraInt(CODE_PROF_FAVORITES)
								.setName(getString(R.string.title_favorites)));
						data.add(new Selectable()
								.setId(AziendeSelectorAct.class.getName())
								.setExtraInt(CODE_PROF_AZIENDE)
								.setName(getString(R.string.title_suggests)));
						data.add(new Selectable()
								.setId(AmiciSelectorAct.class.getName())
								.setExtraInt(CODE_PROF_CONTACTS)
								.setName(getString(R.string.title_contacts)));
						View view = getLayoutInflater().inflate(
								R.layout.dialog, null);
						TextView title = (TextView) view
								.findViewById(R.id.dialog_title);
						title.setText(R.string.title_selection_from);
						ListView lv = (ListView) view
								.findViewById(R.id.listView1);
						SelectableAdapter clad = new SelectableAdapter(
								EditEventAct.this, R.layout.row_selectable, data);
						lv.setAdapter(clad);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter,
									View view, int position, long id) {
								Selectable s = data.get(position);
								Class cls = ReflectUtils.getClass(s.getId());
								Intent i = new Intent(EditEventAct.this, cls);
								startActivityForResult(i, s.getExtraInt());
								dialog.dismiss();
							}
						});
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(view);
						App.overrideFonts(EditEventAct.this, view);
						dialog.show();
					}
				});
		// The people field works the same way with the friends and contacts selectors; each reply
		// adds one person rather than replacing the list.
		findViewById(R.id.ppl_field_cointainer).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final Dialog dialog = new Dialog(EditEventAct.this);
						final List<Selectable> data = new ArrayList<Selectable>();
						data.add(new Selectable()
								.setId(AmiciSelectorAct.class.getName())
								.setExtraInt(CODE_FRIEND_FRIENDS)
								.setName(getString(R.string.title_friends)));
						data.add(new Selectable()
								.setId(RubricaSelectorAct.class.getName())
								.setExtraInt(CODE_FRIEND_CONTACTS)
								.setName(getString(R.string.title_contacts)));
						View view = getLayoutInflater().inflate(
								R.layout.dialog, null);
						TextView title = (TextView) view
								.findViewById(R.id.dialog_title);
						title.setText(R.string.title_selection_from);
						ListView lv = (ListView) view
								.findViewById(R.id.listView1);
						SelectableAdapter clad = new SelectableAdapter(
								EditEventAct.this, R.layout.row_selectable, data);
						lv.setAdapter(clad);
						lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapter,
									View view, int position, long id) {
								Selectable s = data.get(position);
								Class cls = ReflectUtils.getClass(s.getId());
								Intent i = new Intent(EditEventAct.this, cls);
								startActivityForResult(i, s.getExtraInt());
								dialog.dismiss();
							}
						});
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(view);
						App.overrideFonts(EditEventAct.this, view);
						dialog.show();
					}
				});

		// Changing the recurrence recomputes the default recurrence end.
		bindDialog(R.id.recurrence_field_cointainer, R.id.recurrence,
				App.getRecurrences(this), new BaseAct.OnChange<Selectable>() {

					@Override
					public void onChange(Selectable obj) {
						refreshRecurrenceEnd();
					}
				});
		bindDialog(R.id.alert_field_cointainer, R.id.alert,
				App.getAlerts(this), null);
		bindDateDialog(R.id.end_field_cointainer, R.id.end, null);
		// Changing the start date recomputes the recurrence end. If no end date is set yet, it
		// also sets the end to one hour after the start, so a 10:00 start gives an 11:00 end.
		bindDateDialog(R.id.when_field_cointainer, R.id.when, new BaseAct.OnChange<Selectable>() {

			@Override
			public void onChange(Selectable obj) {
				refreshRecurrenceEnd();
				Calendar c = Calendar.getInstance();
				c.setTime(obj.getExtraDate());
				Date d = getDateValue(R.id.end_field_cointainer);
				if(d == null){
					c.add(Calendar.HOUR, 1);
					setStringValue(R.id.end, App.formatDatetime(c.getTime()));
					setDateValue(R.id.end_field_cointainer, c.getTime());
				}
			}
		});
		bindDateDialog(R.id.recurrence_end_field_container, R.id.recurrence_end, null);
	}
	
	/**
	 * Reads the selected recurrence id from the container's tag value; with none selected it only
	 * prints a message. Otherwise it shows the recurrence end field for ids above 1 and sets that
	 * field to the start date, or now if no start is set, advanced by an interval chosen by the
	 * id.
	 */
	public void refreshRecurrenceEnd() {
		String objId = (String) findViewById(R.id.recurrence_field_cointainer).getTag(TAG_VALUE);
		if(objId == null){
			System.out.println("non c'\u00ef\u00bf\u00bd");
		} else {
			Selectable obj = App.getRecurrences(this).search("id",objId);
			App.visible(findViewById(R.id.recurrence_end_field_container), obj.getIdInt() > 1);
			Calendar c = Calendar.getInstance();
			Date d = getDateValue(R.id.when_field_cointainer);
			if(d == null){
				d = new Date();
			}
			c.setTime(d);
			// default recurrence end depends on the selected recurrence type
			switch (obj.getIdInt()) {
			case 2:
				c.add(Calendar.DAY_OF_MONTH, 7);
				break;
			case 3:
				c.add(Calendar.WEEK_OF_YEAR, 1);
				break;
			case 4:
				c.add(Calendar.WEEK_OF_YEAR, 2);
				break;
			case 5:
				c.add(Calendar.MONTH, 1);
				break;
			case 6:
				c.add(Calendar.MONTH, 2);
				break;
			case 7:
				c.add(Calendar.MONTH, 3);
				break;
			case 8:
				c.add(Calendar.MONTH, 6);
				break;
			case 9:
				c.add(Calendar.YEAR, 1);
				break;
			default:
				break;
			}
			setStringValue(R.id.recurrence_end, App.formatDatetime(c.getTime()));
			setDateValue(R.id.recurrence_end_field_container, c.getTime());
			
		}
	}

	/**
	 * Ignores results that are not RESULT_OK. A company pick fills the company id, name and
	 * address, and its request code becomes aziendaType. A people pick appends one person, with
	 * the address as the extra string.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_PROF_AZIENDE
					|| requestCode == CODE_PROF_FAVORITES
					|| requestCode == CODE_PROF_CONTACTS) {
				Object id = data.getExtras().get("id");
				String name = data.getExtras().getString("name");
				String add = data.getExtras().getString("address");
				setStringValue(R.id.company_field_cointainer, id + "");
				setStringValue(R.id.company, name + "");
				setStringValue(R.id.where, add);
				aziendaType = requestCode + "";
			} else if (requestCode == CODE_FRIEND_FRIENDS
					|| requestCode == CODE_FRIEND_CONTACTS) {
				String id = data.getExtras().getString("id");
				String name = data.getExtras().getString("name");
				String add = data.getExtras().getString("address");
				ppl.add(new Selectable().setId(id + "").setName(name)
						.setExtraString(add));
				fillPpl();
			}
		}
	}

	/**
	 * Does nothing for null input. Otherwise it shows the travel list button only for the
	 * App.ID_VIAGGI family, hides categories for that family, and hides subcategories for it and
	 * for App.ID_SPESA. It then requests the family's categories and clears the chosen category
	 * and subcategory, since they belonged to the previous family.
	 */
	private void onChangeFamily(Selectable obj) {
		if (obj != null) {
			App.visible(findViewById(R.id.btn_lista_viaggi),
					obj.getIdInt() == App.ID_VIAGGI);
			App.visible(findViewById(R.id.category_container),
					obj.getIdInt() != App.ID_VIAGGI);
			App.visible(findViewById(R.id.subcategory_container),
					obj.getIdInt() != App.ID_VIAGGI
							&& obj.getIdInt() != App.ID_SPESA);
			new PostXmlTask(App.Config.URL_CATEGORIES)
					.addParam("ln", AndroidUtils.getLanguage())
					.addParam("family", obj.getId() + "")
					.setVerbose(App.DEBUG).setAsync(true)
					.setMask(new DialogMask(this, getString(R.string.loading)))
					.execute(this, "_onLoadCategories");
			setStringValue(R.id.category, "");
			setStringValue(R.id.category_field_cointainer, "");
			setStringValue(R.id.subcategory, "");
			setStringValue(R.id.subcategory_field_cointainer, "");
		}
	}

	/**
	 * Shows the btn_lista_spesa button only for category id 97, requests that category's
	 * subcategories, and clears the chosen subcategory.
	 */
	private void onChangeCategory(Selectable obj) {
		if (obj != null) {
			App.visible(findViewById(R.id.btn_lista_spesa),
					obj.getIdInt() == 97);
			new PostXmlTask(App.Config.URL_SUBCATEGORIES)
					.addParam("ln", AndroidUtils.getLanguage())
					.addParam("category", obj.getId()).setVerbose(App.DEBUG)
					.setAsync(true)
					.setMask(new DialogMask(this, getString(R.string.loading)))
					.execute(this, "_onLoadSubcategories");
			setStringValue(R.id.subcategory, "");
			setStringValue(R.id.subcategory_field_cointainer, "");
		}
	}

	/**
	 * Stores the server's families and reapplies onChangeFamily for a preset family. The family
	 * picker is bound only at this point, once the response has arrived.
	 */
	public void _onLoadFamilies(Document doc) {
		macroList = (SearchList<Family>) ConfigHelper.getBeanArray(
				doc.getRootElement(), Family.class, this);
		if (event.getMacrocategoriaId() > 0) {
			onChangeFamily(macroList.search("id", event.getMacrocategoriaId()));
		}
		bindDialog(R.id.macrocategory_field_container, R.id.macrocategory,
				macroList, new BaseAct.OnChange<Family>() {
					@Override
					public void onChange(Family obj) {
						onChangeFamily(obj);
					}
				});
	}

	public void _onLoadCategories(Document doc) {
		// firstLoad is true only for the first category response. Later responses come from the
		// user changing family and must not restore the event's saved values.
		boolean firstLoad = (cateList == null) ? true : false;
		cateList = (SearchList<Category>) ConfigHelper.getBeanArray(
				doc.getRootElement(), Category.class, this);
		bindDialog(R.id.category_field_cointainer, R.id.category, cateList,
				new BaseAct.OnChange<Selectable>() {
					@Override
					public void onChange(Selectable obj) {
						onChangeCategory(obj);
					}
				});
		// For a saved event, restores the category that onChangeFamily blanked and loads its
		// subcategories.
		if (firstLoad && event != null && event.getId() > 0) {
			setStringValue(R.id.category, event.getCategoria());
			setStringValue(R.id.category_field_cointainer,
					event.getCategoriaId() + "");
			onChangeCategory(cateList.search("id", event.getCategoriaId() + ""));
		}
	}

	public void _onLoadSubcategories(Document doc) {
		boolean firstLoad = (subList == null) ? true : false;
		subList = (SearchList<Selectable>) ConfigHelper.getBeanArray(
				doc.getRootElement(), Selectable.class, this);
		bindDialog(R.id.subcategory_field_cointainer, R.id.subcategory,
				subList, null);
		// For a saved event, restores the subcategory on the first subcategory response, matching
		// the category restore above.
		if (firstLoad && event != null && event.getId() > 0) {
			setStringValue(R.id.subcategory, event.getSottocategoria());
			setStringValue(R.id.subcategory_field_cointainer,
					event.getSottocategoriaId() + "");
		}
	}
}
