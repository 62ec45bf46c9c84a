/*
 * Represents one smart plug accessory that reads its state and writes its on/off schedule.
 * sendCMD27QueryFunction asks the device for the six function codes listed in functioncode. The
 * static editAccessory then turns the received function entries into on/off state, watt, ampere,
 * volt, schedule and name values on the same object. The schedule lives in nScheduleData as a list
 * of six-int entries: setDayangScheduleData replaces it, and sendDayangSchedule packs it into one
 * edit entry and sends it for the inherited uid.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import android.util.Log;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.SmartHome.dev.Accessory.Function_Status;
import com.tutk.SmartHome.dev.Accessory.SmartPlugAccessory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayangPlug1Accessory extends SmartPlugAccessory {
    /**
     * Codes requested by sendCMD27QueryFunction, in this order; editAccessory handles each of them
     * and also the matching edit code, which is one higher.
     */
    private static final int[] functioncode = new int[]{
            FUNCTION_CODE.PLUG_GET_ISONOFF, FUNCTION_CODE.PLUG_GET_Watt,
            FUNCTION_CODE.PLUG_GET_Ampere, FUNCTION_CODE.PLUG_GET_Volt,
            FUNCTION_CODE.Dayang_CMD_GET_Schedule, FUNCTION_CODE.TUTK_CMD_GET_Name
    };

    /**
     * Each element is one schedule entry; only indexes 0 to 5 are read or written, so each needs
     * at least six ints. Starts empty, so sending before any schedule is set sends zero values.
     */
    private List<int[]> nScheduleData = new ArrayList<>();

    public DayangPlug1Accessory() {

    }

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public List<int[]> getDayangScheduleData() {
        return this.nScheduleData;
    }

    @Override
    public void setDayangScheduleData(List<int[]> scheduleList) {
        this.nScheduleData = scheduleList;
    }

    @Override
    public int sendDayangSchedule() {
        ArrayList<Accessory> editNAccessoryInfo = new ArrayList<>();

        // each schedule value is written to every second byte
        byte[] nValue = new byte[nScheduleData.size() * 12];
        int i = 0;
        for (int[] temp : nScheduleData) {
            nValue[2 * (i++)] = (byte) temp[0];
            nValue[2 * (i++)] = (byte) temp[1];
            nValue[2 * (i++)] = (byte) temp[2];
            nValue[2 * (i++)] = (byte) temp[3];
            nValue[2 * (i++)] = (byte) temp[4];
            nValue[2 * (i++)] = (byte) temp[5];
        }
        Log.d("Schedule", Arrays.toString(nValue) + "===");

        // The length given is the count of values, six per entry, not the byte length of nValue;
        // for two entries that is 12 against 24 bytes.
        Function_Status funcStat = new Function_Status(FUNCTION_CODE.Dayang_CMD_EDIT_Schedule,
                nScheduleData.size() * 6, nValue);
        getFunctionStatus().clear();
        getFunctionStatus().add(funcStat);

        // Keeps the count in step with the list, which now holds 1 entry.
        setFunctionAmount(getFunctionStatus().size());
        editNAccessoryInfo.add(this);

        // Returns whatever the edit call returns; the request lists only this accessory.
        return iotcHACtrl.hacmd_28EditQueryFunction(uid, editNAccessoryInfo);
    }

    /**
     * Applies the received entries in functionStatus, up to functionAmount of them, to the given
     * accessory and returns that same object. Entries whose info converts to null are skipped. An
     * exception on one entry is printed and abandons only that entry.
     */
    public static DayangPlug1Accessory editAccessory(DayangPlug1Accessory mAccessory) {
        for (int i = 0; i < mAccessory.functionAmount; i++) {
            int[] nFunctionCodeInfo = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(mAccessory.functionStatus.get(i));
            if (nFunctionCodeInfo != null) {
                try {
                    int nFunctionCode = mAccessory.functionStatus.get(i).nFunctionCode;
                    // Each case also accepts the code one higher, which in FUNCTION_CODE is the
                    // matching edit code, so this first pass applies both read and edit answers in
                    // list order.
                    switch (nFunctionCode) {
                        case FUNCTION_CODE.PLUG_GET_ISONOFF:
                        case FUNCTION_CODE.PLUG_GET_ISONOFF + 1: {
                            mAccessory.setSmartPlugOpenStatus(nFunctionCodeInfo[0]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_GET_Watt:
                        case FUNCTION_CODE.PLUG_GET_Watt + 1: {
                            mAccessory.setWatt(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_GET_Ampere:
                        case FUNCTION_CODE.PLUG_GET_Ampere + 1: {
                            mAccessory.setAmpere(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_GET_Volt:
                        case FUNCTION_CODE.PLUG_GET_Volt + 1: {
                            mAccessory.setVolt(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        // Info is read in groups of six, one list element per group: 12 ints give
                        // two entries, and an empty array sets an empty list. A length that is not
                        // a multiple of six throws inside a group and is caught below, leaving the
                        // earlier schedule in place.
                        case FUNCTION_CODE.Dayang_CMD_GET_Schedule:
                        case FUNCTION_CODE.Dayang_CMD_EDIT_Schedule: {
                            List<int[]> scheduleDataList = new ArrayList<>();
                            int i00 = 0;
                            while (i00 < nFunctionCodeInfo.length) {
                                int[] scheduleData = {nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++]};
                                scheduleDataList.add(scheduleData);
                            }
                            mAccessory.setDayangScheduleData(scheduleDataList);
                        }
                        break;
                        // The name is taken from the raw _V_FCI field of the entry; the converted
                        // ints serve only as the null check in this case.
                        case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
                        case FUNCTION_CODE.TUTK_CMD_GET_Name: {
                            mAccessory.setName(mAccessory.functionStatus.get(i)._V_FCI);
                        }
                        break;
                        default:
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // This second pass over the same entries handles only edit codes, so edit values are
        // written after all read values and win whatever the order of entries in the list.
        for (int i = 0; i < mAccessory.functionAmount; i++) {
            int[] nFunctionCodeInfo = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(mAccessory.functionStatus.get(i));
            if (nFunctionCodeInfo != null) {
                try {
                    int nFunctionCode = mAccessory.functionStatus.get(i).nFunctionCode;
                    switch (nFunctionCode) {
                        case FUNCTION_CODE.PLUG_EDIT_ISONOFF: {
                            mAccessory.setSmartPlugOpenStatus(nFunctionCodeInfo[0]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_EDIT_Watt: {
                            mAccessory.setWatt(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_EDIT_Ampere: {
                            mAccessory.setAmpere(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        case FUNCTION_CODE.PLUG_EDIT_Volt: {
                            mAccessory.setVolt(nFunctionCodeInfo[0], nFunctionCodeInfo[1]);
                        }
                        break;
                        case FUNCTION_CODE.Dayang_CMD_EDIT_Schedule: {
                            List<int[]> scheduleDataList = new ArrayList<>();
                            int i00 = 0;
                            while (i00 < nFunctionCodeInfo.length) {
                                int[] scheduleData = {nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++],
                                        nFunctionCodeInfo[i00++]};
                                scheduleDataList.add(scheduleData);
                            }
                            mAccessory.setDayangScheduleData(scheduleDataList);
                        }
                        break;
                        case FUNCTION_CODE.TUTK_CMD_EDIT_Name: {
                            mAccessory.setName(mAccessory.functionStatus.get(i)._V_FCI);
                        }
                        break;
                        default:
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return mAccessory;
    }


}
