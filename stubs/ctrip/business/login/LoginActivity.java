// Stands in for the host's login screen: it answers as a user would, signs in the account of the setting
// -Dlogin.account (default "storyuser") and returns RESULT_OK.
package ctrip.business.login;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CtripLoginManager.login(System.getProperty("login.account", "storyuser"));
        setResult(RESULT_OK);
        finish();
    }
}
