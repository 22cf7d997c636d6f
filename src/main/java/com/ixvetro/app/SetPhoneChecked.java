/*
 * Binds a mobile number to the signed-in account in two steps. getCode asks the server to send a
 * code to the entered number, and phonecheck submits that number, the typed code and the user id
 * for verification. Each request runs on its own thread and reports back to handler with one of
 * the MSG_ codes, and the handler matches the JSON "result" field against the RES_ strings. A
 * successful send starts the 60-second TimeCount, which disables and greys the send button and
 * shows the seconds left. A successful verification opens OrderSetActivity, cancels the timer and
 * finishes this screen.
 */
package com.ixvetro.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvetro.app.util.GenericUtil;
import com.ixvetro.app.util.OkHttpUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SetPhoneChecked extends BaseActivity implements View.OnClickListener {
    private Button check_phone, send_phone_code;
    private TextView phone_username, hint_info;
    private EditText phone_moblie, get_return_code;
    private TimeCount time;
    private ProgressDialog progressDialog;
    private AppContext mAppContext;
    /**
     * These are the what codes the worker threads send to handler, and handleMessage switches on
     * them.
     */
    public static final int MSG_SEND_PHONE_CODE = 0;
    public static final int MSG_VERIFY_CODE_OK = 2;
    public static final int MSG_RETURN_ERR = 3;

    /**
     * Compared against the reply's "result" field. RES_OK, RES_FORBID, RES_FAIL, RES_CHECKED and
     * RES_ISCHECKED are checked for the send-code reply, while RES_CODEOK and RES_CODEERR are
     * checked for the verification reply.
     */
    public static final String RES_OK = "sendOK";
    public static final String RES_FORBID = "forbid";
    public static final String RES_FAIL = "sendFail";
    public static final String RES_CODEOK = "bindingOK";
    public static final String RES_CODEERR = "bindingErr";
    public static final String RES_TIMEOUT = "timeout";
    public static final String RES_CHECKED = "checked";
    public static final String RES_ISCHECKED = "ischecked";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRightButton(false);
        this.setTitle("验证手机");
        setContentView(R.layout.set_phone_checked);
        check_phone = (Button) findViewById(R.id.check_phone);
        send_phone_code = (Button) findViewById(R.id.send_phone_code);
        phone_username = (TextView) findViewById(R.id.phone_username);
        hint_info = (TextView)findViewById(R.id.hint_info);
        mAppContext = (AppContext) getApplication();
        phone_username.setText(mAppContext.getUserInfo().getUserName() + "");

        // 60000 ms in total with a tick every 1000 ms, so the countdown runs about sixty ticks
        // before onFinish.
        time = new TimeCount(60000, 1000);
        phone_moblie = (EditText) findViewById(R.id.phone_moblie);
        get_return_code = (EditText) findViewById(R.id.get_return_code);
        check_phone.setOnClickListener(this);
        send_phone_code.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // These are two independent checks; a view matches at most one id, so at most one action
        // runs per click.
        if (v.getId() == R.id.send_phone_code) {
            getCode();
        }
        if (v.getId() == R.id.check_phone) {
            phonecheck();
        }
    }

    /**
     * 服务器返回结果包括:
     * <p/>
     * 1、sendOK发送成功
     * 2、sendFail返回异常
     * 3、forbid 该手机号已被其他用户验证
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The send-code reply must carry both "result" and "word", or the catch shows the
                // network-error toast. Each recognised result only toasts the server's "word"
                // text, and only RES_OK starts the countdown. An unrecognised result shows
                // nothing.
                case MSG_SEND_PHONE_CODE:
                    progressDialog.dismiss();
                    String res = (String) msg.obj;
                    try {
                        String r = new JSONObject(res).getString("result");
                        String info = new JSONObject(res).getString("word");
                        if (RES_FORBID.equals(r)) {//被其它用户验证
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                        } else if (RES_FAIL.equals(r)) {//发送失败
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                        } else if (RES_OK.equals(r)) {//信息发送成功
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                            time.start();
                        } else if (RES_CHECKED.equals(r)) {
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                        } else if (RES_ISCHECKED.equals(r)) {
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetPhoneChecked.this, "网络异常，请稍候尝试", 2000).show();
                    }
                    break;
                // The verification reply takes its message text from "info" rather than "word".
                case MSG_VERIFY_CODE_OK:
                    // 验证请求可能在未发送验证码时发出，此时对话框尚未创建
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String ress = (String) msg.obj;
                    try {
                        String r = new JSONObject(ress).getString("result");
                        String info = new JSONObject(ress).getString("info");
                        if (RES_CODEOK.equals(r)) {
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                            // Only RES_CODEOK leaves the screen; RES_CODEERR just toasts, so the
                            // user can retype the code.
                            gotoActivity();
                        } else if (RES_CODEERR.equals(r)) {
                            Toast.makeText(SetPhoneChecked.this, info, 2000).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(SetPhoneChecked.this, "网络异常，请稍候尝试", 2000).show();
                    }
                    break;
                // Sent by either worker thread on IOException. phonecheck shows no dialog of its
                // own, so progressDialog is null here unless getCode ran earlier.
                case MSG_RETURN_ERR:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(SetPhoneChecked.this, "网络异常，请稍候尝试！", 2000).show();
                    break;
            }
        }
    };

    /**
     * The timer is cancelled before finishing, so onTick and onFinish stop changing this screen's
     * views after it closes.
     */
    public void gotoActivity() {
        Intent intent = new Intent();
        intent.setClass(this, OrderSetActivity.class);
        this.startActivity(intent);
        time.cancel();
        this.finish();
    }

    /**
     * Checks run in order: phone not empty, phone in mobile format via GenericUtil.isMobile, code
     * not empty, code all digits. The first failure toasts and nothing is sent. No progress dialog
     * is shown for this request.
     */
    public void phonecheck() {
        String phone = phone_moblie.getText().toString().trim();
        if (!phone.isEmpty() && phone != null) {
            if (!GenericUtil.isMobile(phone)) {
                Toast.makeText(this, "手机号码格式不对", 2000).show();
            } else {
                String code = get_return_code.getText().toString().trim();
                if (!code.isEmpty() && code != null) {
                    if (!isNumber(code)) {
                        Toast.makeText(this, "验证码格式不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        // The numeric user id is sent as its decimal string, for example 1024
                        // becomes "1024".
                        long userId = ((AppContext) getApplication()).getUserInfo().getUserId();
                        Map<String, String> ps = new HashMap<String,String>();
                        ps.put("mobile", phone);
                        ps.put("code", code);
                        ps.put("userId", userId + "");
                        new Thread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String res = OkHttpUtil.post("https://api.example:8080/phone/phone_checked.do",
                                                    ps);
                                            Message msg = new Message();
                                            msg.what = MSG_VERIFY_CODE_OK;
                                            msg.obj = res;
                                            handler.sendMessage(msg);
                                        } catch (IOException e) {
                                            handler.sendEmptyMessage(MSG_RETURN_ERR);
                                        }
                                    }
                                }).start();

                    }
                } else {
                    Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                }

            }
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * With matches() the pattern must cover the whole string, so "0428" is true and "12a" is
     * false. The * also lets the empty string match, which is why phonecheck checks for empty
     * input first.
     */
    public boolean isNumber(String code) {
        String str = "^[0-9]*$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(code);
        return m.matches();
    }

    /**
     * Uses the same phone checks as phonecheck but sends only "mobile" and "userId".
     */
    public void getCode() {

        String phone = phone_moblie.getText().toString().trim();

        if (!phone.isEmpty() && phone != null) {
            if (!GenericUtil.isMobile(phone)) {
                Toast.makeText(this, "手机号码格式不对", 2000).show();
            } else {
                long userId = ((AppContext) getApplication()).getUserInfo().getUserId();
                Map<String, String> ps = new HashMap<String, String>();
                ps.put("mobile", phone);
                ps.put("userId", userId + "");
                // The dialog is shown before the thread starts, so the MSG_SEND_PHONE_CODE branch
                // can dismiss it without a null check.
                progressDialog = ProgressDialog.show(SetPhoneChecked.this, "提示", "正在为您发送验证码");
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String res = OkHttpUtil.post("http://api.example:8080/phone/phone_get_code.do",
                                            ps);
                                    Message msg = new Message();
                                    msg.what = MSG_SEND_PHONE_CODE;
                                    msg.obj = res;
                                    handler.sendMessage(msg);
                                } catch (IOException e) {
                                    handler.sendEmptyMessage(MSG_RETURN_ERR);
                                }
                            }
                        }).start();
            }
        } else {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 定义一个倒计时的内部类
     */
    class TimeCount extends CountDownTimer {

        /**
         * Both values are in milliseconds. The button is disabled only in onTick, not here.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔

        }

        /**
         * Restores the send button's clickability and red text and hides the hint, so the user can
         * request another code.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            send_phone_code.setClickable(true);
            send_phone_code.setTextColor(Color.RED);
            hint_info.setVisibility(View.GONE);

        }

        /**
         * Disables the button on every tick, which keeps it blocked for the whole countdown.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示

            send_phone_code.setClickable(false);
            send_phone_code.setTextColor(Color.GRAY);
            hint_info.setVisibility(View.VISIBLE);
            // Integer division drops the fraction: with 45300 ms left the hint reads 45 seconds.
            hint_info.setText("请在" + millisUntilFinished / 1000 + "秒内完成验证");

        }
    }
}
