package com.galvotor.taxiquickdriveronline.Action;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps the typed amount grouped by thousands ("1250000" shows as "1,250,000").
 */
public class NumberTextWatcherForThousand implements TextWatcher {

    EditText editText;

    public NumberTextWatcherForThousand(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String plain = trimCommaOfString(s.toString());
        String grouped = plain.isEmpty() ? "" : ActionClass.GetformatInteger(plain);
        if (grouped.equals(s.toString())) return;
        // Detached while the text is replaced, so the change does not call this watcher again.
        editText.removeTextChangedListener(this);
        editText.setText(grouped);
        editText.setSelection(grouped.length());
        editText.addTextChangedListener(this);
    }

    public static String trimCommaOfString(String string) {
        return string.replace(",", "");
    }
}
