/*
 * Has the system media scanner index one file and remember the content Uri it returns. scan starts
 * an asynchronous connection; the connect callback then requests the scan, and the completion
 * callback stores the Uri and disconnects. getScannedUri returns null until that completes.
 */
package com.ixtenix.util;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
    protected MediaScannerConnection connection;
    
    protected File file;
    
    protected Uri scannedUri;
    
    public MediaScanner(Activity activity, File file) {
        this.file = file;
        
        this.connection = new MediaScannerConnection(activity, this);
    }
    
    @Override
    public void onMediaScannerConnected() {
        // The MIME type is null, so the media scanner works out the file type from the file's
        // extension.
        this.connection.scanFile(this.file.getAbsolutePath(), null);
    }
    
    @Override
    public void onScanCompleted(String path, Uri uri) {
        this.scannedUri = uri;
        this.connection.disconnect();
    }
    
    public final void scan() {
        this.connection.connect();
    }
    
    public final Uri getScannedUri() {
        return this.scannedUri;
    }
    
    public final void setFile(File file) {
        this.file = file;
    }
}
