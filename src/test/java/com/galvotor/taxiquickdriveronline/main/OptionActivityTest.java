/*
 * Tests OptionActivity's charge form. The amount field regroups digits with commas as text is set.
 * The request carries the plain number and the bank code, and the screen finishes after success.
 * An empty amount sends nothing and leaves the form shown.
 */
package com.galvotor.taxiquickdriveronline.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OptionActivityTest extends ServerTestBase {

    @Test
    public void aTypedAmountShowsGroupedAndIsSentWithoutCommas() throws Exception {
        login("driver");
        answer("/driver/set_charge", "success");
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        EditText price = activity.findViewById(R.id.Et_price_charge);
        price.setText("1250000");
        // setText passes through the field's formatting, so 1250000 reads back as 1,250,000 while
        // the body sends 1250000.
        assertEquals("1,250,000", price.getText().toString());
        ((EditText) activity.findViewById(R.id.Et_bank_code)).setText("998877");
        activity.findViewById(R.id.card_set_charge).performClick();
        assertEquals("token=tok-1&price=1250000&bank_code=998877", request().getBody().readUtf8());
        waitFor(activity::isFinishing);
    }

    @Test
    public void anEmptyAmountSendsNothing() {
        // No login or route is needed, since the test expects no request at all.
        OptionActivity activity = Robolectric.buildActivity(OptionActivity.class).setup().get();
        activity.findViewById(R.id.card_set_charge).performClick();
        assertEquals(0, server.getRequestCount());
        assertTrue(activity.findViewById(R.id.card_set_charge).isShown());
    }
}
