/*
 * Runs the app once against the local server and saves a picture of its screen. It asserts
 * nothing. The server is stopped in the finally block, so a failed launch or write still frees it.
 * After launch, the main looper is idled twenty times with real 100 ms sleeps between, which gives
 * work on other threads time to post results.
 */
package eu.jalberio.pollenvorhersage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import eu.jalberio.pollenvorhersage.stubserver.PollenServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not part of the test run): starts the local server from stubs/, launches MainActivity
 * under Robolectric with native graphics, lets it settle and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        PollenServer server = PollenServer.startForApp();
        try {
            MainActivity activity = StartupTest.launch();
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                shadowOf(getMainLooper()).idle();
            }
            View screen = activity.getWindow().getDecorView();
            // Measuring and laying out the window at its own size gives every view real bounds
            // before it is drawn into the bitmap.
            screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, screen.getWidth(), screen.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // The path comes from the system property named screen, with target/screen.png as the
            // default, resolved against the working directory.
            File png = new File(System.getProperty("screen", "target/screen.png")).getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png);
        } finally {
            server.stop();
        }
    }
}
