package com.selnolix.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The TV's framework configuration, as a Robolectric shadow of Resources (named in
 * src/test/resources/robolectric.properties): a TV, driven by a remote, sets
 * config_defaultInTouchMode to false, so that a view asked for focus before its window is shown
 * takes it; the framework's own default is a phone's (true). Every other value is the framework's.
 */
@Implements(Resources.class)
public class TvConfig extends ShadowResources {
	@RealObject
	private Resources realResources;

	@Implementation
	protected boolean getBoolean(int id) {
		if (id == com.android.internal.R.bool.config_defaultInTouchMode) return false;
		return reflector(ResourcesReflector.class, realResources).getBoolean(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		boolean getBoolean(int id);
	}
}
