/*
 * Builds a text crash report when an uncaught exception reaches this handler. The report holds the
 * exception, its direct cause, and device and firmware details, and is written to a single log
 * file. The crash is then passed on to whichever handler was installed before. Later, showLog
 * reads that file back into the shared report buffer and shows it in a dialog where the user can
 * delete it, keep it or send it by email. The send path uses the buffer that showLog filled, so it
 * can only be reached through that dialog.
 */
package com.ixtenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.ixtenix.talkingfriends.TalkingFriendsApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class CrashReporter implements Thread.UncaughtExceptionHandler {
    
    public static final String TAG = CrashReporter.class.getName(); 

    /**
     * This path is computed once by getLogPath and reused after that.
     */
    private static String logPath;
    /**
     * This buffer is filled by uncaughtException when writing a report and by showLog when reading
     * one back. sendLog then sends whatever showLog last loaded.
     */
    StringBuffer report;
    
    protected Activity          activity     = null;
    private static Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * This is the recipient put into the email intent that sendLog builds.
     */
    String reportEmail = "crash-reports@app.example"; //$NON-NLS-1$
    private FileOutputStream    output;
    /**
     * The text size used for the report in the dialog.
     */
    private float               textSize     = 10.0f;
    
    public CrashReporter(Activity activity) {
        this.activity = activity;

        // Static and set only once, so every instance passes crashes to the handler that was
        // installed before the first one; with none, a later instance must not take the first
        // reporter for it.
        if (defaultHandler == null && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // A fresh buffer for each crash, so the file holds only the latest report.
        report = new StringBuffer();
        report.append(e.toString() + "\n");
        
        StackTraceElement[] arr = e.getStackTrace();

        for (int i = 0; i < arr.length; i++) {
            report.append("    " + arr[i].toString() + "\n");
        }
        
        report.append("\n\n");

        // Only the direct cause is written. Causes further down the chain are not followed.
        Throwable cause = e.getCause();
        
        if (cause != null) {
            report.append("--------- Cause ---------\n");
            report.append(cause.toString() + "\n\n");

            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report.append("    " + arr[i].toString() + "\n");
            }

            report.append("-------------------------------\n\n");
        }

        report.append("--------- Device ---------\n");
        report.append("Brand: " + Build.BRAND + "\n");
        report.append("Device: " + Build.DEVICE + "\n");
        report.append("Model: " + Build.MODEL + "\n");
        report.append("Id: " + Build.ID + "\n");
        report.append("Product: " + Build.PRODUCT + "\n");
        report.append("\n\n");

        report.append("--------- Firmware ---------\n");
        report.append("SDK: " + Build.VERSION.SDK + "\n");
        report.append("Release: " + Build.VERSION.RELEASE + "\n");
        report.append("Incremental: " + Build.VERSION.INCREMENTAL + "\n");
        // This line reports whatever AppUtils.isRooted returns when the crash happens.
        report.append("Rooted: " + AppUtils.isRooted() + "\n");        
        report.append("-------------------------------\n\n");

        try {
            // Each crash overwrites the same file. Write errors are swallowed so that the crash is
            // still passed on below.
            this.output = new FileOutputStream(getLogPath());
            this.output.write(report.toString().getBytes());
            this.output.flush();
            this.output.close();
        } catch (IOException ioe) {
        }       
        // Hands the crash to the earlier handler, if there was one, so the usual crash handling
        // still runs.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }

    /**
     * Does nothing if no log file exists. If the file cannot be opened or a line cannot be read,
     * it prints the error and returns without showing a dialog.
     */
    public final void showLog() {
        final File file = new File(getLogPath());

        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new FileReader(file));
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                return;
            }
            
            // The reader is closed on every way out, the read errors' included.
            try {
                // The buffer is replaced with the file's content, so a later send uses exactly
                // what is on disk and not a report kept in memory.
                this.report = new StringBuffer();

                String line = null;
            
                try {
                    line = bufferedReader.readLine();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    return;
                }

                while (line != null) {
                    this.report.append(line + '\n');

                    try {
                        line = bufferedReader.readLine();
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The view scrolls both ways because stack-trace lines are long and the report runs to
            // many lines.
            final TextView crashReport = new TextView(this.activity);
            
            crashReport.setTextSize(this.textSize);
            crashReport.setMovementMethod(ScrollingMovementMethod.getInstance());
            crashReport.setHorizontallyScrolling(true);
            crashReport.setVerticalScrollBarEnabled(true);

            if (this.report != null) {
                crashReport.setText(this.report.toString());
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setView(crashReport);
            builder.setCancelable(true);

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    dialog.dismiss();
                }
            });

            // Deletes the file only. The buffer keeps its text until the next load.
            builder.setNegativeButton("Delete log", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    file.delete();
                }
            });
            // Sends the loaded report by email, and sendLog then deletes the file.
            builder.setPositiveButton("Send log", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    CrashReporter.this.sendLog();
                }
            });
            
            // Closes the dialog and leaves the file in place, so the same report is offered again
            // the next time showLog is called.
            builder.setNeutralButton("Keep log", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Builds an ACTION_SEND intent of type message/rfc822 with the recipient, the app name in the
     * subject and the report as the body, then opens a chooser for it.
     */
    private void sendLog() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        final String subject = "Error report: " + TalkingFriendsApplication.getAppName();
        
        // The greeting is inserted into the shared buffer itself, so the buffer now holds the
        // greeting as well as the report.
        this.report.insert(0,
                "My app crashed - here is my stack trace. If you fix this I will buy you lots of cookies! ;)\n\n");
        final String text = this.report.toString();
        
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { this.reportEmail });
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("message/rfc822");
        
        this.activity.startActivity(Intent.createChooser(sendIntent,
                "Title: " + TalkingFriendsApplication.getAppName() + " crash"));
        
        // The file is deleted as soon as the chooser starts, whether or not a message is sent. The
        // report text is already in the intent.
        new File(getLogPath()).delete();
    }

    /**
     * Built lazily from the application's data path with the fixed name stacktrace.txt. Every
     * read, write and delete in this class goes through this path.
     */
    public static String getLogPath() {
        if (logPath == null) {
            logPath = TalkingFriendsApplication.getDataPath() + "stacktrace.txt";
        }
        
        return logPath;
    }
}
