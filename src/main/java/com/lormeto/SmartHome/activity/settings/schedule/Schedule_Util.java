/*
 * Static helpers for schedule screens: formatting an hour and minute as 12- or 24-hour text,
 * mapping a picker minute index to real minutes per accessory type, and looking up a localized
 * month name.
 */
package com.lormeto.SmartHome.activity.settings.schedule;

import android.content.Context;

import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.lormeto.SmartHome.R;

public class Schedule_Util {

	/**
	 * Hours above 12 become PM after subtracting 12, 0 shows as 12 AM and 12 as PM: (13,5) gives
	 * "1:05PM", (0,0) gives "12:00AM", (12,30) gives "12:30PM". Minutes are zero-padded, hours are
	 * not.
	 */
	public static String getTimeTo12hour(int hour, int minute) {
		String timetext = null;

		if (hour > 12) {
			timetext = (hour - 12) + ":";
			if (minute < 10) {
				timetext += "0";
			}
			timetext += minute + "PM";
		} else {
			if (hour == 0) {
				timetext = "12:";
			} else {
				timetext = hour + ":";
			}
			if (minute < 10) {
				timetext += "0"; 
			}
			if (hour != 12) {
				timetext += minute + "AM"; 
			} else { 
				timetext += minute + "PM"; 
			}
		}

		return timetext;
	}

	/**
	 * Only the minute is zero-padded: (7,5) gives "7:05" and (14,30) gives "14:30".
	 */
	public static String getTimeTo24hour(int hour, int minute) {
		String timetext = null;

		timetext = hour + ":";

		if (minute < 10) {
			timetext += "0"; 
		}
		timetext += minute;

		return timetext;
	}

	/**
	 * Plugs use the minute as given. Other types treat 0 to 5 as ten-minute steps, so 3 becomes
	 * 30, and pass other values through unchanged, so 45 stays 45.
	 */
	public static int convertminute(int minute, AccessoryType accessorytype) {
		if (accessorytype == AccessoryType.PLUG) { 
			return minute;
		} else {
			int realminute;
			switch (minute) {
			case 0:
				realminute = 0;
				break;
			case 1:
				realminute = 10;
				break;
			case 2:
				realminute = 20;
				break;
			case 3:
				realminute = 30;
				break;
			case 4:
				realminute = 40;
				break;
			case 5:
				realminute = 50;
				break;

			default:
				realminute = minute;
				break;
			}
			return realminute;
		}

	}
	
	/**
	 * Returns the localized month name; unknown months give January.
	 */
	public static String getEnglishDate(Context context, int month){
		String str = context.getResources().getString(R.string.txtJan); 
		
		// Month is 1-based; 0, negatives and values over 12 keep the fallback set above.
		switch (month) {
		case 1: 
			str = context.getResources().getString(R.string.txtJan); 
			break;
		case 2:
			str = context.getResources().getString(R.string.txtFeb);  
			break;
		case 3: 
			str = context.getResources().getString(R.string.txtMar);  
			break;
		case 4: 
			str = context.getResources().getString(R.string.txtApr);  
			break;
		case 5:
			str = context.getResources().getString(R.string.txtMay);  
			break; 
		case 6: 
			str = context.getResources().getString(R.string.txtJun);  
			break;
		case 7: 
			str = context.getResources().getString(R.string.txtJul);  
			break;
		case 8: 
			str = context.getResources().getString(R.string.txtAug);  
			break;
		case 9: 
			str = context.getResources().getString(R.string.txtSep);  
			break;
		case 10: 
			str = context.getResources().getString(R.string.txtOct);  
			break;
		case 11:
			str = context.getResources().getString(R.string.txtNov);  
			break;
		case 12: 
			str = context.getResources().getString(R.string.txtDec);  
		break;
		}
		return str;
	}
}
