/*
 * Holds a header View field and a BaseQuickAdapter field; its constructor takes a context, an
 * adapter and a title.
 */
package utils;

import android.content.Context;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public class AddHeadViewForList {
    private View headView;
    private BaseQuickAdapter rv;
    public AddHeadViewForList(Context cxt, BaseQuickAdapter rv, String title) {
    }
}
