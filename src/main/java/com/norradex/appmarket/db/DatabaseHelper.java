/*
 * Provides one shared xUtils DbUtils connection to the "jinher" database in the app's files
 * directory, copying the bundled asset of the same name there first whenever that file is missing.
 * The static block registers the Trash.TrashType column converter when the class loads, before any
 * connection is made, so CRUD through the returned DbUtils converts that type. getDbUtils is
 * synchronized and caches its result, so after the first successful call later calls return the
 * same instance without touching the disk.
 */
package com.norradex.appmarket.db;

import android.content.Context;

import com.norradex.appmarket.bean.Trash;
import com.norradex.appmarket.bean.TrashTypeConverter;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.converter.ColumnConverterFactory;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * <p>
 * 采用xUtils框架操作，获取数据库连接
 * </p>
 */
public class DatabaseHelper {

    private static File db_path;
    private static final String db_name = "jinher";

    private static DbUtils instance;

    /**
     * Set once the file step has run, so a later call after a failed DbUtils.create goes straight
     * to creation.
     */
    private static boolean inited = false;

    static {
        // 注册Trash.TrashType的自定义列转换器，
        // 发生CRUD时将自动使用自定义转换器；
        ColumnConverterFactory.registerColumnConverter(Trash.TrashType.class,
                new TrashTypeConverter());
    }


    public static synchronized DbUtils getDbUtils(Context context) {
        if (instance != null) return instance;

        if (!inited) { // 只加载一次

            db_path = context.getFilesDir();

            File dbFile = new File(db_path + "/" + db_name);
            if (!dbFile.exists()) {

                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    // 若/files目录下面没有该db，则将/assets/下面自动转移到/files，实现打包DB功能；
                    if (!db_path.exists()) {
                        db_path.mkdirs();
                    }

                    bis = new BufferedInputStream(context.getAssets().open(db_name));
                    // 覆盖文件，而不是续写
                    // append如果为 true，则将字节写入文件末尾处，而不是写入文件开始处；
                    bos = new BufferedOutputStream(new FileOutputStream(dbFile, false));

                    // Copies in 4 KB chunks until read returns -1; for example, a 10000-byte asset
                    // is written as 4096, 4096 and 1808 bytes.
                    byte[] buffer = new byte[1024 * 4];
                    int len = 0;
                    while ((len = bis.read(buffer)) != -1) {
                        bos.write(buffer, 0, len);
                    }
                    bos.flush();

                } catch (Throwable ex) {
                    // Any failure, including a missing asset, is logged and the partial file is
                    // removed; the database is still opened at the same path below.
                    LogUtils.e(ex.getMessage(), ex);
                    IOUtils.closeQuietly(bos);
                    dbFile.delete();
                } finally {
                    IOUtils.closeQuietly(bis);
                    IOUtils.closeQuietly(bos);
                }
            }

            // Set even when the copy failed, so the copy is not retried in this process.
            inited = true;
        }

        // The version is fixed at 1 and onUpgrade has an empty body, so the schema of the copied
        // file is used as it is.
        instance = DbUtils.create(context, db_path.getPath(), db_name, 1,
                new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    }
                });
        instance.configDebug(true); // test模式
        instance.configAllowTransaction(true);

        return instance;
    }

}
