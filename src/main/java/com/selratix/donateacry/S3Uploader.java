/*
 * Uploads a recording from the external storage root to an S3 bucket with Cognito-supplied
 * credentials, under a key equal to its file name. The TransferManager sits in a static field
 * shared by both methods: each upload replaces it with a new one, and ensureStoppedState shuts
 * down whichever one is held, on a background AsyncTask.
 */
package com.selratix.donateacry;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.File;

class S3Uploader {

    static TransferManager transferManager;

    public static void uploadToBucket(String fileName, Context context) {

        try {
            CognitoCachingCredentialsProvider cognitoProvider = new CognitoCachingCredentialsProvider(
                    context, "YOUR_COGNITO_IDENTITY_POOL_ID", Regions.EU_WEST_1);
            transferManager = new TransferManager(cognitoProvider);
            Log.v("S3Uploader", "transferManager created");
            // The bare file name serves as both the object key and the path relative to the
            // external storage root, matching how the home tab names and stores recordings.
            PutObjectRequest por = new PutObjectRequest("YOUR_S3_BUCKET_NAME", fileName, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + fileName));
            Log.v("S3Uploader", "por created");
            // The transfer runs on the manager's own threads, so this returns once it is queued.
            transferManager.upload(por);
            Log.v("S3Uploader", "upload started");
        } catch (Exception e) {
            return;
        }
    }

    public static void ensureStoppedState() {
        // Task that shuts down a transfer manager left over from an
        // earlier run.
        class ShutdownTask extends AsyncTask<Void, Void, Void> {
            private Exception exception;

            protected Void doInBackground(Void... params) {
                try {
                    transferManager.shutdownNow();
                } catch (Exception e) {
                    this.exception = e;
                }
                return null;
            }
        }

        // The field is null until the first upload, and then there is nothing to shut down.
        if (transferManager != null) {
            new ShutdownTask().execute();
        }
    }

}
