/*
 * Builds the JSON request bodies for the server calls: each public builder hands alternating
 * key/value arguments to toJson, which fills a JSONObject through toJsonObject and serialises it.
 * Several list queries add a fixed phoneType of "1", whereas the comment-posting body carries the
 * caller's phoneType. The update-check body nests a JSONArray of per-app objects built with the
 * same helper.
 */
package com.norradex.appmarket.utils;

import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CollectionItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器接口的post参数（json字符串）。
 * Each body depends on its arguments only: callers compare a reply's post parameters with the
 * body built again for the row it belongs to.
 */
public class JsonFactory {

	/** 搜索应用 */
	public static String getSearchParam(String keyword, int fromIndex, int count) {
		// fromIndex and count page the results; phoneType is the constant "1" here, unlike in
		// getAppDetailCommentUpParam.
		return toJson("keyword", keyword, "fromIndex", fromIndex, "count", count, "phoneType", "1");
	}

	/** 专题下的应用 */
	public static String getSpecialInfoParam(int fromIndex, int count, String subjectId) {
		return toJson("fromIndex", fromIndex, "count", count, "phoneType", "1", "SubjectId", subjectId);
	}

	/** 应用详情 */
	public static String getAppDetailParam(String appId, String packageId) {
		return toJson("appId", appId, "packageId", packageId);
	}

	/** 应用的评论列表 */
	public static String getAppDetailCommentParam(String appId, int fromIndex, int count) {
		return toJson("appId", appId, "fromIndex", fromIndex, "count", count);
	}

	/** 发表评论；phoneType is the phone's model */
	public static String getAppDetailCommentUpParam(String appId, String packageId, String userName, String userId,
			String content, String phoneType) {
		return toJson("appId", appId, "packageId", packageId, "userName", userName, "userId", userId, "content", content,
				"phoneType", phoneType);
	}

	/** 下载地址（下载次数加一） */
	public static String getAppDownloadUrlParam(String packageId) {
		return toJson("packageId", packageId);
	}

	/** 金币墙应用的下载地址 */
	public static String getAppwallDownloadUrlParam(String packageId, int goldCount) {
		return toJson("packageId", packageId, "goldCount", goldCount);
	}

	/** 下载奖励金币 */
	public static String getAppwallDeliverGoldUrlParam(String packageName, String adId, int goldCount, String imei) {
		return toJson("packageName", packageName, "adId", adId, "goldCount", goldCount, "imei", imei);
	}

	/** 用户的收藏目录 */
	public static String getCollectionListUrlParam(String userId) {
		return toJson("userId", userId);
	}

	/** 创建收藏目录 */
	public static String getAddCollectionItemUrlParam(String userId, String name) {
		return toJson("userId", userId, "name", name);
	}

	/** 重命名收藏目录 */
	public static String getModifyCollectionItemUrlParam(String userId, CollectionItem item) {
		// Only the item's Id and Name fields are sent; a null item throws before any JSON is
		// built.
		return toJson("userId", userId, "collectCategoryId", item.Id, "name", item.Name);
	}

	/** 删除收藏目录 */
	public static String getDelCollectionItemUrlParam(String userId, String collectCategoryId) {
		return toJson("userId", userId, "collectCategoryId", collectCategoryId);
	}

	/** 添加应用到收藏目录 */
	public static String getAddAppCollectParam(String collectCategoryId, String appId) {
		return toJson("collectCategoryId", collectCategoryId, "appId", appId);
	}

	/** 收藏目录下的应用 */
	public static String getAppsByCollectionIdUrlParam(int fromIndex, int count, String collectCategoryId) {
		return toJson("fromIndex", fromIndex, "count", count, "phoneType", "1", "collectCategoryId", collectCategoryId);
	}

	/** 删除收藏目录下的应用 */
	public static String getDelCollectionAppParam(String collectCategoryId, String appId) {
		return toJson("collectCategoryId", collectCategoryId, "appId", appId);
	}

	/** 检查更新：已安装应用的包名和版本 */
	public static String getAppUpdateListParam(ArrayList<AppInfoEntity> installedApps) {
		JSONArray apps = new JSONArray();
		// An empty list still gives a body with an empty array, {"apps":[]}; a null list throws.
		for (AppInfoEntity app : installedApps) {
			apps.put(toJsonObject("packageName", app.getPackageName(), "versionCode", app.getVersionCode(),
					"versionName", app.getVersionName()));
		}
		// The JSONArray is put as a value, so it is nested rather than turned into a string first.
		return toJson("apps", apps);
	}

	/** 进程和垃圾规则：type 为 core、process、whiteprocess 或 trash，只取比 updateTimestamp 新的 */
	public static String getProcessParam(String type, long updateTimestamp) {
		return toJson("type", type, "updateTimestamp", updateTimestamp);
	}

	/**
	 * Used by every public builder; JSONObject.toString gives compact JSON without spaces.
	 */
	private static String toJson(Object... keysAndValues) {
		return toJsonObject(keysAndValues).toString();
	}

	private static JSONObject toJsonObject(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			// Steps in pairs: each even index must hold a String key and the next index its value,
			// so callers pass an even number of arguments.
			for (int i = 0; i < keysAndValues.length; i += 2) {
				// A later put with the same key replaces the earlier one; numbers keep their Java
				// type, so fromIndex is written as a JSON number while phoneType "1" stays a
				// string.
				json.put((String) keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			// only a non-finite number is refused, and no builder passes one
			e.printStackTrace();
		}
		// If a put throws, the keys put before it are still returned.
		return json;
	}
}
