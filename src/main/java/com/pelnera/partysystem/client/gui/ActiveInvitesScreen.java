/*
 * Shows a scrollable list of pending party invites in a centred panel, with Join and Deny buttons
 * on each row. init sizes the panel and works out how many rows fit. render and mouseClicked then
 * both read the invite list from ClientInviteManager each time, so rows always reflect its current
 * contents. Both use scrollOffset and visibleEntries to pick rows scrollOffset to scrollOffset +
 * visibleEntries - 1. mouseClicked rebuilds the same row geometry that render draws, so any layout
 * change must be made in both. Accept and Deny send a RequestPartyActionPacket naming the inviter
 * and drop that invite locally.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class ActiveInvitesScreen extends PartyScreen {
    /**
     * Height of one row slot: the row box itself is ENTRY_HEIGHT - 4, leaving a 4px gap to the
     * next row.
     */
    private static final int ENTRY_HEIGHT = 62;

    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    /**
     * Index of the first invite row shown, kept within 0..max(0, total - visibleEntries) by
     * clampScroll.
     */
    private int scrollOffset = 0;
    private int visibleEntries = 1;

    public ActiveInvitesScreen() {
        super(Component.literal("Active Invites"));
    }

    @Override
    protected void init() {
        super.init();

        float scaleFactor = GuiHelper.getGuiScaleFactor();
        // Example: a 427x240 scaled window gives a scale of min(0.6, 0.854) = 0.6, so 380*0.6 =
        // 228 is raised to 260 and capped at 407, giving guiWidth 260. guiHeight becomes min(220,
        // max(200, 180)) = 200.
        guiWidth = Math.min(this.width - 20, Math.max(260, (int) (380 * scaleFactor)));
        guiHeight = Math.min(this.height - 20, Math.max(200, (int) (300 * scaleFactor)));
        guiLeft = (this.width - guiWidth) / 2;
        guiTop = (this.height - guiHeight) / 2;

        // The 70px left over holds the 36px header above the list and the Back button below it.
        // With guiHeight 200 this leaves 130px, so 130 / 62 = 2 rows fit, and never fewer than 1.
        int listHeight = guiHeight - 70;
        visibleEntries = Math.max(1, listHeight / ENTRY_HEIGHT);
        clampScroll();
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        List<ClientInviteManager.InviteEntry> invites = ClientInviteManager.getInvites();
        // The invite list is read fresh every frame and may have shrunk since the last frame, so
        // the offset is clamped again before rows are indexed.
        clampScroll();

        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);
        GuiHelper.drawCenteredText(guiGraphics, "Active Party Invites", guiLeft + guiWidth / 2, guiTop + 10, GuiHelper.getTextColor());
        GuiHelper.drawCenteredText(guiGraphics, "Choose who to join", guiLeft + guiWidth / 2, guiTop + 22, GuiHelper.getSecondaryTextColor());

        int listX = guiLeft + 8;
        int listY = guiTop + 36;
        int listW = guiWidth - 16;
        int listH = guiHeight - 70;
        guiGraphics.fill(listX, listY, listX + listW, listY + listH, GuiHelper.isDarkMode() ? 0x66171724 : 0x66D8CCB8);

        if (invites.isEmpty()) {
            GuiHelper.drawCenteredText(guiGraphics, "No active invites", guiLeft + guiWidth / 2, guiTop + guiHeight / 2 - 8, GuiHelper.getSecondaryTextColor());
        } else {
            int start = scrollOffset;
            // Only the rows that fit are drawn; with fewer invites than slots, end stops at the
            // list size.
            int end = Math.min(invites.size(), scrollOffset + visibleEntries);
            for (int i = start; i < end; i++) {
                int row = i - scrollOffset;
                int entryY = listY + 4 + row * ENTRY_HEIGHT;
                renderInviteEntry(guiGraphics, invites.get(i), listX + 4, entryY, listW - 8, ENTRY_HEIGHT - 4, mouseX, mouseY);
            }
        }

        int closeBtnW = 74;
        int closeBtnH = 18;
        int closeBtnX = guiLeft + (guiWidth - closeBtnW) / 2;
        int closeBtnY = guiTop + guiHeight - 24;
        boolean closeHover = GuiHelper.isMouseOver(mouseX, mouseY, closeBtnX, closeBtnY, closeBtnW, closeBtnH);
        GuiHelper.drawButton(guiGraphics, closeBtnX, closeBtnY, closeBtnW, closeBtnH, "Back", closeHover, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    private void renderInviteEntry(GuiGraphics guiGraphics, ClientInviteManager.InviteEntry invite,
                                   int x, int y, int width, int height, int mouseX, int mouseY) {
        int bg = GuiHelper.isDarkMode() ? 0xCC25253A : 0xCCDCCCB7;
        int border = GuiHelper.isDarkMode() ? 0xFF726748 : 0xFF9F875D;
        guiGraphics.fill(x, y, x + width, y + height, bg);
        GuiHelper.drawRectOutline(guiGraphics, x, y, width, height, border);
        guiGraphics.fill(x, y, x + 3, y + height, 0xFF7E6638);

        int faceSize = 22;
        GuiHelper.drawPlayerFaceWithBorder(guiGraphics, invite.getInviterName(), x + 8, y + 8, faceSize, 0xFF2A2018);

        // The 152px taken off the row width leaves room for the 36px face column and the timer and
        // buttons on the right.
        String inviter = trimToWidth(font, invite.getInviterName(), width - 152);
        String preview = trimToWidth(font, buildPreviewText(invite), width - 152);
        boolean hasPreview = !preview.isBlank();

        guiGraphics.drawString(font, inviter, x + 36, y + 8, GuiHelper.getTextColor(), false);
        if (hasPreview) {
            guiGraphics.drawString(font, preview, x + 36, y + 20, GuiHelper.getSecondaryTextColor(), false);
        }

        // Rounds up, so 9001ms shows as 10s and already uses the red timer colour, and any partial
        // second left still shows 1s rather than 0s.
        int remainingSeconds = (int) Math.ceil(invite.getRemainingMillis() / 1000.0);
        String timer = remainingSeconds + "s";
        int timerColor = remainingSeconds <= 10 ? 0xFFFF6666 : 0xFFEEDFAE;
        guiGraphics.drawString(font, timer, x + width - font.width(timer) - 8, y + 8, timerColor, false);

        // Fraction of the invite lifetime left, clamped to 0..1 so the bar never overflows or goes
        // negative.
        float progress = Mth.clamp((float) invite.getRemainingMillis() / invite.getDurationMillis(), 0.0f, 1.0f);
        int barX = x + 36;
        int barY = y + height - 8;
        // The bar stops 128px short of the row's right edge so it does not run under the Join and
        // Deny buttons.
        int barW = width - 128;
        guiGraphics.fill(barX, barY, barX + barW, barY + 3, 0xAA1E1B18);
        int fill = (int)(barW * progress);
        guiGraphics.fill(barX, barY, barX + fill, barY + 3, remainingSeconds <= 10 ? 0xFFD63B3B : 0xFF5BCF72);

        int acceptX = x + width - 82;
        int denyX = x + width - 42;
        int actionY = y + height - 24;

        boolean acceptHover = GuiHelper.isMouseOver(mouseX, mouseY, acceptX, actionY, 36, 18);
        boolean denyHover = GuiHelper.isMouseOver(mouseX, mouseY, denyX, actionY, 34, 18);

        GuiHelper.drawAccentButton(guiGraphics, acceptX, actionY, 36, 18, "Join", GuiHelper.GREEN, GuiHelper.GREEN_HOVER, acceptHover, true);
        GuiHelper.drawAccentButton(guiGraphics, denyX, actionY, 34, 18, "Deny", GuiHelper.RED, GuiHelper.RED_HOVER, denyHover, true);
    }

    /**
     * Builds a member line such as "Ann, Bob, +2 more". With preview names Ann, Bob, Cy (the
     * inviter already filtered out) and a party count of 5, members without the inviter is 4, so 2
     * names are shown and 2 remain. The larger of the count and the name list is used, so the "+N
     * more" tail never undercounts. With no preview names it returns an empty string, so render
     * skips the second line.
     */
    private static String buildPreviewText(ClientInviteManager.InviteEntry invite) {
        var previewNames = invite.getPreviewNames().stream()
            .filter(name -> !name.equalsIgnoreCase(invite.getInviterName()))
            .toList();
        int memberCountWithoutInviter = Math.max(0, invite.getPartyMemberCount() - 1);
        int effectiveCount = Math.max(memberCountWithoutInviter, previewNames.size());
        if (effectiveCount <= 0 || previewNames.isEmpty()) {
            return "";
        }

        int shown = Math.min(2, previewNames.size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            if (i > 0) builder.append(", ");
            builder.append(previewNames.get(i));
        }

        int remaining = Math.max(0, effectiveCount - shown);
        if (remaining > 0) {
            builder.append(", +").append(remaining).append(" more");
        }
        return builder.toString();
    }

    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (text == null || text.isBlank()) return "";
        if (font.width(text) <= maxWidth) return text;
        String suffix = "...";
        // The suffix width is reserved before cutting, so the result including "..." fits
        // maxWidth; a budget smaller than the suffix cuts the text to nothing.
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(suffix))) + suffix;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            // Same Back button rectangle as in render; both must change together.
            int closeBtnW = 74;
            int closeBtnH = 18;
            int closeBtnX = guiLeft + (guiWidth - closeBtnW) / 2;
            int closeBtnY = guiTop + guiHeight - 24;
            if (GuiHelper.isMouseOver(mx, my, closeBtnX, closeBtnY, closeBtnW, closeBtnH)) {
                onClose();
                return true;
            }

            List<ClientInviteManager.InviteEntry> invites = ClientInviteManager.getInvites();
            // guiLeft + 12 and guiTop + 40 match render's listX + 4 and listY + 4, and listW here
            // equals the row width render passes in, so the hit areas line up with the drawn
            // buttons.
            int listX = guiLeft + 12;
            int listY = guiTop + 40;
            int listW = guiWidth - 24;
            int start = scrollOffset;
            int end = Math.min(invites.size(), scrollOffset + visibleEntries);

            for (int i = start; i < end; i++) {
                int row = i - scrollOffset;
                int entryY = listY + row * ENTRY_HEIGHT;
                int acceptX = listX + listW - 82;
                int denyX = listX + listW - 42;
                // Row height (ENTRY_HEIGHT - 4) minus 24 is the same button top render computes
                // from y + height - 24.
                int actionY = entryY + ENTRY_HEIGHT - 4 - 24;
                ClientInviteManager.InviteEntry invite = invites.get(i);

                if (GuiHelper.isMouseOver(mx, my, acceptX, actionY, 36, 18)) {
                    PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.ACCEPT_INVITE, invite.getInviterName()));
                    // The invite is removed locally straight after sending the request, without
                    // waiting for any server reply, so it cannot be clicked twice.
                    ClientInviteManager.removeInviteByInviter(invite.getInviterName());
                    onClose();
                    return true;
                }
                if (GuiHelper.isMouseOver(mx, my, denyX, actionY, 34, 18)) {
                    PartyNetwork.sendToServer(new RequestPartyActionPacket(RequestPartyActionPacket.ActionType.DENY_INVITE, invite.getInviterName()));
                    ClientInviteManager.removeInviteByInviter(invite.getInviterName());
                    // Denying keeps the screen open, so the offset is pulled back in case the
                    // removal left it past the new last page.
                    clampScroll();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int total = ClientInviteManager.getInvites().size();
        // maxScroll keeps the last page full: with 5 invites and 2 visible rows the offset stops
        // at 3.
        int maxScroll = Math.max(0, total - visibleEntries);

        // A positive scrollY (wheel up) moves one row towards the start, a negative one moves one
        // row towards the end. Scrolling past either end falls through to the parent handler.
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

    private void clampScroll() {
        int total = ClientInviteManager.getInvites().size();
        int maxScroll = Math.max(0, total - visibleEntries);
        scrollOffset = Mth.clamp(scrollOffset, 0, maxScroll);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in singleplayer while this screen is open, so invite timers
        // continue to count down.
        return false;
    }
}
