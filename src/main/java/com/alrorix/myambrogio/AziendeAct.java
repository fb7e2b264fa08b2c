/*
 * Lists companies fetched from the server in pages, filtered by family, category and keyword.
 * onCreate asks for the families and, without waiting, ready builds the list and runs the first
 * search. The families fill a picker; choosing one loads its categories and clears the category
 * and subcategory fields. Each search starts a new items list, each page response is appended to
 * it, and stopping a scroll asks for the next page. first, isLoading and items are shared between
 * the search, scroll and response paths.
 */
package com.alrorix.myambrogio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.alrorix.myambrogio.adapter.AziendeAdapter;
import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.core.App;

import it.ap.baseproject.BaseAct;
import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.beans.Selectable;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;

import java.util.List;

import org.jdom2.Document;

public class AziendeAct extends CommonAct implements OnItemClickListener, OnScrollListener {
	protected List<Selectable> macroList;
	protected List<Selectable> cateList;
	/**
	 * Set by each new search and cleared once a request is sent.
	 */
	protected boolean first = true;
	/**
	 * Grows page by page and is replaced by a new empty list on every search.
	 */
	protected SearchList<Azienda> items = new SearchList<Azienda>();
	protected ListView list;
	protected int currentFirstVisibleItem;
	private int currentVisibleItemCount;
	private int currentScrollState;

	/**
	 * Rows per page. It is sent as rowForPage and also sets the start offset.
	 */
	private int ppage = 10;
	/**
	 * Set when a scroll stop triggers a load and cleared when the page arrives, so further scroll
	 * stops send nothing while a page is pending.
	 */
	private boolean isLoading;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The response document goes to _onLoadFamilies, the handler named here, behind a loading
		// dialog.
		new PostXmlTask(App.Config.URL_FAMILIES).addParam("ln", AndroidUtils.getLanguage()).setVerbose(App.DEBUG).setAsync(true)
				.setMask(new DialogMask(this, getString(R.string.loading))).execute(this, "_onLoadFamilies");
		ready();
	}

	public void _doSearch(View v) {
		// The adapter keeps the old list until refresh calls setItems with this one when the first
		// page arrives.
		items = new SearchList<Azienda>();
		first = true;
		loadMoreData();
	}

	public void ready() {
		setContentView(R.layout.aziende);
		setPageTitle(getString(R.string.title_suggests));
		App.addHome(getContentView(), this);
		App.addIcon(findViewById(R.id.icons_dx), R.drawable.icon_mappa, new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAziendeMap(items);
			}
		}, this);
		App.overrideFonts(this, getWindow().getDecorView().findViewById(android.R.id.content));
		App.overrideFontsBold(this, findViewById(R.id.footer));
		list = (ListView) findViewById(R.id.listView1);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
		// The adapter is set before the first search so refresh later finds it and updates it
		// instead of creating one.
		list.setAdapter(new AziendeAdapter(this, R.layout.row_azienda, items));
		_doSearch(null);
	}

	public void _openFavorites(View v) {
		startActivity(new Intent(this, PreferitiAct.class));
		this.finish();
	}

	public void onLoad(Document doc) {
		items.addAll((SearchList<Azienda>) ConfigHelper.getBeanArray(doc.getRootElement(), Azienda.class, this));
		refresh();
	}

	/**
	 * A null choice is ignored. Otherwise the categories for the family are requested, and the
	 * category and subcategory text and value fields are blanked so a stale category is not sent
	 * with the next search.
	 */
	public void onChangeFamily(Selectable obj) {
		if (obj != null) {
			new PostXmlTask(App.Config.URL_CATEGORIES).addParam("ln", AndroidUtils.getLanguage())
					.addParam("family", obj.getId()).setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
					.execute(this, "_onLoadCategories");
			setStringValue(R.id.category, "");
			setStringValue(R.id.category_field_cointainer, "");
			setStringValue(R.id.subcategory, "");
			setStringValue(R.id.subcategory_field_cointainer, "");
		}
	}

	public void _onLoadFamilies(Document doc) {
		macroList = (List<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class, this);
		bindDialog(R.id.macrocategory_field_container, R.id.macrocategory, macroList, new BaseAct.OnChange<Selectable>() {

			@Override
			public void onChange(Selectable obj) {
				onChangeFamily(obj);
			}
		});
	}

	/**
	 * setItems is needed because items may be a new list object since the adapter was created.
	 */
	private void refresh() {
		AziendeAdapter ad = (AziendeAdapter) list.getAdapter();
		if (ad == null) {
			list.setAdapter(new AziendeAdapter(this, R.layout.row_azienda, items));
		} else {
			ad.setItems(items);
			ad.notifyDataSetChanged();
		}
	}

	/**
	 * Binds the category picker. Its change handler does nothing, so the choice is read only when
	 * the next search runs.
	 */
	public void _onLoadCategories(Document doc) {
		cateList = (List<Selectable>) ConfigHelper.getBeanArray(doc.getRootElement(), Selectable.class, this);
		bindDialog(R.id.category_field_cointainer, R.id.category, cateList, new BaseAct.OnChange<Selectable>() {

			@Override
			public void onChange(Selectable obj) {
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes items, the list the adapter was given.
		Azienda a = items.get(position);
		Intent i = new Intent(this, AziendaAct.class);
		i.putExtra("item", a);
		startActivity(i);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		currentFirstVisibleItem = firstVisibleItem;
		// The visible count is kept so isScrollCompleted can skip an empty list.
		currentVisibleItemCount = visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		currentScrollState = scrollState;
		isScrollCompleted();
	}

	private void loadMoreData() {
		// The filters are read from the fields on every call, so a later page uses whatever the
		// fields hold at that moment.
		String cat = getStringValue(R.id.category_field_cointainer);
		String fam = getStringValue(R.id.macrocategory_field_container);
		String key = getStringValue(R.id.keyword);

		// The page offset comes from the rows already loaded. With 20 items and ppage 10, page is
		// 2 and start is 20. A last page that came back short means there is no next one.
		int page = items.size() / ppage;
		// With 25 items, page is 2 and 10 * 2 = 20 is not 25, so no request is sent unless first
		// is set.
		if (first || items.size() == ppage * page) {
			new PostXmlTask(App.Config.URL_COMPANIES).addParam("ln", AndroidUtils.getLanguage()).addParam("cat_id", cat)
					.addParam("fam_id", fam).addParam("rowForPage", "" + ppage).addParam("name", key).addParam("page", "1")
					.addParam("lat", "" + App.getLat()).addParam("lon", "" + App.getLon()).addParam("start", "" + ppage * page)
					.setVerbose(App.DEBUG).setAsync(true).setMask(new DialogMask(this, getString(R.string.loading)))
					.execute(this, "onLoadMore");
			first = false;
		}
	}

	/**
	 * Appends the page, updates the adapter and clears isLoading so the next scroll stop can load
	 * again.
	 */
	public void onLoadMore(Document doc) {
		SearchList<Azienda> myitems = (SearchList<Azienda>) ConfigHelper.getBeanArray(doc.getRootElement(), Azienda.class,
				this);
		items.addAll(myitems);
		refresh();
		isLoading = false;
	}

	// Loads the next page once scrolling stops
	private void isScrollCompleted() {
		// Only a scroll that has come to rest, over a list showing at least one row, with no page
		// pending, triggers a load.
		if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE && !isLoading) {
			isLoading = true;
			loadMoreData();
		}
	}
}
