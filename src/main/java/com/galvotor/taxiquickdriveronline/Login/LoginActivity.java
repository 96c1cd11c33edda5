/*
 * Runs driver login. The button reads mobile and password, rejects an empty field with a toast,
 * then sends them through ApiInterface.login while the button is swapped for a progress wheel. On
 * a successful answer with status "success", the profile fields are saved through InfoAction and
 * MainActivity replaces this screen. Any other answer, or a network failure, restores the button
 * and shows a toast.
 */
package com.galvotor.taxiquickdriveronline.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.Server.ServerData;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Mobile and password login. A "success" answer stores the profile and opens MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    EditText et_mobile, et_password;
    Button btn_login;
    ProgressWheel progress_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_mobile = findViewById(R.id.et_mobile);
        et_password = findViewById(R.id.et_password);
        btn_login = findViewById(R.id.btn_login);
        progress_login = findViewById(R.id.progress_login);
        btn_login.setOnClickListener(v -> Login());
    }

    void Login() {
        // Only the mobile number is trimmed; the password is sent exactly as typed, spaces
        // included.
        String mobile = et_mobile.getText().toString().trim();
        String password = et_password.getText().toString();
        if (mobile.isEmpty() || password.isEmpty()) {
            ActionClass.CustomToast(this, "لطفا شماره موبایل و کلمه عبور را وارد کنید");
            return;
        }
        // Hiding the button while the call runs keeps a second tap from sending a second request.
        ShowProgress(true);
        ApiInterface apiInterface = NetworkClient.getRetrofit().create(ApiInterface.class);
        apiInterface.login(mobile, password).enqueue(new Callback<ServerData.login>() {
            @Override
            public void onResponse(Call<ServerData.login> call, Response<ServerData.login> response) {
                // Progress is turned off first on every outcome, so the error branches below leave
                // the button usable again.
                ShowProgress(false);
                ServerData.login login = response.body();
                // An HTTP success alone is not enough: the body must parse and its status must be
                // exactly "success", otherwise wrong credentials are reported.
                if (response.isSuccessful() && login != null && "success".equals(login.getStatus())) {
                    new InfoAction(LoginActivity.this).SetInfo(login.getToken(), login.getName(), login.getInventory(),
                            login.getCar_name(), login.getName_office(), login.getType(), login.getCode_driver());
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Finishing here keeps the back key in MainActivity from returning to login.
                    // The transition override comes after finish so that it applies to this exit.
                    finish();
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                } else {
                    ActionClass.CustomToast(LoginActivity.this, "شماره موبایل یا کلمه عبور اشتباه است");
                }
            }

            @Override
            public void onFailure(Call<ServerData.login> call, Throwable t) {
                ShowProgress(false);
                ActionClass.CustomToast(LoginActivity.this, "مشکل در ارتباط با سرور");
            }
        });
    }

    void ShowProgress(boolean show) {
        btn_login.setVisibility(show ? View.GONE : View.VISIBLE);
        progress_login.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
