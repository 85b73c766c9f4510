// Stand-in for the Facebook SDK's CallbackManager implementation (see com.facebook.LoginManager's
// stand-in: sign-in reports at once, so there is never a result to hand on).
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

public class CallbackManagerImpl implements CallbackManager {

    public enum RequestCodeOffset {
        Login;

        public int toRequestCode() {
            return 0xF000 + ordinal();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
