/*
 * Shows an indeterminate progress dialog while a GenericTask runs, and stops that task if the user
 * cancels the dialog. start keeps the task and opens the dialog. end closes it, and does nothing
 * if start never ran.
 */
package it.ap.baseproject.task.mask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import it.ap.baseproject.task.GenericTask;

public class DialogMask implements TaskMask {
	
	private String text;
	private ProgressDialog dialog;
	private Context context;
	private GenericTask task;
	
	public DialogMask(Context ctx,String text){
		this.context =ctx;
		this.text =text;
	}
	
	@Override
	public void start(GenericTask task) {
		this.task =task;
		// Call this on a thread with a Looper, because the cancel Handler below binds to the
		// calling thread.
		dialog = ProgressDialog.show(context, "", 
				text, true);
		dialog.setCancelable(true);
		
		// cancelling the dialog stops the running task
		dialog.setCancelMessage(Message.obtain(new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				if (DialogMask.this.task!=null){
					DialogMask.this.task.stop();
				}
				return false;
			}
		})));
    
	}

	@Override
	public void end() {
		if (dialog!=null) try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}

}
