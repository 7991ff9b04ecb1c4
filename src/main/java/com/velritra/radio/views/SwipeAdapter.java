/*
 * Feeds a ViewPager with one NetworkImageView per image URL, created when the pager asks for a
 * page and removed when the pager drops it. Each page's view also serves as its key object, and a
 * tap calls the listener with the next index so the owner can switch pages.
 */
package com.velritra.radio.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.velritra.radio.network.NetworkSingleton;

import java.util.List;

/**
 * Pages of a gallery: one image per URL, loaded through the shared image loader. Tapping a page
 * asks the listener to move to the next image (after the last, back to the first).
 */
public class SwipeAdapter extends PagerAdapter {

    public interface ItemChangeListener {
        void itemChanged(int position);
    }

    private final Context mContext;
    private final List<String> mImageUrls;
    private final ItemChangeListener mListener;

    public SwipeAdapter(Context context, List<String> imageUrls, ItemChangeListener listener) {
        mContext = context;
        mImageUrls = imageUrls;
        mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so instantiateItem never reads it.
        return mImageUrls == null ? 0 : mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so the identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new view for each page; the shared image loader serves URLs it has already loaded from
        // its memory cache.
        NetworkImageView imageView = new NetworkImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageUrl(mImageUrls.get(position),
                NetworkSingleton.getInstance(mContext).getImageLoader());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wraps with modulo: with three images, a tap on page 2 asks for (2 + 1) % 3 = 0.
                // The listener must not be null.
                mListener.itemChanged((position + 1) % getCount());
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }
}
