/*
 * Lets the signed-in user change their password. onClick checks the typed old password against the
 * one held in the UserInfo from AppContext, validates the new and confirmation fields, then posts
 * the change from a background thread. That thread never touches views: it hands the raw response,
 * or a failure code, to the handler, which runs on the main thread, dismisses the progress dialog
 * and updates the in-memory password. For auto-login users the held password is an MD5 digest, so
 * both the comparison and the update hash the plain text first, and the saved login record is
 * rewritten.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.PassWordMD5;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与用户密码修改相关的Activity
 */
public class SafetyActivity extends BaseActivity implements View.OnClickListener {
    private EditText oldPwdText;
    private EditText newPwdText;
    private EditText confirmPwdText;
    private TextView usernameText;
    private Button changePwdButton;
    private UserInfo info;
    private ProgressDialog progressDialog;
    /**
     * A message with what 0 carries the response body in obj, and what 1 means the post threw
     * IOException. Both paths dismiss progressDialog, which onClick shows just before starting the
     * thread, so it is non-null by the time either message arrives.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject object;
            switch (msg.what) {
                case 0:
                    String res = (String) msg.obj;
                    try {
                        object = new JSONObject(res);
                        // Success requires the "res" field to equal "ok". A malformed body or a
                        // missing "res" key throws JSONException and ends in the same failure
                        // toast as any other value.
                        if ("ok".equals(object.get("res"))) {
                            Toast.makeText(SafetyActivity.this, "修改密码成功", 2000).show();
                            // The new password is re-read from the field when the reply arrives,
                            // not taken from the request map.
                            String pwd = newPwdText.getText().toString();
                            if (info.getAutologin() == 1) {
                                // 自动登录的会员保存的是加密密码，同时更新记住的登录信息
                                info.setPwd(PassWordMD5.createMD5PassWord(pwd));
                                LoginDao loginDao = new LoginDao(SafetyActivity.this);
                                // Clearing before saving leaves the login store with just this
                                // record and its new digest.
                                loginDao.ClearUserInfo();
                                loginDao.save(info);
                            } else {
                                info.setPwd(pwd);
                            }
                        } else {
                            Toast.makeText(SafetyActivity.this, "修改密码失败", 2000).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(SafetyActivity.this, "修改密码失败", 2000).show();
                    }
                    progressDialog.dismiss();
                    break;
                case 1://网络请求失败
                    progressDialog.dismiss();
                    Toast.makeText(SafetyActivity.this, "发送网络请求失败", 2000).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.safety);
        setTitle("账户安全");
        showRightButton(false);
        changePwdButton = (Button) findViewById(R.id.safety_change_pwd);
        changePwdButton.setOnClickListener(this);
        oldPwdText = (EditText) findViewById(R.id.safety_old_pwd);
        newPwdText = (EditText) findViewById(R.id.safety_new_pwd);
        confirmPwdText = (EditText) findViewById(R.id.safety_confirm_pwd);
        usernameText = (TextView) findViewById(R.id.safety_username);
        // The handler's setPwd updates this same info object, so a later change on this screen
        // compares against the new password.
        info = ((AppContext) getApplication()).getUserInfo();
        usernameText.setText(info.getUserName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.safety_change_pwd) {
            //点击修改密码
            String old = oldPwdText.getText().toString();
            String newPwd = newPwdText.getText().toString();
            String confirm = confirmPwdText.getText().toString();
            String pwd = info.getPwd();
            if (old.isEmpty()) {
                Toast.makeText(this, "请输入旧密码", 2000).show();
            } else {
                // The old password is verified locally before any request is made. Auto-login
                // users hold an MD5 digest, so the typed text is hashed first; others hold the
                // plain text and are compared directly.
                if (info.getAutologin() == 1) {
                    if (!pwd.equals(PassWordMD5.createMD5PassWord(old))) {
                        Toast.makeText(this, "密码错误", 2000).show();
                        return;
                    }
                } else {
                    if (!pwd.equals(old)) {
                        Toast.makeText(this, "密码错误", 2000).show();
                        return;
                    }
                }
                // Reached only once the old password has matched, so a wrong old password is
                // reported before empty new fields are.
                if (newPwd.isEmpty() || confirm.isEmpty()) {
                    Toast.makeText(this, "请输入新密码和确认密码", 2000).show();
                    return;
                }
                if (!newPwd.equals(confirm)) {
                    //两次密码不同
                    Toast.makeText(this, "确认密码和新密码不相同", 2000).show();
                } else {
                    //密码相同
                    // 提交修改密码请求
                    progressDialog = ProgressDialog.show(SafetyActivity.this, "请稍等",
                            "正在修改密码");
                    String userName = info.getUserName();
                    // The base parameters are built from the user name and the typed old password,
                    // and "old" and "new" are then added as separate fields.
                    Map<String, String> ps = HttpUtil.getBaseParamMap(userName, old);
                    ps.put("old", old);
                    ps.put("new", newPwd);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String res = OkHttpUtil.post("https://api.example:8080/phone/phone_change_pwd.do", ps);
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = res;
                                handler.sendMessage(msg);
                            } catch (IOException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Opens FindPasswordActivity with no extras. It takes a View so it has the signature of a
     * click handler.
     */
    public void findPassword(View v) {
        Intent intent = new Intent();
        intent.setClass(this, FindPasswordActivity.class);
        startActivity(intent);
    }
}
