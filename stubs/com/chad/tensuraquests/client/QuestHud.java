// Stand-in for Tensura Quests' com.chad.tensuraquests.client.QuestHud: only the members Tensura Teams calls, plus show() for a host.
package com.chad.tensuraquests.client;

/** The quest tracker HUD; hidden until the quests mod tracks a quest (a host may place it with {@link #show}). */
public final class QuestHud {
    private static QuestHudLayout shown;

    private QuestHud() {}

    public static void show(QuestHudLayout layout) { shown = layout; }

    public static QuestHudLayout visibleBounds() { return shown; }

    public static int[] overlayBounds() {
        QuestHudLayout layout = shown;
        return layout == null ? null : new int[] { layout.x(), layout.y(), layout.width(), layout.height() };
    }
}
