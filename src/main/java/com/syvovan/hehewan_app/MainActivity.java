package com.syvovan.hehewan_app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import fragments.FragmentMenu1;
import fragments.FragmentMenu2;
import fragments.FragmentMenu2t;
import fragments.FragmentMenu3;
import fragments.FragmentMenu4;

public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {

    private final int[] tabs = {R.id.rb_menu1, R.id.rb_menu2, R.id.rb_menu2t, R.id.rb_menu3, R.id.rb_menu4};
    private final Class<?>[] classes = {FragmentMenu1.class, FragmentMenu2.class, FragmentMenu2t.class, FragmentMenu3.class, FragmentMenu4.class};
    private final Fragment[] fragments = new Fragment[tabs.length];
    private Fragment current;
    private RadioGroup rg_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rg_menu = (RadioGroup) findViewById(R.id.rg_menu);
        rg_menu.setOnCheckedChangeListener(this);
        rg_menu.check(R.id.rb_menu1);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == checkedId) {
                show(i);
            }
        }
    }

    private void show(int i) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (fragments[i] == null) {
            fragments[i] = Fragment.instantiate(this, classes[i].getName());
            ft.add(R.id.fl_content, fragments[i]);
        }
        if (current != null) {
            ft.hide(current);
        }
        ft.show(fragments[i]).commit();
        current = fragments[i];
    }

    /** 回到首页 */
    public void tomain() {
        rg_menu.check(R.id.rb_menu1);
    }
}
