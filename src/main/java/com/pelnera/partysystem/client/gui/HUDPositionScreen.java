/*
 * Lets the player reposition and restyle two HUD layouts, a stacked party panel and a single self
 * panel, by editing pending copies of the config values and showing a live preview of them. The
 * constructor loads the pending fields, render draws the tabs, the active preview and the control
 * panel from them, mouseClicked hit-tests the same rectangles render draws, and mouseDragged moves
 * the active preview. The editingSelfHud flag decides which set of fields every one of these
 * methods reads and changes. Only the Save button calls saveSettings, which writes the fields to
 * PartyConfig and pushes them to PartyHUDRenderer. Because the layout numbers are repeated in
 * render, the control renderers and mouseClicked, a change to a button position must be made in
 * each place.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.render.PartyHUDRenderer;
import com.pelnera.partysystem.config.PartyConfig;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Screen for adjusting HUD position and appearance.
 * Supports both Party HUD and Self HUD editing.
 */
public class HUDPositionScreen extends PartyScreen {

    /**
     * Unscaled size of one preview entry; n stacked entries are (58 + 2) * n - 2 tall, so three
     * entries give 178, which is 124 pixels at scale 0.7 after the int cast.
     */
    private static final int HUD_ENTRY_WIDTH = 180;
    private static final int HUD_ENTRY_HEIGHT = 58;
    private static final int HUD_ENTRY_SPACING = 2;

    // Pending settings - Party HUD
    private int hudX;
    private int hudY;
    private float hudScale;
    private float hudOpacity;
    private int maxPlayers;
    private boolean hudEnabled;

    // Pending settings - Self HUD
    private int selfHudX;
    private int selfHudY;
    private float selfHudScale;
    private boolean selfHudEnabled;

    /**
     * Both flags start false, so the screen opens on the party tab with no drag; switching tabs
     * clears isDragging so a drag never carries over to the other preview.
     */
    private boolean editingSelfHud = false;
    private boolean isDragging = false;
    /** Drag movement below one pixel, kept until it adds up to a whole pixel. */
    private double dragRemainderX;
    private double dragRemainderY;

    /**
     * Reads every pending value from PartyConfig.CLIENT; if any read throws, the catch overwrites
     * all fields, including ones already read, with one consistent set of defaults.
     */
    public HUDPositionScreen() {
        super(Component.literal("HUD Position"));

        // Load current Party HUD settings
        try {
            this.hudX = PartyConfig.CLIENT.hudX.get();
            this.hudY = PartyConfig.CLIENT.hudY.get();
            this.hudScale = PartyConfig.CLIENT.hudScale.get().floatValue();
            this.hudOpacity = PartyConfig.CLIENT.hudOpacity.get().floatValue();
            this.maxPlayers = PartyConfig.CLIENT.hudMaxPlayers.get();
            this.hudEnabled = PartyConfig.CLIENT.hudEnabled.get();

            // Load Self HUD settings
            this.selfHudX = PartyConfig.CLIENT.selfHudX.get();
            this.selfHudY = PartyConfig.CLIENT.selfHudY.get();
            this.selfHudScale = PartyConfig.CLIENT.selfHudScale.get().floatValue();
            this.selfHudEnabled = PartyConfig.CLIENT.selfHudEnabled.get();
        } catch (Exception e) {
            // These fallbacks are the same values the two Reset branches in mouseClicked assign,
            // so the three places should be kept in step.
            this.hudX = 0;
            this.hudY = 103;
            this.hudScale = 0.7f;
            this.hudOpacity = 1.0f;
            this.maxPlayers = 5;
            this.hudEnabled = true;
            this.selfHudX = 92;
            this.selfHudY = 7;
            this.selfHudScale = 0.7f;
            this.selfHudEnabled = true;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        // HUD Type Selector Tabs
        int tabWidth = 120;
        int tabY = 10;
        // The two 120-wide tabs sit either side of the centre with a 10-pixel gap; for a width of
        // 400 the party tab spans 75 to 195 and the self tab 205 to 325, the same rectangles
        // mouseClicked tests.
        int partyTabX = width / 2 - tabWidth - 5;
        int selfTabX = width / 2 + 5;

        boolean partyTabHovered = GuiHelper.isMouseOver(mouseX, mouseY, partyTabX, tabY, tabWidth, 20);
        boolean selfTabHovered = GuiHelper.isMouseOver(mouseX, mouseY, selfTabX, tabY, tabWidth, 20);

        // Party HUD tab
        if (!editingSelfHud) {
            GuiHelper.drawAccentButton(guiGraphics, partyTabX, tabY, tabWidth, 20, "Party HUD",
                    GuiHelper.BLUE, GuiHelper.BLUE, false, true);
        } else {
            GuiHelper.drawButton(guiGraphics, partyTabX, tabY, tabWidth, 20, "Party HUD",
                    partyTabHovered, true);
        }

        // Self HUD tab
        if (editingSelfHud) {
            GuiHelper.drawAccentButton(guiGraphics, selfTabX, tabY, tabWidth, 20, "Self HUD",
                    GuiHelper.BLUE, GuiHelper.BLUE, false, true);
        } else {
            GuiHelper.drawButton(guiGraphics, selfTabX, tabY, tabWidth, 20, "Self HUD",
                    selfTabHovered, true);
        }

        // Instructions
        String modeText = editingSelfHud ? "Editing: Self HUD (Your own stats)" : "Editing: Party HUD (Team members)";
        GuiHelper.drawCenteredText(guiGraphics, modeText, width / 2, 38, 0xFFFFAA00);
        GuiHelper.drawCenteredText(guiGraphics, "Drag the HUD preview to reposition", width / 2, 52, 0xFFFFFFFF);

        // Current position info
        String posInfo;
        if (editingSelfHud) {
            posInfo = "Position: X=" + selfHudX + ", Y=" + selfHudY;
        } else {
            posInfo = "Position: X=" + hudX + ", Y=" + hudY;
        }
        guiGraphics.drawString(font, posInfo, 10, 10, GuiHelper.getSecondaryTextColor(), false);

        // Render HUD preview based on current mode
        if (editingSelfHud) {
            renderSelfHUDPreview(guiGraphics, mouseX, mouseY);
        } else {
            renderHUDPreview(guiGraphics, mouseX, mouseY);
        }

        // Control panel
        int panelY = height - 80;
        int panelWidth = 350;
        int panelX = (width - panelWidth) / 2;

        GuiHelper.drawPanel(guiGraphics, panelX, panelY, panelWidth, 75);

        if (editingSelfHud) {
            renderSelfHUDControls(guiGraphics, mouseX, mouseY, panelX, panelY);
        } else {
            renderPartyHUDControls(guiGraphics, mouseX, mouseY, panelX, panelY);
        }

        // Save/Cancel buttons
        int btnY = panelY + 50;
        // For a width of 400, panelX is 25, so Save spans 110 to 190 and Cancel 210 to 290.
        int saveBtnX = panelX + panelWidth / 2 - 90;
        boolean saveHovered = GuiHelper.isMouseOver(mouseX, mouseY, saveBtnX, btnY, 80, 20);
        GuiHelper.drawAccentButton(guiGraphics, saveBtnX, btnY, 80, 20, "Save",
                GuiHelper.GREEN, GuiHelper.GREEN_HOVER, saveHovered, true);

        int cancelBtnX = panelX + panelWidth / 2 + 10;
        boolean cancelHovered = GuiHelper.isMouseOver(mouseX, mouseY, cancelBtnX, btnY, 80, 20);
        GuiHelper.drawButton(guiGraphics, cancelBtnX, btnY, 80, 20, "Cancel", cancelHovered, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Lays out two rows: scale and opacity steppers on the first, then max players, the enable
     * toggle and Reset on the second, with buttons 16 tall and raised 2 pixels above the text
     * baseline; the party branch of mouseClicked tests these same boxes.
     */
    private void renderPartyHUDControls(GuiGraphics guiGraphics, int mouseX, int mouseY, int panelX, int panelY) {
        int controlY = panelY + 12;

        // Scale
        guiGraphics.drawString(font, "Scale: " + String.format("%.1f", hudScale), panelX + 15, controlY, GuiHelper.getTextColor(), false);
        int scaleBtnX = panelX + 80;
        boolean scaleMinusHovered = GuiHelper.isMouseOver(mouseX, mouseY, scaleBtnX, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, scaleBtnX, controlY - 2, 20, 16, "-", scaleMinusHovered, true);
        boolean scalePlusHovered = GuiHelper.isMouseOver(mouseX, mouseY, scaleBtnX + 25, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, scaleBtnX + 25, controlY - 2, 20, 16, "+", scalePlusHovered, true);

        // Opacity
        guiGraphics.drawString(font, "Opacity: " + String.format("%.1f", hudOpacity), panelX + 140, controlY, GuiHelper.getTextColor(), false);
        int opacityBtnX = panelX + 215;
        boolean opacityMinusHovered = GuiHelper.isMouseOver(mouseX, mouseY, opacityBtnX, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, opacityBtnX, controlY - 2, 20, 16, "-", opacityMinusHovered, true);
        boolean opacityPlusHovered = GuiHelper.isMouseOver(mouseX, mouseY, opacityBtnX + 25, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, opacityBtnX + 25, controlY - 2, 20, 16, "+", opacityPlusHovered, true);

        // Max Players
        int maxY = controlY + 22;
        guiGraphics.drawString(font, "Max Players: " + maxPlayers, panelX + 15, maxY, GuiHelper.getTextColor(), false);
        int maxBtnX = panelX + 100;
        boolean maxMinusHovered = GuiHelper.isMouseOver(mouseX, mouseY, maxBtnX, maxY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, maxBtnX, maxY - 2, 20, 16, "-", maxMinusHovered, true);
        boolean maxPlusHovered = GuiHelper.isMouseOver(mouseX, mouseY, maxBtnX + 25, maxY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, maxBtnX + 25, maxY - 2, 20, 16, "+", maxPlusHovered, true);

        // HUD Toggle
        int toggleX = panelX + 170;
        boolean toggleHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, maxY - 2, 60, 16);
        String toggleText = hudEnabled ? "HUD: ON" : "HUD: OFF";
        int toggleColor = hudEnabled ? GuiHelper.GREEN : GuiHelper.RED;
        GuiHelper.drawAccentButton(guiGraphics, toggleX, maxY - 2, 60, 16, toggleText, toggleColor, toggleColor, toggleHovered, true);

        // Reset
        int resetX = panelX + 250;
        boolean resetHovered = GuiHelper.isMouseOver(mouseX, mouseY, resetX, maxY - 2, 45, 16);
        GuiHelper.drawButton(guiGraphics, resetX, maxY - 2, 45, 16, "Reset", resetHovered, true);
    }

    /**
     * The self layout has no opacity or max-player controls, so its toggle and Reset move to the
     * second row at x offsets 15 and 110, which the self branch of mouseClicked must match.
     */
    private void renderSelfHUDControls(GuiGraphics guiGraphics, int mouseX, int mouseY, int panelX, int panelY) {
        int controlY = panelY + 12;

        // Scale
        guiGraphics.drawString(font, "Scale: " + String.format("%.1f", selfHudScale), panelX + 15, controlY, GuiHelper.getTextColor(), false);
        int scaleBtnX = panelX + 80;
        boolean scaleMinusHovered = GuiHelper.isMouseOver(mouseX, mouseY, scaleBtnX, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, scaleBtnX, controlY - 2, 20, 16, "-", scaleMinusHovered, true);
        boolean scalePlusHovered = GuiHelper.isMouseOver(mouseX, mouseY, scaleBtnX + 25, controlY - 2, 20, 16);
        GuiHelper.drawButton(guiGraphics, scaleBtnX + 25, controlY - 2, 20, 16, "+", scalePlusHovered, true);

        // Self HUD Toggle
        int secondRowY = controlY + 22;
        int toggleX = panelX + 15;
        boolean toggleHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, secondRowY - 2, 80, 16);
        String toggleText = selfHudEnabled ? "Self HUD: ON" : "Self HUD: OFF";
        int toggleColor = selfHudEnabled ? GuiHelper.GREEN : GuiHelper.RED;
        GuiHelper.drawAccentButton(guiGraphics, toggleX, secondRowY - 2, 80, 16, toggleText, toggleColor, toggleColor, toggleHovered, true);

        // Reset
        int resetX = panelX + 110;
        boolean resetHovered = GuiHelper.isMouseOver(mouseX, mouseY, resetX, secondRowY - 2, 45, 16);
        GuiHelper.drawButton(guiGraphics, resetX, secondRowY - 2, 45, 16, "Reset", resetHovered, true);
    }

    /**
     * The self preview is a single entry with a fixed background alpha of 200, because the self
     * HUD has no opacity setting here; at scale 0.7 the box is 126 by 40.
     */
    private void renderSelfHUDPreview(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int previewWidth = (int)(HUD_ENTRY_WIDTH * selfHudScale);
        int previewHeight = (int)(HUD_ENTRY_HEIGHT * selfHudScale);
        int alpha = 200;

        // Background
        guiGraphics.fill(selfHudX, selfHudY, selfHudX + previewWidth, selfHudY + previewHeight,
                (alpha << 24) | 0x1a1a2e);

        // Border
        boolean hovered = mouseX >= selfHudX && mouseX < selfHudX + previewWidth &&
                         mouseY >= selfHudY && mouseY < selfHudY + previewHeight;
        int borderColor = (hovered || isDragging) ? 0xFF55FF55 : 0xFF5A5A7A;
        GuiHelper.drawRectOutline(guiGraphics, selfHudX, selfHudY, previewWidth, previewHeight, borderColor);

        // Render sample entry inside (scaled)
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(selfHudX, selfHudY, 0);
        guiGraphics.pose().scale(selfHudScale, selfHudScale, 1.0f);

        int y = 0; // Align to top of self HUD

        // Color bar (You = Green)
        guiGraphics.fill(0, y, 3, y + HUD_ENTRY_HEIGHT, 0xFF55FF55);

        // Face
        guiGraphics.fill(5, y + 5, 29, y + 29, 0xFF444444);

        // Name
        guiGraphics.drawString(font, "YourName", 33, y + 5, 0xFFFFFFFF, false);

        // [You] tag instead of leader marker
        guiGraphics.drawString(font, "[You]", 85, y + 5, 0xFF55FF55, false);

        // Level
        guiGraphics.drawString(font, "Lv.25", 151, y + 5, 0xFF80FF80, false);

        // Dimension
        guiGraphics.drawString(font, "Dim: Overworld", 33, y + 16, 0xFF7FB8FF, false);

        // Health bar
        guiGraphics.fill(33, y + 28, 175, y + 36, 0xFF333333);
        guiGraphics.fill(33, y + 28, 160, y + 36, GuiHelper.RED);

        // Hunger bar
        guiGraphics.fill(33, y + 38, 175, y + 46, 0xFF333333);
        guiGraphics.fill(33, y + 38, 132, y + 46, 0xFFFF9800);

        // EXP bar
        guiGraphics.fill(33, y + 48, 175, y + 52, 0xFF333333);
        guiGraphics.fill(33, y + 48, 104, y + 52, 0xFF80FF80);

        guiGraphics.pose().popPose();

        // Hint text
        if (hovered && !isDragging) {
            GuiHelper.drawCenteredText(guiGraphics, "Click & Drag", selfHudX + previewWidth / 2,
                    selfHudY + previewHeight + 5, 0xFF55FF55);
        }
    }

    /**
     * The preview shows at most three entries even though maxPlayers can reach 10, because only
     * three sample names and colours exist; opacity scales the background alpha, so 1.0 gives 200
     * and 0.1 gives 20.
     */
    private void renderHUDPreview(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        int previewWidth = (int)(HUD_ENTRY_WIDTH * hudScale);
        // For maxPlayers 1 at scale 0.7 this is 58 * 0.7 = 40.6, truncated to 40; for 5 players it
        // caps at three entries, 178 * 0.7 = 124.6, giving 124.
        int previewHeight = (int)(((HUD_ENTRY_HEIGHT + HUD_ENTRY_SPACING) * Math.min(maxPlayers, 3) - HUD_ENTRY_SPACING) * hudScale);
        int alpha = (int)(hudOpacity * 200);

        // Background
        guiGraphics.fill(hudX, hudY, hudX + previewWidth, hudY + previewHeight,
                (alpha << 24) | 0x1a1a2e);

        // Border
        boolean hovered = mouseX >= hudX && mouseX < hudX + previewWidth &&
                         mouseY >= hudY && mouseY < hudY + previewHeight;
        int borderColor = (hovered || isDragging) ? 0xFF4A90D9 : 0xFF5A5A7A;
        GuiHelper.drawRectOutline(guiGraphics, hudX, hudY, previewWidth, previewHeight, borderColor);

        // Render sample entries inside
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(hudX, hudY, 0);
        guiGraphics.pose().scale(hudScale, hudScale, 1.0f);

        String[] sampleNames = {"Player1 [L]", "Player2", "Player3"};
        int[] sampleColors = {0xFF4CAF50, 0xFF2196F3, 0xFFFF9800};

        // The bound must not exceed 3, the length of sampleNames and sampleColors, or the array
        // reads would go out of range.
        for (int i = 0; i < Math.min(maxPlayers, 3); i++) {
            // Entries stack at unscaled y offsets of 0, 60 and 120, each 58 tall plus 2 spacing.
            int y = i * (HUD_ENTRY_HEIGHT + HUD_ENTRY_SPACING);

            // Color bar
            guiGraphics.fill(0, y, 3, y + HUD_ENTRY_HEIGHT, sampleColors[i]);

            // Face
            guiGraphics.fill(5, y + 5, 29, y + 29, 0xFF444444);

            // Name
            guiGraphics.drawString(font, sampleNames[i], 33, y + 5, 0xFFFFFFFF, false);

            // Level
            guiGraphics.drawString(font, "Lv.25", 151, y + 5, 0xFF80FF80, false);

            // Dimension
            String dimension = i == 1 ? "The Nether" : "Overworld";
            guiGraphics.drawString(font, "Dim: " + dimension, 33, y + 16, 0xFF7FB8FF, false);

            // Health bar
            guiGraphics.fill(33, y + 28, 175, y + 36, 0xFF333333);
            guiGraphics.fill(33, y + 28, 146, y + 36, GuiHelper.RED);

            // Hunger bar
            guiGraphics.fill(33, y + 38, 175, y + 46, 0xFF333333);
            guiGraphics.fill(33, y + 38, 118, y + 46, 0xFFFF9800);

            // EXP bar
            guiGraphics.fill(33, y + 48, 175, y + 52, 0xFF333333);
            guiGraphics.fill(33, y + 48, 89, y + 52, 0xFF80FF80);
        }

        guiGraphics.pose().popPose();

        // Hint text
        if (hovered && !isDragging) {
            GuiHelper.drawCenteredText(guiGraphics, "Click & Drag", hudX + previewWidth / 2,
                    hudY + previewHeight + 5, 0xFFFFAA00);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            // Check HUD type selector tabs
            int tabWidth = 120;
            int tabY = 10;
            int partyTabX = width / 2 - tabWidth - 5;
            int selfTabX = width / 2 + 5;

            if (GuiHelper.isMouseOver(mx, my, partyTabX, tabY, tabWidth, 20)) {
                editingSelfHud = false;
                isDragging = false;
                return true;
            }

            if (GuiHelper.isMouseOver(mx, my, selfTabX, tabY, tabWidth, 20)) {
                editingSelfHud = true;
                isDragging = false;
                return true;
            }

            // Check if mouse is over the HUD being edited for dragging
            if (editingSelfHud) {
                // Self HUD dragging
                int previewWidth = (int)(HUD_ENTRY_WIDTH * selfHudScale);
                int previewHeight = (int)(HUD_ENTRY_HEIGHT * selfHudScale);

                if (mx >= selfHudX && mx < selfHudX + previewWidth &&
                    my >= selfHudY && my < selfHudY + previewHeight) {
                    isDragging = true;
                    return true;
                }
            } else {
                // Party HUD dragging
                int previewWidth = (int)(HUD_ENTRY_WIDTH * hudScale);
                int previewHeight = (int)(((HUD_ENTRY_HEIGHT + HUD_ENTRY_SPACING) * Math.min(maxPlayers, 3) - HUD_ENTRY_SPACING) * hudScale);

                if (mx >= hudX && mx < hudX + previewWidth &&
                    my >= hudY && my < hudY + previewHeight) {
                    isDragging = true;
                    return true;
                }
            }

            // Check controls
            int panelY = height - 80;
            int panelWidth = 350;
            int panelX = (width - panelWidth) / 2;
            int controlY = panelY + 12;

            if (editingSelfHud) {
                // Self HUD controls
                // Scale
                int scaleBtnX = panelX + 80;
                if (GuiHelper.isMouseOver(mx, my, scaleBtnX, controlY - 2, 20, 16)) {
                    // Scale steps by 0.1 and is clamped to the range 0.5 to 2.0; from 0.7 two
                    // presses reach about 0.5, and further presses leave it there.
                    selfHudScale = Math.max(0.5f, selfHudScale - 0.1f);
                    return true;
                }
                if (GuiHelper.isMouseOver(mx, my, scaleBtnX + 25, controlY - 2, 20, 16)) {
                    selfHudScale = Math.min(2.0f, selfHudScale + 0.1f);
                    return true;
                }

                // Toggle
                int secondRowY = controlY + 22;
                int toggleX = panelX + 15;
                if (GuiHelper.isMouseOver(mx, my, toggleX, secondRowY - 2, 80, 16)) {
                    selfHudEnabled = !selfHudEnabled;
                    return true;
                }

                // Reset
                int resetX = panelX + 110;
                if (GuiHelper.isMouseOver(mx, my, resetX, secondRowY - 2, 45, 16)) {
                    // Reset restores only the self fields; the party values stay as edited until
                    // Save or Cancel.
                    selfHudX = 92;
                    selfHudY = 7;
                    selfHudScale = 0.7f;
                    selfHudEnabled = true;
                    return true;
                }
            } else {
                // Party HUD controls
                // Scale
                int scaleBtnX = panelX + 80;
                if (GuiHelper.isMouseOver(mx, my, scaleBtnX, controlY - 2, 20, 16)) {
                    hudScale = Math.max(0.5f, hudScale - 0.1f);
                    return true;
                }
                if (GuiHelper.isMouseOver(mx, my, scaleBtnX + 25, controlY - 2, 20, 16)) {
                    hudScale = Math.min(2.0f, hudScale + 0.1f);
                    return true;
                }

                // Opacity
                int opacityBtnX = panelX + 215;
                if (GuiHelper.isMouseOver(mx, my, opacityBtnX, controlY - 2, 20, 16)) {
                    // Opacity steps by 0.1 within 0.1 to 1.0, so the preview background alpha
                    // never drops below 20.
                    hudOpacity = Math.max(0.1f, hudOpacity - 0.1f);
                    return true;
                }
                if (GuiHelper.isMouseOver(mx, my, opacityBtnX + 25, controlY - 2, 20, 16)) {
                    hudOpacity = Math.min(1.0f, hudOpacity + 0.1f);
                    return true;
                }

                // Max Players
                int maxY = controlY + 22;
                int maxBtnX = panelX + 100;
                if (GuiHelper.isMouseOver(mx, my, maxBtnX, maxY - 2, 20, 16)) {
                    // Max players stays within 1 to 10.
                    maxPlayers = Math.max(1, maxPlayers - 1);
                    return true;
                }
                if (GuiHelper.isMouseOver(mx, my, maxBtnX + 25, maxY - 2, 20, 16)) {
                    maxPlayers = Math.min(10, maxPlayers + 1);
                    return true;
                }

                // Toggle
                int toggleX = panelX + 170;
                if (GuiHelper.isMouseOver(mx, my, toggleX, maxY - 2, 60, 16)) {
                    hudEnabled = !hudEnabled;
                    return true;
                }

                // Reset
                int resetX = panelX + 250;
                if (GuiHelper.isMouseOver(mx, my, resetX, maxY - 2, 45, 16)) {
                    // Restores only the party fields; the self values and the current tab are left
                    // unchanged.
                    hudX = 0;
                    hudY = 103;
                    hudScale = 0.7f;
                    hudOpacity = 1.0f;
                    maxPlayers = 5;
                    hudEnabled = true;
                    return true;
                }
            }

            // Save/Cancel
            int btnY = panelY + 50;
            int saveBtnX = panelX + panelWidth / 2 - 90;
            // Save commits the pending values before returning to PartySettingsScreen; Cancel
            // returns without writing, so edits disappear with this instance.
            if (GuiHelper.isMouseOver(mx, my, saveBtnX, btnY, 80, 20)) {
                saveSettings();
                minecraft.setScreen(new PartySettingsScreen());
                return true;
            }

            int cancelBtnX = panelX + panelWidth / 2 + 10;
            if (GuiHelper.isMouseOver(mx, my, cancelBtnX, btnY, 80, 20)) {
                minecraft.setScreen(new PartySettingsScreen());
                return true;
            }
        }

        // Any other button, or a left click that hits nothing, is passed to the superclass.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Consumes the release only when it ends an active drag; otherwise the superclass handles
        // it.
        if (button == 0 && isDragging) {
            isDragging = false;
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (isDragging) {
            dragRemainderX += dragX;
            dragRemainderY += dragY;
            int stepX = (int) dragRemainderX;
            int stepY = (int) dragRemainderY;
            dragRemainderX -= stepX;
            dragRemainderY -= stepY;
            if (editingSelfHud) {
                // Math.max(1, ...) keeps the size positive for the clamp below, and this mirrors
                // the size used by the preview and the click test.
                int previewWidth = Math.max(1, (int)(HUD_ENTRY_WIDTH * selfHudScale));
                int previewHeight = Math.max(1, (int)(HUD_ENTRY_HEIGHT * selfHudScale));

                // The inner min keeps the box's far edge on screen and the outer max keeps its
                // near edge at or above 0; with a width of 400 and a box 126 wide, x stays between
                // 0 and 274. If the box is wider than the screen, the max wins and x is pinned at
                // 0.
                selfHudX = Math.max(0, Math.min(width - previewWidth, selfHudX + stepX));
                selfHudY = Math.max(0, Math.min(height - previewHeight, selfHudY + stepY));
            } else {
                int previewWidth = Math.max(1, (int)(HUD_ENTRY_WIDTH * hudScale));
                int previewHeight = Math.max(1, (int)(((HUD_ENTRY_HEIGHT + HUD_ENTRY_SPACING) * Math.min(maxPlayers, 3) - HUD_ENTRY_SPACING) * hudScale));

                hudX = Math.max(0, Math.min(width - previewWidth, hudX + stepX));
                hudY = Math.max(0, Math.min(height - previewHeight, hudY + stepY));
            }
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Config writes run in order inside one try, so if one set throws, the writes after it are
     * skipped; the renderer is still updated with every value, so the current session reflects the
     * edits either way.
     */
    private void saveSettings() {
        try {
            // Save Party HUD settings
            PartyConfig.CLIENT.hudX.set(hudX);
            PartyConfig.CLIENT.hudY.set(hudY);
            // Floats are widened to double because the config entries hold Double values, which
            // the constructor reads back with floatValue.
            PartyConfig.CLIENT.hudScale.set((double) hudScale);
            PartyConfig.CLIENT.hudOpacity.set((double) hudOpacity);
            PartyConfig.CLIENT.hudMaxPlayers.set(maxPlayers);
            PartyConfig.CLIENT.hudEnabled.set(hudEnabled);

            // Save Self HUD settings
            PartyConfig.CLIENT.selfHudX.set(selfHudX);
            PartyConfig.CLIENT.selfHudY.set(selfHudY);
            PartyConfig.CLIENT.selfHudScale.set((double) selfHudScale);
            PartyConfig.CLIENT.selfHudEnabled.set(selfHudEnabled);
        } catch (Exception e) {
            // Ignored; the renderer is still updated below
        }

        // Apply to renderer - Party HUD
        PartyHUDRenderer.setHUDPosition(hudX, hudY);
        PartyHUDRenderer.setHUDScale(hudScale);
        PartyHUDRenderer.setHUDOpacity(hudOpacity);
        PartyHUDRenderer.setMaxPlayersShown(maxPlayers);
        PartyHUDRenderer.setEnabled(hudEnabled);

        // Apply to renderer - Self HUD
        PartyHUDRenderer.setSelfHUDPosition(selfHudX, selfHudY);
        PartyHUDRenderer.setSelfHUDScale(selfHudScale);
        PartyHUDRenderer.setSelfHUDEnabled(selfHudEnabled);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
