// Stand-in for the host's part: the README's start command. It starts the app as Android does and plays the calls
// file named by -Dcalls, one line a step (see Player.play), printing every message sent to the game.
package stubs.runner;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

public class StartRunner extends Host {
    @Test
    public void run() throws Exception {
        player.start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) player.play(line);
    }
}
