package cn.selnorex.phone;

import cn.selnorex.band.BandGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The phone's one session: Robolectric has created the app (its Application first); the script's
 * commands then run one by one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class PhoneRun {

    static final String SCRIPT = "phone.script";

    @Test
    public void run() throws Exception {
        Screen screen = new Screen(System.out);
        for (String line : Files.readAllLines(Paths.get(System.getProperty(SCRIPT)), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            screen.command(line);
        }
        screen.close();
    }
}
