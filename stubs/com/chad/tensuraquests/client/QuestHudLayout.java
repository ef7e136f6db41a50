// Stand-in for Tensura Quests' com.chad.tensuraquests.client.QuestHudLayout: only the members Tensura Teams calls.
package com.chad.tensuraquests.client;

/** Where the quest tracker HUD sits on screen, in GUI-scaled pixels. */
public record QuestHudLayout(int x, int y, int width, int height) {
}
