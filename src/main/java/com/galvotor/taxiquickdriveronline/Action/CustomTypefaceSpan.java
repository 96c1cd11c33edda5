/*
 * Applies one fixed Typeface to spanned text both when it is drawn and when it is measured, so the
 * width laid out matches the glyphs drawn. The family string only goes to the TypefaceSpan
 * superclass, and both overrides end in the same setTypeface call.
 */
package com.galvotor.taxiquickdriveronline.Action;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that both draws and measures its text in the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface newType;

    public CustomTypefaceSpan(Context context, String family, Typeface type) {
        super(family);
        newType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, newType);
    }

    private static void applyCustomTypeFace(Paint paint, Typeface tf) {
        paint.setTypeface(tf);
    }
}
