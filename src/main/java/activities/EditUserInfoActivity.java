/*
 * Lets the user change a nickname stored in the "user" preferences. The edit box is filled from
 * "userName" and checked against a letters, digits, underscore and CJK pattern on every edit and
 * again on confirm. The confirm action sends a GET request with the stored "userId" and the new
 * text. When the reply's "code" is not "0", the name is saved, a UserBean is posted on the default
 * EventBus and the screen closes.
 */
package activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import beans.UserBean;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseFun;

public class EditUserInfoActivity extends Activity{

    private EditText et_nickname;
    private ImageView ic_clear;
    private String nickname;
    private SharedPreferences sp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_edit);
        // initView must run first because the setText in initData fires the text watcher, which
        // uses ic_clear.
        initView();
        initData();

    }
    private boolean checkNickName(String nickname){
        String all = "^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
        Pattern.compile(all);
        return Pattern.matches(all, nickname) && nickname != null && nickname.length() > 0;

    }
    protected void initData() {
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        nickname = sp.getString("userName", "");
        et_nickname.setText(nickname);
        // Puts the cursor after the last character, e.g. at 3 for "Tom", or at 0 when no name is
        // stored.
        et_nickname.setSelection(!TextUtils.isEmpty(nickname)?nickname.length():0);
    }

    public void onTVRight(View v){
        if (!checkNickName(et_nickname.getText().toString())) {
            BaseFun.makeToast(this,"昵称仅允许由数字、英文字母、下划线和汉字组成！");
            return;
        }
        // The user id falls back to 0 when none is stored, and the nickname is appended as typed.
        String url = "http://m.gamesite.example/Android/changeNickname/uid/" + sp.getInt("userId", 0)
                + "/nickname/" + et_nickname.getText().toString();
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getApplication(), "网络出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // A "code" of "0" only shows the server's message and keeps the screen open;
                    // any other code is treated as the change having been applied.
                    if (jb.getString("code").equals("0")) {
                        Toast.makeText(getApplication(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplication(), jb.getString("msg"), Toast.LENGTH_SHORT).show();
                        // apply() updates the in-memory preferences at once, so the read of
                        // "userName" below already returns the new name.
                        sp.edit().putString("userName", et_nickname.getText().toString()).apply();

                        UserBean user = new UserBean();
                        user.avatar = sp.getString("userImage", "");
                        user.uid = sp.getInt("userId", 0);

                        user.nickname = sp.getString("userName", et_nickname.getText().toString());
                        // Subscribers to the default EventBus receive the updated avatar, id and
                        // nickname before this screen finishes.
                        EventBus.getDefault().post(user);

                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void initView() {
        TextView tv_title = (TextView) findViewById(R.id.title);
        if(tv_title != null) {
            tv_title.setText("修改昵称");
        }
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        if(tv_right != null) {
            tv_right.setVisibility(View.VISIBLE);
        }
        tv_right.setText("确定");
        tv_right.setTextSize(14);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text; every edit is validated, so an
                // emptied box also raises the toast.
                if (s != null) {
                    if (s.length() > 0) {
                        ic_clear.setVisibility(View.VISIBLE);
                    } else {
                        ic_clear.setVisibility(View.GONE);
                    }
                    if (!checkNickName(s.toString())) {
                        BaseFun.makeToast(EditUserInfoActivity.this,"昵称仅允许由数字、英文字母、下划线和汉字组成！");
                    }
                }
            }
        });
        ic_clear = (ImageView) findViewById(R.id.ic_clear);
        ic_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_nickname.setText("");
            }
        });

    }


    public void onBack(View v) {
        onBackPressed();
    }

}
