/*
 * Shows a gift-pack dialog for one game built from a string map, fetches a card code for the
 * current user, and lets the user copy that code or start the game. The map supplies progress,
 * gameImage, gameName, gameIntroduce, cardId and gameId. The constructor stores the map and shows
 * the dialog at once, and show() ends by requesting the code. The copy and play buttons share this
 * class's onClick; play reads the "user" preferences to choose between opening LoginAlertDialog
 * and launching GameLoadActivity.
 */
package utils;

import activities.GameLoadActivity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageDialog implements View.OnClickListener {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private TextView tv_packagecode;
    /**
     * Must hold every key read below; a missing or non-numeric progress value makes
     * Integer.valueOf throw while the dialog is being built.
     */
    private Map<String, String> data;
    private FragmentActivity cxt;
    private Button bt_copy, bt_play;

    public PackageDialog(FragmentActivity cxt, Map<String, String> data) {
        this.cxt = cxt;
        builder = new AlertDialog.Builder(cxt);
        this.data = data;
        show();
    }

    private void show() {
        dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.packagewindow);
        Button bt = (Button) window.findViewById(R.id.bt_dismiss);
        ImageView iv_gameicon = (ImageView) window.findViewById(R.id.iv_gameicon);
        TextView tv_name = (TextView) window.findViewById(R.id.tv_packgename);
        TextView tv_packagecontent = (TextView) window.findViewById(R.id.tv_packagecontent);
        bt_copy = (Button) window.findViewById(R.id.bt_copy);
        bt_play = (Button) window.findViewById(R.id.bt_play);
        tv_packagecode = (TextView) window.findViewById(R.id.tv_packagecode);
        TextView tv_surplus = (TextView) window.findViewById(R.id.tv_progress);
        ProgressBar pb_progressbar = (ProgressBar) window.findViewById(R.id.pb_progressbar);
        // progress is shown as a remaining percentage: "30" sets the bar to 30 and the label to
        // 剩余30%.
        pb_progressbar.setProgress(Integer.valueOf(data.get("progress")));
        ImageLoader.getInstance().displayImage(data.get("gameImage"), iv_gameicon);
        tv_name.setText(data.get("gameName"));
        tv_packagecontent.setText(data.get("gameIntroduce"));
        tv_surplus.setText("剩余" + data.get("progress") + "%");
        bt_play.setOnClickListener(this);
        bt_copy.setOnClickListener(this);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        getCode();
    }

    private void getCode() {
        // userId defaults to 0 when no login has been stored, so the request is still sent, with
        // uid 0.
        String url = "http://m.portal.example/Android/getCard/cid/" + data.get("cardId")+"/uid/"+cxt.getSharedPreferences("user",Context.MODE_PRIVATE).getInt("userId",0);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // Code "2" means the pack is used up and shows 已领完. Any other code reads the
                    // card field; if that field is missing, a JSONException is thrown and the text
                    // stays empty.
                    if (jb.getString("code").equals("2")) {
                        tv_packagecode.setText("已领完");
                    } else {
                        String card = jb.getString("card");
                        tv_packagecode.setText(card);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == bt_copy) {
            // Copying is skipped while the code text is empty (request pending or failed) or while
            // it shows the used-up label.
            if (tv_packagecode.getText().equals("已领完") || tv_packagecode.length() == 0) {
                return;
            }
            ClipboardManager cm = (ClipboardManager) cxt.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(tv_packagecode.getText().toString());
            Toast.makeText(cxt, "复制成功", Toast.LENGTH_LONG).show();
            // The button text changes to confirm the copy and is not reset while the dialog stays
            // open.
            bt_copy.setText("get√");
        }
        if (v == bt_play) {
            SharedPreferences sp = cxt.getSharedPreferences("user", Context.MODE_PRIVATE);
            // LoginAlertDialog sets islogin to true on a successful login; without it, the login
            // dialog opens instead of the game.
            boolean islogin = sp.getBoolean("islogin", false);
            if (!islogin) {
                new LoginAlertDialog(cxt);
            } else{
                Intent it = new Intent(cxt,GameLoadActivity.class);
                // gameId is passed to GameLoadActivity as a string extra taken from the map.
                it.putExtra("gameId",data.get("gameId"));
                cxt.startActivity(it);
            }
        }
    }
}
