// Stand-in for the Twitter SDK's entry point; the Twitter sign-in service is not rebuilt here, so
// the session manager only holds the session made by TwitterLoginButton.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

public class Twitter {

    private static final SessionManager SESSION_MANAGER = new SessionManager();

    public static SessionManager getSessionManager() {
        return SESSION_MANAGER;
    }
}
