/*
 * Lists the user's status-3 waybills through OrderAdapterTwo with the same paging, refresh and
 * load-more flow as the other order lists, and also reports the device location to the server. The
 * reporting runs as a loop on hander: onCreateView posts the first message, and each message asks
 * location_apply_list for an apply id and schedules the next message five seconds later. When an
 * id comes back, openL starts location updates, and each usable fix calls submitL, which posts the
 * id with the coordinates to sub_location. The ids, lng and lat fields carry values from those
 * callbacks to submitL.
 */
package com.auto.fabestexpress.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.auto.fabestexpress.R;
import com.auto.fabestexpress.adapter.OrderAdapterTwo;
import com.auto.fabestexpress.bean.WULIUBean;
import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.LoctionUtil;
import com.auto.fabestexpress.util.ToastUtil;
import com.auto.fabestexpress.util.UserUtil;
import com.baidu.location.BDLocation;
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

public class AllThreeFragment extends BaseFragment {
    private Context context;
    private RecyclerView all_lv;
    private OrderAdapterTwo adapter;
    private PtrClassicFrameLayout pull_refresh;
    private int pages = 1;
    private List<WULIUBean> beans = new ArrayList<WULIUBean>();
    /**
     * Built from the application context in onCreateView; openL starts it, and it is stopped after
     * an accepted report and in onDestroy.
     */
    private LoctionUtil loctionUtil;
    /**
     * Apply id taken from the latest location_apply_list answer and sent back as apply_id.
     */
    private String ids;
    /**
     * Coordinates of the latest usable fix, read by submitL.
     */
    private double lng, lat;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        View v = View.inflate(context, R.layout.fragment_layout, null);

        loctionUtil = new LoctionUtil(context.getApplicationContext());
        initView(v);
        // Starts the reporting loop; the message is queued, so getUpLData first runs after
        // onCreateView has returned.
        hander.sendEmptyMessage(1);
        return v;
    }

    private void initView(View v) {
        all_lv = (RecyclerView) v.findViewById(R.id.order_lv);
        pull_refresh = (PtrClassicFrameLayout) v.findViewById(R.id.pull_refresh);
        pull_refresh.setLastUpdateTimeRelateObject(this);
        pull_refresh.setPtrHandler(new MyPullToRefreshListener());
        all_lv.setLayoutManager(new LinearLayoutManager(context));
        // Opening list load with isFirst true, so an empty first answer shows nothing.
        getData(true);
    }

    /**
     * Asks whether a location report is wanted; only a code-1 answer goes on to openL, with its
     * content kept as the id. A failed request, any other code or a body that is not JSON does
     * nothing, and the next tick asks again.
     */
    private void getUpLData() {
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        // Both the phone number and a stored identifier are sent here, and submitL sends the same
        // pair.
        params.put("identifier", UserUtil.getUserUtil(context).getShareStringData("identifier"));
        client.post("http://shop.example/call_transport/location_apply_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络请求失败，请确保网络通畅", context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.i("aaaa", responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    if (json.optInt("code") == 1) {
                        ids = json.optString("content");
                        openL();
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    private void getData(final boolean isFirst) {
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        // Status 3 selects the waybills this tab lists; apart from this value and the adapter
        // type, getData matches the status-1 list.
        params.put("status", "3");
        params.put("pages", pages);
        client.post("http://shop.example/call_transport/checkup_list", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络请求失败，请重试", context);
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
                    JSONObject json = new JSONObject(responseString);
                    if (json.optInt("code") == 1) {
                        // Page 1 replaces the rows and later pages append, so a refresh after
                        // pages 1 and 2 were shown starts again from an empty list.
                        if (pages == 1) {
                            beans.clear();
                        }
                        JSONArray array = json.optJSONArray("content");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            WULIUBean bean = new WULIUBean();
                            // The server id goes into oid, and missing keys give empty strings.
                            bean.oid = object.optString("id");
                            bean.sn = object.optString("sn");
                            bean.client_name = object.optString("client_name");
                            bean.depart_address = object.optString("depart_address");
                            bean.pickup_address = object.optString("pickup_address");
                            bean.depart_city = object.optString("depart_city");
                            bean.pickup_city = object.optString("pickup_city");
                            bean.ctime = object.optString("ctime");
                            beans.add(bean);
                        }
                        // The adapter holds beans itself, so it is built once and after that only
                        // notified.
                        if (adapter == null) {
                            adapter = new OrderAdapterTwo(context, beans);
                            all_lv.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!isFirst) {
                            ToastUtil.showToast("未获取到更多数据", context);
                            // A load-more past the last page keeps the rows shown; only a refresh
                            // that finds no orders empties the list.
                            if (pages > 1) {
                                // Example: pages goes from 4 to 5 on load-more, page 5 is empty,
                                // and pages returns to 4, so the next load-more asks for page 5
                                // again.
                                pages--;
                            } else {
                                beans.clear();
                            }
                            if (adapter == null) {
                                adapter = new OrderAdapterTwo(context, beans);
                                all_lv.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Thrown only when the body is not valid JSON, which happens before beans is
                    // touched.
                    e.printStackTrace();
                    ToastUtil.showToast("数据获取失败，请重试", context);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public String getFileName() {
        return "";
    }

    /**
     * Load-more advances the page before asking and refresh restarts at page 1; both pass false,
     * so an empty answer gets a toast.
     */
    class MyPullToRefreshListener extends PtrDefaultHandler2 {
        @Override
        public void onLoadMoreBegin(PtrFrameLayout frame) {
            pages = pages + 1;
            getData(false);
        }

        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            pages = 1;
            getData(false);
        }
    }

    public void openL() {
        // Runs on every tick whose answer has code 1, so startLocation is called again each time.
        loctionUtil.startLocation(new LoctionUtil.GetLoctionListener() {
            @Override
            public void onGetLocation(BDLocation location) {
                StringBuffer sb = new StringBuffer(256);
                // GPS, offline and network fixes are accepted; any other location type sends no
                // report and shows a toast instead.
                if (location.getLocType() == BDLocation.TypeGpsLocation || location.getLocType() == BDLocation.TypeOffLineLocation || location.getLocType() == BDLocation.TypeNetWorkLocation) {
                    lng = location.getLongitude();
                    lat = location.getLatitude();
                    // Every accepted fix posts a report, so several fixes that arrive before
                    // submitL stops the updates give several reports.
                    submitL();
                } else {
                    loctionUtil.setLocationScanSpan(1000);
                    ToastUtil.showToast("定位失败，请开启定位服务，并保持网络通畅", context);
                }
            }
        });
    }

    public void submitL() {
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("identifier", UserUtil.getUserUtil(context).getShareStringData("identifier"));
        // ids holds the value last written by getUpLData, which may have changed since openL was
        // called.
        params.put("apply_id", ids);
        params.put("lng", lng);
        params.put("lat", lat);
        client.post("http://shop.example/call_transport/sub_location", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast("网络请求失败，请确保网络通畅", context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Code 1 stops location updates; any other code posts the same report again at
                    // once with the same coordinates, and this repeats until code 1, a failed
                    // request or an unreadable body.
                    if (json.optInt("code") == 1) {
                        loctionUtil.stopLocation();
                    } else {
                        submitL();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private long delayMillis = 1000 * 60 * 30;

    /**
     * Each message runs getUpLData and queues the next one 5000 ms (1000 * 5) later, so the server
     * is asked every five seconds while the loop runs.
     */
    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getUpLData();
            hander.sendEmptyMessageDelayed(1, 1000 * 5);
        }
    };
    @Override
    public void onDestroy() {
        // Stops location updates when the fragment is destroyed.
        loctionUtil.stopLocation();
        super.onDestroy();
    }
}
