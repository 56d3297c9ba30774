/*
 * Wraps one Universal Image Loader instance and four preset display option sets, so screens can
 * show remote images in ImageViews, load them synchronously as Bitmaps, or prefetch them to disk.
 * init must run first: it creates the loader, the cache directory, the file name generator and the
 * options, and the other methods read these static fields. Display and load calls that hit an
 * OutOfMemoryError clear the memory cache and retry once. downloadImage writes into the loader's
 * own disk cache directory under the same generated name, so the loader later finds a prefetched
 * file on disk.
 */
package com.jalrevel.tourpal.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalrevel.tourpal.R;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageManager {

    /**
     * Null until init runs; display calls made before then only log the resulting exception, while
     * clearMemoryCache lets it through.
     */
    private static ImageLoader imageLoader;
    /**
     * Like basicOptions but without a loading image: the view is cleared before loading and stays
     * empty until the image or the empty/fail placeholder arrives. Used by displayBasicImage.
     */
    private static DisplayImageOptions options;
    /**
     * Flat placeholder while loading, for an empty URI and on failure; memory and disk caching,
     * power-of-two downsampling and RGB_565 bitmaps (2 bytes per pixel instead of 4 for
     * ARGB_8888). Used by displayImage, getImageFromUri and displayAudioPoiImage.
     */
    private static DisplayImageOptions basicOptions;
    /**
     * basicOptions plus a rounding displayer; used by displayImageInCircleFlat.
     */
    private static DisplayImageOptions circleOptionsFlat;
    /**
     * Same as circleOptionsFlat but with the glass placeholder in all three states; used by
     * displayImageInCircleGlass.
     */
    private static DisplayImageOptions circleOptionsGlass;

    /**
     * Chosen by StorageUtils and shared by the loader's disk cache and downloadImage.
     */
    private static File cacheDir;
    /**
     * Shared with the loader configuration so that downloadImage names files exactly as the disk
     * cache looks them up.
     */
    private static HashCodeFileNameGenerator nameGenerator;

    static SpecLogger logger = new SpecLogger(ImageManager.class.getSimpleName());

    /**
     * Kept so getDefaultBitmap can reach the resources.
     */
    private static Context mContext;

    /**
     * Call once, before any other method, from a thread with a Looper: each new Handler() binds to
     * the calling thread's Looper and throws on a thread without one. MainApplication calls it
     * from onCreate on the main thread.
     */
    static void init(Context context) {
        mContext = context;
        cacheDir = StorageUtils.getCacheDirectory(context);
        nameGenerator = new HashCodeFileNameGenerator();
        // Three loader threads at slightly below normal priority take tasks first in, first out;
        // bitmaps are held in a weak-reference memory cache, and the disk cache has no size limit,
        // so files accumulate in cacheDir.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheSize(1048576) // 1Mb.
                .memoryCache(new WeakMemoryCache())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(nameGenerator)
                .build();

        // The loader is a process-wide singleton, so this configuration applies to every caller of
        // ImageLoader.getInstance.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);

        basicOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_flat)
                .showImageForEmptyUri(R.drawable.placeholder_flat)
                .showImageOnFail(R.drawable.placeholder_flat)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .build();

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder_flat) // resource or drawable
                .showImageOnFail(R.drawable.placeholder_flat) // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .build();

        // RoundedBitmapDisplayer(360) rounds corners with a 360-pixel radius, so bitmaps up to 720
        // pixels on a side come out fully round.
        circleOptionsFlat = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_flat)
                .showImageForEmptyUri(R.drawable.placeholder_flat)
                .showImageOnFail(R.drawable.placeholder_flat)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(360))
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .build();

        circleOptionsGlass = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder_glass)
                .showImageForEmptyUri(R.drawable.placeholder_glass)
                .showImageOnFail(R.drawable.placeholder_glass)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(360))
                .resetViewBeforeLoading(true)
                .handler(new Handler())
                .build();
    }

    /**
     * Clears only the memory cache; files on disk stay. Called by the retry paths here and by
     * MainApplication.onLowMemory.
     */
    public static void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    /**
     * Queues an asynchronous load of url into imgView with basicOptions; a null view or URL does
     * nothing. On OutOfMemoryError the memory cache is cleared and the call retried once; a second
     * OutOfMemoryError is an Error, not an Exception, so the inner catch does not take it and it
     * reaches the caller.
     */
    public static void displayImage(ImageView imgView, String url) {
        if (imgView != null && url != null) {
            try {
                imageLoader.displayImage(url, imgView, basicOptions);
            } catch (OutOfMemoryError ex) {
                clearMemoryCache();
                try {
                    imageLoader.displayImage(url, imgView, basicOptions);
                    Log.w("xxxxxx", "img loader out of mememory ... solved");
                } catch (Exception e) {
                    Logger.logException(e.toString());
                }
            } catch (Exception e) {
                Logger.logException(e.toString());
            }
        }
    }

    /**
     * Same flow as displayImage but with options, which shows no loading placeholder.
     */
    public static void displayBasicImage(ImageView imgView, String url) {
        if (imgView != null && url != null) {
            try {
                imageLoader.displayImage(url, imgView, options);
            } catch (OutOfMemoryError ex) {
                clearMemoryCache();
                try {
                    imageLoader.displayImage(url, imgView, options);
                    Log.w("xxxxxx", "img loader out of mememory ... solved");
                } catch (Exception e) {
                    Logger.logException(e.toString());
                }
            } catch (Exception e) {
                Logger.logException(e.toString());
            }
        }
    }

    /**
     * Blocks the calling thread until the image comes from cache or network. A null result, or an
     * Exception on the first try, yields the cover_placeholder bitmap; if the retry after an
     * OutOfMemoryError throws an Exception, null is returned, so callers must handle null.
     */
    public static Bitmap getImageFromUri(String url) {
        Bitmap b = null;
        try {
            b = imageLoader.loadImageSync(url, basicOptions);
            if (b == null) {
                b = getDefaultBitmap();
            }
        } catch (OutOfMemoryError ex) {
            clearMemoryCache();
            try {
                b = imageLoader.loadImageSync(url, basicOptions);
                Log.w("xxxxxx", "img loader out of mememory ... solved");
                if (b == null) {
                    b = getDefaultBitmap();
                }
            } catch (Exception e) {
                Logger.logException(e.toString());
                b = null;
            }
        } catch (Exception e) {
            Logger.logException(e.toString());
            b = getDefaultBitmap();
        }
        return b;
    }

    /**
     * Decodes a new Bitmap from resources on every call and needs mContext from init.
     */
    private static Bitmap getDefaultBitmap() {
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.cover_placeholder);
    }

    /**
     * General form behind the circle methods; the caller's options decide placeholders, caching
     * and shape.
     */
    public static void displayImageWithOption(ImageView imgView, String url, DisplayImageOptions displayImageOptions) {
        if (imgView != null && url != null) {
            try {
                imageLoader.displayImage(url, imgView, displayImageOptions);
            } catch (OutOfMemoryError ex) {
                clearMemoryCache();
                try {
                    imageLoader.displayImage(url, imgView, displayImageOptions);
                } catch (Exception e) {
                    Logger.logException(e.toString());
                }
            } catch (Exception e) {
                Logger.logException(e.toString());
            }
        }
    }

    public static void displayImageInCircleFlat(ImageView imageView, String url) {
        displayImageWithOption(imageView, url, circleOptionsFlat);
    }

    public static void displayImageInCircleGlass(ImageView imageView, String url) {
        displayImageWithOption(imageView, url, circleOptionsGlass);
    }

    /**
     * Unlike the other display methods, a null listener also makes this a no-op; the listener gets
     * the loader's start, completion and failure callbacks for this request. Failures are printed
     * rather than passed to Logger.
     */
    public static void displayAudioPoiImage(ImageView imgView, String url, ImageLoadingListener imgLoadingListener) {
        if (imgView != null && url != null && imgLoadingListener != null) {
            try {
                logger.showLog("Loading Image for Marker: " + url);
                imageLoader.displayImage(url, imgView, basicOptions, imgLoadingListener);
            } catch (OutOfMemoryError ex) {
                clearMemoryCache();
                try {
                    logger.showLog("Loading Image for Marker, but out of memory. --> cleared. retry: " + url);
                    imageLoader.displayImage(url, imgView, basicOptions, imgLoadingListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Prefetches url into the disk cache when no cached file exists and
     * MainApplication.DownloadDataFlag is set. It blocks on network I/O, so call it off the main
     * thread; any failure is logged and not rethrown.
     */
    public static void downloadImage(String url) {
        if (url != null) {
            try {
                // Same generator as the disk cache, so the loader later finds this file for the
                // same URL.
                String key = nameGenerator.generate(url);
                File f = new File(cacheDir, key);
                if (!f.exists() && MainApplication.DownloadDataFlag) {
                    URL uUrl = new URL(url);
                    HttpURLConnection con = (HttpURLConnection) uUrl.openConnection();
                    // Becomes true only after the whole body is copied and the file closed;
                    // otherwise the finally below deletes the file, so a partial download is not
                    // left where the cache would read it as complete.
                    boolean done = false;
                    try {
                        con.connect();
                        InputStream is = con.getInputStream();
                        try {
                            OutputStream os = new FileOutputStream(f);
                            try {
                                CopyStream(is, os);
                            } finally {
                                os.close();
                            }
                            done = true;
                        } finally {
                            is.close();
                        }
                    } finally {
                        if (!done) {
                            f.delete();
                        }
                        // Releases the connection on success and failure alike.
                        con.disconnect();
                    }
                }
            } catch (Exception ex) {
                Logger.logException(ex.toString());
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. A read or write error ends the copy and
     * is rethrown unchecked. Neither stream is closed here.
     */
    private static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

}
