package com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    /**
     * Gets maximum item length.
     * @return the maximum item length
     */
    int getMaximumLength();

    /**
     * Gets items count
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a wheel item by its index.
     * @param index the item index
     * @return the wheel item text or null
     */
    String getItem(int index);
}
