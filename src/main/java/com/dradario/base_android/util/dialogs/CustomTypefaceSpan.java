/*
 * A text span that draws and measures text with a given Typeface while keeping bold or italic
 * styling the paint already asked for. The draw and measure callbacks run the same routine, so
 * measured widths match what is drawn.
 */
package com.dradario.base_android.util.dialogs;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

@SuppressLint("ParcelCreator")
public class CustomTypefaceSpan extends TypefaceSpan
{

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface)
    {
        super(family);
        this.typeface = typeface;
    }

    private static void applyStyledTypeface(Paint paint, Typeface typeface)
    {
        final Typeface old = paint.getTypeface();
        final int oldStyle = (old == null) ? Typeface.NORMAL : old.getStyle();
        // Style bits the paint wants but the new typeface lacks are faked. An old BOLD_ITALIC
        // paint with a BOLD typeface gives 3 & ~1 = 2, so only italic is faked, by skewing.
        final int toBeFakedStyle = oldStyle & ~typeface.getStyle();

        if ((toBeFakedStyle & Typeface.BOLD) != 0) paint.setFakeBoldText(true);
        if ((toBeFakedStyle & Typeface.ITALIC) != 0) paint.setTextSkewX(-0.25f);

        paint.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint ds)
    {
        applyStyledTypeface(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint)
    {
        applyStyledTypeface(paint, typeface);
    }
}
