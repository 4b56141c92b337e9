/*
 * Starts the CVanish plugin in a scripted console Server, feeds it join, see, quit, stop, reload
 * and command lines, and checks the printed text and the files under plugins/CVanish. The server
 * is only built on the first run call, so a test can write config.yml or messages.yml before the
 * plugin first enables. Each run call returns only what its own lines printed.
 */
package net.cysavik.cvanish;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives CVanish in the stand-in server from stubs/ as its console does.
public class CVanishTest {
    /**
     * Config key for Alice's vanished flag, written as one flat dotted key; the vanish test
     * confirms the id is the one Player.getUniqueId gives the name Alice.
     */
    private static final String ALICE = "players.10920508-d5d8-3eed-93d2-92f193afe7d7.vanished: ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Server server;

    // Types the lines, starting the server first, and returns what was printed, colours left out.
    private String run(String... lines) throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Autoflush puts each println in the buffer at once, and the finally block puts the real
        // stream back even when a line throws.
        System.setOut(new PrintStream(output, true, UTF_8));
        try {
            if (server == null) {
                server = new Server(folder.getRoot());
            }
            for (String line : lines) {
                server.run(line);
            }
        } finally {
            System.setOut(console);
        }
        // Drops each section sign and the character after it, so "§cHidden" compares as "Hidden".
        return output.toString(UTF_8).replaceAll("\u00a7.", "");
    }

    private Path file(String name) throws Exception {
        // The folder name must match the name in plugin.yml, since Server puts the plugin's data
        // in plugins/<name>.
        return Files.createDirectories(folder.getRoot().toPath().resolve("plugins/CVanish")).resolve(name);
    }

    @Test
    public void startWritesTheFilesAndRehidesSavedPlayersHoldingVanish() throws Exception {
        assertTrue(run("join Alice cvanish.vanish", "join Bob", "join Carol cvanish.staff").endsWith("Started Successfully !\n") && Files.exists(file("messages.yml")));
        Files.writeString(file("config.yml"), Files.readString(file("config.yml")) + ALICE + "true\nplayers.faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b.vanished: true");
        // Carol sees only Bob: after reload, Alice is saved as vanished and holds cvanish.vanish,
        // so she is hidden again even from a staff player.
        assertTrue(run("reload", "see Carol").endsWith("Carol sees [Bob]\n"));
    }

    @Test
    public void otherVersionDisablesBeforeCommandsAreBound() throws Exception {
        Files.writeString(file("config.yml"), "plugin-version: 1.0.1");
        // The test expects the mismatch to stop the plugin before any executor is set, so Server
        // finds a null executor and prints Unknown command.
        assertTrue(run("join Alice cvanish.vanish", "Alice /cvanish").matches("(?s).*mismatch!.*Stopped.*Unknown command: /cvanish\n"));
    }

    @Test
    public void vanish() throws Exception {
        run("join Alice cvanish.vanish", "join Bob", "join Carol cvanish.vanish");
        // Bob, who lacks cvanish.vanish, loses sight of Alice, while Carol, who holds it, still
        // sees everyone.
        assertTrue(run("Alice /cvanish", "see Bob", "see Carol").endsWith("now vanished.\nBob sees [Carol]\nCarol sees [Alice, Bob]\n"));
        assertTrue(Files.readString(file("config.yml")).contains(ALICE + "true"));
        assertTrue(run("Alice /cvanish", "see Bob").endsWith("no longer vanished.\nBob sees [Alice, Carol]\n"));
        assertTrue(Files.readString(file("config.yml")).contains(ALICE + "false"));
    }

    @Test
    public void commandsRefuseTheConsoleAndPlayersWithoutPermission() throws Exception {
        String output = run("join Bob", "/cvanish", "/cvanishreload", "/cvanishauthor", "/cvanishhelp", "Bob /cvanish", "Bob /cvanishreload");
        // Four console refusals and two for Bob make six separators and so seven pieces; the text
        // after the last match keeps split from dropping the final piece.
        assertEquals(7, output.split("by players|\\[Bob\\] You do not have permission").length);
    }

    @Test
    public void reload() throws Exception {
        run("join Admin cvanish.vanish cvanish.reload");
        Files.writeString(file("config.yml"), "plugin-version: 1.0.0\nprefix: '* '");
        Files.writeString(file("messages.yml"), "vanish_enabled: Hidden\n'Plugin Successfully reloaded !': Done");
        assertEquals("[Admin] * Done\n[Admin] * Hidden\n", run("Admin /cvanishreload", "Admin /cvanish"));
    }

    @Test
    public void author() throws Exception {
        assertTrue(run("join Alice", "Alice /cvanishauthor").matches("(?s).*!\n\\[Alice\\] Plugin author: .*\n.*\n.*/\n"));
    }

    @Test
    public void help() throws Exception {
        assertTrue(run("join Alice", "Alice /cvanishhelp").matches("(?s).*!\n\\[Alice\\] CVanish Commands:\n(\\[Alice\\] /cvanish.* - .*\n){4}"));
    }

    @Test
    public void joinVanishesStaffWhenSetElseSavedPlayers() throws Exception {
        Files.writeString(file("config.yml"), "plugin-version: 1.0.0\nvanish-staff-onjoin: true\n" + ALICE + "true");
        // With vanish-staff-onjoin set, Carol joins hidden through cvanish.staff and Alice through
        // her saved flag, so Bob sees nobody and Dave, who joins later, sees only Bob.
        assertTrue(run("join Bob", "join Carol cvanish.staff", "join Alice", "see Bob", "join Dave", "see Dave").endsWith("!\n[Carol] You joined vanished.\n[Alice] You joined vanished.\nBob sees []\nDave sees [Bob]\n"));
    }

    @Test
    public void quit() throws Exception {
        assertTrue(run("join Alice cvanish.vanish", "join Bob", "Alice /cvanish", "quit Alice", "quit Bob").endsWith(".\n[CVanish] Alice left the game.\nBob left the game\n"));
    }

    @Test
    public void stop() throws Exception {
        // Stopping shows Alice to Bob again, and reload hides her once more from the flag saved in
        // config.yml.
        assertTrue(run("join Alice cvanish.vanish", "join Bob", "Alice /cvanish", "stop", "see Bob", "reload", "see Bob").matches("(?s).* no longer vanished.\n.*Stopped Successfully !\n.*using !\nBob sees \\[Alice\\]\n.*!\nBob sees \\[\\]\n"));
    }

    @Test
    public void messagesHaveThePrefixAndColoursOfTheKeptFile() throws Exception {
        Files.writeString(file("messages.yml"), "vanish_enabled: '&6Hidden'");
        // The written messages.yml is kept and its &6 code is translated; a key it lacks prints
        // Message not found with that key.
        assertTrue(run("join Alice cvanish.vanish", "Alice /cvanish", "Alice /cvanish").endsWith("!\n[Alice] [CVanish] Hidden\n[Alice] [CVanish] Message not found: vanish_disabled\n"));
    }
}
