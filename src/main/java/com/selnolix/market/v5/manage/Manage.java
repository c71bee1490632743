/*
 * Runs the management page, a fragment of five tiles (upgrade, download, move, about, app manage)
 * that share one FloatButton highlight. onActivityCreated finds the tiles in the activity and
 * wires them: a shared focus listener moves the highlight, click listeners open the matching
 * screens, and SwitchEvent key listeners pass focus to the sort or recommend page through
 * Framework. Each time the page resumes as the current fragment or is shown again, it refreshes
 * badge counts and storage bars, registers download and SD card handlers that refresh again on
 * their events, and opens any screen requested earlier through gotoColumn(String). setFocusState
 * records where focus came from, and setDefaultFocus uses it to choose a tile after the page is
 * shown.
 */
package com.selnolix.market.v5.manage;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskResult;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.frame.ISwitchCallback;
import com.selnolix.market.v5.frame.SwitchEvent;
import com.selnolix.market.v5.frame.SwitchPosition;
import com.selnolix.market.v5.manage.download.DownloadActivity;
import com.selnolix.market.v5.manage.install.InstallActivity;
import com.selnolix.market.v5.manage.move.MoveActivity;
import com.selnolix.market.v5.manage.upgrade.UpgradeActivity;
import com.selnolix.market.v5.messagebox.AboutMessageBox;
import com.selnolix.market.v5.receiver.SDEvent;
import com.selnolix.market.v5.receiver.SDReceiver;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.DownloadEvent;
import com.selnolix.market.v5.service.Upgrade;

import java.util.ArrayList;
import java.util.List;

public class Manage extends Fragment
{
    /**
     * Keys accepted by gotoColumn(String); any other value is cleared without opening anything.
     */
    public static String UPGRADE    = "upgrade";
    public static String DOWNLOAD   = "download";
    public static String INSTALL    = "install";
    
    private ManageButton mUpgradeButton;
    private ManageButton mDownloadButton;
    private ManageButton mMoveButton;
    private ManageButton mAppButton;
    private FloatButton  mFloatButton;
    private View         mFocusView;
    /**
     * Set by setFocusState and read by setDefaultFocus; only FOCUS_LEFT and FOCUS_RIGHT lead to a
     * focus change.
     */
    private int          mDirection;
    private SwitchPosition mPosition;
    
    private View.OnFocusChangeListener mOnFocusChangeListener;
    
    /**
     * Passed with the upgrade screen's start and matched in onActivityResult.
     */
    private final int    REQUEST_UPGRADE_CODE     = 1;
    
    /**
     * Screen still to be opened; an empty or null value means nothing is pending.
     */
    private String mColumn = "";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.manage, container, false);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears any pending request so it cannot outlive this fragment instance.
        mColumn = "";
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // onResume also runs while this fragment is hidden, so the refresh and event
            // registration happen only when Framework reports it as the current page; the show
            // path is handled in onHiddenChanged.
            if (Framework.getFramework().isCurrentFragment(this))
            {
                refreshAllButton();
                initDownloadEvent();
                initSDEvent();
                gotoColumn();
            }
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // Each time the page is shown again, its handlers are registered again through the static
        // setters, and focus is placed from the recorded direction.
        if (!hidden)
        {
            refreshUpgradeSize();
            refreshDownloadSize();
            refreshStorageInfo();
            initDownloadEvent();
            initSDEvent();
            gotoColumn();
            setDefaultFocus();
        }
        super.onHiddenChanged(hidden);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        // The highlight is looked up in the activity's hierarchy, which by this callback already
        // holds the view created in onCreateView.
        mFloatButton = (FloatButton)getActivity().findViewById(R.id.btnManageFocus);
        
        // Must run before the button setup, because each init method passes mOnFocusChangeListener
        // to its tile; run later, the tiles would get null and the highlight would never move.
        initFocusChange();
        initUpgradeButton();
        initDownloadButton();
        initMoveButton();
        initAboutButton();
        initAppManageButton();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the upgrade request is handled; any other result passes straight to the superclass.
        if (requestCode == REQUEST_UPGRADE_CODE)
        {
            // result code 2: the upgrade screen asks to open the download list
            if (resultCode == UpgradeActivity.DOWNLOAD_FINISH)
            {
                try
                {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    getActivity().startActivity(intent);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void initFocusChange()
    {
        try
        {
            mOnFocusChangeListener = new View.OnFocusChangeListener()
            {
                @Override
                public void onFocusChange(View v, boolean hasFocus)
                {
                    try
                    {
                        // The focused view is remembered even on focus loss, so that
                        // refreshAllButton can later test it with isFocused before drawing the
                        // highlight again.
                        mFloatButton.focus(hasFocus, v);
                        mFocusView = v;
                    }
                    catch (Exception e)
                    {
                    }
                }
            };
        }
        catch (Exception e)
        {
        }
    }
    
    private void initUpgradeButton()
    {
        try
        {
            ManageButton button;
            button = (ManageButton)getActivity().findViewById(R.id.btnUpgrade);
            mUpgradeButton = button;
            // The badge background differs per tile; setData then hides the badge with a count of
            // 0 until a refresh fills it.
            button.setSizeBGRes(R.drawable.upgrade_size_bg);
            button.setData(R.drawable.upgrade_icon, R.color.manage_upgrade_button_color, getActivity().getString(R.string.manage_upgrade_name), 0);
            button.setOnFocusChangeListener(mOnFocusChangeListener);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(getActivity(),UpgradeActivity.class);
                        // Started with REQUEST_UPGRADE_CODE so the upgrade screen can report
                        // DOWNLOAD_FINISH and lead on to the download list.
                        getActivity().startActivityForResult(intent, REQUEST_UPGRADE_CODE);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // This key handler reports only a previous page; prevPage sends FOCUS_LEFT and this
            // tile's coordinates to Framework.gotoSort so the other page knows where focus left
            // from.
            SwitchEvent event = new SwitchEvent();
            event.setSwitchCallback(new ISwitchCallback(){
                public void prevPage()
                {
                    try
                    {
                        SwitchPosition pos = new SwitchPosition();
                        pos.x = mUpgradeButton.getX();
                        pos.y = mUpgradeButton.getY();
                        Framework.getFramework().gotoSort(View.FOCUS_LEFT, pos);
                    }
                    catch (Exception e)
                    {
                    }
                }

                public void nextPage()
                {
                }

                public boolean isNextPage()
                {
                    return false;
                }

                public boolean isPrevPage()
                {
                    return true;
                }
            });
            button.setOnKeyListener(event);
        }
        catch (Exception e)
        {
        }
    }
    
    private void initDownloadButton()
    {
        try
        {
            ManageButton button;
            button = (ManageButton)getActivity().findViewById(R.id.btnDownload);
            mDownloadButton = button;
            button.setSizeBGRes(R.drawable.download_size_bg);
            // The download tile gets no SwitchEvent, so its keys keep the default focus handling.
            button.setData(R.drawable.download_icon, R.color.manage_download_button_color, getActivity().getString(R.string.manage_download_name), 0);
            button.setOnFocusChangeListener(mOnFocusChangeListener);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(getActivity(),DownloadActivity.class);
                        getActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
        catch (Exception e)
        {
        }
    }
    
    private void initMoveButton()
    {
        try
        {
            ManageButton button;
            button = (ManageButton)getActivity().findViewById(R.id.btnMove);
            mMoveButton = button;
            button.setOnFocusChangeListener(mOnFocusChangeListener);
            button.setData(R.drawable.move_icon, R.color.manage_move_button_color, getActivity().getString(R.string.manage_move_name), 0);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(getActivity(),MoveActivity.class);
                        getActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            // Same leftward handover as the upgrade tile, but it reports the move tile's own
            // coordinates.
            SwitchEvent event = new SwitchEvent();
            event.setSwitchCallback(new ISwitchCallback(){
                public void prevPage()
                {
                    try
                    {
                        SwitchPosition pos = new SwitchPosition();
                        pos.x = mMoveButton.getX();
                        pos.y = mMoveButton.getY();
                        Framework.getFramework().gotoSort(View.FOCUS_LEFT, pos);
                    }
                    catch (Exception e)
                    {
                    }
                }

                public void nextPage()
                {
                }

                public boolean isNextPage()
                {
                    return false;
                }

                public boolean isPrevPage()
                {
                    return true;
                }
            });
            button.setOnKeyListener(event);
        }
        catch (Exception e)
        {
        }
    }
    
    private void initAboutButton()
    {
        try
        {
            ManageButton button;
            button = (ManageButton)getActivity().findViewById(R.id.btnAbout);
            // The about tile is not kept in a field, since no refresh ever updates it.
            button.setOnFocusChangeListener(mOnFocusChangeListener);
            button.setData(R.drawable.about_icon, R.color.manage_user_button_color, getActivity().getString(R.string.manage_about_name), 0);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        AboutMessageBox.about(getActivity());
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
        }
        catch (Exception e)
        {
        }
    }
    
    private void initAppManageButton()
    {
        try
        {
            ManageButton button;
            button = (ManageButton)getActivity().findViewById(R.id.btnAppManage);
            mAppButton = button;
            button.setOnFocusChangeListener(mOnFocusChangeListener);
            button.setData(R.drawable.app_manage_icon, R.color.manage_app_manage_button_color, getActivity().getString(R.string.manage_app_manage_name),0);
            // Only this tile shows the storage bars; refreshStorageInfo reads the storage figures
            // again later.
            button.setStorageVisible();
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    try
                    {
                        Intent intent = new Intent(getActivity(),InstallActivity.class);
                        getActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                    }
                }
            });
            SwitchEvent event = new SwitchEvent();
            // Unlike the other handlers, this one reports only a next page.
            event.setSwitchCallback(new ISwitchCallback(){
                public void prevPage()
                {
                    
                }

                public void nextPage()
                {
                    try
                    {
                        SwitchPosition pos = new SwitchPosition();
                        // Sends the highlight's position rather than the tile's, so the
                        // coordinates match where the frame appears on screen.
                        pos.x = mFloatButton.getX();
                        pos.y = mFloatButton.getY();
                        Framework.getFramework().gotoRecommend(View.FOCUS_RIGHT, pos);
                        
                    }
                    catch (Exception e)
                    {
                    }
                }

                public boolean isPrevPage()
                {
                    return false;
                }

                public boolean isNextPage()
                {
                    return true;
                }
            });
            button.setOnKeyListener(event);
        }
        catch (Exception e)
        {
        }
    }
    
    private void refreshUpgradeSize()
    {
        try
        {
            // The badge shows the number of entries in the upgrade list; an empty list hides it.
            int size = Upgrade.getUpgradeInterface().getUpgradeInfos().size();
            mUpgradeButton.setButtonSize(size);
        }
        catch (Exception e)
        {
        }
    }
    
    private void refreshDownloadSize()
    {
        try
        {
            IDownloadService ds = Download.getIDownloadService();
            List<TaskInfo> list = ds.getTasks();
            List<TaskInfo> data = new ArrayList<TaskInfo>();
            // Only tasks not yet finished count: with three tasks of which one is finished, the
            // badge shows 2.
            for (TaskInfo taskinfo : list)
            {
                if (taskinfo.getState() != TaskState.STATE_DOWNLOAD_FINISH)
                {
                    data.add(taskinfo);
                }
            }
            int size = data.size();
            mDownloadButton.setButtonSize(size);
        }
        catch (Exception e)
        {
        }
    }
    
    private void refreshAppSize()
    {
        try
        {
            IDownloadService ds = Download.getIDownloadService();
            int size = ds.getMyDownInfos().size();
            mAppButton.setButtonSize(size);
            mMoveButton.setButtonSize(size);
        }
        catch (Exception e)
        {
        }
    }
    
    private void refreshStorageInfo()
    {
        try
        {
            // Reads internal and external storage again, since a card may have been added or
            // removed since the last call.
            mAppButton.setStorageVisible();
        }
        catch (Exception e)
        {
        }
    }
    
    private void refreshAllButton()
    {
        try
        {
            refreshUpgradeSize();
            refreshDownloadSize();
            refreshStorageInfo();
            // The highlight holds a scaled snapshot of the tile, so after the badges or bars
            // change it is redrawn over the focused tile; otherwise it would show the old
            // contents.
            if (mFocusView != null && mFocusView.isFocused())
            {
                mFloatButton.focus(true, mFocusView);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    private void initSDEvent()
    {
        try
        {
            // Events are passed to the UI thread through runOnUiThread before any view is touched;
            // if the fragment is detached, getActivity() returns null and the exception is
            // swallowed, so no refresh happens.
            SDEvent event = new SDEvent(){
                public void notifySDRemoved()
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable(){
                            public void run()
                            {
                                refreshAllButton();
                            }});
                    }
                    catch (Exception e)
                    {
                    }
                }
    
                public void notifySDMounted()
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable(){
                            public void run()
                            {
                                refreshAllButton();
                            }});
                    }
                    catch (Exception e)
                    {
                    }
                }
            };
            SDReceiver.setEvent(event);
        }
        catch (Exception e)
        {
        }
    }
    
    private void initDownloadEvent()
    {
        try
        {
            // Only a finished install or a finished download changes the counts shown here; the
            // other callbacks are left empty.
            DownloadEvent event = new DownloadEvent(){
                public void notifyInstallFinish(String packagename, int status)
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable(){
                            public void run()
                            {
                                refreshAllButton();
                            }});
                    }
                    catch (Exception e)
                    {
                    }
                }
                
                public void notifyUninstallFinish(String packagename, int status)
                {
                }
    
                public void notifyError(TaskInfo taskinfo, int errorcode, String msg)
                {
                }
    
                public void notifyDownloadFinish(TaskResult taskresult)
                {
                    try
                    {
                        getActivity().runOnUiThread(new Runnable(){
                            public void run()
                            {
                                refreshAllButton();
                            }});
                    }
                    catch (Exception e)
                    {
                    }
                }
    
                public void notifyDownloadStart(TaskInfo taskinfo)
                {
                }
    
                public void notifyTaskOperation(int operation, TaskInfo taskinfo)
                {
                }
            };
            Download.setDownloadEvent(event);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Records the target. The screen opens now when the page is already on screen (no show or
     * resume is coming then), else on the next resume or show through gotoColumn().
     */
    public void gotoColumn(String column)
    {
        mColumn = column;
        if (isVisible())
        {
            gotoColumn();
        }
    }
    
    private void gotoColumn()
    {
        try
        {
            // Example: gotoColumn("download") while the page is hidden only stores the key; the
            // next show calls this method, which opens DownloadActivity and clears the key.
            if (mColumn != null && !mColumn.equals(""))
            {
                if (mColumn.equals(UPGRADE))
                {
                    Intent intent = new Intent(getActivity(), UpgradeActivity.class);
                    getActivity().startActivity(intent);
                }
                else if (mColumn.equals(DOWNLOAD))
                {
                    Intent intent = new Intent(getActivity(), DownloadActivity.class);
                    getActivity().startActivity(intent);
                }
                else if (mColumn.equals(INSTALL))
                {
                    Intent intent = new Intent(getActivity(), InstallActivity.class);
                    getActivity().startActivity(intent);
                }
                // Cleared after one dispatch, whatever the key was, so a later resume or show does
                // not open the screen again.
                mColumn = "";
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Called before the page is shown; setDefaultFocus reads both values once onHiddenChanged
     * reports the page visible.
     */
    public void setFocusState(int direction, SwitchPosition position)
    {
        mDirection = direction;
        mPosition = position;
    }
    
    private void setDefaultFocus()
    {
        // The handler is created on the UI thread here, and the focus request runs 250 ms later
        // instead of during the show callback itself.
        new Handler().postDelayed(new Runnable(){public void run()
        {
            try
            {
                // Coming in from the left, focus goes to the app manage tile; from the right, it
                // goes to the move tile if the incoming y lies below the move tile's y, so y 400
                // against 300 picks move, and otherwise to the upgrade tile.
                if (mDirection == View.FOCUS_LEFT)
                {
                    System.out.println("x = "+mPosition.x+" , y = "+mPosition.y);
                    mAppButton.requestFocus();
                }
                else if (mDirection == View.FOCUS_RIGHT)
                {
                    System.out.println("x = "+mPosition.x+" , y = "+mPosition.y);
                    float middle = mMoveButton.getY();
                    if (mPosition.y > middle) mMoveButton.requestFocus();
                    else mUpgradeButton.requestFocus();
                }
            }
            catch (Exception e)
            {
            }
        }}, 250);
    }
}
