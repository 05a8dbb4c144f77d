/*
 * Builds an OperationData whose list holds one OperationDataEntity per element of Data, copying
 * each element's flag, garbage fields, label, package name, process description and update time.
 * Unlike the other parsers, it reads these fields with the strict JSONObject getters, so every key
 * must be present and readable.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.OperationData;
import com.norradex.appmarket.entity.OperationDataEntity;

import org.json.JSONArray;
import org.json.JSONObject;

public class OperationDataParser extends JsonParser<OperationDataEntity>{
	
	/**
	 * Key names of the fields inside each Data element.
	 */
	public static final String TAG_ENABLE = "Enable";
	public static final String TAG_GarbageDescription = "GarbageDescription";
	public static final String TAG_GarbagePath = "GarbagePath";
	public static final String TAG_GarbageType = "GarbageType";
	public static final String TAG_Label = "Label";
	public static final String TAG_PkgName = "PkgName";
	public static final String TAG_ProcessDescription = "ProcessDescription";
	public static final String TAG_UpdateTimestamp = "UpdateTimestamp";
	
	@Override
	public OperationData parseInBackgroud(Object json) {
		OperationData entity = new OperationData();
		if (json != null) {
			try {
				JSONObject jsonObject = new JSONObject((String) json);
				if(jsonObject.has(ParserTags.TAG_DATA)) {
					JSONArray dataArray = jsonObject.getJSONArray(ParserTags.TAG_DATA);
					for(int i = 0; i < dataArray.length(); i++) {
						OperationDataEntity operationMiniData = new OperationDataEntity();
						JSONObject tempObj = dataArray.getJSONObject(i);
						// A missing or unreadable field throws here, and the outer catch then
						// returns null, dropping every element already parsed.
						operationMiniData.enable = tempObj.getBoolean(TAG_ENABLE);
						operationMiniData.garbageDescription = tempObj.getString(TAG_GarbageDescription);
						operationMiniData.garbagePath = tempObj.getString(TAG_GarbagePath);
						operationMiniData.garbageType = tempObj.getInt(TAG_GarbageType);
						operationMiniData.label = tempObj.getString(TAG_Label);
						operationMiniData.pkgName = tempObj.getString(TAG_PkgName);
						operationMiniData.processDescription = tempObj.getString(TAG_ProcessDescription);
						try {
							// The timestamp is read as a string and parsed to a long. Any failure
							// falls back to the current time, so one bad timestamp does not reject
							// the element.
							operationMiniData.updateTimestamp = Long.parseLong(tempObj.getString(TAG_UpdateTimestamp));
						} catch (Exception e) {
							operationMiniData.updateTimestamp = System.currentTimeMillis();
						}
						entity.mData.add(operationMiniData);
					}
					return entity;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null is returned for null input, for a parse failure and for a reply without Data.
		return null;
	}

}
