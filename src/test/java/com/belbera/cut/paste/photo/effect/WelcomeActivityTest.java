/*
 * Tests the start screen's camera, gallery and exit paths under Robolectric. Permissions are asked
 * through Dexter, which starts its own DexterActivity, so each test clicks a button and then calls
 * answerDexter before reading what the welcome screen started. Camera results come back under
 * request code 2 and gallery results under code 1, and both lead to PhotoCutActivity with a file
 * path in the "mImageUri" extra. Denials are read from the latest alert dialog's message. The
 * static WelcomeActivity.tempImageFile links the camera's output URI to the path checked
 * afterwards.
 */
package com.belbera.cut.paste.photo.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    /**
     * Features and grants set on this application's shadow apply to the activity built afterwards,
     * so tests set them before start.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Dexter asks through its own activity; this runs it and answers with the given grant. */
    private void answerDexter(boolean grant) {
        // Must run right after the click, since it takes the next activity started on the
        // application and builds Dexter's activity from that intent.
        Intent asked = shadowOf(app).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, asked).setup().get();
        // Idling lets Dexter post its permission request before the test looks for it.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // When Dexter asked for nothing, there is nothing to answer and only the looper is idled.
        if (request != null) {
            int[] results = new int[request.requestedPermissions.length];
            // Every requested permission gets the same answer: all granted or all denied.
            java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            shadowOf(dexter).getNextStartedActivityForResult();
        }
        // A second idle lets the welcome screen's listener run, starting the camera or picker or
        // showing the denial dialog.
        ShadowLooper.idleMainLooper();
    }

    private static String deniedText() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void cameraShotOpensTheTraceScreenWithTheTempFile() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.btn_camera).performClick();
        answerDexter(true);

        ShadowActivity.IntentForResult camera = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera uses request code 2, unlike the gallery's 1, so the two results are told
        // apart.
        assertEquals(2, camera.requestCode);
        // External storage is not mounted here: the camera writes through the app's provider.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing three bytes through the output URI and finding three in tempImageFile shows the
        // URI points at that file.
        OutputStream shot = app.getContentResolver().openOutputStream(output);
        shot.write(new byte[] {1, 2, 3});
        shot.close();
        assertEquals(3, WelcomeActivity.tempImageFile.length());

        // The camera result carries no data, so the screen must take the path from tempImageFile.
        shadowOf(welcome).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent cut = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PhotoCutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(WelcomeActivity.tempImageFile.getPath(), cut.getStringExtra("mImageUri"));
    }

    @Test
    public void cameraWithoutHardwareOrPermissionIsRefused() {
        // No camera feature is set yet, so the click gives a toast and no Dexter request is made.
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.btn_camera).performClick();
        assertEquals("No Camera Hardware available in your device!", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Storage is already granted, so only the camera is denied, and the dialog must list
        // CAMERA but not READ_EXTERNAL_STORAGE.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        welcome.findViewById(R.id.btn_camera).performClick();
        answerDexter(false);
        assertTrue(deniedText().contains("- CAMERA\n"));
        assertFalse(deniedText().contains("READ_EXTERNAL_STORAGE"));
        // With the camera denied, no capture intent is started.
        assertEquals(null, shadowOf(welcome).getNextStartedActivityForResult());
    }

    @Test
    public void galleryPickIsCopiedAndOpensTheTraceScreen() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.btn_gallery).performClick();
        answerDexter(true);

        ShadowActivity.IntentForResult pick = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        Uri picked = Uri.parse("content://media/external/images/media/7");
        byte[] photo = TestImages.png(TestImages.photo(40, 30, Color.RED));
        // The picked URI serves the PNG bytes, and a copy of equal length shows the screen copies
        // the stream byte for byte.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        shadowOf(welcome).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        Intent cut = shadowOf(welcome).getNextStartedActivity();
        assertEquals(PhotoCutActivity.class.getName(), cut.getComponent().getClassName());
        File copied = new File(cut.getStringExtra("mImageUri"));
        assertEquals(photo.length, copied.length());
    }

    @Test
    public void galleryDeniedListsThePermission() {
        // Nothing is granted, so the denial dialog must name READ_EXTERNAL_STORAGE.
        WelcomeActivity welcome = start();
        welcome.findViewById(R.id.btn_gallery).performClick();
        answerDexter(false);
        assertTrue(deniedText().contains("- READ_EXTERNAL_STORAGE"));
        assertEquals(null, shadowOf(welcome).getNextStartedActivityForResult());
    }

    @Test
    public void backAsksBeforeExit() {
        WelcomeActivity welcome = start();
        welcome.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Choosing No closes the dialog and keeps the screen open; a second back press shows the
        // dialog again.
        dialog.findViewById(R.id.btn_exit_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(welcome.isFinishing());

        welcome.onBackPressed();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotNull(again);
        again.findViewById(R.id.btn_exit_yes).performClick();
        assertTrue(welcome.isFinishing());
    }
}
