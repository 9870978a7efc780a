/*
 * Appends small labels with white text on a coloured background to a LinearLayout, one per call,
 * in call order.
 */
package com.dorlevel.jkka.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 在一行中追加彩色小标签
 */
public class LableUtil {

    public static void addLable(Context context, LinearLayout layout, String text, String color) {
        // The short form gives the label a width of one em.
        addLable(context, layout, text, color, 1);
    }

    /**
     * @param chars 标签宽度（字符数）
     */
    public static void addLable(Context context, LinearLayout layout, String text, String color, int chars) {
        TextView label = new TextView(context);
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // color goes through Color.parseColor, so it takes forms like "#FF8800" or a colour name;
        // anything else throws IllegalArgumentException.
        label.setBackgroundColor(Color.parseColor(color));
        label.setGravity(Gravity.CENTER);
        // setEms fixes the width at chars em units, so longer text wraps instead of widening the
        // label.
        label.setEms(chars);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A right margin of 4 dp, converted to pixels for the screen density, separates
        // neighbouring labels; at density 2.0 that is 8 px.
        params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                context.getResources().getDisplayMetrics());
        layout.addView(label, params);
    }
}
