package utils;

import android.content.Context;

/**
 * RecyclerView 分割线，使用主题的 listDivider；orientation 1 为竖直列表，0 为水平列表。
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
