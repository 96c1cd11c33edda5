/*
 * Screen for recording a charge payment: the driver enters an amount and a bank code, and the
 * screen sends them through ApiMain.SetCharge. The amount field shows thousands separators while
 * typing, and they are stripped before sending. During the request the submit card is hidden and a
 * progress wheel shown. The result string decides between a success toast that closes the screen
 * and an error toast that leaves it open for another try.
 */
package com.galvotor.taxiquickdriveronline.main;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputEditText;
import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.NumberTextWatcherForThousand;
import com.galvotor.taxiquickdriveronline.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class OptionActivity extends AppCompatActivity {

    TextView tv_title;
    TextInputEditText et_price_charge, et_bank_code;
    MaterialCardView card_set_charge;
    ProgressWheel progress_charge;
    ApiMain apiMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        apiMain = new ApiMain(this);

        tv_title = findViewById(R.id.Tv_title);
        et_price_charge = findViewById(R.id.Et_price_charge);
        et_bank_code = findViewById(R.id.Et_bank_code);
        card_set_charge = findViewById(R.id.card_set_charge);
        progress_charge = findViewById(R.id.progress_charge);

        tv_title.setText("ثبت شارژ");
        et_price_charge.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_bank_code.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Formats the amount with separators as the user types, which is why setCharge strips
        // commas before using the text.
        et_price_charge.addTextChangedListener(new NumberTextWatcherForThousand(et_price_charge));

        card_set_charge.setOnClickListener(v -> setCharge());
    }

    private void setCharge() {
        String price = NumberTextWatcherForThousand.trimCommaOfString(et_price_charge.getText().toString().trim());
        String bank = et_bank_code.getText().toString().trim();

        // Only the amount is required, so an empty bank code is still sent.
        if (price.isEmpty()) {
            ActionClass.CustomToast(this, "لطفا مبلغ را وارد کنید");
            return;
        }

        // Hiding the card during the request blocks a second submit until the callback restores
        // it.
        card_set_charge.setVisibility(View.GONE);
        progress_charge.setVisibility(View.VISIBLE);

        // The result is handled inside runOnUiThread because it touches views and may arrive from
        // the network callback.
        apiMain.SetCharge(price, bank, result -> runOnUiThread(() -> {
            progress_charge.setVisibility(View.GONE);
            card_set_charge.setVisibility(View.VISIBLE);
            // Success means the reply contains "success" in any case. "error" or any other text
            // shows the error toast and keeps the screen open.
            if (result != null && result.toLowerCase().contains("success")) {
                ActionClass.CustomToast(this, "اطلاعات با موفقیت ثبت شد");
                finish();
            } else {
                ActionClass.CustomToast(this, "خطا در ثبت اطلاعات");
            }
        }));
    }
}
