/*
 * Keeps a context in a lazily created shared instance, built by the first getInstance call with a
 * non-null context; it exposes no settings beyond that.
 */
package com.norradex.appmarket.cfg;

import android.content.Context;

public class SystemSetting {
    
    private static SystemSetting instance;
    private Context              mContext;
    
    public static SystemSetting getInstance(Context context) {
        if (null == instance && null != context) {
            instance = new SystemSetting(context);
        } 
        return instance;
    }
    
    public SystemSetting(Context context) {
        mContext = context;
    }
    
    
    
    
    
}
