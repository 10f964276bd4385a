/*
 * Lets a subclass get a photo through a bottom dialog, from the camera or the gallery, then saves
 * a scaled copy and shows it. The dialog buttons go through onClick to cheakPermission. On Android
 * 6 and later it asks for runtime permissions, and once they are granted, directly or through
 * onRequestPermissionsResult, it calls goToCamera or goToGallery. Results come back in
 * onActivityResult: camera shots go straight to doResultPicture, while gallery picks pass through
 * PhotoPreviewActivity first. photo_tag picks both the key in photos and the ImageView in
 * photo_ims, and file and picturePath carry the pending paths across the external screens and
 * through saved state.
 */
package com.auto.fabestexpress.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.auto.fabestexpress.PhotoPreviewActivity;
import com.auto.fabestexpress.R;
import com.auto.fabestexpress.util.APPUtil;
import com.auto.fabestexpress.util.ImagePathGetUtil;
import com.auto.fabestexpress.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * doResultPicture links photos and photo_ims: tag n stores its saved path under key n and displays
 * it in photo_ims at index n-1, so tag 2 uses key 2 and index 1.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    //图片路径集合
    public Map<Integer,String> photos = new HashMap<>();
    //对应的imageView
    public List<ImageView> photo_ims = new ArrayList<>();

    //图片类型，默认为0
    public int photo_tag=0;

    //上传图片dialog
    public Dialog dialog;

    /**
     * Request codes of cheakPermission and onRequestPermissionsResult: storage for the gallery,
     * camera then storage for the camera.
     */
    public final static int WRITE_EXTERNAL_STORAGE_CODE = 1;
    public final static int CAMERA_CODE = 2;
    /**
     * Activity request codes matched in onActivityResult; they are separate from the permission
     * codes above, which come back through onRequestPermissionsResult instead.
     */
    public final static int GALLERY_WITH_DATA = 3022;
    public final static int CAMERA_WITH_DATA = 3023;
    public final static int PREVIEW = 30003;


    /**
     *
     * 上传图片
     */
    public void showMyDialog() {


        // Each call builds a new dialog and stores it in the field, and onClick cancels whichever
        // dialog the field holds at that moment.
        dialog = new Dialog(getActivity(), R.style.upload_dialog);
        dialog.setContentView(R.layout.dialog_upload_img);
        // 获得dialog的window窗口
        Window window = dialog.getWindow();
        // 设置dialog在屏幕底部
        window.setGravity(Gravity.BOTTOM);
        // 设置dialog弹出时的动画效果，从屏幕底部向上弹出
        window.setWindowAnimations(R.style.mystyle);
        // The width is set after show() by rescaling the shown window's attributes to 95% of the
        // display width, so a 1080 px display gives (int)(1080*0.95) = 1026 px.
        dialog.show();

        WindowManager m = getActivity().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
        dialog.getWindow().setAttributes(p); // 设置生效

        final Button dialog_camera = (Button) dialog.findViewById(R.id.dialog_camera);
        final Button dialog_gallery = (Button) dialog.findViewById(R.id.dialog_gallery);
        final Button dialog_cancle = (Button) dialog.findViewById(R.id.dialog_cancle);
        TextView line = (TextView) dialog.findViewById(R.id.line);

        final TextView linePreview = (TextView) dialog.findViewById(R.id.line_preview);

        final Button dialog_preview_btn = (Button) dialog.findViewById(R.id.dialog_preview_btn);

        LinearLayout dialog_preview = (LinearLayout) dialog.findViewById(R.id.dialog_preview);

        // The preview row appears only when a non-empty saved path already exists for the current
        // photo_tag.
        if(photos.get(photo_tag)!=null && !photos.get(photo_tag).isEmpty()) {
            dialog_preview.setVisibility(View.VISIBLE);
        }else {
            dialog_preview.setVisibility(View.GONE);
        }


        // All four buttons report to this fragment's onClick, so a subclass that overrides onClick
        // decides what they do.
        dialog_camera.setOnClickListener(this);
        dialog_gallery.setOnClickListener(this);
        dialog_cancle.setOnClickListener(this);
        dialog_preview_btn.setOnClickListener(this);


    }

    public void goToGallery() {

        // Runs first so that file names a fresh path; only the camera writes to it, and a gallery
        // pick's path comes from the returned Uri instead.
        creatDirOrFile();
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, GALLERY_WITH_DATA);
    }

    /**
     * Set by creatDirOrFile before each capture and read by onActivityResult for CAMERA_WITH_DATA
     * results.
     */
    public File file; //照相的图片存放的路径
    /**
     * Holds the resolved path of a gallery pick between the pick result and the return from the
     * preview screen.
     */
    public String picturePath;

    /**
     * The camera or the preview screen may outlive this fragment; the paths their results are read
     * from come back with the saved state.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a missing "file" key, because no capture was
        // started, restores file as null.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("file");
            file = path == null ? null : new File(path);
            picturePath = savedInstanceState.getString("picturePath");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when no file exists yet, so onCreate later restores null rather than a bogus
        // path.
        if (file != null) {
            outState.putString("file", file.getPath());
        }
        outState.putString("picturePath", picturePath);
    }

    public void goToCamera() {

        creatDirOrFile();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full image to file instead of returning it in the result
        // intent, which is why onActivityResult reads file.
        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, CAMERA_WITH_DATA);
    }

    public void creatDirOrFile(){
        //圖片文件夾
        File dir = new File(Environment.getExternalStorageDirectory().getPath()+"/KaoMiImgCache/temporary");
        if (!dir.exists()) {
            dir.mkdirs(); // 创建文件夹
        }
        // The current millisecond count prefixes the subclass's getFileName() suffix, so each
        // capture gets a new name in the temporary folder.
        file = new File(dir, System.currentTimeMillis() + getFileName());

    }




    /**
     * The suffix for captured file names, supplied by each subclass.
     */
    public abstract String getFileName();


    //检查权限
    public void cheakPermission(int checkCode){

        // Runtime permissions only exist from API 23; older versions grant them at install, so the
        // else branch launches directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The gallery needs only storage access. The camera needs camera access first, then
            // storage, one request at a time. Any other code does nothing.
            if(checkCode==WRITE_EXTERNAL_STORAGE_CODE){
                //判断是否有读写内存卡的权限
                int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(),"android.permission.WRITE_EXTERNAL_STORAGE");
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    //若未授权，先去获取授权
                    this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},checkCode);
                    //最后回调的方法
                }else {
                    goToGallery();
                }
            }else if(checkCode==CAMERA_CODE){
                //判断是否有相机的权限
                int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(),"android.permission.CAMERA");
                //如果没有获得相机权限，获得该权限
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    // After the user answers, onRequestPermissionsResult's CAMERA_CODE case checks
                    // storage access next.
                    this.requestPermissions(new String[]{"android.permission.CAMERA"},checkCode);
                    //判断是否有读写内存卡的权限
                }else {
                    int checkSelfPermission2 = ContextCompat.checkSelfPermission(getActivity(),"android.permission.WRITE_EXTERNAL_STORAGE");
                    if (checkSelfPermission2 != PackageManager.PERMISSION_GRANTED) {
                        //若未授权，先去获取授权
                        this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},checkCode);
                        //最后回调的方法
                    }else{
                        goToCamera();
                    }
                }
            }

        }else {
            if(checkCode==WRITE_EXTERNAL_STORAGE_CODE){
                goToGallery();
            }else if(checkCode==CAMERA_CODE){
                goToCamera();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,@NonNull int[] grantResults) {

        // An interrupted request delivers empty arrays, which are left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
            switch (requestCode){
                case WRITE_EXTERNAL_STORAGE_CODE:
                    // Only index 0 is read because each request here asks for a single permission.
                    if(grantResults[0] != PackageManager.PERMISSION_GRANTED){

                        // After a permanent "don't ask again" denial this returns false, so that
                        // case points the user to settings; otherwise a plain refusal message is
                        // shown.
                        if (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            Toast.makeText(getActivity(), "无法读取存储空间，请前往设置手动开启权限", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "拒绝权限，应用无法读取相册图片", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        goToGallery();
                    }
                    break;
                case CAMERA_CODE:
                    // CAMERA_CODE is reused for both the camera request and the storage request
                    // that follows it, so permissions[0] tells which one came back.
                    if((grantResults[0] != PackageManager.PERMISSION_GRANTED)&&permissions[0].equals("android.permission.CAMERA")){
                        if (!shouldShowRequestPermissionRationale("android.permission.CAMERA")) {
                            Toast.makeText(getActivity(), "无法调起相机权限，请前往设置手动开启权限", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "拒绝权限，应用无法调用相机", Toast.LENGTH_SHORT).show();
                        }
                    }else if((grantResults[0] != PackageManager.PERMISSION_GRANTED)&&permissions[0].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        if (!shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
                            Toast.makeText(getActivity(), "无法读取存储空间，请前往设置手动开启权限", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "拒绝权限，应用无法将拍摄照片存放到内存卡中", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        //判断是否有读写内存卡的权限
                        int checkSelfPermission = ContextCompat.checkSelfPermission(getActivity(),"android.permission.WRITE_EXTERNAL_STORAGE");
                        // Reached when either the camera or storage was just granted. Rechecking
                        // storage makes a camera grant lead to a storage request under the same
                        // code, while a storage grant finds storage granted and opens the camera.
                        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                            //若未授权，先去获取授权
                            this.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},CAMERA_CODE);
                            //最后回调的方法

                        }else {
                            goToCamera();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        // Cancelled or failed results fall through and leave photos unchanged.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == CAMERA_WITH_DATA) {

                // Uses the file from creatDirOrFile, which onCreate restores if the fragment was
                // recreated while the camera was running.
                String path = file.getAbsolutePath();
                doResultPicture(path);

            } else if(requestCode == GALLERY_WITH_DATA){
                    if (data != null){
                        Uri uri = data.getData();

                        // Kept in the field rather than passed along, because the PREVIEW result
                        // arrives in a later onActivityResult call that reads picturePath.
                        picturePath = ImagePathGetUtil.getImageAbsolutePath(getActivity(), uri);
                        //跳转到预览界面
                        Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                        intent.putExtra("photo_path",picturePath);
                        // Started for a result so that confirming the preview comes back as
                        // PREVIEW with RESULT_OK.
                        startActivityForResult(intent,PREVIEW);

                    }
            } else if(requestCode==PREVIEW){
                //预览之后返回
                doResultPicture(picturePath);
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Decodes the image at path, saves a scaled copy through APPUtil, and records the copy's path,
     * not the source path, under photo_tag. An empty save result leaves photos as it was, and any
     * exception while decoding, saving or displaying shows a retry toast.
     */
    public void doResultPicture(String path){

        try {

            //根据路径获取bitmap对象 同步压缩
            Bitmap bitmap = APPUtil.getBitmapFromUrl(path);
            //保存图片，返回图片保存地址
            String s = APPUtil.saveScalePhoto(bitmap);

            //在图片框中显示图片
            if(TextUtils.isEmpty(s)){
                ToastUtil.showToast("图片保存失败",getActivity());
            }else {
                // Replaces any earlier path for the same tag, so retaking a photo overwrites the
                // previous one.
                photos.put(photo_tag,s);
                ImageLoader.getInstance().displayImage("file://" + s, photo_ims.get(photo_tag-1));
            }
        } catch (Exception e) {
            ToastUtil.showToast("图片无法使用，请换一张重试",getActivity());
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.dialog_camera:
                // The dialog closes right after the check starts; the permission prompt or the
                // camera then opens on its own.
                cheakPermission(CAMERA_CODE);
                dialog.cancel();

                break;

            case R.id.dialog_gallery:
                cheakPermission(WRITE_EXTERNAL_STORAGE_CODE);
                dialog.cancel();

                break;

            case R.id.dialog_cancle:
                dialog.cancel();

                break;

        }
    }




}
