/*
 * Stores the app market's local data in SQLite tables through the db field and close() inherited
 * from DBHelper, behind one lazily created shared instance. Four protected helpers wrap update,
 * insert and delete, catch every exception and report only true or false. The public methods build
 * ContentValues from entity getters, and read rows back column by column into fresh entities.
 * T_DOWNLOADAPPINFO holds both download records keyed by id and upgrade records keyed by
 * packageName, and its status setters key on id, packageName or packageId. Most read methods call
 * close() in their finally block, after closing the cursor.
 */
package com.norradex.appmarket.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.entity.ChildCategorysEntity;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.RoundImgBean;
import com.norradex.appmarket.entity.SpecialAppBean;
import com.norradex.appmarket.parser.BestAppParser;
import com.norradex.appmarket.parser.SpecialAppParser;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseDbAdapter extends DBHelper {

	
	private static final String TAG = "NewsDbAdapter";

	/**
	 * Holds the single adapter. The first getInstance call sets it, and the shown code never
	 * resets it.
	 */
	private static BaseDbAdapter instance = null;
	

	/**
	 * Protected, so instances come from getInstance or a subclass. The context is handed straight
	 * to DBHelper.
	 */
	protected BaseDbAdapter(Context context) {
		super(context);
	}

	/**
	 * Synchronized, so concurrent first calls still create only one adapter. Only the first
	 * caller's context is used; once instance is set, later context arguments are ignored.
	 */
	public synchronized static BaseDbAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new BaseDbAdapter(context);
		}
		return instance;
	}

	public void removeAll() {
	}

	/**
	 * Returns true whenever db.update finishes without throwing, even if no row matched
	 * whereClause. True therefore does not mean that a row changed.
	 */
	protected boolean updateData(String table, ContentValues values,
			String whereClause, String[] whereArgs) {
		boolean result = false;
		try {
			db.update(table, values, whereClause, whereArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Wraps the single row in a one-element list and delegates to the list overload. The same
	 * clearing rule applies, so values is empty after this returns.
	 */
	protected boolean insertData(String table, ContentValues values) {
		boolean result = false;
		try {
			ArrayList<ContentValues> valuesList = new ArrayList<ContentValues>();
			valuesList.add(values);
			result = insertData(table, valuesList);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Inserts each ContentValues in order and clears it right after. Callers must not reuse a
	 * values object after passing it here. If one insert throws, the rows inserted before it stay,
	 * the remaining ones are skipped and the result is false.
	 */
	protected boolean insertData(String table, ArrayList<ContentValues> values) {
		boolean result = false;
		try {
			for (ContentValues cv : values) {
				db.insert(table, null, cv);
				cv.clear();	
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * As with updateData, true only means no exception was thrown. The save methods below pass a
	 * null whereClause here to empty a whole table before refilling it.
	 */
	protected boolean deleteData(String table, String whereClause,
			String[] whereArgs) {
		boolean result = false;
		try {
			db.delete(table, whereClause, whereArgs);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	//获得某应用下载次数
		public int getDownloadAppDownCount(AppInfoEntity item) {
			// Looks up downLoadCount for the row whose id equals item.getId(). The count stays 0
			// when no row matches, when item is null (getId is called inside the try) or when any
			// exception is caught. The cursor is printed to standard output on every call.
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = db.query("T_DOWNLOADAPPINFO",
						new String[] { "downLoadCount" }, "id"
								+ "=?", new String[] { item.getId()}, null, null, null);
				System.out.println("cursor:"+cursor);
				// moveToFirst returns false on an empty result, which leaves count at 0.
				if (cursor != null && cursor.moveToFirst()) {
					int colDownLoadCount = cursor
							.getColumnIndex("downLoadCount");
					count = cursor.getInt(colDownLoadCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
			return count;
		}
		
		//保存下载App的信息
		public void saveDownloadAppInfo(AppInfoEntity info) {
			// Copies the entity into one ContentValues that covers every download column,
			// including downUrl. The id then decides whether this becomes an insert or an update.
			ContentValues values = new ContentValues();
			values.put("id", info.getId());
			values.put("name", info.getName());
			values.put("description", info.getDescription());
			values.put("icon", info.getIcon());
			values.put("packageId", info.getPackageId());
			values.put("totalBytes", info.getTotalBytes());
			values.put("downLoadCount", info.getDwnLoadCount());
			values.put("appStatus", info.getAppStatus());
			values.put("downloadProgress", info.getdownloadProgress());
			values.put("downloadTime", info.getDownloadTime());
			values.put("versionCode", info.getVersionCode());
			values.put("version", info.getVersionName());
			values.put("packageName", info.getPackageName());
			values.put("downUrl", info.getmApkUrl());

			Cursor cursor = null;
			try {
				cursor = db.query("T_DOWNLOADAPPINFO",
						new String[] { "id" }, "id=?",
						new String[] { String.valueOf(info.getId()) }, null, null, null);
				// Upsert keyed by id. With no matching row the values are inserted; otherwise
				// every column of the existing row is overwritten. A null id is queried as the
				// text "null" by String.valueOf but stored as NULL. Such a row never finds itself,
				// so each save with a null id inserts another row.
				if (cursor == null || cursor.getCount() <= 0) {
					insertData("T_DOWNLOADAPPINFO", values);
				} else {
					updateData("T_DOWNLOADAPPINFO", values, "id=?",
							new String[] { String.valueOf(info.getId()) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}

		//查询所有APP，不包括下载完成的
		public ArrayList<AppInfoEntity> getAllDownAPPinfo() {
			ArrayList<AppInfoEntity> resultList = new ArrayList<AppInfoEntity>();
			Cursor cursor = null;
			try {

				// Selects every row whose appStatus is not 5. A row with a NULL appStatus does not
				// satisfy != in SQL. Rows created by addDownloadApp with no status are therefore
				// left out, unless the table gives appStatus a default.
				String selection = "appStatus" + "!=" + "5";
				cursor = db.query("T_DOWNLOADAPPINFO", null, selection, null, null, null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					// Starts at the row placed by moveToFirst, runs getCount() times and advances
					// with moveToNext after each row. Every list reader below uses the same
					// pattern.
					for (int i = 0; i < countT; i++) {
						AppInfoEntity item = new AppInfoEntity();
						item.setId(cursor.getString(cursor.getColumnIndex("id")));
						item.setName(cursor.getString(cursor.getColumnIndex("name")));
						item.setPackageId(cursor.getString(cursor.getColumnIndex("packageId")));
						item.setAppStatus(cursor.getInt(cursor.getColumnIndex("appStatus")));
						item.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
						item.setDownLoadCount(cursor.getString(cursor.getColumnIndex("downLoadCount")));
						item.setdownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
						item.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
						item.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
						item.setVersionName(cursor.getString(cursor.getColumnIndex("version")));
						item.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
						item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
						item.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
						item.setmApkUrl(cursor.getString(cursor.getColumnIndex("downUrl")));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				// The helper's close() runs after the cursor is closed, on both the success path
				// and the exception path.
				close();
			}
			return resultList;
		}

		
		//返回所有正在下载的PackageId
		public ArrayList<String> getDownLoadingAPPinfo() {
			ArrayList<String> PkgList = new ArrayList<String>();
			Cursor cursor = null;
			try {

				// Collects the packageId of each row whose appStatus is none of 4, 5 or 6. For
				// example, statuses 1, 4 and 2 give two ids. Null packageIds and duplicates come
				// back as stored, and NULL statuses are excluded, as in getAllDownAPPinfo.
				String selection = "appStatus" + "!=" + "5" + " and "
						+ "appStatus" + "!=" + "4" + " and "
						+ "appStatus" + "!=" + "6";
				cursor = db.query("T_DOWNLOADAPPINFO", null, selection, null, null, null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						String thisId = cursor
								.getString(cursor
										.getColumnIndex("packageId"));
						PkgList.add(thisId);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return PkgList;
		}
		
		//清空下载历史记录
		public void deleteAllHistoryApkInfo() {
			// Runs three separate deletes. deleteData catches its own exceptions, so a failure on
			// one status does not stop the others. Rows with any other appStatus, including NULL,
			// are kept.
			deleteData("T_DOWNLOADAPPINFO", "appStatus"
					+ "=4", null);
			deleteData("T_DOWNLOADAPPINFO", "appStatus"
					+ "=6", null);
			deleteData("T_DOWNLOADAPPINFO", "appStatus"
					+ "=5", null);
		}
		
		//取消指定下载任务
		public void deleteDownloadingApkInfo(String id) {
			// Deletes by id only, whatever the status. A null id becomes the text "null" through
			// String.valueOf and matches only rows whose id is that text.
			deleteData("T_DOWNLOADAPPINFO", "id=?",
					new String[] { String.valueOf(id) });
		}
		
		//查询指定APPInfo，不包括下载完成的
		public AppInfoEntity getAllDownAPPinfo(String id) {
			AppInfoEntity item = null;
			Cursor cursor = null;
			try {

				// Filters on appStatus and id together. appStatus is used only in this filter and
				// is not copied onto the returned item. Returns null when nothing matches or an
				// exception is caught.
				String selection = "appStatus" + "!='5' " + " and " + "id" + "=?";
				cursor = db.query("T_DOWNLOADAPPINFO", null, selection,
						new String[] { String.valueOf(id) }, null, null, null);
				if (null != cursor && cursor.moveToFirst()) {
					item = new AppInfoEntity();
					item.setId(cursor.getString(cursor.getColumnIndex("id")));
					item.setName(cursor.getString(cursor.getColumnIndex("name")));
					item.setPackageId(cursor.getString(cursor.getColumnIndex("packageId")));
					item.setTotalBytes(cursor.getString(cursor.getColumnIndex("totalBytes")));
					item.setDownLoadCount(cursor.getString(cursor.getColumnIndex("downLoadCount")));
					item.setdownloadProgress(cursor.getFloat(cursor.getColumnIndex("downloadProgress")));
					item.setDownloadTime(cursor.getString(cursor.getColumnIndex("downloadTime")));
					item.setVersionCode(cursor.getInt(cursor.getColumnIndex("versionCode")));
					item.setVersionName(cursor.getString(cursor.getColumnIndex("version")));
					item.setPackageName(cursor.getString(cursor.getColumnIndex("packageName")));
					item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					item.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
					item.setmApkUrl(cursor.getString(cursor.getColumnIndex("downUrl")));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return item;
		}
		
		//改变下载APP的状态
		public void updateDownloadAppInfo(String id, int status) {
			// Sets only appStatus on the row that matches id; all other columns are left as they
			// were. Nothing reports whether any row matched.
			try {
				ContentValues values = new ContentValues();
				values.put("appStatus", status);
				db.update("T_DOWNLOADAPPINFO", values, "id" + "=?",
						new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		/**
	     *修改数据库中下载状态 
	     */
		public void updateDownloadStatus(String packageName, int status) {
			 // Makes the same status change as updateDownloadAppInfo(String, int), but keyed by
			 // packageName. Every row with that package name is updated, including upgrade rows
			 // written by saveUpgradeApp.
			 try {
				 ContentValues values = new ContentValues();
				 values.put("appStatus", status);
				 db.update("T_DOWNLOADAPPINFO", values, "packageName"
							+ "=?", new String[] { packageName });
			 } catch (Exception e) {
					e.printStackTrace();
	       } 
		}
		
		/**
		 * Writes appStatus and downloadProgress in a single update so both change together. Keyed
		 * by packageName, like updateDownloadStatus.
		 */
		public void updateDownloadAppStatusAndPro(String packageName, int status, float pro) {
			try {
				ContentValues values = new ContentValues();
				values.put("appStatus", status);
				values.put("downloadProgress", pro);
				db.update("T_DOWNLOADAPPINFO", values, "packageName"
							+ "=?", new String[] { packageName });
			} catch (Exception e) {
					e.printStackTrace();
			}
		}
		
		//更新下载进度
		public void updateDownloadProgressAppInfo(String id, float Progress) {
			// Keyed by id, and only downloadProgress changes; appStatus stays as it was.
			try {
				ContentValues values = new ContentValues();
				values.put("downloadProgress", Progress);
				db.update("T_DOWNLOADAPPINFO", values, "id" + "=?",
						new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//更新URL
		public void updateDownloadLoadUrlInfo(String id, String url) {
			// Writes downUrl, the column that getDownloadUrl reads. Upgrade rows keep their URL in
			// appdownurl, which this method does not touch.
			try {
				ContentValues values = new ContentValues();
				values.put("downUrl", url);
				db.update("T_DOWNLOADAPPINFO", values, "id" + "=?",
						new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//获得下载url
		public String getDownloadUrl(String id) {
			// Returns the downUrl of the row with this id, whatever its status. Returns null when
			// no row matches, when the stored value is NULL or when an exception is caught.
			Cursor cursor = null;
			String url = null;
			try {
				String selection = "id" + "=?";
				cursor = db.query("T_DOWNLOADAPPINFO", null, selection,
						new String[] { String.valueOf(id) }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					
					int coldownloadUrl = cursor
							.getColumnIndex("downUrl");
					url = cursor.getString(coldownloadUrl);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return url;
		}
		
		/**
		 * Changes appStatus and downloadTime together for the row with this id. The two-argument
		 * overload leaves downloadTime unchanged.
		 */
		public void updateDownloadAppInfo(String id, int status,
				String updateTime) {
			try {
				ContentValues values = new ContentValues();
				values.put("appStatus", status);
				values.put("downloadTime", updateTime);
				db.update("T_DOWNLOADAPPINFO", values, "id" + "=?",
						new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//增加正在下载的项
		public boolean addDownloadApp(String packageId) {
			// Inserts a row that carries only packageId and leaves every other column to the
			// table's defaults. Returns true only when insert returns a value above 0. A caught
			// exception or any other value gives false.
			try {
				ContentValues values = new ContentValues();
				values.put("packageId", packageId);
				long insertRows = db
						.insert("T_DOWNLOADAPPINFO", null, values);
				if (insertRows > 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		/**
		 * Returns true when at least one row with this packageId was deleted. Returns false when
		 * none matched or an exception was caught.
		 */
		public boolean deleteDownloadAppByPackageId(String packageId) {
			try {
				int rows = db.delete("T_DOWNLOADAPPINFO", "packageId=?",
						new String[] { packageId });
				if (rows != 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		/**
		 * 改变下载APP的状态by packageId
		 */
		public void updateDownloadAppStatusOfPackageId(String packageId,
				int status, String downTime) {
			// A third key for status changes: this one matches packageId, unlike the id and
			// packageName variants above. It also sets downloadTime.
			try {
				ContentValues values = new ContentValues();
				values.put("appStatus", status);
				values.put("downloadTime", downTime);
				
				db.update("T_DOWNLOADAPPINFO", values, "packageId"
						+ "=?", new String[] { packageId });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
		//更新APP大小
		public void updateDownloadAppTotalSizeInfo(String id, String totalSize) {
			// Stores the size string as given into totalBytes, for the row with this id.
			try {
				ContentValues values = new ContentValues();
				values.put("totalBytes", totalSize);
				db.update("T_DOWNLOADAPPINFO", values, "id" + "=?",new String[] { id });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Replaces the stored list for one category. All rows with this CategoryId are deleted
		 * first, then each item is inserted with the category attached. A null categoryId does
		 * nothing. A null list throws from the for-each after the old rows are already gone.
		 * downUrl is not stored in this table.
		 */
		public void saveJinpinAppInfo(ArrayList<AppInfoEntity> list,
				String categoryId) {
			if (null != categoryId) {
				deleteData("T_JINPINAPPINFO", "CategoryId=?",
						new String[] { categoryId });
				for (AppInfoEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("description", item.getDescription());
					values.put("icon", item.getIcon());
					values.put("packageId", item.getPackageId());
					values.put("totalBytes", item.getTotalBytes());
					values.put("downLoadCount", item.getDwnLoadCount());
					values.put("appStatus", item.getAppStatus());
					values.put("downloadProgress",
							item.getdownloadProgress());
					values.put("downloadTime", item.getDownloadTime());
					values.put("versionCode",
							item.getVersionCode());
					values.put("version",
							item.getVersionName());
					values.put("packageName",
							item.getPackageName());
					values.put("CategoryId", categoryId);
					try {
						insertData("T_JINPINAPPINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Returns the category's rows in query order. With a null categoryId it returns an empty
		 * list; no query runs and close() is not called, because the try sits inside the null
		 * check. appStatus is written by saveJinpinAppInfo but not read back here.
		 */
		public ArrayList<AppInfoEntity> getJinpinAPPinfo(String categoryId) {
			ArrayList<AppInfoEntity> resultList = new ArrayList<AppInfoEntity>();
			Cursor cursor = null;
			if (null != categoryId) {
				try {
					cursor = db.query("T_JINPINAPPINFO", null,
							"CategoryId=?", new String[] { categoryId },
							null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						int countT = cursor.getCount();
						for (int i = 0; i < countT; i++) {
							AppInfoEntity item = new AppInfoEntity();
							item.setId(cursor.getString(cursor
									.getColumnIndex("id")));
							item.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							item.setPackageId(cursor.getString(cursor
									.getColumnIndex("packageId")));
							item.setTotalBytes(cursor.getString(cursor
									.getColumnIndex("totalBytes")));
							item.setDownLoadCount(cursor
									.getString(cursor
											.getColumnIndex("downLoadCount")));
							item.setdownloadProgress(cursor
									.getFloat(cursor
											.getColumnIndex("downloadProgress")));
							item.setDownloadTime(cursor
									.getString(cursor
											.getColumnIndex("downloadTime")));
							item.setVersionCode(cursor.getInt(cursor
									.getColumnIndex("versionCode")));
							item.setVersionName(cursor.getString(cursor
									.getColumnIndex("version")));
							item.setPackageName(cursor.getString(cursor
									.getColumnIndex("packageName")));
							item.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
							item.setIcon(cursor.getString(cursor
									.getColumnIndex("icon")));
							resultList.add(item);
							cursor.moveToNext();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					close();
				}
			}
			return resultList;
		}

		/**
		 * As in the list reader, a null categoryId also skips the close() in finally, and
		 * appStatus is not read back.
		 */
		public AppInfoEntity getJinpinAPPinfo(String id, String categoryId) {
			AppInfoEntity item = null;
			Cursor cursor = null;
			if (null != categoryId) {
				try {

					// The query filters by categoryId and id. The loop breaks after the first row,
					// so this returns the first stored row matching both. It returns null when
					// categoryId is null or no row matches.
					cursor = db.query("T_JINPINAPPINFO", null,
							"CategoryId=? and id=?", new String[] { categoryId, String.valueOf(id) },
							null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						int countT = cursor.getCount();
						for (int i = 0; i < countT; i++) {
							item = new AppInfoEntity();
							item.setId(cursor.getString(cursor
									.getColumnIndex("id")));
							item.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							item.setPackageId(cursor.getString(cursor
									.getColumnIndex("packageId")));
							item.setTotalBytes(cursor.getString(cursor
									.getColumnIndex("totalBytes")));
							item.setDownLoadCount(cursor
									.getString(cursor
											.getColumnIndex("downLoadCount")));
							item.setdownloadProgress(cursor
									.getFloat(cursor
											.getColumnIndex("downloadProgress")));
							item.setDownloadTime(cursor
									.getString(cursor
											.getColumnIndex("downloadTime")));
							item.setVersionCode(cursor.getInt(cursor
									.getColumnIndex("versionCode")));
							item.setVersionName(cursor.getString(cursor
									.getColumnIndex("version")));
							item.setPackageName(cursor.getString(cursor
									.getColumnIndex("packageName")));
							item.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
							item.setIcon(cursor.getString(cursor
									.getColumnIndex("icon")));
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					close();
				}
			}
			return item;
		}

		/**
		 * Follows the same replace-by-category flow as saveJinpinAppInfo, but writes to
		 * T_APPWALLINFO. Each row also gets goldCount and adId.
		 */
		public void saveAppWallInfo(ArrayList<AppInfoEntity> list,
				String categoryId) {
			if (null != categoryId) {
				deleteData("T_APPWALLINFO", "CategoryId=?",
						new String[] { categoryId });
				for (AppInfoEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("description", item.getDescription());
					values.put("icon", item.getIcon());
					values.put("packageId", item.getPackageId());
					values.put("totalBytes", item.getTotalBytes());
					values.put("downLoadCount", item.getDwnLoadCount());
					values.put("appStatus", item.getAppStatus());
					values.put("downloadProgress",
							item.getdownloadProgress());
					values.put("downloadTime", item.getDownloadTime());
					values.put("versionCode", item.getVersionCode());
					values.put("version", item.getVersionName());
					values.put("packageName", item.getPackageName());
					values.put("goldCount", item.getGoldCount());
					values.put("adId", item.getAdId());
					values.put("CategoryId", categoryId);
					try {
						insertData("T_APPWALLINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Reads the category's app-wall rows, including goldCount as an int and adId. Each item's
		 * toString is printed to standard output as it is built.
		 */
		public ArrayList<AppInfoEntity> getAPPWallinfo(String categoryId) {
			ArrayList<AppInfoEntity> resultList = new ArrayList<AppInfoEntity>();
			Cursor cursor = null;
			if (null != categoryId) {
				try {
					cursor = db.query("T_APPWALLINFO", null,
							"CategoryId=?", new String[] { categoryId },
							null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						int countT = cursor.getCount();
						for (int i = 0; i < countT; i++) {
							AppInfoEntity item = new AppInfoEntity();
							item.setId(cursor.getString(cursor
									.getColumnIndex("id")));
							item.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							item.setPackageId(cursor.getString(cursor
									.getColumnIndex("packageId")));
							item.setTotalBytes(cursor.getString(cursor
									.getColumnIndex("totalBytes")));
							item.setDownLoadCount(cursor.getString(cursor
									.getColumnIndex("downLoadCount")));
							item.setdownloadProgress(cursor.getFloat(cursor
									.getColumnIndex("downloadProgress")));
							item.setDownloadTime(cursor.getString(cursor
									.getColumnIndex("downloadTime")));
							item.setVersionCode(cursor.getInt(cursor
									.getColumnIndex("versionCode")));
							item.setVersionName(cursor.getString(cursor
									.getColumnIndex("version")));
							item.setPackageName(cursor.getString(cursor
									.getColumnIndex("packageName")));
							item.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
							item.setIcon(cursor.getString(cursor
									.getColumnIndex("icon")));
							item.setGoldCount(cursor.getInt(cursor
									.getColumnIndex("goldCount")));
							item.setAdId(cursor.getString(cursor
									.getColumnIndex("adId")));
							resultList.add(item);
							cursor.moveToNext();
							System.out.println(item.toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					close();
				}
			}
			return resultList;
		}

		/**
		 * The matched item is printed to standard output before the loop breaks.
		 */
		public AppInfoEntity getAPPWallinfo(String id, String categoryId) {
			AppInfoEntity item = null;
			Cursor cursor = null;
			if (null != categoryId) {
				try {
					// The query filters by categoryId and id. The loop breaks after the first row,
					// so this returns the first stored row matching both, including goldCount
					// and adId. It returns null when categoryId is null or no row matches.
					cursor = db.query("T_APPWALLINFO", null,
							"CategoryId=? and id=?", new String[] { categoryId, String.valueOf(id) },
							null, null, null);
					if (null != cursor && cursor.moveToFirst()) {
						int countT = cursor.getCount();
						for (int i = 0; i < countT; i++) {
							item = new AppInfoEntity();
							item.setId(cursor.getString(cursor
									.getColumnIndex("id")));
							item.setName(cursor.getString(cursor
									.getColumnIndex("name")));
							item.setPackageId(cursor.getString(cursor
									.getColumnIndex("packageId")));
							item.setTotalBytes(cursor.getString(cursor
									.getColumnIndex("totalBytes")));
							item.setDownLoadCount(cursor
									.getString(cursor
											.getColumnIndex("downLoadCount")));
							item.setdownloadProgress(cursor
									.getFloat(cursor
											.getColumnIndex("downloadProgress")));
							item.setDownloadTime(cursor
									.getString(cursor
											.getColumnIndex("downloadTime")));
							item.setVersionCode(cursor.getInt(cursor
									.getColumnIndex("versionCode")));
							item.setVersionName(cursor.getString(cursor
									.getColumnIndex("version")));
							item.setPackageName(cursor.getString(cursor
									.getColumnIndex("packageName")));
							item.setDescription(cursor.getString(cursor
									.getColumnIndex("description")));
							item.setIcon(cursor.getString(cursor
									.getColumnIndex("icon")));
							item.setGoldCount(cursor.getInt(cursor
									.getColumnIndex("goldCount")));
							item.setAdId(cursor.getString(cursor
									.getColumnIndex("adId")));
							System.out.println(item.toString());
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (null != cursor) {
						cursor.close();
					}
					close();
				}
			}
			return item;
		}
		

		/**
		 * Empties the whole round-image table, then inserts one row per bean. linkType is written
		 * from getImgType. appInfoOrTopic holds the text that getRoundImginfo later parses as JSON
		 * for link types 1 and 2.
		 */
		public void saveRoundImgInfo(ArrayList<RoundImgBean> list) {
			deleteData("T_ROUNDdIMGINFO", null, null);
			for (RoundImgBean item : list) {
				ContentValues values = new ContentValues();
				values.put("id", item.getId());
				values.put("ImgUrl", item.getImgUrl());
				values.put("link", item.getLink());
				values.put("linkType", item.getImgType());
				values.put("appInfoOrTopic",
						item.getAppInfoOrTopicInfo());
				try {
					insertData("T_ROUNDdIMGINFO", values);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 获得轮播图信息
		public ArrayList<RoundImgBean> getRoundImginfo() {
			ArrayList<RoundImgBean> resultList = new ArrayList<RoundImgBean>();
			Cursor cursor = null;
			try {

				cursor = db.query("T_ROUNDdIMGINFO", null, null, null, null,
						null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						RoundImgBean item = new RoundImgBean();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setImgUrl(cursor.getString(cursor
								.getColumnIndex("ImgUrl")));
						item.setLink(cursor.getString(cursor
								.getColumnIndex("link")));
						item.setImgType(cursor.getInt(cursor
								.getColumnIndex("linkType")));
						item.setAppInfoOrTopicInfo(cursor.getString(cursor
								.getColumnIndex("appInfoOrTopic")));
						// Rebuilds the nested object from the stored text. Link type 1 goes
						// through BestAppParser into an AppInfoEntity, type 2 goes through
						// SpecialAppParser into a SpecialAppBean, and any other type keeps only
						// the raw string. Text that cannot be parsed throws out of the loop into
						// the catch. The result then holds only the rows read before that row.
						if (item.getImgType() == 1) {
							JSONObject jsonObj = new JSONObject(
									item.getAppInfoOrTopicInfo());
							AppInfoEntity appinfoEntity = BestAppParser
									.getEntity(jsonObj);
							item.setAppInfoEntity(appinfoEntity);

						} else if (item.getImgType() == 2) {
							// 专题
							JSONObject jsonObj = new JSONObject(
									item.getAppInfoOrTopicInfo());
							SpecialAppBean specialappBean = SpecialAppParser
									.getEntity(jsonObj);
							item.setSpecialAppBean(specialappBean);
						}
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return resultList;
		}
		
		//保存Tab专题列表
		public void saveTabSpecialInfo(ArrayList<SpecialAppBean> list) {
			// Clears every stored topic, then inserts id, topicImg, name and description for each
			// bean in list order.
			deleteData("T_SPECIALAPKINFO", null, null);
			for (SpecialAppBean item : list) {
				ContentValues values = new ContentValues();
				values.put("id", item.getId());
				values.put("topicImg", item.getTopicImg());
				values.put("name", item.getName());
				values.put("description", item.getDescription());
				try {
					insertData("T_SPECIALAPKINFO", values);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		//获得tab 专题列表
		public ArrayList<SpecialAppBean> getTabSpecialinfo() {
			// Reads back the four columns written by saveTabSpecialInfo into fresh beans. An empty
			// table gives an empty list.
			ArrayList<SpecialAppBean> resultList = new ArrayList<SpecialAppBean>();
			Cursor cursor = null;
			try {

				cursor = db.query("T_SPECIALAPKINFO", null, null, null, null,
						null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						SpecialAppBean item = new SpecialAppBean();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setTopicImg(cursor.getString(cursor
								.getColumnIndex("topicImg")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						item.setDescription(cursor.getString(cursor
								.getColumnIndex("description")));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return resultList;
		}
		
		//保存升级APP
		public void SaveUpgradeApps(ArrayList<AppInfoEntity> list) {

			ArrayList<String> PkgList = new ArrayList<String>();
			// 要升级的
			for (AppInfoEntity item : list) {
				// Each entity is upserted by packageName through saveUpgradeApp. Two entries with
				// the same package name leave one row, holding the later entry's values.
				saveUpgradeApp(item);
			}
		}

		//获得升级APP
		public ArrayList<AppInfoEntity> getUpgradeApps(int apptype) {
			ArrayList<AppInfoEntity> resultList = new ArrayList<AppInfoEntity>();
			Cursor cursor = null;
			try {
				// apptype picks the filter. 0 reads every row of T_DOWNLOADAPPINFO, plain download
				// records included; 1 keeps rows whose appflag is not '1'; 2 keeps rows whose
				// appflag is '1'. Any other value returns null instead of an empty list, after the
				// finally block runs. A row with a NULL appflag matches neither 1 nor 2, only 0.
				if (apptype == 0) {
					// 全部数据
					cursor = db.query("T_DOWNLOADAPPINFO", null, null, null,
							null, null, null);
				} else if (apptype == 1) {
					String selection = "appflag" + "!=" + "'1'";
					cursor = db.query("T_DOWNLOADAPPINFO", null, selection,
							null, null, null, null);
				} else if (apptype == 2) {
					String selection = "appflag" + "=" + "'1'";
					cursor = db.query("T_DOWNLOADAPPINFO", null, selection,
							null, null, null, null);
				} else {
					// 未知类型
					return null;
				}

				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						AppInfoEntity item = new AppInfoEntity();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						item.setPackageId(cursor.getString(cursor
								.getColumnIndex("packageId")));
						item.setTotalBytes(cursor.getString(cursor
								.getColumnIndex("totalBytes")));
						item.setDownLoadCount(cursor.getString(cursor
								.getColumnIndex("downLoadCount")));
						item.setdownloadProgress(cursor.getFloat(cursor
								.getColumnIndex("downloadProgress")));
						item.setDownloadTime(cursor.getString(cursor
								.getColumnIndex("downloadTime")));
						item.setVersionCode(cursor.getInt(cursor
								.getColumnIndex("versionCode")));
						item.setVersionName(cursor.getString(cursor
								.getColumnIndex("version")));
						item.setPackageName(cursor.getString(cursor
								.getColumnIndex("packageName")));
						item.setDescription(cursor.getString(cursor
								.getColumnIndex("description")));
						item.setIcon(cursor.getString(cursor
								.getColumnIndex("icon")));
						item.setAppStatus(cursor.getInt(cursor
								.getColumnIndex("appStatus")));
						item.setFlag(cursor.getInt(cursor
								.getColumnIndex("appflag")));
						item.setSavedFilePath(cursor.getString(cursor
								.getColumnIndex("savedfilepath")));
						// Here the URL comes from appdownurl, not from downUrl as in the download
						// readers.
						item.setmApkUrl(cursor.getString(cursor
								.getColumnIndex("appdownurl")));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}
			return resultList;
		}

		//保存升级APP
		public void saveUpgradeApp(AppInfoEntity item) {
			// Upgrade rows record appflag, savedfilepath and appdownurl but not downLoadCount, and
			// they share T_DOWNLOADAPPINFO with the download records.
			ContentValues values = new ContentValues();
			values.put("id", item.getId());
			values.put("name", item.getName());
			values.put("description", item.getDescription());
			values.put("icon", item.getIcon());
			values.put("packageId", item.getPackageId());
			values.put("totalBytes", item.getTotalBytes());
			values.put("appStatus", item.getAppStatus());
			values.put("downloadProgress",
					item.getdownloadProgress());
			values.put("downloadTime", item.getDownloadTime());
			values.put("versionCode", item.getVersionCode());
			values.put("version", item.getVersionName());
			values.put("packageName", item.getPackageName());
			values.put("appflag", item.getFlag());
			values.put("savedfilepath", item.getSavedFilePath());
			values.put("appdownurl", item.getmApkUrl());

			Cursor cursor = null;
			try {
				cursor = db.query("T_DOWNLOADAPPINFO",
						new String[] { "packageName" },
						"packageName=?",
						new String[] { String.valueOf(item.getPackageName()) }, null,
						null, null);
				// Upsert keyed by packageName, whereas saveDownloadAppInfo keys by id. An existing
				// row with the same package name is overwritten, whatever its id.
				if (cursor == null || cursor.getCount() <= 0) {
					insertData("T_DOWNLOADAPPINFO", values);
				} else {
					updateData("T_DOWNLOADAPPINFO", values,
							"packageName=?",
							new String[] { String.valueOf(item.getPackageName()) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
	
		//清空一个升级app
		public void deleteUpgradeApp(String packagename) {
			// Deletes every row with this packageName from the shared table, download records
			// included. Exceptions here are swallowed without any output.
			try {
				deleteData("T_DOWNLOADAPPINFO", "packageName=?",
						new String[] { String.valueOf(packagename) });

			} catch (Exception e) {
			}
		}
		
		//查询 专题列表
		public ArrayList<CollectionItem> getCollections() {

			ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
			Cursor mCursor = null;
			try {
				// Maps collectionname and collectionid straight into the public Name and Id
				// fields, one item per row.
				mCursor = db.query("T_COLLECTION_INFO", null, null, null, null, null,
						null);

				if (null != mCursor && mCursor.moveToFirst()) {
					int countT = mCursor.getCount();
					for (int i = 0; i < countT; i++) {
						CollectionItem item = new CollectionItem();
						item.Name = mCursor.getString(mCursor
								.getColumnIndex("collectionname"));

						item.Id = mCursor.getString(mCursor
								.getColumnIndex("collectionid"));

						list.add(item);
						mCursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != mCursor) {
					mCursor.close();
				}
				close();
			}
			return list;
		}
		//保存专题列表
		public void saveCollections(ArrayList<CollectionItem> lista) {
			// Wipes T_COLLECTION_INFO and inserts each item's Id and Name. An empty list leaves
			// the table empty.
			deleteData("T_COLLECTION_INFO", null, null);
			for (CollectionItem item : lista) {
				ContentValues value = new ContentValues();

				value.put("collectionid", item.Id);
				value.put("collectionname", item.Name);

				try {
					insertData("T_COLLECTION_INFO", value);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		//添加一个专题
		public void saveCollectionItem(CollectionItem item) {
			ContentValues value = new ContentValues();
			value.put("collectionid", item.Id);
			value.put("collectionname", item.Name);
			Cursor cursor = null;
			try {
				// Upsert keyed by collectionname, not collectionid. Saving an item named A with id
				// 7, when a row named A has id 3, rewrites that row to id 7 instead of adding a
				// new one.
				cursor = db.query("T_COLLECTION_INFO",
						new String[] { "collectionname" },
						"collectionname=?",
						new String[] { String.valueOf(item.Name) }, null, null, null);
				if (cursor == null || cursor.getCount() <= 0) {
					insertData("T_COLLECTION_INFO", value);
				} else {
					updateData("T_COLLECTION_INFO", value,
							"collectionname=?",
							new String[] { String.valueOf(item.Name) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
			}
		}
		
		//保存应用分类列表,包含子列表
		public void saveSoftAppInfo(ArrayList<CategorysEntity> list) {
			
			// A null or empty list returns without touching anything, so the previous categories
			// survive. Otherwise the parent and child tables are both emptied. Each category's
			// children are then inserted before the category row itself, linked by CategoryId to
			// the category's id.
			if(list!=null&&list.size() > 0){
				deleteData("T_SORTAPPINFO", null, null);
				deleteData("T_CHILDSORTAPPINFO", null, null);
				for (CategorysEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("icon", item.getIcon());
					saveChildSoftAppInfo(item.getchildList(), item.getId());
					try {
						insertData("T_SORTAPPINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		}

		//保存子分类
		public void saveChildSoftAppInfo(ArrayList<ChildCategorysEntity> list,
				String categoryId) {
			// Inserts one child row per entry and tags each with the parent's categoryId. A null
			// or empty list inserts nothing. Nothing is deleted here, because clearing is left to
			// saveSoftAppInfo.
			if(list!=null&&list.size() > 0){
				for (ChildCategorysEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("CategoryId", categoryId);
					try {
						insertData("T_CHILDSORTAPPINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}
		}

		//获得分类列表
		public ArrayList<CategorysEntity> getSoftAPPinfo() {
			ArrayList<CategorysEntity> resultList = new ArrayList<CategorysEntity>();
			Cursor cursor = null;
			try {

				cursor = db.query("T_SORTAPPINFO", null, null, null, null, null,
						null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						CategorysEntity item = new CategorysEntity();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						item.setIcon(cursor.getString(cursor
								.getColumnIndex("icon")));
						// Each category triggers its own child query through getChildSoftAPPinfo,
						// so three categories cost four queries in all.
						item.setchildList(getChildSoftAPPinfo(item.getId()));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}

			return resultList;
		}

		//获得子分类列表
		public ArrayList<ChildCategorysEntity> getChildSoftAPPinfo(
				String categoryId) {
			ArrayList<ChildCategorysEntity> resultList = new ArrayList<ChildCategorysEntity>();
			Cursor cursor = null;
			try {

				// A null categoryId is bound as the text "null" by String.valueOf, so it finds
				// only children stored under that text.
				cursor = db.query("T_CHILDSORTAPPINFO", null,
						"CategoryId=?", new String[] { String.valueOf(categoryId) },
						null, null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						ChildCategorysEntity item = new ChildCategorysEntity();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}

			return resultList;
		}

		//保存游戏分类列表
		public void saveGameAppInfo(ArrayList<CategorysEntity> list) {
			// Applies the same replace flow as saveSoftAppInfo to T_GAMEAPPINFO and
			// T_CHILDGAMEAPPINFO. A null or empty list keeps the old game categories.
			if(list!=null&&list.size() > 0){
				deleteData("T_GAMEAPPINFO", null, null);
				deleteData("T_CHILDGAMEAPPINFO", null, null);
				for (CategorysEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("icon", item.getIcon());

					saveChildGameAppInfo(item.getchildList(), item.getId());

					try {
						insertData("T_GAMEAPPINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}

		}

		//保存游戏子分类列表
		public void saveChildGameAppInfo(ArrayList<ChildCategorysEntity> list,
				String categoryId) {
			// Inserts the child rows for one game category, linked by CategoryId. No clearing
			// happens here.
			if(list!=null&&list.size() > 0){
				for (ChildCategorysEntity item : list) {
					ContentValues values = new ContentValues();
					values.put("id", item.getId());
					values.put("name", item.getName());
					values.put("CategoryId", categoryId);
					try {
						insertData("T_CHILDGAMEAPPINFO", values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}	
			}

		}

		//获得游戏分类列表
		public ArrayList<CategorysEntity> getGameAPPinfo() {
			ArrayList<CategorysEntity> resultList = new ArrayList<CategorysEntity>();
			Cursor cursor = null;
			try {

				cursor = db.query("T_GAMEAPPINFO", null, null, null, null, null,
						null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						CategorysEntity item = new CategorysEntity();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						item.setIcon(cursor.getString(cursor
								.getColumnIndex("icon")));

						// Attaches the game children with one extra query per category, as
						// getSoftAPPinfo does for app categories.
						item.setchildList(getChildGameAPPinfo(item.getId()));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}

			return resultList;
		}
		
		//获得游戏子分类列表
		public ArrayList<ChildCategorysEntity> getChildGameAPPinfo(
				String categoryId) {
			ArrayList<ChildCategorysEntity> resultList = new ArrayList<ChildCategorysEntity>();
			Cursor cursor = null;
			try {

				// Returns the children stored under this CategoryId in query order. Returns an
				// empty list when none match or an exception is caught.
				cursor = db.query("T_CHILDGAMEAPPINFO", null,
						"CategoryId=?", new String[] { String.valueOf(categoryId) },
						null, null, null);
				if (null != cursor && cursor.moveToFirst()) {
					int countT = cursor.getCount();
					for (int i = 0; i < countT; i++) {
						ChildCategorysEntity item = new ChildCategorysEntity();
						item.setId(cursor.getString(cursor
								.getColumnIndex("id")));
						item.setName(cursor.getString(cursor
								.getColumnIndex("name")));
						resultList.add(item);
						cursor.moveToNext();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != cursor) {
					cursor.close();
				}
				close();
			}

			return resultList;
		}
		
}
