/*
 * Keeps one shared controller for the Main activity that switches the R.id.container between
 * cached tab fragments and also starts the search and commodity detail activities. Each tab method
 * returns at once until setSystemInitFinish has run. Otherwise it moves the navigation focus,
 * takes the tab's fragment from mFragmentCache (creating it on first use), gives it the focus
 * hint, and calls replace. replace hides the current fragment and shows or adds the target in one
 * animated transaction. The tab methods also need setNaviButtonManage to have been called, and
 * preBuildFragment can add every tab up front with a wait fragment shown. The download button,
 * tooltip and error helpers post their work to the UI thread.
 */
package com.selnolix.market.v5.frame;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selnolix.market.main.Main;
import com.selnolix.market.main.NaviButtonManage;
import com.selnolix.market.main.R;
import com.selnolix.market.main.WaitFragment;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.bootmode.BootMode;
import com.selnolix.market.v5.bootmode.BootType;
import com.selnolix.market.v5.cell.CategoryApp;
import com.selnolix.market.v5.cell.CategoryEdu;
import com.selnolix.market.v5.cell.CategoryGame;
import com.selnolix.market.v5.cell.Recommend;
import com.selnolix.market.v5.commodity.CommodityDetailActivity;
import com.selnolix.market.v5.data.commodity.CommodityRes;
import com.selnolix.market.v5.manage.Manage;
import com.selnolix.market.v5.messagebox.MessageBox;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.search.Search;
import com.selnolix.market.v5.sort.Sort;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Framework
{	
	/**
	 * mActivity, mContext and mMain all hold the Main given to the constructor; after destroy
	 * nulls them, the methods that use them throw inside their try blocks and do nothing.
	 */
	protected Activity	mActivity;
	protected Context	mContext;
	protected Button 	mDownloadButton;
	/**
	 * Used only by showError and set apart from the others through setCurrentActivity, so
	 * showError does nothing until that call has been made.
	 */
	protected Activity	mCurrentActivity;
	protected Main mMain;
	protected NaviButtonManage mNaviButtonManage;
	/**
	 * Single shared instance; set once by initFramework and cleared by destroy, after which
	 * getFramework returns null until initFramework runs again.
	 */
	private static Framework mFramework;
	/**
	 * The fragment that replace last made visible, or the wait fragment after preBuildFragment;
	 * replace hides it and getDirection reads its type to pick the slide direction.
	 */
	private Fragment mCurrentFragment;
	
	/**
	 * Each tag is both the key in mFragmentCache and the tag given to FragmentTransaction.add, so
	 * a cached fragment and its container entry share one name.
	 */
	private final String FRAGMENT_RECOMMEND = "fragment.recommend";
	private final String FRAGMENT_APP		= "fragment.app";
	private final String FRAGMENT_GAME		= "fragment.game";
	private final String FRAGMENT_EDU		= "fragment.edu";
	private final String FRAGMENT_SORT		= "fragment.sort";
	private final String FRAGMENT_MANAGE	= "fragment.manage";
	private final String FRAGMENT_WAIT		= "fragment.wait";
	
	/**
	 * Gates the tab methods, the three Manage column methods and gotoSearch(String); nothing in
	 * this class sets it back to false.
	 */
	protected boolean bSystemInitFinish = false;	
	/**
	 * Holds at most one fragment per tag, created by the goto methods on first use or all at once
	 * by preBuildFragment; nothing here removes entries, so each tab's fragment and its state
	 * survive tab switches.
	 */
	private Map<String, Fragment> mFragmentCache = new HashMap<String, Fragment>();	
	
	
	public Framework(Main main)
	{
		mMain			= main;
		mActivity 		= main;
		mContext     	= main;
	}
	
	/**
	 * Only the first call creates the instance; later calls with a different Main are ignored
	 * until destroy clears it.
	 */
	public static void initFramework(Main main)
	{
		try
		{
			if (mFramework == null) 
			{
				mFramework = new Framework(main);
			}
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static Framework getFramework()
	{
		return mFramework;
	}

	/**
	 * Leaves mCurrentActivity, mNaviButtonManage and the fragment cache untouched; only the Main
	 * references, the button and the shared instance are cleared.
	 */
	public void destroy()
	{
		mMain = null;
		mActivity = null;
		mContext = null;
		mDownloadButton = null;
		mFramework = null;
	}
		
	public void setSystemInitFinish()
	{
		bSystemInitFinish = true;
	}
	
	public boolean isSystemInitFinish()
	{
		return bSystemInitFinish;
	}
	
	public void setNaviButtonManage(NaviButtonManage button)
	{
		mNaviButtonManage = button;
	}
	
	public NaviButtonManage getNaviButtonManage()
	{
		return mNaviButtonManage;
	}
		
	private void hideAllFragment(FragmentTransaction ft, Fragment child)
	{
		try
		{
			if (mFragmentCache == null || ft == null)
			{
				return;
			}
				
			Collection<Fragment> collection = mFragmentCache.values();
			Iterator<Fragment> iterator = collection.iterator();	
				
			Fragment fragment = null;			
			while(iterator.hasNext())
			{
				fragment = iterator.next();
				if (fragment == child)
				{
					continue;
				}
				else if (fragment.isHidden())
				{
					continue;
				}
			    
				ft.hide(fragment);
			}
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * exist must say whether child is already in the container: true shows the added fragment,
	 * false adds it under name. direction picks the slide animation only when it is FOCUS_LEFT or
	 * FOCUS_RIGHT, and any other value keeps the default transition. Worked example: gotoApp(-1,
	 * null) while Recommend is current gives getDirection FOCUS_RIGHT, so the right-enter and
	 * right-exit animators are used.
	 */
	public void replace(boolean exist, String name, Fragment child, int direction)
	{
		try
		{
				
			FragmentManager manager = mActivity.getFragmentManager();	
			FragmentTransaction ft = manager.beginTransaction();
			
			if (View.FOCUS_LEFT == direction) 
			{	
				ft.setCustomAnimations(R.animator.fragment_from_left_enter, R.animator.fragment_from_left_exit);
			} 
			else if (View.FOCUS_RIGHT == direction)
			{
				ft.setCustomAnimations(R.animator.fragment_from_right_enter, R.animator.fragment_from_right_exit);
			}
			
			// Hiding comes before showing the target in the same transaction, so when child is
			// already current it is hidden and shown again and stays visible.
			if (mCurrentFragment != null)
			{
				ft.hide(mCurrentFragment);
			}
				
			if (exist)
			{
				ft.show(child);
			}
			else
			{
				ft.add(R.id.container, child, name);
			}
			// Set before commit, and commit runs later on the main thread, so getCurrentFragment
			// reports the new fragment before it appears.
			mCurrentFragment = child;			
			ft.commit();
		} 
		catch (Exception e)
		{ 
			e.printStackTrace();
		}
	}

	public void setDownloadButton(Button btn)
	{
		try
		{
			mDownloadButton = btn;
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Posted with runOnUiThread so any thread may call it; if setDownloadButton has not run, the
	 * null button throws and the inner catch swallows it.
	 */
	public void showDownloadButton()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						mDownloadButton.setVisibility(View.VISIBLE);
						mDownloadButton.setEnabled(true);
					}
					catch(Exception e)
					{
						
					}
				}
			});
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Acts only while the button is VISIBLE; INVISIBLE keeps the button's layout space, unlike
	 * GONE.
	 */
	public void hideDownloadButton()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						if(mDownloadButton.getVisibility() == View.VISIBLE)
						{
							mDownloadButton.setVisibility(View.INVISIBLE);
							mDownloadButton.setEnabled(false);
						}
					}
					catch(Exception e)
					{
						
					}
				}
			});	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Forwards to NaviButtonManage on the UI thread and does nothing if setNaviButtonManage has
	 * not been called.
	 */
	public void updateUpgradeSize()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						mNaviButtonManage.updateUpgradeSize();
					}
					catch(Exception e)
					{
						
					}
				}
			});	
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void updateDownloadTooltip()
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						mNaviButtonManage.setDownloadTooltip();
					}
					catch(Exception e)
					{
						
					}
				}
			});	
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Compares by identity, not equals, so only the exact cached instance matches.
	 */
	public boolean isCurrentFragment(Fragment fragment) 
	{
		return mCurrentFragment == fragment ? true : false;
	}
	
	public Fragment getCurrentFragment()  
	{		 
		return mCurrentFragment;
	}
	
	/**
	 * True when Recommend is the current fragment, the one the container shows.
	 */
	public boolean isRecommend()
	{
		return mCurrentFragment instanceof Recommend;
	}
	
	public boolean isUpgrade()
	{
		try
		{
			FragmentManager manager = mActivity.getFragmentManager();	
			manager.findFragmentById(R.id.container);
		}
		catch(Exception e)
		{
			
		}
		return false;
	}
	
	/**
	 * Shows the Recommend tab. A direction of -1 means "work it out from tab order" through
	 * getDirection. Worked example: gotoRecommend(-1, null) while CategoryApp is current gives
	 * FOCUS_LEFT.
	 */
	public synchronized void gotoRecommend(int direction, SwitchPosition pos)
	{	

		// Calls made before initialisation finishes are dropped, not queued, and the navigation
		// focus is left unchanged.
		if(!isSystemInitFinish())
		{
			return;
		}
		
		try 
		{	
			mNaviButtonManage.setRecommendButtonFocus();	
			
			boolean exist = true;	
			// The cast holds because only a Recommend is ever stored under this key, here and in
			// preBuildFragment.
			Recommend c = (Recommend) mFragmentCache.get(FRAGMENT_RECOMMEND);
			if (c == null) 
			{
				c = new Recommend();
				mFragmentCache.put(FRAGMENT_RECOMMEND, c);
				// false makes replace add the new fragment to the container under
				// FRAGMENT_RECOMMEND.
				exist = false;
			} 
			
			// The position hint is stored only when both direction and pos are given; otherwise
			// the fragment keeps the hint from its last switch.
			if(-1!=direction &&null!=pos){
				c.mCellPosition = pos;
				c.direction = direction;
			}
			
			replace(exist, FRAGMENT_RECOMMEND, c, (direction == -1) ? getDirection(FRAGMENT_RECOMMEND) : direction);

		} 
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Same flow as gotoRecommend for the app category tab.
	 */
	public synchronized void gotoApp(int direction, SwitchPosition pos)
	{

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try 
		{		
			
			mNaviButtonManage.setAppButtonFocus();
			
			boolean exist = true;		
		    CategoryApp c = (CategoryApp) mFragmentCache.get(FRAGMENT_APP);
			if (c == null) 
			{
				c = new CategoryApp();
				mFragmentCache.put(FRAGMENT_APP, c);
				exist = false;
			}
			
			if(-1!=direction &&null!=pos){
				c.mCellPosition = pos;
				c.direction = direction;
			}
			
			replace(exist, FRAGMENT_APP, c, (direction == -1) ? getDirection(FRAGMENT_APP) : direction);			
	
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Same flow as gotoRecommend for the game category tab.
	 */
	public synchronized void gotoGame(int direction, SwitchPosition pos) 
	{	

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try 
		{
			
			mNaviButtonManage.setGameButtonFocus();
	
			boolean exist = true;
			
		    CategoryGame c = (CategoryGame) mFragmentCache.get(FRAGMENT_GAME);
			if (c == null) 
			{
				c = new CategoryGame();
				mFragmentCache.put(FRAGMENT_GAME, c);
				exist = false;
			} 
			
			if(-1!=direction &&null!=pos){
				c.mCellPosition = pos;
				c.direction = direction;
			}
			
			replace(exist, FRAGMENT_GAME, c, (direction == -1) ? getDirection(FRAGMENT_GAME) : direction);		
			
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Same flow as gotoRecommend for the education category tab.
	 */
	public synchronized void gotoEdu(int direction, SwitchPosition pos)
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try 
		{
			
			mNaviButtonManage.setEduButtonFocus();
				
			boolean exist = true;	
			CategoryEdu c = (CategoryEdu) mFragmentCache.get(FRAGMENT_EDU);
			if (c == null) 
			{
				c = new CategoryEdu();
				mFragmentCache.put(FRAGMENT_EDU, c);
				exist = false;
			} 
			if(-1!=direction &&null!=pos){
				c.mCellPosition = pos;
				c.direction = direction;
			}
			
			replace(exist, FRAGMENT_EDU, c, (direction == -1) ? getDirection(FRAGMENT_EDU) : direction);	
					
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Unlike the category tabs, this passes direction and pos to setFocusState every time,
	 * including -1 and null.
	 */
	public synchronized void gotoSort(int direction, SwitchPosition pos)
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try 
		{
			
			mNaviButtonManage.setSortButtonFocus();
						
			boolean exist = true;
			Sort sort = (Sort) mFragmentCache.get(FRAGMENT_SORT);
			if (sort == null) 
			{
				sort = new Sort();
				mFragmentCache.put(FRAGMENT_SORT, sort);
				exist = false;
			}			
			// Called before replace, so the focus state is in place before the transaction shows
			// the fragment.
			sort.setFocusState(direction, pos);		
			
			replace(exist, FRAGMENT_SORT, sort, (direction == -1) ? getDirection(FRAGMENT_SORT) : direction);	
					
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Opens the manage tab with the same focus handling as gotoSort.
	 */
	public synchronized void gotoManage(int direction, SwitchPosition pos)
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try
		{
			
			mNaviButtonManage.setManageButtonFocus();
						
			boolean exist = true;
			Manage manage = (Manage) mFragmentCache.get(FRAGMENT_MANAGE);
			if (manage == null) 
			{
				manage = new Manage();
				mFragmentCache.put(FRAGMENT_MANAGE, manage);
				exist = false;
			}			
			manage.setFocusState(direction, pos);	
			
			replace(exist, FRAGMENT_MANAGE, manage, (direction == -1) ? getDirection(FRAGMENT_MANAGE) : direction);	
					
		}
		catch (Exception e) 
		{
			
		}
	}
	
	/**
	 * Not gated by the init flag; starts Search with no extras and then records a search-page
	 * event through UMeng.
	 */
	public synchronized void gotoSearch()
	{		
		try
		{
			Intent i = new Intent(mContext, Search.class);
			mContext.startActivity(i);
			
			//UMeng Event.
			UMeng.EnterSearchPage(mContext, UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(mContext));
		} 
		catch (Exception e)
		{
			
		}
	}
	
	
	/**
	 * Opens Search as gotoSearch() does, with the key to search for (speech search).
	 */
	public synchronized void gotoSearch(BootType type,String key, String pkname)
	{		
		try
		{
			// Sends the search type, keyword and package name as separate Intent extras, the same
			// keys gotoSearch(String) puts in a Bundle.
			Intent i = new Intent(mContext, Search.class);
			i.putExtra(BootMode.SEARCH_TYPE, BootMode.TYPE_SEARCH);
			i.putExtra(BootMode.HOT_KEYWORD, key);
			i.putExtra(BootMode.PACKAGENAME, pkname);
			mContext.startActivity(i);
			
			//UMeng Event.
			UMeng.EnterSearchPage(mContext, UMeng.getMarketPackageName(), UMeng.getMarketVersionCode(mContext));
		} 
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Opens the manage tab on its upgrade column. It clears the focus hint and always takes the
	 * animation direction from tab order.
	 */
	public synchronized void gotoUpgrade()
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try
		{
			mNaviButtonManage.setManageButtonFocus();
			
			boolean exist = true;
			Manage manage = (Manage) mFragmentCache.get(FRAGMENT_MANAGE);
			if (manage == null) 
			{
				manage = new Manage();
				mFragmentCache.put(FRAGMENT_MANAGE, manage);
				exist = false;
			}			
			// -1 and null are the values gotoManage passes when no hint is given, and they are set
			// before the column is chosen.
			manage.setFocusState(-1,null);
			manage.gotoColumn(Manage.UPGRADE);
			
			replace(exist, FRAGMENT_MANAGE, manage, getDirection(FRAGMENT_MANAGE));		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as gotoUpgrade but selects the download column.
	 */
	public synchronized void gotoDownload()
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try
		{
			mNaviButtonManage.setManageButtonFocus();
			
			boolean exist = true;
			Manage manage = (Manage) mFragmentCache.get(FRAGMENT_MANAGE);
			if (manage == null) 
			{
				manage = new Manage();
				mFragmentCache.put(FRAGMENT_MANAGE, manage);
				exist = false;
			}
			
			manage.setFocusState(-1,null);
			manage.gotoColumn(Manage.DOWNLOAD);
			
			replace(exist, FRAGMENT_MANAGE, manage, getDirection(FRAGMENT_MANAGE));				
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as gotoUpgrade but selects the installed column.
	 */
	public synchronized void gotoInstalled()
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try
		{
			mNaviButtonManage.setManageButtonFocus();
			
			boolean exist = true;
			Manage manage = (Manage) mFragmentCache.get(FRAGMENT_MANAGE);
			if (manage == null) 
			{
				manage = new Manage();
				mFragmentCache.put(FRAGMENT_MANAGE, manage);
				exist = false;
			}			
			manage.setFocusState(-1,null);
			manage.gotoColumn(Manage.INSTALL);
			
			replace(exist, FRAGMENT_MANAGE, manage, getDirection(FRAGMENT_MANAGE));		
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Gated by the init flag; sends an empty package name and, unlike the other two overloads,
	 * records no event.
	 */
	public synchronized void gotoSearch(String keyword)
	{		

		if(!isSystemInitFinish())
		{
			return;
		}
		
		try
		{
			Intent i = new Intent(mContext, Search.class);
			
			Bundle bd = new Bundle();
			bd.putString(BootMode.SEARCH_TYPE, BootMode.TYPE_SEARCH);
			bd.putString(BootMode.HOT_KEYWORD, keyword);
			bd.putString(BootMode.PACKAGENAME, "");
			i.putExtras(bd);
			
			mContext.startActivity(i);
			
		} 
		catch (Exception e)
		{
				
		}
	}
		
	/**
	 * A null id is ignored. FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start
	 * the screen. The "type" extra is "ID" here and "PackageName" in showCommodityDetailByPackage,
	 * which tells the two lookups apart.
	 */
	public static void showCommodityDetail(Context context, String idx)
	{		
		if(idx == null)
		{
			return;
		}
				
		Intent intent = new Intent(context, CommodityDetailActivity.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", "ID");
		intent.putExtra("commodityID", idx);
		context.startActivity(intent);
	}

	public static void showCommodityDetailByPackage(Context context, String packageName)
	{		
		if(packageName == null)
		{
			return;
		}
				
		Intent intent = new Intent(context, CommodityDetailActivity.class);		
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", "PackageName");
		intent.putExtra("commodityPackageName", packageName);
		context.startActivity(intent);
	}
	
	/**
	 * Skips null results and summary entries (bSummary true); a null mAppID is then ignored by the
	 * static overload.
	 */
	public void showCommodityDetail(Context context, CommodityRes res)
	{
		
		if(res == null || res.bSummary)
		{
			return;
		}
		
		showCommodityDetail(context, res.mAppID);
	}
	
	/**
	 * Shows a Tooltip with the command and its error text on the UI thread, so background callers
	 * can use it.
	 */
	public void PostCommandError(String cmd, String errDes)
	{
		try
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						Tooltip.Show(mContext, cmd, errDes);
					}
					catch(Exception e)
					{
						
					}
				}
			});
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Orders the tabs Recommend, App, Game, Edu, Sort, Manage. It returns FOCUS_LEFT when the
	 * target lies left of the current fragment and FOCUS_RIGHT when it lies right. Worked example:
	 * with CategoryGame current, "fragment.app" gives FOCUS_LEFT and "fragment.edu" gives
	 * FOCUS_RIGHT.
	 */
	private int getDirection(String name)
	{
		try 
		{
			if (mCurrentFragment instanceof Recommend) 
			{
				return View.FOCUS_RIGHT;
			} 
			else if (mCurrentFragment instanceof CategoryApp) 
			{
				return name.equals(FRAGMENT_RECOMMEND) ? View.FOCUS_LEFT: View.FOCUS_RIGHT;
			} 
			else if (mCurrentFragment instanceof CategoryGame) 
			{
				boolean fromLeft = name.equals(FRAGMENT_RECOMMEND) || name.equals(FRAGMENT_APP);
				
				return fromLeft ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
			} 
			else if (mCurrentFragment instanceof CategoryEdu) 
			{
				boolean fromLeft = name.equals(FRAGMENT_RECOMMEND)
						|| name.equals(FRAGMENT_APP)
						|| name.equals(FRAGMENT_GAME);
				
				return fromLeft ? View.FOCUS_LEFT : View.FOCUS_RIGHT;
			} 
			else if (mCurrentFragment instanceof Sort) 
			{
				return name.equals(FRAGMENT_MANAGE) ? View.FOCUS_RIGHT : View.FOCUS_LEFT;
			}
		} 
		catch (Exception e)
		{
			
		}
		
		// Reached when the current fragment is Manage, the wait fragment or null, so switches from
		// those slide in from the left.
		return View.FOCUS_LEFT;
	}
	
	/**
	 * Adds every tab fragment to the container in one transaction, hidden, and registers each in
	 * the cache. Later goto calls therefore find them and pass exist=true, which makes replace
	 * only show them.
	 */
	public synchronized void preBuildFragment()
	{
		try
		{
			FragmentManager manager = mActivity.getFragmentManager();	
			FragmentTransaction ft = manager.beginTransaction();
					
			Recommend recmd = new Recommend();
			mFragmentCache.put(FRAGMENT_RECOMMEND, recmd);
			ft.add(R.id.container, recmd, FRAGMENT_RECOMMEND);
			ft.hide(recmd);
					
			CategoryApp app = new CategoryApp();
			mFragmentCache.put(FRAGMENT_APP, app);
			ft.add(R.id.container, app, FRAGMENT_APP);
			ft.hide(app);

			CategoryGame game = new CategoryGame();
			mFragmentCache.put(FRAGMENT_GAME, game);
			ft.add(R.id.container, game, FRAGMENT_GAME);
			ft.hide(game);
			
			CategoryEdu edu = new CategoryEdu();
			mFragmentCache.put(FRAGMENT_EDU, edu);
			ft.add(R.id.container, edu, FRAGMENT_EDU);	
			ft.hide(edu);
			
			Sort sort = new Sort();
			mFragmentCache.put(FRAGMENT_SORT, sort);
			ft.add(R.id.container, sort, FRAGMENT_SORT);
			ft.hide(sort);
			
			Manage manage = new Manage();
			mFragmentCache.put(FRAGMENT_MANAGE, manage);
			ft.add(R.id.container, manage, FRAGMENT_MANAGE);
			ft.hide(manage);
			
			WaitFragment wait = new WaitFragment();
			mFragmentCache.put(FRAGMENT_WAIT, wait);
			ft.add(R.id.container, wait, FRAGMENT_WAIT);
			ft.show(wait);
			// The wait fragment becomes current, so the first tab switch hides it and, through
			// getDirection's fallback, slides in from the left.
			mCurrentFragment = wait;
			
			ft.commit();
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void setCurrentActivity(Activity activity)
	{
		mCurrentActivity = activity;
	}
	
	/**
	 * Shows the message box on the activity registered through setCurrentActivity rather than on
	 * Main.
	 */
	public void showError(final String name, final String errDes)
	{
		try
		{
			mCurrentActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					MessageBox.CommonTitleMessageBox(mCurrentActivity, name, errDes);
				}
			});
		}
		catch(Exception e)
		{
			
		}
				
	}
	
	
}
