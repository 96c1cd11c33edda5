/*
 * Tests ResponseService's socket listeners and the restart receiver. Most tests call a listener
 * directly with JSON. They then read the result from the notification posted with id 1 (its
 * content intent and inflated remote view), from the application's recorded broadcasts, or from
 * shadow media players. Two tests point taxiquick.socketUrl at the MockWebServer, to see the
 * socket handshake and the location post. Those two destroy the service and clear the property so
 * later tests don't inherit them.
 */
package com.galvotor.taxiquickdriveronline.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Order.ListService.ListServiceActivity;
import com.galvotor.taxiquickdriveronline.Order.ServiceActivity;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.main.NotificationList.NotificationListActivity;
import com.galvotor.taxiquickdriveronline.services.Restarter.ResponseRestart;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class ResponseServiceTest extends ServerTestBase {

    /**
     * An offer of type service; its fields reappear on ServiceActivity after the notification is
     * tapped.
     */
    static final String OFFER = "{\"type\":\"service\",\"id_service\":\"s1\",\"accept_service\":\"0\",\"name_user\":\"Reza\","
            + "\"id_service_office\":\"12\",\"address_origin\":\"Azadi\",\"address_destination\":\"Vanak\","
            + "\"total_price\":\"250000\",\"client\":\"Co\",\"notes\":\"two bags\"}";

    ResponseService service() {
        // Only create() runs, which is enough for the listener fields to be callable.
        return Robolectric.buildService(ResponseService.class).create().get();
    }

    /** The notification NotificationCreate posted (id 1; 200 is the service's own). */
    Notification posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing has been posted under id 1; the tests use that to assert that
        // no notification was posted.
        return shadowOf(manager).getNotification(1);
    }

    Intent tapTarget(Notification notification) {
        // The intent wrapped in the notification's PendingIntent, i.e. what a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void socketConnectsToTheSettingsAddressWithTheDriversToken() throws Exception {
        login("driver");
        // With the socket URL on the MockWebServer, the socket's opening request arrives as a
        // plain HTTP request under /socket.io/, carrying group and token in its query.
        System.setProperty("taxiquick.socketUrl", server.url("/").toString());
        ServiceController<ResponseService> controller = Robolectric.buildService(ResponseService.class).create();
        RecordedRequest handshake = request();
        assertTrue(handshake.getPath(), handshake.getPath().startsWith("/socket.io/"));
        assertTrue(handshake.getPath(), handshake.getPath().contains("group=driver&token=tok-1"));
        controller.destroy();
        // The property is process-wide, so it is cleared here to keep it out of other tests.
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
        // Building ServiceActivity from the tap intent shows the offer's name and origin, so that
        // intent carries the offer.
        ServiceActivity offer = Robolectric.buildActivity(ServiceActivity.class, tap).setup().get();
        assertEquals("Reza", ((TextView) offer.findViewById(R.id.tv_accept_name_user)).getText().toString());
        assertEquals("Azadi", ((TextView) offer.findViewById(R.id.tv_accept_origin)).getText().toString());
    }

    String postedTitle() {
        return postedText(R.id.title);
    }

    String postedText(int id) {
        // Applies the custom RemoteViews to inflate them, and reads a TextView from the result.
        return ((TextView) posted().contentView.apply(context, null).findViewById(id)).getText().toString();
    }

    Intent lastBroadcast() {
        return broadcasts().get(broadcasts().size() - 1);
    }

    @Test
    public void eachSocketEventPostsItsNotificationOrSendsItsBroadcast() throws Exception {
        ResponseService service = service();
        // An unknown type posts nothing.
        service.NewServiceListener.call(new JSONObject("{\"type\":\"unknown\"}"));
        assertNull(posted());
        service.MessageListener.call(new JSONObject("{\"message\":\"Traffic plan\\\\nfrom Wednesday\"}"));
        assertEquals("پیغام", postedTitle());
        assertEquals("Traffic plan from Wednesday", postedText(R.id.content));
        assertEquals(NotificationListActivity.class.getName(), tapTarget(posted()).getComponent().getClassName());
        service.CancelServiceListener.call();
        assertEquals("کنسلی", postedTitle());
        assertEquals("cancel_service", lastBroadcast().getAction());
        // Cancel and finish both broadcast with a finish extra: false after the cancel, true after
        // the finish.
        assertFalse(lastBroadcast().getBooleanExtra("finish", true));
        service.FinishServiceListener.call();
        assertEquals("پایان سرویس", postedTitle());
        assertTrue(lastBroadcast().getBooleanExtra("finish", false));
        service.PaymentStatusListener.call(new JSONObject("{\"payment_status\":\"paid\",\"service_id\":\"s1\",\"amount\":250000}"));
        assertEquals("پرداخت آنلاین", postedTitle());
        assertEquals("payment_status_update", lastBroadcast().getAction());
        assertEquals("s1", lastBroadcast().getStringExtra("service_id"));
    }

    @Test
    public void eachEventsSoundIsReleasedWhenItEnds() throws Exception {
        // Each player gets a 100 ms duration so it can be prepared. The create listener collects
        // every player's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ResponseService service = service();
        service.MessageListener.call(new JSONObject("{\"message\":\"salam\"}"));
        service.NewServiceListener.call(new JSONObject(OFFER));
        service.NewPublicServiceListener.call(new JSONObject(OFFER.replace("\"service\"", "\"public_service\"")));
        service.CancelServiceListener.call();
        service.FinishServiceListener.call();
        service.FinishTimeRequestListener.call(new JSONObject("{\"service_id\":\"s9\"}"));
        service.PaymentStatusListener.call(new JSONObject("{\"payment_status\":\"paid\"}"));
        // Seven listener calls give seven players, one each. Completing each one must leave it in
        // END, i.e. released.
        assertEquals(7, players.size());
        for (ShadowMediaPlayer player : players) {
            player.invokeCompletionListener();
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }
    }

    @Test
    public void whileTheListShowsANewServiceIsBroadcastToItInsteadOfNotified() throws Exception {
        login("driver");
        new InfoAction(context).SetStatusState("on");
        answer("/driver/get_list_service", "[]");
        answer("/driver/get_list_public_service", "[]");
        ActivityController<ListServiceActivity> list = Robolectric.buildActivity(ListServiceActivity.class).setup();
        // Waiting for the list's first request makes sure the list screen is running before the
        // offer arrives.
        requestTo("/driver/get_list_service");
        service().NewServiceListener.call(new JSONObject(OFFER));
        // While the list is shown, the offer is broadcast as new_service and posts no
        // notification.
        assertEquals("new_service", lastBroadcast().getAction());
        assertNull(posted());
        requestTo("/driver/get_list_service");
        // Once the list is paused and stopped, the same offer is posted as a notification that
        // opens ServiceActivity.
        list.pause().stop();
        service().NewServiceListener.call(new JSONObject(OFFER));
        assertEquals(ServiceActivity.class.getName(), tapTarget(posted()).getComponent().getClassName());
    }

    @Test
    public void aLocationUpdatePostsTheDriversPosition() throws Exception {
        login("driver");
        new InfoAction(context).SetStatusState("on");
        System.setProperty("taxiquick.socketUrl", server.url("/").toString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ServiceController<ResponseService> controller = Robolectric.buildService(ResponseService.class).create();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.7);
        location.setLongitude(51.4);
        location.setSpeed(10);
        shadowOf(manager).simulateLocation(location);
        String body = requestTo("/driver/set_driver_location").getBody().readUtf8();
        // Speed 10 m/s is sent as 10 × 3.6 = 36. The charge_power value that follows is not
        // checked.
        assertTrue(body, body.startsWith("token=tok-1&lat=35.7&lng=51.4&speed=36&charge_power="));
        controller.destroy();
        System.clearProperty("taxiquick.socketUrl");
    }

    @Test
    public void theRestarterStartsTheServiceOnlyForALoggedInDriverWhoIsOn() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Intent restart = new Intent("restartservice");
        new ResponseRestart().onReceive(context, restart);
        login("driver");
        new InfoAction(context).SetStatusState("off");
        new ResponseRestart().onReceive(context, restart);
        // getNextStartedService would still hold a start from either earlier call, so null proves
        // that neither the logged-out call nor the "off" call started the service.
        assertNull(app.getNextStartedService());
        new InfoAction(context).SetStatusState("on");
        new ResponseRestart().onReceive(context, restart);
        assertEquals(ResponseService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }
}
