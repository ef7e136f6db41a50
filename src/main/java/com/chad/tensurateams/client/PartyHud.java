/*
 * Draws the on-screen party panel and the duel banner from the client's team snapshot, and reports
 * their rectangles so other overlays can avoid them. visibleBounds() decides whether the party
 * panel shows and where; party() paints it page by page. duelBounds() places the duel banner clear
 * of the quest HUD and the party panel. The static page, partyId and smoothing maps are shared
 * state that reset() clears whenever the party disappears or changes.
 */
package com.chad.tensurateams.client;

import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.PlayerSkinPreview;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.CompanionVitalFrame;
import com.chad.tensuraquests.client.OverlaySpace;
import com.chad.tensuraquests.client.QuestHud;
import com.chad.tensuraquests.client.QuestHudLayout;
import com.chad.tensuraquests.client.QuestTheme;
import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class PartyHud {
	/**
	 * The page is kept only while partyId still matches the snapshot's party; otherwise layout
	 * starts from page 0.
	 */
	private static int page;
	private static String partyId = "";
	/**
	 * Smoothed health and speaking indicators, keyed by member id and pruned to current members on
	 * every paint.
	 */
	private static final Map<String, Motion.Exp> healthMotion = new HashMap<>();
	private static final Map<String, Motion.Exp> voiceMotion = new HashMap<>();

	private PartyHud() {
	}

	public static void nextPage() {
		page++;
	}

	public static void reset() {
		page = 0;
		partyId = "";
		healthMotion.clear();
		voiceMotion.clear();
	}

	/**
	 * Values abbreviate to one decimal: 1500 gives "1.5K", 2500000 gives "2.5M", and 999 stays
	 * "999". NaN and infinities give "0".
	 */
	public static String number(double value) {
		if (!Double.isFinite(value))
			return "0";
		if (value >= 1_000_000)
			return String.format(Locale.ROOT, "%.1fM", value / 1_000_000);
		if (value >= 1_000)
			return String.format(Locale.ROOT, "%.1fK", value / 1_000);
		return String.format(Locale.ROOT, "%.0f", value);
	}

	public static void head(GuiGraphics graphics, String name, int x, int y, int size) {
		PlayerSkinPreview.head(graphics, name, x, y, size);
	}

	public static int[] overlayBounds() {
		var layout = visibleBounds();
		// The result is {x, y, width, height}, with the scaled width and height rounded up. It is
		// null when nothing is shown.
		return layout == null || layout.count() == 0 ? null
				: new int[] { (int) layout.x(), (int) layout.y(), (int) Math.ceil(PartyHudLayout.WIDTH * layout.unit()),
				(int) Math.ceil(layout.height()) };
	}

	public static int[] duelBounds() {
		Minecraft minecraft = Minecraft.getInstance();
		TeamSnapshot snapshot = TeamsClient.state;
		if (snapshot == null || snapshot.duel() == null || minecraft.player == null || minecraft.options.hideGui
				|| minecraft.screen instanceof TeamsScreen)
			return null;
		DuelStatus duel = snapshot.duel();
		boolean active = duel.state().equals("active");
		if (!active && !duel.state().equals("incoming"))
			return null;
		int screenWidth = minecraft.getWindow().getGuiScaledWidth();
		int screenHeight = minecraft.getWindow().getGuiScaledHeight();
		// An active duel uses a fixed panel 234 wide and 31 tall at y 8. An incoming challenge
		// uses a single 16-tall line at y 16, sized to its text plus 12 of padding. Either width
		// is capped at the screen width minus 8.
		int width = Math.min(active ? 234 : QuestTheme.font()
				.width(QuestTheme.body(duel.opponentName() + " challenges you · /duel accept or /duel decline")) + 12,
				screenWidth - 8);
		int[] quest = QuestHud.overlayBounds();
		return OverlaySpace.place(screenWidth, screenHeight, (screenWidth - width) / 2, active ? 8 : 16,
				width, active ? 31 : 16, new int[][] { quest, overlayBounds() });
	}

	public static PartyHudLayout visibleBounds() {
		Minecraft minecraft = Minecraft.getInstance();
		TeamSnapshot snapshot = TeamsClient.state;
		// The party panel is hidden in classic UI mode and while any screen is open. The duel
		// banner is hidden only while TeamsScreen is open.
		if (Ui.classic() || snapshot == null || snapshot.party() == null || minecraft.player == null || minecraft.options.hideGui
				|| minecraft.screen != null)
			return null;
		List<PartyHudModel.Member> members = PartyHudModel.members(snapshot);
		if (members.isEmpty())
			return null;
		QuestHudLayout quest = QuestHud.visibleBounds();
		return PartyHudLayout.placed(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight(),
				members.size(), snapshot.party().id().equals(partyId) ? page : 0,
				quest == null ? null : new int[] { quest.x(), quest.y(), quest.width(), quest.height() });
	}

	public static void render(GuiGraphics graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		TeamSnapshot snapshot = TeamsClient.state;
		if (snapshot == null || minecraft.player == null || minecraft.options.hideGui || minecraft.screen instanceof TeamsScreen)
			return;
		// The party panel is drawn only with no screen open, but the duel banner below can still
		// appear over other screens.
		if (minecraft.screen == null)
			party(graphics);

		var duel = snapshot.duel();
		int[] bounds = duelBounds();
		if (bounds == null)
			return;
		int x = bounds[0], y = bounds[1], width = bounds[2];
		if (duel.state().equals("active")) {
			QuestTheme.panel(graphics, x, y, width, 31);
			QuestTheme.center(graphics, QuestTheme.display("DUEL · " + duel.opponentName()), x + width / 2, y + 4, QuestTheme.CYAN);
			// The countdown shows the remaining grace in seconds: a grace of 100 ticks with 40
			// spent outside shows "3.0s".
			QuestTheme.center(graphics, QuestTheme.body(duel.outsideTicks() > 0 ? "Return inside · "
					+ String.format(Locale.ROOT, "%.1fs", Math.max(0, duel.outsideGraceTicks() - duel.outsideTicks()) / 20.0)
					: "Nonlethal · Bosses can still interfere"), x + width / 2, y + 18,
					duel.outsideTicks() > 0 ? QuestTheme.GOLD : QuestTheme.MUTED);
		} else {
			QuestTheme.trimmed(graphics, QuestTheme.body(duel.opponentName() + " challenges you · /duel accept or /duel decline"),
					x + 6, y + 2, width - 12, QuestTheme.GOLD);
		}
	}

	private static void party(GuiGraphics graphics) {
		Minecraft minecraft = Minecraft.getInstance();
		TeamSnapshot snapshot = TeamsClient.state;
		if (snapshot.party() == null) {
			reset();
			return;
		}
		// Switching parties drops the page and the smoothing state so nothing carries over from
		// the old party's members.
		if (!snapshot.party().id().equals(partyId)) {
			reset();
			partyId = snapshot.party().id();
		}
		List<PartyHudModel.Member> members = PartyHudModel.members(snapshot);
		Set<String> identities = new HashSet<>();
		for (PartyHudModel.Member member : members)
			identities.add(member.id());
		healthMotion.keySet().retainAll(identities);
		voiceMotion.keySet().retainAll(identities);
		if (members.isEmpty())
			return;
		PartyHudLayout layout = visibleBounds();
		if (layout == null)
			return;
		// The page chosen by the layout is stored back, so nextPage() counts on from the page
		// actually shown.
		page = layout.page();
		if (layout.count() == 0)
			return;
		Set<UUID> speakers = PartyVoiceCompat.speakers();
		// Text is rendered at the combined HUD unit and GUI scale so it stays sharp under the pose
		// scaling below.
		float scale = layout.unit() * (float) Ui.guiScale();
		SmoothText.run(scale, () -> {
			graphics.pose().pushPose();
			try {
				graphics.pose().translate(layout.x(), layout.y(), 0);
				graphics.pose().scale(layout.unit(), layout.unit(), 1);
				CompanionVitalFrame.caption(graphics, "PARTY", 0, 0, 52, 7.5f, 0xff63d8ff, 0xffffffff);
				CompanionVitalFrame.caption(graphics, members.size() + " COMPANIONS", 200, 1, 126, 7, 0xffa9b7cc, 1);
				for (int visible = 0; visible < layout.count(); visible++) {
					// Each row is 52 units tall, below a 16-unit header, and shows members
					// starting from the layout's first index on this page.
					PartyHudModel.Member member = members.get(layout.first() + visible);
					TeamSnapshot.Vitals vitals = member.vitals();
					CompanionVitalFrame.Values values = new CompanionVitalFrame.Values(member.id(), member.name(), member.healthLabel(),
							member.unavailable(), member.health(), member.known() ? PartyHudModel.fraction(vitals.magicules(), vitals.maxMagicules()) : 0,
							member.known() ? PartyHudModel.fraction(vitals.aura(), vitals.maxAura()) : 0,
							member.magiculeLabel(), member.auraLabel());
					float health = member.health();
					// Health is eased only when vitals are known. Removing the entry otherwise
					// makes the bar start fresh, instead of sliding from an old value, once vitals
					// return.
					if (member.known())
						health = healthMotion.computeIfAbsent(member.id(), ignored -> new Motion.Exp(120)).update(health);
					else
						healthMotion.remove(member.id());
					// The speaking value eases toward 1 while an online member is talking and
					// toward 0 otherwise.
					float speaking = voiceMotion.computeIfAbsent(member.id(), ignored -> new Motion.Exp(60))
							.update(member.online() && PartyVoiceCompat.contains(speakers, member.id()) ? 1 : 0);
					CompanionVitalFrame.paint(graphics, 0, 16 + visible * 52, values, health, speaking);
				}
				if (layout.pages() > 1)
					CompanionVitalFrame.caption(graphics, (page + 1) + " / " + layout.pages() + " · " + TeamsClient.pageKeyLabel(),
							0, 16 + layout.count() * 52 + 2, 200, 6.5f, 0xffa9b7cc, 0xffffffff);
				graphics.flush();
			} finally {
				// The pose is popped in finally so a failure while painting cannot leave the
				// matrix stack unbalanced for later HUD rendering.
				graphics.pose().popPose();
			}
		});
	}
}
