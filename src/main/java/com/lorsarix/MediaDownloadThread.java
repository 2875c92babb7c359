/*
 * Runs one media download off the calling thread: run builds a MediaRequest from the stored Id,
 * Token and file name, and the RequestTask delivers the response to Application.onRequestComplete.
 */
package com.lorsarix;

import com.lorsarix.request.MediaRequest;
import com.lorsarix.task.RequestTask;

final class MediaDownloadThread extends Thread {

    final Application application;
    final String fileName;

    MediaDownloadThread(Application application, String fileName) {
        super();
        this.application = application;
        this.fileName = fileName;
    }

    @Override
    public final void run() {

        MediaRequest request = new MediaRequest(
                application.preferences.getInt("Id", 0),
                application.preferences.getString("Token", ""),
                this.fileName
        );

        RequestTask task = new RequestTask(application.getApplicationContext(), application);
        task.execute(request);
    }
}
