/*
 * Base activity that gives screens shared helpers: typed view lookups, launching activities, a
 * share chooser, checks on XML server replies, alert and confirm dialogs, and popup pickers for
 * dates and list choices. The pickers keep their state on the triggering view as tags keyed by
 * resource ids. bindDateDialog or bindDialog stores the preview TextView, the callback and the
 * options on the sender view. A click then sets currentView and opens showDateDialog or
 * showDialog, which read those tags back. On save or selection, the chosen value is written to
 * currentView under TAG_VALUE and can be read later with getDateValue or getStringValue.
 */
package it.ap.baseproject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.AdView;

import it.ap.baseproject.adapters.SelectableAdapter;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.utils.BooleanUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.jdom2.Document;
import org.jdom2.Element;

public class BaseAct extends SherlockFragmentActivity {

    protected LinearLayout adContainer;
    protected AdView adView;

    /**
     * Callback that the pickers fire after a choice, always with a Selectable. It is a non-static
     * inner class, so each instance needs an enclosing BaseAct.
     */
    public abstract class OnChange<T1> {

        protected OnChange() {
        }

        public abstract void onChange(T1 s);
    }
    /**
     * Keys for View.setTag(int, Object). That method accepts only application resource ids as
     * keys, which is why string resource ids are used here.
     */
    protected final int TAG_VALUE = R.string.tag_value;
    protected final int TAG_DATA = R.string.tag_data;
    protected final int TAG_PREVIEW = R.string.tag_preview;
    protected final int TAG_TITLE = R.string.tag_title;
    protected final int TAG_SHOW_TIME = R.string.tag_show_time;
    protected final int TAG_ONCHANGE = R.string.tag_onchange;
    /**
     * Shared by the picker methods: showDateDialog and showDialog assign it, and their button and
     * item handlers dismiss it.
     */
    protected Dialog currentDialog;
    /**
     * The view whose picker is open. The bind listeners set it before each dialog opens, and the
     * save or selection handlers store the chosen value on it.
     */
    protected View currentView;

    protected void launchFor(Class c, int code) {
        Intent i = new Intent(this, c);
        startActivityForResult(i, code);
    }

    protected ListView getListView(int id) {
        return (ListView) findViewById(id);
    }

    protected TextView getTextView(int id) {
        return (TextView) findViewById(id);
    }

    protected TextView getEditTextView(int id) {
        return (EditText) findViewById(id);
    }

    protected LinearLayout getLinear(int id) {
        return (LinearLayout) findViewById(id);
    }

    protected Button getButton(int id) {
        return (Button) findViewById(id);
    }

    protected ImageView getImageView(int id) {
        return (ImageView) findViewById(id);
    }

    public BaseAct getActivity() {
        return this;
    }

    /**
     * True only when the launching intent exists, has an extras bundle and contains the key.
     */
    public boolean hasExtra(String key) {
        return getIntent() != null && getIntent().getExtras() != null && getIntent().hasExtra(key);
    }

    public void launch(Class c) {
        Intent i = new Intent(this, c);
        startActivity(i);
    }

    /**
     * Checks whether a collection of strings is a subset of another collection.
     */
    protected boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Displays the user interface for sharing the app.
     */
    public void shareIt() {
        // Builds one text/plain send intent per installed app that can handle sharing, so each
        // target gets its own subject and text.
        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        List<ResolveInfo> activityList;

        PackageManager pm = getPackageManager();
        activityList = pm.queryIntentActivities(sharingIntent, 0);
        for (final ResolveInfo app : activityList) {
            String packageName = app.activityInfo.packageName;


            final Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
            targetedShareIntent.setType("text/plain");
            targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT, getShareSubject());

            // Only this one package gets getShareUrl() as its text; every other target gets
            // getShareContent().
            if (TextUtils.equals(packageName, "com.facebook.katana")) {
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getShareUrl());
            } else {
                targetedShareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            }

            targetedShareIntent.setPackage(packageName);
            targetedShareIntents.add(targetedShareIntent);
        }

        // The first targeted intent becomes the chooser's main intent and the rest are passed as
        // extra initial intents. When no app matched, the untargeted intent is used instead.
        Intent chooserIntent = Intent.createChooser(targetedShareIntents.isEmpty() ? sharingIntent : targetedShareIntents.remove(0), "Share");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));

        startActivity(chooserIntent);
    }

    /**
     * A null document gives a fixed message. Otherwise the trimmed text of the root's "msg" child
     * wins over a "message" child, and "Unknown error" is returned when neither exists.
     */
    public String getError(Document doc) {
        String s = "";
        if (doc == null) {
            s = "Empty response, no xml data";
        } else {
            Element root = doc.getRootElement();
            if (root.getChildTextTrim("msg") != null) {
                s = root.getChildTextTrim("msg");
            } else if (root.getChildTextTrim("message") != null) {
                s = root.getChildTextTrim("message");
            } else {
                s = "Unknown error";
            }
        }
        return s;
    }

    public boolean isSuccess(Document doc) {
        return isSuccess(doc,true);
    }
    
    /**
     * Requires a document with a root element. When mustHaveSuccess is false that alone counts as
     * success. When it is true, the trimmed text of the root's "success" child decides, through
     * BooleanUtils.toBoolean.
     */
    public boolean isSuccess(Document doc, boolean mustHaveSuccess) {
        return doc != null && doc.getRootElement() != null && (
                !mustHaveSuccess || 
                BooleanUtils.toBoolean(doc.getRootElement().getChildTextTrim("success")));
    }

    public void confirm(String title, String text, String btnText1, String btnText2,
            DialogInterface.OnClickListener listener1, DialogInterface.OnClickListener listener2) {

        // A null or empty title falls back to the R.string.confirm text.
        String s = (title == null || title.equals("")) ? getString(R.string.confirm) : title;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(s);
        builder.setMessage(text);
        builder.setPositiveButton(btnText1,
                listener1);
        builder.setNegativeButton(btnText2,
                listener2);

        builder.setCancelable(true);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void alert(String title, String text) {
        alert(title, text, "Ok", null);
    }

    public void error(String text) {
        alert(getString(R.string.error), text, "Ok", null);
    }

    public void alert(String title, String text, String btnText, DialogInterface.OnClickListener listener) {
        BaseApp.alert(this, title, text, btnText, listener);
    }

    /**
     * The three share getters return empty strings here; subclasses override them to fill the
     * intents built by shareIt.
     */
    protected String getShareContent() {
        return "";
    }

    protected String getShareUrl() {
        return "";
    }

    protected String getShareSubject() {
        return "";
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
    }

    protected void showDateDialog(View v) {
        showDateDialog(v, true);
    }

    protected void showTimeDialog(View v){
        showDateDialog(v, false);
    }
    
    /**
     * Expects the tags set by bindDateDialog on v. TAG_SHOW_TIME must be present, because unboxing
     * a missing tag throws. showDate chooses whether the date picker is shown, while time
     * visibility always comes from the tag, so the showTime and showDate entry points differ only
     * in the date part.
     */
    protected void showDateDialog(View v, final boolean showDate) {
        
        final TextView preview = (TextView) v.getTag(TAG_PREVIEW);
        
        currentDialog = new Dialog(this);
        final boolean showTime = (Boolean) v.getTag(TAG_SHOW_TIME);
        final OnChange onChange = (OnChange) v.getTag(TAG_ONCHANGE);

        View view = getLayoutInflater().inflate(R.layout.date_dialog, null);

        final DatePicker dpicker = (DatePicker) view.findViewById(R.id.datePicker1);
        final TimePicker tpicker = (TimePicker) view.findViewById(R.id.timePicker1);

        Button save = (Button) view.findViewById(R.id.btn_save);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);

        Date val = (Date) v.getTag(TAG_VALUE);
        Calendar c = Calendar.getInstance();
        tpicker.setIs24HourView(true);
        // With no stored value, the start time is rounded down to the hour and then moved one hour
        // ahead. For example, 14:37 becomes 15:00.
        if (val != null) {
            c.setTime(val);
        } else {
            c.set(Calendar.MINUTE, 0);
            c.add(Calendar.HOUR, 1);
        }
        dpicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        tpicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        tpicker.setCurrentMinute(c.get(Calendar.MINUTE));
        
        // On API 11 and later, the date picker's calendar view is hidden through reflection. Any
        // failure to find or call the method is ignored, and the picker stays as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method m = dpicker.getClass().getMethod("setCalendarViewShown", boolean.class);
                m.invoke(dpicker, false);
            } catch (Exception e1) {
            }
        }
        
        BaseApp.visible(dpicker, showDate);
        BaseApp.visible(tpicker, showTime);
        BaseApp.visible(view.findViewById(R.id.header_date), showDate);
        BaseApp.visible(view.findViewById(R.id.header_time), showTime);

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                currentDialog.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts from the current instant, so seconds and milliseconds keep their current
                // values and only the fields below come from the pickers.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, dpicker.getYear());
                c.set(Calendar.MONTH, dpicker.getMonth());
                c.set(Calendar.DAY_OF_MONTH, dpicker.getDayOfMonth());
                c.set(Calendar.HOUR_OF_DAY, tpicker.getCurrentHour());
                c.set(Calendar.MINUTE, tpicker.getCurrentMinute());

                Date d = c.getTime();
                // The preview format follows which pickers are shown. If neither flag is set, the
                // preview text is left unchanged, but the value is still stored.
                if (showDate && showTime) {
                    preview.setText(BaseApp.formatDatetime(d));
                } else if (showTime){
                    preview.setText(BaseApp.formatTime(d));
                }else if (showDate){
                    preview.setText(BaseApp.formatDate(d));
                }
                
                // The Date goes on currentView, not on the clicked button, so getDateValue on the
                // bound sender id returns it.
                currentView.setTag(TAG_VALUE, d);
                currentDialog.dismiss();
                if (onChange != null) {
                    // The callback gets a new Selectable that carries the chosen date through
                    // setExtraDate.
                    onChange.onChange(new Selectable().setExtraDate(d));
                }
            }
        });

        // The no-title feature must be requested before setContentView, or Android throws.
        currentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(view);
        if (!showTime) {
            currentDialog.findViewById(R.id.header_time).setVisibility(View.GONE);
            currentDialog.findViewById(R.id.timePicker1).setVisibility(View.GONE);
        }
        currentDialog.show();

    }

    protected void bindDateDialog(int senderRes, int previewRes, OnChange onChange) {
        bindDateDialog(senderRes, previewRes, onChange, false);
    }

    /**
     * Both senderRes and previewRes must resolve in the current layout. The sender is dereferenced
     * here, and the preview is needed later when saving.
     */
    protected void bindDateDialog(int senderRes, int previewRes, OnChange onChange, boolean showTime) {

        final View sender = findViewById(senderRes);
        final TextView preview = (TextView) findViewById(previewRes);

        sender.setTag(TAG_ONCHANGE, onChange);
        sender.setTag(TAG_PREVIEW, preview);
        sender.setTag(TAG_SHOW_TIME, showTime);

        // An EditText also opens the picker when it gains focus, so moving focus into it shows the
        // dialog. When focus is lost, the soft keyboard is hidden.
        if (sender instanceof EditText) {
            sender.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        currentView = sender;
                        showDateDialog(v);
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(sender.getWindowToken(), 0);
                    }
                }
            });
        }

        sender.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                currentView = sender;
                showDateDialog(v);
            }
        });
    }

    /**
     * Shows the list stored under TAG_DATA on v, with a row per item from SelectableAdapter. A
     * null or empty title uses the R.string.title_selection text.
     */
    protected void showDialog(View v, String title) {
        final List<Selectable> data = (List<Selectable>) v.getTag(TAG_DATA);
        final TextView preview = (TextView) v.getTag(TAG_PREVIEW);
        final OnChange onChange = (OnChange) v.getTag(TAG_ONCHANGE);
        final Dialog dialog = new Dialog(this);

        String s = (title == null || title.length() == 0) ? getString(R.string.title_selection) : title;

        View view = getLayoutInflater().inflate(R.layout.dialog, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(s);

        ListView lv = (ListView) view.findViewById(R.id.listView1);
        SelectableAdapter clad = new SelectableAdapter(this, R.layout.row_selectable, data);
        lv.setAdapter(clad);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The position indexes the same list that was given to the adapter, so it points
                // to the tapped item.
                Selectable s = data.get(arg2);
                if (preview != null) {
                    preview.setText(s.getText());
                }
                if (currentView != null) {
                    // For list choices, TAG_VALUE holds the item's id, not its text.
                    currentView.setTag(TAG_VALUE, s.getId());
                }
                if (onChange != null) {
                    onChange.onChange(s);
                }
                // This dismisses the dialog shown below, because currentDialog is assigned to it
                // right after show().
                currentDialog.dismiss();
            }
        });

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
        currentDialog = dialog;

    }

    protected void bindDialog(int senderRes, int previewRes, List data, OnChange onChange) {
        bindDialog(senderRes, previewRes, data, onChange, "");
    }

    /**
     * Stores everything showDialog needs on the sender as tags. The default title is "", which
     * makes showDialog use the stock selection title.
     */
    protected void bindDialog(int senderRes, int previewRes, List data, OnChange onChange, String title) {

        final View sender = findViewById(senderRes);
        final TextView preview = (TextView) findViewById(previewRes);

        sender.setTag(TAG_DATA, data);
        sender.setTag(TAG_ONCHANGE, onChange);
        sender.setTag(TAG_TITLE, title);
        sender.setTag(TAG_PREVIEW, preview);

        sender.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                currentView = sender;
                String s = "";
                if (v.getTag(TAG_TITLE) != null) {
                    s = (String) v.getTag(TAG_TITLE);
                }
                showDialog(v, s);
            }
        });
    }

    /**
     * Returns null when the view is absent or no date has been stored on it.
     */
    protected Date getDateValue(int res) {
        View v = findViewById(res);
        return (v == null || v.getTag(TAG_VALUE) == null) ? null : (Date) v.getTag(TAG_VALUE);
    }

    /**
     * For any TextView, including EditText, the displayed text is returned. Only other view types
     * fall back to the TAG_VALUE string, and a missing view or missing tag gives "".
     */
    protected String getStringValue(int res) {
        View v = findViewById(res);
        return (v instanceof TextView) ? ((TextView) v).getText().toString()
                : (v instanceof EditText) ? ((EditText) v).getText().toString()
                : (v == null || v.getTag(TAG_VALUE) == null) ? "" : (String) v.getTag(TAG_VALUE);
    }

    /**
     * Sets the displayed text on text views and always mirrors the value into TAG_VALUE when the
     * view exists.
     */
    protected void setStringValue(int res, String value) {
        View v = findViewById(res);
        if (v instanceof TextView) {
            ((TextView) v).setText(value);
        }
        if (v instanceof EditText) {
            ((EditText) v).setText(value);
        }
        if (v != null) {
            v.setTag(TAG_VALUE, value);
        }
    }

    /**
     * When the view is a TextView, value must be non-null, since its toString() becomes the
     * displayed text.
     */
    protected void setDateValue(int res, Date value) {
        View v = findViewById(res);
        if (v instanceof TextView) {
            ((TextView) v).setText(value.toString());
        }
        if (v instanceof EditText) {
            ((EditText) v).setText(value.toString());
        }
        if (v != null) {
            v.setTag(TAG_VALUE, value);
        }
    }


    /**
     * Reports the result of a social share as a toast. HTTP status 200, 201 or 204 counts as
     * success, and any other code shows the failure text.
     */
    public final class MessageListener implements SocialAuthListener<Integer> {

        @Override
        public void onExecute(String provider, Integer t) {
            Integer status = t;
            if (status.intValue() == 200 || status.intValue() == 201 || status.intValue() == 204) {
                Toast.makeText(BaseAct.this, getString(R.string.share_ok), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(BaseAct.this, getString(R.string.share_not_ok), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onError(SocialAuthError e) {
            // Errors are only logged; no message is shown to the user.
            Log.e("ShareButton", "MessageListener Error", e);
        }
    }
}
