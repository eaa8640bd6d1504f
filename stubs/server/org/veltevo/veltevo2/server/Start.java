/*
 * Starts the app as its host would, under Robolectric: the stand-in API server comes up, the
 * settings point at it, and the app is launched from its manifest launcher, with -Dstart.uri as
 * the launch intent's data when given. Prints the activity reached and its visible texts and
 * saves target/start.png. Run: mvn -B -ntp test -Dtest=Start [-Dstart.uri=veltevo://host/path]
 */
package org.veltevo.veltevo2.server;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        String uri = System.getProperty("start.uri");
        Activity reached = host.launch(uri == null || uri.isEmpty() ? null : uri);
        View root = reached.getWindow().getDecorView();
        System.out.println("Activity reached: " + reached.getClass().getName());
        for (String text : AppHost.texts(root)) System.out.println("  " + text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog: " + AppHost.texts(dialog.getWindow().getDecorView()));
        AppHost.screenshot(root, "target/start.png");
        System.out.println("Screen saved: target/start.png");
        host.close();
    }
}
