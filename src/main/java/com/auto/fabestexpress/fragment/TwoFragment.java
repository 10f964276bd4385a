/*
 * A single-grid version of the upload screen for the storage sheet. It loads the storage_sheet
 * photos already on the server and lets the user preview them or pick more local photos. On submit
 * it hands the list to YWUpLoadService2 and closes. onCreateView reads the application id and sn
 * from the host activity's intent, then initView wires the grid and triggers getData. A tap past
 * the last photo starts the picker with request code 0, and onActivityResult appends the result to
 * the same list the adapter shows.
 */
package com.auto.fabestexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.fabestexpress.PhotoPreviewActivity;
import com.auto.fabestexpress.R;
import com.auto.fabestexpress.YWUploadFragmentActivity;
import com.auto.fabestexpress.adapter.UploadAdapter;
import com.auto.fabestexpress.bean.PhotoBean;
import com.auto.fabestexpress.service.YWUpLoadService2;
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

public class TwoFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Cast from getActivity(), so the fragment must be hosted by YWUploadFragmentActivity or
     * onCreateView throws.
     */
    private YWUploadFragmentActivity context;
    private TextView title_name;
    private Button submit_btn;
    private LinearLayout lin_back;
    private MyGridView gv;
    private UploadAdapter adapter;
    private String apply_id,sn;

    /**
     * Shared with the adapter; server entries are stored with isNativeFile false, picked ones with
     * true.
     */
    private List<PhotoBean> photos_url = new ArrayList<>();
    private List<String> beans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (YWUploadFragmentActivity) getActivity();
        View v = View.inflate(context, R.layout.fragment_two,null);

        // getStringExtra yields null when the intent has no such key.
        apply_id = context.getIntent().getStringExtra("id");
        sn = context.getIntent().getStringExtra("sn");

        initView(v);
        return v;
    }

    private void initView(View v) {
        title_name = (TextView) v.findViewById(R.id.title_name);
        title_name.setText("入库确认单");

        lin_back = (LinearLayout) v.findViewById(R.id.lin_back);
        lin_back.setVisibility(View.VISIBLE);

        submit_btn = (Button) v.findViewById(R.id.submit_btn);

        gv = (MyGridView) v.findViewById(R.id.add_img_gv);
        // The adapter reads photos_url directly, so appending to it and calling
        // notifyDataSetChanged refreshes the grid.
        adapter = new UploadAdapter(photos_url,context);
        gv.setAdapter(adapter);

        gv.setOnItemClickListener(this);

        lin_back.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

        // Starts loading server photos right after the views exist.
        getData();
    }

    /**
     * Fetches the storage sheet photos already on the server for apply_id and appends them to
     * photos_url; the progress dialog closes on both outcomes.
     */
    private void getData(){
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("apply_id", apply_id);
        context.showDialog();
        client.post("http://shop.carsvc.example/call_business/get_storage_sheet", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                context.cancleDialog();
                ToastUtil.showToast("网络请求失败，请重试", context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                context.cancleDialog();
                try {
                    JSONObject json = new JSONObject(responseString);
                    // A code other than 1 leaves the list untouched without a message, while a
                    // malformed body shows the load failure toast.
                    if(json.optInt("code") == 1){
                        JSONObject content = json.optJSONObject("content");
                        JSONArray storage_sheet = content.optJSONArray("storage_sheet");

                        if(storage_sheet != null){
                            // Entries are appended to whatever the list already holds.
                            for (int j = 0; j < storage_sheet.length(); j++) {
                                photos_url.add(new PhotoBean(storage_sheet.optString(j),false));
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据获取失败，请重试", context);
                }
            }
        });
    }


    @Override
    public String getFileName() {
        return "two_fragment_yw.png";
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit_btn:

                // With at least one photo, the service receives id, sn and the list, and the
                // activity closes without waiting for the upload.
                if(canSubmit()){
                    Intent startIntent = new Intent(context,YWUpLoadService2.class);
                    startIntent.putExtra("id",apply_id);
                    startIntent.putExtra("sn",sn);
                    // The raw cast holds because photos_url is created as an ArrayList.
                    startIntent.putParcelableArrayListExtra("bean", (ArrayList) photos_url);
                    context.startService(startIntent);
                    context.finish();
                }
                break;

            case R.id.lin_back:
                context.finish();
                break;
            default:
                break;
        }

        // Runs after the switch for every click, including after finish().
        super.onClick(view);
    }

    /**
     * Requires at least one photo, local or remote, in the list.
     */
    private boolean canSubmit(){
        if(photos_url.size() == 0){
            ToastUtil.showToast("请上传入库确认单",context);
            return false;
        }

        return true;
    }

    /**
     * Posts the entry under key 1 of the inherited photos holder as a direct multipart request; on
     * code 1 it clears the host's cache directory and closes the activity.
     */
    public void submit(){

        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("apply_id",apply_id);

        // When the path names no existing file, RequestParams throws FileNotFoundException and the
        // path is sent as a text field instead.
        try {
            params.put("storage_sheet", new File(photos.get(1)));
        } catch (FileNotFoundException e) {
            params.put("storage_sheet", photos.get(1));
        }

        context.showDialog();

        client.post("http://shop.carsvc.example/call_business/sub_storage_sheet", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                context.cancleDialog();
                ToastUtil.showToast("网络请求失败，请重试", context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                context.cancleDialog();
                try {
                    JSONObject json = new JSONObject(responseString);

                    if(json.optInt("code") == 1){
                        ToastUtil.showToast("提交完成",context);
                        context.deleteAllFilesOfDir(context.cacheFile);
                        context.finish();
                    }else{
                        ToastUtil.showToast("数据提交失败，请重试",context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据提交失败，请重试", context);
                }
            }
        });
    }

    /**
     * Only request code 0 with RESULT_OK and a photos extra adds anything, each picked photo as a
     * local file; with a single list there is no photo_tag check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            @SuppressWarnings("unchecked")
            List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
            if (photos != null && !photos.isEmpty()) {
                for (PhotoModel photo : photos) {
                    photos_url.add(new PhotoBean(photo.getOriginalPath(),true));
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A position equal to the list size is past the last photo and opens the picker; with 4
        // photos, positions 0 to 3 preview and 4 picks more.
        if(position != photos_url.size()){
            Intent intent = new Intent(context, PhotoPreviewActivity.class);
            if( photos_url.get(position).isNativeFile){
                intent.putExtra("photo_path",photos_url.get(position).filePath);
                intent.putExtra("type", "preview");
            }else{
                // Remote entries store a path relative to the image host, so the base URL is added
                // and type preview2 marks it remote; local entries keep their file path with type
                // preview.
                intent.putExtra("photo_path","http://img.carsvc.example/Uploads/"+photos_url.get(position).filePath);
                intent.putExtra("type", "preview2");
            }
            startActivity(intent);
        }else{
            Intent intent = new Intent(context, PhotoSelectorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,0);
        }
    }
}
