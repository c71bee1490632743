/*
 * Related-apps layout for search screens whose callback opens the detail page of the selected app.
 * It passes the app ID of the cell's commodity to Framework.showCommodityDetail.
 */
package com.selnolix.market.v5.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.selnolix.market.v5.commodity.CommodityCell;
import com.selnolix.market.v5.commodity.RelatedAppLayout;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.frame.Framework;

@SuppressLint("ViewConstructor")
public class SearchRelatedAppLayout extends RelatedAppLayout {
    public final static int ROW = 4;
    public final static int COLUMN = 1;
    /**
     * 4 rows times 3 gives 12.
     */
    public final static int MAX_SIZE = ROW * 3;

    /**
     * Kept so the callback has a context to pass to showCommodityDetail.
     */
    private Context mContext;

    public SearchRelatedAppLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        // Assigned to the callback field inherited from RelatedAppLayout, so selection handling
        // there ends in this detail call.
        mICallBack = new ICallBack() {
            @Override
            public void showSelectedAppDetail(CommodityCell cell) {
                CommodityRes commodity = cell.getCommodity();
                Framework.showCommodityDetail(mContext, commodity.mAppID);
            }
        };
    }
}
