/*
 * Shows a phone-registration dialog with fields for phone, password, repeated password and SMS
 * code, and sends the registration request. Text watchers copy each field into a string field and
 * enable the register button only when the phone has at least 11 trimmed characters, both
 * passwords at least 6 and the code is non-empty. The code button requests an SMS code and stores
 * the returned session id. The register request then sends that id as the PHPSESSID cookie, so a
 * code request should succeed before registering. On a non-"0" reply the user data is saved to the
 * "user" shared preferences, login events are posted on EventBus and the dialog closes.
 */
package utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import beans.UserBean;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the register and dismiss buttons, and receives the code button's
 * countdown-over callback through TimeButton.OnTimeOver.
 */
public class RegisterDialog implements View.OnClickListener, TimeButton.OnTimeOver {
    private FragmentActivity cxt;
    private Button bt_register;
    private Button bt_dismiss;
    private EditText et_password;
    private EditText et_repassword;
    private EditText et_userName;
    private EditText et_mobilecode;
    private TimeButton tv_getcode;
    /**
     * onClick validates these mirrored strings, not the EditTexts, so they must stay in step with
     * the fields through the watchers.
     */
    private String mobileCode = "";
    /**
     * Phone text written by mPhoneWatcher; it is also put into the code request URL.
     */
    private String uname = "";
    private String pwd = "";
    private String repwd = "";
    private String yzm = "";
    /**
     * Holds "data" from the code request and is sent as the PHPSESSID cookie on register; it stays
     * empty until a code request returns.
     */
    private String sessionid ="";
     private TimeCount time;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;

    /**
     * Constructing the object displays the dialog at once; no separate show call is needed.
     */
    public RegisterDialog(FragmentActivity cxt) {
        this.cxt = cxt;
        builder = new AlertDialog.Builder(cxt,R.style.Theme_D1NoTitleDim);
        show();
    }

    /**
     * The content view is set on the window after show(), replacing the builder's default layout;
     * every findViewById below goes through that window, so they must come after setContentView.
     */
    private void show() {
        dialog=builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.registerwindow);
        // Clearing these window flags lets the EditTexts in the custom layout take focus and raise
        // the soft keyboard, and SOFT_INPUT_STATE_VISIBLE asks for it to show on open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        et_userName= (EditText) window.findViewById(R.id.et_username);
         et_userName.addTextChangedListener(mPhoneWatcher);

        et_password= (EditText) window.findViewById(R.id.et_password);
          et_password.addTextChangedListener(mPwdWatcher);
        et_repassword= (EditText) window.findViewById(R.id.et_repassword);
         et_repassword.addTextChangedListener(mRePwdWatcher);
        et_mobilecode= (EditText) window.findViewById(R.id.et_mobilecode);
          et_mobilecode.addTextChangedListener(mVCodeWatcher);
        tv_getcode = (TimeButton) window.findViewById(R.id.tv_getcode);
        // Registers this object for onTimeOver when the button's countdown ends.
        tv_getcode.onCreate(null,this);
        tv_getcode.setSelected(true);
        // The code button starts disabled and selected; mPhoneWatcher enables it once the phone
        // reaches 11 trimmed characters.
        tv_getcode.setEnabled(false);
        // Countdown length is 3*60*1000 = 180000 ms, three minutes.
        tv_getcode.setTextAfter("秒后重新获取").setTextBefore("获取手机验证码").setLenght(3*60*1000L);
        tv_getcode.setOnClickListener(mVcodeClick);
        bt_register= (Button) window.findViewById(R.id.bt_register);
        bt_dismiss= (Button) window.findViewById(R.id.bt_dismiss);
        bt_register.setOnClickListener(this);
        bt_dismiss.setOnClickListener(this);
        // Runs the code button's onDestroy on every way the dialog closes: the dismiss button, a
        // successful registration or the back key.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                tv_getcode.onDestroy();
            }
        });
        // Keeps pwd equal to the field text after each edit.
        et_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd=s.toString();
            }
        });
        et_repassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                repwd=s.toString();
            }

        });



        // Keeps mobileCode in step with the code field; mVCodeWatcher writes the same text into
        // yzm.
        et_mobilecode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                mobileCode=s.toString();
            }
        });


    }

    @Override
    public void onClick(View v) {


        // The two checks are separate ifs, but v can match at most one button.
        if(v==bt_dismiss){
            dialog.dismiss();
        }
        if(v==bt_register){
              // Checks run in order: phone, either password, code, then match. The first one that
              // fails shows its toast and nothing is sent. For example, with pwd "abcdef", repwd
              // "abcdeg" and a code entered, only the mismatch toast appears. Minimum lengths are
              // not rechecked here; they are enforced only by the button being disabled.
              if (uname.equals("")) {
                 Toast.makeText(cxt, "手机号不能为空", Toast.LENGTH_SHORT).show();
             } else if (pwd.equals("")||repwd.equals("")) {
                 Toast.makeText(cxt, "密码不能为空", Toast.LENGTH_SHORT).show();
              } else if(mobileCode.equals("")){
                 Toast.makeText(cxt, "请输入手机验证码", Toast.LENGTH_SHORT).show();
             }else  if (!pwd.equals(repwd)) {
                 Toast.makeText(cxt, "密码和重复密码不一致", Toast.LENGTH_SHORT).show();
             }

             else {
                 // Each value is Uri.encode'd into its own path segment, so a slash or space in
                 // the input cannot split the path.
                 String url="http://m.appsite.example/Android/register/mobile/"+Uri.encode(uname)+
                         "/yzm/"+Uri.encode(mobileCode)+"/pwd/"+Uri.encode(pwd);

                 // The password is the last path segment; keep it out of the log
                 Log.e("onClick", "onClick: "+url.substring(0, url.length()-Uri.encode(pwd).length())+"***" );
                 // sessionid from the code request goes in the cookie; without an earlier
                 // successful code request the value after "PHPSESSID=" is empty.
                 OkHttpUtils.get().addHeader("Cookie","PHPSESSID="+sessionid)
                          .url(url).build().execute(new StringCallback() {
                     @Override
                      public void onError(Call call, Exception e, int id) {
                          // On a transport failure the dialog stays open with the fields intact,
                          // so the user can press register again.
                          Toast.makeText(cxt,"网络异常，注册失败",Toast.LENGTH_SHORT).show();
                          }

                     @Override
                              public void onResponse(String response, int id) {
                        Log.e("11111", "onClick: "+response );
                         try {
                             JSONObject jb = new JSONObject(response);
                             // "code" is compared as a string. "0" shows msg, posts
                             // "LOGOUT_SUCCEED" and leaves the dialog open. Every other code, with
                             // "1" also showing msg, goes on to parse "data" and log in.
                             if(jb.getString("code").equals("0")){
                                 Toast.makeText(cxt,jb.getString("msg"),Toast.LENGTH_SHORT).show();
                                 EventBus.getDefault().post("LOGOUT_SUCCEED");
                             }else {
                                 if(jb.getString("code").equals("1")){
                                     Toast.makeText(cxt,jb.getString("msg"),Toast.LENGTH_SHORT).show();
                                 }
                                 // getString coerces a nested object to its JSON text, so "data"
                                 // parses whether it arrives as an object or as a JSON string. A
                                 // missing key or field throws JSONException, and then nothing is
                                 // saved.
                                 JSONObject data = new JSONObject(jb.getString("data"));
                                 int uid = data.getInt("uid");
                                 String uimage = data.getString("avatar");
                                 // This local uname shadows the field, so the field keeps the
                                 // typed phone number.
                                 String uname = data.getString("nickname");
                                 // commit() writes synchronously before the events below are
                                 // posted.
                                 cxt.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putBoolean("islogin", true).putString("userName", uname).putInt("userId", uid).putString("userImage", uimage).commit();
                                 UserBean user = new UserBean();
                                 user.avatar = uimage;
                                 user.nickname = uname;
                                 user.uid = uid;
                                 // Subscribers get the "LOGIN_SUCCEED" string first, then the
                                 // UserBean with uid, nickname and avatar.
                                 EventBus.getDefault().post("LOGIN_SUCCEED");
                                 EventBus.getDefault().post(user);

                                 // The dialog closes only on this path.
                                 dialog.dismiss();

                             }
                         } catch (JSONException e) {
                             // Parse errors are only printed; no toast is shown and the dialog
                             // stays open.
                             e.printStackTrace();
                         }

                         }
                 });

           }
        }
    }




    /**
     * After the countdown the button stays disabled; only mPhoneWatcher enables it again, on the
     * next edit that leaves 11 or more trimmed characters.
     */
    @Override
    public void onTimeOver() {
        tv_getcode.setEnabled(false);
        tv_getcode.setSelected(true);

    }
    private View.OnClickListener mVcodeClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Only emptiness is checked here, but the button is clickable only after mPhoneWatcher
            // enabled it at 11 or more trimmed characters.
            if(!et_userName.getText().toString().isEmpty()) {
             tv_getcode.setEnabled(false);
          tv_getcode.setSelected(true);
          // The countdown starts before the request, so a failed request still locks the button
          // until the timer ends.
          tv_getcode.StartTimeing(true);


                // The uname field equals the phone field text because mPhoneWatcher copies it on
                // every edit.
                String url="http://m.appsite.example/Android/mobilecode/mobile/"+Uri.encode(uname);

                OkHttpUtils.get().url(url).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(cxt,"网络异常，获取验证码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            JSONObject jb=new JSONObject(response);
                            // An empty "data" is treated as failure. A missing key throws into the
                            // catch, which shows no toast, and sessionid keeps its earlier value.
                            sessionid = jb.getString("data");
                            if(!TextUtils.isEmpty(sessionid)) {
                                Toast.makeText(cxt, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();

                            }
                            else{
                                Toast.makeText(cxt,"网络异常，获取验证码失败", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }
    };
    /**
     * Enables or resets the code button from the phone length, then recomputes the register button
     * from all four fields.
     */
    TextWatcher mPhoneWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            uname = s.toString();

            // "12345" (5 chars) stops the timing and disables the button, while any 11-character
            // entry enables it. Leading or trailing spaces do not count toward the 11.
            if(uname.isEmpty()||uname.trim().length() < 11)
            {
                //Set default style
                tv_getcode.StartTimeing(false);
                tv_getcode.setSelected(true);
                tv_getcode.setEnabled(false);
                tv_getcode.setFocusable(true);
            }
            else
            {
                tv_getcode.setSelected(false);
                tv_getcode.setFocusable(false);
                tv_getcode.setEnabled(true);
            }

            // Same register-button rule as the other three watchers: phone at least 11 trimmed
            // chars, both passwords at least 6, code non-empty. Selected mirrors disabled for the
            // button's styling.
            if(uname.isEmpty()||uname.trim().length() < 11||
                    et_repassword.getText().toString().isEmpty()||et_repassword.getText().toString().trim().length() < 6||
                    et_password.getText().toString().isEmpty()||et_password.getText().toString().trim().length() < 6||
                       et_mobilecode.getText().toString().isEmpty()
                    )
            {
                bt_register.setSelected(true);
                bt_register.setEnabled(false);
            }
            else
            {
                bt_register.setSelected(false);
                bt_register.setEnabled(true);
            }
        }
    };




    /**
     * Recomputes the register button after each code edit, reading the other three fields from
     * their EditTexts.
     */
    TextWatcher mVCodeWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            yzm = s.toString();

            // With an 11-character phone and "abcdef" in both password fields, typing "1" enables
            // register, and clearing the code disables it again.
            if( yzm.isEmpty()||
                    et_password.getText().toString().isEmpty()||et_password.getText().toString().trim().length() < 6||
                    et_repassword.getText().toString().isEmpty()||et_repassword.getText().toString().trim().length() < 6||
                    et_userName.getText().toString().isEmpty()||et_userName.getText().toString().trim().length() < 11
                    )
            {
                bt_register.setSelected(true);
                bt_register.setEnabled(false);
            }
            else
            {
                bt_register.setSelected(false);
                bt_register.setEnabled(true);
            }

        }
    };

    /**
     * Recomputes the register button after each password edit and keeps pwd updated.
     */
    TextWatcher mPwdWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            pwd = s.toString();
            // Trimming applies only to the length test: "  abc  " trims to 3 and keeps the button
            // disabled, while the untrimmed text is what pwd holds and sends.
            if( pwd.isEmpty()||pwd.trim().length() < 6||
                    et_repassword.getText().toString().isEmpty()||et_repassword.getText().toString().trim().length() < 6||
                    et_userName.getText().toString().isEmpty()||et_userName.getText().toString().trim().length() < 11||
                    et_mobilecode.getText().toString().isEmpty()
                    )
            {
                bt_register.setSelected(true);
                bt_register.setEnabled(false);
            }
            else
            {
                bt_register.setSelected(false);
                bt_register.setEnabled(true);
            }
         }
    };

    /**
     * Recomputes the register button after each repeated-password edit and keeps repwd updated;
     * the match itself is checked only in onClick.
     */
    TextWatcher mRePwdWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            repwd = s.toString();

            if( repwd.isEmpty()||repwd.trim().length() < 6||
                    et_password.getText().toString().isEmpty()||et_password.getText().toString().trim().length() < 6||
                    et_userName.getText().toString().isEmpty()||et_userName.getText().toString().trim().length() < 11||
                      et_mobilecode.getText().toString().isEmpty()
                    )
            {
                bt_register.setSelected(true);
                bt_register.setEnabled(false);
            }
            else
            {
                bt_register.setSelected(false);
                bt_register.setEnabled(true);
            }

        }
    };

    /**
     * CountDownTimer that writes a seconds countdown on the code button and makes it clickable
     * again when it finishes.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end the button becomes clickable again with the resend text in blue.
            tv_getcode.setText("重新发送");
            tv_getcode.setTextColor(Color.BLUE);
            tv_getcode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_getcode.setClickable(false);
            // Integer division drops the fraction, so 179500 ms shows 179.
            tv_getcode.setText(millisUntilFinished / 1000 + "秒后可重发");
            tv_getcode.setTextColor(Color.GRAY);

        }
    }

}
