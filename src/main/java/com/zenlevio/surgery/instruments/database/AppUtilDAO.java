/*
 * Reads and writes the app's SQLite database through one writable connection, which the
 * constructor opens once and every method then shares. Advert slots in adz_tab are keyed by page
 * number and language code; their link text and stored image bytes are updated, blanked and read
 * back. Catalogue lookups join instrument_tab to category_tab and speciality_tab, with a key's
 * "cat" or "sp" marker choosing the table, and turn each stored image name into a drawable
 * resource id through the Context. ClearContent and the Insert methods rewrite the catalogue,
 * while bookmarks are stored as pairs of instrument key and speciality key.
 */
package com.zenlevio.surgery.instruments.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenlevio.surgery.instruments.objects.BaseItem;
import com.zenlevio.surgery.instruments.objects.Instrument;

import java.util.ArrayList;
import java.util.List;

public class AppUtilDAO {

    /**
     * Needed by every catalogue read to resolve image names into drawable ids with getIdentifier;
     * the queries themselves use only the database field.
     */
    private Context context;

    SQLiteOpenHelper dbhandler;
    /**
     * Connection taken in open() during construction and used by every public method, so each call
     * assumes it is still open.
     */
    SQLiteDatabase database;

    /**
     * The connection is opened here rather than on each call, so creating the object already
     * creates or upgrades the schema through MedAppDbHandler.
     */
    public AppUtilDAO(Context _context) {
        this.context = _context;
        dbhandler = new MedAppDbHandler(this.context);
        open();
    }

    private void open() {
        database = dbhandler.getWritableDatabase();
    }

    private void close() {
        dbhandler.close();
    }

    private void onDestroy() {
        if (context != null) {
            context = null;
        }

    }

    /**
     * Changes only a row that already exists for this page and language; with no match the UPDATE
     * touches nothing and no row is added. The imagedata blob is left as it is.
     */
    public void UpdateAD(String lngCode, int pageNum, String nUrl, String img, String type) {

        {

            String strSQL = new StringBuilder().append("UPDATE adz_tab SET ")
                    .append("navurl=? ")
                    .append(",imageurl=? ")
                    .append(" WHERE page=? AND lng_code=?").toString();

            SQLiteStatement updateStmt = database.compileStatement(strSQL);
            updateStmt.bindString(1, nUrl);
            updateStmt.bindString(2, img);
            // The int page is bound as a double; SQLite compares numeric values by value, so 3.0
            // matches a stored page of 3.
            updateStmt.bindDouble(3, pageNum);
            updateStmt.bindString(4, lngCode);

            updateStmt.execute();
            updateStmt.close();

        }

    }

    /**
     * Stores raw image bytes for one page and language, leaving navurl and imageurl unchanged;
     * GetImage and GetBitmap read these bytes back.
     */
    public void UpdateADImage(String lngCode, int pageNum, byte[] img) {

        {

            String strSQL = new StringBuilder().append("UPDATE adz_tab SET ")
                    .append("imagedata =? ")
                    .append(" WHERE page=? AND lng_code=?").toString();

            SQLiteStatement updateStmt = database.compileStatement(strSQL);
            updateStmt.bindBlob(1, img);
            updateStmt.bindDouble(2, pageNum);
            updateStmt.bindString(3, lngCode);

            updateStmt.execute();
            updateStmt.close();

        }

    }

    /**
     * Blanks the two URL columns to empty strings instead of deleting the row, so the slot stays
     * available for a later UpdateAD. Afterwards GetImageUrl reports "NA" and GetNavUrl reports an
     * empty string, and the stored image bytes are kept.
     */
    public void RemoveAD(String lngCode, int pageNum) {

        {

            String strSQL = new StringBuilder().append("UPDATE adz_tab SET ")
                    .append("navurl=? ")
                    .append(",imageurl=? ")
                    .append(" WHERE page=? AND lng_code=?").toString();

            SQLiteStatement updateStmt = database.compileStatement(strSQL);
            updateStmt.bindString(1, "");
            updateStmt.bindString(2, "");
            updateStmt.bindDouble(3, pageNum);
            updateStmt.bindString(4, lngCode);

            updateStmt.execute();
            updateStmt.close();

        }

    }

    /**
     * With no WHERE clause this blanks navurl and imageurl on every row of adz_tab, for every page
     * and language, and leaves imagedata untouched.
     */
    public void RemoveAllADz() {

        {

            String strSQL = new StringBuilder().append("UPDATE adz_tab SET ")
                    .append("navurl=? ")
                    .append(",imageurl=? ").toString();


            SQLiteStatement updateStmt = database.compileStatement(strSQL);
            updateStmt.bindString(1, "");
            updateStmt.bindString(2, "");

            updateStmt.execute();
            updateStmt.close();

        }

    }

    /**
     * The result starts as "NA" for the no-row case. If several rows match, the loop keeps the
     * last one's value.
     */
    public String GetImageUrl(String lngCode, int pageNum) {

        String res = "NA";
        StringBuilder sBuilder = new StringBuilder();

        // The page number is written into the SQL text, while the language code goes in as a bound
        // argument.
        sBuilder.append("SELECT imageurl FROM adz_tab WHERE page=");
        sBuilder.append(pageNum);
        sBuilder.append(" AND lng_code=?");


        Cursor c = database.rawQuery(sBuilder.toString(), new String[]{lngCode});

        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                res = c.getString(c.getColumnIndex("imageurl"));

            }

        }

        c.close();

        // An empty URL, as written by RemoveAD or RemoveAllADz, is also reported as "NA". For
        // example, after RemoveAD("en", 2) this returns "NA" for page 2.
        return res.isEmpty() ? "NA" : res;

    }

    /**
     * Unlike GetImageUrl, an empty navurl is returned as it is, so callers get "NA" only when no
     * row exists and "" after a removal.
     */
    public String GetNavUrl(String lngCode, int pageNum) {

        String res = "NA";
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT navurl FROM adz_tab WHERE page=");
        sBuilder.append(pageNum);
        sBuilder.append(" AND lng_code=?");


        Cursor c = database.rawQuery(sBuilder.toString(), new String[]{lngCode});

        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                res = c.getString(c.getColumnIndex("navurl"));

            }

        }

        c.close();

        return res;

    }

    /**
     * Returns null when no row matches the page and language; with several rows, the last row's
     * blob wins.
     */
    public byte[] GetImage(String lngCode, int pageNum) {

        byte[] imgBytes = null;
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT imagedata FROM adz_tab WHERE page=");
        sBuilder.append(pageNum);
        sBuilder.append(" AND lng_code=?");


        Cursor c = database.rawQuery(sBuilder.toString(), new String[]{lngCode});
        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                imgBytes = c.getBlob(c.getColumnIndex("imagedata"));

            }

        }

        c.close();

        return imgBytes;

    }

    /**
     * Null when GetImage finds no row. BitmapFactory also returns null when the bytes are not a
     * decodable image, so callers must handle null in both cases.
     */
    public Bitmap GetBitmap(String lngCode, int pageNum) {

        byte[] imgBytes = GetImage(lngCode, pageNum);
        Bitmap bitmap = null;

        if (imgBytes != null)
            bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);

        return bitmap;


    }

    /**
     * Returns "0" when registration_tab is empty; with several rows, the last row read wins.
     */
    public String GetHash() {

        String res = "0";
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT hash FROM registration_tab");


        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                res = c.getString(c.getColumnIndex("hash"));
            }

        }
        c.close();

        return res;


    }

    /**
     * Same pattern as GetHash: "0" for an empty table, otherwise the last email value read.
     */
    public String GetEmail() {

        String res = "0";
        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT email FROM registration_tab");


        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {
                res = c.getString(c.getColumnIndex("email"));
            }

        }
        c.close();

        return res;


    }

    /**
     * A BaseItem with default fields is returned when no row matches, so callers cannot rely on
     * null to detect a miss.
     */
    public BaseItem GetItem(String key) {

        BaseItem bItem = new BaseItem();

        StringBuilder sBuilder = new StringBuilder();

        // The "cat" test runs first, so a key that contains both "cat" and "sp" is looked up only
        // in category_tab.
        if (key.contains("cat"))
            sBuilder.append("SELECT * FROM category_tab");
        else if (key.contains("sp"))
            sBuilder.append("SELECT * FROM speciality_tab");
        else
            // A key with neither marker is looked up in both tables.
            sBuilder.append("SELECT * FROM (SELECT _key,name,image FROM category_tab UNION ALL SELECT _key,name,image FROM speciality_tab)");

        // This one WHERE clause works for all three forms because the union subquery also exposes
        // a _key column.
        sBuilder.append(" WHERE _key=?");

        Cursor c = database.rawQuery(sBuilder.toString(), new String[]{key});

        if (c.getCount() > 0) {

            // Only the first matching row is used, even when both tables in the union hold the
            // same key.
            if (c.moveToNext()) {

                bItem.SetItemType("C");
                bItem.SetKey(c.getString(c.getColumnIndex("_key")));
                bItem.SetName(c.getString(c.getColumnIndex("name")));
                bItem.SetImage(c.getString(c.getColumnIndex("image")));

                // getIdentifier returns 0 when no drawable has that name, so a missing image gives
                // a resource id of 0, not an error.
                bItem.SetImageResourceId(context.getResources().getIdentifier(bItem.GetImage(), "drawable", context.getPackageName()));


            }
        }
        c.close();

        return bItem;


    }

    /**
     * Lists categories that have at least one instrument, since the inner join drops categories
     * with no matching rows. The count is the number of instruments joined, or with a filter only
     * those whose name contains the filter text. The filterString must be non-null, and an empty
     * string means no filter.
     */
    public List<BaseItem> GetAllCategories(String filterString) {

        StringBuilder sBuilder = new StringBuilder();

        List<BaseItem> listBase = new ArrayList<BaseItem>();

        BaseItem baseItem = null;

        if (filterString.length() > 0) {

            // The filter is pasted into a SQL literal, so each single quote is doubled to keep the
            // literal closed. For example, O'Neil becomes O''Neil inside '%O''Neil%'.
            if (filterString.contains("'"))
                filterString = filterString.replaceAll("'", "''");


            sBuilder.append("SELECT a._key,a.name,a.image, COUNT(*) count FROM category_tab a,instrument_tab b");
            // The % on both sides makes this a contains match on the instrument name, not a prefix
            // match.
            sBuilder.append(" WHERE a._key=b.cat_key AND b.name like '%");
            sBuilder.append(filterString);
            sBuilder.append("%' ");

        } else {
            sBuilder.append("SELECT a._key,a.name,a.image, COUNT(*) count FROM category_tab a,instrument_tab b");
            sBuilder.append(" WHERE a._key=b.cat_key");
        }

        // Grouping by name and image, not by _key, means categories that share both values are
        // merged into one row, whose _key comes from one of them.
        sBuilder.append(" GROUP BY a.name,a.image");

        // Results follow the stored item_order values given to InsertCategory, not the name.
        sBuilder.append(" ORDER BY a.item_order ASC");

        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {

                baseItem = new BaseItem();

                baseItem.SetItemType("C");
                baseItem.SetKey(c.getString(c.getColumnIndex("_key")));
                baseItem.SetName(c.getString(c.getColumnIndex("name")));
                baseItem.SetImage(c.getString(c.getColumnIndex("image")));
                baseItem.SetItemCount(c.getInt(c.getColumnIndex("count")));
                baseItem.SetImageResourceId(context.getResources().getIdentifier(baseItem.GetImage(), "drawable", context.getPackageName()));

                listBase.add(baseItem);

            }
        }
        c.close();
        return listBase;

    }

    /**
     * Same query shape as GetAllCategories, but joined on spe_key against speciality_tab, and
     * every item is typed "S" instead of "C".
     */
    public List<BaseItem> GetAllSpecialities(String filterString) {

        StringBuilder sBuilder = new StringBuilder();

        List<BaseItem> listBase = new ArrayList<BaseItem>();

        BaseItem baseItem = null;

        if (filterString.length() > 0) {

            // The same quote doubling as in GetAllCategories, needed because the filter becomes
            // part of the SQL text.
            if (filterString.contains("'"))
                filterString = filterString.replaceAll("'", "''");


            sBuilder.append("SELECT a._key,a.name,a.image, COUNT(*) count FROM speciality_tab a,instrument_tab b");
            sBuilder.append(" WHERE a._key=b.spe_key AND b.name like '%");
            sBuilder.append(filterString);
            sBuilder.append("%' ");

        } else {
            sBuilder.append("SELECT a._key,a.name,a.image, COUNT(*) count FROM speciality_tab a,instrument_tab b");
            sBuilder.append(" WHERE a._key=b.spe_key");
        }

        sBuilder.append(" GROUP BY a.name,a.image");

        sBuilder.append(" ORDER BY a.item_order ASC");


        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {

                baseItem = new BaseItem();

                baseItem.SetItemType("S");
                baseItem.SetKey(c.getString(c.getColumnIndex("_key")));
                baseItem.SetName(c.getString(c.getColumnIndex("name")));
                baseItem.SetImage(c.getString(c.getColumnIndex("image")));
                baseItem.SetItemCount(c.getInt(c.getColumnIndex("count")));
                baseItem.SetImageResourceId(context.getResources().getIdentifier(baseItem.GetImage(), "drawable", context.getPackageName()));

                listBase.add(baseItem);

            }
        }
        c.close();

        return listBase;

    }

    /**
     * The key chooses the scope: a "cat" key limits results to one category, an "sp" key to one
     * speciality, and any other key returns instruments from every category and speciality. The
     * filter is applied on top in each case.
     */
    public List<Instrument> GetInstruments(String _key, String filterString) {

        StringBuilder sBuilder = new StringBuilder();

        List<Instrument> listInstruments = new ArrayList<Instrument>();

        Instrument instrument = null;

        String[] keyArgs = null;

        if (_key.contains("cat")) {

            // The speciality name is selected under the alias "specificaion", and the mapping
            // below reads it back with that exact spelling, so the two must change together.
            sBuilder.append("SELECT c.id,a.name category,a.image cat_img,b.name specificaion,b.image spe_img,c.cat_key cat_key,c.spe_key spe_key,c.name,c.othernames,c._usage,c.characteristics,c.image,c.isfree,c.isOffered,c.isPromotion FROM category_tab a,speciality_tab b,instrument_tab c");
            sBuilder.append(" WHERE a._key=c.cat_key AND b._key=c.spe_key AND a._key=? ");
            keyArgs = new String[]{_key};

        } else if (_key.contains("sp")) {
            sBuilder.append("SELECT c.id,a.name category,a.image cat_img,b.name specificaion,b.image spe_img,c.cat_key cat_key,c.spe_key spe_key,c.name,c.othernames,c._usage,c.characteristics,c.image,c.isfree,c.isOffered,c.isPromotion FROM category_tab a,speciality_tab b,instrument_tab c" +
                    " WHERE a._key=c.cat_key AND b._key=c.spe_key AND b._key=? ");
            keyArgs = new String[]{_key};
        } else
          sBuilder.append("SELECT c.id,a.name category,a.image cat_img,b.name specificaion,b.image spe_img,c.cat_key cat_key,c.spe_key spe_key,c.name,c.othernames,c._usage,c.characteristics,c.image,c.isfree,c.isOffered,c.isPromotion FROM category_tab a,speciality_tab b,instrument_tab c" +
                 " WHERE a._key=c.cat_key AND b._key=c.spe_key");
        // The filter is appended after whichever WHERE clause was built, which is why each branch
        // ends without ORDER BY and the ordering is added last.
        if (filterString.length() > 0) {
            if (filterString.contains("'"))
                filterString = filterString.replaceAll("'", "''");

            sBuilder.append(" AND c.name like '%");
            sBuilder.append(filterString);
            sBuilder.append("%' ");

        }


        sBuilder.append(" ORDER BY c.item_order ASC");

        Cursor c = database.rawQuery(sBuilder.toString(), keyArgs);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {

                instrument = new Instrument();

                instrument.SetId(c.getInt(c.getColumnIndex("id")));
                instrument.SetCatkey(c.getString(c.getColumnIndex("cat_key")));
                instrument.SetSpecKey(c.getString(c.getColumnIndex("spe_key")));
                instrument.SetCategory(c.getString(c.getColumnIndex("category")));
                instrument.SetSpeciality(c.getString(c.getColumnIndex("specificaion")));
                instrument.SetName(c.getString(c.getColumnIndex("name")));
                instrument.SetOthernames(c.getString(c.getColumnIndex("othernames")));
                instrument.SetUsage(c.getString(c.getColumnIndex("_usage")));
                instrument.SetCharacteristics(c.getString(c.getColumnIndex("characteristics")));
                instrument.SetImage(c.getString(c.getColumnIndex("image")));
                instrument.SetFree(c.getInt(c.getColumnIndex("isfree")));
                instrument.SetOffered(c.getInt(c.getColumnIndex("isOffered")));
                instrument.SetPromotion(c.getInt(c.getColumnIndex("isPromotion")));
                instrument.SetIconSpeciality(c.getString(c.getColumnIndex("spe_img")));
                instrument.SetIconCategory(c.getString(c.getColumnIndex("cat_img")));

                // Category and speciality icons are looked up as drawables named "ic_" plus the
                // stored image name. For example, a cat_img of "blade" resolves the drawable
                // ic_blade, or 0 if no such drawable exists.
                instrument.SetIconCategoryResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconCategory(), "drawable", context.getPackageName()));
                instrument.SetIconSpecialityResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconSpeciality(), "drawable", context.getPackageName()));

                // Each instrument has two picture drawables, found by adding "_a" and "_b" to its
                // image name. An image "forceps" looks up forceps_a and forceps_b.
                instrument.SetImageResourceIdA(context.getResources().getIdentifier(instrument.GetImage() + "_a", "drawable", context.getPackageName()));
                instrument.SetImageResourceIdB(context.getResources().getIdentifier(instrument.GetImage() + "_b", "drawable", context.getPackageName()));


                listInstruments.add(instrument);

            }
        }
        c.close();

        return listInstruments;

    }

    /**
     * Fetches one instrument by its numeric id and fills more fields than GetInstruments does: the
     * integer _key and the category's sin_name. When nothing matches, the Instrument created at
     * the top is returned with default values.
     */
    public Instrument GetInstrument(int id) {

        StringBuilder sBuilder = new StringBuilder();
        Instrument instrument = new Instrument();

        // Inner joins mean an instrument whose cat_key or spe_key has no matching category or
        // speciality row is not found, even if its id exists.
        sBuilder.append("SELECT c.id,c._key, c.spe_key, c.cat_key,a.name category,a.sin_name,a.image cat_img,b.name specificaion,b.image spe_img,c.name,c.othernames,c._usage,c.characteristics,c.image,c.isfree,c.isOffered,c.isPromotion FROM category_tab a,speciality_tab b,instrument_tab c");
        sBuilder.append(" WHERE a._key=c.cat_key AND b._key=c.spe_key AND c.id=");
        sBuilder.append(id);

        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            if (c.moveToNext()) {

                // Replaces the default Instrument created above, so a hit returns a freshly filled
                // object.
                instrument = new Instrument();

                instrument.SetId(c.getInt(c.getColumnIndex("id")));
                instrument.SetKey(c.getInt(c.getColumnIndex("_key")));
                instrument.SetSpecKey(c.getString(c.getColumnIndex("spe_key")));
                instrument.SetCatkey(c.getString(c.getColumnIndex("cat_key")));
                instrument.SetCategory(c.getString(c.getColumnIndex("category")));
                instrument.SetCategory_sin(c.getString(c.getColumnIndex("sin_name")));
                instrument.SetSpeciality(c.getString(c.getColumnIndex("specificaion")));
                instrument.SetName(c.getString(c.getColumnIndex("name")));
                instrument.SetOthernames(c.getString(c.getColumnIndex("othernames")));
                instrument.SetUsage(c.getString(c.getColumnIndex("_usage")));
                instrument.SetCharacteristics(c.getString(c.getColumnIndex("characteristics")));
                instrument.SetImage(c.getString(c.getColumnIndex("image")));
                instrument.SetFree(c.getInt(c.getColumnIndex("isfree")));
                instrument.SetOffered(c.getInt(c.getColumnIndex("isOffered")));
                instrument.SetPromotion(c.getInt(c.getColumnIndex("isPromotion")));
                instrument.SetIconSpeciality(c.getString(c.getColumnIndex("spe_img")));
                instrument.SetIconCategory(c.getString(c.getColumnIndex("cat_img")));

                instrument.SetIconCategoryResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconCategory(), "drawable", context.getPackageName()));
                instrument.SetIconSpecialityResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconSpeciality(), "drawable", context.getPackageName()));

                instrument.SetImageResourceIdA(context.getResources().getIdentifier(instrument.GetImage() + "_a", "drawable", context.getPackageName()));
                instrument.SetImageResourceIdB(context.getResources().getIdentifier(instrument.GetImage() + "_b", "drawable", context.getPackageName()));


            }
        }
        c.close();

        return instrument;

    }

    /**
     * Empties the three catalogue tables before a reload through the Insert methods; bookmarks,
     * adverts and registration rows are kept. The deletes run without a transaction, so if a later
     * one throws, the earlier deletes stay done and the method returns false.
     */
    public boolean ClearContent() {

        boolean deleted = false;

        try {

            database.execSQL("DELETE FROM speciality_tab");
            database.execSQL("DELETE FROM category_tab");
            database.execSQL("DELETE FROM instrument_tab");

            deleted = true;

        } catch (Exception ex) {

        }

        return deleted;

    }

    /**
     * The insert's result is not checked, so a row that cannot be inserted leaves no sign for the
     * caller. The id, _key and item_order values control later joins and sort order.
     */
    public void InsertCategory(int id, String _key, String name, String sinName, String image, int itemOrder) {

        ContentValues cValues = new ContentValues();
        cValues.put("id", id);
        cValues.put("_key", _key);
        cValues.put("name", name);
        cValues.put("sin_name", sinName);
        cValues.put("image", image);
        cValues.put("item_order", itemOrder);

        database.insert("category_tab", null, cValues);

    }

    /**
     * Speciality rows have no sin_name column here, unlike categories; item_order sets their
     * position in GetAllSpecialities.
     */
    public void InsertSpeciality(int id, String _key, String name, String image, int itemOrder) {

        ContentValues cValues = new ContentValues();
        cValues.put("id", id);
        cValues.put("_key", _key);
        cValues.put("name", name);
        cValues.put("image", image);
        cValues.put("item_order", itemOrder);

        database.insert("speciality_tab", null, cValues);

    }

    /**
     * Here _key is an int, while spe_key and cat_key are the string keys that the catalogue
     * queries join against speciality_tab and category_tab.
     */
    public void InsertInstrument(int id, int _key, String spe_key, String cat_key, String name, String othernames, String _usage, String characteristics, String image, int item_order, int isfree, int isOffered, int isPromotion) {

        ContentValues cValues = new ContentValues();

        cValues.put("id", id);
        cValues.put("_key", _key);
        cValues.put("spe_key", spe_key);
        cValues.put("cat_key", cat_key);
        cValues.put("name", name);
        // A null othernames is stored as an empty string, so later reads get "" instead of null
        // for this column.
        if (othernames != null)
            cValues.put("othernames", othernames);
        else cValues.put("othernames", "");
        cValues.put("_usage", _usage);
        cValues.put("characteristics", characteristics);
        cValues.put("image", image);
        cValues.put("item_order", item_order);
        cValues.put("isfree", isfree);
        cValues.put("isOffered", isOffered);
        cValues.put("isPromotion", isPromotion);

        database.insert("instrument_tab", null, cValues);

    }

    /**
     * A bookmark is the pair of instrument _key and speciality key, the same pair that
     * IsBookMarked, RemoveBookmark and GetBookMarkInstruments match on.
     */
    public void AddBookmark(int _key, String spec_key) {


        ContentValues cValues = new ContentValues();

        cValues.put("_key", _key);
        cValues.put("spe_key", spec_key);

        database.insert("bookmark_tab", null, cValues);

    }

    public void RemoveBookmark(int id, String spe_key) {

        // Deletes every bookmark row with this key pair. The int key is written into the clause
        // text, while spe_key is bound as an argument.
        database.delete("bookmark_tab", "_key=" + id + " AND spe_key=?", new String[]{spe_key});

    }

    /**
     * True when at least one bookmark row has this key pair; duplicate rows still give true.
     */
    public boolean IsBookMarked(int _key, String spe_key) {

        boolean isbookMarked = false;

        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT 1 FROM bookmark_tab ");
        sBuilder.append("WHERE _key=");
        sBuilder.append(_key);
        sBuilder.append(" AND spe_key=?");


        Cursor c = database.rawQuery(sBuilder.toString(), new String[]{spe_key});

        isbookMarked = c.getCount() > 0;
        c.close();

        return isbookMarked;

    }

    /**
     * Only checks whether bookmark_tab holds any row at all; the loop stops after the first row.
     */
    public boolean isBookmarkedCases() {

        boolean isbookMarked = false;

        StringBuilder sBuilder = new StringBuilder();

        sBuilder.append("SELECT _key,spe_key FROM bookmark_tab");


        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {

                isbookMarked = true;

                break;


            }
        }
        c.close();

        return isbookMarked;

    }

    /**
     * Joins bookmarks back to instruments on both _key and spe_key, so a bookmark whose instrument
     * has been removed, for example by ClearContent, no longer appears. The results are mapped the
     * same way as in GetInstruments and sorted by item_order.
     */
    public List<Instrument> GetBookMarkInstruments() {

        StringBuilder sBuilder = new StringBuilder();

        List<Instrument> listInstruments = new ArrayList<Instrument>();

        Instrument instrument = null;


        sBuilder.append("SELECT c.id,c.spe_key,c.cat_key,a.name category,a.image cat_img,b.name specificaion,b.image spe_img,c.name,c.othernames,c._usage,c.characteristics,c.image,c.isfree,c.isOffered,c.isPromotion FROM category_tab a,speciality_tab b,instrument_tab c,bookmark_tab d");
        sBuilder.append(" WHERE a._key=c.cat_key AND b._key=c.spe_key AND c._key=d._key AND c.spe_key=d.spe_key");


        sBuilder.append(" ORDER BY c.item_order ASC");

        Cursor c = database.rawQuery(sBuilder.toString(), null);

        if (c.getCount() > 0) {

            while (c.moveToNext()) {

                instrument = new Instrument();

                instrument.SetId(c.getInt(c.getColumnIndex("id")));
                instrument.SetCatkey(c.getString(c.getColumnIndex("cat_key")));
                instrument.SetSpecKey(c.getString(c.getColumnIndex("spe_key")));
                instrument.SetCategory(c.getString(c.getColumnIndex("category")));
                instrument.SetSpeciality(c.getString(c.getColumnIndex("specificaion")));
                instrument.SetName(c.getString(c.getColumnIndex("name")));
                instrument.SetOthernames(c.getString(c.getColumnIndex("othernames")));
                instrument.SetUsage(c.getString(c.getColumnIndex("_usage")));
                instrument.SetCharacteristics(c.getString(c.getColumnIndex("characteristics")));
                instrument.SetImage(c.getString(c.getColumnIndex("image")));
                instrument.SetFree(c.getInt(c.getColumnIndex("isfree")));
                instrument.SetOffered(c.getInt(c.getColumnIndex("isOffered")));
                instrument.SetPromotion(c.getInt(c.getColumnIndex("isPromotion")));
                instrument.SetIconSpeciality(c.getString(c.getColumnIndex("spe_img")));
                instrument.SetIconCategory(c.getString(c.getColumnIndex("cat_img")));

                // Icons and the "_a" and "_b" pictures are resolved the same way as in
                // GetInstruments, with 0 for any drawable name that does not exist.
                instrument.SetIconCategoryResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconCategory(), "drawable", context.getPackageName()));
                instrument.SetIconSpecialityResourceId(context.getResources().getIdentifier("ic_" + instrument.GetIconSpeciality(), "drawable", context.getPackageName()));

                instrument.SetImageResourceIdA(context.getResources().getIdentifier(instrument.GetImage() + "_a", "drawable", context.getPackageName()));
                instrument.SetImageResourceIdB(context.getResources().getIdentifier(instrument.GetImage() + "_b", "drawable", context.getPackageName()));

                listInstruments.add(instrument);

            }
        }
        c.close();

        return listInstruments;

    }


}
