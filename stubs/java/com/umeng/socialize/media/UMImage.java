// Stand-in for a UMeng share image made from a drawable resource; nothing is shared here, so it is not kept.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}
