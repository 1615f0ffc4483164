/*
 * Computes the app's folder paths once, when the class loads, from the external storage directory.
 * initFolder then asks FileUtil to create the home folder first and the hidden dot-named photo
 * folder inside it second.
 */
package com.evrovex.thumbtack.constant;

import android.os.Environment;

import com.evrovex.thumbtack.utils.FileUtil;

public class FolderConfig {
    public final static String ROOT_DIR = Environment
            .getExternalStorageDirectory().toString();
    public final static String HOME_FOLDER = ROOT_DIR + "/zhenaimeijiashi";
    public final static String HOME_PHOTO_FOLDER = HOME_FOLDER + "/.images";

    public static void initFolder() {
        FileUtil.createFolder(HOME_FOLDER, 0);
        FileUtil.createFolder(HOME_PHOTO_FOLDER, 0);

    }
}
