/*
 * Represents one siren accessory that keeps trigger, on/off, alarm, SOS and power values as plain
 * fields. sendCMD27QueryFunction asks only for the trigger and name codes. The static
 * editAccessory copies received function entries into the fields. sendChangeSirenOpenTrigger sends
 * a trigger edit to the device without touching the local fields, and password changes go straight
 * to the inherited control object.
 */
package com.tutk.SmartHome.dev.Accessory.Dayang;

import com.tutk.SmartHome.dev.Accessory.AccessoryDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;
import com.tutk.SmartHome.dev.Accessory.TriggeredTypeAccessory;

import java.util.ArrayList;

public class DayangSiren1Accessory extends TriggeredTypeAccessory {
    /**
     * Codes requested by sendCMD27QueryFunction; editAccessory also handles on/off, status, alarm,
     * SOS and power codes when they arrive.
     */
    private static final int[] functioncode = new int[]{
            FUNCTION_CODE.PIR_GET_Trigger, FUNCTION_CODE.TUTK_CMD_GET_Name
    };
    /**
     * Set by setTriggeredTypeOpenStatus from the on/off codes in editAccessory; zero until then.
     */
    private int openStatus = 0;
    private int trigger = 0;
    /**
     * alarm, sos and power start at zero because Java zeroes int fields.
     */
    private int alarm;
    private int sos;
    private int power;

    public DayangSiren1Accessory() {

    }

    @Override
    public void setTriggeredTypeOpenStatus(int status) {
        this.openStatus = status;
    }

    @Override
    public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {
        return this.openStatus;
    }

    @Override
    public void setTrigger(int status) {
        this.trigger = status;
    }

    @Override
    public int getTrigger() throws NoSuchMethodException {
        return this.trigger;
    }

    @Override
    public void sendChangeSirenOpenTrigger(int status) {
        AccessoryDataInfo accessoryDataInfo = new AccessoryDataInfo();
        accessoryDataInfo.nAID = aid;
        accessoryDataInfo.nAccessoryType = type;
        accessoryDataInfo.nFunctionCode = FUNCTION_CODE.PIR_EDIT_Trigger;
        accessoryDataInfo.nFunctionCodeAmount = 1;
        // The value is stored as a short, so only its low 16 bits are kept.
        accessoryDataInfo.pFunctionCodeInfo.add((short) status);
        ArrayList<AccessoryDataInfo> dataInfos = new ArrayList<>();
        dataInfos.add(accessoryDataInfo);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, dataInfos);
    }

    @Override
    public void setArm(int i) {
        this.alarm = i;
    }

    @Override
    public int getArm() {
        return this.alarm;
    }

    @Override
    public void setSos(int sos) {
        this.sos = sos;
    }

    @Override
    public int getSos() {
        return this.sos;
    }

    @Override
    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public int getPower() {
        return this.power;
    }

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void sendChangePassword(String uid, String oldPassword, String newPassword) {
        iotcHACtrl.hacmd_ChangePassword(uid, oldPassword, newPassword);
    }


    /**
     * Applies the received entries in functionStatus, up to functionAmount of them, to the given
     * accessory and returns that same object. Info is converted with intTo_V_FunctionCodeInfo
     * rather than the byte conversion the plug uses. There is no exception handling here, so an
     * empty info array for a handled code throws out of this method.
     */
    public static DayangSiren1Accessory editAccessory(DayangSiren1Accessory mAccessory) {
        for (int i = 0; i < mAccessory.functionAmount; i++) {
            int[] nFunctionCodeInfo = AccessoryFactory.intTo_V_FunctionCodeInfo(mAccessory.functionStatus.get(i));
            if (nFunctionCodeInfo != null) {
                int nFunctionCode = mAccessory.functionStatus.get(i).nFunctionCode;
                // Each read code also matches the code one higher, its edit code in FUNCTION_CODE,
                // so this first pass applies edits too, in list order.
                switch (nFunctionCode) {
                    case FUNCTION_CODE.PIR_GET_ISONOFF:
                    case FUNCTION_CODE.PIR_GET_ISONOFF + 1: {
                        mAccessory.setTriggeredTypeOpenStatus(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_GET_STATUS:
                    case FUNCTION_CODE.PIR_GET_STATUS + 1: {
                        // Writes the inherited status field directly; no setter is used for it.
                        mAccessory.status = nFunctionCodeInfo[0];
                    }
                    break;
                    case FUNCTION_CODE.PIR_GET_Trigger:
                    case FUNCTION_CODE.PIR_GET_Trigger + 1: {
                        mAccessory.setTrigger(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_GET_Alarm:
                    case FUNCTION_CODE.PIR_GET_Alarm + 1: {
                        mAccessory.setArm(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_GET_SOS:
                    case FUNCTION_CODE.PIR_GET_SOS + 1: {
                        mAccessory.setSos(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_GET_Power:
                    case FUNCTION_CODE.PIR_GET_Power + 1: {
                        mAccessory.setPower(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.TUTK_CMD_EDIT_Name:
                    case FUNCTION_CODE.TUTK_CMD_GET_Name: {
                        // Takes the name from the raw _V_FCI field; the converted ints serve only
                        // as the null check in this case.
                        mAccessory.setName(mAccessory.functionStatus.get(i)._V_FCI);
                    }
                    break;
                    default:
                }
            }
        }
        // This second pass applies only edit codes, so edit values overwrite read values wherever
        // they sit in the list.
        for (int i = 0; i < mAccessory.functionAmount; i++) {
            int[] nFunctionCodeInfo = AccessoryFactory.intTo_V_FunctionCodeInfo(mAccessory.functionStatus.get(i));
            if (nFunctionCodeInfo != null) {
                int nFunctionCode = mAccessory.functionStatus.get(i).nFunctionCode;
                switch (nFunctionCode) {
                    case FUNCTION_CODE.PIR_EDIT_ISONOFF: {
                        mAccessory.setTriggeredTypeOpenStatus(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_EDIT_STATUS: {
                        mAccessory.status = nFunctionCodeInfo[0];
                    }
                    break;
                    case FUNCTION_CODE.PIR_EDIT_Trigger: {
                        mAccessory.setTrigger(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_EDIT_Alarm: {
                        mAccessory.setArm(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_EDIT_SOS: {
                        mAccessory.setSos(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.PIR_EDIT_Power: {
                        mAccessory.setPower(nFunctionCodeInfo[0]);
                    }
                    break;
                    case FUNCTION_CODE.TUTK_CMD_EDIT_Name: {
                        mAccessory.setName(mAccessory.functionStatus.get(i)._V_FCI);
                    }
                    break;
                    default:
                }
            }
        }
        return mAccessory;
    }

}
