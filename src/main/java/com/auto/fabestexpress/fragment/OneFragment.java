/*
 * Shows two photo grids for one application and lets the user preview entries or add local photos
 * to either. The first grid is filled from the server's source_contract list and the second from
 * its mail_letter list. onCreateView reads the application id and sn from the host activity's
 * intent, then initView wires the grids and starts getData. A grid tap sets the inherited
 * photo_tag before launching the picker, so onActivityResult knows which list gets the result. The
 * submit button hands both lists to YWUpLoadService and closes the activity, while submit() posts
 * the data directly as a multipart request.
 */
package com.auto.fabestexpress.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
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
import com.auto.fabestexpress.service.YWUpLoadService;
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

public class OneFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Cast from getActivity() in onCreateView, so this fragment must be hosted by
     * YWUploadFragmentActivity or that cast throws ClassCastException.
     */
    private YWUploadFragmentActivity context;
    private TextView title_name;
    private LinearLayout lin_back;
    private MyGridView gv,gv2;
    private UploadAdapter adapter,adapter2;
    private Button submit_btn;


    /**
     * Backs the first grid: server entries are stored with isNativeFile false and a path relative
     * to the upload host, picked photos with true and a local path.
     */
    private List<PhotoBean> photos_url = new ArrayList<>();
    /**
     * Backs the second grid, with the same local or server marking as photos_url.
     */
    private List<PhotoBean> photos_url2 = new ArrayList<>();
    private String apply_id,sn;
    /**
     * Paths posted by submit() as numbered source_contract fields, one field per entry.
     */
    private List<String> beans = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (YWUploadFragmentActivity) getActivity();
        View v = View.inflate(context, R.layout.fragment_one,null);

        // Read once here; getStringExtra yields null when the launching intent lacks the key.
        apply_id = context.getIntent().getStringExtra("id");
        sn = context.getIntent().getStringExtra("sn");

        initView(v);
        return v;
    }

    private void initView(View v) {
        title_name = (TextView) v.findViewById(R.id.title_name);
        title_name.setText("上传资料");

        lin_back = (LinearLayout) v.findViewById(R.id.lin_back);
        lin_back.setVisibility(View.VISIBLE);

        gv = (MyGridView) v.findViewById(R.id.add_img_gv);
        gv2 = (MyGridView) v.findViewById(R.id.add_img_gv2);
        submit_btn = (Button) v.findViewById(R.id.submit_btn);

        // Each adapter holds the same list object as this fragment, so appending to photos_url or
        // photos_url2 and calling notifyDataSetChanged is how the grids refresh.
        adapter = new UploadAdapter(photos_url,context);
        gv.setAdapter(adapter);

        adapter2 = new UploadAdapter(photos_url2,context);
        gv2.setAdapter(adapter2);

        gv.setOnItemClickListener(this);

        gv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // 1 marks the second grid as the target of the picker result
                photo_tag = 1;

                // A position equal to the list size lies past the last photo and opens the picker;
                // with 2 photos, taps at 0 and 1 preview and a tap at 2 picks more.
                if(position != photos_url2.size()){
                    Intent intent = new Intent(context, PhotoPreviewActivity.class);
                    if( photos_url2.get(position).isNativeFile){
                        intent.putExtra("photo_path", photos_url2.get(position).filePath);
                        intent.putExtra("type", "preview");
                    }else{
                        // Server entries hold a path relative to the image host, so the base URL
                        // is prefixed here and type preview2 tells the preview screen the image is
                        // remote.
                        intent.putExtra("photo_path", "http://img.carsvc.example/Uploads/"+photos_url2.get(position).filePath);
                        intent.putExtra("type", "preview2");
                    }
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(context, PhotoSelectorActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Request code 0 is the only one onActivityResult accepts.
                    startActivityForResult(intent,0);
                }


            }
        });

        // Both clicks go to onClick below, which forwards to the base class afterwards.
        lin_back.setOnClickListener(this);
        submit_btn.setOnClickListener(this);

        // Loads the photos already on the server as soon as the views are wired.
        getData();

    }


    /**
     * Fetches already uploaded photos for apply_id and appends them to both lists; the progress
     * dialog is dismissed on both success and failure.
     */
    private void getData(){
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("apply_id", apply_id);
        context.showDialog();
        client.post("http://shop.carsvc.example/call_business/get_source_contract", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                context.cancleDialog();
                ToastUtil.showToast("网络请求失败，请重试", context);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                context.cancleDialog();
                Log.i("aaaa", responseString);
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Any code other than 1 leaves the lists unchanged and shows no message; a
                    // malformed body shows the load failure toast instead.
                    if(json.optInt("code") == 1){
                        JSONObject content = json.optJSONObject("content");
                        // Keeps the raw text of mail_letter under key 1 of the inherited photos
                        // holder, the same entry submit() later posts.
                        photos.put(1,content.optString("mail_letter"));
                        JSONArray source_contract = content.optJSONArray("source_contract");
                        JSONArray mail_letter = content.optJSONArray("mail_letter");

                        // A missing array is skipped, so the matching grid keeps what it had.
                        if(source_contract != null){
                            // Entries are appended to whatever the list already holds rather than
                            // replacing it.
                            for (int j = 0; j < source_contract.length(); j++) {
                                photos_url.add(new PhotoBean(source_contract.optString(j),false));
                            }
                            adapter.notifyDataSetChanged();
                        }

                        if(mail_letter != null){
                            for (int j = 0; j < mail_letter.length(); j++) {
                                photos_url2.add(new PhotoBean(mail_letter.optString(j),false));
                            }
                            adapter2.notifyDataSetChanged();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("数据获取失败，请重试", context);
                }
            }
        });
    }




    /**
     * The view id decides between starting the upload and leaving the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.submit_btn:

                // Only when both lists are non-empty does the service receive the id, sn and both
                // photo lists; the activity closes at once without waiting for the upload.
                if(canSubmit()){
                    Intent startIntent = new Intent(context,YWUpLoadService.class);
                    startIntent.putExtra("id",apply_id);
                    startIntent.putExtra("sn",sn);
                    // The raw ArrayList cast lets the List fields be passed, and holds because
                    // both fields are created as ArrayList.
                    startIntent.putParcelableArrayListExtra("bean", (ArrayList) photos_url);
                    startIntent.putParcelableArrayListExtra("bean2", (ArrayList) photos_url2);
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

        // Runs for every click, including after finish() has been called.
        super.onClick(view);
    }

    /**
     * Checks the first list before the second, so with both empty only the sales contract message
     * appears.
     */
    private boolean canSubmit(){
        if(photos_url.size() == 0){
            ToastUtil.showToast("请上传销售合同照片",context);
            return false;
        }
        if(photos_url2.size() == 0){
            ToastUtil.showToast("请上传手续邮寄承诺函",context);
            return false;
        }
        return true;
    }

    /**
     * Posts the fields directly rather than through the service, and on code 1 clears the host's
     * cache directory and closes the activity.
     */
    public void submit(){

        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(context).getShareStringData("login_phone"));
        params.put("apply_id",apply_id);

        // RequestParams throws FileNotFoundException when the path names no existing file, and the
        // path is then sent as a plain text field instead.
        try {
            params.put("mail_letter", new File(photos.get(1)));
        } catch (FileNotFoundException e) {
            params.put("mail_letter", photos.get(1));
        }

        // Each path becomes its own numbered field; three entries give source_contract0,
        // source_contract1 and source_contract2.
        for (int i = 0; i < beans.size(); i++) {
            try {
                params.put("source_contract"+i, new File(beans.get(i)));
            } catch (FileNotFoundException e) {
                params.put("source_contract"+i, beans.get(i));
            }
        }

        context.showDialog();

        client.post("http://shop.carsvc.example/call_business/sub_source_contract", params, new TextHttpResponseHandler() {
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
                        // Cached files are deleted only after the server reports code 1; any other
                        // code keeps them and leaves the activity open.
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
     * Handles taps in the first grid with the same preview or pick rule as the second grid's
     * listener.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // -1 marks the first grid as the target of the picker result
        photo_tag = -1;

        if(position != photos_url.size()){
            Intent intent = new Intent(context, PhotoPreviewActivity.class);
            if( photos_url.get(position).isNativeFile){
                intent.putExtra("photo_path", photos_url.get(position).filePath);
                intent.putExtra("type", "preview");
            }else{
                intent.putExtra("photo_path", "http://img.carsvc.example/Uploads/"+photos_url.get(position).filePath);
                intent.putExtra("type", "preview2");
            }
            startActivity(intent);
        }else{
            Intent intent = new Intent(context, PhotoSelectorActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivityForResult(intent,0);
        }
    }


    @Override
    public String getFileName() {
        return "one_fragment_yw.png";
    }

    /**
     * photo_tag picks the target list: -1 adds to the first list and any other value to the
     * second. Picked photos are appended with isNativeFile true, and a cancelled or empty result
     * changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(photo_tag == -1){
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
        }else{
            if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                @SuppressWarnings("unchecked")
                List<PhotoModel> photos = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                if (photos != null && !photos.isEmpty()) {
                    for (PhotoModel photo : photos) {
                        photos_url2.add(new PhotoBean(photo.getOriginalPath(),true));
                    }

                    adapter2.notifyDataSetChanged();
                }
            }
        }


    }
}
