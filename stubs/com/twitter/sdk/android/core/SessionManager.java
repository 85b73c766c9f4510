// Stand-in for the Twitter SDK's session manager (the sign-in service is not rebuilt here; see
// TwitterLoginButton): holds the active session in memory.
package com.twitter.sdk.android.core;

public class SessionManager {

    private TwitterSession activeSession;

    public synchronized TwitterSession getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(TwitterSession session) {
        activeSession = session;
    }
}
