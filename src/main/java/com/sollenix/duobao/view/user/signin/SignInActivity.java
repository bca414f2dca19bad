/*
 * Shows the daily sign-in screen: the sign-in button and its tag, the user's current score, and a
 * paged pull-to-refresh list of sign-in records. Three server methods share one Handler. Method
 * 21035 fetches sign-in status plus the member data holding the score, 21036 performs the sign-in,
 * and 21023 returns one page of records. Every reload from page 1 (from onResume, pull-down or a
 * successful sign-in) resets the page counter and also requests 21035, while pull-up requests the
 * next page. List replies pass through mLatestRequest, but status and sign-in replies go straight
 * to the handler.
 */
package com.sollenix.duobao.view.user.signin;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenix.duobao.R;
import com.sollenix.duobao.controller.interfaces.ClientParams;
import com.sollenix.duobao.controller.interfaces.InterfaceUtil;
import com.sollenix.duobao.controller.interfaces.LatestRequest;
import com.sollenix.duobao.model.ui.ViewUtils;
import com.sollenix.duobao.model.utils.StringUtils;
import com.sollenix.duobao.view.Mess;
import com.sollenix.duobao.view.P2pActivity;
import com.sollenix.duobao.view.main.LoginActivity;
import com.sollenix.duobao.view.p2pApp;
import com.sollenix.duobao.view.user.recommend.RecommendActivity;
import com.sollenix.duobao.view.user.tender.TenderBaskActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignInActivity extends P2pActivity{

    /**
     * Page size, sent as _limit with each list request.
     */
    final int limit = 5;

    /**
     * The next page to request. loadData(1) resets it to 1 and each list reply advances it by one.
     * The handler also uses it to decide whether a reply replaces data or extends it.
     */
    int nThisPage = 1;
    /**
     * Hands on only the reply to the latest list request.
     */
    LatestRequest mLatestRequest = new LatestRequest();

    PullToRefreshListView pullToRefresh;
    MyAdapter adapter;

    /**
     * Rows read by MyAdapter. The array is replaced on page 1 and appended to on later pages, and
     * stays null until the first list reply arrives.
     */
    private JSONArray data;

    private TextView but_ok,sign_score,sign_tag;

    private JSONObject mSignInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);

        setTit("每日签到");

        pullToRefresh = (PullToRefreshListView) findViewById(R.id.ScrollView_pull);

        but_ok  = (TextView)findViewById(R.id.but_ok);
        but_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the sign-in request; on success the handler disables this button and
                // reloads from page 1.
                getUserInfo(21036);

            }
        });

        sign_score = (TextView)findViewById(R.id.sign_score);//当前得分
        sign_tag = (TextView)findViewById(R.id.sign_tag);//更新提示

        // BOTH enables pull-down, which reloads from page 1, as well as pull-up, which fetches the
        // next page.
        pullToRefresh.setMode(PullToRefreshBase.Mode.BOTH);

        PullToRefreshBase.OnRefreshListener2<ListView> mOnRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                loadData(1);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // nThisPage already points one past the last page received; for example, after
                // pages 1 and 2 have arrived it is 3.
                loadData(nThisPage);

            }
        };

        pullToRefresh.setOnRefreshListener(mOnRefreshListener2);

        // Both left tiles open RecommendActivity and both right tiles open TenderBaskActivity.
        findViewById(R.id.sign_left_1).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getTool().startActivity(RecommendActivity.class);
            }
        });
        findViewById(R.id.sign_left_2).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getTool().startActivity(RecommendActivity.class);
            }
        });
        findViewById(R.id.sign_right_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTool().startActivity(TenderBaskActivity.class);
            }
        });
        findViewById(R.id.sign_right_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTool().startActivity(TenderBaskActivity.class);
            }
        });
    }

    public void onClick(View arg0) {

    }

    /**
     * Reads the score from the cached member data; any failure, such as missing data or a missing
     * key, shows 0 instead.
     */
    public void showUserScore(){

        try{

            sign_score.setText(p2pApp.getApp().getUserInfo().getUserData().getString("score"));
        }catch (Exception e){

            sign_score.setText("0");

        }
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            try{

                // This is called for every reply type, including status and sign-in replies, so an
                // open refresh indicator gets closed whichever reply comes first.
                pullToRefresh.onRefreshComplete();

                if(msg.what==1){
                    if(msg.arg1==1){

                        switch(msg.arg2){
                            case 21035:{

                                //获取签到状态
                                JSONObject mData = new JSONObject(msg.obj.toString());
                                sign_tag.setText(mData.getString("tag"));
                                // cansign is compared as the string "1", and any other value
                                // disables the button. The member object replaces the cached user
                                // data before the score is redrawn, so the score shown comes from
                                // this reply.
                                boolean cansign = mData.getString("cansign").equals("1");
                                but_ok.setEnabled(cansign);
                                but_ok.setText(mData.getString("btn"));

                                p2pApp.getApp().getUserInfo().setUserData(mData.getJSONObject("member"));
                                showUserScore();

                            }break;

                            case 21036:{

                                //提示签到成功
                                Mess.show(msg.obj.toString());
                                // Reloading from page 1 also requests 21035 again, so the tag and
                                // score refresh after signing in; meanwhile the button is switched
                                // to its signed-in state locally.
                                loadData(1);

                                but_ok.setEnabled(false);
                                but_ok.setText("已签到");

                            }break;

                            case 21023:{
                                try{
                                    // The counter at reply time decides the case. With nThisPage 1
                                    // the reply replaces data, otherwise it is appended. For
                                    // example, pull-down gives 1, so replace, then 2; pull-up then
                                    // sends _page 2, so append, then 3.
                                    if(nThisPage==1){
                                        data = StringUtils.parseString2Array(msg.obj.toString());
                                    }else{
                                        data = StringUtils.putJson2Array(data,msg.obj.toString());
                                    }

                                    nThisPage++;

                                    // The adapter is created only once data holds the first page,
                                    // because getCount reads data directly.
                                    if(adapter==null){
                                        adapter = new MyAdapter(SignInActivity.this);
                                        ViewUtils.setLoadingLable(SignInActivity.this,pullToRefresh);
                                        pullToRefresh.setAdapter(adapter);
                                    }else{
                                        adapter.notifyDataSetChanged();
                                    }

                                }catch(Exception x){}
                            }break;

                        }

                    }else{

                        // A reply with what==1 but arg1 not 1 shows msg.obj as its message.
                        Mess.show(msg.obj.toString());

                    }
                    // Any message whose what is not 1 skips this block and shows msg.obj below.
                    return;
                }

                Mess.show(msg.obj.toString());

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Posts only the uid and password under the given method code; it is used for both the status
     * request (21035) and the sign-in (21036).
     */
    public void getUserInfo(int nMethod){

        JSONObject arrData = null;
        try {
            arrData = new JSONObject();
            arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
            arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClientParams params =new ClientParams(nMethod, arrData);
        InterfaceUtil.postServer(params,mHandler);

    }

    public void loadData( int offset){
        // Any offset of 1 or less is a full reload. The counter is reset, the cached score is
        // drawn at once, and the status is requested again along with the list.
        if(offset<=1){
            nThisPage = 1;
            showUserScore();
            getUserInfo(21035);

        }
        JSONObject arrData = null;
        try {
            arrData = new JSONObject();
            arrData.put("_uid", p2pApp.getApp().getUserInfo().getUserID());
            arrData.put("_password", p2pApp.getApp().getUserInfo().getUserPassWord());

            arrData.put("_pay", "福分");
            arrData.put("_content", "签到");
            arrData.put("_type", "1");
            arrData.put("_page", offset);
            arrData.put("_limit", limit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClientParams params =new ClientParams(21023, arrData);

        // A reply to an earlier request still pending is dropped.
        InterfaceUtil.postServer(params, mLatestRequest.next(mHandler));

    }

    /**
     * Reads rows straight from the activity's data array, so it must only be attached once data is
     * set. Each row is a JSON object with content, time, type and money.
     */
    private class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int position) {
            Object o = null;
            try {
                o = data.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return o;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private String getStatus(String status) {
            String result = "已还款";
            int nStatus = -1;
            try {
                nStatus = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            switch (nStatus) {
                case 1:
                    result = "我要理财";
                    break;
                case 3:
                    result = "已满标";
                    break;
                default:
                    result = "已还款";
                    break;
            }

            return result;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row keeps its ViewHolder in the tag, so the three TextViews are looked up
            // only when the row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_signin_list, null);

                viewHolder.item_1 = (TextView) convertView.findViewById(R.id.item_1);
                viewHolder.item_2 = (TextView) convertView.findViewById(R.id.item_2);
                viewHolder.item_3 = (TextView) convertView.findViewById(R.id.item_3);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            try {
                // optString shows missing keys as empty text instead of throwing.
                viewHolder.item_1.setText(data.getJSONObject(position).optString("content"));
                viewHolder.item_2.setText(data.getJSONObject(position).optString("time"));

                // Type "1" is shown in red with a plus sign, and any other type in green with a
                // minus sign. Money is parsed as a double and cast to int, so "12.9" with type 1
                // is shown as +12.
                boolean bIsAdd = data.getJSONObject(position).optString("type").equals("1");
                viewHolder.item_3.setText(Html.fromHtml("<font color='"+(bIsAdd?"#db3652":"#03b421")+"'>"+(bIsAdd?"+":"-")+ (int)StringUtils.parseDouble(data.getJSONObject(position).optString("money")) + "</font>"));

            } catch (Exception e) {

            }

            return convertView;
        }




        class ViewHolder {
            TextView item_1,item_2,item_3;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every return to the screen, so the status and list are reloaded from page 1
        // each time. A logged-out user is sent to the login screen and this screen closes.
        if(p2pApp.getApp().getUserInfo().isLogin()){

            loadData(1);

        }else{
            Mess.show("请先登录！");
            getTool().startActivity(LoginActivity.class);
            finish();
        }
    }
}
