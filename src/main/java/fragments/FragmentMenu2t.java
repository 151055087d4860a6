/*
 * Hosts two game-list pages in a ViewPager, each a Menu2ContentFragment whose gameType argument is
 * "already" or "soon", and keeps two radio buttons in step with the current page. Swiping checks
 * the matching button, and checking a button moves the pager; both paths call changeColor so only
 * the selected button's text is white. The refresh button asks each child fragment to reload, and
 * the back button hands control to MainActivity's tomain.
 */
package fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syvovan.hehewan_app.MainActivity;
import com.syvovan.hehewan_app.R;

public class FragmentMenu2t extends Fragment implements CompoundButton.OnCheckedChangeListener {
    private ViewPager vp;
    private RadioButton rb_m1, rb_m2;
    private View mView;
    private ImageView iv_back, iv_refresh;

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_menu2, null);
        initView();
        return mView;
    }

    private void initView() {
        vp = (ViewPager) mView.findViewById(R.id.vp_content);
        rb_m1 = (RadioButton) mView.findViewById(R.id.rb_menu1);
        rb_m2 = (RadioButton) mView.findViewById(R.id.rb_menu2);
        iv_back = (ImageView) mView.findViewById(R.id.iv_exit);
        iv_refresh = (ImageView) mView.findViewById(R.id.iv_share);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).tomain();
            }
        });
        iv_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each fragment in the child manager is cast to Menu2ContentFragment; in this
                // class only the pager adds fragments there. The toast shows right after the
                // calls, not when their data arrives.
                for (Fragment f : getChildFragmentManager().getFragments()) {
                    ((Menu2ContentFragment) f).getData();
                }
                Toast.makeText(getActivity(),"刷新完成",Toast.LENGTH_SHORT).show();
            }
        });
        // Checked before the listeners are attached at the end of initView, so this neither moves
        // the pager nor calls changeColor.
        rb_m1.setChecked(true);
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                if (position == 0) {
                    fragment = new Menu2ContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("gameType", "already");
                    fragment.setArguments(bundle);
                } else {
                    fragment = new Menu2ContentFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("gameType", "soon");
                    fragment.setArguments(bundle);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Checking a button here also fires onCheckedChanged, which calls setCurrentItem
                // for the page already shown and changeColor again, leaving the same state.
                if (position == 1) {
                    rb_m2.setChecked(true);
                    rb_m1.setChecked(false);
                    changeColor(rb_m2);
                }
                if (position == 0) {
                    rb_m1.setChecked(true);
                    rb_m2.setChecked(false);
                    changeColor(rb_m1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        rb_m1.setOnCheckedChangeListener(this);
        rb_m2.setOnCheckedChangeListener(this);

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // An unchecking call, such as setChecked(false) in onPageSelected, arrives with isChecked
        // false and is ignored.
        if (rb_m1 == buttonView && isChecked) {
            vp.setCurrentItem(0);
            changeColor(rb_m1);
        }
        if (rb_m2 == buttonView && isChecked) {
            vp.setCurrentItem(1);
            changeColor(rb_m2);
        }
    }

    private void changeColor(RadioButton radiobutton) {
        // Both are reset first so the previously selected button loses its white text.
        rb_m1.setTextColor(Color.BLACK);
        rb_m2.setTextColor(Color.BLACK);
        radiobutton.setTextColor(Color.WHITE);
    }

}
