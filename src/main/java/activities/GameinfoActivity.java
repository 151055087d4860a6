/*
 * Shows one game's detail screen: a header with icon, banner image, description, praise count and
 * a favourite toggle. Below it is a non-swipeable pager holding details, comment and about
 * fragments, switched by three radio buttons. The game id and icon URL arrive as intent extras in
 * onCreate. initData then fetches the rest, parsed with Gson into InfoBean, behind a progress
 * dialog that the request callbacks and onDestroy dismiss. Favourite state is kept in
 * collectState, set from the server on load and flipped only after a favourite request succeeds.
 * Playing, praising and favouriting each first check the islogin preference and show a login
 * dialog instead when it is false.
 */
package activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import beans.InfoBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import fragments.Fragment_gameAbout;
import fragments.Fragment_gameDetails;
import fragments.Fragment_gamecomment;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import utils.LoginAlertDialog;

import views.CustomViewPager;

/**
 * 游戏详情页面，
 * 这个页面包含“游戏详情”，“用户评论”，“关于游戏”三个Fragment。
 */
public class GameinfoActivity extends FragmentActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{
    private RadioButton rb_m1;
    private RadioButton rb_m2;
    private RadioButton rb_m3;
    private CustomViewPager vp;
    private TextView tv_gameinc;
    private TextView tv_gamename;
    private TextView tv_collection;
    private TextView tv_prase;
    private TextView tv_play;
    private ImageView iv_gameicon;
    private ImageView iv_head;
    private ImageView iv_exit;
    private ImageView iv_refresh;
    /**
     * Shown while a detail or favourite request is in flight; also dismissed in onDestroy.
     */
    private ProgressDialog pd;
    /**
     * Game id from the gameId extra; used to build the favourite and play requests.
     */
    public String id;//游戏id
    /**
     * Cleared after the first praise, so the displayed count rises by at most one per activity
     * instance.
     */
    private boolean canPraise = true;//是否还可以点赞
    /**
     * Decides which flag a favourite tap sends and which label tv_collection shows: state 0 sends
     * flag 0, state 1 sends flag 1.
     */
    private int collectState = 0;//收藏状态 0.未收藏 1.已收藏
    public String image;//游戏icon

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gameinfo);
        id = getIntent().getStringExtra("gameId");
        image = getIntent().getStringExtra("gameImage");
        initView();
        initData();
    }
    private void initView(){
        vp =(CustomViewPager)findViewById(R.id.vp_content);
        rb_m1 =(RadioButton)findViewById(R.id.rb_details);
        rb_m2 =(RadioButton)findViewById(R.id.rb_about);
        rb_m3 =(RadioButton)findViewById(R.id.rb_comment);

        pd = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
        pd.setMessage("加载中");
        iv_exit = (ImageView)findViewById(R.id.iv_exit);
        iv_refresh = (ImageView)findViewById(R.id.iv_share);
        iv_gameicon = (ImageView)findViewById(R.id.iv_gameicon);
        iv_head = (ImageView)findViewById(R.id.iv_head);
        tv_gamename = (TextView)findViewById(R.id.tv_gamename);
        tv_gameinc = (TextView)findViewById(R.id.tv_gameinc);
        tv_prase = (TextView)findViewById(R.id.tv_praise);
        tv_play = (TextView)findViewById(R.id.tv_play);
        tv_collection = (TextView)findViewById(R.id.tv_collection);
        iv_praise = (ImageView)findViewById(R.id.iv_praise);
        tv_play.setOnClickListener(this);
        tv_collection.setOnClickListener(this);
        iv_exit.setOnClickListener(this);
        iv_praise.setOnClickListener(this);

        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("gameImage"), iv_gameicon);


        // Checked before the listeners are attached below, so this does not reach onCheckedChanged
        // or changeColor; the pager starts at page 0 anyway.
        rb_m1.setChecked(true);
        vp.setPagingEnabled(false);//设置viewpager不能滑动
        vp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page order is details, comment, about; getCount keeps positions within 0 to 2,
                // so the null branch is not reached.
                return position==0?new Fragment_gameDetails():
                       position==1?new Fragment_gamecomment():
                       position==2?new Fragment_gameAbout():null;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        rb_m1.setOnCheckedChangeListener(this);
        rb_m2.setOnCheckedChangeListener(this);
        rb_m3.setOnCheckedChangeListener(this);
    }
    private void initData () {
        pd.show();
        String gid = getIntent().getStringExtra("gameId");
        // A missing userId falls back to 0, which is then sent in the request path.
        int uid = getSharedPreferences("user",MODE_PRIVATE).getInt("userId",0);
        String gameName = getIntent().getStringExtra("gameName");
        // The name comes from the intent, not from the response.
        tv_gamename.setText(gameName);

        String url = "http://m.gameportal.example/Android/gameDetail/gid/"+gid+"/uid/"+uid;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pd.dismiss();
                Toast.makeText(GameinfoActivity.this, "网络出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                Gson gson = new GsonBuilder().serializeNulls().create();
                InfoBean infoBean = gson.fromJson(response, InfoBean.class);

                /**
                 * 游戏头像
                 */
                final String headImage = infoBean.head;
                ImageLoader.getInstance().displayImage(headImage, iv_head);

                /**
                 * 是否收藏
                 */
                int collection = infoBean.collect;
                // Only 0 and 1 are recognised; any other collect value leaves collectState and the
                // label as they were.
                if (collection == 0){
                    collectState = 0;
                    tv_collection.setText("收藏游戏");
                }
                if (collection == 1) {
                    collectState = 1;
                    tv_collection.setText("取消收藏");
                }

                /*
                * 介绍
                * */
                String content = infoBean.content;
                tv_gameinc.setText(content);

                /**
                 * 点赞
                 */
                int praise = infoBean.praise;
                 // Whichever branch runs, the label ends up showing the praise value as a decimal
                 // string; for example, 0 shows 0 and 15 shows 15.
                 tv_prase.setText("0");
                if (praise!=0){
                    tv_prase.setText(praise+"");
                }else {
                    tv_prase.setText("0");
                }
                pd.dismiss();
            }
        } );

    }
    private ImageView iv_praise;
    private void changeColor(RadioButton bt){
        rb_m1.setTextColor(Color.BLACK);
        rb_m2.setTextColor(Color.BLACK);
        rb_m3.setTextColor(Color.BLACK);
        // All three buttons are reset first, so only the given button stays highlighted.
        bt.setTextColor(Color.WHITE);
    }

    /**
     * RadioButton触发事件
    * */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch reacts only to its button becoming checked; calls with isChecked false are
        // ignored.
        if (rb_m1 == buttonView && isChecked){
            vp.setCurrentItem(0);
            changeColor(rb_m1);
            // Setting a button that is already checked does not change its state, so this does not
            // call the listener again.
            rb_m1.setChecked(true);
        }
        if (rb_m2 == buttonView && isChecked){
            // The about button shows page 2 and the comment button shows page 1, matching the
            // fragment order in getItem.
            vp.setCurrentItem(2);
            changeColor(rb_m2);
            rb_m2.setChecked(true);
        }
        if (rb_m3 == buttonView && isChecked){
            vp.setCurrentItem(1);
            changeColor(rb_m3);
            rb_m3.setChecked(true);
        }
    }

    /**
     * 收藏游戏
    * */
    private void collection(String url){
        Log.e("collection: ", "collection: "+url );
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                pd.dismiss();
                Toast.makeText(GameinfoActivity.this, "操作出错，请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                pd.dismiss();
                try {
                    JSONObject jb = new JSONObject(response);
                    // Any non-empty result counts as success and flips the state, and an empty one
                    // leaves it unchanged. A missing result key throws and is only logged. The
                    // dialog is dismissed before any of these.
                    if (jb.getString("result").length()>0){
                        // The new state is the opposite of the one that chose the request flag:
                        // for example, state 0 sent flag 0, then becomes 1 and the label switches
                        // to cancel.
                        if (collectState == 0){
                            collectState = 1;
                            tv_collection.setText("取消收藏");
                            Toast.makeText(GameinfoActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
                        }else {
                            collectState = 0;
                            tv_collection.setText("收藏游戏");
                            Toast.makeText(GameinfoActivity.this, "取消成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        if (v == iv_exit) {
            finish();
        }
        if (v == tv_play){
            if (!getSharedPreferences("user",MODE_PRIVATE).getBoolean("islogin",false)){//判断当前登陆状态
                new LoginAlertDialog(this);//弹出转登陆对话框
            }else {
                // The game is started by id, the same intent shape the news carousel uses.
                Intent it = new Intent(this, GameLoadActivity.class);
                it.putExtra(GameLoadActivity.GAME_TITLE, "趣游");
                it.putExtra("gameId", id);
                startActivity(it);
            }
        }
        /**
         * 点赞
         */
        if (v == iv_praise){
            /**
             * 先看是否已经登陆，然后看是否点过赞
             */
            if (!getSharedPreferences("user",MODE_PRIVATE).getBoolean("islogin",false)){//判断当前登陆状态
                new  LoginAlertDialog(this);//弹出转登陆对话框
            }else {
                // The new count is read back from the label and increased by one; only the
                // displayed text changes.
                if (canPraise){
                    String  count = tv_prase.getText().toString();
                    Long count1 = Long.parseLong(count);
                    tv_prase.setText((count1+1)+"");
                    canPraise = false;
                }
            }
        }

        /***
         * 游戏收藏
         */
        if (v == tv_collection){
            if (!getSharedPreferences("user",MODE_PRIVATE).getBoolean("islogin",false)){//判断当前登陆状态
                new  LoginAlertDialog(this);//弹出转登陆对话框
            }else {
                // Flag 0 is sent when the game is not yet a favourite and flag 1 when it already
                // is; collection flips collectState once the server answers.
                if (collectState == 0){
                    pd.show();
                    String url = "http://m.gameportal.example/Android/collect/gid/"+id+"/uid/"+getSharedPreferences("user",MODE_PRIVATE).getInt("userId",0)+"/flag/0";
                    collection(url);
                }else {
                    pd.show();
                    String url = "http://m.gameportal.example/Android/collect/gid/"+id+"/uid/"+getSharedPreferences("user",MODE_PRIVATE).getInt("userId",0)+"/flag/1";
                    collection(url);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the window it
        // belongs to.
        pd.dismiss();
        super.onDestroy();
    }
}
