// Stand-in host's example: runs a script of player and client actions through StandInHost. Not part of the mod.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Reads one action a line (from the file named, or standard input) and prints what each player
 * receives and, after "render", the text on the client's screen and HUD.
 */
public final class Example {
    private final Map<String, Integer> printed = new HashMap<>();
    private StandInHost host = StandInHost.start();

    public static void main(String[] args) throws IOException {
        BufferedReader reader = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        Example example = new Example();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                example.run(line);
            } catch (RuntimeException | InterruptedException e) {
                System.out.println("  ! " + e.getMessage());
            }
            example.printReceived();
        }
        example.host.stop();
    }

    private void run(String line) throws InterruptedException {
        int colon = line.indexOf(':');
        if (colon > 0 && line.substring(colon + 1).strip().startsWith("/")) {
            String name = line.substring(0, colon).strip();
            String command = line.substring(colon + 1).strip();
            if (name.equals("console")) host.console(command);
            else host.command(name, command);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join" -> host.join(words[1]);
            case "quit" -> host.quit(words[1]);
            case "op" -> host.op(words[1]);
            case "client" -> host.bindClient(words[1]);
            case "tick" -> host.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "wait" -> Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            case "hit" -> host.attack(host.player(words[1]), host.player(words[2]), Float.parseFloat(words[3]));
            case "xp" -> host.pickupXp(words[1], Integer.parseInt(words[2]));
            case "move" -> host.move(words[1], Double.parseDouble(words[2]), Double.parseDouble(words[3]),
                    Double.parseDouble(words[4]), words.length > 5
                            ? ResourceKey.create(Level.DIMENSION_REGISTRY, ResourceLocation.parse(words[5])) : null);
            case "look" -> host.look(words[1], Float.parseFloat(words[2]), Float.parseFloat(words[3]));
            case "die" -> host.die(words[1]);
            case "respawn" -> host.respawn(words[1]);
            case "stop" -> {
                host.stop();
                printed.clear();
                host = StandInHost.start();
            }
            case "key" -> host.pressKey(words[1].equalsIgnoreCase("escape") ? 256 : Character.toUpperCase(words[1].charAt(0)));
            case "click" -> host.click(Double.parseDouble(words[1]), Double.parseDouble(words[2]));
            case "type" -> host.type(line.substring(line.indexOf(' ') + 1));
            case "render" -> printFrame(host.render());
            default -> throw new IllegalArgumentException("Unknown action: " + words[0]);
        }
    }

    /** Prints what reached each player, the console and the client since the last action. */
    private void printReceived() {
        if (host.server() != null) {
            for (ServerPlayer player : host.server().getPlayerList().getPlayers()) {
                printNew(player.getGameProfile().getName(), player.getReceivedMessages());
            }
            printNew("console", host.server().getConsoleMessages());
        }
        LocalPlayer client = host.client().player;
        if (client != null) {
            printNew("client", client.getShownMessages());
        }
    }

    private void printNew(String who, List<Component> messages) {
        int from = printed.getOrDefault(who, 0);
        if (from > messages.size()) from = 0;
        for (Component message : messages.subList(from, messages.size())) {
            System.out.println("  " + who + " <- " + message.getString());
        }
        printed.put(who, messages.size());
    }

    /** One line per row of text, left to right. */
    private static void printFrame(GuiGraphics frame) {
        Map<Integer, TreeMap<Integer, String>> rows = new TreeMap<>();
        for (GuiGraphics.DrawnText text : frame.getDrawnTexts()) {
            if (!text.text().isBlank()) {
                rows.computeIfAbsent(text.y(), y -> new TreeMap<>()).merge(text.x(), text.text(), (a, b) -> a + " " + b);
            }
        }
        for (Map.Entry<Integer, TreeMap<Integer, String>> row : rows.entrySet()) {
            System.out.println("  | " + String.join("   ", row.getValue().values()));
        }
    }
}
