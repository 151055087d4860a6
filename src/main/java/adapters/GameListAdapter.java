/*
 * Binds game list rows: icon, name, introduction, an optional tag label and a start button.
 * Tapping the icon opens the game's detail screen with its id, name and image, with no login
 * check. The start button needs the "islogin" flag. After that, a game marked "notopen" only shows
 * its not-yet-open label, and any other game is opened in GameLoadActivity with its name and id.
 */
package adapters;

import activities.GameLoadActivity;
import activities.GameinfoActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.LoginAlertDialog;

public class GameListAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

        /**
         * Host activity, used to read login state, show the login dialog and start
         * GameLoadActivity.
         */
        private FragmentActivity cxt;

	public GameListAdapter(List<Map<String, String>> hotdata, FragmentActivity Activity) {
                super(R.layout.menu1_gamelist, hotdata);
                this.cxt = Activity;
	}

        @Override
        protected void convert(final BaseViewHolder holder, final Map<String, String> data) {
                ImageView iv_gameicon;
                TextView tv_gamename;
                TextView tv_indoc;
                TextView tv_renqi;
                final TextView tv_start;
                TextView tv_biaoqian;

                iv_gameicon = (ImageView) holder.getView(R.id.iv_gameicon);
                tv_gamename = (TextView) holder.getView(R.id.tv_gamename);
                tv_indoc = (TextView) holder.getView(R.id.tv_gameintroduce);
                tv_renqi = (TextView) holder.getView(R.id.tv_renqi);
                tv_start = (TextView) holder.getView(R.id.bt_play);
                tv_biaoqian = (TextView) holder.getView(R.id.tv_gift);
                // Hidden on every row.
                tv_renqi.setVisibility(View.GONE);
                // Only the exact value "notopen" under the "notopen" key marks a game as not open
                // and labels it as such; every other game gets the start label.
                if (data.containsKey("notopen") && data.get("notopen").equals("notopen")) {
                    tv_start.setText("未开服");
                } else {
                    tv_start.setText("开始");
                }

                iv_gameicon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(v.getContext(), GameinfoActivity.class);
                        it.putExtra("gameId", data.get("gameId"));
                        it.putExtra("gameName", data.get("gameName"));
                        it.putExtra("gameImage", data.get("gameImage"));
                        v.getContext().startActivity(it);
                    }
		});

                ImageLoader.getInstance().displayImage(data.get("gameImage"), iv_gameicon);
		tv_gamename.setText(data.get("gameName"));
                tv_indoc.setText("介绍：" + data.get("gameIntroduce"));
                // gameBiaoqian must be present or split throws. Each part must equal "l" exactly,
                // so "a,l" shows the label while "la" or "l " do not.
                String[] bqs = data.get("gameBiaoqian").split(",");
                // Reset to hidden first because holders are reused, so a row without the tag does
                // not keep an earlier row's label.
                tv_biaoqian.setVisibility(View.GONE);
                for (int i = 0; i < bqs.length; i++) {
                    if (bqs[i].equals("l")) {
                        tv_biaoqian.setVisibility(View.VISIBLE);
                    }
                }

                tv_start.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Login is checked before the open state, so a logged-out user sees
                            // the dialog even for games that are not open.
                            if (!cxt.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("islogin", false)) {
                                // 提示登录
                                new LoginAlertDialog(cxt);
                                return;
                            }
                            if (data.containsKey("notopen") && data.get("notopen").equals("notopen")) {
                                tv_start.setText("未开服");
                            } else {
                                Intent it = new Intent(cxt, GameLoadActivity.class);
                                it.putExtra(GameLoadActivity.GAME_TITLE, data.get("gameName"));
                                it.putExtra("gameId", data.get("gameId"));
                                cxt.startActivity(it);
                            }
                        }
		});
	}

}
