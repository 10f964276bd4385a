/*
 * Displays the progress of one business order identified by the "id" extra. getData posts the
 * apply_id, maps the CallApply fields and the optional CallApplyInfos client name into a YEWUBean,
 * collects the "schedule" strings, and then calls bindData to fill the header and the progress
 * list. The upload entry appears only for status "3" or "9" and only while the order is not under
 * review. Tapping it opens YWUploadFragmentActivity with a "position" extra chosen from the same
 * status.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.auto.fabestexpress.adapter.YWJDAdapter;
import com.auto.fabestexpress.bean.YEWUBean;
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

public class YWOrderInforActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout lin_back;
	private ListView lv;
	private TextView title_name,order_num,shop_name,auth_status,creat_time,btn_name;
	private LinearLayout shop_name_ll;
	private RelativeLayout submit_rl;
	private ScrollView scrollView;
	private String apply_id;
	/**
	 * Assigned only after a response with code 1, and both bindData and onClick read it.
	 */
	private YEWUBean bean;
	/**
	 * The same list is stored in bean.schedule and given to the list adapter, and each successful
	 * response appends to it.
	 */
	private List<String> schedules = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yworder_info);
		apply_id = getIntent().getStringExtra("id");
		initView();
	}
	
	private void initView()
	{
		lv = (ListView) findViewById(R.id.lv);
		title_name = (TextView) findViewById(R.id.title_name);
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		title_name.setText("订单进度");
		lin_back.setVisibility(View.VISIBLE);
		order_num = (TextView) findViewById(R.id.order_num);
		shop_name = (TextView) findViewById(R.id.shop_name);
		auth_status = (TextView) findViewById(R.id.auth_status);
		creat_time = (TextView) findViewById(R.id.creat_time);
		btn_name = (TextView) findViewById(R.id.btn_name);
		shop_name_ll = (LinearLayout) findViewById(R.id.shop_name_ll);
		submit_rl = (RelativeLayout) findViewById(R.id.submit_rl);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		lin_back.setOnClickListener(this);
		submit_rl.setOnClickListener(this);
		// The request starts once every view is bound, because bindData writes to all of them when
		// the response arrives.
		getData();
	}
	
	private void getData()
	{
		AsyncHttpClient client = CustomerHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("user_name", UserUtil.getUserUtil(YWOrderInforActivity.this).getShareStringData("login_phone"));
		params.put("apply_id", apply_id);
		showDialog();
		client.post("http://api.example/call_business/order_info", params, new TextHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) 
			{
				cancleDialog();
				try 
				{
					JSONObject jsonObject=new JSONObject(content);
					// A code other than 1 only dismisses the dialog, with no toast and no binding.
					if (jsonObject.optInt("code")==1) 
					{
						JSONObject json_content=jsonObject.optJSONObject("content");
						bean = new YEWUBean();
						JSONObject call_apply = json_content.optJSONObject("CallApply");
						bean.sn = call_apply.optString("sn");
						bean.status_str = call_apply.optString("status_str");
						bean.ctime = call_apply.optString("ctime");
						bean.status = call_apply.optString("status");
						bean.not_status = call_apply.optString("not_status");
						bean.in_review = call_apply.optString("in_review");
						bean.remark = call_apply.optString("remark");
						//CallApplyInfos 可能不存在
						if (json_content.optJSONObject("CallApplyInfos") instanceof JSONObject) 
						{
							bean.client_name = json_content.optJSONObject("CallApplyInfos").optString("client_name");
						}
						
						JSONArray json_array = json_content.optJSONArray("schedule");
						for (int i=0;i<json_array.length();i++)
						{
							schedules.add(json_array.optString(i));
						}
						bean.schedule = schedules;
						bindData();
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					ToastUtil.showToast("数据获取失败，请重试", YWOrderInforActivity.this);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) 
			{
				cancleDialog();
				ToastUtil.showToast("网络请求失败，请重试", YWOrderInforActivity.this);
			}
		});
	}
	
	private void bindData()
	{
		order_num.setText(bean.sn);
		auth_status.setText(bean.status_str);
		// optString turns a JSON null into the text "null", so that value is treated like an empty
		// name and the shop row is hidden.
		if (!TextUtils.isEmpty(bean.client_name)&&!"null".equals(bean.client_name)) 
		{
			shop_name.setText(bean.client_name);
		}
		else
		{
			shop_name_ll.setVisibility(View.GONE);
		}
		creat_time.setText(bean.ctime);
		lv.setAdapter(new YWJDAdapter(YWOrderInforActivity.this, schedules,bean.not_status,bean.remark));
		// The checks apply in order and the last one wins: status "9" with in_review "1" first
		// shows the entry, then renames its button, then hides it.
		if ("3".equals(bean.status)||"9".equals(bean.status))
		{
			submit_rl.setVisibility(View.VISIBLE);
		}
		else
		{
			submit_rl.setVisibility(View.GONE);
		}
		//状态为9 按钮进入上传入库确认单界面
		if ("9".equals(bean.status)) 
		{
			btn_name.setText("上传入库确认单");
		}
		//单子在审核，不显示上传入口
		if ("1".equals(bean.in_review)) 
		{
			submit_rl.setVisibility(View.GONE);
		}
		
		// Posting defers the scroll until after layout, so the view returns to the top after the
		// list adapter has been filled.
		scrollView.post(new Runnable() 
		{
            @Override
            public void run() 
            {
            	scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.lin_back:
			finish();
			break;
			
		case R.id.submit_rl:
			Intent intent=new Intent(YWOrderInforActivity.this,YWUploadFragmentActivity.class);
			intent.putExtra("id", apply_id);
			intent.putExtra("sn", bean.sn);
			// Status "3" opens tab 0 and status "9" opens tab 1, and the entry is only visible for
			// those two statuses.
			if ("3".equals(bean.status)) 
			{
				intent.putExtra("position", 0);
			}
			else if ("9".equals(bean.status)) 
			{
				intent.putExtra("position", 1);
			}
			startActivity(intent);
			break;
			
		default:
			break;
		}
	}
}
