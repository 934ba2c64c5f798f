/*
 * Shows a list of payment options and hands the picked option's label back to the caller as the
 * "data" extra with RESULT_OK. initData fills four labels, and the adapter gives the first three
 * an ordinary row, which the ListView item listener turns into the result. The last row is the
 * coin row: it reads the stored coin balance from the "uinfo" preferences, compares it with the
 * "money" extra from the launching intent, and sets up its own click listener only when the
 * balance covers the amount. The back and delete icons close the screen without a result.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KxwRechargeWayActivity extends KxwBaseActivity {
    /**
     * Snapshot of every entry in the "uinfo" preferences, filled when the coin row is first
     * inflated.
     */
    private Map<String, String> map;
    private static final String UINFO = "uinfo";
    private ImageView kxw_ivBack;
    private ImageView kxw_ivDelete;
    private RelativeLayout kxw_rlItem;
    private TextView kxw_tvRecharge;
    private ListView kxw_lvWay;
    private MyAdapter adapter;
    private List<String> data;
    private String way;
    private SharedPreferences sharedPreferences;
    private TextView kxw_tvYue;
    private TextView kxw_tvBalance;
    /**
     * Label of the coin row; it is also what the coin row returns as "data", so the two always
     * match.
     */
    private String currency="\u4e5d\u516b\u5e01";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name at runtime, and only the portrait layout is used for the
        // screen itself, while the list rows pick land or port separately.
        setContentView(getResources().getIdentifier("activity_kxw_recharge_way_port", "layout", getPackageName()));
        // initView must run first because initListener attaches to the views it finds, and
        // initData must run before the adapter is set so getCount sees all four labels.
        initView();
        initListener();
        initData();
        adapter = new MyAdapter();
        kxw_lvWay.setAdapter(adapter);
        // A null divider removes the separator lines between rows.
        kxw_lvWay.setDivider(null);

    }

    public void initView() {
        kxw_rlItem = (RelativeLayout) findViewById(getResources().getIdentifier("kxw_rl_item", "id", getPackageName()));

        kxw_lvWay = (ListView) findViewById(getResources().getIdentifier("kxw_lv_way", "id", getPackageName()));
        kxw_ivBack = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_back", "id", getPackageName()));
        kxw_tvRecharge = (TextView) findViewById(getResources().getIdentifier("kxw_tv_recharge", "id", getPackageName()));
        kxw_ivDelete = (ImageView) findViewById(getResources().getIdentifier("kxw_iv_delete", "id", getPackageName()));

    }

    public void initListener() {
        kxw_ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no "data"
                // extra; the delete icon below does the same.
                finish();
            }
        });
        kxw_ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        kxw_lvWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(view.getTag() instanceof MyAdapter.ViewHolder1)) return; // the coin row picks itself, and only with enough balance
                MyAdapter.ViewHolder1 viewHolder1 = (MyAdapter.ViewHolder1) view.getTag();
                // The label is read back from the row's view rather than from data, so the caller
                // gets exactly what the row shows, e.g. tapping position 0 returns data.get(0).
                way = viewHolder1.kxw_tvWay.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("data", way);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Order matters: getItemViewType treats positions 0 to 2 as ordinary rows and every later
     * position as a coin row, so a fifth label added here would also get the coin layout and
     * balance check.
     */
    public void initData() {
        data = new ArrayList<>();
        data.add("\u652f\u4ed8\u5b9d");
        data.add("\u7f51\u94f6");
        data.add("\u5fae\u4fe1\u652f\u4ed8");
        data.add(currency);
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * ListView needs this to equal the number of distinct values getItemViewType returns, and
         * those values must run from 0 to VIEW_TYPE - 1, which TYPE_1 and TYPE_2 do.
         */
        private final int VIEW_TYPE = 2;
        private final int TYPE_1 = 0;
        private final int TYPE_2 = 1;

        public MyAdapter() {
            this.inflater = LayoutInflater.from(KxwRechargeWayActivity.this);
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // E.g. position 2 gives TYPE_1 and position 3, the coin label, gives TYPE_2.
            switch (position) {
                case 0:
                    return TYPE_1;
                case 1:
                    return TYPE_1;
                case 2:
                    return TYPE_1;
                default:
                    return TYPE_2;
            }
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 viewHolder1 = null;
            ViewHolder2 viewHolder2 = null;
            int type = getItemViewType(position);
            // Rows are built only when ListView has no recycled view of this type; because the two
            // types are pooled apart, a recycled view's tag always matches its type.
            if (convertView == null) {
                switch (type) {
                    case TYPE_1:
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            convertView = inflater.inflate(getResources().getIdentifier("kxw_recharge_listview_item_land", "layout", getPackageName()), parent, false);
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            convertView = inflater.inflate(getResources().getIdentifier("kxw_recharge_listview_item_port", "layout", getPackageName()), parent, false);
                        }
                        viewHolder1 = new ViewHolder1();
                        viewHolder1.kxw_ivMoney = (ImageView) convertView.findViewById(getResources().getIdentifier("kxw_iv_money", "id", getPackageName()));
                        viewHolder1.kxw_tvWay = (TextView) convertView.findViewById(getResources().getIdentifier("kxw_tv_way", "id", getPackageName()));
                        // The tag is how the item listener tells an ordinary row from the coin
                        // row, whose tag is a ViewHolder2.
                        convertView.setTag(viewHolder1);
                        break;
                    case TYPE_2:

                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            convertView = inflater.inflate(getResources().getIdentifier("kxw_recharge_listview_item2_land", "layout", getPackageName()), parent, false);
                        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            convertView = inflater.inflate(getResources().getIdentifier("kxw_recharge_listview_item2_port", "layout", getPackageName()), parent, false);
                        }
                        viewHolder2 = new ViewHolder2();
                        viewHolder2.kxw_cbMoney = (CheckBox) convertView.findViewById(getResources().getIdentifier("kxw_cb_money", "id", getPackageName()));
                        viewHolder2.kxw_tvWay = (TextView) convertView.findViewById(getResources().getIdentifier("kxw_tv_way", "id", getPackageName()));
                        viewHolder2.kxw_tvYue = (TextView) convertView.findViewById(getResources().getIdentifier("kxw_tv_yue", "id", getPackageName()));
                        viewHolder2.kxw_tvYuan = (TextView) convertView.findViewById(getResources().getIdentifier("kxw_cb_mkxw_tv_yuanoney", "id", getPackageName()));
                        viewHolder2.kxw_tvBalance = (TextView) convertView.findViewById(getResources().getIdentifier("kxw_tv_balance", "id", getPackageName()));
                        viewHolder2.kxw_rlItem = (RelativeLayout) convertView.findViewById(getResources().getIdentifier("kxw_rl_item", "id", getPackageName()));
                        map=new HashMap<>();
                        sharedPreferences = getSharedPreferences(UINFO, Context.MODE_PRIVATE);
                        // getAll returns every stored key of "uinfo"; kxcoin is read as a string
                        // and parsed as a float.
                        map = (Map<String, String>) sharedPreferences.getAll();
                        // With no stored preferences the balance view keeps its layout text, and
                        // that text is what the parse below reads.
                        if(!map.isEmpty()){
                            String kxcoin = map.get("kxcoin");
                            float coin =  Float.parseFloat(kxcoin);
                            // The stored value is in hundredths: "1250" becomes 12.5 and the view
                            // shows "12.5".
                            viewHolder2.kxw_tvBalance.setText(coin/100+"");
                        }
                        // Requires the launching intent to carry "money" as a numeric string;
                        // Float.parseFloat throws on null or non-numeric text.
                        float money = Float.parseFloat(getIntent().getStringExtra("money"));
                        float balance = Float.parseFloat(viewHolder2.kxw_tvBalance.getText().toString().trim());
                        // E.g. money 20 and balance 12.5 leaves the row unchecked with no click
                        // listener; money 10 checks the box and lets a tap on the row return the
                        // coin label. The box itself is never clickable.
                        if (money > balance) {
                            viewHolder2.kxw_rlItem.setClickable(false);
                            viewHolder2.kxw_cbMoney.setChecked(false);
                            viewHolder2.kxw_cbMoney.setClickable(false);
                        }else{
                            viewHolder2.kxw_rlItem.setClickable(true);
                            viewHolder2.kxw_cbMoney.setChecked(true);
                            viewHolder2.kxw_cbMoney.setClickable(false);
                            // This listener, not the ListView item listener, is what finishes the
                            // screen for the coin row.
                            viewHolder2.kxw_rlItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    Intent intent=new Intent();
                                    intent.putExtra("data",currency);
                                    setResult(Activity.RESULT_OK,intent);
                                    finish();
                                }
                            });
                        }

                        // The balance check and the listener above run only when the coin row is
                        // first inflated; a recycled coin row keeps the state it got then.
                        convertView.setTag(viewHolder2);
                        break;
                }
            } else {
                switch (type) {
                    case TYPE_1:
                        viewHolder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        viewHolder2 = (ViewHolder2) convertView.getTag();
                        break;
                }
            }
            // The label is rebound on every call, both for new and recycled rows.
            switch (type) {
                case TYPE_1:
                    viewHolder1.kxw_tvWay.setText(data.get(position));
                    break;
                case TYPE_2:
                    viewHolder2.kxw_tvWay.setText(data.get(position));
                    break;
            }
            return convertView;
        }

        class ViewHolder1 {
            ImageView kxw_ivMoney;
            TextView kxw_tvWay;
        }

        class ViewHolder2 {
            CheckBox kxw_cbMoney;
            TextView kxw_tvWay;
            TextView kxw_tvYue;
            TextView kxw_tvYuan;
            TextView kxw_tvBalance;
            RelativeLayout kxw_rlItem;
        }
    }
}
