/*
 * Shows three lists about one game: news items, related games and hot games, all filled from a
 * single gameDetail request keyed by the hosting GameinfoActivity's id and the stored userId.
 * initView must run before initData, because the response callback notifies the adapters that
 * initView creates. Those adapters wrap the three field lists, which the callback clears and
 * refills in place. Tapping a news item opens NewsDetailsActivity with that item's infoId and
 * gameId.
 */
package fragments;

import activities.GameinfoActivity;
import activities.NewsDetailsActivity;

import adapters.GameNewsListAdapter;
import adapters.GameUnitAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import org.json.JSONObject;

public class Fragment_gameAbout extends Fragment {
    private View mView;

    private RecyclerView rv_news;
    private RecyclerView rv_lsithot;
    private RecyclerView rv_listrecommond;

    private GameUnitAdapter unitHot;
    private GameUnitAdapter unitRecommond;
    private GameNewsListAdapter enwsAdapter;
    /**
     * The adapters hold references to these lists, so the lists are only ever cleared and
     * refilled, never reassigned.
     */
    private List<Map<String, String>> hotdata = new ArrayList<>();
    private List<Map<String, String>> recommonddata = new ArrayList<>();
    private List<Map<String, String>> newsdata = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the root of the layout are
        // not resolved against the container.
        mView = inflater.inflate(R.layout.gameabout, null);


        initView();
        initData();
        return mView;
    }

    private void initView() {
        rv_news = (RecyclerView) mView.findViewById(R.id.rv_zixun);
        rv_lsithot = (RecyclerView) mView.findViewById(R.id.rv_recenthot);
        rv_listrecommond = (RecyclerView) mView.findViewById(R.id.same_recommoned);

        unitHot = new GameUnitAdapter(hotdata, getActivity());
        unitRecommond = new GameUnitAdapter(recommonddata, getActivity());
        enwsAdapter = new GameNewsListAdapter(newsdata);
        rv_news.setAdapter(enwsAdapter);
        rv_listrecommond.setAdapter(unitRecommond);
        rv_lsithot.setAdapter(unitHot);
        // A staggered grid with one span gives each game strip a single horizontally scrolling
        // row, while the news list is a single vertical column.
        rv_listrecommond.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        rv_lsithot.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        rv_news.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        // The position i indexes newsdata directly, which matches the rows on screen because the
        // news adapter was built on that same list.
        rv_news.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent it = new Intent(getActivity(), NewsDetailsActivity.class);
                it.putExtra("infoId", newsdata.get(i).get("infoId"));
                it.putExtra("gameId", newsdata.get(i).get("gameId"));
                startActivity(it);
            }
        });
    }

    private void initData() {
        // The hosting activity must be a GameinfoActivity, or this cast fails. The user id falls
        // back to 0 when none is stored.
        String url = "http://m.gameportal.example/Android/gameDetail/gid/" + ((GameinfoActivity)getActivity()).id + "/uid/" + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("userId", 0);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The callback can arrive after the fragment has detached, when
                        // getActivity returns null and no toast can be shown.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // All three arrays are read before any list is cleared, so a missing
                            // key throws before the lists change and the old data stays on screen.
                            JSONObject jb = new JSONObject(response);
                            JSONArray infoarray = jb.getJSONArray("info");
                            JSONArray relatedarray = jb.getJSONArray("related");
                            JSONArray hotarray = jb.getJSONArray("hot");
                            newsdata.clear();
                            recommonddata.clear();
                            hotdata.clear();
                            for (int i = 0; i < infoarray.length(); i++) {
                                JSONArray jr = infoarray.getJSONArray(i);
                                Map<String, String> map = new HashMap<>();
                                // Info rows are positional: index 0 is infoId, 1 is the label, 2
                                // is gameId, 3 is gameName and 4 is the time.
                                map.put("infoId", jr.getString(0));
                                map.put("infoBiaoqian", jr.getString(1));
                                map.put("gameName", jr.getString(3));
                                map.put("infoTime", jr.getString(4));
                                map.put("gameId", jr.getString(2));
                                // Rows labelled "2", "3" or "33" are inserted at index 0, which
                                // puts them above the rest in reverse order of arrival. For
                                // example, rows A (label "1"), B ("2") and C ("3") end up as C, B,
                                // A.
                                if (map.get("infoBiaoqian").equals("2") || map.get("infoBiaoqian").equals("3") || map.get("infoBiaoqian").equals("33")) {
                                    newsdata.add(0, map);
                                } else {
                                    newsdata.add(map);
                                }

                            }
                            // Related and hot rows share one positional layout: index 0 is gameId,
                            // 1 is gameName and 2 is gameImage.
                            for (int i = 0; i < relatedarray.length(); i++) {
                                JSONArray jr = relatedarray.getJSONArray(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("gameId", jr.getString(0));
                                map.put("gameName", jr.getString(1));
                                map.put("gameImage", jr.getString(2));
                                recommonddata.add(map);
                            }
                            for (int i = 0; i < hotarray.length(); i++) {
                                JSONArray jr = hotarray.getJSONArray(i);
                                Map<String, String> map = new HashMap<>();
                                map.put("gameId", jr.getString(0));
                                map.put("gameName", jr.getString(1));
                                map.put("gameImage", jr.getString(2));
                                hotdata.add(map);
                            }
                            // The adapters are notified only after all three lists are filled. If
                            // a row throws partway, the lists may be left partly filled and no
                            // notify runs.
                            unitHot.notifyDataSetChanged();
                            unitRecommond.notifyDataSetChanged();
                            enwsAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
