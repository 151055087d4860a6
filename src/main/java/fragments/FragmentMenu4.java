/*
 * Builds the account tab: it reads the login state from the "user" shared preferences to fill the
 * header (avatar, name and logout button), and it routes taps on each row either to another screen
 * or to an in-place action such as clearing the image cache. When the user is logged in,
 * getMessages fetches that user's messages over HTTP, refills mMessages, updates the unread badge
 * and posts the list on EventBus. Tapping the message row sets every message's isread to 0, opens
 * the notification list, hides the badge and posts the same list again. The fragment registers
 * with EventBus when its view is created and unregisters in onDestroy. It receives UserBean events
 * to refresh the header, while logout clears the preferences and revokes three social-platform
 * authorizations.
 */
package fragments;

import activities.AboutusActivity;
import activities.EditUserInfoActivity;
import activities.GameListActivity;
import activities.NotificationListActivity;
import activities.SuggestionActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import beans.MessageBean;
import beans.UserBean;

import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.LoginAlertDialog;

public class FragmentMenu4 extends Fragment implements View.OnClickListener {
    private View mView;
    private LinearLayout lin_nickname, lin_aboutus, lin_mycollection, lin_clean, lin_suggestion;
    private ImageView iv_usericon;
    private Button bt_outlog;
    private TextView tv_username;
    private SharedPreferences sp;

    private RelativeLayout rl_msg;
    private RelativeLayout rl_msg_count;
    private TextView tv_msg_count;
    /**
     * Last parsed message list. It is created only while null and then reused, so getMessages, the
     * message-row click and every EventBus subscriber all see one shared list instance.
     */
    private List<MessageBean> mMessages;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null root means the layout_* attributes on the root of fragment_menu4
        // are not resolved against the container.
        mView = inflater.inflate(R.layout.fragment_menu4, null);
        lin_nickname = (LinearLayout) mView.findViewById(R.id.lin_nickname);
        lin_aboutus = (LinearLayout) mView.findViewById(R.id.lin_aboutus);
        lin_mycollection = (LinearLayout) mView.findViewById(R.id.lin_mycollection);
        lin_clean = (LinearLayout) mView.findViewById(R.id.lin_clean);
        lin_suggestion = (LinearLayout) mView.findViewById(R.id.lin_sugguest);
        iv_usericon = (ImageView) mView.findViewById(R.id.iv_usericon);
        tv_username = (TextView) mView.findViewById(R.id.tv_username);
        bt_outlog = (Button) mView.findViewById(R.id.bt_outlog);
        // This preferences file supplies islogin, userImage, userName and userId here, and the
        // logout handler later wipes it entirely.
        sp = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        lin_nickname.setOnClickListener(this);
        lin_aboutus.setOnClickListener(this);
        lin_mycollection.setOnClickListener(this);
        lin_clean.setOnClickListener(this);
        lin_suggestion.setOnClickListener(this);
        bt_outlog.setOnClickListener(this);

        // When logged out, only the logout button is hidden; the avatar and name keep whatever the
        // layout defines.
        if (sp.getBoolean("islogin", false)) {
            bt_outlog.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(sp.getString("userImage", ""), iv_usericon);
            tv_username.setText(sp.getString("userName", ""));
        } else {
            bt_outlog.setVisibility(View.GONE);
        }

        rl_msg = (RelativeLayout) mView.findViewById(R.id.rl_msg);
        rl_msg.setOnClickListener(onMsgClick);
        rl_msg_count = (RelativeLayout) mView.findViewById(R.id.rl_msg_count);
        tv_msg_count = (TextView) mView.findViewById(R.id.tv_msg_count);

        EventBus.getDefault().register(this);

        // The null check keeps an existing list if the view is rebuilt, so references already
        // posted on EventBus still point at the list being updated.
        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
        // Messages are fetched only when logged in, because the request URL is built from the
        // stored userId, which falls back to 0 when absent.
        if (sp.getBoolean("islogin", false)) {
            getMessages();
        }

        return mView;
    }

    /**
     * When logged out, a tap only constructs a LoginAlertDialog. When logged in, it marks every
     * cached message with isread 0 (the value the badge does not count) before posting, so
     * subscribers receive the list already marked as read.
     */
    private View.OnClickListener onMsgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Login state is re-read from preferences on each tap rather than taken from the sp
            // field.
            if (!getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getBoolean("islogin", false)) {
                new LoginAlertDialog(getActivity());
            } else {

                if (mMessages != null) {

                    for (MessageBean m : mMessages) {
                        m.isread = 0;
                    }
                }

                Intent intent = new Intent(getActivity(), NotificationListActivity.class);
                getActivity().startActivity(intent);
                // The badge is hidden immediately and is not shown again until getMessages runs
                // and counts at least one message with isread 1.
                rl_msg_count.setVisibility(View.GONE);

                EventBus.getDefault().post(mMessages);
            }
        }
    };

    /**
     * Expects a JSON array in which each element, read as a string, parses as an array of five
     * positional fields: id, title, content, timestamp and isread.
     */
    private void getMessages() {
        String url = "http://m.gameportal.example/Android/getMessage/uid/" + sp.getInt("userId", 0);
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed request is only logged; the cached list and the badge keep
                        // their previous state.
                        Log.d(e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONArray msgs = new JSONArray(response);
                            // Clearing first means a repeated fetch replaces the list instead of
                            // appending to it. If parsing throws partway, the list keeps the
                            // entries parsed so far, and no badge update or post happens.
                            mMessages.clear();
                            int num = (msgs == null ? 0 : msgs.length());
                            int count = 0;
                            for (int i = 0; i < num; ++i) {
                                JSONArray msg = new JSONArray(msgs.getString(i));
                                MessageBean m = new MessageBean();
                                m.id = msg.getInt(0);
                                m.title = msg.getString(1);
                                m.content = msg.getString(2);
                                m.timestamp = msg.getLong(3);
                                m.isread = msg.getInt(4);

                                // Only messages whose fifth field equals 1 count toward the badge.
                                if (1 == msg.getInt(4))
                                    ++count;
                                mMessages.add(m);
                            }

                            if (count == 0) {
                                rl_msg_count.setVisibility(View.GONE);
                            } else {
                                rl_msg_count.setVisibility(View.VISIBLE);
                                // The badge text is capped: for example, 5 such messages show "5",
                                // while 120 show "99+".
                                tv_msg_count.setText(count > 99 ? "99+" : ("" + count));
                            }

                            // The list is posted after the badge update, once it has been fully
                            // rebuilt.
                            EventBus.getDefault().post(mMessages);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Each branch compares view identity with one row. The rows are distinct views, so at most one
     * branch runs per tap.
     */
    @Override
    public void onClick(View v) {
        if (lin_aboutus == v) {
            Intent it = new Intent(getActivity(), AboutusActivity.class);
            getActivity().startActivity(it);
        }
        if (lin_nickname == v) {
            if (!sp.getBoolean("islogin", false)) {
                new LoginAlertDialog(getActivity());
            } else {
                Intent it = new Intent(getActivity(), EditUserInfoActivity.class);
                getActivity().startActivity(it);
            }
        }
        if (lin_mycollection == v) {
            Intent it = new Intent(getActivity(), GameListActivity.class);
            // Passes a fixed label as the "gameType" extra to GameListActivity.
            it.putExtra("gameType", "我的收藏");
            getActivity().startActivity(it);
        }
        if (lin_clean == v) {
            // Sums the sizes of the top-level files in the disk-cache directory before clearing
            // it. For example, files of 512, 1024 and 2048 bytes total 3584 bytes, which the toast
            // shows as "3.5" KB.
            long size = 0;
            File[] files = ImageLoader.getInstance().getDiskCache().getDirectory().listFiles();
            // listFiles returns null when the directory is missing or unreadable; in that case the
            // size stays 0.
            for (int i = 0; files != null && i < files.length; i++) {
                size += files[i].length();
            }
            // The memory cache is cleared as well, but only the disk size is reported.
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            Toast.makeText(getActivity(), "清理了" + String.format("%.1f", size / 1024f) + "KB缓存文件", Toast.LENGTH_SHORT).show();
        }

        if (lin_suggestion == v) {
            Intent it = new Intent(getActivity(), SuggestionActivity.class);
            getActivity().startActivity(it);
        }

        if (bt_outlog == v) {
            // The button labelled as confirm is attached as the negative button and performs the
            // logout; the positive button only dismisses the dialog.
            new AlertDialog.Builder(getActivity())
                    .setTitle("提示")
                    .setMessage("退出当前账号？")
                    .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Wipes the entire "user" preferences file, including islogin and
                            // userId, so every later check in this fragment treats the user as
                            // logged out. commit writes synchronously.
                            sp.edit().clear().commit();
                            dialog.dismiss();
                            ((MainActivity) getActivity()).tomain();
                            // Resets the header to the bundled default icon and a placeholder
                            // name.
                            iv_usericon.setImageDrawable(getResources().getDrawable(R.mipmap.gameicon));
                            tv_username.setText("用户名");
                            bt_outlog.setVisibility(View.GONE);
                            // Revokes authorization on three platforms independently. Each
                            // listener reacts only to completion, and errors and cancellations are
                            // ignored.
                            UMShareAPI mShareAPI = UMShareAPI.get(getActivity());


                            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.SINA, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                                    // Only the SINA completion posts the "LOGOUT_SUCCEED" event;
                                    // the QQ and WEIXIN completions only show a toast.
                                    EventBus.getDefault().post("LOGOUT_SUCCEED");
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.QQ, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                            mShareAPI.deleteOauth(getActivity(), SHARE_MEDIA.WEIXIN, new UMAuthListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                @Override
                                public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                                    Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media, int i) {

                                }
                            });
                        }
                    })
                    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();

        }
    }

    /**
     * Receives a UserBean posted on EventBus and refreshes the header from its avatar and
     * nickname. The logout button is shown only if preferences still say the user is logged in.
     */
    @Subscribe
    public void onEventMainThread(UserBean userBean) {
        ImageLoader.getInstance().displayImage(userBean.avatar, iv_usericon);
        tv_username.setText(userBean.nickname);
        if (sp.getBoolean("islogin", false)) {
            bt_outlog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching this fragment after it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
