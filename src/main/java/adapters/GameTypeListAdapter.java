/*
 * Binds game type rows, showing an image, a name and a count from each map.
 */
package adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class GameTypeListAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

	public GameTypeListAdapter(List<Map<String, String>> hotdata) {
		super(R.layout.typelist_item, hotdata);
	}

    @Override
    protected void convert(BaseViewHolder holder, final Map<String, String> data) {
                ImageView iv_usericon;
                TextView tv_typename;
                TextView tv_typecount;

		iv_usericon = (ImageView) holder.getView(R.id.iv_usericon);
		tv_typename = (TextView)holder.getView(R.id.tv_typename);
		tv_typecount = (TextView)holder.getView(R.id.tv_typecount);

		ImageLoader.getInstance().displayImage(data.get("gameImage"), iv_usericon);
		tv_typename.setText(data.get("gameName"));
                // The count is a String, so setText shows it as text; an int would instead be
                // taken as a resource id.
                tv_typecount.setText(data.get("count"));
	}

}
