package com.obsalin.watch2.GuangChuang.UI.Base;

import android.support.v4.app.Fragment;

/**
 * Base of the fragments MainActivity and StatActivity page through; they take language and title
 * from their activity, so it adds nothing of its own.
 */
public class BaseFragment extends Fragment {
}
