/*
 * Searches shared storage for removable files in six passes and streams each result to a Handler
 * as a TrashEntity in message 275. The passes run in a fixed order: audio, video and image rows
 * from MediaStore; per-app folders recorded in the database; the Download folder; and files found
 * by FileUtils.searchAction with the SIZE_10MB filter. Each pass sets its own type code and starts
 * every entity unchecked. Each pass has its own catch, so a failure ends only that pass. Message 2
 * follows the last pass, and since doAction is empty, the Handler is the only way results leave
 * this class.
 */
package com.norradex.appmarket.utils.action;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.norradex.appmarket.activity.ApkMgrActivity;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashEntity;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.AppUtils;
import com.norradex.appmarket.utils.FileUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.util.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindSpecialTrashAction extends FindActionBase {

    private Context context;
    private Handler handler;
    /**
     * Fetched once at construction and used by the database pass.
     */
    private DbUtils db;

    public FindSpecialTrashAction(Context mContext,Handler mHandler){
        context = mContext;
        handler = mHandler;
        db = DatabaseHelper.getDbUtils(context);
    }

    @Override
    public void doAction() {
    }

    @Override
    public void doBackground() {
        List<TrashEntity> cacheList = new ArrayList<TrashEntity>();

        //先扫描音频文件列表
        String[] audioCols = new String[]{
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME};
        // Columns are read by position in projection order: 0 is size, 1 is file path and 2 is
        // display name.
        Cursor cursorAudio = null;
        try {
            cursorAudio = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioCols, null,null,null);
            if(cursorAudio != null){
                while (cursorAudio.moveToNext()) {
                    TrashEntity entity = new TrashEntity();
                    Trash trash = new Trash();
                    long size = cursorAudio
                            .getLong(0);
                    String label = cursorAudio.getString(2);
                    trash.setSize(size);
                    String path = cursorAudio.getString(1);
                    File file = new File(path);
                    // Rows whose file no longer exists on disk are skipped; each remaining row
                    // becomes a single-file entity of type 2.
                    if(file.exists()){
                            trash.setPath(path);
                            trash.setLabel(label);
                            entity.getList().add(trash);
                            entity.setSize(size);
                            entity.setLabel(label);
                            entity.setType(2);
                            entity.setChecked(false);
                            cacheList.add(entity);
                            // Sent per row as soon as it is found, so the receiver can show
                            // results while the scan continues.
                            handler.sendMessage(ActionMessage.obtain(275, entity));
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            // Runs whether the pass finished or threw, so the cursor is closed before the next
            // pass opens its own.
            IOUtils.closeQuietly(cursorAudio);
        }

        //扫描视频文件列表
        String[] videoCols = new String[]{
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursorVideo = null;
        try {
            cursorVideo = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoCols, null,null,null);
            if(cursorVideo != null){
                while (cursorVideo.moveToNext()) {
                    TrashEntity entity = new TrashEntity();
                    Trash trash = new Trash();
                    long size = cursorVideo
                            .getLong(0);
                    String label = cursorVideo.getString(2);
                    trash.setSize(size);
                    String path = cursorVideo.getString(1);
                    File file = new File(path);
                    // Same handling as the audio pass, with type 3.
                    if(file.exists()){
                        trash.setPath(path);
                        trash.setLabel(label);
                        entity.getList().add(trash);
                        entity.setSize(size);
                        entity.setLabel(label);
                        entity.setType(3);
                        entity.setChecked(false);
                        cacheList.add(entity);
                        handler.sendMessage(ActionMessage.obtain(275, entity));
                    }
                }
            }
        } catch (Throwable e) {
        } finally {
            IOUtils.closeQuietly(cursorVideo);
        }

        //扫描图片列表
        String[] imageCols = new String[]{
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursorImages = null;
        try {
            cursorImages = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageCols, null,null,null);
            if(cursorImages != null){
                while (cursorImages.moveToNext()) {
                    TrashEntity entity = new TrashEntity();
                    Trash trash = new Trash();
                    long size = cursorImages
                            .getLong(0);
                    String label = cursorImages.getString(2);
                    trash.setSize(size);
                    String path = cursorImages.getString(1);
                    File file = new File(path);
                    // Same handling again, with type 0.
                    if(file.exists()){
                        trash.setPath(path);
                        trash.setLabel(label);
                        entity.getList().add(trash);
                        entity.setSize(size);
                        entity.setLabel(label);
                        entity.setType(0);
                        entity.setChecked(false);
                        cacheList.add(entity);
                        handler.sendMessage(ActionMessage.obtain(275, entity));
                    }
                }
            }
        } catch (Throwable e) {
        }finally {
            IOUtils.closeQuietly(cursorImages);
        }

        //扫描数据库中记录的应用专属文件夹
        try{
            // Keys rely on AppInfo's equals and hashCode, so records group under one app only as
            // far as those treat them as the same.
            Map<AppInfo,Set<Trash>> map = new HashMap<AppInfo, Set<Trash>>();
            // Loads only records whose type column equals Trash.TrashType.SPECIAL; a database
            // error aborts just this pass.
            List<Trash> trashList = db.findAll(Selector.from(Trash.class).where("type","=", Trash.TrashType.SPECIAL));
            if(trashList != null){
                for (int i=0; i<trashList.size();i++){
                    Trash trash = trashList.get(i);
                    String path = trash.getPath();
                    FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(path);
                    // Records whose measured size is zero or less are dropped; kept ones have
                    // their size and file count refreshed from FileUtils.getPathInfo.
                    if(pathInfo.size > 0){
                        trash.setSize(pathInfo.size);
                        trash.setCount(pathInfo.count);
                        trash.setPath(path);
                        AppInfo appInfo = trash.getAppInfo();
                        // Records with no AppInfo are dropped as well; the rest are grouped into
                        // one set per app.
                        if(appInfo != null){
                            trash.setChecked(false);
                            trash.setPath(path);
                            if(map.containsKey(appInfo)){
                                Set<Trash> set = map.get(appInfo);
                                set.add(trash);
                                // Each set is a HashSet, so a record equal to one already present
                                // is kept once.
                                map.put(appInfo, set);
                            }else{
                                Set<Trash> set = new HashSet<Trash>();
                                set.add(trash);
                                map.put(appInfo, set);
                            }
                        }
                    }
                }
            }
            // Entities are sent only after every record is grouped, so each app's total is
            // complete when it arrives.
            Set<AppInfo> keys = map.keySet();
            // Each app becomes one entity of type 4 whose size is the sum of its records; for
            // example, folders of 3 MB and 5 MB give 8 MB.
            for (AppInfo key : keys) {
                TrashEntity entity = new TrashEntity();
                entity.setAppInfo(key);
                long size = 0;
                Set<Trash> trashSet = map.get(key);
                for (Trash trash : trashSet) {
                    size += trash.getSize();
                    entity.getList().add(trash);
                }
                entity.setLabel(key.getLabel());
                entity.setSize(size);
                entity.setChecked(false);
                entity.setType(4);
                cacheList.add(entity);
                handler.sendMessage(ActionMessage.obtain(275, entity));
            }
        }catch (Throwable e){}

        //扫描Download文件夹下的文件列表
        try {
            // The Download folder under the SD card root, listed recursively with no suffix
            // filter.
            String downloadPath = FileUtils.getSdCardDir() + "/" + Environment.DIRECTORY_DOWNLOADS;
            ArrayList<File> tFiles = new ArrayList<File>();
            // scann returns null when the folder is missing or not a directory, which leaves this
            // pass with nothing to send.
            ArrayList<File> files = scann(downloadPath, true, "");
            if (files != null) {
                tFiles.addAll(files);
            }

            // Unlike the large-file pass, zero-size files are kept here; each file becomes a
            // single-file entity of type 1.
            if (tFiles.size() != 0) {
                for (int i = 0; i < tFiles.size(); i++) {
                    File file = tFiles.get(i);
                    FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(file.getPath());
                    Trash trash = new Trash();
                    TrashEntity entity = new TrashEntity();
                    trash.setSize(pathInfo.size);
                    trash.setCount(pathInfo.count);
                    trash.setPath(file.getAbsolutePath());
                    trash.setLabel(file.getName());
                    entity.getList().add(trash);
                    entity.setSize(trash.getSize());
                    entity.setLabel(file.getName());
                    entity.setType(1);
                    entity.setChecked(false);
                    // APK files also get the icon read from the package archive.
                    if(file.getName().endsWith(".apk")){
                        ApkMgrActivity.ApkInfoEntity apkInfo = AppUtils.getApkInfo(context,file.getAbsolutePath());
                        entity.setIcon(apkInfo.getLocalIcon());
                        if(TextUtils.isEmpty(apkInfo.getName())){
                            entity.setLabel(file.getName());
                        }
                    }
                    cacheList.add(entity);
                    handler.sendMessage(ActionMessage.obtain(275, entity));
                }
            }
        }catch(Throwable e){}

        //扫描超过10M的大文件
        try{
            // The search starts at the SD card root, so this pass can report a file already sent
            // by an earlier pass, such as a large media file or a download.
            File sdCardDir = FileUtils.getSdCardDir();
            ArrayList<File> fileList = new ArrayList<File>();
            // Matching files are collected into fileList, and the handler is passed along as well.
            FileUtils.searchAction(sdCardDir,fileList,NorradexFilenameFilter.TYPE.SIZE_10MB,"",handler);
            if(fileList.size() != 0){
                for(int i =0;i<fileList.size();i++){
                    File file = fileList.get(i);
                    FileUtils.PathInfo pathInfo = FileUtils.getPathInfo(file.getPath());
                    // Entries measuring zero or less are skipped.
                    if(pathInfo.size<= 0){
                        continue;
                    }
                    Trash trash = new Trash();
                    TrashEntity entity = new TrashEntity();
                    trash.setSize(pathInfo.size);
                    trash.setCount(pathInfo.count);
                    trash.setPath(file.getPath());
                    trash.setLabel(file.getName());
                    entity.getList().add(trash);
                    entity.setSize(trash.getSize());
                    entity.setLabel(file.getName());
                    // Type 5 entities are built and sent the same way whether or not the file is
                    // an APK; an APK only adds its icon.
                    entity.setType(5);
                    entity.setChecked(false);
                    if(file.getName().endsWith(".apk")){
                        ApkMgrActivity.ApkInfoEntity apkInfo = AppUtils.getApkInfo(context,file.getPath());
                        entity.setIcon(apkInfo.getLocalIcon());
                        if(TextUtils.isEmpty(apkInfo.getName())){
                            entity.setLabel(file.getName());
                        }
                        cacheList.add(entity);
                        handler.sendMessage(ActionMessage.obtain(275, entity));
                    }else{
                        cacheList.add(entity);
                        handler.sendMessage(ActionMessage.obtain(275, entity));
                    }
                }
            }
        }catch(Throwable e){
        }finally {
            /**调起结束查找消息*/
            handler.sendMessage(ActionMessage.obtain(2, ""));
        }
    }

    /**
     * 扫描某一路径下的，文件。
     * @param dir          扫描的目录
     * @param childDir     是否扫描子目录，true是 false否
     * @param suffix    需要查找文件的后缀名，为空时不过滤
     * @return             文件列表，dir无效或不是目录时为null
     */
    private ArrayList<File> scann(String dir, boolean childDir, String suffix) {
        // A null or empty path gives null, as does a path that is not a directory.
        if(dir == null || dir.equals(""))
            return null;
        File dirFile = new File(dir);
        if(dirFile.isDirectory()){
            ArrayList<File> files = new ArrayList<File>();
            File[] filesTmp = dirFile.listFiles();
            // An empty or unreadable directory gives an empty list rather than null.
            if (filesTmp == null || filesTmp.length <= 0) {
                return files;
            } else if (suffix == null || suffix.equals("")) {

                for (File file : filesTmp) {
                    // Subdirectories are entered only when childDir is true and are never listed
                    // themselves; entries that are neither file nor directory are skipped.
                    if (file.isDirectory() && childDir) {
                        ArrayList<File> tFiles = scann(file.getPath(),
                                childDir, suffix);
                        // A subdirectory that yields null or no files adds nothing.
                        if (tFiles != null && tFiles.size() > 0) {
                            files.addAll(tFiles);
                        }
                    } else if (file.isFile()) {
                        files.add(file);
                    }
                }
                return files;
            } else {

                for (File file : filesTmp) {
                    if (file.isDirectory() && childDir) {
                        ArrayList<File> tFiles = scann(file.getPath(),
                                childDir, suffix);
                        if (tFiles != null && tFiles.size() > 0) {
                            files.addAll(tFiles);
                        }
                    } else if (file.isFile()) {
                        // Matching ignores case and tests the end of the whole path; for example,
                        // suffix .APK keeps /sdcard/a.apk.
                        String name = file.getPath().toLowerCase();
                        suffix = suffix.toLowerCase();
                        if (name.endsWith(suffix)) {
                            files.add(file);
                        }
                    }
                }
                return files;
            }
        }else{
            return null;
        }
    }
}
