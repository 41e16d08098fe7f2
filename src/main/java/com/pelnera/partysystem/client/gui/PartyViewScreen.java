/*
 * Client screen for a player who is in a party: it shows a leader card, a searchable and
 * scrollable list of the other members with status, level, health and hunger, and buttons for
 * Settings, Leave, Close and the leader-only Invite, Kick and Leader actions. Panel size and row
 * count are fixed in init, while render and mouseClicked each recompute the same per-element
 * coordinates, so a layout change must be made in both places. The member list is rebuilt from
 * ClientPartyData on every render, and scrollOffset is shared by the wheel, scrollbar click and
 * drag handlers. Party actions are only sent to the server as RequestPartyActionPacket; nothing is
 * changed locally.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;
import com.pelnera.partysystem.party.PartyMember;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class PartyViewScreen extends PartyScreen {
    /**
     * Panel geometry set once in init and read by render and mouseClicked for drawing and hit
     * testing.
     */
    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;

    private EditBox searchField;

    /**
     * Index into filteredMembers of the first visible row; reset to 0 whenever the search text
     * changes.
     */
    private int scrollOffset = 0;
    /**
     * Row count that fits the list area, never below 2.
     */
    private int visibleMembers;
    private int memberHeight;

    /**
     * Scrollbar rectangle captured in render so the mouse handlers test the same area; all zero
     * until the first frame.
     */
    private int scrollbarX, scrollbarY, scrollbarHeight;
    /**
     * Set by a left click on the scrollbar and cleared by the next left-button release.
     */
    private boolean isDraggingScrollbar = false;

    /**
     * Non-leader members that match the search, in ClientPartyData order; the leader is held
     * separately.
     */
    private List<ClientPartyData.ClientMember> filteredMembers = new ArrayList<>();
    private ClientPartyData.ClientMember leader = null;

    private boolean isLeader = false;

    public PartyViewScreen() {
        super(Component.literal("Party View"));
    }

    @Override
    protected void init() {
        super.init();

        float scale = GuiHelper.getGuiScaleFactor();

        // Base size scaled, e.g. scale 1 gives 340x260, memberHeight max(34, 38) = 38 and (260 -
        // 160) / 38 = 2 rows; scale 1.5 gives 510x390, memberHeight 57 and 230 / 57 = 4 rows.
        guiWidth = (int) (340 * scale);
        guiHeight = (int) (260 * scale);

        memberHeight = Math.max(34, (int) (38 * scale));
        int membersAreaHeight = guiHeight - 160;
        visibleMembers = Math.max(2, membersAreaHeight / memberHeight);

        // The panel is clamped to the window with margins, and the larger vertical margin leaves
        // room for the Close button drawn below the panel.
        guiWidth = Math.min(guiWidth, this.width - 20);
        guiHeight = Math.min(guiHeight, this.height - 50);

        // Row count is recomputed from the clamped height, e.g. a 250-pixel window gives guiHeight
        // 200, 40 / 38 = 1, raised to 2 by the floor.
        membersAreaHeight = guiHeight - 160;
        visibleMembers = Math.max(2, membersAreaHeight / memberHeight);

        guiLeft = (this.width - guiWidth) / 2;
        guiTop = (this.height - guiHeight) / 2;

        // Without a party the screen switches to the main party screen and returns before the
        // search field is built.
        if (!ClientPartyData.isInParty()) {
            minecraft.setScreen(new PartyMainScreen());
            return;
        }

        isLeader = ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID());

        // The x here matches the x render assigns; render also moves the field each frame, so this
        // y holds only until then.
        int searchLabelWidth = font.width("Search:") + 5;
        int searchX = guiLeft + 12 + searchLabelWidth;
        int searchWidth = Math.max(50, guiWidth - searchLabelWidth - 30);
        int searchY = guiTop + (int)(105 * scale);
        searchField = new EditBox(font, searchX, searchY, searchWidth, 14, Component.literal("Search"));
        searchField.setMaxLength(32);
        // Every edit refilters the list and resets scrolling through onSearchChanged.
        searchField.setResponder(this::onSearchChanged);
        // No border because render paints its own backdrop and label behind the field.
        searchField.setBordered(false);
        // Registered for input only; render draws it explicitly after its backdrop.
        addWidget(searchField);

        updateFilteredMembers();
    }

    private void onSearchChanged(String search) {
        updateFilteredMembers();
        // Back to the top, since the filtered list may now be shorter than the old offset.
        scrollOffset = 0;
    }

    /**
     * The leader is always taken out of the list, whatever the search; other members stay when the
     * search is empty or their lowercased name contains the trimmed, lowercased text, e.g. "  Ste
     * " keeps "Steve". With no search field yet the search is empty, so nothing is filtered. If
     * several members are flagged as leader, the last one is kept and the others are dropped.
     */
    private void updateFilteredMembers() {
        String search = searchField != null ? searchField.getValue().toLowerCase().trim() : "";

        leader = null;
        filteredMembers = new ArrayList<>();

        for (ClientPartyData.ClientMember member : ClientPartyData.getMembers()) {
            if (member.isLeader) {
                leader = member;
                continue;
            }

            if (!search.isEmpty() && !member.playerName.toLowerCase().contains(search)) {
                continue;
            }

            filteredMembers.add(member);
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The background is drawn first and the panel over it, so each later fill stacks on top.
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);
        // The list and the leader flag are rebuilt every frame so they follow changes in
        // ClientPartyData without needing a refresh event.
        updateFilteredMembers();
        isLeader = ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID());

        float scale = GuiHelper.getGuiScaleFactor();

        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);

        guiGraphics.drawString(font, "Nova's Party System", guiLeft + 10, guiTop + 8, GuiHelper.getTextColor(), false);

        // Header button positions are repeated literally in mouseClicked, e.g. with guiWidth 340
        // Settings spans 250 to 292 and Leave 296 to 334 from guiLeft.
        int btnY = guiTop + 5;

        int settingsX = guiLeft + guiWidth - 90;
        int settingsW = 42;
        boolean settingsHovered = GuiHelper.isMouseOver(mouseX, mouseY, settingsX, btnY, settingsW, 16);
        GuiHelper.drawButton(guiGraphics, settingsX, btnY, settingsW, 16, "Settings", settingsHovered, true);

        int leaveX = guiLeft + guiWidth - 44;
        int leaveW = 38;
        boolean leaveHovered = GuiHelper.isMouseOver(mouseX, mouseY, leaveX, btnY, leaveW, 16);
        GuiHelper.drawAccentButton(guiGraphics, leaveX, btnY, leaveW, 16, "Leave", GuiHelper.RED, GuiHelper.RED_HOVER, leaveHovered, true);

        guiGraphics.fill(guiLeft + 6, guiTop + 24, guiLeft + guiWidth - 6, guiTop + 25, GuiHelper.getBorderColor());

        // The leader card, count and Invite appear only when some member is flagged as leader.
        if (leader != null) {
            int leaderY = guiTop + 30;
            // Face size is kept between 32 and 44, e.g. scale 1 gives 40.
            int leaderFaceSize = Math.max(32, (int)(40 * scale));
            leaderFaceSize = Math.min(leaderFaceSize, 44);
            // OR-ing 0xFF000000 sets full alpha, so the member's RGB colour draws opaque.
            GuiHelper.drawPlayerFaceWithBorder(guiGraphics, leader.playerName, guiLeft + 12, leaderY, leaderFaceSize, 0xFF000000 | leader.color);

            int infoX = guiLeft + leaderFaceSize + 18;
            guiGraphics.drawString(font, leader.playerName, infoX, leaderY + 2, GuiHelper.getTextColor(), false);
            guiGraphics.drawString(font, "Party Leader", infoX, leaderY + 13, 0xFFFFAA00, false);

            String countText = ClientPartyData.getMemberCount() + "/" + ClientPartyData.getMaxSize() + " members";
            guiGraphics.drawString(font, countText, infoX, leaderY + 24, GuiHelper.getSecondaryTextColor(), false);

            // inviteY resolves to guiTop + 40, which is the constant mouseClicked tests against.
            if (isLeader) {
                int inviteX = guiLeft + guiWidth - 58;
                int inviteY = leaderY + 10;
                int inviteW = 48;
                boolean inviteHovered = GuiHelper.isMouseOver(mouseX, mouseY, inviteX, inviteY, inviteW, 18);
                GuiHelper.drawAccentButton(guiGraphics, inviteX, inviteY, inviteW, 18, "Invite",
                        GuiHelper.GREEN, GuiHelper.GREEN_HOVER, inviteHovered, true);
            }
        }

        // At scale 1 the divider is at guiTop + 78, the label at +84, the search box at +98 and
        // the list at +118; mouseClicked repeats this chain.
        int dividerY = guiTop + (int)(78 * scale);
        guiGraphics.fill(guiLeft + 6, dividerY, guiLeft + guiWidth - 6, dividerY + 1, GuiHelper.getBorderColor());

        int membersLabelY = dividerY + 6;
        guiGraphics.drawString(font, "Members:", guiLeft + 10, membersLabelY, GuiHelper.getTextColor(), false);

        int searchBoxY = membersLabelY + 14;
        // The backdrop width is capped at 200 pixels.
        int searchBoxWidth = Math.min(guiWidth - 24, 200);
        guiGraphics.fill(guiLeft + 10, searchBoxY - 2, guiLeft + 10 + searchBoxWidth, searchBoxY + 14, GuiHelper.isDarkMode() ? 0xFF1A1A2E : 0xFFD0C0B0);
        guiGraphics.drawString(font, "Search:", guiLeft + 13, searchBoxY + 1, GuiHelper.getSecondaryTextColor(), false);
        
        int searchLabelWidth = font.width("Search:") + 5;
        searchField.setX(guiLeft + 12 + searchLabelWidth);
        searchField.setY(searchBoxY);
        searchField.render(guiGraphics, mouseX, mouseY, partialTick);

        int memberListY = searchBoxY + 20;
        // Height comes from the row count fixed in init, e.g. 2 rows of 38 give 76.
        int membersAreaHeight = visibleMembers * memberHeight;
        int memberAreaWidth = guiWidth - 24;

        scrollbarX = guiLeft + guiWidth - 14;
        scrollbarY = memberListY;
        scrollbarHeight = membersAreaHeight;
        
        guiGraphics.fill(guiLeft + 8, memberListY - 2, guiLeft + guiWidth - 16, memberListY + membersAreaHeight + 2, GuiHelper.isDarkMode() ? 0x80000000 : 0x40000000);

        // Only rows that exist are drawn, e.g. offset 3, 2 visible and 4 members draw row 3 alone.
        int endIndex = Math.min(scrollOffset + visibleMembers, filteredMembers.size());
        for (int i = scrollOffset; i < endIndex; i++) {
            int memberY = memberListY + (i - scrollOffset) * memberHeight;
            renderMemberEntry(guiGraphics, filteredMembers.get(i), guiLeft + 10, memberY, memberAreaWidth - 6, memberHeight - 2, mouseX, mouseY);
        }

        // The scrollbar is drawn for any non-empty list, but it responds to clicks and drags only
        // when there are more members than rows.
        if (!filteredMembers.isEmpty()) {
            GuiHelper.drawScrollbar(guiGraphics, scrollbarX, scrollbarY, 6, scrollbarHeight, scrollOffset, filteredMembers.size(), visibleMembers, mouseX, mouseY);
        }

        // Close sits 6 pixels below the panel, centred horizontally.
        int closeY = guiTop + guiHeight + 6;
        int closeBtnWidth = 70;
        int closeBtnX = guiLeft + (guiWidth - closeBtnWidth) / 2;

        boolean closeHovered = GuiHelper.isMouseOver(mouseX, mouseY, closeBtnX, closeY, closeBtnWidth, 20);
        GuiHelper.drawButton(guiGraphics, closeBtnX, closeY, closeBtnWidth, 20, "Close", closeHovered, true);

        // The superclass renders last, so anything it draws lies on top of this panel.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws one member row: a background, a 3-pixel colour stripe, the face, name, status, a
     * right-aligned level, health and hunger bars, and, for a leader viewing someone else, Kick
     * and Leader buttons.
     */
    private void renderMemberEntry(GuiGraphics guiGraphics, ClientPartyData.ClientMember member, int x, int y, int width, int height, int mouseX, int mouseY) {
        guiGraphics.fill(x, y, x + width, y + height, GuiHelper.isDarkMode() ? 0xAA2A2A3E : 0xAAD4C4B0);
        guiGraphics.fill(x, y, x + 3, y + height, 0xFF000000 | member.color);

        // The face never exceeds 22 pixels and keeps 4 pixels of margin above and below, e.g. row
        // height 36 gives 22.
        int faceSize = Math.min(22, height - 8);
        GuiHelper.drawPlayerFaceWithBorder(guiGraphics, member.playerName, x + 6, y + (height - faceSize) / 2, faceSize, 0xFF000000 | member.color);

        int textX = x + faceSize + 12;

        guiGraphics.drawString(font, member.playerName, textX, y + 3, GuiHelper.getTextColor(), false);

        String statusText = getStatusText(member.status);
        int statusColor = getStatusColor(member.status);
        guiGraphics.drawString(font, statusText, textX, y + 13, statusColor, false);

        String levelText = "Lv." + member.experienceLevel;
        int levelWidth = font.width(levelText);
        guiGraphics.drawString(font, levelText, x + width - levelWidth - 6, y + 3, 0xFF80FF80, false);

        int barY = y + height - 8;
        // Bar width is capped at 50, e.g. width 310 with a 34-pixel text offset gives (310 - 34 -
        // 120) / 2 = 78, so 50; the hunger bar is 10 narrower.
        int barWidth = Math.min(50, (width - (textX - x) - 120) / 2);
        
        GuiHelper.drawHealthBar(guiGraphics, textX, barY, barWidth, 4, member.health, member.maxHealth);
        GuiHelper.drawHungerBar(guiGraphics, textX + barWidth + 4, barY, barWidth - 10, 4, member.foodLevel);

        // No buttons appear on the viewer's own row; the offsets must match kickX and promoteX in
        // mouseClicked, where x is guiLeft + 10 and width is entryWidth.
        if (isLeader && !member.playerId.equals(Minecraft.getInstance().player.getUUID())) {
            int btnY = y + 18;

            int kickX = x + width - 85;
            int kickW = 36;
            boolean kickHovered = GuiHelper.isMouseOver(mouseX, mouseY, kickX, btnY, kickW, 12);
            GuiHelper.drawAccentButton(guiGraphics, kickX, btnY, kickW, 12, "Kick", GuiHelper.RED, GuiHelper.RED_HOVER, kickHovered, true);

            int promoteX = x + width - 45;
            int promoteW = 42;
            boolean promoteHovered = GuiHelper.isMouseOver(mouseX, mouseY, promoteX, btnY, promoteW, 12);
            GuiHelper.drawAccentButton(guiGraphics, promoteX, btnY, promoteW, 12, "Leader", GuiHelper.ORANGE, GuiHelper.YELLOW, promoteHovered, true);
        }
    }

    /**
     * Maps each status to a bracketed label; unlisted values read as Online, and a null status
     * throws NullPointerException at the switch.
     */
    private String getStatusText(PartyMember.PlayerStatus status) {
        switch (status) {
            case ONLINE: return "[Online]";
            case AFK: return "[AFK]";
            case IN_COMBAT: return "[Combat]";
            case DEAD: return "[Dead]";
            case OFFLINE: return "[Offline]";
            default: return "[Online]";
        }
    }

    /**
     * Opaque ARGB colours in the same order as the labels, with the same Online fallback.
     */
    private int getStatusColor(PartyMember.PlayerStatus status) {
        switch (status) {
            case ONLINE: return 0xFF44FF44;
            case AFK: return 0xFFFFAA00;
            case IN_COMBAT: return 0xFFFF4444;
            case DEAD: return 0xFF888888;
            case OFFLINE: return 0xFF666666;
            default: return 0xFF44FF44;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here. Targets are checked in order: scrollbar, Settings,
        // Leave, Invite, member buttons, Close; the first hit returns true.
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;
            float scale = GuiHelper.getGuiScaleFactor();

            // The hit strip is 10 pixels wide starting 2 pixels left of the 6-pixel drawn bar; a
            // click jumps straight to that position and starts a drag.
            if (filteredMembers.size() > visibleMembers) {
                if (GuiHelper.isMouseOver(mx, my, scrollbarX - 2, scrollbarY, 10, scrollbarHeight)) {
                    isDraggingScrollbar = true;
                    scrollOffset = GuiHelper.calculateScrollFromMouse(my, scrollbarY, scrollbarHeight, filteredMembers.size(), visibleMembers);
                    return true;
                }
            }

            int btnY = guiTop + 5;

            int settingsX = guiLeft + guiWidth - 90;
            if (GuiHelper.isMouseOver(mx, my, settingsX, btnY, 42, 16)) {
                minecraft.setScreen(new PartySettingsScreen());
                return true;
            }

            int leaveX = guiLeft + guiWidth - 44;
            if (GuiHelper.isMouseOver(mx, my, leaveX, btnY, 38, 16)) {
                // The leave request is sent and the screen closes without waiting for a reply.
                PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.LEAVE_PARTY));
                onClose();
                return true;
            }

            // Requires a leader as well, matching render, which draws Invite only inside the
            // leader card.
            if (isLeader && leader != null) {
                int inviteX = guiLeft + guiWidth - 58;
                int inviteY = guiTop + 40;
                if (GuiHelper.isMouseOver(mx, my, inviteX, inviteY, 48, 18)) {
                    minecraft.setScreen(new PartyInviteOptionsScreen());
                    return true;
                }
            }

            // These locals are not stored by render, so the same formulas are recomputed here to
            // find the rows.
            int dividerY = guiTop + (int)(78 * scale);
            int membersLabelY = dividerY + 6;
            int searchBoxY = membersLabelY + 14;
            int memberListY = searchBoxY + 20;
            int memberAreaWidth = guiWidth - 24;

            int endIndex = Math.min(scrollOffset + visibleMembers, filteredMembers.size());
            for (int i = scrollOffset; i < endIndex; i++) {
                int memberY = memberListY + (i - scrollOffset) * memberHeight;
                ClientPartyData.ClientMember member = filteredMembers.get(i);

                // Same guard as render, so hidden buttons cannot be clicked.
                if (isLeader && !member.playerId.equals(Minecraft.getInstance().player.getUUID())) {
                    int entryWidth = memberAreaWidth - 6;
                    int actionY = memberY + 18;

                    int kickX = guiLeft + 10 + entryWidth - 85;
                    int kickW = 36;
                    if (GuiHelper.isMouseOver(mx, my, kickX, actionY, kickW, 12)) {
                        // Both actions name the target by player name, not UUID.
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(
                                RequestPartyActionPacket.ActionType.KICK_PLAYER, member.playerName));
                        return true;
                    }

                    int promoteX = guiLeft + 10 + entryWidth - 45;
                    int promoteW = 42;
                    if (GuiHelper.isMouseOver(mx, my, promoteX, actionY, promoteW, 12)) {
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(
                                RequestPartyActionPacket.ActionType.TRANSFER_LEADERSHIP, member.playerName));
                        return true;
                    }
                }
            }

            int closeY = guiTop + guiHeight + 6;
            int closeBtnWidth = 70;
            int closeBtnX = guiLeft + (guiWidth - closeBtnWidth) / 2;
            if (GuiHelper.isMouseOver(mx, my, closeBtnX, closeY, closeBtnWidth, 20)) {
                onClose();
                return true;
            }
        }

        // Misses and other buttons fall through to the superclass, which also lets the registered
        // search field take focus.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Any left release ends a scrollbar drag, wherever the pointer is.
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The offset is recomputed from the absolute mouse y on every drag event rather than by
        // adding dragY.
        if (isDraggingScrollbar && filteredMembers.size() > visibleMembers) {
            scrollOffset = GuiHelper.calculateScrollFromMouse((int) mouseY, scrollbarY, scrollbarHeight, filteredMembers.size(), visibleMembers);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up moves toward offset 0 and wheel down stops once the last member is visible,
        // e.g. 5 members and 2 rows allow offsets 0 to 3; scrolling works anywhere on the screen.
        if (scrollY > 0 && scrollOffset > 0) {
            scrollOffset--;
            return true;
        } else if (scrollY < 0 && scrollOffset + visibleMembers < filteredMembers.size()) {
            scrollOffset++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
