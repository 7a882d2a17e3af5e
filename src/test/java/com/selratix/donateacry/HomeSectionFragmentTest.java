/*
 * Drives the Home tab through MainActivity under Robolectric: its three spinners and the choices
 * they keep, and the record button's start, cancel and pause paths. It also covers the upload of a
 * finished recording to a local HTTPS server started by AwsStandIn, the crowdfunding logo link and
 * shutting down a leftover transfer manager. Upload tests write known bytes to the recorder's
 * output path, advance the main looper's clock by seven seconds, then poll until the stored object
 * and a toast appear.
 */
package com.selratix.donateacry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transfermanager.TransferManager;
import com.amazonaws.services.s3.AmazonS3Client;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.AwsStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeSectionFragmentTest {

    /**
     * Checks both the count and each label in order, so an extra or reordered choice fails.
     */
    private static void assertLabels(Spinner spinner, String... labels) {
        SimpleImageArrayAdapter adapter = (SimpleImageArrayAdapter) spinner.getAdapter();
        assertEquals(labels.length, adapter.getCount());
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], adapter.getLabelAtPosition(i));
        }
    }

    private static Spinner spinner(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** The button's background is a ripple; its color filter stands on its layers. */
    private static ColorFilter colorFilter(Button button) {
        return ((LayerDrawable) button.getBackground()).getDrawable(0).getColorFilter();
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each pass sleeps first so background work can progress, then runs what it posted to the
        // main looper, such as the toast; 200 passes of 100 ms give the limit.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition still does not hold after the last pass.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void spinnersOfferTheChoicesAndRememberGenderAndAge() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Activity activity = controller.get();
        assertLabels(spinner(activity, R.id.gender_spinner), "m", "f");
        assertLabels(spinner(activity, R.id.age_spinner), "04", "48", "26", "72", "22");
        assertLabels(spinner(activity, R.id.reason_spinner), "hu", "bu", "bp", "dc", "ti", "lo", "ch", "sc", "dk");

        spinner(activity, R.id.gender_spinner).setSelection(1);
        spinner(activity, R.id.age_spinner).setSelection(3);
        spinner(activity, R.id.reason_spinner).setSelection(5);
        // Destroying the activity and building a new one shows which choices outlive it: gender
        // and age come back, while the reason returns to its first entry.
        controller.pause().stop().destroy();

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, spinner(activity, R.id.gender_spinner).getSelectedItemPosition());
        assertEquals(3, spinner(activity, R.id.age_spinner).getSelectedItemPosition());
        assertEquals(0, spinner(activity, R.id.reason_spinner).getSelectedItemPosition());
    }

    @Test
    public void recordingForSevenSecondsUploadsTheCryUnderItsName() throws Exception {
        File store = Files.createTempDirectory("s3").toFile();
        // Requests that reach the server are stored as files under store/<bucket>/<key>, which the
        // bucket check below reads.
        HttpsServer server = AwsStandIn.start(store);
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            spinner(activity, R.id.gender_spinner).setSelection(1);
            spinner(activity, R.id.age_spinner).setSelection(2);
            spinner(activity, R.id.reason_spinner).setSelection(4);
            Button button = activity.findViewById(R.id.button);

            // The first tap starts recording, turning the button into a cancel button with a color
            // filter on its background.
            button.performClick();
            assertEquals(activity.getString(R.string.cancel_label), button.getText().toString());
            assertEquals(new PorterDuffColorFilter(Color.rgb(238, 97, 77), PorterDuff.Mode.SRC_IN), colorFilter(button));
            byte[] cry = {1, 2, 3, 4, 5};
            // Writes known bytes to the path the recorder was given, so the upload can be compared
            // with them byte for byte.
            Files.write(new File(shadowOf(RecordingUtils.recorder).getOutputPath()).toPath(), cry);
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

            File bucket = new File(store, "YOUR_S3_BUCKET_NAME");
            // The upload does not finish within the looper step above, so this polls instead of
            // asserting right away.
            await(() -> bucket.list() != null && bucket.list().length == 1 && ShadowToast.getTextOfLatestToast() != null);
            File uploaded = bucket.listFiles()[0];
            // With gender 1, age 2 and reason 4 chosen above, the spinner labels give f, 26 and
            // ti, so the key is the installation id, a number, 1.0, f-26-ti and .3gp.
            assertTrue(uploaded.getName(), uploaded.getName().matches(
                    DcAppInstallation.id(activity) + "-\\d+-1\\.0-f-26-ti\\.3gp"));
            assertArrayEquals(cry, Files.readAllBytes(uploaded.toPath()));
            assertEquals("Thank you! Please spread the word using the Share tab.", ShadowToast.getTextOfLatestToast());
            assertEquals(activity.getString(R.string.start_label), button.getText().toString());
            // After the upload the tab is ready for another recording: start label and empty
            // progress bar.
            assertEquals(0, ((ProgressBar) activity.findViewById(R.id.progressBar)).getProgress());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void leavingTheAppAsTheUploadStartsStillUploadsAndThanks() throws Exception {
        File store = Files.createTempDirectory("s3").toFile();
        HttpsServer server = AwsStandIn.start(store);
        try {
            List<Runnable> background = new ArrayList<>();
            // AsyncTask work is collected here instead of being run, so it runs only after the
            // activity is destroyed below.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().findViewById(R.id.button).performClick();
            Files.write(new File(shadowOf(RecordingUtils.recorder).getOutputPath()).toPath(), new byte[]{1});
            ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
            controller.pause().stop().destroy();
            // The upload and its toast must still happen although the activity that started them
            // is gone.
            background.forEach(Runnable::run);

            File bucket = new File(store, "YOUR_S3_BUCKET_NAME");
            await(() -> bucket.list() != null && bucket.list().length == 1 && ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pausingDuringARecordingResetsTheButton() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Button button = controller.get().findViewById(R.id.button);
        button.performClick();
        // Pausing alone, without a timed end or a second tap, must undo the recording state.
        controller.pause().resume();

        assertEquals(controller.get().getString(R.string.start_label), button.getText().toString());
        assertNull(colorFilter(button));
    }

    @Test
    public void aSecondTapCancelsTheRecording() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.button);
        ProgressBar bar = activity.findViewById(R.id.progressBar);

        button.performClick();
        // Three seconds in, the progress bar has moved, so the recording is running before it is
        // cancelled.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(bar.getProgress() > 0);
        button.performClick();
        // Letting the full seven seconds pass after cancelling checks that the timer does not go
        // on to finish the recording.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);

        // stopRecording sets this field to null after stopping and releasing the recorder, so null
        // means the cancel stopped it.
        assertNull(RecordingUtils.recorder);
        assertEquals(activity.getString(R.string.start_label), button.getText().toString());
        assertNull(colorFilter(button));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void theLogoOpensTheCrowdfundingPage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.indiegogoLinkImage).performClick();
        // The click starts one activity, read back here by its action and data.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://babysounds.example/crowdfunding"), view.getData());
    }

    @Test
    public void buildingHomeShutsDownATransferManagerLeftFromAnEarlierUpload() throws Exception {
        ExecutorService pool = Executors.newSingleThreadExecutor();
        // Puts a transfer manager in the static field as an earlier upload would leave it, built
        // on a pool this test can watch.
        S3Uploader.transferManager = new TransferManager(new AmazonS3Client(new BasicAWSCredentials("id", "secret")), pool);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Polls, since the pool need not be shut down by the time setup returns.
        await(pool::isShutdown);
    }
}
