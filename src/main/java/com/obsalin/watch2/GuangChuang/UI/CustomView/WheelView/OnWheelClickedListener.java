package com.obsalin.watch2.GuangChuang.UI.CustomView.WheelView;

/**
 * Wheel clicked listener interface.
 * <p> The onItemClicked() method is calling every time when wheel item is clicked if its position
 * equals to the current item position
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     *
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
