package utils;

import android.content.Context;

/**
 * RecyclerView 分割线，使用主题的 listDivider；orientation 为 VERTICAL（竖直列表）或 HORIZONTAL（水平列表）。
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
