package device;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Device stand-in: plays the script named by -Ddevice.script on the app, started under Robolectric
 * from its manifest against the backend stand-in; screenshots go to -Ddevice.shots. Run it through
 * stubs/device/run.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScriptPlayer {

    @BeforeClass
    public static void startServer() throws Exception {
        Device.startServer();
    }

    @Test
    public void play() throws Exception {
        String script = new String(Files.readAllBytes(Paths.get(System.getProperty("device.script"))), StandardCharsets.UTF_8);
        new Device(new File(System.getProperty("device.shots", "target/shots"))).launch().play(script);
    }
}
