/*
 * Runs as a foreground service that keeps the driver connected to the dispatch socket and, while
 * the stored status_state is "on", reports position to the server. onCreate posts the persistent
 * notification, opens a socket authenticated with the stored token, registers one listener per
 * server event, and publishes the socket through SocketConnect. Each listener turns its event into
 * a local notification, a sound and/or an app-wide broadcast. onStartCommand intents start
 * location reporting or stop the service for good. Any other destruction broadcasts a restart
 * request to ResponseRestart.
 */
package com.galvotor.taxiquickdriveronline.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.NotificationCreate;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.Config;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.Server.SocketConnect;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.galvotor.taxiquickdriveronline.services.Restarter.ResponseRestart;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ResponseService extends Service {

    /**
     * Action for an intent that ends the service without the restart broadcast that onDestroy
     * otherwise sends.
     */
    public static final String ACTION_STOP_SERVICE = "com.galvotor.taxiquickdriveronline.STOP_SERVICE";
    /**
     * Action for an intent that turns location reporting on, subject to the same status and
     * permission checks as at startup.
     */
    public static final String ACTION_START_LOCATION = "com.galvotor.taxiquickdriveronline.START_LOCATION";
    public static final String ACTION_STOP_LOCATION = "com.galvotor.taxiquickdriveronline.STOP_LOCATION";
    private Handler handler;
    /**
     * Set true by ACTION_STOP_SERVICE and false again by ACTION_START_LOCATION; onDestroy reads it
     * to decide whether to ask for a restart.
     */
    private boolean requestedStop = false;

    private LocationManager locationManager;
    /**
     * Also serves as the already-started flag: startLocationUpdates does nothing while it is set,
     * and stopLocationUpdates clears it.
     */
    private LocationListener locationListener;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so returning null refuses bind requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O a notification needs a channel, so startMyOwnForeground creates one
        // first; older versions take a bare Notification. Both use id 200.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(200, new Notification());
        }

        handler = new Handler();

        try {
            String token = new InfoAction(this).GetInfo("token");
            // A missing, blank or literal "null" token leaves the service in the foreground with
            // no socket, and location reporting is not started here.
            if (token == null || token.trim().isEmpty() || "null".equalsIgnoreCase(token.trim())) {
                return;
            }
            IO.Options options = new IO.Options();
            // Group and token travel in the handshake query string.
            options.query = "group=driver&token=" + token;
            options.reconnection = true;
            // Reconnection never gives up; the wait starts at 1 second and grows up to 5 seconds
            // between attempts.
            options.reconnectionAttempts = Integer.MAX_VALUE;
            options.reconnectionDelay = 1_000L;
            options.reconnectionDelayMax = 5_000L;
            // Only the websocket transport is used, with no HTTP long-polling fallback.
            options.transports = new String[]{"websocket"};

            // A system property may point the socket at another URL; without it
            // Config.baseUrlSocket is used.
            socket = IO.socket(System.getProperty("taxiquick.socketUrl", Config.baseUrlSocket), options);

            // Listeners are attached before connect so no event that arrives right after the
            // handshake is missed.
            socket.on("message", MessageListener);
            socket.on("new_service", NewServiceListener);
            socket.on("public_service", NewPublicServiceListener);
            socket.on("cancel_service", CancelServiceListener);
            socket.on("finish_service", FinishServiceListener);
            socket.on("payment_status_update", PaymentStatusListener);
            socket.on("finish_time_request", FinishTimeRequestListener);

            // Other components get the socket through SocketConnect; onDestroy sets it back to
            // null.
            SocketConnect.set_Socket(socket);
            socket.connect();
            // Location reporting starts here only when the stored status_state is "on".
            if ("on".equalsIgnoreCase(new InfoAction(this).GetInfo("status_state"))) {
                startLocationUpdates();
            }
        } catch (Exception ignored) {
        }

    }

    private Socket socket;

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "example.permanence";
        String channelName = "Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        // VISIBILITY_SECRET keeps this notification off the lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(chan);
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; the PendingIntent is immutable, because
        // Android 12 and later require a mutability flag.
        Notification notification =
                new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle("تاکسی کوئیک رانندگان")
                        .setContentText("سرویس اپ تاکسی کوئیک رانندگان")
                        .setSmallIcon(R.drawable.logo_test)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE))
                        .build();

        startForeground(200, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates a sticky service, and then only
        // START_STICKY is returned.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_STOP_SERVICE.equals(action)) {
                requestedStop = true;
                stopLocationUpdates();
                stopSelf();
                // START_NOT_STICKY keeps the system from recreating the service after this
                // deliberate stop.
                return START_NOT_STICKY;
            }
            if (ACTION_START_LOCATION.equals(action)) {
                requestedStop = false;
                startLocationUpdates();
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    /**
     * Either the fine or the coarse permission is enough to proceed.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Registers one listener for the network and GPS providers, and each enabled provider sends
     * fixes at most every 5 seconds and 10 metres. It returns early if the status is not "on", the
     * permission is missing, no LocationManager exists, or a listener is already set, so repeated
     * calls never register twice.
     */
    private void startLocationUpdates() {
        if (!"on".equalsIgnoreCase(new InfoAction(this).GetInfo("status_state"))) {
            return;
        }
        if (!hasLocationPermission()) {
            return;
        }
        if (locationManager == null) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager == null || locationListener != null) {
            return;
        }

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                if (location == null) {
                    return;
                }
                // Speed is converted below and truncated by the int cast: 10.5 m/s gives 37.8,
                // which is sent as 37.
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                // m/s to km/h
                int speed = (int) (location.getSpeed() * 3600 / 1000);
                int chargePower = ActionClass.getBatteryPercentage(ResponseService.this);

                InfoAction pref = new InfoAction(ResponseService.this);
                // The latest position is stored before the token check, so it is saved even when
                // nothing is sent.
                pref.SetValue(new String[]{"lat", "lng"}, new String[]{String.valueOf(lat), String.valueOf(lng)});

                Retrofit retrofit = NetworkClient.getRetrofit();
                ApiInterface apiInterface = retrofit.create(ApiInterface.class);
                String token = pref.GetInfo("token");
                // This is the same token test as in onCreate; without a usable token the fix is
                // kept only locally.
                if (token == null || token.trim().isEmpty() || "null".equalsIgnoreCase(token.trim())) {
                    return;
                }
                Call<ResponseBody> call = apiInterface.set_location(token, lat, lng, speed, chargePower);
                // Reports are fire-and-forget: responses and failures are ignored, and the next
                // fix simply sends again.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }

        };

        // Each enabled provider feeds the same listener, so with both on the server may get fixes
        // from each. A disabled provider is skipped and is not registered later when it is
        // switched on, because the listener is already set.
        try {
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000L, 10f, locationListener);
            }
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, locationListener);
            }
        } catch (SecurityException ignored) {
        }
    }

    /**
     * removeUpdates unregisters the listener from every provider at once; clearing the field lets
     * a later startLocationUpdates register again.
     */
    private void stopLocationUpdates() {
        if (locationManager != null && locationListener != null) {
            try {
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException ignored) {
            }
        }
        locationListener = null;
    }

    @Override
    public void onDestroy() {
        stopLocationUpdates();
        // off() removes every event listener before the disconnect, so no handler runs on a
        // destroyed service.
        if (socket != null) {
            try {
                socket.off();
                socket.disconnect();
            } catch (Exception ignored) {
            }
            socket = null;
        }
        SocketConnect.set_Socket(null);
        // Unless the stop came through ACTION_STOP_SERVICE, ResponseRestart is asked to bring the
        // service back.
        if (!requestedStop) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("restartservice");
            broadcastIntent.setClass(this, ResponseRestart.class);
            this.sendBroadcast(broadcastIntent);
        }
        super.onDestroy();
    }

    private Timer timer;
    private TimerTask timerTask;
    public int counter = 0;


    public void startTimer() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
            }
        };

        timer.schedule(timerTask, 1000, 1000);
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Plays one event's sound, and releases its player when it has played.
     */
    private void playSound(int sound) {
        // MediaPlayer.create returns null when the sound cannot be prepared, and in that case
        // nothing plays.
        MediaPlayer player = MediaPlayer.create(this, sound);
        if (player != null) {
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
    }

    /**
     * Shows a "message" notification with the event's message text and plays the notification
     * sound. A payload without a JSONObject first argument or without "message" is dropped
     * silently.
     */
    public final Emitter.Listener MessageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject req = (JSONObject) args[0];
            try {
                String message = req.getString("message");
                NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                notificationCreate.Create("message", null, new String[]{message});
                playSound(R.raw.noti_sound);
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Routes a new service offer. In effect a "new_service" broadcast goes out only when
     * NotificationCreate.service_list is "ok", and every other case creates a notification of the
     * event's type, whatever show_notification holds.
     */
    public Emitter.Listener NewServiceListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject service_info = (JSONObject) args[0];

            try {
                String type = service_info.getString("type");
                // For example, show_notification "no" with service_list "no" skips this branch,
                // finds service_list not "ok", and still reaches the notification below.
                if (NotificationCreate.show_notification.equals("ok") && NotificationCreate.service_list.equals("no")) {
                    NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                    notificationCreate.Create(type, service_info, null);
                } else {
                    if (NotificationCreate.service_list.equals("ok")) {
                        Intent broadcastIntent = new Intent("new_service");
                        sendBroadcast(broadcastIntent);
                    } else {
                        NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                        notificationCreate.Create(type, service_info, null);
                    }
                }
            } catch (JSONException e) {
            }


            // The service sound plays after the try, so it sounds even when the payload has no
            // "type" and nothing else happens.
            playSound(R.raw.service_sound);
        }
    };

    /**
     * Uses the same routing as NewServiceListener, but keyed on service_public_list and
     * broadcasting "new_service_public".
     */
    public Emitter.Listener NewPublicServiceListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject service_info = (JSONObject) args[0];

            try {
                String type = service_info.getString("type");
                if (NotificationCreate.show_notification.equals("ok") && NotificationCreate.service_public_list.equals("no")) {
                    NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                    notificationCreate.Create(type, service_info, null);
                } else {
                    if (NotificationCreate.service_public_list.equals("ok")) {
                        Intent broadcastIntent = new Intent("new_service_public");
                        sendBroadcast(broadcastIntent);
                    } else {
                        NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                        notificationCreate.Create(type, service_info, null);
                    }
                }
            } catch (JSONException e) {
            }
            playSound(R.raw.service_sound);
        }
    };

    /**
     * Ignores its payload and sends the shared "cancel_service" broadcast with finish=false, so
     * receivers can tell a cancellation from FinishServiceListener's finish=true.
     */
    public Emitter.Listener CancelServiceListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The notification depends on show_notification, but the sound and the broadcast
            // always happen.
            if (NotificationCreate.show_notification.equals("ok")) {
                NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                notificationCreate.Create("cancel_service", null, null);
            }
            playSound(R.raw.noti_sound);
            Intent broadcastIntent = new Intent("cancel_service");
            broadcastIntent.putExtra("finish", false);
            sendBroadcast(broadcastIntent);
        }
    };

    public Emitter.Listener FinishServiceListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (NotificationCreate.show_notification.equals("ok")) {
                NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                notificationCreate.Create("finish_service", null, null);
            }
            playSound(R.raw.noti_sound);

            Intent broadcastIntent = new Intent("cancel_service");
            broadcastIntent.putExtra("finish", true);
            sendBroadcast(broadcastIntent);
        }
    };

    /**
     * Forwards a finish-time request; unlike the other listeners, the sound plays only together
     * with the notification.
     */
    public final Emitter.Listener FinishTimeRequestListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            JSONObject info = (JSONObject) args[0];
            try {
                if (NotificationCreate.show_notification.equals("ok")) {
                    NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                    notificationCreate.Create("finish_time_request", info, null);
                    playSound(R.raw.noti_sound);
                }
                Intent broadcastIntent = new Intent("finish_time_request");
                // The service id comes from "service_id", else "id_service_app", else an empty
                // string.
                broadcastIntent.putExtra("service_id",
                        info.optString("service_id", info.optString("id_service_app", "")));
                sendBroadcast(broadcastIntent);
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * Acts only on a payment_status of "paid", compared without case, so "PAID" counts while
     * "pending" or a missing field is ignored. The broadcast carries the ids and the status, and
     * amount defaults to 0 when it is absent or not numeric.
     */
    public Emitter.Listener PaymentStatusListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            if (args == null || args.length == 0 || !(args[0] instanceof JSONObject)) {
                return;
            }
            try {
                JSONObject data = (JSONObject) args[0];
                String status = data.optString("payment_status", "");
                if ("paid".equalsIgnoreCase(status)) {
                    String serviceId = data.optString("service_id", "");
                    String codeService = data.optString("code_service", "");

                    if (NotificationCreate.show_notification.equals("ok")) {
                        NotificationCreate notificationCreate = new NotificationCreate(ResponseService.this);
                        notificationCreate.Create("payment_paid", data, null);
                    }

                    Intent broadcastIntent = new Intent("payment_status_update");
                    broadcastIntent.putExtra("service_id", serviceId);
                    broadcastIntent.putExtra("code_service", codeService);
                    broadcastIntent.putExtra("payment_status", status);
                    broadcastIntent.putExtra("amount", data.optDouble("amount", 0));
                    sendBroadcast(broadcastIntent);

                    playSound(R.raw.noti_sound);
                }
            } catch (Exception ignored) {
            }
        }
    };

}
