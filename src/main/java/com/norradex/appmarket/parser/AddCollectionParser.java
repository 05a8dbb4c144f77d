/*
 * Parses the response to an add-collection request into a CollectionParseData holding Code,
 * Message and one CollectionItem whose Id is the string under Data. When the JSON cannot be parsed
 * it returns null instead of an empty result.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.CollectionParseData;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCollectionParser extends JsonParser<CollectionItem> {

	@Override
	public Object parseInBackgroud(Object obj) {

		CollectionParseData data = null;
		try {
			Logg.d((String) obj);
			data = new CollectionParseData();
			JSONObject jsonObject = new JSONObject((String) obj);
			data.code = getIntegerValue(jsonObject, "Code");
			data.message = getStringValue(jsonObject, "Message");

			CollectionItem item = new CollectionItem();
			item.Id = getStringValue(jsonObject, "Data");
			// The scalar Data value is wrapped as the single entry of data.data.
			data.data.add(item);

		} catch (JSONException e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	private CollectionItem getCollectionItem(JSONObject jsonObject) {

		CollectionItem item = new CollectionItem();

		item.Id = getStringValue(jsonObject, "Id");
		item.Name = getStringValue(jsonObject, "Name");

		return item;
	}

}
