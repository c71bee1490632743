package com.selnolix.host;

import android.app.ApplicationPackageManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.storage.VolumeInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the platform's app mover (the package manager service moving an app between TV
 * memory and an external volume), as a Robolectric shadow of the PackageManager, whose own shadow
 * moves nothing. The volumes are TV memory and, while external storage is mounted, one external
 * volume. A move reports its progress, then its end a second later, to the registered move
 * callbacks and changes where the app is installed (its flags and folder); a system app's move fails as on a device.
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class MovingPackageManager extends ShadowApplicationPackageManager {
	private final Map<PackageManager.MoveCallback, Handler> callbacks = new LinkedHashMap<PackageManager.MoveCallback, Handler>();
	private int moves;

	private static VolumeInfo volume(String id, String uuid) {
		VolumeInfo v = new VolumeInfo(id, VolumeInfo.TYPE_PRIVATE, null, null);
		v.fsUuid = uuid;
		return v;
	}

	@Implementation
	@Override
	protected List<VolumeInfo> getPackageCandidateVolumes(ApplicationInfo app) {
		List<VolumeInfo> list = new ArrayList<VolumeInfo>();
		// The app argument is ignored, so every app is offered both volumes; the platform leaves
		// out volumes the app may not be moved to.
		list.add(volume(VolumeInfo.ID_PRIVATE_INTERNAL, null));
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) list.add(volume("private:8,1", "usb"));
		return list;
	}

	@Implementation
	@Override
	protected void registerMoveCallback(Object callback, Handler handler) {
		callbacks.put((PackageManager.MoveCallback) callback, handler);
	}

	@Implementation
	@Override
	protected void unregisterMoveCallback(Object callback) {
		callbacks.remove(callback);
	}

	@Implementation
	@Override
	protected int movePackage(String packageName, Object vol) {
		final int id = ++moves;
		final PackageInfo p = getInternalMutablePackageInfo(packageName);
		final VolumeInfo to = (VolumeInfo) vol;
		// A move to the volume the app is on already succeeds here; on a device such a move fails.
		final int end = p == null ? PackageManager.MOVE_FAILED_DOESNT_EXIST
				: (p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ? PackageManager.MOVE_FAILED_SYSTEM_PACKAGE
				: PackageManager.MOVE_SUCCEEDED;
		for (final Map.Entry<PackageManager.MoveCallback, Handler> c : callbacks.entrySet())
			c.getValue().post(() -> c.getKey().onStatusChanged(id, 50, 1000));
		new Handler(Looper.getMainLooper()).postDelayed(() -> {
			if (end == PackageManager.MOVE_SUCCEEDED) {
				p.applicationInfo.volumeUuid = to.fsUuid;
				p.applicationInfo.sourceDir = (to.fsUuid == null ? "/data" : "/mnt/expand/" + to.fsUuid) + "/app/" + packageName + "-1/base.apk";
				if (to.fsUuid == null) p.applicationInfo.flags &= ~ApplicationInfo.FLAG_EXTERNAL_STORAGE;
				else p.applicationInfo.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
			}
			for (final Map.Entry<PackageManager.MoveCallback, Handler> c : callbacks.entrySet())
				c.getValue().post(() -> c.getKey().onStatusChanged(id, end, 0));
		}, 1000);
		return id;
	}
}
