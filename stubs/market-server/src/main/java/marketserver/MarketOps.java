/*
 * The operations of the market server replacement (see MarketServer): each answer is computed
 * from the catalog and from what clients sent before (comments, collections per user id,
 * download counts, delivered gold), kept in memory. Request keys are those that the app's
 * utils.JsonFactory and its hand-built list bodies send.
 */
package marketserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class MarketOps {

	static final String DEFAULT_FOLDER = "00000000-0000-0000-0000-000000000000";
	private static final String FONT = "<font color=\"#44ff0000\">";
	private static final Set<String> OPS = new HashSet<String>(Arrays.asList("GetRecommend", "GetGameRecommend",
			"GetRegularRecommend", "GetRankApp", "GetGameRankApp", "GetRiseRankApp", "GetDownRankApp",
			"GetAppByCategoryId", "GetAppBySubjectId", "SearchApp", "GetAppSpread", "GetRoundImg", "GetSubject",
			"GetCategorys", "GetGameCategorys", "GetHotWord", "GetAppDetail", "GetAppComment", "CommentAppPackage",
			"DownLoadApp", "DownLoadAppLogin", "DeliverGold", "GetCollectCategorys", "AddOrUpdateCollectCategory",
			"DeleteCollectCategory", "AddAppToCollect", "GetAppByCollectCategory", "DeleteCollectCategoryApp",
			"GetUpdateApps", "GetProcessInfo"));

	final List<JSONObject> apps;
	private final JSONObject catalog;
	private final List<JSONObject> comments;
	/** category id → its parent's id (the top categories map to themselves) */
	private final Map<String, String> parents = new HashMap<String, String>();
	private final Map<String, String> categoryNames = new HashMap<String, String>();
	private final Set<String> gameCategories = new HashSet<String>();
	/** user id → that user's folders {Id, Name}, the default folder left out */
	private final Map<String, List<JSONObject>> folders = new HashMap<String, List<JSONObject>>();
	/** folder id → the ids of its apps */
	private final Map<String, List<String>> folderApps = new HashMap<String, List<String>>();
	/** "imei|ADId" of each gold delivery made */
	private final Set<String> delivered = new HashSet<String>();

	MarketOps(JSONObject catalog) {
		this.catalog = catalog;
		apps = list(MarketServer.array(catalog, "apps"));
		comments = list(MarketServer.array(catalog, "comments"));
		for (int i = 0; i < comments.size(); i++) {
			put(comments.get(i), "Id", "m" + (i + 1));
		}
		for (String tree : new String[] {"GetCategorys", "GetGameCategorys"}) {
			for (JSONObject top : list(MarketServer.array(catalog, tree))) {
				String id = top.optString("Id");
				parents.put(id, id);
				categoryNames.put(id, top.optString("Name"));
				for (JSONObject child : list(MarketServer.array(top, "ChildCategorys"))) {
					parents.put(child.optString("Id"), id);
					categoryNames.put(child.optString("Id"), child.optString("Name"));
				}
				if (tree.equals("GetGameCategorys")) {
					gameCategories.add(id);
				}
			}
		}
	}

	boolean has(String op) {
		return OPS.contains(op);
	}

	/** The whole answer of one operation; a refused request gets Code 1 and the reason. */
	JSONObject answer(String op, JSONObject body, String base) {
		try {
			if (op.equals("CommentAppPackage")) {
				comment(body);
				return obj("IsSuccess", true, "Message", "评论成功");
			}
			return obj("Code", 0, "Message", "成功", "Data", data(op, body, base));
		} catch (Refusal r) {
			if (op.equals("CommentAppPackage")) {
				return obj("IsSuccess", false, "Message", r.getMessage());
			}
			return obj("Code", 1, "Message", r.getMessage());
		}
	}

	private Object data(String op, JSONObject body, String base) throws Refusal {
		switch (op) {
		case "GetRecommend":
		case "GetGameRecommend":
		case "GetRegularRecommend":
			String flag = op.substring(3);
			return appPage(appsWhere(a -> strings(MarketServer.array(a, "Flags")).contains(flag)), body, base);
		case "GetRankApp":
			return appPage(ranked(appsWhere(a -> !isGame(a)), "DownLoadCount"), body, base);
		case "GetGameRankApp":
			return appPage(ranked(appsWhere(this::isGame), "DownLoadCount"), body, base);
		case "GetDownRankApp":
			return appPage(ranked(apps, "DownLoadCount"), body, base);
		case "GetRiseRankApp":
			return appPage(ranked(apps, "RiseCount"), body, base);
		case "GetAppByCategoryId":
			String categoryId = body.optString("CategoryId");
			return appPage(appsWhere(a -> a.optString("CategoryId").equals(categoryId)
					|| categoryId.equals(parents.get(a.optString("CategoryId")))), body, base);
		case "GetAppBySubjectId":
			JSONObject subject = find(list(MarketServer.array(catalog, "subjects")), "Id", body.optString("SubjectId"));
			return appPage(subject == null ? new ArrayList<JSONObject>() : appsById(MarketServer.array(subject, "Apps")), body, base);
		case "SearchApp":
			return search(body, base);
		case "GetAppSpread":
			return appPage(appsWhere(a -> !a.optString("ADId").isEmpty() && a.optInt("GoldCount") > 0), body, base);
		case "GetRoundImg":
			return banners(base);
		case "GetSubject":
			JSONArray subjects = new JSONArray();
			for (JSONObject s : page(list(MarketServer.array(catalog, "subjects")), body)) {
				subjects.put(subject(s, base));
			}
			return subjects;
		case "GetCategorys":
		case "GetGameCategorys":
			JSONArray categories = new JSONArray();
			List<JSONObject> tree = list(MarketServer.array(catalog, op));
			for (JSONObject c : tree.subList(0, Math.min(tree.size(), body.optInt("count", tree.size())))) {
				categories.put(obj("Id", c.optString("Id"), "Name", c.optString("Name"), "Icon",
						base + "img/icon/" + c.optString("Id") + ".png", "ChildCategorys", MarketServer.array(c, "ChildCategorys")));
			}
			return categories;
		case "GetHotWord":
			return MarketServer.array(catalog, "hotWords");
		case "GetAppDetail":
			return detail(body, base);
		case "GetAppComment":
			List<JSONObject> ofApp = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.optString("AppId").equals(body.optString("appId"))) {
					ofApp.add(c);
				}
			}
			ofApp.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("SubTime")).reversed());
			JSONArray answer = new JSONArray();
			for (JSONObject c : page(ofApp, body)) {
				answer.put(obj("Id", c.optString("Id"), "UserName", c.optString("UserName"), "Content", c.optString("Content"),
						"SubTime", "/Date(" + c.optLong("SubTime") + "+0800)/", "PhoneType", c.optString("PhoneType")));
			}
			return answer;
		case "DownLoadApp":
		case "DownLoadAppLogin":
			JSONObject app = required(findApp("PackageId", body.optString("packageId")), "应用不存在");
			put(app, "DownLoadCount", app.optInt("DownLoadCount") + 1);
			put(app, "RiseCount", app.optInt("RiseCount") + 1);
			return base + "apk/" + app.optString("PackageCode") + ".apk";
		case "DeliverGold":
			return deliverGold(body);
		case "GetCollectCategorys":
			return folderList(body);
		case "AddOrUpdateCollectCategory":
			return saveFolder(body);
		case "DeleteCollectCategory":
			JSONObject folder = required(find(userFolders(body), "Id", body.optString("collectCategoryId")), "收藏夹不存在");
			userFolders(body).remove(folder);
			folderApps.remove(folder.optString("Id"));
			return folderList(body);
		case "AddAppToCollect":
			List<String> inFolder = folderApps(body);
			String appId = required(findApp("Id", body.optString("appId")), "应用不存在").optString("Id");
			if (!inFolder.contains(appId)) {
				inFolder.add(appId);
			}
			return appId;
		case "GetAppByCollectCategory":
			return appPage(appsById(new JSONArray(folderApps(body))), body, base);
		case "DeleteCollectCategoryApp":
			if (!folderApps(body).remove(body.optString("appId"))) {
				throw new Refusal("应用不在收藏夹中");
			}
			return body.optString("appId");
		case "GetUpdateApps":
			List<JSONObject> newer = new ArrayList<JSONObject>();
			for (JSONObject installed : list(MarketServer.array(body, "apps"))) {
				JSONObject a = findApp("PackageCode", installed.optString("packageName"));
				if (a != null && a.optInt("Vesion") > installed.optInt("versionCode")) {
					newer.add(a);
				}
			}
			return appPage(newer, new JSONObject(), base);
		default: // GetProcessInfo
			return processRules(body);
		}
	}

	private JSONArray search(JSONObject body, String base) throws Refusal {
		String word = body.optString("keyword").trim();
		if (word.isEmpty()) {
			throw new Refusal("请输入关键字");
		}
		String lower = word.toLowerCase();
		List<JSONObject> found = appsWhere(a -> a.optString("Name").toLowerCase().contains(lower)
				|| a.optString("Description").toLowerCase().contains(lower));
		JSONArray answer = appPage(found, body, base);
		for (int i = 0; i < answer.length(); i++) {
			JSONObject a = answer.optJSONObject(i);
			put(a, "Name", a.optString("Name").replace(word, FONT + word + "</font>"));
		}
		return answer;
	}

	private JSONArray banners(String base) {
		JSONArray answer = new JSONArray();
		for (JSONObject b : list(MarketServer.array(catalog, "banners"))) {
			int type = b.optInt("AdvertSecondType");
			JSONObject banner = obj("Id", b.optString("Id"), "ImgUrl", base + "img/banner/" + b.optString("Id") + ".png",
					"ImgLink", type == 0 ? base + b.optString("Link") : "", "AdvertSecondType", type);
			JSONObject app = findApp("Id", b.optString("AppId"));
			JSONObject s = find(list(MarketServer.array(catalog, "subjects")), "Id", b.optString("SubjectId"));
			if (type == 1 && app != null) {
				put(banner, "AppDataInfo", app(app, base));
			} else if (type == 2 && s != null) {
				put(banner, "TopicDataInfo", subject(s, base));
			}
			answer.put(banner);
		}
		return answer;
	}

	private JSONObject detail(JSONObject body, String base) throws Refusal {
		JSONObject app = findApp("Id", body.optString("appId"));
		if (app == null) {
			app = required(findApp("PackageId", body.optString("packageId")), "应用不存在");
		}
		JSONArray images = new JSONArray();
		for (int i = 1; i <= app.optInt("Screenshots"); i++) {
			images.put(base + "img/shot/" + app.optString("Id") + "-" + i + ".png");
		}
		return obj("Id", app.optString("Id"), "Description", app.optString("Description"),
				"CategoryName", categoryNames.get(app.optString("CategoryId")), "ModifyOn", "/Date(" + app.optLong("ModifyOn") + "+0800)/",
				"PublicVesion", app.optString("VersionName"), "Developer", app.optString("Developer"),
				"ShareGotoUrl", base + "news-bak_dev/index.html?appId=" + app.optString("PackageId"), "Images", images);
	}

	private void comment(JSONObject body) throws Refusal {
		JSONObject app = required(findApp("Id", body.optString("appId")), "应用不存在");
		if (body.optString("content").trim().isEmpty()) {
			throw new Refusal("评论内容不能为空");
		}
		comments.add(obj("Id", UUID.randomUUID().toString(), "AppId", app.optString("Id"), "UserName", body.optString("userName"),
				"UserId", body.optString("userId"), "Content", body.optString("content"),
				"SubTime", System.currentTimeMillis(), "PhoneType", body.optString("phoneType")));
	}

	/** Data 1 when the gold is delivered now, 0 when this device had it for that ad before. */
	private int deliverGold(JSONObject body) throws Refusal {
		JSONObject app = required(findApp("PackageCode", body.optString("packageName")), "应用不存在");
		if (!app.optString("ADId").equals(body.optString("adId")) || app.optInt("GoldCount") != body.optInt("goldCount")) {
			throw new Refusal("推广信息不符");
		}
		return delivered.add(body.optString("imei") + "|" + body.optString("adId")) ? 1 : 0;
	}

	private JSONArray folderList(JSONObject body) throws Refusal {
		JSONArray answer = new JSONArray().put(obj("Id", DEFAULT_FOLDER, "Name", "默认"));
		for (JSONObject f : userFolders(body)) {
			answer.put(f);
		}
		return answer;
	}

	/** Adds a folder (Data: its new id), or with a collectCategoryId renames that folder. */
	private String saveFolder(JSONObject body) throws Refusal {
		String name = body.optString("name").trim();
		if (name.isEmpty()) {
			throw new Refusal("收藏夹名称不能为空");
		}
		String id = body.optString("collectCategoryId");
		if (!id.isEmpty()) {
			put(required(find(userFolders(body), "Id", id), "收藏夹不存在"), "Name", name);
			return id;
		}
		id = UUID.randomUUID().toString();
		userFolders(body).add(obj("Id", id, "Name", name));
		return id;
	}

	private List<JSONObject> userFolders(JSONObject body) throws Refusal {
		String user = body.optString("userId");
		if (user.isEmpty()) {
			throw new Refusal("请先登录");
		}
		return folders.computeIfAbsent(user, u -> new ArrayList<JSONObject>());
	}

	/** The app ids of the body's folder: the default one or one that a user made. */
	private List<String> folderApps(JSONObject body) throws Refusal {
		String id = body.optString("collectCategoryId");
		boolean known = id.equals(DEFAULT_FOLDER);
		for (List<JSONObject> ofUser : folders.values()) {
			known |= find(ofUser, "Id", id) != null;
		}
		if (!known) {
			throw new Refusal("收藏夹不存在");
		}
		return folderApps.computeIfAbsent(id, f -> new ArrayList<String>());
	}

	private JSONArray processRules(JSONObject body) throws Refusal {
		JSONArray rows = catalog.optJSONObject("rules").optJSONArray(body.optString("type"));
		if (rows == null) {
			throw new Refusal("未知的类型: " + body.optString("type"));
		}
		JSONArray answer = new JSONArray();
		for (JSONObject r : list(rows)) {
			if (r.optLong("UpdateTimestamp") > body.optLong("updateTimestamp")) {
				answer.put(obj("Enable", r.optBoolean("Enable"), "GarbageDescription", r.optString("GarbageDescription"),
						"GarbagePath", r.optString("GarbagePath"), "GarbageType", r.optInt("GarbageType"), "Label", r.optString("Label"),
						"PkgName", r.optString("PkgName"), "ProcessDescription", r.optString("ProcessDescription"),
						"UpdateTimestamp", String.valueOf(r.optLong("UpdateTimestamp"))));
			}
		}
		return answer;
	}

	String managementPage(String base) {
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>装机必备</title></head><body><h1>装机必备</h1><ul>");
		for (JSONObject a : ranked(apps, "DownLoadCount")) {
			html.append("<li><a href=\"").append(base).append("news-bak_dev/index.html?appId=").append(a.optString("PackageId"))
					.append("\">").append(a.optString("Name")).append("</a> ").append(a.optString("VersionName"))
					.append("，").append(a.optInt("DownLoadCount")).append("次下载</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	String previewPage(JSONObject app, String base) {
		if (app == null) {
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>应用预览</title></head><body><p>应用不存在</p></body></html>";
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(app.optString("Name")).append("</title></head><body><h1>").append(app.optString("Name"))
				.append("</h1><p>版本 ").append(app.optString("VersionName")).append("，").append(app.optString("Developer"))
				.append("</p><p>").append(app.optString("Description")).append("</p>");
		for (int i = 1; i <= app.optInt("Screenshots"); i++) {
			html.append("<img src=\"").append(base).append("img/shot/").append(app.optString("Id")).append('-').append(i).append(".png\">");
		}
		return html.append("<p><a href=\"").append(base).append("apk/").append(app.optString("PackageCode"))
				.append(".apk\">下载</a></p></body></html>").toString();
	}

	/** The app object the list parsers read. */
	private JSONObject app(JSONObject a, String base) {
		return obj("Id", a.optString("Id"), "Name", a.optString("Name"), "Icon", base + "img/icon/" + a.optString("Id") + ".png",
				"Description", a.optString("Description"), "DownLoadCount", String.valueOf(a.optInt("DownLoadCount")),
				"PackageCode", a.optString("PackageCode"), "PackageId", a.optString("PackageId"), "TotalBytes", a.optString("TotalBytes"),
				"Vesion", a.optInt("Vesion"), "VersionName", a.optString("VersionName"), "TemplateId", a.optInt("TemplateId"),
				"ADId", a.optString("ADId"), "GoldCount", a.optInt("GoldCount"));
	}

	private JSONObject subject(JSONObject s, String base) {
		return obj("Id", s.optString("Id"), "Name", s.optString("Name"), "Description", s.optString("Description"),
				"SubjectImg", base + "img/subject/" + s.optString("Id") + ".png");
	}

	private JSONArray appPage(List<JSONObject> found, JSONObject body, String base) {
		JSONArray answer = new JSONArray();
		for (JSONObject a : page(found, body)) {
			answer.put(app(a, base));
		}
		return answer;
	}

	/** The part of items from the body's fromIndex (or fromindex), count long (20 without one). */
	private static List<JSONObject> page(List<JSONObject> items, JSONObject body) {
		int from = Math.max(0, Math.min(items.size(), body.optInt("fromIndex", body.optInt("fromindex", 0))));
		int count = Math.max(0, body.optInt("count", 20));
		return items.subList(from, Math.min(items.size(), from + count));
	}

	private boolean isGame(JSONObject app) {
		return gameCategories.contains(parents.get(app.optString("CategoryId")));
	}

	private List<JSONObject> appsWhere(Predicate<JSONObject> test) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : apps) {
			if (test.test(a)) {
				found.add(a);
			}
		}
		return found;
	}

	private List<JSONObject> appsById(JSONArray ids) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject a = findApp("Id", ids.optString(i));
			if (a != null) {
				found.add(a);
			}
		}
		return found;
	}

	private static List<JSONObject> ranked(List<JSONObject> items, String count) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(items);
		sorted.sort(Comparator.comparingInt((JSONObject a) -> a.optInt(count)).reversed());
		return sorted;
	}

	JSONObject findApp(String key, String value) {
		return find(apps, key, value);
	}

	private static JSONObject find(List<JSONObject> items, String key, String value) {
		for (JSONObject item : items) {
			if (!value.isEmpty() && item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static <T> T required(T found, String message) throws Refusal {
		if (found == null) {
			throw new Refusal(message);
		}
		return found;
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				items.add(array.optJSONObject(i));
			}
		}
		return items;
	}

	private static List<String> strings(JSONArray array) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			items.add(array.optString(i));
		}
		return items;
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			put(json, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return json;
	}

	static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** A request the server turns down, with the reason the client shows. */
	private static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}
}
