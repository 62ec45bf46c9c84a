/*
 * Keeps two process-wide static registries, one of smart devices keyed by UID and one of
 * accessories keyed by UID plus AID. It offers lookups, filtered copies, removals and conversions
 * between accessory types and class codes over them. The iterator-based scans of the device list
 * hold that list's lock while iterating. Deleting a gateway disconnects it and drops every
 * accessory sharing its UID. get17CMDInfo walks the devices and, for the gateway whose UID
 * matches, sends one accessory request per type, pausing 150 ms after each.
 */
package com.tutk.SmartHome.dev;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AllDeviceList {
	
	/** 是否使用Parse连接服务器 */
	public static final boolean FLAG_IS_USE_PARSE_COM = false;

    public static final int MSG_RESEND_CMD27_FOR_3S = 1;
	
	/** A list of smart devices. */
    public static List<SmartDevBase> mDeviceList = Collections.synchronizedList(new ArrayList<SmartDevBase>());
    /**
     * Entries are matched against device UIDs through getUID and told apart under one UID by
     * getAID.
     */
    public static List<Accessory> mAccessoryList = Collections.synchronizedList(new ArrayList<Accessory>());
    
    public AllDeviceList()
    {
    	
    }

	//用UID获取特定Gateway，判断符合UID属性的Gateway存不存在mDeviceList中， 
    //如果存在，则返回该Gateway,如果不存在，则返回该null。
	public static TUTK_Gateway getGatewayByUID(String UID)
	{
		if(UID != null)
		{
			TUTK_Gateway mDev = null;
			// Iterating a synchronizedList needs the list's own lock held; otherwise a concurrent
			// add or remove can throw ConcurrentModificationException.
			synchronized (mDeviceList) {
			for (Iterator<SmartDevBase> iter = mDeviceList.iterator(); iter.hasNext();)
			{
				SmartDevBase element = iter.next();
				
				if (element.mstrUid.equals(UID))
				{
					// The first UID match is cast without a type check, so a non-gateway device
					// with this UID makes the cast throw ClassCastException.
					mDev = (TUTK_Gateway) element;  //找到
					break;
				}
			}
			}
			return mDev;
		}
		else
		{
			return null;
		}	
	}
	
	//用UID获取特定Gateway并设置isredlight，
    //如果存在，则返回该Gateway,如果不存在，则返回该null。
	public static TUTK_Gateway getGatewayByUID(String UID, boolean isredlight)
	{
		if(UID != null)
		{
			TUTK_Gateway mDev = null;
			synchronized (mDeviceList) {
			for (Iterator<SmartDevBase> iter = mDeviceList.iterator(); iter.hasNext();)
			{
				SmartDevBase element = iter.next();
				
				if (element.mstrUid.equals(UID))
				{
					mDev = (TUTK_Gateway) element;  //找到
					 break;
				}
			}
			}
			// isredlight is set only when a device was found; a null UID or no match changes
			// nothing.
			if(mDev != null)
				mDev.isredlight = isredlight;
			return mDev;
		}
		else
		{
			return null;
		}	
	}
	
	public static void deleGatewayByUID(String UID){
		if(UID != null){
			if(mDeviceList != null && mAccessoryList != null){
				TUTK_Gateway dv = getGatewayByUID(UID);
				// The gateway is disconnected before it leaves the list, and accessories with this
				// UID are removed below even when no gateway was found.
				if(dv != null){
					dv.disconnect();
					mDeviceList.remove(dv);
				}
				for(int i = 0; i < mAccessoryList.size(); i++) {
					if(UID.equals(mAccessoryList.get(i).getUID())){
						mAccessoryList.remove(i);
						// Stepping back after remove(i) makes the next pass look at the element
						// that shifted into slot i, e.g. with matches at 0 and 1, removing 0 moves
						// the second to 0 and it is checked next.
						i--;
					}
				}
			}
		}
	}
	
	public static SmartDevBase getSmartDevBaseByUID(String UID)
	{
		if(UID != null)
		{
			// Same first-match scan as getGatewayByUID but without the cast, so any kind of device
			// is returned.
			SmartDevBase mDev = null;
			synchronized (mDeviceList) {
			for (Iterator<SmartDevBase> iter = mDeviceList.iterator(); iter.hasNext();)
			{
				SmartDevBase element = iter.next();
				
				if (element.mstrUid.equals(UID))
				{
					mDev = element;  //找到
					break;
				}
			}
			}
			return mDev;
		}
		else
		{
			return null;
		}	
	}
	
	//用ClassCode获取特定的list列表,根据mDeviceList属性的Class Code， 
		//如果存在，则返回该mDeviceList,如果不存在，则返回空的ArrayList。	
	public static List<SmartDevBase> getSDBlistByClassCode(ClassCode mCCode)
	{
		// A new list each call: removing from it leaves mDeviceList alone, though it holds the
		// same device objects.
		List<SmartDevBase> mCodeList =  Collections.synchronizedList(new ArrayList<SmartDevBase>());
		SmartDevBase mDev;
		
		synchronized (mDeviceList) {
		for (Iterator<SmartDevBase> iter = mDeviceList.iterator(); iter.hasNext();)
		{
			mDev = iter.next();
			// Enum constants are singletons, so == compares class codes exactly.
			if (mDev.musClassCode == mCCode)
				mCodeList.add(mDev);  //找到
		}
		}

		return mCodeList;
	}

	/**
	 * Called when a screen closes: every gateway that still reports to it, as listener or as
	 * sensor delegate, drops it.
	 */
	public static void releaseGatewayListeners(Object screen)
	{
		synchronized (mDeviceList) {
		for (SmartDevBase sdb : mDeviceList)
		{
			// Only gateways hold these references; other device kinds are skipped.
			if (!(sdb instanceof TUTK_Gateway))
				continue;
			TUTK_Gateway gw = (TUTK_Gateway) sdb;
			// Identity comparison: a gateway reporting to some other screen keeps that listener.
			if (gw.listener == screen)
				gw.listener = null;
			if (gw.delegate_Gateway_Sensor == screen)
				gw.delegate_Gateway_Sensor = null;
		}
		}
	}
	
	/**
	 * AIR_CONDITIONER, IPCAMERA_SENSOR and any type without a case map to UNKNOWN, and both
	 * LEAK_SENSOR and WATERLEAK_SENSOR map to TUTK_Water; Gateway_1_Dayang and Siren_1_Dayang map
	 * here, but classCodeToType has no case to bring them back.
	 */
	static ClassCode TypeToClassCode(AccessoryType mType)
	{
		switch(mType)
		{
			case LIGHT:
			{
				return ClassCode.TUTK_Light;
			}
			case PLUG:
			{
				return ClassCode.TUTK_Plug;
			}
			case PIR_SENSOR:
			{
				return ClassCode.TUTK_PIR;
			}
			case WATERLEAK_SENSOR:
			{
				return ClassCode.TUTK_Water;
			}
			case DOOR_SENSOR:
			{
				return ClassCode.TUTK_Door;
			}
			case GATEWAY:
			{
				return ClassCode.TUTKGateway;
			}
			case IPCAM:
			{
				return ClassCode.IP_Camera;
			}
			case SIREN_SENSOR:
			{
				return ClassCode.TUTK_Siren;
			}
			case SMOKE_SENSOR:
			{
				return ClassCode.TUTK_Smoke;
			}
			case AIR_CONDITIONER:
			{
				return ClassCode.UNKNOWN;
			}
			case GAS_SENSOR:
			{
				return ClassCode.TUTK_Gas;
			}
			case VIBRATE_SENSOR:
			{
				return ClassCode.TUTK_Vibrate;
			}
			case IPCAMERA_SENSOR:
			{
				return ClassCode.UNKNOWN;
			}
			case LEAK_SENSOR:
			{
				return ClassCode.TUTK_Water;
			}
			case Plug_1_Dayang:
			{
				return ClassCode.Plug_1_Dayang;
			}
			case Plug_2_Dayang:
			{
				return ClassCode.Plug_2_Dayang;
			}
			case Light_1_Dayang:
			{
				return ClassCode.Light_1_Dayang;
			}
			case Light_2_Dayang:
			{
				return ClassCode.Light_2_Dayang;
			}
			case PIR_1_Dayang:
			{
				return ClassCode.PIR_1_Dayang;
			}
			case Door_1_Dayang:
			{
				return ClassCode.Door_1_Dayang;
			}
			case Gateway_1_Dayang:
			{
				return ClassCode.Gateway_1_Dayang;
			}
			case Radiator_ZhongHan:
			{
				return ClassCode.Radiator_ZhongHan;
			}
			case Siren_1_Dayang:
			{
				return ClassCode.Siren_1_Dayang;
			}
			case Temperature_ZhongHan:
			{
				return ClassCode.Temperature_ZhongHan;
			}
			case SOS_SENSOR:
			{
				return ClassCode.SOS_ZhongHan;
			}
			default:
			{
				return ClassCode.UNKNOWN;
			}
		}
	}
	/**
	 * Returns null for any code without a case, including UNKNOWN, SmartOutlet, Gateway_1_Dayang
	 * and Siren_1_Dayang; Sampo_AIR_CONDITIONER gives AIR_CONDITIONER even though TypeToClassCode
	 * sends AIR_CONDITIONER to UNKNOWN.
	 */
	public static AccessoryType classCodeToType(ClassCode c){
		AccessoryType mType;
		switch (c) {
		case Temperature_ZhongHan:
			mType = AccessoryType.Temperature_ZhongHan;
			break;
		case TUTKGateway:
			mType = AccessoryType.GATEWAY;
			break;
		case SOS_ZhongHan:
			mType = AccessoryType.SOS_SENSOR;
			break;
		case Sampo_AIR_CONDITIONER:
			mType = AccessoryType.AIR_CONDITIONER;
			break;
		case TUTK_Plug:
			mType = AccessoryType.PLUG;
			break;
		case BOX:
			mType = AccessoryType.BOX;
			break;
		case TUTK_Light:
			mType = AccessoryType.LIGHT;
			break;
		case TUTK_PIR:
			mType = AccessoryType.PIR_SENSOR;
			break;
		case TUTK_Door:
			mType = AccessoryType.DOOR_SENSOR;
			break;
		case TUTK_Water:
			mType = AccessoryType.WATERLEAK_SENSOR;
			break;
		case TUTK_Smoke:
			mType = AccessoryType.SMOKE_SENSOR;
			break;
		case TUTK_Siren:
			mType = AccessoryType.SIREN_SENSOR;
			break;
		case TUTK_Gas:
			mType = AccessoryType.GAS_SENSOR;
			break;
		case TUTK_Vibrate:
			mType = AccessoryType.VIBRATE_SENSOR;
			break;
		case IP_Camera:
			mType = AccessoryType.IPCAM;
			break;
		case Plug_1_Dayang:
			mType = AccessoryType.Plug_1_Dayang;
			break;
		case Plug_2_Dayang:
			mType = AccessoryType.Plug_2_Dayang;
			break;
		case Light_1_Dayang:
			mType = AccessoryType.Light_1_Dayang;
			break;
		case Light_2_Dayang:
			mType = AccessoryType.Light_2_Dayang;
			break;
		case PIR_1_Dayang:
			mType = AccessoryType.PIR_1_Dayang;
			break;
		case Door_1_Dayang:
			mType = AccessoryType.Door_1_Dayang;
			break;
		case Radiator_ZhongHan:
			mType = AccessoryType.Radiator_ZhongHan;
			break;
		default:
			mType = null;
			break;
		}
		return mType;
	}
	//用AccessoryType获取特定的list列表,根据mDeviceList属性的Class Code， 
		//如果存在，则返回该mDeviceList,如果不存在，则返回空的ArrayList。	
	public static List<SmartDevBase> getSDBlistByAccType(AccessoryType mAccCode)
	{
		ClassCode mCCode;
		// A type that maps to UNKNOWN returns the devices whose class code is UNKNOWN rather than
		// an empty list.
		mCCode = TypeToClassCode(mAccCode);	
		return getSDBlistByClassCode(mCCode);
	}
	
	//删除accessory
		public static void deleAccItem(Accessory mDev)
		{
			if(mDev != null)
			{   
				if(mAccessoryList != null){
					// List.remove(Object) compares with equals and removes only the first equal
					// entry.
					mAccessoryList.remove(mDev);
				}
			}
		}
	
	//删除accessory
	public static void deleAccItem(String mstrUid,int AID)
	{
		// Only the first accessory matching both UID and AID is removed.
		Accessory mDev = getAccByUIDAID(mstrUid, AID);
		if(mDev != null)
		{   
			if(mAccessoryList != null){
				mAccessoryList.remove(mDev);
			}
		}   
	}
	
	//删除accessory
		public static void deleAccItemByUID(String mstrUid)
		{
			Accessory mDev = getAccByUID(mstrUid);
			// getAccByUID returns the last match and rescans the whole list, so this loop removes
			// matches one at a time until none remain.
			while(mDev != null)
			{   
				if(mAccessoryList != null){
					mAccessoryList.remove(mDev);
				}
				mDev = getAccByUID(mstrUid);
			}   
		}
	
	
	//更新一row
	public static void setAccByUIDAID(String UID,int AID,Accessory mDev)
	{
		if(UID != null)
		{
			for (int i = 0; i<mAccessoryList.size();i++)
			{

				// Every entry matching UID and AID is replaced, not just the first; with no match
				// nothing is added.
				if (mAccessoryList.get(i).getUID().equals(UID) && mAccessoryList.get(i).getAID() == AID)
				{
					mAccessoryList.set(i, mDev);  //找到,修改值
				}
			}
			
		}
	}
	
	//用UID和AID获取特定Accessory，判断符合UID和AID属性的Accessory存不存在mDeviceList中， 
	//如果存在，则返回该Accessory,如果不存在，则返回该null。
	public static Accessory getAccByUIDAID(String UID, int AID)
	{
		if(UID != null && mAccessoryList != null)
		{
			Accessory mDev = null;
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory element = iter.next();
				
				if (element.getUID().equals(UID) && element.getAID() == AID)
				{
					mDev = element;  //找到
					break;
				}
			}
			return mDev;
		}
		else
		{
			return null;
		}	
	}
	//用UID获取特定Accessory，判断符合UID  的Accessory存不存在mDeviceList中， 
	//如果存在，则返回该Accessory,如果不存在，则返回该null。
	public static Accessory getAccByUID(String UID)
	{
		if(UID != null && mAccessoryList != null)
		{
			Accessory mDev = null;
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory element = iter.next();
				
				if (element.getUID().equals(UID))
				{
					mDev = element;  //找到, 返回最后一个匹配项
				}
			}
			return mDev;
		}
		else
		{
			return null;
		}	
	}
	/** Return a list of devices in the device list. */
	public static List<Accessory> getAcclist(String UID)
	{
		List<Accessory> mDevList = Collections.synchronizedList(new ArrayList<Accessory>());
		if(null!=mAccessoryList){
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory mDev = iter.next();
				if(mDev.getUID().equals(UID))
					mDevList.add(mDev);
			}
		}
        return mDevList;
    }

	/** Return a list of devices in the device list. */
	public static List<Accessory> getAcclist(AccessoryType mType)
	{
		List<Accessory> mDevList = Collections.synchronizedList(new ArrayList<Accessory>());
		if(null!=mAccessoryList){
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory mDev = iter.next();
				if(mDev.getType().equals(mType))
					mDevList.add(mDev);
			}			
		}   
        return mDevList;
    }
	
	/** Return a list of devices in the device list. */
	public static List<Accessory> getAcclist(List<AccessoryType> mTypeList)
	{
		List<Accessory> mDevList = Collections.synchronizedList(new ArrayList<Accessory>());
		if(null!=mAccessoryList){
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory mDev = iter.next();
				// An accessory is added once per equal entry in mTypeList, so a type listed twice
				// yields each of its accessories twice.
				for(int i=0; i<mTypeList.size();i++){
					if(mDev.getType().equals(mTypeList.get(i)))
						mDevList.add(mDev);
				}
			}
		}
        return mDevList;
    }
	
    /** 拿到Gateway连接的其它Sensor信息 */
	public static int get17CMDInfo(IRegisterGatewaySensorListener dle_gatewaySensor, String mstrUid, List<Integer> mTypeList, int retVal)
	{
		for( int pcddx=0; pcddx<mDeviceList.size(); pcddx++)
		{
			// With a null or empty mTypeList no request is sent: the accessories under mstrUid are
			// removed and retVal comes back unchanged.
			if(mTypeList == null)	
			{
				AllDeviceList.deleAccItemByUID(mstrUid);
			}				
			else
			{
				if(mTypeList.size() == 0)
				{
					AllDeviceList.deleAccItemByUID(mstrUid);
					
				}
				else
				{
					for (int i = 0; i < mTypeList.size(); i++)
					{
						// The size check allows for the list shrinking between passes, since this
						// loop indexes mDeviceList directly; the UID match here ignores case,
						// unlike the other lookups.
						if (mDeviceList.size()>pcddx && mstrUid.equalsIgnoreCase(mDeviceList.get(pcddx).mstrUid))
						{
							TUTK_Gateway mDev;
							mDev = (TUTK_Gateway) mDeviceList.get(pcddx);
							mDev.delegate_Gateway_Sensor = dle_gatewaySensor;
							
							//remove all belong to 
							mDev.pAccessory.clear();
							
							// retVal counts requests sent, e.g. starting at 0 with one matching
							// gateway and types [1, 2] it returns 2; the gateway's pAccessory list
							// is cleared before every type request, not once.
							retVal++;
							// AccessoryType.map turns the numeric type code into a type before the
							// command 24 request goes out.
							mDev.cmd24GetAllAccessory(AccessoryType.map((int)mTypeList.get(i))); //TYPE_24_GET_ACCESSORY_ITEMS
							
							try {
								// Blocks the calling thread, so n types for one gateway take at
								// least n × 150 ms; an interrupt is printed and the loop goes on.
								Thread.sleep(150);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
							
					}
				}
			}
		}
		
		return retVal;
	}
	
	//是否已经存在于mDeviceList中
	public static boolean haveAccessory(String mstrUid,int AID)
	{
		if(mstrUid != null)
		{
			boolean haveOne = false;
			// The scan continues after a match, and the result equals getAccByUIDAID returning
			// non-null.
			for (Iterator<Accessory> iter = mAccessoryList.iterator(); iter.hasNext();)
			{
				Accessory element = iter.next();
				
				if (element.getUID().equals(mstrUid) && element.getAID() == AID)
				{
					haveOne = true;  //找到
				}
			}
			return haveOne;
		}
		else
		{
			return false;
		}	
	}
	//是否已经存在于mDeviceList中
	public static boolean haveSmartDevBase(String mstrUid)
	{
		if(mstrUid != null)
		{
			boolean haveOne = false;
			synchronized (mDeviceList) {
			for (Iterator<SmartDevBase> iter = mDeviceList.iterator(); iter.hasNext();)
			{
				SmartDevBase element = iter.next();
				
				// Exact, case-sensitive UID match.
				if (element.mstrUid.equals(mstrUid) )
				{
					haveOne = true;  //找到
				}
			}
			}
			return haveOne;
		}
		else
		{
			return false;
		}	
	}
}
