/*
 * Parses a reply into a CollectionParseData carrying only the result code and message. Its data
 * list is not filled here.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.CollectionParseData;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCollectionParser extends JsonParser<CollectionItem> {

	@Override
	public Object parseInBackgroud(Object json) {
		CollectionParseData collect = null;
		try {
			Logg.d((String)json);
			collect = new CollectionParseData();
			JSONObject jsonObject = new JSONObject((String)json);
			collect.code = getIntegerValue(jsonObject, ParserTags.TAG_CODE);
			collect.message = getStringValue(jsonObject, ParserTags.TAG_MESSAGE);
		} catch (JSONException e) {
			// A reply that is not valid JSON yields null. Missing Code or Message keys still give
			// a bean, holding -1 or an empty string.
			collect = null;
			e.printStackTrace();
		}
		return collect;
	}

	private CollectionItem getCollectionItem(JSONObject jsonObject) {
		CollectionItem collectitem = new CollectionItem();

		collectitem.Id = getStringValue(jsonObject, ParserTags.TAG_ID);

		collectitem.Name = getStringValue(jsonObject, ParserTags.TAG_NAME);
		return collectitem;
	}

}
