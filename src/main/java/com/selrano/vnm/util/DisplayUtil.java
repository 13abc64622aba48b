/*
 * Returns a SpannableString of the whole text with one foreground colour, resolved from a colour
 * resource, over [start, end); start and end must lie within the text or setSpan throws.
 */
package com.selrano.vnm.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class DisplayUtil {

    // 把 text 中 [start, end) 的文字设为 colorRes 颜色
    public static SpannableString changeTextColor(String text, int colorRes, int start, int end, Context context) {
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
