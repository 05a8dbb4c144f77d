/*
 * Persists the market's user settings in a private SharedPreferences file named by META, through
 * one lazily created shared instance. Each setter writes one key and saves with apply on
 * Gingerbread and later, otherwise with commit; each getter reads its key back with a fixed
 * default. AppSetting forwards its settings here, and getUpdateNum also consults the app database.
 */
package com.norradex.appmarket.cfg;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.prinoria.sdk.common.util.AndroidSdkVersionUtil;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import java.util.ArrayList;

/**
 * 偏好设置文件
 */
public class PersonalPreference {
    
    /**
     * File name passed to getSharedPreferences; every key of this class lives in that one file.
     */
    public static final String META = "META";
    
    /**
     * 保存context，不能保存activity context
     */
    public  Context context;
    
    /**
     * Created by the first getInstance call with a non-null context and never replaced afterwards.
     */
    private static PersonalPreference instance = null;
    
    public SharedPreferences metaPref;
   
    private PersonalPreference(Context context)
    {
        
        // Read back only by getUpdateNum, which takes its application context to reach the
        // database.
        this.context=context;
        this.metaPref = context.getSharedPreferences(META, Context.MODE_PRIVATE);
    
    }
    
    public static PersonalPreference getInstance(Context context) {
        if(instance == null && context != null){
            instance = new PersonalPreference(context);
        }
        return instance;
    }
    
    /**
     * 设置流量模式
     * 
     */
    public void setFlowMode(int mode) {
        
        Editor editor = metaPref.edit().putInt("flowmode", mode);
        // apply, available from Gingerbread on, updates memory at once and writes to disk in the
        // background; commit writes synchronously, and its boolean result is discarded here.
        if(AndroidSdkVersionUtil.hasGingerbread()){
            editor.apply();
        } else {
            editor.commit();
        }
    }
    
    /**
     * 获取流量模式
     * 
     * @return
     */
    public int getFlowMode() {
        
        // Falls back to FLOW_MODE_NORMAL (0) when the key has never been written.
        return metaPref.getInt("flowmode", AppSetting.FLOW_MODE_NORMAL);
    }
    
    /**
     * 下载完成后自动安装
     * 
     * @param install
     */
    public void setAutoInstallOnDownloaded(boolean install) {
        Editor editor = metaPref.edit().putBoolean("install_downloaded", install);
        if(editor != null){
            if(AndroidSdkVersionUtil.hasGingerbread()){
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }
    
    /**
     * 是否下载完成后自动安装
     * 
     * @return
     */
    public boolean isAutoInstallOnDownloaded() {
        // Defaults to true, so auto-install stays on until it is turned off; the two other boolean
        // getters below also default to true.
        return metaPref.getBoolean("install_downloaded", true);
    }
    
    /**
     * 安装完成后删除APK
     * 
     * @param del
     */
    public void setAutoDelApkOnInstalled(boolean del) {
        Editor editor = metaPref.edit().putBoolean("del_file_installed", del);
        if(editor != null){
            if(AndroidSdkVersionUtil.hasGingerbread()){
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }
    
    /**
     * 安装完成后是否删除APK
     * 
     * @return
     */
    public boolean isAutoDelApkOnInstalled() {
        return metaPref.getBoolean("del_file_installed", true);
    }
    
    /**
     * 设置软件更新提醒
     * 
     * @param noti
     */
    public void setSoftUpdateNotify(boolean noti) {
        Editor editor = metaPref.edit().putBoolean("noti_soft_update", noti);
        if(editor != null){
            if(AndroidSdkVersionUtil.hasGingerbread()){
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * 是否软件更新提醒
     * 
     * @return
     */
    public boolean isSoftUpdateNotify() {
        return metaPref.getBoolean("noti_soft_update", true);
    }
    
    /**
     * 更新可更新数量
     * 
     * @param updateNum
     */
    public void setUpdateNum(int updateNum) {
    	Editor editor = metaPref.edit().putInt("updateNum", updateNum);
    	if(AndroidSdkVersionUtil.hasGingerbread()){
    		editor.apply();
    	} else {
    		editor.commit();
    	}
    }
    
    /**
     * 获取可更新数量
     * 
     */
    public int getUpdateNum() {
        ArrayList<AppInfoEntity> updateApps = BaseDbAdapter.getInstance(context.getApplicationContext()).getUpgradeApps(2);
        // Stored count minus the number of database rows: with 5 stored and 2 rows the result is
        // 3. It goes negative when the list is longer than the stored count, and equals minus the
        // list size if nothing was saved.
        return metaPref.getInt("updateNum", 0) - updateApps.size();
    }

    /**
     * 设置搜索热词
     * 
     * @param hotWord
     */
	public void setSearchHotWord(String hotWord) {
		Editor editor = metaPref.edit().putString("hotWord", hotWord);
        if(AndroidSdkVersionUtil.hasGingerbread()){
            editor.apply();
        } else {
            editor.commit();
        }
    }

	/**
	 * 获取搜索热词
	 * 
	 */
	public String getSearchHotWord() {
		// Returns an empty string rather than null when no hot word has been saved.
		return metaPref.getString("hotWord", "");
    }

    
}
