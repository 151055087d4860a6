/*
 * Renders gift-package entries with a game icon, a card name, and a remaining percentage shown
 * both as text and as a progress bar. It binds through BaseQuickAdapter with the packgelist
 * layout. The play button reads the islogin flag from the private user preferences and shows
 * LoginAlertDialog when the flag is false.
 */
package adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.LoginAlertDialog;

public class PackgeListAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {
    private FragmentActivity cxt;
    public PackgeListAdapter(List<Map<String, String>> hotdata, FragmentActivity cxt) {
        super(R.layout.packgelist, hotdata);
        this.cxt=cxt;

    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, String> data) {
        ImageView iv_gameicon =holder. getView(R.id.iv_gameicon);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_surplus = holder.getView(R.id.tv_surplus);
        TextView bt_play = holder.getView(R.id.bt_play);
        ProgressBar pb_progressbar = holder.getView(R.id.pb_progressbar);
        ImageLoader.getInstance().displayImage(data.get("gameImage"), iv_gameicon);
        tv_name.setText(data.get("cardName"));
        // The text and the bar both come from the same progress value. For example, "35" shows
        // 剩余35% and sets the bar to 35.
        tv_surplus.setText("剩余" + data.get("progress") + "%");
        // Integer.valueOf throws NumberFormatException when progress is missing or not a whole
        // number, so every map needs a numeric progress entry.
        pb_progressbar.setProgress(Integer.valueOf(data.get("progress")));

        bt_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = cxt.getSharedPreferences("user", Context.MODE_PRIVATE);
                boolean isLogin = sp.getBoolean("islogin", false);
                // The listener handles only the logged-out case; when the flag is true, the click
                // has no effect here.
                if(!isLogin){
                    new LoginAlertDialog(cxt);
                }
            }
        });
    }
}
