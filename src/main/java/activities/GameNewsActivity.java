/*
 * Shows a news screen: a looping image carousel above a paged, single-column news list. initView
 * wires the views, then starts two independent requests: initHeadImage for the carousel and
 * initData for page one of the list. List rows are maps kept in data, which the adapter was built
 * over, so each change to data is followed by notifyDataSetChanged. Paging state lives in page:
 * the refresh button resets it to 1, onLoadMoreRequested increments it, and initData clears the
 * list only when page is 1. Tapping a row opens NewsDetailsActivity, while tapping a carousel
 * image needs a login before GameLoadActivity opens.
 */
package activities;

import adapters.GameNewsListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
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
import org.json.JSONObject;

import utils.DividerItemDecoration;
import utils.LoginAlertDialog;

import views.ADInfo;
import views.CycleViewPager;
import views.ViewFactory;

/**
 * 游戏资讯页面
 */
public class GameNewsActivity extends FragmentActivity  implements BaseQuickAdapter.RequestLoadMoreListener{
    /**
     * Each map holds infoId, infoBiaoqian, gameName, infoTime and gameId strings; the adapter
     * below is built over this same list instance, so it is changed in place rather than replaced.
     */
    private List<Map<String,String>> data = new ArrayList<>();//资讯列表数据
    private GameNewsListAdapter adapter = new GameNewsListAdapter(data);//资讯列表通用adapter
    private RecyclerView rv_lsit;
    private ImageView iv_exit;
    private ImageView iv_refresh;
    private CycleViewPager cycleViewPager;
    /**
     * Carousel page views, two more than infos: the last image is placed first and the first image
     * last, so the pager can wrap around.
     */
    private List<ImageView> views_2 = new ArrayList<>();
    private List<ADInfo> infos = new ArrayList<>();
    /**
     * Next page number to request; starts at 1 and goes back to 1 on refresh.
     */
    private int page = 1;
    private JSONArray headImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView(){
        rv_lsit = (RecyclerView)findViewById(R.id.rv_news);
        iv_exit = (ImageView)findViewById(R.id.iv_exit);
        iv_refresh = (ImageView)findViewById(R.id.iv_share);
        rv_lsit.setAdapter(adapter);
        // One span in vertical orientation, so the staggered grid lays out as a plain vertical
        // list.
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.setOnLoadMoreListener(this);
        rv_lsit.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Intent it = new Intent(GameNewsActivity.this, NewsDetailsActivity.class);
                it.putExtra("infoId", data.get(i).get("infoId"));
                it.putExtra("gameId", data.get(i).get("gameId"));
                startActivity(it);
            }
        });
        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters on refresh: page goes back to 1 so initData clears the old rows,
                // and load-more is re-enabled in case an earlier short page had switched it off.
                page = 1;
                adapter.setEnableLoadMore(true);
                initData();
            }
        });
        initHeadImage();//初始化顶部轮播图
        initData();//初始化列表数据
    }


    /**
     * 请求轮播图数据
    * */
    private void initHeadImage(){
        // The user id is read from the user preferences and falls back to 0 when none is stored.
        String url = "http://m.gameportal.example/Android/index/uid/"+getSharedPreferences("user",MODE_PRIVATE).getInt("userId",0)+"/num/20";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GameNewsActivity.this,"网络出错，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    // The carousel is built only after the head array has arrived; a response
                    // without it throws, and the exception is only logged, so the carousel stays
                    // empty.
                    headImages = jb.getJSONArray("head");
                    initialize();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化列表数据
     * */
    private void initData() {
        String url1 = "http://m.gameportal.example/Android/information/type/0//num/20//page/"+page;
        // Only a first-page load drops the existing rows; later pages append to them.
        if (page == 1){
            data.clear();
            adapter.notifyDataSetChanged();
        }
        OkHttpUtils.get().url(url1).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GameNewsActivity.this,"网络出错，请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray jr = array.getJSONArray(i);

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("infoId", jr.getString(0));
                        map.put("infoBiaoqian", jr.getString(1));
                        map.put("gameName", jr.getString(3));
                        map.put("infoTime", jr.getString(5));
                        map.put("gameId", jr.getString(2));

                        // Rows labelled 2, 3 or 33 are inserted at index 0, so they sit above
                        // every other row, including rows from earlier pages, and among themselves
                        // the last one received comes first. Example: A (label 1), B (label 2), C
                        // (label 3) ends up as C, B, A.
                        if (map.get("infoBiaoqian").equals("2") || map.get("infoBiaoqian").equals("3") || map.get("infoBiaoqian").equals("33")) {
                            data.add(0, map);
                        } else {
                            data.add(map);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // A full page has 20 rows, so a page of 12, for example, marks the end;
                    // load-more then stays off until the next refresh.
                    if (array.length()<20){//如果当前结果集的数量小于20，停止加载
                        adapter.setEnableLoadMore(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化顶部轮播图
     * */
    private void initialize() {
        // The pager is a fragment looked up through the platform fragment manager, not the support
        // manager that this activity also provides.
        cycleViewPager = (CycleViewPager)getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);
        List<Map<String,String>> images = new ArrayList<Map<String,String>>();
        for (int i = 0; i<headImages.length();i++) {
            try {
                // Each element is read as a string and reparsed as an array holding the image URL
                // at index 0 and the game id at index 1; a malformed element is logged and
                // skipped.
                JSONArray jr = new JSONArray(headImages.getString(i));
                Map<String ,String> image = new HashMap<String, String>();
                image.put("gameImage", jr.getString(0));
                image.put("gameId",jr.getString(1));
                images.add(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        for (int i = 0;i<images.size();i++){
            ADInfo info = new ADInfo();
            info.setUrl(images.get(i).get("gameImage"));
            info.setId(images.get(i).get("gameId"));
            infos.add(info);
        }
        // With no images there is nothing to loop, and the wrap-around steps below would fail on
        // get(0), so setup stops here.
        if (infos.isEmpty()) {
            return;
        }


        //将最后一个ImageView添加进来
        views_2.add(ViewFactory.getImageView(this, infos.get(infos.size() - 1).getUrl()));
        // With infos A, B, C, the three steps here produce the views C, A, B, C, A.
        for (int i = 0; i < infos.size(); i++) {
            views_2.add(ViewFactory.getImageView(this, infos.get(i).getUrl()));
        }
        //将第一个ImageView添加进来
        views_2.add(ViewFactory.getImageView(this, infos.get(0).getUrl()));

        // 设置循环
        cycleViewPager.setCycle(true);
        // 设置轮播
        cycleViewPager.setData(views_2, infos, mAdCycleViewListener);
        //开启自动轮播并设置轮播时间
        cycleViewPager.setWheel(true);
        cycleViewPager.setTime(3000);
    }
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            if (!getSharedPreferences("user",MODE_PRIVATE).getBoolean("islogin",false)){//判断当前登陆状态
                new  LoginAlertDialog(GameNewsActivity.this);//弹出转登陆对话框
            }else {
                Intent it = new Intent(GameNewsActivity.this, GameLoadActivity.class);
                it.putExtra(GameLoadActivity.GAME_TITLE, "趣游");
                it.putExtra("gameId", info.getId());
                startActivity(it);
            }
        }
    };

    /**
     * RequestLoadMore接口
     * */
    @Override
    public void onLoadMoreRequested() {
        // The next page is requested after a one-second delay on the list's message queue;
        // loadMoreComplete is called right after initData sends its request, before the response
        // comes back.
        rv_lsit.postDelayed(new Runnable() {
            @Override
            public void run() {
                page ++;
                initData();
                adapter.loadMoreComplete();
            }
        },1000);
    }
}
