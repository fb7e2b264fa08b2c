// Stand-in for SocialAuth's SocialAuthError, not served by any registry: why a sign-in or a post
// failed.
package org.brickred.socialauth.android;

public class SocialAuthError extends Exception {

	private static final long serialVersionUID = 1L;

	public SocialAuthError(String message, Exception cause) {
		super(message, cause);
	}
}
