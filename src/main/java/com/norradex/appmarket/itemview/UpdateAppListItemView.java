/*
 * Builds and fills one row of an app-update list. The constructor inflates the row layout and
 * caches its child views in a Holder. It then shows either the cancel area (ignore type) or the
 * ignore and status areas (update type). applyData copies an AppInfoEntity's name, versions and
 * size into those views, plus icon and list position in the two-argument form, then updateStaus
 * styles the status button from the app's status code. The three buttons report clicks to an
 * OnViewClickListener with the position last stored by the two-argument applyData.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinoria.sdk.common.util.Logg;
import com.norradex.appmarket.R;
import com.norradex.appmarket.entity.AppInfoEntity;
import com.norradex.appmarket.manager.DownLoadManager;

public class UpdateAppListItemView extends BaseItemView implements DownLoadManager.MutiDownLoadListener{
    
    
    /**
     * Row types passed to the constructor; any value other than TYPE_IGNORE_VIEW is laid out as an
     * update row.
     */
    public  static final int TYPE_UPDATE_VIEW = 0;
    
    public  static final int TYPE_IGNORE_VIEW = 1;
    
    /**
     * Child views found once in initView2 and reused by every applyData and updateStaus call, so
     * no lookup is repeated per bind.
     */
    private Holder viewHolder;
    
    private View contentView;
    
    /**
     * Entity last bound; a null item also overwrites it, since the cast assigns before the null
     * check.
     */
    private AppInfoEntity itemBean;
    
    /**
     * May stay null; each button click checks for it and then does nothing.
     */
    private OnViewClickListener mListener;
    
    private int viewType = TYPE_UPDATE_VIEW;
    
    private class Holder {
        ImageView appIcon;
        
        TextView appName;
        
        TextView newVersion;
        
        TextView oldVersion;
        
        TextView appSize;
        
        TextView statusButton;// 显示状态
        
        TextView statusText;// 显示文字

        View layoutIgnore;
        
        TextView ignoreButton;
        
        TextView ignoreText;
        
        View layoutCancel;
        
        TextView cancelButton;
        
        TextView cancelText;
        
        View layoutStatus;
        
        ProgressBar progressbar;
        
    }
    
    public void setOnViewClickListener(OnViewClickListener l) {
    	this.mListener = l;
	}
    
    /**
     * Each callback receives mItemPosition as it stands at the moment the button is tapped.
     */
    public interface OnViewClickListener {
		
    	void onUpdateClick(int itemPosition);
    	
    	void onIngoreClick(int itemPosition);
		
    	void onCancelClick(int itemPosition);
    	
	}
    
    
    public UpdateAppListItemView(Context context,int type) {
        super(context);
        // viewType must be set before initView2 runs, because initView2 reads it to choose which
        // button areas are visible.
        viewType = type;
        initView2();
    }
    
    
    /**
     * Left empty; the row is built by initView2, which the constructor calls once viewType is set.
     */
    @Override
    protected void initView() {
    	
    }
    
    protected void initView2() {
        // Inflating with a null parent drops the layout root's own layout params, so the row is
        // added with full width and content height instead.
        contentView = mInflater.inflate(R.layout.update_applist_item_view, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        
        viewHolder = new Holder();
        
        viewHolder.layoutCancel = findViewById(R.id.layout_cancel);
        viewHolder.layoutIgnore = findViewById(R.id.layout_ignore);
        viewHolder.layoutStatus = findViewById(R.id.layout_status);

        viewHolder.appName = (TextView) findViewById(R.id.appName);
        viewHolder.newVersion = (TextView) findViewById(R.id.viersion2);
        viewHolder.oldVersion = (TextView) findViewById(R.id.version1);
        viewHolder.appSize = (TextView) findViewById(R.id.size);
        viewHolder.appIcon = (ImageView) findViewById(R.id.imgAppicon);
        
        viewHolder.statusButton = (TextView) findViewById(R.id.imgStatus);
        viewHolder.statusText = (TextView) findViewById(R.id.textstatus);
        viewHolder.ignoreButton = (TextView) findViewById(R.id.imgIgnore);
        viewHolder.ignoreText = (TextView) findViewById(R.id.textIgnore);
        viewHolder.cancelButton = (TextView) findViewById(R.id.imgCancel);
        viewHolder.cancelText = (TextView) findViewById(R.id.textCancel);
        viewHolder.progressbar = (ProgressBar) findViewById(R.id.install_progress);
        
        // Ignore rows only offer cancel; update rows offer ignore plus the status button and
        // progress bar.
        if(viewType==TYPE_IGNORE_VIEW){
            viewHolder.layoutCancel.setVisibility(View.VISIBLE);
            viewHolder.layoutIgnore.setVisibility(View.GONE);
            viewHolder.layoutStatus.setVisibility(View.GONE);
        }else{
            viewHolder.layoutCancel.setVisibility(View.GONE);
            viewHolder.layoutIgnore.setVisibility(View.VISIBLE);
            viewHolder.layoutStatus.setVisibility(View.VISIBLE);
        }
        
        viewHolder.statusButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onUpdateClick(mItemPosition);
				}
			}
		});
        viewHolder.ignoreButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onIngoreClick(mItemPosition);
				}
			}
		});
        viewHolder.cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener!=null) {
					mListener.onCancelClick(mItemPosition);
				}
			}
		});
        
        // Setting a listener makes the row clickable, so a tap on the row outside the buttons is
        // absorbed here and does nothing.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    @Override
    public void applyData(Object itemData) {
        itemBean = (AppInfoEntity)itemData;
        if (itemBean != null) {
            setTextView(itemBean.getName(), viewHolder.appName);
            setTextView(itemBean.getVersionName(), viewHolder.newVersion);
            setTextView(itemBean.getAgainstVersion()+"--->", viewHolder.oldVersion);
            try {
            	// A totalBytes of "5242880" gives 5242880 / 1024 / 1024 = 5.00, shown as "5.00M";
            	// a null or non-numeric value throws and skips the size.
            	float size = Float.parseFloat(itemBean.getTotalBytes());
            	String strSize = String.format("%.2f",size * 1.0 / 1024.0 / 1024.0) + "M";
				setTextView(strSize, viewHolder.appSize);
			} catch (Exception e) {}
            updateStaus(itemBean);
        }
    }

    /**
     * Position reported to the listener; only the two-argument applyData sets it, so rows bound
     * through the other form report 0 or a stale position.
     */
    public int mItemPosition = 0;
    public void applyData(Object itemData, int itemPosition) {
        itemBean = (AppInfoEntity) itemData;
        if (itemBean != null) {
            mItemPosition = itemPosition;
            setTextView(itemBean.getName(), viewHolder.appName);
            setTextView(itemBean.getVersionName(), viewHolder.newVersion);
            setTextView(itemBean.getAgainstVersion()+"--->", viewHolder.oldVersion);
            try {
		        float size = Float.parseFloat(itemBean.getTotalBytes());
		        String strSize = String.format("%.2f",size * 1.0 / 1024.0 / 1024.0) + "M";
                setTextView(strSize, viewHolder.appSize);
            } catch (Exception e) {
                // Clears the size so a reused row does not keep the previous app's value.
                viewHolder.appSize.setText("");
            }
            setImage(viewHolder.appIcon, itemBean.getIcon(), itemBean.getDefaultDrawableIcon());
            updateStaus(itemBean);
        }
    }

    /**
     * Download callbacks leave the row unchanged; the status shown comes only from updateStaus
     * during applyData.
     */
    @Override
    public void setDownAllSize(float downLoadAllSize, int id) {
    }

    @Override
    public void setDownloadedSize(float downloadedSize, int id) {
    }

    @Override
    public void success(String srcUrl, String saveLocation, int id) {
    }

    @Override
    public void failed(String srcUrl, Exception e, int id) {
    }

    /**
     * Changes only the status button, its text and the progress bar; which areas are visible stays
     * as initView2 set it.
     */
    private void updateStaus(AppInfoEntity data) {
        Logg.d("updateStaus all=",data.getTotalBytes()+"  down="+data.getdownloadProgress());
        if (data != null) {
            itemBean = data;
            // A status code outside 1 to 6 leaves the button, its text and the progress bar as
            // they were last set.
            switch (itemBean.getAppStatus()) {
                case 1: {
                    float downloaded = data.getdownloadProgress() ;
                    float total = 0 ;
                    try {
                        total = Float.parseFloat(data.getTotalBytes());
                    } catch (Exception e) {}
                    // The percentage is truncated: 2500000 of 10000000 bytes gives (int)25.0 =
                    // 25%; a missing, unparsable or zero total shows 0% instead of dividing by
                    // zero.
                    int title = total > 0 ? (int)(100*downloaded / total) : 0;
                    viewHolder.statusText.setText(title + "%");
                    viewHolder.statusButton.setBackgroundResource(R.drawable.btn_app_purse_selector);
                    // The progress bar is shown only for this status; each other handled status
                    // hides it.
                    viewHolder.progressbar.setVisibility(View.VISIBLE);
                    break;
                }
                // Statuses 2 and 3 share one label and button style.
                case 2:
                case 3:
                    viewHolder.statusText.setText("继续");
                    viewHolder.statusButton.setBackgroundResource(R.drawable.btn_app_stop_selector);
                    viewHolder.progressbar.setVisibility(View.GONE);
                    break;

                case 4:
                    viewHolder.statusText.setText("安装");
                    viewHolder.statusButton.setBackgroundResource(R.drawable.btn_app_install_selector);
                    viewHolder.progressbar.setVisibility(View.GONE);
                    break;
                case 5:
                    viewHolder.statusText.setText("升级");
                    viewHolder.statusButton.setBackgroundResource(R.drawable.btn_app_update_selector);
                    viewHolder.progressbar.setVisibility(View.GONE);
                    break;
                case 6:
                    viewHolder.statusText.setText("打开");
                    viewHolder.statusButton.setBackgroundResource(R.drawable.btn_app_open_selector);
                    viewHolder.progressbar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }
}
