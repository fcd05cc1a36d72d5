// Stand-in client's ender eye commands: a server and a client world (Fabric intermediary classes), a player holding
// eyes of ender, and the uses of the eye on a block or in the air.
package net.minecraft.client.main;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1777;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

final class EndCommands {
    private EndCommands() {
    }

    static void register() {
        class_3218 server = new class_3218();
        class_1937 client = new class_1937(true);
        class_1777 eye = new class_1777(new class_1792.class_1793());
        class_1799 stack = new class_1799(eye, 16);
        Main.command("end", words -> {
            class_1937 world = words.length > 2 && words[2].equals("client") ? client : server;
            switch (words[1]) {
                case "ring" -> {
                    class_2338 corner = position(words, 2);
                    for (class_1937 each : new class_1937[] {server, client}) {
                        for (int i = 0; i < 3; i++) {
                            for (class_2338 frame : new class_2338[] {corner.method_10069(i, 0, -1), corner.method_10069(i, 0, 3),
                                    corner.method_10069(-1, 0, i), corner.method_10069(3, 0, i)}) {
                                each.method_8652(frame, class_2246.field_10398.method_9564(), 2);
                            }
                        }
                    }
                }
                case "use" -> System.out.println("[end] use on " + position(words, 3) + ": "
                        + eye.method_7884(new class_1838(world, position(words, 3), stack)) + "; holding " + stack);
                case "stronghold" -> server.strongholds.add(position(words, 2));
                case "throw" -> {
                    class_1657 player = world == server ? new class_3222(stack, 0.5, 64, 0.5) : new class_1657(stack, 0.5, 64, 0.5);
                    player.lookingAt = words.length > 3 ? position(words, 3) : null;
                    System.out.println("[end] throw: " + eye.method_7836(world, player, class_1268.field_5808).result() + "; holding " + stack);
                }
                default -> throw new IllegalArgumentException("end ring|use|stronghold|throw");
            }
        });
    }

    private static class_2338 position(String[] words, int from) {
        return new class_2338(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }
}
