/*
 * Builds a game-portal home screen with a header, an ad carousel, a recommend/recent strip and
 * four switchable game lists. onCreateView inflates the layout and calls initView, which binds
 * adapters to the shared data lists and ends by calling initData. initData resets paging, empties
 * the lists and fires three asynchronous GET requests; their callbacks parse positional JSON
 * arrays into maps, append them to those same lists and notify the adapters. Footer clicks load
 * further pages, the type list is fetched when its tab is clicked, and EventBus events for login
 * state, the user and messages refresh the header and the strip.
 */
package fragments;

import activities.GameListActivity;
import activities.GameLoadActivity;
import activities.NotificationListActivity;

import adapters.GameTypeListAdapter2;
import adapters.GameUnitAdapter;
import adapters.MylistAdapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import beans.MessageBean;
import beans.UserBean;

import com.syvovan.hehewan_app.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.LoginAlertDialog;

import views.ADInfo;
import views.CycleViewPager;
import views.MyListView;
import views.ViewFactory;

/**
 * Implements OnClickListener itself, so one onClick serves the share icon, the search text and all
 * six tab buttons, telling them apart by comparing the clicked view with each field by identity.
 */
public class FragmentMenu1 extends Fragment implements View.OnClickListener{
    private View mView;
    private RoundedImageView iv_usericon;
    private RelativeLayout rl_msg_count;
    private TextView tv_msg_count;
    private ImageView ic_msg;
    private TextView tv_search;
    private EditText et_search;

    private ImageView iv_share;

    //轮播图
    private CycleViewPager cycleViewPager;
    /**
     * Carousel page views, rebuilt by initialize with an extra copy of the last image in front and
     * of the first image at the end, so the list holds infos.size() + 2 views.
     */
    private List<ImageView> views_2 = new ArrayList<ImageView>();
    /**
     * One entry per carousel item, holding its image URL and game id; the carousel hands the
     * clicked entry back to mAdCycleViewListener.
     */
    private List<ADInfo> infos = new ArrayList<ADInfo>();

    /*最近玩和推荐游戏*/
    private RecyclerView uintList;
    /**
     * Bound to recData, so the strip only updates when recData is changed in place with
     * clear/addAll and then notified.
     */
    private GameUnitAdapter unitAdapter;

    /*自定义的tabbar*/
    private RadioButton tab_new;
    private RadioButton tab_hot;
    private RadioButton tab_rank;
    private RadioButton tab_type;
    //新上游戏,热门网游,排行榜
    private MyListView newlist;
    private MylistAdapter adapternew;
    private MyListView hotlist;
    private MylistAdapter adapterhot;
    private MyListView ranklist;
    private MylistAdapter adapterrank;
    //分类
    private MyListView typelist;
    private GameTypeListAdapter2 adaptertype;
    //数据
    private List<Map<String, String>> hotlistdata = new ArrayList<Map<String, String>>();
    private  List<Map<String, String>> newlistdata = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> ranklistdata = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> typelistdata = new ArrayList<Map<String, String>>();

    private List<Map<String, String>> recentData = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> recomData = new ArrayList<Map<String, String>>();
    /**
     * The list the strip actually shows; it holds a copy of recomData or recentData, depending on
     * the selected tab.
     */
    private List<Map<String, String>> recData = new ArrayList<Map<String, String>>();//recentData or recomData

    /**
     * Page indexes are 1-based. A footer click increments the index before requesting, so the
     * first "more" click asks for page 2.
     */
    private int pageindexHot = 1; //热门网游的页面索引
    private int pageindexNew = 1; //新上游戏的页面索引
    /**
     * Used in every paged URL and in the footer test: a list with fewer rows than pagesize * page
     * counts as exhausted. For example, on page 2 with 17 rows, 17 < 20 hides the footer.
     */
    private int pagesize = 10; //每页多少行的大小

    //加载更多的footerview
    private LinearLayout footerViewH;
    private LinearLayout footerViewN;
    /**
     * Inflated in onCreateView before initView runs, because initView looks up their inner
     * clickable layouts and attaches them as list footers.
     */
    private View footerViewHot;
    private View footerViewNew;

    //recommend and recent
    private RadioButton tab_recommend;
    private RadioButton tab_recent;
    private RadioButton mid_div;//中间分隔符

    /**
     * The "user" preferences: userId goes into the home page URL and userImage gives the initial
     * avatar.
     */
    private SharedPreferences sp;

    /**
     * Created in initView and shown by initData; only the home page request's callbacks dismiss
     * it.
     */
    private ProgressDialog pd;

    /*轮播图的点击事件*/
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {

        @Override
        public void onImageClick(ADInfo info, int position, View imageView) {
            // The login flag is read at click time, so a login or logout after the carousel was
            // built still takes effect.
            SharedPreferences sp=getActivity().getSharedPreferences("user",Context.MODE_PRIVATE);
            boolean islogin=sp.getBoolean("islogin",false);
            if (!islogin) {
                // When not logged in, only the login dialog is shown and no game is opened.
                new LoginAlertDialog(getActivity());
            }else {
                Intent it=new Intent(getActivity(), GameLoadActivity.class);
                it.putExtra(GameLoadActivity.GAME_TITLE,"呵呵玩");
                // The id comes from the second element of the head item, stored by initialize.
                it.putExtra("gameId", info.getId());
                getActivity().startActivity(it);
            }
        }
    };

    /**
     * Reports each share outcome as a toast naming the platform; onStart is left empty.
     */
    private UMShareListener umShareListener=new UMShareListener(){

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView, so each created view is registered exactly
        // once.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(String resultStatus){
        if (resultStatus.equals("LOGOUT_SUCCEED")){
            tab_recent.setVisibility(View.GONE);
            mid_div.setVisibility(View.GONE);
            recentData.clear();
            // recData is emptied even when the recommend tab was showing, so the strip stays blank
            // until the next load.
            recData.clear();
            unitAdapter.notifyDataSetChanged();
        }else if(resultStatus.equals("LOGIN_SUCCEED")){
            // Login reruns the full load, which refetches the strip with the new userId.
            initData();
        }
    }
    @Subscribe
    public void onEventMainThread(UserBean user){
        // Only the avatar changes; a null user leaves the current image in place.
        if(user!=null){
            ImageLoader.getInstance().displayImage(user.avatar,iv_usericon);
        }
    }

    @Subscribe
    public void onEventMainThread(List<MessageBean> messageList){
        // Badge rule: a null or empty list, or a count of zero, hides the badge. Otherwise the
        // count of messages whose isread equals 1 is shown, capped as text: 7 shows "7" and 120
        // shows "99+".
        if(messageList==null||messageList.size()==0){
            rl_msg_count.setVisibility(View.GONE);
        }else{
            int count_msg=0;
            for (MessageBean msg:
                 messageList) {
                if(1==(msg.isread)){
                    count_msg+=1;
                }
            }
            if(count_msg>0){
                rl_msg_count.setVisibility(View.VISIBLE);
                tv_msg_count.setText(count_msg>99?"99+":count_msg+"");
            }else{
                rl_msg_count.setVisibility(View.GONE);
            }
        }
    }

    //增加友盟分享
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share API so share flows opened from this fragment get
        // their result callbacks.
        UMShareAPI.get( getActivity() ).onActivityResult( requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the share API's resources after the fragment's own teardown.
        UMShareAPI.get( getActivity() ).release();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each footer is inflated without a parent so it can be added to its list later. Its
        // visibility then follows the page fill test.
        footerViewNew = inflater.inflate(R.layout.footerview, null);
        footerViewNew.setVisibility(View.VISIBLE);
        footerViewHot= inflater.inflate(R.layout.footerview, null);
        footerViewHot.setVisibility(View.VISIBLE);
        mView=inflater.inflate(R.layout.fragment_menu1,null);
        // sp must be set before initView, since initView reads userImage and triggers the request
        // that reads userId.
        sp=getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);

        UMShareAPI.get(getActivity());//初始化
        UMShareAPI.get(getActivity());

        // initView also calls initData, so the requests are already in flight when EventBus
        // registration happens.
        initView();
        EventBus.getDefault().register(this);
        return mView;
    }

    //初始加载数据
    private void initData(){
        // Dismissed only by the home page callbacks, whether they end in an error or a response.
        pd.show();
        pageindexHot=1;
        pageindexNew=1;
        hotlistdata.clear();
        newlistdata.clear();
        ranklistdata.clear();
        recomData.clear();
        recentData.clear();
        recData.clear();
        getHomepageInfo(); //获取首页数据
        getMoreGamesInfo();
        getRankGamesInfo();
    }

    /*接口：初始化获取轮播图，推荐游戏，最近游戏，新游*/
    private void getHomepageInfo(){
        // The userId defaults to 0 when no user is stored.
        String url="http://m.h5games.example/Android/index/uid/"+sp.getInt("userId",0)+"/num/"+pagesize;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A callback can arrive after the fragment has left its activity;
                        // returning early avoids touching views and toasts without a context.
                        if (getActivity() == null) return;
                        pd.dismiss();
                        Toast.makeText(getActivity(),"网络出错，请重试", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        if (getActivity() == null) return;
                        try {
                            pd.dismiss();
                            JSONObject jb=new JSONObject(response);
                            // If any of the four keys is missing, getJSONArray throws and the
                            // catch skips all later parsing. The dialog has already been dismissed
                            // by then.
                            headImages = jb.getJSONArray("head");
                            recents=jb.getJSONArray("recent");
                            recom=jb.getJSONArray("recom");
                            newgames=jb.getJSONArray("game");

                            // The carousel is only built on a fresh load, when initData has just
                            // reset pageindexNew to 1.
                            if(pageindexNew==1){
                                initialize();
                            }

                            if (recom!=null&&recom.length()!=0) {
                                tab_recommend.setVisibility(View.VISIBLE);
                                for (int i = 0; i < recom.length(); i++) {
                                    // Each element is itself a JSON array encoded as a string, so
                                    // it is parsed again. Its positions are id, name, image,
                                    // introduction and tag.
                                    JSONArray jr = new JSONArray(recom.getString(i));
                                    Map<String,String> map1=new HashMap<>();
                                    map1.put("gameId",jr.getString(0));
                                    map1.put("gameName",jr.getString(1));
                                    map1.put("gameImage",jr.getString(2));
                                    map1.put("gameIntroduce",jr.getString(3));
                                    map1.put("gameBiaoqian",jr.getString(4));
                                    recomData.add(map1);
                                }
                                // When recommended games exist they take priority in the strip,
                                // and recent data is only shown if this branch does not run.
                                recData.clear();
                                recData.addAll(recomData);
                                unitAdapter.notifyDataSetChanged();
                            } else {
                                tab_recommend.setVisibility(View.GONE);
                                mid_div.setVisibility(View.GONE);
                            }

                            if(recents!=null&&recents.length()!=0) {
                                tab_recent.setVisibility(View.VISIBLE);
                                // The divider only appears when both tabs are visible. If
                                // recommend is hidden, recent is checked and its data is shown
                                // instead.
                                if(tab_recommend.getVisibility()==View.VISIBLE){
                                    mid_div.setVisibility(View.VISIBLE);
                                }
                                else{
                                    tab_recent.setChecked(true);
                                }

                                recentData.clear();
                                for (int i = 0; i < recents.length(); i++) {
                                    JSONArray jr = new JSONArray(recents.getString(i));
                                    Map<String,String> map =new HashMap<>();
                                    map.put("gameId",jr.getString(0));
                                    map.put("gameName",jr.getString(1));
                                    map.put("gameImage",jr.getString(2));
                                    // Recent entries carry only id, name and image, unlike the
                                    // five-field recommend entries.
                                    recentData.add(map);
                                }
                                if(tab_recommend.getVisibility()!=View.VISIBLE){
                                    recData.clear();
                                    recData.addAll(recentData);
                                    unitAdapter.notifyDataSetChanged();
                                }
                            } else {
                                tab_recent.setVisibility(View.GONE);
                                mid_div.setVisibility(View.GONE);
                            }

                            if(pageindexNew==1){
                                // Empties the new list before appending, so page 1 holds only this
                                // response's games.
                                newlistdata.clear();
                                adapternew.notifyDataSetChanged();
                            }

                            for (int i = 0; i < newgames.length(); i++) {
                                JSONArray jr = new JSONArray(newgames.getString(i));
                                Map<String, String> map1 = new HashMap<String, String>();
                                map1.put("gameId", jr.getString(0));
                                map1.put("gameName", jr.getString(1));
                                map1.put("gameImage", jr.getString(2));
                                map1.put("gameIntroduce", jr.getString(3));
                                map1.put("gameBiaoqian", jr.getString(4));
                                newlistdata.add(map1);
                            }
                            // Example: with pagesize 10 on page 1, a response of 8 games gives 8 <
                            // 10 and hides the footer. Exactly 10 games keep it visible, and a
                            // later empty page then hides it.
                            if(newlistdata.size()<pagesize*pageindexNew){
                                footerViewNew.setVisibility(View.GONE);
                            }else{
                                footerViewNew.setVisibility(View.VISIBLE);
                            }
                            adapternew.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*接口：更多游戏页面的数据*/
    private void getMoreGamesInfo(){
        String url="http://m.h5games.example/Android/getMoreGame/page/"+pageindexHot+"/num/"+pagesize;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            // Here the response is a top-level array of arrays read with
                            // getJSONArray, unlike the home page, whose elements are strings that
                            // are parsed again.
                            JSONArray array = new JSONArray(response);

                            for (int i = 0; i < array.length(); i++) {
                                JSONArray jr = array.getJSONArray(i);
                                Map<String, String> data1 = new HashMap<String, String>();
                                data1.put("gameId", jr.getString(0));
                                data1.put("gameName", jr.getString(1));
                                data1.put("gameImage", jr.getString(2));
                                data1.put("gameIntroduce", jr.getString(3));
                                data1.put("gameBiaoqian", jr.getString(4));
                                hotlistdata.add(data1);
                            }
                            adapterhot.notifyDataSetChanged();
                            // Same fill test as the new list: fewer than pagesize * pageindexHot
                            // rows hides the "more" footer.
                            if(hotlistdata.size()<pagesize*pageindexHot){
                                footerViewHot.setVisibility(View.GONE);
                            }else{
                                footerViewHot.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*接口：最新游戏请求数据*/
    private void getNewGamesInfo(){
        String url="http://m.h5games.example/Android/getNewGame/page/"+pageindexNew+"/num/"+pagesize;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray jr = array.getJSONArray(i);
                                Map<String, String> data1 = new HashMap<String, String>();
                                data1.put("gameId", jr.getString(0));
                                data1.put("gameName", jr.getString(1));
                                data1.put("gameImage", jr.getString(2));
                                data1.put("gameIntroduce", jr.getString(3));
                                data1.put("gameBiaoqian", jr.getString(4));
                                newlistdata.add(data1);
                            }
                            adapternew.notifyDataSetChanged();
                            if(newlistdata.size()<pagesize*pageindexNew){
                                footerViewNew.setVisibility(View.GONE);
                            }else{
                                footerViewNew.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*接口：获取排行榜数据*/
    private void getRankGamesInfo(){
        String url="http://m.h5games.example/Android/getRanking";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray jr = array.getJSONArray(i);
                                Map<String, String> data1 = new HashMap<String, String>();
                                data1.put("gameId", jr.getString(0));
                                data1.put("gameName", jr.getString(1));
                                data1.put("gameImage", jr.getString(2));
                                data1.put("gameIntroduce", jr.getString(3));
                                data1.put("gameRenqi", jr.getString(4));
                                ranklistdata.add(data1);
                            }
                            adapterrank.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /*接口：获取类型列表*/
    private void getTypeGamesInfo(){
        String url="http://m.h5games.example/Android/getClassify";
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(),"网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            typelistdata.clear();

                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONArray jr = array.getJSONArray(i);
                                Map<String,String> map=new HashMap<>();
                                map.put("gameType",jr.getString(0));
                                map.put("gameName",jr.getString(1));
                                map.put("gameImage",jr.getString(2));
                                map.put("count",jr.getString(3));
                                typelistdata.add(map);
                            }
                            adaptertype.setmData(typelistdata);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }



    /**
     * Finds the views, creates adapters bound to the shared lists and attaches the footers.
     * initData comes last so the dialog and every adapter exist before any callback runs.
     */
    private void initView() {
        pd=new ProgressDialog(getActivity(),0);
        pd.setMessage("加载中");


        //获取导航条的控件并设置状态
        iv_usericon=(RoundedImageView) mView.findViewById(R.id.iv_usericon);
        iv_usericon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationListActivity.class);
                getActivity().startActivity(intent);
            }
        });
        // The avatar first comes from the cached preference; a later UserBean event replaces it.
        ImageLoader.getInstance().displayImage(sp.getString("userImage",""),iv_usericon);

        rl_msg_count=(RelativeLayout) mView.findViewById(R.id.rl_msg_count);
        ic_msg=(ImageView) mView.findViewById(R.id.ic_msg);
        tv_msg_count=(TextView) mView.findViewById(R.id.tv_msg_count);

        tv_search=(TextView) mView.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        et_search=(EditText) mView.findViewById(R.id.et_search);

        iv_share=(ImageView) mView.findViewById(R.id.iv_share) ;
        iv_share.setOnClickListener(this);

        /*recommend and recent*/
        tab_recommend=(RadioButton) mView.findViewById(R.id.tab_recommend) ;
        tab_recent=(RadioButton) mView.findViewById(R.id.tab_recent) ;
        mid_div=(RadioButton) mView.findViewById(R.id.mid_div) ;
        tab_recommend.setOnClickListener(this);
        tab_recent.setOnClickListener(this);

        uintList=(RecyclerView) mView.findViewById(R.id.rv_recent);
        // The adapter keeps the recData reference, which is why the tab handlers copy data into
        // recData instead of swapping lists.
        unitAdapter=new GameUnitAdapter(recData,getActivity());
        uintList.setAdapter(unitAdapter);
        // A staggered grid with one span in horizontal orientation gives a single row that scrolls
        // sideways.
        uintList.setLayoutManager(new StaggeredGridLayoutManager(1,LinearLayout.HORIZONTAL));

        tab_new=(RadioButton) mView.findViewById(R.id.tab_new) ;
        tab_hot=(RadioButton) mView.findViewById(R.id.tab_hot) ;
        tab_rank=(RadioButton) mView.findViewById(R.id.tab_rank) ;
        tab_type=(RadioButton) mView.findViewById(R.id.tab_type) ;
        tab_new.setOnClickListener(this);
        tab_hot.setOnClickListener(this);
        tab_rank.setOnClickListener(this);
        tab_type.setOnClickListener(this);

        //游戏List
        newlist=(MyListView) mView.findViewById(R.id.rv_newlist);
        hotlist=(MyListView) mView.findViewById(R.id.rv_hotlist);
        ranklist=(MyListView) mView.findViewById(R.id.rv_ranklist);
        typelist=(MyListView) mView.findViewById(R.id.rv_typelist);

        footerViewN=(LinearLayout) footerViewNew.findViewById(R.id.footerview);
        footerViewN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Incremented before the request so the URL asks for the next page; the fill test
                // then compares against the new index.
                pageindexNew+=1;
                getNewGamesInfo();
            }
        });
        footerViewH=(LinearLayout) footerViewHot.findViewById(R.id.footerview);
        footerViewH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the new-list footer, using the hot page index and
                // getMoreGamesInfo.
                pageindexHot+=1;
                getMoreGamesInfo();
            }
        });

        adapterhot=new MylistAdapter(getActivity(),hotlistdata);
        hotlist.setAdapter(adapterhot);
        hotlist.addFooterView(footerViewHot);

        adapternew=new MylistAdapter(getActivity(),newlistdata);
        newlist.setAdapter(adapternew);
        newlist.addFooterView(footerViewNew);

        // The rank and type lists get no footer, since neither is paged.
        adapterrank=new MylistAdapter(getActivity(),ranklistdata);
        ranklist.setAdapter(adapterrank);

        adaptertype=new GameTypeListAdapter2(getActivity()) ;
        typelist.setAdapter(adaptertype);

        initData();
    }


    /**
     * Arrays from the latest home page response; recents and recom are overwritten on each load
     * and read during that same callback.
     */
    private JSONArray headImages;
    private JSONArray newgames;
    private JSONArray recents;
    private JSONArray recom;

    //广告轮播栏
    private void initialize() {

        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.fragment_cycle_viewpager_content);

        List<Map<String, String>> images=new ArrayList<>();
        for (int i=0;i<headImages.length();i++) {
            try {
                JSONArray jr = new JSONArray(headImages.getString(i));
                Map<String, String> image=new HashMap<>();
                image.put("gameImage",jr.getString(0));
                image.put("gameId",jr.getString(1));
                images.add(image);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // 转换为广告信息
        infos.clear();
        for (int i=0 ;i< images.size();i++){
            ADInfo info = new ADInfo();
            info.setUrl(images.get(i).get("gameImage"));
            info.setId(images.get(i).get("gameId"));
            infos.add(info);
        }
        if (infos.isEmpty()) {
            return;
        }

        // 将图片装载到数组中，首尾各多加一张用于循环
        views_2.clear();
        // Wraps the views for looping: for items A, B, C the views become C, A, B, C, A, so
        // swiping past either end shows the neighbouring image.
        views_2.add(ViewFactory.getImageView1(getActivity(), infos.get(infos.size() - 1).getUrl()));
        for (int i=0 ;i< infos.size();i++){
            views_2.add(ViewFactory.getImageView1(getActivity(), infos.get(i).getUrl()));
        }
        views_2.add(ViewFactory.getImageView1(getActivity(), infos.get(0).getUrl()));

        // 设置循环，在调用setData方法前调用
        cycleViewPager.setCycle(true);

        // 加载数据
        cycleViewPager.setData(views_2, infos, mAdCycleViewListener);
        //设置轮播
        cycleViewPager.setWheel(true);

        // 设置轮播时间
        cycleViewPager.setTime(3000);
    }


    @Override
    public void onClick(View v) {
        // A fresh intent is built on every click but only the search branch uses it.
        Intent intent=new Intent();
        if(iv_share==v){
            //分享
            UMImage thumb =  new UMImage(getActivity(),R.mipmap.logo_thumb);
            UMWeb web = new UMWeb("http://m.h5games.example");
            web.setThumb(thumb);
            web.setDescription("Hi，我正在呵呵玩APP里玩游戏，这里的新游热游超好玩，让等待不再无聊。分享给你哟~");
            web.setTitle("呵呵玩H5游戏平台");

            new ShareAction(getActivity()).withMedia(web)
                    .setDisplayList( SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.WEIXIN)
                    .setCallback(umShareListener)
                    .open();
        }
        else if(tab_recommend==v){
            // Switching tabs copies the chosen source into recData, keeping the adapter's list
            // reference intact.
            recData.clear();
            recData.addAll(recomData);
            unitAdapter.notifyDataSetChanged();
        }else if(tab_recent==v){
            recData.clear();
            recData.addAll(recentData);
            unitAdapter.notifyDataSetChanged();
        }else if(tab_new==v){
            // Each tab branch sets exactly one of the four lists visible and hides the other
            // three.
            newlist.setVisibility(View.VISIBLE);
            hotlist.setVisibility(View.GONE);
            ranklist.setVisibility(View.GONE);
            typelist.setVisibility(View.GONE);
        }
        else if(tab_hot==v){
            newlist.setVisibility(View.GONE);
            hotlist.setVisibility(View.VISIBLE);
            ranklist.setVisibility(View.GONE);
            typelist.setVisibility(View.GONE);
        }
        else if(tab_rank==v){
            newlist.setVisibility(View.GONE);
            hotlist.setVisibility(View.GONE);
            ranklist.setVisibility(View.VISIBLE);
            typelist.setVisibility(View.GONE);
        }
        else if(tab_type==v){
            newlist.setVisibility(View.GONE);
            hotlist.setVisibility(View.GONE);
            ranklist.setVisibility(View.GONE);
            typelist.setVisibility(View.VISIBLE);
            // The type list is refetched on every click of this tab; the other lists keep the data
            // loaded by initData.
            getTypeGamesInfo();
        }
        else if(tv_search==v){
            intent.setClass(getActivity(), GameListActivity.class);
            intent.putExtra("gameType","搜索结果");
            // The search text is read at click time and sent with a fixed gameType label to the
            // game list screen.
            intent.putExtra("searchKey",et_search.getEditableText().toString());
            getActivity().startActivity(intent);
        }
    }
}
