/*
 * Holds string constants naming broadcast intent actions, each value beginning with
 * "selnolix.action.". Because each is a static final String initialised from a literal, it is a
 * compile-time constant that Java copies into every class that reads it, so using one never runs
 * code in this class.
 */
package com.selnolix.android.common;

public class KKBroadcastAction {

	/**
	 * The public constructor always throws a RuntimeException, so no instance can be made and only
	 * the static constants can be used.
	 */
	public KKBroadcastAction() { throw new RuntimeException("stub"); }
	/**
	 * Android matches a broadcast by the action's string value, not by the field name, so a
	 * changed value only matches senders and filters that use the same new text.
	 */
	public static final String ACTION_24G_TO_INFRARED = "selnolix.action.SWITCH_TV_TO_IRDEVICE";

	public static final String ACTION_INFRARED_TO_24G = "selnolix.action.SWITCH_INFRARED_TO_24G";

	public static final String ACTION_HEADPHONE_PULL_OUT = "selnolix.action.HEAD_PHONE_PULL_OUT";

	public static final String ACTION_HEADPHONE_INSERT = "selnolix.action.HEAD_PHONE_INSERT";

	public static final String ACTION_START_HANDWRITING = "selnolix.action.START_HANDWRITING";

	public static final String ACTION_FINISH_HANDWRITING = "selnolix.action.FINISH_HANDWRITING";

	public static final String ACTION_NO_OPERATION_OFF_WARNING = "selnolix.action.NO_OPERATION_OFF_WARNING";

	public static final String ACTION_TIMING_OFF_WARNING = "selnolix.action.TIMING_OFF_WARNING";

	public static final String ACTION_EPG_BOOKING_WARNING = "selnolix.action.EPG_BOOKING_WARNING";

    public static final String ACTION_START_3D = "selnolix.action.START_3D";

    public static final String ACTION_COMMON_DATA_FROM_DONGLE_IS_READY = "selnolix.action.COMMON_DATA_FROM_DONGLE_IS_READY";
    
    public static final String ACTION_SHOW_RECENT_TASK = "selnolix.action.SHOW_RECENT_TASK";

    public static final String ACTION_SET_TO_PREVIOUS_CHANNEL = "selnolix.action.SET_TO_PREVIOUS_CHANNEL";
    
    public static final String ACTION_SET_TO_NEXT_CHANNEL = "selnolix.action.SET_TO_NEXT_CHANNEL";
    
    public static final String ACTION_LAUNCH_HOME = "selnolix.action.LAUNCH_HOME";
    
    public static final String ACTION_SET_VOLUME_UP = "selnolix.action.SET_VOLUME_UP";

    public static final String ACTION_SET_VOLUME_DOWN = "selnolix.action.SET_VOLUME_DOWN";
    
    public static final String ACTION_START_GOLDEN_EYE = "selnolix.action.START_GOLDEN_EYE";

	public static final String ACTION_START_VOICE_SEARCH = "selnolix.action.START_VOICE_SEARCH";
	
}
