/*
 * Collects a passenger's signature and the driver's chosen ways for one service and uploads them
 * together. onCreate fills the header from the launching Intent, loads the way list into
 * WayAdapter, queries listWay again as the search text changes, and places a SignView in
 * frame_sign. SendSign turns the drawn path into a PNG and turns the service id plus the codes in
 * selectedCodes into JSON. It posts both with the token in one multipart request and returns to
 * MainActivity on a "success" body.
 */
package com.galvotor.taxiquickdriveronline.Order.SetSign;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvotor.taxiquickdriveronline.Action.ActionClass;
import com.galvotor.taxiquickdriveronline.Action.InfoAction;
import com.galvotor.taxiquickdriveronline.Order.SetSign.Ways.DataModelWays;
import com.galvotor.taxiquickdriveronline.Order.SetSign.Ways.WayAdapter;
import com.galvotor.taxiquickdriveronline.R;
import com.galvotor.taxiquickdriveronline.Server.ApiInterface;
import com.galvotor.taxiquickdriveronline.Server.NetworkClient;
import com.galvotor.taxiquickdriveronline.main.MainActivity;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The end of a bill-paid service: the passenger signs on the screen, the driver ticks the ways
 * taken, and both go to the server.
 */
public class SetSignActivity extends AppCompatActivity {

    String token, id;
    ApiInterface apiInterface;
    WayAdapter wayAdapter;
    /**
     * Shared with WayAdapter by reference; SendSign serializes whatever it holds at the moment of
     * sending.
     */
    final ArrayList<Integer> selectedCodes = new ArrayList<>();
    SignView signView;
    Button btn_send_sign;
    ProgressWheel progress_send_sign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_sign);
        token = new InfoAction(this).GetInfo("token");
        apiInterface = NetworkClient.getRetrofit().create(ApiInterface.class);
        Intent intent = getIntent();
        // id is the value sent to the server as id_service; the id_service extra is only
        // displayed.
        id = intent.getStringExtra("id");
        ((TextView) findViewById(R.id.tv_id_service)).setText(ActionClass.SetNumberFa(intent.getStringExtra("id_service")));
        ((TextView) findViewById(R.id.tv_date_service)).setText(ActionClass.SetNumberFa(intent.getStringExtra("date_service")));
        ((TextView) findViewById(R.id.tv_name_user)).setText(intent.getStringExtra("name_user"));
        ((TextView) findViewById(R.id.tv_code_user)).setText(ActionClass.SetNumberFa(intent.getStringExtra("code_user")));
        ((TextView) findViewById(R.id.tv_service_client)).setText(intent.getStringExtra("client"));

        RecyclerView recyclerview_way = findViewById(R.id.recyclerview_way);
        recyclerview_way.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled by LoadWays; the callback only confirms a
        // selection or removal with a toast.
        wayAdapter = new WayAdapter(this, new ArrayList<>(), selectedCodes, (isSelected, ways, name) ->
                ActionClass.CustomToast(this, (isSelected ? "انتخاب شد: " : "حذف شد: ") + name));
        recyclerview_way.setAdapter(wayAdapter);

        signView = new SignView(this);
        ((FrameLayout) findViewById(R.id.frame_sign)).addView(signView);
        findViewById(R.id.btn_clear_sign).setOnClickListener(v -> signView.clear());
        btn_send_sign = findViewById(R.id.btn_send_sign);
        progress_send_sign = findViewById(R.id.progress_send_sign);
        btn_send_sign.setOnClickListener(v -> SendSign());

        ((EditText) findViewById(R.id.et_search_way)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each change in the search text sends a new listWay call with the trimmed filter,
                // the same call onCreate makes with an empty filter at first.
                LoadWays(s.toString().trim());
            }
        });
        LoadWays("");
    }

    void LoadWays(String filter) {
        apiInterface.listWay(token, filter).enqueue(new Callback<List<DataModelWays>>() {
            @Override
            public void onResponse(Call<List<DataModelWays>> call, Response<List<DataModelWays>> response) {
                // An unsuccessful HTTP answer or an empty body leaves the current list as it was,
                // with no toast; only a network failure is reported.
                if (response.isSuccessful() && response.body() != null) {
                    wayAdapter.updateData(response.body());
                }
            }

            @Override
            public void onFailure(Call<List<DataModelWays>> call, Throwable t) {
                ActionClass.CustomToast(SetSignActivity.this, "خطا در دریافت لیست مسیرها");
            }
        });
    }

    void SendSign() {
        // An untouched path means no stroke yet, and a cleared pad counts as empty again because
        // clear resets the path.
        if (signView.path.isEmpty()) {
            ActionClass.CustomToast(this, "لطفا امضای مسافر را بگیرید");
            return;
        }
        String data;
        try {
            // For selectedCodes [3, 7] this gives {"id_service":"<id>","ways":[3,7]}; an empty
            // selection sends an empty array.
            data = new JSONObject().put("id_service", id).put("ways", new JSONArray(selectedCodes)).toString();
        } catch (Exception e) {
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is the whole view, white background included; PNG is lossless, so the quality
        // of 100 has no effect.
        signView.bitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "sign.png",
                RequestBody.create(png.toByteArray(), MediaType.parse("image/png")));
        MediaType text = MediaType.parse("text/plain");
        btn_send_sign.setVisibility(View.GONE);
        progress_send_sign.setVisibility(View.VISIBLE);
        // Three multipart parts: the image as "file", then the token and the JSON data as
        // plain-text parts, in the order uploadSignature takes them.
        apiInterface.uploadSignature(file, RequestBody.create(token, text), RequestBody.create(data, text)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful() && "success".equals(response.body())) {
                    ActionClass.CustomToast(SetSignActivity.this, "امضا با موفقیت ثبت شد");
                    startActivity(new Intent(SetSignActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    // Any answer other than the body "success" goes through onFailure with a null
                    // Throwable, which restores the button and shows the error toast.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                btn_send_sign.setVisibility(View.VISIBLE);
                progress_send_sign.setVisibility(View.GONE);
                ActionClass.CustomToast(SetSignActivity.this, "خطا در ثبت امضا بار دیگر تلاش کنید");
            }
        });
    }

    /**
     * Draws the finger's strokes and keeps them as one path.
     */
    static class SignView extends View {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SignView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN starts a new stroke; every other action, whether MOVE, UP or CANCEL,
            // extends the current stroke to the touch point.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            // Returning true consumes ACTION_DOWN, which is what lets this view receive the MOVE
            // and UP events that follow.
            return true;
        }

        void clear() {
            path.reset();
            invalidate();
        }

        Bitmap bitmap() {
            // At least one pixel each way, because createBitmap throws for a zero width or height,
            // which a view not yet laid out has.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
