// Stand-in for the com.wpd.address library (AddressPopupWindow), which no Maven registry serves.
// A PopupWindow built in code in which the user picks province / city / district from a small
// data set of its own (three provinces, two cities each, two districts each) in three lists, and
// "确定" hands the choice to the listener as onClick(province, city, area). "取消" and a tap
// outside dismiss it without calling the listener. The first entry of each list is chosen until
// the user taps another.
package com.wpd.address;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AddressPopupWindow extends PopupWindow {

    public interface OnAddressCListener {
        void onClick(String province, String city, String area);
    }

    /** province -> cities -> districts; index [p][0][0] is the province, [p][c][0] the city. */
    private static final String[][][] DATA = {
            {{"广东省"}, {"广州市", "天河区", "越秀区"}, {"深圳市", "南山区", "福田区"}},
            {{"浙江省"}, {"杭州市", "西湖区", "上城区"}, {"宁波市", "海曙区", "鄞州区"}},
            {{"江苏省"}, {"南京市", "玄武区", "鼓楼区"}, {"苏州市", "姑苏区", "吴中区"}},
    };

    private final ArrayAdapter<String> mProvinceAdapter;
    private final ArrayAdapter<String> mCityAdapter;
    private final ArrayAdapter<String> mAreaAdapter;
    private final ListView mProvinceList;
    private final ListView mCityList;
    private final ListView mAreaList;
    private int mProvince;
    private int mCity;
    private int mArea;
    private OnAddressCListener mListener;

    public AddressPopupWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        TextView title = new TextView(context);
        title.setText("选择地区");
        title.setGravity(Gravity.CENTER);
        Button ok = new Button(context);
        ok.setText("确定");
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout lists = new LinearLayout(context);
        lists.setOrientation(LinearLayout.HORIZONTAL);
        mProvinceAdapter = newAdapter(context);
        mCityAdapter = newAdapter(context);
        mAreaAdapter = newAdapter(context);
        mProvinceList = newList(context, lists, mProvinceAdapter);
        mCityList = newList(context, lists, mCityAdapter);
        mAreaList = newList(context, lists, mAreaAdapter);
        int listHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220,
                context.getResources().getDisplayMetrics());
        root.addView(lists, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, listHeight));

        for (String[][] province : DATA) {
            mProvinceAdapter.add(province[0][0]);
        }
        selectProvince(0);

        mProvinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectProvince(position);
            }
        });
        mCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCity(position);
            }
        });
        mAreaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mArea = position;
                mAreaList.setItemChecked(position, true);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] city = DATA[mProvince][mCity + 1];
                OnAddressCListener listener = mListener;
                dismiss();
                if (listener != null) {
                    listener.onClick(DATA[mProvince][0][0], city[0], city[mArea + 1]);
                }
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAddresskListener(OnAddressCListener listener) {
        mListener = listener;
    }

    /** Shows the window at the bottom of the window that holds parent. */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void selectProvince(int position) {
        mProvince = position;
        mProvinceList.setItemChecked(position, true);
        List<String> cities = new ArrayList<String>();
        for (int c = 1; c < DATA[position].length; c++) {
            cities.add(DATA[position][c][0]);
        }
        mCityAdapter.clear();
        mCityAdapter.addAll(cities);
        selectCity(0);
    }

    private void selectCity(int position) {
        mCity = position;
        mCityList.setItemChecked(position, true);
        String[] city = DATA[mProvince][position + 1];
        mAreaAdapter.clear();
        for (int a = 1; a < city.length; a++) {
            mAreaAdapter.add(city[a]);
        }
        mArea = 0;
        mAreaList.setItemChecked(0, true);
    }

    private static ArrayAdapter<String> newAdapter(Context context) {
        return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_activated_1,
                new ArrayList<String>());
    }

    private static ListView newList(Context context, LinearLayout parent, ArrayAdapter<String> adapter) {
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(adapter);
        parent.addView(list, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return list;
    }
}
