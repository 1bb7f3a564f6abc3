/*
 * Opens or creates the local bgm.db SQLite database, whose single bgm table stores one path text
 * column per row.
 */
package com.fennolor.fastscreen.tv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.scbc.SLog;

public class BGMOpenHelper extends SQLiteOpenHelper {

	/**
	 * 数据库的名称
	 */
	public static final String DB_NAME = "bgm.db";
	/**
	 * 数据库的版本号
	 */
	private static final int DATABASE_VERSION = 1;

	public BGMOpenHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet.
		db.execSQL(BGM_TABLE_CREATE_SQL);
		SLog.d("BGMOpenHelper", "onCreate");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs, so raising DATABASE_VERSION keeps the existing table and rows as they are.
		SLog.d("BGMOpenHelper", "onUpgrade");
	}

	private static final String BGM_TABLE_CREATE_SQL = "create table bgm (path text);";
}
