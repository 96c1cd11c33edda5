package com.galvotor.taxiquickdriveronline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.LocationManager;

import androidx.appcompat.widget.SwitchCompat;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServerTestBase {

    @Before
    public void onlineReady() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        login("driver");
    }

    MainActivity open() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> server.getRequestCount() >= 2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aRefusedSwitchShowsTheServersReasonTranslated() throws Exception {
        answer("/driver/me", "{\"driver\":{\"online\":false}}");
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
