/*
 * Exercises the service list screen under Robolectric, with each server path answered by fixed
 * JSON and the outgoing requests checked. PLAIN, EKHTIAR and BILL are service records in the
 * server's list format, and tests vary them by string replacement. own serves records as the
 * driver's own list and waits for the adapter; step long-presses a row's step button and waits for
 * its spinner to hide. The tests cover one receiver per broadcast action after fragment views are
 * rebuilt, stepping an accepted service to MainActivity, finish-time approval, the jump to the
 * signature screen, payment texts, the GPS check and accepting a public service.
 */
package com.galvotor.taxiquickdriveronline.Order.ListService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Order.SetSign.SetSignActivity;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListServiceActivityTest extends ServerTestBase {

    /**
     * An offered service that is not yet accepted (accept_service "0", driving_status 0), with a
     * positive price and no payment method; several tests build variants of it.
     */
    static final String PLAIN = "{\"_id\":\"s1\",\"id_service\":\"1001\",\"accept_service\":\"0\",\"driving_status\":0,\"total_price\":\"250000\"}";
    /**
     * An accepted ekhtiar service at driving_status 1 whose finish time is still pending, with a
     * final price of 450000 for 90 minutes; while it is pending, the row shows the finish-time
     * approval bar and hides the step button.
     */
    static final String EKHTIAR = "{\"_id\":\"s3\",\"id_service\":\"1003\",\"id_service_app\":\"7003\",\"accept_service\":\"1\","
            + "\"driving_status\":1,\"total_price\":\"0\",\"payment_method\":\"cash\",\"finish_time_status\":\"pending\","
            + "\"passenger_service\":{\"type_service\":\"ekhtiar\"},\"service_end_time\":\"12:30\",\"final_service_minutes\":90,"
            + "\"final_service_price\":450000,\"destination\":{\"address_destination\":\"Vanak\"}}";
    /**
     * An accepted service at driving_status 2 with a negative total price and digitalsign "1";
     * finishing it opens the signature screen rather than MainActivity.
     */
    static final String BILL = "{\"_id\":\"s2\",\"id_service\":\"1002\",\"accept_service\":\"1\",\"driving_status\":2,"
            + "\"total_price\":\"-100\",\"digitalsign\":\"1\",\"date_service\":\"1403/05/02\",\"client\":\"Bank\","
            + "\"user_info\":{\"name_user\":\"Maryam\",\"code_user\":\"u2\"}}";

    /**
     * Every test starts logged in (the request bodies show token tok-1), with the status set on
     * and GPS enabled; the public list is answered empty, and the public-service test answers that
     * path again with its own row.
     */
    @Before
    public void onlineWithGps() {
        login("driver");
        new InfoAction(context).SetStatusState("on");
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        answer("/driver/get_list_public_service", "[]");
    }

    /**
     * Answers the own-list path with the given records joined into an array, builds the activity
     * and waits for the adapter, because the list arrives from a background call after setup
     * returns.
     */
    RecyclerView own(String services) throws InterruptedException {
        answer("/driver/get_list_service", "[" + services + "]");
        RecyclerView list = Robolectric.buildActivity(ListServiceActivity.class).setup().get().findViewById(R.id.recyclerview_list_service);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Long-presses the step button and waits until its spinner is gone. */
    void step(View row) throws InterruptedException {
        row.findViewById(R.id.linear_accept_service).performLongClick();
        waitFor(() -> row.findViewById(R.id.progress_request_service).getVisibility() == View.GONE);
    }

    @Test
    public void listViewsMadeAgainKeepOneReceiverEach() throws Exception {
        FragmentManager fragments = Robolectric.buildActivity(ListServiceActivity.class).setup().get().getSupportFragmentManager();
        for (Fragment fragment : fragments.getFragments()) {
            fragments.beginTransaction().detach(fragment).commitNow();
            fragments.beginTransaction().attach(fragment).commitNow();
        }
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(1, app.getReceiversForIntent(new Intent("new_service")).size());
        assertEquals(1, app.getReceiversForIntent(new Intent("new_service_public")).size());
    }

    @Test
    public void anOfferedServiceIsAcceptedAndTakenThroughEachStepToItsFinish() throws Exception {
        answer("/driver/get_request_service", "success");
        answer("/driver/set_service_status", "ok");
        View row = row(own(PLAIN), 0);
        // Takes the initial list request, so that the one taken inside the loop is the reload
        // after each step.
        requestTo("/driver/get_list_service");
        assertEquals("تایید سرویس", text(row, R.id.tv_text_status));
        String[] labels = {"به مبدا رسیدم", "مسافر سوار شد", "پایان سفر"};
        for (int status = 0; status < 3; status++) {
            // The server's list follows each step; the adapter reloads it after every success.
            answer("/driver/get_list_service", "[" + PLAIN.replace("\"0\",\"driving_status\":0", "\"1\",\"driving_status\":" + status) + "]");
            step(row);
            requestTo("/driver/get_list_service");
            waitFor(() -> row.findViewById(R.id.progress_request_service).getVisibility() == View.GONE);
            assertEquals(labels[status], text(row, R.id.tv_text_status));
        }
        // With driving_status 2 reached, one more long-press finishes the trip; PLAIN has no bill
        // price, so it goes to MainActivity with driving_status 3 instead of opening the signature
        // screen.
        row.findViewById(R.id.linear_accept_service).performLongClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("token=tok-1&service_id=s1&driving_status=3", requestTo("/driver/set_service_status").getBody().readUtf8());
    }

    @Test
    public void anEkhtiarServiceFinishesOnlyAfterItsFinishTimeIsApproved() throws Exception {
        View row = row(own(EKHTIAR), 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.linear_confirm_finish_time).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.linear_accept_service).getVisibility());
        // The final price is shown grouped by thousands and in Persian digits.
        assertEquals("مبلغ نهایی: ۴۵۰,۰۰۰ ریال", text(row, R.id.tv_final_price));
        // The first approval answer is an error whose message must produce its own toast; the
        // second answer, a success, hides the approval bar and moves the row to the finish label.
        answer("/api/set_finish_time_approval", "{\"status\":\"error\",\"message\":\"finish_time_not_pending\"}");
        row.findViewById(R.id.tv_confirm_finish_time).performClick();
        waitFor(() -> "درخواست پایان سرویس دیگر قابل تغییر نیست".equals(ShadowToast.getTextOfLatestToast()));
        answer("/api/set_finish_time_approval", "{\"status\":\"success\"}");
        row.findViewById(R.id.tv_confirm_finish_time).performClick();
        waitFor(() -> row.findViewById(R.id.linear_confirm_finish_time).getVisibility() == View.GONE);
        assertEquals("پایان سفر", text(row, R.id.tv_text_status));
        assertEquals("token=tok-1&id_service=s3&approval=approved", requestTo("/api/set_finish_time_approval").getBody().readUtf8());
        answer("/driver/set_service_status", "ok");
        row.findViewById(R.id.linear_accept_service).performLongClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("token=tok-1&service_id=s3&driving_status=3", requestTo("/driver/set_service_status").getBody().readUtf8());
    }

    @Test
    public void finishingABillPaidServiceOpensTheSignatureScreen() throws Exception {
        answer("/driver/set_service_status", "ok");
        row(own(BILL), 0).findViewById(R.id.linear_accept_service).performLongClick();
        Intent sign = nextActivity();
        assertEquals(SetSignActivity.class.getName(), sign.getComponent().getClassName());
        assertEquals("s2", sign.getStringExtra("id"));
        assertEquals("1002", sign.getStringExtra("id_service"));
        assertEquals("u2", sign.getStringExtra("code_user"));
    }

    @Test
    public void paymentTextsAndEkhtiarStepsFollowTheirRules() throws Exception {
        // Online payment with no payment_status and an approved finish time: the row reads as
        // unpaid online, and the finish button stays hidden.
        String approvedUnpaid = EKHTIAR.replace("\"cash\"", "\"online\"").replace("pending", "approved");
        // Six rows in order: the bill record with online paid, PLAIN with "ONLINE " and Completed,
        // approvedUnpaid, PLAIN with cash_confirmed, plain PLAIN, and the ekhtiar record at
        // driving_status 0.
        RecyclerView list = own(String.join(",",
                BILL.replace("\"digitalsign\"", "\"payment_method\":\"online\",\"payment_status\":\"paid\",\"digitalsign\""),
                PLAIN.replace("\"total_price\"", "\"payment_method\":\"ONLINE \",\"payment_status\":\"Completed\",\"total_price\""),
                approvedUnpaid,
                PLAIN.replace("\"total_price\"", "\"payment_status\":\"cash_confirmed\",\"total_price\""),
                PLAIN,
                EKHTIAR.replace("\"driving_status\":1", "\"driving_status\":0")));
        // The bill row keeps its bill text even though it carries online paid data, so the bill
        // case is chosen before the online case.
        assertEquals("روش پرداخت: قبضی • وجه نقد دریافت نکنید", text(row(list, 0), R.id.tv_payment_status));
        // "ONLINE " with a trailing space and "Completed" still read as online and paid.
        assertEquals("پرداخت: آنلاین • پرداخت شده • وجه نقد دریافت نکنید", text(row(list, 1), R.id.tv_payment_status));
        assertEquals("پرداخت: آنلاین • پرداخت نشده", text(row(list, 2), R.id.tv_payment_status));
        // Approved but unpaid online: no finish button.
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.linear_accept_service).getVisibility());
        assertEquals("پرداخت: نقدی • دریافت شده", text(row(list, 3), R.id.tv_payment_status));
        assertEquals("روش پرداخت: نقدی • دریافت وجه", text(row(list, 4), R.id.tv_payment_status));
        assertEquals("به مبدا رسیدم", text(row(list, 5), R.id.tv_text_status));
        // At driving_status 0 the ekhtiar row shows the first step label, and its destination line
        // has a note appended after a bullet.
        assertEquals("Vanak • پایان سرویس با مسافر از طریق اپ می\u200cباشد", text(row(list, 5), R.id.tv_des));
        // GPS is switched off only after the rows exist, so the long-press on the plain row meets
        // the location check and shows its toast.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        row(list, 4).findViewById(R.id.linear_accept_service).performLongClick();
        assertEquals("لطفا اول لوکیشن خود را روشن کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPublicServiceIsListedAndAcceptingItLeavesTheList() throws Exception {
        answer("/driver/get_list_public_service", "[" + PLAIN.replace("s1", "p1") + "]");
        answer("/driver/get_request_public_service", "success");
        answer("/driver/get_list_service", "[]");
        RecyclerView list = Robolectric.buildActivity(ListServiceActivity.class).setup().get().findViewById(R.id.recyclerview_list_public_service);
        waitFor(() -> list.getAdapter() != null);
        View row = row(list, 0);
        assertEquals("۱۰۰۱", text(row, R.id.tv_id_service));
        // A public service is accepted with a plain click, not a long-press as own services are,
        // and on success its row leaves the public list.
        row.findViewById(R.id.linear_accept_service).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals("token=tok-1&accept_service=1&id_service=p1", requestTo("/driver/get_request_public_service").getBody().readUtf8());
    }
}
