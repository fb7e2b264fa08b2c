/*
 * Runs in the background to log the saved user in again and then keep local data in step with the
 * server. onCreate loads the stored credentials and posts a login request. If the server's user is
 * accepted, onLogin schedules event alarms, starts a once-a-minute backup check and arms a delayed
 * calendar-sync timer. Each backup runs off the main thread in AsyncherBackup: it uploads unsent
 * events with their item lists, sends queued deletes, then syncs favourite companies and friends.
 * When it finishes, it re-arms the check. Every step reads App.currentUser, so none may run before
 * login has filled it.
 */
package com.alrorix.myambrogio.core;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.alrorix.myambrogio.bean.Azienda;
import com.alrorix.myambrogio.bean.Event;
import com.alrorix.myambrogio.bean.Friend;
import com.alrorix.myambrogio.bean.PendingAction;
import com.alrorix.myambrogio.bean.ShoppingItem;
import com.alrorix.myambrogio.bean.User;

import it.ap.baseproject.beans.SearchList;
import it.ap.baseproject.config.ConfigHelper;
import it.ap.baseproject.task.PostXmlTask;
import it.ap.baseproject.task.TaskCallback;
import it.ap.baseproject.utils.AndroidUtils;

import java.util.Iterator;
import java.util.Map;

import org.jdom2.Document;
import org.json.JSONArray;
import org.json.JSONObject;

public class AmbrogioService extends Service {

	/**
	 * One minute in milliseconds (60000); bindBackup waits one minute and bindCalSync waits 60
	 * minutes, that is 3600000 ms.
	 */
	int minute = 1000*60;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// When no saved login can be loaded, the service stops here: no request is sent and no
		// timer is started.
		boolean loginOk = App.loadSso(this);
		if(loginOk){
			// The reply handler is named by the string "onLogin", so that method must keep this
			// exact name.
			new PostXmlTask(App.Config.URL_LOGIN).addParam("password",App.currentUser.getPassword()).addParam("email", App.currentUser.getEmail()).setVerbose(App.DEBUG).execute(this,"onLogin");
		}
	};
	
	public void onLogin(Document doc){
		if(doc == null){
			System.out.println("AmbrogioService.onLogin() Doc is null");
		}
		else{
			// The reply's userInfo element is mapped field by field into a User, which App.login
			// then checks.
			User u = (User) ConfigHelper._fillObject(doc.getRootElement().getChild("userInfo"), User.class, this);	
			boolean loginOk = App.login(this,u);
			
			
			if(loginOk){
				// All three steps share one try block, so if bindAlarms throws, the backup and
				// sync timers are never started.
				try{
					this.bindAlarms();
					this.bindBackup();
					this.bindCalSync();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			else{
				System.out.println("Non riuscito login in background");
			}

		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so there is no binder to hand out.
		return null;
	}

	
	private void bindCalSync(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			}
		}, 60*minute);
	};
	
	
	
	/**
	 * Checks once a minute. Without network, with backup disabled or with nobody logged in, it
	 * only re-posts itself.
	 * Otherwise the backup task re-arms this check when it finishes, so one chain never runs two
	 * backups at once.
	 */
	private void bindBackup(){
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				boolean network = AndroidUtils.isNetworkAvailable(AmbrogioService.this);
				boolean setted = App.isBackupEnabled(AmbrogioService.this);
				if(network && setted && App.isLogged(AmbrogioService.this)){
					// No new check is posted on this path; the task's onPostExecute re-arms it
					// once all backups are done.
					new AsyncherBackup().execute(null,null,null);
				}
				else{
					bindBackup();
				}
			}
		}, minute*1);
	};
	
	/**
	 * Sends unsent top-level events one by one, then the queued deletes. The loop ends when
	 * getNonStoredEvent finds no such event, or gives back the event just sent because the send
	 * had no success: the next check tries again.
	 */
	private void doBackup(){
		// The adapter is opened only for the event loop and is closed before the deletes are sent.
		DbAdapter db = new DbAdapter(this);
		db.open();
		Event e = db.getNonStoredEvent();
		while(e != null ){
			final int id = e.getId();
			PostXmlTask task = new PostXmlTask(App.Config.URL_SYNC);
			task.setVerbose(App.DEBUG);
			// Every entry of the event's map becomes one form parameter of the sync request.
			Map<String, String> map = e.getMap();
			Iterator<String> keys = map.keySet().iterator();
			while(keys.hasNext()){
				String k = keys.next();
				task.addParam(k, map.get(k));
			}
			
			SearchList<ShoppingItem> items = db.getEventItems(id);
			JSONArray arr = new JSONArray();
			int i = 0;
			for (ShoppingItem shoppingItem : items) {
				try {
					arr.put(i++,new JSONObject(shoppingItem.getMap()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			
			
			// The items are attached under a key that depends on the event type; an event that is
			// neither shopping nor travel sends no item list.
			if(e.isShopping()){
				task.addParam("shopping_list", arr.toString());
			}
			else if(e.isTravel()){
				task.addParam("travel_tips", arr.toString());
			}
			
			
			// The local row id goes with the request as app_id, alongside the user's server id.
			task.addParam("app_id", ""+e.getId());
			task.addParam("user", ""+App.currentUser.getId());
			
			task.setCallback(new TaskCallback<Document>() {
				@Override
				public void callback(Document doc) {
					// Only an explicit success element with text "true" marks the row as stored;
					// any other reply leaves stored at 0, so the row is found again later.
					if(doc != null 
							&& doc.getRootElement() != null
							&& doc.getRootElement().getChild("success") != null
							&& doc.getRootElement().getChildTextTrim("success").equals("true")){
						
						db.getDatabase().execSQL("update calendar set stored = 1 where id = "+id);
						
					}
				}
			});;
			
			// Running the request synchronously lets the callback's update happen before the next
			// getNonStoredEvent query reads the table.
			task.setAsync(false);
			task.execute();
			
			
			e = db.getNonStoredEvent();
			if(e != null && e.getId() == id){
				e = null;
			}
		}
		db.close();
		
		
		checkPendingDelete();
		
		
	}
	
	
	private void checkPendingDelete(){
		// Each pending action's data holds the id of a series' first row, as queued by
		// DbAdapter.deleteEvent.
		SearchList<PendingAction> list = App.getPendingActions(this,PendingAction.DELETE_EVENT);
		System.out.println("Pending actions delete:");
		System.out.println(list);
		for(PendingAction pa : list){
			PostXmlTask task = new PostXmlTask(App.Config.URL_DEL_EVENT);
			task.addParam("id_event", pa.data);
			task.addParam("user", ""+App.currentUser.getId());
			task.setVerbose(App.DEBUG);
			task.setAsync(false);
			task.execute();
		}
		
		// The delete queue is cleared once every queued delete has been posted.
		App.resetPendingActions(this,PendingAction.DELETE_EVENT);
	}
	
	private void doFriendsBackup(){
		DbAdapter db = new DbAdapter(this);
		db.open();
		
		SearchList<Friend> friends = db.getFriends();
		for(int i = 0; i < friends.size(); i++){
			 
			// Only friends whose sync flag is not 1 are sent, and editFriend saves whatever the
			// sync call changed on the object.
			if(friends.get(i).getSync() != 1){
				friends.get(i).sync(this);
				db.editFriend(friends.get(i));
			}
		}
		
		
		db.close();
	}
	
	private void doCompanyBackup(){
		SearchList<Azienda> preferiti = App.getFavorites(this);
		for(int i = 0; i < preferiti.size(); i++){
			if(preferiti.get(i).getSync() != 1){
				preferiti.get(i).sync(this);
			}
		}
		// The whole favourites list is written back to its file, so the changed sync flags are
		// kept.
		AndroidUtils.storeObject(this, preferiti,App.FILE_FAVORITES);
	}
	
	
	
	private class AsyncherBackup extends AsyncTask<Void, Void, Void> {
		

		@Override
		protected Void doInBackground(Void... urls) {
			// The three backups run in sequence on the worker thread: events first, then
			// companies, then friends.
			AmbrogioService.this.doBackup();
			AmbrogioService.this.doCompanyBackup();
			AmbrogioService.this.doFriendsBackup();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        	
        }
        
        @Override
        protected void onPostExecute(Void result) {
	        // onPostExecute runs on the main thread and posts the next one-minute check, which
	        // keeps the chain going.
	        bindBackup();
        }
    }
	
	
	
	
	private void bindAlarms(){
		DbAdapter db = new DbAdapter(this);
		db.open();
		// Alarms are set for every row dated after today, series children included.
		SearchList<Event> list = db.getSoonEvents();
		for (Event e: list) {
			e.scheduleAlarm(this);
		}
		db.close();
		App.getScheduler(this).scheduleMessages();
	}

}
