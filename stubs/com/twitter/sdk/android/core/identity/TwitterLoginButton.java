// Stand-in for the Twitter SDK's login button; the Twitter sign-in service is not rebuilt here, so
// a click signs in at once: a new session becomes the active one and the callback is told.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        TwitterSession session = new TwitterSession();
        Twitter.getSessionManager().setActiveSession(session);
        if (callback != null) {
            callback.success(new Result<TwitterSession>(session));
        }
        return true;
    }

    /** Sign-in does not go through another activity here, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
