/*
 * Echoes Robolectric's log to standard output and takes ZeroRunner2 through a full lifecycle, with
 * progress lines between the phases; it asserts nothing, so it fails only if a lifecycle step
 * throws.
 */
package zero.crush.buswba.runner;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts ZeroRunner2 in Robolectric, its host here, with the stand-ins of stubs/, and takes it
 * through create, resume, pause, save and destroy, printing the log. Run by the README's start
 * command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeroRunner2Start {

    @Test
    public void start() {
        // Set before the activity is built so that log lines from onCreate are printed too.
        ShadowLog.stream = System.out;
        ActivityController<ZeroRunner2> controller = Robolectric.buildActivity(ZeroRunner2.class);
        System.out.println("ZeroRunner2: create, start, resume");
        controller.setup();
        System.out.println("ZeroRunner2: pause, save, stop, destroy");
        controller.pause().saveInstanceState(new Bundle()).stop().destroy();
        System.out.println("ZeroRunner2: done");
    }
}
