/*
 * Collects free text and sends it as a suggestion, a game comment or a reply to a comment,
 * depending on the "type" extra the screen was started with. The back image finishes the screen.
 * The submit button builds the request URL in setBt_submit and sends it as a GET. The response's
 * "result" field picks the toast, and a Pinlun event is posted on EventBus before the activity
 * closes.
 */
package activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import beans.Pinlun;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestionActivity extends Activity {
    private Button bt_submit;
    private EditText et_content;
    private ImageView iv_back;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestion);
        iv_back = (ImageView) findViewById(R.id.iv_exit);
        bt_submit = (Button) findViewById(R.id.bt_commit);
        et_content = (EditText) findViewById(R.id.et_suggestion);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URLEncoder.encode declares this exception, but UTF-8 is a charset every Java
                // platform must support, so it is not expected here.
                try {
                    setBt_submit();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
	}
    private void setBt_submit() throws UnsupportedEncodingException {
        // Default target when "type" is absent or neither "0" nor "1": a suggestion carrying only
        // the stored user id (0 if none) and the URL-encoded text.
        String url = "http://m.playhub.example/Android/addSuggestion/uid/" + getSharedPreferences("user", Context.MODE_PRIVATE).getInt("userId", 0)
                + "/content/" + URLEncoder.encode(et_content.getEditableText().toString(), "utf-8");
        // Type "0" posts a comment on the game named by the "gameId" extra.
        if ("0".equals(getIntent().getStringExtra("type"))) {
             url = "http://m.playhub.example/Android/addComment/gid/"
                    + getIntent().getStringExtra("gameId") + "/uid/" + getSharedPreferences("user", Context.MODE_PRIVATE).getInt("userId", 0)
                    + "/content/" + URLEncoder.encode(et_content.getEditableText().toString() , "utf-8");
        }
        // Type "1" posts a reply; the two checks cannot both match, so at most one replaces the
        // default. Example: type "1", gameId "7", msgid "42" gives the path
        // addReply/gid/7/uid/<id>/content/<text>/msgid/42/replayuid/0.
        if ("1".equals(getIntent().getStringExtra("type"))) {
             url = "http://m.playhub.example/Android/addReply/gid/"
                    + getIntent().getStringExtra("gameId") + "/uid/" + getSharedPreferences("user", Context.MODE_PRIVATE).getInt("userId", 0)
                    + "/content/" + URLEncoder.encode(et_content.getEditableText().toString(),"utf-8")  +"/msgid/"+getIntent().getStringExtra("msgid")+"/replayuid/0";
        }
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(SuggestionActivity.this, "网络出错，请重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject o = new JSONObject(response);
                            // Any value other than the exact string "false" counts as success; a
                            // missing "result" key throws and lands in the catch.
                            if (!o.getString("result").equals("false")) {
                                Toast.makeText(SuggestionActivity.this, "成功", Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(SuggestionActivity.this, "失败", Toast.LENGTH_SHORT).show();
                            }
                            // The event is posted and the screen closed after both success and
                            // failure answers; only an unparsable body or a network error keeps
                            // the user here.
                            EventBus.getDefault().post(new Pinlun());
                            SuggestionActivity.this.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(SuggestionActivity.this, "失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
