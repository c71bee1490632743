package com.selnolix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.selnolix.market.v5.data.category.CategoryPool;
import com.selnolix.market.v5.data.commodity.CommodityPool;
import com.selnolix.market.v5.data.entry.EntryPool;
import com.selnolix.market.v5.data.ranking.RankingPool;
import com.selnolix.market.v5.frame.Framework;
import com.selnolix.market.v5.service.Download;
import com.selnolix.market.v5.service.Portal;
import com.selnolix.market.v5.service.Statistics;
import com.selnolix.market.v5.service.Upgrade;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * The TV around the app under Robolectric: the system's activity stack (it launches the app's
 * activities that are started and finishes them), its uninstaller, the main looper run with the
 * clock following real time, the remote control (keys go to the focused window) and the screen,
 * printed as text.
 */
public class Tv {
	/** The app's activities, bottom first. */
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** Intents started for other programs (installer, uninstaller, ...), oldest first. */
	public static final List<Intent> external = new ArrayList<Intent>();

	/** Set to the status the app passed to System.exit: the end of its process. */
	public static volatile Integer exitStatus;

	/**
	 * On a device System.exit ends the app's process; here it would end the JVM that runs it, so
	 * the TV refuses it for the app's code and records that it was asked for.
	 */
	static void guardExit() {
		if (System.getSecurityManager() != null) return;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				if (StackWalker.getInstance().walk(f -> f.anyMatch(s -> s.getClassName().startsWith("com.selnolix.market")))) {
					exitStatus = status;
					throw new SecurityException("the app ended its process: " + status);
				}
			}
		});
	}

	/**
	 * A start of the app with none of its activities running: on a device a new process, so the
	 * app's once-per-process start-up flags begin anew, no service is bound yet and its data pools
	 * are empty.
	 */
	private static void newProcess() {
		exitStatus = null;
		external.clear();
		if (Framework.getFramework() != null) Framework.getFramework().destroy();
		// Only these classes' non-final static booleans and bound interfaces, and the pools below,
		// start anew; every other static keeps its value, unlike a new process on a device, where
		// every class is loaded again.
		for (Class<?> c : new Class<?>[] { com.selnolix.market.v5.service.System.class, Portal.class, Download.class,
				Statistics.class, Upgrade.class, com.selnolix.market.data.Portal.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
				try {
					f.setAccessible(true);
					if (f.getType() == boolean.class) f.setBoolean(null, false);
					// a bound service's interface; not a callback stub that the class defines itself
					else if (IInterface.class.isAssignableFrom(f.getType()) && (f.get(null) == null || f.get(null).getClass().getEnclosingClass() != c)) f.set(null, null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		// the app's pools of earlier replies: a new process starts with all of them empty
		for (Class<?> c : new Class<?>[] { EntryPool.class, CategoryPool.class, CommodityPool.class, RankingPool.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (!Modifier.isStatic(f.getModifiers())) continue;
				try {
					f.setAccessible(true);
					if (f.get(null) instanceof Collection) ((Collection<?>) f.get(null)).clear();
					else if (f.get(null) instanceof Map) ((Map<?, ?>) f.get(null)).clear();
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		if (stack.isEmpty()) newProcess();
		else top().pause();
		// a TV driven by a remote is never in touch mode: its windows open out of it
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		// Activity.getCurrentFocus follows the window's focus, as on a device
		shadowOf(c.get()).setCurrentFocus(c.get().getWindow().getDecorView().findFocus());
		c.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener((was, now) -> shadowOf(c.get()).setCurrentFocus(now));
		if (!stack.isEmpty()) top().stop();
		stack.add(c);
		return c.get();
	}

	static ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public static Activity activity() {
		return stack.isEmpty() ? null : top().get();
	}

	/** Lets the device run for the given time: the main looper, the clock and the activity stack. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			long before = System.currentTimeMillis();
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (SecurityException e) {
				if (exitStatus == null) throw e;
			}
			if (exitStatus != null) return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(System.currentTimeMillis() - before));
			follow();
		} while (System.currentTimeMillis() < end);
	}

	/** Runs the device until the condition holds; past 30 seconds it fails, naming what it waited for, with the screen. */
	public static void until(BooleanSupplier condition, String what) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i >= 60) throw new AssertionError(what + "\n" + screen());
			run(500);
		}
	}

	/** Starts the activities the app asked for and closes the finished ones. */
	@SuppressWarnings("unchecked")
	private static void follow() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			Class<? extends Activity> type = null;
			try {
				if (intent.getComponent() != null
						&& intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
					type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			} catch (ClassNotFoundException e) {
			}
			if (type != null) launch(type, intent);
			else {
				external.add(intent);
				if (Intent.ACTION_DELETE.equals(intent.getAction()) && !stack.isEmpty()) uninstall(intent.getData().getSchemeSpecificPart());
			}
		}
		while (!stack.isEmpty() && top().get().isFinishing()) {
			ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
			done.pause();
			if (!stack.isEmpty()) {
				// an activity started for a result hands it back to the one below
				try {
					shadowOf(top().get()).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
				} catch (RuntimeException notForResult) {
				}
				top().restart().resume();
			}
			done.stop().destroy();
		}
	}

	/**
	 * The system's uninstaller, its question answered yes: its screen covers the app while it removes
	 * the package and tells the apps.
	 */
	private static void uninstall(String pkg) {
		top().pause();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage(pkg);
		// Sent without the EXTRA_UID extra that Android adds to PACKAGE_REMOVED.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + pkg)));
		top().resume();
	}

	/** One press of a remote key, to the focused window, then half a second of running. */
	public static void key(int keyCode) {
		long now = SystemClock.uptimeMillis();
		try {
			View window = focusedWindow();
			if (window == null) return;
			window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
			window.getViewRootImpl().dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
		} catch (SecurityException e) {
			if (exitStatus == null) throw e;
		}
		run(500);
	}

	/** The focused view of the window the remote's keys go to. */
	public static View focus() {
		View window = focusedWindow();
		return window == null ? null : window.findFocus();
	}

	/**
	 * The window the remote's keys go to, through its view root as on a device (so that focus
	 * moves with the arrows): the top shown window that takes focus. As the window manager does,
	 * it gives that window the window focus and takes it from the others.
	 */
	static View focusedWindow() {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		View top = null;
		for (int i = windows.size() - 1; i >= 0 && top == null; i--) {
			if (windows.get(i).isShown() && (((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0)
				top = windows.get(i);
		}
		for (View w : windows) {
			if (w.hasWindowFocus() != (w == top)) w.getViewRootImpl().windowFocusChanged(w == top);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return top;
	}

	/**
	 * The top window's visible views (class, id, text; '*' marks focus), the latest toast and the
	 * latest Intent started for another program.
	 */
	public static String screen() {
		StringBuilder out = new StringBuilder();
		if (exitStatus != null) return "the app ended its process (" + exitStatus + ")\n";
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (windows.get(i).isShown()) {
				print(windows.get(i), 0, out);
				break;
			}
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) out.append("toast: ").append(toast).append('\n');
		if (!external.isEmpty()) out.append("started: ").append(external.get(external.size() - 1).toUri(0)).append('\n');
		return out.toString();
	}

	private static void print(View v, int depth, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = "";
		if (v.getId() > 0) {
			try {
				id = " #" + v.getResources().getResourceEntryName(v.getId());
			} catch (Resources.NotFoundException e) {
			}
		}
		String text = v instanceof TextView && ((TextView) v).getText().length() > 0 ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty() || v.isFocused())
			out.append("  ".repeat(depth)).append(v.isFocused() ? "* " : "").append(v.getClass().getSimpleName()).append(id).append(text).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), depth + 1, out);
	}
}
