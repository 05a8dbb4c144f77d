/*
 * Mutable progress holder with running sizes for the trash, residual and apk categories plus the
 * current path. It has no logic, so callers fill it and read it.
 */
package com.norradex.appmarket.bean;

public class ProgressEntity {

    private long trashSize;
    private long residualSize;
    private long apkSize;
    
    /**
     * Null until setCurrentPath is called.
     */
    private String currentPath;

    public long getTrashSize() {
        return trashSize;
    }

    public void setTrashSize(long trashSize) {
        this.trashSize = trashSize;
    }

    public long getResidualSize() {
        return residualSize;
    }

    public void setResidualSize(long residualSize) {
        this.residualSize = residualSize;
    }
    
    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
    }

    public String getCurrentPath() {
        return currentPath;
    }
    
    
}
