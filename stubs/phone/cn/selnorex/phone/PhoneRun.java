package cn.selnorex.phone;

import cn.selnorex.band.BandGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cn.selnorex.netlib.config.NetConfig;
import cn.selnorex.server.Server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The phone's one session: Robolectric has created the app (its Application first) and the app's
 * server stand-in runs; the script's commands then run one by one. "server account NAME PASSWORD"
 * gives the user an account made earlier, "server password NAME PASSWORD" tells whether the server
 * takes that password; "{sent}" in a line is the code or password the server last sent by SMS or
 * mail.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = Screen.QUALIFIERS, shadows = BandGatt.class)
public class PhoneRun {

    static final String SCRIPT = "phone.script";

    @Test
    public void run() throws Exception {
        Screen screen = new Screen(System.out);
        Server server = Server.start();
        NetConfig.setServerAddress(server.url());
        for (String line : Files.readAllLines(Paths.get(System.getProperty(SCRIPT)), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            line = line.replace("{sent}", String.valueOf(server.lastSent()));
            if (line.startsWith("server ")) {
                String[] parts = line.split("\\s+");
                if (parts[1].equals("account")) {
                    server.addAccount(parts[2], parts[3]);
                } else {
                    System.out.println("  server: password " + (server.acceptsPassword(parts[2], parts[3]) ? "accepted" : "refused"));
                }
                continue;
            }
            screen.command(line);
        }
        screen.close();
        server.stop();
    }
}
