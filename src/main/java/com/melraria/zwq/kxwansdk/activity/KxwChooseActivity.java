/*
 * Lets the user pick one of the stored login names and returns it to the calling activity.
 * initData collects the distinct names from getUserList, and MyAdapter shows them one per row with
 * a check mark. A row tap records the name in user and moves the mark there. Done finishes with
 * RESULT_OK and that name under the loginName extra. Both the screen layout and the row layout are
 * chosen by the current orientation.
 */
package com.melraria.zwq.kxwansdk.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melraria.zwq.kxwansdk.utils.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class KxwChooseActivity extends KxwBaseActivity {

    private ImageView kxw_ivArrow2;
    private TextView kxw_tvChoose;
    private Button kxw_btnDone;
    private RelativeLayout kxw_rlItem;
    private ListView kxw_lvChoose;
    private List<String> data;
    private MyAdapter adapter;
    /**
     * Name from the last tapped row, null until a row is tapped. getView reads it to set the mark
     * on recycled rows, and Done returns it.
     */
    private String user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(getResources().getIdentifier("activity_kxw_choose_land",
                    "layout", getPackageName()));
        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            setContentView(getResources().getIdentifier("activity_kxw_choose_port",
                    "layout", getPackageName()));
        }
        initView();
        initListener();
        // initData runs before the adapter is attached so getCount sees the filled list; if data
        // were still null, getCount would report zero rows.
        initData();
        adapter = new MyAdapter();
        kxw_lvChoose.setAdapter(adapter);
        kxw_lvChoose.setDivider(null);
    }

    public void initView() {
        kxw_ivArrow2 = (ImageView) findViewById(getResources()
                .getIdentifier("kxw_iv_arrow2", "id", getPackageName()));
        kxw_tvChoose = (TextView) findViewById(getResources()
                .getIdentifier("kxw_tv_choose", "id", getPackageName()));
        kxw_btnDone = (Button) findViewById(getResources()
                .getIdentifier("kxw_btn_done", "id", getPackageName()));
        kxw_rlItem = (RelativeLayout) findViewById(getResources()
                .getIdentifier("kxw_rl_item", "id", getPackageName()));
        kxw_lvChoose = (ListView) findViewById(getResources()
                .getIdentifier("kxw_lv_choose", "id", getPackageName()));
    }

    public void initListener() {
        kxw_ivArrow2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        kxw_btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // If no row was tapped, user is still null and the extra carries null.
                data.putExtra("loginName", user);

                setResult(RESULT_OK, data);
                finish();
            }
        });

        kxw_lvChoose.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // Marks the tapped row and hides the mark on the other visible rows. Child indexes
                // count from the first visible position, so the loop compares them with that offset.
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                // The chosen name is read back from the row's TextView and trimmed, not taken from
                // data by position.
                user = holder.kxw_tvUser.getText().toString().trim();
                holder.kxw_ivCheck.setVisibility(View.VISIBLE);
                for (int i = 0; i < kxw_lvChoose.getChildCount(); i++) {
                    if (i != position - kxw_lvChoose.getFirstVisiblePosition()) {
                        View view2 = kxw_lvChoose.getChildAt(i);
                        MyAdapter.ViewHolder holder2 = (MyAdapter.ViewHolder) view2.getTag();
                        holder2.kxw_ivCheck.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    public void initData() {
        List<UserInfo> list = new ArrayList<UserInfo>();
        data = new ArrayList<String>();
        list = getUserList(getApplicationContext());
        // Duplicates are dropped and first-seen order is kept. For example, entries for names a,
        // b, a give the rows a, b.
        for (UserInfo info : list) {
            String loginName = info.getLoginName();
            if (!data.contains(loginName)) {
                data.add(loginName);
            }
        }
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater = LayoutInflater.from(KxwChooseActivity.this);

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows nothing instead of failing.
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, since the rows are plain strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            View view = null;
            if (convertView == null) {
                // Row layout is chosen by orientation like the screen layout; if neither branch
                // runs, view stays null and the findViewById calls below fail.
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) {
                    view = inflater.inflate(getResources().getIdentifier("kxw_listview_item_land",
                            "layout", getPackageName()), parent, false);
                } else if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) {
                    view = inflater.inflate(getResources().getIdentifier("kxw_listview_item_port",
                            "layout", getPackageName()), parent, false);
                }

                vh = new ViewHolder();
                vh.kxw_ivUser = (ImageView) view.findViewById(getResources()
                        .getIdentifier("kxw_iv_user", "id", getPackageName())
                );
                vh.kxw_ivCheck = (ImageView) view.findViewById(getResources()
                        .getIdentifier("kxw_iv_check", "id", getPackageName())
                );

                vh.kxw_tvUser = (TextView) view.findViewById(getResources()
                        .getIdentifier("kxw_tv_user", "id", getPackageName())
                );
                // The holder is stored in the tag so recycled rows and the item click listener can
                // reach the same views without another lookup.
                view.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.kxw_tvUser.setText(data.get(position));
            // A recycled row shows the mark only if it now holds the chosen name.
            vh.kxw_ivCheck.setVisibility(data.get(position).equals(user) ? View.VISIBLE : View.GONE);
            // Returns the freshly inflated row when one was made; otherwise returns the recycled
            // convertView.
            return view != null ? view : convertView;
        }

        /**
         * Holds a row's views so that findViewById runs only when the row is first inflated.
         */
        class ViewHolder {
            ImageView kxw_ivUser;
            ImageView kxw_ivCheck;
            TextView kxw_tvUser;
        }
    }
}
