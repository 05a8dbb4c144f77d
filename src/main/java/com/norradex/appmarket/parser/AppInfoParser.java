/*
 * Parses an app-list response into an AppInfoData. Code and Message are copied, then getEntity
 * turns each element of the Data array into an AppInfoEntity, appended to entityList in array
 * order. parseInBackgroud only delegates to parserData, which logs the raw string first. A
 * JSONException anywhere discards the partial result and returns null.
 */
package com.norradex.appmarket.parser;

import android.text.TextUtils;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.AppInfoData;
import com.norradex.appmarket.entity.AppInfoEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoParser extends JsonParser<AppInfoEntity> {

	@Override
	public Object parseInBackgroud(Object obj) {

		return parserData(obj);
	}

	private AppInfoData parserData(Object obj) {

		AppInfoData data = null;
		try {
			Logg.d((String) obj);
			data = new AppInfoData();
			JSONObject jsonObject = new JSONObject((String) obj);
			data.code = getIntegerValue(jsonObject, "Code");
			data.message = getStringValue(jsonObject, "Message");
			if (jsonObject.has("Data")) {
				JSONArray articleJsonArray = jsonObject.getJSONArray("Data");
				// Each element is cast to JSONObject; a non-object element raises
				// ClassCastException, which is not caught here and reaches the caller.
				for (int i = 0; i < articleJsonArray.length(); i++) {

					JSONObject articleJsonObject = (JSONObject) articleJsonArray
							.opt(i);

					AppInfoEntity entity = getEntity(articleJsonObject);
					data.entityList.add(entity);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	private AppInfoEntity getEntity(JSONObject jsonObject) {

		AppInfoEntity entity = new AppInfoEntity();

		entity.setDescription(getStringValue(jsonObject, "Description"));

		String downloadcount = getStringValue(jsonObject, "DownLoadCount");

		// TextUtils.isEmpty covers both null and "", so either is stored as "0".
		if (TextUtils.isEmpty(downloadcount)) {
			downloadcount = "0";
		}
		entity.setDownLoadCount(downloadcount);
		entity.setIcon(getStringValue(jsonObject, "Icon"));
		entity.setId(getStringValue(jsonObject, "Id"));
		// The package name comes from the PackageCode key, and the version code from the integer
		// under Vesion.
		entity.setPackageName(getStringValue(jsonObject, "PackageCode"));
		entity.setId(getStringValue(jsonObject, "Id"));
		entity.setName(getStringValue(jsonObject, "Name"));
		entity.setVersionCode(getIntegerValue(jsonObject, "Vesion"));
		entity.setPackageId(getStringValue(jsonObject, "PackageId"));
		entity.setTotalBytes(getStringValue(jsonObject, "TotalBytes"));
		entity.setVersionName(getStringValue(jsonObject, "VersionName"));

		return entity;
	}

}
