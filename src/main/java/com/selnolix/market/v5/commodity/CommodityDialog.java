/*
 * Shows one of four popups for an app: a star rating, an HTML description, a code image, or a
 * full-screen snapshot browser, chosen by the type passed to the constructor. The static show
 * methods store their inputs in static fields, build a dialog that inflates the layout for its
 * type and wires the views in initUI, then show it and resize its window. Those static fields are
 * shared by every instance, so each show method must set its inputs before constructing, because
 * initUI reads them while the constructor runs. After that, dispatchKeyEvent drives everything.
 * Back and enter close the dialog and free snapshot bitmaps, enter on the rating dialog hands the
 * rating to a callback, and left and right page through snapshots.
 */
package com.selnolix.market.v5.commodity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.bitmap.BitmapTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * One class serves all four popup kinds; mCurType picks the layout and every per-type branch, and
 * the style resource passed to super sets the window look.
 */
public class CommodityDialog extends Dialog {
    /**
     * These four constants select the layout in the constructor and the branches in initUI and
     * dispatchKeyEvent; any other value inflates nothing and leaves mView null.
     */
    public static final int GRADE = 1;
    public static final int INTRODUCTION = 2;
    public static final int CODE = 3;
    public static final int SNAPSHOT = 4;

    private View mView;
    /**
     * Stays -1 only until the constructor stores the type; it is assigned nowhere else, so a
     * dialog's behaviour is fixed for its whole life.
     */
    private int mCurType = -1;
    /**
     * Static, so it holds the context of the most recently built dialog; the show methods read it
     * right after construction to look up dimension resources, and getScreenSize casts it to
     * Activity.
     */
    private static Context mContext;
    /**
     * Written only by showRatingDialog and read only when enter or centre is released on a rating
     * dialog.
     */
    private static CommodityDetailFragment.DialogCallBack mCallBack;
    private Marks mMarks;
    /**
     * Static inputs written by showDescription and showRatingDialog before construction, since
     * initUI reads them during it; both keep their last value for later dialogs.
     */
    private static String mDescriptionStr;
    private static String mAppName;
    private WebView mDescriptionView_web;
    private TextView mDescriptionView_txt;
    /**
     * Static so showCodeImg can reach the image view found during construction; it points at the
     * view of the last code dialog built.
     */
    private static ImageView mCodeImg;
    private Snapshot mSnapShot;
    private AnimationFunc mAnimationFunc = null;
    /**
     * Decoded snapshot bitmaps, appended by path2Bitmap and emptied only by recycleSnapshot; its
     * size is the page count that showNextImg and showPreImg move against.
     */
    private static List<Bitmap> mSnapshotList = null;
    /**
     * Paths passed to showSnapshots; setImgByPath adds one flipper page per entry.
     */
    private static List<String> mSnapshotPathList = null;

    /**
     * Inflates the layout for the type and wires it through initUI before the dialog is shown, so
     * the static inputs initUI needs must already be set; the view is attached later in onCreate.
     */
    public CommodityDialog(Context context, int type) {
        super(context, R.style.CommodityDialog);
        mContext = context;
        mCurType = type;
        switch (type) {
            case INTRODUCTION:
                mView = getLayoutInflater().inflate(R.layout.commodity_description,
                        null);
                initUI(mView);
                break;
            case GRADE:
                mView = getLayoutInflater()
                        .inflate(R.layout.rating_for_commodity, null);
                initUI(mView);
                break;
            case CODE:
                mView = getLayoutInflater().inflate(R.layout.commodity_codeimg,
                        null);
                initUI(mView);
                break;
            case SNAPSHOT:
                mView = getLayoutInflater().inflate(R.layout.fullscreen_img,
                        null);
                initUI(mView);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Attaches the view inflated in the constructor; for an unknown type this is null.
        setContentView(mView);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Finds and fills the views of the inflated layout for the current type; runs once, from the
     * constructor.
     */
    private void initUI(View view) {
        switch (mCurType) {
            case SNAPSHOT:
                // The animation helper and the Snapshot holder are created first, because
                // setImgByPath writes into mSnapShot's views and later paging uses the animations.
                mAnimationFunc = new AnimationFunc(mContext);
                mSnapShot = this.new Snapshot();
                mSnapShot.mImgFlipper = (ViewFlipper) view.findViewById(R.id.screenshot_img);
                mSnapShot.mPreImg = (ImageView) view.findViewById(R.id.pre_img);
                mSnapShot.mNextImg = (ImageView) view.findViewById(R.id.next_img);
                // Decoding happens here, inside the constructor, so every snapshot is loaded
                // before the dialog is shown.
                setImgByPath();
                break;
            case INTRODUCTION:
                TextView title = (TextView) view.findViewById(R.id.title);
                // The selected state lets a TextView that is set to marquee ellipsizing scroll a
                // long title.
                title.setSelected(true);
                if (mAppName != null) {
                    title.setText(String.format(
                            mContext.getResources()
                                    .getString(R.string.description_title),
                            mAppName));
                } else {
                    // With no app name the title format is filled with a fixed fallback word
                    // instead.
                    title.setText(String.format(
                            mContext.getResources()
                                    .getString(R.string.description_title),
                            "应用"));
                }
                // The flag is fixed at false here, so the description is always rendered as HTML
                // text in a TextView; nothing is rendered when mDescriptionStr is null.
                boolean isWebShow = false;
                if (mDescriptionStr != null) {
                    if (isWebShow) {
                        showDesAsWeb(view);
                    } else {
                        showDesAsTxt(view);
                    }
                }
                break;
            case CODE:
                // Only the view is looked up here; showCodeImg sets its bitmap after the
                // constructor returns.
                mCodeImg = (ImageView) view.findViewById(R.id.codeImg);
                break;
            case GRADE:
                mMarks = this.new Marks();
                mMarks.mName = (TextView) view.findViewById(R.id.title);
                mMarks.mLevel = (TextView) view.findViewById(R.id.level);
                mMarks.mRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                mMarks.mName.setSelected(true);
                // Unlike the description title, the rating title keeps the layout's own text when
                // no app name is set.
                if (mAppName != null) {
                    mMarks.mName.setText(String.format(
                            mContext.getResources().getString(R.string.rating_title),
                            mAppName));
                }
                // Maps the star value to a label in steps of one, each range open below and closed
                // above: 2.5 and exactly 3.0 both fall in (2,3] and show not_too_bad, while 0
                // matches no range, so the label keeps its previous text.
                mMarks.mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar,
                            float rating, boolean fromUser) {
                        if (rating > 0 && rating <= 1) {
                            mMarks.mLevel.setText(R.string.really_bad);
                        } else if (rating > 1 && rating <= 2) {
                            mMarks.mLevel.setText(R.string.bad);
                        } else if (rating > 2 && rating <= 3) {
                            mMarks.mLevel.setText(R.string.not_too_bad);
                        } else if (rating > 3 && rating <= 4) {
                            mMarks.mLevel.setText(R.string.good);
                        } else if (rating > 4 && rating <= 5) {
                            mMarks.mLevel.setText(R.string.very_good);
                        }
                    }
                });
                break;
        }
    }

    private void setImgByBitmap() {
        if (null != mSnapshotList) {
            if (mSnapshotList.size() > -1 && mSnapshotList.size() < 2) {
                mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
                mSnapShot.mNextImg.setBackgroundResource(R.drawable.right_end);
            } else {
                mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
                mSnapShot.mNextImg
                        .setBackgroundResource(R.drawable.next_snapshot);
            }
            try {
                ArrayList<Bitmap> scaledBitmapList = new ArrayList<Bitmap>();
                for (Bitmap b : mSnapshotList) {
                    ImageView v = new ImageView(mContext);
                    v.setScaleType(ScaleType.FIT_XY);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    v.setLayoutParams(lp);
                    Bitmap newBitmap = scaleBitmap(b);
                    scaledBitmapList.add(newBitmap);
                    v.setBackgroundDrawable(new BitmapDrawable(mContext
                            .getResources(), newBitmap));
                    mSnapShot.mImgFlipper.addView(v);
                }
                for (Bitmap b : mSnapshotList) {
                    BitmapTools.free(b);
                }
                mSnapshotList.clear();
                for (Bitmap newbitmap : scaledBitmapList) {
                    mSnapshotList.add(newbitmap);
                }
            } catch (OutOfMemoryError e) {
                Log.e("CommodityDetail", "out of memory!!");
                return;
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
            mSnapShot.mNextImg.setBackgroundResource(R.drawable.right_end);
        }
    }
    
    /**
     * Sets the arrow markers from the path count, then adds one full-size flipper page per path,
     * decoding each through path2Bitmap.
     */
    private void setImgByPath() {
        if (null != mSnapshotPathList) {
            // The size test holds for zero or one path, so both arrows show end markers; with two
            // or more, the first page is shown, so the previous arrow stays at its end marker and
            // the next arrow is active.
            if (mSnapshotPathList.size() > -1 && mSnapshotPathList.size() < 2) {
                mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
                mSnapShot.mNextImg.setBackgroundResource(R.drawable.right_end);
            } else {
                mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
                mSnapShot.mNextImg
                        .setBackgroundResource(R.drawable.next_snapshot);
            }
            try {
                // A page is added even when decoding yields null, so the page count follows the
                // path count; an OutOfMemoryError raised here ends the loop and keeps the pages
                // already added.
                for (String path : mSnapshotPathList) {
                    ImageView v = new ImageView(mContext);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
                    v.setLayoutParams(lp);
                    Bitmap bitmap = path2Bitmap(path);
                    if (bitmap != null) {
                        v.setBackgroundDrawable(new BitmapDrawable(mContext
                                .getResources(), bitmap));
                    }
                    mSnapShot.mImgFlipper.addView(v);
                }
            } catch (OutOfMemoryError e) {
                Log.e("CommodityDetail", "out of memory!!");
                return;
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mSnapShot.mPreImg.setBackgroundResource(R.drawable.left_end);
            mSnapShot.mNextImg.setBackgroundResource(R.drawable.right_end);
        }
    }

    /**
     * Renders the description as HTML-formatted text and gives the TextView its own scrolling, so
     * long text can be read inside the fixed-size dialog.
     */
    private void showDesAsTxt(View view) {
        mDescriptionView_txt = (TextView) view
                .findViewById(R.id.description_txt);
        mDescriptionView_txt.setText(Html.fromHtml(mDescriptionStr));
        mDescriptionView_txt.setMovementMethod(ScrollingMovementMethod
                .getInstance());
        mDescriptionView_txt.setScrollbarFadingEnabled(true);
    }

    private void showDesAsWeb(View view) {
        mDescriptionView_web = (WebView) view
                .findViewById(R.id.description_web);

        WebSettings s = mDescriptionView_web.getSettings();
        s.setDefaultFontSize(17);
        mDescriptionView_web.setBackgroundColor(Color.TRANSPARENT);
        String message = "<font color=\"#99ffffff\">" + mDescriptionStr
                + "</font>";
        message = "<line-height=\"3px\">" + message + "</line-height>";
        mDescriptionView_web.loadDataWithBaseURL(null, message, "text/html",
                "utf-8", null);
        mDescriptionView_web.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private Bitmap scaleBitmap(Bitmap b) {
        Bitmap bitmap = null;
        try {
            int bpWidth = b.getWidth();
            int bpHeight = b.getHeight();

            int w = (int) mContext.getResources().getDimension(R.dimen.snapshot_dialog_img_width);
            int h = (int) mContext.getResources().getDimension(R.dimen.snapshot_dialog_img_height);

            float scaleWidth = (float) w / bpWidth;
            float scaleHeight = (float) h / bpHeight;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            bitmap = Bitmap.createBitmap(b, 0, 0, bpWidth, bpHeight, matrix,
                    true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return b;
        }
        return bitmap;
    }
    
    /**
     * Decodes one snapshot and appends it to mSnapshotList, creating the list on first use. The
     * second argument is the snapshot area in pixels: 480 by 800 dimensions give 384000. A null
     * result is still appended, so the list grows once per path decoded without an
     * OutOfMemoryError; on that error the method returns null and appends nothing.
     */
    private Bitmap path2Bitmap(String path) {
        Bitmap bitmap = null;
        try {
            float w, h;
            w = mContext.getResources().getDimension(
                    R.dimen.snapshot_dialog_img_width);
            h = mContext.getResources().getDimension(
                    R.dimen.snapshot_dialog_img_height);
            if (mSnapshotList == null) {
                mSnapshotList = new ArrayList<Bitmap>();
            }
            bitmap = BitmapTools.getBitmap(path, (int) (w * h));
            mSnapshotList.add(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }
    
    @SuppressWarnings("unused")
    private Bitmap scaleBitmap(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 1;

        float w, h;
        w = mContext.getResources().getDimension(R.dimen.snapshot_dialog_img_width);
        h = mContext.getResources().getDimension(R.dimen.snapshot_dialog_img_height);

        if (outWidth != 0 && outHeight != 0 && w != 0 && h != 0) {
            int sampleSize = (int) ((outWidth / w + outHeight / h) / 2.0f);
            options.inSampleSize = sampleSize;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Fills size[0] and size[1] with the display width and height in pixels; the array needs at
     * least two slots, and mContext must be an Activity or the cast throws ClassCastException.
     */
    private void getScreenSize(int size[]) {
        Activity a = (Activity) mContext;
        Display display = a.getWindowManager().getDefaultDisplay();
        size[0] = display.getWidth();
        size[1] = display.getHeight();
    }

    /**
     * Dismisses the dialog and then asks the runtime to collect garbage; the key handler frees
     * snapshot bitmaps before calling this.
     */
    private void closeDialog() {
        dismiss();
        System.gc();
    }

    @SuppressWarnings("unused")
    private InputStream Bitmap2IS(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return new ByteArrayInputStream(baos.toByteArray());
    }

    /**
     * Sizes the window to the whole display, as reported by getScreenSize; showSnapshots calls it
     * after show().
     */
    private void setFullScreen() {
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        int screenSize[] = new int[2];
        getScreenSize(screenSize);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        l.width = screenSize[0];
        l.height = screenSize[1];
        getWindow().setAttributes(l);
    }

    /**
     * Sets the window width and height in pixels and centres it horizontally; callers pass
     * dimension resources truncated to int, after show().
     */
    private void setDialogSize(int w, int h) {
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams l = getWindow().getAttributes();
        l.width = w;
        l.height = h;
        getWindow().setAttributes(l);
    }

    /**
     * Holds the rating dialog's views; the rating listener and the key handler read them through
     * mMarks.
     */
    private class Marks {
        TextView mName;
        TextView mLevel;
        RatingBar mRatingBar;
    }

    /**
     * mIndex is the zero-based position of the page on display, starting at the first page;
     * showNextImg and showPreImg keep it in step with the flipper.
     */
    private class Snapshot {
        ViewFlipper mImgFlipper;
        ImageView mPreImg;
        ImageView mNextImg;
        int mIndex = 0;
    }

    /**
     * mAppName must be set before construction because initUI builds the title from it, while the
     * callback can be set afterwards since it is read only on a key press. mContext here is the
     * context just passed in. After sizing the window, the opening is reported to the analytics
     * helper with the package name and version code.
     */
    public static void showRatingDialog(Context context, String appName,
            CommodityDetailFragment.DialogCallBack callBack, String packageName, int versionCode) {
        mAppName = appName;        
        CommodityDialog dialog = new CommodityDialog(context, GRADE);
        mCallBack = callBack;
        dialog.show();
        int w = (int) mContext.getResources()
                .getDimension(R.dimen.rating_dialog_width);
        int h = (int) mContext.getResources()
                .getDimension(R.dimen.rating_dialog_height);
        dialog.setDialogSize(w, h);
        // umeng
        UMeng.EnterScoreDialog(mContext, packageName, versionCode);
    }

    /**
     * The constructor has just pointed mCodeImg at this dialog's image view, so the bitmap must be
     * set after construction and not before.
     */
    public static void showCodeImg(Context context, Bitmap bitmap) {
        CommodityDialog dialog = new CommodityDialog(context, CODE);
        mCodeImg.setImageBitmap(bitmap);
        dialog.show();
        int w = (int) mContext.getResources()
                .getDimension(R.dimen.code_dialog_width);
        int h = (int) mContext.getResources()
                .getDimension(R.dimen.code_dialog_height);
        dialog.setDialogSize(w, h);
    }

    /**
     * The path list must be stored before construction, because initUI decodes the images; the
     * field keeps the caller's list itself, not a copy.
     */
    public static void showSnapshots(Context context, List<String> pathList) {
        mSnapshotPathList = pathList;
        CommodityDialog dialog = new CommodityDialog(context, SNAPSHOT);
        dialog.show();
        dialog.setFullScreen();
    }

    /**
     * Both inputs are stored before construction because initUI reads them to fill the title and
     * the body.
     */
    public static void showDescription(Context context, String appName,
            String description) {
        mDescriptionStr = description;
        mAppName = appName;
        CommodityDialog dialog = new CommodityDialog(context, INTRODUCTION);
        dialog.show();
        int w = (int) mContext.getResources()
                .getDimension(R.dimen.description_dialog_width);
        int h = (int) mContext.getResources()
                .getDimension(R.dimen.description_dialog_height);
        dialog.setDialogSize(w, h);
    }

    /**
     * Acts only on key release; presses and other actions go straight to the default handling.
     * Back and the left and right keys on a snapshot dialog are consumed, while enter and centre
     * close the dialog and still pass the event on.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                break;
            case KeyEvent.ACTION_UP:
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if (mCurType == SNAPSHOT) {
                            // Frees the snapshot pages and bitmaps before closing, so the shared
                            // list starts empty for the next snapshot dialog.
                            recycleSnapshot();
                        }
                        closeDialog();
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        if (mCurType == GRADE) {
                            // Hands the bar's current value, for example 3.5, to the callback
                            // stored by showRatingDialog.
                            mCallBack.uploadGrade(mMarks.mRatingBar.getRating());
                        } else if(mCurType == SNAPSHOT) {
                            recycleSnapshot();
                        }
                        closeDialog();

                        // After this break the event still reaches super.dispatchKeyEvent, unlike
                        // back, which returns true.
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        if (mCurType == SNAPSHOT) {
                            showPreImg();
                            return true;
                        }
                        // For other dialog types the left and right keys are not consumed and go
                        // on to the default handling.
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (mCurType == SNAPSHOT) {
                            showNextImg();
                            return true;
                        }
                        break;
                }
            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Pages come off the flipper first, so its views no longer hold the bitmaps when they are
     * freed; the shared list is then emptied, and the next showSnapshots fills it from zero.
     */
    private void recycleSnapshot() {
        if (mSnapShot.mImgFlipper != null) {
            mSnapShot.mImgFlipper.removeAllViews();
        }
        if (mSnapshotList != null) {
            for (Bitmap b : mSnapshotList) {
                BitmapTools.free(b);
            }
            mSnapshotList.clear();
        }
    }

    /**
     * With two or more snapshots, slides one page forward and updates the arrows. With three
     * snapshots, moving from index 0 to 1 makes both arrows active and moving from 1 to 2 shows
     * the right end marker. At index 2 a press only resets the arrows without moving.
     */
    private void showNextImg() {
        if (null != mSnapshotList) {
            if (mSnapshotList.size() > 1) {
                // The last index only resets the arrows; the flipper is not advanced, so it does
                // not wrap around to the first page.
                if (mSnapShot.mIndex == mSnapshotList.size() - 1) {
                    mSnapShot.mNextImg
                            .setBackgroundResource(R.drawable.right_end);
                    mSnapShot.mPreImg
                            .setBackgroundResource(R.drawable.pre_snapshot);
                } else {
                    if (mSnapShot.mIndex < mSnapshotList.size()) {
                        mSnapShot.mImgFlipper
                                .setInAnimation(mAnimationFunc.mHoAnimation_slide_left_in);
                        mSnapShot.mImgFlipper
                                .setOutAnimation(mAnimationFunc.mHoAnimation_slide_left_out);
                        mSnapShot.mImgFlipper.showNext();
                        // The index is raised after showNext so it matches the page now displayed
                        // before the arrows are chosen.
                        mSnapShot.mIndex += 1;
                        if (mSnapShot.mIndex > 0
                                && mSnapShot.mIndex < mSnapshotList.size() - 1) {
                            mSnapShot.mPreImg
                                    .setBackgroundResource(R.drawable.pre_snapshot);
                            mSnapShot.mNextImg
                                    .setBackgroundResource(R.drawable.next_snapshot);
                        } else if (mSnapShot.mIndex == mSnapshotList.size() - 1) {
                            mSnapShot.mPreImg
                                    .setBackgroundResource(R.drawable.pre_snapshot);
                            mSnapShot.mNextImg
                                    .setBackgroundResource(R.drawable.right_end);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirror of showNextImg: with three snapshots, moving from index 2 to 1 makes both arrows
     * active and moving from 1 to 0 shows the left end marker. At index 0 a press only resets the
     * arrows and does not wrap to the last page.
     */
    private void showPreImg() {
        if (null != mSnapshotList) {
            if (mSnapshotList.size() > 1) {
                if (mSnapShot.mIndex == 0) {
                    mSnapShot.mPreImg
                            .setBackgroundResource(R.drawable.left_end);
                    mSnapShot.mNextImg
                            .setBackgroundResource(R.drawable.next_snapshot);
                } else {
                    if (mSnapShot.mIndex > 0) {
                        mSnapShot.mImgFlipper
                                .setInAnimation(mAnimationFunc.mHoAnimation_slide_right_in);
                        mSnapShot.mImgFlipper
                                .setOutAnimation(mAnimationFunc.mHoAnimation_slide_right_out);
                        mSnapShot.mImgFlipper.showPrevious();
                        // Lowered after showPrevious so the arrow choice below sees the page now
                        // displayed.
                        mSnapShot.mIndex -= 1;
                        if (mSnapShot.mIndex > 0
                                && mSnapShot.mIndex < mSnapshotList.size()) {
                            mSnapShot.mPreImg
                                    .setBackgroundResource(R.drawable.pre_snapshot);
                            mSnapShot.mNextImg
                                    .setBackgroundResource(R.drawable.next_snapshot);
                        } else if (mSnapShot.mIndex == 0) {
                            mSnapShot.mPreImg
                                    .setBackgroundResource(R.drawable.left_end);
                            mSnapShot.mNextImg
                                    .setBackgroundResource(R.drawable.next_snapshot);
                        }
                    }
                }
            }
        }
    }
}
