/*
 * Lets the driver set a new password. Cast binds the views, shows the stored name, and wires the
 * close and submit buttons. A submit runs UpdateUser, which swaps the button for a progress wheel,
 * checks the two password fields with Validate, and only then calls ApiPanel.UpdateUser. The
 * callback restores the button and shows a toast chosen by whether the server answered exactly
 * "success".
 */
package com.galvotor.taxiquickdriveronline.main.Panel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class EditUserActivity extends AppCompatActivity {

    TextInputEditText user_name , password , re_password;
    ImageView Im_close;
    TextView Tv_title;
    ProgressWheel progress_update_user;
    Button Btn_update_user;
    ApiPanel apiPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        Cast();
    }

    /**
     * Must run after setContentView, since every findViewById here looks in that layout; the name
     * field is filled from the stored "name" value.
     */
    void Cast() {
        apiPanel = new ApiPanel(this);
        Im_close = findViewById(R.id.Im_close);
        Tv_title = findViewById(R.id.Tv_title);
        Tv_title.setText("ویرایش حساب کاربری");
        Im_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        user_name = findViewById(R.id.user_name);
        password = findViewById(R.id.password);
        re_password = findViewById(R.id.re_password);
        Btn_update_user = findViewById(R.id.Btn_update_user);
        progress_update_user = findViewById(R.id.progress_update_user);

        InfoAction infoAction = new InfoAction(this);
        user_name.setText(infoAction.GetInfo("name"));

        Btn_update_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateUser();
            }
        });

    }

    /**
     * Checks in a fixed order and stops at the first failure, so only one field shows an error: an
     * empty password, then an empty repeat, then a mismatch. For example "abc" and "abd" pass both
     * empty checks and fail on the comparison, which marks the repeat field.
     */
    boolean Validate() {
        if (password.getText().toString().isEmpty()) {
            password.setError("لطفا کلمه عبور مد نظر را وارد کنید");
            return false;
        }

        if (re_password.getText().toString().isEmpty()) {
            re_password.setError("لطفا کلمه عبور مد نظر را وارد کنید");
            return false;
        }

        if (!re_password.getText().toString().equals(password.getText().toString())) {
            re_password.setError("تکرار کلمه عبور با اصل برابر نیست !");
            return false;
        }

        return true;
    }

    /**
     * The button is hidden before validation so a second tap cannot start another request while
     * one is pending; both the invalid branch and the callback put it back.
     */
    void UpdateUser() {
        Btn_update_user.setVisibility(View.GONE);
        progress_update_user.setVisibility(View.VISIBLE);
        if (Validate()) {
            // After Validate both fields hold the same text, so sending the repeat field sends the
            // chosen password.
            apiPanel.UpdateUser(re_password.getText().toString(), new ApiPanel.UpdateCallBack() {
                @Override
                public void CallBack(String type) {
                    progress_update_user.setVisibility(View.GONE);
                    Btn_update_user.setVisibility(View.VISIBLE);
                    // Any body other than "success", including the "error" that ApiPanel sends on
                    // failure, shows the failure toast.
                    if (type.equals("success")) {
                        ActionClass.CustomToast(EditUserActivity.this , "تغییر کلمه عبور با موفقیت انجام شد");
                    } else {
                        ActionClass.CustomToast(EditUserActivity.this , "مشکل در ارتباط با سرور");
                    }
                }
            });
        } else {
            progress_update_user.setVisibility(View.GONE);
            Btn_update_user.setVisibility(View.VISIBLE);
        }
    }

}
