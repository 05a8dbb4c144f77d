/*
 * Orders AppInfoEntity items by numeric download time, latest first, and treats any pair with a
 * missing or unparsable time as equal.
 */
package com.norradex.appmarket.manager;

import com.norradex.appmarket.entity.AppInfoEntity;

import java.util.Comparator;

public class ApkEditComparator implements Comparator<AppInfoEntity> {
    @Override
    public int compare(AppInfoEntity object1, AppInfoEntity object2) {
        int i = 0;
        try {
	        // Times "200" and "100" give -1, placing object1 first; equal times leave i at 0.
	        if (object1.getDownloadTime()!=null && object2.getDownloadTime()!=null && Long.parseLong(object1.getDownloadTime()) != Long.parseLong(object2.getDownloadTime())) {
	            i = Long.parseLong(object1.getDownloadTime()) < Long.parseLong(object2.getDownloadTime()) ? 1 : -1;
	        }
		} catch (Exception e) {}
        return i;
    }

}
