/*
 * Exercises the Flutter container screens and the dialog built on them. A launcher starts a screen
 * at a route, and later intents push further routes into the running screen. The dialog activity's
 * fragment shows a route and sends dispose when back is pressed. Robolectric only records started
 * intents, so each test builds the next activity from the intent the previous one recorded.
 */
package com.peltatix.kang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.dalsara.tongue.AppTestCase;
import com.dalsara.tongue.R;
import com.peltatix.kang.fragment.FlutterContainerFragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FlutterScreensTest extends AppTestCase {

    @Test
    public void flutterScreensOpenAtRoutesAndTakePushesByIntent() {
        FlutterContainerActivity launcher = launch();
        FlutterContainerActivity.startFlutter(launcher, "kang://app.example/mine");
        // startFlutter only records an intent; the screen exists once it is built from that
        // intent.
        Intent start = shadowOf(launcher).getNextStartedActivity();
        ActivityController<FlutterContainerActivity> controller = Robolectric.buildActivity(FlutterContainerActivity.class, start).setup();
        FlutterContainerActivity screen = controller.get();
        assertEquals("kang://app.example/mine", screen.getFlutterEngine().getNavigationChannel().getInitialRoute());
        float width = screen.getResources().getDisplayMetrics().widthPixels;
        // Density is expected to equal the width in pixels divided by 375, e.g. 1080 pixels wide
        // gives 2.88.
        assertEquals(width / 375f, screen.getResources().getDisplayMetrics().density, 0.0001f);

        FlutterContainerActivity.navigator(screen, "home", "navigator=1");
        FlutterContainerActivity.sync(screen, "home", "");
        FlutterContainerActivity.skip(screen, "kang://app.example/goods?id=3");
        FlutterContainerActivity.navigator(screen, "", "navigator=2");
        Intent next;
        // getNextStartedActivity pops the newest intent, so the four intents are replayed in
        // reverse. The expected list starts with the skip route and holds nothing from the
        // navigator call with an empty page.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            // singleTask: later intents reach the running screen's onNewIntent (newest first here)
            controller.newIntent(next);
        }
        // Pushes the sign-out dialog page as a route on the same engine, after the replayed ones.
        screen.promptDialog();
        assertEquals(Arrays.asList("kang://app.example/goods?id=3", "kang://app.example/push?sync=home",
                        "kang://app.example/push?page=home&navigator=1", "kang://app.example/push?page=signOutDialog"),
                screen.getFlutterEngine().getNavigationChannel().getPushedRoutes());

        // with no screen running, the navigator intent starts one, which pushes the page itself
        FlutterContainerActivity.navigator(screen, "search", "q=it's {new}");
        // This intent builds a new activity instead of reaching onNewIntent, and the pushed route
        // keeps the quote, spaces and braces of its argument unescaped.
        FlutterContainerActivity fresh = Robolectric.buildActivity(FlutterContainerActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("kang://app.example/push?page=search&q=it's {new}"),
                fresh.getFlutterEngine().getNavigationChannel().getPushedRoutes());
    }

    private DialogActivity showDialog(Activity from, String route, boolean finishActivity) {
        DialogActivity.showDialog(from, route, finishActivity);
        // Builds the dialog from the intent that showDialog recorded on the calling activity.
        return Robolectric.buildActivity(DialogActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private static FlutterContainerFragment fragmentOf(DialogActivity dialog) {
        // The dialog's fragment sits in the activity_fragment container; the cast fails if another
        // fragment type is there.
        return (FlutterContainerFragment) dialog.getSupportFragmentManager().findFragmentById(R.id.activity_fragment);
    }

    /** One press of the back key: its down and its up event. */
    private static boolean back(DialogActivity dialog) {
        // The non-short-circuit & still sends the up event when the down event returns false; the
        // result is true only if both were handled.
        return dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                & dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void dialogShowsItsRouteAndBackSendsDispose() {
        FlutterContainerActivity launcher = launch();
        DialogActivity closing = showDialog(launcher, "kang://app.example/dialogA", true);
        FlutterEngine engine = fragmentOf(closing).getFlutterEngine();
        assertEquals("kang://app.example/dialogA", engine.getNavigationChannel().getInitialRoute());
        // Showing a dialog leaves an engine cached under "cache_engine", and the later dialog
        // finds the same object.
        FlutterEngine cached = FlutterEngineCache.getInstance().get("cache_engine");
        assertNotNull(cached);
        assertTrue(back(closing));
        // Back sends dispose on the flutter channel, and with finishActivity true the dialog also
        // finishes.
        assertNotNull(engine.getDartExecutor().lastSent("com.peltatix.kang/flutter", "dispose"));
        assertTrue(closing.isFinishing());

        DialogActivity staying = showDialog(launcher, "kang://app.example/dialogB", false);
        assertSame(cached, FlutterEngineCache.getInstance().get("cache_engine"));
        int sent = fragmentOf(staying).getFlutterEngine().getDartExecutor().getSent().size();
        back(staying);
        // Exactly one message is sent by the press, and it is dispose; with finishActivity false
        // the dialog stays open.
        assertEquals(sent + 1, fragmentOf(staying).getFlutterEngine().getDartExecutor().getSent().size());
        assertNotNull(fragmentOf(staying).getFlutterEngine().getDartExecutor().lastSent("com.peltatix.kang/flutter", "dispose"));
        assertFalse(staying.isFinishing());
        staying.promptDialog();
        assertEquals(Arrays.asList("kang://app.example/push?page=dialogSignOutDialog"),
                fragmentOf(staying).getFlutterEngine().getNavigationChannel().getPushedRoutes());

        FlutterContainerFragment onCache = FlutterContainerFragment.newInstance("kang://app.example/cached");
        // A fragment added without a container still takes the cached engine, and its back leaves
        // the host open.
        staying.getSupportFragmentManager().beginTransaction().add(onCache, "cached").commitNow();
        assertSame(cached, onCache.getFlutterEngine());
        onCache.back();
        assertFalse(staying.isFinishing());
    }

    @Test
    public void signOutInsideDialogLeavesOnlyTheLauncher() {
        FlutterContainerActivity launcher = launch();
        Html5Activity.loadUrl(launcher, "page", false);
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        DialogActivity dialog = showDialog(page, "kang://app.example/promptPage", false);
        // Sign-out from the dialog's engine finishes the dialog and the web page below it, but not
        // the launcher.
        fragmentOf(dialog).getFlutterEngine().getDartExecutor().call("com.peltatix.kang/user", "signOut", null);
        assertTrue(dialog.isFinishing());
        assertTrue(page.isFinishing());
        assertFalse(launcher.isFinishing());
    }
}
