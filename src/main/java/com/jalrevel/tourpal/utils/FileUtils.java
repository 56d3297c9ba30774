/*
 * File helpers for copying a file between two paths through NIO channels, closing a stream while
 * swallowing close errors, and resolving a media content URI to a file path with a MediaStore
 * query.
 */
package com.jalrevel.tourpal.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

    /**
     * Copies the whole input file into outFile, creating or truncating it. Failures are logged
     * through Logger and printed, never thrown, so the caller cannot tell from the call whether
     * the copy happened.
     */
    public static void copyFile(String inFile, String outFile) {

        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            fileInputStream = new FileInputStream(inFile);
            fileOutputStream = new FileOutputStream(outFile);

            FileChannel src = fileInputStream.getChannel();
            FileChannel dst = fileOutputStream.getChannel();

            src.transferTo(0, src.size(), dst);

            // Closing a channel also closes its stream. The finally block closes the streams
            // again, which has no effect here, and it also covers the paths where an exception
            // skipped these lines.
            dst.close();
            src.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.logException("FileCopy NotFound: " + e.getMessage());
        } catch (IOException e) {
            Logger.logException("FileCopy IOException: " + e.getMessage());
            e.printStackTrace();
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(fileOutputStream);
        }
    }

    /** Closes the stream if there is one; a failure to close is only printed. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the path in the DATA column of the first row for the URI, or null when the query
     * gives no cursor or no rows. loadInBackground runs the query synchronously, blocking the
     * calling thread.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        if (cursor == null) {
            return null;
        }
        try {
            // Throws IllegalArgumentException when the result has no DATA column; the finally
            // block still closes the cursor.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (!cursor.moveToFirst()) {
                return null;
            }
            String result = cursor.getString(column_index);
            return result;
        } finally {
            cursor.close();
        }
    }
}
