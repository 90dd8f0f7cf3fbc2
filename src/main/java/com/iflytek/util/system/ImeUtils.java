/*
 * Reports whether an input method package is merely found, enabled, or the current default, by
 * querying InputMethodManager and the secure default-input-method setting. getOurInputMethodState
 * applies this to the calling app's own package name.
 */
package com.iflytek.util.system;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * ime utils
 * 
 */
public final class ImeUtils {

    private ImeUtils() {
    }

    /**
     * 判断EditorInfo是否有效
     * 
     * @param info
     * @return true,该EditorInfo有效 false，该EditorInfo无效
     */
    public static boolean isEditorInfoValid(EditorInfo info) {
        // All three must hold; for example, a field whose imeOptions is 0 counts as invalid even
        // with a real inputType.
        return (info != null) && (info.inputType != EditorInfo.TYPE_NULL) && (info.imeOptions != 0);
    }

    /**
     * Exactly one of these values is returned; they are not combined as bit flags.
     */
    public static class ImeState {
        public static final int ONLY_INSTALL = 0x00;
        public static final int HAS_ENABLE = 0x01;
        public static final int IN_USE = 0x02;
    }

    public static int getOurInputMethodState(Context context) {
        int imeState = ImeState.ONLY_INSTALL;
        imeState = ImeUtils.getInputMethodState(context, context.getPackageName());
        return imeState;
    }

    /**
     * 查询指定输入法状态 return  {@link ImeState}
     */
    public static int getInputMethodState(Context context, String packageName) {
        // ONLY_INSTALL is also the result when no installed input method matches the package at
        // all.
        int imeState = ImeState.ONLY_INSTALL;

        InputMethodManager imeMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 遍历所有输入法，查找指定包名的输入法
        List<InputMethodInfo> imeInfoList = imeMgr.getInputMethodList();
        if (imeInfoList != null && !imeInfoList.isEmpty()) {
            InputMethodInfo ourImeInfo = null;
            for (InputMethodInfo info : imeInfoList) {
                // The first matching entry is used, so if the package offers several input methods
                // only that one's id is compared with the default.
                if (packageName.equals(info.getPackageName())) {
                    ourImeInfo = info;
                    break;
                }
            }

            if (ourImeInfo != null) {
                // 首先判断当前输入法
                String imeId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
                // The default check comes first and returns IN_USE without consulting the enabled
                // list.
                if ((imeId != null) && (imeId.equals(ourImeInfo.getId()))) {
                    imeState = ImeState.IN_USE;
                    return imeState;
                }

                // 再判断是否启用输入法
                List<InputMethodInfo> actvieImeList = imeMgr.getEnabledInputMethodList();
                // Matches by package name rather than id, so any enabled input method from the
                // package yields HAS_ENABLE.
                for (InputMethodInfo info : actvieImeList) {
                    if (packageName.equals(info.getPackageName())) {
                        imeState = ImeState.HAS_ENABLE;
                        break;
                    }
                }
            }
        }
        return imeState;
    }
}
