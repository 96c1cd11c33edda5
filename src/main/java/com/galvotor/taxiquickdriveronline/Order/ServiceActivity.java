/*
 * Shows a single ride offer to the driver and, once accepted, runs that ride's screen through its
 * steps. onCreate parses the ride from a JSON intent extra. If the ride is still unaccepted, it
 * shows the offer panel with a 60-second bar and a background countdown, and the driver accepts or
 * rejects through get_requestService. Otherwise it goes straight to AcceptedService, which binds
 * the ride panel in Cast and fills it from ApiService. accept_service is shared with the countdown
 * thread, and driving_status drives the status label, the address cards and GoRoute. Two receivers
 * registered in onCreate and unregistered in onDestroy react to cancellation or finish broadcasts
 * and to payment updates.
 */
package com.galvotor.taxiquickdriveronline.Order;

import static com.galvotor.taxiquickdriveronline.Action.ActionClass.CustomToast;
import static com.galvotor.taxiquickdriveronline.Action.ActionClass.SetNumberFa;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.SetPermission;
import com.galvotor.taxiquickdriveronline.Order.ApiService.ErrorCancel;
import com.galvotor.taxiquickdriveronline.Order.ApiService.RequestService;
import com.galvotor.taxiquickdriveronline.Order.ApiService.ResponseDetail;
import com.galvotor.taxiquickdriveronline.Order.ApiService.ServiceStatusBack;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity {

    ProgressWheel progress_set_status;
    RelativeLayout rel_accept_service, rel_get_request, rel_service;
    LinearLayout linear_no_accept, linear_change_status, linear_cancel_service, linear_progress_cancel;
    TextView tv_accept_name_user, tv_accept_id_service,
            tv_accept_origin, tv_accept_destination, tv_accept_notes, tv_accept_price, tv_accept_client,
            tv_user_name, tv_date_service, tv_service_mahmole, tv_serviceMan_status, tv_service_id_service,
            tv_service_price, tv_service_client, tv_service_notes, address_origin, address_destination, tv_title_price;
    TextView tv_service_price_text;
    TextView tv_type_payment;
    CardView card_origin, card_destination, card_call_user, card_call_office, card_route;

    BroadcastReceiver broadcastReceiver, paymentReceiver;

    JSONObject service_info;
    String id_service, mobile_user;
    /**
     * Seconds counted by the countdown thread; only that thread advances it, one per tick,
     * starting from 0.
     */
    int time_progress = 0;
    /**
     * Becomes 1 once the offer is accepted, through Cast or a successful accept, and is 0 while
     * the offer is open; volatile because the countdown thread reads it to decide whether to
     * auto-reject.
     */
    volatile int accept_service = 0;
    /**
     * Trip step, loaded from the server in AcceptedService and then moved by the status button; 0,
     * 1 and 2 choose the label and the visible address card, and reaching 3 closes the screen.
     */
    int driving_status;
    Handler handler;
    Runnable runnable;
    Thread countdown;
    ProgressBar progressBarAccept;
    ApiService apiService;
    /**
     * Starts empty so the office call button has a value before the details response arrives.
     */
    String tel_office = "";
    /**
     * Filled from the details response; GoRoute treats a latitude of exactly 0 as no location set.
     */
    double lat_origin, lng_origin, lat_destination, lng_destination ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        // Cancels every notification this app has posted as soon as the screen opens.
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);   //Clear all notifications
        notificationManager.cancelAll();
        rel_accept_service = findViewById(R.id.rel_accept_service);
        rel_service = findViewById(R.id.rel_service);
        try {
            // The whole ride arrives as one JSON string extra; any missing key below throws
            // JSONException, which skips the rest of this block.
            service_info = new JSONObject(getIntent().getStringExtra("service_info"));
            id_service =     service_info.getString("id_service");
            // ApiService is bound to this activity and this ride id, so every later server call in
            // this class refers to the same ride.
            apiService = new ApiService(this,id_service);

            // Only the string "0" shows the offer panel; any other value goes straight to the
            // accepted layout, and then no countdown is started.
            if (service_info.getString("accept_service").equals("0")) {
                // Must run before the setText calls below, because it is where the offer panel's
                // TextViews are looked up.
                CastAcceptService();

                tv_accept_name_user.setText(service_info.getString("name_user"));
                tv_accept_id_service.setText(SetNumberFa(service_info.getString("id_service_office")));
                tv_accept_origin.setText(service_info.getString("address_origin"));
                tv_accept_destination.setText(service_info.getString("address_destination"));
                String total_price = service_info.getString("total_price");
                // The value "-100" is matched exactly and shown as fixed text instead of an
                // amount; any other string goes through GetformatInteger and SetNumberFa and gets
                // a currency suffix.
                if (total_price.equals("-100")){
                    tv_accept_price.setText("قبضی");
                }
                else {
                    tv_accept_price.setText(SetNumberFa(ActionClass.GetformatInteger(total_price)) + " ریال ");
                }
                tv_accept_client.setText(service_info.getString("client"));
                tv_accept_notes.setText(service_info.getString("notes"));

            } else {
                AcceptedService();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "finish" extra counts as false, so the default path shows the
                // cancelled message.
                boolean finish_service = intent.getBooleanExtra("finish", false);
                Intent Main = new Intent(ServiceActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!finish_service) {
                    CustomToast(ServiceActivity.this, "سرویس توسط مرکز کنسل شد !");
                } else {
                    CustomToast(ServiceActivity.this, "سرویس شما توسط مرکز به اتمام رسید");
                }
                // In both cases the driver is sent back to MainActivity and this screen closes.
                startActivity(Main);
                finish();
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        };
        // Not exported, so only broadcasts from within the app reach this receiver; it stays
        // registered until onDestroy.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("cancel_service"), ContextCompat.RECEIVER_NOT_EXPORTED);

        paymentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    return;
                }

                // An update is skipped only when it names a non-empty service id that differs from
                // this ride's id. For example, service_id "12" on ride "15" returns here, while an
                // update with no service_id at all falls through and is applied.
                String paymentServiceId = intent.getStringExtra("service_id");
                if (paymentServiceId != null && !paymentServiceId.isEmpty() && id_service != null && !id_service.equals(paymentServiceId)) {
                    return;
                }

                String paymentMethod = intent.getStringExtra("payment_method");
                String paymentStatus = intent.getStringExtra("payment_status");
                // Matching is case-insensitive, and either a cash method or a cash_confirmed
                // status counts as cash. Every other combination, including both extras missing,
                // is shown as a completed online payment.
                if ("cash".equalsIgnoreCase(paymentMethod) || "cash_confirmed".equalsIgnoreCase(paymentStatus)) {
                    // These views are looked up only in Cast, so before acceptance they are null;
                    // the labels are skipped but the toast still shows.
                    if (tv_type_payment != null) {
                        tv_type_payment.setText("نقدی");
                    }
                    if (tv_service_price_text != null) {
                        tv_service_price_text.setText("دریافت وجه نقد");
                    }
                    CustomToast(ServiceActivity.this, "روش پرداخت سرویس نقدی است");
                } else {
                    if (tv_type_payment != null) {
                        tv_type_payment.setText("آنلاین - پرداخت شده");
                    }
                    if (tv_service_price_text != null) {
                        tv_service_price_text.setText("پرداخت شد");
                    }
                    CustomToast(ServiceActivity.this, "پرداخت آنلاین سرویس با موفقیت انجام شد");
                }
            }
        };
        ContextCompat.registerReceiver(this, paymentReceiver, new IntentFilter("payment_status_update"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Binds the offer panel, starts the bar animation and the auto-reject countdown, and wires the
     * accept and reject gestures.
     */
    void CastAcceptService() {
        linear_no_accept = findViewById(R.id.linear_no_accept);
        tv_accept_name_user = findViewById(R.id.tv_accept_name_user);
        tv_accept_id_service = findViewById(R.id.tv_accept_id_service);
        tv_accept_origin = findViewById(R.id.tv_accept_origin);
        tv_accept_destination = findViewById(R.id.tv_accept_destination);
        tv_accept_price = findViewById(R.id.tv_accept_price);
        tv_accept_client = findViewById(R.id.tv_accept_client);
        tv_accept_notes = findViewById(R.id.tv_accept_notes);
        progressBarAccept = findViewById(R.id.progressBarAccept);
        rel_get_request = findViewById(R.id.rel_get_request);
        // Starts the visual countdown; the timer thread below runs on its own clock, and the two
        // are not tied to each other.
        startAnimation();

        handler = new Handler();
        // Rejects the request automatically if it is not accepted within 60 seconds
        countdown = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ticks once per second after incrementing. When the count reaches 60, about 60
                // seconds after the offer opened, it rejects once if accept_service is still 0.
                // The loop ends after 61 ticks, or when onDestroy interrupts it.
                while (time_progress <= 60) {
                    time_progress++;
                    try {
                        Thread.sleep(1000);
                        if (time_progress == 60) {
                            if (accept_service == 0) {
                                get_requestService(0);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }

            }
        });
        // Kept in a field so onDestroy can interrupt it.
        countdown.start();

        rel_get_request.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press accepts the offer; returning false reports the long click as not
                // consumed.
                get_requestService(1);
                return false;
            }
        });
        linear_no_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap rejects right away, making the same call the countdown makes at 60
                // seconds.
                get_requestService(0);
            }
        });
    }

    /**
     * Called only from AcceptedService. It marks the ride accepted, so a running countdown will
     * not reject it, then looks up the ride panel's views and wires their buttons.
     */
    void Cast() {
        accept_service = 1;
        tv_user_name = findViewById(R.id.tv_user_name);
        tv_date_service = findViewById(R.id.tv_date_service);
        tv_service_mahmole = findViewById(R.id.tv_service_mahmole);
        tv_service_id_service = findViewById(R.id.tv_service_id_service);
        tv_title_price = findViewById(R.id.tv_title_price);
        tv_service_price = findViewById(R.id.tv_service_price);
        tv_service_price_text = findViewById(R.id.tv_service_price_text);
        tv_type_payment = findViewById(R.id.tv_type_payment);
        tv_service_client = findViewById(R.id.tv_service_client);
        tv_service_notes = findViewById(R.id.tv_service_notes);
        card_origin = findViewById(R.id.card_origin);
        address_origin = findViewById(R.id.address_origin);
        card_destination = findViewById(R.id.card_destination);
        address_destination = findViewById(R.id.address_destination);
        linear_change_status = findViewById(R.id.linear_change_status);
        linear_cancel_service = findViewById(R.id.linear_cancel_service);
        linear_progress_cancel = findViewById(R.id.linear_progress_cancel);
        tv_serviceMan_status = findViewById(R.id.tv_serviceMan_status);
        progress_set_status = findViewById(R.id.progress_set_status);
        card_call_user = findViewById(R.id.card_call_user);
        card_call_office = findViewById(R.id.card_call_office);
        card_route = findViewById(R.id.card_route);
        card_call_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call starts only when CheckPermission returns true; otherwise the tap does
                // nothing here.
                if (SetPermission.CheckPermission(ServiceActivity.this, Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // mobile_user is assigned when the details response arrives.
                    intent.setData(Uri.parse("tel:" + mobile_user));
                    startActivity(intent);
                }
            }
        });
        card_call_office.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SetPermission.CheckPermission(ServiceActivity.this, Manifest.permission.CALL_PHONE)) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    // tel_office comes from the details response and stays empty until then.
                    intent.setData(Uri.parse("tel:" + tel_office));
                    startActivity(intent);
                }
            }
        });

        linear_change_status.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                tv_serviceMan_status.setVisibility(View.GONE);
                progress_set_status.setVisibility(View.VISIBLE);
                // The step is advanced before the request, so the server receives the target step;
                // for example, from step 1 the request sends 2.
                driving_status++;
                apiService.setServiceStatus(driving_status, new ServiceStatusBack() {
                    @Override
                    public void response(String data) {
                        // Only the exact reply "ok" counts as success.
                        if (data.equals("ok")) {
                            // Step 3 is the last one: instead of showing a new label, the screen
                            // closes and MainActivity opens.
                            if (driving_status == 3) {
                                finish();
                                startActivity(new Intent(ServiceActivity.this, MainActivity.class));
                                overridePendingTransition(R.anim.enter, R.anim.exit);

                            } else {
                                SetTextStatus();
                            }
                        } else {
                            // Rolls the step back so the next long press retries the same target;
                            // a failed move from 1 to 2 leaves driving_status at 1.
                            driving_status--;
                            tv_serviceMan_status.setVisibility(View.VISIBLE);
                            progress_set_status.setVisibility(View.GONE);
                            CustomToast(ServiceActivity.this, "مشکل در ارتباط با سرور بار دیگر تلاش فرمایید");
                        }
                    }
                });
                return false;
            }
        });
        card_route.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoRoute();
            }
        });
        linear_cancel_service.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The button is swapped for a progress view while the request runs; only the error
                // callback swaps it back, and success changes nothing here.
                linear_cancel_service.setVisibility(View.GONE);
                linear_progress_cancel.setVisibility(View.VISIBLE);
                apiService.CancelService(new ErrorCancel() {
                    @Override
                    public void error() {
                        CustomToast(ServiceActivity.this, "خطا در انجام عملیات بار دیگر تلاش فرمایید");
                        linear_progress_cancel.setVisibility(View.GONE);
                        linear_cancel_service.setVisibility(View.VISIBLE);
                    }
                });
                return false;
            }
        });
    }

    /**
     * Hides the progress wheel and shows the label for the current step. It shows the origin card
     * at step 0 and the destination card at steps 1 and 2. Step 3 leaves the cards as they are,
     * and any other value shows a generic label.
     */
    void SetTextStatus() {
        progress_set_status.setVisibility(View.GONE);
        tv_serviceMan_status.setVisibility(View.VISIBLE);
        switch (driving_status) {
            case 0:
                tv_serviceMan_status.setText("به مبدا رسیدم");
                card_origin.setVisibility(View.VISIBLE);
                card_destination.setVisibility(View.GONE);
                break;
            case 1:
                tv_serviceMan_status.setText("مسافر سوار شد");
                card_origin.setVisibility(View.GONE);
                card_destination.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_serviceMan_status.setText("پایان سفر");
                card_origin.setVisibility(View.GONE);
                card_destination.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_serviceMan_status.setText("پایان سفر");
                break;
            default:
                tv_serviceMan_status.setText("وضعیت سرویس");
                break;


        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the home screen is also brought to the front.
        super.onBackPressed();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * Sends accept (1) or reject (0) for this offer. On success, an accept switches to the ride
     * layout and a reject returns to MainActivity. Any other reply only shows a toast and leaves
     * the offer open.
     */
    void get_requestService(int accept) {
        apiService.getRequestService(accept, new RequestService() {
            @Override
            public void BackResponse(String type) {
                if (type.equals("success")) {
                    if (accept == 1) {
                        // Set before AcceptedService so the countdown cannot reject an accepted
                        // ride; Cast sets it again.
                        accept_service = 1;
                        handler.removeCallbacks(runnable);
                        AcceptedService();
                    } else {
                        CustomToast(ServiceActivity.this, "سرویس توسط شما رد شد!");
                        startActivity(new Intent(ServiceActivity.this, MainActivity.class));
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                        finish();
                    }
                } else {
                    CustomToast(ServiceActivity.this, "مشکل در ارتباط با سرور بار دیگر تلاش کنید");
                }
            }
        });

    }

    /**
     * Hides the offer panel and shows the ride panel. It binds the panel through Cast, which must
     * come first so the views exist, then fills it from the details request.
     */
    void AcceptedService() {
        rel_accept_service.setVisibility(View.GONE);
        rel_service.setVisibility(View.VISIBLE);
        Cast();

        // Until this answer arrives, driving_status and the coordinates keep their defaults of 0,
        // so GoRoute would report that no origin location is set.
        apiService.GetDetailService(new ResponseDetail() {
            @Override
            public void Data(ServiceData.Data service) {
                tv_user_name.setText(service.getUserInfo().getName_user());
                tv_date_service.setText(SetNumberFa(service.getDate_service()));
                tv_service_mahmole.setText(service.getMahmole());
                String total_price = service.getTotal_price();
                // Same "-100" check as the offer panel, but here it also sets the title and the
                // payment type labels; any other price is shown as a cash payment.
                if (total_price.equals("-100")){
                    tv_title_price.setText("هزینه به صورت قبضی میباشد");
                    tv_service_price.setText("قبضی");
                    tv_service_price_text.setText("میباشد");
                    tv_type_payment.setText("نسیه ای");
                }
                else {
                    tv_service_price.setText(SetNumberFa(ActionClass.GetformatInteger(total_price)) + " ریال ");
                    tv_type_payment.setText("نقدی");
                    tv_service_price_text.setText("دریافت وجه نقد");
                }
                tv_service_id_service.setText(SetNumberFa(service.getId_service()));
                tv_service_client.setText(service.getClient());
                tv_service_notes.setText(service.getNotes());
                address_origin.setText(service.getOrigin().getAddress_origin());
                lat_origin = service.getOrigin().getLat_origin();
                lng_origin = service.getOrigin().getLng_origin();
                address_destination.setText(service.getDestination().getAddress_destination());
                lat_destination = service.getDestination().getLat_destination();
                lng_destination = service.getDestination().getLng_destination();
                mobile_user = service.getUserInfo().getMobile_user();
                tel_office = service.getTel_office();
                // The server's step replaces the local one, and SetTextStatus then shows the
                // matching label and card.
                driving_status = service.getDriving_status();
                SetTextStatus();
            }

            @Override
            public void Error(String type) {

            }
        });


    }

    /**
     * Animates the bar's progress from 1000 down to 0 at a constant rate over 60000 ms, matching
     * the 60-second countdown; after 30 seconds the value is 500.
     */
    private void startAnimation() {
        // The same view CastAcceptService stored in progressBarAccept is looked up again here.
        ProgressBar mProgressBar = findViewById(R.id.progressBarAccept);
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(mProgressBar, "progress", 1000, 0);
        progressAnimator.setDuration(60000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.start();
    }

    /**
     * Opens a map at the point for the current step: the origin at step 0, and the destination at
     * any other step except 2, which is refused with a toast.
     */
    void GoRoute() {
        if (driving_status != 2) {
            if (driving_status == 0) {
                // A latitude of exactly 0 is taken to mean no location was set for the origin.
                if (lat_origin != 0) {
                    // A geo URI that uses the point both as position and as query, e.g.
                    // geo:1.5,2.5?q=1.5,2.5, opened by whichever map app the system resolves.
                    Uri location = Uri.parse("geo:" + lat_origin + "," + lng_origin + "?q=" + lat_origin + "," + lng_origin);
                    Intent map = new Intent(Intent.ACTION_VIEW, location);
                    startActivity(map);
                } else {
                    CustomToast(this, "برای این مبدا لوکیشن ست نشده است");
                }
            } else {
                // The same zero-latitude rule applies to the destination.
                if (lat_destination != 0) {
                    Uri location = Uri.parse("geo:" + lat_destination + "," + lng_destination + "?q=" + lat_destination + "," + lng_destination);
                    Intent map = new Intent(Intent.ACTION_VIEW, location);
                    startActivity(map);
                } else {
                    CustomToast(this, "برای این مقصد لوکیشن ست نشده است");
                }
            }


        } else {
            CustomToast(this, "شما در حال حاضر مجاز به استفاده این بخش نیستید");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the cancel and payment receivers registered in onCreate.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(paymentReceiver);
        // A closed offer is not rejected again by its countdown.
        if (countdown != null) {
            countdown.interrupt();
        }
    }
}
