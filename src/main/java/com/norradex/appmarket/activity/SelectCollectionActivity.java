/*
 * Shows the logged-in user's collections as a list of names and returns the one tapped.
 * setContentView in onCreate runs BaseActivity's findView, setListener and initData, so the
 * request is queued during onCreate. onResult or onError then hides the loading view and either
 * fills the list or shows a toast. A tap puts the chosen item's name and id into the result and
 * finishes the screen.
 */
package com.norradex.appmarket.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.jh.common.login.ILoginService;
import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.CollectionItem;
import com.norradex.appmarket.entity.CollectionParseData;
import com.norradex.appmarket.parser.CollectionParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;

import java.util.ArrayList;

/**
 * 选择收藏夹：列出登录用户的收藏夹，点选的收藏夹以结果码0和collectName、collectId带回给调用者
 */
public class SelectCollectionActivity extends BaseActivity implements TaskEntity.OnResultListener,
		AdapterView.OnItemClickListener {

	/**
	 * Request code passed to startActivityForResult; callers compare it in onActivityResult.
	 */
	public static final int REQUEST_CODE = 200;

	private ListView mListView;
	private View mLoadingView;
	/**
	 * Replaced by the server's list on success; list view positions index into it, so it must stay
	 * in the adapter's order.
	 */
	private ArrayList<CollectionItem> mCollections = new ArrayList<CollectionItem>();

	public static void startSelectCollectionActivity(Activity activity) {
		activity.startActivityForResult(new Intent(activity, SelectCollectionActivity.class), REQUEST_CODE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which adds the content; Android rejects window features
		// requested after that.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_collection);
	}

	@Override
	protected void findView() {
		((TextView) findViewById(R.id.id_title_name)).setText(R.string.select_collection_title);
		findViewById(R.id.id_title_back_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (ListView) findViewById(R.id.listView);
		mLoadingView = findViewById(R.id.fullscreen_loading);
	}

	@Override
	protected void setListener() {
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		// Queued at the head so it runs before tasks already waiting; CollectionParser turns the
		// reply into CollectionParseData.
		HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.COLLECT_CATEGORYS_URL,
				JsonFactory.getCollectionListUrlParam(ILoginService.getIntance().getLoginUserId()), 0,
				new CollectionParser(), this);
	}

	@Override
	protected void hideDevelopmentVersion() {
	}

	@Override
	public void onResult(Object result) {
		// The reply can arrive after the screen has closed, and its views are then left alone.
		if (isFinishing()) {
			return;
		}
		mLoadingView.setVisibility(View.GONE);
		CollectionParseData data = (CollectionParseData) ((TaskEntity) result).outObject;
		// Code 0 means success. Any other code shows the server's message, and a null parse result
		// does nothing beyond hiding the loading view.
		if (data != null && data.code == 0) {
			mCollections = data.data;
			ArrayList<String> names = new ArrayList<String>();
			for (CollectionItem item : mCollections) {
				names.add(item.Name);
			}
			mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		} else if (data != null) {
			JhUtils.showToastTips(getApplicationContext(), data.message, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onError(Object result) {
		if (!isFinishing()) {
			mLoadingView.setVisibility(View.GONE);
			JhUtils.showToastTips(getApplicationContext(), R.string.networkNotAvailable);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CollectionItem item = mCollections.get(position);
		Intent data = new Intent();
		data.putExtra("collectName", item.Name);
		data.putExtra("collectId", item.Id);
		// 0 equals Activity.RESULT_CANCELED, the code a back press also returns (with no data), so
		// only the extras tell a pick apart.
		setResult(0, data);
		finish();
	}
}
