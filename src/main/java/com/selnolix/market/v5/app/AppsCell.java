/*
 * A focusable grid cell that shows one app's icon, title and a five-star rating. The constructor
 * inflates the layout and places each child at offsets taken from dimension resources. On focus,
 * onFocusChange shrinks and shifts the children so they fit inside the focus padding, and on blur
 * it puts them back at those offsets. refreshView stores the commodity, redraws the stars and
 * title, then asks setBackgroundImage for the icon. That icon comes from the commodity cache when
 * present, or else from a download whose callback sets the bitmap on the UI thread. mSetIconflag
 * records whether a cached bitmap is already shown, so later refreshes skip the load.
 */
package com.selnolix.market.v5.app;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.main.R;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.CellConfig;
import com.selnolix.market.v5.cell.CellPosition;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.ArrayList;
import java.util.List;

public class AppsCell extends BasicCell {
    /**
     * Last non-null resource given to refreshView; setBackgroundImage reads its icon URL and app
     * ID from here.
     */
    private CommodityRes mCommodity;
    ImageView mIcon = null;
    TextView mTitle = null;
    LinearLayout mStarsLayout = null;
    /**
     * True once a cached bitmap has been put on mIcon; refreshView skips icon loading while it is
     * true, and the default-icon path sets it back to false.
     */
    private boolean mSetIconflag = false;

    public AppsCell(Context context, CellPosition position, OnKeyDirectionListener listener, BasicCellLayout parent, CellConfig config) {
        super(context, position, listener, parent, config);

        initChild();
    }

    private void initChild() {
        // Inflating with a null parent means the XML root's layout_* attributes are not applied;
        // the root is attached with addView right after.
        mRoot = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.appcell, null);
        addView(mRoot);
        mIcon = (ImageView) mRoot.findViewById(R.id.icon);
        mTitle = (TextView) mRoot.findViewById(R.id.title);
        // set cell content position
        mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left));
        mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top));
        mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left));
        mTitle.setY(mContext.getResources().getDimension(R.dimen.appcelltitle_margin_top));

        // Builds the star row with grade 0 (five empty stars) so mStarsLayout exists before any
        // focus change or refresh touches it.
        addStars(0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
        // scale of focus control and scale of cell.
        float root_scalex = (mCellPosition.cell_width - cell_padding_focus * 2) * scalex / mCellPosition.cell_width;
        float root_scaley = (mCellPosition.cell_height - cell_padding_focus * 2) * scaley / mCellPosition.cell_height;

        if (hasFocus) {
            mTitle.setSelected(true);
            mIcon.setScaleX(root_scalex / scalex);
            mTitle.setScaleX(root_scalex / scalex);
            // The vertical scale also starts from root_scalex, divided by scaley, so the children
            // shrink by the horizontal padding ratio whenever scalex equals scaley.
            mIcon.setScaleY(root_scalex / scaley);
            mTitle.setScaleY(root_scalex / scaley);
            mStarsLayout.setScaleX(root_scalex / scalex);
            mStarsLayout.setScaleY(root_scalex / scaley);
            // set cell content position
            mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left) * root_scalex);
            mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top) * root_scalex - cell_padding_focus);
            mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left) - cell_padding_focus);
            mTitle.setY(mContext.getResources().getDimension(R.dimen.appcelltitle_margin_top) * root_scaley - cell_padding_focus / 1.5f);
            // set rating position
            mStarsLayout.setX(mContext.getResources().getDimension(R.dimen.appcellstars_margin_left) - cell_padding_focus);
            mStarsLayout.setY(mContext.getResources().getDimension(R.dimen.appcellstars_margin_top) - cell_padding_focus * root_scaley);
        } else {
            // Undoes the setSelected(true) applied on focus.
            mTitle.setSelected(false);
            // restore the default content scale
            mIcon.setScaleX(1.0f);
            mTitle.setScaleX(1.0f);
            mIcon.setScaleY(1.0f);
            mTitle.setScaleY(1.0f);
            mStarsLayout.setScaleX(1.0f);
            mStarsLayout.setScaleY(1.0f);
            // restore the default content position
            mIcon.setX(mContext.getResources().getDimension(R.dimen.typecellicon_margin_left));
            mIcon.setY(mContext.getResources().getDimension(R.dimen.typecellicon_margin_top));
            mTitle.setX(mContext.getResources().getDimension(R.dimen.typecelltitle_margin_left));
            mTitle.setY(mContext.getResources().getDimension(R.dimen.appcelltitle_margin_top));
            // set rating position
            mStarsLayout.setX(mContext.getResources().getDimension(R.dimen.appcellstars_margin_left));
            mStarsLayout.setY(mContext.getResources().getDimension(R.dimen.appcellstars_margin_top));
        }
    }

    /**
     * Creates the wrap-content star row, places it at the star margins, fills it through setGrade
     * and attaches it to mRoot; later grade changes only call setGrade on this same row.
     */
    private void addStars(float grade) {
        mStarsLayout = new LinearLayout(mContext);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mStarsLayout.setLayoutParams(params);
        mStarsLayout.setX(mContext.getResources().getDimension(R.dimen.appcellstars_margin_left));
        mStarsLayout.setY(mContext.getResources().getDimension(R.dimen.appcellstars_margin_top));
        setGrade(grade);

        mRoot.addView(mStarsLayout);
    }

    private void setGrade(float grade) {
        // Clearing first makes each refresh replace the five stars instead of appending more.
        mStarsLayout.removeAllViews();
        // Splits the grade into whole stars and the first decimal digit. Example: 3.5 gives 35, so
        // 3 full stars and tenths 5; stars 0-2 are selected, star 3 is half and star 4 is empty. A
        // grade of 5 or more fills all five stars.
        int fullStars = (int) (grade * 10) / 10;
        int tenths = (int) (grade * 10) % 10;
        // Exactly five square icons of appcellstars_size are always added.
        for (int i = 0; i < 5; i++) {
            ImageView icon = new ImageView(mContext);
            icon.setLayoutParams(new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(R.dimen.appcellstars_size), (int) mContext.getResources().getDimension(R.dimen.appcellstars_size)));
            if (i < fullStars) {
                icon.setBackgroundResource(R.drawable.ratingbar_sel);
            } else if (i > fullStars) {
                icon.setBackgroundResource(R.drawable.ratingbar_unsel);
            } else {
                // Any nonzero tenth shows a half star, so 2.1 and 2.9 look the same. A digit that
                // truncates to zero, such as 3.04, gives no half star.
                if (tenths == 0) {
                    icon.setBackgroundResource(R.drawable.ratingbar_unsel);
                } else {
                    icon.setBackgroundResource(R.drawable.ratingbar_half);
                }
            }
            mStarsLayout.addView(icon);
        }
    }

    /**
     * A null res returns early and leaves the previous content. Otherwise it stores res, updates
     * the stars and title at once, and posts the icon load to the UI thread unless an icon is
     * already set.
     */
    public void refreshView(final Activity activity, CommodityRes res) {
        if (res == null) {
            return;
        }

        mCommodity = res;
        setGrade(res.mGrade);

        mTitle.setText(res.mAppName);

        // Once the flag is true, later refreshes leave the current icon in place.
        if (!mSetIconflag) {
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    synchronized (AppsCell.this) {
                        setBackgroundImage(activity);
                    }
                }

            });
        }

    }

    /**
     * With an icon URL, it posts work to the UI thread that shows the cached bitmap for the app
     * ID, or else queues a one-item download. Without a URL, it sets the bundled default icon.
     * Exceptions thrown directly in the try block are swallowed; code in the posted runnables runs
     * later, outside it.
     */
    public void setBackgroundImage(final Activity activity) {
        try {
            if (mCommodity.mIconURL != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // On a cache hit, the icon is set and the flag is raised at once, with no
                        // download.
                        if (Cache.isExist(CacheType.COMMODITY, mCommodity.mAppID)) {
                            mIcon.setImageBitmap(Cache.getBitmapFromCache(CacheType.COMMODITY, mCommodity.mAppID));
                            mSetIconflag = true;
                        } else {
                            // The download request is a single CacheItem keyed by app ID and URL,
                            // so the callback's id matches the key that isExist checks next time.
                            List<CacheItem> list = new ArrayList<CacheItem>();
                            CacheItem item = new CacheItem();
                            item.mType = CacheType.COMMODITY;
                            item.mID = mCommodity.mAppID;
                            item.mURL = mCommodity.mIconURL;
                            list.add(item);
                            Cache.start(CacheType.COMMODITY, list, new ICacheCallback() {

                                @Override
                                public void png(final CacheType type, final String id) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mIcon.setImageBitmap(Cache.getBitmapFromCache(type, id));
                                            mSetIconflag = true;
                                        }
                                    });
                                }

                                @Override
                                public boolean interrupted() {
                                    return false;
                                }
                            });
                        }
                    }

                });
            } else {
                // The flag stays false, so the next refreshView will try to load the icon again.
                mIcon.setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.commodity_icon));
                mSetIconflag = false;
            }

        } catch (Exception e) {

        }
    }

}
