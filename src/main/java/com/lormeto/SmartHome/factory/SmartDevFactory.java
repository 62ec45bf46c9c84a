/*
 * Maps a device ClassCode or AccessoryType to drawable and string resource ids, and builds the
 * SmartDevBase subclass that handles a given ClassCode. onStart_NewSmartDev picks the concrete
 * class and attaches the registration listener. For every code except IP_Camera, it also loads the
 * stored record through initWithDb and starts a connection. The lookup methods are stateless
 * switches. Callers must check results: an unmapped ClassCode gives icon 0, type string
 * NULLNUMBER, or a null device.
 */
package com.lormeto.SmartHome.factory;

import android.util.Log;

import com.tutk.Logger.Glog;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.tutk.SmartHome.dev.IRegisterSmartDevListener;
import com.tutk.SmartHome.dev.SmartDevBase;
import com.tutk.SmartHome.dev.TUTK_Gateway;
import com.lormeto.SmartHome.R;
import com.lormeto.SmartHome.device.HomeAutomationCamera;
import com.lormeto.SmartHome.device.Outlet_Abocom;
import com.lormeto.SmartHome.device.Outlet_STT_PL;
import com.lormeto.SmartHome.device.TUTKPowerStrip;

public class SmartDevFactory {
	/**
	 * Sentinel returned by getTypeStringByClassCode when no type label applies to the given
	 * ClassCode.
	 */
	public static final int NULLNUMBER = 5566;
	public static final String TAG = "SmartDevFactory";

	/**
	 * Returns 0 for any ClassCode not listed, such as Bilink4channelowerstrip. Several outlet and
	 * plug codes share one outlet icon, while SmartOutlet_STT_TypeB gets its own plug icon.
	 */
	public static int getIconResIdByClasscode(ClassCode code) {
		int iconResId = 0;
		// Placing default first does not change matching, because Java still checks every case
		// label before falling back to it, so unlisted codes keep iconResId at 0.
		switch (code) {
            default:
                break;
            case IP_Camera:
                iconResId = R.drawable.icon_ip_cam;
                break;
            case SmartPowerStrip:
                iconResId = R.drawable.icon_power_strip;
                break;
            case SmartOutlet:
            case SmartOutlet_STT_TypeA:
            case AbocomOutlet:
            case TUTK_Plug:
            case Plug_1_Dayang:
            case Plug_2_Dayang:
                iconResId = R.drawable.icon_smart_outlet;
                break;
            case SmartOutlet_STT_TypeB:
                iconResId = R.drawable.icon_smart_plug;
                break;
            case SmartIRRemote:
            case Sampo_AIR_CONDITIONER:
                iconResId = R.drawable.icon_ir_remote;
                break;
            case TUTKGateway:
                iconResId = R.drawable.icon_gateway;
                break;
            case TUTK_Light:
            case Light_1_Dayang:
            case Light_2_Dayang:
                iconResId = R.drawable.icon_lighting;
                break;
            case TUTK_PIR:
            case PIR_1_Dayang:
                iconResId = R.drawable.icon_pir;
                break;
            case TUTK_Door:
            case Door_1_Dayang:
                iconResId = R.drawable.icon_door;
                break;
            case TUTK_Water:
                iconResId = R.drawable.icon_water;
                break;
            case TUTK_Smoke:
                iconResId = R.drawable.icon_smoke;
                break;
            case TUTK_Siren:
                iconResId = R.drawable.icon_siren;
                break;
            case TUTK_Gas:
                iconResId = R.drawable.icon_gas;
                break;
            case Radiator_ZhongHan:
                iconResId = R.drawable.icon_raditor_list;
                break;
            case Temperature_ZhongHan:
                iconResId = R.drawable.icon_temperature_list;
                break;
            case TUTK_Vibrate:
                iconResId = R.drawable.icon_vibration;
                break;
            case SOS_ZhongHan:
                iconResId = R.drawable.icon_sos;
                break;
            
        }
		
		return iconResId;

	}

	/**
	 * Unlike getIconResIdByClasscode, this falls back to icon_default rather than 0, so the result
	 * is always a drawable id. Most branches use the list-sized icon variants, but SIREN_SENSOR
	 * and Siren_1_Dayang use the plain icon_siren.
	 */
	public static int getIconResIdByAccessoryType(AccessoryType mType) {
		int resId = R.drawable.icon_default;
		switch (mType) {
		case GATEWAY:
		case Gateway_1_Dayang:
			resId = R.drawable.icon_gateway;
			break;
		case LIGHT:
		case Light_1_Dayang:
		case Light_2_Dayang:
			resId = R.drawable.icon_lighting_list;
			break;
		case PLUG:
		case Plug_1_Dayang:
		case Plug_2_Dayang:
			resId = R.drawable.icon_smartplug_list;
			break;
		case IPCAM:
		case IPCAMERA_SENSOR:
			resId = R.drawable.icon_ipcam_list;
			break;
		case DOOR_SENSOR:
        case Door_1_Dayang:
			resId = R.drawable.icon_door_list;
			break;
		case SMOKE_SENSOR:
			resId = R.drawable.icon_smoke_list;
			break;
		case WATERLEAK_SENSOR:
			resId = R.drawable.icon_water_list;
			break;
		case PIR_SENSOR:
        case PIR_1_Dayang:
			resId = R.drawable.icon_pir_list;
			break;
		case GAS_SENSOR:
			resId = R.drawable.icon_gas_list;
			break;
		case VIBRATE_SENSOR:
			resId = R.drawable.icon_vibration_list;
			break;
		case SIREN_SENSOR:
		case Siren_1_Dayang:
			resId = R.drawable.icon_siren;
			break;
		case Radiator_ZhongHan:
			resId = R.drawable.icon_raditor_list;
			break;
		case Temperature_ZhongHan:
			resId = R.drawable.icon_temperature_list;
			break;
		case SOS_SENSOR:
			resId = R.drawable.icon_sos_list;
			break;
		
		default:
			resId = R.drawable.icon_default;
			break;
		}
		return resId;
	}

	/**
	 * Switches on classCode.ordinal(), so the mapping depends on the declaration order of
	 * ClassCode: inserting or reordering constants there shifts which codes hit which label. Any
	 * ordinal not listed returns NULLNUMBER.
	 */
	public static int getTypeStringByClassCode(ClassCode classCode) {
		int typestring = NULLNUMBER;
		// cases are ClassCode ordinal values
		switch (classCode.ordinal()) {
		case 15:
			typestring = R.string.title_activity_smartplug;
			break;
		case 17:
			typestring = R.string.lb_pir;
			break;
		case 18:
			typestring = R.string.lb_door;
			break;
		case 19:
			typestring = R.string.lb_water;
			break;
		case 20:
			typestring = R.string.lb_smoke;
			break;
		case 21:
			typestring = R.string.title_activity_siren;
			break;
		case 22:
			typestring = R.string.title_activity_gas;
			break;
		case 23:
			typestring = R.string.lb_virbation;
			break;
		case 30:
			typestring = R.string.lb_radiator;
			break;
		case 31:
			typestring = R.string.lb_temperature;
			break;
		case 34:
			typestring = R.string.title_activity_sos;
			break;
		default:
			typestring = NULLNUMBER;
			break;
		}
		return typestring;
	}
	
	/**
	 * True only for TUTKGateway; every other code returns false.
	 */
	public static boolean getisWiFiOrGatewayByClassCode(ClassCode classCode){
		boolean isWiFiOrGateway = false;
		switch (classCode) {
			case TUTKGateway:
				isWiFiOrGateway = true;
			break;
			default:
				break;
		}
		return isWiFiOrGateway;
	}
	/**
	 * Returns null when the ClassCode matches no case, and then nothing else runs. For IP_Camera
	 * the camera is built from the MAC, UID, the fixed user "admin" and the password, and only
	 * that branch sets musClassCode directly; the other types receive the code as an argument to
	 * initWithDb.
	 */
	public static SmartDevBase onStart_NewSmartDev(String strUid, ClassCode musClassCode, String strPwd, String strNickName, String strMacAdr, int miDb_Id, IRegisterSmartDevListener thisReg) {
		SmartDevBase new_smart_dev = null;
		boolean bIsError = true;
		
		switch (musClassCode) {
		case IP_Camera:
			new_smart_dev = new HomeAutomationCamera(strMacAdr, strUid, "admin", strPwd);
			bIsError = false;
			new_smart_dev.musClassCode = musClassCode;
			new_smart_dev.listener = thisReg;
			break;
		case SmartPowerStrip: {
			new_smart_dev = new TUTKPowerStrip();
			bIsError = false;
			new_smart_dev.listener = thisReg;
			break;
		}
		case Bilink4channelowerstrip:
			new_smart_dev = new TUTKPowerStrip();
			bIsError = false;
			new_smart_dev.listener = thisReg;
			break;
		case AbocomOutlet:
			new_smart_dev = new Outlet_Abocom();
			bIsError = false;
			new_smart_dev.listener = thisReg;
			break;
		case SmartOutlet_STT_TypeA:
			new_smart_dev = new Outlet_STT_PL();
			bIsError = false;
			new_smart_dev.listener = thisReg; // 将创建的对象传出
			break;
		// All these codes, from the ZhongHan and Dayang devices to the TUTK plug, light and alarm
		// sensors and the air conditioner, are created as one TUTK_Gateway class; the specific
		// code is passed on to initWithDb below.
		case Radiator_ZhongHan:
		case Temperature_ZhongHan:
		case SOS_ZhongHan:
		
		case TUTK_Plug:
        case Plug_1_Dayang:
        case Plug_2_Dayang:
		case TUTKGateway:
		case TUTK_Light:
        case Light_1_Dayang:
        case Light_2_Dayang:
		case TUTK_PIR:
        case PIR_1_Dayang:
		case TUTK_Door:
        case Door_1_Dayang:
		case TUTK_Water:
		case TUTK_Smoke:
		case TUTK_Siren:
		case TUTK_Gas:
        case Sampo_AIR_CONDITIONER:
		case TUTK_Vibrate:
			new_smart_dev = new TUTK_Gateway();
			bIsError = false;
			new_smart_dev.listener = thisReg; // 将创建的对象传出
			break;
			
		default:
			break;
		}
		// bIsError is false exactly when a case built a device, so new_smart_dev is non-null
		// inside this block.
		if (bIsError == false) {
			// --- 数据库已经建立，从已知数据库中读取数据
			if (musClassCode != ClassCode.IP_Camera) {
				new_smart_dev.initWithDb(strUid,
						musClassCode, // 设备类型
						strNickName,
						strMacAdr, strPwd, miDb_Id); // 数据库Id
				
				// Drops any existing session first, so connect is never issued on an instance
				// already flagged online.
				if (new_smart_dev.mIsOnline) {
					new_smart_dev.disconnect();
				}
				new_smart_dev.connect(20000);
				
				Log.i("Text_Toco", "initDeviceList---connect   strUid: " + strUid);
			}
		}
		// Guards the debug log because an unmatched ClassCode leaves new_smart_dev null.
		if (new_smart_dev!=null) {
			Glog.D(TAG, "new_smart_dev"+new_smart_dev.toString());
		}
		return new_smart_dev;
	}
}
