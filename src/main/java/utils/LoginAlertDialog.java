/*
 * Shows a login dialog that offers account-and-password sign-in or third-party sign-in through QQ,
 * Sina Weibo or WeChat, using the Umeng social SDK. Constructing the object builds and shows the
 * dialog at once. Text watchers copy the typed name and password into fields, and one shared click
 * listener reads them. Password login sends both values as an encoded GET path, while platform
 * login first fetches the user's platform profile and then forwards it to a third-party login
 * endpoint. On success the nickname, id and avatar are saved to the "user" preferences, events are
 * posted on EventBus and the dialog closes.
 */
package utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import beans.UserBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvovan.hehewan_app.R;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

//登录的账号密码dialog
public class LoginAlertDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private EditText et_username, et_password;
    private Button bt_register, bt_login, bt_dismiss;
    private ImageView iv_sina, iv_wechat, iv_qq;
    /**
     * Kept in step with the edit texts by the watchers set up in show(); while either is empty,
     * the login button stops with a toast instead of sending a request.
     */
    private String userName = "";
    private String userPassword = "";
    private FragmentTransaction fragmentTransaction;
    private FragmentManager fragmentManager;
    private FragmentActivity cxt;
    /**
     * Preferences file "user", which PackageDialog also reads for islogin and userId.
     */
    private SharedPreferences sp;
    /**
     * One progress dialog is reused by both login paths and dismissed from the request and SDK
     * callbacks.
     */
    private final ProgressDialog pd;

    /**
     * Creating the object is enough to display the dialog, because the constructor ends by calling
     * show(); the progress dialog is only built here and is shown when a login starts.
     */
    public LoginAlertDialog(FragmentActivity cxt) {
        this.cxt = cxt;
        builder = new AlertDialog.Builder(cxt, R.style.Theme_D1NoTitleDim);
        sp = cxt.getSharedPreferences("user", Context.MODE_PRIVATE);
        fragmentManager = cxt.getSupportFragmentManager();
        pd = new ProgressDialog(cxt, 0);
        pd.setMessage("登陆中");
        show();
    }

    /**
     * The layout is set on the window after dialog.show(), and the findViewById lookups below
     * depend on that layout already being in place.
     */
    private void show() {
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.loginwindow);
        // Clearing these flags lets the EditTexts in the AlertDialog window take focus and receive
        // the soft keyboard, which the next line asks to be visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        bt_dismiss = (Button) window.findViewById(R.id.bt_dismiss);
        bt_login = (Button) window.findViewById(R.id.bt_login);
        bt_register = (Button) window.findViewById(R.id.bt_regist);
        et_password = (EditText) window.findViewById(R.id.et_password);
        et_username = (EditText) window.findViewById(R.id.et_username);
        iv_qq = (ImageView) window.findViewById(R.id.iv_qq);
        iv_sina = (ImageView) window.findViewById(R.id.iv_sina);
        iv_wechat = (ImageView) window.findViewById(R.id.iv_wechat);
        bt_dismiss.setOnClickListener(listener);
        bt_login.setOnClickListener(listener);
        bt_register.setOnClickListener(listener);
        iv_qq.setOnClickListener(listener);
        iv_sina.setOnClickListener(listener);
        iv_wechat.setOnClickListener(listener);
        // Each change replaces userName with the full current text, so the field mirrors whatever
        // the EditText holds.
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userPassword = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * One listener serves all six clickable views and dispatches by comparing the clicked view
     * against the stored fields.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == bt_dismiss) {
                dialog.dismiss();
            } else if (v == bt_register) {
                dialog.dismiss();
                // RegisterDialog is opened only after this dialog has been closed, and it is given
                // the same activity.
                new RegisterDialog(cxt);
            } else {
                if (v == bt_login) {
                    // The name is checked before the password, so with both empty only the account
                    // prompt appears.
                    if (userName.length() == 0) {
                        Toast.makeText(cxt, "请输入账号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (userPassword.length() == 0) {
                        Toast.makeText(cxt, "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    pd.show();
                    // Both values are percent-encoded before going into the path, so a password
                    // such as "a/b" becomes "a%2Fb" and cannot split the path segments.
                    String url = "http://m.portal.example/Android/login/mobile/" + Uri.encode(userName) + "/pwd/" + Uri.encode(userPassword);
                    OkHttpUtils.get().url(url).build().execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            pd.dismiss();
                            Toast.makeText(cxt, "网络异常，登陆失败", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            pd.dismiss();
                            try {
                                JSONObject jb = new JSONObject(response);
                                // A code of "0" shows the server's msg, posts "LOGOUT_SUCCEED" and
                                // closes the dialog; any other code shows msg and parses the data
                                // field as the logged-in user.
                                if (jb.getString("code").equals("0")) {
                                    Toast.makeText(cxt, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                    EventBus.getDefault().post("LOGOUT_SUCCEED");
                                    dialog.dismiss();
                                } else {
                                    Toast.makeText(cxt, jb.getString("msg"), Toast.LENGTH_SHORT).show();
                                    Gson gson = new GsonBuilder().serializeNulls().create();
                                    // The data field holds the user as a JSON string that Gson
                                    // maps onto UserBean.
                                    UserBean user = gson.fromJson(jb.getString("data"), UserBean.class);
                                    // Its nickname, uid and avatar are stored under userName,
                                    // userId and userImage. commit() writes synchronously, so
                                    // islogin is already saved when the events below reach
                                    // subscribers.
                                    sp.edit().putBoolean("islogin", true).putString("userName", user.nickname).putInt("userId", user.uid).putString("userImage",user.avatar).commit();
                                    // Subscribers receive the string event first and the UserBean
                                    // object second.
                                    EventBus.getDefault().post("LOGIN_SUCCEED");
                                    EventBus.getDefault().post(user);
                                    dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(cxt, "登陆失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Reached by every click that is neither dismiss nor register, including the login
                // button after its request has been sent. The config is built anew each time and
                // applied to the shared UMShareAPI instance.
                UMShareAPI mShareAPI = UMShareAPI.get(cxt);
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(false);
                config.isOpenShareEditActivity(true);
                config.setSinaAuthType(1);
                config.setFacebookAuthType(1);
                config.setShareToLinkedInFriendScope(0);
                mShareAPI.setShareConfig(config);
                pd.show();
                // Only the icon that matches the clicked view starts a profile request, and the
                // result arrives in umAuthListener.
                if (v == iv_qq) {
                    mShareAPI.getPlatformInfo(cxt, SHARE_MEDIA.QQ, umAuthListener);
                }
                if (v == iv_sina) {
                    mShareAPI.getPlatformInfo(cxt, SHARE_MEDIA.SINA, umAuthListener);
                }
                if (v == iv_wechat) {
                    mShareAPI.getPlatformInfo(cxt, SHARE_MEDIA.WEIXIN, umAuthListener);
                }
            }
        }
    };

    /**
     * Receives the platform profile map from the Umeng SDK and forwards it to the server's
     * third-party login endpoint.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String type = "";
            String openId = "";
            String unionid = "";
            String nickname = "";
            String avatar = "";
            // Weibo and QQ supply "uid", which is used as both openId and unionid; WeChat's
            // "unionid" fills both instead. Any other platform leaves all five values empty.
            if (platform.equals(SHARE_MEDIA.SINA)) {
                type = "weibo";
                unionid = data.get("uid");
                openId = data.get("uid");
                avatar = data.get("iconurl");
                nickname = data.get("name");
            }
            if (platform.equals(SHARE_MEDIA.QQ)) {
                type = "qq";
                unionid = data.get("uid");
                openId = data.get("uid");
                avatar = data.get("iconurl");
                nickname = data.get("name");
            }
            if (platform.equals(SHARE_MEDIA.WEIXIN)) {
                type = "wechat";
                unionid = data.get("unionid");
                openId = data.get("unionid");
                avatar = data.get("iconurl");
                nickname = data.get("name");
            }
            // The progress dialog closes before the server request, so no indicator shows while
            // the third-party login is being sent.
            pd.dismiss();
            // Each value is encoded with Uri.encode, and the avatar segment is additionally
            // wrapped in literal quote characters.
            String url = "http://m.portal.example/Android/loginThird/type/" + type + "/openId/" + Uri.encode(openId) + "/nickname/" + Uri.encode(nickname) + "/avatar/\"" + Uri.encode(avatar) + "\"/unionid/" + Uri.encode(unionid);
            OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                   Toast.makeText(cxt,e.getMessage(),Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(String response, int id) {
                    try {
                        JSONObject jb = new JSONObject(response);
                        // Success is decided by a top-level uid key. On success the whole
                        // response, rather than a data field, is parsed into UserBean.
                        if (!jb.has("uid")) {
                            Toast.makeText(cxt, "登陆失败", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post("LOGOUT_SUCCEED");
                            dialog.dismiss();
                        } else {
                            Toast.makeText(cxt, "登陆成功", Toast.LENGTH_SHORT).show();
                            Gson gson = new GsonBuilder().serializeNulls().create();
                            UserBean user = gson.fromJson(response, UserBean.class);
                            sp.edit().putBoolean("islogin", true).putString("userName", user.nickname).putInt("userId", user.uid).putString("userImage",user.avatar).commit();
                            EventBus.getDefault().post("LOGIN_SUCCEED");
                            EventBus.getDefault().post(user);
                            dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        // An authorization error hides the indicator and leaves the login dialog open for another
        // attempt.
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            pd.dismiss();
            Toast.makeText(cxt, "授权失败" + t.toString(), Toast.LENGTH_SHORT).show();
        }

        // Cancelling behaves like an error apart from the message shown.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            pd.dismiss();
            Toast.makeText(cxt, "取消登录", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Used by both success paths to close the dialog.
     */
    private void dismiss() {
        dialog.dismiss();

    }

}
