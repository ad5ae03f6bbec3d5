/*
 * Opens the SQLite database "myDB" at version 1 and, on first creation, builds table DATA with an
 * autoincrement integer id and a text column operation; onUpgrade is empty, so no schema migration
 * happens.
 */
package com.telvoro.columncalculator;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBLite extends SQLiteOpenHelper {

    public DBLite (Context context) {
        // конструктор суперкласса
        super(context, "myDB", null, 1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Database", "--- onCreate database ---");
        // создаем таблицу с полями
        db.execSQL("create table DATA ("
                + "id integer primary key autoincrement,"
                + "operation text" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion) {
    }
}
