/*
 * Button that, once started, disables itself and shows the remaining seconds with textafter each
 * second, then restores textbefore and calls OnTimeOver. A Timer thread only posts messages; the
 * Handler updates time and text. onDestroy saves remaining time and timestamp in
 * MyApplication.TimeMap so onCreate can resume.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.syvovan.hehewan_app.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button implements View.OnClickListener{
	//倒计时长
	private long lenght=60*1000;
	private String textafter="秒后重新获取~";
	private String textbefore="获取手机验证码~";
	private OnClickListener mOnclickListener;
	private final String TIME="time";
	private final String CTIME="ctime";

	public TimeButton(Context context) {

		super(context);

		//将按钮的点击事件改为内部的点击事件
		setOnClickListener(this);

	}

	public TimeButton(Context context, AttributeSet attrs) {

		super(context,attrs);
		//将按钮的点击事件改为内部的点击事件
		setOnClickListener(this);

	}
	private boolean tag=false;

	public void StartTimeing(boolean bool){
		tag=bool;
		if(tag){
			initTimer();
			setText(time/1000+textafter);
			setEnabled(false);
			t.schedule(tt,0,1000);	
		}
	}
	Map<String, Long> map=new HashMap<String,Long>();
	private long time;
	private TimerTask tt;
	private Timer t;

	private void initTimer(){
		time=lenght;
		t=new Timer();

		tt=new TimerTask(){

			@Override
			public void run() {
				han.sendEmptyMessage(1);
			}
		};

	}

	private void clearTimer(){

		if(tt!=null){

			tt.cancel();
			tt=null;

		}

		if(t!=null){

			t.cancel();

		}

		t=null;

	}


	@SuppressLint("HandlerLeak")
	Handler han=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// With 60000 ms, ticks show 60 down to 0; the tick showing 0 drops time to -1000 and
			// ends the countdown.
			setText(time/1000+textafter);
			time-=1000;
			if(time<0){
				TimeButton.this.setEnabled(true);
				TimeButton.this.setText(textbefore);
				clearTimer();
				// mTimeover is set only in onCreate; without it the countdown just ends.
				if(mTimeover!=null){
					mTimeover.onTimeOver();
				}
			}
		}
	};


	@Override

	public void setOnClickListener(OnClickListener l) {

		// The constructors pass this, making the button its own real listener; any other listener
		// is kept and called from onClick.
		if(l instanceof TimeButton){

			super.setOnClickListener(l);

		}else{

			this.mOnclickListener=l;

		}

	}

	@Override

	public void onClick(View view) {

		if(mOnclickListener!=null){

			mOnclickListener.onClick(view);

		}

	}
	// 保存剩余时间与当前时刻，以便重新创建后继续倒计时
	public void onDestroy(){

		if(MyApplication.TimeMap==null)
			MyApplication.TimeMap=new HashMap<String, Long>();

		// A button that never started saves 0, which onCreate then discards.
		MyApplication.TimeMap.put(TIME, time);
		MyApplication.TimeMap.put(CTIME,System.currentTimeMillis());
		clearTimer();
		Log.e("yung","onDestroy");

	}

	public void onCreate(Bundle bundle,OnTimeOver listener){

		Log.e("yung",""+MyApplication.TimeMap);
		mTimeover = listener;
		
		if(MyApplication.TimeMap==null||MyApplication.TimeMap.size()<=0)
			return;
		// Elapsed time minus remaining time: 40000 ms remaining and recreation 15000 ms later give
		// -25000, so the countdown resumes at 25 seconds.
		long time=System.currentTimeMillis()-MyApplication.TimeMap.get(CTIME)-MyApplication.TimeMap.get(TIME);

		MyApplication.TimeMap.clear();

		if(time>0)return;
		initTimer();

		this.time=Math.abs(time);
		t.schedule(tt,0,1000);
		setText(this.time/1000+textafter);
		setEnabled(false);
	}


	public interface OnTimeOver{
		void onTimeOver();
	}

	private OnTimeOver mTimeover;

	public TimeButton setTextAfter(String text1){
		this.textafter = text1;
		return this;
	}

	public TimeButton setTextBefore(String text0){
		this.textbefore = text0;
		this.setText(textbefore);
		return this;
	}

	public TimeButton setLenght(long lenght){
		this.lenght = lenght;
		return this;
	}

}
