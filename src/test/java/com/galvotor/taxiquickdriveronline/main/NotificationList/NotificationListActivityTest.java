/*
 * Tests NotificationListActivity. open() logs in, routes the message list and waits for
 * linear_search to become GONE, which marks the list as handled. The tests delete a row, run two
 * deletes whose answers arrive in reverse order, and send a typed message while refusing an empty
 * one.
 */
package com.galvotor.taxiquickdriveronline.main.NotificationList;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotificationListActivityTest extends ServerTestBase {

    NotificationListActivity open(String list) throws InterruptedException {
        login("driver");
        answer("/driver/get_list_message", list);
        NotificationListActivity activity = Robolectric.buildActivity(NotificationListActivity.class).setup().get();
        View search = activity.findViewById(R.id.linear_search);
        // linear_search is GONE once the list answer is processed; the tests read rows only after
        // this.
        waitFor(() -> search.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void theListShowsAndDeletingARowRemovesItOnSuccess() throws Exception {
        NotificationListActivity activity = open("[{\"_id\":\"m1\",\"message\":\"Hi\",\"date_message\":\"1403/05/01\",\"time_message\":\"08:30\"},"
                + "{\"_id\":\"m2\",\"message\":\"Bye\",\"date_message\":\"1403/05/02\",\"time_message\":\"09:15\"}]");
        RecyclerView list = activity.findViewById(R.id.recyclerview_notification_list);
        // row() lays the list out at 1000×4000, so row 0 is bound. The stored date is shown in
        // Persian digits.
        View row = row(list, 0);
        assertEquals("۱۴۰۳/۰۵/۰۱", ((TextView) row.findViewById(R.id.tv_date_message)).getText().toString());
        answer("/driver/delete_message", "success");
        row.findViewById(R.id.img_delete_message).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The delete body carries only the message id, without the token.
        assertEquals("id_message=m1", requestTo("/driver/delete_message").getBody().readUtf8());
    }

    @Test
    public void twoDeletesInFlightEachRemoveTheirOwnRow() throws Exception {
        NotificationListActivity activity = open("[{\"_id\":\"m1\",\"message\":\"One\"},{\"_id\":\"m2\",\"message\":\"Two\"},"
                + "{\"_id\":\"m3\",\"message\":\"Line one\\\\nline three\"}]");
        RecyclerView list = activity.findViewById(R.id.recyclerview_notification_list);
        // The delete of m2 answers later than the one of m1.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                boolean late = request.getBody().readUtf8().contains("m2");
                return new MockResponse().setBody("success").setHeadersDelay(late ? 300 : 0, TimeUnit.MILLISECONDS);
            }
        });
        row(list, 0).findViewById(R.id.img_delete_message).performClick();
        // The looper has not run since the first tap, so position 1 is still m2 and both deletes
        // are in flight together. Only m3 may remain at position 0, which shows each answer
        // removed its own row and not whatever sat at a position.
        row(list, 1).findViewById(R.id.img_delete_message).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Line one\nline three", ((TextView) row(list, 0).findViewById(R.id.tv_text_message)).getText().toString());
    }

    @Test
    public void aTypedMessageIsSentAndAnEmptyOneIsNot() throws Exception {
        NotificationListActivity activity = open("[]");
        activity.findViewById(R.id.floating_send_message).performClick();
        // With the field empty, the tap sends nothing; the single request counted is the list
        // load.
        activity.findViewById(R.id.btn_send_message).performClick();
        assertEquals(1, server.getRequestCount());
        answer("/driver/send_message", "success");
        ((EditText) activity.findViewById(R.id.Et_text_message)).setText("salam");
        activity.findViewById(R.id.btn_send_message).performClick();
        assertEquals("token=tok-1&message=salam", requestTo("/driver/send_message").getBody().readUtf8());
        // The toast comes after the send's answer, so the test waits for it rather than checking
        // at once.
        waitFor(() -> "پیغام شما با موفقیت ارسال شد".equals(ShadowToast.getTextOfLatestToast()));
    }
}
