/*
 * Shows one app's store detail page from a CommodityRes. It binds the inflated layout's views into
 * a CommodityView holder, then fills them with the app's icon, name, download count, rating,
 * install button, metadata, screenshots, description and a QR code. The lifecycle sets the order:
 * onCreate makes the holder, onCreateView binds it, and onActivityCreated fills it. The rating
 * star opens a dialog, and the score chosen there reaches a server score request through
 * mDialogCallBack. Four boundary methods report whether focus sits on an edge of the page, and
 * recycle frees the icon, install button and gallery when the fragment is destroyed.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.upload.IScoreCallback;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class CommodityDetailFragment extends Fragment {
	private final String TAG = "CommodityDetail";
	private final String FORUM_ADDR = "http://bbs.forum.example/";
	public CommodityView mCommodityView;	
	private OnKeyDirectionListener mDirectionListener;
	/**
	 * Null when the no-argument constructor is used, in which case setContentData fills nothing.
	 */
	private CommodityRes mData; 
	/**
	 * Shared by setContentData, refreshIcon and recycle. It holds whichever icon was shown last so
	 * recycle can free it.
	 */
	private Bitmap mIconBitmap;
	private ICallBack mCallBack;
	public interface ICallBack {
	}
	
	/**
	 * Passed to the rating dialog so that the score the user picks ends up in uploadGrade.
	 */
	private DialogCallBack mDialogCallBack = new DialogCallBack() {
		@Override
		public void uploadGrade(float score) {
			// The score is cut to an int, so 3.5 stars is sent as 3. The callback can arrive off
			// the UI thread, which is why the toast goes through runOnUiThread. The activity is kept,
			// as the page may be left before the answer comes.
			final Activity activity = getActivity();
			Query.score(activity, mData.mAppID, (int) score, new IScoreCallback() {
				@Override
				public void data(final int ret, final String errDes) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {	
							Log.i(TAG, "ret == " + ret + " errDes == " + errDes);
							// Only a return code of 0 counts as success. For any other code the
							// error text is only logged, and the user sees the generic failure
							// string.
							if (ret == 0) {
								Toast.makeText(activity, 
										activity.getResources().getString(R.string.rating_success),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, 
										activity.getResources().getString(R.string.rating_failed),
										Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			});
			// The score is reported here right after the request is sent, without waiting for the
			// server's answer, so it is recorded even when the upload fails.
			UMeng.ScoreResult(getActivity(), (int) score, mData.mPackageName, mData.mVersionCode);	
		}
	};
	
	public interface DialogCallBack {
		void uploadGrade(float score);
	}
	
	public CommodityDetailFragment() {}
	public CommodityDetailFragment(CommodityRes data) {
		this.mData =data;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ICallBack. If it does not, attaching fails with a
        // ClassCastException that names the activity.
        try {
            mCallBack = (ICallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ICallBack");
        }
    }
	
	@Override
	public void onCreate(Bundle saveInstanceState) {		
		super.onCreate(saveInstanceState);
		// The holder must exist before onCreateView, because initViewID writes into it.
		mCommodityView = new CommodityView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.commodity_info, container,false);
		initViewID(view);
		return view;
	}	
	
	@Override
	public void onActivityCreated(Bundle saveInstanceState) {		
		super.onActivityCreated(saveInstanceState);
		// Filling runs here rather than in onCreateView because it looks up introduction_layout
		// through the activity, which needs the activity's views to be in place.
		setContentData();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Binds each layout id to its holder field. The casts assume the layout declares these exact
	 * view classes.
	 */
	private void initViewID(View view) {		
		mCommodityView.mAppIcon = (ImageView) view.findViewById(R.id.commodity_icon);
		mCommodityView.mAppName = (TextView) view.findViewById(R.id.commodity_name);
		mCommodityView.mDownloadTimes = (TextView) view.findViewById(R.id.commodity_download_num);
		mCommodityView.mScore = (Score) view.findViewById(R.id.commodity_rating);
		mCommodityView.mInstallBtn = (InstallBtn) view.findViewById(R.id.btnInstall); 
		mCommodityView.mDeveloper = (TextView) view.findViewById(R.id.commodity_developers);
		mCommodityView.mAppType = (TextView) view.findViewById(R.id.commodity_type);
		mCommodityView.mVersion = (TextView) view.findViewById(R.id.commodity_version);
		mCommodityView.mUpdateDate = (TextView) view.findViewById(R.id.commodity_date);
		mCommodityView.mSize = (TextView) view.findViewById(R.id.commodity_size);
		mCommodityView.mSnapshotGallery = (CommodityGallery) view.findViewById(R.id.commodity_screenshoot);
		mCommodityView.mGalleryLayout = (LinearLayout) view.findViewById(R.id.galleryLayout);
		mCommodityView.mIntroduction_web = (WebView) view.findViewById(R.id.commodity_introduction_web);
		mCommodityView.mIntroduction_txt = (TextView) view.findViewById(R.id.commodity_introduction_txt);
		mCommodityView.mCodeImg = (ImageView) view.findViewById(R.id.commodity_code);
	}
	
	private void setContentData() {
		// Any exception thrown while filling stops at the first failing view and is only printed.
		// The views after that point keep their layout defaults.
		try {
			if (mData != null) {			
				Log.d(TAG, mData.mAppName + "id == " + mData.mAppID + " grade == " + mData.mGrade);
				if (mData.mRelateList != null) {
					Log.d(TAG, "===== 相关应用 =====");
					for (int i = 0; i < mData.mRelateList.size(); i++) {
						CommodityRes mRelate = mData.mRelateList.get(i);
						Log.d(TAG, mRelate.mAppName + " -- id == " + mRelate.mAppID + " -- grade == " + mRelate.mGrade);
					}
				}
				
				// 应用图标
				if (mData.mIconURL != null) {
					// With an icon URL the icon comes from the cache or a download. Without one, a
					// bundled default drawable is shown.
					refreshIcon(mData.mAppID);
				} else {
					mIconBitmap = BitmapTools.getBitmap(getActivity(), R.drawable.commodity_icon);
					mCommodityView.mAppIcon.setImageBitmap(mIconBitmap);
				}	
				
				// 应用名称
				mCommodityView.mAppName.setText(mData.mAppName);
				mCommodityView.mAppName.setSelected(true);
				
				// 下载数量
				mCommodityView.mDownloadTimes.setText(
						String.format(getActivity().getResources()
									.getString(R.string.commodity_detail_download_num),
									mData.mDownloadNum));
				
				// 评分星级
				mCommodityView.mScore.setRating(mData.mGrade);
				mCommodityView.mScore.setFocusableAndClickable(true);
				// Tapping the rating opens the rating dialog for this app's name, package and
				// version code.
				mCommodityView.mScore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {	
						CommodityDialog.showRatingDialog(getActivity(), mData.mAppName,
								mDialogCallBack, mData.mPackageName, mData.mVersionCode);
					}
				});
				
				// 安装按钮
				mCommodityView.mInstallBtn.requestFocus();
				mCommodityView.mInstallBtn.initStatus(mData);
				
				// 开发者、应用类型、最新版本、更新日期、大小等
				mCommodityView.mDeveloper.setText(mData.mAuthor);
				mCommodityView.mDeveloper.setSelected(true);
				mCommodityView.mAppType.setText(mData.mUpgradeType);
				mCommodityView.mVersion.setText(mData.mVersionName);
				mCommodityView.mVersion.setSelected(true);
				String s = "";
				// A date longer than ten characters is cut to its first eleven characters, and a
				// shorter one is shown whole.
				if (mData.mUpdateDate.length() > 10) {
					s = mData.mUpdateDate.substring(0, 11);
				} else {
					s = mData.mUpdateDate;
				}
				mCommodityView.mUpdateDate.setText(s);
				
				// 宣传截图
				mCommodityView.mSnapshotGallery.initImageBackground(mData);				
				mCommodityView.mGalleryLayout.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						List<String> mImgPathList = mCommodityView.mSnapshotGallery.getImgPathList();
						// The snapshot dialog opens only when the gallery has at least one image
						// path.
						if (mImgPathList != null && mImgPathList.size() != 0) {
							CommodityDialog.showSnapshots(getActivity(), mImgPathList);
						}							
					}
				});
				
				// 表述应用的大小
				int mTempSize = mData.mSize / (1024 * 1024);
				String mSizeStr = mTempSize + "M";
				if (mTempSize <= 0) {
					mTempSize = mData.mSize / 1024;
					mSizeStr = mTempSize + "K";				
					if (mTempSize <= 0) {
						mTempSize = mData.mSize;
						mSizeStr = mTempSize + "B";
					}				
				}
				mCommodityView.mSize.setText(mSizeStr);
				
				// 介绍
				if (mData.mDescription != null) {
					mCommodityView.mIntroduction_txt.setText(Html.fromHtml(mData.mDescription));
				}
				
				// Looked up through the activity rather than the fragment's own view.
				final FrameLayout descriptionLayout = (FrameLayout) getActivity()
						.findViewById(R.id.introduction_layout);
				descriptionLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						CommodityDialog.
							showDescription(getActivity(), mData.mAppName, mData.mDescription);
						return;
					}
				});
				
				
				mCommodityView.mIntroduction_web.setClickable(true);
				mCommodityView.mIntroduction_web.setOnLongClickListener(new View.OnLongClickListener() {
					// 禁止WebView长按
					@Override
					public boolean onLongClick(View arg0) {
						return true;
					}
				});
				// Every touch on the WebView is consumed and moves focus to the description frame.
				// The WebView therefore never handles touches itself, and the frame's click
				// listener opens the full description instead.
				mCommodityView.mIntroduction_web.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						descriptionLayout.requestFocus();
						return true;
					}
				});
				
				// 二维码
				createQRCode();
				mCommodityView.mCodeImg.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The cast works when createQRCode has set the image, since setImageBitmap
						// stores a BitmapDrawable.
						CommodityDialog.showCodeImg(getActivity(), 
								((BitmapDrawable) mCommodityView.mCodeImg.getDrawable()).getBitmap());
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Shows the description in the WebView with a font size taken from a dimension resource, a
	 * transparent background and a fixed font color. The content is loaded with a null base URL.
	 */
	private void showDesWithWebview() {
		// 设置WebView的显示属性
		WebSettings mSetting = mCommodityView.mIntroduction_web.getSettings();
		mSetting.setDefaultFontSize((int) getActivity().getResources()
				.getDimension(R.dimen.commodity_description_text_size));

		// 设置背景色
		mCommodityView.mIntroduction_web.setBackgroundColor(Color.TRANSPARENT);

		// 设置文本颜色
		String mHtmlColor = "<font color=\"" + "#99ffffff" + "\">"
				+ mData.mDescription + "</font>"; // 编辑网页
		mHtmlColor = "<line-height=\"3px\">" + mHtmlColor + "</line-height>";

		mCommodityView.mIntroduction_web.setVisibility(View.VISIBLE);
		mCommodityView.mIntroduction_web.loadDataWithBaseURL(null, mHtmlColor,
				"text/html", "utf-8", null);
	}
	
	private void createQRCode() {
		try {
			// 生成二维码
			QRCodeWriter writer = new QRCodeWriter();
			// The dimension values in pixels are truncated to ints and used as the matrix size, so
			// the bitmap matches the image view's configured size.
			int QR_WIDTH = (int) getActivity().getResources()
							.getDimension(R.dimen.code_img_width);
			int QR_HEIGHT = (int) getActivity().getResources()
							.getDimension(R.dimen.code_img_height);

			// 要转换的地址或字符串，可以是中文
			String url =  this.FORUM_ADDR;
			// An empty address leaves the code image as it is in the layout.
			if (url == null || "".equals(url) || url.length() < 1) {
				return;
			}

			// -----生成二维码
			writer.encode(url, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);

			// 使用 utf-8
			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint lets non-ASCII text be encoded.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix matrix = new QRCodeWriter().encode(url,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);

			// 二维矩阵转为一维像素数组,也就是一直横着排了
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						// A set module becomes opaque black and an unset one opaque white.
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			mCommodityView.mCodeImg.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
	public void setDirectionListener(OnKeyDirectionListener listener) {
		this.mDirectionListener = listener;
	}
	
	/**
	 * On a cache hit the bitmap is read and shown at once. On a miss, a one-item download of
	 * mData.mIconURL is started under the app id, and the callback reads the cached bitmap by id
	 * and posts it to the icon view.
	 */
	public void refreshIcon(final String appId) {
		if (appId != null) {
			if (Cache.isExist(CacheType.COMMODITY, appId)) {
				mIconBitmap = Cache.getBitmapFromCache(CacheType.COMMODITY, appId);
				if (mIconBitmap != null) {
					mCommodityView.mAppIcon.setImageBitmap(mIconBitmap);
				}
			} else {
				List<CacheItem> list = new ArrayList<CacheItem>();
				CacheItem item = new CacheItem();
				item.mType = CacheType.COMMODITY;
				item.mID = appId;
				item.mURL = mData.mIconURL;
				list.add(item);
				Cache.start(CacheType.COMMODITY, list, new ICacheCallback() {
					@Override
					public boolean interrupted() {
						// Returning false means this download is never asked to stop.
						return false;
					}

					@Override
					public void png(CacheType type, String id) {
						mIconBitmap = Cache.getBitmapFromCache(CacheType.COMMODITY, id);
						// through the view, which outlives a left page
						mCommodityView.mAppIcon.post(new Runnable() {
							@Override
							public void run() {
								if (mIconBitmap != null) {
									mCommodityView.mAppIcon.setImageBitmap(mIconBitmap);
								}
							}
						});
					}
				});
			}
		}
	}
	
	/* 右边界 */
	public boolean isRightBoundary() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			if (view.equals(mCommodityView.mInstallBtn)
					|| view.equals(mCommodityView.mScore)
					|| view.equals(mCommodityView.mGalleryLayout)
					|| view.equals(mCommodityView.mCodeImg)) {
				return true;
			}
		}
		return false;
	}
	
	/* 左边界 */
	public boolean isLeftBoundary() {
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			if (view.equals(mCommodityView.mInstallBtn)) {
				return true;
			} else if (view.equals(mCommodityView.mScore)) {
				return true;				
			} else if (view.equals(mCommodityView.mGalleryLayout)) {
				return true;
			} else if (view.equals(getActivity().findViewById(R.id.introduction_layout))) {
				return true;
			}
		}
		return false;
	}
	
	/* 上边界 */
	public boolean isUpBoundary() {
		// Only the rating view counts as the top edge.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			if (view.equals(mCommodityView.mScore)) {
				return true;
			}
		}
		return false;
	}
	
	/* 下边界 */
	public boolean isDownBoundary() {
		// The code image and the description frame count as the bottom edge.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			if (view.equals(mCommodityView.mCodeImg)) {
				return true;
			} else if (view.equals(getActivity().findViewById(R.id.introduction_layout))) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The gallery restarts playback every time the fragment resumes.
		mCommodityView.mSnapshotGallery.play();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Resources are released only when the fragment itself is destroyed, not when its view is
		// destroyed.
		recycle();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * Nulling the icon and the gallery makes a second call skip them, though the install button is
	 * destroyed again. Any exception is printed and ends the cleanup early.
	 */
	public void recycle() {
		try {
			mCommodityView.mInstallBtn.destroy();
			if (mIconBitmap != null) {
				BitmapTools.free(mIconBitmap);
				Log.d("fragment", "clear icon1 " + mIconBitmap.toString());
				mIconBitmap = null;
				System.gc();
			}
			if (mCommodityView.mSnapshotGallery != null) {
				mCommodityView.mSnapshotGallery.recycle();
				mCommodityView.mSnapshotGallery = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Holds the page's view references, filled by initViewID and read by the fill, boundary and
	 * recycle code.
	 */
	public class CommodityView {
		ImageView mAppIcon;
		TextView mAppName;
		TextView mDownloadTimes;
		Score mScore;
		InstallBtn mInstallBtn;
		FrameLayout mScoreLayout;
		TextView mDeveloper;
		TextView mAppType;
		TextView mVersion;
		TextView mUpdateDate;
		TextView mSize;
		CommodityGallery mSnapshotGallery;
		LinearLayout mGalleryLayout;
		WebView mIntroduction_web;
		TextView mIntroduction_txt;
		ImageView mCodeImg;
	}
}
