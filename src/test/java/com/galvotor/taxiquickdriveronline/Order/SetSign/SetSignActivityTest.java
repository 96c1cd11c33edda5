/*
 * Tests the signature screen under Robolectric, which is opened for a service with id and
 * id_service extras once the way list answer arrives. One test filters the ways, ticks one, draws
 * a stroke on the signing view and checks the multipart upload and the return to MainActivity.
 * Another puts in a WayAdapter with no code list and checks that a tick still yields its code. The
 * last checks that sending without a signature only shows a toast.
 */
package com.galvotor.taxiquickdriveronline.Order.SetSign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Order.SetSign.Ways.DataModelWays;
import com.galvotor.taxiquickdriveronline.Order.SetSign.Ways.WayAdapter;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.ServerTestBase;
import com.galvotor.taxiquickdriveronline.main.MainActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SetSignActivityTest extends ServerTestBase {

    /**
     * Waits for both ways, codes 1 and 2, because the list arrives from a background call.
     */
    SetSignActivity open() throws InterruptedException {
        login("driver");
        answer("/driver/listWay", "[{\"code\":1,\"name\":\"Hemmat\"},{\"code\":2,\"name\":\"Chamran\"}]");
        Intent intent = new Intent(context, SetSignActivity.class).putExtra("id", "s2").putExtra("id_service", "1002");
        SetSignActivity activity = Robolectric.buildActivity(SetSignActivity.class, intent).setup().get();
        RecyclerView ways = activity.findViewById(R.id.recyclerview_way);
        waitFor(() -> ways.getAdapter().getItemCount() == 2);
        return activity;
    }

    @Test
    public void theWaysFilterAndTheSignedUploadReturnsToMain() throws Exception {
        SetSignActivity activity = open();
        RecyclerView ways = activity.findViewById(R.id.recyclerview_way);
        // Typing in the search field asks for the list again with a filter query; the new answer
        // holds only code 1.
        answer("/driver/listWay", "[{\"code\":1,\"name\":\"Hemmat\"}]");
        ((EditText) activity.findViewById(R.id.et_search_way)).setText("Hem");
        waitFor(() -> ways.getAdapter().getItemCount() == 1);
        RecordedRequest filtered = requestTo("/driver/listWay");
        while (!"Hem".equals(filtered.getRequestUrl().queryParameter("filter"))) filtered = requestTo("/driver/listWay");
        assertEquals("tok-1", filtered.getHeader("x-access-token"));
        ((CheckBox) row(ways, 0).findViewById(R.id.check_select_way)).setChecked(true);

        // The signing view is the frame's first child; a down event followed by a move draws a
        // stroke, which counts as a signature.
        View sign = ((FrameLayout) activity.findViewById(R.id.frame_sign)).getChildAt(0);
        sign.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sign.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 40, 0));
        answer("/driver/set_sign", "success");
        activity.findViewById(R.id.btn_send_sign).performClick();
        String upload = requestTo("/driver/set_sign").getBody().readUtf8();
        // The JSON part carries the service's id (s2, not id_service 1002) and the ticked way
        // codes; the image part is named sign.png.
        assertTrue(upload, upload.contains("{\"id_service\":\"s2\",\"ways\":[1]}"));
        assertTrue(upload, upload.contains("filename=\"sign.png\"") && upload.contains("tok-1"));
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void aWayTickedWithNoListOfCodesGivenIsStillCollected() throws Exception {
        RecyclerView ways = open().findViewById(R.id.recyclerview_way);
        List<DataModelWays> data = new Gson().fromJson("[{\"code\":7,\"name\":\"Modares\"}]", new TypeToken<List<DataModelWays>>() {}.getType());
        List<Integer> collected = new ArrayList<>();
        // The null code list is the case under test; ticking the row must still pass code 7 to the
        // callback.
        ways.setAdapter(new WayAdapter(context, data, null, (isSelected, codes, name) -> collected.addAll(codes)));
        ((CheckBox) row(ways, 0).findViewById(R.id.check_select_way)).setChecked(true);
        assertEquals(Arrays.asList(7), collected);
    }

    @Test
    public void withoutASignatureNothingIsSent() throws Exception {
        SetSignActivity activity = open();
        // Requests already made by open are counted first, so only requests caused by the click
        // would change the count.
        int before = server.getRequestCount();
        activity.findViewById(R.id.btn_send_sign).performClick();
        assertEquals("لطفا امضای مسافر را بگیرید", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.getRequestCount());
    }
}
