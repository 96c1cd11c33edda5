package com.galvotor.taxiquickdriveronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvotor.taxiquickdriveronline.Login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestBase {

    @Test
    public void noUpdateAndNoTokenOpensLogin() throws Exception {
        answer("/driver/checkVersion", "{\"text\":\"no_update\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        String body = request().getBody().readUtf8();
        assertTrue(body, body.contains("version_code=1.0.0"));
    }
}
