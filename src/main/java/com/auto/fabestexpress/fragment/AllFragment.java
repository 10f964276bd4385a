/*
 * Shows the user's status-1 waybills in a RecyclerView, fetched page by page from the checkup_list
 * endpoint, with pull-to-refresh and load-more. onCreateView inflates the layout, initView wires
 * the refresh handler and fires the first request, and MyPullToRefreshListener sets the page
 * counter before each later request. The pages field is the shared cursor: it is raised before a
 * load-more, reset to 1 before a refresh, and lowered again when that page fails or comes back
 * empty. The beans list is handed once to the adapter, so responses edit it in place and then
 * notify the adapter.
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
import com.auto.fabestexpress.adapter.OrderAdapter;
import com.auto.fabestexpress.bean.WULIUBean;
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

public class AllFragment extends BaseFragment {
    private Context context;
    private RecyclerView all_lv;
    private OrderAdapter adapter;
    private PtrClassicFrameLayout pull_refresh;
    /**
     * Page number sent as the pages parameter; it starts at 1, and page 1 is the page that
     * replaces the whole list.
     */
    private int pages=1;
    /**
     * The adapter keeps this same list, so it is cleared and appended to but never reassigned.
     */
    private List<WULIUBean> beans=new ArrayList<WULIUBean>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context=getActivity();
        View v =View.inflate(context, R.layout.fragment_layout,null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        all_lv=(RecyclerView)v.findViewById(R.id.order_lv);
        pull_refresh=(PtrClassicFrameLayout) v.findViewById(R.id.pull_refresh);
        pull_refresh.setLastUpdateTimeRelateObject(this);
        pull_refresh.setPtrHandler(new MyPullToRefreshListener());
        all_lv.setLayoutManager(new LinearLayoutManager(context));
        // The first request passes isFirst true, so if the server answers with a code other than 1
        // nothing is shown, not even a toast.
        getData(true);
    }

    private void getData(final boolean isFirst) {
        AsyncHttpClient client= CustomerHttpClient.getInstance();
        RequestParams params=new RequestParams();
        // The user name sent is the phone number stored under login_phone.
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("status","1");
        params.put("pages",pages);
        client.post("http://shop.example/call_transport/checkup_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络请求失败，请重试",context);
                // The page that was not fetched is asked for again by the next load-more.
                if (pages > 1) {
                    pages--;
                }
                pull_refresh.refreshComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                pull_refresh.refreshComplete();
                try {
                    JSONObject json=new JSONObject(responseString);
                    // Only code 1 counts as data; a missing code reads as 0 through optInt and
                    // takes the empty branch.
                    if (json.optInt("code")==1){
                        // Page 1 replaces the list and later pages append: when a refresh resets
                        // pages to 1, the rows of pages 1 to 3 are dropped before the new first
                        // page is added.
                        if (pages==1){
                            beans.clear();
                        }
                        JSONArray array=json.optJSONArray("content");
                        for (int i=0;i<array.length();i++){
                            JSONObject object=array.optJSONObject(i);
                            WULIUBean bean=new WULIUBean();
                            // The server's id field is stored as oid; optString gives an empty
                            // string for any key that is absent.
                            bean.oid=object.optString("id");
                            bean.sn=object.optString("sn");
                            bean.client_name=object.optString("client_name");
                            bean.depart_address=object.optString("depart_address");
                            bean.pickup_address=object.optString("pickup_address");
                            bean.depart_city=object.optString("depart_city");
                            bean.pickup_city=object.optString("pickup_city");
                            bean.ctime=object.optString("ctime");
                            beans.add(bean);
                        }
                        // The adapter is built once, by whichever response first reaches this
                        // point, and after that it is only notified.
                        if (adapter==null){
                            adapter=new OrderAdapter(context,beans);
                            all_lv.setAdapter(adapter);
                        }else {
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        if (!isFirst){
                            ToastUtil.showToast("未获取到更多数据",context);
                            // A load-more past the last page keeps the rows shown; only a refresh
                            // that finds no orders empties the list.
                            if (pages > 1) {
                                // Example: a load-more raises pages from 2 to 3 and page 3 is
                                // empty, so pages drops back to 2 and the next load-more asks for
                                // page 3 again.
                                pages--;
                            } else {
                                beans.clear();
                            }
                            if (adapter==null){
                                adapter=new OrderAdapter(context,beans);
                                all_lv.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not JSON fails here, before the list has been touched, so the
                    // rows on screen stay as they were.
                    e.printStackTrace();
                    ToastUtil.showToast("数据获取失败，请重试",context);
                }
            }
        });
    }
    /**
     * Both gestures pass isFirst false, so an empty answer to either one shows a toast and updates
     * the list.
     */
    class MyPullToRefreshListener extends PtrDefaultHandler2{
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            pages=pages+1;
            getData(false);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pages=1;
            getData(false);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public String getFileName() {
        return "";
    }
}
