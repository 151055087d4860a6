/*
 * Lists game servers of one kind, chosen by the GAMETYPE argument, in a single-column
 * RecyclerView. onCreateView reads the argument and inflates the layout. It then calls initView,
 * which attaches the adapter to the data list and starts the fetch. getData downloads one response
 * holding both the "already" and "soon" arrays. It copies only the array matching the type into
 * data, formatting each row's millisecond time with getTime.
 */
package fragments;

import adapters.GameListAdapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DividerItemDecoration;

import static utils.Contants.*;

public class Menu2ContentFragment extends Fragment {
    private View mView;
    private List<Map<String, String>> data = new ArrayList<>();
    private RecyclerView rv_lsit;
    private GameListAdapter adapter;
    /**
     * Expected to be "already" or "soon"; any other value leaves the list empty after each load.
     */
    private String Type;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment must be created with arguments carrying GAMETYPE.
        Type = getArguments().getString(GAMETYPE);
        mView = inflater.inflate(R.layout.menu2list, null);
        initView();
        return mView;
    }

    private void initView() {
        adapter = new GameListAdapter(data, getActivity());
        rv_lsit = (RecyclerView) mView.findViewById(R.id.rv_content);
        rv_lsit.setAdapter(adapter);
        rv_lsit.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        rv_lsit.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // The fetch starts only after the adapter is attached, so the callback's notify reaches a
        // live adapter.
        getData();
    }


    void getData() {

        String url = GETSERVERLIST;
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "网络出错", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    // Both arrays are read before data is cleared. A response missing either key
                    // throws here and leaves the previous rows untouched.
                    JSONObject job = new JSONObject(response);
                    JSONArray already = job.getJSONArray("already");
                    JSONArray soon = job.getJSONArray("soon");
                    data.clear();
                    // Rows are read by position: 0 GAMEID, 1 GAMENAME, 2 SERVICENAME, 3 time in
                    // milliseconds as a string, 4 GAMEIAMGE and 5 BIAOQIAN. The time is stored
                    // already formatted, under INTRODUCE.
                    if (Type.equals("already")) {
                        for (int i = 0; i < already.length(); i++) {
                            JSONArray array = already.getJSONArray(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(GAMEID, array.getString(0));
                            map.put(GAMENAME, array.getString(1));
                            map.put(SERVICENAME, array.getString(2));
                            Long time = Long.valueOf(array.getString(3));
                            String optime = getTime(time);
                            map.put(INTRODUCE, optime);
                            map.put(GAMEIAMGE, array.getString(4));
                            map.put(BIAOQIAN, array.getString(5));
                            data.add(map);
                        }
                    }
                    if (Type.equals("soon")) {
                        for (int i = 0; i < soon.length(); i++) {
                            JSONArray array = soon.getJSONArray(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put(GAMEID, array.getString(0));
                            map.put(GAMENAME, array.getString(1));
                            map.put(SERVICENAME, array.getString(2));
                            Long time = Long.valueOf(array.getString(3));
                            String optime = getTime(time);
                            map.put(INTRODUCE, optime);
                            map.put(GAMEIAMGE, array.getString(4));
                            map.put(BIAOQIAN, array.getString(5));
                            // Only "soon" rows get the NOTOPEN key, holding its own name as the
                            // value, so rows can be told apart by whether the key is present.
                            map.put(NOTOPEN,NOTOPEN);
                            data.add(map);
                        }
                    }
                    // Reached only if every row parsed. A failure partway through leaves a partly
                    // filled list with no notify.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Formats millis in the default time zone with Chinese locale names: two-digit month, then
     * two-digit day, then the full weekday name, then 24-hour time and a trailing space. Month 3
     * prints as "03", and 14:05:09 prints via %tT as "14:05:09".
     */
    private String getTime(Long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // A new Formatter is used per call, because format appends to the formatter's own buffer.
        Formatter ft = new Formatter(Locale.CHINA);
        return ft.format("%1$tm月%1$td日 %1$tA，%1$tT ", cal).toString();
    }

}
