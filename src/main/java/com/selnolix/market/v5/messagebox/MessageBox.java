/*
 * Builds non-cancelable dialogs in four styles, each style choosing its layout and which of the
 * title, message, OK and Close views exist. The static helpers create a box, fill it through the
 * setters and show it. The setters swallow exceptions, so calls for views a style lacks, such as
 * OK on a timeout box, do nothing. NetWorkMessageBox also looks up the preferred home app to
 * decide how to open the network settings.
 */
package com.selnolix.market.v5.messagebox;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selnolix.market.main.R;
import com.selnolix.market.v5.service.Download;

import java.util.ArrayList;
import java.util.List;

public class MessageBox extends Dialog
{
	public static final int NETWORK_ERROR_MESSAGE = 1;

	public static final int EXIT_MARKET_MESSAGE = 2;
	
	public static final int LOGIN_MARKET_TIMEOUT_MESSAGE = 3;
	
	public static final int COMMON_TITLE_MESSAGE = 4;

	// 变量定义区域
	private View mView;

	/**
	 * Selects the layout in the constructor; a value other than the four constants leaves every
	 * view null.
	 */
	private int mDialogStyle;

	private TextView mMessageText;

	private Button mOK;

	private Button mClose;
	
	private TextView mTitleText;

	// 构造函数
	public MessageBox(Context context, int style)
	{
		super(context, R.style.MessageBoxDialog);
		mDialogStyle = style;
		this.setCancelable(false);

		// Both selection styles get OK and Close; Close dismisses by default, while OK has no
		// listener until setOKListener is called.
		if ((mDialogStyle == NETWORK_ERROR_MESSAGE) || (mDialogStyle == EXIT_MARKET_MESSAGE))
		{
			mView = getLayoutInflater().inflate(R.layout.messagebox_select_notitle, null);
			mMessageText = (TextView) mView.findViewById(R.id.msg);

			mOK = (Button) mView.findViewById(R.id.btnOK);

			mClose = (Button) mView.findViewById(R.id.btnClose);
			mClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
		else if(mDialogStyle == LOGIN_MARKET_TIMEOUT_MESSAGE)
		{
			// The timeout style has a message and Close only, so mOK and mTitleText stay null.
			mView = getLayoutInflater().inflate(R.layout.messagebox_noselect_notitle, null);
			mMessageText = (TextView) mView.findViewById(R.id.msg);

			mClose = (Button) mView.findViewById(R.id.btnClose);
			mClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
		}
		else if(mDialogStyle == COMMON_TITLE_MESSAGE)
		{
			// Only this style has a title view, so setTitle has an effect only here.
			mView = getLayoutInflater().inflate(R.layout.messagebox_noselect_title, null);
			mTitleText = (TextView) mView.findViewById(R.id.title);
			mMessageText = (TextView) mView.findViewById(R.id.msg);

			mClose = (Button) mView.findViewById(R.id.btnClose);
			mClose.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					dismiss();
				}
			});
			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		this.setContentView(mView);
		super.onCreate(savedInstanceState);

		try
		{
			Window dialogWindow = this.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();

			lp.width = 760;
			lp.height = 320;

			dialogWindow.setAttributes(lp);
		} catch (Exception e)
		{
		}
	}
	
	public void setTitle(String title)
	{
		try
		{
			mTitleText.setText(title);
		} catch (Exception e)
		{
		}
	}

	public void setMessage(String msg)
	{
		try
		{
			mMessageText.setText(msg);
		} catch (Exception e)
		{
		}
	}

	public void setOKBtnText(String text)
	{
		try
		{
			mOK.setText(text);
		} catch (Exception e)
		{
		}
	}

	public void setOKListener(View.OnClickListener listener)
	{
		try
		{
			mOK.setOnClickListener(listener);
		} catch (Exception e)
		{
		}
	}

	public void setCloseBtnText(String text)
	{
		try
		{
			mClose.setText(text);
		} catch (Exception e)
		{
		}
	}

	public void setCloseListener(View.OnClickListener listener)
	{
		try
		{
			// Replaces the listener set in the constructor, so Close no longer dismisses on its
			// own unless the new listener does it.
			mClose.setOnClickListener(listener);
		} catch (Exception e)
		{
		}
	}
	
	/**
	 * Asks the package manager for the preferred activities of all packages and returns the
	 * package of the first one whose filter has MAIN, HOME and DEFAULT, that is the chosen home
	 * app; returns null when none is preferred.
	 */
	private static String GetLauncherPackageName(Context context)
	{
		String s = null;

		PackageManager pm = context.getPackageManager();
		Intent dhm = new Intent(Intent.ACTION_MAIN);
		dhm.addCategory(Intent.CATEGORY_HOME);

		List<IntentFilter> intentList = new ArrayList<IntentFilter>();
		List<ComponentName> cnList = new ArrayList<ComponentName>();

		pm.getPreferredActivities(intentList, cnList, null);

		if ((cnList == null) || (cnList.size() <= 0))
		{
			return null;
		}

		// intentList and cnList are filled in step, so index i pairs a filter with its component.
		for (int i = 0; i < cnList.size(); i++)
		{
			IntentFilter dhIF = intentList.get(i);

			if (dhIF.hasAction(Intent.ACTION_MAIN) && dhIF.hasCategory(Intent.CATEGORY_HOME)
					&& dhIF.hasCategory(Intent.CATEGORY_DEFAULT))
			{
				System.out.println("-----------" + cnList.get(i).getPackageName());
				return cnList.get(i).getPackageName();
			}
		}
		return s;
	}

	public static void NetWorkMessageBox(final Context c, final View.OnClickListener listener)
	{
		try
		{
			String buttonText = c.getString(R.string.messagebox_network_button);
			String msg = c.getString(R.string.messagebox_network_description);

			MessageBox box = new MessageBox(c, NETWORK_ERROR_MESSAGE);
			box.setMessage(msg);
			box.setOKBtnText(buttonText);
			box.setOKListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					try
					{
						// One known launcher package gets an activity started with its own action;
						// any other launcher, or none, gets a broadcast asking the system settings
						// menu for the LAN page. The caller's listener runs after either, and is
						// skipped if anything throws first.
						String launcherName = GetLauncherPackageName(c);

						if ((launcherName != null) && (launcherName.equals("com.ktcp.launcher")))
						{
							Intent i = new Intent("tencent_setting_network_configure");
							c.startActivity(i);
						}
						else
						{
							Intent i = new Intent("com.selnolix.systemsetting.action.SHOW_MENU");
							i.putExtra("menu_name", "net_lan");
							c.sendBroadcast(i);
						}
						
						listener.onClick(v);
					} catch (Exception e1)
					{

					}
				}
			});
			// Close runs only the caller's listener, so whether the box is dismissed is left to
			// that listener; OK does not dismiss either.
			box.setCloseListener(listener);

			box.show();
		} catch (Exception e)
		{
		}
	}

	public static void ExitMarketMessageBox(final Context c, final View.OnClickListener listener)
	{
		try
		{
			String ok = c.getString(R.string.messagebox_ok);
			String close = c.getString(R.string.messagebox_cancel);
			String msg = c.getString(R.string.messagebox_exit_market);

			// If the download service has queued tasks, the exit warning mentions downloads; if
			// the service lookup throws, no box is shown at all.
			if (Download.getIDownloadService().getTasks().size() > 0)
			{
				msg = c.getString(R.string.messagebox_exit_market_downloading);
			}

			final MessageBox box = new MessageBox(c, EXIT_MARKET_MESSAGE);
			box.setMessage(msg);
			box.setOKBtnText(ok);
			box.setOKListener(listener);
			box.setCloseBtnText(close);
			box.setCloseListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					box.dismiss();
				}
			});

			box.show();
		} catch (Exception e)
		{
		}
	}
	
	public static void LoginMarketTimeoutMessageBox(final Context c, final View.OnClickListener listener)
	{
		try
		{
			String msg = c.getString(R.string.messagebox_login_time_out);

			MessageBox box = new MessageBox(c, LOGIN_MARKET_TIMEOUT_MESSAGE);
			box.setMessage(msg);
			// The caller's listener replaces Close's dismiss, and since the box is not cancelable,
			// Back does not close it either.
			box.setCloseListener(listener);

			box.show();
		} catch (Exception e)
		{
		}
	}
	
	public static void CommonTitleMessageBox(final Context c, final String title, final String msg)
	{
		try
		{
			String ok = c.getString(R.string.messagebox_ok);

			MessageBox box = new MessageBox(c, COMMON_TITLE_MESSAGE);
			box.setTitle(title);
			box.setMessage(msg);
			// The only button is Close, labelled with the OK text; it keeps the constructor's
			// dismiss listener.
			box.setCloseBtnText(ok);

			box.show();
		} catch (Exception e)
		{
		}
	}
}
