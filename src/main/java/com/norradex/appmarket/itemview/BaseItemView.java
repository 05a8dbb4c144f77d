/*
 * Abstract base for list item views, built as a LinearLayout. Both constructors store the context
 * and a LayoutInflater. The two-argument one also keeps the download click listener. Each then
 * calls the subclass's initView, so a subclass builds its views there and fills them in applyData.
 * The two setImage helpers show a default picture first. Only when JhUtils.isImageVisiable allows
 * it do they ask the application-wide ImageFetcher to load the real image into the same ImageView.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.prinoria.sdk.common.imagecache.ImageWorker;
import com.norradex.appmarket.utils.JhUtils;

/**
 * 所有ItemView类的基类，用于初始化上下文变量、工具类等基础数据,并抛出applyData通过对象赋值UI数据接口
 */
public abstract class BaseItemView extends LinearLayout {
	protected Context mContext;
	protected LayoutInflater mInflater; // 布局填充器
	/**
	 * Null when the one-argument constructor is used.
	 */
	protected OnClickListener downLayoutListener; // 下载应用监听对象
	
	
	/**
	 * 初始化上下文对象，布局填充器，XML数据填充到继承容器控件中
	 */
	public BaseItemView(Context context) {
		super(context);
		this.mContext=context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// initView runs before any subclass constructor body or field initializer, so subclasses
		// must not rely on their own initialized fields inside it.
		initView();
	}

	/**
	 * 初始化上下文对象，布局填充器，下载应用监听对象，XML数据填充到继承容器控件中
	 * @param context
	 * @param downLayoutListener
	 */
	public BaseItemView(Context context,OnClickListener downLayoutListener){
		super(context);
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Assigned before initView so subclasses can pass the listener on while building their
		// views.
		this.downLayoutListener = downLayoutListener;
		initView();
	}

	
	/**
	 * 将给定字符串设置到文本框中，如果其中一个为空则不执行
	 * @param content 每项文本内容
	 * @param txtView  每项文本框控件
	 */
	protected void setTextView(String content, TextView txtView) {
		// A null content leaves the previous text in place instead of clearing it.
		if (content != null && txtView != null) {
			txtView.setText(content);
		}
	}
	
	/**
	 * 使用ImageFetcher从服务器，缓存中读取图片，并设置ImageView的ScaleType（ImageView.ScaleType.FIT_XY）
	 */
	public void setImage(final ImageView imageView, String url,
			final int defautPicId) {
		if (imageView != null) {
			// Passing -1 skips the placeholder, so the view keeps whatever image it had until the
			// load finishes.
			if (defautPicId != -1) {
				imageView.setImageResource(defautPicId);
			}
			// When images are turned off, only the default picture remains and no fetch is made.
			if (JhUtils.isImageVisiable(mContext)) {
				ImageFetcher fetcher = ImageFetcher.getInstance(mContext
						.getApplicationContext());
				fetcher.loadImage(
						url,
						imageView,
						new ImageWorker.SimpleProcessCallback() {
							@Override
							public void onMemoryOver(
									BitmapDrawable bitmapDrawable) {
								super.onMemoryOver(bitmapDrawable);
								// Both the memory-cache hit and the finished task switch to
								// FIT_XY, so the loaded picture fills the view whichever way it
								// arrives.
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							}

							@Override
							public void onTaskOver(Drawable drawable) {
								super.onTaskOver(drawable);
								imageView.setScaleType(ImageView.ScaleType.FIT_XY);
							}
						});

			}
		}
	}
	
	/**
	 * 使用ImageFetcher从服务器，缓存中读取图片
	 */
	public void setImage(final ImageView imageView, String url,
			final Drawable defautPic) {
		// Unlike the resource-id variant, this one takes a Drawable placeholder and leaves the
		// scale type unchanged.
		if (imageView != null) {
			if (defautPic != null) {
				imageView.setImageDrawable(defautPic);
			}
			if (JhUtils.isImageVisiable(mContext)) {
				ImageFetcher fetcher = ImageFetcher.getInstance(mContext
						.getApplicationContext());
				fetcher.loadImage(
						url,
						imageView,
						new ImageWorker.SimpleProcessCallback() {

						});

			}
		}
	}

	/**
	 * 初始化各ItemView界面
	 */
	abstract protected void initView();
	
	/**
	 * 通过各ItemView填充数据对象接口方法
	 */
	abstract public void applyData(Object entity);

}
