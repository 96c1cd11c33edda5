/*
 * Tests ReportActivity. open() logs in, routes /driver/report and waits for the apply button to be
 * enabled again, the sign that an answer has been handled. The tests check the KPIs, totals and
 * cards derived from service rows, the settlement filter sent as a query parameter, the payment
 * filter applied on the device, the Persian month bounds of the period chips, the summary fallback
 * when there are no rows, and a refused report.
 */
package com.galvotor.taxiquickdriveronline.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;

import okhttp3.HttpUrl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest extends ServerTestBase {

    // The first row has no driver_share_amount (share = total - commission = 380000) and is
    // settled beyond its share; the second is partial, cash and cancelled.
    static final String REPORT = "{\"status\":\"success\",\"summary\":{},\"services\":["
            + "{\"code_service\":\"900\",\"payment_method\":\"online\",\"payment_status\":\"paid\",\"total_price\":500000,"
            + "\"commission_amount\":120000,\"settled_amount\":450000,\"settlement_status\":\"settled\",\"trip_status\":\"completed\"},"
            + "{\"code_service\":\"901\",\"payment_method\":\"cash\",\"total_price\":\"300000\",\"commission_amount\":60000,"
            + "\"driver_share_amount\":240000,\"settled_amount\":100000,\"settlement_status\":\"partial\",\"driving_status\":\"-1\"}]}";

    ReportActivity open(String body) throws InterruptedException {
        login("driver");
        answer("/driver/report", body);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_apply_filters).isEnabled());
        return activity;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Each KPI is its own included view, and its number sits in that view's kpi_value.
     */
    static String kpi(View root, int id) {
        return text(root.findViewById(id), R.id.kpi_value);
    }

    @Test
    public void theServicesFillTheKpisTotalsAndCards() throws Exception {
        ReportActivity activity = open(REPORT);
        View root = activity.getWindow().getDecorView();
        // Worked numbers: 2 rows, 1 completed, 1 online. Shares are 380000 + 240000 = 620000, and
        // totals are 500000 + 300000 = 800000. Outstanding is 620000 − (450000 + 100000) = 70000,
        // taken from the sums. The first card's remainder, 380000 − 450000, is held at 0 instead.
        assertEquals("۲", kpi(root, R.id.kpi_total));
        assertEquals("۱", kpi(root, R.id.kpi_completed));
        assertEquals("۱", kpi(root, R.id.kpi_online));
        assertEquals("۶۲۰,۰۰۰ ریال", text(root, R.id.tv_driver_share));
        assertEquals("مجموع سرویس\u200cها: ۸۰۰,۰۰۰ ریال", text(root, R.id.tv_total_amount));
        assertEquals("قابل تسویه: ۷۰,۰۰۰ ریال", text(root, R.id.tv_outstanding));
        LinearLayout cards = activity.findViewById(R.id.report_services_container);
        assertEquals(2, cards.getChildCount());
        // Settled beyond its share, the first card's remainder stays at zero.
        assertEquals("مبلغ سرویس: ۵۰۰,۰۰۰ ریال  •  سهم شما: ۳۸۰,۰۰۰ ریال", ((TextView) ((LinearLayout) cards.getChildAt(0)).getChildAt(3)).getText().toString());
        assertEquals("تسویه: تسویه شده  •  مانده: ۰ ریال", ((TextView) ((LinearLayout) cards.getChildAt(0)).getChildAt(4)).getText().toString());
    }

    @Test
    public void settlementGoesToTheServerAndPaymentFiltersOnTheDevice() throws Exception {
        ReportActivity activity = open(REPORT);
        requestTo("/driver/report");
        activity.findViewById(R.id.settle_partial).performClick();
        activity.findViewById(R.id.btn_apply_filters).performClick();
        // settle_partial is sent as settlement_status=partial. The server still answers both rows,
        // yet only one card is left.
        assertEquals("partial", requestTo("/driver/report").getRequestUrl().queryParameter("settlement_status"));
        waitFor(() -> activity.findViewById(R.id.btn_apply_filters).isEnabled());
        LinearLayout cards = activity.findViewById(R.id.report_services_container);
        assertEquals(1, cards.getChildCount());
        activity.findViewById(R.id.settle_all).performClick();
        activity.findViewById(R.id.payment_online).performClick();
        activity.findViewById(R.id.btn_apply_filters).performClick();
        // After settle_all the parameter is sent empty. payment_online then leaves only row 900,
        // the online one, although the answer again holds both rows.
        assertEquals("", requestTo("/driver/report").getRequestUrl().queryParameter("settlement_status"));
        waitFor(() -> activity.findViewById(R.id.btn_apply_filters).isEnabled());
        assertEquals(1, cards.getChildCount());
        assertEquals("900", ((TextView) ((LinearLayout) ((LinearLayout) cards.getChildAt(0)).getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void thePeriodChipsSendTheirPersianBounds() throws Exception {
        ReportActivity activity = open(REPORT);
        // Robolectric's clock stands at 1970-01-01, that is 1348/10/11; the screen opens on this
        // month.
        assertEquals("1348/10/01", requestTo("/driver/report").getRequestUrl().queryParameter("from"));
        LinearLayout chips = activity.findViewById(R.id.period_chips);
        chips.getChildAt(1).performClick();
        activity.findViewById(R.id.btn_apply_filters).performClick();
        HttpUrl url = requestTo("/driver/report").getRequestUrl();
        assertEquals("1348/09/01", url.queryParameter("from"));
        assertEquals("1348/09/30", url.queryParameter("to"));
        waitFor(() -> activity.findViewById(R.id.btn_apply_filters).isEnabled());
        chips.getChildAt(3).performClick();
        activity.findViewById(R.id.btn_apply_filters).performClick();
        url = requestTo("/driver/report").getRequestUrl();
        assertEquals("", url.queryParameter("from"));
        assertEquals("", url.queryParameter("to"));
    }

    @Test
    public void withoutRowsTheSummaryIsShownAndOutstandingDerived() throws Exception {
        // With no rows, the summary is used. Outstanding is driver_share − settled = 400000 −
        // 250000 = 150000, and the completion rate is 3 of 4 = 75%.
        View root = open("{\"status\":\"ok\",\"services\":[],\"summary\":{\"total_services\":4,\"completed_services\":3,"
                + "\"service_total\":900000,\"driver_share\":400000,\"settled\":250000}}").getWindow().getDecorView();
        assertEquals("۴", kpi(root, R.id.kpi_total));
        assertEquals("مجموع سرویس\u200cها: ۹۰۰,۰۰۰ ریال", text(root, R.id.tv_total_amount));
        assertEquals("قابل تسویه: ۱۵۰,۰۰۰ ریال", text(root, R.id.tv_outstanding));
        assertEquals("۷۵٪", text(root, R.id.tv_completion_rate));
        assertEquals("برای این فیلتر سرویسی ثبت نشده است.", text(root, R.id.report_empty));
    }

    @Test
    public void aRefusedReportShowsTheServersMessage() throws Exception {
        // A status of error puts the server's own message into report_empty.
        View root = open("{\"status\":\"error\",\"message\":\"بازه نامعتبر\"}").getWindow().getDecorView();
        assertEquals("بازه نامعتبر", text(root, R.id.report_empty));
    }
}
