/*
 * Parses the Data array into a list of SpecialAppBean entries, each with description, topic image,
 * id and name. getEntity is public and static, so RoundImgParser can reuse it for a single nested
 * topic object.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.SpecialAppBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialAppParser extends JsonParser<SpecialAppBean> {

	@Override
	public Object parseInBackgroud(Object json) {
		return parserData(json);
	}

	private ArrayList<SpecialAppBean> parserData(Object json) {
		ArrayList<SpecialAppBean> bean = null;
		try {
			// The list is empty when Data is absent and null on a JSONException, which discards
			// entries already parsed.
			bean = new ArrayList<SpecialAppBean>();

			JSONObject jsonObject = new JSONObject((String) json);
			if (jsonObject.has(ParserTags.TAG_DATA)) {
				JSONArray articleJsonArray = jsonObject
						.getJSONArray(ParserTags.TAG_DATA);
				for (int i = 0; i < articleJsonArray.length(); i++) {
					JSONObject articleJsonObject = (JSONObject) articleJsonArray
							.opt(i);
					SpecialAppBean entity = getEntity(articleJsonObject);
					bean.add(entity);
				}
			}
			Logg.d("huashao", "parserData" + bean.size());
		} catch (JSONException e) {
			e.printStackTrace();
			Logg.d("huashao", "null");
			bean = null;
		}
		return bean;
	}

	/**
	 * Missing keys reach the setters as empty strings through getStringValue.
	 */
	public static SpecialAppBean getEntity(JSONObject jsonObject) {
		SpecialAppBean entity = new SpecialAppBean();
		entity.setDescription(getStringValue(jsonObject, ParserTags.TAG_DESCRIPTION));
		entity.setTopicImg(getStringValue(jsonObject, ParserTags.TAG_TOPICIMG));
		entity.setId(getStringValue(jsonObject, ParserTags.TAG_ID));
		entity.setName(getStringValue(jsonObject, ParserTags.TAG_NAME));
		return entity;
	}
}
