/*
 * Shows either a Facebook login panel or a logout panel, chosen by whether a current access token
 * exists. Login asks for the publish_actions permission. The result comes back through
 * onActivityResult, which hands it to the CallbackManager. The CallbackManager then calls the
 * callback registered in fbLoginButtonListener, which refreshes the panels on success. Logout
 * clears the session and refreshes the panels at once.
 */
package com.mobile.promkitti.impactapp.options;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.mobile.promkitti.impactapp.ImpactActivity;
import com.mobile.promkitti.impactapp.R;
import com.mobile.promkitti.impactapp.util.Callback;
import com.mobile.promkitti.impactapp.util.FlurryUtil;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginOptionActivity extends ImpactActivity {

    /**
     * Created once in onCreate. Login results reach the registered callback only through this
     * object.
     */
    private CallbackManager callbackManager;
    private FrameLayout fbLoginLayout;
    private FrameLayout fbLogoutLayout;
    /**
     * Stays null until the login button is pressed.
     */
    private LoginManager loginManager;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fblogin_options);

        fbLoginLayout = (FrameLayout) findViewById(R.id.loginFBLayout);
        fbLogoutLayout = (FrameLayout) findViewById(R.id.logoutFBLayout);

        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();

        updateView();
        FlurryUtil.onPageView();
        FlurryUtil.logEvent("More: Facebook Login launched.");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the login callback's onSuccess, onCancel and onError would
        // never run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Keeps exactly one of the two panels visible, based on isLoggedIn.
     */
    public void updateView() {
        if (isLoggedIn()) {
            fbLoginLayout.setVisibility(View.GONE);
            fbLogoutLayout.setVisibility(View.VISIBLE);
        } else {
            fbLoginLayout.setVisibility(View.VISIBLE);
            fbLogoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Any non-null current token counts as logged in. This code does not check whether the token
     * has expired.
     */
    public boolean isLoggedIn() {
        if (AccessToken.getCurrentAccessToken() != null) {
            return true;
        }
        return false;
    }

    public void fbLoginButtonListener(View view) {
        loginManager = LoginManager.getInstance();

        List<String> permissions = Arrays.asList("publish_actions");   // Set permissions
        // The result arrives later through onActivityResult. So registering the callback after
        // starting login still catches it.
        loginManager.logInWithPublishPermissions(FacebookLoginOptionActivity.this, permissions);

        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("FB", "Login Success");
                updateView();
            }

            @Override
            public void onCancel() {
                // Cancel and error only print a line. The panels are left as they were.
                System.out.println("onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                System.out.println("onError");
            }
        });

        FlurryUtil.logEvent("FB Login.");
    }

    public void fbLogoutButtonListener(View view) {
        // logOut clears the current access token, so updateView then shows the login panel.
        LoginManager.getInstance().logOut();
        updateView();
        FlurryUtil.logEvent("FB Logout.");
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

    }


    /**
     * execute() sets the same panel state that updateView sets when logged in: login hidden,
     * logout shown.
     */
    class FacebookLoginOptionCallback extends Callback {

        @Override
        public void execute() {
            fbLoginLayout.setVisibility(View.GONE);
            fbLogoutLayout.setVisibility(View.VISIBLE);
        }
    }
}
