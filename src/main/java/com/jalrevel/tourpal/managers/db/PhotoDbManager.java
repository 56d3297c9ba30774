/*
 * Stores photo records and per-city photo records in a local database reached through a
 * PhotoDbHelper, and converts images between Base64 text and Bitmaps. Callers get the shared
 * instance from getInstance and must call init with a Context before any query, because every
 * database method dereferences dbHelper. Lookups, saves and updates catch their exceptions, print
 * the stack trace and report failure as null or false instead of throwing. Images are kept as
 * Base64 strings: getEncodedBytesFromBitmap produces them from PNG bytes, and the getBitmap
 * overloads turn them back into Bitmaps.
 */
package com.jalrevel.tourpal.managers.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.jalrevel.tourpal.models.CityPhotos;
import com.jalrevel.tourpal.models.Photos;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PhotoDbManager {

    /**
     * Null until init runs; each init call replaces it with a new helper.
     */
    private PhotoDbHelper dbHelper;
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static PhotoDbManager photoDbManager;

    protected PhotoDbManager() {
    }

    public static PhotoDbManager getInstance() {
        if (photoDbManager == null) {
            photoDbManager = new PhotoDbManager();
        }

        return photoDbManager;
    }

    public void init(Context mContext) {
        dbHelper = new PhotoDbHelper(mContext);
    }

    public PhotoDbHelper getDbHelper(){
        return dbHelper;
    }

    /**
     * Filters on the cityId column and returns null both when nothing matches and when the query
     * throws, never an empty list, so callers must null-check.
     */
    public List<Photos> getPhotosByCityId(String cityId) {


        try {
            QueryBuilder<Photos, String> qb = dbHelper.getPhotosDao().queryBuilder();
            qb.where().eq("cityId", cityId);
            List<Photos> photosList = dbHelper.getPhotosDao().query(qb.prepare());
            return photosList == null || photosList.isEmpty() ? null : photosList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters on the photoId column and returns only the first row found, or null when none match
     * or a SQLException occurs.
     */
    public Photos getPhotosById(String phId) {
        Photos finPh = null;
        try {
            QueryBuilder<Photos, String> qb = dbHelper.getPhotosDao().queryBuilder();
            qb.where().eq("photoId", phId);
            List<Photos> photosLst = dbHelper.getPhotosDao().query(qb.prepare());
            if (photosLst != null && !photosLst.isEmpty()) {
                finPh = photosLst.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return finPh ;
    }

    /**
     * deleteById works on the DAO's id field; the result is true only when at least one row was
     * removed, and any exception, checked or not, gives false.
     */
    public boolean deletePhotosById(String id) {
        boolean result = false;
        try {
            int rowsCnt = dbHelper.getPhotosDao().deleteById(id);
            if(rowsCnt > 0){
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * createOrUpdate inserts when no row has this object's id and updates that row otherwise; a
     * failure is only printed.
     */
    public void savePhotos(Photos ph)
    {
        try {
            dbHelper.getPhotosDao().createOrUpdate(ph);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void saveCityPhoto(CityPhotos cityPhoto)
    {
        try {
            dbHelper.getCityPhotosDao().createOrUpdate(cityPhoto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the query returns at least one row for cityId; any exception leaves the
     * result false.
     */
    public boolean isCityPhotoExist(String cityId) {
        boolean isExist=false;

        try {
            QueryBuilder<CityPhotos, String> qb = dbHelper.getCityPhotosDao().queryBuilder();
            qb.where().eq("cityId",cityId);
            List<CityPhotos> photoList = dbHelper.getCityPhotosDao().query(qb.prepare());

            isExist = !photoList.isEmpty();

        }
        catch (Exception e){
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Copies the DAO result into a new ArrayList; returns null when the query throws SQLException.
     */
    public ArrayList<CityPhotos>getCityPhotos(){

        try {
            List<CityPhotos> list = dbHelper.getCityPhotosDao().queryForAll();
            return new ArrayList(list);
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes title and descr to every row whose photoId equals pId. It returns true once the
     * update runs, even if no row matched; only a SQLException gives false.
     */
    public boolean updatePhotoById(String pId, String title, String descr) {

        UpdateBuilder<Photos, String> updateBuilder = null;
        try {
            updateBuilder = dbHelper.getPhotosDao().updateBuilder();
            updateBuilder.updateColumnValue("title", title);
            updateBuilder.updateColumnValue("descr", descr);
            updateBuilder.where().eq("photoId", pId);
            updateBuilder.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same path as the title and descr overload, but only the coords column is written.
     */
    public boolean updatePhotoById(String pId, String coords) {

        UpdateBuilder<Photos, String> updateBuilder = null;
        try {
            updateBuilder = dbHelper.getPhotosDao().updateBuilder();
            updateBuilder.updateColumnValue("coords", coords);
            updateBuilder.where().eq("photoId", pId);
            updateBuilder.update();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Every exception is caught here, so a null ph, a null photo string, invalid Base64 or bytes
     * BitmapFactory cannot read all end in null.
     */
    public Bitmap getBitmap(Photos ph)
    {
        try {
            byte[] encodeByte = Base64.decode(ph.getPhoto(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if(bitmap != null) {
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Unlike the Photos overload, nothing is caught here: invalid Base64 throws to the caller,
     * while a null cityPhotos or undecodable bytes give null.
     */
    public Bitmap getBitmap(CityPhotos cityPhotos)
    {
        if(cityPhotos != null) {
            byte[] encodeByte = Base64.decode(cityPhotos.getCityPhoto(), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if(bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * Null input or bytes BitmapFactory cannot decode give null; invalid Base64 is not caught and
     * throws to the caller.
     */
    public Bitmap getBitmap(String encodedImage)
    {
        if(encodedImage != null) {
            byte[] encodeByte = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            if(bitmap != null) {
                return bitmap;
            }
        }
        return null;
    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; the DEFAULT Base64 flags match the
     * ones getBitmap decodes with, so the string round-trips. A null bm gives null.
     */
    public String getEncodedBytesFromBitmap(Bitmap bm)
    {
        String encodedImage = null;

        if(bm != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }
        return encodedImage;
    }

}
