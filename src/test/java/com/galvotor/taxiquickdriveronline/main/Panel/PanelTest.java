/*
 * Tests EditUserActivity's password change and InventoryActivity's balance. passwords() logs in,
 * fills both password fields, presses update and returns the screen for checks. Matching passwords
 * send new_password and end with a success toast. A mismatch sets an error on the repeat field and
 * sends nothing.
 */
package com.galvotor.taxiquickdriveronline.main.Panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PanelTest extends ServerTestBase {

    EditUserActivity passwords(String password, String again) {
        login("driver");
        EditUserActivity activity = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        ((TextInputEditText) activity.findViewById(R.id.password)).setText(password);
        ((TextInputEditText) activity.findViewById(R.id.re_password)).setText(again);
        activity.findViewById(R.id.Btn_update_user).performClick();
        return activity;
    }

    @Test
    public void matchingPasswordsAreSent() throws Exception {
        answer("/driver/update_driver", "success");
        passwords("s3cret", "s3cret");
        assertEquals("token=tok-1&new_password=s3cret", request().getBody().readUtf8());
        waitFor(() -> "تغییر کلمه عبور با موفقیت انجام شد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMismatchIsRefusedOnTheFieldAndSendsNothing() {
        EditUserActivity activity = passwords("s3cret", "other");
        // The refusal is shown on re_password, and the server sees no request.
        assertNotNull(((TextInputEditText) activity.findViewById(R.id.re_password)).getError());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void theBalanceShowsGroupedInPersianDigits() throws Exception {
        login("driver");
        // The plain number 1500000 is shown grouped in Persian digits, with the currency word and
        // a trailing space.
        answer("/driver/get_inventory", "1500000");
        TextView balance = Robolectric.buildActivity(InventoryActivity.class).setup().get().findViewById(R.id.tv_inventory);
        waitFor(() -> balance.getText().length() > 0);
        assertEquals("۱,۵۰۰,۰۰۰ ریال ", balance.getText().toString());
    }

    @Test
    public void aBalanceErrorShowsTheErrorTitle() throws Exception {
        login("driver");
        // get_inventory has no route here, so the 404 makes the screen show the error title.
        TextView title = Robolectric.buildActivity(InventoryActivity.class).setup().get().findViewById(R.id.tv_title_inventory);
        waitFor(() -> title.getText().toString().equals("خطا در دریافت اطلاعات"));
    }
}
