package com.galvotor.taxiquickdriveronline;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Action.ShowAlert;
import com.galvotor.taxiquickdriveronline.Login.LoginActivity;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.Server.ServerData;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Splash gate that runs three server checks in a chain: app version, then stored token, then
 * service status. It ends in LoginActivity or MainActivity. A network failure at any step shows
 * linear_refresh so the chain can be restarted.
 */
public class SplashActivity extends AppCompatActivity {

    // Define a variable "version" to hold app version number.
    String version="";
    // Declare objects "tv_versionApp", "progress_splash", "linear_refresh", "showAlert".
    TextView tv_versionApp;
    ProgressWheel progress_splash;
    LinearLayout linear_refresh;
    ShowAlert showAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        //Get Version App
        try {
            // The app's own package is always installed, so the rethrow only turns the checked
            // exception into an unchecked one.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Must be set before Cast(), which displays it, and before CheckVersion(), which sends
            // it to the server.
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        // Call the "Cast" method to initialize and bind the layout views.
        Cast();

        // Initialize the "showAlert" object for displaying alerts.
        showAlert=new ShowAlert(this);

        // Call the "CheckVersion" method to check for app updates.
        CheckVersion();

    }
    void Cast(){ // This method initializes and binds the layout views.

        // Cast the "tv_versionApp", "linear_refresh", and "progress_splash" views to their corresponding IDs in the layout.
        tv_versionApp=findViewById(R.id.tv_versionApp);
        linear_refresh=findViewById(R.id.linear_refresh);
        progress_splash=findViewById(R.id.progress_splash);

        // Set the text of the "tv_versionApp" TextView to the app's version number.
        tv_versionApp.setText("ورژن برنامه : "+ ActionClass.SetNumberFa(version));

        // Set an OnClickListener for the "linear_refresh" layout.
        linear_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide the "linear_refresh" layout and show the "progress_splash" layout, then call the "CheckVersion" method to check for updates.
                linear_refresh.setVisibility(View.GONE);
                // A tap restarts the whole chain from the version check, not from the step that
                // failed.
                progress_splash.setVisibility(View.VISIBLE);
                CheckVersion();
            }
        });
    }

    // This method checks for the app version on the server and takes action accordingly.
    void CheckVersion(){
        // Get a Retrofit instance.
        Retrofit retrofit=NetworkClient.getRetrofit();
        // Create an ApiInterface instance.
        ApiInterface apiInterface=retrofit.create(ApiInterface.class);
        // Call the "checkVersion" method to check for updates.
        Call<ServerData.Update> call=apiInterface.checkVersion(version,"taxi_quick");
        // Handle the response and failure scenarios.
        Callback<ServerData.Update> callback=new Callback<ServerData.Update>() {
            @Override
            public void onResponse(Call<ServerData.Update> call, Response<ServerData.Update> response) {
                // Only successful HTTP responses are handled; any other status code leaves the
                // screen as it is.
                if(response.isSuccessful()){
                    // Check if no update is available.
                    if(response.body().getText().equals("no_update")){
                        // Check if the user is not logged in.
                        if(new InfoAction(SplashActivity.this).GetInfo("token").equals("null")){
                            // If there is an internet connection, show the login activity.
                            if(ActionClass.internetConnection(SplashActivity.this)){
                                Intent intent=new Intent(SplashActivity.this, LoginActivity.class);
                                // Together with finish(), this keeps the splash screen off the
                                // back stack.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }else{
                                // If there is no internet connection, show the "linear_refresh" layout and hide the "progress_splash" layout.
                                linear_refresh.setVisibility(View.VISIBLE);
                                progress_splash.setVisibility(View.GONE);
                                AlertInternet();
                            }
                        }else{
                            // If the user is logged in, check the token if there is an internet connection.
                            if(!ActionClass.internetConnection(SplashActivity.this)){
                                linear_refresh.setVisibility(View.VISIBLE);
                                progress_splash.setVisibility(View.GONE);
                                AlertInternet();
                            }else{
                                // If there is an internet connection, check the token on the server.
                                CheckToken();
                            }
                        }
                    }else{ // If an update is available, show an alert to the user.
                        // The right button opens the link without dismissing the dialog, so the
                        // dialog is still up when the user returns.
                        showAlert.AlertDialog("update", null, new ShowAlert.ClickOfLinear() {
                            @Override
                            public void linear_right(Dialog dialog) { // Open the update link in the browser.
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getText()));
                                startActivity(browserIntent);
                            }
                            @Override
                            public void linear_left(Dialog dialog) { // Leave the splash screen.
                                // On this screen, going back finishes the splash activity without
                                // leaving it.
                                onBackPressed();
                            }
                        });
                    }
                }
            }
            // Unlike the no-internet branch, a failed call shows only the refresh layout, with no
            // alert.
            @Override
            public void onFailure(Call<ServerData.Update> call, Throwable t) {
                // If there is a failure, show the "linear_refresh" layout and hide the "progress_splash" layout.
                linear_refresh.setVisibility(View.VISIBLE);
                progress_splash.setVisibility(View.GONE);
            }
        };
        // Enqueue the API call.
        call.enqueue(callback);
    }
    // This method checks the user's token on the server.
    void CheckToken(){
        // Get a Retrofit instance.
        Retrofit retrofit=NetworkClient.getRetrofit();
        // Create an ApiInterface instance.
        ApiInterface apiInterface=retrofit.create(ApiInterface.class);
        // Call the "checkToken" method to check the user's token.
        Call<String> call=apiInterface.checkToken(new InfoAction(this).GetInfo("token"));
        // Handle the response and failure scenarios.
        Callback<String> callback=new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if(response.isSuccessful()){
                    // Check if the token is valid.
                    if(response.body().equals("failed")||response.body().equals("catch")){
                        // If the token is invalid, show the "linear_refresh" layout and hide the "progress_splash" layout.
                        linear_refresh.setVisibility(View.VISIBLE);
                        progress_splash.setVisibility(View.GONE);
                        // Show an alert to the user and provide options to either exit the app or try again.
                        showAlert.AlertDialog("auth", null, new ShowAlert.ClickOfLinear() {
                            @Override
                            public void linear_right(Dialog dialog) { // Clear the stored data and restart the app.
                                // Clears every stored preference and relaunches the app, which
                                // then goes to LoginActivity.
                                new InfoAction(SplashActivity.this).ExitApp();
                            }
                            @Override
                            public void linear_left(Dialog dialog) { // Try to check the token again.
                                // Dismiss first so a second rejection doesn't stack another dialog
                                // on top of this one.
                                dialog.dismiss();
                                CheckToken();
                            }
                        });
                    }else{
                        // If the token is valid, proceed to check for service availability.
                        CheckService();
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // If there is a failure, show the "linear_refresh" layout and hide the "progress_splash" layout.
                linear_refresh.setVisibility(View.VISIBLE);
                progress_splash.setVisibility(View.GONE);
            }
        };
        // Enqueue the API call.
        call.enqueue(callback);
    }

    // This method shows an alert dialog to inform the user of no internet connection.
    void AlertInternet(){
        showAlert.AlertDialog("wifi", null, new ShowAlert.ClickOfLinear() {
            @Override
            public void linear_right(Dialog dialog) { // Open the Wi-Fi settings.
                Intent intent= new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
                dialog.dismiss();
            }
            @Override
            public void linear_left(Dialog dialog) { // Open the data usage settings where available.
                Intent intent = null;
                // ACTION_DATA_USAGE_SETTINGS exists only from API 28; on older devices this button
                // only dismisses the dialog.
                if (Build.VERSION.SDK_INT >= 28) {
                    intent = new Intent(Settings.ACTION_DATA_USAGE_SETTINGS);
                }
                if (intent != null) {
                    startActivity(intent);
                }
                dialog.dismiss();
            }
        });
    }

    // This method checks if the user has a service.
    void CheckService(){
        // Get a Retrofit instance.
        Retrofit retrofit=NetworkClient.getRetrofit();
        // Create an ApiInterface instance.
        ApiInterface apiInterface=retrofit.create(ApiInterface.class);
        // Call the "hasService" method to check if the user has a service.
        Call<ServerData.HasService> call=apiInterface.hasService(new InfoAction(this).GetInfo("token"));
        // Handle the response and failure scenarios.
        Callback<ServerData.HasService> callback=new Callback<ServerData.HasService>() {
            @Override
            public void onResponse(Call<ServerData.HasService> call, Response<ServerData.HasService> response) {
                // Check if the call was executed.
                if(call.isExecuted()){
                    if(response.isSuccessful()){
                        // Check if the user has a service.
                        if(response.body().getStatus().equals("ok")){
                            // If the user has a service, proceed to the MainActivity.
                            Intent intent=new Intent(SplashActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            // Called right after finish() so the enter/exit animations replace the
                            // default transition.
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                        }else{
                            // If the user does not have a service, also proceed to the MainActivity.
                            Intent intent=new Intent(SplashActivity.this, MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.enter,R.anim.exit);
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<ServerData.HasService> call, Throwable t) {
                // If there is a failure, show the "linear_refresh" layout and hide the "progress_splash" layout.
                linear_refresh.setVisibility(View.VISIBLE);
                progress_splash.setVisibility(View.GONE);
            }
        };
        // Enqueue the API call.
        call.enqueue(callback);
    }
}
