/*
 * Static holder for one Context, which JmiroApplication sets on start. getContext returns null
 * until that has run.
 */
package com.torneza.constant;

import android.content.Context;

public class JmiroContextHolder {
    private static Context mContext;

    private JmiroContextHolder() {

    }

    public static void setContext(Context context) {
        mContext = context;
    }

    public static Context getContext() {
        return mContext;
    }
}
