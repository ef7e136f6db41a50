// Stand-in for Tensura Quests' com.chad.tensuraquests.client.QuestClient: only the members Tensura Teams calls; open() prints and shows a journal screen.
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The quests mod's client entry: open() shows the quest journal (here a screen that only says so). */
public final class QuestClient {
    public static int opened;

    private QuestClient() {}

    public static void open() {
        opened++;
        System.out.println("[quests] Quest journal opened");
        Minecraft.getInstance().setScreen(new JournalScreen());
    }

    public static final class JournalScreen extends Screen {
        JournalScreen() { super(Component.literal("Quest journal")); }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
            graphics.drawString(font, "Quest journal", 8, 8, 0xffffffff, false);
        }
    }
}
