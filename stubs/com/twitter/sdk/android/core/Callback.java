// Stand-in for the Twitter SDK's Callback (the sign-in service is not rebuilt here; see
// TwitterLoginButton).
package com.twitter.sdk.android.core;

public interface Callback<T> {

    void success(Result<T> result);

    void failure(TwitterException exception);
}
