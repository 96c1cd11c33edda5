/*
 * Tests the single-service screen under Robolectric, opened with a service_info extra in JSON.
 * accepted opens an already accepted service and waits until the details answer fills the user
 * name; offer opens an unaccepted offer without waiting. The tests cover dialing the office,
 * accepting an offer and then stepping and cancelling it, and rejecting an offer so that its
 * countdown sends nothing more.
 */
package com.galvotor.taxiquickdriveronline.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServiceActivityTest extends ServerTestBase {

    /**
     * The details answer for an accepted service: driving_status 0 puts the screen on its first
     * step, and tel_office is the number the call card dials.
     */
    static final String DETAILS = "{\"id_service\":\"12\",\"date_service\":\"1403/05/01\",\"mahmole\":\"none\",\"total_price\":\"250000\","
            + "\"client\":\"Co\",\"notes\":\"n\",\"tel_office\":\"02144556677\",\"driving_status\":0,"
            + "\"user_info\":{\"name_user\":\"Reza\",\"mobile_user\":\"09120000000\"},"
            + "\"origin\":{\"address_origin\":\"Azadi\",\"lat_origin\":35.7,\"lng_origin\":51.3},"
            + "\"destination\":{\"address_destination\":\"Vanak\",\"lat_destination\":35.75,\"lng_destination\":51.41}}";

    /**
     * Waits on the user name because the details come from a background call after setup returns.
     */
    ServiceActivity accepted() throws InterruptedException {
        login("driver");
        answer("/driver/get_details_service", DETAILS);
        Intent intent = new Intent(context, ServiceActivity.class)
                .putExtra("service_info", "{\"id_service\":\"s1\",\"accept_service\":\"1\"}");
        ServiceActivity activity = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_user_name);
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void callOfficeDialsTheNumberFromTheDetails() throws Exception {
        // CALL_PHONE is granted first so that the click can start an ACTION_CALL intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ServiceActivity activity = accepted();
        activity.findViewById(R.id.card_call_office).performClick();
        Intent call = nextActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02144556677", call.getDataString());
    }

    /**
     * The offer's total_price of -100 makes the price field show the bill label instead of an
     * amount, as the accept test checks.
     */
    ActivityController<ServiceActivity> offer() {
        login("driver");
        Intent intent = new Intent(context, ServiceActivity.class).putExtra("service_info", "{\"id_service\":\"s1\",\"accept_service\":\"0\","
                + "\"name_user\":\"Reza\",\"id_service_office\":\"12\",\"address_origin\":\"Azadi\",\"address_destination\":\"Vanak\","
                + "\"total_price\":\"-100\",\"client\":\"Co\",\"notes\":\"n\"}");
        return Robolectric.buildActivity(ServiceActivity.class, intent).setup();
    }

    @Test
    public void anAcceptedOfferShowsTheServiceStepsOnAndCancelReturnsToMain() throws Exception {
        answer("/driver/get_request_service", "success");
        answer("/driver/get_details_service", DETAILS);
        answer("/driver/set_service_status", "ok");
        answer("/driver/cancel_service", "success");
        ServiceActivity activity = offer().get();
        assertEquals("قبضی", ((TextView) activity.findViewById(R.id.tv_accept_price)).getText().toString());
        // The long-press accepts; the screen then loads the details and shows the first step label
        // in the status field.
        activity.findViewById(R.id.rel_get_request).performLongClick();
        TextView status = activity.findViewById(R.id.tv_serviceMan_status);
        waitFor(() -> status.getText().length() > 0);
        assertEquals("token=tok-1&accept_service=1&id_service=s1", requestTo("/driver/get_request_service").getBody().readUtf8());
        assertEquals("Reza", ((TextView) activity.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("به مبدا رسیدم", status.getText().toString());
        // Each long-press on the step control moves one step, here from the first label to the
        // second, after set_service_status answers ok.
        activity.findViewById(R.id.linear_change_status).performLongClick();
        waitFor(() -> status.getText().toString().equals("مسافر سوار شد"));
        activity.findViewById(R.id.linear_cancel_service).performLongClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("token=tok-1&id_service=s1", requestTo("/driver/cancel_service").getBody().readUtf8());
    }

    @Test
    public void aRejectedOfferReturnsToMainAndItsCountdownRejectsNoMore() throws Exception {
        answer("/driver/get_request_service", "success");
        ActivityController<ServiceActivity> controller = offer();
        // Two seconds are left of the 60.
        controller.get().time_progress = 58;
        controller.get().findViewById(R.id.linear_no_accept).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("token=tok-1&accept_service=0&id_service=s1", requestTo("/driver/get_request_service").getBody().readUtf8());
        // Destroying the activity must stop the countdown: after four seconds, twice the time that
        // was left, no further request, such as an automatic reject, may have reached the server.
        controller.destroy();
        Thread.sleep(4_000);
        assertNull(server.takeRequest(0, TimeUnit.MILLISECONDS));
    }
}
