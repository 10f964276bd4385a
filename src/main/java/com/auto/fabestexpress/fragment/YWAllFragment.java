/*
 * Shows a paged list from the order_list endpoint, reloading on pull-down and fetching the next
 * page on pull-up. Each onResume resets to page 1 and calls getData, which posts the stored login
 * phone, the fixed code "1" and the page number. The pull handlers and the response callbacks
 * share pages: gestures set or raise it before a request, and a failure or a reply without code 1
 * may step it back. Good replies replace or extend beans, which one adapter, made on the first
 * good reply, displays.
 */
package com.auto.fabestexpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.auto.fabestexpress.R;
import com.auto.fabestexpress.adapter.YWOrderAdapter;
import com.auto.fabestexpress.bean.YEWUBean;
import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.ToastUtil;
import com.auto.fabestexpress.util.UserUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YWAllFragment extends BaseFragment {

    private RecyclerView all_lv;
    /**
     * Rows on screen; the adapter is built over this list, so later replies change it in place and
     * only call notifyDataSetChanged.
     */
    private List<YEWUBean> beans=new ArrayList<>();
    private YWOrderAdapter adapter;
    private Context context;
    /**
     * Page sent with the next request; at 1 a good reply replaces the rows, higher values append
     * to them.
     */
    private int pages=1;
    private PtrClassicFrameLayout pull_refresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getData and its callbacks use this context, so no request may start before onCreateView
        // has run.
        context=getActivity();
        View v= View.inflate(context, R.layout.fragment_layout,null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        all_lv=(RecyclerView)v.findViewById(R.id.order_lv);

        pull_refresh=(PtrClassicFrameLayout)v.findViewById(R.id.pull_refresh);

        pull_refresh.setLastUpdateTimeRelateObject(this);
        pull_refresh.setPtrHandler(new MyPullToRefreshListener());

        all_lv.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void onResume() {
        // Each return to the screen loads the first page again instead of appending the last one.
        pages=1;
        // isFirst is true here, so a reply without code 1 shows no toast and leaves pages alone.
        getData(true);
        super.onResume();
    }

    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public void onClick(View view) {

    }

    class MyPullToRefreshListener extends PtrDefaultHandler2 {

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {

            pages=1;
            getData(false);
        }

        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {

            // Raised before asking; a failure or a reply without code 1 steps it back, so 3 goes
            // to 4 and back to 3, and the next pull asks for 4 again.
            pages++;
            getData(false);
        }
    }

    private void getData(final boolean isFirst) {

        AsyncHttpClient client=CustomerHttpClient.getInstance();
        RequestParams params=new RequestParams();
        params.put("user_name",UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("code","1");
        params.put("pages",pages);

        client.post("http://shop.example/call_business/order_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                ToastUtil.showToast("网络请求失败，请重试",context);
                // The page that was not fetched is asked for again by the next load-more.
                if(pages>1){
                    pages--;
                }
                pull_refresh.refreshComplete();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                // Stopped before parsing so the indicator ends even when the body is not valid
                // JSON.
                pull_refresh.refreshComplete();
                try {
                    JSONObject o=new JSONObject(s);
                    // optInt yields 0 when code is missing, which goes to the else branch.
                    if(o.optInt("code")==1){
                        YEWUBean bean;
                        // pages is read when the reply arrives; page 1 drops the old rows before
                        // the new ones are added.
                        if(pages==1){

                            beans.clear();
                        }
                        JSONArray arr=o.optJSONArray("content");
                        for(int a=0;a<arr.length();a++){

                            JSONObject aa=arr.optJSONObject(a);
                            bean=new YEWUBean();
                            // optString stores an empty string for a missing key instead of
                            // throwing.
                            bean.id=aa.optString("id");
                            bean.sn=aa.optString("sn");
                            bean.status_str=aa.optString("status_str");
                            bean.client_name=aa.optString("client_name");
                            bean.ctime=aa.optString("ctime");
                            beans.add(bean);
                        }
                        if(adapter==null){

                            adapter=new YWOrderAdapter(context,beans);
                            all_lv.setAdapter(adapter);
                        }else{

                            adapter.notifyDataSetChanged();
                        }
                    }else{

                        // Only refresh and load-more requests toast here and undo their page step;
                        // the automatic load stays silent.
                        if(!isFirst){

                            ToastUtil.showToast("未获取到更多数据",context);
                            if(pages>1){
                                pages--;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON ends with a toast and the list is left as it
                    // was.
                    ToastUtil.showToast("数据获取失败，请重试",context);
                }
            }
        });
    }
}
