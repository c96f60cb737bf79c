/*
 * Keeps the dark-mode flag and the list layout mode in static fields that every activity reads,
 * and saves both to one private SharedPreferences file. init must run first to load the saved
 * values; until then the fields hold false and COMFORTABLE. Each setter updates its field and
 * writes through with apply, so the disk write happens in the background.
 */
package com.fenvitro.hackernews;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvitro.hackernews.activities.BaseHNActivity;

public class AppStatus {

    private static boolean isDarkMode;
    private static int layoutMode = LAYOUT_MODES.COMFORTABLE;

    public static void init(Context mContext) {
        // Load is isDarkMode setting here
        SharedPreferences prefs = mContext.getSharedPreferences(
                "fenvitro.hackernews.pref", Context.MODE_PRIVATE);
        isDarkMode = prefs.getBoolean("isDarkMode", false);
        layoutMode = prefs.getInt("layoutMode", LAYOUT_MODES.COMFORTABLE);
        // Writes the loaded values straight back. Because setIsDarkMode casts its context, init
        // also needs a BaseHNActivity.
        setIsDarkMode(mContext, isDarkMode);
        setLayoutMode(mContext, layoutMode);
    }

    private static void setLayoutMode(Context context, int mode) {
        layoutMode = mode;
        SharedPreferences.Editor pref_editor = context.getSharedPreferences(
                "fenvitro.hackernews.pref", Context.MODE_PRIVATE).edit();
        pref_editor.putInt("layoutMode", mode);
        pref_editor.apply();
    }

    public static void setIsDarkMode(Context context, boolean isDarkMode) {
        // Throws ClassCastException unless the context is a BaseHNActivity.
        final BaseHNActivity activity = (BaseHNActivity) context;

        SharedPreferences.Editor pref_editor = context.getSharedPreferences(
                "fenvitro.hackernews.pref", Context.MODE_PRIVATE).edit();
        pref_editor.putBoolean("isDarkMode", isDarkMode);
        pref_editor.apply();
        AppStatus.isDarkMode = isDarkMode;
    }

    public static boolean isDarkMode() { return isDarkMode; }

    public static int getLayoutMode() { return layoutMode; }

    public static void cycleLayoutMode(Context context) {
        if (layoutMode == LAYOUT_MODES.COMFORTABLE) {
            setLayoutMode(context, LAYOUT_MODES.COZY);
        } else if (layoutMode == LAYOUT_MODES.COZY) {
            setLayoutMode(context, LAYOUT_MODES.COMPACT);
        } else {
            // COMPACT, or any unexpected stored value, wraps to COMFORTABLE, so the cycle runs
            // COMFORTABLE, COZY, COMPACT and back.
            setLayoutMode(context, LAYOUT_MODES.COMFORTABLE);
        }
    }

    public class LAYOUT_MODES {
        public static final int COMFORTABLE = 1000;
        public static final int COZY = 1001;
        public static final int COMPACT = 1002;
    }
}
