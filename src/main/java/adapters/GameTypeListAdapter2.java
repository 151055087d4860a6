/*
 * Shows game categories as list rows, each with an image, a name and a count taken from a list of
 * string maps, and opens GameListActivity for the tapped category. The list arrives through
 * setmData, which also refreshes the view. getCount and getItem treat a missing list as empty.
 * getView builds or rebinds a row through the shared ViewHolder helper, except when a recycled
 * view is handed back while a MyListView parent reports isOnMeasure; in that case the old view is
 * returned unchanged.
 */
package adapters;

import activities.GameListActivity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.ViewHolder;

import views.MyListView;

public class GameTypeListAdapter2 extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mData;

	public GameTypeListAdapter2(Context context) {
		mContext = context;
	}

	public void setmData(List<Map<String, String>> mData) {
		this.mData = mData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 优化listview，使其只调用有效数量的item并复用
		if (convertView == null || !(parent instanceof MyListView)
				|| !((MyListView) parent).isOnMeasure) {
			// Reads mData without a null check; this is safe only because getCount reports zero
			// rows until setmData supplies a list.
			final Map<String, String> data = mData.get(position);
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent,
					R.layout.typelist_item2, position);
			ImageView iv_usericon = holder.getView(R.id.iv_usericon);
			TextView tv_typename = holder.getView(R.id.tv_typename);
			TextView tv_typecount = holder.getView(R.id.tv_typecount);
			ImageLoader.getInstance().displayImage(data.get("gameImage"), iv_usericon);
			tv_typename.setText(data.get("gameName"));
			tv_typecount.setText(data.get("count"));
			// The listener is replaced on each rebind, and it captures the final data map, so a
			// recycled row always opens the category it currently shows.
			holder.getConvertView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, GameListActivity.class);
					// The extra named gameType carries the row's gameName value, and the extra
					// named gameId carries its gameType value.
					intent.putExtra("gameType", data.get("gameName"));
					intent.putExtra("gameId", data.get("gameType"));
					intent.putExtra("gameFrom", "gameFrom");
					mContext.startActivity(intent);
				}
			});

			convertView = holder.getConvertView();
		}
		return convertView;
	}

}
