/*
 * Fills the host stores with three contacts, SMS threads and one MMS, all dated back from the
 * current time. It then starts the emoji server, allows overlays and launches MainActivity through
 * HostStores. After a second of looper time, each resumed activity that has content is laid out at
 * 480 by 800, drawn into a bitmap and written out as a numbered PNG.
 */
package com.elvelix.apple.os12;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import example.files.EmojiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a phone would (README, "Start the app"): sample messages and
 * contacts in the system stores, the emoji server, then MainActivity from the launcher. Saves a
 * screenshot of each screen reached into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HostStores.install();
        // Dates count back from now, so the messages fall ten minutes, one day, two days, five
        // days and forty days ago; one day is 86,400,000 ms.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        HostStores.contact("Ann Lee", "+15550100001");
        HostStores.contact("Bob Stone", "+15550100002");
        HostStores.contact("Carla Diaz", "+15550100003");
        HostStores.sms("+15550100001", "Lunch at noon?", now - 2 * day, 1, true);
        HostStores.sms("+15550100001", "Sure, see you there", now - 2 * day + 60_000, 2, true);
        HostStores.sms("+15550100001", "Running 5 minutes late", now - 600_000, 1, false);
        HostStores.sms("+15550100002", "Did you get the tickets?", now - day, 1, true);
        HostStores.sms("+15550100002", "Yes, two for Friday", now - day + 300_000, 2, true);
        HostStores.mms("+15550100003", "The new logo", EmojiServer.png(96, 0x1E88E5, 0), now - 5 * day, 1);
        // This number has no contact, so its thread is listed under the number itself.
        HostStores.sms("+15550100099", "Your code is 482913", now - 40 * day, 1, false);
        EmojiServer.start();
        ShadowSettings.setCanDrawOverlays(true);

        HostStores.launch();
        // One second of main-looper time lets posted work and started activities come up before
        // any screen is captured.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int n = 0;
        for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            // Activities whose content view has no children are skipped, so no blank screens are
            // saved.
            if (((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() == 0) continue;
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 480, 800);
            // The decor draws itself into a 480 by 800 ARGB bitmap; the native graphics mode set
            // on the class is what gives these pixels real content.
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The pre-increment numbers files from 1 in the order the activities are returned; the
            // target directory must already exist, or FileOutputStream throws.
            File file = new File("target", "screen-" + ++n + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        }
    }
}
