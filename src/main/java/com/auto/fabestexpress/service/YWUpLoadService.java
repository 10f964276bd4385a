package com.auto.fabestexpress.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.auto.fabestexpress.R;
import com.auto.fabestexpress.bean.PhotoBean;
import com.auto.fabestexpress.util.APPUtil;
import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.UserUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/*
    销售合同和邮递单后台上传服务。
 */
public class YWUpLoadService extends Service {
    private String apply_id;
    Notification noti;
    NotificationManager manager;
    private String sn;//对应每一条订单的编号。
    private ArrayList<String> beans = new ArrayList<>();
    private ArrayList<String> beans2 = new ArrayList<>();
    private ArrayList<PhotoBean> photos_url = new ArrayList<>();
    private ArrayList<PhotoBean> photos_url2 = new ArrayList<>();
    /**
     * YWUpLoadService2 saves its scaled copies below the same folder too, so a success deletes
     * only its own copies from it.
     */
    public File cacheFile = new File(
            Environment.getExternalStorageDirectory().getPath() + File.separator + "KaoMiImgCache" + File.separator);

    /**
     * Deletes depth-first because File.delete fails on a directory that still has entries; a
     * missing path is ignored and a plain file is deleted on its own.
     */
    public void deleteAllFilesOfDir(File path) {
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }

    /**
     * Notification.Builder.build() needs API 16. The notice goes up on creation, before any intent
     * is read.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        noti = new Notification.Builder(this)
                .setContentTitle("销售合同上传")//标题
                .setContentText("销售合同上传中")//文字内容
                .setSmallIcon(R.mipmap.icon)//图标
                .build();
        //发送
        manager.notify(1, noti);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Local images are rescaled and saved again, and the saved path is sent; other paths pass
     * through unchanged, as does a local image that can no longer be decoded. Each start gets new
     * lists, so an upload that is still retrying keeps its own. This runs on a background thread.
     */
    public void addSubmitBean(final int startId) {
        beans = new ArrayList<>();
        beans2 = new ArrayList<>();
        for (PhotoBean photoBean : photos_url) {
            if (photoBean.isNativeFile) {//如果是本地压缩过的图片URL指向本地的缓存图片。
                Bitmap bmp = APPUtil.getBitmapFromUrl(photoBean.filePath);
                String url = bmp == null ? photoBean.filePath : APPUtil.saveScalePhoto(bmp);
                beans.add(url);
            } else {
                beans.add(photoBean.filePath);
            }
        }
        for (PhotoBean photoBean : photos_url2) {
            if (photoBean.isNativeFile) {//如果是本地压缩过的图片URL指向本地的缓存图片。
                Bitmap bmp = APPUtil.getBitmapFromUrl(photoBean.filePath);
                String url = bmp == null ? photoBean.filePath : APPUtil.saveScalePhoto(bmp);
                beans2.add(url);
            } else {
                beans2.add(photoBean.filePath);
            }
        }
        // The reply handler needs a looper thread, so the upload starts on the main thread.
        final String id = apply_id, number = sn;
        final ArrayList<String> list = beans, list2 = beans2;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                submit(id, number, list, list2, 0, startId);
            }
        });
    }

    /**
     * One upload: its order, photos, the count of retries so far and the start that asked for it
     * travel with it, so a later start cannot change them.
     */
    public void submit(final String apply_id, final String sn, final ArrayList<String> beans, final ArrayList<String> beans2, final int tag, final int startId) {
        AsyncHttpClient client = CustomerHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("user_name", UserUtil.getUserUtil(this).getShareStringData("login_phone"));
        params.put("apply_id", apply_id);
        for (int i = 0; i < beans.size(); i++) {
            try {
                // Keys follow list order, so source_contract0 is the first photo. A path with no
                // file behind it makes put(File) throw, and it is then sent as plain text.
                params.put("source_contract" + i, new File(beans.get(i)));
            } catch (FileNotFoundException e) {
                params.put("source_contract" + i, beans.get(i));
            }
        }
        for (int i = 0; i < beans2.size(); i++) {
            try {
                params.put("mail_letter" + i, new File(beans2.get(i)));
            } catch (FileNotFoundException e) {
                params.put("mail_letter" + i, beans2.get(i));
            }
        }
        // Params are rebuilt from beans on every call, so each retry re-sends the same files;
        // beans must stay unchanged until a final reply arrives.
        client.post("https://shop.example/call_business/sub_source_contract", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A transport failure, or a reply that is not JSON, is taken as a refused reply:
                // it counts against tag, and the failure notice follows the last retry.
                onSuccess(statusCode, headers, "{\"code\":0}");
            }

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // optInt gives 0 when "code" is missing, so only an explicit 1 counts as
                    // success.
                    int status = jsonObject.optInt("code");
                    if(status==1){
                        // stopSelf only asks the system to stop, and not while a later start is
                        // still uploading; the cleanup and notice below still run in this callback.
                        stopSelf(startId);
                        // Only this upload's scaled copies are deleted: another upload may still
                        // be sending others from the same folder.
                        for (String path : beans) {
                            if (path.startsWith(cacheFile.getPath())) deleteAllFilesOfDir(new File(path));
                        }
                        for (String path : beans2) {
                            if (path.startsWith(cacheFile.getPath())) deleteAllFilesOfDir(new File(path));
                        }

                        // Id 1 replaces the "in progress" notice with the result. YWUpLoadService2
                        // posts under id 1 too.
                        noti = new Notification.Builder(YWUpLoadService.this)
                                .setContentTitle("销售合同上传")//标题
                                .setContentText("订单"+sn+"的销售合同上传完成")//文字内容
                                .setSmallIcon(R.mipmap.icon)//图标
                                .build();
                        //系统默认通知音。
                        Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//拿到默认铃声的Uri
                        noti.sound = ringUri;
                        //发送
                        manager.notify(1, noti);
                    }else {
                        // tag starts at 0 for each upload, so it gives up after 11 replies
                        // without code 1: the first post plus 10 retries.
                        if(tag>=10){
                            stopSelf(startId);

                            noti = new Notification.Builder(YWUpLoadService.this)
                                    .setContentTitle("销售合同上传")//标题
                                    .setContentText("订单"+sn+"的销售合同上传失败")//文字内容
                                    .setSmallIcon(R.mipmap.icon)//图标
                                    .build();
                            //系统默认通知音。
                            Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);//拿到默认铃声的Uri
                            noti.sound = ringUri;
                            //发送
                            manager.notify(1, noti);
                        }else {
                            submit(apply_id, sn, beans, beans2, tag + 1, startId);
                        }
                    }
                } catch (JSONException e) {
                    onFailure(statusCode, headers, responseString, e);
                }
            }
        });
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The default return value is START_STICKY, so the system may restart the service with a
        // null intent; such a restart uploads nothing. Decoding the photos is slow, so it runs off
        // the main thread, one start after another.
        if(intent!=null){
            AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    photos_url = intent.getParcelableArrayListExtra("bean");
                    photos_url2 = intent.getParcelableArrayListExtra("bean2");
                    apply_id = intent.getStringExtra("id");
                    sn = intent.getStringExtra("sn");
                    addSubmitBean(startId);
                }
            });
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
