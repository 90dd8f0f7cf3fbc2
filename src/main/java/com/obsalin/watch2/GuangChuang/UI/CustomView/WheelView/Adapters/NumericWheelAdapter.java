/*
 * Wheel adapter for a consecutive integer range. The count is maxValue - minValue + 1, and item i
 * shows the number minValue + i as centred text in a reused or new TextView.
 */
package com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Numeric Wheel adapter: the items minValue..maxValue, item index 0 being minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

    private Context context;
    private int minValue;
    private int maxValue;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this.context = context;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        // With 0 and 59 this gives 60 items; a max below min gives a count of zero or less, so no
        // index is in range.
        return maxValue - minValue + 1;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null; with minValue 1, index 4 gives "5".
        if (index >= 0 && index < getItemsCount()) {
            return Integer.toString(minValue + index);
        }
        return null;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A recycled view is reused only if it is a TextView; otherwise a new one is made.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(getItemText(index));
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        // Empty slots get a blank TextView, reusing the old one when possible.
        return convertView instanceof TextView ? convertView : new TextView(context);
    }

    // The range never changes, so there is nothing to tell an observer.
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }
}
