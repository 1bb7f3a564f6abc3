/*
 * Opens or creates the local picture.db SQLite database, whose single picture table stores one
 * path text column per row.
 */
package com.fennolor.fastscreen.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.scbc.SLog;

public class  PictureOpenHelper extends SQLiteOpenHelper {

	/**
	 * 数据库的名称
	 */
	public static final String DB_NAME = "picture.db";
	/**
	 * 数据库的版本号
	 */
	private static final int DATABASE_VERSION = 1;

	public PictureOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(PICTURE_TABLE_CREATE_SQL);
		SLog.d("PictureOpenHelper", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so raising DATABASE_VERSION leaves the existing table and its rows unchanged.
		SLog.d("PictureOpenHelper", "onUpgrade");
	}

	private static final String PICTURE_TABLE_CREATE_SQL = "create table picture (path text);";
}
