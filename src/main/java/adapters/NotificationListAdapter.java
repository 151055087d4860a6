/*
 * Displays notification messages as rows with a title, a formatted time and a description. setData
 * swaps in a new list and refreshes the view. A null list counts as zero rows. Each row is built
 * or reused through the shared ViewHolder helper with the notification_item layout.
 */
package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import beans.MessageBean;

import com.syvovan.hehewan_app.R;

import java.util.List;

import utils.DisplayUtil;
import utils.TimeUtils;
import utils.ViewHolder;

public class NotificationListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MessageBean> mNotes;

	public NotificationListAdapter(Context context) {
		mContext = context;
	}

	public void setData(List<MessageBean> notes) {
		mNotes = notes;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNotes != null ? mNotes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mNotes != null ? mNotes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// getView can read mNotes directly because getCount returns zero while it is null, so no
		// row is requested.
		final MessageBean vNote = mNotes.get(position);
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent,
				R.layout.notification_item, position);
		TextView tv_title = viewHolder.getView(R.id.tv_notification_title);
		TextView tv_time = viewHolder.getView(R.id.tv_notification_time);
		TextView tv_desc = viewHolder.getView(R.id.tv_notification_desc);
		DisplayUtil.setText(tv_title, vNote.title, "");
		// The numeric timestamp is concatenated with an empty string to turn it into the String
		// argument that TimeUtils.getStrTime takes.
		DisplayUtil.setText(tv_time, TimeUtils.getStrTime(vNote.timestamp + ""), "");
		DisplayUtil.setText(tv_desc, vNote.content, "");
		return viewHolder.getConvertView();
	}
	

}
