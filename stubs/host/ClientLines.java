// Part of the example host: the client lines (keys, screen, clicks, typing, HUD, companion requests), in the form of
// shared/host.md.
package host;

import com.chad.tensuragui.client.ui.CompanionRequests;
import com.chad.tensuravoice.client.VoiceClient;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.Util;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.lwjgl.glfw.GLFW;

final class ClientLines {
    /** Where the mouse rests (screen coordinates): the last click. */
    private static double mouseX = -1, mouseY = -1;
    /** The requests as the last `requests` line listed them; `respond N` answers the Nth of these. */
    private static List<CompanionRequests.Request> listed;

    private ClientLines() {}

    static void register() {
        Host.LINES.put("hud", (host, words) -> hud(client(host)));
        Host.LINES.put("key", (host, words) -> {
            String name = switch (words[1]) {
                case "open" -> "key.tensura_teams.open";
                case "page" -> "key.tensura_teams.party_page";
                default -> throw new IllegalArgumentException("no key " + words[1] + " (open, page)");
            };
            KeyMapping mapping = Arrays.stream(client(host).options.keyMappings).filter(m -> m.getName().equals(name))
                    .findFirst().orElseThrow(() -> new IllegalStateException(name + " is not registered"));
            KeyMapping.click(mapping.getKey());
            host.tick();
        });
        Host.LINES.put("screen", (host, words) -> screen(client(host)));
        Host.LINES.put("click", (host, words) -> click(client(host), Arrays.copyOfRange(words, 1, words.length)));
        Host.LINES.put("type", (host, words) -> {
            // Only ASCII letters, digits and spaces get a key press, since their GLFW key codes
            // equal their uppercase characters; any other character arrives only through
            // charTyped, where a real keyboard would also send its key.
            for (char c : String.join(" ", Arrays.copyOfRange(words, 1, words.length)).toCharArray())
                key(client(host), Character.isLetterOrDigit(c) && c < 128 || c == ' ' ? Character.toUpperCase(c) : 0, c);
        });
        Host.LINES.put("press", (host, words) -> {
            String key = words[1];
            if (key.matches("[1-4]")) key(client(host), key.charAt(0), key.charAt(0));
            else key(client(host), switch (key) {
                case "enter" -> GLFW.GLFW_KEY_ENTER;
                case "escape" -> GLFW.GLFW_KEY_ESCAPE;
                case "tab" -> GLFW.GLFW_KEY_TAB;
                case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
                default -> throw new IllegalArgumentException("no key " + key + " (enter, escape, tab, backspace, 1..4)");
            }, (char) 0);
        });
        Host.LINES.put("voice", (host, words) -> {
            client(host);
            if (words[1].equals("deafen") || words[1].equals("undeafen")) VoiceClient.settings.deafened = words[1].equals("deafen");
            else {
                UUID speaker = host.player(words[1]).getUUID();
                VoiceClient.state = VoiceClient.State.CONNECTED;
                VoiceClient.audio.speaking.put(speaker, System.nanoTime());
            }
        });
        Host.LINES.put("requests", (host, words) -> {
            client(host);
            listed = CompanionRequests.incoming();
            if (listed.isEmpty()) System.out.println("  (no requests)");
            for (int i = 0; i < listed.size(); i++) {
                CompanionRequests.Request request = listed.get(i);
                System.out.println("  " + (i + 1) + ". " + request.kind() + " " + request.title() + " from " + request.from() + ", "
                        + Math.max(0, request.expiresAt() - Util.getMillis()) / 1000 + " s left"
                        + (request.resetsProgress() ? " (resets quest progress)" : "")
                        + (request.warning().isEmpty() ? "" : " · " + request.warning()));
            }
        });
        Host.LINES.put("respond", (host, words) -> {
            client(host);
            List<CompanionRequests.Request> shown = listed != null ? listed : CompanionRequests.incoming();
            int index = Integer.parseInt(words[1]);
            if (index < 1 || index > shown.size()) throw new IllegalArgumentException("no request " + index + " (see requests)");
            boolean accept = switch (words[2]) {
                case "accept" -> true;
                case "decline" -> false;
                default -> throw new IllegalArgumentException("respond N accept|decline");
            };
            // Accepting a request listed as resetting progress is the player's explicit consent to the reset.
            boolean answered = CompanionRequests.respond(shown.get(index - 1), accept, accept);
            System.out.println("[requests] " + (answered ? "answered" : "refused: it changed or is gone (see requests)"));
        });
    }

    static Minecraft client(Host host) {
        if (host.client == null || host.client.player == null) throw new IllegalStateException("no player on this machine's client");
        return host.client;
    }

    static Screen open(Minecraft client) {
        if (client.screen == null) throw new IllegalStateException("no screen is open");
        return client.screen;
    }

    /** One frame with no screen: the world stages from the player's eyes, then the in-game HUD; prints what they drew. */
    static void hud(Minecraft client) {
        Camera camera = new Camera();
        // Eye height is fixed at 1.62, a standing player's, where the game uses the entity's
        // current eye height, which drops when crouching.
        camera.setPosition(new Vec3(client.player.getX(), client.player.getY() + 1.62, client.player.getZ()));
        camera.setRotation(client.player.getYRot(), client.player.getXRot());
        var buffers = client.renderBuffers().bufferSource();
        buffers.drawn.clear();
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values())
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), camera));
        GuiGraphics graphics = new GuiGraphics(client, buffers);
        // Only the Post event is posted, with no RenderGuiEvent.Pre and no vanilla HUD layers,
        // unlike a real game frame.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        graphics.flush();
        for (GuiGraphics.Text text : graphics.texts) System.out.println("  [" + text.x() + "," + text.y() + "] " + text.text());
        for (String shape : buffers.drawn) System.out.println("  " + shape);
    }

    /** A frame of the open screen; the widgets of the screen that it drew, each once, in drawing order. */
    static List<GuiGraphics.Placed> frame(Minecraft client, GuiGraphics graphics) {
        Screen screen = open(client);
        screen.render(graphics, (int) mouseX, (int) mouseY, 0f);
        graphics.flush();
        List<GuiGraphics.Placed> shown = new ArrayList<>();
        for (GuiGraphics.Placed placed : graphics.widgets)
            if (screen.children().contains(placed.widget()) && shown.stream().noneMatch(p -> p.widget() == placed.widget())) shown.add(placed);
        return shown;
    }

    static String label(AbstractWidget widget) { return widget.getMessage().getString(); }

    static void screen(Minecraft client) {
        if (client.screen == null) { System.out.println("  (no screen)"); return; }
        GuiGraphics graphics = new GuiGraphics(client, client.renderBuffers().bufferSource());
        List<GuiGraphics.Placed> shown = frame(client, graphics);
        System.out.println("  " + client.screen.getClass().getSimpleName() + " \"" + client.screen.getTitle().getString() + "\"");
        for (GuiGraphics.Placed placed : shown) {
            AbstractWidget widget = placed.widget();
            String drawn = graphics.texts.stream().filter(t -> t.widget() == widget).map(GuiGraphics.Text::text).collect(Collectors.joining(" | "));
            System.out.println("  " + (widget instanceof EditBox ? "field" : "button") + " \"" + label(widget) + "\" "
                    + (widget.active ? "active" : "inactive") + (widget.isFocused() ? " focused" : "")
                    + (drawn.isEmpty() || drawn.equals(label(widget)) ? "" : ": " + drawn));
        }
        for (GuiGraphics.Text text : graphics.texts) if (text.widget() == null) System.out.println("  text: " + text.text());
    }

    /** Clicks the middle of the widget with the label where the last frame drew it: press, then release. "LABEL #N" picks the Nth. */
    static void click(Minecraft client, String[] words) {
        int pick = words.length > 1 && words[words.length - 1].matches("#\\d+") ? Integer.parseInt(words[words.length - 1].substring(1)) : 0;
        String label = String.join(" ", Arrays.copyOf(words, words.length - (pick > 0 ? 1 : 0)));
        List<GuiGraphics.Placed> matches = frame(client, new GuiGraphics(client, client.renderBuffers().bufferSource()))
                .stream().filter(placed -> label(placed.widget()).equals(label)).toList();
        if (matches.isEmpty() || pick > matches.size()) throw new IllegalArgumentException("no widget \"" + label + "\" on screen" + (pick > 0 ? " #" + pick : ""));
        if (matches.size() > 1 && pick == 0) throw new IllegalArgumentException(matches.size() + " widgets are labelled \"" + label + "\": click " + label + " #1.." + matches.size());
        GuiGraphics.Placed placed = matches.get(Math.max(1, pick) - 1);
        mouseX = placed.x() + placed.width() / 2.0;
        mouseY = placed.y() + placed.height() / 2.0;
        client.screen.mouseMoved(mouseX, mouseY);
        client.screen.mouseClicked(mouseX, mouseY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
        if (client.screen != null) client.screen.mouseReleased(mouseX, mouseY, GLFW.GLFW_MOUSE_BUTTON_LEFT);
    }

    /** A key press as the game hands it to the open screen, then the character it types (0: none). */
    static void key(Minecraft client, int key, char typed) {
        Screen screen = open(client);
        // Scan code and modifiers are always 0 here, where the game passes the real scan code and
        // modifier bits.
        if (key != 0) screen.keyPressed(key, 0, 0);
        if (typed != 0 && client.screen != null) client.screen.charTyped(typed, 0);
    }
}
