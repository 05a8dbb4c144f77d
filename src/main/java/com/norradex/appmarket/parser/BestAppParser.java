/*
 * Parses a best-app list response into a BestAppResultBean. Code and Message are copied, and the
 * static getEntity turns each object in the Data array into an AppInfoEntity, appended in array
 * order. The bean exists before parsing starts, and every exception is caught and printed. The
 * caller therefore always gets a non-null bean, partly filled if parsing stopped midway.
 */
package com.norradex.appmarket.parser;

import android.text.TextUtils;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestAppParser extends JsonParser<AppInfoEntity> {

	@Override
	public Object parseInBackgroud(Object obj) {

		return parserData(obj);
	}

	private BestAppResultBean parserData(Object obj) {
		
		BestAppResultBean data = new BestAppResultBean();
		try {

			Logg.d((String) obj);
			
			JSONObject jsonObject = new JSONObject((String) obj);
			
			data.code = getIntegerValue(jsonObject, "Code");
			data.message = getStringValue(jsonObject, "Message");
			if (jsonObject.has("Data")) {
				JSONArray articleJsonArray = jsonObject.getJSONArray("Data");
				int length = articleJsonArray.length();
				for (int i = 0; i < length; i++) {
					// A non-object element fails the JSONObject cast, ends the loop and is caught
					// below, keeping the entities already added.
					JSONObject articleJsonObject = (JSONObject) articleJsonArray.opt(i);
					AppInfoEntity entity = getEntity(articleJsonObject);
					data.entityList.add(entity);

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return data;
	}

	/**
	 * Public and static, so it builds one entity without a parser instance. It reads the same keys
	 * as AppwallAppParser.getEntity except ADId and GoldCount.
	 */
	public static AppInfoEntity getEntity(JSONObject jsonObject) {

		AppInfoEntity entity = new AppInfoEntity();

		// Newlines are dropped from the description, so a multi-line text is stored as a single
		// line.
		entity.setDescription(getStringValue(jsonObject, "Description").replace("\n", ""));

		String downloadcount = getStringValue(jsonObject, "DownLoadCount");

		// TextUtils.isEmpty treats both null and "" as empty, and either becomes "0".
		if (TextUtils.isEmpty(downloadcount)) {
			downloadcount = "0";
		}
		entity.setDownLoadCount(downloadcount);
		entity.setIcon(getStringValue(jsonObject, "Icon"));
		entity.setId(getStringValue(jsonObject, "Id"));
		entity.setPackageName(getStringValue(jsonObject, "PackageCode"));
		entity.setName(getStringValue(jsonObject, "Name"));

		entity.setPackageId(getStringValue(jsonObject, "PackageId"));
		entity.setTotalBytes(getStringValue(jsonObject, "TotalBytes"));

		entity.setVersionCode(getIntegerValue(jsonObject, "Vesion"));
		entity.setVersionName(getStringValue(jsonObject, "VersionName"));
		entity.setTemplateType(getIntegerValue(jsonObject, "TemplateId"));

		return entity;
	}

}
