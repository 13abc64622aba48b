/*
 * Two helpers: one detaches a view from the ViewGroup holding it, and one decodes an image file at
 * a power-of-two reduced scale.
 */
package com.selrano.vnm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Utils {

    // 把 view 从它的父布局中移除
    public static void removeViewFormParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        // An unattached view has a null parent, so the instanceof check fails and nothing happens.
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    // 解码图片文件，按 2 的倍数缩小到最长边不超过 2048 像素；无法解码时返回 null
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // For example, a 5000x3000 image gives 5000 > 2048, then 2500 > 2048, then 1250, so
        // inSampleSize ends at 4. An unreadable file leaves outWidth and outHeight at -1, so the
        // loop never runs and the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
