/*
 * Keeps smart home records in one SQLite database: devices keyed by a uid string, accessories
 * keyed by uid, aid and type or by accessory_id, named groups of accessories, a list of removed
 * uids and event search history. An inner SQLiteOpenHelper creates the tables for a new file and
 * rebuilds older files step by step. Each method that touches a table takes its connection from
 * that one helper, runs its statements and, for writes, closes it afterwards. Groups and
 * accessories meet only through AccessoryGroup link rows, so removals delete links first and then
 * groups left with none. Static helpers at the end convert bitmaps, build a stored device
 * identifier and report locale, OS, app version and model strings.
 */
package com.lormeto.SmartHome.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tutk.SmartHome.dev.Accessory.Accessory;
import com.tutk.SmartHome.dev.Accessory.AccessoryFactory;
import com.tutk.SmartHome.dev.Accessory.AccessoryType;
import com.tutk.SmartHome.dev.ClassCode;
import com.lormeto.SmartHome.activity.devicelist.group.GroupDB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseManager{
  
  
  /**
   * Opens the database file and keeps its schema at DB_VERSION: onCreate builds every table for a
   * new file, and onUpgrade adapts an older file by copying rows into rebuilt tables. The outer
   * class reaches the tables only through getReadableDatabase and getWritableDatabase of one
   * instance of this helper, plus delOnly for deleteTable.
   */
  private class DatabaseHelper extends SQLiteOpenHelper {
    
    private static final String DB_FILE     = "Larkspur.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version for existing
     * files; a file already at a higher version goes to onDowngrade, whose default throws.
     */
    private static final int    DB_VERSION  = 9;
    
    /**
     * _id is the row key used by the ByDBID updates; mstrUid has no UNIQUE constraint, so the same
     * uid can appear in several rows. snapshot holds image bytes as a BLOB, and the tabs inside
     * the text are plain whitespace to SQLite.
     */
    private static final String SQLCMD_CREATE_TABLE_SMARTHOME_DEVICE =
      "CREATE TABLE SmartDevBase"
      + "(_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
      + ", mstrUid\t\t\t\t\tVARCHAR(20) NULL\t"
      + ", musClassCode\t\t\t\tINTEGER\t\t\t\t"
      + ", mstrProdName\t\t\t\tVARCHAR(128) NULL\t"
      + ", mstrName\t\t\t\t\tVARCHAR(128) NULL\t"
      + ", mstrPwd\t\t\t\t\tVARCHAR(30) NULL\t"
      + ", mnSmartLoc\t\t\t\tINTEGER\t\t\t\t"
      + ", event_notification       INTEGER             "
      + ", ask_format_sdcard        INTEGER             "
      + ", camera_channel\t        INTEGER             "
      + ", snapshot                 BLOB                "
      + ", pic_filepath\t\t\t\tVARCHAR(80) NULL\t"
      + "  );";
       
    /**
     * Used by delOnly; IF EXISTS keeps the drop from failing when the table is already gone.
     */
    private static final String SQLCMD_DROP_TABLE_SMARTHOME_DEVICE =
  		      "drop table if exists SmartDevBase;";
      
    /**
     * group_id is assigned by AUTOINCREMENT and returned to addGroup; group_name is NOT NULL, so
     * inserting a null name fails.
     */
    private static final String SQLCMD_CREATE_TABLE_GROUP =
      "CREATE TABLE Groups"
      + " (group_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
      + ", group_name VARCHAR(30) NOT NULL"
      + ", pic_filepath VARCHAR(80) NULL"
      + ");";
    
    /**
     * Join table between Groups and Accessory with no foreign keys or unique constraint, so the
     * same pair can be stored twice and links stay behind unless the code deletes them itself.
     */
    private static final String SQLCMD_CREATE_TABLE_ACCESSORYGROUP =
      "CREATE TABLE AccessoryGroup"
      + " (accessoryGroup_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
      + ", group_id INTEGER NOT NULL"
      + ", accessory_id INTEGER NOT NULL"
      + ");";
    
    /**
     * One row per accessory: id holds the device uid, aid the number on that device and type an
     * AccessoryType id. Nothing makes (id, aid, type) unique, so duplicates are possible;
     * getNonRepeatingGatewayAccessoriesByUID folds them together.
     */
    private static final String SQLCMD_CREATE_TABLE_ACCESSORY =
    		
      "CREATE TABLE Accessory"
      + " (accessory_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
      + ", id VARCHAR(20) NOT NULL"
      + ",aid INTEGER NOT NULL"
      + ", type INTEGER NOT NULL"
      + ", pic_filepath VARCHAR(80) NULL"
      + ",accessory_name VARCHAR(80) NULL"
      + ",avatorPath VARCHAR(80) NULL"
      + ",mFWVersion VARCHAR(80) NULL"
      + ",functionAmount INTEGER"
      + " );";
    
    /**
     * uid is the primary key, so each uid can be listed once.
     */
    private static final String SQLCMD_CREATE_TABLE_REMOVE_LIST =
    	      "CREATE TABLE remove_list"                                                    
    	             + "(uid VARCHAR(20)          NOT NULL PRIMARY KEY " 
    	             +")";

    /**
     * Search rows carry their own _id and a dev_uid that is not tied to SmartDevBase; both times
     * are stored as integers exactly as addSearchHistory receives them.
     */
    private static final String SQLCMD_CREATE_TABLE_SEARCH_HISTORY =
      "CREATE TABLE search_history"
      + " (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT"
      + ", dev_uid VARCHAR(20) NULL"
      + ", search_event_type INTEGER"
      + ", search_start_time INTEGER"
      + ", search_stop_time INTEGER"
      + ");";

    public DatabaseHelper(Context context) {
      // Passing null as the cursor factory keeps the default cursor; the file is created or opened
      // on the first getReadableDatabase or getWritableDatabase call, not here.
      super(context, DB_FILE, null, DB_VERSION);
    }

    /**
     * Runs only when the file is new and creates all six tables at the current schema, so no
     * upgrade step runs for such a file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(SQLCMD_CREATE_TABLE_SMARTHOME_DEVICE);
      db.execSQL(SQLCMD_CREATE_TABLE_REMOVE_LIST);
      db.execSQL(SQLCMD_CREATE_TABLE_GROUP);
      db.execSQL(SQLCMD_CREATE_TABLE_ACCESSORYGROUP);
      db.execSQL(SQLCMD_CREATE_TABLE_ACCESSORY);
      db.execSQL(SQLCMD_CREATE_TABLE_SEARCH_HISTORY);
    }
    
    /**
     * Drops SmartDevBase with all its rows and rebuilds it empty at the current layout; the other
     * five tables are untouched.
     */
    public void delOnly(SQLiteDatabase db) {
        db.execSQL(SQLCMD_DROP_TABLE_SMARTHOME_DEVICE);       
        onOnly(db);
      }
    
    /**
     * Creates only SmartDevBase, so it fails if that table still exists; delOnly drops it first.
     */
    public void onOnly(SQLiteDatabase db) {
        db.execSQL(SQLCMD_CREATE_TABLE_SMARTHOME_DEVICE);        
      }

    /**
     * SQLiteOpenHelper calls this inside a transaction and records DB_VERSION only when it
     * returns, so a throw leaves the file at its old version. An old version of 8 needs only the
     * search_history table; 7 takes the 7-to-8 step and then that table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
    {
    	if(oldVersion==6)
    		updateSql_6to7(db);

    
    
    	 // A step runs for the version it starts from and for those the steps above bring up to it,
    	 // so a version 6 database takes the 6-to-7 and then the 7-to-8 step.
    	 if(oldVersion == 6 || oldVersion == 7) 
          updateSql_7to8(db);

    	 // Versions 8 and older had no search_history table.
    	 if(oldVersion <= 8)
    	   db.execSQL(SQLCMD_CREATE_TABLE_SEARCH_HISTORY);
    
    }
    /**
     * Rebuilds Accessory with the columns added in version 8 by reading every row into memory,
     * dropping the table, creating it anew and inserting the copies. accessory_id is read but not
     * copied, so the restored rows receive new keys from AUTOINCREMENT in cursor order.
     */
    private void updateSql_7to8(SQLiteDatabase db){
       
    	 /*** Backup database 	****/
        Cursor cursor = db.query(TABLE_ACCESSORY, new String[] {  ACCESSORY_ID, ID, AID, TYPE, PIC_FILEPATH
        	
        	
        }, null, null, null, null, null);
        
        List<ContentValues> temp_values = new ArrayList<ContentValues>();
        
        // Runs getCount times and advances with moveToNext from the before-first position, so each
        // pass sits on the next row; zero rows restore nothing.
        for (int i=0;i< cursor.getCount();i++){
        	
        	cursor.moveToNext();
        	
        	ContentValues values = new ContentValues();
        		       	
        	values.put(ID, cursor.getString(1));  
        	values.put(AID, cursor.getInt(2));  
        	values.put(TYPE, cursor.getInt(3));  
        	values.put(PIC_FILEPATH, cursor.getString(4)); 
        	// The columns new in version 8 get empty strings and zero rather than NULL.
        	values.put(ACCESSORY_NAME, ""); 
        	values.put(AVATORPATH, "");  
        	values.put(FW_VERSION, "");  
        	values.put(FUNCTION_AMOUNT, 0);  
        	
        	temp_values.add(values);
        }
        
        /*** Recreate  table	****/
        cursor.close();
        // The cursor is closed before the drop, so from here on the rows live only in temp_values.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCESSORY);    	
     
        
        db.execSQL(SQLCMD_CREATE_TABLE_ACCESSORY);


        /*** Restore	****/
        for (int i=0;i< temp_values.size();i++)
        {  
            // insert data 
            db.insert(TABLE_ACCESSORY, null, temp_values.get(i));

        }

        
    }
    /**
     * Rebuilds SmartDevBase with the columns added in version 7 through the same read, drop,
     * recreate and insert sequence as updateSql_7to8, and creates remove_list.
     */
    private void updateSql_6to7(SQLiteDatabase db){
     
    	 /*** Backup database 	****/
         Cursor cursor = db.query(TABLE_SMARTHOME_DEVICE, new String[] { "_id", MSTRUID
         	
         	,MUSCLASSCODE, MSTRPRODNAME, MSTRNAME, MSTRPWD, MNSMARTLOC
         	
         }, null, null, null, null, null);
         
         List<ContentValues> temp_values = new ArrayList<ContentValues>();
         
         for (int i=0;i< cursor.getCount();i++){
         	
         	cursor.moveToNext();
         	
         	ContentValues values = new ContentValues();
         		       	
         	// Values are copied with getString even for INTEGER columns; the INTEGER affinity of
         	// the recreated columns turns numeric text such as "3" back into the integer 3.
         	values.put(MSTRUID, cursor.getString(1));  
         	values.put(MUSCLASSCODE, cursor.getString(2));  
         	values.put(MSTRPRODNAME, cursor.getString(3));  
         	values.put(MSTRNAME, cursor.getString(4)); 
         	values.put(MSTRPWD, cursor.getString(5));  
         	values.put(MNSMARTLOC, cursor.getString(6));  
         	// ask_format_sdcard becomes 0 for migrated rows, while addSmartDevBase writes 1 for
         	// new rows.
         	values.put(EVENT_NOTIFICATION, 0);  
         	values.put(ASK_FORMAT_SDCARD, 0);  
         	values.put(CAMERA_CHANNEL, 0);  
         	// snapshot gets a one-byte array rather than NULL.
         	values.put(SNAPSHOT, new byte[1]);  
         	
         	temp_values.add(values);
         }
         

            
            /*** Recreate  table	****/
        cursor.close();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMARTHOME_DEVICE);    	
     
        
        db.execSQL(SQLCMD_CREATE_TABLE_SMARTHOME_DEVICE);
        // remove_list first appears in version 7, so it is created here; onCreate makes it for new
        // files.
        db.execSQL(SQLCMD_CREATE_TABLE_REMOVE_LIST);
        
        

        /*** Restore	****/
        for (int i=0;i< temp_values.size();i++)
        {  
            // insert data 
            db.insert(TABLE_SMARTHOME_DEVICE, null, temp_values.get(i));

        }

        
    }
  }

	/**
	 * Table and column names shared by the SQL below; the trailing comments give each column's
	 * stored type.
	 */
	public static final String TABLE_SMARTHOME_DEVICE = "SmartDevBase";	
	private static final String MSTRUID = "mstrUid";						//char
	private static final String MUSCLASSCODE = "musClassCode";				//int
	private static final String MSTRPRODNAME = "mstrProdName";				//char
	private static final String MSTRNAME = "mstrName";						//char
	private static final String MSTRPWD = "mstrPwd";						//char
	private static final String MNSMARTLOC = "mnSmartLoc";					//int
	private static final String EVENT_NOTIFICATION = "event_notification";		//int
	private static final String ASK_FORMAT_SDCARD = "ask_format_sdcard";      //int
	private static final String CAMERA_CHANNEL = "camera_channel";             //int
	private static final String SNAPSHOT = "snapshot";                          //byte[]
	private static final String PIC_FILEPATH = "pic_filepath";					//varchar
	
	public static final String TABLE_REMOVE_LIST = "remove_list";
	
	public static final String TABLE_ACCESSORYGROUP = "AccessoryGroup";		
	
	public static final String TABLE_ACCESSORY = "Accessory";
	private static final String ACCESSORY_ID = "accessory_id";					//int
	private static final String ID = "id";										//VARCHAR(20) device UID
	private static final String AID = "aid";	                                //int accessory id on the device
	private static final String ACCESSORY_NAME="accessory_name";                //VARCHAR(80)  
	private static final String TYPE = "type";									//int
    private static final String FW_VERSION = "mFWVersion";                      //VARCHAR(80)
    private static final String AVATORPATH = "avatorPath";                      //VARCHAR(80)    
    private static final String FUNCTION_AMOUNT="functionAmount";               //INTEGER
    
    public static final String TABLE_SEARCH_HISTORY = "search_history";
	
	public static final String TABLE_SMARTHOME_GROUPS = "Groups";		
	private static final String GROUP_ID = "group_id";
	private static final String GROUP_NAME = "group_name";
	
	/**
	 * Sentinel class code: haveSmartDevBase treats this value as no class code filter. It is cast
	 * to short there, and 5566 fits the short range.
	 */
	public static final int NULLNUMBER = 5566;
		
	public final static String s_Package_name = "com.lormeto.SmartHome";
	public static String s_GCM_token;

	/**
	 * One helper per manager; its connection is cached, so getReadableDatabase and
	 * getWritableDatabase hand back the same object until a method closes it, and the next call
	 * reopens it.
	 */
	private final DatabaseHelper mDbHelper;
	/**
	 * Kept only for getGCMUID, which reads SharedPreferences through it.
	 */
	private final Context mcontext;

	public DatabaseManager(Context context) {
		mDbHelper = new DatabaseHelper(context);
    this.mcontext = context;
	}
	
	public SQLiteDatabase getReadableDatabase(){
		// Hands out the helper's cached connection, the same object the methods below use and
		// close.
		return 	mDbHelper.getReadableDatabase();
	}
	
	// -----------------------------------
    // add device
    // -----------------------------------
	public long addSmartDevBase(String mstrUid, ClassCode musClassCode,
	                            String mstrProdName, String mstrName, 
	                            String mstrPwd, int mnSmartLoc, String pic_filepath) throws SQLException {
		// Inserts one device row and returns its new _id. insertOrThrow raises SQLException
		// instead of returning -1, and nothing stops a second row with the same uid;
		// haveSmartDevBase is the check for that.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		ContentValues initialValues = new ContentValues();
		initialValues.put(MSTRUID, mstrUid);  
		// musClassCode must not be null; the value stored here is what getClassCodeByDeviceUId
		// later reads back as a short.
		initialValues.put(MUSCLASSCODE, musClassCode.getValue());  
		initialValues.put(MSTRPRODNAME, mstrProdName);  
		initialValues.put(MSTRNAME, mstrName);  
		initialValues.put(MSTRPWD, mstrPwd);  
		initialValues.put(MNSMARTLOC, mnSmartLoc);
		// New devices start with ask_format_sdcard set to 1; event_notification and camera_channel
		// are not put and stay NULL.
		initialValues.put(ASK_FORMAT_SDCARD, 1);
		// A null path leaves pic_filepath NULL, which getPicPathByDeviceUID returns as null.
		if (pic_filepath != null)
			initialValues.put(PIC_FILEPATH, pic_filepath);  
		long id = db.insertOrThrow(TABLE_SMARTHOME_DEVICE, null, initialValues);
		db.close();
		return id;
	}
	
	// -----------------------------------
	// to check if there is any device
	// -----------------------------------
	public boolean haveAnyDevice() {
	  SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql;
		Cursor cursor;
		// SELECT EXISTS yields one row holding 1 or 0, so the answer is that value; false also
		// covers a null or empty cursor.
		sql = "SELECT EXISTS ("
		      + "SELECT 1 FROM SmartDevBase"
		      + ")";
		cursor = db.rawQuery(sql, null);
    if (cursor != null && cursor.moveToNext()) {
      int exist = cursor.getInt(0);
      cursor.close();
      return exist != 0;
    }
    if (cursor != null)
      cursor.close();
		return false;
	}

  // -----------------------------------
  // get getDeviceNameByDeviceUID() 
  // -----------------------------------
	public String getDeviceNameByDeviceUID(String uid) {
	    SQLiteDatabase db = mDbHelper.getReadableDatabase();
	    // Returns mstrName of the first matching row, or null when no row has this uid or the name
	    // is NULL. With no ORDER BY, duplicate uids give whichever row SQLite returns first;
	    // String.valueOf turns a null uid into the text "null", which matches only a row stored
	    // with that literal.
	    String sql = "SELECT " 
	                  + MSTRNAME
	                  + " From "
	                  + TABLE_SMARTHOME_DEVICE
	                  + " WHERE " 
	                  + MSTRUID
	                  + "=?";
	    Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
	    if (cursor.moveToNext()) {
	      String s = cursor.getString(0);
	      cursor.close();
	      return s;
	    } else {
	      cursor.close();
	      return null;
	    }
	}
	public String getDevicePasswordByDeviceUID(String uid) {
		// Same lookup as getDeviceNameByDeviceUID over mstrPwd: null for an unknown uid or a NULL
		// password, while the two log calls mark the query and the hit.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		String sql = "SELECT "
		              + MSTRPWD
		              + " From "
		              + TABLE_SMARTHOME_DEVICE
		              + " WHERE "
		              + MSTRUID
		              + "=?";
	    Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
	    Log.i("Tarvo", "query pwd ");
	    if (cursor.moveToNext()) {
	    	String s = cursor.getString(0);
	    	cursor.close();
	    	Log.i("Tarvo", "get pwd uid = "+uid);
	    	return s;
	    } else {
	    	cursor.close();
	    	return null;
	    }
	}
	
  // -----------------------------------
  // get getClassCodeByDeviceUId() 
  // -----------------------------------
	public Short getClassCodeByDeviceUId(String uid) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // getShort keeps the low 16 bits of the stored integer and the result is boxed; null means
        // no row has this uid.
        String sql = "SELECT " + MUSCLASSCODE + " From " + TABLE_SMARTHOME_DEVICE
                + " WHERE " + MSTRUID + "=?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
        if (cursor.moveToNext()) {
            Short s = cursor.getShort(0);
            cursor.close();
            return s;
        } else {
           cursor.close();
            return null;
        }
    }

  // -----------------------------------
  // get getPicPathByDeviceUID() 
  // -----------------------------------
	public String getPicPathByDeviceUID(String uid) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Null covers both a missing device and a row whose pic_filepath is NULL.
        String sql = "SELECT " + PIC_FILEPATH + " From " + TABLE_SMARTHOME_DEVICE
                + " WHERE " + MSTRUID + "=?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
        if (cursor.moveToNext()) {
            String s = cursor.getString(0);
            cursor.close();
            return s;
        } else {
            cursor.close();
            return null;
        }
    }
	
    // -----------------------------------
    // update device name by uid
    // -----------------------------------
    public Short updateDeviceNameByDeviceUId(String uid, String mstrName) {     
        // Sets mstrName on every row with this uid; the affected count goes only to the log and
        // the method returns null on every path.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();            
        ContentValues values = new ContentValues();        
        values.put(MSTRNAME, mstrName);  
                Log.i("Tarvo", "uid = "+uid+" pwd = "+mstrName);
         int iRet = db.update(TABLE_SMARTHOME_DEVICE, values, MSTRUID + " = ?", new String[] { String.valueOf(uid) }); 
         Log.i("Tarvo", "uid = "+uid+" pwd = "+mstrName+" return = "+iRet);
        db.close();
        return null;
    }
    
  // -------------------------------------
  // update device password by uid
  // -------------------------------------
    public Short updateDevicePasswordByDeviceUId(String uid, String mstrPwd) {     
        // Sets mstrPwd on every row with this uid; like the name update, it logs the row count and
        // returns null whatever happens.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(MSTRPWD, mstrPwd);  
		        Log.i("Tarvo", "uid = "+uid);
         int iRet = db.update(TABLE_SMARTHOME_DEVICE, values, MSTRUID + " = ?", new String[] { String.valueOf(uid) }); 
         Log.i("Tarvo", "uid = "+uid+" return = "+iRet);
         db.close();
        return null;
    }
    
    // --------------------------
    // to delete device
    // --------------------------
    public int deleteDeviceByDeviceUID(String uid)
    {
        // Returns the number of device rows removed, 0 for an unknown uid; accessory rows with
        // this uid and their group links are left as they are.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int ret = db.delete(TABLE_SMARTHOME_DEVICE, MSTRUID + " = ?", new String[] { String.valueOf(uid) }); 
        db.close();
        return ret;
    }
	
	// -----------------------------------------------------
	// TableName: Enter three components and properties
	// (group_id,gruop_name,pic_filepath)
	//------------------------------------------------------
	public void addGroup(String gruop_name, String pic_filepath, List<Integer> lisintAccessoryID)
	{
	    // Inserts the group, then calls addAccessoryGroup with the new group_id to store one link
	    // per accessory id. The connection is closed first; addAccessoryGroup opens its own and
	    // closes it again.
	    SQLiteDatabase db = mDbHelper.getWritableDatabase();			
		ContentValues initialValues = new ContentValues();
		initialValues.put(GROUP_NAME, gruop_name);

        // A null or empty path is not put, so the column keeps its NULL default.
        if(pic_filepath != null && pic_filepath.length() > 0)
            initialValues.put(PIC_FILEPATH, pic_filepath);
        
		// insertOrThrow fails on a null name because group_name is NOT NULL.
		long group_id=db.insertOrThrow(TABLE_SMARTHOME_GROUPS, null, initialValues);
		
        db.close();
		addAccessoryGroup(group_id, lisintAccessoryID);
		
	}
	
	/**
	 * Renames the group and replaces its links with lisintAccessoryID: all existing links for
	 * group_id are deleted, then the list is inserted. For links {3, 5} and a list [5, 7] the
	 * group ends with {5, 7}.
	 */
	public void updateGroup(long group_id, String gruop_name, String pic_filepath, List<Integer> lisintAccessoryID)
    {
	    SQLiteDatabase db = mDbHelper.getWritableDatabase();            
        ContentValues initialValues = new ContentValues();
        initialValues.put(GROUP_NAME, gruop_name);
        
        // A null or empty path is not put, so the stored picture path is kept as it was.
        if(pic_filepath != null && pic_filepath.length() > 0)
            initialValues.put(PIC_FILEPATH, pic_filepath);
        
        // An unknown group_id updates and deletes nothing, yet addAccessoryGroup still inserts
        // links for it.
        db.update(TABLE_SMARTHOME_GROUPS, initialValues, GROUP_ID + " = " + group_id, null);
                        
        db.delete(TABLE_ACCESSORYGROUP, GROUP_ID + " = " + group_id, null);
        
        db.close();
        addAccessoryGroup(group_id, lisintAccessoryID);
    }
	
    //Get All the Groups
    public List<GroupDB> getAllGroups() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // No ORDER BY, so the list follows whatever order SQLite scans Groups in; an empty table
        // gives an empty list, never null.
        String s="SELECT "+GROUP_ID
                    +", "+GROUP_NAME+", "+PIC_FILEPATH
                    +" FROM "+TABLE_SMARTHOME_GROUPS;
        Cursor cursor = db.rawQuery(s, null);
        List<GroupDB> result = new ArrayList<GroupDB>();
        while(cursor.moveToNext()) {     
            GroupDB g=new GroupDB(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
            result.add(g);
        }
        cursor.close();
        return result;
    }
    
    //Get group by group id
    public GroupDB getGroupByGroupID(int GroupID) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // group_id is the primary key, so at most one row matches; null comes back when none does.
        String s="SELECT "+GROUP_ID
                    +", "+GROUP_NAME+", "+PIC_FILEPATH
                    +" FROM "+TABLE_SMARTHOME_GROUPS
                    +" WHERE "+GROUP_ID+"="+GroupID;
        Cursor cursor = db.rawQuery(s, null);
        if(cursor.moveToNext()) {      
            GroupDB ret = new GroupDB(
                            cursor.getInt(0),
                            cursor.getString(1),
                            cursor.getString(2));
            cursor.close();
            return ret;
        }
        cursor.close();
        return null;
    } 
	
	/**
	 * Removes stored accessories of this uid that are missing from listAccs, matching on uid, aid
	 * and type. For stored (U,1,T) and (U,2,T) and a list holding only (U,1,T), the aid 2 row, its
	 * group links and any group left empty go; the result is true on every path.
	 */
	public boolean deleteDisconnectAccessoryByAccList(String uid,List<Accessory> listAccs){
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		
		String sql = "SELECT "+ACCESSORY_ID+", "+ID+", "+AID+", "+TYPE+" FROM "+TABLE_ACCESSORY
				+" WHERE "+ID+" == ?";
		Cursor curGateways = db.rawQuery(sql, new String[] { String.valueOf(uid) });
		
		List<Accessory> listAccsDB = new ArrayList<Accessory>();
		
		while(curGateways.moveToNext())
		{
			// Each stored row becomes an Accessory through the factory, with column positions
			// looked up by name; the picture path is passed as null since only keys and type are
			// compared.
			listAccsDB.add(AccessoryFactory.newAccessory(
										curGateways.getInt(curGateways.getColumnIndex(ACCESSORY_ID)),
										curGateways.getString(curGateways.getColumnIndex(ID)),
										curGateways.getInt(curGateways.getColumnIndex(AID)),
										AccessoryType.map(curGateways.getInt(curGateways.getColumnIndex(TYPE))),
										null,
										0));
		}

		curGateways.close();
		// The connection is closed before the deletes below, each of which opens and closes its
		// own.
		db.close();
		
		boolean isFound;
		for(Accessory accDB : listAccsDB){
			isFound = false;
			for(Accessory acc : listAccs){
				// A stored row counts as present once any listed accessory has an equal uid, the
				// same aid and the same type; break stops the scan at the first hit.
				if(acc.getUID().equals(accDB.getUID())&&acc.getAID()==accDB.getAID()&&acc.getType()==accDB.getType())
				{
					isFound = true;
					break;
				}
			}
			if(!isFound){
				// Links go first so that deleteNoUsedGroup can see and remove groups this leaves
				// empty. The accessory row goes last, by its primary key, so other rows and the
				// device row stay.
				deleteGroupAccessory((int)accDB.getDatabasePrimaryKey());
				deleteNoUsedGroup();
				deleteAccessoryByDBID((int)accDB.getDatabasePrimaryKey());
			}
		}
		
		return true;
	}	
	
	public List<Accessory> getAccessories() {
	  SQLiteDatabase db = mDbHelper.getReadableDatabase();		
		// Loads every accessory ordered by uid, aid and type. Name, firmware version and avatar
		// path are applied only when the column is non-empty, so a NULL or empty value leaves the
		// accessory's own value; rows the factory turns into null are skipped.
		String sql = "SELECT "
		      + ACCESSORY_ID + ", " + ID + ", " + AID + ", " + TYPE + ", " + PIC_FILEPATH + " ,"+ACCESSORY_NAME +" ,"+FW_VERSION+" ,"+AVATORPATH
		      +" FROM " + TABLE_ACCESSORY
              +" ORDER BY " + ID + " ASC, " + AID + " ASC, " + TYPE + " ASC "; 
		Cursor cursor = db.rawQuery(sql, null);
		List<Accessory> cursor_List = new ArrayList<Accessory>(); 		
		while (cursor.moveToNext()) {
		  Accessory accessory = null;
		  accessory = AccessoryFactory.newAccessory(
          cursor.getInt(0),
          cursor.getString(1),
          cursor.getInt(2),
          AccessoryType.map(cursor.getInt(3)),
          cursor.getString(4),0
        );
		 if(!TextUtils.isEmpty(cursor.getString(5))&&accessory!=null)
		 {
		     accessory.setName(cursor.getString(5));
		 }
		 if(!TextUtils.isEmpty(cursor.getString(6))&&accessory!=null)
		 {
		     accessory.setFWVersion(cursor.getString(6));
		 }
		 if(!TextUtils.isEmpty(cursor.getString(7))&&accessory!=null)
		 {
			 accessory.setAvatorPath(cursor.getString(7));
		 }
		 if(accessory != null)
        cursor_List.add(accessory);
		}
		cursor.close();
		return cursor_List;
	}

	public List<Accessory> getAccessoriesByUID(String uid)
  {
		SQLiteDatabase db = mDbHelper.getReadableDatabase();		
    // Like getAccessories but limited to one uid and without name, firmware or avatar; the picture
    // path does come from column 4.
    String sql = "SELECT "
          + ACCESSORY_ID + ", " + ID + ", " + AID + ", " + TYPE + ", " + PIC_FILEPATH
          +" FROM " + TABLE_ACCESSORY
		      +" WHERE " + ID + " == ?"
              +" ORDER BY " + ID + " ASC, " + AID + " ASC, " + TYPE + " ASC "; 
    Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
    List<Accessory> cursor_List = new ArrayList<Accessory>();     
    while (cursor.moveToNext()) {
      Accessory accessory = null;
      accessory = AccessoryFactory.newAccessory(
        cursor.getInt(0),
        cursor.getString(1),
        cursor.getInt(2),
        AccessoryType.map(cursor.getInt(3)),
        cursor.getString(4),0
      );
      if(accessory != null) {
        cursor_List.add(accessory);
      }
    }
    cursor.close();
    return cursor_List;
	}
	
	 //----------------------------------------------------
    // Accessories of the device other than gateways, one per id, aid and type
    //-----------------------------------------------------
    public List<Accessory> getNonRepeatingGatewayAccessoriesByUID(final String uid) {
      SQLiteDatabase db = mDbHelper.getReadableDatabase();
      // GROUP BY folds rows sharing uid, aid and type into one, and gateway rows are filtered out.
      // SQLite takes accessory_id and pic_filepath of a folded group from one of its rows, so for
      // duplicates with keys 10 and 12 either key may come back.
      String sql = "SELECT "
            + ACCESSORY_ID + ", " + ID + ", " + AID + ", " + TYPE + ", " + PIC_FILEPATH
            + " FROM " + TABLE_ACCESSORY
            + " WHERE " + ID + " == ?"
            + " AND " + TYPE + " <> " + AccessoryType.GATEWAY.getTypeID()
            + " GROUP BY " + ID + ", " + AID + ", " + TYPE
            + " ORDER BY " + ID + " ASC, " + AID + " ASC, " + TYPE + " ASC "; 
      Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
      List<Accessory> cursor_List = new ArrayList<Accessory>();     
      while (cursor.moveToNext()) {
        Accessory accessory = null;
        accessory = AccessoryFactory.newAccessory(
          cursor.getInt(0),
          cursor.getString(1),
          cursor.getInt(2),
          AccessoryType.map(cursor.getInt(3)),
          cursor.getString(4),0
        );
        if(accessory != null) {
          cursor_List.add(accessory);
        }
      }
      cursor.close();
      return cursor_List;
    }    
    
    public ArrayList<Accessory> getAccessoriesByGroupID(int GroupID) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Reads the group's links, then loads each accessory with its own query; links whose
        // accessory row no longer exists yield null and are dropped.
        String s="SELECT "+ACCESSORY_ID+" FROM "+TABLE_ACCESSORYGROUP+" WHERE "+GROUP_ID+"="+GroupID;
        Cursor cursor = db.rawQuery(s, null);
        ArrayList<Accessory> lisAccs=new ArrayList<Accessory>();
        while(cursor.moveToNext()) {
            Accessory ac=getAccessoryByAccessoryID(cursor.getInt(0));
            if(ac!=null)
                lisAccs.add(ac);
        }
        cursor.close();
        return lisAccs;
    }
    

    /**
     * Same walk over the group's links as getAccessoriesByGroupID, keeping accessories whose type
     * is neither IPCAM nor IPCAMERA_SENSOR; getIPCamAccessoriesByGroupID keeps the rest.
     */
    public ArrayList<Accessory> getAccessoriesByGroupIDNotIncludeIPCam(int GroupID) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String s="SELECT "+ACCESSORY_ID+" FROM "+TABLE_ACCESSORYGROUP+" WHERE "+GROUP_ID+"="+GroupID;
        Cursor cursor = db.rawQuery(s, null);
        ArrayList<Accessory> lisAccs=new ArrayList<Accessory>();
        while(cursor.moveToNext()) {
            Accessory ac=getAccessoryByAccessoryID(cursor.getInt(0));
            if(ac!=null && (ac.getType()!=AccessoryType.IPCAM && ac.getType()!=AccessoryType.IPCAMERA_SENSOR)) {
                lisAccs.add(ac);
            }
        }
        cursor.close();
        return lisAccs;
    }

    
   /**
    * Counterpart of getAccessoriesByGroupIDNotIncludeIPCam: the two lists together hold every
    * linked accessory that still exists.
    */
   public ArrayList<Accessory> getIPCamAccessoriesByGroupID(int GroupID) {
       SQLiteDatabase db = mDbHelper.getReadableDatabase();
       String s="SELECT "+ACCESSORY_ID+" FROM "+TABLE_ACCESSORYGROUP+" WHERE "+GROUP_ID+"="+GroupID;
       Cursor cursor = db.rawQuery(s, null);
       ArrayList<Accessory> lisAccs=new ArrayList<Accessory>();
       while(cursor.moveToNext()) {
           Accessory ac=getAccessoryByAccessoryID(cursor.getInt(0));
           if(ac!=null && (ac.getType()==AccessoryType.IPCAM
               || ac.getType()==AccessoryType.IPCAMERA_SENSOR)){
               lisAccs.add(ac);
               
           }

       }
       cursor.close();
       return lisAccs;
   }

   
  public ArrayList<Accessory> getAccessoriesByType(AccessoryType m) {
      SQLiteDatabase db = mDbHelper.getReadableDatabase();
      // Finds keys of accessories with this type, then reloads each through
      // getAccessoryByAccessoryID, so the other selected columns go unused and each result carries
      // a null picture path.
      String s="SELECT "+ACCESSORY_ID+", "+ID+", "+AID+", "+TYPE+", "+PIC_FILEPATH+" FROM "
          +TABLE_ACCESSORY+" WHERE "+TYPE+" = "+m.getTypeID();
      Cursor cursor = db.rawQuery(s, null);
      ArrayList<Accessory> result=new ArrayList<Accessory>();
      while(cursor.moveToNext()) {
          Accessory ac=getAccessoryByAccessoryID(cursor.getInt(0));
          if(ac!=null)
              result.add(ac);
      }
      cursor.close();
      return result;
  }

   
    /**
     * Builds an accessory from its primary key or returns null; pic_filepath is selected but the
     * factory gets null for it, so the path is read through getAccessoryPicPathByUIDAID instead.
     */
    public Accessory getAccessoryByAccessoryID(int id) {
      SQLiteDatabase db = mDbHelper.getReadableDatabase();
      String s="SELECT "
          +ACCESSORY_ID+", "+ID+", "+AID+", "+TYPE+", "+PIC_FILEPATH
              +" FROM "+TABLE_ACCESSORY+" WHERE "+ACCESSORY_ID+" = "+id;
        Cursor cursor = db.rawQuery(s, null);
        if(cursor.moveToNext()) {
          Accessory ac = AccessoryFactory.newAccessory(
                                              cursor.getInt(0),
                                              cursor.getString(1),
                                              cursor.getInt(2),
                                              AccessoryType.map(cursor.getInt(3)),
                                              null,
                                              0);
            cursor.close();
            return ac;
            
        } else {
            cursor.close();
            return null;    
  
        }
    }

    public String getAccessoryPicPathByUIDAID(String uid, int aid) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // aid is put into the SQL as a number and uid bound as a parameter. Type is not part of
        // the match, so if a uid and aid have rows of several types, the path comes from whichever
        // row SQLite returns first.
        String sql = "SELECT " + PIC_FILEPATH + " From " + TABLE_ACCESSORY
                + " WHERE " + ID + " = ?" + " AND " + AID + " = " + aid;
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
        if (cursor.moveToNext()) {
            String s = cursor.getString(0);
            cursor.close();
            return s;
        } else {
            cursor.close();
            return null;
        }
    }

  // ---------------------------------------
  // get ACCESSORY BY UID AND AID
  // ---------------------------------------
  public Accessory getAccessoryByUIDAID(String uid, int aid) {
    SQLiteDatabase db = mDbHelper.getReadableDatabase();
    // Same match as getAccessoryPicPathByUIDAID, returning the first row as an accessory with a
    // null picture path, or null when none matches.
    String s="SELECT "
        +ACCESSORY_ID+", "+ID+", "+AID+", "+TYPE+", "+PIC_FILEPATH
            +" FROM "+TABLE_ACCESSORY+" WHERE "+ID+" = ? AND "+AID+" = "+aid;
        Cursor cursor = db.rawQuery(s, new String[] { String.valueOf(uid) });
        if(cursor.moveToNext()) {
          Accessory ac = AccessoryFactory.newAccessory(
              cursor.getInt(0),
              cursor.getString(1),
              cursor.getInt(2),
              AccessoryType.map(cursor.getInt(3)),
              null,
              0);
            cursor.close();
            return ac;
        } else {
          cursor.close();
            return null;
        }
    }
    
    //----------------------------------
    //------add accessory group and Accessory
    //-----------------------------------
  public void addAccessoryGroup(long group_id, List<Integer> lisintAccessoryID) {
    // Adds one AccessoryGroup row per element of the list; an empty list adds nothing and a
    // repeated id adds a repeated link. The ContentValues is cleared and refilled each pass, and a
    // null element makes insertOrThrow fail on the NOT NULL column.
    SQLiteDatabase db = mDbHelper.getWritableDatabase();  
    ContentValues initialValues = new ContentValues();
    
    for (Integer i:lisintAccessoryID) {
      initialValues.clear();
      initialValues.put(GROUP_ID, group_id);
      initialValues.put(ACCESSORY_ID, i);
      db.insertOrThrow(TABLE_ACCESSORYGROUP, null, initialValues);
    }
    db.close();
  }

    //--------------------------------
    //delete groupAccessory by group_id
    //--------------------------------
    public void deleteGroupAccessoriesByGroupID(int GroupID, List<Integer> lisAccessoriesID) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // TextUtils.join builds the IN list, so [4, 9] gives accessory_id IN (4,9); only links of
        // this group go, and SQLite reads an empty list as matching nothing.
        db.delete(TABLE_ACCESSORYGROUP,
                    " "+GROUP_ID+"="+GroupID+" AND "+ACCESSORY_ID+" IN ("
                    +TextUtils.join(",", lisAccessoriesID)+")", null);
        db.close();
    }

    //--------------------------------
    //delete the group links of the given accessories
    //--------------------------------
    public void deleteGroupAccessories(List<Integer> lisAccessoryID) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Removes the links of the listed accessories from every group; groups left without links
        // stay until deleteNoUsedGroup runs.
        db.delete(TABLE_ACCESSORYGROUP, ACCESSORY_ID+ " IN ("+TextUtils.join(",", lisAccessoryID)+")",null);
        db.close();
    }

    //--------------------------------
    //delete accessoryGroup
    //--------------------------------
    public void deleteGroupAccessory(int AccessoryId) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Removes every link of one accessory, whatever group it sits in.
        db.delete(TABLE_ACCESSORYGROUP, ACCESSORY_ID+"="+AccessoryId,null);
        db.close();
    }

    //--------------------------------
    //delete groups by group id
    //--------------------------------
    public void deleteGroups(List<Integer> lisGroupID) {
        // Each id goes through deleteGroupByGroupID, which opens and closes the connection per
        // group.
        for(Integer i:lisGroupID) {
            deleteGroupByGroupID(i);
        }
    }
    
    
    /**
     * Finds groups without any AccessoryGroup row and deletes them. Ids are gathered first and the
     * connection closed before deleteGroups, since each delete opens and closes it again. With
     * groups 1 and 2 where only 1 has links, just group 2 is removed.
     */
    public void deleteNoUsedGroup() {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT "+GROUP_ID+" FROM "+TABLE_SMARTHOME_GROUPS, null);
        ArrayList<Integer> lisint = new ArrayList<Integer>();
        while(cursor.moveToNext()) {
            Integer int_groupID = cursor.getInt(0);
            // SELECT 1 only tests for a link, so one row is enough to keep the group.
            Cursor cur_Group = db.rawQuery("SELECT 1 FROM "+TABLE_ACCESSORYGROUP
                                            +" WHERE "+GROUP_ID+"="+int_groupID, null);
            if(!cur_Group.moveToNext()) {
                lisint.add(int_groupID);
            }
            cur_Group.close();
        }
        cursor.close();
        db.close();
        
        deleteGroups(lisint);
    }
    
    //----------------------
    //get AccessoryID by GroupID
    //----------------------
    public ArrayList<Integer> getAccessoryIDByGroupID(int GroupID) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // Returns the raw accessory ids linked to the group, including any whose accessory row is
        // gone, and logs each one.
        String s="SELECT "+ACCESSORY_ID+" FROM "+TABLE_ACCESSORYGROUP+" WHERE "+GROUP_ID+"="+GroupID;
        Cursor cursor = db.rawQuery(s, null);
        ArrayList<Integer> result=new ArrayList<Integer>();
        while(cursor.moveToNext()) {
            result.add(cursor.getInt(0));
            Log.d("Orin", "dm "+cursor.getInt(0));
        }
        cursor.close();
        return result;
    } 
    
    //----------------------
    //update pic_filepath PATH
    //----------------------
    public void updateAccessoryPicPathByUIDAID(String strUid,int aId,String picPath) {
        // Writes the path to every accessory row with this uid and aid, whatever its type; a null
        // path clears the column.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        
        values.put(PIC_FILEPATH, picPath);  

        
        db.update(TABLE_ACCESSORY, values, ID+"=? AND "+AID+"="+aId, new String[] { String.valueOf(strUid) });
        
        db.close();
        
    }
    
    //----------------------
    //update accessory by uid and aid
    //----------------------
    public void updateAccessory(String strUid,int aId,AccessoryType type,String picPath,String accessoryName,String mFWVersion,String avatorPath) {
    	// Overwrites type, picture path, name, firmware version and avatar path on every row with
    	// this uid and aid. Null text arguments store NULL, functionAmount is not touched, and
    	// type must not be null.
    	SQLiteDatabase db = mDbHelper.getWritableDatabase();
    	ContentValues values = new ContentValues();
    	values.put(TYPE,type.getTypeID());
    	values.put(PIC_FILEPATH, picPath);
    	values.put(ACCESSORY_NAME, accessoryName);
    	values.put(FW_VERSION, mFWVersion);
    	values.put(AVATORPATH, avatorPath);
        
        db.update(TABLE_ACCESSORY, values, ID+"=? AND "+AID+"="+aId, new String[] { String.valueOf(strUid) });
        
        db.close();
        
    }
    //----------------------
    //ADD Addccessory
    //-----------------------
    public void addAccessory(String uid, int aid, AccessoryType type, String pic_filepath) {
        // Inserts an accessory with no name, firmware version or avatar path; a null uid makes
        // insertOrThrow throw since id is NOT NULL, and a row with the same uid, aid and type may
        // already exist, which haveAccessory can check.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();            
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID, uid);
        initialValues.put(AID, aid);
        initialValues.put(TYPE, type.getTypeID());
        initialValues.put(PIC_FILEPATH, pic_filepath);
        db.insertOrThrow(TABLE_ACCESSORY, null, initialValues);
        db.close();
    }
    
    //----------------------
    //ADD Addccessory
    //-----------------------
    public void addAccessory(String uid, int aid, AccessoryType type, String pic_filepath,String accessoryName,String mFWVersion,String avatorPath) {
        // Same insert with name, firmware version and avatar path set as given; functionAmount
        // stays NULL in both overloads.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();            
        ContentValues initialValues = new ContentValues();
        initialValues.put(ID, uid);
        initialValues.put(AID, aid);
        initialValues.put(TYPE, type.getTypeID());
        initialValues.put(PIC_FILEPATH, pic_filepath);
        initialValues.put(ACCESSORY_NAME,accessoryName);
        initialValues.put(FW_VERSION, mFWVersion);
        initialValues.put(AVATORPATH, avatorPath);
        db.insertOrThrow(TABLE_ACCESSORY, null, initialValues);
        db.close();
    }
    
    //----------------------
    //to check whether there is any aid_sensor in the accessory
    //----------------------
    public boolean haveAccessory(String source_uid, int source_aid, AccessoryType type){
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        // True only when a row matches uid, aid and type together; a row with the same uid and aid
        // but another type does not count.
        String sql = "SELECT "+ACCESSORY_ID+" FROM "+TABLE_ACCESSORY+" WHERE "+ID+"=?"
                            +" AND "+AID+"="+source_aid+" AND "+TYPE+"="+type.getTypeID();
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(source_uid) });
        if(cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    
    //-----------------------
    //to check whether there is any same UID in SmartDevBase Table
    //-----------------------
    public boolean haveSmartDevBase(String source_uid) {
        // Passes the NULLNUMBER sentinel so the overload below checks uid alone.
        return haveSmartDevBase(source_uid, (short)NULLNUMBER);
    }
    
    //-----------------------
    //check the SmartDevBase base on uid and class code 
    //-----------------------
    
    public boolean haveSmartDevBase(String uid, short musClassCode){
        // Matches uid, plus the class code unless it equals NULLNUMBER. Example:
        // haveSmartDevBase(u, (short) 3) needs a row with mstrUid u and musClassCode 3, while
        // passing 5566 accepts any code.
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql;
        Cursor cursor;
        if(musClassCode != NULLNUMBER) {
            sql = "SELECT 1 FROM " + TABLE_SMARTHOME_DEVICE + " WHERE " + MSTRUID + "=?"
                + " AND " + MUSCLASSCODE + "=" + musClassCode;
            cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
        } else {
            sql = "SELECT 1 FROM " + TABLE_SMARTHOME_DEVICE + " WHERE " + MSTRUID + "=?";
            cursor = db.rawQuery(sql, new String[] { String.valueOf(uid) });
        }
        if(cursor.moveToNext()) {
            cursor.close();
            return true;
        } else {
            cursor.close();
            return false;
        }
    }
    
    //-----------------------------------
    //delete the accessory row with the given accessory_id
    //-----------------------------------
    public int deleteAccessoryByDBID(int acc_Id) {
    
        // Removes the accessory with this primary key and returns 0 or 1; its group links are not
        // touched here.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int ret=db.delete(TABLE_ACCESSORY, ACCESSORY_ID+" = "+acc_Id,null);
        db.close();
        return ret;
    }
    
    //-----------------------------------
    //delete all accessory rows of the given uid
    //-----------------------------------
    public int deleteAccessoryByUID(String strUid) {  
        // Removes every accessory row of the uid and returns how many; group links of those rows
        // remain.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int ret=db.delete(TABLE_ACCESSORY, ID+" = ?", new String[] { String.valueOf(strUid) });
        db.close();
        return ret;
    }
    
    //------------------------------------
    //delete the accessory by uid and aid, and optionally the device itself
    //------------------------------------
    public int deleteAccessoryByUIDAID(String uid, int aid, boolean deleteDevice) {
        int ret;
        // Deletes all accessory rows with this uid and aid, of any type. When deleteDevice is set
        // and a device row exists, the return value becomes the device delete count: 2 accessory
        // rows and 1 device row give 1, while without deleteDevice the result is 2.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();        
        ret = db.delete(TABLE_ACCESSORY, ID+" = ? AND "+AID+" = "+aid, new String[] { String.valueOf(uid) });
        db.close();
        // haveSmartDevBase and deleteDeviceByDeviceUID each open the connection again after the
        // close above.
        if(deleteDevice && haveSmartDevBase(uid)) {
            ret = deleteDeviceByDeviceUID(uid); 
        }
        
        return ret;
    }
    
    //--------------------------------
    //delete group by group_id
    //--------------------------------    
    
    public void deleteGroupByGroupID(int GroupID) {
        // Removes the group's links and then the group row; an unknown id deletes nothing.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(TABLE_ACCESSORYGROUP, GROUP_ID+" = "+GroupID, null);
        db.delete(TABLE_SMARTHOME_GROUPS, GROUP_ID+" = "+GroupID, null);
        db.close();
    }   

    //------------------------------------
    //Edit the information of smart home device by uid
    //------------------------------------
  public void updateSmartHomeDeviceInfoByUID(String uid, String mstrName,
                                             String mstrPwd) {     
      // Sets name and password on all rows with this uid; a null argument stores NULL.
      SQLiteDatabase db = mDbHelper.getWritableDatabase();        
      ContentValues values = new ContentValues();        
      values.put(MSTRNAME, mstrName);  
      values.put(MSTRPWD, mstrPwd);
      db.update(TABLE_SMARTHOME_DEVICE, values, MSTRUID + " = ?",
                new String[] { String.valueOf(uid) }); 
      db.close();
  }
  /**
   * Sets only mstrName on all rows with this uid; unlike updateDeviceNameByDeviceUId it neither
   * logs nor returns anything.
   */
  public void updateSmartHomeDeviceNameByUID(String uid, String mstrName) {     
      SQLiteDatabase db = mDbHelper.getWritableDatabase();        
      ContentValues values = new ContentValues();        
      values.put(MSTRNAME, mstrName);  
      db.update(TABLE_SMARTHOME_DEVICE, values, MSTRUID + " = ?",
                new String[] { String.valueOf(uid) }); 
      db.close();
  }
  
    //--------------------------------------
    //Edit the information of smart home device by db_id
    //--------------------------------------
  public void updateSmartHomeDeviceInfoByDBID(long db_id, String uid,
                  String dev_nickname, String dev_name, String dev_pwd,
                  String view_acc, String view_pwd, int event_notification, int camera_channel, int dev_IPClass
                  , String dev_area) {     
      SQLiteDatabase db = mDbHelper.getWritableDatabase();        
      ContentValues values = new ContentValues();        
      // Only the values that SmartDevBase has columns for are stored, as in
      // updateIPCamDeviceInfoByDBID.
      values.put(MSTRUID, uid);  
      values.put(MSTRNAME, dev_name);
      values.put(MSTRPWD, dev_pwd);
      values.put(EVENT_NOTIFICATION, event_notification);
      values.put(CAMERA_CHANNEL, camera_channel);
      // The id is written as a quoted literal; the INTEGER affinity of _id turns text such as '12'
      // into 12 before comparing, so the row still matches. Being keyed by _id, this update can
      // also change the uid.
      db.update(TABLE_SMARTHOME_DEVICE, values, "_id" + " = '" + db_id + "'", null); 
      db.close();
  }
  
    //----------------------------------
    //Edit the information of ipc device by db_id
    //----------------------------------
    public void updateIPCamDeviceInfoByDBID(long db_id, String mstrUid, String mstrName,
            String shortName, String uidName, String uidIP, String uidPwd, int bBuildIn,
            int isFavorite) {     
        // Writes uid, name and password, stores bBuildIn in event_notification and isFavorite in
        // camera_channel; shortName, uidName and uidIP are not stored. The _id match works as in
        // updateSmartHomeDeviceInfoByDBID.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        
        ContentValues values = new ContentValues();        
        values.put(MSTRUID, mstrUid);  
        values.put(MSTRNAME, mstrName);
        values.put(MSTRPWD, uidPwd);
        values.put(EVENT_NOTIFICATION, bBuildIn);
        values.put(CAMERA_CHANNEL, isFavorite);
        db.update(TABLE_SMARTHOME_DEVICE, values, "_id" + " = '" + db_id + "'", null); 
        
        db.close();
    }
    
    //---------------------------------------
    //update ASK_FORMAT_SDCARD by UID
    //---------------------------------------
    public void updateDeviceAskFormatSDCardByUID(String strUid,boolean value) {     
      SQLiteDatabase db = mDbHelper.getWritableDatabase();
      int i;
      ContentValues values = new ContentValues(); 
      // true is stored as 1 and false as 0, the same encoding addSmartDevBase uses for new
      // devices.
      i=(value)?1:0;
      values.put(ASK_FORMAT_SDCARD, i);
      db.update(TABLE_SMARTHOME_DEVICE, values,
                MSTRUID + " = ?", new String[] { String.valueOf(strUid) });        
      db.close();
  }
    
    //-----------------------
    //update camera channel by UID
    //-----------------------
    public void updateDeviceChannelByUID(String strUid, int channel) {     
      SQLiteDatabase db = mDbHelper.getWritableDatabase();
      ContentValues values = new ContentValues();
      // Sets camera_channel on all rows with this uid.
      values.put(CAMERA_CHANNEL, channel);
      db.update(TABLE_SMARTHOME_DEVICE, values,
                MSTRUID + " = ?", new String[] { String.valueOf(strUid) });        
      db.close();
  }
    
    //-------------------------------------
    //remove all the device information from the device table 
    //-------------------------------------
    public void removeDeviceByUID(String strUid) {     
      SQLiteDatabase db = mDbHelper.getWritableDatabase();
      // Same delete as deleteDeviceByDeviceUID without returning the count; accessories of the uid
      // stay.
      db.delete(TABLE_SMARTHOME_DEVICE, MSTRUID + " = ?", new String[] { String.valueOf(strUid) });        
      db.close();
  }
    
    //-------------------------------------
    // Drop and recreate the device table
    // ------------------------------------
    public void deleteTable() {
        // Empties SmartDevBase by dropping and recreating it through delOnly; accessories, groups,
        // the removal list and search history keep their rows.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        mDbHelper.delOnly(db);
        db.close();
    }

    //-------------------------------------
    //Pictures bitmapstring transformation
    //-------------------------------------
    public static byte[] getByteArrayFromBitmap(Bitmap b) {
      // Null or recycled bitmaps give null. PNG is lossless, so the quality argument 0 has no
      // effect on the bytes.
      if (b == null || b.isRecycled()) {
        return null;
      } else {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        return outputStream.toByteArray();
      }
    }
  
    /**
     * inPurgeable and inInputShareable are set for platforms that honour them; inSampleSize 2
     * decodes at half width and height, so 640 by 480 becomes 320 by 240.
     */
    public static BitmapFactory.Options getBitmapOptions(int sampleSize) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPurgeable = true;
      options.inInputShareable = true;
      options.inSampleSize = sampleSize;

      // inNativeAlloc is set through reflection when the platform has that field; where it is
      // missing or not accessible, the exception is printed and the options are returned without
      // it.
      try {
			  Field fields = BitmapFactory.Options.class.getField("inNativeAlloc");
			  fields.setBoolean(options, true);
		  } catch(IllegalArgumentException ex) {
			  ex.printStackTrace();
		  } catch(SecurityException ex) {
			  ex.printStackTrace();
		  } catch(IllegalAccessException ex) {
			  ex.printStackTrace();
		  } catch (NoSuchFieldException e) {
			  e.printStackTrace();
		}

      return options;
    }
    
    public static Bitmap getBitmapFromByteArray(byte[] b) {
      // Decodes with a sample size of 2, so the image comes back at half its stored size; data
      // BitmapFactory cannot decode yields null, and a null array throws NullPointerException.
      BitmapFactory.Options opt = getBitmapOptions(2);
      return BitmapFactory.decodeStream(new ByteArrayInputStream(b), null, opt);
    }


  /**
   * Create a new search history
   *
   *
   * @param dev_uid devices UID
   * @param event_search_type type filter of event search
   * @param search_start_time search start time (begin)
   * @param search_stop_time  search stop time (end)
   *
   * @return The row ID of the inserted search history, or -1 if an error occurred
   */
  public long addSearchHistory(String dev_uid, int event_search_type, long search_start_time,
                               long search_stop_time) {
    SQLiteDatabase db = mDbHelper.getWritableDatabase();
    ContentValues initialValues = new ContentValues();
    // Column names are written inline here; they must stay equal to those in
    // SQLCMD_CREATE_TABLE_SEARCH_HISTORY.
    initialValues.put("dev_uid", dev_uid);
    initialValues.put("search_event_type", event_search_type);
    initialValues.put("search_start_time", search_start_time);
    initialValues.put("search_stop_time", search_stop_time);
    long id = db.insertOrThrow(TABLE_SEARCH_HISTORY, null, initialValues);
    db.close();
    return id;
  }

    
    /**
     * Returns an identifier stored in the setting preferences, building and saving one on first
     * use. It mixes the hardware serial and the Wi-Fi MAC text, substituting a random number and a
     * timestamp where they are empty, then prefixes AN.
     */
    public static String uid_Produce(Context context) {   
    
    	final SharedPreferences pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE); 
    	
    	String device = pref.getString("device_imei", "");
    	
    	if(device.equals("")) {	
    		String serialsum = "";
			int i1, i2, i3, i4, i5, i6, i7, i8;
    		// Build.SERIAL is read only from API level 9 on; below that serialsum stays empty and
    		// the random path runs.
    		if (android.os.Build.VERSION.SDK_INT >= 9) {
	    		serialsum = android.os.Build.SERIAL; // 系列號碼
	    	}

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String macsum = "";
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					macsum = wifiInfo.getMacAddress();
				}
			}

			// i1 is always 1 because Math.random is below 1. The sum runs from 8 to 11111111, and
			// values under 10000000 are raised by 10000000, so the serial has at least eight
			// digits: a sum of 5432109 becomes 15432109.
			if (serialsum == null || serialsum.equals("")) {
				i1 = (int) (Math.random() * 1 + 1);
				i2 = (int) (Math.random() * 10 + 1);
				i3 = (int) (Math.random() * 100 + 1);
				i4 = (int) (Math.random() * 1000 + 1);
				i5 = (int) (Math.random() * 10000 + 1);
				i6 = (int) (Math.random() * 100000 + 1);
				i7 = (int) (Math.random() * 1000000 + 1);
				i8 = (int) (Math.random() * 10000000 + 1);
				serialsum = String.valueOf(i1 + i2 + i3 + i4 + i5 + i6 + i7 + i8);
				i7 = Integer.valueOf(serialsum);
				if(i7 < 10000000) i7 = i7 + 10000000;
				serialsum = String.valueOf(i7);
			}

			if (macsum == null || macsum.equals("")) {
				// The fallback text yyyy:MM:dd:HH:mm:ss loses its colons below and leaves 14
				// digits, enough for the 6-character split.
				SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
				macsum = dateformat1.format(new Date(System.currentTimeMillis()));
			}

			macsum = macsum.replace(":", "");

			// The MAC text splits after 6 characters and the serial after 4; shorter text makes
			// substring throw.
			String[] setmacsum = {macsum.substring(0, 6), macsum.substring(6)};
			String[] setserialsum = {serialsum.substring(0, 4), serialsum.substring(4)};

			// Parts are interleaved as MAC head, serial tail, MAC tail, serial head: MAC text
			// ABCDEFGHIJKL with serial 12345678 gives ANABCDEF5678GHIJKL1234.
			macsum = setmacsum[0] + setserialsum[1] + setmacsum[1] + setserialsum[0];
			macsum = "AN" + macsum;
			// commit writes synchronously, so later calls read this value instead of building a
			// new one.
			pref.edit().putString("device_imei", macsum).commit();
			return macsum;
    	}
    	
    	return device;
    }

    public static String get_language() { 
		// Returns the bare language code of the default locale, without region.
		String language = Locale.getDefault().getLanguage();
		return language;
    } 
    
    public static String get_language_tpns() {
	
	   String language = Locale.getDefault().getLanguage();
	   int selectr = 0;
	
	   // Maps the first two letters of the language to an index and the index to the code
	   // returned; a three-letter language code is cut to two letters first, and an empty language
	   // makes substring throw.
	   switch(language.substring(0 , 2)) { 
	       case "de" :
	           selectr = 0;
	           break;
	       case "en" :
	           selectr = 1;
	           break;
	       case "fr" :
	    	   selectr = 2;
	    	   break;
	       case "nl" :
	    	   selectr = 3;
	    	   break;
	       case "it" :
	    	   selectr = 4;
	    	   break;
	       case "es" :
	    	   selectr = 5;
	    	   break;
	       case "pt" :
	    	   selectr = 6;
	    	   break;
	       case "tr" :
	    	   selectr = 7;
	    	   break;
	       case "cs" :
	    	   selectr = 8;
	    	   break;
	       case "sk" :
	    	   selectr = 9;
	    	   break;
	       case "sv" :
	    	   selectr = 10;
	    	   break;
	       case "da" :
	    	   selectr = 11;
	    	   break;
	       case "pl" :
	    	   selectr = 12;
	    	   break;
	       case "ru" :
	    	   selectr = 13;
	    	   break;
	       case "ro" :
	    	   selectr = 14;
	    	   break;
	       case "sl" :
	    	   selectr = 15;
	    	   break;
	       case "el" :
	    	   selectr = 16;
	    	   break;
	       case "hu" :
	    	   selectr = 17;
	    	   break;
	       default :
	       // -1 marks a language with no entry of its own; the second switch turns it into enUS.
	       selectr = -1;
	       break;
	   }
	
	   // Most codes pass through unchanged; en becomes enUS, pt por, tr tur, sv swe, da dan and el
	   // gre, and any unlisted language, for example ja, also ends as enUS.
	   switch(selectr) {
	      case 0 :
	    	  language = "de";			//german
	          break;
	      case 1 :
	    	  language = "enUS";		//english
	    	  break;
	      case 2 :
	    	  language = "fr";			//french  
	          break;
	      case 3 :
	    	  language = "nl"; 			//dutch 
	          break;
	      case 4 :
	    	  language = "it"; 			//italian
	          break;
	      case 5 :
	    	  language = "es"; 			//spanish
	          break;
	      case 6 :
	    	  language = "por"; 		//portuguese
	          break;
	      case 7 :
	    	  language = "tur"; 		//turkish
	          break;
	      case 8 :
	    	  language = "cs"; 			//czech
	    	  break;
	      case 9 :
	    	  language = "sk"; 			//slovak 
	          break;
	      case 10 : 
	    	  language = "swe";			//swedish
	    	  break;
	      case 11 :
	    	  language = "dan"; 		//danish
	    	  break;
	      case 12 :
	    	  language = "pl"; 			//polish  
	          break;
	      case 13 :
	    	  language = "ru"; 			//russian
	    	  break;
	      case 14 :
	    	  language = "ro"; 			//romanian
	          break;
	      case 15 :
	    	  language = "sl"; 			//slovenian
	          break;
	      case 16 :
	    	  language = "gre"; 		//greek
	          break;
	      case 17 :
	    	  language = "hu"; 			//hungarian
	    	  break;
	      default :
	    	  language = "enUS";
	    	  break;
	   }
    	
    	return language;
    } 
    
    public static String get_osver() { 
    	// The Android release string, as the platform reports it.
    	return Build.VERSION.RELEASE; 
    } 
    
    /**
     * Reads versionName of this package; a null or empty name and any exception, such as the
     * package not being found, all yield an empty string.
     */
    public static String get_appver(Context context) { 

    	String strVersion = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;

        try { 
        	
            packageInfo = packageManager.getPackageInfo( context.getPackageName() , 0);
            strVersion = packageInfo.versionName; 

            if (TextUtils.isEmpty(strVersion)) {
            	return "";
            }
            
        }
        catch (Exception e) {
            e.printStackTrace(); 
        }
       
        return strVersion; 
    } 
    
    public static String get_model() {
    	// Each space becomes %20, the percent-encoding of a space; other characters are left as
    	// they are.
    	return Build.MODEL.replace(" " , "%20");
    } 
    
    /**
     * Looks up the value stored under the uid key in the Preference preferences, or an empty
     * string when there is none.
     */
    public String getGCMUID(String uid) { 
    	String GCM_id = "";

    	final SharedPreferences pref = mcontext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
    	
    	GCM_id = pref.getString(uid, "");
    	
    	return GCM_id; 
    }
    
  //---------------------------
	//add uid to the remove list
	//---------------------------
	public long add_remove_list(String uid) {
	  // uid is the primary key, so adding a uid that is already listed throws through
	  // insertOrThrow; otherwise the new rowid is returned.
	  SQLiteDatabase db = mDbHelper.getWritableDatabase();                        
	  ContentValues initialValues = new ContentValues();
	  initialValues.put("uid", uid);
	  long id = db.insertOrThrow(TABLE_REMOVE_LIST,null,initialValues);
	     db.close();
	     return id;                                        
	}
	
	//---------------------------
	//delete by uid     
	//---------------------------
	public void delete_remove_list(String uid) {
	  SQLiteDatabase db = mDbHelper.getWritableDatabase();
	  // Deletes the listed uid; an unknown uid deletes nothing.
	  db.delete(TABLE_REMOVE_LIST, "uid" + " = ?", new String[] { String.valueOf(uid) });
      db.close();
    }

}
