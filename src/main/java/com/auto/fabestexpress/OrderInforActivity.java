/*
 * Shows one transport order fetched by the id passed in the intent. getData posts the saved login
 * phone and the order id, fills a WULIUBean from a code-1 reply, and bindData copies it into the
 * views and builds the checkup list. The submit button and each checkup row open UploadActivity
 * with the order id; a row also passes its check id and the caller's "from" value. Tapping the
 * phone number opens the dialer. A "from" of "yishenhe" or an in_review of "1" hides the submit
 * button.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.auto.fabestexpress.adapter.OrderUploadNumAdapter;
import com.auto.fabestexpress.bean.WULIUBean;
import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.ToastUtil;
import com.auto.fabestexpress.util.UserUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderInforActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private TextView title_name;
    private TextView order_num, shop_name, addre_one, addre_one_info, addre_two, addre_two_info, creat_time, call_name, call_num, remark;
    private LinearLayout lin_back;
    public LinearLayout shop_name_ll;
    private ListView lv;
    private OrderUploadNumAdapter adapter;
    /**
     * Stays null until a code-1 reply is parsed, which is why the click handlers check it.
     */
    private WULIUBean bean;
    private RelativeLayout submit_rl;
    /**
     * Order id from the "id" extra, sent as apply_id.
     */
    private String apply_id;
    /**
     * getStringExtra returns null when the extra is absent, replacing this "" default; the checks
     * use "yishenhe".equals(from), so null is harmless there.
     */
    private String from="";
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        apply_id = getIntent().getStringExtra("id");
        from=getIntent().getStringExtra("from");
        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
        title_name = (TextView) findViewById(R.id.title_name);
        lin_back = (LinearLayout) findViewById(R.id.lin_back);
        title_name.setText("订单详情");
        lin_back.setVisibility(View.VISIBLE);
        order_num = (TextView) findViewById(R.id.order_num);
        shop_name = (TextView) findViewById(R.id.shop_name);
        addre_one = (TextView) findViewById(R.id.addre_one);
        addre_one_info = (TextView) findViewById(R.id.addre_one_info);
        addre_two = (TextView) findViewById(R.id.addre_two);
        addre_two_info = (TextView) findViewById(R.id.addre_two_info);
        creat_time = (TextView) findViewById(R.id.creat_time);
        call_name = (TextView) findViewById(R.id.call_name);
        call_num = (TextView) findViewById(R.id.call_num);
        remark = (TextView) findViewById(R.id.remark);
        shop_name_ll= (LinearLayout) findViewById(R.id.shop_name_ll);
        submit_rl = (RelativeLayout) findViewById(R.id.submit_rl);
        scrollView= (ScrollView) findViewById(R.id.scrollView);
        // Posted so the scroll runs after the pending layout pass, which keeps the view at the top
        // when it first appears.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        lin_back.setOnClickListener(this);
        submit_rl.setOnClickListener(this);
        call_num.setOnClickListener(this);
        getData();
    }

    private void getData() {
        AsyncHttpClient httpClient = CustomerHttpClient.getInstance();
        RequestParams rp = new RequestParams();
        // The phone saved by LoginActivity is sent as user_name.
        rp.put("user_name", UserUtil.getUserUtil(this).getShareStringData("login_phone"));
        rp.put("apply_id", apply_id);
        showDialog();
        httpClient.post("https://shop.carrier.example/call_transport/apply_car_info", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cancleDialog();
                ToastUtil.showToast("网络请求失败，请重试", OrderInforActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cancleDialog();
                JSONObject object = null;
                try {
                    object = new JSONObject(responseString);
                    // optInt gives 0 for a missing code, so that case shows the failure toast.
                    if (object.optInt("code") == 1) {
                        JSONObject jsonObject = object.optJSONObject("content");
                        bean = new WULIUBean();
                        bean.oid = jsonObject.optString("id");
                        bean.sn = jsonObject.optString("sn");
                        bean.client_name = jsonObject.optString("client_name");
                        bean.depart_address = jsonObject.optString("depart_address");
                        bean.pickup_address = jsonObject.optString("pickup_address");
                        bean.depart_city = jsonObject.optString("depart_city");
                        bean.pickup_city = jsonObject.optString("pickup_city");
                        bean.remark = jsonObject.optString("remark");
                        bean.in_review = jsonObject.optString("in_review");
                        bean.ctime = jsonObject.optString("ctime");
                        bean.pickup_linkman = jsonObject.optString("pickup_linkman");
                        bean.pickup_phone = jsonObject.optString("pickup_phone");
                        // The checkup array is optional; when it is absent the assignment is
                        // skipped, and optString(i) turns each element into a string.
                        JSONArray jsonArray=jsonObject.optJSONArray("checkup");
                        if (jsonArray!=null){
                            List<String> strings=new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++){
                                strings.add(jsonArray.optString(i));
                            }
                            bean.checkup=strings;
                        }
                        // Views are bound only after every bean field is set.
                        bindData();
                    } else {
                        ToastUtil.showToast("数据获取失败，请重试", OrderInforActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据获取失败，请重试", OrderInforActivity.this);
                }
            }
        });
    }


    private void bindData() {
        order_num.setText(bean.sn);
        addre_one.setText(bean.depart_city);
        addre_one_info.setText(bean.depart_address);
        addre_two.setText(bean.pickup_city);
        addre_two_info.setText(bean.pickup_address);
        creat_time.setText(bean.ctime);
        call_name.setText(bean.pickup_linkman);
        call_num.setText(bean.pickup_phone);
        // optString turns a JSON null into the text "null", so both an empty value and that text
        // hide the row.
        if (TextUtils.isEmpty(bean.client_name)||"null".equals(bean.client_name)){
            shop_name_ll.setVisibility(View.GONE);
        }else {
            shop_name.setText(bean.client_name);
        }

        if (bean.checkup != null) {
            // The first bind creates the adapter over bean.checkup; later binds only call
            // notifyDataSetChanged.
            if (adapter==null){
                adapter = new OrderUploadNumAdapter(this, bean.checkup);
                lv.setAdapter(adapter);
            }else {
                adapter.notifyDataSetChanged();
            }
        }
        if (TextUtils.isEmpty(bean.remark)||"null".equals(bean.remark)) {
            remark.setVisibility(View.GONE);
        } else {
            remark.setVisibility(View.VISIBLE);
            remark.setText(bean.remark);
        }

        // Submission is hidden for an order already in review or when the caller passed
        // "yishenhe".
        if ("1".equals(bean.in_review)||"yishenhe".equals(from)) {
            submit_rl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin_back:
                finish();
                break;
            case R.id.submit_rl:
                // Until a code-1 reply has filled bean, there is no order to open.
                if (bean == null) {
                    break;
                }
                Intent it = new Intent(this, UploadActivity.class);
                it.putExtra("id", bean.oid);
                startActivity(it);
                break;
            case R.id.call_num:
                if (bean == null) {
                    break;
                }
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in and
                // places no call.
                String phoneNum = bean.pickup_phone;
                Uri uri = Uri.parse("tel:" + phoneNum);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
        }
    }

    /**
     * Row i was built from bean.checkup, so its check id is bean.checkup.get(i); "from" is passed
     * on so the next screen receives the same caller value.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent it = new Intent(this, UploadActivity.class);
        it.putExtra("id", bean.oid);
        it.putExtra("check_id", bean.checkup.get(i));
        it.putExtra("from",from);
        startActivity(it);
    }
}
