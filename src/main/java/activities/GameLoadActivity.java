/*
 * Runs a game inside an XWalkView. It first asks the server for a login address built from the
 * stored "userId" and the intent's "gameId". It then configures the view, exposes an
 * XWalkJsInterface as "app" and loads the returned "url". A draggable floating button over the
 * window reloads the page. String events on the default EventBus that match the interface's
 * pay-success or go-to-game messages rewind the view's history, and registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import utils.IntentUtils;
import utils.XWalkJsInterface;

import views.DragFloatActionButton;

public class GameLoadActivity extends Activity implements View.OnClickListener{
    private XWalkView wb_content;
    private String gameUrl = "";
    private DragFloatActionButton iv_refresh;
    private SharedPreferences sp;
    private ProgressDialog pd;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.gameloadactivity);
        // The title comes from the GAME_TITLE extra, defaulting to "游戏中" when absent.
        gameTitle = IntentUtils.getStringExtra(getIntent(), GAME_TITLE, "游戏中");
        initView();
    }
    /**
     * Both recognised messages lead to the same rewind; other strings are ignored.
     */
    @Subscribe
    public void onEventMainThread(String resultStatus) {
        if (TextUtils.equals(resultStatus, XWalkJsInterface.MSG_PAY_SUCCEED)) {
            goBack();
        }
        if(TextUtils.equals(resultStatus,XWalkJsInterface.MSG_GOTO_GAME)){
            goBack();
        }
    }

    /**
     * Runs on the view's thread via post and steps back one entry at a time while history allows,
     * ending on the first page loaded in this view.
     */
    private void goBack() {
        if(wb_content != null) {
            wb_content.post(new Runnable() {
                @Override
                public void run() {
                    while(wb_content.getNavigationHistory().canGoBack()) {
                        wb_content.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
                    }
                }
            });
        }
    }

    public static String GAME_TITLE = "game_title";
    private String gameTitle;
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView() {
        wb_content = (XWalkView) findViewById(R.id.wb_content);
        // The floating button has its own layout, which is added over the activity content with
        // full-size translucent parameters so it can be dragged anywhere.
        View dargview = LayoutInflater.from(this).inflate(R.layout.dragview, null);
        iv_refresh = (DragFloatActionButton) dargview.findViewById(R.id.iv_refresh);
        WindowManager.LayoutParams wl = new WindowManager.LayoutParams();
        wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.flags = 2007;
        wl.format = PixelFormat.TRANSLUCENT;
        getWindow().addContentView(dargview, wl);
        pd = new ProgressDialog(this, 0);
        pd.setMessage("正在加载，请稍候");
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wb_content.reload(XWalkView.RELOAD_NORMAL);
            }
        });

        sp = this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String gameId = getIntent().getStringExtra("gameId");
        String url = "http://m.gamesite.example/Android/getLoginUrl/uid/" + sp.getInt("userId", 0) + "/gid/" + gameId;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GameLoadActivity.this, "网络出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // The view is set up and loaded only after the reply supplies a "url"; a reply
                    // without one ends in the JSONException below and nothing loads.
                    gameUrl = jb.getString("url");
                    initData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * JavaScript, file universal access, the "app" bridge and a fixed user agent are all set
     * before gameUrl is loaded, so the page has them from its first load.
     */
    private void initData() {
        XWalkPreferences.setValue("enable-javascript", true);
        XWalkPreferences.setValue("allow-universal-access-from-file", true);
        wb_content.addJavascriptInterface(new XWalkJsInterface(this), "app");

        wb_content.setUserAgentString("Androidhehewan");
        wb_content.setResourceClient(new XWalkResourceClient(wb_content) {
            @Override
            public void onLoadStarted(XWalkView view, String url) {
                super.onLoadStarted(view, url);
            }

            @Override
            public void onLoadFinished(XWalkView view, String url) {
                super.onLoadFinished(view, url);
            }
        });
        wb_content.load(gameUrl, null);
    }


    /**
     * Back returns true to consume the key and asks for confirmation; the activity finishes only
     * when the user confirms. Any other key returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(this).setTitle("提示").setMessage("退出游戏？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 关闭alertDialog
                            finish();
                            dialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            }).create().show();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register in onCreate, so the destroyed activity receives no
        // further events; the web view is then destroyed too.
        EventBus.getDefault().unregister(this);
        wb_content.onDestroy();
    }
}
