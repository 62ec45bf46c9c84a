/*
 * Holds a temperature sensor's on/off state, connect state and power value. editAccessory fills
 * them from decoded function-status entries, and on/off changes are sent to the gateway. The
 * connect state cannot be changed from here, because its send method always throws.
 */
package com.tutk.SmartHome.dev.Accessory;

import java.util.ArrayList;

public class TemperatureAccessory extends AccessoryBase {
    /**
     * These are the odd codes queried from the sensor; editAccessory also accepts each code's even
     * partner.
     */
    private static final int[] functioncode = {1,
            3,
            11,
            253
    };

    private int openStatus;
    /**
     * Mirrors the inherited status field, because editAccessory always writes the two together.
     */
    private int connectstatu;
    private int power;

    @Override
    public void setTemperatureOpenStatus(int theStatus) {
        this.openStatus = theStatus;
    }

    @Override
    public void setTemperatureConnectStatus(int status) {
        this.connectstatu = status;
    }

    @Override
    public void setPower(int power) {
        this.power = power;
    }

    @Override
    public int getPower() {
        return power;
    }

    @Override
    public int getTemperatureOpenStatus() {
        return openStatus;
    }

    @Override
    public int getTemperatureConnectStatus() {
        return connectstatu;
    }

    @Override
    public void sendChangeTemperatureOpenStatus(int status) {
        // Writes code 1 directly, with an amount of 1 and the status narrowed to a short.
        AccessoryDataInfo ai = new AccessoryDataInfo();
        ai.nAID = aid;
        ai.nAccessoryType = type;
        ai.nFunctionCode = 1;
        ai.nFunctionCodeAmount = 1;
        ai.pFunctionCodeInfo.add((short) status);
        ArrayList<AccessoryDataInfo> list = new ArrayList<>();
        list.add(ai);
        iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list);
    }

    @Override
    public void sendChangeTemperatureConnectStatus(int status) throws NoSuchMethodException {
        // Every call throws, so callers must be ready to catch this exception.
        throw new NoSuchMethodException("No sendChangeRadiatorConnectStatus() implementation");
    }

    @Override
    public int sendCMD27QueryFunction() {
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void sendChangePassword(String uid, String oldPwd, String newPwd) {
        iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
    }

    /**
     * Uses the same two-pass scheme as the smart plug: the first pass applies both odd and even
     * codes, and the second re-applies only the even ones so they take precedence. Values come
     * from intTo_V_FunctionCodeInfo, and only the first one is used. Codes outside the listed
     * pairs are ignored. There is no try block, so a decoded array with no elements throws to the
     * caller.
     */
    static TemperatureAccessory editAccessory(TemperatureAccessory tempAccessory) {
        for(int k = 0; k < tempAccessory.functionAmount; k++) {
            int[] intStatus = AccessoryFactory.intTo_V_FunctionCodeInfo(tempAccessory.functionStatus.get(k));
            if(intStatus != null) {
                switch (tempAccessory.functionStatus.get(k).nFunctionCode) {
                    case 1:
                    case 2:
                        tempAccessory.setTemperatureOpenStatus(intStatus[0]);
                        break;
                    case 3:
                    case 4:
                        // Codes 3 and 4 are the sensor's status, which is also its connect status.
                        tempAccessory.status = tempAccessory.connectstatu = intStatus[0];
                        break;
                    case 11:
                    case 12:
                        tempAccessory.setPower(intStatus[0]);
                        break;

                    case 253:
                    case 254:
                        tempAccessory.setName(tempAccessory.functionStatus.get(k)._V_FCI);
                        break;
                }
            }
        }

        for(int k = 0; k < tempAccessory.functionAmount; k++) {
            int[] intStatus = AccessoryFactory.intTo_V_FunctionCodeInfo(tempAccessory.functionStatus.get(k));
            if(intStatus != null) {
                switch (tempAccessory.functionStatus.get(k).nFunctionCode) {
                    case 2:
                        tempAccessory.setTemperatureOpenStatus(intStatus[0]);
                        break;
                    case 4:
                        tempAccessory.status = tempAccessory.connectstatu = intStatus[0];
                        break;
                    case 12:
                        tempAccessory.setPower(intStatus[0]);
                        break;
                    case 254:
                        tempAccessory.setName(tempAccessory.functionStatus.get(k)._V_FCI);
                        break;
                }
            }
        }

        return tempAccessory;
    }
}
