package views;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Makes the ImageViews a CycleViewPager shows.
 */
public class ViewFactory {

    /**
     * An ImageView stretched over its page, showing url.
     */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageLoader.getInstance().displayImage(url, imageView);
        return imageView;
    }

    /**
     * Like getImageView, but the image is cropped to fill the page instead of stretched.
     */
    public static ImageView getImageView1(Context context, String url) {
        ImageView imageView = getImageView(context, url);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}
