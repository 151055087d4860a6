package views;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Image carousel. When cycling, the views list holds a copy of the last image first and a copy of
 * the first image last, while the ADInfo list holds only the real images; landing on a copy jumps
 * to the real image it copies. With wheel on it turns a page every time ms.
 */
public class CycleViewPager extends Fragment {
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;//指示点
    private List<ImageView> imageViews;
    private List<ADInfo> infos;
    private ImageCycleViewListener listener;
    private boolean isCycle;//是否循环
    private boolean isWheel;//是否自动轮播
    private boolean isDragging;
    private int time = 5000;//轮播间隔(毫秒)
    private int currentPosition;
    private final Handler handler = new Handler();

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isWheel) {
                return;
            }
            if (viewPager != null && infos != null && infos.size() > 1 && !isDragging) {
                jumpFromCopy();
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
            }
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        root.addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(getActivity());
        int pad = dp(6);
        indicatorLayout.setPadding(pad, pad, pad, pad);
        root.addView(indicatorLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showIndicator(realIndex(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                isDragging = state == ViewPager.SCROLL_STATE_DRAGGING;
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    jumpFromCopy();
                }
            }
        });
        if (imageViews != null) {
            showData();
        }
        return root;
    }

    public void setCycle(boolean cycle) {
        this.isCycle = cycle;
    }

    public void setData(List<ImageView> views, List<ADInfo> list, ImageCycleViewListener listener) {
        this.imageViews = views;
        this.infos = list;
        this.listener = listener;
        if (viewPager != null) {
            showData();
        }
    }

    public void setWheel(boolean wheel) {
        this.isWheel = wheel;
        startWheel();
    }

    public void setTime(int time) {
        this.time = time;
        startWheel();
    }

    private void startWheel() {
        handler.removeCallbacks(runnable);
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    private void showData() {
        for (int i = 0; i < imageViews.size(); i++) {
            final int index = realIndex(i);
            imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImageClick(infos.get(index), index, v);
                    }
                }
            });
        }
        indicatorLayout.removeAllViews();
        for (int i = 0; i < infos.size(); i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicatorLayout.addView(dot, lp);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = imageViews.get(position);
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        currentPosition = isCycle && imageViews.size() > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        showIndicator(realIndex(currentPosition));
    }

    /**
     * The index in the ADInfo list of the image at pager position.
     */
    private int realIndex(int position) {
        if (!isCycle || infos == null || infos.isEmpty()) {
            return position;
        }
        return (position - 1 + infos.size()) % infos.size();
    }

    /**
     * On the copy at either end, jump (without animation) to the real image it copies.
     */
    private void jumpFromCopy() {
        if (!isCycle || imageViews == null || imageViews.size() < 3) {
            return;
        }
        if (currentPosition == 0) {
            viewPager.setCurrentItem(imageViews.size() - 2, false);
        } else if (currentPosition == imageViews.size() - 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    private void showIndicator(int index) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == index ? Color.WHITE : 0x80FFFFFF);
            indicatorLayout.getChildAt(i).setBackground(d);
        }
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 轮播图点击监听
     */
    public interface ImageCycleViewListener {
        void onImageClick(ADInfo info, int position, View imageView);
    }
}
