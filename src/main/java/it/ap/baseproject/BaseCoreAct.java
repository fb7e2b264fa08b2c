/*
 * Base activity that bundles helpers for launching screens, reading XML replies, showing alert and
 * confirm dialogs, sharing text, and binding clickable views to picker dialogs. The pickers keep
 * their state on the sender view itself. The bind methods store the preview TextView, the item
 * list, the change callback and the show-time flag under resource-id tags. A click records the
 * view in currentView before the dialog opens, and the dialog later writes the chosen value back
 * under TAG_VALUE, where getDateValue and getStringValue read it. currentView and currentDialog
 * are shared by all pickers, so only one picker dialog is tracked at a time.
 */
package it.ap.baseproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import it.ap.baseproject.adapters.SelectableAdapter;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.BooleanUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.jdom2.Document;
import org.jdom2.Element;

/**
 * Classe base delle activity del progetto
 * 
 */
public class BaseCoreAct extends FragmentActivity {

	public final static int RESULT_KO = -1;

	protected View currentView;
	protected Dialog currentDialog;

	/**
	 * These are keys for View.setTag(int, Object), which accepts only resource ids as keys, so
	 * string resource ids serve as unique tag keys. The bind methods and the dialogs that read the
	 * tags back use the same constants.
	 */
	final protected int TAG_VALUE = R.string.tag_value;
	final protected int TAG_DATA = R.string.tag_data;
	final protected int TAG_PREVIEW = R.string.tag_preview;
	final protected int TAG_SHOW_TIME = R.string.tag_show_time;
	final protected int TAG_ONCHANGE = R.string.tag_onchange;

	protected LinearLayout adContainer;
	protected AdView adView;

	/**
	 * Starts activity c for a result; the outcome comes back to onActivityResult with the same
	 * request code.
	 */
	protected void launchFor(Class c, int code) {
		Intent i = new Intent(this, c);
		this.startActivityForResult(i, code);
	}

	public BaseCoreAct getActivity() {
		return this;
	}

	/**
	 * The intent and its extras bundle are checked for null first, so a missing intent or missing
	 * extras yields false instead of an exception.
	 */
	protected boolean hasExtra(String key) {
		return getIntent() != null
				&& getIntent().getExtras() != null
				&& getIntent().hasExtra(key);
	}

	protected void launch(Class c) {
		Intent i = new Intent(this, c);
		startActivity(i);
	}

	/**
	 * Controlla se il primo insieme è interamente sottinsieme del secondo
	 */
	protected boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		// Stops at the first element missing from superset, and an empty subset is always a
		// subset. Each contains call costs whatever the superset's collection type costs, for
		// example a linear scan for a list.
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	public void shareIt() {
		// Builds one text intent per activity that can handle a plain-text ACTION_SEND, each
		// pinned to that activity's package so the chooser lists exactly those targets.
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");

		final PackageManager pm = getPackageManager();
		List<ResolveInfo> resolvedInfoList = pm.queryIntentActivities(share, 0);
		for (final ResolveInfo app : resolvedInfoList) {
			final String packageName = app.activityInfo.packageName;
			final Intent targetedShareIntent = new Intent(
					android.content.Intent.ACTION_SEND);
			targetedShareIntent.setType("text/plain");
			targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());

			// Facebook riceve solo l'url
			if (TextUtils.equals(packageName, "com.facebook.katana")) {
				targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
			} else {
				targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
			}
			// setPackage limits the intent to that package; a package with several matching
			// activities gets one intent per activity.
			targetedShareIntent.setPackage(packageName);
			targetedShareIntents.add(targetedShareIntent);
		}
		// The first targeted intent becomes the chooser's main intent and the rest go into
		// EXTRA_INITIAL_INTENTS. With no matching activities, the untargeted share intent is used
		// instead. Example: when three apps resolve, one becomes the main intent and two become
		// extra entries.
		final Intent chooserIntent = Intent.createChooser(
				targetedShareIntents.isEmpty() ? share : targetedShareIntents.remove(0), "Share");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				targetedShareIntents.toArray(new Parcelable[] {}));

		startActivity(chooserIntent);
	}

	/**
	 * Reads the error text from the root element's children, preferring msg, then message, and
	 * falling back to a fixed text. A null document gets its own fixed message.
	 */
	public String getError(Document document) {
		if (document == null) {
			return "Empty response, no xml data";
		} else {

			final Element root = document.getRootElement();
			return root.getChildTextTrim("msg") != null ? (root
					.getChildTextTrim("msg")) : (root
					.getChildTextTrim("message") != null ? root
					.getChildTextTrim("message") : "Unknown error");
		}
	}

	public boolean isSuccess(Document document) {
		return isSuccess(document, true);
	}

	/**
	 * When checkSuccessNode is false, any non-null document with a root element counts as success.
	 * Otherwise the trimmed text of the success child must also convert to true through
	 * BooleanUtils.
	 */
	public boolean isSuccess(Document document, boolean checkSuccessNode) {
		return document != null && document.getRootElement() != null
				&& (!checkSuccessNode || BooleanUtils.toBoolean(document.getRootElement().getChildTextTrim("success")));
	}

	public void confirm(String title, String text, String btnText1,
			String btnText2, DialogInterface.OnClickListener listener1,
			DialogInterface.OnClickListener listener2) {
		// A null or empty title is replaced by the R.string.confirm resource.
		title = (title == null) || (title.equals("")) ? getString(R.string.confirm) : title;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(text);
		// Each button takes its label and listener as given. The dialog is cancelable, so it can
		// also close without either listener being called.
		alert.setPositiveButton(btnText1, listener1);
		alert.setNegativeButton(btnText2, listener2);
		alert.setCancelable(true);
		AlertDialog alert2 = alert.create();
		alert2.show();
	}

	/**
	 * Single-button alert labelled Ok whose button only closes the dialog.
	 */
	public void alert(String title, CharSequence text) {
		alert(title, text, "Ok", null);
	}

	public void alert(String title, CharSequence text, String btnText, DialogInterface.OnClickListener listener) {
		// A null or empty title falls back to R.string.avviso.
		title = (title == null) || (title.equals("")) ? getString(R.string.avviso) : title;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(title);
		alert.setMessage(text);
		alert.setCancelable(true);
		AlertDialog alert2 = alert.create();
		// The button is added after create(). With a null btnText there is no button, and the
		// dialog closes only by cancelling.
		if (btnText != null)
			alert2.setButton(btnText, listener);
		alert2.show();
	}

	/**
	 * Hooks for shareIt: subclasses return the body text, the URL sent to the one package handled
	 * specially, and the subject. By default all three are empty.
	 */
	protected String getShareContent() {
		return "";
	};

	protected String getShareUrl() {
		return "";
	}

	protected String getShareSubject() {
		return "";
	};

	/**
	 * Listener for social share requests: HTTP statuses 200, 201 and 204 show the success toast,
	 * any other status shows the failure toast, and errors are only logged.
	 */
	final public class MessageListener implements
			SocialAuthListener<Integer> {
		public void onExecute(String providerName, Integer t) {
			Integer status = (t);
			if (status == 200 || status == 201 || status == 204)
				Toast.makeText(BaseCoreAct.this, getString(R.string.share_ok),
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(BaseCoreAct.this, getString(R.string.share_not_ok),
						Toast.LENGTH_LONG).show();
		}

		public void onError(SocialAuthError e) {
			Log.e("ShareButton", "MessageListener Error", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	protected void showDateDialog(View view) {
		showDateDialog(view, true);
	}

	/**
	 * Passes isDate as false, so the date picker and its header are hidden; the time picker still
	 * shows only when the view's show-time tag is true.
	 */
	protected void showTimeDialog(final View view) {
		showDateDialog(view, false);
	}

	/**
	 * Precondition: view must carry the preview, show-time and change tags set by bindDateDialog,
	 * and a missing show-time tag makes the Boolean unboxing fail. currentView must also point at
	 * the same view, because the save handler writes the value to currentView.
	 */
	protected void showDateDialog(final View view, final boolean isDate) {
		final TextView preview = ((TextView) view.getTag(TAG_PREVIEW));
		currentDialog = new Dialog(this);

		final boolean showTime = ((Boolean) view.getTag(TAG_SHOW_TIME));
		@SuppressWarnings("unchecked")
		final OnChange<Selectable> onChange = (OnChange<Selectable>) view.getTag(TAG_ONCHANGE);
		View tmp = getLayoutInflater().inflate(R.layout.date_dialog, null);
		final DatePicker dpicker = (DatePicker) tmp
				.findViewById(R.id.datePicker1);
		final TimePicker tpicker = (TimePicker) tmp
				.findViewById(R.id.timePicker1);
		Button save = (Button) tmp.findViewById(R.id.btn_save);
		Button cancel = (Button) tmp.findViewById(R.id.btn_cancel);
		Date val = (Date) view.getTag(TAG_VALUE);
		Calendar c = Calendar.getInstance();
		tpicker.setIs24HourView(true);
		// Starts from the stored date, or otherwise from the next whole hour: at 14:37 the pickers
		// open at 15:00 today.
		if (val != null)
			c.setTime(val);
		else {
			c.set(Calendar.MINUTE, 0);
			c.add(Calendar.HOUR, 1);
		}
		dpicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
		tpicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		tpicker.setCurrentMinute(c.get(Calendar.MINUTE));
		BaseApp.visible(dpicker, isDate);
		BaseApp.visible(tpicker, showTime);
		BaseApp.visible(tmp.findViewById(R.id.header_date), isDate);
		BaseApp.visible(tmp.findViewById(R.id.header_time), showTime);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentDialog.dismiss();
			}
		});

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Starts from the current time and overwrites only the date, hour and minute, so
				// the saved Date keeps the seconds and milliseconds of the moment Save is pressed.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.YEAR, dpicker.getYear());
				c.set(Calendar.MONTH, dpicker.getMonth());
				c.set(Calendar.DAY_OF_MONTH, dpicker.getDayOfMonth());
				c.set(Calendar.HOUR_OF_DAY, tpicker.getCurrentHour());
				c.set(Calendar.MINUTE, tpicker.getCurrentMinute());
				Date d = c.getTime();
				// The preview format follows the visible pickers. With neither isDate nor showTime
				// the preview text stays unchanged, but the value is still saved.
				if (isDate && showTime)
					preview.setText(BaseApp.formatDatetime(d));
				else if (showTime)
					preview.setText(BaseApp.formatTime(d));
				else if (isDate)
					preview.setText(BaseApp.formatDate(d));
				currentView.setTag(TAG_VALUE, d);
				currentDialog.dismiss();
				// After the dialog is dismissed, the callback receives a new Selectable carrying
				// the chosen date.
				if (onChange != null)
					onChange.onChange(new Selectable().setExtraDate(d));
			}
		});

		currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		currentDialog.setContentView(tmp);
		// Hides the time header and picker again through the dialog's content, matching the
		// visibility set above.
		if (!showTime) {
			currentDialog.findViewById(R.id.header_time).setVisibility(
					View.GONE);
			currentDialog.findViewById(R.id.timePicker1).setVisibility(
					View.GONE);
		}

		currentDialog.show();

	}

	protected void bindDateDialog(final int sender, final int preview,
			final OnChange<Selectable> onChange) {
		bindDateDialog(sender, preview, onChange, false);
	}

	/**
	 * Stores the preview, callback and show-time flag as tags on the sender so showDateDialog can
	 * read them later. Both ids must exist in the current layout, since view is used without a
	 * null check.
	 */
	protected void bindDateDialog(final int sender, final int preview,
			final OnChange<Selectable> onChange, boolean showTime) {
		final View view = findViewById(sender);
		final TextView previewView = (TextView) findViewById(preview);
		view.setTag(TAG_ONCHANGE, onChange);
		view.setTag(TAG_PREVIEW, previewView);
		view.setTag(TAG_SHOW_TIME, showTime);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recording the clicked view here tells the save handler where to store the chosen
				// date.
				currentView = view;
				showDateDialog(v);
			}
		});
	}

	/**
	 * Reads the list, preview and callback from the tags set by bindDialog and shows the list in a
	 * dialog. On a tap, the chosen item's text goes to the preview, its id goes to currentView
	 * under TAG_VALUE, and the callback receives the item.
	 */
	protected void showDialog(View view, String title) {
		final List<Selectable> data = (List<Selectable>) view.getTag(TAG_DATA);
		final TextView preview = ((TextView) view.getTag(TAG_PREVIEW));
		final OnChange<Selectable> onChange = (OnChange<Selectable>) view.getTag(TAG_ONCHANGE);

		Dialog dialog = new Dialog(this);

		View tmp = getLayoutInflater().inflate(R.layout.dialog, null);
		((TextView) tmp.findViewById(R.id.dialog_title))
				.setText(R.string.title_selection);
		ListView lv = (ListView) tmp.findViewById(R.id.listView1);
		SelectableAdapter clad = new SelectableAdapter(this,
				R.layout.row_selectable, data);
		lv.setAdapter(clad);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				Selectable selected = data.get(pos);
				if (preview != null)
					preview.setText(selected.getText());
				if (currentView != null)
					currentView.setTag(TAG_VALUE, selected.getId());
				if (onChange != null)
					onChange.onChange(selected);
				// Dismisses currentDialog, which points at this dialog because it is assigned
				// right after show().
				currentDialog.dismiss();
			}
		});
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(tmp);

		dialog.show();
		currentDialog = dialog;
	}

	@SuppressWarnings("unchecked")
	protected void bindDialog(final int sender, final int preview,
			final List data, final OnChange<Selectable> onChange) {
		final View view = findViewById(sender);
		final TextView previewView = ((TextView) findViewById(preview));
		view.setTag(TAG_DATA, data);
		view.setTag(TAG_ONCHANGE, onChange);
		view.setTag(TAG_PREVIEW, previewView);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentView = view;
				showDialog(v, "");
			}
		});
	}

	protected Date getDateValue(int res) {
		final View v = findViewById(res);
		// Returns null when the view is missing or no date has been stored yet.
		return v != null && v.getTag(TAG_VALUE) != null ? (Date) v.getTag(TAG_VALUE) : null;
	}

	protected String getStringValue(int res) {
		final View v = findViewById(res);
		// A TextView, EditText included, yields its displayed text. Any other view yields its
		// TAG_VALUE string, and a missing view or tag gives an empty string.
		return (
				v instanceof TextView ? (((TextView) v).getText().toString()) : 
					v instanceof EditText ? ((EditText) v).getText().toString() :
						(v != null && v.getTag(TAG_VALUE) != null ? (String) v.getTag(TAG_VALUE) : ""));
	}

	/**
	 * Sets the displayed text for text views and also stores the value under TAG_VALUE, so both
	 * getStringValue paths see it.
	 */
	protected void setStringValue(int res, String value) {
		final View v = findViewById(res);
		if (v instanceof TextView)
			((TextView) v).setText(value);

		if (v instanceof EditText)
			((EditText) v).setText(value);

		if (v != null)
			v.setTag(TAG_VALUE, value);
	}

	/**
	 * Shows the date through Date.toString() and stores the Date itself under TAG_VALUE for
	 * getDateValue.
	 */
	protected void setDateValue(int res, Date date) {
		final View v = findViewById(res);
		if (v instanceof TextView)
			((TextView) v).setText(date.toString());

		if (v instanceof EditText)
			((EditText) v).setText(date.toString());

		if (v != null)
			v.setTag(TAG_VALUE, date);
	}

	/**
	 * Change callback used by the pickers; as an inner class, each instance is tied to an
	 * enclosing activity.
	 */
	protected abstract class OnChange<T1> {
		public abstract void onChange(T1 value);
	}
}
