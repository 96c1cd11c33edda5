/*
 * Tests MainActivity with location permissions granted, the GPS provider enabled and a driver
 * logged in before each test. open() builds the screen, waits until at least two requests have
 * reached the server, and then idles the main looper so the UI has handled those answers before
 * any assertion. Routes a test doesn't set get a 404 from the base dispatcher. The tests cover the
 * stored profile, the online switch with /driver/set_status_state and /driver/me, the switch's
 * failure toasts, and the money-request dialog.
 */
package com.galvotor.taxiquickdriveronline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.services.ResponseService;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    @Before
    public void onlineReady() {
        // Every test starts with all three location permissions and GPS on, and with the stored
        // login from login(): token tok-1, name Ali, car Pride, code 77.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login("driver");
    }

    MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The trailing idle runs UI work posted by the last answer, which the wait alone may leave
        // queued.
        waitFor(() -> server.getRequestCount() >= 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theStoredProfileShows() throws Exception {
        MainActivity activity = open();
        assertEquals("Ali", ((TextView) activity.findViewById(R.id.tv_info_name)).getText().toString());
        assertEquals("Pride", ((TextView) activity.findViewById(R.id.tv_car)).getText().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // The stored code 77 is shown in Persian digits after a fixed prefix.
        assertEquals("کد راننده : ۷۷", ((TextView) nav.getHeaderView(0).findViewById(R.id.tv_code_driver)).getText().toString());
    }

    @Test
    public void switchingOnStoresTheStateAndStartsTheServiceAndOffStopsIt() throws Exception {
        // With online false under driver, the switch opens unchecked, so setChecked(true) is a
        // real change.
        answer("/driver/me", "{\"driver\":{\"online\":false}}");
        answer("/driver/set_status_state", "{\"status\":\"success\"}");
        MainActivity activity = open();
        SwitchCompat online = activity.findViewById(R.id.switch_online);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drains the service stops recorded during startup, so the later getNextStoppedService
        // returns only the stop caused by switching off.
        while (app.getNextStoppedService() != null) { }
        online.setChecked(true);
        // The switch being enabled again is the test's sign that the switch call's answer has been
        // handled.
        waitFor(online::isEnabled);
        assertEquals("on", new InfoAction(context).GetInfo("status_state"));
        assertEquals(ResponseService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        // The form body puts token first and then status.
        assertEquals("token=tok-1&status=on", requestTo("/driver/set_status_state").getBody().readUtf8());
        online.setChecked(false);
        waitFor(online::isEnabled);
        assertEquals("off", new InfoAction(context).GetInfo("status_state"));
        assertEquals(ResponseService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theOnlineStateIsReadFromDriverMe() throws Exception {
        // online "0" with status_driver "on" gives a checked switch and stored "on", so here
        // status_driver decides. A body without the driver object leaves the stored "on", and
        // online false inside driver stores "off".
        answer("/driver/me", "{\"driver\":{\"online\":\"0\",\"status_driver\":\"on\"}}");
        SwitchCompat online = open().findViewById(R.id.switch_online);
        assertTrue(online.isChecked());
        assertEquals("on", new InfoAction(context).GetInfo("status_state"));
        answer("/driver/me", "{\"online\":false}");
        open();
        assertEquals("on", new InfoAction(context).GetInfo("status_state"));
        answer("/driver/me", "{\"driver\":{\"online\":false}}");
        open();
        assertEquals("off", new InfoAction(context).GetInfo("status_state"));
    }

    @Test
    public void aFailedSwitchCallShowsTheConnectionText() throws Exception {
        // No set_status_state route is set, so the call gets a 404 and the generic
        // connection-error toast appears.
        MainActivity activity = open();
        SwitchCompat online = activity.findViewById(R.id.switch_online);
        online.setChecked(true);
        waitFor(online::isEnabled);
        assertEquals("خطا در ارتباط با سرور؛ دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAgencyMoneyRequestShowsTheDialogOfEachAnswer() throws Exception {
        // Logs in again as agency, which replaces the stored type. Each pass routes request_money
        // to the next body, opens the notes dialog, types notes and confirms. A new latest dialog
        // means the answer was shown; "nope" stands for any other answer.
        login("agency");
        MainActivity activity = open();
        String[][] answers = {{"success", "درخواست وجه شما با موفقیت ثبت شد."},
                {"has", "شما یک درخواست وجه در حال بررسی دارید."}, {"nope", "خطا در ثبت درخواست وجه؛ بار دیگر تلاش کنید."}};
        for (String[] answer : answers) {
            answer("/driver/request_money", answer[0]);
            activity.findViewById(R.id.card_set_charge).performClick();
            Dialog notes = ShadowDialog.getLatestDialog();
            ((EditText) notes.findViewById(R.id.et_notes)).setText("fuel");
            notes.findViewById(R.id.linear_right).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != notes);
            assertEquals(answer[1], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_text)).getText().toString());
        }
        // requestTo takes the earliest request to request_money still queued, since none were
        // taken in the loop.
        assertEquals("token=tok-1&notes=fuel&status=468", requestTo("/driver/request_money").getBody().readUtf8());
    }

    @Test
    public void aRefusedSwitchShowsTheServersReasonTranslated() throws Exception {
        answer("/driver/me", "{\"driver\":{\"online\":false}}");
        // The server refuses with a message code. The screen shows its translated text, unchecks
        // the switch and keeps the stored state "off".
        answer("/driver/set_status_state", "{\"status\":\"error\",\"message\":\"driver_disabled\"}");
        MainActivity activity = open();
        SwitchCompat online = activity.findViewById(R.id.switch_online);
        online.setChecked(true);
        waitFor(online::isEnabled);
        assertEquals("حساب راننده فعال یا تأییدشده نیست", ShadowToast.getTextOfLatestToast());
        assertFalse(online.isChecked());
        assertEquals("off", new InfoAction(context).GetInfo("status_state"));
    }
}
