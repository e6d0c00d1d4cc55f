package com.apptimize;

/** Ends an image preload that another process asked for: the download itself is reported by DownloadTracker. */
class PreloadCompleteTask extends Task {
    final ImageLoader loader;

    PreloadCompleteTask(ImageLoader loader) {
        this.loader = loader;
    }

    public void run() {
    }
}
