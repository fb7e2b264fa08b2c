/*
 * Edits the default recurrence, alert and duration through three pickers bound with bindDialog.
 * onCreate looks up each stored id in values and shows its label in the text field, keeping the id
 * on the container. doSave reads the ids back from the containers into values before the base
 * class saves them. The duration is stored under the key "duration" but shown in the end field.
 */
package com.alrorix.myambrogio.settings;

import android.os.Bundle;

import com.alrorix.myambrogio.R;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.beans.Selectable;

public class CalendarSettingsAct extends SettingsAbstract {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.settings_calendar);
        super.onCreate(savedInstanceState);

        setPageTitle(getString(R.string.settings_calendar));

        bindDialog(R.id.recurrence_field_cointainer, R.id.recurrence, App.getRecurrences(this), null);
        bindDialog(R.id.alert_field_cointainer, R.id.alert, App.getAlerts(this), null);
        bindDialog(R.id.end_field_cointainer, R.id.end, App.getDurations(this), null);

        // search returns null when the stored id matches no option, and that field is then left as
        // the layout has it.
        Selectable alert = App.getAlerts(this).search("id", values.get("alert"));
        Selectable recurrence = App.getRecurrences(this).search("id", values.get("recurrence"));
        Selectable time = App.getDurations(this).search("id", values.get("duration"));

        if (alert != null) {
            setStringValue(R.id.alert, alert.getText());
            // The container keeps the id and the text field keeps the label; doSave reads only the
            // container.
            setStringValue(R.id.alert_field_cointainer, alert.getId());
        }

        if (recurrence != null) {
            setStringValue(R.id.recurrence, recurrence.getText());
            setStringValue(R.id.recurrence_field_cointainer, recurrence.getId());
        }

        if (time != null) {
            setStringValue(R.id.end, time.getText());
            setStringValue(R.id.end_field_cointainer, time.getId());
        }

        App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
    };

    @Override
    protected void doSave() {
        // values must be filled before super.doSave, which does the saving.
        values.put("recurrence", getStringValue(R.id.recurrence_field_cointainer));
        values.put("alert", getStringValue(R.id.alert_field_cointainer));
        values.put("duration", getStringValue(R.id.end_field_cointainer));

        super.doSave();
    };
}
