/*
 * Shows one category card: the first category of a SortAdapterEntity as a header with its icon and
 * name, followed by rows of four subcategory labels. applyData works out how many rows the
 * subcategories need, inflates that many row layouts into childLayout and records each row's four
 * TextViews in a ChildHolder. setAppInfo then fills the labels in order and wires each to open
 * SortAppListActivity with its subcategory. Tapping the header opens the same screen with an
 * entity built from the first category's id and name.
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

import java.util.ArrayList;

public class SortMoreItemView extends BaseItemView {

    /**
     * The entity from the latest non-null applyData call, read by the header click and by
     * setAppInfo.
     */
    private SortAdapterEntity itemBean;
    private Holder              holder;
    private View                contentView;

    protected void initView() {
        contentView = mInflater.inflate(R.layout.moresort_item_layout, null);
        addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        holder = new Holder();
        holder.layoutSort = (RelativeLayout) contentView.findViewById(R.id.layout_sort);
        holder.appName = (TextView) holder.layoutSort.findViewById(R.id.app_name);
        holder.appIcon = (ImageView) holder.layoutSort.findViewById(R.id.app_icon);
        holder.childLayout = (LinearLayout) contentView.findViewById(R.id.child_layout);
        holder.layoutSort.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
        holder.layoutSort.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built at tap time from whatever itemBean holds then, copying only the id and
                // name of the first category.
                ChildCategorysEntity entity = new ChildCategorysEntity();
                entity.setId(itemBean.getchildList().get(0).getId());
                entity.setName(itemBean.getchildList().get(0).getName());

                Intent intent = new Intent(mContext, SortAppListActivity.class);
                intent.putExtra("ChildCategorysEntity", entity);
                mContext.startActivity(intent);
            }
        });

    }

    private void setListener() {

    }

    @Override
    public void applyData(Object data) {
        if (data != null) {
            itemBean = (SortAdapterEntity) data;
            // Stays 1 if the lookup below throws, for example when there is no category. The row
            // count rounds up: 8 subcategories give 8/4 = 2 rows, and 9 give 9/4+1 = 3. An empty
            // subcategory list gives 0 rows.
            int childCount = 1;
            try {
                if (itemBean.getchildList().get(0).getchildList().size() % 4 == 0) {
                    childCount = itemBean.getchildList().get(0).getchildList().size() / 4;
                } else {
                    childCount = itemBean.getchildList().get(0).getchildList().size() / 4 + 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtil.println("size = " + childCount);

            // The view may be reused for other data, so the old rows and their holders are dropped
            // before new ones are built.
            holder.childLayout.removeAllViews();
            holder.childHolderList.clear();
            for (int i = 0; i < childCount; i++) {
                ChildHolder holder1 = new ChildHolder();
                View view = mInflater.inflate(R.layout.moresort_childitem_layout, null);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                holder.childLayout.addView(view, parms);

                // The order of these four lookups sets the column index i that setAppInfo uses for
                // each label.
                holder1.appNameList.add((TextView) view.findViewById(R.id.app_name1));
                holder1.appNameList.add((TextView) view.findViewById(R.id.app_name2));
                holder1.appNameList.add((TextView) view.findViewById(R.id.app_name3));
                holder1.appNameList.add((TextView) view.findViewById(R.id.app_name4));

                // Only the last row hides its bottom divider.
                if (i == childCount - 1) {
                    view.findViewById(R.id.bottom_div).setVisibility(View.GONE);
                }

                holder.childHolderList.add(holder1);
            }
        }
        // Runs even when data is null. It then uses the itemBean kept from the previous call, and
        // any exception inside it is caught.
        setAppInfo();
    }

    /**
     * Header views plus one ChildHolder per row currently in childLayout.
     */
    private class Holder {
        RelativeLayout layoutSort;
        ImageView      appIcon;
        TextView       appName;

        LinearLayout   childLayout;

        ArrayList<ChildHolder> childHolderList = new ArrayList<ChildHolder>();

    }

    /**
     * The four label views of one row, in column order.
     */
    private class ChildHolder {
        ArrayList<TextView> appNameList = new ArrayList<TextView>();
    }

    public SortMoreItemView(Context context) {
        super(context);
    }

    /**
     * Row r, column i shows subcategory r*4+i. With 6 subcategories, row 0 shows 0 to 3, and row 1
     * shows 4 and 5 followed by two blank labels.
     */
    private void setAppInfo() {
        try {
            CategorysEntity entity = itemBean.getchildList().get(0);
            setImage(holder.appIcon, entity.getIcon(), R.drawable.default_appicon);
            setTextView(entity.getName(), holder.appName);

            int index = 0;

            ArrayList<ChildCategorysEntity> entityList = entity.getchildList();

            // The loop variable holder shadows the field, so inside this loop holder is the row's
            // ChildHolder.
            for (ChildHolder holder : holder.childHolderList) {
                for (int i = 0; i < 4; i++) {
                    if (entityList.size() > index * 4 + i) {
                        final ChildCategorysEntity childentity = entityList.get(index * 4 + i);
                        holder.appNameList.get(i).setText(childentity.getName());
                        // The tag carries the subcategory so the click handler reads it back from
                        // the tapped view.
                        holder.appNameList.get(i).setTag(childentity);
                        holder.appNameList.get(i).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                ChildCategorysEntity entity = (ChildCategorysEntity) v.getTag();

                                Intent intent = new Intent(mContext, SortAppListActivity.class);
                                intent.putExtra("ChildCategorysEntity", entity);
                                mContext.startActivity(intent);
                                LogUtil.println(entity.getName());
                            }
                        });
                    } else {
                        // A blank slot gets a no-op listener, which replaces any listener left
                        // from earlier data on this reused view, so tapping it does nothing.
                        holder.appNameList.get(i).setText("");
                        holder.appNameList.get(i).setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }

                }
                index++;
            }

        } catch (Exception e) {
            // Any failure leaves the labels filled so far and is only printed.
            e.printStackTrace();
        }

    }

}
