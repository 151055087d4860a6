/*
 * Fills a game's detail tab with three screenshots, description text and a list of packages, all
 * from the same gameDetail request used elsewhere for the game. The response is parsed twice: Gson
 * maps it to an InfoBean for the images, the text and the card count, and org.json then reads the
 * "cards" rows positionally into maps that back the list adapter. Tapping a row constructs a
 * PackageDialog with that row's map.
 */
package fragments;

import activities.GameinfoActivity;

import adapters.PackgeListAdapter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import beans.InfoBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import org.json.JSONObject;

import utils.DividerItemDecoration;
import utils.PackageDialog;

public class Fragment_gameDetails extends Fragment {

    private PackgeListAdapter adapter;

    private TextView tv_content;
    private ImageView iv_pic1;
    private ImageView iv_pic2;
    private ImageView iv_pic3;
    private View mView;
    private RecyclerView rv_lsit;
    /**
     * The adapter holds this list, so it is cleared and refilled in place rather than reassigned.
     */
    private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the root of the layout are
        // not resolved against the container.
        mView = inflater.inflate(R.layout.gamedetails, null);
        initView();
        initData();
        return mView;
    }

    private void initView() {
        iv_pic1 = (ImageView) mView.findViewById(R.id.iv_pic1);
        iv_pic2 = (ImageView) mView.findViewById(R.id.iv_pic2);
        iv_pic3 = (ImageView) mView.findViewById(R.id.iv_pic3);
        tv_content = (TextView) mView.findViewById(R.id.tv_content);
        adapter = new PackgeListAdapter(data, getActivity());
        rv_lsit = (RecyclerView) mView.findViewById(R.id.rv_content);
        rv_lsit.setAdapter(adapter);
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        // Draws a divider between the vertically stacked package rows.
        rv_lsit.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rv_lsit.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The position i indexes data directly, matching the rows because the adapter
                // wraps this same list.
                new PackageDialog(getActivity(),data.get(i));
            }
        });
    }

    private void initData() {
        // The hosting activity must be a GameinfoActivity, or this cast fails. The user id falls
        // back to 0 when none is stored.
        String url = "http://m.gameportal.example/Android/gameDetail/gid/" + ((GameinfoActivity) getActivity()).id + "/uid/" + getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getInt("userId", 0);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The callback can arrive after the fragment has detached, when
                        // getActivity returns null and no toast can be shown.
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // serializeNulls only changes Gson's output when serializing, so it has no
                        // effect on this fromJson call.
                        Gson gson = new GsonBuilder().serializeNulls().create();
                        InfoBean infoBean = gson.fromJson(response, InfoBean.class);
                        ImageLoader.getInstance().displayImage(infoBean.img1, iv_pic1);
                        ImageLoader.getInstance().displayImage(infoBean.img2, iv_pic2);
                        ImageLoader.getInstance().displayImage(infoBean.img3, iv_pic3);
                        tv_content.setText(infoBean.content);
                        // When the response has no cards, the list is left as it was rather than
                        // emptied.
                        if (infoBean.cards.size() != 0) {
                            // Stale rows are cleared and the adapter is notified before parsing,
                            // so the old rows disappear even if parsing later throws.
                            data.clear();
                            adapter.notifyDataSetChanged();
                            try {
                                JSONObject jb = new JSONObject(response);
                                JSONArray array = jb.getJSONArray("cards");
                                for (int i = 0; i < array.length(); i++) {
                                    // Card rows are positional: 0 cardId, 1 gameId, 2 cardName, 3
                                    // gameIntroduce, 4 gameName, 6 gameImage and 7 progress. Index
                                    // 5 is not read.
                                    JSONArray jr = array.getJSONArray(i);
                                    Map<String, String> data1 = new HashMap<String, String>();
                                    data1.put("cardId", jr.getString(0));
                                    data1.put("gameId", jr.getString(1));
                                    data1.put("cardName", jr.getString(2));
                                    data1.put("gameIntroduce", jr.getString(3));
                                    data1.put("gameName", jr.getString(4));
                                    data1.put("gameImage", jr.getString(6));
                                    data1.put("progress", jr.getString(7));
                                    data.add(data1);
                                }
                                // The adapter is notified once, after every row has been added.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });


    }


}
