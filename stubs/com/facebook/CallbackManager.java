// Stand-in for the Facebook SDK's CallbackManager (the sign-in service is not rebuilt here; see
// LoginManager, which reports at once, so no result ever comes back through an activity).
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
