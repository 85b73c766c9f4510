// Stand-in for the Facebook SDK's LoginResult (the sign-in service is not rebuilt here; see
// LoginManager).
package com.facebook.login;

public class LoginResult {
}
