/*
 * Shows the app list for one child category passed in the intent. The category sets the title. Its
 * id becomes the CategoryId post parameter of a BestFragment that loads from the category URL. The
 * header back icon closes the screen, and the search icon opens SearchActivity.
 */
package com.norradex.appmarket.activity.appdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.search.SearchActivity;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.ChildCategorysEntity;
import com.norradex.appmarket.fragment.BestFragment;

import java.util.HashMap;

public class SortAppListActivity extends FragmentActivity{
	private BestFragment dataFragment;
	private ChildCategorysEntity entity;
	private TextView titleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sort_applist_layout);
		getWindow().setWindowAnimations(R.style.ActivityAnimation);
		findView();
		initData();
		// The fragment is added only on first creation. After recreation the fragment manager
		// restores it, and adding it again would duplicate it.
		if(savedInstanceState == null){
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, dataFragment).commit();
		}
	}
	
	private void findView(){
		titleName = (TextView) findViewById(R.id.id_title_name);
		findViewById(R.id.id_title_back_image).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SortAppListActivity.this.finish();
			}
		});
		findViewById(R.id.search_icon).setVisibility(View.VISIBLE);
		findViewById(R.id.search_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SortAppListActivity.this,SearchActivity.class));
			}
		});
	}
	
	private void initData() {
		entity = (ChildCategorysEntity)getIntent().getSerializableExtra("ChildCategorysEntity");
		// Without a category in the intent, dataFragment stays null.
		if(entity != null){
			String requestUrl = BasicConfig.APP_CATEGORYS_URL;
			titleName.setText(entity.getName());
			HashMap<String,String> postParamsMap = new HashMap<String, String>();
			postParamsMap.put("CategoryId", entity.getId());
			// The category id is also passed as the fragment's last argument besides the post
			// parameters.
			dataFragment = BestFragment.newInstance(requestUrl, null, false, postParamsMap,entity.getId());
			
		}
	}
	
}
