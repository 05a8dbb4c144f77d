/*
 * Parses a reply whose Data is an integer status into a BestAppResultBean, alongside its code and
 * message. The status is wrapped in a single AppInfoEntity added to the bean's entity list.
 */
package com.norradex.appmarket.parser;

import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.BestAppResultBean;

import org.json.JSONObject;

public class DeliverGoldParser extends JsonParser<AppInfoEntity> {

	@Override
	public Object parseInBackgroud(Object json) {
		return getEntity(json);
	}

	private BestAppResultBean getEntity(Object json) {
		BestAppResultBean mBean = new BestAppResultBean();
		try {
			JSONObject jsonObject = new JSONObject((String) json);
			mBean.code = getIntegerValue(jsonObject, ParserTags.TAG_CODE);
			mBean.message = getStringValue(jsonObject, ParserTags.TAG_MESSAGE);
			AppInfoEntity entity = new AppInfoEntity();
			// Data is read as an integer here, so a missing key gives a status of -1.
			int status = getIntegerValue(jsonObject, ParserTags.TAG_DATA);
			entity.setGoldDeliverStatus(status);
			mBean.entityList.add(entity);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure returns null instead of a half-filled bean.
			mBean = null;
		}
		return mBean;
	}
}
