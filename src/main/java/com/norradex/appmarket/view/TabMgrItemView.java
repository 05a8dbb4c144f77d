/*
 * A vertical list-row widget that inflates a row layout holding a left icon, a right icon, a
 * title, a description and a tips label, then exposes setters that write icons, text, sizes and
 * colors straight into those child views. Only the two-argument constructor inflates the layout
 * and looks up the children. With the one-argument constructor the child fields stay null and
 * every setter does nothing, which is why each one checks for null. The tips label starts hidden
 * and appears only after showTips(true).
 */
package com.norradex.appmarket.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norradex.appmarket.R;

public class TabMgrItemView extends LinearLayout {

	public static final int ITEM_LEFT_ICON = 0;

	public static final int ITEM_RIGHT_ICON = 1;

	public static final int ITEM_TITLE = 2;

	public static final int ITEM_DESCRIPTION = 3;
	
	public static final int ITEM_TIPS = 4; 
	
	/**
	 * Child views are found by id in initView and stay null until it runs.
	 */
	ImageView leftImage;
	
	ImageView rightImage;

	TextView title;
	
	TextView description;
	
	TextView tips;
	
	private LayoutInflater mInflater;


	private onItemViewClickListener mListener;
	
	
	public TabMgrItemView(Context context) {
		super(context);
	}

	public TabMgrItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		setOrientation(LinearLayout.VERTICAL);
		mInflater = LayoutInflater.from(context);
		initView();
	}

	private void initView() {
		if(mInflater != null){
			// The layout is inflated with a null parent, so its root's own layout parameters are
			// not applied; the addView call below sets MATCH_PARENT for both dimensions instead.
			LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.tab_mgr_item, null);
			setClickable(true);
			this.addView(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// These lookups search this view's descendants, so they succeed only after the
			// inflated row was added above.
			leftImage = (ImageView)findViewById(R.id.left_icon);
			rightImage = (ImageView)findViewById(R.id.right_icon);
			title = (TextView)findViewById(R.id.name);
			description = (TextView)findViewById(R.id.description);
			tips = (TextView)findViewById(R.id.tips);
			// Tips start collapsed until a caller shows them.
			showTips(false);
		}
	}

	public void setOnItemViewClickListener(onItemViewClickListener l){
		mListener = l;
	}

	public void setTips(String text){
		if(tips != null){
			tips.setText(text);
		}
	}
	
	public void showTips(boolean show){
		if(tips != null){
			// GONE rather than INVISIBLE, so a hidden tips label takes no space in the row.
			int i = (show) ? VISIBLE : GONE;
			tips.setVisibility(i);
		}
	}
	
	public interface onItemViewClickListener {
		 void onClick(TabMgrItemView view, int position);
	}
	/**
	 * 设置左边的图标资源，传入Bitmap
	 */
  public void setLeftImage(Bitmap bm){
	  if(leftImage != null){
		  leftImage.setImageBitmap(bm);
	  } 
  }
  
  /**
   * 设置右边的图标资源，传入Bitmap
   */
  public void setRightImage(Bitmap bm){
	  if(rightImage != null){
		  rightImage.setImageBitmap(bm);
	  } 
  }
  
  /**
   * 设置左边的图标资源，传入资源Id
   */
  public void setLeftImage(int resID){
	 if(leftImage != null){
		 leftImage.setImageResource(resID);
	 } 
  }
  
  /**
   * 设置右边的图标资源，传入资源Id
   */
  public void setRightImage(int resID){
	 if(rightImage != null){
		 rightImage.setImageResource(resID);
	 }
  }
  
  /**
   * 设置每个图标的标题
   */
  public void setTitle(String text){
	  if(title != null){
		  title.setText(text);
	  }
  }
  
  /**
   * 设置每个图标的描述
   */
  public void setDescription(String text){
	  if(description != null){
		  description.setText(text);
	  }
  }
  
  /**
   * 设置xml中对应标题、描述和提示的字体大小
   */
  public void setFontSize(float size_title,float size_desc,float size_tips){
	  if(title != null){
		  // TextView.setTextSize(float) takes scaled pixels, so these sizes follow the user's font
		  // scale.
		  title.setTextSize(size_title);
	  }
	  if(description != null){
		  description.setTextSize(size_desc);
	  }
	  if(tips != null){
		  tips.setTextSize(size_tips);
	  }
  }
  
  /**
   * 设置xml中对应标题、描述和提示的字体颜色
   */
  public void setFontColor(int title,int description,int colorTips){
	  if(this.title != null){
		  this.title.setTextColor(title);
	  }
	  if(this.description != null){
		  this.description.setTextColor(description);
	  }
	  
	  if(tips != null){
		  tips.setTextColor(colorTips);
	  }
  }
  
}
