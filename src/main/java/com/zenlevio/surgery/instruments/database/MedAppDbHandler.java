/*
 * Defines and creates the app's SQLite schema through Android's SQLiteOpenHelper: six tables for
 * registration, ads, categories, specialities, instruments and bookmarks, named by public
 * constants that other classes use to build queries. The framework calls onCreate once for a new
 * database file, which runs the six CREATE statements and then seeds adz_tab. On an existing file
 * whose stored version is below DATABASE_VERSION, onUpgrade runs instead. Column constants are
 * shared across tables, and none of the tables declares a primary key or unique constraint.
 */
package com.zenlevio.surgery.instruments.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MedAppDbHandler extends SQLiteOpenHelper {
    /**
     * Table names that callers use in SQL strings; the CREATE statements below spell the same
     * names literally, so renaming one of these constants does not rename the table it refers to.
     */
    public static final String TABLE_REGISTRATION = "registration_tab";
    public static final String TABLE_SPECIALITY = "speciality_tab";
    public static final String TABLE_CATEGORY = "category_tab";
    public static final String TABLE_ADZ = "adz_tab";
    public final static String TABLE_INSTRUMENT = "instrument_tab";
    public final static String TABLE_BOOKMARKS = "bookmark_tab";


    public static final String COLUMN_PAGE_ID = "page";
    public static final String COLUMN_LNG_CODE = "lng_code";
    public static final String COLUMN_IMAGEDATA = "imagedata";
    public static final String COLUMN_NAVURL = "navurl";
    public static final String COLUMN_IMAGEURL = "imageurl";
    /**
     * id, _key, name, image and item_order each appear in several CREATE statements, so changing
     * one of these values renames that column in every table that uses it.
     */
    public static final String COLUMN_ID = "id";
    /**
     * The _key column is TEXT in category_tab and speciality_tab but INTEGER in instrument_tab and
     * bookmark_tab, while spe_key and cat_key are TEXT wherever they appear.
     */
    public static final String COLUMN_KEY = "_key";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SIN_NAME = "sin_name";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_SPE_KEY = "spe_key";
    public static final String COLUMN_CAT_KEY = "cat_key";
    public static final String COLUMN_OTHERNAMES = "othernames";
    public static final String COLUMN_USAGE = "_usage";
    public static final String COLUMN_CHARACTERISTICS = "characteristics";
    public static final String COLUMN_FREE = "isfree";
    public static final String COLUMN_OFFERED = "isOffered";
    public static final String COLUMN_PROMOTION = "isPromotion";
    public static final String COLUMN_ITEM_ORDER = "item_order";

    public static final String COLUMN_REGISTERD = "registered";
    public static final String COLUMN_PREMIUM = "premium";
    public static final String COLUMN_HASH = "hash";
    public static final String COLUMN_FIRST_NAME = "firstname";
    public static final String COLUMN_LAST_NAME = "lastname";
    public static final String COLUMN_GENDER = "gender";
    public static final String COLUMN_COUNTRY = "country";
    public static final String COLUMN_PROFESSION = "profession";
    public static final String COLUMN_UNIVERSITY = "university";
    public static final String COLUMN_EMAIL = "email";
    public static final String COLUMN_MOBILE = "mobile";


    public static final String COLUMN_CAT_IMAGE = "cat_img";
    public static final String COLUMN_SPE_IMAGE = "spe_img";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_COUNT = "count";
    public static final String COLUMN_SPECIFICATION = "specificaion";


    private static final String DATABASE_NAME = "medapps.db";
    /**
     * Raising this number makes the next open of an existing file run onUpgrade with the stored
     * number as version_old; a new file goes straight to onCreate at this version and never passes
     * through onUpgrade.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * The cursor factory is null, so queries return the default Cursor; the file itself is not
     * opened until a getWritableDatabase or getReadableDatabase call.
     */
    public MedAppDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Profile row read and written by RegistrationUtilDAO; registered is the column isRegistered
     * tests against 1, and hash is TEXT, so its default "0" is stored as a string.
     */
    private static final String REGISTRATION_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS registration_tab ("
                                                          + COLUMN_REGISTERD+" INTEGER, "
                                                          + COLUMN_PREMIUM+" INTEGER, "
                                                          + COLUMN_HASH+" TEXT,"
                                                          + COLUMN_FIRST_NAME+" TEXT,"
                                                          + COLUMN_LAST_NAME+" TEXT,"
                                                          + COLUMN_GENDER+" TEXT,"
                                                          + COLUMN_COUNTRY+" TEXT,"
                                                          + COLUMN_PROFESSION+" TEXT,"
                                                          + COLUMN_UNIVERSITY+" TEXT,"
                                                          + COLUMN_EMAIL+" TEXT,"
                                                          + COLUMN_MOBILE+" TEXT)";
    /**
     * Ad rows keyed by language code and page; imagedata is the only BLOB column in the schema,
     * and after seeding it is null while navurl and imageurl hold 'NA'.
     */
    private static final String TABLE_ADZ_CREATE = "CREATE TABLE IF NOT EXISTS adz_tab ("
                                                 + COLUMN_ID+" INTEGER, "
                                                 + COLUMN_PAGE_ID+" INTEGER, "
                                                 + COLUMN_LNG_CODE+" TEXT, "
                                                 + COLUMN_IMAGEDATA+" BLOB, "
                                                 + COLUMN_NAVURL+" TEXT, "
                                                 + COLUMN_IMAGEURL+" TEXT "
                                                 + " );";



    /**
     * Category rows, the only table with sin_name; onUpgrade drops and rebuilds it on every
     * version change, so any rows stored in it are lost each time.
     */
    private static final String CATEGORY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS category_tab ("
                                                      + COLUMN_ID+" INTEGER, "
                                                      + COLUMN_KEY+" TEXT, "
                                                      + COLUMN_NAME+" TEXT, "
                                                      + COLUMN_SIN_NAME+" TEXT, "
                                                      + COLUMN_IMAGE+" TEXT, "
                                                      + COLUMN_ITEM_ORDER+" INTEGER "
                                                      + ")";
    /**
     * Same columns as category_tab without sin_name; onUpgrade never touches it, so a change to
     * this statement reaches only newly created databases.
     */
    private static final String SPECIALITY_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS speciality_tab ("
                                                        + COLUMN_ID+" INTEGER, "
                                                        + COLUMN_KEY+" TEXT, "
                                                        + COLUMN_NAME+" TEXT, "
                                                        + COLUMN_IMAGE+" TEXT, "
                                                        + COLUMN_ITEM_ORDER+" INTEGER "
                                                        + ")";


    /**
     * A version 2 database keeps its existing instrument_tab layout through onUpgrade, because the
     * drop and recreate run only when version_old is 1, and that recreate discards every stored
     * instrument row.
     */
    private static final String INSTRUMENT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS instrument_tab ("
                                                        +COLUMN_ID+" INTEGER, "
                                                        +COLUMN_KEY+" INTEGER, "
                                                        +COLUMN_SPE_KEY+" TEXT, "
                                                        +COLUMN_CAT_KEY+" TEXT, "
                                                        +COLUMN_NAME+" TEXT, "
                                                        +COLUMN_OTHERNAMES+" TEXT, "
                                                        +COLUMN_USAGE+" TEXT, "
                                                        +COLUMN_CHARACTERISTICS+" TEXT, "
                                                        +COLUMN_IMAGE+" TEXT, "
                                                        +COLUMN_FREE+" INTEGER, "
                                                        +COLUMN_OFFERED+" INTEGER, "
                                                        +COLUMN_PROMOTION+" INTEGER, "
                                                        +COLUMN_ITEM_ORDER+" INTEGER )";

    /**
     * Bookmarks hold only _key, typed INTEGER as in instrument_tab, and spe_key; with no
     * constraint, the same pair can be stored more than once.
     */
    private static final String BOOKMARK_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS bookmark_tab ("
                                                        +COLUMN_KEY+" INTEGER, "
                                                        +COLUMN_SPE_KEY+" TEXT "
                                                        +")";


    /**
     * SQLiteOpenHelper runs this inside a transaction on a brand-new file, so an exception from
     * any statement leaves no partial schema committed.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(REGISTRATION_TABLE_CREATE);
        database.execSQL(TABLE_ADZ_CREATE);
        database.execSQL(CATEGORY_TABLE_CREATE);
        database.execSQL(SPECIALITY_TABLE_CREATE);
        database.execSQL(INSTRUMENT_TABLE_CREATE);
        database.execSQL(BOOKMARK_TABLE_CREATE);

        // The seed must run after the CREATE statements because it inserts into adz_tab; seeding
        // only here means an upgraded file keeps whatever adz_tab already held.
        InsertAdzData( database);
    }

    /**
     * version_old is the stored version and current_version is never read; for example, going from
     * 1 to 3 rebuilds both instrument_tab and category_tab empty, while going from 2 to 3 rebuilds
     * only category_tab, and the other four tables keep their rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int version_old,
                          int current_version) {
        // Version 1 databases get a fresh instrument table; the category table is always rebuilt
        if(version_old == 1) {
            // The drop is needed because INSTRUMENT_TABLE_CREATE uses IF NOT EXISTS; without it,
            // the old table and its layout would stay in place.
            String drop_instrument = "DROP TABLE IF EXISTS " + TABLE_INSTRUMENT;
            database.execSQL(drop_instrument);
            database.execSQL(INSTRUMENT_TABLE_CREATE);
        }
        // Same drop-then-create as above; nothing reinserts category rows here, so the new table
        // starts empty.
        String drop_category = "DROP TABLE IF EXISTS " + TABLE_CATEGORY;
        database.execSQL(drop_category);
        database.execSQL(CATEGORY_TABLE_CREATE);
    }
    /**
     * Inserts 21 rows: seven language codes (en, de, es, pt, ru, zh, fr) times pages 1 to 3.
     * imagedata is null and navurl/imageurl hold 'NA'. For pages 1 and 2 the id is 2*i + page, with
     * i the language's position from 0; for example de page 2 is 2*1+2 = 4; fr takes ids 19 to 21.
     * id has no unique constraint, so a second call would duplicate every row. It is only called
     * from onCreate.
     */
    private void InsertAdzData(SQLiteDatabase database) {
        // The column list order (id, lng_code, page, imagedata, navurl, imageurl) matches each
        // VALUES tuple and differs from the table's declared order of id, page, lng_code, so a new
        // insert must follow this list and not the CREATE statement.
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (1, 'en',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (2,'en', 2, null,'NA' ,'NA')");

        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (3, 'de',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (4,'de', 2, null,'NA' ,'NA')");

        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (5, 'es',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (6,'es', 2, null,'NA' ,'NA')");

        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (7, 'pt',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (8,'pt', 2, null,'NA' ,'NA')");

        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (9, 'ru',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (10,'ru', 2, null,'NA' ,'NA')");

        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (11, 'zh',1, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (12,'zh', 2, null,'NA' ,'NA')");


        // Page 3 rows come after every page 1 and 2 row, so their ids run 13 to 18 in the same
        // language order as 13 + i; for example, ru at position 4 gets 17.
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (13,'en', 3, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (14,'de', 3, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (15,'es', 3, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (16,'pt', 3, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (17,'ru', 3, null,'NA' ,'NA')");
        database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (18,'zh', 3, null,'NA' ,'NA')");

        // French, added after the others: pages 1 to 3 with ids 19 to 21.
        for (int page = 1; page <= 3; page++) {
            // Values go in as bind arguments in the same column order as the literal inserts;
            // imagedata stays a literal null in the SQL, so the five arguments fill the five ?
            // marks.
            database.execSQL("INSERT INTO " + MedAppDbHandler.TABLE_ADZ + " (id, " + MedAppDbHandler.COLUMN_LNG_CODE +
                    ","+MedAppDbHandler.COLUMN_PAGE_ID+","+MedAppDbHandler.COLUMN_IMAGEDATA+","+MedAppDbHandler.COLUMN_NAVURL+","+MedAppDbHandler.COLUMN_IMAGEURL + ") Values (?, ?, ?, null, ?, ?)",
                    new Object[]{18 + page, "fr", page, "NA", "NA"});
        }

    }
}
