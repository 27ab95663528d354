// Stand-in for the game's launcher: starts the host with the mod jar, then reads the player's typed input from
// standard input, one action a line (see README), and prints chat lines, toasts, screen changes and frames.
package prisma.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    public static void main(String[] args) throws Exception {
        String mod = null, gameDir = "run", player = "Player";
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--mod" -> mod = args[i + 1];
                case "--gameDir" -> gameDir = args[i + 1];
                case "--player" -> player = args[i + 1];
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        if (mod == null) throw new IllegalArgumentException("Usage: --mod <jar> [--gameDir <dir>] [--player <name>]");
        Host host = Host.start(Path.of(mod), new File(gameDir), player);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            Host.print("> " + line);
            try {
                run(host, line.trim());
            } catch (Exception e) {
                e.printStackTrace(System.out);
            }
        }
        System.exit(0);
    }

    private static void run(Host host, String line) throws Exception {
        String[] w = line.split("\\s+");
        int button = w[0].matches("click|drag|release") && w.length > 3 ? Integer.parseInt(w[3]) : 0;
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "key" -> host.key(w[1], rest.contains("ctrl"), rest.contains("shift"));
            case "type" -> host.type(rest);
            case "click" -> host.click(Double.parseDouble(w[1]), Double.parseDouble(w[2]), button);
            case "drag" -> host.drag(Double.parseDouble(w[1]), Double.parseDouble(w[2]), button);
            case "release" -> host.release(Double.parseDouble(w[1]), Double.parseDouble(w[2]), button);
            case "scroll" -> host.scroll(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "command" -> host.command(rest);
            case "scene" -> host.scene(new File(rest));
            case "tp" -> host.tp(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "render" -> host.render();
            case "wait" -> host.waitMs(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException("Unknown input: " + line);
        }
    }
}
