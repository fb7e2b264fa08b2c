/*
 * Tracks the billing service binding. onServiceConnected wraps the raw binder in an
 * IInAppBillingService proxy and onServiceDisconnected drops it, so callers must check getService
 * for null before each use.
 */
package com.alrorix.myambrogio.core;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the in-app billing service; getService is null until it is connected.
 */
public class AmbrogioServiceConnection implements ServiceConnection {

	private IInAppBillingService mService;

	public IInAppBillingService getService() {
		return mService;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}
}
