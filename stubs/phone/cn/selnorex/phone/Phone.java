package cn.selnorex.phone;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Stand-in for the phone (the host's part): starts the app under Robolectric and plays the user
 * from a script, one command a line. See {@link Screen} for the commands.
 * Usage: Phone SCRIPT
 */
public class Phone {

    public static void main(String[] args) {
        System.setProperty(PhoneRun.SCRIPT, args[0]);
        Result result = new JUnitCore().run(PhoneRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
