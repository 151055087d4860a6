/*
 * Adapts a fixed list of game maps, supplied at construction, to rows showing an icon, a name, an
 * introduction, an optional likes line and up to three tag badges. Views are reused through the
 * inner Holder stored as the row's tag. Tapping the icon opens GameinfoActivity with the game's
 * id, name and image. Tapping the play button starts GameLoadActivity only when the islogin
 * preference is true, and shows LoginAlertDialog otherwise.
 */
package adapters;

import activities.GameLoadActivity;
import activities.GameinfoActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import utils.LoginAlertDialog;

/**
 * 游戏列表适配
 * */
public class MylistAdapter extends BaseAdapter{
	
	private List<Map<String, String>> data;
	private FragmentActivity cxt;
	
	public MylistAdapter(FragmentActivity cxt, List<Map<String, String>> data) {
		super();
		this.cxt = cxt;
		this.data = data;
	}

	@Override
	public int getCount() {
		// Unlike the other list adapters, this calls size directly, so the list passed to the
		// constructor must not be null.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh Holder is created on every call, but when a view is recycled it is replaced by
		// the one stored in the view's tag.
		Holder holder = new Holder();
		if(convertView == null){
			convertView = LayoutInflater.from(cxt).inflate(R.layout.menu1_gamelist, null);
			holder.iv_gameicon = (ImageView) convertView.findViewById(R.id.iv_gameicon);
			holder.tv_gamename = (TextView) convertView.findViewById(R.id.tv_gamename);
			holder.tv_indoc = (TextView) convertView.findViewById(R.id.tv_gameintroduce);
			holder.tv_renqi = (TextView) convertView.findViewById(R.id.tv_renqi);	
			holder.tv_start = (TextView) convertView.findViewById(R.id.bt_play);
			holder.tag_gift = (TextView) convertView.findViewById(R.id.tv_gift);
			holder.tag_boutique = (TextView) convertView.findViewById(R.id.tv_boutique);
			holder.tag_recom = (TextView) convertView.findViewById(R.id.tv_recom);
			// Storing the holder as the tag lets later calls skip the findViewById lookups for
			// this view.
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(data.get(position).get("gameImage"), holder.iv_gameicon);
		holder.tv_gamename.setText(data.get(position).get("gameName"));
		holder.tv_indoc.setText(data.get(position).get("gameIntroduce"));
		// TextUtils.isEmpty covers both a missing key and an empty value, and either hides the
		// likes line. For example, gameRenqi "120" gives "点赞：120", and indices 3 to 6 are coloured
		// in the argb(255,255,34,34) shade.
		if(!TextUtils.isEmpty(data.get(position).get("gameRenqi"))){
			// The label "点赞：" is three characters, so the 0..3 span greys exactly the label. The
			// other span runs from index 3 to the end.
			String str = "点赞：" + data.get(position).get("gameRenqi");//renqi
			SpannableString ss = new SpannableString(str);
			ss.setSpan(new ForegroundColorSpan(Color.argb(0x0ff,0x0ff, 0x22, 0x22)), 3, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(Color.argb(0x0ff,0x66, 0x66, 0x66)), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_renqi.setVisibility(View.VISIBLE);
			holder.tv_renqi.setText(ss);			
		}else{
			holder.tv_renqi.setVisibility(View.GONE);
		}
		String biaoqian = data.get(position).get("gameBiaoqian");
		// All three badges are reset to GONE first, so a recycled row never keeps badges from the
		// game it showed before.
		holder.tag_recom.setVisibility(View.GONE);
		holder.tag_boutique.setVisibility(View.GONE);
		holder.tag_gift.setVisibility(View.GONE);
		// Each badge is chosen by one letter anywhere in gameBiaoqian: l shows the gift tag, t
		// shows the recommend tag and j shows the boutique tag. A value such as "lj" shows two
		// badges.
		if(!TextUtils.isEmpty(biaoqian)){
			if(biaoqian.contains("l")){
				holder.tag_gift.setVisibility(View.VISIBLE);
			}
			if(biaoqian.contains("t")){
				holder.tag_recom.setVisibility(View.VISIBLE);
			}
			if(biaoqian.contains("j")){
				holder.tag_boutique.setVisibility(View.VISIBLE);
			}
		}
			// The listeners are reattached on every bind, so the captured final position always
			// matches the row being shown.
			holder.iv_gameicon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Intent it = new Intent(v.getContext(), GameinfoActivity.class);
					it.putExtra("gameId", data.get(position).get("gameId"));
					it.putExtra("gameName", data.get(position).get("gameName"));
					it.putExtra("gameImage", data.get(position).get("gameImage"));
					v.getContext().startActivity(it);
				}
			});
			holder.tv_start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences sp = cxt.getSharedPreferences("user", Context.MODE_PRIVATE);
					// The login state comes from the same user preferences and islogin key as the
					// other adapters, and defaults to false.
					boolean isLogin = sp.getBoolean("islogin", false);
					if(!isLogin){
						new LoginAlertDialog(cxt);
						
					}else{
						Intent it = new Intent(cxt, GameLoadActivity.class);
						it.putExtra("gameId", data.get(position).get("gameId"));
						cxt.startActivity(it);
					}
				}
			});
		
		return convertView;
	}
	
	/**
	 * Caches the row's child views, so a recycled row is rebound without searching its layout
	 * again.
	 */
	class Holder {
		ImageView iv_gameicon;
		TextView tv_gamename;
		TextView tv_indoc;
		TextView tv_start;
		TextView tv_renqi;
		TextView tag_recom;
		TextView tag_boutique;
		TextView tag_gift;
	}

}
