/*
 * Renders each game map as a tile with a name and an icon, using BaseQuickAdapter with the
 * gameuint layout. Tapping the icon reads the islogin flag from the private user preferences. If
 * the flag is false, it shows LoginAlertDialog. Otherwise it starts GameLoadActivity with the
 * game's name as the title and its gameId.
 */
package adapters;

import activities.GameLoadActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.LoginAlertDialog;

public class GameUnitAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {
    private FragmentActivity cxt;


    public GameUnitAdapter(List<Map<String, String>> data, FragmentActivity cxt) {
        super(R.layout.gameuint, data);
        this.cxt = cxt;


    }


    @Override
    protected void convert(BaseViewHolder baseViewHolder, Map<String, String> stringStringMap) {
        // The fields are final because the anonymous click listener below captures them for this
        // bound item.
        final String gameName;
        final String gameId;
        final String gamePic;

        gameName = stringStringMap.get("gameName");
        gameId = stringStringMap.get("gameId");
        gamePic = stringStringMap.get("gameImage");
        baseViewHolder.setText(R.id.tv_gamename, gameName);
        ImageView game_icon = baseViewHolder.getView(R.id.iv_gameicon);
        ImageLoader.getInstance().displayImage(gamePic,game_icon);

        game_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = cxt.getSharedPreferences("user", Context.MODE_PRIVATE);
                // A missing flag defaults to false, so a user with no stored login state gets the
                // login dialog.
                boolean isLogin = sp.getBoolean("islogin", false);
                if (!isLogin) {
                    new LoginAlertDialog(cxt);

                } else {
                    Intent it = new Intent(v.getContext(), GameLoadActivity.class);
                    it.putExtra(GameLoadActivity.GAME_TITLE, gameName);
                    it.putExtra("gameId", gameId);
                    cxt.startActivity(it);
                }
            }
        });

    }
}
