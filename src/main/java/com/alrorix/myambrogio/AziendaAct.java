/*
 * Shows a company's detail screen from the Azienda passed under "item": name, a suggested badge,
 * add/remove favourite icons, an image, then rows for promo, phone, email, address, web links,
 * categories and description. A local company (isLocal) keeps the edit button and remove icon and
 * loads its image from a URI. Other companies hide both and load the image through ImageLoader.
 * Row icons start a call, a mail chooser, the map screen or the browser. The underscore methods
 * take a View and act on the azienda loaded in onCreate, so they rely on onCreate having run
 * first.
 */
package com.alrorix.myambrogio;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.media.ImageLoader;
import it.ap.baseproject.utils.NumberUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AziendaAct extends CommonAct {
	protected LinearLayout contentLayout;
	protected LayoutInflater inflater;
	protected Azienda azienda;
	protected ImageView remAzienda = null;
	/**
	 * addPref and remPref are the two favourite toggle icons. The toggle methods always show one
	 * and hide the other.
	 */
	protected ImageView addPref = null;
	protected ImageView remPref = null;

	/**
	 * Opens the URL in whatever app handles ACTION_VIEW for it. No exception is caught here.
	 */
	public void goToUrl(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/**
	 * Pre-fills the event editor with this company's category, name, address and id, converting
	 * the category ids to ints.
	 */
	public void _createEvent(View v) {
		Intent i = new Intent(this, EditEventAct.class);
		i.putExtra("macrocategoria_id", NumberUtils.toInt(azienda.getMacrocategoriaId()));
		i.putExtra("macrocategoria_name", azienda.getMacrocategoria());
		i.putExtra("categoria_id", NumberUtils.toInt(azienda.getCategoriaId()));
		i.putExtra("categoria_name", azienda.getCategoria());
		i.putExtra("azienda_name", azienda.getName());
		i.putExtra("address", azienda.getAddress());
		i.putExtra("azienda_id", azienda.getId());
		// The type EventAct opens it by: "2" among the favourites, "1" from the server; a local
		// company has neither.
		i.putExtra("azienda_type", azienda.isLocal() ? "" : azienda.isFavorite(this) ? "2" : "1");
		startActivity(i);
	}

	/**
	 * Joins the prefix with hashtags, e.g. name "Bar" and city "Roma" give "<prefix> #Bar, #Roma".
	 */
	public String getShareMessage() {
		return getString(R.string.share_azienda_prefix) + " #" + azienda.getName() + ", #" + azienda.getCity();
	}

	/**
	 * Swaps the icons first, then removes the favourite. For a local company the screen then
	 * closes.
	 */
	public void _remPref(View v) {
		remPref.setVisibility(View.GONE);
		addPref.setVisibility(View.VISIBLE);

		azienda.remFavorite(this);

		if (azienda.isLocal()) {
			finish();
		}
	}

	public void _addPref(View v) {
		remPref.setVisibility(View.VISIBLE);
		addPref.setVisibility(View.GONE);
		azienda.addFavorite(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dettaglio_azienda);
		setPageTitle(getString(R.string.title_detail));
		db = new DbAdapter(this);
		db.open();
		inflater = LayoutInflater.from(this);
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);

		App.addBack(getWindow().getDecorView().findViewById(android.R.id.content), new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, this);

		if (hasExtra("item")) {
			azienda = (Azienda) getIntent().getExtras().getSerializable("item");
		}
		ImageView share = (ImageView) findViewById(R.id.share);
		TextView name = (TextView) findViewById(R.id.name);
		TextView suggested = (TextView) findViewById(R.id.suggested);
		addPref = (ImageView) findViewById(R.id.preferiti_add);
		remPref = (ImageView) findViewById(R.id.preferiti_remove);

		socialAdapter.enable(share);

		name.setText(azienda.getName());
		if (azienda.isSpecial()) {
			suggested.setText(getString(R.string.suggested));
		} else {
			suggested.setVisibility(View.GONE);
		}
		// Shows whichever icon matches the current favourite state.
		if (azienda.isFavorite(this)) {
			addPref.setVisibility(View.GONE);
			remPref.setVisibility(View.VISIBLE);
		} else {
			addPref.setVisibility(View.VISIBLE);
			remPref.setVisibility(View.GONE);
		}
		// This runs after the favourite choice and overrides it, so a non-local favourite shows
		// neither favourite icon.
		if (!azienda.isLocal()) {
			findViewById(R.id.btn_edit).setVisibility(View.GONE);
			remPref.setVisibility(View.GONE);
		}
		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));

		// An empty image string hides the image view. A local image is a URI set directly, with
		// any failure only printed. A remote one goes through ImageLoader.
		if (!azienda.getImage().equals("")) {
			if (azienda.isLocal()) {
				ImageView img = (ImageView) findViewById(R.id.img);
				try {
					img.setImageURI(Uri.parse(azienda.getImage()));
				} catch (Exception e) {
					System.err.println("Cannot set image");
				}
			} else {
				ImageLoader il = new ImageLoader(this);
				il.DisplayImage(azienda.getImage(), findViewById(R.id.img));
			}
		} else {
			findViewById(R.id.img).setVisibility(View.GONE);
		}
		// The promo row is added only for a non-null, non-empty promo, and it has no icon or
		// click.
		if (azienda.getPromo() != null && azienda.getPromo().length() > 0) {
			addRow(getString(R.string.label_promo), azienda.getPromo());
		}
		addRow(getString(R.string.label_phone), azienda.getPhone(), R.drawable.icon_telefono, new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent;
				try {
					callIntent = new Intent(Intent.ACTION_CALL);

					callIntent.setData(Uri.parse("tel:" + azienda.getPhone()));
					startActivity(callIntent);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		if (!azienda.getEmail().equals("")) {
			addRow(getString(R.string.label_email), azienda.getEmail(), R.drawable.icon_mail, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", azienda.getEmail(),
							null));
					emailIntent.putExtra(Intent.EXTRA_TEXT, "\n\n------\nSent using MyAmbrogio");
					startActivity(Intent.createChooser(emailIntent, "Email"));
				}
			});
		}
		// The map screen takes a list under "items", so this single company is wrapped in a
		// one-element ArrayList, which is Serializable.
		if (!azienda.getAddress().equals("")) {
			addRow(getString(R.string.label_address), azienda.getAddress(), R.drawable.icon_address,
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(AziendaAct.this, MapAct.class);
							List<Azienda> tmpList = new ArrayList<Azienda>();
							tmpList.add(azienda);
							intent.putExtra("items", (Serializable) tmpList);
							startActivity(intent);
						}
					});
		}

		if (azienda.getWeb() != null && !azienda.getWeb().equals("")) {
			// The value is the link's label text and the label is empty, so the label view is
			// hidden and the row shows only the link name with an arrow icon that opens the URL.
			addRow("", getString(R.string.label_web), R.drawable.icon_next_mini, new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToUrl(azienda.getWeb());
				}
			});
		}
		if (azienda.getFb() != null && !azienda.getFb().equals("")) {
			addRow("", getString(R.string.label_fb), R.drawable.icon_next_mini, new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToUrl(azienda.getFb());
				}
			});
		}
		if (azienda.getTw() != null && !azienda.getTw().equals("")) {
			addRow("", getString(R.string.label_tw), R.drawable.icon_next_mini, new OnClickListener() {
				@Override
				public void onClick(View v) {
					goToUrl(azienda.getTw());
				}
			});
		}
		// Label "macro/cat" with value "macro - category", e.g. "Food - Bar".
		addRow(getString(R.string.label_macro) + "/" + getString(R.string.label_cat),
				azienda.getMacrocategoria() + " - " + azienda.getCategoria());

		if (azienda.getDescription() != null) {
			// The HTML description becomes styled text. addRow keeps the styling when the result
			// is Spannable.
			addRow("", Html.fromHtml(azienda.getDescription()));
		}

		App.overrideFonts(this, contentLayout);
	}

	/**
	 * A plain row with no icon and no click.
	 */
	private View addRow(String label, Object value) {
		return addRow(label, value, 0, null);
	}

	private View addRow(String label, Object valueObj, int resIcon, OnClickListener click) {
		View v = (LinearLayout) inflater.inflate(R.layout.row_detail_azienda, null, false);
		TextView txtLabel = (TextView) v.findViewById(R.id.detail_label);
		TextView txtValue = (TextView) v.findViewById(R.id.detail_value);
		ImageView icon = (ImageView) v.findViewById(R.id.icon);

		// For a null value the row is inflated but never added to the layout. It is returned
		// detached.
		if (valueObj == null) {
			return v;
		}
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
		return v;
	}

	/**
	 * Passes the company to NuovaAziendaAct under the same "item" key this screen reads.
	 */
	public void _doEdit(View v) {
		Intent i = new Intent(this, NuovaAziendaAct.class);
		i.putExtra("item", azienda);
		startActivity(i);
	}
}
