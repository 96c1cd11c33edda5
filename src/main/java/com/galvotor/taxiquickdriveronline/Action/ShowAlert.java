/*
 * Builds the app's custom dialogs. A type key picks four texts from Texts, Build puts them into a
 * layout's title, text and two button views, and the public methods wire the two button areas to
 * caller callbacks. AlertDialog cannot be closed by back or an outside touch and leaves closing to
 * the caller. AlertShowNotes passes the typed notes plus the button and progress rows, so the
 * caller can swap them while it sends. DialogSupport hides the left button and closes itself.
 */
package com.galvotor.taxiquickdriveronline.Action;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvotor.taxiquickdriveronline.R;

/**
 * The app's dialogs, chosen by type. Each text set is {title, text, right button, left button}.
 */
public class ShowAlert {

    Context context;

    public ShowAlert(Context context) {
        this.context = context;
    }

    public interface ClickOfLinear {
        void linear_right(Dialog dialog);

        void linear_left(Dialog dialog);
    }

    public interface ClickOfNotes {
        void linear_right(Dialog dialog, LinearLayout linear_show_btn, LinearLayout linear_show_progress, String notes);

        void linear_left(Dialog dialog);
    }

    /**
     * Any type not listed, for example a misspelt key, falls to the default failure set. A null
     * type throws, because a switch on a String calls its hashCode.
     */
    static String[] Texts(String type) {
        switch (type) {
            case "update":
                return new String[]{"نسخه جدید", "نسخه جدید برنامه منتشر شده است؛ لطفا برنامه را به\u200cروزرسانی کنید.", "به\u200cروزرسانی", "خروج"};
            case "auth":
                return new String[]{"خطای ورود", "نشست شما معتبر نیست؛ دوباره وارد شوید.", "ورود مجدد", "تلاش مجدد"};
            case "wifi":
                return new String[]{"اینترنت قطع است", "لطفا اینترنت گوشی خود را روشن کنید.", "وای\u200cفای", "داده همراه"};
            case "location":
                return new String[]{"موقعیت مکانی خاموش است", "برای دریافت سرویس GPS گوشی را روشن کنید.", "تنظیمات", "بستن"};
            case "request_money":
                return new String[]{"درخواست وجه", "توضیحات درخواست را بنویسید.", "ارسال", "انصراف"};
            case "money_success":
                return new String[]{"درخواست وجه", "درخواست وجه شما با موفقیت ثبت شد.", "باشه", ""};
            case "money_has":
                return new String[]{"درخواست وجه", "شما یک درخواست وجه در حال بررسی دارید.", "باشه", ""};
            default:
                return new String[]{"درخواست وجه", "خطا در ثبت درخواست وجه؛ بار دیگر تلاش کنید.", "باشه", ""};
        }
    }

    /**
     * Builds the dialog of the given layout with the type's texts; text, when not null, replaces
     * the type's own.
     */
    Dialog Build(int layout, String type, String text) {
        String[] texts = Texts(type);
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView; the platform throws if
        // it is requested after content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Every layout passed in must hold tv_alert_title, tv_alert_text, tv_alert_right and
        // tv_alert_left, or the setText calls below meet a null view.
        dialog.setContentView(layout);
        ((TextView) dialog.findViewById(R.id.tv_alert_title)).setText(texts[0]);
        ((TextView) dialog.findViewById(R.id.tv_alert_text)).setText(text == null ? texts[1] : text);
        ((TextView) dialog.findViewById(R.id.tv_alert_right)).setText(texts[2]);
        ((TextView) dialog.findViewById(R.id.tv_alert_left)).setText(texts[3]);
        return dialog;
    }

    public void AlertDialog(String type, String text, ClickOfLinear clickOfLinear) {
        Dialog dialog = Build(R.layout.dialog_alert, type, text);
        // With cancel turned off, the dialog closes only when a callback dismisses it, so each
        // linear_right and linear_left handler has to do that.
        dialog.setCancelable(false);
        dialog.findViewById(R.id.linear_right).setOnClickListener(v -> clickOfLinear.linear_right(dialog));
        dialog.findViewById(R.id.linear_left).setOnClickListener(v -> clickOfLinear.linear_left(dialog));
        dialog.show();
    }

    public void AlertShowNotes(String type, ClickOfNotes clickOfNotes) {
        Dialog dialog = Build(R.layout.dialog_notes, type, null);
        LinearLayout linear_show_btn = dialog.findViewById(R.id.linear_show_btn);
        LinearLayout linear_show_progress = dialog.findViewById(R.id.linear_show_progress);
        EditText et_notes = dialog.findViewById(R.id.et_notes);
        // The notes are read at the moment of the click, so the caller receives whatever is typed
        // then, possibly an empty string.
        dialog.findViewById(R.id.linear_right).setOnClickListener(v -> clickOfNotes.linear_right(dialog, linear_show_btn, linear_show_progress, et_notes.getText().toString()));
        dialog.findViewById(R.id.linear_left).setOnClickListener(v -> clickOfNotes.linear_left(dialog));
        dialog.show();
    }

    /**
     * A result dialog with a single button that closes it.
     */
    public void DialogSupport(String type, String text) {
        Dialog dialog = Build(R.layout.dialog_alert, type, text);
        // The single-button types carry an empty left text, so the left area is hidden rather than
        // shown blank.
        dialog.findViewById(R.id.linear_left).setVisibility(View.GONE);
        dialog.findViewById(R.id.linear_right).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
