/*
 * Shows the comment list for the game whose page hosts this fragment, and opens the comment
 * editor. onCreateView registers with the default EventBus, builds the RecyclerView around an
 * adapter over the shared data list, then loads comments. Each later Pinlun event reloads them. A
 * load clears the list, fetches rows for the host activity's id and refills the same list. The
 * host must be a GameinfoActivity, since its id is read by cast in several places.
 */
package fragments;

import activities.GameinfoActivity;
import activities.SuggestionActivity;

import adapters.GameCommentAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import beans.Pinlun;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.DividerItemDecoration;
import utils.LoginAlertDialog;

import static utils.Contants.*;

public class Fragment_gamecomment extends Fragment {
    private View  mView;
    private GameCommentAdapter adapter;
    /**
     * The adapter keeps this list instance, so it is cleared and refilled in place, never
     * replaced.
     */
    private List<Map<String, String>> data = new ArrayList<>();
    private RecyclerView rv_comment;
    private Button bt_comment;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.layout_comment, null);
        EventBus.getDefault().register(this);
        // initView must run first, because initData notifies the adapter that initView creates.
        initView();
        initData();
        return mView;
    }

    private void initData() {
        // Emptying and notifying before the request removes the old rows at once, so a reload
        // never shows stale rows beside new ones.
        data.clear();
        adapter.notifyDataSetChanged();
        // For a host id of 12 the request goes to the comment endpoint followed by /gid/12.
        String url = GETCOMMENT+"/gid/" + ((GameinfoActivity) getActivity()).id;
        Log.e("url",""+url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The callback can arrive after the fragment is detached. With no activity there
                // is nothing to toast on or cast, so the result is dropped.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getActivity() == null) return;
                try {
                    // The body must be a JSON array of row arrays, and each row is read by
                    // position.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONArray ar = array.getJSONArray(i);
                        Map<String, String> map = new HashMap<>();
                        // Columns 0–3, 5, 7 and 8 are copied under the keys below; columns 4 and 6
                        // are not read.
                        map.put(INFOID, ar.getString(0));
                        map.put(INFOMATION,ar.getString(1));
                        map.put(INFOTIME,ar.getString(2));
                        map.put(COUNT,ar.getString(3));
                        map.put(CHILDS,ar.getString(5));
                        map.put(USER,ar.getString(7));
                        map.put(UIMG,ar.getString(8));
                        map.put(GAMEID,((GameinfoActivity)getActivity()).id);
                        data.add(map);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    private void initView() {
        rv_comment = (RecyclerView) mView.findViewById(R.id.rv_comment);
        bt_comment = (Button) mView.findViewById(R.id.bt_comment);
        adapter = new GameCommentAdapter(data,getActivity());
        rv_comment.setAdapter(adapter);
        rv_comment.setLayoutManager(new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL));
        rv_comment.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        bt_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is read on every tap from the "user" preferences, and a missing
                // flag counts as logged out.
                boolean isLogin = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("islogin", false);
                if (!isLogin) {
                    // When not logged in, the login dialog is shown and the editor is not opened.
                    new LoginAlertDialog(getActivity());
                    return;
                }
                Intent it = new Intent(getActivity(), SuggestionActivity.class);
                it.putExtra("type", "0");
                it.putExtra("gameId", ((GameinfoActivity) getActivity()).id);
                getActivity().startActivity(it);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(Pinlun p){
        initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the subscription made in onCreateView.
        EventBus.getDefault().unregister(this);
    }
}
