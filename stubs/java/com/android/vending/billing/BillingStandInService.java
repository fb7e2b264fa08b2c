// Stand-in for the Play store's billing service (bound with the action
// "com.android.vending.billing.InAppBillingService.BIND"), not served by any registry. It lists the
// asked items with a price and answers every purchase unpaid (RESPONSE_CODE 1, the user cancelled)
// unless a test's own call BillingStandInService.setPaid(true); then the purchase answers 0 with a
// BUY_INTENT whose intent holds the result (RESPONSE_CODE, INAPP_PURCHASE_DATA) to hand back.
package com.android.vending.billing;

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

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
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
				if (!paid) {
					b.putInt("RESPONSE_CODE", 1);
					return b;
				}
				String purchase;
				try {
					purchase = new JSONObject().put("packageName", packageName).put("productId", sku)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", developerPayload).toString();
				} catch (JSONException e) {
					throw new RemoteException(e.getMessage());
				}
				Intent result = new Intent(ACTION_PURCHASE).putExtra("RESPONSE_CODE", 0)
						.putExtra("INAPP_PURCHASE_DATA", purchase);
				b.putInt("RESPONSE_CODE", 0);
				b.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingStandInService.this, 0, result,
						PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
				return b;
			}
		};
	}
}
