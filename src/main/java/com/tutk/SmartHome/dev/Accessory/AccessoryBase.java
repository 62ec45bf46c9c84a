/*
 * Models one accessory behind a home-automation gateway identified by uid. It holds the
 * accessory's identity (uid, aid, type), display data, firmware state and a list of
 * Function_Status entries, each pairing a function code with a value. The edit methods rebuild
 * that list as a single entry, set functionAmount to its size and pass this object to the
 * controller's command-28 call. getByteLength and getByteArray lay out the same list as bytes,
 * using aid, type and functionAmount. Equality and hashing depend only on uid, aid and type.
 * Device-specific operations throw NoSuchMethodException by default, and setIotcHACtrl must run
 * before any method that sends a command.
 */
package com.tutk.SmartHome.dev.Accessory;

import android.util.Log;

import com.tutk.SmartHome.IOTCHomeAutomationCtrl;
import com.tutk.SmartHome.dev.Accessory.FunctionCode.FUNCTION_CODE;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract, so only concrete device classes are created; the fields that subclasses read or fill
 * are protected: uid, aid, type, functionAmount, status, functionStatus and the controller.
 */
public abstract class AccessoryBase implements Accessory {
	public static final int FW_UPGRADE_STATUS_START = 1;
	
	/**
	 * Controller that every send method calls with this uid; only setIotcHACtrl assigns it, and
	 * while it is null each send method fails with a NullPointerException.
	 */
	protected IOTCHomeAutomationCtrl iotcHACtrl;
	
	protected String uid;
	protected int aid;
	protected AccessoryType type;
	/**
	 * Number of functionStatus entries that getByteLength and getByteArray walk. Nothing keeps it
	 * in step with the list automatically, so it must not exceed functionStatus.size() or those
	 * loops throw IndexOutOfBoundsException.
	 */
	protected int functionAmount;
	private long databasePrimaryKey;
	private String name;
 	private String avatorPath;
	private String deviceType;
	/**
	 * Returned by getStatus; nothing in this class assigns it, so it stays 0 unless a subclass
	 * sets it.
	 */
	protected int status;
	/**
	 * Starts as the empty string, so getFWVersion returns a non-null value before either setter
	 * runs.
	 */
	private String mFWVersion = "";
	/**
	 * Read by getFWUpgradeStatus and written only through the protected setter, so code outside
	 * the package and its subclasses cannot change it.
	 */
	private int statusFWUpgrade;
	
	/**
	 * UTF-16LE encodes each char as two bytes, low byte first, with no byte-order mark. Names,
	 * firmware versions and the edit payloads all use it, which is why their byte counts are twice
	 * their char counts.
	 */
	protected static final String CHARSET = "UTF-16LE";

	private int arm_mode = -1;
	private int last_mode = -1;
	private HashMap<Integer, Function_Status> functionStatusMapping = new HashMap<Integer, Function_Status>();
	/**
	 * getFunctionStatus returns this same list rather than a copy, so its callers and the edit
	 * methods below share and change it; each edit method clears it first, dropping any entries it
	 * held.
	 */
	protected ArrayList<Function_Status> functionStatus = new ArrayList<Function_Status>();
	private ArrayList<Function_Message>  functionMessage = new ArrayList<Function_Message>();

	@Override
	public boolean equals(Object o) {
		// instanceof is false for null, so a null argument returns false; the name, database key,
		// status and firmware fields play no part in equality.
		if( o instanceof AccessoryBase) {
			AccessoryBase ab = (AccessoryBase) o;
			// The type is compared by reference with ==, not with equals, while uid is compared
			// with String.equals.
			if( this.uid.equals(ab.getUID()) &&
					this.aid == ab.getAID() &&
					this.getType() == ab.getType()) {
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Built from the same uid, aid and type that equals compares.
		int result = (this.uid != null) ? this.uid.hashCode() : 0;
		// For example, a uid hashing to 10 with aid 3 and a null type gives (31*10+3)*31 + 0 =
		// 9703.
		result = 31 * result + this.aid;
		AccessoryType t = this.getType();
		result = 31 * result + ((t != null) ? t.hashCode() : 0);
		return result;
	}
	
	@Override
	public boolean equals(Accessory o) {
		// Casting to Object routes this overload to equals(Object), so both overloads give the
		// same answer for the same argument.
		return this.equals((Object) o);
	}
	
	@Override
	public long getDatabasePrimaryKey() {
		return this.databasePrimaryKey;
	}

	@Override
	public void setDatabasePrimaryKey(long value) {
		this.databasePrimaryKey = value;	
	}

	public void setUID(String uid) {
		this.uid = uid;
	}
	
	@Override
	public String getUID() {
		return this.uid;
	}
	
	@Override
	public void setAvatorPath(String avatorPath) {
		this.avatorPath = avatorPath;
	}
	
	@Override
	public String getAvatorPath() {
		return this.avatorPath;
	}
	
	@Override
	public String getDeviceType() {
		return this.deviceType;
	}
	@Override
	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
	@Override
	public int getStatus() {
		return status;
	}
	
	public void setAID(int aid) {
		this.aid = aid;
	}
	
	@Override
	public int getAID() {
		return this.aid;
	}
	
	public void setType(AccessoryType type) {
		this.type = type;
	}
	
	@Override
	public AccessoryType getType() {
		return this.type;
	}
	
	@Override
	public void setFunctionAmount(int amount) {
		this.functionAmount = amount;
	}
	
	@Override
	public int getFunctionAmount() {
		return this.functionAmount;
	}
	
	@Override
	public ArrayList<Function_Status> getFunctionStatus() {
		return this.functionStatus;
	}
	
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	protected void setName(byte[] name_b) {
		// Decodes UTF-16LE, so the bytes 0x41 0x00 0x42 0x00 become "AB". Java's String
		// constructor replaces malformed input, such as a trailing odd byte, with a replacement
		// character instead of throwing.
		this.name = new String(name_b, Charset.forName(CHARSET));
	}
	
	@Override
	public void setFWVersion(String fw_version) {
		this.mFWVersion = fw_version;
	}
	
	protected void setFWVersion(byte[] fw_version_b) {
		// Uses the same decoding as setName(byte[]), applied to the firmware version.
		this.mFWVersion = new String(fw_version_b, Charset.forName(CHARSET));
	}
	
	@Override
	public String getFWVersion() {
		return this.mFWVersion;
	}
	
	@Override
	public int getFWUpgradeStatus() {
		return this.statusFWUpgrade;
	}
	
	protected void setFWUpgradeStatus(int status) {
		this.statusFWUpgrade = status;
	}
	
	/**
	 * Computes the size of the buffer getByteArray fills: a 6-byte header plus, for each function,
	 * one code byte, one amount byte and 2 * nFunctionCodeAmount value bytes. For one entry with
	 * amount 4 the result is 6 + (2 + 8) = 16.
	 */
	int getByteLength() {

		int length_fcs = 0;
		for(int i=0; i<this.functionAmount; i++) {
			// Sizes the value at two bytes per unit of nFunctionCodeAmount, which matches the
			// UTF-16LE payloads of setAccessoryName and setAccessoryUpgrade, where the amount is
			// the string's char count.
			length_fcs += (2 + (functionStatus.get(i).nFunctionCodeAmount *2));
		}
		
		int length = 6 + length_fcs;
		
		return length;
	}

	byte[] getByteArray() {
		
		// Allocates a fresh zeroed array on each call, so any byte the code skips stays 0.
		byte[] acc = new byte[getByteLength()];

		int index = 0;
		// The (byte) casts keep only the low 8 bits, so an aid of 300 is written as 44, and values
		// above 127 read back in Java as negative bytes.
		acc[index++] = (byte) this.aid;
		acc[index++] = (byte) this.type.getTypeID();

		// Leaves bytes 2, 3 and 4 at zero; the function count goes in byte 5 and the entries start
		// at byte 6.
		index += 3;
		acc[index++] = (byte) this.functionAmount;

		// Each entry is written at index + i. index grows by the value length plus one per entry
		// and i supplies the other one, so each entry takes 2 + value length bytes. With two
		// entries whose first value is 8 bytes, entry one fills bytes 6 to 15, index becomes 6 + 8
		// + 1 = 15, and entry two starts at 15 + 1 = 16.
		for (int i = 0; i < this.functionAmount; i++) {
			acc[index + i] = (byte) functionStatus.get(i).nFunctionCode;
			acc[1 + index + i] = (byte) functionStatus.get(i).nFunctionCodeAmount;

			// Copies the whole _V_FCI array after the code and amount bytes; the array's length,
			// not nFunctionCodeAmount, decides how far the next entry moves.
			System.arraycopy(functionStatus.get(i)._V_FCI, 0, acc, index + i + 2,
					functionStatus.get(i)._V_FCI.length);

			index += functionStatus.get(i)._V_FCI.length;
			index++;
		}

		return acc;
	}
	
	/**
	 * Builds one query covering each given function code for this accessory. Every
	 * _CMD_27_N_DataInfo carries this aid and type id with one code, in the array's order, and the
	 * controller's return value is passed back unchanged. An empty array produces an empty request
	 * array.
	 */
	protected int sendCMD27QueryFunction(int[] function_codes) {
	
		_CMD_27_N_DataInfo[] data = new _CMD_27_N_DataInfo[function_codes.length];
	
		for(int i=0; i<function_codes.length; i++) {
			data[i] = new _CMD_27_N_DataInfo(aid, type.getTypeID(), function_codes[i]);
		}
		
		return this.iotcHACtrl.hacmd_27QueryFunction(this.uid, data);
	}

	@Override
	public void setIotcHACtrl(IOTCHomeAutomationCtrl iotcHACtrl) {
		this.iotcHACtrl = iotcHACtrl;
	}

	@Override
	public IOTCHomeAutomationCtrl getIotcHACtrl() {
		return this.iotcHACtrl;
	}

	@Override
	public int setAccessoryName(String s) {
		// For "Lamp" this gives 8 bytes, while the amount passed below is s.length(), which is 4,
		// so the entry serializes as 2 + 8 = 10 bytes. A character outside the Basic Multilingual
		// Plane counts as two chars.
		byte[] device_name = s.getBytes(Charset.forName(CHARSET));
		ArrayList<Accessory> accessorys_name = new ArrayList<Accessory>();

		Function_Status function_status_name = new Function_Status(FUNCTION_CODE.TUTK_CMD_EDIT_Name,s.length(), device_name);
		
		// Clearing before adding leaves the name as the only entry, and setting functionAmount
		// from size(), here 1, keeps the serializer's loop within the list. Any statuses the list
		// held before are gone after this call.
		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status_name);
		this.setFunctionAmount(this.getFunctionStatus().size());
		// The controller call takes a list of accessories, so this one is wrapped in a
		// single-element list.
		accessorys_name.add(this); 
		
		return this.iotcHACtrl.hacmd_28EditQueryFunction(this.uid, accessorys_name);
	}
	
	@Override
	public int setAccessoryUpgrade(String s) {
		// Encodes the given string as the firmware-version entry, with the same two-bytes-per-char
		// value and an amount of s.length(), as in setAccessoryName.
		byte[] isupgrade = s.getBytes(Charset.forName(CHARSET));
		ArrayList<Accessory> accessory = new ArrayList<Accessory>();

		Function_Status function_status_name = new Function_Status(FUNCTION_CODE.TUTK_CMD_EDIT_FW_VERSION, 
				s.length(), isupgrade);

		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status_name);
		this.setFunctionAmount(this.getFunctionStatus().size());
		accessory.add(this); 
		
		// Logs the uid and char count, then the full string, at info level under the tag "JSON".
		Log.i("JSON", "setAccessoryUpgrade..........." + uid + " " + s.length());
		Log.i("JSON", s);
		
		return this.iotcHACtrl.hacmd_28EditQueryFunction(this.uid, accessory);
	}
	
	public int setAccessoryGetFwModel() {
		// Forms the single entry for the firmware-model code from a one-byte value 0x01 with
		// amount 1.
		byte[] isupgrade = {0x01};
		ArrayList<Accessory> accessory = new ArrayList<Accessory>();

		Function_Status function_status_name = new Function_Status(FUNCTION_CODE.TUTK_CMD_GET_FW_MODEL, 
				1, isupgrade);

		// Uses the same clear, add and recount order as setAccessoryName, so after the call
		// functionStatus holds only this request entry and functionAmount is 1.
		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status_name);
		this.setFunctionAmount(this.getFunctionStatus().size());
		accessory.add(this); 
		
		
		return this.iotcHACtrl.hacmd_28EditQueryFunction(this.uid, accessory);
	}
	
	@Override
	public int startFWUpgrade() {
		// Sends the same single-entry request as setAccessoryGetFwModel, but under the
		// firmware-upgrade code. It does not change statusFWUpgrade, which only setFWUpgradeStatus
		// writes.
		byte[] isupgrade = {0x01};
		ArrayList<Accessory> accessory = new ArrayList<Accessory>();

		Function_Status function_status_name = new Function_Status(FUNCTION_CODE.TUTK_CMD_EDIT_FW_UPGRADE, 
				1, isupgrade);

		this.getFunctionStatus().clear();
		this.getFunctionStatus().add(function_status_name);
		this.setFunctionAmount(this.getFunctionStatus().size());
		accessory.add(this); 
		
		return this.iotcHACtrl.hacmd_28EditQueryFunction(this.uid, accessory);
	}

	/*
	 * SmartPlug
	 */
	@Override
	public void sendChangeSmartPlugOpenStatus(int status) throws NoSuchMethodException {
		// Each default below throws the checked NoSuchMethodException instead of doing nothing, so
		// calling a feature on a device class that lacks it fails loudly. Callers must catch or
		// declare the exception, and a subclass overrides only the methods its hardware supports.
		throw new NoSuchMethodException("No sendChangeSmartPlugOpenStatus(int) implementation");
	}

	@Override
	public void setSmartPlugOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setSmartPlugOpenStatus(int) implementation");
	}

	@Override
	public int getSmartPlugOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSmartPlugOpenStatus() implementation");
	}

	/*
	 * Lighting
	 */
	
	@Override
	public void setLight(int isOnOff, int timer, int _type, int data_length) throws NoSuchMethodException {
		// The lighting defaults throw here until a lighting subclass overrides them; they cover
		// on/off, color, hue, saturation, brightness and color temperature.
		throw new NoSuchMethodException("No setLight(int, int, int, int) implementation");
	}
	
	@Override
	public void sendChangeColorTemperature(int progress) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeColorTemperature(int) implementation");
	}

	@Override
	public void setColorTemperature(int kelvin) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setColorTemperature(int) implementation");
	}

	@Override
	public int getColorTemperature() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getColorTemperature() implementation");
	}
	
	@Override
	public void setColor(int rgb) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setColor(int) implementation");
	}

	@Override
	public int getColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getColor() implementation");
	}
	
	@Override
	public int getHue() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHue() implementation");
	}
	
	@Override
	public int getHueAngle() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHueValue() implementation");
	}
	
	@Override
	public int sendEditColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}
	
	@Override
	public int sendEditColorHue(int rgb) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendEditColor() implementation");
	}
	
	@Override
	public void sendChangeBrightness(int progress) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeBrightness(int) implementation");
	}

	@Override
	public void setBrightness(int percent) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setBrightness(int) implementation");
	}

	@Override
	public int getBrightness() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getBrightness() implementation");
	}
	
	@Override
	public int getSaturation() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSaturation() implementation");
	}

	@Override
	public void sendChangeColorSaturation(int progress) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeColorSaturation(int) implementation");
	}
	
	@Override
	public void sendChangeLightingOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeLightingOpenStatus(int) implementation");
	}

	@Override
	public void setLightingOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLightingOpenStatus(int) implementation");
	}

	@Override
	public int getLightingOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLightingOpenStatus() implementation");
	}

	@Override
	public int sendCMD27QueryFunction() throws NoSuchMethodException {
		// Only this no-argument form throws. The protected sendCMD27QueryFunction(int[]) above
		// already builds and sends the query, and overriding this overload does not change it.
		throw new NoSuchMethodException("No sendCMD27QueryFunction() implementation");
	}

	@Override
	public String getWatt() throws NoSuchMethodException {
		// Power readings are returned as Strings here, while setWatt, setAmpere and setVolt below
		// take an int value plus a timer.
		throw new NoSuchMethodException("No getWatt() implementation");
	}

	@Override
	public String getAmpere() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAmpere() implementation");
	}

	@Override
	public String getVolt() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getVolt() implementation");
	}

	@Override
	public void setSampoAirConditionerOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setSampoAirConditionerOpenStatus(int) implementation");
	}
	
	@Override
	public void setTriggeredTypeOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTriggeredTypeOpenStatus(int) implementation");
	}

	@Override
	public int getTriggeredTypeOpenStatus() throws NoSuchMethodException {		
		throw new NoSuchMethodException("No getTriggeredTypeOpenStatus() implementation");
	}

	@Override
	public int getTrigger() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTrigger() implementation");
	}
	
	@Override
	public int getPower() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getPower() implementation");
	}
	
	@Override
	public void setWatt(int watt, int timer) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setWatt() implementation");
	}
	
	@Override
	public void setAmpere(int ampere, int timer) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setAmpere() implementation");
	}

	@Override
	public void setVolt(int volt, int timer) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setVolt() implementation");
	}
	
	@Override
	public void sendDayangLightingAutoColor(int color) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangLightingAutoColor() implementation");
	}
	
	@Override
	public void setDayangLightingAutoColor(int color) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangLightingAutoColor() implementation");
	}
	
	@Override
	public int getDayangLightingAutoColor() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangLightingAutoColor() implementation");
	}

	@Override
	public void setArm(int isArm) throws NoSuchMethodException {
		// The security defaults throw here; they cover arming, last mode, alarm, SOS and panic
		// state.
		throw new NoSuchMethodException("No setArm() implementation");
	}
	
	@Override
	public int getArm() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getArm() implementation");
	}
	

	@Override
	public void setLast_mode(int last_mode) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLast_mode() implementation");
	}
	@Override
	public int getLast_mode() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLast_mode() implementation");
	}
	
	@Override
	public void setAlarming_Status(int alarming_status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setAlarming_Status() implementation");
	}
	@Override
	public int getAlarming_Status() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getAlarming_Status() implementation");
	}
	
	@Override
	public void setSos(int sos) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setSos() implementation");
	}
	@Override
	public int getSos() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getSos() implementation");
	}
	
	@Override
	public int getPanicAlarm() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getPanicAlarm() implementation");
	}
	@Override
	public void setPanicAlarm(int alarm_status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setPanicAlarm() implementation");
	}
	
	@Override
	public void setPower(int power) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setPower() implementation");
	}
	
	@Override
	public void setPresentTemprature(int tempC, int tempF) throws NoSuchMethodException {
		// The temperature setters take a Celsius and a Fahrenheit value together, while the
		// matching getters return a single String.
		throw new NoSuchMethodException("No setPresentTemprature() implementation");
	}
	
	@Override
	public String getPresentTemprature() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getPresentTemprature() implementation");
	}
	
	@Override
	public void setLow(int low_c, int low_f) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setLow() implementation");
	}
	
	@Override
	public String getLow() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getLow() implementation");
	}
	
	@Override
	public void setHeat(int heat_c, int heat_f) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setHeat() implementation");
	}
	
	@Override
	public String getHeat() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getHeat() implementation");
	}
	
	@Override
	public void setOffset(int offset_c, int offset_f, int isPlus) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setOffset() implementation");
	}
	
	@Override
	public String getOffset() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getOffset() implementation");
	}
	
	@Override
	public void setKeySwitch(int keySwitch) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setKeySwitch() implementation");
	}
	
	@Override
	public int getKeySwitch() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getKeySwitch() implementation");
	}

	@Override
	public void setTemprature(int temprature_c, int temprature_f)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTemprature() implementation");
	}

	@Override
	public String getTemprature() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTemprature() implementation");
	}
	
	@Override
	public void setWindowThreshold(int value) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setWindowThreshold() implementation");
	}
	
	@Override
	public int getWindowThreshold() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getWindowThreshold() implementation");
	}
	
	@Override
	public void setWindowTimer(int value) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setWindowTimer() implementation");
	}
	
	@Override
	public int getWindowTimer() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getWindowTimer() implementation");
	}
	
	@Override
	public void setWeekSchedule(List<int[]> nSchedule) throws NoSuchMethodException {
		// Schedules are passed as lists of int arrays; this class fixes no layout for the arrays.
		throw new NoSuchMethodException("No setWeekSchedule() implementation");
	}
	
	@Override
	public List<int[]> getWeekSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getWeekSchedule() implementation");
	}
	
	@Override
	public void setDateSchedule(List<int[]> nSchedule)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDateSchedule() implementation");
	}
	
	@Override
	public List<int[]> getDateSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDateSchedule() implementation");
	}
	
	@Override
	public void sendChangeRadiatorOpenStatus(int status) throws NoSuchMethodException {
		// The radiator defaults throw here; they cover open and connect status, temperature
		// limits, offset, key switch, window threshold and timer, and schedule sending.
		throw new NoSuchMethodException("No sendChangeRadiatorOpenStatus() implementation");
	}
	
	@Override
	public void setRadiatorOpenStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setRadiatorOpenStatus() implementation");
	}
	
	@Override
	public void sendChangeRadiatorConnectStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeRadiatorConnectStatus() implementation");
	}
	
	@Override
	public void setRadiatorConnectStatus(int status) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setRadiatorConnectStatus() implementation");
	}

	@Override
	public int getRadiatorOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getRadiatorOpenStatus() implementation");
	}

	@Override
	public int getRadiatorConnectStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getRadiatorConnectStatus() implementation");
	}
	
	@Override
	public void sendLowRadiatorTemperature(int tempC, int tempF) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendLowRadiatorTemperature() implementation");
	}
	
	@Override
	public void sendExceptRadiatorTemperature(int tempC, int tempF) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendExceptRadiatorTemperature() implementation");
	}
	
	@Override
	public void sendOffsetRadiatorTemperature(int tempC, int tempF, int addminus)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendOffsetRadiatorTemperature() implementation");
	}
	
	@Override
	public void sendKeySwitchRadiator(int key) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendKeySwitchRadiator() implementation");
	}
	
	@Override
	public void sendTempratureSetRadiator(int tempC, int tempF)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendTempratureSetRadiator() implementation");
	}
	
	@Override
	public void sendWindowThreshold(int value) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendWindowThreshold() implementation");
	}
	
	@Override
	public void sendWindowTimer(int value) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendWindowTimer() implementation");
	}
	
	@Override
	public void sendWeekSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendWeekSchedule() implementation");
	}
	
	@Override
	public void sendDateSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDateSchedule() implementation");
	}

	@Override
	public void sendChangeTemperatureOpenStatus(int status)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeTemperatureOpenStatus() implementation");
	}
	
	@Override
	public void setTemperatureOpenStatus(int status)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTemperatureOpenStatus() implementation");
	}
	
	@Override
	public int getTemperatureOpenStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTemperatureOpenStatus() implementation");
	}

	@Override
	public void sendChangeTemperatureConnectStatus(int status)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeTemperatureConnectStatus() implementation");
	}
	
	@Override
	public void setTemperatureConnectStatus(int status)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTemperatureConnectStatus() implementation");
	}
	
	@Override
	public int getTemperatureConnectStatus() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTemperatureConnectStatus() implementation");
	}
	
	@Override
	public int sendGatewayTimeZone(String timeZoneTW, String timeZoneName) throws NoSuchMethodException{
			// The time-zone defaults all throw here: sendGatewayTimeZone takes two strings,
			// setTimeZone takes an int and raw bytes, and getTimeZone returns a String.
			throw new NoSuchMethodException("No setGatewayTimeZone() implementation");
	}
	
	@Override
	public void setTimeZone(int tempC, byte[] timeZoneName)
			throws NoSuchMethodException {
		throw new NoSuchMethodException("No setTimeZone() implementation");
	}
	
	@Override
	public String getTimeZone() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getTimeZone() implementation");
	}
	
	@Override
	public int sendDayangSchedule() throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendDayangSchedule() implementation");
	}
	
	@Override
	public List<int[]> getDayangScheduleData() throws NoSuchMethodException {
		throw new NoSuchMethodException("No getDayangScheduleData() implementation");
	}
	
	@Override
	public void setDayangScheduleData(List<int[]> list) throws NoSuchMethodException {
		throw new NoSuchMethodException("No setDayangScheduleData() implementation");
	}
	
	@Override
	public void setTrigger(int trigger) throws NoSuchMethodException {
		// setTrigger and sendChangeSirenOpenTrigger are the last defaults; like the rest, they
		// throw until a subclass overrides them.
		throw new NoSuchMethodException("No setTrigger() implementation");
	}
	
	@Override
	public void sendChangeSirenOpenTrigger(int isTriggered) throws NoSuchMethodException {
		throw new NoSuchMethodException("No sendChangeSirenOpenTrigger() implementation");		
	}
}
