package it.ap.baseproject.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.ap.baseproject.R;
import it.ap.baseproject.beans.SearchList;

/**
 * 
 * 
 * classe per gestire la tabbar personalizzata
 * 
 * 
 * <br/>
 * *******************<br/>
 * NOTE*<br/>
 * il costruttore identifica il contenitore, il contesto<br/>
 * e il layout da usare.<br/>
 * <br/>
 * vanno poi aggiunti Item attraverso il metodo addItem, infine con paint<br/>
 * va eseguita la disegnazione.<br/>
 * in pratica:<br/>
 * <br/>
 * - definire dove vanno caricati gli oggetti interni alla tabbar<br/>
 * - creare un oggetto di questa classe<br/>
 * - usare il metodo addItem<br/>
 * - eseguire il paint<br/>
 * <br/>
 * *******************<br/>
 */
public class MyTabBar{
	/**
	 * Usage: add items with addItem, then call paint. Items added later stay hidden until the next
	 * paint.
	 */
	private ViewGroup parent;	
	private LayoutInflater inflater;
	private Context mContext;
	private int convertView;
	
	
	/**
	 * 
	 * @param parent -> viewgroup dentro il qual si caricano gli elementi di list
	 * @param context -> activity principale oppure contesto attuale
	 * @param convertView -> R.layout.id_layout della list
	 */
	public MyTabBar(ViewGroup parent,Context context, int convertView){		
		this.parent=parent;		
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.convertView =convertView;		
		// The list is created here, so addItem works before the first paint.
		this.items = new SearchList<Item>();
	}
	
	/**
	 * elenco delle tab (item)
	 */
	private SearchList<Item> items;
	
	/**
	 * metodo per aggiungere un elemento alla tabbar
	 * @param text -> id stringa
	 * @param bg -> id immagine non attivo
	 * @param bgActive -> id immagine attivo
	 * @return
	 */
	public MyTabBar addItem(int text,int bg,int bgActive){
		return this.addItem(text, bg, bgActive,null,null);
	}
	
	/**
	 * metodo per aggiungere un elemento alla tabbar
	 * @param text -> id stringa
	 * @param bg -> id immagine non attivo
	 * @param bgActive -> id immagine attivo
	 * @param alias -> alias univoco senza caratteri strani
	 * @return
	 */
	public MyTabBar addItem(int text,int bg,int bgActive,String alias){
		return this.addItem(text, bg, bgActive,alias,null);
	}
	
	
	public MyTabBar addItem(Item i){
		this.items.add(i);
		return this;
	}
	
	/**
	 * metodo per aggiungere un elemento alla tabbar
	 * @param text -> id stringa
	 * @param bg -> id immagine non attivo
	 * @param bgActive -> id immagine attivo
	 * @param alias -> alias
	 * @param intent -> activity da chiamare al click
	 * @return
	 */
	public MyTabBar addItem(int text,int bg,int bgActive,String alias,Intent intent){
		Item i = new Item();
		i.setIntent(intent);
		i.setText(text);
		i.setAlias(alias);
		i.setBg(bg);
		i.setBgActive(bgActive);
		return this.addItem(i);
	}
	
	/**
	 * metodo per rendere attivo un item
	 * @param alias
	 */
	public void setActive(String alias){
		// The match is on the "alias" field. If no item matches, no item changes state. The bar is
		// not redrawn here; call paint to show the change.
		Item i = items.search("alias", alias);
		if (i!=null){
			for (Item ii : items) {				
				ii.setActive(false);
				
			}
			i.setActive(true);
		}
	}

	

	/**
	 * rimuovi tutti gli item dalla listview
	 */
	public void clear() {
		if (parent!=null){
			parent.removeAllViews();
		}
		
	}

	/**
	 * disegna tutti gli item nella listview
	 */
	public void paint() {
		// The parent is cleared first, so repeated paints replace views instead of adding
		// duplicates.
		clear();
		for (Item i : this.items) {
			// Every paint inflates new views from the items. Unlike clear, this requires a
			// non-null parent.
			parent.addView(i.getView());
		}		
	}
	
	
	
	/**
	 * classe che rappresenta un item della lista
	 *
	 */
	public class Item{
		/**
		 * stringa visualizzata come titolo
		 */
		private int text;
		
		private boolean active;
		
		/**
		 * immagine visualizzata come sfondo (non attivo)
		 */
		private int bg;
		
		/**
		 * immagine visualizzata come sfondo (attivo)
		 */
		private int bgActive;
		
		/**
		 * alias del menu
		 */
		private String alias;
		
		/**
		 * activity da richiamare al click
		 */
		private Intent intent;
		
		/**
		 * metodo che trasforma un item in vista da inserire in list
		 * @return
		 */
		public View getView(){
			// Inflated without a root; the layout params are set below.
			View v = inflater.inflate(convertView, null);
			TextView t = (TextView)v.findViewById(R.id.tab_item_text);			
			t.setText(this.getText());
			
			// The "artisti" tab gets smaller text and a 33 dp top margin, e.g. density 2.0 gives
			// 66 px. The cast truncates fractions.
			if ("artisti".equals(this.alias)){
				
				DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
				
				t.setTextSize(13);
				// These RelativeLayout params expect the text view's parent in convertView to be a
				// RelativeLayout.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lp.topMargin = (int) (33 * metrics.density);
				t.setLayoutParams(lp);
			}
			
			ImageView img = ((ImageView)v.findViewById(R.id.tab_item_img));
			
			img
				.setImageResource((this.isActive()?this.getBgActive():this.getBg()));
			// Weight 1.0 shares the width of a horizontal LinearLayout parent evenly among the
			// tabs.
			v.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Items without an intent ignore clicks.
					if (Item.this.getIntent()!=null){
						// The bar is repainted before the activity starts, so the active image
						// shows first.
						Item.this.setActive(true);
						paint();
						mContext.startActivity(Item.this.getIntent());
						// the tab is shown active briefly, then reset
						Handler h = new Handler();
						// After 1000 ms the item returns to inactive and the bar is repainted. The
						// Handler is tied to the thread running the click, the main thread.
						h.postDelayed(new Runnable() {					
						
							@Override
							public void run() {
								Item.this.setActive(false);
								paint();
							
							}
						}, 1000);
					}
						
				
				}
			});

			return v;
		}
		
		public Intent getIntent() {
			return intent;
		}


		public void setIntent(Intent intent) {
			this.intent = intent;
		}


		public boolean isActive() {
			return active;
		}


		public void setActive(boolean active) {
			this.active = active;
		}

		public int getText() {
			return text;
		}

		public void setText(int text) {
			this.text = text;
		}

		public int getBg() {
			return bg;
		}

		public void setBg(int bg) {
			this.bg = bg;
		}

		public int getBgActive() {
			return bgActive;
		}

		public void setBgActive(int bgActive) {
			this.bgActive = bgActive;
		}

		public String getAlias() {
			return alias;
		}

		public void setAlias(String alias) {
			this.alias = alias;
		}
	}
	
	
	public class TabBarException extends Exception{

		public TabBarException(String msg) {
			super(msg);
		}
		
	}

}
