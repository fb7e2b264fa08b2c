/*
 * Restores the user's events from a server backup, in three steps. _doRestore asks for
 * confirmation and posts the user id. PostXmlTask then hands the XML reply to _onRestore, named as
 * a string, so renaming it breaks the callback without a compile error. _onRestore backs up and
 * empties the local database and rebuilds every event and its items. It then posts the pairs of
 * server app_id and new local id to the resync URL, whose reply reaches _onResync the same way.
 */
package com.alrorix.myambrogio.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.NumberUtils;
import it.ap.baseproject.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.jdom2.Document;
import org.jdom2.Element;
import org.json.JSONArray;
import org.json.JSONObject;

public class BackupSettingsAct extends SettingsAbstract {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, the same order the sibling settings pages use.
        setContentView(R.layout.settings_backup);
        super.onCreate(savedInstanceState);

        setPageTitle(getString(R.string.settings_backup));
        addRow(R.string.settings_bck_backup, "bck");
        App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    };

    public void _doRestore(View v) {
        // Nothing changes until the user confirms; the request then runs asynchronously behind a
        // loading dialog.
        confirm(null, getString(R.string.restore_confirm), getString(R.string.yes), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new PostXmlTask(App.Config.URL_RESTORE).addParam("user", "" + App.currentUser.getId()).setAsync(true)
                    .setMask(new DialogMask(BackupSettingsAct.this, getString(R.string.loading))).execute(BackupSettingsAct.this, "_onRestore");
            }
        }, null);
    };

    // Parses a dd-MM-yyyy date and an HH:mm time; an empty time defaults to 10:00
    private Date getDateTime(String datei, String timei) {
        Calendar calendar = Calendar.getInstance();

        // An empty date yields null, so an optional end date or iteration end stays unset.
        if (datei.equals("")) {
            return null;
        }

        if (timei.equals("")) {
            timei = "10:00";
        }

        String dateParts[];
        String timeParts[];

        // Date parts are day, month, year; the month is 1-based in the text, so a month part of 3
        // sets MONTH to 2. Seconds and milliseconds are never set, so they keep the values from
        // the moment of the call.
        try {
            dateParts = StringUtils.split(datei, "-");
            timeParts = StringUtils.split(timei, ":");

            calendar.set(Calendar.DAY_OF_MONTH, NumberUtils.toInt(dateParts[0]));
            calendar.set(Calendar.MONTH, NumberUtils.toInt(dateParts[1]) - 1);
            calendar.set(Calendar.YEAR, NumberUtils.toInt(dateParts[2]));
            calendar.set(Calendar.HOUR_OF_DAY, NumberUtils.toInt(timeParts[0]));
            calendar.set(Calendar.MINUTE, NumberUtils.toInt(timeParts[1]));
        } catch (Exception ex) {
            System.out.println("Time --> " + timei);
            System.out.println("Date --> " + datei);
        }

        return calendar.getTime();
    }

    public void _onRestore(Document doc) {
        // Stops before the database is touched, so a failed download leaves the local data as it
        // was.
        if (doc == null || doc.getRootElement() == null) {
            System.out.println("Errore");

            return;
        }

        // The local copy is backed up before everything is erased.
        db.backup();
        db.empty();

        String sl, tt, mOldId;

        // newId and oldId are filled together, so the same index pairs an old server id with its
        // new local id.
        Vector<String> newId = new Vector<String>();
        Vector<String> oldId = new Vector<String>();

        JSONArray slArr, ttArr;
        JSONObject o;

        for (Element e : doc.getRootElement().getChildren()) {
            Event event = new Event();
            ShoppingItem si;
            // Collects entries from both the shopping list and the travel tips, both parsed as
            // ShoppingItem.
            SearchList<ShoppingItem> items = new SearchList<ShoppingItem>();

            event.fill(e);
            event.setStored(1);
            event.setDate(getDateTime(e.getChildText("date"), e.getChildText("time")));
            event.setFineRicorrenza(getDateTime(e.getChildText("date_end_iteration"), e.getChildText("time_end_iteration")));
            event.setEndDate(getDateTime(e.getChildText("date_end"), e.getChildText("time_end")));

            sl = e.getChildTextTrim("shopping_list");
            tt = e.getChildTextTrim("travel_tips");

            // Bad JSON is caught. Items parsed before the error are kept, and the event is still
            // restored.
            if (sl != null && !sl.equals("")) {
                try {
                    slArr = new JSONArray(sl);

                    for (int i = 0; i < slArr.length(); i++) {
                        o = slArr.getJSONObject(i);

                        si = new ShoppingItem();
                        si.fill(o);

                        items.add(si);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (tt != null && !tt.equals("")) {
                try {
                    ttArr = new JSONArray(tt);

                    for (int i = 0; i < ttArr.length(); i++) {
                        o = ttArr.getJSONObject(i);

                        si = new ShoppingItem();
                        si.fill(o);

                        items.add(si);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Id 0 makes save create a new record; its new id is read back afterwards.
            event.setId(0);
            event.save(this, db, true);

            mOldId = e.getChildTextTrim("app_id");

            // Events with an empty app_id are restored but left out of the id mapping.
            if (mOldId.length() > 0) {
                newId.add("" + event.getId());
                oldId.add(mOldId);
            }

            // Items are inserted only after the save, because they need the event's new id.
            for (ShoppingItem item : items) {
                item.setEventId(event.getId());
                db.insertShoppingItem(item);
            }
        }

        System.out.println("--> OLD: " + StringUtils.implode(",", oldId));
        System.out.println("--> NEW: " + StringUtils.implode(",", newId));

        // Both lists are sent comma-joined in the same order; for example old ids 7 and 9 saved as
        // 1 and 2 are sent as "7,9" and "1,2".
        new PostXmlTask(App.Config.URL_RESYNC).addParam("user", "" + App.currentUser.getId()).addParam("old_id", StringUtils.implode(",", oldId))
            .addParam("new_id", StringUtils.implode(",", newId)).setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
            .execute(this, "_onResync");
    };

    /**
     * Ignores the reply and always reports the restore as done.
     */
    public void _onResync(Document doc) {
        alert(null, getString(R.string.restore_done));
    }
}
