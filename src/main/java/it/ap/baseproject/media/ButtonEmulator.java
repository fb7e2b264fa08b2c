package it.ap.baseproject.media;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * Classe che permette di disattivare un button per un certo tempo.
 * Utile per evitare click ripetuti rapidi su elementi che fanno
 * partiere una azione.
 *
 */
public class ButtonEmulator {
	
	/**
	 * Disables a Button or dims an ImageView to alpha 50 for about 500 ms. Other views are left
	 * unchanged. Call on the UI thread.
	 */
	public static void emulateClick(View view) {
		
		View img = view;
		if (img instanceof Button) {
			((Button)img).setEnabled(false);
		} else if (img instanceof ImageView) {
			((ImageView)img).setAlpha(50);
		}
		
		ButtonEmulatorAsyncTask task = new ButtonEmulator().new ButtonEmulatorAsyncTask(img);
		task.execute(null, null, null);
	}
	
	public class ButtonEmulatorAsyncTask extends AsyncTask<Void, Void, Void> {
		private View img;

		public ButtonEmulatorAsyncTask(View img) {
			this.img = img;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try{
				// An interruption is ignored and just ends the wait early.
				Thread.sleep(500);
			} catch(Exception e) {}
			return null;
		}
		
		@Override
	    protected void onPostExecute(Void params) {
			// Always restores enabled or alpha 255, whatever the state was before.
			if (img instanceof Button) {
				((Button)img).setEnabled(true);
			} else if (img instanceof ImageView) {
				((ImageView)img).setAlpha(255);
			}
	    }
	};
}
