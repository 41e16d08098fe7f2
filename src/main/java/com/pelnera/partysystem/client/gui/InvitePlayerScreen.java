/*
 * Shows a scrollable list of online players that can be invited to the party, taken from the
 * client connection's player list. The local player is left out by name, current party members by
 * UUID, and the rest are filtered by a case-insensitive substring search. Each row's Invite button
 * sends an INVITE_PLAYER request with that player's name. Invite All opens a modal warning that
 * takes all input until it is cancelled, confirmed or closed with Escape. init computes the layout
 * fields, and render and mouseClicked both use them, so the hit-test geometry must stay in step
 * with the drawn geometry.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.keybind.PartyKeybinds;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Screen for inviting players to the party.
 */
public class InvitePlayerScreen extends PartyScreen {
    
    /**
     * Set in init from the GUI scale and clamped to the window; guiLeft and guiTop center the
     * panel on screen.
     */
    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    
    /**
     * Null until init runs, which is why updateFilteredPlayers checks it before reading the text.
     */
    private EditBox searchField;
    /**
     * Index into filteredPlayers of the first shown row; render clamps it to the range 0 to size
     * minus visiblePlayers.
     */
    private int scrollOffset = 0;
    private int visiblePlayers;
    private int playerHeight;
    /**
     * Ignores the search text: true whenever anyone other than the local player and current
     * members is online. It gates the Invite All button and the Confirm button.
     */
    private boolean hasAnyInvitablePlayers;
    /**
     * While set, clicks, scrolling, typed characters and every key except the party menu key are
     * swallowed by the warning.
     */
    private boolean showInviteAllConfirm;
    
    /**
     * Replaced with a new list on each update, or emptied when there is no connection.
     */
    private List<PlayerInfo> filteredPlayers = new ArrayList<>();
    
    public InvitePlayerScreen() {
        super(Component.literal("Invite Player"));
    }
    
    @Override
    protected void init() {
        super.init();
        
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        
        guiWidth = (int)(280 * scaleFactor);
        guiHeight = (int)(220 * scaleFactor);
        playerHeight = (int)(26 * scaleFactor);
        // At least 3 rows are asked for. For example, a scale of 1.0 gives a 280x220 panel, 26 px
        // rows and 5 rows.
        visiblePlayers = Math.max(3, (int)(5 * scaleFactor));
        
        // Keeps a 10 px side margin and a 20 px vertical margin; e.g. scale 2 on a 427x240 window
        // gives 560x440, clamped to 407x200, and then (200-90)/52 = 2 visible rows.
        guiWidth = Math.min(guiWidth, width - 20);
        guiHeight = Math.min(guiHeight, height - 40);
        // The rows start 60 px below the panel's top and end above the Back button, 30 px above
        // its bottom; at least one row is shown.
        visiblePlayers = Math.max(1, Math.min(visiblePlayers, (guiHeight - 90) / playerHeight));
        
        guiLeft = (width - guiWidth) / 2;
        guiTop = (height - guiHeight) / 2;
        
        // Search field
        int searchFieldWidth = Math.max(60, guiWidth - 85);
        // The field sits 70 px right of the panel edge, past the "Search:" label, and leaves 15 px
        // on the right; a 280 px panel gives a 195 px field, with 60 px as the minimum.
        searchField = new EditBox(font, guiLeft + 70, guiTop + 35, searchFieldWidth, 16, 
                Component.literal("Search"));
        searchField.setMaxLength(32);
        // The responder fires on every edit, so the list is refiltered as the user types.
        searchField.setResponder(this::onSearchChanged);
        // The border is off because render fills its own box behind the field.
        searchField.setBordered(false);
        // Registered with addWidget, so it gets input but is not drawn automatically; render draws
        // it explicitly.
        addWidget(searchField);
        
        // Runs after searchField is assigned, so the filter already reads the field's value.
        updateFilteredPlayers();
    }
    
    private void onSearchChanged(String text) {
        updateFilteredPlayers();
        // Jumps back to the top so the first matches are visible after each edit.
        scrollOffset = 0;
    }
    
    private void updateFilteredPlayers() {
        // Both sides are lowercased, so "ste" matches "Steve"; an empty search keeps every
        // candidate.
        String search = searchField != null ? searchField.getValue().toLowerCase() : "";
        var mc = Minecraft.getInstance();
        
        // With no connection the list is emptied, while hasAnyInvitablePlayers keeps its previous
        // value.
        if (mc.getConnection() == null) {
            filteredPlayers.clear();
            return;
        }
        
        Collection<PlayerInfo> allPlayers = mc.getConnection().getOnlinePlayers();
        // The local player is excluded by name comparison, not by UUID.
        String selfName = mc.player.getName().getString();
        
        // Get current party member IDs
        List<UUID> partyMemberIds = ClientPartyData.getMembers().stream()
                .map(m -> m.playerId)
                .collect(Collectors.toList());
        
        filteredPlayers = allPlayers.stream()
                .filter(p -> !p.getProfile().getName().equals(selfName))
                .filter(p -> !partyMemberIds.contains(p.getProfile().getId()))  // Not already in party
                .filter(p -> search.isEmpty() || p.getProfile().getName().toLowerCase().contains(search))
                .collect(Collectors.toList());

        // Uses the same first two filters without the search, so Invite All does not depend on the
        // search text.
        hasAnyInvitablePlayers = allPlayers.stream()
                .anyMatch(p -> !p.getProfile().getName().equals(selfName)
                        && !partyMemberIds.contains(p.getProfile().getId()));
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Use parent's background rendering
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);
        // The list is rebuilt every frame, so players joining or leaving and party membership
        // changes show up without reopening the screen; the scroll then stays within the list.
        updateFilteredPlayers();
        // Example: with 7 players and 5 rows, an offset of 4 becomes min(4, 2) = 2; with 3
        // players, 3 - 5 is negative and the max brings the offset to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, filteredPlayers.size() - visiblePlayers));
        
        // Main panel
        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);
        
        // Title
        GuiHelper.drawCenteredText(guiGraphics, "Invite Player", guiLeft + guiWidth / 2, guiTop + 12, 
                GuiHelper.getTextColor());
        
        // Search bar with box
        guiGraphics.fill(guiLeft + 12, guiTop + 32, guiLeft + guiWidth - 12, guiTop + 52,
                GuiHelper.isDarkMode() ? 0xFF1A1A2E : 0xFFD0C0B0);
        guiGraphics.drawString(font, "Search:", guiLeft + 15, guiTop + 37, 
                GuiHelper.getSecondaryTextColor(), false);
        searchField.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Player list
        int listY = guiTop + 60;
        // At scale 1 this is 5 x 26 = 130, so the list spans guiTop+60 to +190, where the Back
        // button starts.
        int listHeight = visiblePlayers * playerHeight;
        
        guiGraphics.fill(guiLeft + 8, listY - 2, guiLeft + guiWidth - 8, listY + listHeight + 2,
                GuiHelper.isDarkMode() ? 0x80000000 : 0x40000000);
        
        if (filteredPlayers.isEmpty()) {
            GuiHelper.drawCenteredText(guiGraphics, "No players available", 
                    guiLeft + guiWidth / 2, listY + listHeight / 2 - 4, 
                    GuiHelper.getSecondaryTextColor());
        } else {
            // Clamped so the last page can show fewer than visiblePlayers rows.
            int endIndex = Math.min(scrollOffset + visiblePlayers, filteredPlayers.size());
            
            for (int i = scrollOffset; i < endIndex; i++) {
                int playerY = listY + (i - scrollOffset) * playerHeight;
                // Each entry is given playerHeight - 2, which leaves a 2 px gap between rows.
                renderPlayerEntry(guiGraphics, filteredPlayers.get(i),
                        guiLeft + 12, playerY, guiWidth - 24, playerHeight - 2, mouseX, mouseY);
            }
            
            // Scroll indicators
            if (scrollOffset > 0) {
                GuiHelper.drawCenteredText(guiGraphics, "^", guiLeft + guiWidth / 2, listY - 10,
                        GuiHelper.getSecondaryTextColor());
            }
            if (scrollOffset + visiblePlayers < filteredPlayers.size()) {
                GuiHelper.drawCenteredText(guiGraphics, "v", guiLeft + guiWidth / 2, 
                        listY + listHeight + 2, GuiHelper.getSecondaryTextColor());
            }
        }
        
        // Back button
        int backBtnX = guiLeft + (guiWidth - 80) / 2;
        // mouseClicked must use the same position and size, 80x22.
        int backBtnY = guiTop + guiHeight - 30;
        boolean backHovered = GuiHelper.isMouseOver(mouseX, mouseY, backBtnX, backBtnY, 80, 22);
        GuiHelper.drawButton(guiGraphics, backBtnX, backBtnY, 80, 22, "Back", backHovered, true);

        int inviteAllX = guiLeft + guiWidth - 70;
        int inviteAllY = guiTop + 8;
        // The hover highlight is suppressed while the warning covers the button.
        boolean inviteAllHovered = !showInviteAllConfirm
                && GuiHelper.isMouseOver(mouseX, mouseY, inviteAllX, inviteAllY, 60, 18);
        // Its last flag is hasAnyInvitablePlayers, the same condition mouseClicked checks before
        // opening the warning.
        GuiHelper.drawAccentButton(guiGraphics, inviteAllX, inviteAllY, 60, 18, "Invite All",
                GuiHelper.GREEN, GuiHelper.GREEN_HOVER, inviteAllHovered, hasAnyInvitablePlayers);

        // The parent renders after the panel contents, and the warning renders after both so that
        // it stays on top.
        super.render(guiGraphics, mouseX, mouseY, partialTick);

        if (showInviteAllConfirm) {
            renderInviteAllWarning(guiGraphics, mouseX, mouseY);
        }
    }

    private void renderInviteAllWarning(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Capped at 290 px wide with at least a 15 px margin on each side of the window.
        int boxW = Math.min(width - 30, 290);
        int boxH = 118;
        int boxX = (width - boxW) / 2;
        int boxY = (height - boxH) / 2;

        // A translucent fill over the whole screen dims everything behind the box.
        guiGraphics.fill(0, 0, width, height, 0x88000000);
        GuiHelper.drawPanel(guiGraphics, boxX, boxY, boxW, boxH);

        GuiHelper.drawCenteredText(guiGraphics, "Invite All Warning", boxX + boxW / 2, boxY + 10, 0xFFEBC769);

        String line1 = "This will invite every online player";
        String line2 = "who is not already in a party.";
        String line3 = "Use this for server-wide party calls.";
        GuiHelper.drawCenteredText(guiGraphics, line1, boxX + boxW / 2, boxY + 30, GuiHelper.getTextColor());
        GuiHelper.drawCenteredText(guiGraphics, line2, boxX + boxW / 2, boxY + 42, GuiHelper.getTextColor());
        GuiHelper.drawCenteredText(guiGraphics, line3, boxX + boxW / 2, boxY + 56,
                GuiHelper.getSecondaryTextColor());

        String eligible = hasAnyInvitablePlayers ? "Eligible players available" : "No eligible players found";
        int eligibleColor = hasAnyInvitablePlayers ? 0xFF78D47A : 0xFFFF8A8A;
        GuiHelper.drawCenteredText(guiGraphics, eligible, boxX + boxW / 2, boxY + 69, eligibleColor);

        // Cancel sits 40 px from the left edge and Confirm 40 px from the right; e.g. boxW 290
        // puts them at boxX+40 and boxX+170. mouseClicked repeats these numbers.
        int cancelX = boxX + 40;
        int confirmX = boxX + boxW - 120;
        int buttonY = boxY + boxH - 28;
        boolean cancelHover = GuiHelper.isMouseOver(mouseX, mouseY, cancelX, buttonY, 80, 18);
        boolean confirmHover = GuiHelper.isMouseOver(mouseX, mouseY, confirmX, buttonY, 80, 18);

        GuiHelper.drawButton(guiGraphics, cancelX, buttonY, 80, 18, "Cancel", cancelHover, true);
        GuiHelper.drawAccentButton(guiGraphics, confirmX, buttonY, 80, 18, "Confirm",
                GuiHelper.ORANGE, GuiHelper.YELLOW, confirmHover, hasAnyInvitablePlayers);
    }
    
    private void renderPlayerEntry(GuiGraphics guiGraphics, PlayerInfo player, int x, int y, 
            int width, int height, int mouseX, int mouseY) {
        // The name is used for both the face lookup and the label.
        String playerName = player.getProfile().getName();
        
        // Entry background
        guiGraphics.fill(x, y, x + width, y + height, 
                GuiHelper.isDarkMode() ? 0xAA2A2A3E : 0xAAD4C4B0);
        
        // Player head
        GuiHelper.drawPlayerFace(guiGraphics, playerName, x + 4, y + 3, 20);
        
        // Player name
        guiGraphics.drawString(font, playerName, x + 30, y + 7, GuiHelper.getTextColor(), false);
        
        // Invite button
        int inviteX = x + width - 55;
        int inviteY = y + 3;
        boolean inviteHovered = GuiHelper.isMouseOver(mouseX, mouseY, inviteX, inviteY, 50, 18);
        
        GuiHelper.drawAccentButton(guiGraphics, inviteX, inviteY, 50, 18, "Invite", GuiHelper.GREEN, GuiHelper.GREEN_HOVER, inviteHovered, true);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here; other buttons go straight to the parent.
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            // Recomputes the warning geometry from renderInviteAllWarning; the two must change
            // together.
            if (showInviteAllConfirm) {
                int boxW = Math.min(width - 30, 290);
                int boxH = 118;
                int boxX = (width - boxW) / 2;
                int boxY = (height - boxH) / 2;
                int cancelX = boxX + 40;
                int confirmX = boxX + boxW - 120;
                int buttonY = boxY + boxH - 28;

                if (GuiHelper.isMouseOver(mx, my, cancelX, buttonY, 80, 18)) {
                    showInviteAllConfirm = false;
                    return true;
                }

                // When no one is eligible, Confirm does nothing, and the click is still consumed
                // below.
                if (hasAnyInvitablePlayers && GuiHelper.isMouseOver(mx, my, confirmX, buttonY, 80, 18)) {
                    // The request carries no player name, only the action type.
                    PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.INVITE_ALL));
                    showInviteAllConfirm = false;
                    return true;
                }

                // Any other click, inside or outside the box, is consumed so the list beneath does
                // not react.
                return true;
            }

            int inviteAllX = guiLeft + guiWidth - 70;
            int inviteAllY = guiTop + 8;
            if (hasAnyInvitablePlayers && GuiHelper.isMouseOver(mx, my, inviteAllX, inviteAllY, 60, 18)) {
                showInviteAllConfirm = true;
                return true;
            }

            int listY = guiTop + 60;
            
            // Check player buttons
            int endIndex = Math.min(scrollOffset + visiblePlayers, filteredPlayers.size());
            // Only the visible rows are hit-tested, using the same row formula as render.
            for (int i = scrollOffset; i < endIndex; i++) {
                int playerY = listY + (i - scrollOffset) * playerHeight;
                int entryWidth = guiWidth - 24;
                
                int inviteX = guiLeft + 12 + entryWidth - 55;
                int inviteY = playerY + 3;
                if (GuiHelper.isMouseOver(mx, my, inviteX, inviteY, 50, 18)) {
                    // Reads the list as it was last rebuilt, and invites by name string.
                    PlayerInfo player = filteredPlayers.get(i);
                    PartyNetwork.sendToServer(new RequestPartyActionPacket(
                            RequestPartyActionPacket.ActionType.INVITE_PLAYER, 
                            player.getProfile().getName()));
                    return true;
                }
            }
            
            // Back button
            int backBtnX = guiLeft + (guiWidth - 80) / 2;
            int backBtnY = guiTop + guiHeight - 30;
            if (GuiHelper.isMouseOver(mx, my, backBtnX, backBtnY, 80, 22)) {
                // Back opens PartyViewScreen instead of closing the menu.
                minecraft.setScreen(new PartyViewScreen());
                return true;
            }
        }
        
        // Unhandled clicks reach the parent, which passes them to child widgets such as the search
        // field.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (showInviteAllConfirm) {
            return true;
        }

        // Each scroll event moves one row, whatever its size; a positive scrollY scrolls up.
        if (scrollY > 0 && scrollOffset > 0) {
            scrollOffset--;
            return true;
        } else if (scrollY < 0 && scrollOffset + visiblePlayers < filteredPlayers.size()) {
            scrollOffset++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running in singleplayer while the screen is open.
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // The party menu key bypasses the warning and goes to the parent handler even while the
        // warning is open.
        if (isPartyMenuKey(keyCode, scanCode)) {
            return super.keyPressed(keyCode, scanCode, modifiers);
        }

        if (showInviteAllConfirm) {
            // Escape closes only the warning. Every other key is swallowed so the screen behind
            // stays put.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                showInviteAllConfirm = false;
            }
            return true;
        }

        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private static boolean isPartyMenuKey(int keyCode, int scanCode) {
        // The null check makes an unset keybind match no key.
        return PartyKeybinds.OPEN_PARTY_GUI != null && PartyKeybinds.OPEN_PARTY_GUI.matches(keyCode, scanCode);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters do not reach the search field while the warning is up.
        if (showInviteAllConfirm) {
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }
}
