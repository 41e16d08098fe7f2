/*
 * Shows a recruitment panel with an Invite Players button, a Player Requests button drawn only
 * while the party is private, and a Back button. init sizes and centres the panel, then does one
 * of two things. For the leader of the current party it sends the server a request to open the
 * party view; for anyone else it switches straight to PartyViewScreen. render and mouseClicked
 * each rebuild the same button rectangles from the fields set in init, so a layout change in one
 * must be copied to the other.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestOpenGUIPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class PartyInviteOptionsScreen extends PartyScreen {

    /**
     * Panel size and top-left corner are set in init and read by render and mouseClicked; they
     * hold Java's default of 0 until init runs.
     */
    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;

    public PartyInviteOptionsScreen() {
        super(Component.literal("Party Recruitment"));
    }

    @Override
    protected void init() {
        super.init();

        // Scale GUI size
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        // The scaled size is raised to at least 230 by 150, but the screen cap is applied last and
        // wins. At scale 1.0 on a 400-wide screen the width is min(380, 280) = 280; on a 240-wide
        // screen it is 220, under the minimum.
        guiWidth = Math.min(this.width - 20, Math.max(230, (int) (280 * scaleFactor)));
        guiHeight = Math.min(this.height - 20, Math.max(150, (int) (190 * scaleFactor)));
        guiLeft = (this.width - guiWidth) / 2;
        guiTop = (this.height - guiHeight) / 2;

        // Only the leader of the current party asks the server for the party view and stays on
        // this screen meanwhile. Any other player, in a party or not, is moved to PartyViewScreen
        // at once.
        if (ClientPartyData.isInParty() && ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID())) {
            PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
            return;
        }
        minecraft.setScreen(new PartyViewScreen());
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        // Panel
        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);
        GuiHelper.drawCenteredText(guiGraphics, "Party Recruitment", guiLeft + guiWidth / 2, guiTop + 10, GuiHelper.getTextColor());

        boolean privateParty = ClientPartyData.isPrivate();
        String subtitle = privateParty ? "Invite players or review join requests" : "Invite players to your party";
        GuiHelper.drawCenteredText(guiGraphics, subtitle, guiLeft + guiWidth / 2, guiTop + 24, GuiHelper.getSecondaryTextColor());

        // Buttons are at most 150 wide and keep 20px free on each side of the panel: a 280-wide
        // panel gives 150, a 180-wide one gives 140.
        int btnW = Math.min(150, guiWidth - 40);
        int btnH = 20;
        int btnX = guiLeft + (guiWidth - btnW) / 2;

        int inviteY = guiTop + 52;
        boolean inviteHovered = GuiHelper.isMouseOver(mouseX, mouseY, btnX, inviteY, btnW, btnH);
        GuiHelper.drawAccentButton(guiGraphics, btnX, inviteY, btnW, btnH,
                "Invite Players",
                GuiHelper.GREEN, GuiHelper.GREEN_HOVER, inviteHovered, true);

        // The requests slot sits 26 below the invite button, leaving a 6px gap under its 20px
        // height; the slot stays empty while the party is public.
        int requestsY = inviteY + 26;
        if (privateParty) {
            int requestCount = ClientPartyData.getJoinRequests().size();
            String requestLabel = requestCount > 0 ? "Player Requests (" + requestCount + ")" : "Player Requests";
            boolean requestsHovered = GuiHelper.isMouseOver(mouseX, mouseY, btnX, requestsY, btnW, btnH);
            GuiHelper.drawAccentButton(guiGraphics, btnX, requestsY, btnW, btnH,
                    requestLabel,
                    GuiHelper.BLUE, GuiHelper.BLUE_HOVER, requestsHovered, true);
        }

        int backW = 72;
        int backH = 18;
        int backX = guiLeft + (guiWidth - backW) / 2;
        // Back is anchored 24 above the panel's bottom edge, so it follows guiHeight rather than
        // the rows above it.
        int backY = guiTop + guiHeight - 24;
        boolean backHovered = GuiHelper.isMouseOver(mouseX, mouseY, backX, backY, backW, backH);
        GuiHelper.drawButton(guiGraphics, backX, backY, backW, backH, "Back", backHovered, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button (0) is handled; other buttons, and left clicks outside all three
        // rectangles, go to the superclass.
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            int btnW = Math.min(150, guiWidth - 40);
            int btnH = 20;
            int btnX = guiLeft + (guiWidth - btnW) / 2;

            int inviteY = guiTop + 52;
            if (GuiHelper.isMouseOver(mx, my, btnX, inviteY, btnW, btnH)) {
                minecraft.setScreen(new InvitePlayerScreen());
                return true;
            }

            int requestsY = inviteY + 26;
            // The private flag is checked again at click time, matching render, so the hidden
            // requests slot ignores clicks while the party is public.
            if (ClientPartyData.isPrivate() && GuiHelper.isMouseOver(mx, my, btnX, requestsY, btnW, btnH)) {
                minecraft.setScreen(new JoinRequestsScreen());
                return true;
            }

            int backW = 72;
            int backH = 18;
            int backX = guiLeft + (guiWidth - backW) / 2;
            int backY = guiTop + guiHeight - 24;
            if (GuiHelper.isMouseOver(mx, my, backX, backY, backW, backH)) {
                minecraft.setScreen(new PartyViewScreen());
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returning false keeps a single-player game running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
