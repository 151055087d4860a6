/*
 * Binds news rows: the title from "gameName", the raw "infoTime" as the date, and a coloured type
 * badge chosen from "infoBiaoqian".
 */
package adapters;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;

import java.util.List;
import java.util.Map;

public class GameNewsListAdapter extends BaseQuickAdapter<Map<String, String>,BaseViewHolder> {

	public GameNewsListAdapter(List<Map<String, String>> hotdata) {
		super(R.layout.news_items, hotdata);
	}

	@Override
	protected void convert(BaseViewHolder holder, final Map<String,String> data) {
		TextView tv_type ;
		TextView tv_title ;
		TextView tv_date ;

		tv_type = (TextView) holder.getView(R.id.tv_type);
		tv_title = (TextView)holder.getView(R.id.tv_title);
		tv_date = (TextView)holder.getView(R.id.tv_date);

		tv_title.setText(data.get("gameName"));
		// The time string is shown as stored, unlike the comment adapters, which format it through
		// TimeUtils.
		tv_date.setText(data.get("infoTime"));

		// Codes are matched as whole strings: "2" is an announcement, "3" an event and "33" a
		// guide, so "33" never falls into the "3" branch. "infoBiaoqian" must be present or equals
		// throws.
		if(data.get("infoBiaoqian").equals("2")){
			tv_type.setText("公告");
			tv_type.setTextColor(tv_type.getResources().getColor(R.color.gonggao));
			tv_type.setBackgroundResource(R.drawable.gonggao);
		}else if(data.get("infoBiaoqian").equals("3")){
			tv_type.setText("活动");
			tv_type.setTextColor(tv_type.getResources().getColor(R.color.huodong));
			tv_type.setBackgroundResource(R.drawable.huodong);
		}else if(data.get("infoBiaoqian").equals("33")){
                        tv_type.setText("攻略");
                        tv_type.setTextColor(tv_type.getResources().getColor(R.color.gonglve));
                        tv_type.setBackgroundResource(R.drawable.gonglv);
                } else {
                        // Unknown codes blank the badge and paint it white, which also clears a
                        // badge left on a reused row.
                        tv_type.setText("");
                        tv_type.setTextColor(tv_type.getResources().getColor(R.color.white));
                        tv_type.setBackgroundResource(R.color.white);
                }

	}

}
