// Stand-in for SocialAuth's SocialAuthAdapter, not served by any registry. Tapping the enabled view
// offers the added providers; a chosen one that a test's or try's own call
// SocialAuthAdapter.signIn(provider) signed in goes to the DialogListener's onComplete ("provider"),
// any other to its onError, as a failed sign-in. A status update to a signed-in provider is posted
// (code 200) and kept for getLastPosted(); to any other it reaches its listener as an error.
package org.brickred.socialauth.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SocialAuthAdapter {

	public enum Provider {
		FACEBOOK("Facebook"), TWITTER("Twitter"), GOOGLEPLUS("Google+");

		private final String label;

		Provider(String label) {
			this.label = label;
		}
	}

	private static final Set<Provider> signedIn = Collections.synchronizedSet(EnumSet.noneOf(Provider.class));
	private static volatile String lastPosted;

	private final DialogListener listener;
	private final List<Provider> providers = new ArrayList<Provider>();
	private final List<Integer> icons = new ArrayList<Integer>();
	private boolean titleVisible = true;
	private Provider current;

	public SocialAuthAdapter(DialogListener listener) {
		this.listener = listener;
	}

	/** Stand-in only: a profile of this provider is signed in. */
	public static void signIn(Provider provider) {
		signedIn.add(provider);
	}

	/** Stand-in only: nobody signed in, nothing posted. */
	public static void signOut() {
		signedIn.clear();
		lastPosted = null;
	}

	/** Stand-in only: the message of the last successful status update, or null. */
	public static String getLastPosted() {
		return lastPosted;
	}

	public void setTitleVisible(boolean visible) {
		titleVisible = visible;
	}

	public void addProvider(Provider provider, int iconRes) {
		providers.add(provider);
		icons.add(iconRes);
	}

	public void enable(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProviders(v.getContext());
			}
		});
	}

	private void showProviders(Context context) {
		ArrayAdapter<Provider> adapter = new ArrayAdapter<Provider>(context, android.R.layout.select_dialog_item, providers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setText(getItem(position).label);
				row.setCompoundDrawablesWithIntrinsicBounds(icons.get(position), 0, 0, 0);
				return row;
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (titleVisible) {
			builder.setTitle("Condividi con");
		}
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				current = providers.get(which);
				Bundle values = new Bundle();
				values.putString("provider", current.name().toLowerCase(Locale.US));
				if (signedIn.contains(current))
					listener.onComplete(values);
				else
					listener.onError(new SocialAuthError("Accesso a " + current.label + " non riuscito", null));
			}
		});
		builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onCancel();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onBack();
			}
		});
		builder.show();
	}

	/** Posts to the chosen provider, or to every added one when shareAtOnce. */
	public void updateStatus(String message, SocialAuthListener<Integer> listener, boolean shareAtOnce) {
		for (Provider p : shareAtOnce ? providers : Collections.singletonList(current)) {
			if (p != null && signedIn.contains(p)) {
				lastPosted = message;
				listener.onExecute(p.name().toLowerCase(Locale.US), 200);
			} else {
				listener.onError(new SocialAuthError("Nessun profilo collegato" + (p == null ? "" : " a " + p.label), null));
			}
		}
	}
}
