/*
 * Saves pending city download and purchase tasks in preferences so they can be run again later,
 * and replays them. addTaskToRestore encodes a task as a '#'-joined string and stores it through
 * Preferences. removeTaskToRestore deletes that same string. restoreTasks posts performRestore to
 * the main thread, which fetches each stored city again and passes the parsed response to
 * DownloadsManager according to the task type. The '#' separator must differ from the ',' that
 * Preferences uses between stored tasks.
 */
package com.jalrevel.tourpal.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.jalrevel.tourpal.managers.ContentManager;
import com.jalrevel.tourpal.managers.DownloadsManager;
import com.jalrevel.tourpal.models.responses.CityResponse;
import com.jalrevel.tourpal.utils.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;

public class PersistTask {


    /**
     * Gates all three public methods; when false, nothing is stored, removed or restored.
     */
    private static final boolean supportRestore = true;

    private static final  String DELIITER = "#";

    public static void addTaskToRestore(DownloadCityTask task) {

        if (!supportRestore) {
            return;
        }
        try {
            String cityId = task.downloadCity.getCityId();
            String taskToSave = "";
            // City purchase is checked first, so a task with both purchase flags set is stored as
            // a city purchase.
            if (task.isCityPurchaseTask  ) {

                taskToSave = "CityPurchaseTask" + DELIITER + cityId;
            } else if (task.isTourPurchaseTask) {

                taskToSave = "TourPurchaseTask" + DELIITER + cityId;

                // Adds '#' before the first tour ID and between IDs. City 5 with tours a and b
                // gives TourPurchaseTask#5#a#b; with no tours the string stays TourPurchaseTask#5.
                int size = task.purchasToursIdsTask.size();
                for (int i = 0; i < size; i++)
                {
                    if (i == 0)
                    {
                        taskToSave += DELIITER;
                    }

                    String item = task.purchasToursIdsTask.get(i);
                    taskToSave += item;

                    if (i != size - 1)
                    {
                        taskToSave += DELIITER;
                    }
                }
            }
            else {

                taskToSave = "DownloadCityDataTask" + DELIITER + cityId;
            }

            Preferences.getInstance().addDownloadingTask(taskToSave);

            // Kept on the task so removeTaskToRestore can later be given exactly the string that
            // was stored.
            task.taskToSaveString = taskToSave;

        } catch (Exception e) {
            // Failures are only logged; the caller gets no sign that the task was not saved.
            Logger.logException(e.toString());
        }
    }


    public static void removeTaskToRestore(String taskToSaveString) {
        if (!supportRestore) {
            return;
        }
        try {
            Preferences.getInstance().removeDownloadingTask(taskToSaveString);
        } catch (Exception e) {
            Logger.logException(e.toString());
        }
    }



    public static void restoreTasks() {
        if (!supportRestore) {
            return;
        }

        // This read only decides whether to post; performRestore reads the list again when the
        // runnable runs.
        ArrayList<String> tasksToRestore = Preferences.getInstance().getDownloadings();
        if (tasksToRestore.size() > 0) {

            // Posting defers the restore to the main looper's queue, so it runs later rather than
            // inside this call.
            Handler h = new Handler(Looper.getMainLooper());

            h.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        performRestore();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    private static void performRestore() throws  Exception {

        ArrayList<String> tasksToRestore = Preferences.getInstance().getDownloadings();
        DownloadsManager manager =   DownloadsManager.getInstance();

        for (final String task : tasksToRestore) {

            try {

                // Index 0 is the type and index 1 the city ID. An entry without a '#' throws here,
                // the catch below logs it, and the loop moves on to the next task.
                String[] taskParams = task.split(DELIITER);
                final String type = taskParams[0];

                final String cityId = taskParams[1];

                // Each task is dispatched only from this callback, after its city has been fetched
                // and parsed.
                ContentManager.getCityTours(Constants.urlGetCityByIdlistUrl, cityId, new TaskCallBack() {
                    @Override
                    public Object parseInputStream(InputStream inputStream) throws Exception {
                        Gson gson = new Gson();
                        Reader reader = new InputStreamReader(inputStream);
                        CityResponse resp = gson.fromJson(reader, CityResponse.class);
                        resp.FixReferencesAfterGsonParsing();
                        return resp;
                    }

                    @Override
                    public void onTaskDone(int code, Object data) throws Exception {

                        // Any other result leaves the task unrun in this pass; stored entries are
                        // not removed here.
                        if (data instanceof CityResponse) {

                            CityResponse cr = (CityResponse) data;


                            switch (type) {
                                case "CityPurchaseTask":
                                    manager.purcahseCity(cr.response);
                                    break;
                                case "TourPurchaseTask":
                                    ArrayList<String> toursIds = new ArrayList<>();

                                    // Tour IDs are the fields after the city ID.
                                    // TourPurchaseTask#5#a#b gives [a, b]; when no IDs were stored
                                    // the list is empty.
                                    toursIds.addAll(Arrays.asList(taskParams).subList(2, taskParams.length));

                                    manager.purchaseTour(cr.response, toursIds);
                                    break;
                                case "DownloadCityDataTask":
                                    manager.downloadCityData(cr.response);
                                    break;
                                // Unknown task types are skipped.
                                default:
                                    break;
                            }
                        }

                    }

                    @Override
                    public void errorDuringCommunication(Exception e) {
                    }
                });

            } catch (Exception e) {
                Logger.logException(e.getMessage());
            }
        }

    }

}
