package com.peltatix.kang.plugin;

import static org.robolectric.Shadows.shadowOf;

import com.dalsara.tongue.AppTestCase;
import com.peltatix.kang.activity.DialogActivity;
import com.peltatix.kang.activity.FlutterContainerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The flutter channel's finish, which ends the process: run only in a JVM of its own, by
 * ChannelsTest. What was finished is printed as the process ends.
 */
public class FinishRun extends AppTestCase {

    @Test
    public void finishEndsTheApp() {
        FlutterContainerActivity launcher = launch();
        DialogActivity.showDialog(launcher, "kang://app.example/d", false);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        Runtime.getRuntime().addShutdownHook(new Thread(() ->
                System.out.println("finishing: " + launcher.isFinishing() + " " + dialog.isFinishing())));
        dart(launcher).call("com.peltatix.kang/flutter", "finish", null);
        System.out.println("still running");
    }
}
