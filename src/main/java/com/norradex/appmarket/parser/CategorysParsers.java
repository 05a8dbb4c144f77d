/*
 * Turns a category reply into a list of category entities, each with icon, id, name and, when
 * present, its child categories. parseInBackgroud walks the top-level Data array and hands each
 * element to getEntity, which builds the children through getChildEntity. Every field is read
 * through the lenient readers inherited from JsonParser.
 */
package com.norradex.appmarket.parser;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.entity.ChildCategorysEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategorysParsers extends JsonParser<CategorysEntity> {

	@Override
	public Object parseInBackgroud(Object json) {
		// The list is returned even when parsing fails, so callers get an empty or partial list
		// rather than null. Entries parsed before an exception are kept.
		ArrayList<CategorysEntity> bean = new ArrayList<CategorysEntity>();

		try {
			Logg.d((String)json);
			JSONObject jsonObject = new JSONObject((String) json);
			if (jsonObject.has(ParserTags.TAG_DATA)) {
				JSONArray jsonArray = jsonObject
						.getJSONArray(ParserTags.TAG_DATA);
				for (int i = 0, length = jsonArray.length(); i < length; i++) {
					JSONObject articleJsonObject = (JSONObject) jsonArray
							.opt(i);
					CategorysEntity entity = getEntity(articleJsonObject);
					bean.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return bean;
	}

	private CategorysEntity getEntity(JSONObject jsonObject) {
		CategorysEntity entity = new CategorysEntity();
		entity.setIcon(getStringValue(jsonObject, ParserTags.TAG_ICON));
		entity.setId(getStringValue(jsonObject, ParserTags.TAG_ID));
		entity.setName(getStringValue(jsonObject, ParserTags.TAG_NAME));
		ArrayList<ChildCategorysEntity> childList;
		// Without a ChildCategorys key, setchildList is never called for this entity.
		if (jsonObject.has(ParserTags.TAG_CHILDCATEGORYS)) {
			try {
				childList = new ArrayList<ChildCategorysEntity>();
				JSONArray jsonArray = jsonObject.getJSONArray(ParserTags.TAG_CHILDCATEGORYS);
				for(int i=0, length = jsonArray.length(); i < length; i++){
					JSONObject childCategoryJsonObject = (JSONObject)jsonArray.opt(i);
					ChildCategorysEntity childCategoryentity = getChildEntity(childCategoryJsonObject);
					childList.add(childCategoryentity);
				}
				entity.setchildList(childList);
			} catch (JSONException e) {
				childList = new ArrayList<ChildCategorysEntity>();
				entity.setchildList(childList);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return entity;
	}
	
	private ChildCategorysEntity getChildEntity(JSONObject jsonObject){
		ChildCategorysEntity entity = new ChildCategorysEntity();
		entity.setId(getStringValue(jsonObject,ParserTags.TAG_ID));
		entity.setName(getStringValue(jsonObject,ParserTags.TAG_NAME));
		return entity;
	}
}
