/*
 * Runs a single background queue that downloads a city's offline content: images, audio for bought
 * tours, and map files. It then saves the city to the database and reports progress through one
 * notification. Public calls such as downloadCityData, purcahseCity, purchaseTour and
 * restorePurchase build a DownloadCityTask with prepareTask and hand it to queueTask. queueTask
 * adds it to citiesToDownload and wakes DownloadCityThread, which runs executeDownload for each
 * task in order. The in-memory lists of downloaded cities, bought cities and bought tours are
 * filled at init from the database-backed DownloadCitiesList, and queueTask and removeCity keep
 * them current. init must run before any other call, since it creates those lists, the database
 * manager, the main-thread Handler and the download thread.
 */
package com.jalrevel.tourpal.managers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.jalrevel.tourpal.base.AsyncTaskCallBack;
import com.jalrevel.tourpal.base.Constants;
import com.jalrevel.tourpal.base.DownloadCitiesList;
import com.jalrevel.tourpal.base.DownloadCity;
import com.jalrevel.tourpal.base.DownloadCityTask;
import com.jalrevel.tourpal.base.ImageManager;
import com.jalrevel.tourpal.base.MainApplication;
import com.jalrevel.tourpal.base.NetworkChangeReceiver;
import com.jalrevel.tourpal.base.PersistTask;
import com.jalrevel.tourpal.base.Preferences;
import com.jalrevel.tourpal.base.TaskCallBack;
import com.jalrevel.tourpal.interfaces.NameValuePair;
import com.jalrevel.tourpal.legacy.MigrateSQLite2ORMLite;
import com.jalrevel.tourpal.managers.db.DatabaseManager;
import com.jalrevel.tourpal.managers.db.PhotoDbManager;
import com.jalrevel.tourpal.models.AudioPoi;
import com.jalrevel.tourpal.models.City;
import com.jalrevel.tourpal.models.CityPhotos;
import com.jalrevel.tourpal.models.MySaves;
import com.jalrevel.tourpal.models.Tour;
import com.jalrevel.tourpal.models.responses.CityResponse;
import com.jalrevel.tourpal.utils.BasicNameValuePair;
import com.jalrevel.tourpal.utils.ListUtils;
import com.jalrevel.tourpal.utils.Logger;
import com.jalrevel.tourpal.utils.SpecLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadsManager
	{

		/**
		 * Log tag used by the step-by-step progress messages in executeDownload and by
		 * removeCityMap.
		 */
		private static final String TAG = "DOWNLOAD_MANAGER";
		/**
		 * Set in init; every city, tour and save read or write goes through it.
		 */
		private DatabaseManager dbManager;
		/**
		 * Created lazily by getInstance; it holds no usable state until init has run.
		 */
		private static DownloadsManager mInstance;
		/**
		 * FIFO queue of pending tasks. The list itself is the monitor the download thread waits on
		 * and queueTask notifies, so every structural change is made inside synchronized blocks on
		 * it.
		 */
		private ArrayList<DownloadCityTask> citiesToDownload;
		/**
		 * City ids that are queued or already downloaded. An id is added when the task is queued,
		 * not when it finishes, so isCityDownloaded is true during the download too.
		 */
		private ArrayList<String> downloadsCities;
		private ArrayList<String> purchasedCities;
		private ArrayList<String> purchasedTours;
		/**
		 * Built once from the database by getDownloadCitiesList; queueTask and removeCity assume
		 * it is already built, which init guarantees.
		 */
		private DownloadCitiesList downloadCitiesList;
		/**
		 * The three directories are static and set by setDirectories; executeDownload,
		 * downloadAudio, removeCityMap, removeCityAudio and getPoiAudio read them.
		 */
		private static File mapDir;
		private static File audioDir;
		private static File trippininDir;
		/**
		 * The entry being downloaded right now. executeDownload sets it at its start, so its catch
		 * block can reset the progress of that same entry.
		 */
		private DownloadCity downloadCity;
		private NotificationManager notifyManager;
		/**
		 * Tour ids read from the comma-separated preference; refreshed by setOfflineTourIds.
		 */
		private ArrayList<String> offlineTourIds;
		/**
		 * One builder is reused for every progress update, so each notify call rebuilds the same
		 * notification with new values.
		 */
		private Notification.Builder mBuilder;
		/**
		 * Handler on the main looper; changes to PersistTask and to the DownloadCitiesList are
		 * posted here instead of being run on the download thread.
		 */
		private Handler handelr;

		private SpecLogger logger;
		/**
		 * Byte count of the audio written during the current task; reset at the start of
		 * executeDownload and increased by downloadAudio.
		 */
		private int totalAudioSize = 0;

    /**
     * Only the logger is made here; all other state is set up by init.
     */
    private DownloadsManager()
			{
			logger = new SpecLogger(this.getClass().getSimpleName());
		}

		/**
		 * Called once per init; the thread runs at one step below normal priority so downloads
		 * yield to the UI.
		 */
		private void startThread()
			{
				DownloadCityThread downloadCityThread = new DownloadCityThread();
				downloadCityThread.setPriority(Thread.NORM_PRIORITY - 1);
				downloadCityThread.start();
			}

		/**
		 * Consumer loop: it takes tasks from citiesToDownload one at a time and retries each task
		 * until executeDownload reports success.
		 */
		private class DownloadCityThread extends Thread
			{
				@Override
				public void run()
					{
						DownloadCityTask downloadCityTask = null;
						while (true)
							{

								try
									{
										// The size check is made without the lock, and wait()
										// releases the monitor until queueTask calls notifyAll.
										if (citiesToDownload.size() == 0)
											{
												synchronized (citiesToDownload)
													{
														citiesToDownload.wait();
													}
											}
										// Checked again after waking, because removeCity may have
										// emptied the queue in the meantime.
										if (citiesToDownload.size() > 0)
											{
												synchronized (citiesToDownload)
													{
														downloadCityTask = citiesToDownload.remove(0);
													}
												// The same task is run again until it succeeds.
												// Between failed attempts the thread stays in the
												// busy loop below for as long as
												// NetworkChangeReceiver reports no connection, and
												// it retries at once when a connection exists.
												while (true)
													{
                                                        boolean succeeded = executeDownload(downloadCityTask);
														if (succeeded)
															{
                                                                // Copied into a final local so the Runnable can use
                                                                // it; the restore entry is only dropped after a
                                                                // successful download, so a task that never finished
                                                                // can still be restored later.
                                                                final String str = downloadCityTask.taskToSaveString;
                                                                handelr.post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        PersistTask.removeTaskToRestore(str);
                                                                    }
                                                                });

																if (!succeeded)
																	{
																		removeCity(downloadCityTask.city.city_id_api);
																	}
																break;
															}


                                                        while (!NetworkChangeReceiver.isConnected){
                                                            // spin until the connection is back, then retry the task
                                                        }
													}
											}
										// Any exception from waiting or posting is logged by the
										// catch below, and the outer loop goes back to waiting, so
										// the thread keeps running.
										continue;
									}
								catch (Exception e)
									{
                                        Logger.logException(e.toString());
									}
							}
					}
			}

		/**
		 * Registers a task and wakes the download thread. An existing DownloadCity entry for the
		 * same city id is reused, so the list keeps one entry per city and the new task updates
		 * that entry's progress and purchases. Purchases are added to the in-memory lists here,
		 * before the download finishes, so isCityPurchased and isTourPurchased answer true at
		 * once. The task is finally saved through PersistTask so restoreTasksCheck can requeue it.
		 */
		private void queueTask(DownloadCityTask downloadCityTask)
			{
				String cityId = downloadCityTask.downloadCity.getCityId();
				DownloadCity alreadyDownloadCity = downloadCitiesList.getDownloadCity(cityId);
				if (alreadyDownloadCity == null)
					{
						downloadCitiesList.addDownloadCity(downloadCityTask.downloadCity);
					}
				else
					{
						downloadCityTask.downloadCity = alreadyDownloadCity;
					}
				synchronized (citiesToDownload)
					{
						citiesToDownload.add(downloadCityTask);
						citiesToDownload.notifyAll();
					}
				downloadsCities.add(cityId);
				if (downloadCityTask.isCityPurchaseTask)
					{
						purchasedCities.add(cityId);
						// Buying a city counts every one of its tours as bought.
						for (Tour tour : ListUtils.nullSafeCollection(downloadCityTask.city.tours))
							{
								purchasedTours.add(tour.getId());
								downloadCityTask.downloadCity.addPurchasedTour(tour.getId());
							}
					}
				if (downloadCityTask.isTourPurchaseTask)
					{
						purchasedTours.addAll(downloadCityTask.purchasToursIdsTask);
						for (String purchasedtour_id : downloadCityTask.purchasToursIdsTask)
							{
								downloadCityTask.downloadCity.addPurchasedTour(purchasedtour_id);
							}
					}
                PersistTask.addTaskToRestore(downloadCityTask);
			}

		/**
		 * Builds a task whose DownloadCity starts in state 1; executeDownload moves it to 2 and
		 * then 3. The caller sets the purchase flags and tour ids after this returns, and only
		 * then queues the task.
		 */
		private DownloadCityTask prepareTask(City city)
			{
				DownloadCityTask downloadCityTask = new DownloadCityTask();
				downloadCityTask.city = city;
				DownloadCity downloadCity = new DownloadCity();
				downloadCityTask.downloadCity = downloadCity;
				downloadCity.setState(1);
				// Every tour of the city is downloaded; executeDownload fetches audio only for the
				// bought ones.
				for (Tour tour : ListUtils.nullSafeCollection(city.tours))
					tour.setDownloadState(true);
				setupDownloadCity(city, downloadCity);
				return downloadCityTask;

			}

		/**
		 * Copies the display fields in order. If getToursNum throws (for example, when city.tours
		 * is null), the name is already set but the image and the id are not. restorePurchase
		 * checks that id for null to detect this.
		 */
		private void setupDownloadCity(City city, DownloadCity downloadCity)
			{
				try
					{

						downloadCity.setCityName(city.name);
						downloadCity.setToursNum(Integer.toString(getToursNum(city)));
						downloadCity.setCityImage(city.img_small_url);
						downloadCity.setCityId(city.city_id_api);
					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}
			}

		/**
		 * Counts tours marked for download; after prepareTask that is every tour. Unlike the other
		 * loops it does not guard against a null tours list, and setupDownloadCity catches the
		 * resulting exception.
		 */
		private int getToursNum(City city)
			{
				int i = 0;
				for (Tour tour : city.tours)
					{
						if (tour.isDownloadState())
							{
								i++;
							}
					}
				return i;
			}

		/**
		 * Any exception is passed up to executeDownload, which then returns false, so the thread
		 * runs the whole task again.
		 */
		private void saveDownloadToDB(DownloadCityTask downloadCityTask) throws Exception
			{
				dbManager.saveCity(downloadCityTask.city, downloadCityTask.isCityPurchaseTask, downloadCityTask.purchasToursIdsTask);
			}

		/**
		 * Runs after the database save and updates the shared list entry. For tour purchases it
		 * adds each tour whose own isPurchased() is true, not the ids held in purchasToursIdsTask.
		 * The contains checks keep a tour from being added twice.
		 */
		private void saveChangesToList(DownloadCityTask downloadCityTask)
			{
				DownloadCity downloadCity = downloadCityTask.downloadCity;
				if (downloadCityTask.isCityPurchaseTask && (!downloadCity.isCityPurchase()))
					{
						downloadCity.setCityPurchase(true);
                        Logger.log("City " + downloadCity.getCityName() + " is purchased");
					}
				if (downloadCityTask.isTourPurchaseTask)
					{
						for (Tour tour : ListUtils.nullSafeCollection(downloadCityTask.city.tours))
							{
								if (tour.isPurchased() && (!downloadCity.isTourPurchased(tour.getId())))
									{
										downloadCity.addPurchasedTour(tour.getId());
									}
							}
					}

			}

		/**
		 * Rereads the preference, so changes saved after init become visible to isTourOffline.
		 */
		public void setOfflineTourIds()
			{
				offlineTourIds = getOfflineTourIds();
			}

		public boolean isTourOffline(String tourId)
			{
				return offlineTourIds.contains(tourId);
			}

    /**
     * Stores the city's small image once per city id. When the download returns null, nothing is
     * saved, so the next download tries again.
     */
    private void saveCityImage(City city)
        {
        // download city image
        String cityId=city.city_id_api;
        String cityName=city.name;

        if(!PhotoDbManager.getInstance().isCityPhotoExist(cityId)){
                Bitmap bitmap = DownloadCityImage(city.img_small_url);
                if(bitmap!=null){
                String cityImage = PhotoDbManager.getInstance().getEncodedBytesFromBitmap(bitmap);
                CityPhotos cityPhoto = new CityPhotos();
                cityPhoto.setCityId(cityId);
                cityPhoto.setCityPhoto(cityImage);
                cityPhoto.setCityName(cityName);
                //save image to DB
                PhotoDbManager.getInstance().saveCityPhoto(cityPhoto);
                Log.v("DownloadsManager","city image was saved");
                }
        }
    }
    /**
     * Returns null for any failure: a bad URL, a network error, or data that BitmapFactory cannot
     * decode.
     */
    public Bitmap DownloadCityImage(String ImageUrl)
        {
        InputStream in = null;
        Bitmap bmp = null;
        try{

            URL url = new URL(ImageUrl);
            in = url.openConnection().getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();

        }
        catch(Exception ex){
            ex.printStackTrace();
            bmp = null;
        }
        return bmp;

        }

		/**
		 * The id is always 1, so each call replaces the same notification. Values below 100 show
		 * the download icon and a line like "Download in progress: 45%"; 100 shows the done icon
		 * and "Download finished".
		 */
		private void updateNotificationDownload(int i)
		{
			int id = 1;
			mBuilder.setProgress(100, i, false).setContentTitle("Download").setContentText((i < 100) ? ("Download in progress: " + i + "%") : "Download finished")
					.setAutoCancel(true).setSmallIcon((i < 100) ? android.R.drawable.stat_sys_download : android.R.drawable.stat_sys_download_done);
			notifyManager.notify(id, mBuilder.build());
		}
		
    /**
     * Runs one task on the download thread and returns true only when the database save completed.
     * Progress is split into sections, each with a weight from sectionsPrecents. For each section,
     * prevTaskPrecent is the sum of the weights of all earlier sections, and the overall percent
     * is prevTaskPrecent plus the section's own percent scaled by its weight. Any exception ends
     * the attempt, resets the progress to 0 and returns false.
     */
    private boolean executeDownload(DownloadCityTask downloadCityTask) {

        boolean succeeded = false;
        try {
            long start = System.currentTimeMillis();
            // Reset here because the field is shared across tasks and only covers the current one.
            totalAudioSize = 0;

            downloadCity = downloadCityTask.downloadCity;
            City city = downloadCityTask.city;
            // Whether the city has a second map decides both the section weights below and whether
            // a second map file is downloaded.
            boolean iziMapExist = city.getIziMapUrl() != null;
            updateNotificationDownload(0);
            // Audio is fetched only for purchase tasks; a plain download gets the images and maps
            // only.
            boolean needToDownalodAudio = (downloadCityTask.isCityPurchaseTask || downloadCityTask.isTourPurchaseTask);

            // download city image
            saveCityImage(city);


            ArrayList<Integer> sectionsPrecents = new ArrayList<>();
            int prevTaskPrecent = 0;
            int sectionOerationsNum = 0;
            int operation = 0;
            int taskState = 0;
            int sectionTaskPrecent;
            int taskPrecent;
            int sectionPrecent;
            // The reads below take 6 entries without audio and 7 with it, so both lists must be at
            // least that long; a shorter list throws and the attempt fails.
            if (!needToDownalodAudio) {
                sectionsPrecents.add(5);
                sectionsPrecents.add(5);
                sectionsPrecents.add(20);
                if (iziMapExist) {
                    sectionsPrecents.add(5);
                    sectionsPrecents.add(5);
                } else {
                    sectionsPrecents.add(10);
                }
                sectionsPrecents.add(20);
                sectionsPrecents.add(20);
            } else {
                sectionsPrecents.add(3);
                sectionsPrecents.add(3);
                sectionsPrecents.add(40);
                sectionsPrecents.add(10);
                sectionsPrecents.add(14);
                sectionsPrecents.add(10);
                sectionsPrecents.add(5);
                sectionsPrecents.add(20);
            }
            // Moves the entry from state 1 (set in prepareTask) to state 2 while the download
            // runs.
            downloadCity.setState(2);
            //info(1)
            Log.d(TAG, "downloading city info " + city.name);
            sectionPrecent = sectionsPrecents.get(taskState++);
            // taskState has already been increased, so i < taskState - 1 sums only the earlier
            // sections. This first section has none, so the sum is 0.
            for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                prevTaskPrecent += sectionsPrecents.get(i);
            }
            sectionOerationsNum = 1;
            // city images
            downloadCityTask.cityImages.add(city.img_small_url);
            downloadCityTask.cityImages.add(city.img_big_url);
            downloadCityTask.cityImages.add(city.tour_img_url);
            // One operation out of one gives 100 percent of this section; with the audio weights
            // that is 100 * 3 / 100 = 3 overall.
            sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
            taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent);
            taskPrecent += prevTaskPrecent;
            downloadCity.setDownloadPrecent(taskPrecent);
            //info(2)
            sectionPrecent = sectionsPrecents.get(taskState++);
            prevTaskPrecent = 0;
            for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                prevTaskPrecent += sectionsPrecents.get(i);
            }
            operation = 0;
            Collection<Tour> tourlist = ListUtils.nullSafeCollection(city.tours);
            // The total counts every tour, while operation only grows for tours marked for
            // download. prepareTask marks all of them, so the section reaches 100 percent.
            sectionOerationsNum = tourlist.size();
            loop_tours:
            for (Tour tour : tourlist) {

                // Skips tours that are not marked for download, so none of their images or audio
                // are collected.
                if (!tour.isDownloadState()) {
                    // don't download not checked tours
                    continue loop_tours;
                }

                Log.i("xxxxxx", "downloading tour : " + tour.getName() + " " + tour.getId());

                downloadCity.setDownloadContent("tours");
                downloadCityTask.toursImages.add(tour.getDefaultImageUrl());
                downloadCityTask.toursImages.add(tour.getBigImgUrl());
                downloadCityTask.toursImages.add(tour.getSmallImageUrl());
                boolean isPurchasedTour = false;
                // A tour's audio is fetched only when this is a tour purchase task and the tour id
                // is among the task's bought ids.
                loop_purchased_tours:
                for (String purtouridcheck : downloadCityTask.purchasToursIdsTask) {
                    if (tour.getId().equals(purtouridcheck) && downloadCityTask.isTourPurchaseTask) {
                        isPurchasedTour = true;
                        break loop_purchased_tours;
                    }
                }
                boolean needToDownloadTourAudio = (downloadCityTask.isCityPurchaseTask || isPurchasedTour);
                for (AudioPoi p : tour.getPois()) {
                    downloadCityTask.pointOfInterestImages.add(p.getImageurl());
                    if (needToDownloadTourAudio) {
                        // The name, city id plus "_" plus POI id, becomes the audio file name;
                        // getPoiAudio and removeCityAudio depend on this form.
                        downloadCityTask.pointOfInterestAudioFiles.add(new BasicNameValuePair(city.city_id_api + "_" + p.getId(), p.getAudioUrl()));
                    }
                }
                sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
                taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent) + prevTaskPrecent;
                downloadCity.setDownloadPrecent(taskPrecent);
                updateNotificationDownload(taskPrecent);
            }
            //download audio files
            if (needToDownalodAudio) {
                Log.d(TAG, "downloading audio");
                downloadCity.setDownloadContent("audio");
                // With audio, this is the third section, weighted 40, after 3 + 3 earlier.
                // Example: after 3 of 10 files the section is at 30 percent, 30 * 40 / 100 = 12,
                // and 12 + 6 = 18 overall.
                sectionPrecent = sectionsPrecents.get(taskState++);
                prevTaskPrecent = 0;
                for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                    prevTaskPrecent += sectionsPrecents.get(i);
                }
                operation = 0;
                // When there are no audio files the loop below never runs, so getSectionPrecent is
                // never called with a total of zero.
                sectionOerationsNum = downloadCityTask.pointOfInterestAudioFiles.size();
                for (NameValuePair valPair : downloadCityTask.pointOfInterestAudioFiles) {
                    // downloadAudio logs and swallows its own errors, so a missing file does not
                    // fail the task, and progress still moves on.
                    downloadAudio(valPair);
                    sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
                    taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent) + prevTaskPrecent;
                    downloadCity.setDownloadPrecent(taskPrecent);
                    updateNotificationDownload(taskPrecent);
                }
            }
            logger.showLog("total audio size was: " + totalAudioSize + " bytes");
            //download images
            Log.d(TAG, "downloading images");
            downloadCity.setDownloadContent("images");
            sectionPrecent = sectionsPrecents.get(taskState++);
            prevTaskPrecent = 0;
            for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                prevTaskPrecent += sectionsPrecents.get(i);
            }
            operation = 0;
            // The total is at least 3, since three city image URLs are always added above.
            sectionOerationsNum = downloadCityTask.cityImages.size() +
                    downloadCityTask.toursImages.size() +
                    downloadCityTask.pointOfInterestImages.size();
            //city images
            for (String cityImage : downloadCityTask.cityImages) {
                ImageManager.downloadImage(cityImage);
                sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
                taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent) + prevTaskPrecent;
            }
            // The percent is computed for every image but is only published after each of the
            // three groups.
            downloadCity.setDownloadPrecent(taskPrecent);
            updateNotificationDownload(taskPrecent);
            //tour images
            for (String tourImages : downloadCityTask.toursImages) {
                ImageManager.downloadImage(tourImages);
                sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
                taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent) + prevTaskPrecent;
            }
            downloadCity.setDownloadPrecent(taskPrecent);
            updateNotificationDownload(taskPrecent);
            //POI images
            for (String poiImages : downloadCityTask.pointOfInterestImages) {
                ImageManager.downloadImage(poiImages);
                sectionTaskPrecent = getSectionPrecent(++operation, sectionOerationsNum);
                taskPrecent = getTaskPrecent(sectionTaskPrecent, sectionPrecent) + prevTaskPrecent;
            }
            downloadCity.setDownloadPrecent(taskPrecent);
            updateNotificationDownload(taskPrecent);
                             
            //download maps
            Log.d(TAG, "downloading map");
            downloadCity.setDownloadContent("map");
            sectionPrecent = sectionsPrecents.get(taskState++);
            prevTaskPrecent = 0;
            for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                prevTaskPrecent += sectionsPrecents.get(i);
            }

            // setDirectories falls back to the app cache directory, so after init this is not
            // null.
            if(mapDir!=null)
                {
                // Keyed by URL, with the file name suffix as the value; removeCityMap deletes
                // files with these same two suffixes.
                Map<String, String> mapUrls = new HashMap<>();
                if(downloadCityTask.city.isCityExist())
                    {
                    mapUrls.put(downloadCityTask.city.map_url, "_tp");
                }
                if(iziMapExist)
                    {
                    mapUrls.put(downloadCityTask.city.getIziMapUrl(), "_iz");
                }
                // Errors here are caught below, so a failed map is logged and the download still
                // continues to the DB save. A map cut short is deleted, so a later download fetches it again.
                File partial = null;
                try
                    {
                    for (String mapUrl : mapUrls.keySet())
                        {
                        logger.showLog("url: " + mapUrl);
                        URL url = new URL(mapUrl);
                        URLConnection connection = url.openConnection();
                        connection.connect();
                        int fileLength = connection.getContentLength();
                        InputStream input = new BufferedInputStream(url.openStream());
                        File f = new File(mapDir, downloadCityTask.city.city_id_api + mapUrls.get(mapUrl));
                        // A map file that already exists, or a run with DownloadDataFlag off,
                        // counts as a finished section without fetching anything.
                        if(!f.exists() && MainApplication.DownloadDataFlag)
                            {
                            OutputStream output = new FileOutputStream(f);
                            partial = f;
                            byte data[] = new byte[10 * 1024];
                            long total = 0;
                            int count;
                            while((count = input.read(data)) != -1)
                                {
                                total += count;
                                // content length is unknown (-1) or zero for some responses
                                int process = fileLength > 0 ? (int) (total * 100 / fileLength) : 0;
                                output.write(data, 0, count);
                                // Example: a 2,000,000 byte map after 500,000 bytes gives 25; with
                                // a map weight of 14 that is 25 * 14 / 100 = 3, added to
                                // prevTaskPrecent. Each map in the loop starts again from 0 within
                                // the same section.
                                taskPrecent = getTaskPrecent(process, sectionPrecent) + prevTaskPrecent;
                            }
                            downloadCity.setDownloadPrecent(taskPrecent);
                            updateNotificationDownload(taskPrecent);
                            output.flush();
                            output.close();
                            partial = null;
                            input.close();
                            }

                        else
                            {
                            taskPrecent = getTaskPrecent(100, sectionPrecent) + prevTaskPrecent;
                            }
                        }
                    }
                catch (Exception e)
                    {
                    e.printStackTrace();
                    if (partial != null)
                        partial.delete();
                }
                downloadCity.setDownloadPrecent(taskPrecent);
                updateNotificationDownload(taskPrecent);
            }
            // The two reads move taskState past the remaining sections, so prevTaskPrecent sums
            // every weight but the last read. Before the database save this shows 80 with audio,
            // 60 without audio and without the second map, or 40 without audio but with it.
            sectionPrecent = sectionsPrecents.get(taskState++);

            sectionPrecent = sectionsPrecents.get(taskState++);
            prevTaskPrecent = 0;
            for (int i = 0, size = sectionsPrecents.size(); i < size && i < taskState - 1; i++) {
                prevTaskPrecent += sectionsPrecents.get(i);
            }
            taskPrecent = prevTaskPrecent;
            downloadCity.setDownloadPrecent(taskPrecent);

            //save to DB
            Log.d(TAG, "save to db");

            // An exception here makes the method return false, and the thread downloads the whole
            // task again.
            saveDownloadToDB(downloadCityTask);

            Log.d(TAG,"save to db done");
            taskPrecent = 100;
            downloadCity.setDownloadPrecent(taskPrecent);
            // State 3 is set only after the database save has succeeded; getDownloadCitiesList
            // gives the same state to cities loaded from the database.
            downloadCity.setState(3);
            updateNotificationDownload(taskPrecent);
            saveChangesToList(downloadCityTask);
            succeeded = true;
            long time = (System.currentTimeMillis() - start) / 1000;
            float minutes = time / 60f;
            Log.d(TAG, "download done, total time: " + time + " seconds. (" + minutes + ") minutes");

        }
        catch(Exception e){

            Log.d(TAG,"oh shit "+e.getMessage());
            Logger.logException(DownloadsManager.class, e.toString());
            e.printStackTrace();
            // Only the percent is reset; the entry stays in state 2 while the thread retries.
            downloadCity.setDownloadPrecent(0);

        }
        return succeeded;
    }

    /**
     * Saves one audio file named by the pair's name in audioDir. A file that already exists is
     * skipped, so a retried task only fetches the files still missing. Errors are logged and not
     * passed to the caller.
     */
    private void downloadAudio(NameValuePair valPair)
			{

				if (audioDir != null)
					{
						InputStream input = null;
						OutputStream output = null;
						// An audio file cut short is deleted, so a later download fetches it again.
						File partial = null;
						try
							{
                                logger.showLog("audio url: " + valPair.getValue());
								URL url = new URL(valPair.getValue());
								URLConnection connection = url.openConnection();
								connection.connect();
								input = new BufferedInputStream(url.openStream());
								File f = new File(audioDir, valPair.getName());
								if (!f.exists() && MainApplication.DownloadDataFlag)
									{
										output = new FileOutputStream(f);
										partial = f;
										byte data[] = new byte[15 * 1024];
										int count;
										int size = 0;
										while ((count = input.read(data)) != -1)
											{
												output.write(data, 0, count);
                                                size += count;
											}
										output.flush();
										output.close();
										partial = null;
										input.close();
                                        logger.showLog("audio downloaded size was: " + size);
                                        totalAudioSize += size;
									}

							}
						catch (Exception e)
							{
                                Logger.logException(e.toString());
								if (partial != null)
									partial.delete();
							}
					}
			}

		/**
		 * Deletes both possible map files of a city; a missing file is skipped, and errors are
		 * logged.
		 */
		private void removeCityMap(String cityId)
			{
				try
					{
						// The maps are saved as the city id plus "_tp" or "_iz" (executeDownload).
						for (String suffix : new String[]{"_tp", "_iz"})
							{
								File f = new File(mapDir, cityId + suffix);
								if (f.isFile())
									{
										boolean deleted = f.delete();
		                                Log.d(TAG, "map " + cityId + suffix + " was " + (deleted ? "" : "not ") + "deleted");
									}
							}

					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}
			}

		/**
		 * Deletes every audio file whose name contains the city id followed by "_", the naming
		 * used in executeDownload. When listFiles returns null, the exception is caught and
		 * logged.
		 */
		private void removeCityAudio(String cityId)
			{
				try
					{
						File[] files = audioDir.listFiles();
						for (File f : files)
							{
								if (f.getName().contains(cityId + "_"))
									{
										f.delete();
									}
							}
					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}

			}

		/**
		 * Scales a 0 to 100 section percent to the section's weight using integer division, so 30
		 * percent of weight 40 gives 12, and 25 percent of weight 14 gives 3 (3.5 truncated).
		 */
		private int getTaskPrecent(int sectionTaskPrecent, int sectionPrecent)
			{
				return (sectionTaskPrecent * sectionPrecent) / 100;
			}

		/**
		 * Integer percent of operations done: 3 of 10 gives 30. total must not be zero; the
		 * callers only reach this inside loops that run at least once.
		 */
		private static int getSectionPrecent(int operations, int total)
			{
				return (operations * 100) / total;
			}

		/**
		 * Prefers folders on external storage when it is mounted. Each directory that is still
		 * null afterwards falls back to the app's internal cache directory.
		 */
		private static void setDirectories(Context context)
			{
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
					{
						mapDir = getExternalCacheDir(context, "maps");
						audioDir = getExternalCacheDir(context, "audio");
						trippininDir = getExternalCacheDir(context, "trippinin");
					}
				if (mapDir == null)
					{
						mapDir = context.getCacheDir();
					}
				if (audioDir == null)
					{
						audioDir = context.getCacheDir();
					}
				if (trippininDir == null)
					{
						trippininDir = context.getCacheDir();
					}
				boolean anotherOption = false;
				if (anotherOption)
					{
						mapDir = getDir("maps");
						audioDir = getDir("audio");
						trippininDir = getDir("trippinin");
					}
			}

		/**
		 * @param context    The context to use
		 * @param folderName Name of the sub folder under Android/data/&lt;package&gt; on external storage
		 * @return The directory, or null if it could not be created.
		 */
		public static File getExternalCacheDir(Context context, String folderName)
			{
				File androidData = new File(Environment.getExternalStorageDirectory(), "Android");
				File externalDir = new File(androidData, "data");

				File dataDir = new File(externalDir, context.getPackageName());
				File fileDir = new File(dataDir, folderName);

				if (!fileDir.exists())
					{
						if (!fileDir.mkdirs())
							{
                                Logger.logException(null, "Unable to create external cache directory");
								return null;
							}
						try
							{
								new File(fileDir, ".nomedia").createNewFile();
							}
						catch (IOException e)
							{
                                Logger.logException(null, "Can't create \".nomedia\" file in application external cache directory");
							}
					}
				return fileDir;
			}

		/**
		 * Returns a folder named by type under a package-named folder at the external storage
		 * root, creating it when needed, or null when it cannot be created.
		 */
		private static File getDir(String type)
			{
				String extDir = Environment.getExternalStorageDirectory().getPath();
				String mapPath = extDir + "/com.jalrevel.tourpal/" + type + "/";
				File mapDir = new File(mapPath);
				if (mapDir.exists() || mapDir.mkdirs())
					return mapDir;
				return null;
			}

		/**
		 * Creates the instance on first use; init must still be called on it before any download
		 * or lookup.
		 */
		public static DownloadsManager getInstance()
			{
				if (mInstance == null)
					mInstance = new DownloadsManager();
				return mInstance;
			}

		/**
		 * Order matters here. The queue and the Handler must exist before startThread runs the
		 * consumer, dbManager must be ready before getDownloadCitiesList reads the database, and
		 * the in-memory id lists are then filled from that list. Each call starts another download
		 * thread and replaces the lists.
		 */
		public void init(Context context)
			{
				dbManager = DatabaseManager.getInstance();
				dbManager.init(context);
				notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				mBuilder = new Notification.Builder(context.getApplicationContext());
				citiesToDownload = new ArrayList<DownloadCityTask>();
				handelr = new Handler(Looper.getMainLooper());
				downloadsCities = new ArrayList<String>();
				purchasedCities = new ArrayList<String>();
				purchasedTours = new ArrayList<String>();
				offlineTourIds = getOfflineTourIds();
				setDirectories(context);
				startThread();
				DownloadCitiesList list = getDownloadCitiesList();
				for (DownloadCity city : list.getDownloadCites())
					{
						if (city.isCityPurchase())
							{
								purchasedCities.add(city.getCityId());
							}
						downloadsCities.add(city.getCityId());
						purchasedTours.addAll(city.getPurchasedTours());
					}

		    new MigrateSQLite2ORMLite(context);
			}

    /**
     * Requeues tasks that PersistTask saved in queueTask and never cleared because no download
     * succeeded.
     */
    public void restoreTasksCheck()
        {
        PersistTask.restoreTasks();
        }

		/**
		 * Splits the stored comma-separated ids and drops empty pieces, so "a,,b" gives [a, b].
		 */
		private ArrayList<String> getOfflineTourIds()
			{
				ArrayList<String> lstArr = new ArrayList<String>();
				String[] strArr = Preferences.getInstance().getOfflineIds().split(",");
				for (String s : strArr)
					{
						if (!s.equals(""))
							lstArr.add(s);
					}
				return lstArr;

			}

		/**
		 * Builds the list once from the database and then returns the cached copy. Every entry
		 * loaded here gets state 3 and the tour count of all its tours. If the database read fails
		 * partway, the partly filled list is cached as it is.
		 */
		public DownloadCitiesList getDownloadCitiesList()
			{
				if (downloadCitiesList != null)
					{
						return downloadCitiesList;
					}
				downloadCitiesList = new DownloadCitiesList();
				try
					{
						List<City> cities = dbManager.getAllCities();
						for (City city : cities)
							{
								DownloadCity downloadCity = new DownloadCity();
								downloadCity.setCityName(city.name);
								downloadCity.setToursNum(Integer.toString(city.tours.size()));
								downloadCity.setCityImage(city.img_small_url);
								downloadCity.setState(3);
								downloadCity.setCityId(city.city_id_api);
								downloadCity.setCityPurchase(city.isPurchased);
                                Logger.log("xgx City purchased: " + city.name+"-->"+city.isPurchased);
								downloadCity.setPurchasedTours(dbManager.getPurchasedToursIds(city.city_id_api));
								downloadCitiesList.addDownloadCity(downloadCity);
							}
					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}
				return downloadCitiesList;
			}

		public City getCityFromDb(String city_id)
			{
				return dbManager.getCityById(city_id);
			}

		public Tour getTourFromDb(String tour_id)
			{
				return dbManager.getTourById(tour_id);
			}

		/**
		 * True from the moment a city's task is queued, not only once its download has finished.
		 */
		public boolean isCityDownloaded(String cityId)
			{
				return downloadsCities.contains(cityId);
			}

		public boolean isCityPurchased(String cityId)
			{
				return purchasedCities.contains(cityId);
			}

		public boolean isTourPurchased(String tourId)
			{
				return (purchasedTours.contains(tourId));
			}

		/**
		 * A plain download: no purchase flags, so executeDownload fetches images and maps only. A
		 * city already queued or downloaded is skipped.
		 */
		public void downloadCityData(City city)
			{
				if (isCityDownloaded(city.city_id_api))
					{
                        logger.showLog("city already downloaded " + city.city_id_api);
					}
				else
					{
						DownloadCityTask downloadCityTask = prepareTask(city);
						downloadCityTask.isCityPurchaseTask = false;
						queueTask(downloadCityTask);
					}
			}

		/**
		 * Queues the whole city as bought, which marks all its tours bought in queueTask and
		 * fetches audio for every tour.
		 */
		public void purcahseCity(City city)
			{
				if (isCityPurchased(city.city_id_api))
					{
                        logger.showLog("city already purchased " + city.city_id_api);
					}
				else
					{
                        logger.showLog("city purchased " + city.city_id_api);
						DownloadCityTask downloadCityTask = prepareTask(city);
						downloadCityTask.isCityPurchaseTask = true;
						queueTask(downloadCityTask);
					}
			}

		/**
		 * Queues a download of the tour's city. For a tour that is not offline, the tour id is
		 * added as bought, so its audio is fetched. When the tour has no city object, the city is
		 * first fetched through ContentManager and parsed with Gson, and the task is queued in
		 * onTaskDone. In both paths cb receives onTaskDone(1, null) once the task is queued.
		 */
		public void purchaseTour(final Tour tour, final AsyncTaskCallBack cb)
			{
                logger.showLog("PURTOURenter func... purchased? " + (isTourPurchased(tour.getId()) ? "yes" : "no"));
				if (isTourPurchased(tour.getId()))
					{
                        logger.showLog("tour already purchased " + tour.getId());
					}
                else if(tour.getCity()==null)
                    {
                    Log.w("XXXX", "tour parent city was null");
                    ContentManager.getCityTours(Constants.urlGetCityByIdlistUrl, tour.cityId, new TaskCallBack()
                        {
                        @Override
                        public Object parseInputStream(InputStream inputStream) throws Exception
                            {
                            Gson gson = new Gson();
                            Reader r = new InputStreamReader(inputStream);
                            CityResponse resp = gson.fromJson(r, CityResponse.class);
                            resp.FixReferencesAfterGsonParsing();
                            return resp;
                            }

                        @Override
                        public void onTaskDone(int responseCode, Object resultObj) throws Exception
                        {
                            if (resultObj instanceof CityResponse)
                                {
                                CityResponse cityResponse = ((CityResponse) resultObj);
                                City city = cityResponse.response;

                                DownloadCityTask downloadCityTask = prepareTask(city);
                                // An offline tour only queues a plain city download, without any
                                // purchase.
                                if (tour.isOffline())
                                    {
                                    downloadCityTask.isTourPurchaseTask = false;
                                }
                                else
                                    {
                                    downloadCityTask.isTourPurchaseTask = true;
                                    downloadCityTask.purchasToursIdsTask.add(tour.getId());
                                }
                                queueTask(downloadCityTask);
                                if (cb != null) { cb.onTaskDone(1, null); }
                            }


                        }

                        @Override
                        public void errorDuringCommunication(Exception exception)
                        {

                        }
                    });


                }
				else
					{
						City city = tour.getCity();

						DownloadCityTask downloadCityTask = prepareTask(city);
						if (tour.isOffline())
							{
								downloadCityTask.isTourPurchaseTask = false;
							}
						else
							{
								downloadCityTask.isTourPurchaseTask = true;
								downloadCityTask.purchasToursIdsTask.add(tour.getId());
							}

						Log.w("xxxx", " # tour downloads scheduled " + downloadCityTask.purchasToursIdsTask.size());

						queueTask(downloadCityTask);

						if (cb != null)
							try
								{
									cb.onTaskDone(1, null);
								}
							catch (Exception e)
								{
                                Logger.log(e.getMessage());
								}
					}
			}

		/**
		 * Queues the city with the given tour ids marked as bought; any error is logged and
		 * nothing is queued.
		 */
		public void purchaseTour(City city, ArrayList<String> toursIds)
			{
				try
					{
						DownloadCityTask downloadCityTask = prepareTask(city);
						downloadCityTask.isTourPurchaseTask = true;
						downloadCityTask.purchasToursIdsTask.addAll(toursIds);
						queueTask(downloadCityTask);
					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}
			}

		/**
		 * Queues a tour purchase task covering every tour of the city. A null city id means
		 * setupDownloadCity failed, and then nothing is queued. A city with no tours is logged and
		 * not queued.
		 */
		public void restorePurchase(City city)
			{
				try
					{
						DownloadCityTask downloadCityTask = prepareTask(city);
						if (downloadCityTask.downloadCity.getCityId() != null)
							{

								downloadCityTask.isTourPurchaseTask = true;
								for (Tour t : city.tours)
									{
										downloadCityTask.purchasToursIdsTask.add(t.getId());
									}

								if (downloadCityTask.purchasToursIdsTask.isEmpty())
									{
                                        logger.showLog("tours already restored " + downloadCityTask.city.city_id_api);
									}
								else
									{
										queueTask(downloadCityTask);
									}
							}
					}
				catch (Exception e)
					{
                        Logger.logException(e.toString());
					}
			}

		/**
		 * Removes a city everywhere: its queued tasks, with their saved task strings, the
		 * in-memory id lists, its list entry, its map and audio files, and its database row. The
		 * task being downloaded at that moment is not in the queue and is not stopped. A city
		 * missing from downloadCitiesList throws at getPurchasedTours, and the method returns
		 * false before any files or rows are deleted.
		 */
		public boolean removeCity(final String cityId)
			{
				try
					{
						boolean removed = false;
						synchronized (citiesToDownload)
							{
								for (Iterator<DownloadCityTask> iterator = citiesToDownload.iterator(); iterator.hasNext(); )
									{
										DownloadCityTask downloadCityTask = iterator.next();
										if (downloadCityTask.downloadCity.getCityId().equals(cityId))
											{

                                                Preferences.getInstance().removeDownloadingTask(downloadCityTask.taskToSaveString);
											// Remove the current element from the iterator and the list.
											iterator.remove();
											}
									}
							}
						final DownloadCity downloadCity = downloadCitiesList.getDownloadCity(cityId);
						downloadsCities.remove(cityId);
						purchasedCities.remove(cityId);
						purchasedTours.removeAll(downloadCity.getPurchasedTours());
                        handelr.post(new Runnable()
                            {
                            @Override
                                    public void run()
                                    {
                                    // Posted to the main thread, so the list entry disappears
                                    // after this method returns, while files and the database row
                                    // are deleted at once.
                                    downloadCitiesList.removeDownloadCity(cityId);
                                    }
                            });
						removeCityMap(cityId);
						removeCityAudio(cityId);
						removed = dbManager.deleteCityById(cityId);
						return removed;
					}
				catch (Exception e)
					{
						return false;
					}

			}

		/**
		 * Runs the removal on a new thread and always returns true at once; the real result
		 * reaches cb as the second argument of onTaskDone.
		 */
		public boolean removeCity(final String cityId, final AsyncTaskCallBack cb)
			{
				Thread removeCity = new Thread(new Runnable()
					{
						@Override
						public void run()
							{
								final boolean removed = removeCity(cityId);
								if (cb != null)
									try
										{
											cb.onTaskDone(1, removed);
										}
									catch (Exception e)
										{
										}

							}
					});
				removeCity.start();
				return true;

			}

		/**
		 * Looks up the audio file saved under the city id plus "_" plus the POI id, and returns
		 * null when it has not been downloaded.
		 */
		public File getPoiAudio(String cityId, String poiId)
			{
				File f = new File(audioDir, cityId + '_' + poiId);
				if (f.isFile())
					{
						return f;
					}
				return null;
			}

		/**
		 * These four methods pass straight through to DatabaseManager's saved-item calls.
		 */
		public List<MySaves> getAllMySavesFromDb()
		{
			return dbManager.getAllMySaves();
		}

		public boolean isMySavesInDb(MySaves mySaves){
			return dbManager.isMySavesInDb(mySaves);
		}

		public void addMySavesToDb(MySaves mySaves){
			dbManager.addMySaves(mySaves);
		}

		public void deleteMySaves(MySaves mySaves){
			dbManager.deleteMySaves(mySaves);
		}

	}
