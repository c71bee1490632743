/*
 * Wires the activity's six page buttons and the search button into a ring of navigation, in this
 * order: Recommend, App, Game, Edu, Sort, Manage, Search, then back to Recommend. A click or a
 * touch-down on a button opens its page through Framework, unless that page is already the current
 * fragment. Key events pass to a SwitchEvent whose callbacks open the neighbouring page with
 * FOCUS_LEFT or FOCUS_RIGHT. The set*Focus methods share mCurrentButtonFocus, so only one button
 * at a time is focusable and clickable. The class also sizes the download tooltip and shows it
 * when any download task is active.
 */
package com.selnolix.market.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selnolix.market.v5.bitmap.BitmapTools;
import com.selnolix.market.v5.cell.CategoryApp;
import com.selnolix.market.v5.cell.CategoryEdu;
import com.selnolix.market.v5.cell.CategoryGame;
import com.selnolix.market.v5.cell.Recommend;
import com.selnolix.market.v5.download.IDownloadService;
import com.selnolix.market.v5.download.TaskInfo;
import com.selnolix.market.v5.download.TaskState;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.frame.ISwitchCallback;
import com.selnolix.market.v5.frame.SwitchEvent;
import com.selnolix.market.v5.manage.Manage;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Upgrade;
import com.selnolix.market.v5.sort.Sort;

import java.util.List;

public class NaviButtonManage {
	private Activity mActivity;
	private Context mContext;
	private NaviButton mBtnRecommend;
	private NaviButton mBtnApp;
	private NaviButton mBtnGame;
	private NaviButton mBtnEdu;
	private NaviButton mBtnSort;
	private NaviButton mBtnManage;
	private Button mBtnSearch;
	private SwitchEvent mSearchFocusSwitch;
	private ProgressBar mDownloadTooltip;
	/**
	 * Stays null until the first set*Focus call. Until then buttonUnfocus throws on it, that
	 * exception is swallowed, and getCurrentButtonFocus returns null.
	 */
	private View mCurrentButtonFocus = null;

	public NaviButtonManage(Context context) {
		// The context must be the Activity whose layout is already set, since every init step
		// looks up views with findViewById. A non-Activity context throws here, and this line is
		// not inside a try.
		mActivity = (Activity) context;
		mContext = context;
		initButton();
	}

	/**
	 * Each init method catches its own exceptions. A missing view leaves only that field null, and
	 * the later steps still run.
	 */
	private void initButton() {
		initRecommendButton();
		initAppButton();
		initGameButton();
		initEduButton();
		initSortButton();
		initManageButton();
		initSearchButton();
		initDownloadTooltip();
	}

	private void initRecommendButton() {
		try {
			NaviButton btn = (NaviButton) mActivity
					.findViewById(R.id.btnRecommend);
			mBtnRecommend = btn;
			btn.setData(mContext.getString(R.string.main_recommend), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The instanceof check keeps a tap on the current page's button from
						// reloading that page. A tap passes -1 where key navigation passes a focus
						// direction.
						if (!(Framework.getFramework().getCurrentFragment() instanceof Recommend)) {
							Framework.getFramework()
									.gotoRecommend(-1,
											null);
						}
					} catch (Exception e) {
					}
				}
			});
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Navigation happens on finger down, not on release.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof Recommend)) {
								Framework
										.getFramework()
										.gotoRecommend(-1,
												null);
							}
						} catch (Exception e) {
						}
					}
					// Returning true consumes every touch event, so the view's own touch handling
					// does not run for touches. The click listener therefore never fires from a
					// touch.
					return true;
				}
			});
			// Left from Recommend wraps around to the search button, and right goes to the App
			// page.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					setSearchButtonFocus();
				}

				@Override
				public void nextPage() {
					try {
						Framework.getFramework().gotoApp(
								View.FOCUS_RIGHT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);
			// Gives the Recommend button focus at startup. It does not set mCurrentButtonFocus, so
			// the first set*Focus call has no previous button to release.
			btn.requestFocus();
		} catch (Exception e) {
		}
	}

	private void initAppButton() {
		try {
			NaviButton btn = (NaviButton) mActivity.findViewById(R.id.btnApp);
			mBtnApp = btn;
			btn.setData(mContext.getString(R.string.main_app), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryApp)) {
							Framework.getFramework()
									.gotoApp(-1, null);
						}
					} catch (Exception e) {
					}
				}
			});
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryApp)) {
								Framework.getFramework().gotoApp(
										-1, null);
							}
						} catch (Exception e) {
						}
					}
					return true;
				}
			});
			// Left goes to Recommend and right goes to Game.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					try {
						Framework.getFramework().gotoRecommend(
								View.FOCUS_LEFT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					try {
						Framework.getFramework().gotoGame(
								View.FOCUS_RIGHT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);
		} catch (Exception e) {
		}
	}

	private void initGameButton() {
		try {
			NaviButton btn = (NaviButton) mActivity.findViewById(R.id.btnGame);
			mBtnGame = btn;
			btn.setData(mContext.getString(R.string.main_game), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryGame)) {
							Framework.getFramework()
									.gotoGame(-1, null);
						}
					} catch (Exception e) {
					}
				}
			});
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryGame)) {
								Framework.getFramework().gotoGame(
										-1, null);
							}
						} catch (Exception e) {
						}
					}
					return true;
				}
			});
			// Left goes to App and right goes to Edu.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {

				@Override
				public void prevPage() {
					try {
						Framework.getFramework().gotoApp(
								View.FOCUS_LEFT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					try {
						Framework.getFramework().gotoEdu(View.FOCUS_RIGHT,
								null);
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);
		} catch (Exception e) {
		}
	}

	private void initEduButton() {
		try {
			NaviButton btn = (NaviButton) mActivity.findViewById(R.id.btnEdu);
			mBtnEdu = btn;
			btn.setData(mContext.getString(R.string.main_edu), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryEdu)) {
							Framework.getFramework().gotoEdu(
									-1, null);
						}
					} catch (Exception e) {
					}
				}
			});
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof CategoryEdu)) {
								Framework.getFramework().gotoEdu(
										-1, null);
							}
						} catch (Exception e) {
						}
					}
					return true;
				}
			});
			// Left goes to Game and right goes to Sort.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					try {
						Framework.getFramework().gotoGame(
								View.FOCUS_LEFT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					try {
						Framework.getFramework().gotoSort(
								View.FOCUS_RIGHT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);
		} catch (Exception e) {
		}
	}

	private void initSortButton() {
		try {
			NaviButton btn = (NaviButton) mActivity.findViewById(R.id.btnSort);
			mBtnSort = btn;
			btn.setData(mContext.getString(R.string.main_sort), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!(Framework.getFramework().getCurrentFragment() instanceof Sort)) {
							Framework.getFramework().gotoSort(
									-1, null);
						}
					} catch (Exception e) {
					}
				}
			});
			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof Sort)) {
								Framework.getFramework().gotoSort(
										-1, null);
							}
						} catch (Exception e) {
						}
					}
					return true;
				}
			});
			// Left goes to Edu and right goes to Manage.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					try {
						Framework.getFramework().gotoEdu(View.FOCUS_LEFT,
								null);
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					try {
						Framework.getFramework().gotoManage(
								View.FOCUS_RIGHT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);
		} catch (Exception e) {
		}
	}

	private void initManageButton() {
		try {
			NaviButton btn = (NaviButton) mActivity
					.findViewById(R.id.btnManage);
			mBtnManage = btn;
			btn.setData(mContext.getString(R.string.main_manage), 0);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (!(Framework.getFramework().getCurrentFragment() instanceof Manage)) {
							Framework.getFramework().gotoManage(
									-1, null);
						}
					} catch (Exception e) {
					}
				}
			});

			btn.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						try {
							if (!(Framework.getFramework().getCurrentFragment() instanceof Manage)) {
								Framework.getFramework().gotoManage(
										-1, null);
							}
						} catch (Exception e) {
						}
					}
					return true;
				}
			});
			// Left goes to Sort. Right moves focus to the search button and opens no page, because
			// search is the next stop in the ring.
			SwitchEvent event = new SwitchEvent();
			event.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					try {
						Framework.getFramework()
								.gotoSort(View.FOCUS_LEFT, null);
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					setSearchButtonFocus();
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			btn.setOnKeyListener(event);

		} catch (Exception e) {
			
		}
	}

	private void initDownloadButton() {
	}

	private void initSearchButton() {
		try {
			mBtnSearch = (Button) mActivity.findViewById(R.id.btnSearch);
			// The search button starts out unfocusable and unclickable. It becomes both only when
			// setSearchButtonFocus makes it the current button.
			mBtnSearch.setFocusable(false);
			mBtnSearch.setClickable(false);
			mBtnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Framework.getFramework().gotoSearch();
				}
			});
			// Kept in a field, unlike the local SwitchEvents of the other buttons.
			mSearchFocusSwitch = new SwitchEvent();
			mSearchFocusSwitch.setSwitchCallback(new ISwitchCallback() {
				@Override
				public void prevPage() {
					try {
						// When the Manage page is already showing, opening it again is skipped and
						// only focus moves back to its button. Otherwise the page opens with
						// FOCUS_LEFT.
						if (!(Framework.getFramework().getCurrentFragment() instanceof Manage)) {
							Framework.getFramework().gotoManage(
									View.FOCUS_LEFT, null);
						} else {
							setManageButtonFocus();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public void nextPage() {
					try {
						// Wraps around to Recommend in the same way, moving focus only when that
						// page is already current.
						if (!(Framework.getFramework().getCurrentFragment() instanceof Recommend)) {
							Framework.getFramework().gotoRecommend(
									View.FOCUS_RIGHT, null);
						} else {
							setRecommendButtonFocus();
						}
					} catch (Exception e) {
					}
				}

				@Override
				public boolean isPrevPage() {
					return true;
				}

				@Override
				public boolean isNextPage() {
					return true;
				}
			});
			mBtnSearch.setOnKeyListener(mSearchFocusSwitch);
		} catch (Exception e) {
		}
	}

	public void initDownloadTooltip() {
		try {
			mDownloadTooltip = (ProgressBar) mActivity
					.findViewById(R.id.download_tooltip);
			// If the existing params are not LinearLayout.LayoutParams, the cast throws and the
			// tooltip is left unsized.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mDownloadTooltip.getLayoutParams();
			if (lp == null) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			// The tooltip gets the pixel width and height of the download_tooltip drawable, read
			// from the options that BitmapTools.getSize returns.
			BitmapFactory.Options op = BitmapTools.getSize(mContext,
					R.drawable.download_tooltip);
			lp.width = op.outWidth;
			lp.height = op.outHeight;
			mDownloadTooltip.setLayoutParams(lp);
			// INVISIBLE rather than GONE keeps the tooltip's space in the layout, so showing it
			// later does not shift its neighbours.
			mDownloadTooltip.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}

	}

	public void updateUpgradeSize() {
		try {
			// Any failure, such as a null manage button or upgrade interface, is ignored and the
			// badge keeps its old value.
			mBtnManage.updateUpgradeSize(Upgrade.getUpgradeInterface()
					.getSize());
		} catch (Exception e) {
		}
	}

	/**
	 * Making the old button unfocusable keeps directional key focus from landing on it. All key
	 * navigation then goes through the current button's SwitchEvent.
	 */
	private void buttonUnfocus() {
		try {
			mCurrentButtonFocus.clearFocus();
			mCurrentButtonFocus.setFocusable(false);
			mCurrentButtonFocus.setClickable(false);
		} catch (Exception e) {
		}
	}

	private void buttonFocus() {
		try {
			mCurrentButtonFocus.setFocusable(true);
			mCurrentButtonFocus.setClickable(true);
			mCurrentButtonFocus.requestFocus();
			// requestFocusFromTouch also takes focus when the window is in touch mode, where
			// requestFocus alone may not.
			mCurrentButtonFocus.requestFocusFromTouch();
		} catch (Exception e) {
		}
	}

	public void setRecommendButtonFocus() {
		// The old button must be released before mCurrentButtonFocus is reassigned. Otherwise it
		// would lose its reference and stay focusable and clickable.
		buttonUnfocus();
		try {
			// If mBtnRecommend is null, setChecked throws before the assignment. buttonFocus then
			// acts on the button that was just released.
			mBtnRecommend.setChecked(true);
			mCurrentButtonFocus = mBtnRecommend;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setAppButtonFocus() {
		buttonUnfocus();
		try {
			mBtnApp.setChecked(true);
			mCurrentButtonFocus = mBtnApp;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setGameButtonFocus() {
		buttonUnfocus();
		try {
			mBtnGame.setChecked(true);
			mCurrentButtonFocus = mBtnGame;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setEduButtonFocus() {
		buttonUnfocus();
		try {
			mBtnEdu.setChecked(true);
			mCurrentButtonFocus = mBtnEdu;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setSortButtonFocus() {
		buttonUnfocus();
		try {
			mBtnSort.setChecked(true);
			mCurrentButtonFocus = mBtnSort;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setManageButtonFocus() {
		buttonUnfocus();
		try {
			mBtnManage.setChecked(true);
			mCurrentButtonFocus = mBtnManage;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setSearchButtonFocus() {
		buttonUnfocus();
		try {
			// Unlike the page buttons, the search button is never checked. It is only made
			// focusable and given focus.
			mCurrentButtonFocus = mBtnSearch;
		} catch (Exception e) {
		}
		buttonFocus();
	}

	public void setDownloadTooltip() {
		try {
			IDownloadService ds = Download.getIDownloadService();
			List<TaskInfo> list = ds.getTasks();
			boolean exist = false;
			// Any task that is downloading, queued or in error makes the tooltip visible, and the
			// loop stops at the first such task. An empty list leaves exist false, so the tooltip
			// is hidden.
			for (TaskInfo info : list) {
				final int state = info.getState();
				// task states that count as an active download
				if (state == TaskState.STATE_DOWNLOAD
						|| state == TaskState.STATE_QUEUE
						|| state == TaskState.STATE_ERROR) {
					exist = true;
					break;
				}
			}
			// If the service or task list is null, the exception skips this step and the tooltip
			// keeps its current visibility.
			if (exist) {
				mDownloadTooltip.setVisibility(View.VISIBLE);
			} else {
				mDownloadTooltip.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
		}
	}

	public View getCurrentButtonFocus() {
		return mCurrentButtonFocus;
	}
}
