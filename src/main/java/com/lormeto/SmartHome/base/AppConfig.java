/*
 * Shared integer constants grouped by their Javadoc headings: request and result codes, entry
 * types, positions of fields within a trigger/action record, trigger-versus-action type codes, and
 * codes for the IFTTT device screens. Nothing here holds state, and the values only have meaning
 * where other classes compare against them.
 */
package com.lormeto.SmartHome.base;

public class AppConfig {
	/**
	 * Request codes are plain ints compared by value, so a new one should be checked against every
	 * group below. For example, 11 and 12 are used both by REQUEST_CODE_SMARTHOME_VIEW/EDIT and by
	 * IFTTT_ADD_TRIGGER_DEVICE/IFTTT_ADD_ACTION_DEVICE.
	 */
	public static final int REQUEST_CODE_ADD_CAMERA = 122;

	/**
	 * Request Code
	 */
	public static final int REQUEST_CODE_SMARTHOME_VIEW = 11;
	public static final int REQUEST_CODE_SMARTHOME_HISTORY = 13;
	public static final int REQUEST_CODE_SMARTHOME_EDIT = 12;
	public static final int REQUEST_CODE_SMARTHOME_ADD = 10;
	public static final int REQUEST_CODE_SMARTHOME_DELETE = 14;

	/**
	 * Listed out of numeric order: 16 sits between 14 and 15, so the smart-home request codes 10
	 * to 16 are all taken.
	 */
	public static final int REQUEST_CODE_SMARTHOE_GATEWAY = 16;

	public static final int REQUEST_CODE_SMARTHOME_CHANGEPASSWORD = 15;
	public static final int REQUEST_CODE_GETUID_BY_SCAN_BARCODE = 106;
	/**
	 * Result Code
	 */
	public static final int RESULT_CODE_UPGRADE = 1000;

	public static final int REQUEST_CODE_LIGHTING_ADJUSTING = 105;
	public static final int REQUEST_CODE_GATEWAY_PAIRING = 104;
	public static final int REQUEST_CODE_ADD_PROHOME = 118;
	public static final int REQUEST_CODE_ADD_PROHOME_CHECK = 119;
	public static final int REQUEST_CODE_ADD_PROHOME_OK = 120;
	public static final int REQUEST_CODE_ADD_PROHOME_FAIL = 121;
	
	public static final int REQUEST_CODE_KALAYCAM_VIEW = 101;
	public static final int REQUEST_CODE_GET_WIFI_LIST = 102;
	public static final int REQUEST_CODE_GROUPLIST = 103;
	public static final int REQUEST_CODE_CHANGE_PWD = 111;
	public static final int REQUEST_CODE_FORCE_CHANGE_PWD = 112;
	public static final int REQUEST_CODE_CHOOSE_ACCESSORIES = 115;
	public static final int REQUEST_CODE_CHANGE_PASSWORD = 116;
	public static final int REQUEST_CODE_TIME_ZONE = 117;
	
	public static final int ENTRY_TYPE_OLD = 0;
	public static final int ENTRY_TYPE_NEW = 1;
	
	/**Trigger Action Condition Offset*/
	public static final int OFFSET_IFTTT_TOTAL = 0;
	/**
	 * Offsets are positions counted from the start of one record. The gap from packet index at 1
	 * to rule index at 3 is two positions, and so is the gap from enable at 4 to trigger type at
	 * 6.
	 */
	public static final int OFFSET_IFTTT_PACKET_INDEX = 1;
	public static final int OFFSET_IFTTT_INDEX = 3;
	public static final int OFFSET_IFTTT_ENABLE = 4;
	public static final int OFFSET_TRIGGER_TYPE = 6;
	public static final int OFFSET_ACTION_TYPE = 7;
	public static final int OFFSET_TRIGGER_INFO = 8;
	public static final int OFFSET_TRIGGER_SWITCH = 9;
	public static final int OFFSET_TRIGGER_TIMER = 10;
	
	/**
	 * Action info begins at 40, which is 30 positions after OFFSET_TRIGGER_TIMER at 10.
	 */
	public static final int OFFSET_ACTION_INFO =40;
	
	/**Type Code*/
	public static final int TYPE_DEVICE_TRIGGER = 0;
	/**
	 * These are 0 and 1, the same values as ENTRY_TYPE_OLD and ENTRY_TYPE_NEW, so the two groups
	 * cannot be told apart by value alone.
	 */
	public static final int TYPE_DEVICE_ACTION = 1;
	
	/**IFTTT DeviceActivity*/
	public static final int IFTTT_ADD_TRIGGER_DEVICE = 11;
	/**
	 * The IFTTT codes run from 11 to 22 with no gaps, with each add code paired with a change
	 * code. They overlap the smart-home request codes 11 to 16.
	 */
	public static final int IFTTT_ADD_ACTION_DEVICE = 12;
    public static final int IFTTT_ADD_TRIGGER_SETTING = 13;
    public static final int IFTTT_ADD_ACTION_SETTING = 14;
    public static final int IFTTT_CHANGE_TRIGGER_DEVICE = 15;
    public static final int IFTTT_CHANGE_ACTION_DEVICE = 16;
    public static final int IFTTT_CHANGE_TRIGGER_SETTING = 17;
    public static final int IFTTT_CHANGE_ACTION_SETTING = 18;
    public static final int IFTTT_ADD_MULTI_TRIGGER_SETTING = 19;
    public static final int IFTTT_ADD_MULTI_ACTION_SETTING = 20;
    public static final int IFTTT_CHANGE_MULTI_TRIGGER_SETTING = 21;
    public static final int IFTTT_CHANGE_MULTI_ACTION_SETTING = 22;
}
