/*
 * Hosts FragmentListService and FragmentListPublicService in two frames. Between onStart and
 * onStop it sets NotificationCreate's two static list flags to "ok", then sets them back to "no".
 */
package com.galvotor.taxiquickdriveronline.Order.ListService;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galvotor.taxiquickdriveronline.Action.NotificationCreate;
import com.galvotor.taxiquickdriveronline.Order.ListService.Fragment.FragmentListPublicService;
import com.galvotor.taxiquickdriveronline.Order.ListService.Fragment.FragmentListService;
import com.galvotor.taxiquickdriveronline.R;

/**
 * The driver's own services above the public ones. While it shows, new services are broadcast to
 * the two lists instead of being notified.
 */
public class ListServiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_service);
        // Only the first creation adds the fragments; after recreation the fragment manager
        // restores them, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_list_service, new FragmentListService())
                    .add(R.id.frame_list_public_service, new FragmentListPublicService())
                    .commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flags follow visibility, not creation, so a stopped but still living activity reads
        // as "no".
        NotificationCreate.service_list = "ok";
        NotificationCreate.service_public_list = "ok";
    }

    @Override
    protected void onStop() {
        NotificationCreate.service_list = "no";
        NotificationCreate.service_public_list = "no";
        super.onStop();
    }
}
