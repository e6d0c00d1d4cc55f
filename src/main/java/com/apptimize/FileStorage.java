package com.apptimize;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/** A lock on a file that keeps the app's processes from writing the stored values at once. */
class FileStorage extends AbstractTask {

    private final File file;
    private RandomAccessFile handle;
    private FileLock lock;

    FileStorage(File file) {
        this.file = file;
    }

    /** Takes the lock. */
    @Override
    public void onCancel() {
        try {
            handle = new RandomAccessFile(file, "rw");
            lock = handle.getChannel().lock();
        } catch (IOException e) {
            Logger.warn(TAG, file.getPath(), e);
        }
    }

    /** Lets the lock go. */
    @Override
    public void execute() throws IOException {
        try {
            if (lock != null) {
                lock.release();
            }
        } finally {
            lock = null;
            if (handle != null) {
                handle.close();
                handle = null;
            }
        }
    }
}
