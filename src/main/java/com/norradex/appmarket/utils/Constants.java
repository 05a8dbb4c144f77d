/*
 * Integer codes that tag messages passed between components, such as the ACTION_SCANNING progress
 * message FileUtils.searchAction posts to a Handler, plus one String action name. Decimal and hex
 * literals are mixed, but no two int codes share a value.
 */
package com.norradex.appmarket.utils;

public class Constants {

	// for message action
	public static final int ACTION_SHOW_BUTTON = 272;
	/**
	 * 0x0111 is 273, filling the gap between 272 and 274 in the run of codes 272 to 281.
	 */
	public static final int ACTION_REFRESH_BOARD = 0x0111;
	public static final int ACTION_SCANNING = 274;
	public static final int ACTION_ADD = 275;
	public static final int ACTION_CLEAR = 276;
	public static final int ACTION_FINISH = 277;
	public static final int ACTION_CLEAR_RESIDUAL_TRASH = 278;
	public static final int ACTION_CLEAR_RESIDUAL_FINISH = 279;
	public static final int ACTION_CLEAR_TRASH_PATH = 280;
	public static final int ACTION_ADD_ALL = 281;

	// static action
	public static final int STATE_SCAN_STEP_FIRST = 0x121;
	public static final int STATE_SCAN_STEP_SECOND = 0x122;
	public static final int ACTION_RESIDUAL_CHANGE = 288;

	/**
	 * 0x100 to 0x109 (256 to 265) form a separate block below the 272-based run.
	 */
	public static final int ACTION_ADD_PROCESS = 0x100;

	public static final int ACTION_FORCESTOP_PROCESS_ITEM = 0x101;

	public static final int ACTION_FORCESTOP_PROCESS_FINISH = 0x102;

	public static final int ACTION_FIND_WHITE_PROCESS_ITEM = 0x103;

	public static final int ACTION_FIND_WHITE_PROCESS_FAILED = 0x104;

	public static final int ACTION_CLEAN_PROCESS_ITEM = 0x105;

	public static final int ACTION_LOAD_FINISH = 0x106;

	public static final int ACTION_FRESH_ICON = 0x107;

	public static final int ACTION_DELETE_PROCESS_ITEM = 0x108;

	public static final int ACTION_HIDE_BUTTON = 0x109;

	/**
	 * 0x124 to 0x127 are 292 to 295, just past the scan-step states.
	 */
	public static final int ACTION_ADD_IMAGE = 0x124;
	/*
	 * 删除图标
	 */
	public static final int ACTION_DELETE_IMAGE = 0x125;

	public static final int ACTION_VIDEO_FINISH = 0x126;

	public static final int ACTION_DOC_FINISH = 0x127;
	/*
	 * 删除白名单广播
	 */
	public static final String ACTION_DELETE_WHITE_PROCESS = "ACTION_DELETE_WHITE_PROCESS";
}
