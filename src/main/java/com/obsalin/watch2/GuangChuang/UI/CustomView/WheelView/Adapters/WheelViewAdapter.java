package com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView.Adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter that supplies item views for a wheel. getItem and getEmptyItem may receive a recycled
 * convertView to reuse. Observers registered here are notified when the data set changes.
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item view.
     * @return the wheel item view with the text specified
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets an empty view.
     * @return the wheel item empty view
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer for the DataSetObserver
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister observer.
     * @param observer the object to unregister
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Get an item text
     * @param index the item position
     * @return the item text if the adapter contains items and null otherwise
     */
    CharSequence getItemText(int index);
}
