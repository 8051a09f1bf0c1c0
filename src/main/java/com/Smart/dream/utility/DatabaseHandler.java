/*
 * Manages one SQLite table of text labels and also supplies two fixed, in-code lists for spinners.
 * insertLabel and getAllLabels each open the database, do one operation and close it, so no
 * connection is kept between calls. The country and category lists never touch the database; each
 * call builds a fresh list of SpinnerObject entries, and each entry pairs a display value with a
 * string id. The table is created when the database file is first created, and a version upgrade
 * drops and recreates it, which loses all stored labels.
 */
package com.Smart.dream.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
 
	    // All Static variables
	    // Database Version
	    private static final int DATABASE_VERSION = 1;
	 
	    // Database Name
	    private static final String DATABASE_NAME  = "spinnerExample";
	 
	    // Labels table name
	    private static final String TABLE_LABELS   = "labels";
	 
	    // Labels table column names
	    private static final String KEY_ID   = "id";
	    /**
	     * This is column 1 of the table, because onCreate declares id before it; getAllLabels
	     * reads labels by that index.
	     */
	    private static final String KEY_NAME = "name";
	 

	    /**
	     * A null cursor factory selects the default one. The database file is opened or created
	     * only on the first getReadableDatabase or getWritableDatabase call.
	     */
	    public DatabaseHandler(Context context) {
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
	 

	    /**
	     * Runs once, when the database file is first created. Since id is INTEGER PRIMARY KEY,
	     * SQLite assigns it automatically when insertLabel leaves it out.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	        String CREATE_LABELS_TABLE= "CREATE TABLE " + TABLE_LABELS + "("
	                +  KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT"+")";
	        db.execSQL(CREATE_LABELS_TABLE);
	    }
	 

	    /**
	     * Called when DATABASE_VERSION is higher than the stored version; it discards every label
	     * rather than migrating them.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	        // Drop older table if existed
	        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LABELS);
	 
	        // Create tables again
	        onCreate(db);
	    }
	 

	    /**
	     * Adds one row with only the name set; duplicate values are accepted because the name
	     * column has no constraints.
	     */
	    public void insertLabel(String label){
	        //Stored data into sqllite database
	        SQLiteDatabase database=this.getWritableDatabase();
	        ContentValues contentValues=new ContentValues();
	 
	        //Contains label string
	        contentValues.put(KEY_NAME, label);
	        //Inset row in the table
	        database.insert(TABLE_LABELS, null, contentValues);
	        // Closed after every insert, so no connection outlives the call.
	        database.close();
	    }
	 

	    /**
	     * Returns every stored label, in no guaranteed order since the query has no ORDER BY; an
	     * empty table gives an empty list.
	     */
	    public List<String> getAllLabels(){
	        List<String> labels = new ArrayList<String>();
	        // Select All Query
	        SQLiteDatabase database=this.getReadableDatabase();
	        String selectQuery = "SELECT  * FROM " + TABLE_LABELS;
	        Cursor cursor=database.rawQuery(selectQuery, null);
	        // looping through all rows and adding to list
	        if (cursor.moveToFirst()) {
	            // Reached only when moveToFirst found at least one row; index 1 is the name column
	            // because id is column 0.
	            do {
	                labels.add(cursor.getString(1));

	            } while (cursor.moveToNext());
	        }
	        // The cursor and the database are both closed before returning; the returned list
	        // holds only strings.
	        cursor.close();
	        database.close();
	        // return labels list
	        return labels;
	    }

        /**
         * Non-static inner class, so each instance needs an enclosing DatabaseHandler, which the
         * two list methods supply. toString returns the value, so anything that renders the object
         * through toString shows the value, not the id.
         */
        public class SpinnerObject
        {
            private String databaseId;
            private String databaseValue;
            /**
             * The arguments are value first, then id, which is the reverse of the field
             * declarations.
             */
            public SpinnerObject(String databaseValue, String databaseId)
            {
                this.databaseId = databaseId;
                this.databaseValue = databaseValue;
            }
            public String getId()
            {
                return databaseId;
            }
            public String getValue()
            {
                return databaseValue;
            }
            public String toString()
            {
                return databaseValue;
            }

        }
    //Returns the countries to be
    //populated in the spinner

    public List<SpinnerObject> getAllCountry()
    {
        // Builds a new list on each call, so callers may modify it. Entries keep insertion order,
        // and the id is the second argument; for example, the first entry has id "965".
        List<SpinnerObject> countryList = new ArrayList<SpinnerObject>();
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0429\u0453\u0429\u20ac\u0429\u0409\u0428\u0404", "965"));
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0428\u00a7\u0429\u2026\u0428\u00a7\u0428\u00b1\u0428\u00a7\u0428\u0404 \u0428\u00a7\u0429\u201e\u0428\u2116\u0428\u00b1\u0428\u0401\u0429\u0409\u0428\u00a9 \u0428\u00a7\u0429\u201e\u0429\u2026\u0428\u0404\u0428\u00ad\u0428\u0407\u0428\u00a9","971"));
        countryList.add(new SpinnerObject("\u0429?\u0429\u201e\u0428\u0456\u0428\u00b7\u0429\u0409\u0429\u2020","972"));
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0428\u2116\u0428\u00b1\u0428\u00a7\u0429\u201a","964"));
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0429\u2026\u0429\u2026\u0429\u201e\u0429\u0453\u0428\u00a9 \u0428\u00a7\u0429\u201e\u0428\u2116\u0428\u00b1\u0428\u0401\u0429\u0409\u0428\u00a9 \u0428\u00a7\u0429\u201e\u0428\u0456\u0428\u2116\u0429\u20ac\u0428\u0407\u0429\u0409\u0428\u00a9","966"));
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0428\u0401\u0428\u00ad\u0428\u00b1\u0429\u0409\u0429\u2020","973"));


        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0429\u0409\u0429\u2026\u0429\u2020","967"));
        countryList.add(new SpinnerObject("\u0428\u00a7\u0429\u201e\u0428\u0408\u0428\u00b1\u0428\u0407\u0429\u2020","962"));
        countryList.add(new SpinnerObject("\u0428\u2116\u0429\u2026\u0428\u00a7\u0429\u2020","968"));


        countryList.add(new SpinnerObject("\u0429\u2026\u0428\u00b5\u0428\u00b1","20"));
        countryList.add(new SpinnerObject("\u0429\u201a\u0428\u00b7\u0428\u00b1","974"));

        return countryList;
    }

    /**
     * Follows the same pattern as getAllCountry. The ids are 1, 2, 3, 5 to 9, 14 and 15, so they
     * are not list positions and must be read with getId rather than derived from an index.
     */
    public List<SpinnerObject> getAllCat()
    {
        List<SpinnerObject> catList = new ArrayList<SpinnerObject>();
        // Several display strings end in spaces, and those spaces become part of the value and of
        // toString's output.
        catList.add(new SpinnerObject("\u0429\u20ac\u0429\u2020\u0428\u00a7\u0428\u0456\u0428\u00a9 \u0429\u20ac\u0429\u2026\u0429\u201a\u0428\u00a7\u0429\u201e\u0428\u0401 ", "1"));
        catList.add(new SpinnerObject("\u0428\u00b1\u0429\u20ac\u0429\u2026\u0428\u00a7\u0429\u2020\u0428\u0456\u0429\u0409\u0428\u00a9 \u0429\u20ac\u0428\u0491\u0429\u20ac\u0429\u201a","2"));
        catList.add(new SpinnerObject( "\u0428\u00a7\u0428\u0456\u0429\u201e\u0428\u00a7\u0429\u2026\u0429\u0409 ","3"));
        catList.add(new SpinnerObject( "\u0428\u0491\u0428\u2116\u0428\u00b1 \u0429\u20ac\u0428\u00ae\u0429\u20ac\u0428\u00a7\u0428\u00b7\u0428\u00b1  ","5"));
        catList.add(new SpinnerObject( "\u0428\u00b1\u0429\u0409\u0428\u00a7\u0428\u00b6\u0428\u00a9 ","6"));
        catList.add(new SpinnerObject( "\u0428\u00ad\u0429\u0402\u0428\u0406\u0429\u2020 ","7"));
        catList.add(new SpinnerObject( "\u0428\u2116\u0428\u0404\u0428\u00a7\u0428\u0401 \u0429\u20ac\u0428\u00ac\u0429?\u0428\u00a7  ","8"));
        catList.add(new SpinnerObject( "\u0429\u2026\u0429\u2020\u0429\u20ac\u0428\u2116\u0429\u0402\u0428\u00a7\u0428\u0404 \u0428\u0408\u0428\u00ae\u0428\u00b1\u0429\u2030 ","9"));
        catList.add(new SpinnerObject( "\u0428\u00b5\u0428\u0401\u0429\u0402\u0429\u0402\u0428\u00a7\u0428\u00ad \u0429\u20ac\u0429\u2026\u0428\u0456\u0429\u0402\u0429\u0402\u0428\u00a7\u0428\u040e ","14"));
        catList.add(new SpinnerObject( "\u0428\u00ad\u0429\u0453\u0429\u2026 \u0429\u20ac\u0428\u0408\u0429\u2026\u0428\u00ab\u0428\u00a7\u0429\u201e  ","15"));

        return catList;
    }
 
}
