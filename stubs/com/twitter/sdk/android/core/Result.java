// Stand-in for the Twitter SDK's Result (the sign-in service is not rebuilt here; see
// TwitterLoginButton).
package com.twitter.sdk.android.core;

public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
