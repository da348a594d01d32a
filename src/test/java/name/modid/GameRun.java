package name.modid;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.Launcher;

/**
 * Starts the game as the README does (the stand-in loader, its mixins and both entrypoints) on a script of console
 * lines, and gives back what it printed.
 */
final class GameRun {
    private GameRun() {}

    static UUID uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A world whose saved roles make each given player a ghoul of that kagune type ("human" for a human). */
    static Path world(Path dir, String... playerAndType) throws IOException {
        StringBuilder roles = new StringBuilder();
        StringBuilder eyes = new StringBuilder();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < playerAndType.length; i += 2) {
            String id = "\"" + uuid(playerAndType[i]) + "\"";
            boolean ghoul = !playerAndType[i + 1].equals("human");
            roles.append(roles.length() > 0 ? "," : "").append(id).append(":").append(ghoul);
            if (ghoul) {
                eyes.append(eyes.length() > 0 ? "," : "").append(id).append(":1");
                types.append(types.length() > 0 ? "," : "").append(id).append(":\"").append(playerAndType[i + 1]).append("\"");
            }
        }
        Files.createDirectories(dir.resolve("data"));
        Files.writeString(dir.resolve("data/ghoulcraft_roles.json"), "{\"dataVersion\":2,\"roles\":{" + roles
                + "},\"eyeVariants\":{" + eyes + "},\"kaguneTypes\":{" + types + "}}");
        return dir;
    }

    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    static long count(List<String> lines, String text) {
        return lines.stream().filter(line -> line.contains(text)).count();
    }

    /** The lines printed for the n-th (from 0) typed line equal to the given one. */
    static List<String> after(List<String> out, String typed, int n) {
        int start = -1;
        for (int i = 0; i <= n; i++) {
            start = out.subList(start + 1, out.size()).indexOf("> " + typed) + start + 1;
        }
        int end = start + 1;
        while (end < out.size() && !out.get(end).startsWith("> ")) end++;
        return out.subList(start + 1, end);
    }

    /** The frame lines of a status that belong to one player's model ("after entities" for the world render event). */
    static List<String> drawn(List<String> status, String who) {
        int start = status.indexOf("  frame: " + who + (who.equals("after entities") ? ":" : ": drawn"));
        if (start < 0) return List.of();
        int end = start + 1;
        while (end < status.size() && status.get(end).startsWith("  frame: ")
                && !status.get(end).matches("  frame: (\\w+: (drawn|culled)|after entities:)")) end++;
        return status.subList(start + 1, end);
    }

    static List<String> run(Path world, String... lines) throws Throwable {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Launcher.main(new String[] {world.toString()});
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        out.print(text);
        return List.of(text.split("\n"));
    }
}
