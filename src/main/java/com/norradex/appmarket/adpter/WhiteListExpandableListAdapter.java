/*
 * Shows whitelisted processes in two fixed groups of an expandable list: group 0 for entries the
 * user added and group 1 for default entries. processTypeMap holds each group's header with its
 * count, and childMap maps the same index to the live list object, so changes to myList or
 * defaultList show up in the child counts without being copied. addItem routes an entity by its
 * user-added flag. removeItem takes it out of either list, updates both counts and refreshes. The
 * remove button on each child row also deletes the app's WhiteProcessInfo rows from the xUtils
 * database before calling removeItem.
 */
package com.norradex.appmarket.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norradex.appmarket.R;
import com.norradex.appmarket.bean.AppInfo;
import com.norradex.appmarket.bean.ProcessEntity;
import com.norradex.appmarket.bean.ProcessType;
import com.norradex.appmarket.bean.WhiteProcessInfo;
import com.norradex.appmarket.db.DatabaseHelper;
import com.norradex.appmarket.utils.MemoryUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WhiteListExpandableListAdapter extends BaseExpandableListAdapter {

    private final List<ProcessEntity> defaultList = new ArrayList<>();

    private final List<ProcessEntity> myList = new LinkedList<>();

    private final Map<Integer, ProcessType> processTypeMap = new HashMap<>();

    private final Map<Integer, List<ProcessEntity>> childMap = new HashMap<>();

    private DbUtils dbUtils;

    private LayoutInflater layoutInflater;

    private Context mContext;

    public WhiteListExpandableListAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.dbUtils = DatabaseHelper.getDbUtils(context);
        // init groups: 0 user list, 1 default list
        ProcessType myType = new ProcessType();
        myType.setCount(0);
        myType.setProcessType("我的列表");
        processTypeMap.put(0, myType);
        childMap.put(0, myList);
        ProcessType defaultType = new ProcessType();
        defaultType.setCount(0);
        defaultType.setProcessType("默认列表");
        processTypeMap.put(1, defaultType);
        childMap.put(1, defaultList);
    }

    /**
     * On add item
     * 
     * @param processEntity
     */
    public void addItem(ProcessEntity processEntity) {
        // Entities without a package name are ignored; the package name is also what the remove
        // button later uses to find the database row.
        if (null == processEntity || processEntity.getAppInfo().getPkgName() == null)
            return;

        if (processEntity.isWhiteProcessUserAdd()) {
            // An equal entity already in the list is replaced and moved to the end, and the header
            // count is reset to the list size. The view is not refreshed here.
            if (myList.contains(processEntity)) {
                myList.remove(processEntity);
            }
            myList.add(processEntity);
            ProcessType myType = processTypeMap.get(0);
            myType.setCount(myList.size());
            processTypeMap.put(0, myType);
            childMap.put(0, myList);
        } else {
            if (defaultList.contains(processEntity)) {
                defaultList.remove(processEntity);
            }
            defaultList.add(processEntity);
            ProcessType defaultType = processTypeMap.get(1);
            defaultType.setCount(defaultList.size());
            processTypeMap.put(1, defaultType);
            childMap.put(1, defaultList);
        }
    }

    /**
     * A default comparator.
     */
    class DefaultComparator implements Comparator<ProcessEntity> {

        @Override
        public int compare(ProcessEntity lhs, ProcessEntity rhs) {
            // Both running: the one using more memory comes first. For example, lhs 30 and rhs 50
            // give 20, so rhs sorts ahead. Running lhs against idle rhs gives -1. Both idle gives
            // 0, and because Collections.sort is stable they keep their insertion order.
            int result = -1;
            if (lhs.isRunning()) {
                if (!rhs.isRunning()) {
                    result = -1;
                } else {
                    result = rhs.getMemoryAll() - lhs.getMemoryAll();
                }
            } else {
                if (rhs.isRunning()) {
                    result = rhs.getMemoryAll() - lhs.getMemoryAll();
                } else {
                    result = 0;
                }
            }
            return result;
        }

    }

    public void sortDefault() {
        // Each group is sorted on its own, so entries never move between groups.
        Collections.sort(myList, new DefaultComparator());
        Collections.sort(defaultList, new DefaultComparator());
        notifyDataSetChanged();
    }

    /**
     * Returns a new list with the default entries first and then the user's, so callers can change
     * it without affecting the groups.
     */
    public List<ProcessEntity> getAllWhiteList() {
        List<ProcessEntity> list = new ArrayList<ProcessEntity>();
        list.addAll(defaultList);// 将默认列表加入
        list.addAll(myList);// 将用户自己加入的加入
        return list;
    }

    /**
     * On remove item
     * 
     * @param processEntity
     */
    public void removeItem(ProcessEntity processEntity) {
        // Both lists are checked, so the caller does not need to know which group holds the
        // entity; both header counts are then recomputed.
        if (defaultList.contains(processEntity)) {
            defaultList.remove(processEntity);
        }
        if (myList.contains(processEntity)) {
            myList.remove(processEntity);
        }

        ProcessType myType = processTypeMap.get(0);
        myType.setCount(myList.size());
        processTypeMap.put(0, myType);

        ProcessType defaultType = processTypeMap.get(1);
        defaultType.setCount(defaultList.size());
        processTypeMap.put(1, defaultType);

        notifyDataSetChanged();
    }

    class ChildHolder {
        ImageView icon;

        TextView label;

        TextView mem;

        TextView runType;

        TextView type;

        Button remove;
    }

    class GroupHolder {
        TextView tv_Group;

        TextView tv_Count;
    }

    @Override
    public int getGroupCount() {
        return processTypeMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the size of the live list, so counts follow changes at once. Only positions 0 and
        // 1 exist in childMap.
        return childMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return processTypeMap.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groudHolder = null;
        if (convertView == null) {
            groudHolder = new GroupHolder();
            convertView = layoutInflater.inflate(R.layout.group, null);
            groudHolder.tv_Group = (TextView) convertView.findViewById(R.id.tv_group);
            groudHolder.tv_Count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(groudHolder);
        } else {
            groudHolder = (GroupHolder) convertView.getTag();
        }

        groudHolder.tv_Group.setText(((ProcessType) getGroup(groupPosition)).getProcessType());
        // Prefixing "" turns the count into text; passing a bare int to setText would look it up
        // as a string resource id.
        groudHolder.tv_Count.setText("" + ((ProcessType) getGroup(groupPosition)).getCount());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        final ChildHolder childHolder;
        if (convertView == null) {
            childHolder = new ChildHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_white, null);
            childHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            childHolder.label = (TextView) convertView.findViewById(R.id.tv_label);
            childHolder.mem = (TextView) convertView.findViewById(R.id.tv_mem);
            childHolder.runType = (TextView) convertView.findViewById(R.id.tv_run_type);
            childHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
            childHolder.remove = (Button) convertView.findViewById(R.id.btn_remove);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }
        try {
            final ProcessEntity entity = (ProcessEntity) getChild(groupPosition, childPosition);
            // Falls back to the app's default icon when the entity has none.
            if (null != entity.getIcon()) {
                childHolder.icon.setImageDrawable(entity.getIcon());
            } else {
                childHolder.icon.setImageResource(R.drawable.icon);
            }

            childHolder.label.setText(entity.getAppInfo().getLabel());

            // Memory is shown only for running processes; otherwise its view is removed from
            // layout with GONE.
            if (entity.isRunning()) {
                childHolder.runType.setText(R.string.memory);
                childHolder.mem.setVisibility(View.VISIBLE);
                childHolder.mem.setText(MemoryUtils.formatFileSize(entity.getMemoryAll(), false));
            } else {
                childHolder.runType.setText(R.string.not_running);
                // hide text memory
                childHolder.mem.setVisibility(View.GONE);
            }

            childHolder.type.setText(entity.isSystem() ? R.string.system_running : R.string.user_process);
            // The listener is replaced on every bind and captures this row's final entity, so a
            // recycled row removes the entity it currently shows.
            childHolder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 1.在数据库移除
                    String pkgName = entity.getAppInfo().getPkgName();
                    try {
                        // Finds the AppInfo row by package name, then deletes the WhiteProcessInfo
                        // rows linked to its id. If no AppInfo is found, nothing is deleted.
                        // Database errors are printed, and the in-memory removal below still runs.
                        AppInfo appInfo = dbUtils.findFirst(Selector.from(AppInfo.class).where("pkgName", "=", pkgName));
                        if (null != appInfo) {
                            dbUtils.delete(WhiteProcessInfo.class, WhereBuilder.b("appInfoId", "=", appInfo.get_id()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 2.更新通知列表
                    // remove this entity
                    removeItem(entity);

                    // The entity is marked as no longer whitelisted and as checked, and this state
                    // stays with any other code that still holds it.
                    entity.setWhiteProcess(false);
                    entity.setChecked(true);
                }
            });
        } catch (Throwable e) {
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
