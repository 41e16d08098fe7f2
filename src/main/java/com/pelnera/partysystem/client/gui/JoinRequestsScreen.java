/*
 * Lets the leader of a private party see pending join requests and accept or deny them. init sizes
 * and centres the panel, works out how many 48-pixel rows fit, and sends a PARTY_VIEW open-GUI
 * request, the same request that Refresh and each Accept or Deny click send. render reads the
 * requests from ClientPartyData every frame and shows a message instead of the list unless the
 * local player leads a private party. mouseClicked repeats the row and button geometry of render
 * and renderEntry to find the clicked request, and names it to the server by player name.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestOpenGUIPacket;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Shows private-party join requests for the leader.
 */
public class JoinRequestsScreen extends PartyScreen {
    /**
     * Row pitch in pixels; each entry is drawn 4 pixels shorter than this to leave a gap.
     */
    private static final int ENTRY_HEIGHT = 48;

    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;

    /**
     * Index of the first request shown; clampScroll keeps it between 0 and the request count minus
     * visibleEntries.
     */
    private int scrollOffset = 0;
    private int visibleEntries = 1;

    public JoinRequestsScreen() {
        super(Component.literal("Player Requests"));
    }

    @Override
    protected void init() {
        super.init();
        float scaleFactor = GuiHelper.getGuiScaleFactor();

        // The scaled 380 width is never below 260, then capped at the screen width less 20; scale
        // 0.5 gives max(260, 190) = 260, and a 250-pixel-wide window caps it at 230.
        guiWidth = Math.min(width - 20, Math.max(260, (int)(380 * scaleFactor)));
        guiHeight = Math.min(height - 20, Math.max(200, (int)(292 * scaleFactor)));

        guiLeft = (width - guiWidth) / 2;
        guiTop = (height - guiHeight) / 2;

        // The 78 pixels hold the title row above the list and the Back button below it; at height
        // 292 this fits 214 / 48 = 4 rows.
        int listHeight = guiHeight - 78;
        visibleEntries = Math.max(1, listHeight / ENTRY_HEIGHT);

        PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
        clampScroll();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);
        GuiHelper.drawCenteredText(guiGraphics, "Private Party Requests", guiLeft + guiWidth / 2, guiTop + 10, GuiHelper.getTextColor());

        int refreshW = 60;
        int refreshH = 16;
        int refreshX = guiLeft + guiWidth - refreshW - 10;
        int refreshY = guiTop + 8;
        boolean refreshHovered = GuiHelper.isMouseOver(mouseX, mouseY, refreshX, refreshY, refreshW, refreshH);
        GuiHelper.drawButton(guiGraphics, refreshX, refreshY, refreshW, refreshH, "Refresh", refreshHovered, true);

        // Checked every frame against the current ClientPartyData state, so the list appears or
        // disappears as leadership or privacy changes.
        if (!ClientPartyData.isInParty() || !ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID())) {
            GuiHelper.drawCenteredText(guiGraphics, "Only the party leader can view requests.",
                guiLeft + guiWidth / 2, guiTop + guiHeight / 2 - 8, GuiHelper.getSecondaryTextColor());
        } else if (!ClientPartyData.isPrivate()) {
            GuiHelper.drawCenteredText(guiGraphics, "Requests are available only for private parties.",
                guiLeft + guiWidth / 2, guiTop + guiHeight / 2 - 8, GuiHelper.getSecondaryTextColor());
        } else {
            List<ClientPartyData.JoinRequestEntry> requests = ClientPartyData.getJoinRequests();
            // Re-clamped each frame in case the request list has shrunk since the last one.
            clampScroll();

            int listX = guiLeft + 8;
            int listY = guiTop + 32;
            int listW = guiWidth - 16;
            int listH = guiHeight - 78;

            guiGraphics.fill(listX, listY, listX + listW, listY + listH,
                GuiHelper.isDarkMode() ? 0x66171724 : 0x66D8CCB8);

            if (requests.isEmpty()) {
                GuiHelper.drawCenteredText(guiGraphics, "No pending join requests",
                    guiLeft + guiWidth / 2, guiTop + guiHeight / 2 - 8, GuiHelper.getSecondaryTextColor());
            } else {
                int start = scrollOffset;
                int end = Math.min(requests.size(), scrollOffset + visibleEntries);
                for (int i = start; i < end; i++) {
                    int row = i - scrollOffset;
                    // Entries start 4 pixels below the list top; mouseClicked reaches the same y
                    // by starting from guiTop + 36.
                    int entryY = listY + 4 + row * ENTRY_HEIGHT;
                    renderEntry(guiGraphics, requests.get(i), listX + 4, entryY, listW - 8, ENTRY_HEIGHT - 4, mouseX, mouseY);
                }
            }
        }

        int backW = 72;
        int backH = 18;
        int backX = guiLeft + (guiWidth - backW) / 2;
        int backY = guiTop + guiHeight - 24;
        boolean backHovered = GuiHelper.isMouseOver(mouseX, mouseY, backX, backY, backW, backH);
        GuiHelper.drawButton(guiGraphics, backX, backY, backW, backH, "Back", backHovered, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderEntry(GuiGraphics guiGraphics, ClientPartyData.JoinRequestEntry request, int x, int y, int width, int height, int mouseX, int mouseY) {
        int bg = GuiHelper.isDarkMode() ? 0xCC25253A : 0xCCDCCCB7;
        int border = GuiHelper.isDarkMode() ? 0xFF726748 : 0xFF9F875D;
        guiGraphics.fill(x, y, x + width, y + height, bg);
        GuiHelper.drawRectOutline(guiGraphics, x, y, width, height, border);
        guiGraphics.fill(x, y, x + 3, y + height, 0xFF4F8DB4);

        String requester = request.playerName;
        String line2 = formatAgeText(request.requestedAt);
        guiGraphics.drawString(font, requester, x + 8, y + 8, GuiHelper.getTextColor(), false);
        guiGraphics.drawString(font, line2, x + 8, y + 20, GuiHelper.getSecondaryTextColor(), false);

        // Accept is 36 pixels wide at 82 pixels from the right edge and Deny is 34 wide at 42,
        // leaving 4-pixel gaps; both sit 24 pixels above the entry bottom.
        int acceptX = x + width - 82;
        int denyX = x + width - 42;
        int actionY = y + height - 24;

        boolean acceptHover = GuiHelper.isMouseOver(mouseX, mouseY, acceptX, actionY, 36, 18);
        boolean denyHover = GuiHelper.isMouseOver(mouseX, mouseY, denyX, actionY, 34, 18);

        GuiHelper.drawAccentButton(guiGraphics, acceptX, actionY, 36, 18, "Accept", GuiHelper.GREEN, GuiHelper.GREEN_HOVER, acceptHover, true);
        GuiHelper.drawAccentButton(guiGraphics, denyX, actionY, 34, 18, "Deny", GuiHelper.RED, GuiHelper.RED_HOVER, denyHover, true);
    }

    /**
     * Treats requestedAt as epoch milliseconds, and a future timestamp counts as 0 elapsed. Under
     * a minute it shows seconds; otherwise whole minutes rounded down, with no hours: 150000 ms
     * gives "Requested 2m ago", and two hours gives "Requested 120m ago".
     */
    private String formatAgeText(long requestedAt) {
        long elapsedMs = Math.max(0L, System.currentTimeMillis() - requestedAt);
        long seconds = elapsedMs / 1000L;
        if (seconds < 60) {
            return "Requested " + seconds + "s ago";
        }
        long minutes = seconds / 60L;
        return "Requested " + minutes + "m ago";
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Refresh and Back are checked first and work in every state; rows are hit-tested only
        // under the same leader-and-private condition render uses.
        if (button == 0) {
            int mx = (int)mouseX;
            int my = (int)mouseY;

            int refreshW = 60;
            int refreshH = 16;
            int refreshX = guiLeft + guiWidth - refreshW - 10;
            int refreshY = guiTop + 8;
            if (GuiHelper.isMouseOver(mx, my, refreshX, refreshY, refreshW, refreshH)) {
                PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
                return true;
            }

            int backW = 72;
            int backH = 18;
            int backX = guiLeft + (guiWidth - backW) / 2;
            int backY = guiTop + guiHeight - 24;
            if (GuiHelper.isMouseOver(mx, my, backX, backY, backW, backH)) {
                // Back always opens PartyInviteOptionsScreen.
                minecraft.setScreen(new PartyInviteOptionsScreen());
                return true;
            }

            if (ClientPartyData.isInParty() && ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID()) && ClientPartyData.isPrivate()) {
                List<ClientPartyData.JoinRequestEntry> requests = ClientPartyData.getJoinRequests();
                // These values equal render's list origin and width adjusted by the 4-pixel entry
                // inset, so the hit rectangles line up with the drawn buttons.
                int listX = guiLeft + 12;
                int listY = guiTop + 36;
                int listW = guiWidth - 24;
                int start = scrollOffset;
                int end = Math.min(requests.size(), scrollOffset + visibleEntries);

                for (int i = start; i < end; i++) {
                    int row = i - scrollOffset;
                    int entryY = listY + row * ENTRY_HEIGHT;
                    int acceptX = listX + listW - 82;
                    int denyX = listX + listW - 42;
                    // Same as renderEntry's y + height - 24 with a height of ENTRY_HEIGHT - 4.
                    int actionY = entryY + (ENTRY_HEIGHT - 4) - 24;

                    ClientPartyData.JoinRequestEntry request = requests.get(i);
                    if (GuiHelper.isMouseOver(mx, my, acceptX, actionY, 36, 18)) {
                        // Each action names the requester by player name and then asks for a
                        // PARTY_VIEW refresh; the screen stays open.
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.ACCEPT_JOIN_REQUEST, request.playerName));
                        PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
                        return true;
                    }
                    if (GuiHelper.isMouseOver(mx, my, denyX, actionY, 34, 18)) {
                        PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.DENY_JOIN_REQUEST, request.playerName));
                        PartyNetwork.sendToServer(new RequestOpenGUIPacket(RequestOpenGUIPacket.GUIType.PARTY_VIEW));
                        return true;
                    }
                }
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The bound uses the current request count, so it follows the list as it changes.
        int total = ClientPartyData.getJoinRequests().size();
        int maxScroll = Math.max(0, total - visibleEntries);
        if (scrollY > 0 && scrollOffset > 0) {
            scrollOffset--;
            return true;
        }
        if (scrollY < 0 && scrollOffset < maxScroll) {
            scrollOffset++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * With fewer requests than rows, maxScroll is 0; for example, 2 requests and 4 rows pin the
     * offset to 0.
     */
    private void clampScroll() {
        int total = ClientPartyData.getJoinRequests().size();
        int maxScroll = Math.max(0, total - visibleEntries);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player game running while this screen is open.
        return false;
    }
}
