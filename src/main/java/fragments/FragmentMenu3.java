/*
 * Lists gift packages in a RecyclerView, 20 per page from an HTTP endpoint, with swipe-to-refresh,
 * a refresh button and load-more paging. The page field is shared by all three. Refresh sets it to
 * 1 so getData clears the list, load-more increments it, and a failed request steps it back. Rows
 * are parsed from JSON arrays into maps added to data, and tapping one opens a PackageDialog with
 * that row's map. The back button hands control to MainActivity's tomain.
 */
package fragments;

import adapters.PackgeListAdapter;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.syvovan.hehewan_app.MainActivity;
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
import utils.PackageDialog;

public class FragmentMenu3 extends Fragment implements SwipeRefreshLayout.OnRefreshListener ,BaseQuickAdapter.RequestLoadMoreListener{

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv_lsit;
    private PackgeListAdapter adapter;
    private List<Map<String, String>> data = new ArrayList<>();
    private ImageView iv_back, iv_refresh;
    private String TITLE = "礼包列表";
    private int page = 1;
    private String url = "";
    private View mView;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_menu3, null);
        // A recreated view starts from page 1 even if the fragment kept an older page value.
        page = 1;
        initView();

        return mView;
    }

    private void initView() {
        iv_back = (ImageView) mView.findViewById(R.id.iv_exit);
        iv_refresh = (ImageView) mView.findViewById(R.id.iv_share);

        // Created here rather than at the field so it receives the activity, which is attached by
        // the time onCreateView runs.
        adapter = new PackgeListAdapter(data, getActivity());

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).tomain();
            }
        });

        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
                // The toast appears at once, a second before onRefresh's delayed reload even
                // starts.
                Toast.makeText(getActivity(),"更新完成",Toast.LENGTH_SHORT).show();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipelayout);
        rv_lsit = (RecyclerView) mView.findViewById(R.id.rv_content);
        swipeRefreshLayout.setOnRefreshListener(this);

        rv_lsit.setAdapter(adapter);
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        adapter.setOnLoadMoreListener(this);
        adapter.openLoadAnimation(1);
        rv_lsit.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // The whole row map, including cardId and progress, goes to the dialog.
                    new PackageDialog(getActivity(), data.get(i));
            }
        });
        // The first load runs after the adapter and listeners are set, so its callback has an
        // adapter to notify.
        getData();
    }

    private void getData() {
        // Page 1 clears the old rows first so a refresh does not add to them.
        if(page==1){data.clear();adapter.notifyDataSetChanged();}
         url = "http://m.games.example/Android/cards/page/"+page+"/num/20";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failure steps back so the next load-more asks for the same page again:
                        // failing on page 4 leaves 3, then load-more requests 4 once more.
                        if (page > 1) page--;
                        adapter.loadMoreComplete();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        adapter.loadMoreComplete();
                        try {
                            // Each row is a JSON array. Indexes 0 to 4, 6 and 7 are read, and 5 is
                            // skipped. A short row throws JSONException, which skips the 20-row
                            // check; the rows read before it are still notified.
                            JSONArray datsa = new JSONArray(response);
                            for (int i = 0; i < datsa.length(); i++) {
                              JSONArray infi = datsa.getJSONArray(i);
                                Map<String, String> data1 = new HashMap<>();
                                data1.put("cardId", infi.getString(0));
                                data1.put("gameId", infi.getString(1));
                                data1.put("cardName", infi.getString(2));
                                data1.put("gameIntroduce", infi.getString(3));
                                data1.put("gameName", infi.getString(4));
                                data1.put("gameImage",infi.getString(6));
                                data1.put("progress",infi.getString(7));
                                data.add(data1);
                            }
                            // Fewer than 20 rows marks the end; exactly 20 keeps load-more on, and
                            // a following empty page then turns it off.
                            if(datsa.length() < 20){
                                adapter.setEnableLoadMore(false);
                            }

                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

    }

    @Override
    public void onRefresh() {
        // Load-more is off during the one-second wait, so it cannot change page before the reload
        // reads it.
        adapter.setEnableLoadMore(false);
        // The delayed task reloads page 1, notifies and stops the spinner.
        page = 1;
        new Handler().postDelayed(new Runnable(){
            public void run() {
                getData();
                // This notify runs before the response arrives; the new rows reach the view
                // through the notify in the callback.
                adapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // Turned back on even if a short page had switched load-more off; the new response
                // switches it off again if page 1 is short.
                adapter.setEnableLoadMore(true);
            }
        }, 1000);
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is disabled until the next page's request is queued.
        swipeRefreshLayout.setEnabled(false);
        rv_lsit.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                getData();
                swipeRefreshLayout.setEnabled(true);
                // loadMoreComplete() is signalled when the rows, or the failure, arrive.
                swipeRefreshLayout.setEnabled(true);
            }
        },1000);
    }
}
