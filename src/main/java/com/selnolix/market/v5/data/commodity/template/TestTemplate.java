/*
 * Fetches one category page and writes the result or error into a TextView. The constructor takes
 * the category result from CategoryPool, or registers a new leaf entry, then installs its own data
 * callback and template. The template builds a getappsbysort request and treats data as present
 * once the stored size is positive and equals the commodities held. It deduplicates parsed records
 * through CommodityPool, and on document end it appends them to the category and reports it. Both
 * callbacks post to the UI thread, since they are called from the fetch thread.
 */
package com.selnolix.market.v5.data.commodity.template;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.category.CategoryRes;
import com.selnolix.market.v5.data.category.CategoryType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;

import java.util.List;

public class TestTemplate {

	private Context mContext;
	private String mID;
	private int mPage;
	private int mPageSize;
	private ICommodityTemplate mCommodityTemplate;
	private IDataCallback mTemplateCallback;
	private CategoryRes mCategoryRes;
	private TextView mText;

	private Activity mActivity;

	public TestTemplate(Context context, String id, int page, int pagesize) {

		// The context must be an Activity, because the callbacks post through runOnUiThread; any
		// other Context makes this cast throw ClassCastException.
		mActivity = (Activity) context;

		mContext = context;
		mID = id;
		mPage = page;
		mPageSize = pagesize;

		// Sharing through CategoryPool lets later instances for the same id see commodities
		// already added, which existData then counts.
		mCategoryRes = CategoryPool.get(id);
		if (null == mCategoryRes) {
			mCategoryRes = new CategoryRes(id, CategoryType.Leaf);
			CategoryPool.put(id, mCategoryRes);
		}

		setCommodityTemplateCallback(null);
		setCommodityTemplate(null);
	}

	/**
	 * Must be set before a fetch finishes, since both callbacks write to mText.
	 */
	public void setTextView(TextView txt) {
		mText = txt;
	}

	public void setCommodityTemplateCallback(IDataCallback callback) {
		mTemplateCallback = new IDataCallback() {

			@Override
			public void data(final CategoryRes info) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						StringBuilder sb = new StringBuilder();
						sb.append("分类ID=" + info.getID());
						sb.append("\n");

						for (int i = 0; i < info.getCommodity().size(); i++) {
							sb.append("id=");
							sb.append(info.getCommodity(i).mAppID);
							sb.append(" | ");
							sb.append("name=");
							sb.append(info.getCommodity(i).mAppName);
							sb.append(" | ");
							sb.append("Order=");
							sb.append(info.getCommodity(i).mOrderNum);
							sb.append(" | ");
							sb.append("Date=");
							sb.append(info.getCommodity(i).mDateNum);
							sb.append("\n");
						}
						mText.setText(sb.toString());
					}
				});
			}

			@Override
			public void error(final int ret, final String errDes) {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A zero code shows nothing.
						if (ret != 0) {
							mText.setText("errCode=" + ret + "|" + errDes);
						}
					}
				});
			}

			@Override
			public void png(CacheType type, String id) {
			}

			@Override
			public boolean interrupted() {
				return false;
			}
		};
	}

	public void setCommodityTemplate(ICommodityTemplate callback) {
		mCommodityTemplate = new ICommodityTemplate() {

			@Override
			public String construction(String id, int page, int pagesize) {
				return "getappsbysort?sortid=" + id + "&page=" + page + "&pagesize=" + pagesize + "&mallfour=yes";
			}

			@Override
			public boolean existData() {
				// Example: with getSize() at 20 and 20 commodities held, the thread skips the
				// request and delivers the held result; otherwise it fetches.
				if (mCategoryRes.getSize() > 0
						&& mCategoryRes.getSize() == mCategoryRes.getCommodity().size()) {
					return true;
				}
				return false;
			}

			@Override
			public CategoryRes getCategoryRes() {
				return mCategoryRes;
			}

			@Override
			public IDataCallback getCallback() {
				return mTemplateCallback;
			}

			@Override
			public CommodityRes elementEnd(CommodityRes data) {

				// A record whose ID is already pooled is replaced by the pooled instance, so
				// callers share one object per app ID and the newly parsed values are dropped.
				if (data.mAppID.equals("")) {
					data = null;
				} else {
					CommodityRes res = CommodityPool.get(data.mAppID);
					if (res == null) {
						CommodityPool.put(data.mAppID, data);
					} else {
						data = res;
					}
				}
				return data;
			}

			@Override
			public void documentEnd(List<CommodityRes> list) {
				// Runs on the fetch thread, so the category is filled before the posted UI code
				// reads it.
				mCategoryRes.addAll(list);
				mTemplateCallback.data(mCategoryRes);
			}

		};
	}

	public void obtain() {
		new CommodityTemplateThread(mContext, mID, mPage, mPageSize,
				mCommodityTemplate).start();
	}
}
