/*
 * Shares a context field with subclasses and makes each one supply the URL that registers a device
 * token.
 */
package it.ap.baseproject;

import android.content.Context;

/**
 * Base of the push classes: the context they work in and the page a device token is registered
 * on.
 */
public abstract class BasePushRegistration {

	protected Context mContext;

	protected abstract String getRegisterUrl(String regid);

}
