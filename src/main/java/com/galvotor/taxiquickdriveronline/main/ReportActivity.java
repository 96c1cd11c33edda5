/*
 * Shows a driver's earnings report: it reads the stored token, asks the report endpoint for a date
 * range and a settlement status, filters the returned rows again on the device, then fills KPI
 * tiles, totals, two progress bars and one card per service. Filter state lives in the UI itself:
 * the period in selectedPeriod, typed dates in the two EditTexts, and the payment and settlement
 * choices as tags on their group views, which every later read goes through getTagString. Tapping
 * a chip or filter button only changes highlighting and state. A request is made once in onCreate
 * and again each time Apply is pressed. Each failure path ends in showError, which also clears the
 * loading state.
 */
package com.galvotor.taxiquickdriveronline.main;

import android.graphics.Typeface;
import android.icu.util.Calendar;
import android.icu.util.ULocale;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    /**
     * These Persian constants serve both as visible labels and as the tag values stored on the
     * filter groups, so every comparison against a selection uses them by equality.
     */
    private static final String ALL = "همه";
    private static final String PAYMENT_ONLINE = "آنلاین";
    private static final String PAYMENT_CASH = "نقدی";
    private static final String SETTLEMENT_UNSETTLED = "تسویه نشده";
    private static final String SETTLEMENT_PARTIAL = "تسویه جزئی";
    private static final String SETTLEMENT_SETTLED = "تسویه شده";

    /**
     * Loaded once in onCreate; setFont skips its work while this is null, so views keep their
     * default font if the resource fails to load.
     */
    private Typeface iranTypeface;

    private ImageButton btnBack;
    private TextView tvPeriod;
    private TextView tvFilterState;
    private TextView tvDriverShare;
    private TextView tvServiceCount;
    private TextView tvOutstanding;
    private TextView tvTotalAmount;
    private TextView tvCommission;
    private TextView tvSettled;
    private TextView tvUnsettled;
    private TextView tvCompletionRate;
    private TextView tvCashAmount;
    private TextView tvOnlineAmount;
    private TextView tvAverageAmount;
    private TextView reportEmpty;
    private ProgressBar reportProgress;
    private ProgressBar completionProgress;
    private ProgressBar settlementProgress;
    private LinearLayout servicesContainer;
    private Button btnApply;
    private EditText etFrom;
    private EditText etTo;

    private TextView kpiTotal;
    private TextView kpiCompleted;
    private TextView kpiCash;
    private TextView kpiOnline;

    /**
     * Holds only chips that were actually added to the chip container; selectPeriodChip and
     * EmptyWatcher restyle exactly this list.
     */
    private final List<TextView> periodChips = new ArrayList<>();
    /**
     * Must equal the first chip's label so that the first loadReport resolves to the same range as
     * the highlighted chip; resolveDateRange switches on this exact text.
     */
    private String selectedPeriod = "این ماه";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // iranTypeface is loaded before bindViews because bindKpiValue and setKpiLabel call
        // setFont during binding, and the order setupQuickFilters, setupActions, loadReport means
        // the chips, date watchers and filter tags exist before the first request reads them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        iranTypeface = ResourcesCompat.getFont(this, R.font.iran);

        bindViews();
        setupQuickFilters();
        setupActions();
        loadReport();
    }

    private void bindViews() {
        btnBack = findViewById(R.id.btn_report_back);
        tvPeriod = findViewById(R.id.tv_report_period);
        tvFilterState = findViewById(R.id.tv_filter_state);

        tvDriverShare = findViewById(R.id.tv_driver_share);
        tvServiceCount = findViewById(R.id.tv_service_count);
        tvOutstanding = findViewById(R.id.tv_outstanding);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvCommission = findViewById(R.id.tv_commission);
        tvSettled = findViewById(R.id.tv_settled);
        tvUnsettled = findViewById(R.id.tv_unsettled);

        tvCompletionRate = findViewById(R.id.tv_completion_rate);
        tvCashAmount = findViewById(R.id.tv_cash_amount);
        tvOnlineAmount = findViewById(R.id.tv_online_amount);
        tvAverageAmount = findViewById(R.id.tv_average_amount);

        reportEmpty = findViewById(R.id.report_empty);
        reportProgress = findViewById(R.id.report_progress);
        completionProgress = findViewById(R.id.completion_progress);
        settlementProgress = findViewById(R.id.settlement_progress);
        servicesContainer = findViewById(R.id.report_services_container);
        btnApply = findViewById(R.id.btn_apply_filters);
        etFrom = findViewById(R.id.et_from_date);
        etTo = findViewById(R.id.et_to_date);

        bindKpiValue(R.id.kpi_total);
        bindKpiValue(R.id.kpi_completed);
        bindKpiValue(R.id.kpi_cash);
        bindKpiValue(R.id.kpi_online);

        setKpiLabels();
        validateReportViews();
    }

    /**
     * The four KPI tiles reuse one layout with the same child ids, so kpi_value is looked up
     * inside each tile's own view and then matched back to its field by the tile id.
     */
    private void bindKpiValue(int includeId) {
        View view = findViewById(includeId);
        if (view == null) return;

        TextView valueView = view.findViewById(R.id.kpi_value);
        if (valueView == null) return;

        if (includeId == R.id.kpi_total) kpiTotal = valueView;
        else if (includeId == R.id.kpi_completed) kpiCompleted = valueView;
        else if (includeId == R.id.kpi_cash) kpiCash = valueView;
        else if (includeId == R.id.kpi_online) kpiOnline = valueView;

        setFont(valueView);
    }

    /**
     * Each call gives one tile its title and hint; a missing tile or child is skipped through the
     * null checks in setKpiLabel and safeSetText.
     */
    private void setKpiLabels() {
        setKpiLabel(R.id.kpi_total, "کل سرویس\u200cها", "تعداد");
        setKpiLabel(R.id.kpi_completed, "انجام\u200cشده", "موفق");
        setKpiLabel(R.id.kpi_cash, "نقدی", "دریافت");
        setKpiLabel(R.id.kpi_online, "آنلاین", "درگاه");
    }

    private void setKpiLabel(int includeId, String title, String subtitle) {
        View view = findViewById(includeId);
        if (view == null) return;

        TextView label = view.findViewById(R.id.kpi_label);
        TextView hint = view.findViewById(R.id.kpi_hint);

        setFont(label);
        setFont(hint);

        safeSetText(label, title);
        safeSetText(hint, subtitle);
    }

    private void setupQuickFilters() {
        addPeriodChip("این ماه");
        addPeriodChip("ماه قبل");
        addPeriodChip("سه ماه اخیر");
        addPeriodChip(ALL);
        selectPeriodChip("این ماه");

        // The watchers switch the screen into custom-range mode as soon as either date field gets
        // text.
        if (etFrom != null) etFrom.addTextChangedListener(new EmptyWatcher());
        if (etTo != null) etTo.addTextChangedListener(new EmptyWatcher());
    }

    /**
     * Builds a styled chip, adds it to the period_chips container and registers it in periodChips;
     * the click listener is attached even if the container is missing, but such a chip is never
     * shown.
     */
    private void addPeriodChip(String label) {
        TextView chip = new TextView(this);
        setFont(chip);
        chip.setText(label);
        chip.setTextSize(12f);
        chip.setGravity(Gravity.CENTER);
        chip.setTypeface(iranTypeface, Typeface.BOLD);
        // dp converts to pixels with the screen density, so at density 2.0 this padding is 32 by
        // 20 pixels.
        chip.setPadding(dp(16), dp(10), dp(16), dp(10));
        chip.setBackgroundResource(R.drawable.bg_report_chip);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, dp(8), 0);

        ViewGroup chipsContainer = findViewById(R.id.period_chips);
        if (chipsContainer != null) {
            chipsContainer.addView(chip, params);
            periodChips.add(chip);
        }

        chip.setOnClickListener(v -> {
            // selectedPeriod is set before the fields are cleared; clearing writes empty text,
            // which EmptyWatcher ignores, so the chip's period survives and selectPeriodChip then
            // restores the highlight.
            selectedPeriod = label;
            clearCustomDates();
            selectPeriodChip(label);
        });
    }

    /**
     * Clearing matters because resolveDateRange prefers any typed date over the chip's period.
     */
    private void clearCustomDates() {
        if (etFrom != null) etFrom.setText("");
        if (etTo != null) etTo.setText("");
    }

    /**
     * Matches chips by their visible text, so a chip is highlighted only if its label equals the
     * given string exactly; the label is also echoed into tvFilterState.
     */
    private void selectPeriodChip(String label) {
        for (TextView chip : periodChips) {
            boolean selected = label.equals(chip.getText().toString());
            chip.setBackgroundResource(selected ? R.drawable.bg_report_chip_selected : R.drawable.bg_report_chip);
            chip.setTextColor(getColorSafe(selected ? R.color.tq_dark : R.color.tq_text_secondary));
            // Re-applies the bold typeface on every pass so selected and unselected chips keep the
            // same weight after restyling.
            chip.setTypeface(iranTypeface, Typeface.BOLD);
        }
        safeSetText(tvFilterState, label);
    }

    private void setupActions() {
        if (btnBack != null) btnBack.setOnClickListener(v -> finish());
        // Apply is the only control that triggers a new request after startup; chips and filter
        // buttons only change state.
        if (btnApply != null) btnApply.setOnClickListener(v -> loadReport());

        setupClick(R.id.payment_all, v -> setSelectedPayment(ALL));
        setupClick(R.id.payment_cash, v -> setSelectedPayment(PAYMENT_CASH));
        setupClick(R.id.payment_online, v -> setSelectedPayment(PAYMENT_ONLINE));

        setupClick(R.id.settle_all, v -> setSelectedSettlement(ALL));
        setupClick(R.id.settle_unsettled, v -> setSelectedSettlement(SETTLEMENT_UNSETTLED));
        setupClick(R.id.settle_partial, v -> setSelectedSettlement(SETTLEMENT_PARTIAL));
        setupClick(R.id.settle_settled, v -> setSelectedSettlement(SETTLEMENT_SETTLED));

        // Initialising both groups to ALL sets their tags before loadReport runs, and paints the
        // ALL buttons as selected.
        setSelectedPayment(ALL);
        setSelectedSettlement(ALL);
    }

    private void setupClick(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        if (view != null) view.setOnClickListener(listener);
    }

    /**
     * Highlights the matching button and stores the choice as the group's tag;
     * applyLocalFiltersSafely and updateFilterSummary read that tag later, and if the group view
     * is missing they fall back to ALL.
     */
    private void setSelectedPayment(String method) {
        updateFilterButton(R.id.payment_all, ALL.equals(method));
        updateFilterButton(R.id.payment_cash, PAYMENT_CASH.equals(method));
        updateFilterButton(R.id.payment_online, PAYMENT_ONLINE.equals(method));

        View group = findViewById(R.id.payment_filter_group);
        if (group != null) group.setTag(method);
    }

    /**
     * Same pattern as setSelectedPayment; the stored tag also feeds resolveSettlementForApi, so
     * this choice is sent to the server as well as applied locally.
     */
    private void setSelectedSettlement(String status) {
        updateFilterButton(R.id.settle_all, ALL.equals(status));
        updateFilterButton(R.id.settle_unsettled, SETTLEMENT_UNSETTLED.equals(status));
        updateFilterButton(R.id.settle_partial, SETTLEMENT_PARTIAL.equals(status));
        updateFilterButton(R.id.settle_settled, SETTLEMENT_SETTLED.equals(status));

        View group = findViewById(R.id.settlement_filter_group);
        if (group != null) group.setTag(status);
    }

    /**
     * Background and text colour both switch on the selected flag; the colour change is applied
     * only when the view is a TextView.
     */
    private void updateFilterButton(int viewId, boolean selected) {
        View view = findViewById(viewId);
        if (view == null) return;

        view.setBackgroundResource(selected ? R.drawable.bg_report_filter_selected : R.drawable.bg_report_filter);
        setFont(view);
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(getColorSafe(selected ? R.color.tq_dark : R.color.tq_text_secondary));
        }
    }

    /**
     * Loading is set first so Apply is disabled and the old cards are cleared before the token
     * check; a failed check goes through showError, which resets loading again.
     */
    private void loadReport() {
        setLoading(true);

        String token = new InfoAction(this).GetInfo("token");
        // A blank token or the literal text null counts as no session, and no request is sent.
        if (token == null || token.trim().isEmpty() || "null".equalsIgnoreCase(token.trim())) {
            showError("نشست راننده معتبر نیست");
            return;
        }

        // Both values are computed when the request starts, while the payment filter is read only
        // when the response arrives.
        String[] dates = resolveDateRange();
        String settlementStatus = resolveSettlementForApi();

        ApiInterface api = NetworkClient.getRetrofit().create(ApiInterface.class);
        // resolveSettlementForApi gives an empty string when every status is selected. Typed dates
        // are passed as typed, and either may be empty.
        Call<ResponseBody> call = api.getReport(token, dates[0], dates[1], settlementStatus);

        // The callback runs on the main thread under Retrofit's Android defaults, which is why it
        // can update views directly.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Loading is cleared before any branch so every outcome re-enables Apply and hides
                // the spinner.
                setLoading(false);

                if (!response.isSuccessful()) {
                    try {
                        if (response.errorBody() != null) response.errorBody().string();
                    } catch (Exception ignored) {
                    }
                    showError("خطا در دریافت گزارش");
                    return;
                }

                if (response.body() == null) {
                    showError("پاسخ گزارش خالی است");
                    return;
                }

                String raw;
                try {
                    // The body can be read once, so the raw text is kept and parsed below.
                    raw = response.body().string();
                } catch (Exception e) {
                    showError("خواندن پاسخ گزارش ناموفق بود");
                    return;
                }

                if (raw == null || raw.trim().isEmpty()) {
                    showError("پاسخ سرور خالی است");
                    return;
                }

                JSONObject json;
                try {
                    json = new JSONObject(raw);
                } catch (Exception e) {
                    showError("پاسخ سرور JSON معتبر نیست");
                    return;
                }

                String status = json.optString("status", "");
                // Either success or ok, in any letter case, counts as success; any other status
                // shows the server's message, or a fixed text when the message is empty.
                if (!"success".equalsIgnoreCase(status) && !"ok".equalsIgnoreCase(status)) {
                    String message = json.optString("message", "");
                    showError(message.isEmpty() ? "گزارشی برای این فیلتر پیدا نشد" : message);
                    return;
                }

                // Missing summary or services become empty containers so render always gets
                // non-null input.
                JSONObject summary = json.optJSONObject("summary");
                if (summary == null) summary = new JSONObject();

                JSONArray services = json.optJSONArray("services");
                if (services == null) services = new JSONArray();

                JSONArray filteredServices;
                try {
                    // The payment filter is applied only here, on the device; the settlement
                    // filter was already sent to the server and is checked again. If filtering
                    // throws, the unfiltered rows are rendered.
                    filteredServices = applyLocalFiltersSafely(services);
                } catch (Exception e) {
                    filteredServices = services;
                }

                renderSafe(filteredServices, summary);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setLoading(false);
                showError("ارتباط با سرور برقرار نشد");
            }
        });
    }

    /**
     * Keeps each row that passes both the payment and settlement selections, read from the group
     * tags at call time; null entries are dropped.
     */
    private JSONArray applyLocalFiltersSafely(JSONArray source) {
        JSONArray filtered = new JSONArray();
        if (source == null) return filtered;

        String selectedPayment = getTagString(R.id.payment_filter_group, ALL);
        String selectedSettlement = getTagString(R.id.settlement_filter_group, ALL);

        for (int i = 0; i < source.length(); i++) {
            JSONObject item = source.optJSONObject(i);
            if (item == null) continue;

            // A row without payment_method counts as cash and one without settlement_status counts
            // as unsettled, so such rows appear under those filters.
            String paymentMethod = item.optString("payment_method", "cash");
            String settlementStatus = item.optString("settlement_status", "unsettled");

            // Anything that is not "online" counts as cash
            boolean paymentOk = ALL.equals(selectedPayment)
                    || (PAYMENT_CASH.equals(selectedPayment) && !"online".equalsIgnoreCase(paymentMethod))
                    || (PAYMENT_ONLINE.equals(selectedPayment) && "online".equalsIgnoreCase(paymentMethod));

            // Settlement values match case-insensitively: with the partial filter selected, a row
            // whose settlement_status is Partial passes, while one reading settled does not.
            boolean settlementOk = ALL.equals(selectedSettlement)
                    || (SETTLEMENT_UNSETTLED.equals(selectedSettlement) && "unsettled".equalsIgnoreCase(settlementStatus))
                    || (SETTLEMENT_PARTIAL.equals(selectedSettlement) && "partial".equalsIgnoreCase(settlementStatus))
                    || (SETTLEMENT_SETTLED.equals(selectedSettlement) && "settled".equalsIgnoreCase(settlementStatus));

            if (paymentOk && settlementOk) {
                filtered.put(item);
            }
        }

        return filtered;
    }

    /**
     * Any exception while rendering leaves a fixed message in the empty view and re-enables Apply,
     * instead of ending the activity.
     */
    private void renderSafe(JSONArray services, JSONObject summary) {
        try {
            render(services == null ? new JSONArray() : services, summary == null ? new JSONObject() : summary);
        } catch (Exception e) {
            setLoading(false);
            if (reportEmpty != null) {
                reportEmpty.setVisibility(View.VISIBLE);
                reportEmpty.setText("گزارش دریافت شد اما نمایش آن با مشکل مواجه شد.");
                setFont(reportEmpty);
            }
            if (btnApply != null) btnApply.setEnabled(true);
        }
    }

    /**
     * Sums counts and amounts over the already-filtered rows, replaces them with summary totals
     * only when there are no rows, then writes every KPI, label and progress bar and lists the
     * rows.
     */
    private void render(JSONArray services, JSONObject fallbackSummary) {
        int totalServices = services.length();
        int completedServices = 0;
        int cancelledServices = 0;
        int cashServices = 0;
        int onlineServices = 0;

        long totalAmount = 0;
        long officeCommission = 0;
        long driverShare = 0;
        long settledAmount = 0;
        long cashAmount = 0;
        long onlineAmount = 0;

        for (int i = 0; i < services.length(); i++) {
            JSONObject item = services.optJSONObject(i);
            if (item == null) continue;

            // Each row's amounts are clamped at zero, so a negative price or commission adds
            // nothing to the totals.
            long total = Math.max(0, safeLong(item, "total_price"));
            long commission = Math.max(0, safeLong(item, "commission_amount"));
            // The share field is used whenever the key exists, even when it is zero; only when it
            // is absent is it derived, for example total 500000 minus commission 100000 gives
            // 400000.
            long share = item.has("driver_share_amount")
                    ? Math.max(0, safeLong(item, "driver_share_amount"))
                    : Math.max(0, total - commission);
            long settled = Math.max(0, safeLong(item, "settled_amount"));

            // safeString uses optString, so numeric status values such as 3 compare equal to the
            // text "3" in the checks below.
            String paymentMethod = safeString(item, "payment_method", "cash");
            String serviceStatus = safeString(item, "status", "");
            String drivingStatus = safeString(item, "driving_status", "");
            String tripStatus = safeString(item, "trip_status", "");

            totalAmount += total;
            officeCommission += commission;
            driverShare += share;
            settledAmount += settled;

            // Every non-online method, including a missing one that defaults to cash, is counted
            // and summed as cash.
            if ("online".equalsIgnoreCase(paymentMethod)) {
                onlineServices++;
                onlineAmount += total;
            } else {
                cashServices++;
                cashAmount += total;
            }

            // A row counts as completed if any of the three status fields says so; the completed
            // and cancelled checks are independent, so one row can add to both counts.
            if ("3".equals(serviceStatus)
                    || "3".equals(drivingStatus)
                    || "completed".equalsIgnoreCase(tripStatus)) {
                completedServices++;
            }

            if ("-1".equals(serviceStatus)
                    || "-1".equals(drivingStatus)
                    || "cancelled".equalsIgnoreCase(tripStatus)) {
                cancelledServices++;
            }
        }

        // Worked example: share 400000 and settled 250000 leave 150000 outstanding; overpayment
        // gives 0, not a negative.
        long outstanding = Math.max(0, driverShare - settledAmount);

        // No service rows: fall back to the server-side summary totals
        if (totalServices == 0 && fallbackSummary.length() > 0) {
            totalServices = safeInt(fallbackSummary, "total_services");
            completedServices = safeInt(fallbackSummary, "completed_services");
            cancelledServices = safeInt(fallbackSummary, "cancelled_services");
            cashServices = safeInt(fallbackSummary, "cash_services");
            onlineServices = safeInt(fallbackSummary, "online_services");
            totalAmount = safeLong(fallbackSummary, "total_amount");
            // Each zero result falls back to an alternate key, for example service_total when
            // total_amount is missing or zero.
            if (totalAmount == 0) totalAmount = safeLong(fallbackSummary, "service_total");
            officeCommission = safeLong(fallbackSummary, "office_commission");
            if (officeCommission == 0) officeCommission = safeLong(fallbackSummary, "commission");
            driverShare = safeLong(fallbackSummary, "driver_share");
            settledAmount = safeLong(fallbackSummary, "settled_amount");
            if (settledAmount == 0) settledAmount = safeLong(fallbackSummary, "settled");
            outstanding = safeLong(fallbackSummary, "outstanding_amount");
            // Outstanding is derived only when the summary gives none and the share exceeds what
            // was settled, so it never goes negative.
            if (outstanding == 0 && driverShare > settledAmount) outstanding = driverShare - settledAmount;
        }

        // Float division then rounding: 7 completed of 9 gives 700 / 9 = 77.8, shown as 78.
        int completionRate = totalServices == 0 ? 0 : Math.round((completedServices * 100f) / totalServices);
        // Capped at 100, so settling 150000 against a share of 120000 gives 125, shown as 100; a
        // zero share gives 0 rather than dividing by zero.
        int settlementRate = driverShare == 0 ? 0 : Math.min(100, Math.round((settledAmount * 100f) / driverShare));
        // Integer division truncates: 1000 over 3 services averages 333.
        long average = totalServices == 0 ? 0 : totalAmount / totalServices;

        safeSetText(kpiTotal, number(totalServices));
        safeSetText(kpiCompleted, number(completedServices));
        safeSetText(kpiCash, number(cashServices));
        safeSetText(kpiOnline, number(onlineServices));

        safeSetText(tvDriverShare, money(driverShare));
        safeSetText(tvServiceCount, number(totalServices) + " سرویس");
        safeSetText(tvOutstanding, "قابل تسویه: " + money(outstanding));

        safeSetText(tvTotalAmount, "مجموع سرویس\u200cها: " + money(totalAmount));
        safeSetText(tvCommission, "کمیسیون دفتر: " + money(officeCommission));
        safeSetText(tvSettled, "تسویه\u200cشده: " + money(settledAmount));
        safeSetText(tvUnsettled, "تسویه\u200cنشده: " + money(outstanding));
        safeSetText(tvCompletionRate, number(completionRate) + "٪");
        safeSetText(tvCashAmount, money(cashAmount));
        safeSetText(tvOnlineAmount, money(onlineAmount));
        safeSetText(tvAverageAmount, money(average));
        safeSetProgress(completionProgress, completionRate);
        safeSetProgress(settlementProgress, settlementRate);

        // Runs after the totals so the summary line reflects the final counts, including the
        // summary fallback.
        updateFilterSummary(totalServices, completedServices, cancelledServices, cashServices, onlineServices, settlementRate);
        renderServices(services);
    }

    /**
     * Clears old cards first; with no rows it shows the empty message, otherwise it hides it and
     * adds one card per row.
     */
    private void renderServices(JSONArray services) {
        if (servicesContainer == null) return;
        servicesContainer.removeAllViews();

        if (services == null || services.length() == 0) {
            if (reportEmpty != null) {
                reportEmpty.setVisibility(View.VISIBLE);
                reportEmpty.setText("برای این فیلتر سرویسی ثبت نشده است.");
                setFont(reportEmpty);
            }
            return;
        }

        if (reportEmpty != null) reportEmpty.setVisibility(View.GONE);

        for (int i = 0; i < services.length(); i++) {
            JSONObject item = services.optJSONObject(i);
            if (item == null) continue;
            // A row that fails to build is skipped, so one bad entry does not stop the rest of the
            // list.
            try {
                View row = createServiceCard(item);
                if (row != null) servicesContainer.addView(row);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds one vertical card: code and date on the first line, then service type, payment,
     * amounts, settlement, and trip status when present.
     */
    private View createServiceCard(JSONObject item) {
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(15), dp(14), dp(15), dp(14));
        card.setBackgroundResource(R.drawable.bg_report_card);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, dp(10));
        card.setLayoutParams(params);

        LinearLayout row1 = new LinearLayout(this);
        row1.setGravity(Gravity.CENTER_VERTICAL);

        TextView code = createText(safeString(item, "code_service", "---"), 13, true);
        // Weight 1 with zero width lets the code take the spare space, pushing the date to the end
        // of the row.
        row1.addView(code, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        TextView date = createText(safeString(item, "date_service", "---"), 11, false);
        row1.addView(date);
        card.addView(row1);

        TextView service = createText(serviceTitle(safeString(item, "type_service", "")), 11, false);
        // addTopMargin is applied before addView so the card keeps the margin in the layout params
        // it receives.
        addTopMargin(service, 6);
        card.addView(service);

        String paymentMethod = safeString(item, "payment_method", "cash");
        String paymentStatus = safeString(item, "payment_status", "unpaid");
        TextView pay = createText(paymentTitle(paymentMethod, paymentStatus), 12, true);
        pay.setTextColor(getColorSafe("online".equalsIgnoreCase(paymentMethod) ? R.color.tq_success : R.color.tq_gold));
        addTopMargin(pay, 8);
        card.addView(pay);

        long total = safeLong(item, "total_price");
        long commission = safeLong(item, "commission_amount");
        // Share is worked out the same way as in render, so a card and the totals agree; money
        // floors negative amounts at zero on display.
        long share = item.has("driver_share_amount")
                ? Math.max(0, safeLong(item, "driver_share_amount"))
                : Math.max(0, total - commission);
        long settled = safeLong(item, "settled_amount");

        TextView amount = createText("مبلغ سرویس: " + money(total) + "  •  سهم شما: " + money(share), 12, false);
        addTopMargin(amount, 8);
        card.addView(amount);

        // The per-row remainder, for example share 400000 with 100000 settled shows 300000;
        // overpayment shows 0.
        long unsettled = Math.max(0, share - settled);
        TextView settlement = createText(
                "تسویه: " + settlementTitle(safeString(item, "settlement_status", "unsettled"))
                        + "  •  مانده: " + money(unsettled),
                11,
                false
        );
        settlement.setTextColor(getColorSafe(R.color.tq_text_secondary));
        addTopMargin(settlement, 6);
        card.addView(settlement);

        String tripStatus = safeString(item, "trip_status", "");
        // The trip status line is added only when the row has a non-blank trip_status.
        if (!tripStatus.isEmpty()) {
            TextView status = createText(tripStatusTitle(tripStatus), 11, true);
            status.setTextColor(getColorSafe(tripStatusColor(tripStatus)));
            addTopMargin(status, 6);
            card.addView(status);
        }

        return card;
    }

    /**
     * Every text built here is right-aligned and right-to-left for the Persian labels; a null
     * value is shown as empty text.
     */
    private TextView createText(String value, int sp, boolean bold) {
        TextView textView = new TextView(this);
        setFont(textView);
        textView.setText(value == null ? "" : value);
        textView.setTextSize(sp);
        textView.setTextColor(getColorSafe(R.color.tq_text_primary));
        textView.setGravity(Gravity.RIGHT);
        textView.setTextDirection(View.TEXT_DIRECTION_RTL);
        // Setting the typeface again with a style applies bold or normal on top of the font that
        // setFont set.
        textView.setTypeface(iranTypeface, bold ? Typeface.BOLD : Typeface.NORMAL);
        return textView;
    }

    private void setFont(View view) {
        if (view instanceof TextView && iranTypeface != null) {
            ((TextView) view).setTypeface(iranTypeface);
        }
    }

    /**
     * Replaces the period label in tvFilterState with the row count plus each non-ALL filter, and
     * puts completed, cancelled and settlement rate into tvPeriod.
     */
    private void updateFilterSummary(int total, int completed, int cancelled, int cash, int online, int rate) {
        String payment = getTagString(R.id.payment_filter_group, ALL);
        String settlement = getTagString(R.id.settlement_filter_group, ALL);

        StringBuilder summary = new StringBuilder();
        summary.append(number(total)).append(" سرویس");

        if (!ALL.equals(payment)) summary.append(" • ").append(payment);
        if (!ALL.equals(settlement)) summary.append(" • ").append(settlement);

        safeSetText(tvFilterState, summary.toString());
        safeSetText(tvPeriod,
                "انجام\u200cشده: " + number(completed)
                        + "  •  لغوشده: " + number(cancelled)
                        + "  •  تسویه " + number(rate) + "٪");
    }

    /**
     * Maps the stored settlement tag to the word sent to the API; ALL, or a missing tag, gives an
     * empty string.
     */
    private String resolveSettlementForApi() {
        String value = getTagString(R.id.settlement_filter_group, ALL);
        if (SETTLEMENT_UNSETTLED.equals(value)) return "unsettled";
        if (SETTLEMENT_PARTIAL.equals(value)) return "partial";
        if (SETTLEMENT_SETTLED.equals(value)) return "settled";
        return "";
    }

    /**
     * Typed dates win whenever either field has text and are passed trimmed but otherwise as
     * typed; with both empty the period comes from selectedPeriod.
     */
    private String[] resolveDateRange() {
        String from = etFrom == null ? "" : etFrom.getText().toString().trim();
        String to = etTo == null ? "" : etTo.getText().toString().trim();

        if (!from.isEmpty() || !to.isEmpty()) {
            return new String[]{from, to};
        }

        // With no custom dates, the selected chip gives the bounds in the Persian calendar, as the
        // rows write their dates; ALL and anything else send both bounds as empty strings.
        Calendar calendar = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        // Captured before the day is reset to 1, so the current-month and three-month ranges end
        // today.
        String today = persianDate(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        switch (selectedPeriod) {
            case "این ماه":
                return new String[]{persianDate(calendar), today};
            case "ماه قبل":
                // From the first of this month, one month back is the first of last month; the end
                // is then moved to that month's real last day.
                calendar.add(Calendar.MONTH, -1);
                String first = persianDate(calendar);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                return new String[]{first, persianDate(calendar)};
            case "سه ماه اخیر":
                // Two months back from the first of this month, so the range spans the current
                // month and the two before it.
                calendar.add(Calendar.MONTH, -2);
                return new String[]{persianDate(calendar), today};
            default:
                // Also reached in custom mode after the user empties both fields, because
                // selectedPeriod keeps the custom label and no case matches it.
                return new String[]{"", ""};
        }
    }

    /**
     * Locale.US keeps the digits ASCII whatever the device locale; MONTH is zero-based, so the
     * first month prints as 01, giving a yyyy/MM/dd string.
     */
    private static String persianDate(Calendar calendar) {
        return String.format(Locale.US, "%04d/%02d/%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * A missing view, a null tag or an empty tag text all yield the fallback, which callers pass
     * as ALL.
     */
    private String getTagString(int viewId, String fallback) {
        View view = findViewById(viewId);
        if (view == null) return fallback;
        Object value = view.getTag();
        if (value == null) return fallback;
        String result = String.valueOf(value);
        return result.isEmpty() ? fallback : result;
    }

    /**
     * Whitespace-only values also get the fallback, so blank codes print as the card's default
     * text.
     */
    private String safeString(JSONObject object, String key, String fallback) {
        if (object == null) return fallback;
        String value = object.optString(key, fallback);
        return value == null || value.trim().isEmpty() ? fallback : value;
    }

    /**
     * Numbers convert directly; text is parsed as a double and rounded, so "12.6" becomes 13,
     * while blank text, a JSON null, NaN, infinity or unparsable text all give 0.
     */
    private long safeLong(JSONObject object, String key) {
        if (object == null) return 0;
        Object value = object.opt(key);
        if (value == null) return 0;
        try {
            if (value instanceof Number) return ((Number) value).longValue();
            String raw = String.valueOf(value).trim();
            if (raw.isEmpty()) return 0;
            double number = Double.parseDouble(raw);
            if (Double.isNaN(number) || Double.isInfinite(number)) return 0;
            return Math.round(number);
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Clamps to the int range instead of wrapping, so a value above Integer.MAX_VALUE reads as
     * Integer.MAX_VALUE.
     */
    private int safeInt(JSONObject object, String key) {
        long value = safeLong(object, key);
        if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE) return Integer.MIN_VALUE;
        return (int) value;
    }

    /**
     * Skips missing views, and applies the font on each write so texts set later keep it.
     */
    private void safeSetText(TextView textView, String value) {
        if (textView == null) return;
        setFont(textView);
        textView.setText(value == null ? "" : value);
    }

    private void safeSetProgress(ProgressBar progressBar, int progress) {
        if (progressBar == null) return;
        // Values outside 0 to 100 are clamped, so a rate of 125 is drawn as 100.
        progressBar.setProgress(Math.max(0, Math.min(100, progress)));
    }

    private String money(long amount) {
        // Negative amounts are shown as 0 before formatting, and the unit text is appended after
        // the formatted digits.
        return ActionClass.SetNumberFa(ActionClass.GetformatInteger(String.valueOf(Math.max(0, amount)))) + " ریال";
    }

    private String number(int value) {
        return ActionClass.SetNumberFa(String.valueOf(Math.max(0, value)));
    }

    /**
     * Known type codes get fixed titles; any other non-blank code is shown as it is, and a blank
     * one gets a generic title.
     */
    private String serviceTitle(String type) {
        if ("airport".equalsIgnoreCase(type)) return "سرویس فرودگاه";
        if ("ekhtiar".equalsIgnoreCase(type)) return "سرویس در اختیار";
        if ("reserve".equalsIgnoreCase(type)) return "سرویس رزرو";
        return type == null || type.trim().isEmpty() ? "سرویس" : type;
    }

    /**
     * Online is paid only for paid, success or completed status; every other method is shown as
     * cash, and is marked received only for cash_confirmed.
     */
    private String paymentTitle(String method, String status) {
        if ("online".equalsIgnoreCase(method)) {
            if ("paid".equalsIgnoreCase(status)
                    || "success".equalsIgnoreCase(status)
                    || "completed".equalsIgnoreCase(status)) {
                return "پرداخت آنلاین • پرداخت شده";
            }
            return "پرداخت آنلاین • پرداخت نشده";
        }

        if ("cash_confirmed".equalsIgnoreCase(status)) return "پرداخت نقدی • دریافت شده";
        return "پرداخت نقدی • دریافت وجه";
    }

    /**
     * Anything other than settled or partial, including missing values, shows as unsettled, which
     * matches the default used in filtering.
     */
    private String settlementTitle(String status) {
        if ("settled".equalsIgnoreCase(status)) return "تسویه شده";
        if ("partial".equalsIgnoreCase(status)) return "تسویه جزئی";
        return "تسویه نشده";
    }

    /**
     * Unknown statuses fall through and are shown as their raw text.
     */
    private String tripStatusTitle(String status) {
        if ("completed".equalsIgnoreCase(status)) return "سرویس تکمیل شده";
        if ("cancelled".equalsIgnoreCase(status)) return "سرویس لغو شده";
        if ("accepted".equalsIgnoreCase(status)) return "تأیید شده";
        if ("to_origin".equalsIgnoreCase(status)) return "در مسیر مبدا";
        if ("arrived_origin".equalsIgnoreCase(status)) return "به مبدا رسیده";
        if ("trip_started".equalsIgnoreCase(status)) return "سفر شروع شده";
        return status;
    }

    /**
     * Only completed and cancelled get their own colours; every other status, including the
     * in-progress ones, uses the gold colour.
     */
    private int tripStatusColor(String status) {
        if ("completed".equalsIgnoreCase(status)) return R.color.tq_success;
        if ("cancelled".equalsIgnoreCase(status)) return R.color.tq_danger;
        return R.color.tq_gold;
    }

    /**
     * Clears loading first, empties the card list, then shows the message both in the empty view
     * and as a toast; null gets a fixed default text.
     */
    private void showError(String message) {
        setLoading(false);
        if (reportEmpty != null) {
            reportEmpty.setVisibility(View.VISIBLE);
            reportEmpty.setText(message == null ? "خطا در دریافت گزارش" : message);
            setFont(reportEmpty);
        }
        if (servicesContainer != null) servicesContainer.removeAllViews();
        Toast.makeText(this, message == null ? "خطا در دریافت گزارش" : message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Starting a load hides the empty view and clears the cards; finishing only hides the spinner
     * and re-enables Apply, so each result path must fill the view itself.
     */
    private void setLoading(boolean loading) {
        if (reportProgress != null) reportProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        if (btnApply != null) btnApply.setEnabled(!loading);
        if (loading) {
            if (reportEmpty != null) reportEmpty.setVisibility(View.GONE);
            if (servicesContainer != null) servicesContainer.removeAllViews();
        }
    }

    /**
     * Watches both date fields; any non-empty text drops the chip highlight and marks the period
     * as custom.
     */
    private class EmptyWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing a field is ignored, so a chip click that empties the fields does not undo
            // the chip it just selected.
            if (s != null && s.length() > 0) {
                selectedPeriod = "بازه دلخواه";
                for (TextView chip : periodChips) {
                    chip.setBackgroundResource(R.drawable.bg_report_chip);
                    chip.setTextColor(getColorSafe(R.color.tq_text_secondary));
                    setFont(chip);
                }
                safeSetText(tvFilterState, "بازه دلخواه");
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void validateReportViews() {
        StringBuilder missing = new StringBuilder();

        checkMissing(missing, btnBack, "btn_report_back");
        checkMissing(missing, tvPeriod, "tv_report_period");
        checkMissing(missing, tvFilterState, "tv_filter_state");
        checkMissing(missing, tvDriverShare, "tv_driver_share");
        checkMissing(missing, tvServiceCount, "tv_service_count");
        checkMissing(missing, tvOutstanding, "tv_outstanding");
        checkMissing(missing, tvTotalAmount, "tv_total_amount");
        checkMissing(missing, tvCommission, "tv_commission");
        checkMissing(missing, tvSettled, "tv_settled");
        checkMissing(missing, tvUnsettled, "tv_unsettled");
        checkMissing(missing, tvCompletionRate, "tv_completion_rate");
        checkMissing(missing, tvCashAmount, "tv_cash_amount");
        checkMissing(missing, tvOnlineAmount, "tv_online_amount");
        checkMissing(missing, tvAverageAmount, "tv_average_amount");
        checkMissing(missing, servicesContainer, "report_services_container");
        checkMissing(missing, btnApply, "btn_apply_filters");
        checkMissing(missing, etFrom, "et_from_date");
        checkMissing(missing, etTo, "et_to_date");
        checkMissing(missing, completionProgress, "completion_progress");
        checkMissing(missing, settlementProgress, "settlement_progress");

        checkMissing(missing, kpiTotal, "kpi_total.kpi_value");
        checkMissing(missing, kpiCompleted, "kpi_completed.kpi_value");
        checkMissing(missing, kpiCash, "kpi_cash.kpi_value");
        checkMissing(missing, kpiOnline, "kpi_online.kpi_value");
    }

    /**
     * Appends the id name on its own line when the view is null.
     */
    private void checkMissing(StringBuilder missing, View view, String name) {
        if (view == null) missing.append(name).append("\n");
    }

    private void applyFontToViewTree(View root) {
        if (root == null) return;
        if (root instanceof TextView) setFont(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyFontToViewTree(group.getChildAt(i));
            }
        }
    }

    /**
     * Rounds the scaled value, so 15 at density 1.5 gives 22.5, which rounds to 23 pixels.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private int getColorSafe(int colorRes) {
        return getColor(colorRes);
    }

    /**
     * Replaces only the top margin and keeps any other margins already in the params.
     */
    private void addTopMargin(View view, int dp) {
        if (view == null) return;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A new view has none yet; the card is a vertical LinearLayout.
        if (params == null) params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) params;
            margin.topMargin = dp(dp);
            view.setLayoutParams(margin);
        }
    }
}
