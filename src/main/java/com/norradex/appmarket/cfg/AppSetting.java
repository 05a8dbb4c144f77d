/*
 * Facade over stored user settings: a lazily created shared instance keeps a context, and each
 * getter and setter forwards to PersonalPreference.getInstance with it, which reads or writes the
 * META preferences file. Nothing is cached in this class.
 */
package com.norradex.appmarket.cfg;

import android.content.Context;

public class AppSetting {
    
    public static final int FLOW_MODE_NORMAL = 0;
    public static final int FLOW_MODE_LIMIT = 1;

    private static AppSetting instance;
    private Context          mContext;
    
    public static AppSetting getInstance(Context context) {
        // The first call with a non-null context builds the instance; later contexts are ignored,
        // and calls made before that with null return null.
        if (null == instance && null != context) {
            instance = new AppSetting(context);
        } 
        return instance;
    }
    
    /**
     * An object built directly with this constructor is separate from the shared one, yet it
     * writes to the same preference store.
     */
    public AppSetting(Context context) {
        mContext = context;
    }
    
    /**
     * 设置流量模式
     * 
     * @param flowMode
     */
    public void setFlowMode(int flowMode) {
        // PersonalPreference.getInstance ignores mContext once its own instance exists, so this
        // context matters only on the first preference access.
        PersonalPreference.getInstance(mContext).setFlowMode(flowMode);
    }
    
    /**
     * 获取流量模式
     * 
     * @return
     */
    public int getFlowMode() {
        return PersonalPreference.getInstance(mContext).getFlowMode();
    }
    
    /**
     * 下载完成后自动安装
     * 
     * @param install
     */
    public void setAutoInstallOnDownloaded(boolean install) {
        PersonalPreference.getInstance(mContext).setAutoInstallOnDownloaded(install);
    }
    
    /**
     * 是否下载完成后自动安装
     * 
     * @return
     */
    public boolean isAutoInstallOnDownloaded() {
        return PersonalPreference.getInstance(mContext).isAutoInstallOnDownloaded();
    }
    
    /**
     * 安装完成后删除APK
     * 
     * @param del
     */
    public void setAutoDelApkOnInstalled(boolean del) {
        PersonalPreference.getInstance(mContext).setAutoDelApkOnInstalled(del);
    }
    
    /**
     * 安装完成后是否删除APK
     * 
     * @return
     */
    public boolean isAutoDelApkOnInstalled() {
        return PersonalPreference.getInstance(mContext).isAutoDelApkOnInstalled();
    }
    
    /**
     * 设置软件更新提醒
     * 
     * @param noti
     */
    public void setSoftUpdateNotify(boolean noti) {
        PersonalPreference.getInstance(mContext).setSoftUpdateNotify(noti);
    }

    /**
     * 是否软件更新提醒
     * 
     * @return
     */
    public boolean isSoftUpdateNotify() {
        return PersonalPreference.getInstance(mContext).isSoftUpdateNotify();
    }
    
    
    
    
}
