/*
 * Shows one news article in an XWalkView, with a play button that needs a login. The article is
 * loaded by infoId and the game is started by gameId; both are intent extras sent from the news
 * list.
 */
package activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvovan.hehewan_app.R;

import org.xwalk.core.XWalkView;

import utils.LoginAlertDialog;

/**
 * 资讯详情页面
*/
public class NewsDetailsActivity extends FragmentActivity {
    private ImageView iv_exit;
    private Button bt_play;
    private XWalkView tv_article;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newsdetails);
        initView();

    }
    private void initView(){
        iv_exit = (ImageView)findViewById(R.id.iv_exit);
        bt_play = (Button)findViewById(R.id.bt_play);
        tv_article = (XWalkView)findViewById(R.id.tv_article);

        iv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String url = "http://m.gameportal.example/Android/informationDetail/id/"+getIntent().getStringExtra("infoId");
        // A null second argument makes the view fetch the URL itself rather than render supplied
        // content.
        tv_article.load(url,null);
        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getSharedPreferences("user",MODE_PRIVATE).getBoolean("islogin",false)){//判断当前登陆状态
                    new  LoginAlertDialog(NewsDetailsActivity.this);//弹出转登陆对话框
                }else {
                    // Unlike the game detail screen, no title extra is added; only the game id is
                    // forwarded.
                    Intent it = new Intent(NewsDetailsActivity.this, GameLoadActivity.class);
                    it.putExtra("gameId", getIntent().getStringExtra("gameId"));
                    startActivity(it);
                }
            }
        });
    }
}
