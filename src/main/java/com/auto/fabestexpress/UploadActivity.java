/*
 * Collects inspection photos in a grid and submits them in one multipart post. When a "check_id"
 * extra is present, the photos already uploaded for that check are fetched first and added as
 * non-local entries, and the in_review flag or the "from" extra can hide submitting. Tapping the
 * extra cell after the last photo opens the photo selector, and the chosen originals are appended
 * as local entries. Submitting runs canSubmit, which fills beans from photos_url, then submit,
 * which posts beans as numbered fields and closes the screen on code 1.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.fabestexpress.adapter.UploadAdapter;
import com.auto.fabestexpress.bean.PhotoBean;
import com.auto.fabestexpress.util.APPUtil;
import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.ToastUtil;
import com.auto.fabestexpress.util.UserUtil;
import com.auto.fabestexpress.view.MyGridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private TextView title_name;
	private LinearLayout lin_back;
	private MyGridView gv;
	private UploadAdapter adapter;
	/**
	 * The same list instance is handed to UploadAdapter, so entries are added here and then
	 * followed by notifyDataSetChanged, and its order sets the checkup_car index of each photo.
	 */
	private List<PhotoBean> photos_url=new ArrayList<PhotoBean>();
	private Button submit_btn;
	private String apply_id;
	/**
	 * Holds the paths actually sent, one per photos_url entry in the same order, and is cleared
	 * and rebuilt by addSubmitBean on every submit attempt.
	 */
	private List<String> beans = new ArrayList<String>();
	private String check_id;
	public String in_review,from="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		apply_id = getIntent().getStringExtra("id");
		check_id = getIntent().getStringExtra("check_id");
		from = getIntent().getStringExtra("from");
		initView();
	}
	
	private void initView()
	{
		title_name = (TextView) findViewById(R.id.title_name);
		lin_back = (LinearLayout) findViewById(R.id.lin_back);
		title_name.setText("提交验车单");
		lin_back.setVisibility(View.VISIBLE);
		gv = (MyGridView) findViewById(R.id.add_img_gv);
		adapter = new UploadAdapter(photos_url, this);
		gv.setAdapter(adapter);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		gv.setOnItemClickListener(this);
		lin_back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		
		// Only an existing check record is loaded, and a new one starts with an empty grid.
		if (!TextUtils.isEmpty(check_id)) 
		{
			getData();
		}
	}
	
	
	private void getData()
	{
		AsyncHttpClient client = CustomerHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("user_name", UserUtil.getUserUtil(UploadActivity.this).getShareStringData("login_phone"));
		params.put("check_id", check_id);
		showDialog();
		client.post("http://api.example/call_transport/checkup_car", params,new TextHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) 
			{
				cancleDialog();
				Log.i("aaaa", content);
				try 
				{
					JSONObject jsonObject=new JSONObject(content);
					if (jsonObject.optInt("code")==1)
					{
						JSONObject json_content=jsonObject.optJSONObject("content");
						in_review = json_content.optString("in_review");
						JSONArray json_array = json_content.optJSONArray("checkup_car");
						// Each array item is a server-side image name stored with isNativeFile
						// false, so previews later prefix the image host and submit sends the name
						// unchanged.
						for (int i=0;i<json_array.length();i++)
						{
							photos_url.add(new PhotoBean(json_array.optString(i),false));
						}
						adapter.notifyDataSetChanged();
						// Either condition hides submitting: the record is under review ("1") or
						// the screen was opened with from equal to "yishenhe".
						if ("1".equals(in_review) || "yishenhe".equals(from)) 
						{
							submit_btn.setVisibility(View.GONE);
						}
					}
					else
					{
						ToastUtil.showToast("数据提交失败，请重试", UploadActivity.this);
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					ToastUtil.showToast("数据获取失败，请重试", UploadActivity.this);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) 
			{
				cancleDialog();
				ToastUtil.showToast("网络请求失败，请重试", UploadActivity.this);
			}
		});
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.submit_btn:
			// canSubmit also builds beans, so it must run before submit or the post would carry a
			// stale or empty list.
			if (canSubmit()) 
			{
				submit();
			}
			break;

		case R.id.lin_back:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	public void submit()
	{
		AsyncHttpClient client = CustomerHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("user_name", UserUtil.getUserUtil(UploadActivity.this).getShareStringData("login_phone"));
		params.put("apply_id", apply_id);
		if (!TextUtils.isEmpty(check_id)) 
		{
			params.put("check_id", check_id);
		}
		
		// Keys are numbered from 0 in photo order, so three photos give checkup_car0, checkup_car1
		// and checkup_car2.
		for (int i=0;i<beans.size();i++)
		{
			try 
			{
				params.put("checkup_car"+i, new File(beans.get(i)));
			} 
			catch (FileNotFoundException e) 
			{
				// When adding the value as a file throws FileNotFoundException, as it does for a
				// server-side name that is not a local path, the string is sent as a plain field
				// instead.
				params.put("checkup_car"+i, beans.get(i));
			}
		}
		showDialog();
		client.post("http://api.example/call_transport/sub_checkup", params,new TextHttpResponseHandler() 
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, String content) 
			{
				cancleDialog();
				try 
				{
					JSONObject jsonObject=new JSONObject(content);
					if (jsonObject.optInt("code")==1)
					{
						ToastUtil.showToast("提交完成", UploadActivity.this);
						// The cacheFile directory is emptied only after the server reports code 1,
						// so a failed submit can be retried.
						deleteAllFilesOfDir(cacheFile);
						finish();
					}
					else
					{
						ToastUtil.showToast("数据提交失败，请重试", UploadActivity.this);
					}
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
					ToastUtil.showToast("数据提交失败，请重试", UploadActivity.this);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) 
			{
				cancleDialog();
				ToastUtil.showToast("网络请求失败，请重试", UploadActivity.this);
			}
		});
	}
	
	private boolean canSubmit()
	{
		// An empty grid blocks submission with a toast, and any non-empty grid converts its photos
		// before returning true.
		if (photos_url.size()==0) 
		{
			ToastUtil.showToast("请上传验车单照片", UploadActivity.this);
			return false;
		}
		else
		{
			addSubmitBean();
		}
		return true;
	}
	
	public void addSubmitBean()
	{
		beans.clear();
		for (PhotoBean bean : photos_url) 
		{
			// Local photos are decoded and rescaled on the UI thread at click time, and the new
			// file's path is sent, while remote names are passed through as they are.
			if (bean.isNativeFile) 
			{
				Bitmap bitmap=APPUtil.getBitmapFromUrl(bean.filePath);
				String path=APPUtil.saveScalePhoto(bitmap);
				beans.add(path);
			}
			else
			{
				beans.add(bean.filePath);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) 
	{
		// The adapter shows one add cell after the photos, so a position equal to the list size
		// opens the selector, for example position 3 when three photos are shown.
		if (position==photos_url.size()) 
		{
			Intent intent =new Intent(UploadActivity.this,PhotoSelectorActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, 0);
		}
		else
		{
			Intent intent =new Intent(UploadActivity.this,PhotoPreviewActivity.class);
			if (photos_url.get(position).isNativeFile) 
			{
				intent.putExtra("photo_path", photos_url.get(position).filePath);
				intent.putExtra("type", "preview");
			}
			else
			{
				// Remote names are turned into full URLs here and opened in "preview2" mode, which
				// loads the URI as given.
				intent.putExtra("photo_path", "http://img.example/Uploads/"+photos_url.get(position).filePath);
				intent.putExtra("type", "preview2");
			}
			// Started without a request code, so the preview's confirm result is never received
			// here.
			startActivity(intent);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Request code 0 matches the selector launch, and the photos extra is cast without a check
		// to a list of PhotoModel.
		if (requestCode==0&&resultCode==RESULT_OK&&data!=null&&data.getExtras()!=null) 
		{
			List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
			if (photos!=null&&!photos.isEmpty()) 
			{
				for (PhotoModel photoModel : photos)
				{
					// Selected originals are appended without removing duplicates, so choosing a
					// photo already in the grid adds it again.
					photos_url.add(new PhotoBean(photoModel.getOriginalPath(),true));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
