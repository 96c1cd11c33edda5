package com.galvotor.taxiquickdriveronline.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.Order.ListService.ListServiceActivity;
import com.galvotor.taxiquickdriveronline.Order.ServiceActivity;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ResponseServiceTest extends ServerTestBase {

    static final String OFFER = "{\"type\":\"service\",\"id_service\":\"s1\",\"accept_service\":\"0\",\"name_user\":\"Reza\","
            + "\"id_service_office\":\"12\",\"address_origin\":\"Azadi\",\"address_destination\":\"Vanak\","
            + "\"total_price\":\"250000\",\"client\":\"Co\",\"notes\":\"two bags\"}";

    ResponseService service() {
        return Robolectric.buildService(ResponseService.class).create().get();
    }

    /** The notification NotificationCreate posted (id 1; 200 is the service's own). */
    Notification posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    Intent tapTarget(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void socketConnectsToTheSettingsAddressWithTheDriversToken() throws Exception {
        login("driver");
        System.setProperty("taxiquick.socketUrl", server.url("/").toString());
        ServiceController<ResponseService> controller = Robolectric.buildService(ResponseService.class).create();
        RecordedRequest handshake = request();
        assertTrue(handshake.getPath(), handshake.getPath().startsWith("/socket.io/"));
        assertTrue(handshake.getPath(), handshake.getPath().contains("group=driver&token=tok-1"));
        controller.destroy();
        System.clearProperty("taxiquick.socketUrl");
    }

    @Test
    public void finishTimeRequestPostsItsNotificationAndBroadcast() throws Exception {
        service().FinishTimeRequestListener.call(new JSONObject("{\"service_id\":\"s9\"}"));
        assertEquals(ListServiceActivity.class.getName(), tapTarget(posted()).getComponent().getClassName());
        Intent broadcast = broadcasts().get(broadcasts().size() - 1);
        assertEquals("finish_time_request", broadcast.getAction());
        assertEquals("s9", broadcast.getStringExtra("service_id"));
    }

    @Test
    public void tappingANewServiceNotificationShowsTheOffer() throws Exception {
        service().NewServiceListener.call(new JSONObject(OFFER));
        Intent tap = tapTarget(posted());
        assertEquals(ServiceActivity.class.getName(), tap.getComponent().getClassName());
        ServiceActivity offer = Robolectric.buildActivity(ServiceActivity.class, tap).setup().get();
        assertEquals("Reza", ((TextView) offer.findViewById(R.id.tv_accept_name_user)).getText().toString());
        assertEquals("Azadi", ((TextView) offer.findViewById(R.id.tv_accept_origin)).getText().toString());
    }
}
