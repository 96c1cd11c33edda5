/*
 * Runs the driver's main screen. It binds the dashboard views and an end-side drawer, keeps an
 * online switch in step with a status held on the server, and starts or stops ResponseService to
 * match. Status replies from ApiMain are written into InfoAction's "status_state", and
 * syncOnlineUi redraws only from that stored value, so isDriverOnline and the UI always read the
 * same thing. The onlineUpdating flag is shared by the switch listener and every programmatic
 * setChecked, so redrawing the switch never sends another request. Each onResume fetches the
 * server status again and rechecks internet, location permission and GPS.
 */
package com.galvotor.taxiquickdriveronline.main;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.CustomTypefaceSpan;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.NotificationCreate;
import com.galvotor.taxiquickdriveronline.Action.SetAnimation;
import com.galvotor.taxiquickdriveronline.Action.SetPermission;
import com.galvotor.taxiquickdriveronline.Action.ShowAlert;
import com.galvotor.taxiquickdriveronline.Order.ListService.ListServiceActivity;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.main.NotificationList.NotificationListActivity;
import com.galvotor.taxiquickdriveronline.main.Panel.EditUserActivity;
import com.galvotor.taxiquickdriveronline.main.Panel.InventoryActivity;
import com.galvotor.taxiquickdriveronline.services.ResponseService;

import org.json.JSONObject;

/**
 * Implements the drawer item listener so taps in navigationView arrive at
 * onNavigationItemSelected. The drawer is always opened and closed at the END edge.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener{

    private DrawerLayout drawerLayout;
    private TextView tv_gps_check, tv_internet_check, tv_online_status, tv_work_state, tv_location_state, tv_connection_state, tv_charge, tv_info_name, tv_car;
    private RelativeLayout rel_bell;
    private SwitchCompat switch_online;
    /**
     * True while code is changing the switch or a status request is in flight. The switch listener
     * returns early while it is set.
     */
    private boolean onlineUpdating = false;
    private CardView card_set_charge, card_run_service;
    private ImageView img_charge;
    private SetAnimation setAnimation;
    private InfoAction infoAction;
    private ShowAlert showAlert;
    private NavigationView navigationView;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted task. A second press
     * inside that window exits.
     */
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * Static, so one loaded font is shared by every instance. It is filled lazily by
     * getIranianSansFont.
     */
    private static Typeface iranianSansFont;

    private ApiMain apiMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Asked before anything else. Its result code 102 gets no handling in
        // onRequestPermissionsResult.
        requestNotificationPermissionIfNeeded();

        // Must run before MenuItemNav, because Cast creates infoAction, which the header code
        // reads.
        Cast();

        // Foreground location is requested first. Background location is pursued only when
        // foreground access is already held on Android 10 or later, because the helper also
        // requires it.
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestBackgroundLocationPermissionIfNeeded();
        }



        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) { getSupportActionBar().setDisplayShowTitleEnabled(false); }


        drawerLayout = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        toggle.setDrawerIndicatorEnabled(true);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Replaces the toggle's default click handling so the icon opens and closes the drawer at
        // the END edge, the same edge used by onBackPressed and onNavigationItemSelected.
        toolbar.setNavigationOnClickListener(view -> {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END);
            } else {
                drawerLayout.openDrawer(GravityCompat.END);
            }
        });

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        applyMenuFonts();
        MenuItemNav();
    }

    /**
     * Does something only on API 33 and up, where posting notifications is a runtime permission.
     * On older versions it does nothing.
     */
    private void requestNotificationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 102);
        }
    }

    /**
     * On Android 11 and later the runtime dialog does not offer always-on location, so this opens
     * the app's system settings page, and a failure to launch it is swallowed. On Android 10
     * exactly it asks through the dialog with code 103. Below Android 10, or without foreground
     * location, nothing happens.
     */
    private void requestBackgroundLocationPermissionIfNeeded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasLocationPermission() &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (Exception ignored) { }
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && hasLocationPermission() &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 103);
        }
    }

    /**
     * Binds the dashboard views and builds the helpers, and must run before any method that reads
     * infoAction or apiMain. It also wires every dashboard listener. The charge card's behaviour
     * depends on the stored account "type".
     */
    private void Cast(){

        tv_gps_check = findViewById(R.id.tv_gps_check);
        tv_internet_check = findViewById(R.id.tv_internet_check);
        rel_bell = findViewById(R.id.rel_bell);
        switch_online = findViewById(R.id.switch_online);
        tv_online_status = findViewById(R.id.tv_online_status);
        tv_work_state = findViewById(R.id.tv_work_state);
        tv_location_state = findViewById(R.id.tv_location_state);
        tv_connection_state = findViewById(R.id.tv_connection_state);
        img_charge = findViewById(R.id.img_charge);
        tv_charge = findViewById(R.id.tv_charge);
        tv_info_name = findViewById(R.id.tv_info_name);
        tv_car = findViewById(R.id.tv_car);
        card_set_charge = findViewById(R.id.card_set_charge);
        card_run_service = findViewById(R.id.card_run_service);

        setAnimation = new SetAnimation(this);
        infoAction = new InfoAction(this);
        showAlert = new ShowAlert(this);
        apiMain = new ApiMain(this);

        // Agency accounts get a money-request card with its own label and icon. Every other type
        // opens OptionActivity with type "charge".
        if(infoAction.GetInfo("type").equals("agency")){

            tv_charge.setText("درخواست وجه");
            img_charge.setImageDrawable(getDrawable(R.drawable.ic_money_white));
            card_set_charge.setOnClickListener(view -> requestMoney());

        }else {
            card_set_charge.setOnClickListener(view -> {
                startActivity(new Intent(MainActivity.this, OptionActivity.class).putExtra("type", "charge"));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            });
        }



        tv_info_name.setText(infoAction.GetInfo("name"));
        tv_car.setText(infoAction.GetInfo("car_name"));

        // First status fetch. The reply comes back asynchronously, and syncOnlineUi guards its
        // setChecked, so the listener below never sees it as a user toggle.
        refreshOnlineState();

        // Turning on needs location permission first and then GPS. A failed check puts the switch
        // back to the stored state, shows a toast and prompts, with no server call. Turning off
        // skips both checks and goes straight to setDriverOnline.
        switch_online.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (onlineUpdating) return;

            // Example: an offline driver without location permission flips the switch on. The
            // switch reverts to off, a toast shows, and the permission dialog (code 101) opens.
            if (isChecked && !hasLocationPermission()) {
                revertOnlineSwitch();
                ActionClass.CustomToast(MainActivity.this, "برای آنلاین شدن، دسترسی موقعیت مکانی را فعال کنید");
                requestLocationPermission();
                return;
            }

            if (isChecked && !ActionClass.Check_GPS(MainActivity.this)) {
                revertOnlineSwitch();
                ActionClass.CustomToast(MainActivity.this, "برای آنلاین شدن GPS را روشن کنید");
                OffLocation();
                return;
            }

            setDriverOnline(isChecked);
        });


        // The services list opens only when the stored status is "on" and GPS is on. The same
        // location toast is shown when the driver is merely offline.
        card_run_service.setOnClickListener(view -> {
            if (isDriverOnline() && ActionClass.Check_GPS(this)) {
                startActivity(new Intent(MainActivity.this, ListServiceActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else {
                ActionClass.CustomToast(MainActivity.this, "لطفا اول لوکیشن گوشی خود را روشن کنید");
            }
        });

        CardView cardDailyReport = findViewById(R.id.card_daily_report);

        // Unlike the drawer's report item, this card opens ReportActivity without checking online
        // status.
        cardDailyReport.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, ReportActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });

        rel_bell.setOnClickListener(view -> {
            startActivity(new Intent(MainActivity.this, NotificationListActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
        });
    }


    /**
     * Restyles the top-level items and one level of submenu items. Anything nested deeper keeps
     * its default font.
     */
    private void applyMenuFonts() {
        Menu menu = navigationView.getMenu();

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);

            applyFontToMenuItem(item);

            // Check if the menu item has a submenu
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                for (int j = 0; j < subMenu.size(); j++) {
                    applyFontToMenuItem(subMenu.getItem(j));
                }
            }
        }
    }

    /**
     * Fills header view 0 from stored driver info. The driver code goes through SetNumberFa before
     * display.
     */
    private void MenuItemNav() {

        View view = navigationView.getHeaderView(0);

        TextView name = view.findViewById(R.id.tv_name_driver);
        TextView code = view.findViewById(R.id.tv_code_driver);

        name.setText(infoAction.GetInfo("name"));
        code.setText("کد راننده : " + ActionClass.SetNumberFa(infoAction.GetInfo("code_driver")));
    }

    private void applyFontToMenuItem(MenuItem menuItem) {
        SpannableString spanString = new SpannableString(menuItem.getTitle());
        // The span covers the whole title, from 0 to its length.
        spanString.setSpan(new CustomTypefaceSpan(getApplicationContext(), "", getIranianSansFont(this)), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        menuItem.setTitle(spanString);
    }

    /**
     * Loads the asset only on the first call and caches it in the static field. Later calls ignore
     * their context and return the cached typeface.
     */
    public static Typeface getIranianSansFont(Context context) {
        if (iranianSansFont == null) {
            // Load the font from the assets folder
            iranianSansFont = Typeface.createFromAsset(context.getAssets(), "fonts/iranian_sans.ttf");
        }
        return iranianSansFont;
    }

    /**
     * Every branch falls through to closing the drawer. Returning true lets NavigationView show
     * the tapped item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_edit_user) {

            startActivity(new Intent(this, EditUserActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);

        } else if (id == R.id.nav_inventory) {

            startActivity(new Intent(this, InventoryActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);

        } else if (id == R.id.nav_list_service_not_finish){

            // Same gate as the run-service card: stored status "on" and GPS enabled.
            if (isDriverOnline() && ActionClass.Check_GPS(this)) {
                startActivity(new Intent(MainActivity.this, ListServiceActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            } else {
                ActionClass.CustomToast(MainActivity.this, "لطفا اول لوکیشن گوشی خود را روشن کنید");
            }

        } else if (id == R.id.nav_reportPrice){

            // Reports from the drawer need the stored status to be "on".
            if (!isDriverOnline()) {
                ActionClass.CustomToast(MainActivity.this, "برای مشاهده گزارشات ابتدا آنلاین شوید");
            } else {
                startActivity(new Intent(MainActivity.this, ReportActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        } else if (id == R.id.nav_request_money){

            requestMoney();

        } else if (id == R.id.nav_supportCall){

            // The call starts only when SetPermission.CheckPermission reports the permission held.
            // Otherwise this branch does nothing more here.
            if (SetPermission.CheckPermission(this, Manifest.permission.CALL_PHONE)) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:02100000000"));
                startActivity(intent);
            }

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * An open drawer consumes the back press first. Example: a press at 0 s shows the exit toast,
     * and a press at 1.5 s exits. A press at 2.5 s finds the flag already cleared and shows the
     * toast again.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            return;
        }

        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        doubleBackToExitPressedOnce = true;
        ActionClass.CustomToast(this, "برای خروج دوبار کلیک کنید");
        new Handler(Looper.getMainLooper()).postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
    }

    /**
     * Case-insensitive match on the stored value. Null or any value other than "on" counts as
     * offline.
     */
    private boolean isDriverOnline() {
        return "on".equalsIgnoreCase(infoAction.GetInfo("status_state"));
    }

    /**
     * Asks the server for status and handles the reply on the UI thread. "on" or "off" is stored,
     * and the service is started or stopped to match. Any other reply leaves the stored status
     * alone and only redraws. The null branch redraws from the stored value without a request.
     */
    private void refreshOnlineState() {
        if (apiMain == null) {
            syncOnlineUi();
            return;
        }
        apiMain.GetOnlineStatus(type -> runOnUiThread(() -> {
            if ("on".equalsIgnoreCase(type)) {
                infoAction.SetStatusState("on");
                syncOnlineUi();
                ensureResponseServiceRunning();
            } else if ("off".equalsIgnoreCase(type)) {
                infoAction.SetStatusState("off");
                syncOnlineUi();
                stopResponseService();
            } else {
                syncOnlineUi();
            }
        }));
    }

    /**
     * Brackets setChecked with onlineUpdating so the switch listener ignores the change. The
     * location row shows active only when permission is held and GPS is on. Each view is
     * null-checked before use.
     */
    private void syncOnlineUi() {
        boolean online = isDriverOnline();
        onlineUpdating = true;
        if (switch_online != null) {
            switch_online.setChecked(online);
        }
        onlineUpdating = false;

        if (tv_online_status != null) {
            tv_online_status.setText(online
                    ? "آنلاین • آماده دریافت سرویس"
                    : "آفلاین • برای دریافت سرویس آنلاین شوید");
        }
        if (tv_work_state != null) {
            tv_work_state.setText(online ? "فعال" : "غیرفعال");
        }
        if (tv_location_state != null) {
            boolean locationOk = hasLocationPermission() && ActionClass.Check_GPS(this);
            tv_location_state.setText(locationOk ? "فعال" : "نیاز به فعال\u200cسازی");
        }
        if (tv_connection_state != null) {
            boolean internetOk = ActionClass.internetConnection(this);
            tv_connection_state.setText(internetOk ? "متصل" : "قطع");
        }
    }

    /**
     * Maps server text to a user message by case-insensitive substring, in a fixed order. Example:
     * "error:500" matches none of the named codes, then matches "error" and gives the server-error
     * text. A null or empty message, or one matching nothing, gives the generic failure for the
     * requested direction, on or off.
     */
    private String translateOnlineError(String message, boolean requestedOnline) {
        String fallbackMessage = "فعال\u200cسازی وضعیت آنلاین انجام نشد";
        if (message == null) {
            return requestedOnline ? fallbackMessage : "خروج از وضعیت آنلاین انجام نشد";
        }

        String value = message.toLowerCase();
        if (value.contains("driver_disabled")) {
            return "حساب راننده فعال یا تأییدشده نیست";
        }
        if (value.contains("driver_not_found")) {
            return "اطلاعات راننده پیدا نشد";
        }
        if (value.contains("active_service")) {
            return "تا پایان سرویس فعال نمی\u200cتوانید آفلاین شوید";
        }
        if (value.contains("invalid_token")) {
            return "نشست راننده معتبر نیست؛ دوباره وارد شوید";
        }
        if (value.contains("error") || value.contains("server")) {
            return "خطا در ارتباط با سرور؛ دوباره تلاش کنید";
        }
        return requestedOnline ? fallbackMessage : "خروج از وضعیت آنلاین انجام نشد";
    }

    /**
     * Restores the switch to the stored status, with the same guard, so no request is sent.
     */
    private void revertOnlineSwitch() {
        onlineUpdating = true;
        if (switch_online != null) {
            switch_online.setChecked(isDriverOnline());
        }
        onlineUpdating = false;
    }

    /**
     * Either fine or coarse location counts as granted.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Uses code 101, the only code onRequestPermissionsResult acts on.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(
                this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                101
        );
    }

    /**
     * Uses a foreground start from Android 8 (O) onward and a plain start before that. Any
     * exception from the start is swallowed, so the status change still completes.
     */
    private void ensureResponseServiceRunning() {
        Intent intent = new Intent(this, ResponseService.class);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Same start path as ensureResponseServiceRunning, but the intent carries
     * ACTION_START_LOCATION. Only CheckConnection calls it, when the driver is online with GPS on.
     */
    private void startLocationService() {
        try {
            Intent serviceIntent = new Intent(this, ResponseService.class);
            serviceIntent.setAction(ResponseService.ACTION_START_LOCATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        } catch (Exception ignored) { }
    }

    private void stopResponseService() {
        try {
            stopService(new Intent(this, ResponseService.class));
        } catch (Exception ignored) { }
    }

    /**
     * Disables the switch and sets onlineUpdating until the reply arrives, so no second request
     * starts meanwhile. The reply is parsed on the UI thread.
     */
    private void setDriverOnline(boolean online) {
        onlineUpdating = true;
        if (switch_online != null) {
            switch_online.setEnabled(false);
        }

        apiMain.SetStatusState(online ? "on" : "off", body -> runOnUiThread(() -> {
            boolean success = false;
            String message = "";
            // A null or blank body leaves success false and message empty. An empty message is
            // not null, so translateOnlineError returns the generic failure text for the requested
            // direction.
            if (body != null) {
                try {
                    if (!body.trim().isEmpty()) {
                        JSONObject root = new JSONObject(body);
                        String status = root.optString("status", "");
                        // Example: {"status":"fail","message":"active_service"} leaves success
                        // false and the message "active_service". That message maps to the
                        // cannot-go-offline text, and the switch reverts. Without a "message" key,
                        // the status string is used as the message.
                        success = "success".equalsIgnoreCase(status) || "ok".equalsIgnoreCase(status);
                        message = root.optString("message", status);
                    }
                } catch (Exception ignored) {
                    // ApiMain hands on "error:<code>" or "error" as plain text: that is the message.
                    message = body;
                }
            }

            // The stored status changes only on success. The service is started or stopped first,
            // and then the UI is redrawn from the new value.
            if (success) {
                infoAction.SetStatusState(online ? "on" : "off");
                if (online) {
                    ensureResponseServiceRunning();
                } else {
                    stopResponseService();
                }
                syncOnlineUi();
            } else {
                revertOnlineSwitch();
                ActionClass.CustomToast(MainActivity.this, translateOnlineError(message, online));
            }
            // Runs on every path, so the switch is usable again after both success and failure.
            onlineUpdating = false;
            if (switch_online != null) {
                switch_online.setEnabled(true);
            }
        }));
    }

    /**
     * With no internet, only the internet row changes and the Wi-Fi alert shows. With internet,
     * permission and GPS, the location service starts if online and the service stops if not. With
     * GPS off, the service is stopped, and an online driver also gets the location alert. Without
     * permission, the dialog opens only for an online driver.
     */
    private void CheckConnection(){

        if (ActionClass.internetConnection(this)) {

            tv_internet_check.setTextColor(getResources().getColor(R.color.green));
            tv_internet_check.setText("فعال");

            if (hasLocationPermission()) {

                if (ActionClass.Check_GPS(this)) {

                    tv_gps_check.setTextColor(getResources().getColor(R.color.green));
                    tv_gps_check.setText("فعال");

                    if (isDriverOnline()){
                        startLocationService();
                    }else {
                        stopResponseService();
                    }

                } else {

                    tv_gps_check.setTextColor(getResources().getColor(R.color.colorPrimary));
                    tv_gps_check.setText("غیر فعال");

                    if (isDriverOnline()){
                        OffLocation();
                    }
                    stopResponseService();

                }

            } else {

                if (isDriverOnline()){
                    requestLocationPermission();
                }
            }

        } else {

            tv_internet_check.setTextColor(getResources().getColor(R.color.colorPrimary));
            tv_internet_check.setText("غیر فعال");

            OffInternet();

        }
    }

    private void OffInternet(){

        // The right button opens Wi-Fi settings. The left button opens data usage settings only on
        // API 28 and up. Both dismiss the dialog.
        showAlert.AlertDialog("wifi", null, new ShowAlert.ClickOfLinear(){

            @Override
            public void linear_right(Dialog dialog) {

                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                dialog.dismiss();

            }

            @Override
            public void linear_left(Dialog dialog) {

                if (Build.VERSION.SDK_INT>=28){
                    startActivity(new Intent(Settings.ACTION_DATA_USAGE_SETTINGS));
                }

                dialog.dismiss();

            }
        });

    }

    private void OffLocation(){

        // Permission comes before the GPS prompt, because opening location settings would not help
        // without it.
        if (!hasLocationPermission()) {
            requestLocationPermission();
            return;
        }

        showAlert.AlertDialog("location", null, new ShowAlert.ClickOfLinear(){

            @Override
            public void linear_right(Dialog dialog) {

                dialog.dismiss();

                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

            }

            @Override
            public void linear_left(Dialog dialog) {

                dialog.dismiss();

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshOnlineState();
        CheckConnection();
        NotificationCreate.show_notification="no";
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set to "ok" whenever this screen leaves the foreground.
        NotificationCreate.show_notification = "ok";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        NotificationCreate.show_notification = "no";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 101 (foreground location) is handled. Codes 102 and 103 fall through with no
        // action. Fine or only approximate location both count as granted.
        if (requestCode == 101) {
            // Once location is granted, background access is pursued on Android 10 and later.
            // CheckConnection then starts the location service if the driver is already online.
            if (hasLocationPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestBackgroundLocationPermissionIfNeeded();
                }
                CheckConnection();
            }
        }
    }


    /**
     * Used by both the agency charge card and the drawer item. The right button dismisses the
     * dialog and sends the typed notes. A reply of "success" or "has" picks its own dialog, and
     * every other reply shows the error dialog.
     */
    private void requestMoney(){

        showAlert.AlertShowNotes("request_money", new ShowAlert.ClickOfNotes() {
            @Override
            public void linear_right(Dialog dialog, LinearLayout linear_show_btn, LinearLayout linear_show_progress, String notes) {

                dialog.dismiss();

                apiMain.requestMoneyApi(notes, type -> {

                    if ("success".equals(type)){

                        showAlert.DialogSupport("money_success", null);

                    }else if ("has".equals(type)){

                        showAlert.DialogSupport("money_has", null);

                    }else {
                        showAlert.DialogSupport("money_error", null);
                    }

                });

            }

            @Override
            public void linear_left(Dialog dialog) {
                dialog.dismiss();
            }
        });

    }


}
