package com.selnolix.market.v5.manage.install;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.VolumeInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.umeng.UMeng;
import com.selnolix.market.v5.manage.move.MoveButton;
import com.selnolix.market.v5.manage.move.MovePackageObserver;
import com.selnolix.market.v5.manage.move.MoveState;
import com.selnolix.market.v5.manage.move.SDCardCheck;
import com.selnolix.market.v5.messagebox.Tooltip;
import com.selnolix.market.v5.tools.ApkCheck;
import com.selnolix.market.v5.tools.Format;
import com.selnolix.market.v5.tools.Location;
import com.selnolix.market.v5.tools.Storage;
import com.selnolix.market.v5.tools.StorageInfo;

import java.lang.reflect.Method;

/**
 * Built in code with an Activity context. The cast in the constructor fails for any other context,
 * and the swallowed exception leaves the cell uninflated.
 */
@SuppressLint("ViewConstructor")
public class AppCell extends LinearLayout {
	private Activity mActivity = null;
	private Context mContext = null;
	private int mIndex = 0;
	private AppInfo mData = null;
	private GridView mParent = null;

	/**
	 * Holds the target flag of the last move started, either MOVE_INTERNAL or MOVE_EXTERNAL_MEDIA.
	 * notifyLocationChange works the new location out from the moved app's own location instead,
	 * since the cell may have been rebound and started another move by then.
	 */
	private int mMoveToLocation = 0;

	private int mStyle = 0;
	public static final int APP_MANAGE = 1;
	public static final int MOVE_MANAGE = 2;

	public static final int MOVE_INTERNAL = 1;
	public static final int MOVE_EXTERNAL_MEDIA = 2;

	static class ViewHolder {
		TextView mAppName = null;
		TextView mDate = null;
		TextView mSize = null;
		TextView mLocation = null;
		MoveButton btnMove = null;
	}

	private ViewHolder mViewHolder = new ViewHolder();

	public AppCell(Context context, GridView list, int index, AppInfo data,
			int style) {
		super(context);

		try {
			mActivity = (Activity) context;
			mContext = context;
			mIndex = index;
			mData = data;
			mParent = list;
			mStyle = style;

			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.manage_app_cell, this);

			setViewID();
			setData();
			addEvent();
		} catch (Exception e) {
		}
	}

	private void setViewID() {
		try {
			mViewHolder.mAppName = (TextView) findViewById(R.id.name);
		} catch (Exception e) {
		}

		try {
			mViewHolder.mDate = (TextView) findViewById(R.id.date);
		} catch (Exception e) {
		}

		try {
			mViewHolder.mSize = (TextView) findViewById(R.id.size);
		} catch (Exception e) {
		}

		try {
			mViewHolder.mLocation = (TextView) findViewById(R.id.location);
		} catch (Exception e) {
		}

		try {
			if (mStyle == APP_MANAGE) {
				LinearLayout door = (LinearLayout) findViewById(R.id.btnAppDoor);
				door.setVisibility(View.VISIBLE);
			} else if (mStyle == MOVE_MANAGE) {
				mViewHolder.btnMove = (MoveButton) findViewById(R.id.btnMove);
				mViewHolder.btnMove.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
		}

	}

	private void setData() {
		try {
			mViewHolder.mAppName.setText(mData.mAppName);
		} catch (Exception e) {
		}

		try {
			mViewHolder.mDate.setText(mData.mDate);
		} catch (Exception e) {
		}

		try {
			mViewHolder.mSize.setText(Format.getSizeString(mData.mSize));
		} catch (Exception e) {
		}

		try {
			mViewHolder.mLocation.setText(mData.mLocationStr);
		} catch (Exception e) {
		}

		// A cell with no observer shows the normal state. A cell with a running observer shows the
		// moving state, so a recycled cell reflects a move still in flight.
		if (mStyle == MOVE_MANAGE) {
			if (mData.mInstallLocation == Location.TV) {
				mViewHolder.btnMove.setMoveButtonText(mContext
						.getString(R.string.manage_move_to_usb));
			} else {
				mViewHolder.btnMove.setMoveButtonText(mContext
						.getString(R.string.manage_move_to_tv));
			}
			MovePackageObserver moveObserver = mData.mMoveObserver;
			if (moveObserver == null) {
				mViewHolder.btnMove.setButtonNormalState();
			} else if (moveObserver.getState() == MoveState.MOVE_STATE) {
				mViewHolder.btnMove.setButtonMoveState();
			}
		}
	}

	private void addEvent() {
		if (mStyle == APP_MANAGE) {
			OnFocusChangeListener focusListener = new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						// Selecting mIndex keeps the grid's selection in step with the focused
						// button. mIndex must be refreshed on recycling for this to stay right.
						if (hasFocus == true) {
							mParent.setSelection(mIndex);
							v.setBackgroundResource(R.drawable.manage_app_cell_focus);
						} else {
							v.setBackgroundResource(R.drawable.manage_app_cell_unfocus);
						}
					} catch (Exception e) {
					}
				}
			};

			try {
				Button btnRun = (Button) findViewById(R.id.btnRun);
				btnRun.setOnFocusChangeListener(focusListener);
				btnRun.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							if (ApkCheck.isExist(mContext, mData.mPackagename)) {
								ApkCheck.run(mContext,
										mData.mPackagename);
							}
							UMeng.Click_RunButton_In_Manage(
									mContext,
									mData.mPackagename,
									UMeng.getVersionCode(mContext,
											mData.mPackagename));
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}

			try {
				Button btnUninstall = (Button) findViewById(R.id.btnUninstall);
				btnUninstall.setOnFocusChangeListener(focusListener);
				btnUninstall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The version code is read before uninstalling, while the package is still
						// installed, so the recorded version matches the removed app.
						int versionCode = UMeng.getVersionCode(mContext,
								mData.mPackagename);
						UMeng.setUninstallVersionCode(versionCode);
						UMeng.Click_UninstallButton_In_Manage(mContext,
								mData.mPackagename, versionCode);

						if (ApkCheck.isExist(mContext, mData.mPackagename)) {
							ApkCheck.uninstall(mContext, mData.mPackagename);
						}
					}
				});
			} catch (Exception e) {
			}
		} else if (mStyle == MOVE_MANAGE) {
			OnFocusChangeListener focusListener = new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					try {
						if (hasFocus == true) {
							mParent.setSelection(mIndex);
							mViewHolder.btnMove
									.setMoveButtonBackgroundResource(R.drawable.manage_move_cell_focus);
						} else {
							mViewHolder.btnMove
									.setMoveButtonBackgroundResource(R.drawable.manage_move_cell_unfocus);
						}
					} catch (Exception e) {
					}
				}
			};
			try {
				mViewHolder.btnMove.setMoveButtonFocusListener(focusListener);
				mViewHolder.btnMove.setMoveButtonClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							// Moves are offered only while external storage is present. The
							// direction is opposite to the current location, and each direction
							// checks space on its target.
							if (SDCardCheck.isExist() == true) {
								if (mData.mInstallLocation == Location.TV) {
									if (SDCardCheck.isSufficient(mData.mSize) == false) {
										Tooltip.Show(
												mContext,
												mContext.getString(R.string.manage_storage_not_enough));
										return;
									} else {
										moveToSD(mData.mPackagename);
									}
								} else {
									if (isSufficient(mData.mSize) == false) {
										Tooltip.Show(
												mContext,
												mContext.getString(R.string.manage_tv_storage_not_enough));
										return;
									} else {
										moveToTV(mData.mPackagename);
									}
								}
								// Reaching this point means a move was asked for. The button stays
								// in the moving state until notifyLocationChange resets it, also for
								// one that could not start.
								mViewHolder.btnMove
										.setMoveButtonBackgroundResource(R.drawable.manage_move_cell_unfocus);
								mViewHolder.btnMove.setButtonMoveState();
							} else {
								// show tooltip
								Tooltip.Show(mContext, mContext
										.getString(R.string.manage_not_exist_storage));
							}
						} catch (Exception e) {
						}
					}
				});
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Rebinds a recycled cell. Listeners read mData and mIndex at click time, so updating the
	 * fields is enough.
	 */
	public void rebind(AppInfo data, int index) {
		try {
			mIndex = index;
			mData = data;
			setData();
		} catch (Exception e) {
		}
	}

	private void moveToTV(String packageName) {
		moveTo(packageName, MOVE_INTERNAL);
	}

	private void moveToSD(String packageName) {
		moveTo(packageName, MOVE_EXTERNAL_MEDIA);
	}

	/**
	 * Moves the package via the hidden PackageManager.movePackage method.
	 * 
	 * @param packageName
	 * @param flag
	 *            MOVE_INTERNAL = 1; MOVE_EXTERNAL_MEDIA = 2;
	 */
	private void moveTo(String packageName, int flag) {
		// movePackage is found by name on the runtime PackageManager class. The first overload
		// found is used. If none exists, or the call throws, the move ends as a failed one.
		final AppInfo data = mData;
		try {
			mMoveToLocation = flag;
			PackageManager pm = mContext.getPackageManager();
			Method movePackageMethod = null;
			Method[] methods = pm.getClass().getDeclaredMethods();

			for (int i = 0; i < methods.length; i++) {
				String methodName = methods[i].getName().toString();
				if (methodName.equals("movePackage")) {
					movePackageMethod = methods[i];
					break;
				}
			}
			movePackageMethod.setAccessible(true);
			final MovePackageObserver mpo = new MovePackageObserver();
			mpo.setAppCell(this, data);
			mpo.setState(MoveState.MOVE_STATE);

			// The observer is stored on the data item, so a cell rebound to this item can show the
			// move in progress.
			mData.mMoveObserver = mpo;

			// SDK 35: movePackage(String, VolumeInfo) moves to a volume (TV memory is the private
			// internal one) and reports its status to the registered move callbacks.
			VolumeInfo to = null;
			for (VolumeInfo v : pm.getPackageCandidateVolumes(pm.getApplicationInfo(packageName, 0)))
				if (VolumeInfo.ID_PRIVATE_INTERNAL.equals(v.getId()) == (flag == MOVE_INTERNAL)) to = v;
			final int[] moveId = { 0 };
			pm.registerMoveCallback(new PackageManager.MoveCallback() {
				@Override
				public void onStatusChanged(int id, int status, long estMillis) {
					try {
						if (id == moveId[0]) mpo.onStatusChanged(id, status, estMillis);
					} catch (Exception e) {
					}
				}
			}, new Handler(Looper.getMainLooper()));
			moveId[0] = (Integer) movePackageMethod.invoke(pm, packageName, to);
		} catch (Exception e) {
			e.printStackTrace();
			// after the click has shown the move running
			post(new Runnable() {
				@Override
				public void run() {
					notifyLocationChange(data, -3);
				}
			});
		}
	}

	/**
	 * 
	 * @param moved
	 *            the app the move was for; a recycled cell may show another app by now.
	 * @param returnCode
	 *            if returnCode == -3 move is fault.
	 */
	public void notifyLocationChange(final AppInfo moved, final int returnCode) {
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The moved app's entry, or the one a refresh built for it again if this cell shows
					// that; the views are this cell's only then. Its location is still the move's
					// source.
					final AppInfo data = moved.mPackagename.equals(mData.mPackagename) ? mData : moved;
					// Per the comment, -3 means failure. The location is set back to the source of
					// the move. Any other code is taken as success.
					if (returnCode == -3) {
						// move is fault
						try {
							if (data.mInstallLocation == Location.EXTERNAL) {
								data.mLocationStr = mContext
										.getString(R.string.manage_app_external_memory);
								data.mInstallLocation = Location.EXTERNAL;
							} else {
								data.mLocationStr = mContext
										.getString(R.string.manage_app_tv_memory);
								data.mInstallLocation = Location.TV;
							}
							Tooltip.Show(mContext, data.mAppName, mContext
									.getString(R.string.manage_move_fail));
						} catch (Exception e) {
						}
					} else {
						// move is success
						try {
							if (data.mInstallLocation == Location.EXTERNAL) {
								data.mLocationStr = mContext
										.getString(R.string.manage_app_tv_memory);
								data.mInstallLocation = Location.TV;
							} else {
								data.mLocationStr = mContext
										.getString(R.string.manage_app_external_memory);
								data.mInstallLocation = Location.EXTERNAL;
							}
						} catch (Exception e) {
						}
					}
					// This runs for both outcomes and ends the move: a cell that still shows the app
					// shows its location, and the button and data item return to the idle state.
					try {
						if (data == mData) {
							mViewHolder.mLocation.setText(data.mLocationStr);

							if (data.mInstallLocation == Location.TV) {
								mViewHolder.btnMove.setMoveButtonText(mContext
										.getString(R.string.manage_move_to_usb));
							} else {
								mViewHolder.btnMove.setMoveButtonText(mContext
										.getString(R.string.manage_move_to_tv));
							}
							mViewHolder.btnMove.setButtonNormalState();
						}
						moved.mMoveObserver = null;
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param size
	 * @return true space is enough
	 */
	private boolean isSufficient(long size) {
		try {
			StorageInfo info = Storage.getTV();
			if (info == null) {
				return false;
			} else {
				// Requires about 10% headroom. For a 100 MB app, the TV needs more than 110 MB
				// available.
				if ((size + size * 0.1) < info.mAvailSize) {
					return true;
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Simulates a move through testObserver without calling PackageManager. It mirrors the state
	 * set up by moveTo.
	 */
	private void testMove() {
		try {
			if (mData.mInstallLocation == Location.TV) {
				mMoveToLocation = MOVE_EXTERNAL_MEDIA;
			} else {
				mMoveToLocation = MOVE_INTERNAL;
			}

			mViewHolder.btnMove
					.setMoveButtonBackgroundResource(R.drawable.manage_move_cell_unfocus);
			mViewHolder.btnMove.setButtonMoveState();

			MovePackageObserver mpo = new MovePackageObserver();
			mpo.setAppCell(this, mData);
			mpo.setState(MoveState.MOVE_STATE);

			mData.mMoveObserver = mpo;

			mpo.testObserver();
		} catch (Exception e) {
		}
	}
}
