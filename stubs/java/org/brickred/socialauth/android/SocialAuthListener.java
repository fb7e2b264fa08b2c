// Stand-in for SocialAuth's SocialAuthListener, not served by any registry: the answer to a request
// made through SocialAuthAdapter (the provider's name and the result, or the error).
package org.brickred.socialauth.android;

public interface SocialAuthListener<T> {

	void onExecute(String provider, T t);

	void onError(SocialAuthError e);
}
