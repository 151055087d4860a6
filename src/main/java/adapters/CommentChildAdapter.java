/*
 * Binds one child reply per row, showing the user, the text and the formatted time from maps built
 * by GameCommentAdapter.initChild.
 */
package adapters;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;

import java.util.List;
import java.util.Map;

import utils.TimeUtils;

public class CommentChildAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

        /**
         * Item id of the parent comment's holder, passed in at construction.
         */
        private long itemId;

	public CommentChildAdapter(List<Map<String, String>> hotdata, long itemId) {
		super(R.layout.commentchild_items, hotdata);
                this.itemId = itemId;
	}

        @Override
        protected void convert(final BaseViewHolder holder, final Map<String, String> data) {
            // Views are filled only when this holder's item id equals the parent's; otherwise the
            // row keeps whatever its layout already shows.
            if (itemId == holder.getItemId()) {
                TextView tv_username;
                TextView tv_commentcontent;
                TextView tv_commenttime;
                tv_username = (TextView) holder.getView(R.id.tv_username);
                tv_commentcontent = (TextView) holder.getView(R.id.tv_commentcontent);
                tv_commenttime = (TextView) holder.getView(R.id.tv_commenttime);
		tv_username.setText(data.get("user"));
                // The text is read under the same literal key that initChild writes, so the two
                // strings must stay identical.
                tv_commentcontent.setText(data.get("http://m.hehewan.com/Android/information"));
                tv_commenttime.setText(TimeUtils.getStrTime(data.get("infoTime")));                
            }
	}

}
