// Stand-in for SocialAuth's DialogListener, not served by any registry: what became of the provider
// dialog that SocialAuthAdapter.enable opens.
package org.brickred.socialauth.android;

import android.os.Bundle;

public interface DialogListener {

	void onComplete(Bundle values);

	void onError(SocialAuthError error);

	void onCancel();

	void onBack();
}
