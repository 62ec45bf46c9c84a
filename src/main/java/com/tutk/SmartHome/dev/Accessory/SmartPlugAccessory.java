/*
 * Keeps a smart plug's state on the app side and moves it between the app and the gateway.
 * editAccessory decodes incoming function-status entries into an on/off value, power, current and
 * voltage strings, and two schedule lists. The send methods work the other way: they pack the
 * schedule lists or an on/off value into a request for the controller. The inherited
 * functionStatus list is shared by both directions: editAccessory reads it, and each schedule send
 * replaces its contents with the one entry being sent before it passes the accessory on.
 */
package com.tutk.SmartHome.dev.Accessory;

import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.util.ArrayList;
import java.util.List;

public class SmartPlugAccessory extends AccessoryBase {
    /**
     * These are the odd function codes this plug is queried for. Each has an even partner one
     * higher that editAccessory also accepts, and the schedule sends write 152 and 154.
     */
    private static final int[] functioncode = {1,
            3,
            5,
            7,
            151,
            153,
            253
    };

    /**
     * Holds the raw on/off value last set. It is zero until a status entry is decoded or the
     * setter is called.
     */
    private int openStatus;
    /**
     * Each reading is kept as formatted text such as "12.0345". It stays null until its setter
     * runs with a non-negative fractional part.
     */
    private String watt;
    private String ampere;
    private String volt;

    /**
     * Each week entry is expected to hold six values and each date entry fourteen. Both lists
     * start empty, so a send made before any decode packs zero bytes.
     */
    List<int[]> weekScheduleData = new ArrayList<>();
    List<int[]> dateScheduleData= new ArrayList<>();

    @Override
    public int sendCMD27QueryFunction() {
        // Asks the base class to query only the codes in functioncode.
        return super.sendCMD27QueryFunction(functioncode);
    }

    @Override
    public void setWeekSchedule(List<int[]> scheduleData) {
        // Stores the caller's list itself, not a copy, so later changes to that list reach the
        // next send; setDateSchedule behaves the same way.
        this.weekScheduleData = scheduleData;
    }

    @Override
    public List<int[]> getWeekSchedule() {
        return this.weekScheduleData;
    }

    @Override
    public void setDateSchedule(List<int[]> scheduleData) {
        this.dateScheduleData = scheduleData;
    }

    @Override
    public List<int[]> getDateSchedule() {
        return this.dateScheduleData;
    }

    /**
     * Serializes weekScheduleData into a single status entry under code 152 and sends it. Each
     * value takes two bytes, so a six-value entry takes 12 bytes, and two entries give a 24-byte
     * buffer. An entry with fewer than six values throws ArrayIndexOutOfBoundsException, and any
     * values after the sixth stay zero pairs.
     */
    @Override
    public void sendWeekSchedule() {
        ArrayList<Accessory> alAccessory = new ArrayList<>();
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] results = null;
        int scount = 0;

        // Each value occupies two bytes; only the first byte of each pair is set
        for (int[] ss : weekScheduleData) {
            byte[] bb = new byte[ss.length * 2];
            // The (byte) cast keeps only the low eight bits, so a value of 300 is sent as 44.
            bb[0] = (byte) ss[0];
            bb[2] = (byte) ss[1];
            bb[4] = (byte) ss[2];
            bb[6] = (byte) ss[3];
            bb[8] = (byte) ss[4];
            bb[10]= (byte) ss[5];
            scount += bb.length;
            list.add(bb);
        }

        // Joins the per-entry buffers, in list order, into one contiguous array.
        results = new byte[scount];
        int startposT = 0;
        for(byte[] child : list) {
            System.arraycopy(child, 0, results, startposT, child.length);
            startposT += child.length;
        }
        // The amount counts two-byte values, not bytes: a 24-byte buffer gives an amount of 12.
        Function_Status fs = new Function_Status(152, results.length / 2, results);

        // Clearing first makes the outgoing accessory carry only this entry, and the amount is
        // then set from the list's size so the two agree. Any entries decoded earlier are gone
        // after a send.
        getFunctionStatus().clear();
        getFunctionStatus().add(fs);
        setFunctionAmount(getFunctionStatus().size());

        alAccessory.add(this);

        // The controller receives this accessory in a one-element list.
        iotcHACtrl.hacmd_28EditQueryFunction(uid,alAccessory);
    }

    /**
     * Packs entries the same way as sendWeekSchedule but with fourteen values each and code 154,
     * so each entry takes 28 bytes.
     */
    @Override
    public void sendDateSchedule() {
        ArrayList<Accessory> alAccessory = new ArrayList<>();
        ArrayList<byte[]> list = new ArrayList<>();
        byte[] results = null;
        int scount = 0;

        // Each value occupies two bytes; only the first byte of each pair is set
        for (int[] ss : dateScheduleData) {
            byte[] bb = new byte[ss.length * 2];
            bb[0] = (byte) ss[0];
            bb[2] = (byte) ss[1];
            bb[4] = (byte) ss[2];
            bb[6] = (byte) ss[3];
            bb[8] = (byte) ss[4];
            bb[10]= (byte) ss[5];
            bb[12] = (byte) ss[6];
            bb[14] = (byte) ss[7];
            bb[16] = (byte) ss[8];
            bb[18] = (byte) ss[9];
            bb[20] = (byte) ss[10];
            bb[22] = (byte) ss[11];
            bb[24] = (byte) ss[12];
            bb[26]= (byte) ss[13];
            scount += bb.length;
            list.add(bb);
        }

        results = new byte[scount];
        int startposT = 0;
        for(byte[] child : list) {
            System.arraycopy(child, 0, results, startposT, child.length);
            startposT += child.length;
        }
        Function_Status fs = new Function_Status(154, results.length / 2, results);

        getFunctionStatus().clear();
        getFunctionStatus().add(fs);
        setFunctionAmount(getFunctionStatus().size());

        alAccessory.add(this);

        iotcHACtrl.hacmd_28EditQueryFunction(uid,alAccessory);
    }

    @Override
    public void sendChangePassword(String uid, String oldPwd, String newPwd) {
        // Forwards straight to the controller using the uid passed in, which shadows this
        // accessory's own uid field.
        iotcHACtrl.hacmd_ChangePassword(uid, oldPwd, newPwd);
    }

    @Override
    public void sendChangeSmartPlugOpenStatus(int status) {
        // Builds a single-value edit request: one function code, an amount of 1, and the status
        // narrowed to a short.
        AccessoryDataInfo ai = new AccessoryDataInfo();
        ai.nAID = aid;
        ai.nAccessoryType = type;
        ai.nFunctionCode = FUNCTION_CODE.PLUG_EDIT_ISONOFF;
        ai.nFunctionCodeAmount = 1;
        ai.pFunctionCodeInfo.add((short) status);
        ArrayList<AccessoryDataInfo> list = new ArrayList<>();
        list.add(ai);
        // A gateway that is not connected takes no command, and the caller keeps its status.
        if (iotcHACtrl.hacmd_28EditQueryFunction(uid, 1, 0, 1, list) < 0)
            throw new IllegalStateException("gateway not connected: " + uid);
    }

    @Override
    public void setSmartPlugOpenStatus(int openStatus) throws NoSuchMethodException {
        this.openStatus = openStatus;
    }

    @Override
    public int getSmartPlugOpenStatus() throws NoSuchMethodException {
        return this.openStatus;
    }

    /**
     * Joins the two parts and pads the fraction to four digits: (12, 5) gives "12.0005" and (12,
     * 345) gives "12.0345". A fraction above 9999 keeps only its first four digits, so (12,
     * 123456) gives "12.1234". A negative fraction matches no branch and leaves watt unchanged.
     */
    @Override
    public void setWatt(int integer, int decimal) {
        if (decimal > 9999) {
            watt = String.valueOf(integer) + "." + String.valueOf(decimal).substring(0, 4);
        } else if (decimal > 999) {
            watt = String.valueOf(integer) + "." + String.valueOf(decimal);
        } else if (decimal > 99) {
            watt = String.valueOf(integer) + ".0" + String.valueOf(decimal);
        } else if (decimal > 9) {
            watt = String.valueOf(integer) + ".00" + String.valueOf(decimal);
        } else if (decimal >= 0) {
            watt = String.valueOf(integer) + ".000" + String.valueOf(decimal);
        }
    }

    /**
     * Pads the fraction the same way as setWatt, but a fraction above 999 is kept whole, so (1,
     * 12345) gives "1.12345". A negative fraction leaves ampere unchanged.
     */
    @Override
    public void setAmpere(int integer, int decimal) {
        if (decimal > 999) {
            ampere = String.valueOf(integer) + "." + String.valueOf(decimal);
        } else if (decimal > 99) {
            ampere = String.valueOf(integer) + ".0" + String.valueOf(decimal);
        } else if (decimal > 9) {
            ampere = String.valueOf(integer) + ".00" + String.valueOf(decimal);
        } else if (decimal >= 0) {
            ampere = String.valueOf(integer) + ".000" + String.valueOf(decimal);
        }
    }

    /**
     * Uses the same padding as setAmpere, so (220, 50) gives "220.0050".
     */
    @Override
    public void setVolt(int integer, int decimal) {
        if (decimal > 999) {
            volt = String.valueOf(integer) + "." + String.valueOf(decimal);
        } else if (decimal > 99) {
            volt = String.valueOf(integer) + ".0" + String.valueOf(decimal);
        } else if (decimal > 9) {
            volt = String.valueOf(integer) + ".00" + String.valueOf(decimal);
        } else if (decimal >= 0) {
            volt = String.valueOf(integer) + ".000" + String.valueOf(decimal);
        }
    }

    /**
     * Zero-pads a value to four characters, so 7 becomes "0007" and 42 becomes "0042". Values of
     * 1000 or more come back unpadded.
     */
    public String parsePoint(int point) {
        if (point < 10) {
            return "000" + String.valueOf(point);
        } else if (point < 100) {
            return "00" + String.valueOf(point);
        } else if (point < 1000) {
            return "0" + String.valueOf(point);
        } else {
            return String.valueOf(point);
        }
    }

    @Override
    public String getWatt() throws NoSuchMethodException {
        return this.watt;
    }

    @Override
    public String getAmpere() throws NoSuchMethodException {
        return this.ampere;
    }

    @Override
    public String getVolt() throws NoSuchMethodException {
        return this.volt;
    }

    /**
     * Decodes every function-status entry into the typed fields and returns the same object. The
     * first pass accepts both members of each code pair. The second pass re-applies only the even
     * codes, so an even-code value wins no matter what order the entries arrive in. A null
     * conversion empties a schedule but leaves the other fields as they were.
     */
    static SmartPlugAccessory editAccessory(SmartPlugAccessory tempAccessory) {
        // functionAmount bounds both loops, so it must not exceed the size of functionStatus.
        for(int k = 0; k < tempAccessory.functionAmount; k++) {
            int[] intStatus = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
            if(intStatus != null) {
                // The try block keeps one malformed entry, such as an array that is too short,
                // from stopping the remaining entries; the exception is only printed.
                try {
                    switch (tempAccessory.functionStatus.get(k).nFunctionCode) {
                        case 1:
                        case 2:
                            tempAccessory.setSmartPlugOpenStatus(intStatus[0]);
                            break;
                        case 3:
                        case 4:
                            // With an amount of 1, the whole part is set with a fraction of 0, but
                            // only when exactly one value was decoded. With an amount of 2, both
                            // values are used when two were decoded, and otherwise the first value
                            // is used alone. Any other amount changes nothing. Current and voltage
                            // follow the same rule below.
                            switch (tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                case 1:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        tempAccessory.setWatt(intStatus[0], 0);
                                    }
                                    break;
                                case 2:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        int[] temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                                        tempAccessory.setWatt(temp[0], temp[1]);
                                    } else {
                                        tempAccessory.setWatt(intStatus[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 5:
                        case 6:
                            switch (tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                case 1:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        tempAccessory.setAmpere(intStatus[0], 0);
                                    }
                                    break;
                                case 2:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        int[] temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                                        tempAccessory.setAmpere(temp[0], temp[1]);
                                    } else {
                                        tempAccessory.setAmpere(intStatus[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 7:
                        case 8:
                            switch (tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                case 1:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        tempAccessory.setVolt(intStatus[0], 0);
                                    }
                                    break;
                                case 2:
                                    if(intStatus.length == tempAccessory.functionStatus.get(k).nFunctionCodeAmount) {
                                        int[] temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                                        tempAccessory.setVolt(temp[0], temp[1]);
                                    } else {
                                        tempAccessory.setVolt(intStatus[0], 0);
                                    }
                                    break;
                            }
                            break;
                        case 151:
                        case 152:
                            List<int[]> weekScheduleData = new ArrayList<>();

                            // Week schedule entries are groups of 6 values
                            int index = 0;
                            // For example, 12 values yield two entries. A length that is not a
                            // multiple of six reads past the end of intStatus, the catch prints
                            // the exception, and the week schedule keeps its old value.
                            while(index < intStatus.length) {
                                int[] temp = new int[6];
                                temp[0] = intStatus[index++];
                                temp[1] = intStatus[index++];
                                temp[2] = intStatus[index++];
                                temp[3] = intStatus[index++];
                                temp[4] = intStatus[index++];
                                temp[5] = intStatus[index++];
                                weekScheduleData.add(temp);
                            }

                            tempAccessory.setWeekSchedule(weekScheduleData);
                            break;
                        case 153:
                        case 154:
                            List<int[]> dateScheduleData = new ArrayList<>();
                            // Date schedule entries are groups of 14 values
                            index = 0;
                            // Each entry takes fourteen values, so 28 values yield two entries. A
                            // leftover partial group aborts the same way and leaves the date
                            // schedule unchanged.
                            while(index < intStatus.length) {
                                int[] temp = new int[14];
                                temp[0] = intStatus[index++];
                                temp[1] = intStatus[index++];
                                temp[2] = intStatus[index++];
                                temp[3] = intStatus[index++];
                                temp[4] = intStatus[index++];
                                temp[5] = intStatus[index++];
                                temp[6] = intStatus[index++];
                                temp[7] = intStatus[index++];
                                temp[8] = intStatus[index++];
                                temp[9] = intStatus[index++];
                                temp[10] = intStatus[index++];
                                temp[11] = intStatus[index++];
                                temp[12] = intStatus[index++];
                                temp[13] = intStatus[index++];
                                dateScheduleData.add(temp);
                            }

                            tempAccessory.setDateSchedule(dateScheduleData);
                            break;
                        case 253:
                        case 254:
                            tempAccessory.setName(tempAccessory.functionStatus.get(k)._V_FCI);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When nothing could be decoded, a schedule code means an empty schedule, so the
                // list is reset instead of being left stale.
                switch (tempAccessory.functionStatus.get(k).nFunctionCode) {
                    case 151:
                    case 152:
                        tempAccessory.setWeekSchedule(new ArrayList<int[]>());
                        break;
                    case 153:
                    case 154:
                        tempAccessory.setDateSchedule(new ArrayList<int[]>());
                        break;
                }
            }
        }

        // This second pass handles even codes only. Codes 152 and 154 were fully handled in the
        // first pass and need nothing more here.
        for(int k = 0; k < tempAccessory.functionAmount; k++) {
            int[] intStatus = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
            if(intStatus != null) {
                try {
                    switch (tempAccessory.functionStatus.get(k).nFunctionCode) {
                        case 2:
                            tempAccessory.setSmartPlugOpenStatus(intStatus[0]);
                            break;
                        case 4:
                            // Unlike the first pass there is no amount check here. A one-value
                            // entry therefore throws, the catch prints it, and the value set in
                            // the first pass stays.
                            int[] temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                            tempAccessory.setWatt(temp[0], temp[1]);
                            break;
                        case 6:
                            temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                            tempAccessory.setAmpere(temp[0], temp[1]);
                            break;
                        case 8:
                            temp = AccessoryFactory.byteTo_V_FunctionCodeInfoParseConversion(tempAccessory.functionStatus.get(k));
                            tempAccessory.setVolt(temp[0], temp[1]);
                            break;
                        case 152:
                            break;
                        case 154:
                            break;
                        case 254:
                            tempAccessory.setName(tempAccessory.functionStatus.get(k)._V_FCI);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return tempAccessory;
    }
}
