/*
 * Shows the entry menu for a player with no party: Create Party, Browse Parties, Active Invites
 * with a count, and Close, stacked under a title and divider. init sizes the panel and buttons
 * from the GUI scale factor, then hands off to PartyViewScreen if client party data says the
 * player is already in a party. render draws the stack and mouseClicked hit-tests it with the same
 * start, spacing and size values, so the two must change together. Create Party and Browse Parties
 * each send a packet to the server before the screen closes or changes.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;
import com.pelnera.partysystem.network.packets.RequestPartyListPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class PartyMainScreen extends PartyScreen {

    /**
     * Layout fields are set in init and shared by render and mouseClicked.
     */
    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    private int buttonWidth;
    private int buttonHeight;

    public PartyMainScreen() {
        super(Component.literal("Sol's Party System"));
    }

    @Override
    protected void init() {
        super.init();
        
        // Scale GUI size
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        // Sizes go through three steps in this order: scale, raise to the minimums, then cap to
        // the screen with 10px on each side. Because the cap comes last it can undo a minimum. At
        // scale 1.0 the panel is 236x206 and the buttons 186x24.
        guiWidth  = (int) (236 * scaleFactor);
        guiHeight = (int) (206 * scaleFactor);
        buttonWidth  = (int) (186 * scaleFactor);
        buttonHeight = (int) (24 * scaleFactor);
        
        // Minimum sizes
        guiWidth = Math.max(160, guiWidth);
        guiHeight = Math.max(120, guiHeight);
        buttonWidth = Math.max(120, buttonWidth);
        buttonHeight = Math.max(18, buttonHeight);
        
        // Ensure it fits on screen
        guiWidth = Math.min(guiWidth, this.width - 20);
        guiHeight = Math.min(guiHeight, this.height - 20);

        // Center panel
        guiLeft = (this.width - guiWidth) / 2;
        guiTop  = (this.height - guiHeight) / 2;

        // If player is already in a party, go to party view
        if (ClientPartyData.isInParty()) {
            // This runs after the layout fields are set, so they hold computed values even though
            // the screen is replaced here.
            minecraft.setScreen(new PartyViewScreen());
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        // Panel
        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);

        // Title
        GuiHelper.drawCenteredText(guiGraphics, "Sol's Party System", guiLeft + guiWidth / 2, guiTop + 12, 0xFFE8C860);
        GuiHelper.drawCenteredText(guiGraphics, "Adventurer Party Board", guiLeft + guiWidth / 2, guiTop + 24, GuiHelper.getSecondaryTextColor());
        // Draws a 1px divider inset 18px from each side, with a 3x3 gold mark at its centre.
        guiGraphics.fill(guiLeft + 18, guiTop + 35, guiLeft + guiWidth - 18, guiTop + 36, 0x40B8922A);
        guiGraphics.fill(guiLeft + guiWidth / 2 - 1, guiTop + 34, guiLeft + guiWidth / 2 + 2, guiTop + 37, GuiHelper.GOLD);

        int buttonX = guiLeft + (guiWidth - buttonWidth) / 2;
        int startY  = guiTop + 50;
        // Rows step by the button height plus an 8px gap. At scale 1.0 that step is 32, so the
        // first three buttons start 50, 82 and 114 below the panel top.
        int spacing = buttonHeight + 8;

        // Create Party
        boolean createHovered = GuiHelper.isMouseOver(mouseX, mouseY, buttonX, startY, buttonWidth, buttonHeight);
        GuiHelper.drawAccentButton(guiGraphics, buttonX, startY, buttonWidth, buttonHeight,
                "Create Party",
                GuiHelper.GREEN, GuiHelper.GREEN_HOVER, createHovered, true);

        // Browse Parties
        boolean joinHovered = GuiHelper.isMouseOver(mouseX, mouseY, buttonX, startY + spacing, buttonWidth, buttonHeight);
        GuiHelper.drawAccentButton(guiGraphics, buttonX, startY + spacing, buttonWidth, buttonHeight,
                "Browse Parties",
                GuiHelper.BLUE, GuiHelper.BLUE_HOVER, joinHovered, true);

        // Active Invites
        boolean invitesHovered = GuiHelper.isMouseOver(mouseX, mouseY, buttonX, startY + spacing * 2, buttonWidth, buttonHeight);
        // The count comes from invites held on the client and is shown only when it is above zero.
        int inviteCount = ClientInviteManager.getInvites().size();
        String inviteText = inviteCount > 0 ? "Active Invites (" + inviteCount + ")" : "Active Invites";
        GuiHelper.drawAccentButton(guiGraphics, buttonX, startY + spacing * 2, buttonWidth, buttonHeight,
                inviteText,
                GuiHelper.ORANGE, GuiHelper.YELLOW, invitesHovered, true);

        // Close
        int closeY = startY + spacing * 3 + 8;
        boolean closeHovered = GuiHelper.isMouseOver(mouseX, mouseY, buttonX, closeY, buttonWidth, buttonHeight);
        GuiHelper.drawButton(guiGraphics, buttonX, closeY, buttonWidth, buttonHeight,
                "Close", closeHovered, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks are tested, in the same top-to-bottom order the buttons are drawn; each
        // hit acts and returns at once.
        if (button == 0) {
            int buttonX = guiLeft + (guiWidth - buttonWidth) / 2;
            int startY  = guiTop + 50;
            int spacing = buttonHeight + 8;

            if (GuiHelper.isMouseOver((int) mouseX, (int) mouseY, buttonX, startY, buttonWidth, buttonHeight)) {
                // Create Party
                PartyNetwork.sendToServer(new RequestPartyActionPacket(
                        RequestPartyActionPacket.ActionType.CREATE_PARTY));
                // The menu closes right after the create request is sent, without waiting for a
                // reply.
                onClose();
                return true;
            }

            if (GuiHelper.isMouseOver((int) mouseX, (int) mouseY, buttonX, startY + spacing, buttonWidth, buttonHeight)) {
                // Browse Parties
                PartyNetwork.sendToServer(new RequestPartyListPacket());
                // The party list request is sent first, and JoinPartyScreen opens straight after
                // without waiting for a reply.
                minecraft.setScreen(new JoinPartyScreen());
                return true;
            }

            if (GuiHelper.isMouseOver((int) mouseX, (int) mouseY, buttonX, startY + spacing * 2, buttonWidth, buttonHeight)) {
                // Active Invites
                minecraft.setScreen(new ActiveInvitesScreen());
                return true;
            }

            int closeY = startY + spacing * 3 + 8;
            if (GuiHelper.isMouseOver((int) mouseX, (int) mouseY, buttonX, closeY, buttonWidth, buttonHeight)) {
                // Close
                onClose();
                return true;
            }
        }

        // Right and middle clicks, and left clicks outside every button, fall through to the
        // superclass.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returning false keeps a single-player game running while the menu is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
