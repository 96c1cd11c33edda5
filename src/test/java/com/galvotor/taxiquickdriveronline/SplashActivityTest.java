/*
 * Runs SplashActivity against the MockWebServer from ServerTestBase. Each test sets canned bodies
 * for the /driver paths it needs, builds the activity, and then waits for one of three outcomes:
 * the next started activity, the latest dialog, or the refresh view. The tests cover the version
 * check, the stored-token check and the retry after a failed call.
 */
package com.galvotor.taxiquickdriveronline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.Login.LoginActivity;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends ServerTestBase {

    /**
     * Version-check body under which the splash moves on without showing the update dialog, as the
     * first and last tests show.
     */
    static final String NO_UPDATE = "{\"text\":\"no_update\"}";

    @Test
    public void noUpdateAndNoTokenOpensLogin() throws Exception {
        answer("/driver/checkVersion", NO_UPDATE);
        // Without login() no token is stored, so after this answer the splash opens LoginActivity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The version check is the only request in this test, so request() takes it, and its form
        // body must carry version_code.
        String body = request().getBody().readUtf8();
        assertTrue(body, body.contains("version_code=1.0.0"));
    }

    @Test
    public void anUpdateAnswerShowsTheUpdateDialog() throws Exception {
        // Any text other than no_update, here a URL, makes the splash show the update dialog
        // instead of leaving the screen.
        answer("/driver/checkVersion", "{\"text\":\"http://127.0.0.1/app.apk\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title);
        assertEquals("نسخه جدید", title.getText().toString());
    }

    @Test
    public void anAcceptedStoredTokenLeadsToMain() throws Exception {
        login("driver");
        answer("/driver/checkVersion", NO_UPDATE);
        answer("/driver/checkToken", "success");
        answer("/driver/hasService", "{\"status\":\"no\"}");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        // The first queued request is skipped, and the one after it must carry the token stored by
        // login().
        request();
        assertTrue(request().getBody().readUtf8().contains("token=tok-1"));
    }

    @Test
    public void aFailedCallShowsRefreshAndTappingItRunsTheChainAgain() throws Exception {
        // A body that is not JSON fails the version call, which shows linear_refresh instead of
        // navigating.
        answer("/driver/checkVersion", "not json");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View refresh = splash.findViewById(R.id.linear_refresh);
        waitFor(() -> refresh.getVisibility() == View.VISIBLE);
        // The route is changed before the tap so that the rerun of the chain succeeds.
        answer("/driver/checkVersion", NO_UPDATE);
        refresh.performClick();
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Two requests means the failed check and its retry, and nothing else.
        assertEquals(2, server.getRequestCount());
    }
}
