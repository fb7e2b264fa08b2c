// Stand-in for the host's binding rule of the app's target (SDK 19): an implicit service intent,
// such as the billing bind of CommonAct, is allowed there; Robolectric's own check refuses it.
package com.alrorix.myambrogio.host;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import android.content.Intent;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitBindShadow extends ShadowContextImpl {

	/**
	 * The empty body also skips the warning that Android logs for an implicit service intent when
	 * the target is below Lollipop.
	 */
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
