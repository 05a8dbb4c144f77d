/*
 * Parses an app-wall list response into a BestAppResultBean whose entityList gets one
 * AppInfoEntity per element of the Data array, built by the static getEntity. Unlike
 * AppInfoParser, the bean is created before parsing and every exception is caught. Callers
 * therefore always receive a non-null bean, partly filled if parsing stopped early.
 */
package com.norradex.appmarket.parser;

import android.text.TextUtils;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppwallAppParser extends JsonParser<AppInfoEntity> {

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
	 * Being public and static, it can be called without a parser instance. Besides the keys
	 * AppInfoParser reads, it also takes TemplateId, ADId and GoldCount.
	 */
	public static AppInfoEntity getEntity(JSONObject jsonObject) {

		AppInfoEntity entity = new AppInfoEntity();

		// Newline characters are removed from the description, so a two-line text is stored as one
		// line with the break simply dropped.
		entity.setDescription(getStringValue(jsonObject, "Description").replace("\n", ""));

		String downloadcount = getStringValue(jsonObject, "DownLoadCount");

		// A null or empty DownLoadCount is stored as "0".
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
		// TemplateId is stored as the template type, and ADId as the ad id.
		entity.setTemplateType(getIntegerValue(jsonObject, "TemplateId"));
		entity.setAdId(getStringValue(jsonObject, "ADId"));
		entity.setGoldCount(getIntegerValue(jsonObject, "GoldCount"));

		return entity;
	}

}
