/*
 * Keeps a local SQLite file in step with a remote copy. initialize runs once, reads the local
 * version from preferences (default 1) and fetches the remote version number in the background.
 * _setVersion compares the two and, once the user confirms, runs doDownload in the background; its
 * result reaches _onDownloadDb, which saves the new version only on success. The tasks call back
 * by method name, so those names must match the strings passed to execute.
 */
package it.ap.baseproject;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import it.ap.baseproject.task.Command;
import it.ap.baseproject.task.GenericTask;
import it.ap.baseproject.task.mask.DialogMask;
import it.ap.baseproject.utils.AndroidUtils;
import it.ap.baseproject.utils.NetUtils;
import it.ap.baseproject.utils.NumberUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Classe base per aggiornare il db sqlite locale da remoto
 *
 */
public class DbSync {

	private Activity c;
	private int version;
	private String baseUri;
	private static DbSync instance;
	private ProgressDialog progress;
	private Command command;

	public static void initialize(Activity c,
			final String baseUri,
			Command command) {
		// Later calls are ignored, so the first activity, baseUri and command stay in use. baseUri
		// is joined without a separator and must end with one.
		if (instance == null) {
			instance = new DbSync();
			instance.command=command;
			instance.baseUri = baseUri;
			instance.c = c;
			instance.version = AndroidUtils.getPreferenceInt(c,
					"db.version", 1);

			new GenericTask<Integer>()
			.setAsync(true)
			.setCommand(
					new it.ap.baseproject.task.Command() {
						@Override
						public Integer execute() {
							return NumberUtils.toInt(
									NetUtils.getPage(baseUri+"db.version").trim());
						}
					})
			.execute(instance,"_setVersion");
		}
	}

	public void _onDownloadDb(Boolean x) {
		if (x)
			AndroidUtils.setPreferenceInt(c, "db.version",
					version);
	}

	public 	Boolean doDownload(int newVersion) {
		try {
			FileOutputStream fos;
			String path = c.getDatabasePath("db.sqlite").getParent() + "/";
			if (!new File(path).exists())
				new File(path).mkdirs();
			
			// The stored database is replaced only by a complete download.
			fos = new FileOutputStream(path + "db.sqlite.part");
			boolean check=NetUtils.getFile(baseUri
					+ "db.sqlite", fos);
			fos.close();
			if(check)
				check=new File(path + "db.sqlite.part").renameTo(new File(path + "db.sqlite"));
			if(check)
				command.execute();
			System.out.println("FINITO DB DOWNLOAD");
			// The field takes the new version even after a failed download. The stored preference
			// changes only in _onDownloadDb on success, so the prompt appears again when a new
			// process calls initialize.
			version=newVersion;
			return check;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
		
	public void _setVersion(Integer x) {
		final int target=x;
		// Example: a local version of 3 and a remote version of 4 shows the prompt; a remote
		// version of 3 or lower does nothing.
		if (x>version) {
			new AlertDialog.Builder(c)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle(c.getString(R.string.updates))
	        .setCancelable(true)
	        .setNegativeButton("Cancel", null)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	    			new GenericTask<Boolean>()
	    			.setAsync(true)
	    			.setMask(new DialogMask(c,c.getString(R.string.downloading)))
	    			.setCommand(new Command() {
	    				@Override
	    				public Object execute() {
	    					return doDownload(target);
	    				}

	    			})
	    			.execute(DbSync.this,"_onDownloadDb");
	            }
	        })
	        .setMessage(c.getString(R.string.new_db))
	        .show();
		}
	}
}
