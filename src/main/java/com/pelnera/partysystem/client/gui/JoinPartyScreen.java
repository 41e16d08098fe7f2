/*
 * Shows a scrollable, filterable list of the parties the client knows about and lets the player
 * join a public one or ask to join a private one. init sizes and centres the panel, asks the
 * server for the party list and builds the search field. render rebuilds the filtered list from
 * ClientPartyData every frame, clamps the scroll offset and draws the panel, filter toggles, rows
 * and buttons. mouseClicked recomputes the same rectangles render draws, so a change to a button's
 * position or size must be made in both places. The scroll offset is shared by the wheel, the
 * scrollbar drag and both row loops, while filter and search changes reshape the list it indexes.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.PartyListPacket;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;
import com.pelnera.partysystem.network.packets.RequestPartyListPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Party browser screen showing available parties to join.
 */
public class JoinPartyScreen extends PartyScreen {
    
    /**
     * Panel size and top-left corner in screen pixels, set in init and read by render and
     * mouseClicked to place every element.
     */
    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    
    private EditBox searchField;
    /**
     * Index of the first filtered party shown; render clamps it to the range 0 to size minus
     * visibleParties on every frame.
     */
    private int scrollOffset = 0;
    /**
     * Number of rows that fit in the list area, at least one after init; also the step limit used
     * by wheel scrolling.
     */
    private int visibleParties;
    /**
     * Row pitch in pixels, at least 36; each row is drawn 2 pixels shorter than this, leaving a
     * gap between rows.
     */
    private int partyHeight;
    /**
     * Scrollbar track rectangle, written by render each frame and read by the click and drag
     * handlers to hit-test it and map mouse Y to an offset.
     */
    private int scrollbarX, scrollbarY, scrollbarHeight;
    /**
     * Set when a left click lands on the scrollbar and cleared on left-button release; while set,
     * drags move the list.
     */
    private boolean isDraggingScrollbar = false;
    /**
     * When true, only non-private parties pass the filter; the All and Open buttons switch it.
     */
    private boolean showPublicOnly = false;
    
    /**
     * The client party list after the privacy and search filters; visible rows are read from it
     * starting at scrollOffset.
     */
    private List<PartyListPacket.PartyListEntry> filteredParties = new ArrayList<>();
    
    public JoinPartyScreen() {
        super(Component.literal("Join Party"));
    }
    
    @Override
    protected void init() {
        super.init();
        
        // Every base size below is multiplied by this factor; at 1.5 the panel is 420 by 330
        // before it is clamped to the screen.
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        
        // Scale dimensions
        int baseWidth = 280;
        int baseHeight = 220;
        this.guiWidth = (int)(baseWidth * scaleFactor);
        this.guiHeight = (int)(baseHeight * scaleFactor);
        
        // At scale 1 the pitch is 40 pixels; the floor of 36 keeps room for the three text lines
        // drawn at offsets 3, 13 and 23 inside a row.
        this.partyHeight = Math.max(36, (int)(40 * scaleFactor));
        int listAreaHeight = guiHeight - 100;
        this.visibleParties = Math.max(2, listAreaHeight / partyHeight);
        
        // Ensure GUI fits on screen
        guiWidth = Math.min(guiWidth, width - 20);
        guiHeight = Math.min(guiHeight, height - 40);
        
        // Recomputed after the clamp so the row count fits the final height. At height 220 that is
        // (220 - 100) / 40 = 3 rows. The 100 pixels cover the title and search row above the list
        // and the Back button below it. At least one row is kept even if less room is left.
        listAreaHeight = guiHeight - 100;
        this.visibleParties = Math.max(1, listAreaHeight / partyHeight);
        
        // Centres the panel; both corners are used by every later position calculation.
        this.guiLeft = (width - guiWidth) / 2;
        this.guiTop = (height - guiHeight) / 2;
        
        // Request party list from server
        PartyNetwork.sendToServer(new RequestPartyListPacket());
        
        // Search field
        int searchFieldWidth = Math.max(60, guiWidth - 160);
        int searchFieldX = guiLeft + 60;
        searchField = new EditBox(font, searchFieldX, guiTop + 35, searchFieldWidth, 16, Component.literal("Search"));
        searchField.setMaxLength(32);
        searchField.setResponder(this::onSearchChanged);
        searchField.setBordered(false);
        // addWidget gives the field input but does not draw it, so render draws it itself after
        // painting the search background.
        addWidget(searchField);
        
        // Builds the first filtered list with whatever party data the client already holds.
        updateFilteredParties();
    }
    
    /**
     * Any text change refilters and returns to the top, since the old offset may point past the
     * shorter result.
     */
    private void onSearchChanged(String text) {
        updateFilteredParties();
        scrollOffset = 0;
    }
    
    /**
     * Private parties are dropped when showPublicOnly is set, and the search text must appear
     * anywhere in the leader name, ignoring case; an empty search keeps every party. For example,
     * "ste" keeps a party led by "Steve" but not one led by "Alex".
     */
    private void updateFilteredParties() {
        // Before the field exists the search is empty, so no name matching is applied.
        String search = searchField != null ? searchField.getValue().toLowerCase() : "";
        
        filteredParties = ClientPartyData.getPartyList().stream()
            .filter(p -> !showPublicOnly || !p.isPrivate)
            .filter(p -> search.isEmpty() || p.leaderName.toLowerCase().contains(search))
            .collect(Collectors.toList());
    }
    
    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);
        
        // Update party list, keeping the scroll within it when it has shrunk
        updateFilteredParties();
        // Example: 5 parties, 3 rows and an offset of 4 give min(4, 2) = 2; with fewer parties
        // than rows the upper bound is negative and max pins the offset to 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, filteredParties.size() - visibleParties));
        
        // Main panel
        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);
        
        // Title
        GuiHelper.drawCenteredText(guiGraphics, "Browse Parties", guiLeft + guiWidth / 2, guiTop + 12, GuiHelper.getTextColor());
        
        // Search bar
        int searchBgWidth = Math.min(180, guiWidth - 100);
        guiGraphics.fill(guiLeft + 10, guiTop + 32,
            guiLeft + 10 + searchBgWidth, guiTop + 52,
            GuiHelper.isDarkMode() ? 0xFF1A1A2E : 0xFFD0C0B0);
        guiGraphics.drawString(font, "Search:", guiLeft + 13, guiTop + 37, GuiHelper.getSecondaryTextColor(), false);
        searchField.render(guiGraphics, mouseX, mouseY, partialTick);
        
        // Filter toggle
        int filterY = guiTop + 35;
        int allBtnX = guiLeft + guiWidth - 85;
        boolean allHovered = GuiHelper.isMouseOver(mouseX, mouseY, allBtnX, filterY, 36, 16);
        if (!showPublicOnly) {
            GuiHelper.drawAccentButton(guiGraphics, allBtnX, filterY, 36, 16, "All", GuiHelper.BLUE, GuiHelper.BLUE_HOVER, allHovered, true);
        } else {
            GuiHelper.drawButton(guiGraphics, allBtnX, filterY, 36, 16, "All", allHovered, true);
        }
        
        int publicBtnX = guiLeft + guiWidth - 45;
        boolean publicHovered = GuiHelper.isMouseOver(mouseX, mouseY, publicBtnX, filterY, 36, 16);
        if (showPublicOnly) {
            GuiHelper.drawAccentButton(guiGraphics, publicBtnX, filterY, 36, 16, "Open", GuiHelper.GREEN, GuiHelper.GREEN_HOVER, publicHovered, true);
        } else {
            GuiHelper.drawButton(guiGraphics, publicBtnX, filterY, 36, 16, "Open", publicHovered, true);
        }
        
        // Party list area
        int listY = guiTop + 58;
        int listHeight = visibleParties * partyHeight;
        int listWidth = guiWidth - 24;
        
        // List background
        scrollbarX = guiLeft + guiWidth - 14;
        scrollbarY = listY;
        scrollbarHeight = listHeight;
        // The background extends 2 pixels above and below the rows.
        guiGraphics.fill(guiLeft + 8, listY - 2, guiLeft + guiWidth - 16, listY + listHeight + 2,
            GuiHelper.isDarkMode() ? 0x80000000 : 0x40000000);
        
        // Draw party entries
        if (filteredParties.isEmpty()) {
            // With no rows, only this message is drawn and the scrollbar is skipped.
            GuiHelper.drawCenteredText(guiGraphics, "No parties available", guiLeft + (guiWidth - 8) / 2, listY + listHeight / 2 - 4, GuiHelper.getSecondaryTextColor());
        } else {
            // Caps the window at the end of the list.
            int endIndex = Math.min(scrollOffset + visibleParties, filteredParties.size());
            
            for (int i = scrollOffset; i < endIndex; i++) {
                // Rows stack downward from listY, one pitch apart, counted from the first visible
                // index.
                int partyY = listY + (i - scrollOffset) * partyHeight;
                PartyListPacket.PartyListEntry party = filteredParties.get(i);
                
                // Rows start 10 pixels in, are 10 pixels narrower than listWidth and 2 pixels
                // shorter than the pitch; mouseClicked repeats these numbers to find the Join
                // button.
                renderPartyEntry(guiGraphics, party, guiLeft + 10, partyY, listWidth - 10, partyHeight - 2, mouseX, mouseY);
            }
            
            // Scrollbar
            GuiHelper.drawScrollbar(guiGraphics, scrollbarX, scrollbarY, 6, scrollbarHeight, 
                scrollOffset, filteredParties.size(), visibleParties, mouseX, mouseY);
        }
        
        // Refresh button
        int refreshBtnX = guiLeft + guiWidth - 60;
        int refreshBtnY = guiTop + 8;
        boolean refreshHovered = GuiHelper.isMouseOver(mouseX, mouseY, refreshBtnX, refreshBtnY, 52, 18);
        GuiHelper.drawButton(guiGraphics, refreshBtnX, refreshBtnY, 52, 18, "Refresh", refreshHovered, true);
        
        // Back button
        int backBtnX = guiLeft + (guiWidth - 70) / 2;
        int backBtnY = guiTop + guiHeight - 26;
        boolean backHovered = GuiHelper.isMouseOver(mouseX, mouseY, backBtnX, backBtnY, 70, 20);
        GuiHelper.drawButton(guiGraphics, backBtnX, backBtnY, 70, 20, "Back", backHovered, true);
        
        // Called after the panel is drawn, so anything super draws appears on top of it.
        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }
    
    /**
     * Draws one row: a coloured privacy strip, the leader's face, the name, the privacy tag and
     * member count, and a right-aligned action button whose label and colour depend on whether the
     * party is full or private.
     */
    private void renderPartyEntry(GuiGraphics guiGraphics, PartyListPacket.PartyListEntry party, int x, int y, int width, int height, int mouseX, int mouseY) {
        // Entry background
        guiGraphics.fill(x, y, x + width, y + height,
            GuiHelper.isDarkMode() ? 0xAA2A2A3E : 0xAAD4C4B0);
            
        // Privacy indicator
        int privacyColor = party.isPrivate ? 0xFFFF6B6B : 0xFF6BCB77;
        guiGraphics.fill(x, y, x + 3, y + height, privacyColor);
        
        // Player face (scaled to fit partyHeight)
        int faceSize = Math.min(28, height - 6);
        GuiHelper.drawPlayerFace(guiGraphics, party.leaderName, x + 6, y + (height - faceSize) / 2, faceSize);
        
        // Party info
        int textX = x + faceSize + 12;
        
        String partyName = party.leaderName + "'s Party";
        // When the name plus "'s Party" is wider than the row minus 120 pixels, the suffix is
        // dropped and the name is cut to its first 10 characters plus "...", e.g. "Christopher"
        // becomes "Christophe...".
        if (font.width(partyName) > width - 120) {
            partyName = party.leaderName.substring(0, Math.min(party.leaderName.length(), 10)) + "...";
        }
        guiGraphics.drawString(font, partyName, textX, y + 3, GuiHelper.getTextColor(), false);
        
        // Privacy label
        String privacyTag = party.isPrivate ? "[Private]" : "[Public]";
        int tagColor = party.isPrivate ? 0xFFFF6B6B : 0xFF6BCB77;
        guiGraphics.drawString(font, privacyTag, textX, y + 13, tagColor, false);
        
        // Member count
        String memberText = party.memberCount + "/" + party.maxSize;
        guiGraphics.drawString(font, memberText, textX, y + 23, GuiHelper.getSecondaryTextColor(), false);
        
        // Action button
        boolean isFull = party.memberCount >= party.maxSize;
        int buttonWidth = 48;
        int buttonX = x + width - buttonWidth - 4;
        // Centres the 18-pixel button vertically in the row.
        int buttonY = y + (height - 18) / 2;
        boolean buttonHovered = !isFull && GuiHelper.isMouseOver(mouseX, mouseY, buttonX, buttonY, buttonWidth, 18);
        
        String buttonText;
        int buttonColor, hoverColor;
        
        if (isFull) {
            buttonText = "Full";
            buttonColor = 0xFF666666;
            hoverColor = 0xFF666666;
        } else if (party.isPrivate) {
            buttonText = "Request";
            buttonColor = GuiHelper.ORANGE;
            hoverColor = GuiHelper.YELLOW;
        } else {
            buttonText = "Join";
            buttonColor = GuiHelper.GREEN;
            hoverColor = GuiHelper.GREEN_HOVER;
        }
        
        GuiHelper.drawAccentButton(guiGraphics, buttonX, buttonY, buttonWidth, 18, buttonText, buttonColor, hoverColor, buttonHovered, !isFull);
    }
    
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are handled here. Checks run in a fixed order (scrollbar, Refresh,
        // filters, rows, Back), and the first hit consumes the click.
        if (button == 0) {
            int mx = (int)mouseX;
            int my = (int)mouseY;
            
            // Scrollbar click
            if (filteredParties.size() > visibleParties) {
                // The scrollbar takes clicks only while the list overflows; its hit area is 10
                // pixels wide, starting 2 pixels left of the 6-pixel track render draws.
                if (GuiHelper.isMouseOver(mx, my, scrollbarX - 2, scrollbarY, 10, scrollbarHeight)) {
                    isDraggingScrollbar = true;
                    // A click jumps the list to the offset matching the mouse position and starts
                    // a drag.
                    scrollOffset = GuiHelper.calculateScrollFromMouse(my, scrollbarY, scrollbarHeight,
                        filteredParties.size(), visibleParties);
                    return true;
                }
            }
            
            // Refresh button
            int refreshBtnX = guiLeft + guiWidth - 60;
            int refreshBtnY = guiTop + 8;
            if (GuiHelper.isMouseOver(mx, my, refreshBtnX, refreshBtnY, 52, 18)) {
                PartyNetwork.sendToServer(new RequestPartyListPacket());
                return true;
            }
            
            // Filter "All" button
            int filterY = guiTop + 35;
            int allBtnX = guiLeft + guiWidth - 85;
            if (GuiHelper.isMouseOver(mx, my, allBtnX, filterY, 36, 16)) {
                // Switching the filter leaves scrollOffset as it is; the next render clamps it to
                // the new list length.
                showPublicOnly = false;
                updateFilteredParties();
                return true;
            }
            
            // Filter "Open" button
            int publicBtnX = guiLeft + guiWidth - 45;
            if (GuiHelper.isMouseOver(mx, my, publicBtnX, filterY, 36, 16)) {
                showPublicOnly = true;
                updateFilteredParties();
                return true;
            }
            
            // Join button on party entries
            int listY = guiTop + 58;
            int listWidth = guiWidth - 24;
            // Uses the same visible window as render, so only buttons currently on screen can be
            // hit.
            int endIndex = Math.min(scrollOffset + visibleParties, filteredParties.size());
            
            for (int i = scrollOffset; i < endIndex; i++) {
                int partyY = listY + (i - scrollOffset) * partyHeight;
                PartyListPacket.PartyListEntry party = filteredParties.get(i);
                boolean isFull = party.memberCount >= party.maxSize;
                
                int buttonWidth = 48;
                // Matches renderPartyEntry: row x is guiLeft + 10 and row width is listWidth - 10,
                // minus the 48-pixel button and a 4-pixel margin.
                int buttonX = guiLeft + 10 + (listWidth - 10) - buttonWidth - 4;
                // Centres the 18-pixel button in the drawn row height of partyHeight - 2, as
                // renderPartyEntry does.
                int buttonY = partyY + (partyHeight - 2 - 18) / 2;
                
                // Full parties ignore clicks, matching their disabled button.
                if (!isFull && GuiHelper.isMouseOver(mx, my, buttonX, buttonY, buttonWidth, 18)) {
                    if (party.isPrivate) {
                        // Request to join a private party
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(
                            RequestPartyActionPacket.ActionType.REQUEST_JOIN_PRIVATE, 
                            party.partyId));
                    } else {
                        // Join public party directly
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(
                            RequestPartyActionPacket.ActionType.JOIN_PUBLIC_PARTY, 
                            party.partyId));
                    }
                    // The screen closes right after sending and does not wait for a reply.
                    onClose();
                    return true;
                }
            }
            
            // Back button
            int backBtnX = guiLeft + (guiWidth - 70) / 2;
            int backBtnY = guiTop + guiHeight - 26;
            if (GuiHelper.isMouseOver(mx, my, backBtnX, backBtnY, 70, 20)) {
                minecraft.setScreen(new PartyMainScreen());
                return true;
            }
        }
        
        // Clicks that hit nothing, and clicks with any other button, fall through to super.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // A left-button release ends a scrollbar drag wherever the pointer is.
            isDraggingScrollbar = false;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
    
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The offset is recomputed from the absolute mouse Y rather than from dragY, and only
        // while a drag is active and the list still overflows.
        if (isDraggingScrollbar && filteredParties.size() > visibleParties) {
            scrollOffset = GuiHelper.calculateScrollFromMouse((int)mouseY, scrollbarY, scrollbarHeight,
                filteredParties.size(), visibleParties);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY moves up one row and a negative one moves down one row, stopping at
        // the first row or once the last party is in view; at a limit the event goes to super.
        if (scrollY > 0 && scrollOffset > 0) {
            scrollOffset--;
            return true;
        } else if (scrollY < 0 && scrollOffset + visibleParties < filteredParties.size()) {
            scrollOffset++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }
}
