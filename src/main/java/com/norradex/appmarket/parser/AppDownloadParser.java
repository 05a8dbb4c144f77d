/*
 * Reads a download response into an AppDownloadInfoEntity: with Code 0 the Data string becomes
 * mApkUrl, and with any other code Message is kept instead. A null input, a missing Code or a
 * parse error returns the entity unfilled.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.AppDownloadInfoEntity;

import org.json.JSONObject;

public class AppDownloadParser extends JsonParser<AppDownloadInfoEntity> {

	@Override
	public AppDownloadInfoEntity parseInBackgroud(Object t) {
		AppDownloadInfoEntity entity = new AppDownloadInfoEntity();
		if (t == null) {
			return entity;
		}

		try {
			JSONObject object = new JSONObject((String) t);
			if (object.has("Code")) {
				int errorCode = getIntegerValue(object, "Code");
				if (errorCode == 0) {
					entity.mCode = errorCode;
					entity.mApkUrl = getStringValue(object,"Data");
				} else {
					entity.mCode = errorCode;
					entity.mMessage = getStringValue(object, "Message");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}

}
