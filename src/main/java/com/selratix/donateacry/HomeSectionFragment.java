/*
 * Runs the home tab, where a user records a seven-second cry, labels it with gender, age and
 * reason chosen from image spinners, and uploads it. A click starts RecordingUtils and a
 * CountDownTimer that drives the progress bar. A second click, or onPause, stops both and resets
 * the button. When the timer finishes, the recorded file is renamed to carry the installation id,
 * time, app version and the three spinner labels. It is then handed to an AsyncTask that calls
 * S3Uploader off the main thread and resets the UI afterwards, with the mRecording flag shared by
 * the listener, timer and task deciding whether a click starts or cancels.
 */
package com.selratix.donateacry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A fragment that represents the "Home" (first) tab
 */

public class HomeSectionFragment extends Fragment {
    /**
     * Preference keys for the saved spinner positions, written by saveSpinnerStates and read back
     * when the view is created.
     */
    private static final String GENDER_SPINNER = "genderSpinner";
    private static final String AGE_SPINNER = "ageSpinner";
    private static final String IS_RECORDING = "isRecording";
    /**
     * True from the click that starts a recording until a cancelling click, onPause, or the end of
     * the upload task resets it.
     */
    boolean mRecording;
    private Spinner genderSpinner, ageSpinner, reasonSpinner;
    private ProgressBar recordingProgressBar;
    private CountDownTimer mTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Logs the hash of the app's signing certificate
        
        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.selratix.donateacry",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1, so each certificate gives a 20-byte digest, which
                // Base64.DEFAULT encodes as 28 characters plus a trailing newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("hash key", keyhash);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            Log.e("name not found", e1.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
        

        // End of keyhash block.

        final View rootView = inflater.inflate(R.layout.fragment_section_home, container, false);

        Tracker t = ((DonateACryApp) getActivity().getApplication()).getTracker();
        t.setScreenName(this.getClass().getCanonicalName());
        t.send(new HitBuilders.AppViewBuilder().build());

        mRecording = false;

        genderSpinner = rootView.findViewById(R.id.gender_spinner);
        // Images and labels are passed in matching order; the label at the chosen position, such
        // as "f" for the second image, is what goes into the uploaded file's name.
        SimpleImageArrayAdapter genderAdapter = new SimpleImageArrayAdapter(
                getActivity(),
                new Integer[]{R.drawable.baby_boy, R.drawable.baby_girl},
                new String[]{"m", "f"}
        );
        genderSpinner.setAdapter(genderAdapter);

        ageSpinner = rootView.findViewById(R.id.age_spinner);
        SimpleImageArrayAdapter ageAdapter = new SimpleImageArrayAdapter(
                getActivity(),
                new Integer[]{R.drawable.age4wks, R.drawable.age48wks, R.drawable.age26months, R.drawable.age724months, R.drawable.age2years},
                new String[]{"04", "48", "26", "72", "22"}
        );
        ageSpinner.setAdapter(ageAdapter);

        reasonSpinner = rootView.findViewById(R.id.reason_spinner);
        SimpleImageArrayAdapter reasonAdapter = new SimpleImageArrayAdapter(
                getActivity(),
                new Integer[]{
                        R.drawable.reasonhungry, R.drawable.reasonburping, R.drawable.reasonbellypain, R.drawable.reasondiscomfort,
                        R.drawable.reasontired, R.drawable.reasonlonely, R.drawable.reasoncoldhot, R.drawable.reasonscared, R.drawable.reasondontknow
                },
                new String[]{
                        "hu", "bu", "bp", "dc", "ti", "lo", "ch", "sc", "dk"
                }
        );
        reasonSpinner.setAdapter(reasonAdapter);

        // Only gender and age are restored, and with nothing saved yet both fall back to position
        // 0; the reason spinner starts at its first entry each time.
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        genderSpinner.setSelection(sharedPref.getInt(GENDER_SPINNER, 0));
        ageSpinner.setSelection(sharedPref.getInt(AGE_SPINNER, 0));

        recordingProgressBar = rootView.findViewById(R.id.progressBar);
        recordingProgressBar.setProgress(0);
        recordingProgressBar.setMax(100);

        final Button recordButton = rootView.findViewById(R.id.button);
        // Runs 7000 ms with a tick every 100 ms; unless it is cancelled first, onFinish ends the
        // recording and starts the upload.
        mTimer = new CountDownTimer(7000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed milliseconds divided by 70 gives a percentage of 7000: with 3500 ms
                // left, (7000 - 3500) / 70 = 50.
                int percent_complete = (int) ((7000 - millisUntilFinished) / 70);
                recordingProgressBar.setProgress(percent_complete);
            }

            @Override
            public void onFinish() {
                Log.v("Timer", "Timer expired, stopping recording");
                // The returned name is relative to the external storage root, the same directory
                // the renamed file goes to and the uploader reads from.
                String audioFileName = RecordingUtils.stopRecording();
                File randomNamed = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + audioFileName);
                // Get app version, for debugging in backend
                String versionName = "NA";
                try {
                    // If the lookup throws, versionName stays "NA", so the file name still has all
                    // six fields.
                    versionName = rootView.getContext().getPackageManager().getPackageInfo(rootView.getContext().getPackageName(), 0).versionName;
                } catch (Exception e) {}
                // Extract labels from spinners
                SimpleImageArrayAdapter ga = (SimpleImageArrayAdapter) genderSpinner.getAdapter();
                SimpleImageArrayAdapter aa = (SimpleImageArrayAdapter) ageSpinner.getAdapter();
                SimpleImageArrayAdapter ra = (SimpleImageArrayAdapter) reasonSpinner.getAdapter();
                // Create a sensible new filename and rename file
                // Naming convention:
                // installationid-timestamp-appversion-gender-age-reason.3gp
                audioFileName = DcAppInstallation.id(rootView.getContext())
                        + '-' + System.currentTimeMillis()
                        + '-' + versionName
                        + '-' + ga.getLabelAtPosition(genderSpinner.getSelectedItemPosition())
                        + '-' + aa.getLabelAtPosition(ageSpinner.getSelectedItemPosition())
                        + '-' + ra.getLabelAtPosition(reasonSpinner.getSelectedItemPosition())
                        + ".3gp";
                // Renames within the external storage root; only the new bare name is passed on,
                // and S3Uploader resolves it against that root again.
                randomNamed.renameTo(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + audioFileName));

                Log.v("Timer", "Timer expired, stopped recording");
                // Ticks stop before the remaining time reaches zero, so the bar is filled here
                // explicitly.
                recordingProgressBar.setProgress(100);
                recordButton.setText("Uploading");
                Log.v("Timer", "Starting upload");

                // Moves the upload call off the main thread; onPostExecute then runs back on the
                // main thread, where the views can be touched.
                class UploadTask extends AsyncTask<String, Void, String> {

                    @Override
                    protected String doInBackground(String... fileNames) {
                        S3Uploader.uploadToBucket(fileNames[0], rootView.getContext().getApplicationContext());
                        return fileNames[0];
                    }

                    @Override
                    protected void onPostExecute(String fileName) {
                        Toast.makeText(rootView.getContext().getApplicationContext(), "Thank you! Please spread the word using the Share tab.", Toast.LENGTH_LONG).show();
                        recordingProgressBar.setProgress(0);
                        recordButton.setText(R.string.start_label);
                        recordButton.getBackground().clearColorFilter();
                        // The flag is only cleared once the upload step ends, so until then the
                        // button's next click takes the cancel branch.
                        mRecording = false;
                        try {
                            File toDel = new File(fileName);
                            toDel.delete();
                        } catch (Exception e) {}
                    }

                }

                new UploadTask().execute(audioFileName);
            }
        };

        // Each click acts on the old value of mRecording and flips it afterwards, so the branch
        // taken reflects the state before the click.
        recordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e("Recorder", "onClick called, mRecording is " + mRecording);
                if (!mRecording) {
                    recordButton.setText(R.string.cancel_label);
                    // Tints the button red while recording; every reset path clears the filter
                    // again.
                    recordButton.getBackground().setColorFilter(Color.rgb(238, 97, 77), PorterDuff.Mode.SRC_IN);
                    RecordingUtils.startRecording();
                    mTimer.start();
                    recordingProgressBar.setProgress(0);
                } else {
                    // Cancelling the timer before it finishes means onFinish never runs, so this
                    // recording is neither renamed nor uploaded.
                    RecordingUtils.stopRecording();
                    mTimer.cancel();
                    recordButton.setText(R.string.start_label);
                    recordButton.getBackground().clearColorFilter();
                    recordingProgressBar.setProgress(0);
                }
                mRecording = !mRecording;
            }
        });

        ImageView iggLogo = rootView.findViewById(R.id.indiegogoLinkImage);
        iggLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "http://babysounds.example/crowdfunding";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Shuts down any transfer manager still held from an earlier upload, since S3Uploader
        // keeps it in a static field that outlives this view.
        S3Uploader.ensureStoppedState();

        // Returning the contents of the home tab
        return rootView;

    }

    @Override
    public void onPause() {
        // Stops any recording in progress and resets the state and the button, so an interrupted
        // recording is never uploaded.
        RecordingUtils.stopRecording();
        mRecording = false;
        // The button is a local of onCreateView, so it is looked up again from the fragment's
        // view.
        Button recordButton = getView().findViewById(R.id.button);
        recordButton.setText(R.string.start_label);
        recordButton.getBackground().clearColorFilter();
        if (mTimer != null) mTimer.cancel();
        recordingProgressBar.setProgress(0);
        // Persists gender and age before the fragment pauses, for onCreateView to restore.
        saveSpinnerStates();
        super.onPause();
    }

    /**
     * commit writes synchronously; positions are stored as indexes, so reordering an adapter's
     * arrays changes what a saved value selects.
     */
    public void saveSpinnerStates() {
        SharedPreferences sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(GENDER_SPINNER, genderSpinner.getSelectedItemPosition());
        editor.putInt(AGE_SPINNER, ageSpinner.getSelectedItemPosition());
        editor.commit();
    }
}
