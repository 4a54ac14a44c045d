/*
 * Creates the reader's local SQLite schema of six tables: books, per-book metadata, highlights
 * with their rectangles, a per-user reading position, and favorites. SQLiteOpenHelper calls
 * onCreate when the database file is first made and onUpgrade when the stored version is lower
 * than the one passed to the constructor. The upgrade drops every table and rebuilds the schema,
 * so all local rows are lost.
 */
package com.zallato.reader.infrastructure.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DBHelper  extends SQLiteOpenHelper{
	 
    /**
     * name is the database file name, and version decides whether onCreate or onUpgrade runs on
     * first open.
     */
    public DBHelper(Context cxt, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(cxt, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// BookID is a local autoincrement key separate from BookServerID; sizes and times are
    	// stored as text, and a book inserted without an orientation gets 'portrait'.
    	db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "QPBooks" + " ("
					+"BookID INTEGER PRIMARY KEY AUTOINCREMENT"
					+",BookServerID INT"
					+",BookType INT"
					+",BookName VARCHAR"
					+",BookAuthor VARCHAR"
					+",BookDes TEXT"
					+",BookThumbnail VARCHAR"
					+",BookOrientation VARCHAR DEFAULT 'portrait'"
					+",LastReadPageNumber INT"
					+",CreateTime VARCHAR"
					+",ExpiredTime VARCHAR"
					+",LastReadTime VARCHAR"
					+",DownloadState INT"
					+",TotalSize VARCHAR"
					+",DownloadedSize VARCHAR"
				+")"
	 	);     
        
        // One metadata row per server book id, since BookServerID is the primary key here.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
                + "QPBookMetadata" + " ("
                    +"BookServerID INTEGER PRIMARY KEY"
                    +",Orientation VARCHAR"
                    +",FlipType INT"
                    +",FlipDataSource TEXT"
                    +",HightlightNote BOOLEAN"
                    +",Search BOOLEAN"
                    +",ProgressBar BOOLEAN"
                    +",BookMark BOOLEAN"
                    +",Sharing VARCHAR"
                    +",Toc VARCHAR"
                    + ",Mindex VARCHAR"
                +")"
        );
        
        // Highlights are keyed by a string HighlightID rather than an autoincrement number.
        db.execSQL("CREATE TABLE IF NOT EXISTS "
		        + "QPHighlights" + " ("
		                + "HighlightID VARCHAR PRIMARY KEY"                                    //string
		                + ",BookServerID INTEGER"                           //int
		                + ",PageNumber INTEGER"
		                + ",UserID INTEGER"                               //int
		                + ",ContentText TEXT"
		                + ",Color VARCHAR"                              //string
		                + ",Note TEXT"                                  //string
		                + ",CreateTime VARCHAR"
		                + ",ModifyTime VARCHAR"
                        + ",ActionType INTEGER"
                        + ",IsUploaded BOOLEAN"
                        + ",Bak1 TEXT"
                        + ",Bak2 TEXT"
		        + ")"
		);
		
		// No key or constraint here, so one highlight can own any number of rectangle rows, all
		// sharing its HighlightID value, and duplicate rows are accepted.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "QPHighlightRects" + " ("
		                +"HighlightID VARCHAR"                         //string
		                +",OriginX FLOAT"
		                +",OriginY FLOAT"
		                +",SizeWidth FLOAT"
		                +",SizeHeight FLOAT"
		        + ")"
		);
		
		// The composite key allows one saved page per book and user pair; a second plain insert
		// for the same pair conflicts.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "QPBookState" + " ("
		                +"BookServerID INTEGER NOT NULL"
		                +",UserID INTEGER NOT NULL"
		                +",PageNumber INTEGER NOT NULL"
		                +",CreateTime VARCHAR"
		                +",ModifyTime VARCHAR"
		                +",PRIMARY KEY (BookServerID,UserID)"
		        + ")"
		);
		
		// ActionType, IsUpload and IsServerDelete are NOT NULL, so every insert must supply them.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "QPFavorites" + " ("
		                + "IndexID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE"
		                + ",BookServerID INTEGER NOT NULL"
		                + ",UserID INTEGER NOT NULL"
		                + ",PageNumber INTEGER"
		                + ",CreateTime VARCHAR"
		                + ",ModifyTime VARCHAR"
		                + ",Description VARCHAR"
		                + ",ActionType INTEGER NOT NULL"
		                + ",IsUpload BOOL NOT NULL"
		                + ",IsServerDelete BOOL NOT NULL"
		        + ")"
		);
		
        Log.i("QPDBHelper", "Database create complete!");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every table is dropped whatever oldVersion and newVersion are, so an upgrade discards
        // local books, highlights and favorites alike.
        db.execSQL("DROP TABLE IF EXISTS "+"QPBooks");
        db.execSQL("DROP TABLE IF EXISTS "+"QPBookMetadata");
        db.execSQL("DROP TABLE IF EXISTS "+"QPHighlights");
        db.execSQL("DROP TABLE IF EXISTS "+"QPHighlightRects");
        db.execSQL("DROP TABLE IF EXISTS "+"QPBookState");
        db.execSQL("DROP TABLE IF EXISTS "+"QPFavorites");
        
        // Rebuilds the empty schema with the same statements a fresh install uses.
        onCreate(db);
        Log.i("DBHelper", "Database is upgraded!");
    }
 
}
