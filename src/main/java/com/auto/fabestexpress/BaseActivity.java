package com.auto.fabestexpress;

import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

/**
 * Base of the screens that load from the server: a loading dialog while a request runs, and the
 * photo cache folder that a finished upload clears.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The same folder as in the upload services: scaled photos are saved below it.
     */
    public File cacheFile = new File(
            Environment.getExternalStorageDirectory().getPath() + File.separator + "KaoMiImgCache" + File.separator);
    private ProgressDialog dialog;

    public void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setMessage("加载中...");
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public void cancleDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Deletes depth-first because File.delete fails on a directory that still has entries.
     */
    public void deleteAllFilesOfDir(File path) {
        if (!path.exists())
            return;
        if (path.isFile()) {
            path.delete();
            return;
        }
        File[] files = path.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAllFilesOfDir(files[i]);
        }
        path.delete();
    }
}
