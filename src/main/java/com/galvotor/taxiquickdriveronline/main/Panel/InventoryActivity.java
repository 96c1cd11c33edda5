/*
 * Shows the driver's remaining balance. onCreate binds the views, wires the close icon and asks
 * ApiPanel.GetInventory for the balance. When the answer comes, the progress wheel is hidden and
 * either a red error title or the formatted amount is shown.
 */
package com.galvotor.taxiquickdriveronline.main.Panel;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class InventoryActivity extends AppCompatActivity {

    TextView Tv_title, tv_title_inventory, tv_inventory;
    ImageView Im_close;
    ProgressWheel progress_inventory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inventory);

        Tv_title = findViewById(R.id.Tv_title);
        Tv_title.setText("مانده شارژ");

        tv_title_inventory = findViewById(R.id.tv_title_inventory);
        tv_inventory = findViewById(R.id.tv_inventory);
        Im_close = findViewById(R.id.Im_close);
        progress_inventory = findViewById(R.id.progress_inventory);
        Im_close.setOnClickListener(v -> onBackPressed());

        ApiPanel apiPanel = new ApiPanel(this);
        apiPanel.GetInventory(new ApiPanel.PriceInventory() {
            @Override
            public void Price(String price) {

                progress_inventory.setVisibility(View.GONE);
                // "error" is ApiPanel's marker for an HTTP error status or a failed request; any
                // other text is taken as the balance.
                if (price.equals("error")) {
                    tv_title_inventory.setText("خطا در دریافت اطلاعات");
                    tv_title_inventory.setTextColor(getResources().getColor(R.color.red));
                } else {
                    tv_title_inventory.setText("مانده شارژ شما");
                    tv_inventory.setVisibility(View.VISIBLE);
                    // The raw string goes through GetformatInteger and then SetNumberFa before the
                    // currency suffix is appended.
                    tv_inventory.setText(ActionClass.SetNumberFa(ActionClass.GetformatInteger(price)) + " ریال ");
                }
            }
        });

    }


}
