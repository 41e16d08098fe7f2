/*
 * Lets the player view and change three party rules (PvP, private party, shared experience) and
 * four personal options (dark mode, hidden pings, muted ping sound, party markers). It also links
 * to the HUD position screen and back to the party view. init copies current values into fields
 * from client party data, the client config and the player's own member entry. render draws one
 * toggle per field and mouseClicked flips it. Party rules change only for the leader and go to the
 * server, three personal options go to the config, and marker visibility goes to the server.
 */
package com.pelnera.partysystem.client.gui;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.network.packets.ToggleMarkerVisibilityPacket;
import com.pelnera.partysystem.network.packets.UpdatePartySettingsPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * GUI for party leader settings and personal settings.
 */
public class PartySettingsScreen extends PartyScreen {

    private int guiWidth;
    private int guiHeight;
    private int guiLeft;
    private int guiTop;
    /**
     * Leader status is read once in init. It decides both whether the party rule toggles draw grey
     * and whether clicks on them are accepted.
     */
    private boolean isLeader;

    // Leader settings
    private boolean pvpEnabled;
    private boolean privateParty;
    private boolean sharedExp;

    // Personal quality-of-life settings
    private boolean darkMode;
    private boolean disablePings;
    private boolean disablePingSound;
    /**
     * Starts as true in init and is then taken from the player's own member entry, if client party
     * data has one.
     */
    private boolean showPartyMarkers;

    public PartySettingsScreen() {
        super(Component.literal("Party Settings"));
    }

    @Override
    protected void init() {
        super.init();

        // Use responsive GUI scaling
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        // No minimum size here, unlike the other menus; the panel is only capped to the screen
        // with a 10px margin per side and room for the Back button. At scale 1.0 it is 280x310,
        // or 207 tall on a 250-high window. Row positions in render come from the scale factor,
        // not from guiHeight.
        guiWidth = (int) (280 * scaleFactor);
        guiHeight = (int) (310 * scaleFactor);
        
        // The Back button is drawn 5px under the panel, so the panel leaves room for it on screen.
        int backSpace = 5 + (int) (18 * scaleFactor);
        guiWidth = Math.min(guiWidth, this.width - 20);
        guiHeight = Math.min(guiHeight, this.height - 20 - backSpace);

        // Center panel, raised where the Back button would reach past the 10px bottom margin
        guiLeft = (this.width - guiWidth) / 2;
        // At scale 1.0 on a 400-high window backSpace is 23. Centring gives 45 and the bound gives
        // 400 - 10 - 23 - 310 = 57, so 45 is kept. On a 250-high window the panel is 207 tall;
        // centring gives 21 and the bound gives 10, so the panel moves up to 10.
        guiTop = Math.min((this.height - guiHeight) / 2, this.height - 10 - backSpace - guiHeight);

        // Get current settings
        isLeader = ClientPartyData.isLeader(Minecraft.getInstance().player.getUUID());
        pvpEnabled = ClientPartyData.isPvpEnabled();
        privateParty = ClientPartyData.isPrivate();
        sharedExp = ClientPartyData.isSharedExpEnabled();
        
        // Load personal settings from config
        try {
            this.darkMode = PartyConfig.CLIENT.darkMode.get();
            this.disablePings = PartyConfig.CLIENT.disablePings.get();
            this.disablePingSound = PartyConfig.CLIENT.disablePingSound.get();
        } catch (Exception e) {
            // Fall back to defaults
            this.darkMode = false;
            this.disablePings = false;
            this.disablePingSound = false;
        }
        
        // Load party marker visibility setting
        this.showPartyMarkers = true; // Default to showing
        // Load current setting from client data if available
        ClientPartyData.ClientMember self = ClientPartyData.getMember(Minecraft.getInstance().player.getUUID());
        if (self != null) {
            this.showPartyMarkers = self.markerVisible;
        }
    }

    @Override
    public void render(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        renderPartyBackground(guiGraphics, mouseX, mouseY, partialTick);

        // Panel
        GuiHelper.drawPanel(guiGraphics, guiLeft, guiTop, guiWidth, guiHeight);

        // Title
        float scaleFactor = GuiHelper.getGuiScaleFactor();
        GuiHelper.drawCenteredText(guiGraphics, "Party Settings", guiLeft + guiWidth / 2, guiTop + (int)(12 * scaleFactor), GuiHelper.getTextColor());

        int labelX = guiLeft + (int)(15 * scaleFactor);
        int toggleWidth = (int)(50 * scaleFactor);
        int toggleHeight = (int)(16 * scaleFactor);
        int toggleX = guiLeft + guiWidth - toggleWidth - (int)(15 * scaleFactor);
        // Rows at scale 1.0, measured from the panel top: leader header 32, PvP 48, Private 66,
        // Shared EXP 84, personal header 108, Dark Mode 124, Hide Pings 142, Mute 160, Markers
        // 178, HUD header 202, HUD button 218 to 236, all inside the 310-tall panel. mouseClicked
        // walks the same offsets.
        int y = guiTop + (int)(32 * scaleFactor);
        int spacing = (int)(18 * scaleFactor);
        int sectionSpacing = (int)(16 * scaleFactor);

        // === Leader Settings ===
        guiGraphics.drawString(font, "-- Leader Settings --", labelX, y, 0xFFFFAA00, false);
        y += sectionSpacing;

        // PvP toggle (accent button style)
        guiGraphics.drawString(font, "PvP Enabled", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean pvpHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        // Passing isLeader as canToggle draws the three party rule toggles grey for non-leaders
        // while still showing ON or OFF.
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, pvpEnabled, pvpHovered, isLeader);
        y += spacing;

        // Private party toggle
        guiGraphics.drawString(font, "Private Party", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean privateHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, privateParty, privateHovered, isLeader);
        y += spacing;

        // Shared EXP toggle
        guiGraphics.drawString(font, "Shared EXP", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean expHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, sharedExp, expHovered, isLeader);
        // An extra scaled 6px separates each section's last row from the next header.
        y += spacing + (int)(6 * scaleFactor);

        // === Personal Settings ===
        guiGraphics.drawString(font, "-- Personal Settings --", labelX, y, 0xFF55AAFF, false);
        y += sectionSpacing;

        // Dark mode toggle
        guiGraphics.drawString(font, "Dark Mode", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean darkHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        // Personal toggles always pass true, so every player can change them whether or not they
        // lead the party.
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, darkMode, darkHovered, true);
        y += spacing;

        // Disable pings toggle
        guiGraphics.drawString(font, "Hide Pings", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean pingHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, disablePings, pingHovered, true);
        y += spacing;

        // Disable ping sound toggle
        guiGraphics.drawString(font, "Mute Ping Sound", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean soundHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, disablePingSound, soundHovered, true);
        y += spacing;
        
        // Party markers visibility toggle
        guiGraphics.drawString(font, "Party Markers", labelX, y + 4, GuiHelper.getTextColor(), false);
        boolean markersHovered = GuiHelper.isMouseOver(mouseX, mouseY, toggleX, y, toggleWidth, toggleHeight);
        drawToggleButton(guiGraphics, toggleX, y, toggleWidth, toggleHeight, showPartyMarkers, markersHovered, true);
        y += spacing + (int)(6 * scaleFactor);

        // === HUD Settings ===
        guiGraphics.drawString(font, "-- HUD Settings --", labelX, y, 0xFF55FF55, false);
        y += sectionSpacing;
        
        // HUD Configuration button
        int hudBtnWidth = (int)(100 * scaleFactor);
        int hudBtnHeight = (int)(18 * scaleFactor);
        // The HUD button is centred in the panel, not lined up with the toggle column.
        int hudBtnX = guiLeft + (guiWidth - hudBtnWidth) / 2;
        boolean hudHovered = GuiHelper.isMouseOver(mouseX, mouseY, hudBtnX, y, hudBtnWidth, hudBtnHeight);
        GuiHelper.drawAccentButton(guiGraphics, hudBtnX, y, hudBtnWidth, hudBtnHeight,
            "HUD Position",
            GuiHelper.BLUE, GuiHelper.BLUE_HOVER, hudHovered, true);

        // Back button
        int backBtnWidth = (int)(70 * scaleFactor);
        int backBtnHeight = (int)(18 * scaleFactor);
        int backBtnX = guiLeft + (guiWidth - backBtnWidth) / 2;
        // Back is drawn 5px under the panel, outside it, which is why init reserves backSpace
        // below guiHeight.
        int backBtnY = guiTop + guiHeight + 5;
        boolean backHovered = GuiHelper.isMouseOver(mouseX, mouseY, backBtnX, backBtnY, backBtnWidth, backBtnHeight);
        GuiHelper.drawButton(guiGraphics, backBtnX, backBtnY, backBtnWidth, backBtnHeight,
                "Back", backHovered, true);

        super.render(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Picks colour and label for one toggle: grey when it cannot be toggled, otherwise green for
     * ON and red for OFF, with the hover shade chosen here. That single colour is passed as both
     * the normal and hover colour with hovered set to false, so drawAccentButton adds no hover
     * change of its own.
     */
    private void drawToggleButton(GuiGraphics guiGraphics, int x, int y, int width, int height, boolean enabled, boolean hovered, boolean canToggle) {
        int bgColor;
        String text;

        if (!canToggle) {
            // Disabled appearance
            bgColor = 0xFF444444;
            text = enabled ? "ON" : "OFF";
        } else if (enabled) {
            bgColor = hovered ? GuiHelper.GREEN_HOVER : GuiHelper.GREEN;
            text = "ON";
        } else {
            bgColor = hovered ? GuiHelper.RED_HOVER : GuiHelper.RED;
            text = "OFF";
        }

        // Use accent button style so ON/OFF both have clear background
        GuiHelper.drawAccentButton(guiGraphics, x, y, width, height, text, bgColor, bgColor, false, canToggle);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The hit tests replay render's layout step by step; each matched control acts and returns
        // at once, so one click changes at most one setting.
        if (button == 0) {
            int mx = (int) mouseX;
            int my = (int) mouseY;

            float scaleFactor = GuiHelper.getGuiScaleFactor();
            int toggleWidth = (int)(50 * scaleFactor);
            int toggleHeight = (int)(16 * scaleFactor);
            int toggleX = guiLeft + guiWidth - toggleWidth - (int)(15 * scaleFactor);
            int y = guiTop + (int)(32 * scaleFactor);
            int spacing = (int)(18 * scaleFactor);
            int sectionSpacing = (int)(16 * scaleFactor);

            // Skip section header
            y += sectionSpacing;

            // PvP toggle (leader only)
            if (isLeader && GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                pvpEnabled = !pvpEnabled;
                // Send packet to server
                PartyNetwork.sendToServer(new UpdatePartySettingsPacket(pvpEnabled, null, null));
                return true;
            }
            y += spacing;

            // Private party toggle (leader only)
            if (isLeader && GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                privateParty = !privateParty;
                // Send packet to server
                PartyNetwork.sendToServer(new UpdatePartySettingsPacket(null, privateParty, null));
                return true;
            }
            y += spacing;

            // Shared EXP toggle (leader only)
            if (isLeader && GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                sharedExp = !sharedExp;
                // Send packet to server
                PartyNetwork.sendToServer(new UpdatePartySettingsPacket(null, null, sharedExp));
                return true;
            }
            y += spacing + (int)(6 * scaleFactor);

            // Skip personal settings header
            y += sectionSpacing;

            // Dark mode toggle
            if (GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                // The field flips before the config write, so the toggle shows the new value even
                // if set throws and the exception is dropped.
                darkMode = !darkMode;
                try {
                    PartyConfig.CLIENT.darkMode.set(darkMode);
                } catch (Exception e) {
                    // Ignore config errors
                }
                return true;
            }
            y += spacing;

            // Disable pings toggle
            if (GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                disablePings = !disablePings;
                try {
                    PartyConfig.CLIENT.disablePings.set(disablePings);
                } catch (Exception e) {
                    // Ignore config errors
                }
                return true;
            }
            y += spacing;

            // Disable ping sound toggle
            if (GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                disablePingSound = !disablePingSound;
                try {
                    PartyConfig.CLIENT.disablePingSound.set(disablePingSound);
                } catch (Exception e) {
                    // Ignore config errors
                }
                return true;
            }
            y += spacing;
            
            // Party markers visibility toggle
            if (GuiHelper.isMouseOver(mx, my, toggleX, y, toggleWidth, toggleHeight)) {
                // Marker visibility is not written to the config but sent to the server; init
                // reads it back from the player's member entry.
                showPartyMarkers = !showPartyMarkers;
                // Send to server
                PartyNetwork.sendToServer(new ToggleMarkerVisibilityPacket(showPartyMarkers));
                return true;
            }
            // Same offsets as render, bringing y to the HUD button row (218 below the top at scale
            // 1.0).
            y += spacing + (int)(6 * scaleFactor);

            // Skip HUD settings header
            y += sectionSpacing;
            
            // HUD Configuration button
            int hudBtnWidth = (int)(100 * scaleFactor);
            int hudBtnHeight = (int)(18 * scaleFactor);
            int hudBtnX = guiLeft + (guiWidth - hudBtnWidth) / 2;
            if (GuiHelper.isMouseOver(mx, my, hudBtnX, y, hudBtnWidth, hudBtnHeight)) {
                minecraft.setScreen(new HUDPositionScreen());
                return true;
            }

            // Back button
            int backBtnWidth = (int)(70 * scaleFactor);
            int backBtnHeight = (int)(18 * scaleFactor);
            int backBtnX = guiLeft + (guiWidth - backBtnWidth) / 2;
            // Back is tested last, 5px below guiTop + guiHeight, where render draws it outside the
            // panel.
            int backBtnY = guiTop + guiHeight + 5;
            if (GuiHelper.isMouseOver(mx, my, backBtnX, backBtnY, backBtnWidth, backBtnHeight)) {
                minecraft.setScreen(new PartyViewScreen());
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Returning false keeps a single-player game running while settings are open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
