/*
 * Shows the signed-in user's message list with swipe-to-delete rows and a clear-all action, backed
 * by GET requests to the message service. onCreate registers with EventBus. Then initData reads
 * the user id and builds the adapter, initView wires up the swipe list, and getMessages fetches
 * and parses the list. Every path that changes the list goes through showNoteList, which switches
 * between the list and the empty view and hands non-empty lists to the adapter. onDestroy nulls
 * mNotes and the views, and the network callbacks and showEmptyView check those fields, so answers
 * that arrive after the screen closes do nothing.
 */
package activities;

import adapters.NotificationListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import beans.MessageBean;

import com.syvovan.hehewan_app.R;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;

import utils.DisplayUtil;
import utils.swipingmenu.SwipeMenu;
import utils.swipingmenu.SwipeMenuCreator;
import utils.swipingmenu.SwipeMenuItem;
import utils.swipingmenu.SwipeMenuListView;

public class NotificationListActivity extends Activity{

	/**
	 * Shown in place of the list whenever there are no messages; null after onDestroy.
	 */
	private View empty_view;
	 private SharedPreferences sp;
	private SwipeMenuListView lv_notes;
	private NotificationListAdapter mAdapter;

	/**
	 * Current messages, shared by the fetch, the delete callbacks and the swipe handler; swipe
	 * positions index into it, so it must match what the adapter holds.
	 */
	private List<MessageBean> mNotes;
	/**
	 * Adapter position of the first visible row, kept current by the scroll listener so a swiped
	 * position can be turned into a child index for closeMenu.
	 */
	private int firstitemid;
	private int userid;
	@Override
	protected void onDestroy() {
		// Nulling these lets the callbacks and showEmptyView detect that the screen is gone.
		empty_view = null;
		lv_notes = null;
		mAdapter = null;
		mNotes = null;
		// Pairs with the register call in onCreate; without it the bus would keep delivering to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		EventBus.getDefault().register(this);

		// initData runs before initView, so its getNotes call finds empty_view and lv_notes still
		// null and the visibility change is skipped; the real state is set once getMessages
		// answers.
		initData();
		initView();
		getMessages();
	}

	protected void initData(){
		sp = getSharedPreferences("user",Context.MODE_PRIVATE);
		// 0 is the fallback when no user id is stored, and every request below uses the same
		// fallback.
		userid = getSharedPreferences("user",Context.MODE_PRIVATE).getInt("userId",0);
		mAdapter = new NotificationListAdapter(this);		
		getNotes(userid);
	}

	protected void initView(){
		TextView tv_title = (TextView) findViewById(R.id.title);
		if (tv_title != null){
			tv_title.setText("消息中心");
		}

		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		if(tv_right != null)
			tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("清空");
		tv_right.setTextSize(14);
		empty_view = findViewById(R.id.empty_view);

		lv_notes = (SwipeMenuListView) findViewById(R.id.slv_cars);
		lv_notes.setAdapter(mAdapter);

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// Each row gets exactly one delete item, so its index is always 0 in the click
				// listener below.
				SwipeMenuItem deleteItem = new SwipeMenuItem(NotificationListActivity.this.getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF8, 0x4a, 0x49)));
				deleteItem.setWidth(DisplayUtil.dp2px(56));
				deleteItem.setIcon(R.mipmap.icon_del);
				menu.addMenuItem(deleteItem);
			}
		};
		lv_notes.setMenuCreator(creator);
		lv_notes.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// position is an adapter position and indexes mNotes directly.
					MessageBean message = mNotes.get(position);
					onDeleteNote(position, message);
					break;
				default:
					break;
				}
			}
		});
		lv_notes.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});

		lv_notes.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				firstitemid = firstVisibleItem; 
			}
		});

		lv_notes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			}
		});

		lv_notes.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press so no item click follows; the toast only
				// tells the user to swipe left to delete or edit.
				Toast.makeText(getApplicationContext(), "向左滑动可以选择删除，编辑", Toast.LENGTH_SHORT).show();
				return true;
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler.
	 */
	public void onBack(View v) {
		onBackPressed();
	}

	private void onDeleteNote(final int position, final MessageBean note) {
		// Same endpoint as clear-all, narrowed to one message by the msgid segment.
		String url = "http://m.playhub.example/Android/emptyMessage/uid/" + sp.getInt("userId", 0) + "/msgid/" + note.id;
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "网络出错，请重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				if (mNotes == null) {//页面已关闭
					return;
				}
				// Removed by object rather than by position, since the list may have shifted while
				// the request was in flight.
				mNotes.remove(note);
				// If that was the last message, showNoteList hides the list instead of updating
				// the adapter.
				showNoteList(mNotes);
			}
		});

		// Runs right after the request is sent, not when it answers. Example: swiping adapter
		// position 12 while position 10 is first visible closes child 2.
		lv_notes.closeMenu(position - firstitemid);
	}

	private void onDeleteAll(List<MessageBean> notes) {
		String url = "http://m.playhub.example/Android/emptyMessage/uid/" + sp.getInt("userId", 0);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "网络出错，请重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				// Clear-all can be pressed before the fetch has created mNotes.
				if (mNotes != null) {//消息未加载时为空
					mNotes.clear();
				}
				showEmptyView();
			}
		});


	}

	public void showEmptyView() {
		// Both views are null before initView and after onDestroy, so the call does nothing then.
		if (empty_view != null && lv_notes != null) {
			empty_view.setVisibility(View.VISIBLE);
			lv_notes.setVisibility(View.GONE);
		}
	}

	/**
	 * Handler for the right-hand title text, which initView labels as clearing all messages.
	 */
	public void onTVRight(View v){
		onDeleteAll(mNotes);		
	}

	/**
	 * 显示初始(空)列表
	 * @param userid
	 */
	private void getNotes(long userid) {
		showNoteList(null);
	}

	private void showNoteList(List<MessageBean> notes) {
		// An empty list never reaches the adapter; the list view is hidden instead, so the adapter
		// may still hold earlier rows while invisible.
		if (notes == null || notes.size() == 0) {
			showEmptyView();
		} else {
			if (empty_view != null && lv_notes != null) {
				empty_view.setVisibility(View.GONE);
				lv_notes.setVisibility(View.VISIBLE);
			}

			// The passed list becomes the shared list, so later removals act on the same object
			// the adapter received.
			mNotes = notes;
			if (mAdapter != null) {
				mAdapter.setData(notes);
			}
		}
	}

	/**
	 * 列表拉取事件
	 * @param messages
	 */
	@Subscribe
	public void onEventMainThread(List<MessageBean> messages){
		// Lists posted on the bus take the same path as fetched ones and replace mNotes.
		showNoteList(messages);
	}

	//获取消息列表信息
	private void getMessages(){
		String url = "http://m.playhub.example/Android/getMessage/uid/" + sp.getInt("userId", 0);
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				Toast.makeText(getApplicationContext(), "网络出错，请重试", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onResponse(String response, int id) {
				try {
					// The body must be a JSON array whose elements are arrays of the form [id,
					// title, content, timestamp, isread].
					JSONArray msgs = new JSONArray(response);
					if(mNotes == null)
					{
						mNotes = new ArrayList<>();
					}
					// Reuses and empties the existing list so an adapter already holding it sees
					// the new contents.
					mNotes.clear();
					int num = 0;
					if(msgs != null){
						num = msgs.length();
					}
					int count = 0;
					for (int i=0; i<num; i++) {
						// Each element is read as a string and parsed again, so both a nested
						// array and a string holding one are accepted.
						JSONArray msg = new JSONArray(msgs.getString(i));
						MessageBean m = new MessageBean();
						m.id = msg.getInt(0);
						m.title = msg.getString(1);
						m.content = msg.getString(2);
						m.timestamp = msg.getLong(3);
						m.isread = msg.getInt(4);
						if(1 == msg.getInt(4)){
							count++;
						}
						mNotes.add(m);
					}
					showNoteList(mNotes);
				} catch (JSONException e) {
					e.printStackTrace();
					// mNotes was cleared above, so on a parse error only the messages read before
					// the failure are shown.
					showNoteList(mNotes);
				}
			}
		});
	}
}
