/*
 * Draws pending party invites as a stack of cards in the bottom-right corner of the HUD while no
 * screen is open. render reads the invite list from ClientInviteManager, picks at most three
 * entries and hands each to renderInviteCard with its stacked position. Each card shows the
 * inviter's face, a title, the inviter's name, a member preview, a countdown and a progress bar.
 * buildPreviewText and trimToWidth produce the text lines that fit inside the card.
 */
package com.pelnera.partysystem.client.render;

import com.pelnera.partysystem.client.ClientInviteManager;
import com.pelnera.partysystem.client.gui.GuiHelper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

public class InviteHUDRenderer {
    private static final int CARD_WIDTH = 188;
    private static final int CARD_HEIGHT = 44;
    private static final int STACK_OFFSET = 11;
    private static final int MAX_VISIBLE = 3;

    public static void render(GuiGraphics guiGraphics) {
        Minecraft mc = Minecraft.getInstance();
        // Invite cards are hidden while any screen is open and before a player exists.
        if (mc.player == null || mc.screen != null) {
            return;
        }

        List<ClientInviteManager.InviteEntry> invites = ClientInviteManager.getInvites();
        if (invites.isEmpty()) {
            return;
        }

        int visible = Math.min(MAX_VISIBLE, invites.size());
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        // Anchors the front card 8 px from the right edge and 16 px above the bottom; with a
        // scaled width of 427 the cards start at x = 231.
        int baseX = screenWidth - CARD_WIDTH - 8;
        int baseY = screenHeight - CARD_HEIGHT - 16;

        // Draw from the back of the stack so the newest card ends up on top
        for (int stackIndex = visible - 1; stackIndex >= 0; stackIndex--) {
            ClientInviteManager.InviteEntry invite = invites.get(stackIndex);
            // Entry 0 sits lowest and each later entry moves 11 px up, so three invites land at
            // baseY, baseY - 11 and baseY - 22, each peeking out above the one in front.
            int y = baseY - stackIndex * STACK_OFFSET;
            renderInviteCard(guiGraphics, invite, baseX, y, stackIndex == 0);
        }
    }

    public static boolean handleMouseClick(int button) {
        // Returns false for every button, so a click is never reported as handled here.
        return false;
    }

    private static void renderInviteCard(GuiGraphics guiGraphics, ClientInviteManager.InviteEntry invite, int x, int y, boolean isTopCard) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        int shadowColor = 0x55000000;
        int panelColor = GuiHelper.isDarkMode() ? 0xEE1B1A2A : 0xEED9CCB7;
        int borderColor = isTopCard ? GuiHelper.GOLD : 0xFF7C6642;
        int accentColor = isTopCard ? GuiHelper.GOLD : 0xFF8E6D33;

        // The shadow is the same rectangle shifted 2 px right and down and drawn first, so the
        // panel covers all of it except a 2 px rim.
        guiGraphics.fill(x + 2, y + 2, x + CARD_WIDTH + 2, y + CARD_HEIGHT + 2, shadowColor);
        guiGraphics.fill(x, y, x + CARD_WIDTH, y + CARD_HEIGHT, panelColor);
        GuiHelper.drawRectOutline(guiGraphics, x, y, CARD_WIDTH, CARD_HEIGHT, borderColor);
        guiGraphics.fill(x, y, x + CARD_WIDTH, y + 1, accentColor);

        int faceSize = 16;
        int faceX = x + 6;
        int faceY = y + 6;
        GuiHelper.drawPlayerFaceWithBorder(guiGraphics, invite.getInviterName(), faceX, faceY, faceSize, 0xFF2A2018);

        String title = trimToWidth(font, "Party Invite", 88);
        String inviterName = trimToWidth(font, invite.getInviterName(), 104);
        String summary = trimToWidth(font, buildPreviewText(invite), 142);
        boolean hasSummary = !summary.isBlank();

        guiGraphics.drawString(font, title, x + 28, y + 4, 0xFFEEDFAE, false);
        guiGraphics.drawString(font, inviterName, x + 28, y + 15, GuiHelper.getTextColor(), false);
        if (hasSummary) {
            guiGraphics.drawString(font, summary, x + 28, y + 25, GuiHelper.getSecondaryTextColor(), false);
        }

        // Rounds up so a partial second still counts: 9,001 ms left shows "10s" and already uses
        // the red warning colours below.
        int remainingSeconds = (int) Math.ceil(invite.getRemainingMillis() / 1000.0);
        String timerText = remainingSeconds + "s";
        int timerColor = remainingSeconds <= 10 ? 0xFFFF7777 : 0xFFE7E1CE;
        guiGraphics.drawString(font, timerText, x + CARD_WIDTH - font.width(timerText) - 6, y + 5, timerColor, false);

        // The fraction of time left is clamped to 0..1; for example 15,000 of 30,000 ms gives 0.5,
        // and on the 176 px bar that fills 88 px.
        float progress = Mth.clamp((float) invite.getRemainingMillis() / invite.getDurationMillis(), 0.0F, 1.0F);
        int progressX = x + 6;
        int progressY = y + CARD_HEIGHT - 5;
        int progressWidth = CARD_WIDTH - 12;
        guiGraphics.fill(progressX, progressY, progressX + progressWidth, progressY + 2, 0xAA1C1A18);
        int progressFill = (int) (progressWidth * progress);
        int progressColor = remainingSeconds <= 10 ? 0xFFDD3D3D : 0xFF5CCB72;
        guiGraphics.fill(progressX, progressY, progressX + progressFill, progressY + 2, progressColor);

        // Cards behind the front one get a darker bottom edge to set them apart from the card
        // below.
        if (!isTopCard) {
            guiGraphics.fill(x + 1, y + CARD_HEIGHT - 1, x + CARD_WIDTH - 1, y + CARD_HEIGHT, 0x66000000);
        }
    }

    private static String buildPreviewText(ClientInviteManager.InviteEntry invite) {
        // The inviter is dropped from the preview case-insensitively because the name line already
        // shows them.
        List<String> previewNames = invite.getPreviewNames().stream()
            .filter(name -> !name.equalsIgnoreCase(invite.getInviterName()))
            .toList();
        // One member is assumed to be the inviter; the floor at zero keeps a count of 0 from going
        // negative.
        int memberCountWithoutInviter = Math.max(0, invite.getPartyMemberCount() - 1);
        int effectiveCount = Math.max(memberCountWithoutInviter, previewNames.size());

        // Nothing is shown without at least one preview name, even if the member count is large.
        if (effectiveCount <= 0 || previewNames.isEmpty()) {
            return "";
        }

        int shown = Math.min(2, previewNames.size());
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < shown; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(previewNames.get(i));
        }

        // Example: names [A, B, C] and a member count of 6 give an effective count of 5, two names
        // shown, and the text "A, B, +3 more".
        int remaining = Math.max(0, effectiveCount - shown);
        if (remaining > 0) {
            builder.append(", +").append(remaining).append(" more");
        }

        return builder.toString();
    }

    /**
     * Null or blank text becomes an empty string. Text that fits is returned unchanged. Otherwise
     * the text is cut to fit maxWidth minus the width of "..." and the ellipsis is appended.
     */
    private static String trimToWidth(Font font, String text, int maxWidth) {
        if (text == null || text.isBlank()) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        return font.plainSubstrByWidth(text, Math.max(0, maxWidth - font.width(suffix))) + suffix;
    }
}
