// Stand-in for CommonTitleBar (com.wuhenzhizao:titlebar): back button, centre title, optional right button.
package com.wuhenzhizao.titlebar.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonTitleBar extends RelativeLayout {
    public static final int ACTION_LEFT_BUTTON = 2;
    public static final int ACTION_RIGHT_BUTTON = 5;
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    public interface OnTitleBarListener {
        void onClicked(View v, int action, String extra);
    }

    private final TextView centerText;
    private OnTitleBarListener listener;

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        centerText = addText(attr(attrs, "centerText"), CENTER_IN_PARENT, 0);
        addText("<", ALIGN_PARENT_LEFT, ACTION_LEFT_BUTTON);
        String right = attr(attrs, "rightText");
        // Right text is shown whenever rightText is set; the library also needs rightType set to
        // textView.
        if (right != null) addText(right, ALIGN_PARENT_RIGHT, ACTION_RIGHT_BUTTON);
    }

    private String attr(AttributeSet attrs, String name) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        return res != 0 ? getContext().getString(res) : attrs.getAttributeValue(NS, name);
    }

    private TextView addText(String text, int rule, final int action) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(action == ACTION_LEFT_BUTTON ? 22 : 17);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(30, 0, 30, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(rule);
        if (action != 0) {
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClicked(v, action, null);
                }
            });
        }
        addView(tv, lp);
        return tv;
    }

    public void setListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public TextView getCenterTextView() {
        return centerText;
    }
}
