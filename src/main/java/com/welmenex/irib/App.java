/*
 * Creates the one download controller when the process starts and hands it out statically;
 * getDownloadController returns null only before onCreate runs.
 */
package com.welmenex.irib;

import android.app.Application;

import com.welmenex.irib.download.DownloadController;

/** The application: holds the download controller. */
public class App extends Application {
    private static DownloadController downloadController;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadController = new DownloadController(this);
    }

    public static DownloadController getDownloadController() {
        return downloadController;
    }
}
