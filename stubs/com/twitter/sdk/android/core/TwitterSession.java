// Stand-in for the Twitter SDK's TwitterSession (the sign-in service is not rebuilt here; see
// TwitterLoginButton): a signed-in session, with nothing in it.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
