// Stand-in for the Play store's billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND") and its purchase screen, not served by any
// registry. It lists the asked items with a price and answers a purchase with RESPONSE_CODE 0 and a
// BUY_INTENT opening PurchaseScreen. That screen finishes at once, unpaid (RESULT_CANCELED,
// RESPONSE_CODE 1, no purchase data) unless a test's own call BillingStandInService.setPaid(true);
// then RESULT_OK with RESPONSE_CODE 0 and INAPP_PURCHASE_DATA.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandInService extends Service {

	private static final String PRICE = "0,99 €";

	private static volatile boolean paid;

	/** Stand-in only: whether purchases are paid (false unless a test sets it). */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {

			@Override
			public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
					throws RemoteException {
				ArrayList<String> details = new ArrayList<String>();
				try {
					for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
						// Each detail carries only productId, type and a fixed price, unlike the
						// store's, which also carry title, description and price_amount_micros.
						details.add(new JSONObject().put("productId", sku).put("type", type).put("price", PRICE).toString());
					}
				} catch (JSONException e) {
					throw new RemoteException(e.getMessage());
				}
				Bundle b = new Bundle();
				b.putInt("RESPONSE_CODE", 0);
				b.putStringArrayList("DETAILS_LIST", details);
				return b;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
					String developerPayload) throws RemoteException {
				Bundle b = new Bundle();
				String purchase;
				try {
					// The purchase data has no orderId or purchaseToken, and RESPONSE_CODE is
					// always 0, unlike the store, which answers 7 for an item already owned.
					purchase = new JSONObject().put("packageName", packageName).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", developerPayload).toString();
				} catch (JSONException e) {
					throw new RemoteException(e.getMessage());
				}
				Intent screen = new Intent(BillingStandInService.this, PurchaseScreen.class)
						.putExtra("INAPP_PURCHASE_DATA", purchase);
				b.putInt("RESPONSE_CODE", 0);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, screen,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return b;
			}
		};
	}

	/** The store's purchase screen: the user pays only when a test's own setPaid(true) says so. */
	public static class PurchaseScreen extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent().putExtra("RESPONSE_CODE", paid ? 0 : 1);
			if (paid)
				result.putExtra("INAPP_PURCHASE_DATA", getIntent().getStringExtra("INAPP_PURCHASE_DATA"));
			setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
			finish();
		}
	}
}
