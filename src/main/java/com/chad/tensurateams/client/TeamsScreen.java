/*
 * A Minecraft client screen for running a player's team and party, duels and received invitations,
 * drawn over a 3D companion scene inside a 960 by 540 design canvas that is scaled into the
 * viewport. init restores a saved bookmark once, then rebuild discards and recreates every widget
 * from TeamsClient.state plus local selection fields. tick polls that snapshot, compares a
 * fingerprint string and rebuilds only when it changes. Widget actions go through send, which
 * repeats the permission checks locally before calling TeamsNetwork.request. A modal dialog
 * deactivates every other widget while it is open. Two reversible timelines drive opening and
 * closing, and input is accepted only while ready() holds.
 */
package com.chad.tensurateams.client;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssSkin;
import com.chad.tensuragui.client.ui.AbyssType;
import com.chad.tensuragui.client.ui.AstralSkin;
import com.chad.tensuragui.client.ui.CompanionDepthSkin;
import com.chad.tensuragui.client.ui.CompanionIconArt;
import com.chad.tensuragui.client.ui.CompanionSceneRenderer;
import com.chad.tensuragui.client.ui.CompanionWorld;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.LakeRitualMotion;
import com.chad.tensuragui.client.ui.MenuMemory;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.PlayerSkinPreview;
import com.chad.tensuragui.client.ui.ReversibleTimeline;
import com.chad.tensuragui.client.ui.RunicIcons;
import com.chad.tensuragui.client.ui.RunicLakeScene;
import com.chad.tensuragui.client.ui.SmoothText;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SystemWindowMotion;
import com.chad.tensuragui.client.ui.SystemWindowSkin;
import com.chad.tensuragui.client.ui.ToggleMotion;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.UiFonts;
import com.chad.tensuragui.client.ui.WindowSurface;
import com.chad.tensuragui.client.ui.widget.AstralButton;
import com.chad.tensuragui.client.ui.widget.AstralField;
import com.chad.tensuragui.client.ui.widget.CompanionSearchField;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensurateams.combat.DuelStatus;
import com.chad.tensurateams.model.TeamSnapshot;
import com.chad.tensurateams.network.TeamsNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;
import org.lwjgl.glfw.GLFW;

public final class TeamsScreen extends Screen {
    /**
     * Every widget is tagged with a zone so alpha(zone) can give it the right fade, and so each
     * render pass picks its own widgets: CHROME in the title bar, NAV with per-tab offsets, HEAD
     * above the page, MODAL only inside drawDialog.
     */
    private enum Zone { CHROME, NAV, HEAD, PAGE, DETAIL, ROSTER, MODAL }
    private enum DialogKind { RENAME, INVITE, CHALLENGE, INSPECT, CONFIRM }

    /**
     * Pairs a widget with its zone; the Screen's own widget list keeps no zone, so the render
     * passes and the tab-switch filter read this list instead.
     */
    private record Item(AbstractWidget widget, Zone zone) {}
    /**
     * A frozen copy of everything the page drawing code reads. During a tab switch the outgoing
     * page is drawn from this copy while the live fields already describe the new tab.
     */
    private record Page(TeamSnapshot state, int tab, String selected, String invite,
                        int filter, int roster, int letters, String query) {}
    /**
     * party and group are captured when the dialog opens. submitDialog compares group with the
     * current snapshot, so an action confirmed against a group that has since changed is refused.
     */
    private record Dialog(DialogKind kind, String title, String copy, String action,
                          String target, String value, boolean party, String group) {}
    /**
     * Saved under the key "teams" in removed() and read once in init(), so the tab, filter, paging
     * and selections survive closing and reopening the screen.
     */
    private record Bookmark(int tab, int filter, int roster, int letters,
                            String selected, String invite) {}
    /**
     * Keys toggle animation state by group, member and setting, so a switch keeps its motion
     * across rebuilds even though the button object is recreated each time.
     */
    private record ToggleKey(boolean party, String group, String member, String setting) {}

    /**
     * Null when the screen was opened from another TeamsScreen, so finishing a close never returns
     * into an older instance of this screen.
     */
    private final Screen parent;
    /**
     * The screen is shown while opening runs forward. Reversing opening, or running closing
     * forward, both count as departing().
     */
    private final ReversibleTimeline opening = new ReversibleTimeline(1f);
    private final ReversibleTimeline closing = new ReversibleTimeline(.36f);
    private final WindowSurface windowSurface = new WindowSurface();
    /**
     * Recomputed at the start of every render from the two timelines; the value given here only
     * covers use before the first frame.
     */
    private SystemWindowMotion shell = SystemWindowMotion.at(0f, 0f, false);
    private final SageLine sage = new SageLine();
    private CompanionPresentation.Attention attention = CompanionPresentation.Attention.NONE;
    /**
     * Cleared and refilled on every rebuild, in creation order; drawWindowBody depends on that
     * order to number the tab buttons.
     */
    private final List<Item> items = new ArrayList<>();
    private final ToggleMotion.Store<ToggleKey> toggleMotions = new ToggleMotion.Store<>(64);
    /**
     * Widgets of the page being left, kept only for drawing the fade-out. clearWidgets has already
     * removed them from the Screen, so they are drawn but receive no input.
     */
    private List<Item> outgoingItems = List.of();
    private Page outgoing;
    private Dialog dialog;
    /**
     * When set, finishClose runs this action instead of returning to the parent screen.
     */
    private Runnable afterClose;
    /**
     * tab is 0 team, 1 party, 2 duels, 3 invites. filter is 0 all, 1 team, 2 party. roster and
     * letters are the first list index of the visible member and invite pages, and playerScroll is
     * the first visible row of the dialog's player list.
     */
    private int tab, filter, roster, letters, playerScroll, pageDirection = 1, pendingJoinTab;
    /**
     * Set when an accept is sent. tick switches to pendingJoinTab once the snapshot shows this
     * group id, then clears it.
     */
    private String pendingJoinGroup = "";
    private String selected = "", invite = "", fingerprint = "";
    /**
     * draft keeps the text of the current input field across rebuilds, since the field object is
     * replaced each time. lastQuery lets tick notice typing in an invite or challenge dialog.
     */
    private String message = "", draft = "", formError = "", lastQuery = "";
    private EditBox input;
    private EditBox memberSearch;
    private String memberQuery = "";
    /**
     * Set by the search field's responder; tick does the rebuild, so the field being typed into is
     * not replaced while it is still handling the keystroke.
     */
    private boolean rosterDirty;
    private final CompanionSceneRenderer depthScene = new CompanionSceneRenderer();
    /**
     * sceneFrom is the world frame shown when a tab switch began and is blended toward the new
     * target for .96 s. lastWorld is the frame most recently rendered. staticWorld caches one
     * frame while reduced motion is on.
     */
    private CompanionWorld.Frame sceneFrom, lastWorld, staticWorld;
    private CompanionWorld.State staticWorldState;
    /**
     * Dragging clamps yaw to -15..65 and height to 2.5..6; distance stays fixed apart from the
     * idle sway.
     */
    private float cameraYaw = 29f, cameraHeight = 3.8f, cameraDistance = 18f;
    private float dragHeight, dragY;
    /**
     * Start of the idle camera sway. It is reset when a drag begins and ends, so the sway ramps up
     * again from zero.
     */
    private long orbitAt;
    /**
     * -1 until the first init. Later init calls, as on a window resize, skip the bookmark restore
     * and the timeline reset.
     */
    private long started = -1L;
    /**
     * Both times start far in the past, so every transition age is already past its threshold
     * before any tab switch or dialog happens.
     */
    private long tabAt = -100000L;
    private long dialogAt = -100000L;
    /**
     * Multiplier applied in alpha(); render passes set it for their layer and put it back to 1
     * afterwards.
     */
    private float layerAlpha = 1f;
    private float dragStart, dragBase;
    private boolean dragging;
    private boolean closed, reduced;
    private LakeRitualMotion frame = LakeRitualMotion.at(2.4f, true);

    /**
     * Uses whatever screen is open at construction time as the parent.
     */
    public TeamsScreen() { this(Minecraft.getInstance().screen); }
    public TeamsScreen(Screen parent) {
        super(Component.literal("Companions"));
        this.parent = parent instanceof TeamsScreen ? null : parent;
    }

    private long now() { return Motion.now(); }
    /**
     * Seconds since the first init; drives the scene clock in drawDepth.
     */
    private float seconds() { return (now() - started) / 1000f; }
    private TeamSnapshot state() { return TeamsClient.state; }
    private TeamSnapshot.GroupView group() { return CompanionPresentation.group(state(), tab); }
    private TeamSnapshot.MemberView selectedMember() { return CompanionPresentation.member(group(), selected); }
    /**
     * -1 when no member is selected or there is no group.
     */
    private int selectedIndex() { var member = selectedMember(); return member == null ? -1 : group().members().indexOf(member); }
    private float age(long at) { return Math.max(0f, (now() - at) / 1000f); }
    /**
     * Cubic ease-out of time/duration clamped to 0..1; halfway through a .20 s fade, t = .5 gives
     * 1 - .5³ = .875.
     */
    private float ease(float time, float duration) { float t = Math.clamp(time / duration, 0f, 1f); return 1f - (float) Math.pow(1f - t, 3); }
    private CompanionLayout layout() { return CompanionLayout.of(width, height); }
    private Page page() { return new Page(state(), tab, selected, invite, filter, roster, letters, memberQuery); }

    /**
     * Per-zone fade multiplied by layerAlpha. A MODAL widget .1 s after the dialog opened gets
     * ease(.1, .2) = .875, or 1 straight away under reduced motion.
     */
    private float alpha(Zone zone) {
        float value = switch (zone) {
            case CHROME -> shell.caption();
            case NAV -> 1f;
            case HEAD -> frame.header();
            case PAGE -> frame.page();
            case DETAIL -> frame.detail();
            case ROSTER -> frame.roster();
            case MODAL -> reduced ? 1f : ease(age(dialogAt), .20f);
        };
        return layerAlpha * value;
    }

    /**
     * Maps the general button kinds onto their depth-styled variants and passes through any other
     * kind. The alpha is a supplier read at render time, so zone fades and layerAlpha changes take
     * effect without a rebuild. The button is registered with the Screen and tracked in items.
     */
    private AstralButton button(int x, int y, int w, int h, String label, AstralButton.Kind nominal, Zone zone, boolean active, Runnable action) {
        AstralButton.Kind kind = switch (nominal) {
            case LAKE, LAKE_PRIMARY -> AstralButton.Kind.DEPTH_ACTION;
            case DANGER -> AstralButton.Kind.DEPTH_DANGER;
            case PILL -> AstralButton.Kind.DEPTH_TOGGLE;
            case FILTER -> AstralButton.Kind.DEPTH_FILTER;
            case COVENANT -> AstralButton.Kind.DEPTH_NAV;
            default -> nominal;
        };
        AstralButton button = new AstralButton(new Rect(x, y, w, h), Component.literal(label), kind, () -> alpha(zone), action);
        button.active = active;
        addRenderableWidget(button);
        items.add(new Item(button, zone));
        return button;
    }

    private AstralButton button(CompanionComposition.Box box, String label, AstralButton.Kind kind, Zone zone, boolean active, Runnable action) {
        return button(box.x(), box.y(), box.w(), box.h(), label, kind, zone, active, action);
    }

    /**
     * Shorthand for a 26-unit-high LAKE button.
     */
    private AstralButton button(int x, int y, int w, String label, Zone zone, boolean active, Runnable action) {
        return button(x, y, w, 26, label, AstralButton.Kind.LAKE, zone, active, action);
    }

    /**
     * Hit areas for list rows. The active flag only picks the look (SLANTED or SURFACE); the
     * widget itself is always enabled.
     */
    private AstralButton hit(CompanionComposition.Box box, String label, Zone zone, boolean active, Runnable action) {
        return button(box.x(), box.y(), box.w(), box.h(), label, active ? AstralButton.Kind.SLANTED : AstralButton.Kind.SURFACE, zone, true, action);
    }

    /**
     * Dialog text field 24 units high. The formatter picks its font on every draw, so a change of
     * font choice applies without rebuilding.
     */
    private EditBox field(int x, int y, int w, int maxLength, String value, String hint, Zone zone) {
        AstralField field = new AstralField(font, new Rect(x, y, w, 24), Component.literal(hint));
        field.setMaxLength(maxLength);
        field.setValue(value);
        field.setHint(Component.literal(hint));
        field.setFormatter((text, offset) -> Component.literal(text)
                .withStyle(Style.EMPTY.withFont(UiFonts.choice() == UiFonts.Choice.PIXEL
                        ? Style.DEFAULT_FONT : UiFonts.Family.BASKERVILLE.nearest(10))).getVisualOrderText());
        addRenderableWidget(field);
        items.add(new Item(field, zone));
        return field;
    }

    /**
     * Copies the live field text into draft before the widgets are discarded; without it, a
     * rebuild would wipe what the player typed.
     */
    private void preserve() { if (input != null) draft = input.getValue(); }

    @Override
    protected void init() {
        // Only on the first init. Bookmark values are clamped here, and roster and letters are
        // normalized again in rebuild against the current list sizes.
        if (started < 0) {
            var bookmark = MenuMemory.read("teams", Bookmark.class);
            if (bookmark != null) {
                tab = Math.clamp(bookmark.tab, 0, 3);
                filter = Math.clamp(bookmark.filter, 0, 2);
                roster = Math.max(0, bookmark.roster);
                letters = Math.max(0, bookmark.letters);
                selected = Objects.requireNonNullElse(bookmark.selected, "");
                invite = Objects.requireNonNullElse(bookmark.invite, "");
            }
            started = now();
            orbitAt = now();
            reduced = Ui.reducedMotion();
            // Under reduced motion, opening starts at its end, so the screen is ready at once.
            opening.reset(reduced ? 1f : 0f, true, now());
            closing.reset(0f, false, now());
        }
        rebuild();
    }

    @Override
    public void removed() {
        // Persists the view and releases the offscreen surface and the scene renderer; cached
        // world frames are dropped so none outlive the screen.
        MenuMemory.save("teams", new Bookmark(tab, filter, roster, letters, selected, invite));
        windowSurface.close();
        depthScene.close();
        staticWorld = null;
        staticWorldState = null;
        lastWorld = sceneFrom = null;
        super.removed();
    }

    private void rebuild() {
        attention = CompanionPresentation.attention(state(), TeamsClient.receivedAt, now());
        // Focus and cursor are read before clearWidgets because the fields that follow are new
        // objects.
        boolean rosterFocused = memberSearch != null && memberSearch.isFocused();
        int rosterCursor = memberSearch == null ? 0 : memberSearch.getCursorPosition();
        boolean focus = input != null && input.isFocused();
        int cursor = input != null ? input.getCursorPosition() : 0;
        preserve();
        clearWidgets();
        items.clear();
        input = null;
        memberSearch = null;
        // Normalizes the selected member against the current group before any widget reads it.
        selected = CompanionPresentation.selection(group(), selected);
        if (group() != null) {
            // The search query filters only the team tab; the party tab always lists every member.
            var members = CompanionPresentation.members(group(), tab == 0 ? memberQuery : "");
            roster = CompanionPresentation.pageStart(roster, members.size(), CompanionComposition.capacity(tab));
        }

        // If the chosen invite is not in the filtered list, the first one is chosen, or none when
        // the list is empty. letters then moves to the page of 3 that holds it.
        var received = CompanionPresentation.invites(state(), filter);
        letters = CompanionPresentation.pageStart(letters, received.size(), 3);
        if (received.stream().noneMatch(entry -> entry.id().equals(invite)))
            invite = received.isEmpty() ? "" : received.getFirst().id();
        for (int i = 0; i < received.size(); i++) if (received.get(i).id().equals(invite)) {
            letters = CompanionPresentation.selectedPage(letters, i, received.size(), 3);
            break;
        }

        // Close button in CHROME; render draws it in the title bar with its own transform, which
        // is why y is negative here.
        button(936, -32, 24, 21, "×", AstralButton.Kind.QUIET, Zone.CHROME, true, this::onClose);
        button(27, 458, 119, 20, "Quest journal", AstralButton.Kind.QUIET, Zone.HEAD, true, () -> depart(QuestClient::open));
        // The claim atlas is reached by reflection only when that mod is loaded, so this class has
        // no compile-time link to it. A reflection failure becomes an IllegalStateException thrown
        // from the departure action.
        if (ModList.get().isLoaded("tensura_chunks"))
            button(27, 485, 119, 20, "Claim atlas", AstralButton.Kind.QUIET, Zone.HEAD, true, () -> depart(() -> {
                try {
                    Class.forName("com.chad.tensurachunks.client.ChunksClient").getMethod("open").invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot open the claim atlas", e);
                }
            }));
        navigationWidgets();
        // With no snapshot yet, only chrome, head and tab buttons exist, and the page shows the
        // connecting message.
        if (state() != null) {
            if (tab < 2) groupWidgets();
            else if (tab == 2) duelWidgets();
            else inviteWidgets();
        }
        // Every widget made so far is disabled before the modal widgets are added, so only the
        // dialog's own controls stay active.
        if (dialog != null) {
            items.forEach(entry -> entry.widget.active = false);
            dialogWidgets();
        }
        // Focus goes back to the member search only when no dialog took over.
        if (rosterFocused && memberSearch != null && dialog == null) {
            setFocused(memberSearch);
            memberSearch.setCursorPosition(Math.min(rosterCursor, memberQuery.length()));
        }
        // input now refers to the rebuilt field. openDialog clears input beforehand and sets focus
        // itself, so this only restores an edit already in progress.
        EditBox focused = focus ? input : null;
        if (focused != null) {
            setFocused(focused);
            focused.setCursorPosition(Math.min(cursor, focused.getValue().length()));
        }
    }

    /**
     * Tab buttons carry a two-digit index ("01".."04") and one symbol each, both chosen by
     * position i.
     */
    private void navigationWidgets() {
        String[] labels = {"Team", "Party", "Duels", "Invites"};
        for (int i = 0; i < labels.length; i++) {
            int index = i;
            var geometry = CompanionComposition.tab(i);
            button(geometry.x(), geometry.y(), geometry.w(), geometry.h(), labels[i], AstralButton.Kind.COVENANT,
                    Zone.NAV, true, () -> switchTab(index))
                    .detail(String.format(Locale.ROOT, "%02d", i + 1), "")
                    .chosen(() -> tab == index)
                    .attention(() -> attention.tab(index))
                    .symbol(new RunicIcons.Symbol[]{RunicIcons.Symbol.CREST, RunicIcons.Symbol.COMPANIONS,
                            RunicIcons.Symbol.SWORDS, RunicIcons.Symbol.MAIL}[i]);
        }
    }

    /**
     * Freezes the current page and its non-frame widgets for the cross-fade, records the slide
     * direction, then resets all per-tab state and closes any dialog before rebuilding.
     */
    private void switchTab(int next) {
        if (next == tab) return;
        preserve();
        sceneFrom = lastWorld;
        outgoing = page();
        outgoingItems = items.stream().filter(entry -> entry.zone != Zone.NAV && entry.zone != Zone.HEAD
                && entry.zone != Zone.CHROME && entry.zone != Zone.MODAL).toList();
        tabAt = now();
        pageDirection = next > tab ? 1 : -1;
        tab = next;
        letters = 0;
        roster = 0;
        selected = "";
        dialog = null;
        input = null;
        draft = "";
        memberQuery = "";
        memberSearch = null;
        rebuild();
    }

    /**
     * Ignores a click on the member already selected, so it causes no extra rebuild.
     */
    private void selectMember(String id) {
        if (id.equals(selected)) return;
        selected = id;
        rebuild();
    }

    /**
     * Pages wrap around. With a capacity of 4 and 10 members: going back from 0 gives -4, which
     * wraps to the last page start (9/4)*4 = 8; going forward from 8 gives 12, which is at least
     * 10 and wraps to 0.
     */
    private void pageRoster(int direction) {
        var members = CompanionPresentation.members(group(), tab == 0 ? memberQuery : "");
        if (members.isEmpty()) return;
        int capacity = CompanionComposition.capacity(tab);
        int next = roster + direction * capacity;
        roster = next < 0 ? ((members.size() - 1) / capacity) * capacity : next >= members.size() ? 0 : next;
        rebuildRosterPage();
    }

    /**
     * Clears rosterDirty so tick does not rebuild a second time, then re-applies the remembered
     * selection against the group.
     */
    private void rebuildRosterPage() {
        String remembered = selected;
        rosterDirty = false;
        rebuild();
        selected = CompanionPresentation.selection(group(), remembered);
    }

    /**
     * Jumps to the page of 4 that holds the selected member (index 6 gives 4, no selection gives
     * 0), then refocuses the search, because rebuild created a new field.
     */
    private void clearMemberSearch() {
        memberQuery = "";
        roster = Math.max(0, selectedIndex()) / 4 * 4;
        rebuild();
        if (memberSearch != null) setFocused(memberSearch);
    }

    /**
     * Moves by a page of 3 normalized through pageStart and selects the first invite on the new
     * page.
     */
    private void pageInvites(int direction) {
        var invites = CompanionPresentation.invites(state(), filter);
        letters = CompanionPresentation.pageStart(letters + direction * 3, invites.size(), 3);
        invite = invites.isEmpty() ? "" : invites.get(letters).id();
        rebuild();
    }

    /**
     * Without a group this tab shows only the creation form; the name is checked locally with
     * validName, and a failure goes to formError instead of the server.
     */
    private void groupWidgets() {
        var group = group();
        boolean party = tab == 1;
        if (group == null) {
            var creation = CompanionComposition.CREATION;
            var field = creation.field();
            var action = creation.action();
            // Null font when the pixel font is chosen.
            ResourceLocation font = UiFonts.choice() == UiFonts.Choice.PIXEL ? null : UiFonts.Family.BASKERVILLE.nearest(14);
            input = new AstralField(this.font, new Rect(field.x(), field.y(), field.w(), field.h()),
                    Component.literal(party ? "Party name" : "Team name"), font);
            input.setMaxLength(40);
            input.setValue(draft);
            input.setHint(Component.literal(party ? "Choose a party name" : "Choose a team name"));
            addRenderableWidget(input);
            items.add(new Item(input, Zone.PAGE));
            button(action.x(), action.y(), action.w(), action.h(),
                    party ? "Create party" : "Create team", AstralButton.Kind.LAKE_PRIMARY, Zone.PAGE, true, () -> {
                String name = input.getValue().strip();
                if (!CompanionPresentation.validName(name)) formError = "Use 2–40 ordinary characters.";
                else send("create", party, "", name);
            });
            return;
        }

        Runnable openInvite = () -> openDialog(DialogKind.INVITE, "Invite a companion",
                "Choose an online player to invite to " + group.name() + '.', "invite", "", "");
        // Same filtering rule as rebuild, so the rows line up with the roster offset computed
        // there.
        var groupMembers = CompanionPresentation.members(group, party ? "" : memberQuery);
        int capacity = CompanionComposition.capacity(tab);
        // With 10 members, roster 8 and capacity 4, min(4, 10 - 8) gives 2 rows.
        int visible = Math.min(capacity, Math.max(0, groupMembers.size() - roster));
        for (int i = 0; i < visible; i++) {
            var row = groupMembers.get(roster + i);
            hit(CompanionComposition.memberRow(i), row.name() + ", " + role(group, row), Zone.ROSTER,
                    false, () -> selectMember(row.id()));
        }
        // Paging arrows appear only when the list needs more than one page.
        if (groupMembers.size() > capacity) {
            button(170, 430, 23, 26, "‹", AstralButton.Kind.LAKE, Zone.ROSTER, true, () -> pageRoster(-1));
            button(603, 430, 25, 26, "›", AstralButton.Kind.LAKE, Zone.ROSTER, true, () -> pageRoster(1));
        }
        if (!party) {
            var geometry = CompanionComposition.MEMBER_INPUT;
            memberSearch = new CompanionSearchField(font, new Rect(geometry.x(), geometry.y(), geometry.w(), geometry.h()),
                    Component.translatable("tensura_teams.members.search"));
            memberSearch.setValue(memberQuery);
            memberSearch.setHint(Component.translatable("tensura_teams.members.search_hint", group.members().size()));
            // Typing resets to the first page and marks the roster dirty; the rebuild itself waits
            // for tick.
            memberSearch.setResponder(query -> {
                memberQuery = query;
                roster = 0;
                rosterDirty = true;
            });
            addRenderableWidget(memberSearch);
            items.add(new Item(memberSearch, Zone.ROSTER));
            // The clear button exists only while a query is entered.
            if (!memberQuery.isEmpty())
                button(902, 430, 26, 26, "×", AstralButton.Kind.QUIET, Zone.ROSTER, true, this::clearMemberSearch)
                        .setTooltip(Tooltip.create(Component.translatable("tensura_teams.members.clear")));
        }

        var selectedMember = selectedMember();
        boolean leader = CompanionPresentation.leader(state(), group);
        // manage is false for the leader's own row, so the leader's privileges cannot be toggled;
        // the chosen state shows the leader as holding both.
        boolean manage = leader && selectedMember != null && !selectedMember.id().equals(group.leader());
        String member = selectedMember == null ? "" : selectedMember.id();
        // Sends both privilege flags with one of them flipped: a member with invite=true and
        // kick=false sends "false,false" here.
        button(193, 508, 237, 20, "May invite members", AstralButton.Kind.PILL, Zone.DETAIL, leader && manage,
                () -> send("privileges", party, selectedMember.id(), !selectedMember.invite() + "," + selectedMember.kick()))
                .chosen(() -> selectedMember != null && (selectedMember.invite() || selectedMember.id().equals(group.leader())))
                .toggleMotion(toggleMotions.state(new ToggleKey(party, group.id(), member, "invite")));
        button(442, 508, 237, 20, "May remove members", AstralButton.Kind.PILL, Zone.DETAIL, leader && manage,
                () -> send("privileges", party, selectedMember.id(), selectedMember.invite() + "," + !selectedMember.kick()))
                .chosen(() -> selectedMember != null && (selectedMember.kick() || selectedMember.id().equals(group.leader())))
                .toggleMotion(toggleMotions.state(new ToggleKey(party, group.id(), member, "kick")));
        // Any leader may flip the group PvP flag; the request sends the negation of the current
        // value.
        button(691, 508, 237, 20, "Group PvP", AstralButton.Kind.PILL, Zone.DETAIL, leader,
                () -> send("pvp", party, "", Boolean.toString(!group.pvp())))
                .chosen(group::pvp).toggleMotion(toggleMotions.state(new ToggleKey(party, group.id(), "", "pvp")));

        button(193, 466, 139, 36, "Invite", AstralButton.Kind.LAKE, Zone.DETAIL, CompanionPresentation.mayInvite(state(), group), openInvite);
        // Disabled for the player's own row; openDialog also refuses INSPECT on self.
        button(342, 466, 139, 36, "Inspect", AstralButton.Kind.LAKE, Zone.DETAIL, selectedMember != null && !selectedMember.id().equals(state().self()),
                () -> openDialog(DialogKind.INSPECT, selectedMember.name(), "Member of " + group.name() + '.', "", selectedMember.id(), ""));
        button(491, 466, 139, 36, "Rename", AstralButton.Kind.LAKE, Zone.DETAIL, leader,
                () -> openDialog(DialogKind.RENAME, "Rename " + (party ? "party" : "team"), "Use 2–40 ordinary characters.", "rename", "", group.name()));
        // Leave stays enabled for every member and always asks first; the warning text depends on
        // whether this is a party or a team.
        button(640, 466, 139, 36, "Leave", AstralButton.Kind.DANGER, Zone.DETAIL, true, () -> confirm("Leave " + group.name() + '?',
                party ? "You will need a new invitation to rejoin."
                      : "Your current quest progress follows you. Claimed rewards stay claimed.", "leave", "", ""));
        button(789, 466, 139, 36, "Disband", AstralButton.Kind.LAKE, Zone.DETAIL, leader,
                () -> confirm("Disband " + group.name() + '?',
                        "Remove every member and dissolve this group. Completed quest progress is retained.", "disband", "", ""));
    }

    private void duelWidgets() {
        // Matches on the duel state string; the default branch, which includes "outgoing", offers
        // cancel through duel_decline.
        switch (state().duel().state()) {
            case "none" -> button(CompanionComposition.DUEL_ACTION, "Challenge player", AstralButton.Kind.LAKE_PRIMARY, Zone.DETAIL, true,
                    () -> openDialog(DialogKind.CHALLENGE, "Challenge a player", "A duel begins only after both players agree.", "challenge", "", ""));
            case "incoming" -> {
                button(CompanionComposition.DUEL_ACCEPT, "Accept duel", AstralButton.Kind.LAKE_PRIMARY, Zone.DETAIL, true, () -> send("duel_accept", false, "", ""));
                button(CompanionComposition.DUEL_DECLINE, "Decline", AstralButton.Kind.LAKE, Zone.DETAIL, true, () -> send("duel_decline", false, "", ""));
            }
            case "active" -> button(CompanionComposition.DUEL_ACTION, "Forfeit duel", AstralButton.Kind.DANGER, Zone.DETAIL, true,
                    () -> confirm("Forfeit duel?", "Your opponent wins immediately.", "duel_forfeit", "", ""));
            default -> button(CompanionComposition.DUEL_ACTION, "Cancel challenge", AstralButton.Kind.LAKE, Zone.DETAIL, true, () -> send("duel_decline", false, "", ""));
        }
    }

    /**
     * The chosen invite within the current filter, or null with no snapshot or no match.
     */
    private TeamSnapshot.InviteView invitation() {
        return state() == null ? null : CompanionPresentation.invites(state(), filter).stream()
                .filter(entry -> entry.id().equals(invite)).findFirst().orElse(null);
    }

    private void inviteWidgets() {
        String[] labels = {"All", "Team", "Party"};
        for (int i = 0; i < 3; i++) {
            int index = i;
            // Changing the filter resets paging and clears the chosen invite; rebuild then picks
            // the first invite of the new list.
            button(613 + i * 107, 175, 101, 29, labels[i], AstralButton.Kind.FILTER, Zone.PAGE, true, () -> {
                filter = index;
                letters = 0;
                invite = "";
                rebuild();
            }).chosen(() -> filter == index)
                    .attention(() -> attention.filter(index));
        }
        var invites = CompanionPresentation.invites(state(), filter);
        int visible = Math.min(3, Math.max(0, invites.size() - letters));
        for (int i = 0; i < visible; i++) {
            var row = invites.get(letters + i);
            hit(CompanionComposition.invite(i), row.name() + ", from " + row.from(),
                    Zone.PAGE, false, () -> { invite = row.id(); rebuild(); });
        }
        if (invites.size() > 3) {
            // These arrows do not wrap; each is disabled at its end of the list.
            button(876, 144, 23, 18, "‹", AstralButton.Kind.QUIET, Zone.PAGE, letters > 0, () -> pageInvites(-1));
            button(905, 144, 23, 18, "›", AstralButton.Kind.QUIET, Zone.PAGE, letters + 3 < invites.size(), () -> pageInvites(1));
        }

        var selectedInvite = invitation();
        if (selectedInvite != null) {
            // Both buttons are disabled once the invite has run out. Expiry is part of
            // structure(), so tick rebuilds when it happens.
            boolean alive = CompanionPresentation.remaining(selectedInvite, TeamsClient.receivedAt, now()) > 0;
            button(613, 422, 202, 35, selectedInvite.regression() ? "Review reset & join" : "Accept invitation",
                    AstralButton.Kind.LAKE_PRIMARY, Zone.DETAIL, alive, () -> {
                // An invite that resets progress goes through a confirmation that carries the
                // warning text as its value; submitDialog checks that the warning has not changed
                // before sending.
                if (selectedInvite.regression())
                    confirm("Quest progress will change",
                            selectedInvite.warning() + " Previously claimed rewards stay claimed. "
                                    + "Explicitly accept this reset to join " + selectedInvite.name() + "?",
                            "accept_reset", selectedInvite.id(), selectedInvite.warning());
                else
                    send("accept", selectedInvite.party(), selectedInvite.id(), "");
            });
            button(827, 422, 101, 35, "Decline", AstralButton.Kind.DANGER, Zone.DETAIL, alive,
                    () -> send("decline", selectedInvite.party(), selectedInvite.id(), ""));
        }
    }

    /**
     * Records the group id only on the team and party tabs. Focus goes to the dialog's text field
     * if it has one, otherwise to the last widget added, which dialogWidgets makes the
     * Send/Done/Confirm button.
     */
    private void openDialog(DialogKind kind, String title, String copy, String action, String target, String value) {
        if (kind == DialogKind.INSPECT && (state() == null || target.equals(state().self()))) return;
        preserve();
        var group = group();
        dialog = new Dialog(kind, title, copy, action, target, value, tab == 1,
                tab < 2 && group != null ? group.id() : "");
        input = null;
        draft = kind == DialogKind.RENAME ? value : "";
        lastQuery = draft;
        formError = "";
        playerScroll = 0;
        dialogAt = now();
        rebuild();
        setFocused(input != null ? input : items.getLast().widget);
    }

    private void confirm(String title, String copy, String action, String target, String value) {
        openDialog(DialogKind.CONFIRM, title, copy, action, target, value);
    }

    /**
     * Clears the dialog and its form state and rebuilds, which enables the page widgets again.
     */
    private void dismiss() { dialog = null; draft = ""; input = null; formError = ""; rebuild(); }

    /**
     * Matches the outline path traced in drawDialog, whose corners run from 246 to 714 across and
     * from 103 to 437 down.
     */
    private Rect dialogRect() { return new Rect(246, 103, 468, 334); }

    /**
     * Invite and challenge dialogs list at most 4 matching online players under the field.
     * playerScroll is clamped so the last page stays full: 6 players allow scroll 0..2.
     */
    private void dialogWidgets() {
        Dialog current = dialog;
        if (current.kind == DialogKind.RENAME)
            input = field(270, 215, 420, 40, draft, "Group name", Zone.MODAL);
        if (current.kind == DialogKind.INVITE || current.kind == DialogKind.CHALLENGE) {
            input = field(270, 190, 420, 64, draft, "Player name", Zone.MODAL);
            // Keeps draft current on every keystroke; tick sees the text differ from lastQuery and
            // rebuilds the candidate list.
            input.setResponder(value -> draft = value);
            var players = CompanionPresentation.targets(state(), current.kind == DialogKind.INVITE ? group() : null, draft);
            playerScroll = Math.min(playerScroll, Math.max(0, players.size() - 4));
            for (int row = playerScroll; row < Math.min(players.size(), playerScroll + 4); row++) {
                TeamSnapshot.PlayerOption candidate = players.get(row);
                button(270, 224 + (row - playerScroll) * 29, 420, 24, candidate.name(),
                        AstralButton.Kind.QUIET, Zone.MODAL, true, () -> { draft = candidate.name(); input.setValue(draft); setFocused(input); });
            }
        }
        if (current.kind == DialogKind.INSPECT) {
            var group = group();
            var target = CompanionPresentation.member(group, current.target);
            // The leader row cannot be passed leadership or removed from here; each action opens a
            // further confirmation, which replaces this dialog.
            boolean manage = target != null && !target.id().equals(group.leader());
            button(270, 324, 204, "Pass leader", Zone.MODAL,
                    CompanionPresentation.leader(state(), group) && manage,
                    () -> confirm("Pass leadership?", "Make " + target.name() + " the leader of " + group.name() + "?", "transfer", target.id(), ""));
            button(482, 324, 208, "Remove member", Zone.MODAL, target != null && CompanionPresentation.mayKick(state(), group, target.id()),
                    () -> confirm("Remove member?", "Remove " + target.name() + " from " + group.name() + "? Their team quest progress will be retained.",
                            "kick", target.id(), ""));
        }
        button(477, 395, 98, 26, "Cancel", AstralButton.Kind.QUIET, Zone.MODAL, true, this::dismiss);
        button(583, 395, 107, 26, current.kind == DialogKind.INSPECT ? "Done" : current.kind == DialogKind.CONFIRM ? "Confirm" : "Send",
                AstralButton.Kind.PRIMARY, Zone.MODAL, true, this::submitDialog);
    }

    private void submitDialog() {
        Dialog current = dialog;
        if (current == null) return;
        // INSPECT only closes; every other kind goes through the checks below in order and stops
        // at the first failure with a formError.
        if (current.kind == DialogKind.INSPECT) { dismiss(); return; }
        if (state() == null) { formError = "The server connection is unavailable."; return; }
        // Without a text field (confirm dialogs) the value stored at open time is used, such as
        // the reset warning.
        String value = input == null ? current.value : input.getValue().strip();
        String target = current.target;
        var targetGroup = CompanionPresentation.group(state(), current.party ? 1 : 0);
        // Dialogs opened on a group page refuse to submit if the player's team or party is now a
        // different group, or gone.
        if (!current.group.isEmpty() && (targetGroup == null || !current.group.equals(targetGroup.id()))) {
            formError = "This group changed. Close and review it again.";
            return;
        }
        if (current.kind == DialogKind.RENAME && !CompanionPresentation.validName(value)) {
            formError = "Use 2–40 ordinary characters.";
            return;
        }
        // The typed name must match an online player, ignoring case; the canonical name is sent as
        // the target and the value is cleared.
        if (current.kind == DialogKind.INVITE || current.kind == DialogKind.CHALLENGE) {
            String typed = value;
            var player = state().online().stream()
                    .filter(entry -> entry.name().equalsIgnoreCase(typed))
                    .findFirst().orElse(null);
            if (player == null) { formError = "Choose a player who is currently online."; return; }
            target = player.name();
            value = "";
        }
        boolean party = current.party;
        // Accepting with reset checks again that the invite is still present and unexpired and
        // that its warning equals the text the player confirmed. The party flag is taken from the
        // invite itself.
        if (current.action.equals("accept_reset")) {
            var invite = state().invites().stream().filter(entry -> entry.id().equals(current.target))
                    .findFirst().orElse(null);
            if (invite == null || CompanionPresentation.remaining(invite, TeamsClient.receivedAt, now()) <= 0) {
                formError = "This invitation expired or was revoked.";
                return;
            }
            if (!Objects.equals(invite.warning(), current.value)) {
                formError = "The progress assessment changed. Close and review this invitation again.";
                return;
            }
            party = invite.party();
            value = "";
        }
        send(current.action, party, target, value);
        dismiss();
    }

    /**
     * Mirrors the enable rules of the buttons so a stale click cannot send a request the current
     * snapshot forbids: leader-only actions, invite and kick permissions, and live invites for
     * accept and decline. Every failed check returns silently.
     */
    private void send(String action, boolean party, String target, String value) {
        if (state() == null || !ready()) return;
        var group = CompanionPresentation.group(state(), party ? 1 : 0);
        if (Set.of("rename", "pvp", "transfer", "disband", "privileges").contains(action)
                && !CompanionPresentation.leader(state(), group)) return;
        if (action.equals("invite") && !CompanionPresentation.mayInvite(state(), group)
                || action.equals("kick") && !CompanionPresentation.mayKick(state(), group, target)) return;
        if (Set.of("accept", "accept_reset", "decline").contains(action) && state().invites().stream()
                .noneMatch(entry -> entry.id().equals(target)
                        && CompanionPresentation.remaining(entry, TeamsClient.receivedAt, now()) > 0)) return;
        // The lookup cannot come up empty, because the check just above already found a matching
        // live invite; the joined group and its tab are remembered for tick.
        if (action.equals("accept") || action.equals("accept_reset")) {
            var joining = state().invites().stream().filter(entry -> entry.id().equals(target))
                    .findFirst().orElseThrow();
            pendingJoinGroup = joining.groupId();
            pendingJoinTab = joining.party() ? 1 : 0;
        }
        TeamsNetwork.request(action, party, target, value);
    }

    /**
     * Departing means closing is running forward or opening is running backward; ready means fully
     * opened and not departing.
     */
    private boolean departing() { return closing.forward() || !opening.forward(); }
    private boolean ready() { return !departing() && opening.atEnd(now()) && closing.atStart(now()); }

    /**
     * Jumps straight to the fully open state.
     */
    private void skip() {
        opening.reset(1f, true, now());
        closing.reset(0f, false, now());
    }

    /**
     * Fingerprint of everything that changes which widgets exist. It includes each invite's expiry
     * flag so expiry triggers a rebuild. Values drawn straight from the snapshot each frame, such
     * as vitals, are left out.
     */
    private String structure() {
        var current = state();
        return current == null ? "" : current.self() + '|' + current.team() + '|' + current.party() + '|'
                + current.duel().state() + '|' + current.duel().opponentId() + '|'
                + current.invites().stream().map(entry -> entry.id() + entry.regression() + entry.warning()
                + (CompanionPresentation.remaining(entry, TeamsClient.receivedAt, now()) > 0)).toList() + '|'
                + current.online();
    }

    public void tick() {
        // Recomputed each tick because invite expiry moves with time even when no new snapshot
        // arrives.
        attention = CompanionPresentation.attention(state(), TeamsClient.receivedAt, now());
        boolean accessibility = Ui.reducedMotion();
        if (accessibility != reduced) {
            reduced = accessibility;
            // Reduced motion turned on while departing reverses opening to its start, so the close
            // finishes on the next tick; otherwise the screen snaps fully open.
            if (reduced) { if (departing()) opening.reset(0f, false, now()); else skip(); }
        }
        // Closing ends when either timeline reaches its end point. This check comes first so
        // nothing rebuilds after the screen has been replaced.
        if (!closed && (closing.forward() && closing.atEnd(now()) || !opening.forward() && opening.atStart(now()))) {
            finishClose();
            return;
        }
        // Once the snapshot shows the group just joined, the screen moves to its tab.
        var joined = CompanionPresentation.group(state(), pendingJoinTab);
        if (!pendingJoinGroup.isEmpty() && joined != null && joined.id().equals(pendingJoinGroup)) {
            pendingJoinGroup = "";
            switchTab(pendingJoinTab);
        }
        if (rosterDirty) {
            rosterDirty = false;
            rebuild();
        }
        String current = structure();
        if (!current.equals(fingerprint)) {
            fingerprint = current;
            rebuild();
        }
        if (dialog != null && (dialog.kind == DialogKind.INVITE || dialog.kind == DialogKind.CHALLENGE)
                && input != null && !input.getValue().equals(lastQuery)) {
            lastQuery = input.getValue();
            playerScroll = 0;
            rebuild();
        }
        // Only a new, non-blank server message is handed to the sage line.
        if (state() != null && !state().message().isBlank() && !state().message().equals(message)) {
            message = state().message();
            sage.setContext(SageLine.Prefix.NOTICE, Component.literal(message));
        }
    }

    /**
     * Reverses a close already in progress, keeping its progress, and drops any queued departure
     * action.
     */
    public void reopen() {
        closed = false;
        afterClose = null;
        if (reduced) { skip(); return; }
        if (closing.forward()) closing.to(false, 1f, now());
        else opening.to(true, 1f, now());
    }

    /**
     * Queues an action to run in place of returning to the parent, then starts the normal close.
     */
    private void depart(Runnable action) {
        afterClose = action;
        onClose();
    }

    /**
     * closed stops tick from finishing the close twice; the queued action takes precedence over
     * the parent screen.
     */
    private void finishClose() {
        closed = true;
        Runnable action = afterClose;
        afterClose = null;
        if (action == null) minecraft.setScreen(parent);
        else action.run();
    }

    @Override
    public void onClose() {
        if (dialog != null) { dismiss(); return; }
        if (departing()) return;
        dragging = false;
        if (reduced) { opening.reset(0f, false, now()); finishClose(); return; }
        if (opening.atEnd(now())) closing.to(true, 1f, now());
        else opening.to(false, 2.5f, now());
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The veil is drawn in render().
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!departing() && !ready()) {
            if (button == 0) skip();
            return true;
        }
        var geometry = layout();
        if (!geometry.windowContains(mouseX, mouseY)) {
            if (button == 0 && dialog == null) onClose();
            return true;
        }
        if (geometry.closeContains(mouseX, mouseY) && button == 0) {
            if (!departing()) onClose();
            else reopen();
            return true;
        }
        if (departing()) return true;
        if (!geometry.contains(mouseX, mouseY)) return true;
        // Converts to canvas coordinates and subtracts frame.rise(), so widgets hit-test in the
        // same space they are drawn in.
        double x = geometry.bx(mouseX);
        double y = geometry.by(mouseY) - frame.rise();
        // Clicks are swallowed during the first .18 s of a dialog and the first .85 s after a tab
        // switch, except on tab and header buttons.
        if (dialog != null && !reduced && age(dialogAt) < .18f) return true;
        if (dialog == null && !reduced && age(tabAt) < .85f && items.stream()
                .noneMatch(entry -> (entry.zone == Zone.HEAD || entry.zone == Zone.NAV)
                        && entry.widget.isMouseOver(x, y))) return true;
        // A left press in the scene area (canvas x 170..605, y 55..425) starts orbiting. The base
        // takes the current swayed yaw and height, so the camera does not jump when the sway
        // stops.
        if (dialog == null && button == 0
                && x > 170 && x < 605 && y > 55 && y < 425) {
            dragging = true;
            dragStart = (float) x;
            dragY = (float) y;
            dragBase = effectiveYaw();
            dragHeight = effectiveHeight();
            cameraYaw = dragBase;
            cameraHeight = dragHeight;
            orbitAt = now();
            setFocused(null);
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        var geometry = layout();
        if (dragging) {
            // Yaw moves .12 degrees per canvas unit: a 100-unit drag right adds 12. Height drops
            // .012 per unit, so dragging down 50 units lowers it by .6.
            cameraYaw = Math.clamp(dragBase + (((float) geometry.bx(mouseX) - dragStart) * .12f), -15f, 65f);
            cameraHeight = Math.clamp(dragHeight - (((float) geometry.by(mouseY) - dragY) * .012f), 2.5f, 6f);
            return true;
        }
        // Widget drags get canvas coordinates and deltas divided by the layout unit.
        return ready() && super.mouseDragged(geometry.bx(mouseX), geometry.by(mouseY) - frame.rise(),
                button, deltaX / geometry.unit(), deltaY / geometry.unit());
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Releasing restarts the sway timer, so it ramps in from the new position.
        if (dragging) orbitAt = now();
        dragging = false;
        var geometry = layout();
        return super.mouseReleased(geometry.bx(mouseX), geometry.by(mouseY) - frame.rise(), button);
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        var geometry = layout();
        super.mouseMoved(geometry.bx(mouseX), geometry.by(mouseY) - frame.rise());
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (!layout().contains(mouseX, mouseY)) return false;
        if (!ready()) return true;
        // Only the sign of the scroll matters. In a player dialog it moves one row; otherwise
        // scrolling up pages back through the roster or the invites.
        int direction = (int) Math.signum(scrollY);
        if (direction == 0) return false;
        if (dialog != null) {
            if (dialog.kind != DialogKind.INVITE && dialog.kind != DialogKind.CHALLENGE) return false;
            playerScroll = Math.max(0, playerScroll - direction);
            rebuild();
            return true;
        }
        if (tab < 2 && group() != null) { pageRoster(-direction); return true; }
        if (tab == 3) { pageInvites(-direction); return true; }
        return false;
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // Escape in the member search first clears a query, then drops focus, and only after that
        // closes the screen.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            if (memberSearch != null && memberSearch.isFocused()) {
                if (!memberQuery.isEmpty()) clearMemberSearch();
                else setFocused(null);
                return true;
            }
            onClose();
            return true;
        }
        // Enter in the search selects the first member shown on the current results page.
        if (ready() && memberSearch != null && memberSearch.isFocused()
                && (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER)) {
            var members = CompanionPresentation.members(group(), memberQuery);
            if (roster < members.size()) selectMember(members.get(roster).id());
            return true;
        }
        // While departing, Enter reopens; while still opening, Enter or Space skips to the end.
        if (departing()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) reopen();
            return true;
        }
        if (!ready()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_SPACE) skip();
            return true;
        }
        // Keys 1–4 switch tabs unless a text field has focus or a dialog is open.
        if (dialog == null && !(getFocused() instanceof EditBox) && key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            switchTab(key - GLFW.GLFW_KEY_1);
            return true;
        }
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && dialog != null
                && input != null && input.isFocused()) {
            submitDialog();
            return true;
        }
        // Enter in the creation field submits the new group with the same validation as the Create
        // button.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && dialog == null
                && tab < 2 && group() == null && input != null && input.isFocused()) {
            String value = input.getValue().strip();
            if (CompanionPresentation.validName(value)) send("create", tab == 1, "", value);
            else formError = "Use 2–40 ordinary characters.";
            return true;
        }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char character, int modifiers) {
        // Typing is ignored until the window is ready.
        return ready() && super.charTyped(character, modifiers);
    }

    private static int c(int rgb, float alpha) { return AstralSkin.color(rgb, alpha); }
    /**
     * Whole numbers with grouping: 1234.6 gives "1,235"; NaN or infinity gives a dash.
     */
    private String num(double value) { return Double.isFinite(value) ? String.format(Locale.ROOT, "%,.0f", value) : "—"; }
    /**
     * Looks for the player's own name in the team, then the party, then falls back to the game
     * profile or the session user.
     */
    private String selfName(TeamSnapshot current) {
        var self = CompanionPresentation.member(current.team(), current.self());
        if (self == null) self = CompanionPresentation.member(current.party(), current.self());
        return self == null ? minecraft.player == null ? minecraft.getUser().getName()
                : minecraft.player.getGameProfile().getName() : self.name();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // Each frame derives shell and frame from the timeline clocks. While not ready, the mouse
        // is passed as -10000 so nothing shows hover.
        var viewport = CompanionLayout.viewport(width, height);
        var geometry = layout();
        shell = SystemWindowMotion.at(opening.seconds(now()), closing.seconds(now()), reduced);
        frame = new LakeRitualMotion(shell.time(), 349f, shell.scene(), shell.scene(),
                shell.header(), shell.page(), shell.scene(), shell.detail(), shell.roster(),
                shell.meters(), 0f, shell.lock());
        SystemWindowSkin.veil(graphics, width, height, shell);
        int textureMouseX = ready() ? (int) geometry.bx(mouseX) : -10000;
        int textureMouseY = ready() ? (int) geometry.by(mouseY) : -10000;
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(viewport.x(), viewport.y(), 0f);
            graphics.pose().scale(viewport.unit(), viewport.unit(), 1f);
            SmoothText.run(graphics, () -> SpriteBatch.run(graphics, () -> {
                SystemWindowSkin.pane(graphics, shell);
                if (shell.opacity() > 0f) {
                    Runnable body = () -> { SystemWindowSkin.bar(graphics, shell, "COMPANIONS"); drawWindowBody(graphics, textureMouseX, textureMouseY, delta); };
                    // Once settled, the body is drawn directly and the offscreen surface released;
                    // during the open and close animation it is captured into that surface and
                    // drawn through the window outline.
                    if (shell.settled()) { windowSurface.close(); body.run(); }
                    else { windowSurface.capture(graphics, body); windowSurface.draw(graphics, shell.window().outline(), 1f); }
                }
                SystemWindowSkin.frame(graphics, shell);
                graphics.pose().pushPose();
                try {
                    graphics.pose().translate(96f, 66f, 0f);
                    graphics.pose().scale(.8f, .8f, 1f);
                    // Scaled by .8, the extra shift of (y - 36)/.8 moves the chrome by exactly y -
                    // 36 canvas units, keeping the close button on the animated title bar.
                    graphics.pose().translate(0f, (shell.window().y() - 36f) / .8f, 0f);
                    for (Item item : items) if (item.zone == Zone.CHROME)
                        item.widget.render(graphics, textureMouseX, textureMouseY, delta);
                } finally { graphics.pose().popPose(); }
            }));
        } finally {
            // Reset in finally so a throwing draw cannot leave later alpha() calls dimmed.
            layerAlpha = 1f;
            graphics.pose().popPose();
        }
    }

    private void drawWindowBody(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(96f, 66f, 0f);
            graphics.pose().scale(.8f, .8f, 1f);
            Draw.clip(graphics, 0f, 0f, 960f, 540f);
            try {
            drawDepth(graphics);
            // The new page starts fading in .192 s after a switch and reaches full at .96 s, the
            // moment the scene blend ends.
            float tabFade = reduced ? 1f : CompanionWorld.ease((age(tabAt) - .192f) / .768f);
            float part = shell.part();
            graphics.pose().pushPose();
            try {
                // While the window unfolds, the body is squashed vertically about y = 255.
                if (part < 1f) {
                    graphics.pose().translate(0f, 255f, 0f);
                    graphics.pose().scale(1f, part, 1f);
                    graphics.pose().translate(0f, -255f, 0f);
                }
                // The outgoing page fades over .432 s and slides up to 8 units against the switch
                // direction.
                if (outgoing != null && age(tabAt) < .432f && !reduced) {
                    float out = 1f - CompanionWorld.ease(age(tabAt) / .432f);
                    drawPageLayer(graphics, outgoing, outgoingItems, -pageDirection * (1f - out) * 8f,
                            out, mouseX, mouseY, delta);
                } else { outgoing = null; outgoingItems = List.of(); }
                drawPageLayer(graphics, page(), items, 0f, tabFade, mouseX, mouseY, delta);
                layerAlpha = 1f;
                for (Item item : items) if (item.zone == Zone.HEAD) item.widget.render(graphics, mouseX, mouseY, delta);
                drawFooter(graphics);
                CompanionDepthSkin.frame(graphics, shell.header());
            } finally { graphics.pose().popPose(); }

            // Tab buttons get their own offset and fade by creation order; tabIndex counts only
            // NAV items.
            int tabIndex = 0;
            for (Item item : items) if (item.zone == Zone.NAV) {
                graphics.pose().pushPose();
                try {
                    graphics.pose().translate(shell.navX(tabIndex), 0f, 0f);
                    layerAlpha = shell.nav(tabIndex);
                    item.widget.render(graphics, mouseX, mouseY, delta);
                } finally { graphics.pose().popPose(); }
                tabIndex++;
            }
            layerAlpha = 1f;
            if (dialog != null) drawDialog(graphics, mouseX, mouseY, delta);
            } finally { Draw.unclip(graphics); }
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Zero while dragging or under reduced motion, which turns the sway off.
     */
    private float orbitAge() { return reduced || dragging ? 0f : age(orbitAt); }

    /**
     * Sway amplitude is capped so yaw never leaves -15..65: at yaw 29 room is min(18, 44, 36) =
     * 18, at 60 it is 5. The factor 1 - exp(-.65t) eases it in.
     */
    private float effectiveYaw() {
        float time = orbitAge();
        float room = Math.max(0f, Math.min(18f, Math.min(cameraYaw + 15f, 65f - cameraYaw)));
        return cameraYaw + (float) Math.sin(time * .16) * room * (1f - (float) Math.exp(-time * .65));
    }

    private float effectiveHeight() {
        float time = orbitAge();
        // At the default height 3.8, room is min(.42, 1.3, 2.2) = .42.
        float room = Math.max(0f, Math.min(.42f, Math.min(cameraHeight - 2.5f, 6f - cameraHeight)));
        return cameraHeight + (float) Math.sin(time * .12) * room * (1f - (float) Math.exp(-time * .65));
    }

    private void drawDepth(GuiGraphics graphics) {
        // A fixed time under reduced motion keeps the scene still.
        float time = reduced ? 12f : 12f + seconds();
        var group = group();
        var member = selectedMember();
        var current = state();
        String selfId = current == null
                ? minecraft.player == null ? minecraft.getUser().getProfileId().toString()
                : minecraft.player.getUUID().toString()
                : current.self();
        // On the team and party tabs the stage shows the selected member, otherwise the player;
        // each actor's arm model follows its skin.
        String stageId = tab < 2 && member != null ? member.id() : selfId;
        String duelId = current == null ? "" : current.duel().opponentId();
        var self = new CompanionWorld.Actor(stageId,
                PlayerSkinPreview.skin(stageId).model() == PlayerSkin.Model.SLIM);
        var opponent = new CompanionWorld.Actor(duelId,
                PlayerSkinPreview.skin(duelId).model() == PlayerSkin.Model.SLIM);
        int stops = 0;
        var received = CompanionPresentation.invites(current, filter);
        // stops is the index of the chosen invite in the filtered list, 0 if none is chosen.
        for (int i = 0; i < received.size(); i++) if (received.get(i).id().equals(invite)) stops = i;
        var worldState = new CompanionWorld.State(tab, group == null, !duelId.isEmpty(),
                current != null && current.duel().state().equals("active"), self, opponent, stops, !received.isEmpty());
        // Under reduced motion the built frame is reused while the world state is unchanged.
        CompanionWorld.Frame target = reduced && worldState.equals(staticWorldState) && staticWorld != null
                ? staticWorld
                : CompanionWorld.build(worldState, time);
        if (reduced) { staticWorldState = worldState; staticWorld = target; }
        else { staticWorldState = null; staticWorld = null; }
        // After a tab switch the previous frame blends into the new one over .96 s, then sceneFrom
        // is dropped.
        lastWorld = !reduced && sceneFrom != null && age(tabAt) < .96f
                ? CompanionWorld.transition(sceneFrom, target, age(tabAt) / .96f) : target;
        if (age(tabAt) >= .96f || reduced) sceneFrom = null;
        float orbit = orbitAge();
        // The camera drifts in by up to .65 units as part of the idle sway.
        float distance = cameraDistance - (float) Math.sin(orbit * .14) * .65f * (1f - (float) Math.exp(-orbit * .65));
        depthScene.render(graphics, lastWorld,
                CompanionSceneRenderer.Camera.of(effectiveYaw(), distance + shell.cameraDistance(),
                        effectiveHeight() + shell.cameraHeight()), time, frame.wake());
        // The flat background is drawn when the depth renderer is unavailable.
        if (!depthScene.available()) AbyssSkin.background(graphics, 231f, frame, time);
        CompanionDepthSkin.atmosphere(graphics, frame.wake());
    }

    private String role(TeamSnapshot.GroupView group, TeamSnapshot.MemberView member) {
        return member.id().equals(group.leader()) ? "LEADER" : "MEMBER";
    }

    private void center(GuiGraphics graphics, String text, float x, float y, float w, float h, int color) {
        AstralSkin.centerTitle(graphics, text, x, y, w, h, color);
    }

    private void drawPageLayer(GuiGraphics graphics, Page page, List<Item> visibleItems, float sceneOffset,
                               float pageAlpha, int mouseX, int mouseY, float delta) {
        layerAlpha = pageAlpha;
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(sceneOffset, 0f, 0f);
            if (page.state == null)
                AstralSkin.title(graphics, "Connecting to the server…", 202f, 164f, 530f, 35f,
                        c(0xfff4f1e8, frame.page() * pageAlpha));
            else if (page.tab < 2) drawGroup(graphics, page, pageAlpha);
            else if (page.tab == 2) drawDuel(graphics, page, pageAlpha);
            else drawInvites(graphics, page, pageAlpha);
            for (Item item : visibleItems) if (item.zone != Zone.NAV && item.zone != Zone.CHROME
                    && item.zone != Zone.HEAD && item.zone != Zone.MODAL) {
                if (item.widget instanceof EditBox box) {
                    if (alpha(item.zone) < .95f) continue;
                    box.setTextColor(0xffa9b7cc);
                }
                item.widget.render(graphics, mouseX, mouseY, delta);
            }
        } finally {
            graphics.pose().popPose();
            layerAlpha = 1f;
        }
    }

    private void drawGroup(GuiGraphics graphics, Page page, float pageAlpha) {
        // Reads only the Page copy so the outgoing layer still draws the tab being left.
        var group = CompanionPresentation.group(page.state, page.tab);
        float pageFade = frame.page() * pageAlpha;
        float detailFade = frame.detail() * pageAlpha;
        if (group == null) {
            var panel = CompanionComposition.CREATION.panel();
            CompanionDepthSkin.heading(graphics, page.tab == 1 ? "PARTY / FORMATION" : "TEAM / FORMATION",
                    page.tab == 1 ? "Form a Party" : "Form a Team", "", pageFade);
            CompanionDepthSkin.panel(graphics, new Rect(panel.x(), panel.y(), panel.w(), panel.h()), false, pageFade);
            AbyssType.label(graphics, page.tab == 1 ? "CHOOSE A PARTY NAME" : "CHOOSE A TEAM NAME",
                    630, 181, 281, 6f, .10f, c(0xffa9b7cc, pageFade));
            AstralSkin.paragraph(graphics, page.tab == 1
                            ? "Parties are temporary. Nearby companions share encounters and eligible quest completions reach their teams. Reinvite members after they log out."
                            : "Teams share quest progression and map discoveries. Rewards remain individual unless a quest is authored as Team Wide.",
                    630, 314, 281, 10, c(0xffa9b7cc, pageFade), 6);
            AstralSkin.body(graphics, formError, 630, 390, 281, 9, c(0xff63d8ff, pageFade));
            return;
        }
        var member = CompanionPresentation.member(group, page.selected);
        // A group page draws nothing more until a member is selected.
        if (member == null) return;

        CompanionDepthSkin.heading(graphics, (page.tab == 1 ? "PARTY / " : "TEAM / ")
                + group.name().toUpperCase(Locale.ROOT), member.name(), "", pageFade);
        AbyssType.label(graphics, (page.tab == 1 ? "PARTY " : "TEAM ") + role(group, member),
                614, 146, 220, 6.5f, .10f, c(0xffa9b7cc, pageFade));
        AbyssSkin.status(graphics, 862, 151, member.online(), pageFade);
        AbyssType.label(graphics, member.online() ? "ONLINE" : "OFFLINE",
                871, 147, 57, 6f, .10f, c(member.online() ? 0xff78e2d4 : 0xff788398, pageFade));

        teamReadout(graphics, page.state, group, member, detailFade);

        var groupMembers = CompanionPresentation.members(group, page.tab == 0 ? page.query : "");
        int visible = Math.min(CompanionComposition.capacity(page.tab),
                Math.max(0, groupMembers.size() - page.roster));
        for (int i = 0; i < visible; i++) {
            var row = groupMembers.get(page.roster + i);
            var geometry = CompanionComposition.memberRow(i);
            var card = new Rect(geometry.x(), geometry.y(), geometry.w(), geometry.h());
            CompanionDepthSkin.panel(graphics, card, row.id().equals(page.selected), detailFade);
            graphics.setColor(1f, 1f, 1f, detailFade);
            try { PlayerSkinPreview.head(graphics, row.id(), card.x() + 6, card.y() + 5, 16); }
            finally { graphics.setColor(1f, 1f, 1f, 1f); }
            AstralSkin.title(graphics, row.name(), card.x() + 27, card.y() + 7, card.w() - 31, 12f,
                    c(0xfff4f1e8, detailFade));
        }
        // With 10 members, roster 4 and capacity 4 this reads "MEMBERS 5–8 / 10"; an empty result
        // reads "0–0 / 0".
        AbyssType.label(graphics, (page.query.isBlank() ? "MEMBERS " : "RESULTS ")
                        + (groupMembers.isEmpty() ? 0 : page.roster + 1) + "–"
                        + Math.min(page.roster + CompanionComposition.capacity(page.tab), groupMembers.size())
                        + " / " + groupMembers.size(), 199, 415, 394, 5.2f, .05f,
                c(0xff788398, detailFade));
        if (groupMembers.isEmpty()) {
            CompanionDepthSkin.panel(graphics, new Rect(199, 430, 394, 26), false, detailFade);
            AstralSkin.body(graphics, Component.translatable("tensura_teams.members.none").getString(),
                    211, 438, 370, 11, c(0xffa9b7cc, detailFade));
        }
        if (page.tab == 0) {
            var search = CompanionComposition.MEMBER_SEARCH;
            CompanionDepthSkin.panel(graphics, new Rect(search.x(), search.y(), search.w(), search.h()),
                    memberSearch != null && memberSearch.isFocused(), detailFade);
            CompanionDepthSkin.search(graphics, 659, 443, detailFade);
            AbyssType.label(graphics, Component.translatable("tensura_teams.members.search")
                            .getString().toUpperCase(Locale.ROOT),
                    644, 415, 180, 5.2f, .05f, c(0xff788398, detailFade));
            AbyssType.label(graphics, page.query.isBlank() ? group.members().size() + " TOTAL"
                            : groupMembers.size() + " / " + group.members().size(),
                    852, 415, 76, 5.2f, 0f, c(0xff788398, detailFade));
        }
    }

    private void teamReadout(GuiGraphics graphics, TeamSnapshot current, TeamSnapshot.GroupView group,
                             TeamSnapshot.MemberView member, float fade) {
        var vitals = CompanionPresentation.vitals(current, member.id());
        // The existence-points slot gets 0 and 0 as its range, so only its text is shown.
        CompanionDepthSkin.resources(graphics,
                new String[]{vitals == null ? "Unavailable" : num(vitals.health()) + " / " + num(vitals.maxHealth()),
                        vitals == null ? "Unavailable" : num(vitals.magicules()) + " / " + num(vitals.maxMagicules()),
                        vitals == null ? "Unavailable" : num(vitals.ep()),
                        vitals == null ? "Unavailable" : num(vitals.aura()) + " / " + num(vitals.maxAura())},
                new double[]{vitals == null ? 0 : vitals.health(), vitals == null ? 0 : vitals.magicules(),
                        0, vitals == null ? 0 : vitals.aura()},
                new double[]{vitals == null ? 0 : vitals.maxHealth(), vitals == null ? 0 : vitals.maxMagicules(),
                        0, vitals == null ? 0 : vitals.maxAura()}, frame.meters(), fade);
    }

    /**
     * Vitals block for the inspect dialog: two labelled meters, then existence points and aura
     * side by side.
     */
    private void drawVitals(GuiGraphics graphics, TeamSnapshot current, String id, int left, int top, int width,
                            float pageFade, float meterRelease) {
        var vitals = CompanionPresentation.vitals(current, id);
        String health = vitals == null ? "Unavailable" : num(vitals.health()) + " / " + num(vitals.maxHealth());
        String magicules = vitals == null ? "Unavailable" : num(vitals.magicules()) + " / " + num(vitals.maxMagicules());
        AstralSkin.body(graphics, "Health", left, top, width / 2, 8, c(0xffa9b7cc, pageFade));
        AstralSkin.body(graphics, health, left + width / 2, top, width / 2, 8, c(0xffa9b7cc, pageFade));
        AstralSkin.meter(graphics, left, top + 15, width, vitals == null ? 0 : vitals.health(),
                vitals == null ? 0 : vitals.maxHealth(), 0xff63d8ff, meterRelease, pageFade);
        AstralSkin.body(graphics, "Magicules", left, top + 28, width / 2, 8, c(0xffa9b7cc, pageFade));
        AstralSkin.body(graphics, magicules, left + width / 2, top + 28, width / 2, 8, c(0xffa9b7cc, pageFade));
        AstralSkin.meter(graphics, left, top + 43, width, vitals == null ? 0 : vitals.magicules(),
                vitals == null ? 0 : vitals.maxMagicules(), 0xff168bff, meterRelease, pageFade);
        AstralSkin.rule(graphics, left, top + 54, width, .4f * pageFade);
        AbyssType.label(graphics, "EXISTENCE POINTS", left, top + 62, width / 2 - 8, 4f, c(0xff788398, pageFade));
        AbyssType.label(graphics, "AURA", left + width / 2 + 12, top + 62, width / 2 - 12, 4f, c(0xff788398, pageFade));
        AstralSkin.title(graphics, vitals == null ? "—" : num(vitals.ep()),
                left, top + 73, width / 2 - 8, 20f, c(0xffa9b7cc, pageFade));
        AstralSkin.title(graphics, vitals == null ? "—"
                        : num(vitals.aura()) + " / " + num(vitals.maxAura()),
                left + width / 2 + 12, top + 73, width / 2 - 12, 20f, c(0xffa9b7cc, pageFade));
    }

    private void drawDuel(GuiGraphics graphics, Page page, float pageAlpha) {
        DuelStatus duel = page.state.duel();
        float pageFade = frame.page() * pageAlpha;
        float detailFade = frame.detail() * pageAlpha;
        String title = switch (duel.state()) {
            case "incoming" -> "A challenge awaits";
            case "outgoing" -> "Awaiting an answer";
            case "active" -> "Duel in progress";
            default -> "An honorable challenge";
        };
        String copy = switch (duel.state()) {
            case "incoming" -> "From " + duel.opponentName();
            case "outgoing" -> "Waiting for " + duel.opponentName();
            // Grace countdown in ticks at 20 per second: grace 100 with 30 ticks outside shows
            // "3.5 s", and it never goes below zero.
            case "active" -> duel.outsideTicks() > 0
                    ? "Return inside: " + String.format(Locale.ROOT, "%.1f s",
                    Math.max(0, duel.outsideGraceTicks() - duel.outsideTicks()) / 20f) : "Remain inside the boundary.";
            default -> "Both players must accept.";
        };
        CompanionDepthSkin.heading(graphics, "DUELS / MUTUAL CONSENT", "Duels", "", pageFade);
        AstralSkin.title(graphics, title, 614, 151, 310, 22, c(0xfff4f1e8, pageFade));
        AstralSkin.body(graphics, copy, 614, 179, 310, 9, c(0xffa9b7cc, detailFade));

        var rules = CompanionComposition.DUEL_RULES;
        CompanionDepthSkin.panel(graphics, new Rect(rules.x(), rules.y(), rules.w(), rules.h()), false, detailFade);
        AbyssType.label(graphics, "YOU", 663, 218, 94, 5.2f, 0f, c(0xff788398, detailFade));
        AbyssType.label(graphics, "RIVAL", 821, 218, 94, 5.2f, 0f, c(0xff788398, detailFade));
        PlayerSkinPreview.head(graphics, page.state.self(), 629, 232, 25);
        if (!duel.opponentId().isEmpty()) PlayerSkinPreview.head(graphics, duel.opponentId(), 783, 232, 25);
        else CompanionIconArt.draw(graphics, "existence", 796, 244, 19, detailFade * .6f);
        AstralSkin.title(graphics, selfName(page.state), 663, 234, 100, 19, c(0xfff4f1e8, detailFade));
        AstralSkin.title(graphics, duel.opponentId().isEmpty() ? "Choose your rival" : duel.opponentName(),
                821, 234, 94, duel.opponentId().isEmpty() ? 16 : 19, c(0xfff4f1e8, detailFade));
        Draw.hline(graphics, 628, 279, 285, .5f, c(0xff536579, detailFade * .28f));

        CompanionIconArt.draw(graphics, "health", 641, 317, 24, detailFade);
        AbyssType.label(graphics, "ENDS AT", 668, 293, 245, 6f, 0f, c(0xffa9b7cc, detailFade));
        AstralSkin.title(graphics, "1 HP", 668, 310, 245, 29, c(0xfff4f1e8, detailFade));
        AstralSkin.body(graphics, "Duels bypass group PvP rules.", 668, 339, 245, 9, c(0xffa9b7cc, detailFade));
        String[] labels = {"TERRAIN SAFE", "CONSENT REQUIRED"};
        String[] texts = {"Blocks stay intact. Chests stay closed.",
                "Both players agree. Bosses remain dangerous."};
        for (int i = 0; i < 2; i++) {
            int rowY = 362 + i * 51;
            RunicIcons.paint(graphics, i == 0 ? RunicIcons.Symbol.TERRAIN : RunicIcons.Symbol.COMPANIONS,
                    641, rowY + 17, 19, true, detailFade);
            AbyssType.label(graphics, labels[i], 668, rowY + 1, 245, 6.4f, 0f, c(0xfff4f1e8, detailFade));
            AstralSkin.paragraph(graphics, texts[i], 668, rowY + 18, 245, 9, c(0xffa9b7cc, detailFade), 2);
        }
    }

    private void drawInvites(GuiGraphics graphics, Page page, float pageAlpha) {
        float pageFade = frame.page() * pageAlpha;
        float detailFade = frame.detail() * pageAlpha;
        var received = CompanionPresentation.invites(page.state, page.filter);
        CompanionDepthSkin.heading(graphics, "COMPANIONS / INVITATIONS", "Invitations",
                received.isEmpty() ? "NO PENDING INVITATIONS" : received.size() + " PENDING", pageFade);
        var selectedInvite = received.stream().filter(entry -> entry.id().equals(page.invite))
                .findFirst().orElse(null);
        if (selectedInvite == null) {
            CompanionDepthSkin.panel(graphics, new Rect(613, 226, 315, 181), false, detailFade);
            center(graphics, "No pending invitations", 770, 267, 285, 24, c(0xfff4f1e8, detailFade));
            AstralSkin.paragraph(graphics, "Invitations from other players will appear here. "
                            + "Use the filters to view team or party invitations.",
                    636, 317, 269, 10, c(0xffa9b7cc, detailFade), 5);
            return;
        }

        // Up to 3 rows starting at the page offset.
        for (int i = 0; i < Math.min(3, received.size() - page.letters); i++) {
            var listed = received.get(page.letters + i);
            var geometry = CompanionComposition.invite(i);
            boolean chosen = listed.id().equals(page.invite);
            CompanionDepthSkin.panel(graphics, new Rect(geometry.x(), geometry.y(), geometry.w(), geometry.h()), chosen, pageFade);
            if (chosen) {
                Draw.fill(graphics, geometry.x() + .8f, geometry.y() + 11, geometry.x() + 1.5f,
                        geometry.y() + geometry.h() - 11, c(0xff63d8ff, pageFade * .75f));
                AbyssSkin.diamond(graphics, geometry.x() + 1f, geometry.y() + geometry.h() / 2f, 3.5f, pageFade * .8f);
            }
            AstralSkin.title(graphics, listed.name(), 627, geometry.y() + 8, 235, 20, c(0xfff4f1e8, pageFade));
            AbyssType.label(graphics, listed.party() ? "PARTY" : "TEAM", 627, geometry.y() + 35, 43, 5.2f,
                    0f, c(0xff63d8ff, pageFade));
            AstralSkin.body(graphics, "From " + listed.from(), 674, geometry.y() + 35, 172, 8, c(0xffa9b7cc, pageFade));
            long remaining = CompanionPresentation.remaining(listed, TeamsClient.receivedAt, now());
            // Rounds the remaining ticks up to whole seconds: 21 shows "2 s", 20 shows "1 s".
            AstralSkin.body(graphics, remaining == 0 ? "Expired" : (remaining + 19) / 20 + " s",
                    877, geometry.y() + 12, 37, 10, c(0xffa9b7cc, pageFade));
        }
        AstralSkin.paragraph(graphics, selectedInvite.regression()
                        ? "Quest progress will change. Review the reset before joining. Claimed rewards stay claimed."
                        : "Joining replaces your existing " + (selectedInvite.party() ? "party." : "team.")
                        + " Any claimed rewards stay claimed.", 615, 475, 310, 9,
                c(0xffa9b7cc, detailFade), 4);
    }

    private void drawFooter(GuiGraphics graphics) {
        // A form error replaces the server message; the sage line is drawn only once the detail
        // layer is nearly opaque.
        float fade = frame.detail();
        int x = 176, y = 530, w = 738;
        if (departing()) return;
        if (!formError.isEmpty()) {
            AstralSkin.body(graphics, formError, x, y, w, 6, c(0xff63d8ff, fade));
            return;
        }
        if (message.isEmpty()) return;
        if (fade > .98f) {
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(x, y - 2, 0f);
                graphics.pose().scale(.6f, .6f, 1f);
                // The width is divided by the .6 scale so the text spans w canvas units.
                sage.renderText(graphics, 0, 0, Math.round(w / .6f));
            } finally { graphics.pose().popPose(); }
        }
    }

    private void drawDialog(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        float fade = reduced ? 1f : ease(age(dialogAt), .20f);
        AstralSkin.modalVeil(graphics);
        AstralSkin.panel(graphics, dialogRect(), fade);
        // For the first .28 s an outline traces the panel, its brightness peaking halfway through.
        if (!reduced && age(dialogAt) < .28f)
            RunicLakeScene.path(graphics, new float[][]{{246, 427}, {246, 113}, {256, 103}, {704, 103},
                            {714, 113}, {714, 427}, {704, 437}, {256, 437}, {246, 427}},
                    ease(age(dialogAt), .28f), .6f * (float) Math.sin(ease(age(dialogAt), .28f) * Math.PI));
        AbyssType.label(graphics, dialog.action.equals("accept_reset") ? "QUESTION." : "COMPANIONS",
                270, 123, 420, 6, c(0xff63d8ff, fade));
        AstralSkin.title(graphics, dialog.title, 270, 145, 420, 38, c(0xfff4f1e8, fade));
        AstralSkin.paragraph(graphics, dialog.copy, 270,
                dialog.kind == DialogKind.INVITE || dialog.kind == DialogKind.CHALLENGE ? 174 : 188,
                420, 9, c(0xffa9b7cc, fade), dialog.kind == DialogKind.CONFIRM ? 11 : 3);
        if (dialog.kind == DialogKind.INSPECT) {
            var target = CompanionPresentation.member(group(), dialog.target);
            if (target != null) drawVitals(graphics, state(), target.id(), 270, 218, 420, fade, 1f);
        }
        // Shown only in invite and challenge dialogs; rename has its own field, and the other
        // kinds have none.
        if (input != null && dialog.kind != DialogKind.RENAME && CompanionPresentation.targets(
                state(), dialog.kind == DialogKind.INVITE ? group() : null, draft).isEmpty())
            AstralSkin.body(graphics, "No matching online players.", 270, 230, 420, 9, c(0xff788398, fade));
        AstralSkin.paragraph(graphics, formError, 270, 365, 420, 8, c(0xff63d8ff, fade), 2);
        layerAlpha = 1f;
        // Modal widgets are drawn last so they sit above the dialog panel.
        for (Item item : items) if (item.zone == Zone.MODAL) item.widget.render(graphics, mouseX, mouseY, delta);
    }
}
