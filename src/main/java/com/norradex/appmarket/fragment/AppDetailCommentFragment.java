/*
 * Shows one app's comment list under a header that switches between a not-installed row, a
 * tap-to-comment row and a text box for writing a comment. Pages of 10 comments are requested at
 * the offset in mIndexOfComment and appended to mData. Both the list request and the comment post
 * report back to onResult or onError, which tell them apart by whether the task's baseUrl contains
 * APP_COMMENT_URL. A successful post clears the list and reloads from the first page. The header
 * and list are built in findView, and setHeaderStatus and the result handlers assume those views
 * already exist.
 */
package com.norradex.appmarket.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoria.sdk.common.http.HttpUtil;
import com.prinoria.sdk.common.http.TaskEntity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.norradex.appmarket.R;
import com.norradex.appmarket.adpter.AppDetailCommentAdapter;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.entity.AppCommentComment;
import com.norradex.appmarket.entity.AppDetailCommentEntity;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.parser.AppDetailCommentParser;
import com.norradex.appmarket.parser.AppDetailCommentUpParser;
import com.norradex.appmarket.utils.JhUtils;
import com.norradex.appmarket.utils.JsonFactory;
import com.norradex.appmarket.widget.FailLoadingView;
import com.norradex.appmarket.widget.LoadingView;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshBase;
import com.norradex.appmarket.widget.pulltorefresh.PullToRefreshListView;
import com.jinher.gold.dto.ReturnInfoDTO;

import java.util.ArrayList;

public class AppDetailCommentFragment extends BaseFragment implements TaskEntity.OnResultListener, View.OnClickListener
{
    /**
     * Request code for the login screen started when a user who is not logged in taps the
     * tap-to-comment row.
     */
    private final int REQUEST_CODE_LOGIN = 10005;
    private String mAppId = null;
    private LoadingView mLoadingView = null;
    private FailLoadingView mFailLoadingView = null;
    private PullToRefreshListView mPullToRefreshListView = null;
    private AppDetailCommentAdapter mAppDetailCommentAdapter = null;
    /**
     * Every page loaded so far, in arrival order; the adapter is always handed this whole list,
     * not a single page.
     */
    private ArrayList<AppCommentComment> mData = new ArrayList<AppCommentComment>();
    /**
     * Filled with the user name, text, device model and submit time on each valid post; it is not
     * read anywhere in this class.
     */
    private AppCommentComment mAppCommentComment = new AppCommentComment();
    private View mHeader = null;
    private RelativeLayout mLayoutNotInstall = null;
    private RelativeLayout mLayoutInstallTips = null;
    private RelativeLayout mLayoutFeedback = null;
    private TextView mTextViewFeedback = null;
    private EditText mLayoutFeedbackContent = null;
    private TextView mTextViewTips = null;
    private AppInfoEntity mAppInfoEntity = null;
    /**
     * Read only in findView, so a listener set after findView has run changes neither the header
     * state nor mAppInfoEntity.
     */
    private ICommentFragmentCallback mCallback = null;
    /**
     * Offset of the next page to request. It grows by 10 each time a fetch is queued, steps back by
     * 10 when a list fetch fails, and goes back to 0 after a successful post.
     */
    private int mIndexOfComment = 0;
    /**
     * Set when a pull refresh queues a request and cleared in both list branches of onResult and
     * onError, so repeated pulls do not queue extra pages while one is pending.
     */
    private boolean isPullRefreshWorking = false;
    
    public interface ICommentFragmentCallback
    {
        public int getAppStatus();
        public AppInfoEntity getAppInfoEntity();
    }
    
    public void registerCommentListener(ICommentFragmentCallback listener){
        mCallback = listener;
    }
    
    public void unRegisterCommentListener(){
        mCallback = null;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_view_appdetail_comment, container, false);
        return view;
    }
    
    private void setData()
    {
        // Re-read on every onStart, so the arguments must carry "appId" each time the fragment
        // starts.
        mAppId = getArguments().getString("appId");
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Each start queues the page at the current offset, so a second start requests the next 10
        // comments rather than the first page again.
        setData();
        getDataFromNet();
    }
    
    @Override
    protected void findView()
    {
        mAppDetailCommentAdapter = new AppDetailCommentAdapter(getActivity());
        mHeader = initCommentHeader();
        // The views are looked up through the activity rather than this fragment's own view, so
        // these ids must already be in the activity's view hierarchy.
        mPullToRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.id_activity_appdetail_comemnt_pull_refresh_list);
        ListView listview = mPullToRefreshListView.getRefreshableView();
        // The header is added before the adapter is set, which older Android versions require for
        // addHeaderView to work.
        listview.addHeaderView(mHeader);
        listview.setAdapter(mAppDetailCommentAdapter);
        mLoadingView = (LoadingView) getActivity().findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_loading);
        mFailLoadingView = (FailLoadingView) getActivity().findViewById(R.id.id_activity_appdetail_comemnt_fullscreen_failloading);
        mFailLoadingView.setVisibility(View.GONE);
        // The header state is only applied here, so the app status is sampled once and is not
        // refreshed later.
        if(mCallback != null){
            setHeaderStatus(mCallback.getAppStatus());
            mAppInfoEntity = mCallback.getAppInfoEntity();
        }
        mTextViewTips = (TextView)mHeader.findViewById(R.id.id_view_appdetail_comment_header_feedback_content_tips);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull does not reload from the top: it fetches the next 10 comments at the
                // current offset, and onResult appends them to the list.
                if(!isPullRefreshWorking){
                    getDataFromNet();
                    isPullRefreshWorking = true;
                }
            }
        });
    }
    
    private View initCommentHeader()
    {
        View headerView = null;
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerView = mLayoutInflater.inflate(R.layout.layout_view_appdetail_comment_header, null);
        // The header is inflated without a parent, so its XML root layout params are dropped;
        // ListView children need AbsListView.LayoutParams, which are set here.
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mLayoutNotInstall = (RelativeLayout) headerView.findViewById(R.id.id_view_appdetail_comment_header_notinstall);
        mLayoutInstallTips = (RelativeLayout) headerView.findViewById(R.id.id_view_appdetail_comment_header_feedback_layout);
        mLayoutInstallTips.setOnClickListener(this);
        mLayoutFeedback = (RelativeLayout) headerView.findViewById(R.id.id_view_appdetail_comment_header_feedback);
        mTextViewFeedback = (TextView) headerView.findViewById(R.id.id_view_appdetail_comment_header_feedback_commit);
        mTextViewFeedback.setOnClickListener(this);
        mLayoutFeedbackContent = (EditText) headerView.findViewById(R.id.id_view_appdetail_comment_header_feedback_content);
        mLayoutFeedbackContent.addTextChangedListener(new TextWatcher(){
            
            @Override
            public void afterTextChanged(Editable s)
            {
                String content = s.toString();
                
                // Text over 500 characters is cut back to 500. Because setText fires this watcher
                // again with exactly 500 characters, the else branch then runs and sets the tips
                // to 0 remaining.
                if(content.length() > 500){
                    mLayoutFeedbackContent.setText(content.subSequence(0, 500));
                    // Moves the cursor to the end of the truncated text.
                    mLayoutFeedbackContent.setSelection(mLayoutFeedbackContent.getText().toString().length());
                    Toast.makeText(AppDetailCommentFragment.this.getActivity(), "输入字数已满", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Shows how many characters are still allowed, for example 120 typed leaves
                    // 500 - 120 = 380.
                    String tips = String.format(AppDetailCommentFragment.this.getActivity().getString(R.string.app_detail_comment_commit_tips), 500 - mLayoutFeedbackContent.getText().toString().length());
                    mTextViewTips.setText(tips);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after)
            {
                
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count)
            {
                
            }
        });
        return headerView;
    }
    
    private void getDataFromNet()
    {
        try
        {
            // The offset only advances once queuing succeeds; for example, the first call asks for
            // offset 0 with count 10 and leaves the offset at 10.
            HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.APP_COMMENT_URL, JsonFactory.getAppDetailCommentParam(mAppId, mIndexOfComment, 10), 0, new AppDetailCommentParser(), this);
            mIndexOfComment += 10;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /***
     *  评论
     */
    private void postCommentDataFromNet()
    {
        
        try
        {
            // A non-clickable button marks a post in progress. It is made clickable again in
            // onError, in the post branch of onResult and when the text is refused.
            if(!mTextViewFeedback.isClickable() && getActivity() != null)
                JhUtils.showToastTips(getActivity(), "评论正在提交，请稍等", Toast.LENGTH_SHORT);
            mTextViewFeedback.setClickable(false);
            String commentContent = mLayoutFeedbackContent.getText().toString();
            // Text that is empty or made only of whitespace is refused.
            if(!TextUtils.isEmpty(commentContent) && commentContent.trim().length()!= 0){
                //这是一个有效的评论
                String commenter = "匿名";
                String commenterId = "";
                if (ILoginService.getIntance().isUserLogin())
                {
                    commenter = ILoginService.getIntance().getLoginUserName();
                    commenterId = ILoginService.getIntance().getLoginUserId();
                }
                mAppCommentComment.mUserName = commenter;
                mAppCommentComment.mContent = commentContent;
                mAppCommentComment.mPhoneType = Build.MODEL;
                // The time is written as milliseconds inside a /Date(...)/ wrapper with a fixed
                // +0800 suffix; for example, 1000 ms gives "/Date(1000+0800)/".
                mAppCommentComment.mSubTime = "/Date(" + System.currentTimeMillis() + "+0800)/";
                // Posts the app id, the package id taken from mAppInfoEntity, the commenter name
                // and id, the text and the device model.
                HttpUtil.AddJHPostTaskToQueueHead(BasicConfig.COMMENT_APP_PACKAGE_URL, JsonFactory.getAppDetailCommentUpParam(mAppId, mAppInfoEntity.getPackageId(), commenter, commenterId, commentContent, Build.MODEL), 0, new AppDetailCommentUpParser(), this);
            }
            else{
                //这是一个无效的评论
                Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
                mTextViewFeedback.setClickable(true);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onError(Object result)
    {
        // Callbacks that arrive after the fragment has left its activity are ignored.
        if(getActivity() != null){
            TaskEntity taskEntity = (TaskEntity) result;
            // The list cleanup and the toasts only run when the task carries an errorMsg.
            if(taskEntity != null && taskEntity.errorMsg != null){
                if(taskEntity.baseUrl != null && taskEntity.baseUrl.contains(BasicConfig.APP_COMMENT_URL)){
                    mPullToRefreshListView.onRefreshComplete();
                    isPullRefreshWorking = false;
                    // Undoes the step taken when the page was queued, clamped at 0; for example, a
                    // failed first page takes the offset from 10 back to 0.
                    mIndexOfComment = Math.max(0, mIndexOfComment - 10);
                    mLoadingView.setVisibility(View.GONE);
                    // The full-screen failure view only appears when no comments have loaded;
                    // otherwise the comments already shown stay visible.
                    if(mData.isEmpty()){
                        mFailLoadingView.setVisibility(View.VISIBLE);
                    }
                }
                // The server's own message is shown when there is one. Otherwise only a failed
                // post gets the generic retry message, and a list failure shows no toast.
                if(taskEntity.errorMsg.errorMessage != null){
                    JhUtils.showToastTips(getActivity().getApplicationContext(), taskEntity.errorMsg.errorMessage, Toast.LENGTH_SHORT);
                }
                else {
                    if(taskEntity.baseUrl.contains(BasicConfig.COMMENT_APP_PACKAGE_URL)){
                        JhUtils.showToastTips(getActivity().getApplicationContext(), "评论提交失败，请稍后重试", Toast.LENGTH_SHORT);
                    }
                }
            }
            // The submit button is made clickable again after any error that did not come from the
            // list request.
            if(taskEntity == null || taskEntity.baseUrl == null || !taskEntity.baseUrl.contains(BasicConfig.APP_COMMENT_URL)){
                mTextViewFeedback.setClickable(true);
            }
        }
    }
    
    @Override
    public void onResult(Object result)
    {
        if(getActivity() != null){
            TaskEntity taskEntity = (TaskEntity) result;
            if(taskEntity != null){
                // A result whose URL contains APP_COMMENT_URL is a page of comments; any other
                // result is handled as the post response.
                if(taskEntity.baseUrl.contains(BasicConfig.APP_COMMENT_URL)){
                    mPullToRefreshListView.onRefreshComplete();
                    isPullRefreshWorking = false;
                    AppDetailCommentEntity commentEntity = (AppDetailCommentEntity) taskEntity.outObject;
                    if (commentEntity != null && commentEntity.mData != null)
                    {
                        if(commentEntity.mData.size() > 0){
                            
                        }
                        // The new page is appended after the comments already held, and the whole
                        // list is given back to the adapter.
                        mData.addAll(commentEntity.mData);
                        mAppDetailCommentAdapter.setData(mData);
                        mAppDetailCommentAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }
                    else
                    {   
                        // A missing payload shows the full-screen failure view and hides the
                        // loading view.
                        mLoadingView.setVisibility(View.GONE);
                        mFailLoadingView.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    // A ReturnInfoDTO code of 0 counts as success; a null response shows no
                    // message but still re-enables the button.
                    ReturnInfoDTO returnInfoDTO = (ReturnInfoDTO) taskEntity.outObject;
                    if(returnInfoDTO != null && returnInfoDTO.getCode() == 0){//success
                        // After a successful post, the header goes back to the tap-to-comment row
                        // and the list is rebuilt from offset 0 so the new comment can appear.
                        // Clearing the text box fires the watcher, which resets the tips to 500
                        // remaining.
                        mLayoutNotInstall.setVisibility(View.GONE);
                        mLayoutInstallTips.setVisibility(View.VISIBLE);
                        mLayoutFeedback.setVisibility(View.GONE);
                        mIndexOfComment = 0;
                        mData.clear();
                        getDataFromNet();
                        mLayoutFeedbackContent.setText("");
                        Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(returnInfoDTO != null){
                            JhUtils.showToastTips(getActivity(), returnInfoDTO.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                    // The button is re-enabled after every post response, whether or not it
                    // succeeded.
                    mTextViewFeedback.setClickable(true);
                }
            }
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the tap-to-comment row either opens the login screen or, for a logged-in
            // user, swaps the header to the text box.
            case R.id.id_view_appdetail_comment_header_feedback_layout:
                if(!ILoginService.getIntance().isUserLogin()){
                    Intent logintent1 = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(logintent1, REQUEST_CODE_LOGIN);
                }
                else {
                    mLayoutNotInstall.setVisibility(View.GONE);
                    mLayoutInstallTips.setVisibility(View.GONE);
                    mLayoutFeedback.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.id_view_appdetail_comment_header_feedback_commit:
                postCommentDataFromNet();
                break;
            default:
                break;
        }
    }
    
    /**
     * Status values 0 to 4 and 7 show the not-installed row, and 5 and 6 show the tap-to-comment
     * row. Any other value leaves the header as it is. The header views must already exist, which
     * initCommentHeader ensures when findView runs.
     */
    public void setHeaderStatus(int status){
        switch (status)
        {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
                mLayoutNotInstall.setVisibility(View.VISIBLE);
                mLayoutInstallTips.setVisibility(View.GONE);
                mLayoutFeedback.setVisibility(View.GONE);
                break;
            case 5:
            case 6:
                mLayoutNotInstall.setVisibility(View.GONE);
                mLayoutInstallTips.setVisibility(View.VISIBLE);
                mLayoutFeedback.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }
}
