/*
 * Signs a user in from a phone number and a password, then opens the main screen. login() checks
 * both fields and posts them through the shared async HTTP client. A reply with code 1 has its
 * user fields saved through UserUtil and starts MainActivity; any other reply, a malformed body or
 * a network failure shows a toast and leaves the form open. The saved "user_type" later picks
 * MainActivity's layout, and "login_phone" is sent with OrderInforActivity's requests.
 */
package com.auto.fabestexpress;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.auto.fabestexpress.util.CustomerHttpClient;
import com.auto.fabestexpress.util.ToastUtil;
import com.auto.fabestexpress.util.UserUtil;
import com.auto.fabestexpress.view.ClearEditText;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView cancle;
    private ClearEditText login_phone_et;
    private ClearEditText login_pwd_et;
    private Button login_load_btn;
    /**
     * Preferences helper that the success callback writes the returned user fields into.
     */
    private UserUtil us;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fetched before any click can start a request, because the response callback writes
        // through it.
        us=UserUtil.getUserUtil(this);
        initView();
    }
    private void initView() {
        cancle = (TextView) findViewById(R.id.cancle);
        login_phone_et = (ClearEditText) findViewById(R.id.login_phone_et);
        login_pwd_et = (ClearEditText) findViewById(R.id.login_pwd_et);
        login_load_btn = (Button) findViewById(R.id.login_load_btn);
        cancle.setOnClickListener(this);
        login_load_btn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle:
                finish();
                // Ends the process after finishing, so cancelling closes the app instead of going
                // back to an earlier screen.
                System.exit(0);
                break;
            case R.id.login_load_btn:
                login();
                break;
        }
    }
    private void login() {
        // The checks trim as the request below does, so whitespace-only input is asked for again.
        if (TextUtils.isEmpty(login_phone_et.getText().toString().trim())) {
            ToastUtil.showToast("请输入手机号", this);
            return;
        }

        if (TextUtils.isEmpty(login_pwd_et.getText().toString().trim())) {
            ToastUtil.showToast("请输入密码", this);
            return;
        }
        // The dialog is dismissed first in both callbacks, so it closes whether the request fails,
        // succeeds or returns an unparsable body.
        showDialog();
        AsyncHttpClient httpClient = CustomerHttpClient.getInstance();
        RequestParams rp = new RequestParams();
        rp.put("user_name",login_phone_et.getText().toString().trim());
        rp.put("password",login_pwd_et.getText().toString().trim());
        httpClient.post("https://shop.carrier.example/call_transport/call_login", rp, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cancleDialog();
                ToastUtil.showToast("网络连接失败，请重试", LoginActivity.this);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cancleDialog();
                JSONObject object = null;
                try {
                    object = new JSONObject(responseString);
                    // optInt gives 0 when "code" is missing, so a reply without it counts as a
                    // failed login.
                    if (object.optInt("code")==1){
                        JSONObject jsonObject=object.optJSONObject("content");
                        // MainActivity compares this value with "wuliu" to choose between its
                        // three-tab and eight-tab layouts.
                        us.setShareStringData("user_type",jsonObject.optString("login"));
                        us.setShareStringData("login_phone",jsonObject.optString("phone"));
                        us.setShareStringData("user_name",jsonObject.optString("name"));
                        us.setShareStringData("identifier",jsonObject.optString("identifier"));
                        // Stored as the string "true", not as a boolean.
                        us.setShareStringData("is_load","true");
                        Intent it=new Intent(LoginActivity.this,MainActivity.class);
                        startActivity(it);
                        // Finishing after starting MainActivity removes this screen from the back
                        // stack, so Back from the main screen does not return to the form.
                        finish();
                    }else {
                        ToastUtil.showToast("登录失败，请重试", LoginActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast("登录失败，请重试", LoginActivity.this);
                }
            }
        });
    }
}
