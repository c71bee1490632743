/*
 * Shows one entry tile with its icon and, for app entries, mirrors that app's download and install
 * state from a remote download service. initEntryRes binds the entry and its commodity record,
 * refreshView loads the icon through the image cache, and refreshState polls the service for the
 * current task state. A click dispatches on the entry type: it opens a category, list, special,
 * web or poster screen, or it launches, resumes or starts downloading the app. Download service
 * callbacks are posted to the activity's UI thread, synchronized on the cell, and matched against
 * the cell's task ID, which is the commodity app ID parsed as an int. A ProgressThread built over
 * this cell and held in mProgresser is started, interrupted and restarted as the state changes.
 */
package com.selnolix.market.v5.cell;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.market.data.ICacheCallback;
import com.selnolix.market.data.Query;
import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.app.AppsActivity;
import com.selnolix.market.v5.app.OnKeyDirectionListener;
import com.selnolix.market.v5.app.TypeActivity;
import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.commodity.ICommodityCell;
import com.selnolix.market.v5.commodity.ProgressThread;
import com.selnolix.market.v5.data.cache.Cache;
import com.selnolix.market.v5.data.cache.CacheItem;
import com.selnolix.market.v5.data.cache.CacheType;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.data.entry.EntryPool;
import com.selnolix.market.v5.data.entry.EntryRes;
import com.selnolix.market.v5.data.entry.EntryType;
import com.selnolix.market.v5.data.upload.IDownloadCallback;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.party.PartyActivity;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.special.SpecialActivity;
import com.selnolix.market.v5.tools.ApkCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecommondCell extends Cell implements ICommodityCell, DownloadEvent {

    /**
     * Entry record bound by initEntryRes; it stays null until then, and clickMethod, refreshView
     * and refreshState check it before use.
     */
    private EntryRes        mRes          = null;

    /**
     * Set to true once a real icon bitmap is on the image view, and to false when the default
     * placeholder is shown instead.
     */
    private boolean         mSetIconflag  = false;

    /**
     * Layout holding this cell; onKey asks it whether this cell sits on the right edge.
     */
    private CellLayout      mParent       = null;

    /**
     * Chosen in setId from the entry group ID. It picks which cache the icon is read from and
     * stored in, so setId must run before setBackgroundImage.
     */
    private CacheType       mCacheType;

    /**
     * Receives left and right presses made at the layout edges; while it is null those presses
     * fall through to the base class handler.
     */
    private OnKeyDirectionListener mDirectionListener = null;
    
    //
    //  commodity process
    //
    private FrameLayout        mDownload;                      /**< container of the download state views */
    /**
     * Sentinel that getDownloadState returns when no download service is bound. startFromPartner
     * treats it like a finished download and tries to launch the app.
     */
    protected int              IDownloadServiceNull    = -1000;
    private ProgressBar        mDownloadProgressBar;           /**< progress of downloading and installing */
    private TextView           mProgress;                      /**< progress number or state text of downloading and installing */
    /**
     * Progress thread for the current download, kept to at most one at a time. interruptTimer
     * clears it so that startTimer builds a fresh thread, because a Java Thread cannot be started
     * twice.
     */
    protected ProgressThread   mProgresser             = null; 

    /**
     * Commodity record, set only for partner and normal app entries and null otherwise. Its
     * mAppID, parsed as an int, is the task ID that every download callback is compared against.
     */
    private CommodityRes       mCommodityRes           = null;


    /**
     * The superclass constructor sets up mRoot, and the progress, container and progress bar views
     * are looked up from it.
     */
    public RecommondCell(Context context, CellPosition position, CellConfig config, CellLayout parent) {
        super(context, position, config);

        mParent = parent;
        
        // find layout
        mProgress = (TextView)mRoot.findViewById(R.id.progress);
        mDownload = (FrameLayout)mRoot.findViewById(R.id.downlaod);
        mDownloadProgressBar = (ProgressBar)mRoot.findViewById(R.id.download_progress);
    }

    /**
     * Only partner and normal app entries get a commodity record from the pool; every other type
     * clears it, so getID, run and isApkExist see null. The pool may also return null, and later
     * code checks for that. A null res throws.
     */
    public void initEntryRes(EntryRes res) {
        mRes = res;
        if((mRes.mType == EntryType.PARTNER_APP)||(mRes.mType == EntryType.NORMAL_APP))
        {
            mCommodityRes = CommodityPool.get(mRes.mIdentification);
        }
        else
        {
            mCommodityRes = null;
        }
    }

    /**
     * The icon is loaded only when the context is an Activity, because setBackgroundImage posts
     * its work through runOnUiThread.
     */
    public void refreshView() {
        if (mRes != null) {
            if (mContext instanceof Activity) {
                setBackgroundImage(((Activity) mContext));
            }

        }
    }
    
    /**
     * Re-reads the commodity record and asks the service for its task, then updates the views.
     * Only the queue, download and error states change the views; every other state leaves them as
     * they are. mAppID must be numeric: parseInt throws NumberFormatException, and only
     * RemoteException is caught here.
     */
    public void refreshState()
    {
        if(mRes != null)
        {
            if((mRes.mType == EntryType.PARTNER_APP)||(mRes.mType == EntryType.NORMAL_APP))
            {
                mCommodityRes = CommodityPool.get(mRes.mIdentification);
                IDownloadService ds = Download.getIDownloadService();
                if(ds != null)
                {
                    if(mCommodityRes != null)
                    {
                        int taskID = Integer.parseInt(mCommodityRes.mAppID);
                        TaskInfo info;
                        try {
                            info = ds.getTaskInfoByID(taskID);
                            if(info != null){
                                Log.d("hyf", "info = " + info.getState());
                                // task states: 2 waiting, 4 downloading, 6 error
                                switch(info.getState())
                                {
                                    case TaskState.STATE_QUEUE:
                                        mDownload.setVisibility(View.VISIBLE);
                                        mDownloadProgressBar.setVisibility(View.INVISIBLE);
                                        setStatus(mContext.getString(R.string.commodity_cell_wait));
                                        break;
                                    case TaskState.STATE_DOWNLOAD:
                                        // Acting only while the container is hidden keeps repeated
                                        // polls during a running download from restarting the
                                        // progress thread each time.
                                        if(mDownload.getVisibility() == View.INVISIBLE)
                                        {
                                            mDownload.setVisibility(View.VISIBLE);
                                            mDownloadProgressBar.setVisibility(View.VISIBLE);
                                            startTimer();
                                        }
                                        break;
                                    case TaskState.STATE_ERROR:
                                        mDownload.setVisibility(View.INVISIBLE);
                                        mDownloadProgressBar.setVisibility(View.INVISIBLE);
                                        interruptTimer();
                                        Toast.makeText(getContext(), "下载出错！", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        break;
                                }

                            }
                            else
                            {
                                // A missing task means nothing is queued or running, so the
                                // container is hidden and the progress thread stops.
                                mDownload.setVisibility(View.INVISIBLE);
                                interruptTimer();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }
    }

    /**
     * The cache key comes from the group ID and the entry position. On a cache hit the bitmap is
     * shown at once; on a miss a single-item fetch starts, and its callback posts the bitmap back
     * to the UI thread. A null icon URL shows the centered default drawable instead. Any exception
     * is swallowed.
     */
    public void setBackgroundImage(final Activity activity) {

        try {
            if (mRes.mIconURL != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (Cache.isExist(mCacheType, Cache.getEntryID(mId, mRes.mPosition))) {
                            Bitmap bitmap = Cache.getBitmapFromCache(mCacheType,
                                    Cache.getEntryID(mId, mRes.mPosition));
                            mImage.setImageBitmap(bitmap);
                            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                            mSetIconflag = true;
                        } else {
                            List<CacheItem> list = new ArrayList<CacheItem>();
                            CacheItem item = new CacheItem();
                            item.mType = mCacheType;
                            item.mID = Cache.getEntryID(mId, mRes.mPosition);
                            item.mURL = mRes.mIconURL;
                            list.add(item);
                            
                            // The callback's interrupted always answers false. png receives the
                            // type and ID of the finished item and reads that bitmap from the
                            // cache.
                            Cache.start(mCacheType, list, new ICacheCallback() {
                                @Override
                                public boolean interrupted() {
                                    return false;
                                }

                                @Override
                                public void png(final CacheType type, final String id) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Bitmap bitmap = Cache.getBitmapFromCache(type, id);
                                            mImage.setImageBitmap(bitmap);

                                            mImage.setScaleType(ImageView.ScaleType.FIT_XY);
                                            mSetIconflag = true;
                                            
                                            // Redraws the cell, because the bitmap arrives after
                                            // the first layout.
                                            invalidate();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            } else {
                mImage.setImageBitmap(BitmapTools.getBitmap(mContext, R.drawable.default_recommond));
                mImage.setScaleType(ImageView.ScaleType.CENTER);
                mSetIconflag = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps the four known group IDs to their cache types; any other ID falls back to the recommend
     * type. For example, an ID equal to Entry_Game selects ENTRY_GAME.
     */
    public void setId(String id) {
        super.setId(id);
        if (EntryPool.Entry_Recommend.equals(mId)) {
            mCacheType = CacheType.ENTRY_RECOMMEND;
        } else if (EntryPool.Entry_App.equals(mId)) {
            mCacheType = CacheType.ENTRY_APP;
        } else if (EntryPool.Entry_Game.equals(mId)) {
            mCacheType = CacheType.ENTRY_GAME;
        } else if (EntryPool.Entry_Edu.equals(mId)) {
            mCacheType = CacheType.ENTRY_EDU;
        } else {
            mCacheType = CacheType.ENTRY_RECOMMEND;
        }
    }

    /**
     * Records the click for analytics before dispatching. The three "all sort" types open
     * TypeActivity with their group ID, RANKING opens the sort screen, and SORT opens AppsActivity
     * with the entry's identification. SPECIAL and URL need a non-null identification, or nothing
     * opens. Unlisted types fall back to the base class click handling.
     */
    protected void clickMethod() {
        if (mRes != null) {
            
            Log.d("hyf", "mRes.mType = " + mRes.mType);
            
            UMeng.Entry_Click(mContext, mId, mRes.mPosition, UMeng.getMarketPackageName(),
                    UMeng.getMarketVersionCode(mContext));

            if (mRes.mType == EntryType.APP_ALL_SORT) {
                gotoType(mRes, EntryPool.Entry_App);
                
            } else if (mRes.mType == EntryType.EDU_ALL_SORT) {
                gotoType(mRes, EntryPool.Entry_Edu);
                
            } else if (mRes.mType == EntryType.GAME_ALL_SORT) {
                gotoType(mRes, EntryPool.Entry_Game);
                
            } else if(mRes.mType == EntryType.NORMAL_APP){
                startFromNormal();
                
            } else if(mRes.mType == EntryType.PARTNER_APP){
                startFromPartner();
                
            } else if(mRes.mType == EntryType.RANKING){
                Framework.getFramework().gotoSort(-1, null);
                
            } else if (mRes.mType == EntryType.SORT) {
                Log.d("hyf", "mRes = " + mRes.mIdentification);
                gotoApps(mRes, mRes.mIdentification);
                
            } else if (mRes.mType == EntryType.SPECIAL) {
                if (mRes.mIdentification != null) {
                    Intent intent = new Intent(mContext, SpecialActivity.class);
                    intent.putExtra(SpecialActivity.SPECIAL_ID, mRes.mIdentification);
                    mContext.startActivity(intent);
                }
                
            } else if (mRes.mType == EntryType.URL) {
                if (mRes.mIdentification != null) {
                    Intent intent = new Intent(mContext, PartyActivity.class);
                    intent.putExtra(PartyActivity.PARTY_URL, mRes.mIdentification);
                    mContext.startActivity(intent);
                }
                
            } else if(mRes.mType == EntryType.POSTER){
                // Turning on the drawing cache makes getDrawingCache return a bitmap of what the
                // tile currently shows, and that bitmap becomes the poster image.
                mImage.setDrawingCacheEnabled(true);
                showPoster(mImage.getDrawingCache());
            } else
            {
                super.clickMethod();
            }
        }
        else
        {
            // Without a bound entry the only feedback is a short toast.
            Toast.makeText(mContext, "无法获取到数据！", Toast.LENGTH_SHORT).show();
        }

    }
    
    /**
     * An installed app is launched; otherwise the commodity detail page opens.
     */
    protected void startFromNormal()
    {
        if(isApkExist())
        {
            run();
        }
        else
        {
            // Fetches the record from the pool again instead of using mCommodityRes. No record
            // means the click does nothing.
            CommodityRes res = CommodityPool.get(mRes.mIdentification);
            if (res != null) {
                Framework.showCommodityDetail(mContext, res.mAppID);              
            }
        }
    }
    
    protected void startFromPartner()
    {
        // An installed app is launched whatever its download state is.
        if(isApkExist())
        {
            run();    
        }
        else
        {
            // With no commodity record the click does nothing.
            if(mCommodityRes != null)
            {
                // States as used here: 4 means the download is already running, so a click does
                // nothing. 2, 3 and 6 (waiting, paused or error) resume the task. 5 or a missing
                // service tries to launch the app. Any other state starts a fresh download.
                final int state = getDownloadState(mCommodityRes.mAppID);
                if(state != TaskState.STATE_DOWNLOAD)
                {
                    if((state == TaskState.STATE_QUEUE)||(state == TaskState.STATE_PAUSE)||(state == TaskState.STATE_ERROR))
                    {
                        start();
                    }
                    else if((state == TaskState.STATE_DOWNLOAD_FINISH) || (state == IDownloadServiceNull))
                    {
                        run();
                    }
                    else
                    {
                            download();
                    }
                }
            }
        }
    }


    protected void gotoType(EntryRes res, String id) {
        Intent i = new Intent(mContext, TypeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an Activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("entry_id", id);
        // With a null res only the group ID is sent, and no category access is recorded.
        if (res != null) {
            i.putExtra("entry_name", res.mName);
            Statistics.accessCategory(res.mIdentification, res.mName);
        }
        mContext.startActivity(i);
    }

    protected void gotoApps(EntryRes res, String id) {
        Intent i = new Intent(mContext, AppsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Callers pass mRes as res, so this check guards the read of res.mName as well.
        if (mRes != null) {
            i.putExtra("type_id", id);
            i.putExtra("type_title", res.mName);
        }
        mContext.startActivity(i);
    }

    /**
     * Reacts only to key-down events. A left press on a left-edge cell, or a right press on a cell
     * that either the config or the parent layout marks as right-edge, goes to the direction
     * listener and is consumed. Every other key goes to the base handler.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if ((mCellConfig != null && mCellConfig.isLeftCell(mCellPosition.info))
                            && mDirectionListener != null) {
                        mDirectionListener.OnKeyLeft();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (((mCellConfig != null && mCellConfig.isRightCell(mCellPosition.info))
                    || (mParent != null && mParent.isRightCell(mCellPosition))) && mDirectionListener != null) {
                        mDirectionListener.OnKeyRight();
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onKey(v, keyCode, event);
    }
    
    public void setOnKeyDirectionListener(OnKeyDirectionListener listener){
        mDirectionListener = listener;
    }

    
    /**
     * Opens a full-screen-style dialog showing the bitmap, sized from the poster dimension
     * resources.
     */
    private void showPoster(Bitmap bitmap){
        Dialog dialog = new Dialog(mContext, R.style.Dialog_Fullscreen);
        dialog.setContentView(R.layout.poster);
        dialog.show();
        
        ImageView image = (ImageView)dialog.getWindow().findViewById(R.id.image);
        image.setImageBitmap(bitmap);
        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // getDimension returns a pixel size as a float; the cast truncates it.
        lp.width = (int)mContext.getResources().getDimension(R.dimen.poster_dialog_width);
        lp.height = (int)mContext.getResources().getDimension(R.dimen.poster_dialog_height);
        dialog.getWindow().setAttributes(lp);
    }
    
   //
    // Commodity Cell Operation 
    //
    @Override
    public void notifyDownloadFinish(final TaskResult res) {
        ((Activity)mContext).runOnUiThread(new Runnable(){
            // Download service callbacks may arrive off the UI thread, so each one posts to the UI
            // thread and locks on the cell. Casting mContext to Activity requires an Activity
            // context.
            @Override
            public void run() {
                Log.d("hyf", "notifyDownloadFinish");
                synchronized(RecommondCell.this)
                {
                    try{
                        // For a cell without a commodity record, getID returns null and parseInt
                        // throws. The catch swallows the exception, so such cells ignore the
                        // callback.
                        if(res.getTaskInfo().getTaskID() == Integer.parseInt(getID()))
                        {
                            // The download part is done, so the bar hides, the text switches to
                            // installing and the progress thread stops until the install callback
                            // arrives.
                            mDownloadProgressBar.setVisibility(View.INVISIBLE);
                            setStatus(mContext.getString(R.string.commodity_detail_installing));
                            interruptTimer();
                            Log.d("hyf", mCommodityRes.mAppName + "===== download finish notify =====");
                        }
                        else
                        {
                            Download.getIDownloadService().stopTask(res.getTaskInfo().getTaskID());
                            Log.d("hyf", res.getTaskInfo().getAppName() + "===== download finish notify =====");
                        }
                    }catch(Exception e){}
                }
            }});
    }

    @Override
    public void notifyDownloadStart(final TaskInfo info) {
        Log.d("hyf", "notifyDownloadStart");
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized(RecommondCell.this)
                {
                    try{
                        // A match puts the cell in the downloading state, which resets the shown
                        // progress and restarts the progress thread.
                        if(info.getTaskID() == Integer.parseInt(getID()))
                        {
                            setDownloadState(TaskState.STATE_DOWNLOAD);
                        }
                    }catch(Exception e){}
                }
            }});
    }

    @Override
    public void notifyError(final TaskInfo info, int errCode, String errDes) {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("hyf", "notifyError");
                synchronized(RecommondCell.this)
                {
                    try{
                        // For the matching task the error text replaces the progress, the bar
                        // hides and the progress thread stops; a toast is also shown.
                        if(info.getTaskID() == Integer.parseInt(getID()))
                        {
                            setStatus(mContext.getString(R.string.commodity_cell_error));
                            mDownloadProgressBar.setVisibility(View.INVISIBLE);
                            interruptTimer();
                            Toast.makeText(mContext, "无法获取到数据！", Toast.LENGTH_SHORT).show();
                            Log.d("hyf", mCommodityRes.mAppName + "===== download finish notify =====");
                        }
                        else
                        {
                            Download.getIDownloadService().stopTask(info.getTaskID());
                            Log.d("hyf", info.getAppName() + "===== download finish notify =====");
                        }
                    }catch(Exception e){}
                }
            }});
    }

    @Override
    public void notifyInstallFinish(final String packagename, int id) {
        Log.d("hyf", "notifyInstallFinish");
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized(RecommondCell.this)
                {
                    try{
                        Log.d("hyf", "packagename = " + packagename);
                        // Install completion is matched by package name, not task ID. A null
                        // mCommodityRes throws here, and the catch swallows it.
                        if(packagename.equals(mCommodityRes.mPackageName))
                        {
                            // Hides the whole container, so the tile no longer shows any download
                            // state.
                            mDownload.setVisibility(View.INVISIBLE);            
                            interruptTimer();
                            Log.d("hyf", mCommodityRes.mAppName + "===== install finish notify =====");
                        }
                        else
                        {
                            Log.d("hyf", packagename + "===== install finish notify =====");
                        }
                    }catch(Exception e){}
                }
            }});
    }

    @Override
    public void notifyUninstallFinish(String packagename, int id) {

    }

    @Override
    public void notifyTaskOperation(int op, TaskInfo info) {

    }

    /**
     * Reports the download through Query, whose callback only logs the result. It then builds a
     * TaskInfo from the pooled commodity and adds it to the service. mIdentification must map to a
     * pooled commodity with a numeric app ID.
     */
    @Override
    public void download() {
        final CommodityRes commodity = CommodityPool.get(mRes.mIdentification);

        Query.download(mContext,commodity.mAppID, new IDownloadCallback() {
            @Override
            public void data(int res, String errDes) {
                Log.i("hyf", "res == " + res + " errDes == " + errDes);
            }
        });
        IDownloadService ds = Download.getIDownloadService();
        int taskID = Integer.parseInt(commodity.mAppID);
        final TaskInfo info = new TaskInfo();
        info.setAppName(commodity.mAppName);
        info.setTaskID(taskID);
        info.setTaskUrl(commodity.mAppURL);
        info.setFileSize(commodity.mSize);
        info.setPrice(commodity.mPrice);
        info.setPackagename(commodity.mPackageName);
        info.setMarketSelf(false);
        info.setMD5(commodity.mMD5);
        info.setThirdParty(commodity.bThirdParty);
        info.setUpdate(false);
        info.setVersionCode(commodity.mVersionCode);
        info.setPostCommand(commodity.mPostCommand);
        info.setVersionName(commodity.mVersionName);
        
        try {
            // add result: 0 added, -6 already exists, -2 error
            switch(ds.addTask(info))
            {
                case TaskState.TASK_OK:
                    // Only one download runs at a time. Because of short-circuit evaluation,
                    // startTask is called only when no task is downloading; otherwise the task
                    // shows as queued. For example, with one task running the count is 1, so the
                    // new task waits.
                    if (ds.getDownloadingTaskNum() < 1
                        && ds.startTask(taskID) == TaskState.TASK_OK) {
                        setDownloadState(TaskState.STATE_DOWNLOAD);
                        Log.d("hyf", "===== download task ok =====");
                    }
                    else
                    {
                        setDownloadState(TaskState.STATE_QUEUE);
                    }
                    break;
                case TaskState.TASK_DOWNLOAD_FILE_EXIST_ERROR:
                    // If the file is already on disk the download is skipped: the progress thread
                    // stops, the cell shows installing at 100 percent and the install starts
                    // directly.
                    File file = new File(info.getDownFile());
                    if(file.exists())
                    {
                        interruptTimer();
                        setStatus(mContext.getString(R.string.commodity_detail_installing));
                        // refreshProgress updates the views only while the service reports the
                        // task as downloading.
                        refreshProgress(100);                                        
                        ds.installApp(info.getPackagename(), info.getDownFile(), info.isMarketSelf());
                    }
                    break;
                case TaskState.TASK_EXIST_ERROR:
                    Log.d("hyf", "===== download exist error =====");
                    break;
                default:
                    break;
            }
            
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the installed package and records the launch for analytics; it does nothing without
     * a commodity record.
     */
    @Override
    public void run() {
        if(mCommodityRes != null)
        {
            ApkCheck.run(mContext.getApplicationContext(), mCommodityRes.mPackageName);
            
            UMeng.Click_RunButton_In_AppDescription(mContext, mCommodityRes.mPackageName,
                    mCommodityRes.mVersionCode);
        }
    }

    @Override
    public void buy() {

    }

    @Override
    public void pause() {

    }

    /**
     * Keeps the one-download-at-a-time rule: if any task is downloading, a tooltip is shown and
     * nothing starts. Otherwise only paused, queued or errored tasks are started, and the progress
     * thread restarts only when startTask succeeds. Every other state returns without change.
     */
    @Override
    public void resume() {
        Log.d("hyf", "===== resume =====");
        
        try {
            IDownloadService ds = Download.getIDownloadService();
            if(ds.getDownloadingTaskNum() >= 1) {
                Tooltip.Show(mContext, mContext.getString(R.string.commodity_cell_max_size));
            }
            else
            {
                int taskID = Integer.parseInt(mCommodityRes.mAppID);
                switch(ds.getTaskState(taskID))
                {
                    case TaskState.STATE_PAUSE:
                    case TaskState.STATE_QUEUE:
                    case TaskState.STATE_ERROR:
                        if(ds.startTask(taskID) == TaskState.TASK_OK)
                        {
                            restartTimer();
                        }
                        break;
                    default:
                        return;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starting and resuming take the same path, so a queued task begins through resume's checks.
     */
    @Override
    public void start() {
        resume();
    }

    @Override
    public void delete() {

    }

    /**
     * Returns the app ID string that the callbacks parse and compare, or null for non-app entries.
     */
    @Override
    public String getID() {
        return (mCommodityRes != null)?mCommodityRes.mAppID:null;
    }

    /**
     * Posts to the UI thread and asks the service for the task state on every call. The value is
     * truncated for display, so 45.9 shows as "45%". At 100 or more the installing text overwrites
     * the percentage.
     */
    @Override
    public void refreshProgress(final float pg) {
        
        ((Activity)mContext).runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try
                {
                    if(getDownloadState(mCommodityRes.mAppID) == TaskState.STATE_DOWNLOAD )
                    {
                        mDownload.setVisibility(View.VISIBLE);
                        mDownloadProgressBar.setVisibility(View.VISIBLE);
                        mProgress.setText(String.valueOf((int)pg) + "%");
                        Log.d("hyf", "===== refresh progress ===== " + pg + "%");
                        if(pg >=100)
                        {
                            setStatus(mContext.getString(R.string.commodity_detail_installing));
                        }
                    }
                }catch(Exception e){}
            }
        });
        
    }
    
    /**
     * Returns the service's task state, or the IDownloadServiceNull sentinel when no service is
     * bound. If the remote call throws, the state stays 0. An ID that is not numeric makes
     * parseInt throw to the caller.
     */
    private int getDownloadState(String id) {
        int taskID = Integer.parseInt(id);
        int state = 0;
        if (Download.getIDownloadService() != null) {
            try {
                state =  Download.getIDownloadService().getTaskState(taskID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else
        {
            state = IDownloadServiceNull;
        }
        return state;
    }
    
    private void setDownloadState(int state)
    {
        try{
            switch (state) {
                // Queued and errored tasks share the same waiting text, with the bar hidden and
                // the progress thread stopped.
                case TaskState.STATE_QUEUE:
                case TaskState.STATE_ERROR:
                    interruptTimer();
                    mDownload.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                    setStatus(mContext.getString(R.string.commodity_cell_wait));
                    break;
                case TaskState.STATE_PAUSE:
                    mDownload.setVisibility(View.VISIBLE);
                    mDownloadProgressBar.setVisibility(View.INVISIBLE);
                    setStatus(mContext.getString(R.string.commodity_cell_pause));
                    break;
                case TaskState.STATE_DOWNLOAD:
                {
                    // Resets the shown progress to 0 before restarting the progress thread. The
                    // views change only if the service already reports the task as downloading.
                    refreshProgress(0);                            
                    restartTimer();
                    
                    Log.d("hyf", "set download state -- > TaskState.STATE_DOWNLOAD");
                }
                    break;
                default:                        
                    interruptTimer();
                    break;
            }
        }catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Clearing the field is what lets the next startTimer build a new thread instead of reusing a
     * finished one.
     */
    protected void interruptTimer()
    {
        try {
            if(mProgresser != null)
            {
                mProgresser.interrupt();
                mProgresser = null;
                Log.d("hyf", "interrupt!!!!!");
            }
        } catch(Exception e){e.printStackTrace();}
        
    }

    /**
     * Reuses the current thread while it is alive; a new one is built only after interruptTimer
     * has cleared the field.
     */
    protected void startTimer() {
        Log.d("hyf", "startTimer");
        try
        {
            if(mProgresser == null)
            {
                Log.d("hyf", "new!!!!!");
                mProgresser = new ProgressThread(this);
                
            }
            
            if(!mProgresser.isAlive())
            {
                Log.d("hyf", "run!!!!!");
                mProgresser.start();
            }
        }catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Interrupting first makes sure startTimer always builds and starts a fresh thread.
     */
    protected void restartTimer()
    {
        interruptTimer();
        startTimer();
    }
    
    protected void stopTimer() {
        try
        {
            if(mProgresser != null)
            {
                mProgresser.stop();
                Log.d("hyf", "stopTimer!!!!!");
            }
        }catch(Exception e){e.printStackTrace();}
    }
    
    private void setStatus(String text) {
        mProgress.setText(text);

    }
    
    /**
     * While the cell has focus, the progress bar is scaled by the inverse of the base class's
     * scalex and scaley, so its on-screen size stays the same if the cell is scaled by those
     * factors. For example, a scalex of 1.25 gives the bar an x scale of 0.8. Losing focus
     * restores a scale of 1.
     */
    @Override
    public void onFocusChange(View view, boolean focus) {
    
        super.onFocusChange(view, focus);
        if(focus)
        {
            
            mDownloadProgressBar.setScaleX(1/scalex);
            mDownloadProgressBar.setScaleY(1/scaley);
        }
        else
        {
            mDownloadProgressBar.setScaleX(1);
            mDownloadProgressBar.setScaleY(1);
        }
    }
    
    public CommodityRes getCommodityRes()
    {
        return mCommodityRes;
    }
    
    /**
     * False when the entry has no commodity record; otherwise it reports whether the package is
     * installed.
     */
    protected boolean isApkExist()
    {
        return mCommodityRes != null && ApkCheck.isExist(mContext, mCommodityRes.mPackageName);
    }

}
