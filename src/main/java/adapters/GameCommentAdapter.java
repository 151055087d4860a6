/*
 * Binds game comment rows: avatar, user name, text, time and like count, plus a nested list of
 * child replies parsed from the row's "childs" JSON. Reply and like both require the "islogin"
 * flag in the "user" preferences; without it a LoginAlertDialog is shown instead. Reply opens
 * SuggestionActivity in reply mode for the comment. Like raises the count at once and sends a GET,
 * then undoes the change if the request fails. Each row's map is edited in place, so rebinding
 * shows the latest count.
 */
package adapters;

import activities.SuggestionActivity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.LoginAlertDialog;
import utils.TimeUtils;

public class GameCommentAdapter extends BaseQuickAdapter<Map<String, String>, BaseViewHolder> {

        /**
         * Host activity, used to read preferences and to show the login dialog.
         */
        private FragmentActivity cxt;
        private int ItemHeight = 84;
        private int ItemCount = 4;

	public GameCommentAdapter(List<Map<String, String>> hotdata, FragmentActivity Activity) {
		super(R.layout.comment_child, hotdata);
                cxt = Activity;
	}

        @Override
        protected void convert(final BaseViewHolder holder, final Map<String, String> data) {
                ImageView iv_usericon;
                TextView tv_username;
                TextView tv_commentcontent;
                TextView tv_reback;
                TextView tv_commenttime;
                final TextView tv_good;
            
                iv_usericon = (ImageView) holder.getView(R.id.iv_usericon);
                tv_username = (TextView) holder.getView(R.id.tv_username);
                tv_commentcontent = (TextView) holder.getView(R.id.tv_commentcontent);
                tv_reback = (TextView) holder.getView(R.id.tv_reback);
                tv_commenttime = (TextView) holder.getView(R.id.tv_commenttime);
                tv_good = (TextView) holder.getView(R.id.tv_good);
		ImageLoader.getInstance().displayImage(data.get("userImage"), iv_usericon);
		tv_username.setText(data.get("user"));
                // The content key comes from a shared constant; the child rows use a separate
                // literal key in CommentChildAdapter.
                tv_commentcontent.setText(data.get(utils.Contants.INFOMATION));
                tv_commenttime.setText(TimeUtils.getStrTime(data.get("infoTime")));
                tv_good.setText("赞（"+data.get("count")+"）");
                tv_reback.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!cxt.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("islogin", false)) {
                            new LoginAlertDialog(cxt);
                            return;
                        }
                        // Type "1" makes SuggestionActivity post a reply, and "infoId" becomes the
                        // msgid of the comment being answered.
                        Intent it = new Intent(v.getContext(), SuggestionActivity.class);
                        it.putExtra("type", "1");
                        it.putExtra("gameId", data.get("gameId"));
                        it.putExtra("msgid", data.get("infoId"));
                        it.putExtra("replayuid", data.get("infoId"));

                        v.getContext().startActivity(it);
                    }
		});
                // A one-element array lets the click and network callbacks change the count, since
                // captured locals must be effectively final. "count" must hold a decimal integer,
                // or valueOf throws during binding.
                final int[] count = {Integer.valueOf(data.get("count"))};
                tv_good.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!cxt.getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("islogin", false)) {
                            new LoginAlertDialog(cxt);
                        }else{
                            // Counted up before the request is sent so the label changes at once;
                            // each tap sends its own request.
                            count[0]++;
                            data.put("count", String.valueOf(count[0]));
                            tv_good.setText("赞(" + count[0] + ")");
                            OkHttpUtils
                                    .get()
                                    .url("http://m.playhub.example/Android/ding/msgid/" + data.get("infoId"))
                                    .build()
                                    .execute(new StringCallback() {

                                        @Override
                                        public void onError(Call call, Exception e, int id) {
                                            // Undoes this tap's increment: for example, 5 becomes
                                            // 6 on the tap and returns to 5 if the request fails.
                                            count[0]--;
                                            data.put("count", String.valueOf(count[0]));
                                            tv_good.setText("赞(" + count[0] + ")");
                                        }
                                        @Override
                                        public void onResponse(String response, int id) {

                                        }
                                    });
                        }
                    }
		});

                // A JSON error here only skips the child replies; the row itself is already bound.
                try {
                    initChild(holder, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
	}

    private void initChild(BaseViewHolder holder, Map<String, String> data1) throws JSONException {
        // A non-recyclable holder stops this row's nested list and its adapter from being reused
        // for another comment.
        holder.setIsRecyclable(false);

        RecyclerView rv;
        rv = (RecyclerView) holder.getView(R.id.rv_comment_child);

        List<Map<String, String>> data = new ArrayList<>();

        // A new child adapter is made on every bind, over a list that is filled below and then
        // announced. The holder's item id is passed so the child adapter can compare it with its
        // own holders.
        CommentChildAdapter adapter = new CommentChildAdapter(data, holder.getItemId());
        rv.setAdapter(adapter);
        // One span, vertical: a plain single-column list.
        rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        String childs = data1.get("childs");
        JSONArray array = new JSONArray(childs);
        // Each child is an array: index 0 is the user, 2 the text and 3 the time; index 1 is not
        // read.
        for (int i = 0; i < array.length(); i++) {
            Map<String, String> map = new HashMap<>();
            JSONArray child = array.getJSONArray(i);
            map.put("user", child.getString(0));
            map.put("http://m.hehewan.com/Android/information", child.getString(2));
            map.put("infoTime", child.getString(3));
            data.add(map);
        }

        // Skipped if parsing throws partway through the loop.
        adapter.notifyDataSetChanged();

    }
}
