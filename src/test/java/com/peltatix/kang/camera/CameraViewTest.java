/*
 * Drives the camera platform view registered as com.peltatix.kang/cameraview. The facing argument
 * given at creation picks the camera. Each view then gets a channel named after its id, which
 * switches facing, takes pictures and restarts the camera. The channel stops answering once the
 * view is disposed.
 */
package com.peltatix.kang.camera;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.dalsara.tongue.AppTestCase;
import com.google.android.cameraview.CameraView;
import com.peltatix.kang.activity.FlutterContainerActivity;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.io.File;
import java.util.Collections;

import org.junit.Test;

public class CameraViewTest extends AppTestCase {

    @Test
    public void cameraViewOpensSwitchesAndTakesPictures() throws Exception {
        FlutterContainerActivity launcher = launch();
        PlatformViewRegistry registry = launcher.getFlutterEngine().getPlatformViewsController().getRegistry();
        // Facing "1" gives the front camera at 1600x1200, "0" the back camera at 2048x1536;
        // switching to front later gives the smaller size too.
        CameraView front = (CameraView) registry.createView("com.peltatix.kang/cameraview", 3, Collections.singletonMap("facing", "1")).getView();
        assertEquals(CameraView.FACING_FRONT, front.getFacing());
        assertEquals("1600x1200", front.getPictureSize().toString());
        PlatformView view = registry.createView("com.peltatix.kang/cameraview", 7, Collections.singletonMap("facing", "0"));
        CameraView camera = (CameraView) view.getView();
        assertEquals(CameraView.FACING_BACK, camera.getFacing());
        assertEquals("2048x1536", camera.getPictureSize().toString());

        // The channel name ends with the id passed to createView, here 7.
        String channel = "com.peltatix.kang/cameraview_platform_7";
        DartExecutor dart = dart(launcher);
        DartExecutor.Reply facing = dart.call(channel, "methodFacing", "1");
        assertEquals("success", facing.kind);
        assertNull(facing.value);
        assertEquals(CameraView.FACING_FRONT, camera.getFacing());
        assertEquals("1600x1200", camera.getPictureSize().toString());

        // methodTaken answers at once; the path arrives later as an imagePath message to Dart, so
        // the test waits for it.
        assertEquals("success", dart.call(channel, "methodTaken", true).kind);
        await(() -> dart.lastSent(channel, "imagePath") != null);
        File picture = new File((String) dart.lastSent(channel, "imagePath").arguments);
        assertEquals(launcher.getExternalFilesDir(Environment.DIRECTORY_PICTURES), picture.getParentFile());
        assertTrue(picture.getName().endsWith(".jpg") && picture.length() > 0);
        // cameraStart answers success and leaves the camera open.
        assertEquals("success", dart.call(channel, "cameraStart", null).kind);
        assertTrue(camera.isCameraOpened());

        // a photo that can't be written sends no path
        File pictures = launcher.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        int sent = dart.getSent().size();
        // Replacing the pictures directory with a plain file of that name makes the write fail, so
        // no imagePath message follows.
        assertTrue(deleteAll(pictures) && pictures.createNewFile());
        dart.call(channel, "methodTaken", true);
        // Idling lets the failed attempt finish and close the camera before the checks.
        shadowOf(getMainLooper()).idle();
        assertFalse(camera.isCameraOpened());
        assertEquals(sent, dart.getSent().size());

        // leaving the camera screen lets the camera and the channel go
        assertEquals("success", dart.call(channel, "cameraStart", null).kind);
        // Disposing closes the camera and removes the channel's handler, so the next call gets
        // notImplemented.
        view.dispose();
        assertFalse(camera.isCameraOpened());
        assertEquals("notImplemented", dart.call(channel, "cameraStart", null).kind);
    }

    /**
     * Deletes depth-first, children before their directory; listFiles gives null for a plain file,
     * treated as no children, and the result is whether the top entry was deleted.
     */
    private static boolean deleteAll(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteAll(child);
        }
        return file.delete();
    }
}
