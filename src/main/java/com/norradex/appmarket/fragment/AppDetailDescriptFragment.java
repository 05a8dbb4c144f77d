/*
 * Shows one app's description page. On each start it reads the app and package ids from the
 * arguments and queues a detail request. The parsed AppDetailEntity fills the category, update
 * time, version, developer and description text and builds the screenshot area. Its share URL is
 * then passed to the registered IShareDataCallback. findView must have bound the views before a
 * result or error arrives, because setDescriptView writes to them directly.
 */
package com.norradex.appmarket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.prinoria.sdk.common.imagecache.ImageFetcher;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.AppDetailDescriptGalleryAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppDetailEntity;
import com.norradex.appmarket.parser.AppDetailParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.FailLoadingView;
import com.norradex.appmarket.widget.LoadingView;

import java.util.ArrayList;

public class AppDetailDescriptFragment extends BaseFragment implements TaskEntity.OnResultListener
{
    private String mAppId = null;
    private String mPackageId = null;
    
    private LoadingView mLoadingView = null;
    private FailLoadingView mFailLoadingView = null;
    // Description layout
    private TextView mTextViewType = null;
    private TextView mTextViewUpdate = null;
    private TextView mTextViewVersion = null;
    private TextView mTextViewFrom = null;
    private TextView mTextViewContent = null;
    private ImageView mAppDetailGallery2 = null;
    private LinearLayout mAppDetailGallery = null;
    private AppDetailDescriptGalleryAdapter mAppDetailDescriptGalleryAdapter = null;

    /**
     * Receives the share URL from each detail result.
     */
    public interface IShareDataCallback{
        void onShareDataCallback(String url);
    }
    private IShareDataCallback mIShareDataCallback = null;
    
    public void setIShareDataCallback(IShareDataCallback callback){
        mIShareDataCallback = callback;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_view_appdetail_descript, container, false);
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        setData();
        getDataFromNet();
    }
    
    private void setData()
    {
        Bundle bundle = getArguments();
        mAppId = bundle.getString("appId");
        mPackageId = bundle.getString("packageId");
    }
    
    /**
     * onStart re-reads the app id from the arguments, so a value set here is replaced on the next
     * start.
     */
    public void setData(String appId)
    {
        mAppId = appId;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void findView()
    {
        // find descript view
        mTextViewType = (TextView)getActivity().findViewById(R.id.id_view_appdetail_descript_type);
        getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Selecting these text views is what lets marquee ellipsizing scroll them, when their
        // layout uses it.
        mTextViewType.setSelected(true);
        mTextViewUpdate = (TextView)getActivity().findViewById(R.id.id_view_appdetail_descript_update_time);
        mTextViewUpdate.setSelected(true);
        mTextViewVersion = (TextView)getActivity().findViewById(R.id.id_view_appdetail_descript_version);
        mTextViewVersion.setSelected(true);
        mTextViewFrom = (TextView)getActivity().findViewById(R.id.id_view_appdetail_descript_from);
        mTextViewFrom.setSelected(true);
        mTextViewContent = (TextView)getActivity().findViewById(R.id.id_view_appdetail_descript_update_content);
        mAppDetailGallery = (LinearLayout)getActivity().findViewById(R.id.id_view_appdetail_descript_gallery);
        mAppDetailGallery2 = (ImageView)getActivity().findViewById(R.id.id_view_appdetail_descript_gallery2);
        mAppDetailDescriptGalleryAdapter = new AppDetailDescriptGalleryAdapter(getActivity());
        mLoadingView = (LoadingView)getActivity().findViewById(R.id.fullscreen_loading);
        mFailLoadingView = (FailLoadingView)getActivity().findViewById(R.id.fullscreen_failloading);
        mFailLoadingView.setVisibility(View.GONE);
    }
    
    /**
     * The caller passes a non-empty list. One image fills the large single view. Several images
     * replace the thumbnails the row held.
     */
    private void initGallery(ArrayList<String> images)
    {
        int len = images.size();
        // A single screenshot goes into the large view and the thumbnail row is hidden.
        if(len == 1){
            setImageViewScale(getActivity(),mAppDetailGallery2);
            ImageFetcher.getInstance(getActivity()).loadImage(images.get(0), mAppDetailGallery2);
            mAppDetailGallery.setVisibility(View.GONE);
        }
        else{
            // Old thumbnails are removed first, so a repeated result does not stack a second set.
            mAppDetailGallery.removeAllViews();
            for (int i = 0; i < len; i++)
            {
                ImageView rmTypeView = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each thumbnail gets a 10-pixel left margin and is centred in the row.
                params.setMargins(10, 0, 0, 0);
                params.gravity = Gravity.CENTER;
                rmTypeView.setLayoutParams(params);
                // Runs after setLayoutParams because a newly created ImageView has no layout
                // params, and setImageViewScale resizes the existing ones.
                setImageViewScale(getActivity(),rmTypeView);
                ImageFetcher.getInstance(getActivity()).loadImage(images.get(i), rmTypeView);
                mAppDetailGallery.addView(rmTypeView);
            }   
            mAppDetailGallery2.setVisibility(View.GONE);
        }
    }
    
    /**
     * 设置截图的放大比例
     * 
     * @param context
     * @param imView
     */
    @SuppressWarnings("deprecation")
    public void setImageViewScale(Activity context, View imView){
        ViewGroup.LayoutParams layoutParams = imView.getLayoutParams();
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        int width  = screenWidth * 2 /5 ;
        layoutParams.height = width*5/3;
        layoutParams.width = width;
        imView.setLayoutParams(layoutParams);
    }
    
    private void setDescriptView(AppDetailEntity entity){
        if(entity != null){
            String category = entity.mCategoryName;
            // A null category or the literal text "null" is shown as empty.
            if(category == null || category.equals("null")) category = "";
            mTextViewType.setText(category);
            mTextViewUpdate.setText(JhUtils.gettime2(entity.mModifyOn));
            mTextViewVersion.setText(entity.mPublicVesion);
            mTextViewFrom.setText(entity.mDeveloper);
            // The description is parsed as HTML inside a paragraph and prefixed with two
            // full-width spaces as an indent. Joining it to a String converts it with toString, so
            // any HTML styling is lost and only the text remains.
            mTextViewContent.setText("　　" + Html.fromHtml("<p>" +entity.mDescription+ "</p>"));
            if(entity.mImages != null && entity.mImages.size() > 0){
                mAppDetailDescriptGalleryAdapter.setData(entity.mImages);
                mAppDetailDescriptGalleryAdapter.notifyDataSetChanged();
                initGallery(entity.mImages);
            }
            else{
                // With no screenshots, the large view is still sized and the thumbnail row is
                // hidden.
                setImageViewScale(getActivity(),mAppDetailGallery2);
                mAppDetailGallery.setVisibility(View.GONE);
            }
            // A non-null entity hides both the loading and failure views; a null entity shows the
            // failure view instead.
            mLoadingView.setVisibility(View.GONE);
            mFailLoadingView.setVisibility(View.GONE);
        }
        else{
            mLoadingView.setVisibility(View.GONE);
            mFailLoadingView.setVisibility(View.VISIBLE);
        }
    }
    
    private void getDataFromNet()
    {
        try
        {
            HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.APP_DETAIL_URL, JsonFactory.getAppDetailParam(mAppId, mPackageId), 0, new AppDetailParser(), this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onError(Object result)
    {
        // Any error is shown as the full-screen failure view.
        if(getActivity() != null) setDescriptView(null);
    }
    
    @Override
    public void onResult(Object result)
    {
        if(getActivity() != null){
            try
            {
                TaskEntity taskEntity = (TaskEntity) result;
                AppDetailEntity entity = (AppDetailEntity) taskEntity.outObject;
                // With a null entity, the failure view is shown and reading mShareUrl throws. The
                // empty catch absorbs that exception, so the share callback is not called.
                setDescriptView(entity);
                if(mIShareDataCallback != null) mIShareDataCallback.onShareDataCallback(entity.mShareUrl);
            }
            catch (Exception e)
            {
                
            }
        }
    }
}
