/*
 * Shows game categories in a three-column grid and opens a game list for the tapped category.
 * initData fetches the category list, rebuilds data (the list the adapter was built over) and then
 * notifies the adapter. The refresh button repeats that same request, and onClick tells the two
 * header buttons apart by view identity.
 */
package activities;

import adapters.GameTypeListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import utils.Contants;

/**
 * 游戏按类型分类页面
 */

public class GameTypeActivity extends Activity implements View.OnClickListener{
    private RecyclerView rv_lsit;//recycleView
    private ImageView iv_exit;
    private ImageView iv_refresh;
    private List<Map<String,String>> data = new ArrayList<>();
    /**
     * Built over data, so the rows that initData writes into that list are what the grid shows.
     */
    private GameTypeListAdapter adapter = new GameTypeListAdapter(data);//recycleview 列表的adapter
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_types);
        initView();
        initData();
    }
    private void initView(){
        rv_lsit = (RecyclerView)findViewById(R.id.rv_content);
        rv_lsit.setAdapter(adapter);
        iv_exit = (ImageView)findViewById(R.id.iv_exit);
        iv_refresh = (ImageView)findViewById(R.id.iv_share);
        iv_exit.setOnClickListener(this);
        iv_refresh.setOnClickListener(this);
        // Three spans, vertical: categories appear as a three-column grid.
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent intent=new Intent();
                intent.setClass(GameTypeActivity.this,GameListActivity.class);
                // GameListActivity gets the category name under gameType and the category code
                // under gameId, the reverse of the row's own keys; the gameFrom extra carries its
                // own name as its value.
                intent.putExtra("gameType",data.get(i).get("gameName"));
                intent.putExtra("gameId",data.get(i).get("gameType"));
                intent.putExtra("gameFrom","gameFrom");
                startActivity(intent);
            }
        });
    }
    private void initData(){
        OkHttpUtils.get()
                .url(Contants.GETCLASSIFY)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // The list is cleared only once a response arrives, so a refresh
                            // replaces the rows instead of adding to them, and a failed request
                            // leaves the old rows in place.
                            data.clear();
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray jr = array.getJSONArray(i);
                                Map<String,String> map=new HashMap<>();
                                // Each row is a positional array: index 0 type code, 1 name, 2
                                // image, 3 count.
                                map.put("gameType",jr.getString(0));
                                map.put("gameName",jr.getString(1));
                                map.put("gameImage",jr.getString(2));
                                map.put("count",jr.getString(3));
                                data.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, but a view can match only one of the two buttons.
        if (v == iv_exit){
            finish();
        }
        if (v == iv_refresh){
            initData();
        }
    }
}
