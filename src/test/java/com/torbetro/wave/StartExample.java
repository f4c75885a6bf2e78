package com.torbetro.wave;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example: starts the app under Robolectric against the stand-ins in stubs/ and plays
 * the page. Each line of -Dcalls (a file, or the lines themselves) is "action {json}"; $SERVER in
 * the JSON becomes the stand-in server's address. Every reply is printed as the page receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls", "stubs/calls.txt");
        Host.start();
        MainActivity activity = Host.launch();
        System.out.println("loaded " + org.robolectric.Shadows.shadowOf(activity.web).getLastLoadedUrl());
        for (String line : (Files.isRegularFile(Path.of(calls)) ? Files.readString(Path.of(calls)) : calls).split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] parts = line.trim().split("\\s+", 2);
            String payload = parts.length > 1 ? parts[1].replace("$SERVER", Host.server.url()) : "{}";
            System.out.println("-> " + parts[0] + " " + payload);
            System.out.println("<- " + Host.call(activity, parts[0], payload));
        }
        Host.stop();
    }
}
