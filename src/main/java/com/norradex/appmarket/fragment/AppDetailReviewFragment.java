/*
 * Shows one app's review page in a WebView. The app id comes from the fragment arguments, is
 * appended to a configured base URL and is loaded. onActivityCreated reads the arguments before
 * setting up the WebView, and findView must already have assigned the view. A private
 * WebViewClient keeps navigation in the same view and tracks failure in a shared flag: page start
 * clears it, a load error sets it, and page finish reads it to pick the failed or success status.
 * The WebView is destroyed when the fragment's view is torn down.
 */
package com.norradex.appmarket.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.norradex.appmarket.R;
import com.norradex.appmarket.base.BaseFragment;
import com.norradex.appmarket.cfg.BasicConfig;

public class AppDetailReviewFragment extends BaseFragment {
    
    /**
     * Status codes passed to setViewShowStatus by initWebView and by the WebViewClient callbacks.
     */
    private static final int LOADING = 0;
    private static final int FAILLOUDING = 1;
    private static final int SUCCESS = 2;
    
    private String mAppId = null;
    private WebView mWebView = null;
    /**
     * Set by onReceivedError and cleared by onPageStarted. onPageFinished reads it because the
     * finish callback also arrives after a failed load.
     */
    private boolean isfail = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_view_appdetail_review,
                container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setData runs first because initWebView builds the URL from mAppId.
        setData();
        initWebView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mWebView != null){
            // Child views are removed before destroy() so nothing stays attached to the WebView
            // being released.
            mWebView.removeAllViews(); 
            mWebView.destroy();
        }
    }
    
    private void setData(){
        // Throws if the fragment was created without arguments. A missing "appId" key leaves
        // mAppId null, which initWebView treats as a failure.
        mAppId = getArguments().getString("appId");
    }

    @Override
    protected void findView() {
        super.findView();
        // Looks the WebView up in the activity's view hierarchy, not in the fragment's inflated
        // view, so the layout must be attached by the time this runs.
        mWebView = (WebView) getActivity().findViewById(R.id.id_view_app_review_webview);
    }
    
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.WHITE);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.clearCache(true);
        mWebView.clearFocus();
        mWebView.clearView();
        mWebView.setWebViewClient(new HelloWebViewClient());
        String ulrLink = BasicConfig.APP_REVIEW_URL;
        if(ulrLink != null && mAppId != null){
            // The id is appended with no separator, so the base URL must already end in one. With
            // a base ending in '?' and id 42, the request ends in '?appId=42'.
            ulrLink = ulrLink + "appId=" + mAppId;
            mWebView.loadUrl(ulrLink);
        }else{
            // No URL is loaded in this branch, so none of the page callbacks run.
            setViewShowStatus(FAILLOUDING);
        }
        
    }
     
    private class HelloWebViewClient extends WebViewClient {
        
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if(isfail){
                setViewShowStatus(FAILLOUDING);
            }else{
                setViewShowStatus(SUCCESS);
            }
        }
        
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            isfail = false;
            setViewShowStatus(LOADING);
        }
        
        /**
         * Every error code sets the flag, but only the listed network and URL codes show a toast
         * and the failed status. The catch also covers getActivity() returning null once the
         * fragment is detached.
         */
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            try{
                isfail = true;
                switch (errorCode) {
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_CONNECT:
                    case WebViewClient.ERROR_HOST_LOOKUP:
                    case WebViewClient.ERROR_IO:
                    case WebViewClient.ERROR_TIMEOUT:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    case WebViewClient.ERROR_TOO_MANY_REQUESTS: 
                        Toast.makeText(getActivity(), getActivity().getString(R.string.getDataFailure), Toast.LENGTH_SHORT).show(); 
                        setViewShowStatus(FAILLOUDING);
                        break;
                }
            } catch(Exception e){
                e.printStackTrace();
            }
        }
     
        /**
         * Loading the link in this view and returning true keeps navigation inside the fragment
         * instead of handing it to another app.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
    private void setViewShowStatus(int status){
    }
    
}
