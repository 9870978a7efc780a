/*
 * Thin subclass of the platform ArrayAdapter that only forwards an array to the parent
 * constructor.
 */
package com.dorlevel.jkka.control;

import android.content.Context;

/**
 * 用药输入框的候选项适配器
 */
public class ArrayAdapter<T> extends android.widget.ArrayAdapter<T> {

    public ArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }
}
