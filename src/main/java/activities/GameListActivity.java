/*
 * Shows a single-column, pageable list of games whose endpoint is picked from the intent's
 * "gameType", or from "gameFrom" together with "gameId". Each page is fetched as a JSON array of
 * rows, and every row becomes a five-key map appended to the data list the adapter displays. The
 * fetch, refresh and load-more paths share Page and url. url holds the first-page address, refresh
 * resets Page to 1, and load-more increments Page and rewrites the page segment before fetching.
 */
package activities;

import adapters.GameListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.DividerItemDecoration;

/**
 * 游戏列表：搜索结果、新游上线、小游戏、我的收藏
 */
public class GameListActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener, View.OnClickListener {
    private RecyclerView rv_lsit;
    private String type = "gametype";
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Map<String, String>> data = new ArrayList<>();
    private GameListAdapter adapter;
    /**
     * 1-based page number; while it is 1, getData clears the list before fetching.
     */
    private int Page = 1;
    /**
     * Built once in initView with page 1; it stays empty, and nothing is fetched, when no known
     * game type matches.
     */
    private String url = "";
    private ImageView iv_exit, iv_refresh;
    private TextView tv_biaoti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        try {
            initView();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void initView() throws UnsupportedEncodingException {
        tv_biaoti = (TextView) findViewById(R.id.tv_biaoti);
        rv_lsit = (RecyclerView) findViewById(R.id.rv_content);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipelayout);
        iv_exit = (ImageView) findViewById(R.id.iv_exit);
        iv_refresh = (ImageView) findViewById(R.id.iv_share);
        iv_exit.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        adapter = new GameListAdapter(data, this);
        swipeRefreshLayout.setOnRefreshListener(this);
        rv_lsit.setAdapter(adapter);
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(1);

        if (getIntent().getStringExtra("gameType").equals("搜索结果")) {
            tv_biaoti.setText("搜索结果");
            url = "http://m.gamesite.example/Android/search/key/" + URLEncoder.encode(getIntent().getStringExtra("searchKey"),
                    "utf-8");
        }
        if (getIntent().getStringExtra("gameType").equals("新游上线")) {
            url = "http://m.gamesite.example/Android/getNewGame/page/" + Page + "/num/20";
            tv_biaoti.setText("新游上线");
        }

        if (getIntent().getStringExtra("gameType").equals("小游戏")) {
            tv_biaoti.setText("小游戏");
            url = "http://m.gamesite.example/Android/getClassifyGame/page/" + Page + "/num/20/type/2";
        }

        if (getIntent().getStringExtra("gameType").equals("我的收藏")) {
            tv_biaoti.setText("我的收藏");
            url = "http://m.gamesite.example/Android/getCollect/uid/" + this.getSharedPreferences("user",
                    Context.MODE_PRIVATE).getInt("userId", 0) + "/page/" + Page + "/num/20";
        }
        // Checked last, so a "gameFrom" extra equal to "gameFrom" overrides any address chosen
        // above; e.g. a gameId of "5" gives .../getClassifyGame/page/1/num/20/type/5.
        if (getIntent().getStringExtra("gameFrom") != null) {
            if (getIntent().getStringExtra("gameFrom").equals("gameFrom")) {
                url = "http://m.gamesite.example/Android/getClassifyGame/page/" + Page + "/num/20/type/" + getIntent()
                        .getStringExtra("gameId");
            }
        }
        if (!url.equals("")) {
            getData(url);
        }
    }

    private void getData(String url) {
        Log.e("getData", "rul---->?: " + url);
		// Clearing only for the first page means a refresh replaces the list while later pages
		// append to it.
		if (Page == 1) {
			data.clear();
			adapter.notifyDataSetChanged();
		}
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GameListActivity.this, "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray array = new JSONArray(response);

                    // Each element is itself an array read by position: id, name, image,
                    // introduction and tag at indexes 0 to 4.
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray jr = array.getJSONArray(i);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("gameId", jr.getString(0));
                        map.put("gameName", jr.getString(1));
                        map.put("gameImage", jr.getString(2));
                        map.put("gameIntroduce", jr.getString(3));
                        map.put("gameBiaoqian", jr.getString(4));
                        data.add(map);
                    }
                    // A full page has 20 rows, so fewer means the last page was reached; e.g. 12
                    // rows turns load-more off, while exactly 20 leaves it on.
                    adapter.setEnableLoadMore(array.length() >= 20);           //不足20条即数据全部加载完毕
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Load-more is paused so no page request starts during the reload; a full first page turns
        // it back on.
        adapter.setEnableLoadMore(false);
        Page = 1;
        getData(url);
        // The spinner is hidden after a fixed second, whether or not the reply has arrived.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh stays disabled until the delayed page request has been sent.
        swipeRefreshLayout.setEnabled(false);
        rv_lsit.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Page advances before the address is rewritten; e.g. moving to 2 turns
                // "/page/1/num/20" into "/page/2/num/20".
                Page++;
                getData(url.replace("/page/1/", "/page/" + Page + "/"));

                swipeRefreshLayout.setEnabled(true);

                // Completion is signalled as soon as the request is sent, not when its reply
                // arrives.
                adapter.loadMoreComplete();
                swipeRefreshLayout.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v == iv_exit) {
            finish();
        }
        // The toast appears right away, before the refreshed data arrives.
        if (v == iv_refresh) {
            onRefresh();
            Toast.makeText(this, "更新完成", Toast.LENGTH_SHORT).show();
        }

    }
}
