/*
 * Numbers the command types exchanged with devices: each constant carries its wire number, and the
 * numbers run 0 through 38 in declaration order. map turns a received number back into a constant
 * by a linear search over values(). Constants 18, 21, 22 and 23 have numbers but no descriptive
 * name.
 */
package com.tutk.SmartHome.dev;

public enum CMDType {
	
	TYPE_UNKNOWN(0),                              
	TYPE_1_PASSIVE_MODE(1),                              
	TYPE_2_REPORT_DEVICE_CLASS(2),
	TYPE_3_REPORT_DEVICE_PRODUCT_NAME(3),	
	TYPE_4_REPORT_HOW_MANY_OUTLET_SUPPORTED_ON_DEVICE(4),	
	TYPE_5_RECEIVE_TO_DO_HW_SWITCH_OF_EACH_OUTLET(5),	
	TYPE_6_RECEIVE_TO_UPDATE_CURRENT_STATUSOF_ENTIRE_OUTLET(6),	
	TYPE_7_CLIENT_AUTHENTICATION(7),
	TYPE_8_CHANGE_PASSWORD(8),
	TYPE_9_CHAT_MESSAGE(9),
	TYPE_10_SET_WIFI_PARAMETER(10),
	TYPE_11_GET_WIFI_LIST(11),
	TYPE_12_RESET_DEVICE(12),
	TYPE_13_FORMAT_DEVICE(13),
	TYPE_14_REPORT_CAMERAUID_CHANNEL_LIST(14),
	TYPE_15_NEW_SET_WIFI_PARAMETER(15),
	TYPE_16_GET_WIFI_PARAMETER(16),
	TYPE_17_GET_ALL_TYPE(17),
	TYPE_18_(18),
	TYPE_19_ADD_ACCESSORY_ITEMS(19),                //Sub-device 增加
	TYPE_20_DELETE_ACCESSORY_ITEMS(20),             //Sub-device 删除
	TYPE_21_(21),
	TYPE_22_(22),
	TYPE_23_(23),
	TYPE_24_GET_ACCESSORY_ITEMS(24),                //Sub-device 线上获取
	TYPE_25_CHANGE_MESSAGE_RECORDING(25),           //开始，结束语音留言录制
	TYPE_26_EDIT_CHANGE_MESSAGE_RECORDING(26),      //修改开始，结束语音留言录制
	TYPE_27_QUERY_FUNCTION(27),
	TYPE_28_EDIT_QUERY_FUNCTION(28),
    TYPE_29_QUERY_DEVICE_VERSION_FUNCTION(29),
    TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION(30),
    TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS(31),
    TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION(32),
    TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION(33),
    TYPE_34_GET_EVENTLIST(34),
    TYPE_35_DELETE_ACCESSORY_EVENTS(35),
    TYPE_36_GET_IFTTT(36),//获取if-this-then-that事件列表
    TYPE_37_DELETE_IFTTT(37),//删除if-this-then-that事件列表
    TYPE_38_EDIT_IFTTT(38);//修改if-this-then-that事件列表

	private int value;
	
	CMDType(int i) {
		this.value = i;
	}

	public int getValue() {
		return value;
	}
	
	static public CMDType map(int value) {
		for (CMDType type : CMDType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		// An unmatched number such as 39 or -1 gives null, not TYPE_UNKNOWN, so a switch on the
		// result would throw NullPointerException.
		return null;
	}
}
