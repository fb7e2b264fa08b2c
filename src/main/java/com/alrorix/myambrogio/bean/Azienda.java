/*
 * Holds one company and keeps it in one of two stores: as a local database row, read back through
 * fill() which marks it local, or as an entry in a serialized favourites list kept in the
 * App.FILE_FAVORITES file. isFavorite, addFavorite and remFavorite pick their store from the local
 * flag. sync() posts the bean's map as JSON to the company sync endpoint when backup is enabled.
 * onSave of a local row and remFavorite both trigger it, and a finished request sets sync to 1.
 */
package com.alrorix.myambrogio.bean;

import android.content.Context;
import android.database.Cursor;

import com.alrorix.myambrogio.core.App;
import com.alrorix.myambrogio.core.DbAdapter;

import it.ap.baseproject.annotation.ColumnName;
import it.ap.baseproject.annotation.IgnoreInsert;
import it.ap.baseproject.beans.Bean;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.utils.AndroidUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class Azienda extends Bean implements Serializable {

	private static final long serialVersionUID = 2043253729656323181L;
	
	/**
	 * sync starts at 0 and only the sync request's callback sets it to 1; nothing in this class
	 * sets it back to 0.
	 */
	private int id, sync;
	
	public int getSync() {
		return sync;
	}
	public void setSync(int sync) {
		this.sync = sync;
	}

	@IgnoreInsert private double longitude, latitude;
	
	/**
	 * remFavorite sets remove to 1 before it calls sync(), so the request carries the remove
	 * parameter.
	 */
	@IgnoreInsert private int cityId, remove;
	
	@IgnoreInsert private String city, description, sponsor, distance;
	
	@IgnoreInsert private boolean special;
	
	@IgnoreInsert private String web, fb, tw, promo;
	
	private String name, address, image, phone, email;
	
	@ColumnName(name="categoria") private String categoria;
	
	@ColumnName(name="categoria_id") private String categoriaId;
	
	@ColumnName(name="macrocategoria_id")  private String macrocategoriaId;
	
	@ColumnName(name="macrocategoria") private String macrocategoria;
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	@IgnoreInsert private boolean local;
	public boolean isLocal() {
		return local;
	}
	public Azienda setLocal(boolean local) {
		this.local = local;
		return this;
	}
	
	@Override
	public Bean fill(Cursor c) {
		// Every bean built from a database row is marked local, so the favourite methods treat it
		// as a database entry and not as a file-list entry.
		Azienda a = (Azienda) super.fill(c);
		a.local = true;
		return a;
	}
	
	/**
	 * A local company is always a favourite. Any other company is one only if the stored list
	 * holds an entry whose "id" equals getId().
	 */
	public boolean isFavorite(Context c) {
		boolean res = true;
		if (!local)
			try {
				SearchList<Azienda> list = (SearchList) AndroidUtils.loadObject(c, App.FILE_FAVORITES, new SearchList());
				Azienda choice = list.search("id", getId());
				if (choice == null) {
					res = false;
					}
			} catch (Exception e) {
				// A missing or unreadable favourites file counts as "not a favourite" instead of
				// raising an error.
				res = false;
			}
		return res;
	}
	
	public void sync(Context c) {
		if (App.isBackupEnabled(c)) {
	    	// The whole field map is sent as one JSON string under "data", along with this id and
	    	// the current user's id. App.currentUser must be set before this call.
	    	PostXmlTask task = new PostXmlTask(App.Config.URL_SYNC_COMPANY).addParam("data", new JSONObject(getMap()).toString())
					.setVerbose(App.DEBUG)
			 		.addParam("app_id", getId()+"")
			 		.addParam("user", App.currentUser.getId()+"");
	    	// The remove parameter is added only when remove is 1, so a plain sync never sends it.
	    	if (remove == 1) {	
				task.addParam("remove", remove+"");
			}
			// The async flag is taken from App.isUiThread(), so it follows the thread the caller
			// runs on.
			task.setAsync(App.isUiThread()).setCallback(new TaskCallback() {
				
				@Override
				public void callback(Object result) {
					sync = 1;
				}
			}).execute();
		}
	}
	 @Override
	public void onSave(Context c) {
		super.onSave(c);
		// Only local rows are synced on save, and only when backup is enabled.
		if (local && App.isBackupEnabled(c)) { //on save send sync as well
			sync(c);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Azienda addFavorite(Context c) {
		// For a local company this does nothing but return this. There is no duplicate check, so
		// adding the same company twice stores two entries.
		if (!local) {
			SearchList<Azienda> list = new SearchList();
			try {
				// If loading fails, the list stays empty and the file is rewritten holding only
				// this company.
				list = (SearchList<Azienda>) AndroidUtils.loadObject(c, App.FILE_FAVORITES, new SearchList());
			} catch (Exception e) {
				e.printStackTrace();
			}
			list.add(this);
			AndroidUtils.storeObject(c, list, App.FILE_FAVORITES);
		}
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public Azienda remFavorite(Context c) {
		// remove must be 1 before either sync() call below, because sync() reads it. It stays 1 on
		// this object afterwards.
		remove = 1;
		if (local) {
			DbAdapter db = new DbAdapter(c);
			db.open();
			db.deleteAzienda(this);
			db.close();
			sync(c);
		} else {
			// The file is rewritten even when no entry matched. sync() runs only when a match
			// exists, and it runs before that entry leaves the list.
			SearchList<Azienda> list = (SearchList<Azienda>) AndroidUtils.loadObject(c, App.FILE_FAVORITES, new SearchList());
			Azienda choice = list.search("id", getId());
			if (choice != null) {
				sync(c);
				list.remove(choice);
			}
			AndroidUtils.storeObject(c, list, App.FILE_FAVORITES);
		}
		return this;
	}
			
	
	public int getId() {
		return id;
	}

	public Azienda setId(int id) {
		this.id = id;
		return this;
	}

	public int getCityId() {
		return cityId;
	}

	public Azienda setCityId(int cityid) {
		this.cityId = cityid;
		return this;
	}

	public String getCity() {
		return city;
	}

	public Azienda setCity(String city) {
		this.city = city;
		return this;
	}

	public String getName() {
		return name;
	}

	public Azienda setName(String name) {
		this.name = name;
		return this;
	}

	public String getPhone() {
		return phone;
	}

	public Azienda setPhone(String phone) {
		this.phone = phone;
		return this;
	}

	public String getEmail() {
		return email;
	}

	public Azienda setEmail(String email) {
		this.email = email;
		return this;
	}

	public String getWeb() {
		return web;
	}

	public Azienda setWeb(String web) {
		this.web = web;
		return this;
	}

	public String getFb() {
		return fb;
	}

	public Azienda setFb(String fb) {
		this.fb = fb;
		return this;
	}

	public String getTw() {
		return tw;
	}

	public Azienda setTw(String tw) {
		this.tw = tw;
		return this;
	}

	public String getSponsor() {
		return sponsor;
	}

	public Azienda setSponsor(String sponsor) {
		this.sponsor = sponsor;
		return this;
	}

	public boolean isSpecial() {
		return special;
	}

	public Azienda setSpecial(boolean special) {
		this.special = special;
		return this;
	}

	public String getImage() {
		return image;
	}

	public Azienda setImage(String image) {
		this.image = image;
		return this;
	}

	public double getLongitude() {
		return longitude;
	}

	public Azienda setLongitude(double longitude) {
		this.longitude = longitude;
		return this;
	}

	public double getLatitude() {
		return latitude;
	}

	public Azienda setLatitude(double latitude) {
		this.latitude = latitude;
		return this;
	}

	public String getPromo() {
		return promo;
	}

	public Azienda setPromo(String promo) {
		this.promo = promo;
		return this;
	}
	public String getAddress() {
		return address;
	}
	public Azienda setAddress(String address) {
		this.address = address;
		return this;
	}
	public String getDescription() {
		return description;
	}
	public Azienda setDescription(String description) {
		this.description = description;
		return this;
	}
	public String getCategoria() {
		return categoria;
	}
	public Azienda setCategoria(String categoria) {
		this.categoria = categoria;
		return this;
	}
	public String getCategoriaId() {
		return categoriaId;
	}
	public Azienda setCategoriaId(String categoriaId) {
		this.categoriaId = categoriaId;
		return this;
	}
	public String getMacrocategoriaId() {
		return macrocategoriaId;
	}
	public Azienda setMacrocategoriaId(String macrocategoriaId) {
		this.macrocategoriaId = macrocategoriaId;
		return this;
	}
	public String getMacrocategoria() {
		return macrocategoria;
	}
	public Azienda setMacrocategoria(String macrocategoria) {
		this.macrocategoria = macrocategoria;
		return this;
	}

	public int getRemove() {
		return remove;
	}

	public Azienda setRemove(int remove) {
		this.remove = remove;
		return this;
	}
	
}
