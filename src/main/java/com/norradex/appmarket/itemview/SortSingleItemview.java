/*
 * Shows a row of one or two category tiles from a SortAdapterEntity, each with an icon and a name.
 * applyData fills the first tile from category 0 and, only when there are exactly two categories,
 * the second tile from category 1. A single category hides the second tile. Each shown tile opens
 * SortAppListActivity with a ChildCategorysEntity holding its category's id and name. A null
 * entity, or a list of any other size, leaves the tiles as they were.
 */
package com.norradex.appmarket.itemview;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.util.LogUtil;
import com.norradex.appmarket.R;
import com.norradex.appmarket.activity.appdetail.SortAppListActivity;
import com.norradex.appmarket.entity.CategorysEntity;
import com.norradex.appmarket.entity.ChildCategorysEntity;
import com.norradex.appmarket.entity.SortAdapterEntity;

public class SortSingleItemview extends BaseItemView {

    private SortAdapterEntity itemBean;
    private Holder                       holder;
    private View                         contentView;

    /**
     * Both tiles contain views with the same ids app_name and app_icon, so each lookup is scoped
     * to its own tile layout rather than to contentView.
     */
    protected void initView() {
        contentView = mInflater.inflate(R.layout.allsort_head_layout, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        holder = new Holder();

        holder.layoutSort1 = (RelativeLayout) contentView.findViewById(R.id.layout_sort1);
        holder.childHolder1.appName = (TextView) holder.layoutSort1.findViewById(R.id.app_name);
        holder.childHolder1.appIcon = (ImageView) holder.layoutSort1.findViewById(R.id.app_icon);

        holder.layoutSort2 = (RelativeLayout) contentView.findViewById(R.id.layout_sort2);
        holder.childHolder2.appName = (TextView) holder.layoutSort2.findViewById(R.id.app_name);
        holder.childHolder2.appIcon = (ImageView) holder.layoutSort2.findViewById(R.id.app_icon);
    }

    /**
     * Wires the second tile to open SortAppListActivity with the ChildCategorysEntity stored as
     * that tile's view tag.
     */
    private void setListener() {
        holder.layoutSort2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChildCategorysEntity entity = (ChildCategorysEntity) v.getTag();
                
                Intent intent = new Intent(mContext, SortAppListActivity.class);
                intent.putExtra("ChildCategorysEntity", entity);
                mContext.startActivity(intent);
                LogUtil.println(entity .getName());
            }
        });
    }

    @Override
    public void applyData(Object data) {
        // The cast comes before the null check. A null data casts without error, and the checks
        // below then skip both branches.
        this.itemBean = (SortAdapterEntity) data;
         if (itemBean != null && itemBean.getchildList().size() == 1) {
            // INVISIBLE rather than GONE keeps the empty slot's space, so the single tile stays at
            // its usual width and position.
            holder.layoutSort2.setVisibility(View.INVISIBLE);
            final CategorysEntity entity = itemBean.getchildList().get(0);
            setImage(holder.childHolder1.appIcon, entity.getIcon(), R.drawable.default_appicon);
            setTextView(entity.getName(), holder.childHolder1.appName);
            
            // The handler looks up itemBean when tapped instead of using the captured entity, so
            // it follows the latest applyData.
            holder.layoutSort1.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    CategorysEntity entity = itemBean.getchildList().get(0);
                    ChildCategorysEntity entity1 = new ChildCategorysEntity();
                    entity1.setId(entity.getId());
                    entity1.setName(entity.getName());
                    
                    Intent intent = new Intent(mContext, SortAppListActivity.class);
                    intent.putExtra("ChildCategorysEntity", entity1);
                    mContext.startActivity(intent);
                    LogUtil.println(entity1 .getName());
                }
            });
            
            // The no-op replaces any listener left on this reused view from an earlier
            // two-category binding.
            holder.layoutSort2.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                }
            });
         
        } else if (itemBean != null && itemBean.getchildList().size() == 2) {
            // Made visible again because an earlier one-category binding may have hidden it.
            holder.layoutSort2.setVisibility(View.VISIBLE);
            CategorysEntity entity = itemBean.getchildList().get(0);
            setImage(holder.childHolder1.appIcon, entity.getIcon(), R.drawable.default_appicon);
            setTextView(entity.getName(), holder.childHolder1.appName);

            entity = itemBean.getchildList().get(1);
            setImage(holder.childHolder2.appIcon, entity.getIcon(), R.drawable.default_appicon);
            setTextView(entity.getName(), holder.childHolder2.appName);
            
            holder.layoutSort1.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    // Any exception is swallowed, and the tap then does nothing.
                    try {
                    CategorysEntity entity = itemBean.getchildList().get(0);
                    ChildCategorysEntity entity1 = new ChildCategorysEntity();
                    entity1.setId(entity.getId());
                    entity1.setName(entity.getName());
                    
                    Intent intent = new Intent(mContext, SortAppListActivity.class);
                    intent.putExtra("ChildCategorysEntity", entity1);
                    mContext.startActivity(intent);
                    LogUtil.println(entity1 .getName());
                    } catch (Exception e) {
                        
                    }
                }
            });
            
            holder.layoutSort2.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    try {
                        // The second tile opens category 1 in the same way.
                        CategorysEntity entity = itemBean.getchildList().get(1);
                        ChildCategorysEntity entity1 = new ChildCategorysEntity();
                        entity1.setId(entity.getId());
                        entity1.setName(entity.getName());
                        
                        Intent intent = new Intent(mContext, SortAppListActivity.class);
                        intent.putExtra("ChildCategorysEntity", entity1);
                        mContext.startActivity(intent);
                        LogUtil.println(entity1 .getName());
                        } catch (Exception e) {
                            
                        }

                }
            });
        }
    }

    /**
     * Holds the two tile layouts and, for each tile, its icon and name views.
     */
    private class Holder {
        RelativeLayout layoutSort1;
        RelativeLayout layoutSort2;

        ChildHolder childHolder1 = new ChildHolder();
        ChildHolder childHolder2 = new ChildHolder();
    }

    private class ChildHolder {
        ImageView appIcon;
        TextView  appName;
    }

    public SortSingleItemview(Context context) {
        super(context);
    }

}
