/*
 * Reads and writes the profile row in registration_tab through MedAppDbHandler. Every method opens
 * the database with getWritableDatabase, runs one query or change, and closes it before returning,
 * storing the handle in the shared database field. Because of that shared field, overlapping calls
 * on one instance would use the same handle. Register empties the table before inserting, and the
 * getters fall back to defaults when no row exists.
 */
package com.zenlevio.surgery.instruments.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenlevio.surgery.instruments.objects.User;

public class RegistrationUtilDAO {
    SQLiteOpenHelper dbhandler;
    SQLiteDatabase database;

    public RegistrationUtilDAO(Context context) {
        dbhandler = new MedAppDbHandler(context);
    }
    /**
     * True when at least one row has registered equal to 1; an empty table, or rows holding 0 or
     * NULL there, give false.
     */
    public boolean isRegistered()
    {
        String SELECT_QUERY = "SELECT 1 FROM "+ MedAppDbHandler.TABLE_REGISTRATION + " WHERE " +
                MedAppDbHandler.COLUMN_REGISTERD+"=1";
        database=dbhandler.getWritableDatabase();
        Cursor c = database.rawQuery(SELECT_QUERY, null);
        if(c.getCount() > 0){
            c.close();
            database.close();
            return true;
        }
        c.close();
        database.close();
        return false;
    }

    /**
     * The loop overwrites hash on each row, so with several rows the last one read wins; with no
     * rows the result is the string "0".
     */
    public String GetHash()
    {
        String SELECT_QUERY = "SELECT hash FROM "+ MedAppDbHandler.TABLE_REGISTRATION;
        database=dbhandler.getWritableDatabase();
        Cursor c = database.rawQuery(SELECT_QUERY, null);

        String hash="0";
        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                hash=c.getString(c.getColumnIndex(MedAppDbHandler.COLUMN_HASH));
            }
        }
        c.close();
        database.close();
        return hash;
    }
    public String GetEmail()
    {
        String SELECT_QUERY = "SELECT email FROM "+ MedAppDbHandler.TABLE_REGISTRATION;
        database=dbhandler.getWritableDatabase();
        Cursor c = database.rawQuery(SELECT_QUERY, null);

        String email="0";
        if(c.getCount() > 0) {
            while (c.moveToNext()) {
                email=c.getString(c.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL));
            }
        }
        c.close();
        database.close();
        return email;
    }

    /**
     * A null WHERE clause makes delete remove every row.
     */
    public void ClearRegistration(){
        String WHERE = null;
        database= dbhandler.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(MedAppDbHandler.TABLE_REGISTRATION, WHERE, null);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            database.close();
        }
    }
    public void Register( User user)
    {
        database=dbhandler.getWritableDatabase();
        // Clearing first leaves only the row inserted below, so GetHash and GetUser read the most
        // recently registered user.
        database.execSQL("DELETE FROM "+ MedAppDbHandler.TABLE_REGISTRATION);
        ContentValues values = new ContentValues();
        values.put(MedAppDbHandler.COLUMN_REGISTERD,1);
        values.put(MedAppDbHandler.COLUMN_PREMIUM,0);
        values.put(MedAppDbHandler.COLUMN_HASH,"0");
        values.put(MedAppDbHandler.COLUMN_FIRST_NAME,user.GetFirstName());
        values.put(MedAppDbHandler.COLUMN_LAST_NAME,user.GetLastName());
        values.put(MedAppDbHandler.COLUMN_GENDER,user.GetGender());
        values.put(MedAppDbHandler.COLUMN_COUNTRY,user.GetCountry());
        values.put(MedAppDbHandler.COLUMN_PROFESSION,user.GetProfession());
        values.put(MedAppDbHandler.COLUMN_EMAIL,user.GetEmail());
        values.put(MedAppDbHandler.COLUMN_MOBILE,user.GetMobile());
        // This second put replaces the "0" set above, so the stored hash is user.GetHash();
        // university is never set and stays NULL.
        values.put(MedAppDbHandler.COLUMN_HASH,user.GetHash());
        database.insert(MedAppDbHandler.TABLE_REGISTRATION, null, values);
        database.close();
    }

    public User GetUser(){
        User user;
        database=dbhandler.getWritableDatabase();
        user=new User();
        String SELECT_QUERY = "SELECT * FROM "+ MedAppDbHandler.TABLE_REGISTRATION;
        Cursor c = database.rawQuery(SELECT_QUERY, null);
        if(c.getCount() > 0) {
            // Only the first row is read, and only the names and email are copied; an empty table
            // returns a User on which no setter was called.
            if (c.moveToNext()) {
                user.SetFirstName(c.getString(c.getColumnIndex(MedAppDbHandler.COLUMN_FIRST_NAME)));
                user.SetLastName(c.getString(c.getColumnIndex(MedAppDbHandler.COLUMN_LAST_NAME)));
                user.SetEmail(c.getString(c.getColumnIndex(MedAppDbHandler.COLUMN_EMAIL)));
            }
        }
        c.close();
        database.close();

        return user;
    }
}
