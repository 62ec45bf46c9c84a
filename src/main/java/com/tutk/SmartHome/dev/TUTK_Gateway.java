/*
 * Implements a gateway device on top of a shared device base, and turns responses read from the
 * RDT channel into listener callbacks. The connection callbacks log and then hand off to the base
 * class. onReadFromRDTChannel cuts each read buffer into frames using sizes from checkRDTRecvData,
 * parses each frame, and switches on its operation to decode the payload and notify whichever
 * listener field is set. Multi-part accessory and event lists are stitched together across calls
 * through accessoryItemsTotal and accessoryEventTotal, and Wi-Fi scan parts build up in wifilist,
 * which cmd11GetWifiList clears before it sends a request. The cmd methods send requests through
 * mIotcHACtrl for mstrUid, and the cmd28Set helpers build a single gateway record for command 28.
 */
package com.tutk.SmartHome.dev;

import android.text.TextUtils;
import android.util.Log;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.ConnectionObserver;
import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_11_Get_Wifi_List;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_17_GetAllType;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_29_DevVersion;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_35_Delete_EventList_Function;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_7_Client_Authentication;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_8_Change_Password;
import com.tutk.SmartHome.cmdtype.SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE;
import com.tutk.SmartHome.cmdtype._11_Wifilist;
import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.SmartHome.dev.Accessory.AccessoryEvent;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every override in this class ends by calling the matching super method, so the base class still
 * sees each lifecycle event and read or write after this class has logged or decoded it.
 */
public class TUTK_Gateway extends SmartDevBase implements ConnectionObserver {

    public static final String TAG = "TUTK_Gateway";
    public static final String GGTAG = "Gianni_Get";
    /**
     * Copied into mDevPID by both init() and initWithDb(); 0xF4 (244) fits in a short without
     * wrapping.
     */
    public static final int STT_UART_Protocol_PID = 0xF4;

    protected static final String CHARSET = "UTF-16LE";

    /**
     * Collects the scan results of command 11 across all response parts, with non-empty SSIDs and
     * no repeated names; cmd11GetWifiList empties it, and the listener receives this same list
     * object once the last part arrives.
     */
    public List<_11_Wifilist> wifilist = new ArrayList<>();
    /**
     * Each listener field is optional. Each response case checks its own field for null and drops
     * the notification when it is unset: setting serves command 8, Wi-Fi serves 11, 15 and 16,
     * event serves 34 and 35, IFTTT serves 36 to 38, and the list listener takes part only in
     * command 27.
     */
    public IRegisterGatewaySettingListener delegate_Gateway_Setting;
    public IRegisterGatewayWIFIListener delegate_Gateway_Wifi;
    public IRegisterGatewaySensorListener delegate_Gateway_Sensor;
    public IRegisterGatewayEventListener event_Gateway_Sensor;
    public IGatewayListListener delegate_Gateway_List;
    public IRegisterGatewayIftttListener ifttt_Gateway;

    public short mDevPID;

    public boolean mbON;

    /**
     * Sent with each Wi-Fi list request and post-incremented, so the first request carries 1 and
     * the next carries 2; being a short, it wraps to -32768 after 32767.
     */
    public short cmd11SessionID = 1;
    public boolean isredlight = false;

    /**
     * Holds the events gathered so far in a paged command 34 response. Part 0 sets it, later parts
     * merge into it, and the part whose index equals nTotalcount-1 nulls it.
     */
    public AccessoryEvent[] accessoryEventTotal = null;
    /**
     * Holds the accessory array gathered so far in paged responses. Cases 19, 24 and 31 all share
     * it, so a part 0 of any of these replaces whatever another had gathered.
     */
    public Accessory[] accessoryItemsTotal = null;
    public ArrayList<Accessory> pAccessory = null;
    /**
     * Rebuilt by the command 17 case from the reported type codes, keeping only the types that
     * case lists.
     */
    public ArrayList<AccessoryType> pAllType = null;
    public int nType = -1;

    /**
     * Both lists are created here, so the clear() in the command 17 case never meets a null list.
     */
    public TUTK_Gateway() {
        super();
        pAccessory = new ArrayList<>();
        pAllType = new ArrayList<>();
    }

    @Override
    public void init() {
        // mstrUid may still be unset at this point, because the line runs before super.init().
        Glog.D(TAG, "init" + mstrUid);
        // mDevPID is set before super.init() runs, so the value is already in place while the base
        // init executes.
        mDevPID = STT_UART_Protocol_PID;
        super.init();
    }

    @Override
    public void initWithDb(String uid, ClassCode eCC, String pwd, String name, String licence, int conMode) {
        // The base call comes first, so the log line below prints the UID just stored, and mDevPID
        // is set after the base has done its work.
        super.initWithDb(uid, eCC, pwd, name, licence, conMode);
        Glog.D(TAG, "initWithDb" + mstrUid);
        mDevPID = STT_UART_Protocol_PID;
    }

    @Override
    public void connect(int timeout) {
        Glog.D(TAG, "UID:" + mstrUid + "connect with TimeOut:" + timeout);
        super.connect(timeout);
    }

    @Override
    public void disconnect() {
        super.disconnect();
    }

    @Override
    public void disconnect(DisconnectListener listener) {
        super.disconnect(listener);
    }

    @Override
    public void timeoutIOTCConnect(final Object result) {
        Glog.D(TAG, "UID:" + mstrUid + "," + "timeoutIOTCConnect");
        // The result argument is not passed on; the base's no-argument timeout handler is called.
        super.timeoutIOTCConnect();
    }

    @Override
    public void didFinishIOTCConnect(final String uid, final int sid) {
        Glog.D(TAG, "UID:" + mstrUid + "," + "didFinishIOTCConnect" + " SID:" + sid);
        super.didFinishIOTCConnect(uid, sid);
    }

    @Override
    public void timeoutRDTConnect(Object result) {
        Glog.D("Sven", "UID:" + mstrUid + "," + "timeoutRDTConnect" + " 22222");
        super.timeoutRDTConnect(result);
    }

    @Override
    public void didFinishRDTConnect(final String uid, final int idRDT, final int sessionID) {
        Glog.D("Sven", "UID:" + mstrUid + "," + "didFinishRDTConnect" + " 222222" + " idRDT:" + idRDT + " sessionID = " + sessionID);
        super.didFinishRDTConnect(uid, idRDT, sessionID);
    }

    @Override
    public void onUpdateSessionCheck(final String thisUID, final int sid, final int chid,
                                     final int correct_pin_id, final Object sessionCheckResult) {
        Glog.D(TAG, "UID:" + mstrUid + "onUpdateSessionCheck...," + "sessionID:" + sid);
        super.onUpdateSessionCheck(thisUID, sid, chid, correct_pin_id, sessionCheckResult);
    }

    @Override
    public void onReadFromRDTChannel(final String thisUID, final int IRDT, final int chid, final byte[] readBuffer) {
        // Returns the byte length of each frame packed into readBuffer, in order. The sizes are
        // worked out once, with the devVer in force when the buffer arrives.
        int[] readSizes = IOTCHomeAutomationCtrl.checkRDTRecvData(mIotcHACtrl.devVer, readBuffer.length, readBuffer);
        int sIdx = 0;

        for (int i = 0; i < readSizes.length; i++) {

            // Processing stops at the first negative size or the first size longer than the bytes
            // left, and every later frame is dropped. For example, with a 20-byte buffer and sizes
            // {12, 10}, the first frame takes bytes 0 to 11; only 8 bytes then remain, which is
            // fewer than 10, so the loop ends.
            if (readSizes[i] < 0 || readBuffer.length - sIdx < readSizes[i])
                break;

            byte[] recvBuf = new byte[readSizes[i]];

            // The check above keeps the copy in bounds. If it throws anyway, the exception is
            // logged and recvBuf stays zero-filled but is still parsed.
            try {
                System.arraycopy(readBuffer, sIdx, recvBuf, 0, readSizes[i]);
            } catch (IndexOutOfBoundsException err) {
                Glog.E("Gianni_Get", TAG + "IndexOutOfBoundsException:" + err);
            }
            // Advances past this frame so that the next size is measured from the byte right after
            // it.
            sIdx += readSizes[i];

            IOTCHomeAutomationCtrl.SHACMDRESULTALL result = mIotcHACtrl.new SHACMDRESULTALL();

            // A frame the parser rejects is skipped, and the frames after it are still handled.
            if (!IOTCHomeAutomationCtrl.parseRDTRecvData(mIotcHACtrl.devVer, recvBuf.length, recvBuf, result))
                continue;

            // A frame that parses but yields no data object is ignored.
            if (result.data != null) {
                switch (result.data.operation) {
                    case TYPE_7_CLIENT_AUTHENTICATION: {//7
                        SHACMDRESULT_4_Cmd_7_Client_Authentication acr = (SHACMDRESULT_4_Cmd_7_Client_Authentication) (result.data);
                        // The raw response code is kept in the inherited checkPassword field,
                        // whatever its value.
                        checkPassword = acr._7_password.pResponse;
                        Log.i("Text_Toco", "TYPE_7_CLIENT_AUTHENTICATION  -----    checkPassword:" + checkPassword + "   ,mstrUid:" + mstrUid);
                        boolean isok = true;
                        // mstrPwd takes temporaryPassword only when the gateway answered 1 and a
                        // non-empty temporaryPassword is held that differs from mstrPwd. Any other
                        // outcome leaves mstrPwd as it was and marks the result not ok.
                        if (checkPassword == 1 && !TextUtils.isEmpty(temporaryPassword) && mstrPwd != temporaryPassword) {
                            mstrPwd = temporaryPassword;
                        } else {
                            isok = false;
                        }

                        if (delegate_Gateway_Sensor != null) {
                            // The listener receives the raw response code, plus the adopted
                            // password when isok holds and null otherwise.
                            delegate_Gateway_Sensor.receive_7_CheckPasswordReport(mstrUid, acr._7_password.pResponse, isok ? mstrPwd : null);
                        }
                    }
                    break;
                    case TYPE_8_CHANGE_PASSWORD: {//8
                        SHACMDRESULT_4_Cmd_8_Change_Password acr = (SHACMDRESULT_4_Cmd_8_Change_Password) (result.data);

                        if (delegate_Gateway_Setting != null) {
                            // Reports success only when the response byte is exactly 1; any other
                            // value, 0 included, is reported as false.
                            delegate_Gateway_Setting.receiveGatewaySetting(mstrUid, result.data.operation, (acr._8_change_password.pChange_Password_Response == 1) ? true : false);
                        }
                    }
                    break;
                    case TYPE_11_GET_WIFI_LIST: {
                        SHACMDRESULT_4_Cmd_11_Get_Wifi_List acr = (SHACMDRESULT_4_Cmd_11_Get_Wifi_List) (result.data);

                        // Holds the entries from this response part only; they are merged into
                        // wifilist further down.
                        List<_11_Wifilist> mCMD11WifiInfo = new ArrayList<>();

                        // The nAmount check only gates the loop, which itself runs over the size
                        // of the decoded info list rather than over nAmount.
                        if (acr._11_get_wifi_list.nAmount > 0) {
                            for (int m = 0; m < acr._11_get_wifi_list.pCMD11WifiInfo.size(); m++) {
                                _11_Wifilist mDevinfo = new _11_Wifilist();
                                // The SSID and security fields arrive as zero-padded byte arrays;
                                // byteToString cuts each one at its first zero byte.
                                mDevinfo.mSSID = byteToString(acr._11_get_wifi_list.pCMD11WifiInfo.get(m).pSSID);
                                mDevinfo.mSecurity = byteToString(acr._11_get_wifi_list.pCMD11WifiInfo.get(m).pSecurity);
                                mDevinfo.nSignal = acr._11_get_wifi_list.pCMD11WifiInfo.get(m).nSignal;
                                // nWhich is always set to 0 here.
                                mDevinfo.nWhich = 0;

                                if (mCMD11WifiInfo.size() == 0)
                                    mCMD11WifiInfo.add(mDevinfo);
                                else {
                                    for (int q = 0; q < mCMD11WifiInfo.size(); q++) {
                                        // contains() relies on _11_Wifilist.equals, so this step
                                        // drops any entry already in this part's list under that
                                        // comparison.
                                        if (!mCMD11WifiInfo.contains(mDevinfo)) {
                                            mCMD11WifiInfo.add(mDevinfo);
                                        }
                                    }
                                }
                            }
                        }


                        for (int j = 0; j < mCMD11WifiInfo.size(); j++) {
                            // Entries are added only when the SSID is non-empty and the name is
                            // not yet in wifilist, so duplicates across parts are dropped by name.
                            // For example, if part 0 holds A and B and part 1 holds B and C,
                            // wifilist ends up as A, B, C.
                            if (!TextUtils.isEmpty(mCMD11WifiInfo.get(j).mSSID) && !this.containName(wifilist, mCMD11WifiInfo.get(j).mSSID)) {
                                wifilist.add(mCMD11WifiInfo.get(j));
                            }
                        }

                        // nRespIndex counts from zero, so with nRespTotal 3 the listener fires
                        // only on the part with index 2. Earlier parts only add to wifilist.
                        if ((acr._11_get_wifi_list.nRespTotal) == (acr._11_get_wifi_list.nRespIndex + 1)) {
                            if (delegate_Gateway_Wifi != null && wifilist != null) {
                                delegate_Gateway_Wifi.receiveWiFilist(mstrUid, wifilist);
                            }
                        }

                    }
                    break;
                    case TYPE_15_NEW_SET_WIFI_PARAMETER: {//15
                        SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter acr = (SHACMDRESULT_4_Cmd_15_New_Set_Wifi_Parameter) (result.data);

                        if (delegate_Gateway_Wifi != null) {

                            // The response value is passed on unchanged, with no check of what it
                            // means.
                            delegate_Gateway_Wifi.receivesetWiFiResponse(mstrUid, acr._15_new_set_wifi_parameter.pResponse);
                        }
                    }
                    break;

                    case TYPE_16_GET_WIFI_PARAMETER: {
                        SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter acr = (SHACMDRESULT_4_Cmd_16_Get_Wifi_Parameter) (result.data);

                        // The whole parameter structure from the response is handed over as it is.
                        if (delegate_Gateway_Wifi != null)
                            delegate_Gateway_Wifi.receivesetGetWiFi(mstrUid, acr._16_get_wifi_parameter);
                    }
                    break;
                    case TYPE_17_GET_ALL_TYPE: {
                        SHACMDRESULT_4_Cmd_17_GetAllType acr = (SHACMDRESULT_4_Cmd_17_GetAllType)(result.data);
                        // pAllType is rebuilt only when at least one type is reported; a response
                        // that reports zero types leaves the previous contents in place.
                        if (acr._17_get_all_type.nNumOfGetAllType > 0) {
                            pAllType.clear();
                            for ( int n=0; n<acr._17_get_all_type.pGetAllType.size(); n++ ) {
                                // A code that AccessoryType.map does not recognise gives null and
                                // is skipped. A recognised type that is missing from the cases
                                // below reaches default and is not kept.
                                AccessoryType type = AccessoryType.map((int)acr._17_get_all_type.pGetAllType.get(n));
                                if(type == null )
                                    continue;

                                switch (type) {
                                    case GATEWAY:
                                        pAllType.add(AccessoryType.GATEWAY);
                                        break;

                                    case LIGHT:
                                        pAllType.add(AccessoryType.LIGHT);
                                        break;

                                    case PLUG:
                                        pAllType.add(AccessoryType.PLUG);
                                        break;

                                    case DOOR_SENSOR:
                                        pAllType.add(AccessoryType.DOOR_SENSOR);
                                        break;

                                    case SMOKE_SENSOR:
                                        pAllType.add(AccessoryType.SMOKE_SENSOR);
                                        break;

                                    case  WATERLEAK_SENSOR:
                                        pAllType.add(AccessoryType.WATERLEAK_SENSOR);
                                        break;

                                    case  PIR_SENSOR:
                                        pAllType.add(AccessoryType.PIR_SENSOR);
                                        break;

                                    case  GAS_SENSOR:
                                        pAllType.add(AccessoryType.GAS_SENSOR);
                                        break;

                                    case VIBRATE_SENSOR:
                                        pAllType.add(AccessoryType.VIBRATE_SENSOR);
                                        break;

                                    case Plug_1_Dayang:
                                        pAllType.add(AccessoryType.Plug_1_Dayang);
                                        break;

                                    case Plug_2_Dayang:
                                        pAllType.add(AccessoryType.Plug_2_Dayang);
                                        break;

                                    case Door_1_Dayang:
                                        pAllType.add(AccessoryType.Door_1_Dayang);
                                        break;
                                    case SOS_SENSOR:
                                        pAllType.add(AccessoryType.SOS_SENSOR);
                                        break;
                                    default:
                                            break;
                                }
                            }
                        }
                        if (delegate_Gateway_Sensor != null) {
                            // The listener gets the raw list of codes, not the filtered pAllType,
                            // and it is called even when the count is zero.
                            delegate_Gateway_Sensor.receiveSensorAllType(mstrUid, acr._17_get_all_type.pGetAllType);
                        }
                    }
                    break;
                    case TYPE_19_ADD_ACCESSORY_ITEMS: {//19
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) result.data;
                        Accessory[] accessoryItems = null;
                        // Paged assembly works like this: with nTotalcount 3, part 0 starts a new
                        // array, part 1 merges into it, and part 2 merges, is reported, and then
                        // clears the accumulator. When nTotalcount is 1, part 0 sets the
                        // accumulator and nothing here clears it. If the factory throws,
                        // accessoryItems stays null and the accumulator keeps its old value.
                        if ( acr.nAmount > 0 ) {
                            byte[] p_N_DataInfo = acr.p_N_DataInfo;
                            try {
                                if (acr.nCountIndex == 0) {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo);
                                    accessoryItemsTotal = accessoryItems;
                                } else {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, acr.nAmount, p_N_DataInfo, accessoryItemsTotal);
                                    accessoryItemsTotal = accessoryItems;
                                    if (acr.nCountIndex == acr.nTotalcount-1) {
                                        accessoryItemsTotal = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("TocoText","IOTC---TYPE_19_ADD_ACCESSORY_ITEMS    nAmount:"+acr.nAmount);

                        if (delegate_Gateway_Sensor != null) {
                            // This case passes the pairing status from the response; cases 24 and
                            // 31 pass the constants 1 and 0 in the same position.
                            delegate_Gateway_Sensor.receiveAccessoryAll(this.mstrUid, acr.nParingStatus, acr.nAmount, accessoryItems, acr.isLastCMD);
                        }
                    }
                    break;
                    case TYPE_20_DELETE_ACCESSORY_ITEMS: {//20
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) result.data;
                        int[] deleteIDarr = null;
                        if ( acr.nAmount > 0 ) {
                            byte[] p_N_DataInfo = acr.p_N_DataInfo;
                            // The array length follows the payload length, not nAmount.
                            deleteIDarr = new int[p_N_DataInfo.length];
                            for ( int n=0; n<p_N_DataInfo.length; n++ ) {
                                // Each payload byte is read as an unsigned AID, so 0xFE becomes
                                // 254 rather than -2.
                                deleteIDarr[n] = p_N_DataInfo[n] & 0xff;
                            }

                        }
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receiveDeleteAccessory(this.mstrUid, acr.nAmount, deleteIDarr);
                        }
                        break;
                    }
                    case TYPE_24_GET_ACCESSORY_ITEMS: {//24
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) result.data;
                        Accessory[] accessoryItems = null;
                        // Uses the same paged assembly as command 19 and shares the same
                        // accumulator field.
                        if ( acr.nAmount > 0 ) {
                            byte[] p_N_DataInfo = acr.p_N_DataInfo;
                            try {
                                if (acr.nCountIndex == 0) {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo);
                                    accessoryItemsTotal = accessoryItems;
                                } else {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfoAdd(mstrUid, acr.nAmount, p_N_DataInfo, accessoryItemsTotal);
                                    accessoryItemsTotal = accessoryItems;
                                    if (acr.nCountIndex == acr.nTotalcount-1) {
                                        accessoryItemsTotal = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        Log.i("TocoText","IOTC---TYPE_24_GET_ACCESSORY_ITEMS    nAmount:"+acr.nAmount);
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receiveAccessoryAll(this.mstrUid, 1, acr.nAmount, accessoryItems, acr.isLastCMD);
                        }
                        break;
                    }
                    case TYPE_27_QUERY_FUNCTION: {//27
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) result.data;
                        Accessory[] accessoryItems = null;
                        byte[] n_27_28_dataInfo = null;
                        // Nothing is parsed when nAmount is zero, so both the raw bytes and the
                        // parsed array are reported as null.
                        if ( acr.nAmount > 0 ) {
                            n_27_28_dataInfo = acr.p_N_DataInfo;
                            try {
                                accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid, acr.nAmount, n_27_28_dataInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Both notifications depend on the sensor listener. The raw bytes always
                        // go to it, while the parsed accessories go to delegate_Gateway_List when
                        // that is set and otherwise to the sensor listener.
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(this.mstrUid, acr.nAmount, n_27_28_dataInfo, acr.isLastCMD);
                            if (delegate_Gateway_List != null) {
                                delegate_Gateway_List.receive_27_28_Update(this.mstrUid, acr.nAmount, accessoryItems);
                            } else {
                                delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(this.mstrUid, acr.nAmount, accessoryItems);
                            }
                        }
                        break;
                    }
                    case TYPE_28_EDIT_QUERY_FUNCTION: {//28
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) result.data;
                        Accessory[] accessoryItems = null;
                        byte[] n_27_28_dataInfo = null;
                        if ( acr.nAmount > 0 ) {
                            n_27_28_dataInfo = acr.p_N_DataInfo;
                            try {
                                accessoryItems = AccessoryFactory.parse_N_27_28_DataInfo(mstrUid, acr.nAmount, n_27_28_dataInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Unlike command 27, both the raw bytes and the parsed update always go to
                        // the sensor listener; the list listener is not consulted.
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_27_28_Only_N_DataInfo(this.mstrUid, acr.nAmount, n_27_28_dataInfo, acr.isLastCMD);
                            delegate_Gateway_Sensor.receive_27_28_AccessoryUpdate(this.mstrUid, acr.nAmount, accessoryItems);
                        }
                        break;
                    }

                    case TYPE_29_QUERY_DEVICE_VERSION_FUNCTION: {//29
                        SHACMDRESULT_4_Cmd_29_DevVersion acr = (SHACMDRESULT_4_Cmd_29_DevVersion) result.data;
                        // The new devVer takes effect for parseRDTRecvData on the remaining frames
                        // of this same buffer, but their sizes were already computed with the old
                        // value. It also applies to every later call of checkRDTRecvData.
                        mIotcHACtrl.devVer = acr._29_usDevVersion;
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_29_DevVer(mstrUid);
                        }
                        // The command is only built and logged here, not sent
                        byte[] cmd33DevData = IOTCHomeAutomationCtrl.makeCmdData(mIotcHACtrl.devVer, (short)2, (byte)3, 2, new byte[] {(byte)0xFF, (byte)0x0 });
                        // Each byte is written as two upper-case hex digits with a 0x prefix and a
                        // trailing space; a byte of -1 prints as "0xFF " because the formatter
                        // treats byte values as unsigned.
                        String log = "RDT write: ";
                        for(byte b : cmd33DevData) {
                            log += String.format("0x%02X ", b);
                        }
                        Glog.D(TAG, log);
                        break;
                    }

                    case TYPE_30_DEVICE_REPORT_TO_CLIENT_FUNCTION: {
                        SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function acr = (SHACMDRESULT_4_Cmd_30_Device_Report_to_Client_Function)result.data;
                        byte[] n_27_28_dataInfo = null;
                        if ( acr.nAmount > 0 )
                            n_27_28_dataInfo = acr.p_N_DataInfo;
                        // The report is first merged into the shared static
                        // AllDeviceList.mAccessoryList, and only then parsed again into records
                        // below.
                        AccessoryFactory._N_27_28_DataInfoMergerAcc(mstrUid,  AllDeviceList.mAccessoryList, acr.nAmount, n_27_28_dataInfo);

                        ArrayList<AccessoryDataInfo> mAccessorys = new ArrayList<AccessoryDataInfo>();
                        int index = 0;
                        // Each record is one AID byte, a 4-byte little-endian type, one function
                        // code byte and one count byte, followed by count 16-bit little-endian
                        // values. That makes 7 header bytes, so a record with 2 values takes 11
                        // bytes. Fewer than 7 bytes left ends the loop.
                        while (n_27_28_dataInfo != null && index < n_27_28_dataInfo.length) {
                            if (n_27_28_dataInfo.length - index < 7)
                                break;
                            AccessoryDataInfo mAccessory = new AccessoryDataInfo();
                            //>AID
                            mAccessory.nAID = n_27_28_dataInfo[index] & 0xff;
                            index++;
                            //>Accessory Type
                            byte[] accessoryType = new byte[4];
                            System.arraycopy(n_27_28_dataInfo, index, accessoryType, 0, accessoryType.length);
                            mAccessory.nAccessoryType = AccessoryType.map(Packet.byteArrayToInt_Little(accessoryType));
                            index = index + accessoryType.length;
                            //>Function Code
                            mAccessory.nFunctionCode = n_27_28_dataInfo[index] & 0xff;
                            index++;
                            //>Function Code Amount
                            mAccessory.nFunctionCodeAmount = n_27_28_dataInfo[index] & 0xff;
                            index++;
                            //>Function Code Info
                            if (mAccessory.nFunctionCodeAmount > 0 && index >= n_27_28_dataInfo.length)
                                break;
                            // The loop stops as soon as fewer than 2 bytes remain, so the last
                            // record may keep fewer values than its count says.
                            for (int p = 0; p < mAccessory.nFunctionCodeAmount && index + 1 < n_27_28_dataInfo.length; p++) {
                                // Builds each value with the low byte first, so the bytes 0x34
                                // 0x12 give 0x1234.
                                mAccessory.pFunctionCodeInfo.add((short) (((n_27_28_dataInfo[index + 1] & 0xff) << 8) | (n_27_28_dataInfo[index] & 0xff)));
                                index++;
                                index++;
                            }

                            mAccessorys.add(mAccessory);
                        }

                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_30_Device_Report();
                        }
                        // The count is replaced by the number of records actually parsed, so the
                        // reply matches its list. For example, nAmount 3 with only 2 complete
                        // records sends 2.
                        if ( acr.nAmount != mAccessorys.size() ) {
                            acr.nAmount = mAccessorys.size();
                        }
                        // Passes the parsed records to mIotcHACtrl together with the session id
                        // and paging fields taken from the incoming report.
                        mIotcHACtrl.hacmd_30DeviceReporttoClientFunction(mstrUid, acr.sid, acr.nTotalcount, acr.nCountIndex, acr.nAmount, mAccessorys);
                    }
                        break;
                    case TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS: {//31
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE)result.data;
                        Accessory[] accessoryItems = null;
                        if ( acr.nAmount > 0 ) {
                            byte[] p_N_DataInfo = acr.p_N_DataInfo;
                            try {
                                Glog.E("Gianni_Get", "Get Accessory" +
                                        " nCountIndex : " + acr.nCountIndex +
                                        " nTotalcount: " + acr.nTotalcount);
                                // Part 0 starts the accumulator as in command 19. Later parts use
                                // the four-argument byteTo_N_19_24_DataInfo overload, pass the
                                // result through parse_N_27_28_AccMerger, and store the merged
                                // array back before the last part clears it.
                                if (acr.nCountIndex == 0) {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo);
                                    accessoryItemsTotal = accessoryItems;
                                } else {
                                    accessoryItems = AccessoryFactory.byteTo_N_19_24_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo, accessoryItemsTotal);
                                    accessoryItems = AccessoryFactory.parse_N_27_28_AccMerger(accessoryItems);
                                    accessoryItemsTotal = accessoryItems;
                                    if (acr.nCountIndex == acr.nTotalcount-1) {
                                        accessoryItemsTotal = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        Log.i("TocoText","IOTC---TYPE_31_GET_ALL_TYPE_AND_ACCESSORY_ITEMS   nAmount:"+acr.nAmount);

                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receiveAccessoryAll(mstrUid,0,acr.nAmount,accessoryItems, acr.isLastCMD);
                        }
                    }

                    break;
                    case TYPE_32_DEVICE_PUSH_TO_CLIENT_FUNCTION: {//32
                        SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function acr = (SHACMDRESULT_4_Cmd_32_Device_Push_To_Client_Function)result.data;
                        byte[] n_27_28_dataInfo = null;
                        ArrayList<AccessoryDevicePushDataInfo> devicePushDataInfos = new ArrayList<>();
                        if ( acr.nAmount > 0 )
                            n_27_28_dataInfo = acr.p_N_DataInfo;
                        int index = 0;
                        // Each push record is fixed at 7 bytes: the AID, a 4-byte little-endian
                        // type, a status byte and an operation-number byte. A 14-byte payload
                        // gives two records; in a 20-byte payload the last 6 bytes are too short
                        // and are dropped.
                        while (n_27_28_dataInfo != null && index < n_27_28_dataInfo.length) {
                            if (n_27_28_dataInfo.length - index < 7)
                                break;
                            AccessoryDevicePushDataInfo mDevicePushDataInfo = new AccessoryDevicePushDataInfo();
                            //>AID
                            byte AID = n_27_28_dataInfo[index];
                            // Masking with 0xff yields 0 to 255 instead of a negative int for
                            // bytes above 0x7F.
                            mDevicePushDataInfo.AID = Byte.valueOf(AID).intValue() & 0xff;
                            index++;

                            //>Accessory Type
                            byte[] accessoryType = new byte[4];
                            System.arraycopy(n_27_28_dataInfo, index, accessoryType, 0, accessoryType.length);
                            mDevicePushDataInfo.type = AccessoryType.map(Packet.byteArrayToInt_Little(accessoryType));
                            index = index + accessoryType.length;

                            //>status
                            byte status = n_27_28_dataInfo[index];
                            mDevicePushDataInfo.status = Byte.valueOf(status).intValue() & 0xff;
                            index++;

                            //>Operation Number
                            byte operationNumber = n_27_28_dataInfo[index];
                            mDevicePushDataInfo.operationNumber = Byte.valueOf(operationNumber).intValue() & 0xff;
                            index++;

                            devicePushDataInfos.add(mDevicePushDataInfo);
                        }
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_32_Device_Push_To_Client_Function(mstrUid, devicePushDataInfos);
                        }
                    }
                    break;
                    case TYPE_33_DEVICE_PUSH_TO_CLIENT_FUNCTION: {//33
                        SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function acr = (SHACMDRESULT_4_Cmd_33_Device_Push_To_Client_Function)result.data;
                        byte[] n_27_28_dataInfo = null;
                        ArrayList<AccessoryDevicePushDataInfo> devicePushDataInfos = new ArrayList<>();
                        if ( acr.nAmount > 0 )
                            n_27_28_dataInfo = acr.p_N_DataInfo;
                        int index = 0;
                        // Records here are only 2 bytes, status then operation number, with no AID
                        // or type; an odd trailing byte is ignored.
                        while (n_27_28_dataInfo != null && index < n_27_28_dataInfo.length) {
                            if (n_27_28_dataInfo.length - index < 2)
                                break;
                            AccessoryDevicePushDataInfo mDevicePushDataInfo = new AccessoryDevicePushDataInfo();

                            //>status
                            byte status = n_27_28_dataInfo[index];
                            mDevicePushDataInfo.status = Byte.valueOf(status).intValue() & 0xff;
                            index = index + 1;

                            //>Operation Number
                            byte operationNumber = n_27_28_dataInfo[index];
                            mDevicePushDataInfo.operationNumber = Byte.valueOf(operationNumber).intValue() & 0xff;

                            index = index + 1;

                            devicePushDataInfos.add(mDevicePushDataInfo);
                        }
                        if (delegate_Gateway_Sensor != null) {
                            delegate_Gateway_Sensor.receive_33_Device_Push_To_Client_Function(mstrUid, devicePushDataInfos);
                        }
                    }
                    break;

                    case TYPE_34_GET_EVENTLIST: {//34
                        SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE acr = (SHACMDRESULT_4_Cmd_ACCESSORY_CMD_STRUCTURE) (result.data);
                        AccessoryEvent[] accessoryEvents = null;
                        // Paged events follow the same pattern as the accessory cases, using
                        // accessoryEventTotal instead, and an exception leaves accessoryEvents
                        // null.
                        if ( acr.nAmount > 0 ) {
                            byte[] p_N_DataInfo = acr.p_N_DataInfo;
                            try {
                                if (acr.nCountIndex == 0) {
                                    accessoryEvents = AccessoryFactory.byteTo_N_34_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo);
                                    accessoryEventTotal = accessoryEvents;
                                } else {
                                    accessoryEvents = AccessoryFactory.byteTo_N_34_DataInfo(mstrUid, acr.nAmount, p_N_DataInfo, accessoryEventTotal);
                                    accessoryEventTotal = accessoryEvents;
                                    if (acr.nCountIndex == acr.nTotalcount-1) {
                                        accessoryEventTotal = null;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (event_Gateway_Sensor != null) {
                            event_Gateway_Sensor.receiveGatewayEventSetting(mstrUid, acr.nAmount, accessoryEvents, acr.isLastCMD);
                        }
                    }
                    break;

                    case TYPE_35_DELETE_ACCESSORY_EVENTS: {//35
                        SHACMDRESULT_4_Cmd_35_Delete_EventList_Function acr = (SHACMDRESULT_4_Cmd_35_Delete_EventList_Function) (result.data);

                        if (event_Gateway_Sensor != null) {
                            // Passes on only the flag from the response; no local event state
                            // changes.
                            event_Gateway_Sensor.deleteEventSetting(mstrUid, acr.flag);
                        }
                    }
                    break;

                    case TYPE_36_GET_IFTTT: {//36
                        // Copies 97 bytes taken from the raw frame rather than from the parsed
                        // data. A frame shorter than 106 bytes is padded with zeros, and one
                        // shorter than 9 bytes makes copyOfRange throw.
                        byte[] pdata = Arrays.copyOfRange(recvBuf, 9, 106);
                        if (ifttt_Gateway != null) {
                            ifttt_Gateway.receiveGatewayIfttt(mstrUid, pdata);
                        }
                    }
                    break;

                    case TYPE_37_DELETE_IFTTT: {//37
                        if (ifttt_Gateway != null) {
                            // The listener always gets the constant 1 here, whatever the frame
                            // holds; the command 38 case does the same.
                            ifttt_Gateway.deleteGatewayIfttt(mstrUid, 1);
                        }
                    }
                    break;

                    case TYPE_38_EDIT_IFTTT: {//38
                        if (ifttt_Gateway != null) {
                            ifttt_Gateway.editGatewayIfttt(mstrUid, 1);
                        }
                    }
                    break;

                    default:
                        break;
                }
            }
        }
        // The base class receives the whole original buffer after this class has handled its
        // frames.
        super.onReadFromRDTChannel(thisUID, IRDT, chid, readBuffer);
    }

    @Override
    public void onWriteToRDTChannel(final int tag, final String thisUID, final int IRDT, final int chid, final byte[] readBuffer) {

        Glog.D(TAG, "UID:" + mstrUid + " " + "onWriteToRDTChannel...");

        super.onWriteToRDTChannel(tag, thisUID, IRDT, chid, readBuffer);
    }


    public void cmd11GetWifiList() {
        // Emptying the list first keeps results from an earlier scan out of the new one, since
        // response parts only ever add to it.
        wifilist.clear();
        mIotcHACtrl.hacmd_11GetWifiList(mstrUid, cmd11SessionID++);
    }

    public void cmd15NewSetWifi(String ssid, String password) {
        mIotcHACtrl.hacmd_15NewSetWifi(mstrUid, ssid, password);
    }

    public void cmd16GetWiFi() {
        mIotcHACtrl.hacmd_16GetWiFi(mstrUid);
    }

    public void cmdGetAllType() {
        mIotcHACtrl.hacmd_17GetAllType(mstrUid);
    }

    public void cmdAddAccessoryItems() {
        mIotcHACtrl.hacmd_19AddAccessoryItems(mstrUid);
    }

    public void cmd20DeleteAccessoryItems(int nDelAmount, int[] pDelAccessoryAID) {
        mIotcHACtrl.hacmd_20DeleteAccessoryItems(mstrUid, nDelAmount, pDelAccessoryAID);
    }

    public void cmdGetAccessoryItems(AccessoryType nAccessoryType) {
        // Sends the same command 24 request as cmd24GetAllAccessory, converting the enum to its
        // numeric id.
        mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, nAccessoryType.getTypeID());
    }
    public void cmd24GetAllAccessory(AccessoryType nAccessoryType) {
        mIotcHACtrl.hacmd_24GetAccessoryItems(mstrUid, nAccessoryType.getTypeID());
    }
    public void cmd25ChangeMessageRecording(int send) {
        mIotcHACtrl.hacmd_25ChangeMessageRecording(mstrUid, send);
    }
    public void cmd26EditChangeMessageRecording(int nTotalcount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> mAccessories) {
        mIotcHACtrl.hacmd_26EditChangeMessageRecording(mstrUid, nTotalcount, nCountIndex, nAmount, mAccessories);
    }
    public void cmd27QueryFunction(int nTotalcount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> pAccessorys) {
        mIotcHACtrl.hacmd_27QueryFunction(mstrUid, nTotalcount, nCountIndex, nAmount, pAccessorys);
    }

    public void cmd28EditQueryFunction(int nTotalcount, int nCountIndex, int nAmount, ArrayList<AccessoryDataInfo> mAccessories) {
        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, nTotalcount, nCountIndex, nAmount, mAccessories);
    }
    public void cmd29QueryDeviceVersionFunction() {
        mIotcHACtrl.hacmd_29QueryDevVersion(mstrUid);
    }
    public void cmd31GetAllTypeandAccessoryItems() {
        mIotcHACtrl.hacmd_31GetAllTypeandAccessoryItems(mstrUid);
    }
    public void cmd32DevicePushToClientFunction(int nTotalcount, int nSerialNumber, int sid, int nAmount, ArrayList<AccessoryDataInfo> mAccessories) {
        // The arguments are forwarded as nSerialNumber, nTotalcount, sid, which differs from this
        // method's parameter order of nTotalcount, nSerialNumber, sid.
        mIotcHACtrl.hacmd_32DevicePushToClientFunction(mstrUid, nSerialNumber, nTotalcount, sid, nAmount, mAccessories);
    }

    public void cmd34GetEventLists(int nCountIndex, int nSerialNumber, long nStartTime, long nEndTime) {
        mIotcHACtrl.hacmd_34GetEventList(mstrUid, nCountIndex, nSerialNumber, nStartTime, nEndTime);
    }

    public void cmd35DeleteEventlists(int nAmount, List<Integer> pEventAID) {
        mIotcHACtrl.hacmd_35DelEventList(mstrUid, nAmount, pEventAID);
    }

    public void cmd36GetIfttt(int nCountIndex, int nSerialNumber ) {
        mIotcHACtrl.hacmd_36GetIfttt(mstrUid, nCountIndex, nSerialNumber);
    }

    public void cmd37DeleteIfttt(int index) {
        mIotcHACtrl.hacmd_37DeleteIfttt(mstrUid, index);
    }

    public void cmd38EditIfttt(byte[] ifttt) {
        mIotcHACtrl.hacmd_38EditIfttt(mstrUid, ifttt);
    }




    /**
     * Scans the whole list without stopping early and returns true if any entry with a non-empty
     * SSID equals mSSID. An empty list or a null mSSID gives false.
     */
    public boolean containName(List<_11_Wifilist> list, String mSSID) {
        boolean isCon = false;
        for (_11_Wifilist wifilist : list) {
            if (!TextUtils.isEmpty(wifilist.mSSID) && wifilist.mSSID.equals(mSSID))
                isCon = true;
        }
        return isCon;
    }


    /**
     * Decodes as UTF-8 up to the first zero byte, or the whole array if there is none, so {0x48,
     * 0x69, 0x00, 0x41} gives "Hi". A null array throws.
     */
    public static String byteToString(byte[] bytes) {
        int len = 0;
        for (int i = 0; i < bytes.length && bytes[i] != 0; i++) {
            len++;
        }
        return new String(bytes, 0, len, Charset.forName("UTF-8"));
    }


    /**
     * Sends one gateway record with AID 0 as a single-part command 28 (total 1, index 0, amount
     * 1), with arm and mode as its two values in that order. Both are narrowed to short, so 70000
     * would go out as 4464.
     */
    public void  cmd28SetArmAndmode(int arm, int mode) {
        AccessoryDataInfo mAccessory = new AccessoryDataInfo();
        mAccessory.nAID = 0;
        mAccessory.nAccessoryType = AccessoryType.GATEWAY;
        mAccessory.nFunctionCode = FUNCTION_CODE.GATEWAY_EDIT_ALARM_MODE;
        mAccessory.nFunctionCodeAmount = 0x02;
        mAccessory.pFunctionCodeInfo.add((short)arm);
        mAccessory.pFunctionCodeInfo.add((short)mode);

        ArrayList<AccessoryDataInfo> pAccessories=new ArrayList<>();
        pAccessories.add(mAccessory);
        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1, 0, 1, pAccessories);
    }

    /**
     * Same single-record command 28 shape as cmd28SetArmAndmode, but with the SOS switch function
     * code and arm as its only value.
     */
    public void  cmd28SetSos(int arm) {
        AccessoryDataInfo mAccessory = new AccessoryDataInfo();
        mAccessory.nAID = 0;
        mAccessory.nAccessoryType = AccessoryType.GATEWAY;
        mAccessory.nFunctionCode = FUNCTION_CODE.GATEWAY_EDIT_SOSSWITCH;
        mAccessory.nFunctionCodeAmount = 0x01;
        mAccessory.pFunctionCodeInfo.add((short)arm);

        ArrayList<AccessoryDataInfo> pAccessories=new ArrayList<>();
        pAccessories.add(mAccessory);
        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1, 0, 1, pAccessories);
    }


    /**
     * Same single-record command 28 shape, using the panic alarm function code with arm as the
     * only value, narrowed to short.
     */
    public void  cmd28SetPanicAlarm(int arm) {
        AccessoryDataInfo mAccessory = new AccessoryDataInfo();
        mAccessory.nAID = 0;
        mAccessory.nAccessoryType = AccessoryType.GATEWAY;
        mAccessory.nFunctionCode = FUNCTION_CODE.GATEWAY_EDIT_PANICALARM;
        mAccessory.nFunctionCodeAmount = 0x01;
        mAccessory.pFunctionCodeInfo.add((short)arm);

        ArrayList<AccessoryDataInfo> pAccessories=new ArrayList<>();
        pAccessories.add(mAccessory);
        mIotcHACtrl.hacmd_28EditQueryFunction(mstrUid, 1, 0, 1, pAccessories);
    }
}
