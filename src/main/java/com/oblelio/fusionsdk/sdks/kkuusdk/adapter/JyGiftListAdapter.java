/*
 * Binds a list of gift records to rows inflated from the lw_gift_list_item layout, where each
 * record is a map holding gift_name, gift_stime and gift_etime. getView builds a row only once,
 * finds its child views by tag and caches them in a ViewHolder stored on the row. Recycled rows
 * skip that lookup. On every bind the arrow icon and the pressed-state background are set again
 * from the resource manager, then the name and an end-date line are written.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * 礼包列表适配器
 */
public class JyGiftListAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<HashMap<String, Object>> mResourceData;
    /**
     * Fetched once in the constructor and used for the drawables on every bind.
     */
    private CustomResourceMgmt crMgmt;

    public JyGiftListAdapter(Context context, ArrayList<HashMap<String, Object>> data){
        mContext = context;
        mResourceData = data;
        crMgmt = CustomResourceMgmt.getInstance(mContext);
    }


    @Override
    public int getCount() {
        // Counts the caller's list directly, so the row count follows whatever that list holds
        // when the view refreshes.
        return mResourceData.size();
    }

    @Override
    public Object getItem(int position) {
        return mResourceData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Only a new row pays for inflation and tag lookups; a recycled row reuses the holder kept
        // in its tag.
        if (convertView == null){
            vh = new ViewHolder();
            CustomResourceMgmt crMgmt  = CustomResourceMgmt.getInstance(mContext);
            convertView = crMgmt.getLayout("lw_gift_list_item");
            // Views are found by tag rather than id; if a tag is absent from the layout the holder
            // field stays null and the binding below throws.
            vh.giftNameTv = (TextView)convertView.findViewWithTag("gift_name");
            vh.endTimeTv = (TextView)convertView.findViewWithTag("end_time");
            vh.rightImageView = (ImageView) convertView.findViewWithTag("show_account_ig");
            vh.contentLayout = (LinearLayout)convertView.findViewWithTag("lw_gift_list_item_layout");
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder)convertView.getTag();
        }

        //设置setImageViewSrc
        ResourceUtils.setImageViewSrc(vh.rightImageView, crMgmt.getDrawable("lw_ar_right", false));
        //设置背景
        ResourceUtils.setBackground(vh.contentLayout, crMgmt.getStatusDrawable("list_item_bg_pressed", "abc_list_pressed_holo_light", true));


        // Each record must hold gift_name as a String and both times as Integer; a missing time
        // makes the unboxing below throw.
        HashMap<String, Object> item = mResourceData.get(position);
        vh.giftNameTv.setText((String) item.get("gift_name"));
        int stime = (Integer)  item.get("gift_stime");
        int etime = (Integer) item.get("gift_etime");
        // The times are in seconds, so multiplying by 1000L turns them into milliseconds as a
        // long, which avoids int overflow. For example, 1500000000 becomes 1500000000000 ms. Only
        // the end date is shown.
        String end_time = "有效时间：" + new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(etime * 1000L);
        // An end time of 0 means no expiry, so the formatted epoch date built above is replaced by
        // the permanent-validity label.
        if (etime == 0){
            end_time = "有效时间：永久有效";
        }
        vh.endTimeTv.setText(end_time);
        return convertView;
    }

    /**
     * Child views of a single row, cached in the row's tag between binds.
     */
    private static class ViewHolder{
        TextView giftNameTv;
        TextView endTimeTv;
        ImageView rightImageView;
        LinearLayout contentLayout;
    }
}
