/*
 * Wraps one writable SQLite database with five tables (channels, types, time slots, days and
 * programmes) behind insert, update, list and lookup methods. The constructor opens the database
 * at once through the nested open helper, which creates the tables on first use and drops and
 * rebuilds them when the version changes. ResetDB does the same rebuild on demand. Each read runs
 * a query, copies the rows into new item objects and closes its cursor in finally, so the results
 * hold no database handles. After cleanup, db is null, and the other methods use it without
 * reopening, so a new DBHelper is needed.
 */
package com.mimeren.TellyZap_Lite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	public static final String DB_NAME = "TellyZap_Lite.db";
	/**
	 * Raising this makes onUpgrade drop and recreate every table, so all stored rows are lost.
	 */
	public static final int DB_VERSION = 1;
    public static final String CH_TABLE = "channels";
    public static final String TY_TABLE = "types";
    public static final String PR_TABLE = "programmes";
    public static final String TI_TABLE = "times";
    public static final String DY_TABLE = "days";
   
    // Column names...
    private static final String[] CH_COLS =
    	{"_id", "name", "logosrc", "code"};
    private static final String[] TY_COLS =
    	{"_id", "name", "descr"};
    private static final String[] TI_COLS =
    	{"_id", "name", "descr"};
    private static final String[] DY_COLS =
    	{"_id", "name", "descr"};
    /**
     * Programmes have no _id column, so getAllProgrammes reads time at index 0.
     */
    private static final String[] PR_COLS =
    	{"time", "name", "descr"};
       
    private static final String LOGTAG = "TellyZap_Lite - DB";
    
    /**
     * Null until establishDb runs and again after cleanup. Every other method uses it without
     * checking.
     */
    private SQLiteDatabase db;
    private final DBOpenHelper dbOpenHelper;

    public DBHelper(Context context) {
        dbOpenHelper = new DBOpenHelper(context);
        establishDb();
    }

    /**
     * Opens only when no handle is held. The first getWritableDatabase call is what makes the
     * framework run onCreate or onUpgrade.
     */
    private void establishDb() {
        if (db == null) {
            db = dbOpenHelper.getWritableDatabase();
        }
    }
    
    /**
     * Calling this twice does nothing the second time, because db is already null.
     */
    public void cleanup() {
        if (db != null) {
            db.close();
            db = null;
        Log.i(LOGTAG, "Closing database..");
        }
    }
    
    /**
     * Empties only the programmes table; its schema and the other four tables stay as they are.
     */
    public void deleteAllProgs() {
        db.delete(DBHelper.PR_TABLE, null, null);
    }   

   
    /**
     * Drops all five tables and then recreates them with the same definitions as DBOpenHelper. If
     * one CREATE throws, the error is logged, the remaining CREATEs are skipped and the method
     * returns normally.
     */
    public void ResetDB() {
        db.execSQL("DROP TABLE IF EXISTS " + DBHelper.CH_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBHelper.TY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBHelper.TI_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBHelper.DY_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + DBHelper.PR_TABLE);
        try {
        // These statements repeat the DBOpenHelper constants word for word; a schema change has to
        // be made in both places.
        db.execSQL("CREATE TABLE " + DBHelper.CH_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, logosrc TEXT, code TEXT);");
        db.execSQL("CREATE TABLE " + DBHelper.TY_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);");
        db.execSQL("CREATE TABLE " + DBHelper.TI_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);");
        db.execSQL("CREATE TABLE " + DBHelper.DY_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);"); 
        db.execSQL("CREATE TABLE " + DBHelper.PR_TABLE + " (time TEXT NOT NULL, name TEXT NOT NULL, descr TEXT NOT NULL);");
        }
        catch (SQLException e) {
            Log.e(LOGTAG, e.toString());
            }
   }
    
    /**
     * _id comes from AUTOINCREMENT, and name is UNIQUE NOT NULL. SQLiteDatabase.insert reports a
     * constraint failure, such as a second channel with the same name, by returning -1 rather than
     * throwing, and that result is ignored here.
     */
    public void insertChannel(ChannelItem chInfo) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("name", chInfo.name);
        newValues.put("logosrc", chInfo.logosrc);
        db.insert(DBHelper.CH_TABLE, null, newValues);
    }
        
    /**
     * Same pattern as insertChannel: a duplicate or null name, or a null descr, makes insert
     * return -1 and no row is added.
     */
    public void insertType(TypeItem typeInfo) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("name", typeInfo.name);
        newValues.put("descr", typeInfo.descr);
        db.insert(DBHelper.TY_TABLE, null, newValues);
   }
    
    /**
     * The programmes table has no key or UNIQUE column, so repeated inserts keep stacking
     * identical rows until deleteAllProgs clears them.
     */
    public void insertProgramme(ProgrammeItem prInfo) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("time", prInfo.time);
        newValues.put("name", prInfo.name);
        newValues.put("descr", prInfo.descr);
        db.insert(DBHelper.PR_TABLE, null, newValues);
  }
    
    /**
     * Days and time slots follow the types rules: the name must be unique and non-null, and descr
     * must be non-null.
     */
    public void insertDay(DayItem dayInfo) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("name", dayInfo.name);
        newValues.put("descr", dayInfo.descr);
        db.insert(DBHelper.DY_TABLE, null, newValues);
   }
    
    public void insertTime(TimeItem timeInfo) {
        ContentValues newValues = new ContentValues();
        // Assign values for each row.
        newValues.put("name", timeInfo.name);
        newValues.put("descr", timeInfo.descr);
        db.insert(DBHelper.TI_TABLE, null, newValues);   
  }
    
    /**
     * Matches the row by chInfo.id alone, so the item must carry the stored _id, for example one
     * read back through getAllChannels. An id that matches no row changes nothing.
     */
    public void updateChannel(ChannelItem chInfo) {
        
        ContentValues updateValues = new ContentValues();
        updateValues.put("name",chInfo.name);
        updateValues.put("logosrc",chInfo.logosrc);
        updateValues.put("code",chInfo.code);
        
        db.update(CH_TABLE, updateValues, "_id=" + chInfo.id,null);
   }
   
    
   /**
    * Reads the row count first and moves the cursor that many times, so an empty table gives an
    * empty list, not null. If the query throws SQLException, it is logged and whatever was
    * collected so far is returned.
    */
   public List<ChannelItem> getAllChannels() {
        List<ChannelItem> channelsList = new ArrayList<ChannelItem>();
        Cursor cursor = null;
      
        Log.i(LOGTAG, "Retrieving channel list..");

        try {

            cursor = db.query
                (DBHelper.CH_TABLE, CH_COLS, null, null, null,
                     null, null);            
            int numRows = cursor.getCount();
            // On an empty cursor this returns false, but the loop then runs zero times, so no row
            // is read.
            cursor.moveToFirst();
            
            for (int i = 0; i < numRows; ++i) {
                ChannelItem ti = new ChannelItem();
                ti.id = cursor.getInt(0);
                ti.name = cursor.getString(1);
                ti.logosrc = cursor.getString(2);
                ti.code = cursor.getString(3);
                channelsList.add(ti);
                cursor.moveToNext();
            }
         } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
         }
        
        finally { 
            // Runs on success and on exception alike, so a cursor is never left open past this
            // method.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
               
        
        return channelsList;
   }
       
   /**
    * Same copy loop as getAllChannels, but each row yields only time, name and descr.
    */
   public List<ProgrammeItem> getAllProgrammes() {
        List<ProgrammeItem> itemsList = new ArrayList<ProgrammeItem>();
        Cursor cursor = null;
          
        Log.i(LOGTAG, "Retrieving programme schedule");

        try {
            cursor = db.query
                (DBHelper.PR_TABLE, PR_COLS, null, null, null,
                     null, null);            
            int numRows = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                ProgrammeItem ti = new ProgrammeItem();
                ti.time = cursor.getString(0);
                ti.name = cursor.getString(1);
                ti.descr = cursor.getString(2);
                itemsList.add(ti);
                cursor.moveToNext();                                
            }
        } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
        }
     
        finally { 
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
              
        return itemsList;
   }
   
   /**
    * Same pattern as getAllChannels over the types table, copying id, name and descr into TypeItem
    * objects.
    */
   public List<TypeItem> getAllTypes() {
        List<TypeItem> itemsList = new ArrayList<TypeItem>();
        Cursor cursor = null;
        
        Log.i(LOGTAG, "Retrieving genres..");
        try {
            cursor = db.query
                (DBHelper.TY_TABLE, TY_COLS, null, null, null,
                     null, null);            
            int numRows = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < numRows; ++i) {
                TypeItem ti = new TypeItem();
                ti.id = cursor.getInt(0);
                ti.name = cursor.getString(1);
                ti.descr = cursor.getString(2);
                itemsList.add(ti);
                cursor.moveToNext();
            }
        } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
        }
        
        finally { 
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
                
        
        return itemsList;
   }
   
   /**
    * Same pattern over the days table into DayItem objects.
    */
   public List<DayItem> getAllDays() {
       List<DayItem> itemsList = new ArrayList<DayItem>();
       Cursor cursor = null;
       
       Log.i(LOGTAG, "Retrieving week info..");
       try {
           cursor = db.query
               (DBHelper.DY_TABLE, DY_COLS, null, null, null,
                    null, null);            
           int numRows = cursor.getCount();
           cursor.moveToFirst();
           for (int i = 0; i < numRows; ++i) {
               DayItem ti = new DayItem();
               ti.id = cursor.getInt(0);
               ti.name = cursor.getString(1);
               ti.descr = cursor.getString(2);
               itemsList.add(ti);
               cursor.moveToNext();
           }
       } catch (SQLException e){
           Log.e(LOGTAG, e.toString());
       }
       
       finally { 
           if (cursor != null && !cursor.isClosed()) {
               cursor.close();
           }
       }
               
       
       return itemsList;
  }
   
   /**
    * Same pattern over the time-slot table into TimeItem objects.
    */
   public List<TimeItem> getAllTimes() {
       List<TimeItem> itemsList = new ArrayList<TimeItem>();
       Cursor cursor = null;
       
       Log.i(LOGTAG, "Retrieving time slots..");
       try {
           cursor = db.query
               (DBHelper.TI_TABLE, TI_COLS, null, null, null,
                    null, null);            
           int numRows = cursor.getCount();
           cursor.moveToFirst();
           for (int i = 0; i < numRows; ++i) {
               TimeItem ti = new TimeItem();
               ti.id = cursor.getInt(0);
               ti.name = cursor.getString(1);
               ti.descr = cursor.getString(2);
               itemsList.add(ti);
               cursor.moveToNext();
           }
       } catch (SQLException e){
           Log.e(LOGTAG, e.toString());
       }
       
       finally { 
           if (cursor != null && !cursor.isClosed()) {
               cursor.close();
           }
       }
               
       
       return itemsList;
  }
   
       
    /**
     * Returns null when no row matches. The id is written into the where text itself; for cID 5
     * the clause reads _id='5'. The leading true asks for DISTINCT rows.
     */
    public ChannelItem getChannel(int cID) {
        ChannelItem ti = null;
        Cursor cursor = null;
        Log.i(LOGTAG, "Search channel by number..");
        
        try {
            cursor = db.query(true, 
                DBHelper.CH_TABLE,  
                CH_COLS, 
                "_id=" + "'" + cID + "'",
                null, null, null, null, null);
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
                ti = new ChannelItem();
                ti.id = cursor.getInt(0);
                ti.name = cursor.getString(1);
                ti.logosrc = cursor.getString(2);
                ti.code = cursor.getString(3);
            }
        } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
        }
                
        finally { 
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return ti;
    }
  
    /**
     * Passes the name as a bound argument. String.valueOf turns a null cName into the text "null",
     * so a null search looks for a channel literally named that. Returns null when nothing
     * matches.
     */
    public ChannelItem getChannel(String cName) {
        ChannelItem ti = null;
        Cursor cursor = null;
        
        try {
            cursor = db.query(true, 
                DBHelper.CH_TABLE,  
                CH_COLS, 
                "name=?",
                new String[] {String.valueOf(cName)}, null, null, null, null);
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
                ti = new ChannelItem();
                ti.id = cursor.getInt(0);
                ti.name = cursor.getString(1);
                ti.logosrc = cursor.getString(2);
                ti.code = cursor.getString(3);
                
            }
        } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
        }
                 
        finally { 
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        
        return ti;
    }
    
    /**
     * Looks up a type by exact name and returns null when none exists. Only id and name are copied
     * into the result.
     */
    public TypeItem getType(String cName) {
        TypeItem ti = null;
        Cursor cursor = null;
            
        Log.i(LOGTAG, "Search genre..");
        
        try {
            cursor = db.query(true, 
                DBHelper.TY_TABLE,  
                TY_COLS, 
                "name=?",
                new String[] {String.valueOf(cName)}, null, null, null, null);
            if ((cursor.getCount() > 0)) {
                cursor.moveToFirst();
                ti = new TypeItem();
                ti.id = cursor.getInt(0);
                ti.name = cursor.getString(1);
            }
        } catch (SQLException e){
            Log.e(LOGTAG, e.toString());
        }
        
        finally { 
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
       }
        return ti;
    }
    
               
    /**
     * The framework calls onCreate when the database file does not exist yet, and onUpgrade when
     * the stored version is lower than DB_VERSION.
     */
    private static class DBOpenHelper extends SQLiteOpenHelper {
        
        private static final String CHAN_CREATE =
            "CREATE TABLE " + DBHelper.CH_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, logosrc TEXT, code TEXT);";
        private static final String TYPE_CREATE =
                "CREATE TABLE " + DBHelper.TY_TABLE +
                     " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);";
        private static final String TIME_CREATE =
                "CREATE TABLE " + DBHelper.TI_TABLE +
                     " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);";
        private static final String DAY_CREATE =
                  "CREATE TABLE " + DBHelper.DY_TABLE +
                          " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE NOT NULL, descr TEXT NOT NULL);";
        private static final String PRG_CREATE =
                      "CREATE TABLE " + DBHelper.PR_TABLE +
                             " (time TEXT NOT NULL, name TEXT NOT NULL, descr TEXT NOT NULL);";
          
         public DBOpenHelper(Context context) {
        	 
        	 // A null CursorFactory makes queries return the framework's default cursors.
        	 super(context, DBHelper.DB_NAME, null, DBHelper.DB_VERSION);
        	 	
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i(LOGTAG, "Creating database..");
            // A failing CREATE is logged, and the tables after it in this order are not created.
            try {
            db.execSQL(CHAN_CREATE);
            db.execSQL(TYPE_CREATE);
            db.execSQL(TIME_CREATE);
            db.execSQL(DAY_CREATE);
            db.execSQL(PRG_CREATE);
            } catch (SQLException e) {
                Log.e(LOGTAG, e.toString());
            }
        }
        
        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        /**
         * Ignores both version numbers: every table is dropped and rebuilt empty through onCreate.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(LOGTAG,
            "Upgrading database..");
            db.execSQL("DROP TABLE IF EXISTS " + DBHelper.CH_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DBHelper.TY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DBHelper.TI_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DBHelper.DY_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + DBHelper.PR_TABLE);
            onCreate(db);
        }
        
           
    }
}
