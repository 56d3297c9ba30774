/*
 * Opens a prebuilt SQLite database, izi.db, shipped as a raw resource. It copies the resource into
 * the app's databases folder when no file exists there, before the database is opened. The folder
 * comes from getFilesDir with its last path segment replaced; for example, /data/data/pkg/files
 * becomes /data/data/pkg/databases/. onCreate builds no tables because the copied file already
 * holds them. Upgrading from a version below 3 copies the resource over the existing file again.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.models.izitravel.IziCityDataTable;
import com.jalrevel.tourpal.models.izitravel.IziTourDataTable;
import com.jalrevel.tourpal.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class IziTravelDbHelper extends OrmLiteSqliteOpenHelper{

	private static final String DATABASE_NAME = "izi.db";
	/**
	 * Raising this makes onUpgrade run on installs that hold an older version, but only versions
	 * below 3 trigger a fresh copy.
	 */
	private static final int DATABASE_VERSION = 3;
	
	private RuntimeExceptionDao<IziTourDataTable, String> iziTourDataDao;
	private RuntimeExceptionDao<IziCityDataTable, String> iziCityDataDao;
	
	private Context mContext;
	
	IziTravelDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		mContext = context;
		
		String folder = mContext.getFilesDir().getPath();
        folder = folder.substring(0, folder.lastIndexOf("/"))+"/databases/";
        // Runs in the constructor, so the file is in place before the helper first opens the
        // database, which SQLiteOpenHelper does lazily.
        if(!isDbExists(folder)) {
        	copyDB(mContext, folder);
        }
	}
	
	/**
	 * Copies in 1 KB chunks to a temporary file, moved into place only once complete. Any failure
	 * is only printed, and the helper then opens whatever file is at that path.
	 */
	private void copyDB(Context context, String folder) {
    	InputStream input = null;
    	OutputStream output = null;
    	File tmp = new File(folder+DATABASE_NAME+".tmp");
    	try {
    		File dir = new File(folder);
    		dir.mkdirs();
    		input = context.getResources().openRawResource(R.raw.izidb);
    		Log.d(DatabaseHelper.class.getName(), "DB Path : " + folder);
    		output = new FileOutputStream(tmp);
    		byte[] buffer = new byte[1024];
    		int length;
    		while ((length = input.read(buffer))>0) { 
    			output.write(buffer, 0, length);
    		}
    		output.flush();
    		output.close(); 
    		input.close(); 
    		// renameTo returns false rather than throwing, so that failure becomes an exception to
    		// reach the shared catch.
    		if (!tmp.renameTo(new File(folder+DATABASE_NAME))) {
    			throw new IOException("Could not move copied database into place");
    		}
    	} catch(Exception ex) {
    		ex.printStackTrace();
    	} finally {
    		FileUtils.closeQuietly(output);
    		FileUtils.closeQuietly(input);
    		// After a successful rename nothing exists at the tmp path. Otherwise this removes a
    		// partial copy.
    		tmp.delete();
    	}
    }
	
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {  
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		// Replaces the file with the bundled copy, so local changes to izi.db are lost on this
		// upgrade.
		if(oldVersion < 3) {
			String folder = mContext.getFilesDir().getPath();
	        folder = folder.substring(0, folder.lastIndexOf("/"))+"/databases/";
			copyDB(mContext, folder);
		}
	}
	
	/**
	 * Created once per helper and reused on later calls.
	 */
	RuntimeExceptionDao<IziTourDataTable, String> getIziTourDataDao(){
		if (iziTourDataDao == null) {
			iziTourDataDao = getRuntimeExceptionDao(IziTourDataTable.class);
		}
		
		return iziTourDataDao;
	}
	
	RuntimeExceptionDao<IziCityDataTable, String> getIziCityDataDao(){
		if (iziCityDataDao == null) {
			iziCityDataDao = getRuntimeExceptionDao(IziCityDataTable.class);
		}
		return iziCityDataDao;
	}
	/**
	 * Only checks that a file with this name exists, not that it is a complete database.
	 */
	private boolean isDbExists(String folder) {
		try {
			File dbFile = new File(folder+DATABASE_NAME);
			return dbFile.exists();
		} catch (Exception e) {
			e.printStackTrace();
			return false;// assume it doesn't exist
		}
	}
}
