/*
 * Shows one friend, received serialized under the "item" extra, as a name and detail rows. The
 * phone row's icon starts a call. An email row, added only when the email is non-empty, opens a
 * mail app chooser with a signature text. addRow inflates each row and appends it to
 * contentLayout, so rows appear in the order they are added.
 */
package com.alrorix.myambrogio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.core.App;

public class AmicoAct extends CommonAct {
	protected LinearLayout contentLayout;
	protected LayoutInflater inflater;
	protected Friend amico;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_amico);
		setPageTitle(getString(R.string.title_friends));
		inflater = LayoutInflater.from(this);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		App.addBack(getWindow().getDecorView().findViewById(android.R.id.content), new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, this);

		if (hasExtra("item")) {
			// The list screen's row tap puts the Friend under "item", and it is read back here as
			// a Serializable.
			amico = (Friend) getIntent().getExtras().getSerializable("item");
		}
		TextView name = (TextView) findViewById(R.id.name);
		name.setText(amico.getName());

		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		// The phone row is always added, even when the number is empty.
		addRow(getString(R.string.label_phone), amico.getPhone(), R.drawable.icon_telefono, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent;
				try {
					callIntent = new Intent(Intent.ACTION_CALL);

					// ACTION_CALL dials straight away using the "tel:" URI. If no app handles it,
					// the exception is caught and the tap does nothing.
					callIntent.setData(Uri.parse("tel:" + amico.getPhone()));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		if (!amico.getEmail().equals("")) {
			addRow(getString(R.string.label_email), amico.getEmail(), R.drawable.icon_mail, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// SENDTO with a mailto URI limits the choice to email apps, and the chooser
					// lets the user pick one under the title "Email".
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", amico.getEmail(),
							null));
					emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n------\nSent using MyAmbrogio");
					startActivity(Intent.createChooser(emailIntent, "Email"));
				}
			});
		}
		// Fonts are applied again here because the rows were added after the earlier overrideFonts
		// call on the whole content.
		App.overrideFonts(this, contentLayout);
	}

	/**
	 * A Spannable value keeps its formatting; any other value is shown through toString. A null or
	 * empty label hides the label view, and resIcon 0 hides the icon. The click listener goes only
	 * on the icon, not on the whole row.
	 */
	private void addRow(String label, Object valueObj, int resIcon, OnClickListener click) {
		View v = (LinearLayout) inflater.inflate(R.layout.row_detail_azienda, null, false);
		TextView txtLabel = (TextView) v.findViewById(R.id.detail_label);
		TextView txtValue = (TextView) v.findViewById(R.id.detail_value);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);

		if (valueObj instanceof Spannable) {
			txtValue.setText((Spannable) valueObj);
		} else {
			txtValue.setText(valueObj.toString());
		}
		if (label == null || label.equals("")) {
			txtLabel.setVisibility(View.GONE);
		} else {
			txtLabel.setText(label);
		}
		if (resIcon == 0) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setImageResource(resIcon);
			icon.setOnClickListener(click);
		}
		contentLayout.addView(v);
	}
}
