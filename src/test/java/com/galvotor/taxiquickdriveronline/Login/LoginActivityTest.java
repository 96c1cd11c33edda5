/*
 * Drives the login screen under Robolectric against the mock web server of ServerTestBase; typed
 * fills the mobile and password fields and clicks the login button. One test answers the login
 * path with a success profile and checks the form-encoded request, the switch to MainActivity and
 * the profile fields read back through InfoAction. The other leaves the password empty and checks
 * that no request goes out and no token is kept.
 */
package com.galvotor.taxiquickdriveronline.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTestBase {

    LoginActivity typed(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsStoreTheProfileAndOpenMain() throws Exception {
        answer("/driver/login", "{\"status\":\"success\",\"token\":\"t9\",\"name\":\"Ali\",\"inventory\":5000,"
                + "\"car_name\":\"Pride\",\"name_office\":\"East\",\"type\":\"agency\",\"code_driver\":\"101\"}");
        typed("09120000001", "1234");
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("mobile=09120000001&password=1234", request().getBody().readUtf8());
        InfoAction info = new InfoAction(context);
        assertEquals("t9", info.GetInfo("token"));
        assertEquals("agency", info.GetInfo("type"));
        assertEquals("101", info.GetInfo("code_driver"));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        typed("09120000001", "");
        // The sleep gives any background call time to start before the main looper is drained, so
        // a request count of zero really means nothing was sent, not that the check ran too early.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.getRequestCount());
        // The test expects GetInfo to return the text "null" for a token that was never stored, so
        // this shows the failed login stored nothing.
        assertTrue(new InfoAction(context).GetInfo("token").equals("null"));
    }
}
