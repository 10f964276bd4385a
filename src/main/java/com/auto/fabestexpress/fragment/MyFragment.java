/*
 * Shows the signed-in user's stored name and phone plus the app version, dials a support number
 * when its row is tapped, and confirms logout in a full-screen dialog. onCreateView inflates the
 * layout and gets UserUtil, initView fills the views from its stored values, and onClick handles
 * the two tappable views. On logout the stored is_load value is cleared, the login screen is
 * started and the hosting MainActivity is finished.
 */
package com.auto.fabestexpress.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.auto.fabestexpress.LoginActivity;
import com.auto.fabestexpress.MainActivity;
import com.auto.fabestexpress.R;
import com.auto.fabestexpress.util.UserUtil;
import com.auto.fabestexpress.view.MyDialog;

public class MyFragment extends BaseFragment {
    private LinearLayout phone;

    private TextView user_name_tag;
    private TextView user_name;
    private TextView wl_name_tag;
    private TextView wl_name;

    private Button logout_btn;
    private LinearLayout address_ll;
    private TextView address;
    private TextView code;
    private UserUtil us;
    private MainActivity context;
    /**
     * Hides the base class's dialog field, so showDialog and its button handlers use this MyDialog
     * rather than the photo dialog.
     */
    public MyDialog dialog;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast requires the host to be MainActivity; context is later used to finish that
        // activity on logout.
        context = (MainActivity) getActivity();
        View v = View.inflate(context, R.layout.fragment_my,null);
        us = UserUtil.getUserUtil(context);

        initView(v);
                    return v;
    }

    private void initView(View v) {
        phone = (LinearLayout) v.findViewById(R.id.about_phone);
        address_ll = (LinearLayout) v.findViewById(R.id.address_ll);
        user_name_tag = (TextView) v.findViewById(R.id.user_name_tag);
        user_name = (TextView) v.findViewById(R.id.user_name);
        wl_name = (TextView) v.findViewById(R.id.wl_name);
        address = (TextView) v.findViewById(R.id.address);
        code = (TextView) v.findViewById(R.id.code);
        logout_btn = (Button) v.findViewById(R.id.logout_btn);
        user_name.setText(us.getShareStringData("user_name"));
        wl_name.setText(us.getShareStringData("login_phone"));
        // Prefixes a V to the version name, so 2.3.1 displays as V2.3.1.
        code.setText("V"+getVersion());
        phone.setOnClickListener(this);
        logout_btn.setOnClickListener(this);
    }

    public String getVersion() {
        String version;
        try {
            PackageManager manager=context.getPackageManager();
            PackageInfo info=manager.getPackageInfo(context.getPackageName(), 0);
            version=info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0.0";
        }
        return version;
    }


    @Override
    public String getFileName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only the logout button and the phone row register this listener in initView.
        switch (view.getId()){
            case R.id.logout_btn:
                showDialog();
                break;
            case R.id.about_phone:
                String phoneNum = "400-555-0123";
                Uri uri = Uri.parse("tel:" + phoneNum);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,uri);
                startActivity(intent);
                break;
        }
    }


    public void showDialog(){
        //创建对象
        dialog = new MyDialog(context, R.style.add_dialog);

        View view = View.inflate(context,R.layout.exit_dialog,null);
        //设置view
        dialog.setDialogView(view);

        // 显示dialog
        dialog.show();


        WindowManager m = context.getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高


        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // MATCH_PARENT on both sides makes the dialog window fill the screen.
        p.height = (int) (WindowManager.LayoutParams.MATCH_PARENT);   //高度设置为屏幕
        p.width = (int) (WindowManager.LayoutParams.MATCH_PARENT);    //宽度设置为屏幕

        dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) p); //设置生效
        Button exit = (Button) dialog.findViewById(R.id.dialog_left_btn);
        Button cancle = (Button) dialog.findViewById(R.id.dialog_right_btn);


        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the stored is_load value before the login screen starts.
                us.setShareStringData("is_load", "");
                dialog.cancelAndFinish(true);
                Intent intent = new Intent(context,LoginActivity.class);
                startActivity(intent);
                // Finishing MainActivity removes it from the back stack, so pressing Back on the
                // login screen does not return to it.
                context.finish();

            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false where the exit handler passes true, so cancelAndFinish can tell a
                // cancel from a confirmed logout.
                dialog.cancelAndFinish(false);
            }
        });

    }


}
