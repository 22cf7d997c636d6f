/*
 * Shows the personal centre: the saved user name and head image come from preferences. Taps on
 * money, coupons or orders open the login screen when there is no session, and the matching screen
 * otherwise. On the first start of each instance, it tries an automatic login with the saved
 * credentials on a background thread, and the handler applies the reply. Unlike the cart, the
 * attempt flag is per instance, and network failures are dropped silently.
 */
package com.ixvetro.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvetro.app.AppContext;
import com.ixvetro.app.LoginActivity;
import com.ixvetro.app.MyCouponsActivity;
import com.ixvetro.app.MyMoneyActivity;
import com.ixvetro.app.MyOrderActivity;
import com.ixvetro.app.R;
import com.ixvetro.app.db.LoginDao;
import com.ixvetro.app.pojo.UserInfo;
import com.ixvetro.app.util.HttpUtil;
import com.ixvetro.app.util.OkHttpUtil;
import com.ixvetro.app.util.SPUtils;
import com.ixvetro.app.view.CircularImage;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 */
public class MyFragment extends Fragment {
    /**
     * Per instance: true only until the first onStart, so a new instance is needed before another
     * attempt is made.
     */
    private boolean islogin = true;
    private static final int LOGIN_STATUS = 0;
    private static final int LOGIN_STATUS_ONE = 1;
    private static final int LOGIN_STATUS_TWO = 2;
    private static final int LOGIN_STATUS_THREE = 3;
    private CircularImage head;
    private TextView name;
    private AppContext appContext;
    private LoginDao loginDao;
    /**
     * Acts only on LOGIN_STATUS. A body that is not JSON or has no "res" is ignored, leaving the
     * session and the saved login as they were.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String res;
            JSONObject  object;
            switch (msg.what) {
                case LOGIN_STATUS:
                    res = msg.obj.toString();
                    try {
                        object = new JSONObject(res);
                        String r = object.getString("res");
                        if ("ok".equals(r)) {
                            // Reuses the loginDao assigned in initCartData, which is always set
                            // before the thread that posts this message starts.
                            UserInfo info = loginDao.getUserinfo(1);
                            appContext.setUserInfo(info);
                        } else {
                            // A non-ok reply wipes the saved login, so the next attempt opens the
                            // login screen instead.
                            loginDao = new LoginDao(getActivity());
                            loginDao.ClearUserInfo();
                        }
                    } catch (JSONException e) {
                    }
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my, null);
        head = (CircularImage) v.findViewById(R.id.my_head_img);
        name = (TextView) v.findViewById(R.id.my_username);
        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty default means nothing is saved, and the layout's own text is left in place.
        String userName = (String) SPUtils.get(getActivity(), "userName", "");
        if (!userName.isEmpty())
            name.setText(userName);

        String headImg = (String) SPUtils.get(getActivity(), "headImg", "");
        if (!headImg.isEmpty()) {
            Log.e("my", "headImg:" + headImg);
            Bitmap bm = null;
            try {
                // The fetch runs inside onViewCreated; if it fails, the error is logged and the
                // layout's default image remains.
                bm = HttpUtil.getHttpImage(headImg);
                head.setImageBitmap(bm);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            }
        }

        // Each of the three entries checks the session at tap time, not at creation, so a login
        // that completes later takes effect without rebuilding the view.
        TextView mymoney = (TextView) view.findViewById(R.id.my_money);
        mymoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("money", "my_money");
                AppContext appContext = (AppContext) getActivity().getApplication();
                if (!appContext.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MyMoneyActivity.class);
                    startActivity(intent);

                }
            }
        });

        TextView my_coupons = (TextView) view.findViewById(R.id.my_coupons);
        my_coupons.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("click", "my_coupons");
                AppContext appContext = (AppContext) getActivity().getApplication();
                if (!appContext.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MyCouponsActivity.class);
                    startActivity(intent);

                }
            }
        });

        TextView my_order = (TextView) view.findViewById(R.id.my_order);

        my_order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i("click", "my_order");
                AppContext appContext = (AppContext) getActivity().getApplication();
                if (!appContext.isLogin()) {
                    Intent intent = new Intent(getActivity(),
                            LoginActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            MyOrderActivity.class);
                    startActivity(intent);

                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing the flag before the call means that returning to this fragment never repeats
        // the login attempt.
        if (islogin) {
            islogin = false;
            initCartData();
        }

    }

    /**
     * Despite its name, this method does no cart work. It only starts the automatic login when
     * there is no session, or opens the login screen when no record 1 is saved.
     */
    public void initCartData() {
        //判断用户是否登录
        //如果是自动登录 开启子线程 进行登录
        appContext = (AppContext) getActivity().getApplication();
        if (!appContext.isLogin()) {
            {
                loginDao = new LoginDao(getActivity());
                if (loginDao.getUserinfo(1) != null) {
                    final UserInfo info = loginDao.getUserinfo(1);
                    final Map<String, String> ps = HttpUtil.getBaseParamMap(info.getUserName(), info.getPwd());
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                //密文登陆
                                String res = OkHttpUtil.post("https://www.shop.example:8080/phone/phone_login_encryption.do", ps);
                                Message msg = new Message();
                                msg.what = LOGIN_STATUS;
                                msg.obj = res;
                                handler.sendMessage(msg);

                            } catch (IOException e) {
                            }
                        }
                    }).start();

                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    }
}
