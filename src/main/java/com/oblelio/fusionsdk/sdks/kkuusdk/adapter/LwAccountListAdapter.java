/*
 * Shows saved account records in a list, one account name per row, each row inflated from the
 * lw_popwin_list_item layout. A row is built once, and its views are found by tag and cached in a
 * ViewHolder on the row's tag. A recycled row only gets its background reset and its text rebound.
 * The list passed to the constructor is used directly, so each position maps onto the entry at the
 * same index.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;
import com.oblelio.fusionsdk.sdks.kkuusdk.entity.KkuuAccountInfo;

import java.util.ArrayList;

/**
 * 登录信息保存的列表适配器
 */
public class LwAccountListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<KkuuAccountInfo> mResourceData;
    /**
     * Obtained once here; getView uses this field for the pressed-state background.
     */
    private CustomResourceMgmt crMgmt;

    public LwAccountListAdapter(Context context, ArrayList<KkuuAccountInfo> data){
        mContext = context;
        mResourceData = data;
        crMgmt = CustomResourceMgmt.getInstance(mContext);
    }


    @Override
    public int getCount() {
        return mResourceData.size();
    }

    @Override
    public Object getItem(int position) {
        return mResourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Inflate and look up views only for new rows; recycled rows reuse the holder.
        if (convertView == null){
            vh = new ViewHolder();
            CustomResourceMgmt crMgmt  = CustomResourceMgmt.getInstance(mContext);
            convertView = crMgmt.getLayout("lw_popwin_list_item");
            vh.accountTv = (TextView)convertView.findViewWithTag("popwin_account_tv");
            // Both tags must exist in the layout, otherwise a holder field stays null and the
            // later background or text call receives null.
            vh.contentLayout = (RelativeLayout)convertView.findViewWithTag("lw_popwin_list_item_layout");
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }

        //设置背景
        ResourceUtils.setBackground(vh.contentLayout, crMgmt.getStatusDrawable("list_item_bg_pressed", "abc_list_pressed_holo_light", true));

        // Only the account name is read from the record.
        KkuuAccountInfo bean = mResourceData.get(position);
        vh.accountTv.setText(bean.getAccount());
        return convertView;
    }

    /**
     * Cached child views of one row.
     */
    private static class ViewHolder{
        RelativeLayout contentLayout;
        TextView accountTv;
    }
}
