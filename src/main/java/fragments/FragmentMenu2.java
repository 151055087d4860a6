/*
 * Shows a paged list of game news rows in a RecyclerView, loading 20 rows per page over HTTP. The
 * page field drives the flow. onCreateView and the refresh button reset it to 1, which makes
 * initData clear the list. onLoadMoreRequested increments it before calling initData, and a failed
 * request steps it back. Each response is parsed from JSON arrays into maps added to data, some
 * tagged rows are moved to the top, and load-more is switched off once a page comes back short.
 * Tapping a row opens NewsDetailsActivity with that row's ids.
 */
package fragments;

import activities.NewsDetailsActivity;

import adapters.GameNewsListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.DividerItemDecoration;

public class FragmentMenu2 extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener{

    private RecyclerView rv_lsit;
    private List<Map<String, String>> data = new ArrayList<>();
    /**
     * Built from data; every change to data below is followed by notifyDataSetChanged.
     */
    private GameNewsListAdapter adapter = new GameNewsListAdapter(data);
    private ImageView iv_refresh;
    private int page = 1;
    private View mView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_news, null);
        // Reset here because the fragment and its page field can outlive its view; a recreated
        // view starts again from page 1.
        page = 1;
        initView();
        initData();
        return mView;
    }

    private void initView() {
        rv_lsit = (RecyclerView) mView.findViewById(R.id.rv_news);
        iv_refresh = (ImageView) mView.findViewById(R.id.iv_share);

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                // Load-more is turned back on because an earlier short page may have switched it
                // off.
                adapter.setEnableLoadMore(true);
                initData();
                // The toast shows as soon as the request is sent, before any rows arrive.
                Toast.makeText(getActivity(), "刷新完成", Toast.LENGTH_SHORT).show();
            }
        });
        rv_lsit.setAdapter(adapter);
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter.setOnLoadMoreListener(this);
        rv_lsit.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
               Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                // Position i indexes data directly, so the tapped row's infoId and gameId become
                // the extras.
                intent.putExtra("infoId", data.get(i).get("infoId"));
                intent.putExtra("gameId", data.get(i).get("gameId"));
                startActivity(intent);
            }
        });
    }

    private void initData() {
        String url = "http://m.games.example/Android/information/type/0//num/20//page/"+page;
        // Page 1 means a fresh list: old rows are dropped before the request so the response is
        // not added after them.
        if(page==1) {
            data.clear();
            adapter.notifyDataSetChanged();
        }


        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stepping back keeps the failed page as the next one to ask for: a
                        // failure on page 3 leaves page 2, and the next load-more requests 3
                        // again. The activity check guards the toast once the fragment is
                        // detached.
                        if (page > 1) page--;
                        adapter.loadMoreComplete();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        adapter.loadMoreComplete();
                        try {

                            // The response is an array of arrays. Per row, index 0 is infoId, 1
                            // infoBiaoqian, 2 gameId, 3 gameName and 5 infoTime. A short row
                            // throws JSONException, which stops the loop. Rows added before it
                            // stay and are notified.
                            JSONArray infos = new JSONArray(response);
                            for (int i = 0; i < infos.length(); i++) {
                               JSONArray info = infos.getJSONArray(i);
                                Map<String,String> map = new HashMap<String, String>();
                                map.put("infoId", info.getString(0));
                                map.put("infoBiaoqian", info.getString(1));
                                map.put("gameName", info.getString(3));
                                map.put("infoTime", info.getString(5));
                                map.put("gameId", info.getString(2));

                                // Tags 2, 3 and 33 are inserted at index 0, so several in one
                                // response end up reversed, and on later pages they jump above
                                // rows already shown; tags 2 then 33 show 33 first.
                                if(map.get("infoBiaoqian").equals("2")||map.get("infoBiaoqian").equals("3") || map.get("infoBiaoqian").equals("33")){
                                    data.add(0,map);//置顶
                                }else{
                                    data.add(map);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // A page under 20 rows is taken as the last: 13 rows ends load-more,
                            // while exactly 20 leaves it on for one more request.
                            if(infos.length()<20){
                                adapter.setEnableLoadMore(false);//数据全部加载完毕
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }
    @Override
    public void onLoadMoreRequested() {
        // Waits one second, then starts the next page. loadMoreComplete() runs when its rows, or its
        // failure, arrive.
        rv_lsit.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                initData();
            }
        },1000);
    }
}
