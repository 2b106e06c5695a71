/*
 * Gives the app its SQLite database. SQLiteOpenHelper runs onCreate when the file has no schema
 * version yet, and onUpgrade when the stored version is below VERSION; onUpgrade drops six tables
 * and then rebuilds through onCreate. The static copyDataBase seeds the file from a bundled asset
 * of the same name, but only while no database file exists, so it must run before any helper opens
 * the database.
 */
package com.evlafen.movie.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the app database "dlmovie.db" at schema version VERSION and creates its seven tables on
 * first open.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DBNAME = "dlmovie.db";
	/**
	 * Raising this number sends each install whose stored version is lower through onUpgrade on
	 * its next open.
	 */
	private static final int VERSION = 4;
	
	public DatabaseHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every statement uses "if not exists", so onCreate can be re-run from onUpgrade, or
		// against a copied asset database that already holds some of these tables, without
		// failing.
		String createCinemaCollectTabSql = "create table if not exists t_cinema_collect(innerId Integer primary key autoincrement,cinemaId TEXT,"
				+ "cinemaName TEXT,imageUrl TEXT,baseAddress varchar(200),detailAddress varchar(200),phone TEXT,summary TEXT,tongduiquanCount Integer,"
				+ "tuangouquanCount Integer,yushouquanCount Integer,xuanzuoquanCount Integer,isTicket char(1),minPrice double,longitude double,"
				+ "latitude double,movieList TEXT,userId bigint)";
		
		db.execSQL(createCinemaCollectTabSql);
		
		String createTableSql = "create table if not exists t_notification(innerId Integer primary key autoincrement,title TEXT,"
				+ "time TEXT,message TEXT,uri TEXT,status Integer)";
		 
		db.execSQL(createTableSql);

		String createUserLoginSql  ="create table if not exists t_user_login(innerId Integer primary key autoincrement,userName TEXT,pwd TEXT)";
		
		db.execSQL(createUserLoginSql);
		
		String createMovieAccessSql = "create table if not exists t_access_movie (innderId Integer primary key autoincrement,isAccess VARCHAR(2),accessDate VARCHAR(30))";
		
		db.execSQL(createMovieAccessSql);
		
		String createOrder = "create table if not exists t_order (innderId Integer primary key autoincrement ,orderNum TEXT,userId bigint,nickName varchar(50)," +
				"sellerId bigint,sellerName varchar(100) ,productId bigint,productName varchar(50),productType varchar(1),productTypeDesc varchar(50)," +
				"purchaseNum Integer ,price double,movieId bigint,movieName varchar(100),cinemaId bigint,playDate varchar(30),seatInfo varchar(200)," +
				"checkStatus varchar(1),telephone varchar(50),orderStatus varchar(1),totalMoney double,realMoney double,payType varchar(1)," +
				"paySuccessDate varchar(30),sendStatus varchar(1),orderDate varchar(30),cinemaName varchar(100),info TEXT,orderFlag char(1))";
		db.execSQL(createOrder);
		
		String createCinemaListCache = "create table if not exists t_cinema_cache(innderId Integer primary key autoincrement,cinemaList TEXT,fetchFlag varchar(50),time varchar(50))";
		
		db.execSQL(createCinemaListCache);
		
		// 支持康购券的影院 (KangouCinemaTicketDao); rows come from saveTicket(R.string.kangou)
		String createKangouSql = "create table if not exists t_temp_kangou(innerId Integer primary key autoincrement,cityName TEXT,productTypeDesc TEXT,"
				+ "cinemaId bigint,cinemaName TEXT,baseAddress varchar(200),detailAddress varchar(200),longitude double,latitude double)";
		
		db.execSQL(createKangouSql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only six tables are dropped. t_temp_kangou is left in place and the onCreate call below
		// skips it through "if not exists", so its rows survive a version change while the other
		// tables are emptied.
		String delCinemaCollectSql = "DROP TABLE IF EXISTS t_cinema_collect";
		db.execSQL(delCinemaCollectSql);
		
		String delCollectSql = "DROP TABLE IF EXISTS t_notification";
		db.execSQL(delCollectSql);
		
		String delLoginSql = "DROP TABLE IF EXISTS t_user_login";
		db.execSQL(delLoginSql);
		
		String delAccessSql = "DROP TABLE IF EXISTS t_access_movie";
		db.execSQL(delAccessSql);
		
		String delOrderSql = "DROP TABLE IF EXISTS t_order";
		db.execSQL(delOrderSql);
		
		String delCache = "DROP TABLE IF EXISTS t_cinema_cache";
		db.execSQL(delCache);
		
		onCreate(db);
	}
	
	public static  void copyDataBase(Context ctx){
		InputStream is = null;
		FileOutputStream fos = null;
		SQLiteDatabase sqLiteDatabase = null;
		try{
			
			File file = new File(ctx.getDatabasePath(DBNAME).getAbsolutePath());
			// An existing database file is never overwritten, so a call after the helper has
			// already created the database copies nothing.
			if(file.exists()){
				return;
			}
			
			is = ctx.getAssets().open(DBNAME);
			// The databases directory may not exist on a fresh install, and creating it first
			// keeps FileOutputStream from failing.
			File parent = file.getParentFile();
			if(parent != null && !parent.exists()){
				parent.mkdirs();
			}
			fos = new FileOutputStream(file);
			byte[] b = new byte[1024];
			int len = 0;
			// Writes only the len bytes each read returned; a 2500-byte asset goes out as 1024,
			// 1024 and 452 bytes before read gives -1.
			while((len = is.read(b)) != -1){
				fos.write(b, 0, len);
			}
			fos.close();
			is.close();
			
			// Opening the copy once through the helper lets SQLiteOpenHelper compare the file's
			// stored version with VERSION and run onCreate or onUpgrade on it before other code
			// uses it.
			DatabaseHelper dbHelper = new DatabaseHelper(ctx);
			sqLiteDatabase = dbHelper.getReadableDatabase();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The finally block covers the path where copying threw before the explicit closes,
			// and it also closes the database opened above, so the method leaves nothing open.
			try {
				if(fos!=null){
					fos.close();
				}
				if(is!=null){
					is.close();
				}
				if(sqLiteDatabase!=null&& sqLiteDatabase.isOpen()){
					sqLiteDatabase.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
