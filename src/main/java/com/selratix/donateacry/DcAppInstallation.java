/*
 * Returns one id per install. The first call writes a random UUID to a file in the app's files
 * directory. Each later call reads that file back once per process and caches it in a static
 * field.
 */
package com.selratix.donateacry;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made on the first start and kept in the app's files directory ever after.
 */
class DcAppInstallation {

    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    /**
     * Synchronized, so concurrent first calls cannot both find the file missing and write two
     * different ids.
     */
    public static synchronized String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes());
                    out.close();
                }
                RandomAccessFile in = new RandomAccessFile(installation, "r");
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                in.close();
                sID = new String(bytes);
            } catch (IOException e) {
                // sID stays null here, so a later call tries again.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
