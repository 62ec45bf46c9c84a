/*
 * Decodes accessory records, function values and accessory events from byte buffers and builds
 * typed Accessory objects from them. newAccessory maps an AccessoryType to a concrete class, and
 * the parsers fill each object's Function_Status list from the buffer. editAccessory then hands
 * the object to that class's static converter, so it must run after the list is filled. A full
 * accessory record is a one-byte AID, a four-byte little-endian type, a one-byte function count,
 * and then function items. Each item is a code byte, a value-count byte and two bytes per value.
 * Event records are a fixed 12 bytes.
 */
package com.tutk.SmartHome.dev.Accessory;

import android.util.Log;

import com.tutk.IOTC.Packet;
import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangLighting1Accessory;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangLighting2Accessory;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangPlug1Accessory;
import com.tutk.SmartHome.dev.Accessory.Dayang.DayangSiren1Accessory;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * <P> Accessory UID/AID/Function Information change Type.
 */
public class AccessoryFactory {
    /**
     *
     * <P> Function Code Information VALUE change to Byte type.
     * @param f_status Function_Status object
     * @return [byte] object
     */
    public static byte[] byteTo_V_FunctionCodeInfo(Function_Status f_status){
        if (f_status.nFunctionCodeAmount == 0)
            return null;

        // There is one output element per value, and _V_FCI is read as consecutive two-byte pairs.
        // It must therefore hold at least 2 * nFunctionCodeAmount bytes, or the loop throws
        // ArrayIndexOutOfBoundsException.
        byte[] result = new byte[f_status.nFunctionCodeAmount];

        // Worked example for _V_FCI = {0x34, 0x12, 0x78, 0x56}: with exactly two values this
        // branch yields {0x12, 0x56}. Any other count goes to the else branch, which would yield
        // {0x34, 0x78}.
        if ( f_status.nFunctionCodeAmount == 2){
            int idx2 = 0;
            for ( int i = 0; i < f_status.nFunctionCodeAmount; i++ ){
                // only the low byte (second byte of the pair) survives the cast
                result[i] = (byte) (((f_status._V_FCI[idx2] >>> 8) & 0xFF00) | (f_status._V_FCI[idx2 + 1] & 0xFF));
                idx2 += 2;
            }
        }else{
            int idx2 = 0;
            for ( int i = 0; i < f_status.nFunctionCodeAmount; i++ ){
                // The OR builds a little-endian 16-bit value, but the byte cast keeps only its low
                // eight bits, which is the first byte of the pair. For example, {0x34, 0x12} gives
                // 0x34.
                result[i] = (byte) (((f_status._V_FCI[idx2] & 0xFF) | ((f_status._V_FCI[idx2 + 1] << 8) & 0xFF00)) & 0xFFFF);
                idx2 += 2;
            }
        }

        return result;
    }
    /**
     *
     * <P> Function Code Information VALUE change to Int type.
     * @param f_status Function_Status object
     * @return [int] object
     */
    public static int[] intTo_V_FunctionCodeInfo(Function_Status f_status){
        // Returns null rather than an empty array when there are no values, so callers must check
        // for null.
        if (f_status.nFunctionCodeAmount == 0)
            return null;

        int[] result = new int[f_status.nFunctionCodeAmount];

        int idx2 = 0;
        for ( int i = 0; i < f_status.nFunctionCodeAmount; i++ ){
            // Each pair is decoded as an unsigned little-endian 16-bit value. The & 0xFF on the
            // low byte and the & 0xFF00 on the shifted high byte strip Java's sign extension. For
            // example, {0x34, 0x12} gives 0x1234 = 4660 and {0xFF, 0xFF} gives 65535.
            result[i] = (((f_status._V_FCI[idx2] & 0xFF) | ((f_status._V_FCI[idx2 + 1] << 8) & 0xFF00)) & 0xFFFF);
            idx2 += 2;
        }

        return result;
    }
    /**
     * Same body as intTo_V_FunctionCodeInfo, so both return equal arrays for the same
     * Function_Status: null on zero values, otherwise unsigned little-endian 16-bit values.
     */
    public static int[] byteTo_V_FunctionCodeInfoParseConversion(Function_Status f_status){
        if (f_status.nFunctionCodeAmount == 0)
            return null;

        int[] result = new int[f_status.nFunctionCodeAmount];
        int idx2 = 0;
        for ( int i = 0; i < f_status.nFunctionCodeAmount; i++ ){
            result[i] = (((f_status._V_FCI[idx2] & 0xFF) | ((f_status._V_FCI[idx2 + 1] << 8) & 0xFF00)) & 0xFFFF);
            idx2 += 2;
        }
        return result;
    }
    /**
     * Builds an empty accessory of the class for the type, without any Function_Status entries;
     * the parsers add those afterwards. Several types share a class: all listed sensors plus
     * PIR_1_Dayang and Door_1_Dayang get TriggeredTypeAccessory, and both Dayang plugs get
     * DayangPlug1Accessory. Any type without a case here, such as BOX or IPCAM, leaves accessory
     * null and the method returns null. The parsers treat that null as an unknown type.
     */
    public static Accessory newAccessory(String UID, int AID, AccessoryType type, int function_amount){
        AccessoryBase accessory = null;

        // A switch on a null enum throws NullPointerException, so this guard turns a null type
        // into a null result instead.
        if (type == null)
            return  null;

        switch (type){
            case GATEWAY:
                accessory = new GatewayAccessory();
                break;
            case LIGHT:
                accessory = new LightingAccessory();
                break;
            case PLUG:
                accessory = new SmartPlugAccessory();
                break;
            case AIR_CONDITIONER:
                accessory = new SampoAirConditionerAccessory();
                break;
            case PIR_SENSOR:
            case DOOR_SENSOR:
            case SOS_SENSOR:
            case LEAK_SENSOR:
            case VIBRATE_SENSOR:
            case GAS_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
            case SIREN_SENSOR:
                accessory = new TriggeredTypeAccessory();
                break;
            case Plug_1_Dayang:
            case Plug_2_Dayang:
                accessory = new DayangPlug1Accessory();
                break;
            case Light_1_Dayang:
                accessory = new DayangLighting1Accessory();
                break;
            case Light_2_Dayang:
                accessory = new DayangLighting2Accessory();
                break;
            case Siren_1_Dayang:
                accessory = new DayangSiren1Accessory();
                break;
            case PIR_1_Dayang:
            case Door_1_Dayang:
                accessory = new TriggeredTypeAccessory();
                break;
            case Radiator_ZhongHan:
                accessory = new RaditorAccessory();
                break;
            case Temperature_ZhongHan:
                accessory = new TemperatureAccessory();
                break;
        }

        if (accessory != null){
            accessory.setUID(UID);
            accessory.setAID(AID);
            accessory.setType(type);
            accessory.setFunctionAmount(function_amount);
        }
        return accessory;
    }
    /**
     * Overload used when the database key and avatar path are known; unlike the other overload it
     * also builds BOX and IPCAM objects. It has no null check, so the type must be non-null or the
     * switch throws NullPointerException.
     */
    public static Accessory newAccessory(int _ID, String UID, int AID, AccessoryType type, String accessPath, int function_amount){
        AccessoryBase accessory = null;

        switch (type){
            case GATEWAY:
                accessory = new GatewayAccessory();
                break;
            case BOX:
                accessory = new BoxAccessory();
                break;
            case LIGHT:
                accessory = new LightingAccessory();
                break;
            case PLUG:
                accessory = new SmartPlugAccessory();
                break;
            case IPCAM:
                accessory = new IPCamAccessory();
                break;
            case PIR_SENSOR:
            case DOOR_SENSOR:
            case SOS_SENSOR:
            case LEAK_SENSOR:
            case VIBRATE_SENSOR:
            case GAS_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
            case SIREN_SENSOR:
                accessory = new TriggeredTypeAccessory();
                break;
            case AIR_CONDITIONER:
                accessory = new SampoAirConditionerAccessory();
                break;
            case Plug_1_Dayang:
            case Plug_2_Dayang:
                accessory = new DayangPlug1Accessory();
                break;
            case Light_1_Dayang:
                accessory = new DayangLighting1Accessory();
                break;
            case Light_2_Dayang:
                accessory = new DayangLighting2Accessory();
                break;
            case Siren_1_Dayang:
                accessory = new DayangSiren1Accessory();
                break;
            case PIR_1_Dayang:
            case Door_1_Dayang:
                accessory = new TriggeredTypeAccessory();
                break;
            case Radiator_ZhongHan:
                accessory = new RaditorAccessory();
                break;
            case Temperature_ZhongHan:
                accessory = new TemperatureAccessory();
                break;
        }

        if (accessory != null){
            accessory.setDatabasePrimaryKey(_ID);
            accessory.setUID(UID);
            accessory.setAID(AID);
            accessory.setType(type);
            accessory.setAvatorPath(accessPath);
            accessory.setFunctionAmount(function_amount);
        }
        return accessory;
    }
    /**
    *
    * <P> Accessory Data format converter;
    * 1. Adjust VALUE
    * 2. Calculate VALUE
    *
    * @param acc Accessory object
    * @return Accessory after Data convert
    */
    public static Accessory editAccessory(Accessory acc)
    {
        // Returns the same object it was given; any conversion is done to it by the per-type
        // static editor. The casts assume the object was built by newAccessory for its type. Only
        // Temperature_ZhongHan checks instanceof first. Types with no case here, such as BOX and
        // IPCAM, pass through unchanged.
        if ( acc.getFunctionStatus() == null )
            return acc;

        switch ( acc.getType() ) {
            case GATEWAY: GatewayAccessory.editAccessory( (GatewayAccessory) acc ); break;
            case LIGHT: LightingAccessory.editAccessory( (LightingAccessory) acc ); break;
            case PLUG: SmartPlugAccessory.editAccessory( (SmartPlugAccessory) acc ); break;
            case PIR_SENSOR:
            case DOOR_SENSOR:
            case SOS_SENSOR:
            case LEAK_SENSOR:
            case VIBRATE_SENSOR:
            case GAS_SENSOR:
            case SMOKE_SENSOR:
            case WATERLEAK_SENSOR:
                TriggeredTypeAccessory.editAccessory( (TriggeredTypeAccessory) acc ); break;
            case Light_1_Dayang: DayangLighting1Accessory.editAccessory( (DayangLighting1Accessory) acc ); break;
            case Light_2_Dayang: DayangLighting2Accessory.editAccessory( (DayangLighting2Accessory) acc ); break;
            case Plug_1_Dayang:
            case Plug_2_Dayang: DayangPlug1Accessory.editAccessory( (DayangPlug1Accessory) acc ); break;
            case PIR_1_Dayang:
            case Door_1_Dayang:
                TriggeredTypeAccessory.editAccessory( (TriggeredTypeAccessory) acc ); break;
            case Siren_1_Dayang:
                DayangSiren1Accessory.editAccessory( (DayangSiren1Accessory) acc ); break;
            case Radiator_ZhongHan:
                RaditorAccessory.editAccessory( (RaditorAccessory) acc ); break;
            case Temperature_ZhongHan: if ( acc instanceof TemperatureAccessory ) TemperatureAccessory.editAccessory( (TemperatureAccessory) acc ); break;
            case SIREN_SENSOR: TriggeredTypeAccessory.editAccessory( (TriggeredTypeAccessory) acc ); break;
            case AIR_CONDITIONER: SampoAirConditionerAccessory.editAccessory( (SampoAirConditionerAccessory) acc ); break;
        }

        return acc;
    }
    /**
     * Example record {0x05, 0x02,0x00,0x00,0x00, 0x01, 0x0A, 0x01, 0x64,0x00} parses as AID 5,
     * type code 2 and one function item. That item has code 10 and one value pair {0x64, 0x00},
     * and the record uses 10 bytes in all.
     */
    public static Accessory[] byteTo_N_19_24_DataInfo (String UID, int amount, byte[] byte_N_19_24_DataInfo)
    {
        Accessory acc[];

        if ( amount <= 0 || byte_N_19_24_DataInfo == null )
            return  null;

        // The array has one slot per expected record. A slot stays null if its header is missing,
        // and so do all slots after an unknown type stops the loop.
        acc = new Accessory[amount];

        int idx = 0;
        for ( int j = 0; j < amount; j++)
        {
            acc[j] = null;

            // Six bytes is the record header: AID, four type bytes and the function count. When
            // fewer remain, idx is not advanced, so every later iteration also logs and leaves its
            // slot null.
            if ( idx + 6 <= byte_N_19_24_DataInfo.length  )
            {
                int nAID = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);
                byte[] tempArr = new byte[4];
                System.arraycopy(byte_N_19_24_DataInfo, idx, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                idx += 4;

                // Unlike the AID, this byte is not masked with 0xff, so a count byte of 0x80 or
                // above becomes a negative int.
                int nFuncAmount = byte_N_19_24_DataInfo[ idx++ ];
                acc[j] = AccessoryFactory.newAccessory(UID, nAID, AccessoryType.map(nType), nFuncAmount);
                if ( acc[j] == null )
                {
                    Glog.E("byteTo_N_19_24_DataInfo", "Unknown accessory type:" + nType);
                    // The loop stops rather than continuing because this record's function items
                    // were not consumed, so idx cannot be moved to the next record.
                    break;
                }

                int nFI_idx = 0;
                int objNFunctionCode, codeLength;
                // Items are read until the accessory's function amount is reached or fewer than
                // two header bytes remain.
                while ( nFI_idx < acc[j].getFunctionAmount() && (idx + 2) <= byte_N_19_24_DataInfo.length )
                {
                    Function_Status fs = new Function_Status();
                    objNFunctionCode = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);

                    fs.nFunctionCode = objNFunctionCode;
                    fs.nFunctionCodeAmount = (byte_N_19_24_DataInfo[ idx++] & 0xff);

                    codeLength = fs.nFunctionCodeAmount * 2;
                    // The value length is checked before copying so arraycopy never reads past the
                    // buffer. A truncated item ends this accessory's items, but the outer loop
                    // still moves to the next slot.
                    if ( idx + codeLength > byte_N_19_24_DataInfo.length )
                        break;
                    byte[] fci_byte = new byte[codeLength];
                    System.arraycopy(byte_N_19_24_DataInfo, idx, fci_byte, 0, fci_byte.length);
                    idx += fci_byte.length;

                    if (idx <= byte_N_19_24_DataInfo.length){
                        fs._V_FCI = fci_byte;

                        // nFI_idx grows by one per stored item and the list grows or is
                        // overwritten at that index. The index is therefore never beyond size(),
                        // which add(index, ...) requires. Existing entries are replaced in order
                        // and extra ones are appended.
                        if ( acc[j].getFunctionStatus().size() <= nFI_idx ){
                            acc[j].getFunctionStatus().add( nFI_idx, fs );
                        }else{
                            acc[j].getFunctionStatus().set( nFI_idx, fs );
                        }
                        nFI_idx++;
                    }else{
                        break;
                    }
                }
                // The converter runs once, after every parsed item is in the list, so it sees the
                // full set.
                acc[j] = AccessoryFactory.editAccessory(acc[j]);
            }
            else
            {
                Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
            }
        }
        return acc;
    }
    /**
     * Appends instead of replacing: the result has the targetAccessory references first and then
     * amount newly parsed slots. For example, 3 existing plus amount 2 gives length 5, with new
     * records at indexes 3 and 4. targetAccessory must be non-null, because its length is read
     * without a check.
     */
    public static Accessory[] byteTo_N_19_24_DataInfo (String UID, int amount, byte[] byte_N_19_24_DataInfo, Accessory[] targetAccessory)
    {
        if ( amount <= 0 || byte_N_19_24_DataInfo == null )
            return  null;

        int extendedAcc_amount = (amount + targetAccessory.length);
        Accessory[] acc = new Accessory[extendedAcc_amount];

        for ( int i = 0; i < targetAccessory.length; i++ )
        {
            acc[i] = targetAccessory[i];
        }

        int idx = 0;
        for ( int j = targetAccessory.length; j < extendedAcc_amount; j++)
        {
            acc[j] = null;

            if ( idx + 6 <= byte_N_19_24_DataInfo.length  )
            {
                int nAID = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);
                byte[] tempArr = new byte[4];
                System.arraycopy(byte_N_19_24_DataInfo, idx, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                idx += 4;

                int nFuncAmount = byte_N_19_24_DataInfo[ idx++ ];
                acc[j] = AccessoryFactory.newAccessory(UID, nAID, AccessoryType.map(nType), nFuncAmount);
                if ( acc[j] == null )
                {
                    Glog.E("byteTo_N_19_24_DataInfo", "Unknown accessory type:" + nType);
                    break;
                }

                int nFI_idx = 0;
                int objNFunctionCode, codeLength;
                while ( nFI_idx < acc[j].getFunctionAmount() && (idx + 2) <= byte_N_19_24_DataInfo.length )
                {
                    Function_Status fs = new Function_Status();
                    objNFunctionCode = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);

                    fs.nFunctionCode = objNFunctionCode;
                    fs.nFunctionCodeAmount = (byte_N_19_24_DataInfo[ idx++] & 0xff);

                    codeLength = fs.nFunctionCodeAmount * 2;
                    if ( idx + codeLength > byte_N_19_24_DataInfo.length )
                        break;
                    byte[] fci_byte = new byte[codeLength];
                    System.arraycopy(byte_N_19_24_DataInfo, idx, fci_byte, 0, fci_byte.length);
                    idx += fci_byte.length;

                    if (idx <= byte_N_19_24_DataInfo.length){
                        fs._V_FCI = fci_byte;

                        if ( acc[j].getFunctionStatus().size() <= nFI_idx ){
                            acc[j].getFunctionStatus().add( nFI_idx, fs );
                        }else{
                            acc[j].getFunctionStatus().set( nFI_idx, fs );
                        }
                        nFI_idx++;
                    }else{
                        break;
                    }
                }
                acc[j] = AccessoryFactory.editAccessory(acc[j]);
            }
            else
            {
                Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
            }

        }
        return acc;
    }
    /**
     * Updates the given accessories in place, and record j is applied to targetAccessory[j] by
     * position alone. The parsed AID, type and count are not compared with that element. At most
     * min(amount, targetAccessory.length) records are read, and the same array is returned.
     */
    public static Accessory[] byteTo_N_19_24_DataInfoAdd (String UID, int amount, byte[] byte_N_19_24_DataInfo, Accessory[] targetAccessory)
    {
        if ( amount <= 0 || byte_N_19_24_DataInfo == null || targetAccessory == null )
            return  null;

        int idx = 0;
        for ( int j = 0; j < amount && j < targetAccessory.length; j++)
        {
            if ( idx + 6 <= byte_N_19_24_DataInfo.length  )
            {
                int nAID = (byte_N_19_24_DataInfo[ idx++ ]);
                byte[] tempArr = new byte[4];
                System.arraycopy(byte_N_19_24_DataInfo, idx, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                idx += 4;

                int nFuncAmount = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);

                // A null element ends all parsing, leaving later elements untouched.
                if ( targetAccessory[j] == null )
                    break;

                int nFI_idx = 0;
                int objNFunctionCode, codeLength;
                // The item count comes from the existing accessory's function amount, not from the
                // count byte just read from this record.
                while ( nFI_idx < targetAccessory[j].getFunctionAmount() && (idx + 2) <= byte_N_19_24_DataInfo.length )
                {
                    Function_Status fs = new Function_Status();
                    objNFunctionCode = (byte_N_19_24_DataInfo[ idx++ ] & 0xff);

                    fs.nFunctionCode = objNFunctionCode;
                    fs.nFunctionCodeAmount = (byte_N_19_24_DataInfo[ idx++] & 0xff);

                    codeLength = fs.nFunctionCodeAmount * 2;
                    if ( idx + codeLength > byte_N_19_24_DataInfo.length )
                        break;
                    byte[] fci_byte = new byte[codeLength];
                    System.arraycopy(byte_N_19_24_DataInfo, idx, fci_byte, 0, fci_byte.length);
                    idx += fci_byte.length;

                    if (idx <= byte_N_19_24_DataInfo.length){
                        fs._V_FCI = fci_byte;

                        // isOld stays true only when no entry has the same function code. In that
                        // case the item is inserted at nFI_idx. Otherwise the old entry is removed
                        // and the new one appended at the end, which reorders the list. For
                        // example, [code 1, code 2] updated with code 1 becomes [code 2, code 1].
                        boolean isOld = true;
                        for(int k=0;k<targetAccessory[j].getFunctionStatus().size();k++){
                            if(targetAccessory[j].getFunctionStatus().get(k).nFunctionCode == fs.nFunctionCode){
                                targetAccessory[j].getFunctionStatus().remove(k);
                                targetAccessory[j].getFunctionStatus().add( fs );
                                isOld = false;
                                break;
                            }
                        }
                        if(isOld){
                            targetAccessory[j].getFunctionStatus().add( nFI_idx, fs );
                        }
                        nFI_idx++;
                    }else{
                        break;
                    }
                }
                targetAccessory[j] = AccessoryFactory.editAccessory(targetAccessory[j]);
            }
            else
            {
                Glog.E("byteTo_N_19_24_DataInfo", "Data length Error");
            }
        }
        return targetAccessory;
    }
    /// Parser = N * ( AID, Type, 0x01, FunctionItem )
    /// Return -> merged Accessory array
    public static Accessory[] parse_N_27_28_DataInfo (String UID, int amount, byte[] buffer)
    {
        // Each record carries exactly one function item, so every object is created with a
        // function amount of 1. The minimum record is 7 bytes: AID, four type bytes, the code byte
        // and the count byte.
        Accessory objArr[];

        if ( amount <= 0 || buffer == null ) {
            return null;
        }

        objArr = new AccessoryBase[amount];
        int aPos = 0, cPos = 0;
        for ( int n = 0; n < objArr.length; n++ )
        {
            if ( aPos + 7 <= buffer.length  )
            {
                int nAID = (buffer[ aPos++ ] & 0xff);
                byte[] tempArr = new byte[4];
                System.arraycopy(buffer, aPos, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                aPos += 4;
                objArr[n] = AccessoryFactory.newAccessory(UID, nAID, AccessoryType.map(nType), 1);
                // An unknown type discards everything parsed so far and the whole call returns
                // null.
                if ( objArr[n] == null )
                    return null;

                if ( objArr[n].getAID() == nAID && objArr[n].getType() == AccessoryType.map(nType) )
                {
                    Function_Status fs = new Function_Status();
                    int objNFunctionCode = (buffer[aPos++] & 0xff);
                    fs.nFunctionCode = objNFunctionCode;
                    fs.nFunctionCodeAmount = (buffer[aPos++] & 0xff);

                    int codeLength = fs.nFunctionCodeAmount * 2;
                    // Truncated values null this slot and stop parsing. Earlier slots are still
                    // passed to the merger.
                    if ( aPos + codeLength > buffer.length )
                    {
                        Glog.E( "parse_N_27_28_DataInfo", "Data length Error" );
                        objArr[n] = null;
                        break;
                    }
                    byte[] fci_byte = new byte[codeLength];
                    System.arraycopy(buffer, aPos, fci_byte, 0, fci_byte.length);
                    aPos += fci_byte.length;
                    fs._V_FCI = fci_byte;
                    objArr[n].getFunctionStatus().add( fs );

                    cPos += aPos;
                }
                else
                {
                    Glog.E( "parse_N_27_28_DataInfo", "Find by "+ n + ":not found this 'AID':" + nAID + " and 'Type':" + nType );
                    aPos = cPos;
                }
            }
            else
            {
                Glog.E( "parse_N_27_28_DataInfo", "Data length Error" );
            }
        }
        // The merger drops null slots, so the result can be shorter than amount.
        return AccessoryFactory.parse_N_27_28_AccMerger( objArr );
    }
    /**
     * Joins neighbouring entries with the same UID, AID and type, because the 27/28 format sends
     * one function item per record. Each moved Function_Status adds one to the function amount.
     * For example, [A(AID 3, code 1), A(AID 3, code 2), B(AID 4)] becomes [A with codes 1 and 2
     * and amount 2, B]. Only neighbours are joined, so [A, B, A] stays three entries. getUID()
     * must be non-null for equals.
     */
    public static Accessory[] parse_N_27_28_AccMerger( Accessory[] accFromByteInfo )
    {
        List<Accessory> accList = new ArrayList<Accessory>();
        for ( int i = 0; i < accFromByteInfo.length; i++ )
        {
            if ( accFromByteInfo[i] != null )
                accList.add(accFromByteInfo[i]);
        }

        for( int n = 0; n < accList.size(); n++ ){
            if ( (n+1 < accList.size()) && accList.get(n).getUID().equals(accList.get(n+1).getUID()) && accList.get(n).getAID() ==  accList.get(n+1).getAID() && accList.get(n).getType() == accList.get(n+1).getType()){
                for (int m = 0; m < accList.get(n+1).getFunctionStatus().size(); m++){
                    accList.get(n).getFunctionStatus().add( accList.get(n+1).getFunctionStatus().get(m) );
                    accList.get(n).setFunctionAmount( accList.get(n).getFunctionAmount() + 1 );
                }
                accList.remove( n+1 );
                // Staying on the same index after removing n+1 lets a run of three or more equal
                // entries collapse into one.
                n--;
            }
        }

        Accessory[] accObjs = new AccessoryBase[accList.size()];
        for( int n = 0; n < accObjs.length; n++ ){
            accObjs[n] = accList.get(n);
            // Conversion runs only after merging, so each accessory's converter sees all of its
            // items at once.
            accObjs[n] = AccessoryFactory.editAccessory(accObjs[n]);
        }
        return accObjs;
    }
    /**
     * Applies one function item per record to objArr[n], matched by position. The record's AID and
     * type must equal that element's, or the record is not applied. The same array is returned,
     * and a short buffer ends the loop.
     */
    public static Accessory[] _N_27_28_DataInfoMergerAcc( Accessory[] objArr, int amount, byte[] buffer )
    {
        if ( objArr == null || buffer == null )
            return objArr;

        int aPos = 0, cPos = 0;
        for ( int n = 0; n < amount && n < objArr.length; n++ )
        {
            if ( aPos + 5 > buffer.length )
                break;

            int nAID = (buffer[ aPos++ ] & 0xff);
            byte[] tempArr = new byte[4];
            System.arraycopy(buffer, aPos, tempArr, 0, 4);
            int nType = Packet.byteArrayToInt_Little(tempArr);
            aPos += 4;

            if ( objArr[n] != null && objArr[n].getAID() == nAID && objArr[n].getType() == AccessoryType.map(nType) )
            {
                if ( aPos + 2 > buffer.length )
                    break;

                Function_Status fs = new Function_Status();
                int objNFunctionCode = (buffer[aPos++] & 0xff);
                fs.nFunctionCode = objNFunctionCode;
                fs.nFunctionCodeAmount = (buffer[aPos++] & 0xff);

                int codeLength = fs.nFunctionCodeAmount * 2;
                if ( aPos + codeLength > buffer.length )
                    break;
                byte[] fci_byte = new byte[codeLength];
                System.arraycopy(buffer, aPos, fci_byte, 0, fci_byte.length);
                aPos += fci_byte.length;
                fs._V_FCI = fci_byte;  //TODO: 需要處理覆蓋的部分

                // Every entry with the same function code is removed and the new item appended.
                // When no entry matches, the item is appended and the function amount grows by
                // one.
                boolean isOldFunction = false;
                if (objArr[n].getFunctionStatus().size() > 0){
                    for(int j = 0; j < objArr[n].getFunctionStatus().size(); j++){
                        if (objArr[n].getFunctionStatus().get(j).nFunctionCode == fs.nFunctionCode){
                            objArr[n].getFunctionStatus().remove(j);
                            objArr[n].getFunctionStatus().add(fs);
                            isOldFunction = true;
                        }
                    }
                }
                if (! isOldFunction){
                    objArr[n].setFunctionAmount( objArr[n].getFunctionAmount() + 1 );
                    objArr[n].getFunctionStatus().add( fs );
                }

                objArr[n] = AccessoryFactory.editAccessory(objArr[n]);

                // cPos marks the end of the last applied record.
                cPos = aPos;

            }
            else
            {
                Glog.E( "parse_N_27_28_DataInfo", String.format( "parse_N_27_28_DataInfo: not found this 'AID %d' and 'Type%d'", nAID, nType ));
                // Rewinding to cPos makes the next iteration read this same record again, against
                // objArr[n+1]. For example, if the first record does not match objArr[0], aPos
                // returns to 0 and that record is compared with objArr[1].
                aPos = cPos;
            }
        }
        return objArr;
    }
    /**
     * List variant: each record is looked up across the whole list by UID, AID and type, and only
     * the first match is updated. A record with no match is skipped using its own count byte. The
     * same list object is returned, including on every early exit.
     */
    public static List<Accessory> _N_27_28_DataInfoMergerAcc( String UID, List<Accessory> objArr, int amount, byte[] buffer )
    {
        if (buffer == null || objArr == null)
            return objArr;

        int aPos = 0;
        for ( int n = 0; n < amount; n++ )
        {
            if (aPos + 5 > buffer.length)
                return objArr;

            int nAID = (buffer[ aPos++ ] & 0xff);
            byte[] tempArr = new byte[4];
            System.arraycopy(buffer, aPos, tempArr, 0, 4);
            int nType = Packet.byteArrayToInt_Little(tempArr);
            aPos += 4;

            // At least one byte must follow the five-byte header before the function item is read.
            if (aPos >= buffer.length)
                return objArr;

            boolean isNewFunction = true;
            int h = 0;
            for ( ; h < objArr.size(); h++) {

                if ( objArr.get(h).getUID().equals(UID) && objArr.get(h).getAID() == nAID && objArr.get(h).getType() == AccessoryType.map(nType) )
                {
                    Function_Status fs = new Function_Status();
                    try{
                        int objNFunctionCode = (buffer[aPos++] & 0xff);
                        fs.nFunctionCode = objNFunctionCode;
                        fs.nFunctionCodeAmount = (buffer[aPos++] & 0xff);

                        int codeLength = fs.nFunctionCodeAmount * 2;
                        byte[] fci_byte = new byte[codeLength];
                        try {
                            System.arraycopy(buffer, aPos, fci_byte, 0, fci_byte.length);
                        } catch (IndexOutOfBoundsException e) {
                            Log.d("Robin", "index = " + e.getMessage());
                            // A value run that extends past the buffer ends the whole call,
                            // keeping the updates already made.
                            return objArr;
                        } catch (ArrayStoreException e) {
                            Log.d("Robin", "Array = " + e.getMessage());
                        }


                        aPos += fci_byte.length;
                        fs._V_FCI = fci_byte;
                    }catch(Exception e){
                        e.printStackTrace();
                        // Any other failure while reading the item stops the search for this
                        // record. Because h is then below size(), the skip step further down is
                        // not applied.
                        break;
                    }

                    //TODO: 需要處理覆蓋的部分

                    isNewFunction = true;

                    // Same replace-or-append rule as the array variant. Only a new function code
                    // increases the function amount.
                    if (objArr.get(h).getFunctionStatus().size() > 0){
                        for(int j = 0; j < objArr.get(h).getFunctionStatus().size(); j++){
                            if (objArr.get(h).getFunctionStatus().get(j).nFunctionCode == fs.nFunctionCode){
                                objArr.get(h).getFunctionStatus().remove(j);
                                objArr.get(h).getFunctionStatus().add(fs);
                                isNewFunction = false;
                            }
                        }
                    }
                    if (isNewFunction){
                        objArr.get(h).setFunctionAmount( objArr.get(h).getFunctionAmount() + 1 );
                        objArr.get(h).getFunctionStatus().add( fs );
                    }
                    objArr.set(h, AccessoryFactory.editAccessory(objArr.get(h)));
                    break;
                }

                // This runs for each element that does not match before a match is found, so one
                // record can log several times.
                Glog.E( "parse_N_27_28_DataInfo", String.format( "parse_N_27_28_DataInfo: 'UID %s' not found this 'AID %d' and 'Type%d'", UID, nAID, nType ) );
            }
            // h equal to size() means no element matched. The skip moves past the code byte, the
            // count byte and two bytes per value. For example, a count byte of 3 advances aPos by
            // 2 + 6 = 8.
            if (h == objArr.size() && aPos + 1 < buffer.length)
                aPos += 2 + (buffer[aPos + 1] & 0xff) * 2;
        }
        return objArr;
    }
    /**
     * Each event record is 12 bytes: AID, four-byte little-endian type, two-byte event id, one
     * status byte and four time bytes. The array has amount slots, and slots stay null where the
     * buffer runs short.
     */
    public static AccessoryEvent[] byteTo_N_34_DataInfo ( String UID, int amount, byte[] buffer )
    {
        AccessoryEvent evtObjs[];
        if ( amount <= 0 || buffer == null ) {
            return null;
        }

        evtObjs = new AccessoryEvent[amount];
        int idx = 0;
        for ( int n = 0; n < evtObjs.length; n++ )
        {
            AccessoryEvent evtObj = new AccessoryEvent();
            // When fewer than 12 bytes remain, idx is not advanced, so all later slots also stay
            // null.
            if ( idx + 12 <= buffer.length )
            {
                int nAID = (buffer[ idx++ ] & 0xff);
                byte[] tempArr = new byte[4];
                System.arraycopy(buffer, idx, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                idx += 4;
                // The event id is unsigned little-endian 16-bit; for example, {0x10, 0x27} gives
                // 0x2710 = 10000.
                int nEventID = (((buffer[ idx++ ] & 0xFF) | ((buffer[ idx++ ] << 8) & 0xFF00)) & 0xFFFF);
                int nEventStaus = (buffer[ idx++ ] & 0xff);
                tempArr = new byte[4];
                // The four time bytes go to Packet.bytes2Long, and the result is multiplied by
                // 1000 to give milliseconds. For example, a value of 1 becomes 1000.
                System.arraycopy(buffer, idx, tempArr, 0, 4);

                /// Time Calculate.
                long unixTimeStamp = (Packet.bytes2Long(tempArr,4)) * 1000; /// UNIXTime, Linux TimeStamp
                idx += 4;

                evtObj.setAid( nAID );
                evtObj.setType( AccessoryType.map(nType) );
                evtObj.setEventId( nEventID );
                evtObj.setEventStaus( nEventStaus );
                evtObj.setTime( unixTimeStamp );

                evtObjs[n] = evtObj;
            }
            else
            {
                Glog.E( "byteTo_N_34_DataInfo", "Data length Error" );
            }

        }
        return evtObjs;
    }
    /**
     * Appends decoded events after the given ones: the result has the targetEvents references
     * first and then amount new slots. targetEvents must be non-null, because its length is read
     * without a check.
     */
    public static AccessoryEvent[] byteTo_N_34_DataInfo (String UID, int amount, byte[] buffer, AccessoryEvent[] targetEvents)
    {
        if ( amount <= 0 || buffer == null )
            return  null;

        int extendedEvts_amount = (amount + targetEvents.length);
        AccessoryEvent[] evts = new AccessoryEvent[extendedEvts_amount];

        for ( int i = 0; i < targetEvents.length; i++ )
            evts[i] = targetEvents[i];

        int idx = 0;
        for ( int j = targetEvents.length; j < extendedEvts_amount; j++)
        {
            AccessoryEvent evtObj = new AccessoryEvent();
            evts[j] = null;

            // Same 12-byte record layout as the other byteTo_N_34_DataInfo overload, and short
            // data likewise leaves the remaining new slots null.
            if ( idx + 12 <= buffer.length  )
            {
                int nAID = (buffer[ idx++ ] & 0xff);
                byte[] tempArr = new byte[4];
                System.arraycopy(buffer, idx, tempArr, 0, 4);
                int nType = Packet.byteArrayToInt_Little(tempArr);
                idx += 4;
                int nEventID = (((buffer[ idx++ ] & 0xFF) | ((buffer[ idx++ ] << 8) & 0xFF00)) & 0xFFFF);
                int nEventStaus = (buffer[ idx++ ] & 0xff);
                tempArr = new byte[4];
                System.arraycopy(buffer, idx, tempArr, 0, 4);

                /// Time Calculate.
                long unixTimeStamp = (Packet.bytes2Long(tempArr,4)) * 1000; /// UNIXTime, Linux TimeStamp
                idx += 4;

                evtObj.setAid( nAID );
                evtObj.setType( AccessoryType.map(nType) );
                evtObj.setEventId( nEventID );
                evtObj.setEventStaus( nEventStaus );
                evtObj.setTime( unixTimeStamp );

                evts[j] = evtObj;
            }
            else
            {
                Glog.E("byteTo_N_34_DataInfo", "Data length Error");
            }

        }
        return evts;
    }

}
