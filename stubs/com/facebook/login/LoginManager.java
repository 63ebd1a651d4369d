// Stand-in for the Facebook SDK's LoginManager. Nothing here ever signs in to Facebook, so logging
// out has no session to close.
package com.facebook.login;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
