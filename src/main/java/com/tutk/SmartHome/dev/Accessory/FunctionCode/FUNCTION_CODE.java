/*
 * Holds the integer function codes exchanged with accessories, grouped by device family, plus a
 * PIR enum that repeats the PIR values. Codes come in read/edit pairs, and in each pair declared
 * here the edit code is the read code plus one. The editAccessory switches rely on this with their
 * "+ 1" cases. The same number is reused across families, so a code has meaning only together with
 * the accessory type it is used with.
 */
package com.tutk.SmartHome.dev.Accessory.FunctionCode;

public class FUNCTION_CODE {
    /**
     * Shared codes for firmware and name; the name pair 0xFD/0xFE has the same values as
     * GATEWAY_GET_NAME and GATEWAY_EDIT_NAME.
     */
    public static final int TUTK_CMD_GET_FW_MODEL = 0xf7;
    public static final int TUTK_CMD_SET_FW_MODEL = 0xF8;
    public static final int TUTK_CMD_GET_FW_VERSION = 0xF9;
    public static final int TUTK_CMD_EDIT_FW_VERSION = 0xFA;
    public static final int TUTK_CMD_GET_FW_UPGRADE = 0xFB;
    public static final int TUTK_CMD_EDIT_FW_UPGRADE = 0xFC;
    public static final int TUTK_CMD_GET_Name = 0xFD;
    public static final int TUTK_CMD_EDIT_Name = 0xFE;

    /**
     * Values 1 to 4 here repeat those of the PIR, light, plug and radiator groups.
     */
    public static final int TEMPERATURE_GET_ISONOFF = 0x01;
    public static final int TEMPERATURE_EDIT_ISONOFF = 0x02;
    public static final int TEMPERATURE_GET_STATUS = 0x03;
    public static final int TEMPERATURE_EDIT_STATUS = 0x04;
    public static final int TEMPERATURE_GET_POWER = 0x0B;
    public static final int TEMPERATURE_EDIT_POWER = 0x0C;

    /**
     * Mirrored value for value by the PIR enum at the end of this class.
     */
    public static final int PIR_GET_ISONOFF = 0x01;
    public static final int PIR_EDIT_ISONOFF = 0x02;
    public static final int PIR_GET_STATUS = 0x03;
    public static final int PIR_EDIT_STATUS = 0x04;
    public static final int PIR_GET_Trigger = 0x05;
    public static final int PIR_EDIT_Trigger = 0x06;
    public static final int PIR_GET_Alarm = 0x07;
    public static final int PIR_EDIT_Alarm = 0x08;
    public static final int PIR_GET_SOS = 0x09;
    public static final int PIR_EDIT_SOS = 0x0a;
    public static final int PIR_GET_Power = 0x0b;
    public static final int PIR_EDIT_Power = 0x0c;
    public static final int PIR_GET_TRIGGERED_TIME = 0x0d;
    public static final int PIR_EDIT_TRIGGERED_TIME = 0x0e;

    /**
     * The alarm mode, alert and SOS switch codes share values 3 to 8 with the PIR status, trigger
     * and alarm codes.
     */
    public static final int GATEWAY_GET_NAME = 0xFD;
    public static final int GATEWAY_EDIT_NAME = 0xFE;
    public static final int GATEWAY_GET_ALARM_MODE = 0x03;
    public static final int GATEWAY_EDIT_ALARM_MODE = 0x04;
    public static final int GATEWAY_GET_QUERYALERT = 0x05;
    public static final int GATEWAY_EDIT_MODIFYALERT = 0x06;
    public static final int GATEWAY_GET_SOSSWITCH = 0x07;
    public static final int GATEWAY_EDIT_SOSSWITCH = 0x08;
    public static final int GATEWAY_GET_PANICALARM = 0x0f;
    public static final int GATEWAY_EDIT_PANICALARM = 0x10;
    public static final int GATEWAY_GET_TIMEZONE = 0x9b;  // =155
    public static final int GATEWAY_EDIT_TIMEZONE = 0x9c;  // =156
    /**
     * 0x97 to 0x9A equal 151 to 154, the same numbers as the Dayang and ZhongHan schedule
     * constants below.
     */
    public static final int ZHONGHAN_GET_WEEKSCHEDULE = 0x97;
    public static final int ZHONGHAN_EDIT_WEEKSCHEDULE = 0x98;
    public static final int ZHONGHAN_GET_DATESCHEDULE = 0x99;
    public static final int ZHONGHAN_EDIT_DATESCHEDULE = 0x9A;

    /**
     * Light codes reuse 1 to 6 and 0x09 to 0x0E, overlapping the PIR and plug values with the same
     * numbers.
     */
    public static final int LIGHT_GET_ISONOFF = 0x01;
    public static final int LIGHT_EDIT_ISONOFF = 0x02;
    public static final int LIGHT_GET_Brightness = 0x03;
    public static final int LIGHT_EDIT_Brightness = 0x04;
    public static final int LIGHT_GET_Color = 0x05;
    public static final int LIGHT_EDIT_Color = 0x06;
    public static final int LIGHT_GET_HUE = 0x09;
    public static final int LIGHT_EDIT_HUE = 0x0A;
    public static final int LIGHT_GET_Saturation = 0x0B;
    public static final int LIGHT_EDIT_Saturation = 0x0C;
    public static final int LIGHT_GET_Color_Temperature = 0x0D;
    public static final int LIGHT_EDIT_Color_Temperature = 0x0E;

    /**
     * Plug codes 1 to 8; DayangPlug1Accessory matches on these read codes and on each read code
     * plus one.
     */
    public static final int PLUG_GET_ISONOFF = 0x01;
    public static final int PLUG_EDIT_ISONOFF = 0x02;
    public static final int PLUG_GET_Watt = 0x03;
    public static final int PLUG_EDIT_Watt = 0x04;
    public static final int PLUG_GET_Ampere = 0x05;
    public static final int PLUG_EDIT_Ampere = 0x06;
    public static final int PLUG_GET_Volt = 0x07;
    public static final int PLUG_EDIT_Volt = 0x08;

    /**
     * The plug uses 151 and 152 to read and edit its schedule; 153 and 154 coincide with
     * ZhongHan_CMD_GET_DateSchedule and its edit code.
     */
    public static final int Dayang_CMD_GET_Schedule = 151;
    public static final int Dayang_CMD_EDIT_Schedule = 152;
    public static final int Dayang_CMD_GET_AutoLightColor = 153;
    public static final int Dayang_CMD_EDIT_AutoLightColor = 154;
    /**
     * Decimal copies of ZHONGHAN_GET_WEEKSCHEDULE through ZHONGHAN_EDIT_DATESCHEDULE, so both
     * spellings match the same switch case.
     */
    public static final int ZhongHan_CMD_GET_WeekSchedule = 151;
    public static final int ZhongHan_CMD_EDIT_WeekSchedule = 152;
    public static final int ZhongHan_CMD_GET_DateSchedule = 153;
    public static final int ZhongHan_CMD_EDIT_DateSchedule = 154;


    /**
     * Decimal query/edit pairs starting at 1, which overlap every hex group here that starts at
     * 0x01.
     */
    public static final int AIRCONDITIONING_SWITCH_STATUS_QUERY = 1;
    public static final int AIRCONDITIONING_SWITCH_STATUS_EDIT = 2;
    public static final int SLEEPING_SWITCH_STATUS_QUERY = 3;
    public static final int SLEEPING_SWITCH_STATUS_EDIT = 4;
    public static final int PICO_SWITCH_STATUS_QUERY = 5;
    public static final int PICO_SWITCH_STATUS_EDIT = 6;
    public static final int DOUBLENET_SWITCH_STATUS_QUERY = 7;
    public static final int DOUBLENET_SWITCH_STATUS_EDIT = 8;
    public static final int STATUSTONE_SWITCH_STATUS_QUERY = 9;
    public static final int STATUSTONE_SWITCH_STATUS_EDIT = 10;
    public static final int ERROR_STATUS_QUERY = 11;
    public static final int ERROR_STATUS_EDIT = 12;
    public static final int TIMING_STATUS_QUERY = 13;
    public static final int TIMING_STATUS_EDIT = 14;
    public static final int MODE_CHOOSE_STATUS_QUERY = 15;
    public static final int MODE_CHOOSE_STATUS_EDIT = 16;
    public static final int AIRVOLUME_MODE_STATUS_QUERY = 17;
    public static final int AIRVOLUME_MODE_STATUS_EDIT = 18;
    public static final int WAND_MODE_STATUS_QUERY = 19;
    public static final int WAND_MODE_STATUS_EDIT = 20;
    public static final int DEVICE_MODE_STATUS_QUERY = 21;
    public static final int DEVICE_MODE_STATUS_EDIT = 22;
    public static final int OTHER_OPERATE_MODE_STATUS_QUERY = 23;
    public static final int OTHER_OPERATE_STATUS_EDIT = 24;
    public static final int AIRCONDITIONING_SET_TEMPERATURE_QUERY = 25;
    public static final int AIRCONDITIONING_SET_TEMPERATURE_EDIT = 26;
    public static final int TIMING_SWITCH_TIME_QUERY = 27;
    public static final int TIMING_SWITCH_TIME_EDIT = 28;
    public static final int OUTSIDE_TEMPERATURE_QUERY = 31;
    public static final int OUTSIDE_TEMPERATURE_EDIT = 32;

    /**
     * Radiator codes share 1 to 4 and 0x0B/0x0C with the temperature group and continue from 0x0D
     * up to 0x1C.
     */
    public static final int RADITOR_GET_ISONOFF = 0x01;
    public static final int RADITOR_EDIT_ISONOFF = 0x02;
    public static final int RADITOR_GET_STATUS = 0x03;
    public static final int RADITOR_EDIT_STATUS = 0x04;
    public static final int RADITOR_GET_POWER = 0x0B;
    public static final int RADITOR_EDIT_POWER = 0x0C;
    public static final int RADITOR_GET_LOWLIMIT = 0x0D;
    public static final int RADITOR_EDIT_LOWLIMIT = 0x0E;
    public static final int RADITOR_GET_EXCEPTTEMPERATURE = 0x0F;
    public static final int RADITOR_EDIT_EXCEPTTEMPERATURE = 0x10;

    public static final int RADITOR_GET_OFFSET = 0x11;
    public static final int RADITOR_EDIT_OFFSET = 0x12;
    public static final int RADITOR_GET_KEYSWITCH = 0x13;
    public static final int RADITOR_EDIT_KEYSWITCH = 0x14;
    public static final int RADITOR_GET_PRESENTTEMPRATURE = 0x15;
    public static final int RADITOR_EDIT_PRESENTTEMPRATURE = 0x16;
    public static final int RADITOR_GET_PRESENTSETTEMPRATURE = 0x17;
    public static final int RADITOR_EDIT_PRESENTSETTEMPRATURE = 0x18;
    public static final int RADITOR_GET_WINDOWTHRESHOLD = 0x19;
    public static final int RADITOR_EDIT_WINDOWTHRESHOLD = 0x1A;
    public static final int RADITOR_GET_WINDOWTIMER = 0x1B;
    public static final int RADITOR_EDIT_WINDOWTIMER = 0x1C;


    /**
     * Enum form of the PIR codes; getInt returns the number passed to the constructor.
     */
    public enum PIR {
        GET_ISONOFF(0x01),
        EDIT_ISONOFF(0x02),
        GET_STATUS(0x03),
        EDIT_STATUS(0x04),
        GET_Trigger(0x05),
        EDIT_Trigger(0x06),
        GET_Alarm(0x07),
        EDIT_Alarm(0x08),
        GET_SOS(0x09),
        EDIT_SOS(0x0a),
        GET_Power(0x0b),
        EDIT_Power(0x0c),
        GET_TRIGGERED_TIME(0x0d),
        EDIT_TRIGGERED_TIME(0x0e);

        /**
         * A mutable field inside an enum constant. Each constant is a single shared instance, so a
         * change made through setFunctionCode is seen everywhere that constant is used.
         */
        private int nFunctionCode;

        public void setFunctionCode(int functionCode) {
            this.nFunctionCode = functionCode;
        }

        public int getInt() {
            return nFunctionCode;
        }

        /**
         * A constant built with this constructor holds 0 until setFunctionCode is called.
         */
        PIR() {
        }

        PIR(int value) {
            this.nFunctionCode = value;
        }
    }


}
