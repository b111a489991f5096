package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import standin.StandInServer;

/**
 * The start command: starts the stand-in server, points the app's host properties at it and runs
 * one Robolectric session ({@link Session}) that starts the app and follows the commands typed on
 * standard input. Arguments: [ActivityClass] [key=value ...].
 */
public class StartCommand {
    public static void main(String[] args) {
        StandInServer server = StandInServer.start(0).pointAppHere();
        System.out.println("stand-in server: " + server.baseUrl() + " push: " + server.pushUrl());
        // Robolectric loads Session in its own class loader: hand the arguments over as a property
        System.setProperty("start.args", String.join("\n", args));
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        int code = 1;
        try {
            Result result = new JUnitCore().run(Session.class);
            for (Failure f : result.getFailures()) {
                System.out.println("session failed: " + f.getTrace());
            }
            code = result.wasSuccessful() ? 0 : 1;
        } finally {
            server.stop();
        }
        System.out.flush();
        // the app may leave threads running; end the JVM as the device ends the process
        System.exit(code);
    }
}
