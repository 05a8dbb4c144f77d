/*
 * Parses the Data array into RoundImgBean entries with link, image URL, id and an integer type.
 * For type 1 or 2 it also parses a nested object, an app through BestAppParser.getEntity or a
 * topic through SpecialAppParser.getEntity. The list is empty when Data is absent and null when
 * the reply is not valid JSON.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.RoundImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundImgParser extends JsonParser<RoundImgBean>{
	@Override
	public Object parseInBackgroud(Object json) {
      	return parserData(json);
	}

	private ArrayList<RoundImgBean> parserData(Object json) {
		ArrayList<RoundImgBean> bean = null;
		try {
			 Logg.d(TAG, "RoundImgParser parserData = " +(String)json);
			 bean = new ArrayList<RoundImgBean>();

			JSONObject jsonObject = new JSONObject((String) json);
			if (jsonObject.has(ParserTags.TAG_DATA)) {
				JSONArray articleJsonArray = jsonObject.getJSONArray(ParserTags.TAG_DATA);
				for (int i = 0; i < articleJsonArray.length(); i++) {
					JSONObject articleJsonObject = (JSONObject) articleJsonArray.opt(i);
					RoundImgBean entity = getEntity(articleJsonObject);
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

	private RoundImgBean getEntity(JSONObject jsonObject) {
		RoundImgBean entity = new RoundImgBean();
		
		entity.setLink(getStringValue(jsonObject, ParserTags.TAG_IMGLINK));
		entity.setImgUrl(getStringValue(jsonObject, ParserTags.TAG_IMGURL));
		entity.setImgType(getIntegerValue(jsonObject, ParserTags.TAG_IMGTYPE));
		entity.setId(getStringValue(jsonObject, ParserTags.TAG_ID));
		// Type 1 reads AppDataInfo and type 2 reads TopicDataInfo. Any other type leaves both
		// nested fields unset, including the -1 that comes from a missing AdvertSecondType.
		switch (entity.getImgType()) {
		case 1:
			try {
				// The nested member is stored twice: once as a parsed bean, and once as the value
				// getString returns for the same key. A JSONException skips the rest of this case,
				// but the entity is still returned.
				JSONObject tJsonObject = jsonObject.getJSONObject("AppDataInfo");
				entity.setAppInfoEntity(BestAppParser.getEntity(tJsonObject));
				entity.setAppInfoOrTopicInfo(jsonObject.getString("AppDataInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 2:
			try {
				JSONObject tJsonObject = jsonObject.getJSONObject("TopicDataInfo");
				entity.setSpecialAppBean(SpecialAppParser.getEntity(tJsonObject));
				entity.setAppInfoOrTopicInfo(jsonObject.getString("TopicDataInfo"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		return entity;
	}
}
