/*
 * Edits the notification settings: toggles "voice" and "dnd", the timed rows "gm" and "gn" with
 * times under "gm_time" and "gn_time", and one toggle for each filterable home family. Saving
 * reschedules the messages through App.getScheduler.
 */
package com.alrorix.myambrogio.settings;

import android.os.Bundle;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.bean.Family;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.SearchList;

public class NotificheSettingsAct extends SettingsAbstract {

    @Override
    protected void doSave() {
        super.doSave();

        // Runs after super.doSave, so the rescheduling follows the save.
        App.getScheduler(this).scheduleMessages();
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_generic);
        super.onCreate(savedInstanceState);

        setPageTitle(getString(R.string.settings_notifications));
        addRow(R.string.settings_voice, "voice");
        addRow(R.string.settings_dnd, "dnd");
        addRowTime(R.string.settings_gm, "gm", "gm_time");
        addRowTime(R.string.settings_gn, "gn", "gn_time");

        addDivider(R.string.settings_title_category);
        SearchList<Family> families = App.getHomeFamilies(this);

        for (Family f : families) {
            if (App.isFilterable(f)) {
                // One key per family id; a family with id 4 is stored under "family_4".
                addRow(f.getName(), "family_" + f.getId());
            }
        }

        App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    };
}
