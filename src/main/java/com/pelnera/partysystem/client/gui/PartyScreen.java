package com.pelnera.partysystem.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Base of the party menus. Each screen draws the backdrop first with renderPartyBackground, then
 * its panel, then calls super.render last for its widgets.
 */
public abstract class PartyScreen extends Screen {

    protected PartyScreen(Component title) {
        super(title);
    }

    /**
     * Draws the game's menu backdrop behind the party panel.
     */
    protected void renderPartyBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * The backdrop was already drawn by renderPartyBackground, so the background pass of
     * super.render draws nothing over the panel.
     */
    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }
}
