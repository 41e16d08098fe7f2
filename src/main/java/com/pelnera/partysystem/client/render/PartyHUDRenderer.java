/*
 * Draws two party panels on the in-game HUD: a card for the local player and a column of cards for
 * the other party members. Each frame, render reloads every layout setting from PartyConfig.CLIENT
 * into static fields. It then draws both panels from ClientPartyData's member list. Each panel
 * pushes a translated and scaled pose, so all card layout is in local coordinates starting at 0,0.
 * The two panels share the same card layout and the same bar, face and text helpers. The setters
 * write a setting to both the field and the config, so the next frame's reload keeps the new
 * value.
 */
package com.pelnera.partysystem.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.party.PartyMember;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class PartyHUDRenderer {
    
    /**
     * These fields hold the values last loaded or set; the initial values apply only until the
     * first render while in a party replaces them from config.
     */
    private static int hudX = 0;
    private static int hudY = 103;
    private static float hudScale = 0.7F;
    private static float hudOpacity = 1.0F;
    private static int maxPlayersShown = 5;
    private static boolean enabled = true;
    
    // Self HUD settings
    private static int selfHudX = 92;
    private static int selfHudY = 7;
    private static float selfHudScale = 0.7F;
    private static boolean selfHudEnabled = true;
    
    public static void render(GuiGraphics guiGraphics) {
        if (!ClientPartyData.isInParty()) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.options.hideGui) return;
        
        // Settings are reread on every frame, so config changes made elsewhere show on the next
        // frame without calling the setters.
        hudX = PartyConfig.CLIENT.hudX.get();
        hudY = PartyConfig.CLIENT.hudY.get();
        hudScale = PartyConfig.CLIENT.hudScale.get().floatValue();
        hudOpacity = PartyConfig.CLIENT.hudOpacity.get().floatValue();
        maxPlayersShown = PartyConfig.CLIENT.hudMaxPlayers.get();
        enabled = PartyConfig.CLIENT.hudEnabled.get();
        selfHudX = PartyConfig.CLIENT.selfHudX.get();
        selfHudY = PartyConfig.CLIENT.selfHudY.get();
        selfHudScale = PartyConfig.CLIENT.selfHudScale.get().floatValue();
        selfHudEnabled = PartyConfig.CLIENT.selfHudEnabled.get();
        
        List<ClientPartyData.ClientMember> members = ClientPartyData.getMembers();
        // An empty member list skips both panels, even if party membership is reported.
        if (members.isEmpty()) return;
        
        // Render self HUD if enabled
        if (selfHudEnabled) {
            renderSelfHUD(guiGraphics, mc, members);
        }
        
        // Render party members HUD if enabled
        if (enabled) {
            renderPartyMembersHUD(guiGraphics, mc, members);
        }
    }
    
    private static void renderSelfHUD(GuiGraphics guiGraphics, Minecraft mc, List<ClientPartyData.ClientMember> members) {
        // Find self in member list
        ClientPartyData.ClientMember self = null;
        // The local player's card is found by matching UUIDs, not names.
        for (ClientPartyData.ClientMember member : members) {
            if (member.playerId.equals(mc.player.getUUID())) {
                self = member;
                break;
            }
        }
        
        // Returning before pushPose keeps the pose stack balanced when the player is missing from
        // the list.
        if (self == null) return;
        
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(selfHudX, selfHudY, 0);
        guiGraphics.pose().scale(selfHudScale, selfHudScale, 1.0F);
        
        int entryHeight = 58;
        int entryWidth = 180;
        int padding = 5;
        // Opacity scales text and bar alpha to at most 255 and the background to at most 180; at
        // opacity 0.5 these are 127 and 90.
        int alpha = (int) (hudOpacity * 255);
        
        int y = 0;
        
        int bgAlpha = (int) (hudOpacity * 180);
        // The opacity-derived alpha is shifted into the top byte of the ARGB colour.
        int bgColor = (bgAlpha << 24) | 0x1a1a1a;
        guiGraphics.fill(0, y, entryWidth, y + entryHeight, bgColor);
        
        // The colour strip on the left edge forces full alpha, so it ignores the opacity setting.
        guiGraphics.fill(0, y, 3, y + entryHeight, 0xFF000000 | self.color);
        
        renderPlayerFace(guiGraphics, self.playerName, padding, y + padding, 24);
        
        int textX = padding + 28;
        int textColor = (alpha << 24) | 0xFFFFFF;
        String expText = "Lv." + self.experienceLevel;
        int expX = entryWidth - mc.font.width(expText) - padding;
        String youTag = "[You]";
        // The name gets the space between the text column and the level text, minus the "[You]"
        // tag and 5 px of gaps, so the tag always fits after it.
        int nameWidth = expX - textX - mc.font.width(youTag) - 5;
        String displayName = fitText(mc, self.playerName, nameWidth);
        guiGraphics.drawString(mc.font, displayName, textX, y + padding, textColor, false);
        guiGraphics.drawString(mc.font, youTag, textX + mc.font.width(displayName) + 2, y + padding, (alpha << 24) | 0x55FF55, false);
        guiGraphics.drawString(mc.font, expText, expX, y + padding, (alpha << 24) | 0x80FF80, false);

        // The local player's own dimension comes from the client level when one is loaded; the
        // synced id is only a fallback.
        String selfDimension = mc.level != null ? mc.level.dimension().location().toString() : self.dimensionId;
        String dimensionText = fitText(mc, formatDimension(selfDimension), entryWidth - textX - padding);
        guiGraphics.drawString(mc.font, dimensionText, textX, y + padding + 11, (alpha << 24) | 0x7FB8FF, false);
        
        int barX = textX;
        // Rows are stacked inside the 58 px card: name at 5, dimension at 16, health bar at 28,
        // hunger bar at 38 and a 4 px experience bar at 48 to 52.
        int barY = y + padding + 23;
        int barWidth = entryWidth - textX - padding;
        int barHeight = 8;
        renderHealthBar(guiGraphics, mc, barX, barY, barWidth, barHeight, self.health, self.maxHealth, self.color, alpha);
        
        int hungerY = barY + barHeight + 2;
        renderHungerBar(guiGraphics, mc, barX, hungerY, barWidth, barHeight, self.foodLevel, alpha);
        
        int expBarY = hungerY + barHeight + 2;
        renderExpBar(guiGraphics, barX, expBarY, barWidth, 4, self.experienceProgress, alpha);
        
        guiGraphics.pose().popPose();
    }
    
    private static void renderPartyMembersHUD(GuiGraphics guiGraphics, Minecraft mc, List<ClientPartyData.ClientMember> members) {
        guiGraphics.pose().pushPose();
        guiGraphics.pose().translate(hudX, hudY, 0);
        guiGraphics.pose().scale(hudScale, hudScale, 1.0F);
        
        int entryHeight = 58;
        int entryWidth = 180;
        int padding = 5;
        int alpha = (int) (hudOpacity * 255);
        
        int count = 0;
        
        for (ClientPartyData.ClientMember member : members) {
            // count only advances for cards actually drawn, so the limit applies to other members
            // and the local player never uses a slot.
            if (count >= maxPlayersShown) break;
            if (member.playerId.equals(mc.player.getUUID())) continue;
            
            // Each card takes its 58 px height plus a 2 px gap, so the third drawn card starts at
            // y = 120 before scaling.
            int y = count * (entryHeight + 2);
            
            int bgAlpha = (int) (hudOpacity * 180);
            int bgColor = (bgAlpha << 24) | 0x1a1a1a;
            guiGraphics.fill(0, y, entryWidth, y + entryHeight, bgColor);
            
            guiGraphics.fill(0, y, 3, y + entryHeight, 0xFF000000 | member.color);
            
            renderPlayerFace(guiGraphics, member.playerName, padding, y + padding, 24);
            
            int textX = padding + 28;
            int textColor = (alpha << 24) | 0xFFFFFF;
            String expText = "Lv." + member.experienceLevel;
            int expX = entryWidth - mc.font.width(expText) - padding;
            String status = member.getStatusString();
            int statusX = expX;
            // A status string, when present, is placed to the left of the level text with 4 px of
            // space, and the name is then fitted into whatever width remains.
            if (!status.isEmpty()) {
                statusX = expX - mc.font.width(status) - 4;
            }
            int nameWidth = (status.isEmpty() ? expX : statusX) - textX - 3;
            String displayName = fitText(mc, member.playerName, nameWidth);
            guiGraphics.drawString(mc.font, displayName, textX, y + padding, textColor, false);
            if (!status.isEmpty()) {
                int statusColor = getStatusColor(member.status);
                guiGraphics.drawString(mc.font, status, statusX, y + padding, statusColor, false);
            }
            guiGraphics.drawString(mc.font, expText, expX, y + padding, (alpha << 24) | 0x80FF80, false);

            String dimensionText = fitText(mc, formatDimension(member.dimensionId), entryWidth - textX - padding);
            guiGraphics.drawString(mc.font, dimensionText, textX, y + padding + 11, (alpha << 24) | 0x7FB8FF, false);
            
            int barX = textX;
            int barY = y + padding + 23;
            int barWidth = entryWidth - textX - padding;
            int barHeight = 8;
            renderHealthBar(guiGraphics, mc, barX, barY, barWidth, barHeight, member.health, member.maxHealth, member.color, alpha);
            
            int hungerY = barY + barHeight + 2;
            renderHungerBar(guiGraphics, mc, barX, hungerY, barWidth, barHeight, member.foodLevel, alpha);
            
            int expBarY = hungerY + barHeight + 2;
            renderExpBar(guiGraphics, barX, expBarY, barWidth, 4, member.experienceProgress, alpha);
            
            count++;
        }
        
        guiGraphics.pose().popPose();
    }
    
    private static void renderPlayerFace(GuiGraphics guiGraphics, String playerName, int x, int y, int size) {
        Minecraft mc = Minecraft.getInstance();
        // The skin is looked up by player name in the connection's player list; without a
        // connection or a match the default skin texture is used.
        PlayerInfo info = mc.getConnection() != null ? mc.getConnection().getPlayerInfo(playerName) : null;
        ResourceLocation skin = info != null ? info.getSkin().texture() : DefaultPlayerSkin.getDefaultTexture();
        
        // Face layer, then the hat overlay layer
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Both blits take an 8x8 region of the 64x64 skin texture and stretch it to size: first
        // the face at (8,8), then the hat layer at (40,8), blended over it.
        guiGraphics.blit(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
        guiGraphics.blit(skin, x, y, size, size, 40.0F, 8.0F, 8, 8, 64, 64);
        RenderSystem.disableBlend();
    }
    
    private static void renderHealthBar(GuiGraphics guiGraphics, Minecraft mc, int x, int y, int width, int height, float health, float maxHealth, int playerColor, int alpha) {
        guiGraphics.fill(x, y, x + width, y + height, (alpha << 24) | 0x333333);
        
        // The fill fraction is clamped to 0..1, so overhealed or negative values still draw within
        // the bar.
        float healthPercent = Math.max(0, Math.min(1, health / maxHealth));
        int healthWidth = (int) (width * healthPercent);
        int healthColor;
        // The thresholds are strict, so exactly half health (10 of 20) is already drawn amber, and
        // a quarter or less is red.
        if (healthPercent > 0.5f) {
            healthColor = 0x33DD33;
        } else if (healthPercent > 0.25f) {
            healthColor = 0xDDAA33;
        } else {
            healthColor = 0xDD3333;
        }
        guiGraphics.fill(x, y, x + healthWidth, y + height, (alpha << 24) | healthColor);
        
        // The top and bottom 1 px lines use the member's colour at full alpha, framing the bar
        // regardless of opacity.
        guiGraphics.fill(x, y, x + width, y + 1, 0xFF000000 | playerColor);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, 0xFF000000 | playerColor);
        
        // %.0f rounds to whole numbers, so 19.6 of 20 health shows as "20/20".
        String healthText = String.format("%.0f/%.0f", health, maxHealth);
        int textX = x + (width - mc.font.width(healthText)) / 2;
        guiGraphics.drawString(mc.font, healthText, textX, y, (alpha << 24) | 0xFFFFFF, false);
    }
    
    private static void renderHungerBar(GuiGraphics guiGraphics, Minecraft mc, int x, int y, int width, int height, int foodLevel, int alpha) {
        guiGraphics.fill(x, y, x + width, y + height, (alpha << 24) | 0x333333);
        
        // Food is measured against a fixed maximum of 20; a level of 15 fills three quarters of
        // the bar.
        float hungerPercent = Math.max(0, Math.min(1, foodLevel / 20.0f));
        int hungerWidth = (int) (width * hungerPercent);
        int hungerColor = 0xDDAA33;
        guiGraphics.fill(x, y, x + hungerWidth, y + height, (alpha << 24) | hungerColor);
        
        String hungerText = foodLevel + "/20";
        int textX = x + (width - mc.font.width(hungerText)) / 2;
        guiGraphics.drawString(mc.font, hungerText, textX, y, (alpha << 24) | 0xFFFFFF, false);
    }
    
    private static void renderExpBar(GuiGraphics guiGraphics, int x, int y, int width, int height, float progress, int alpha) {
        guiGraphics.fill(x, y, x + width, y + height, (alpha << 24) | 0x333333);
        
        // The filled width is the progress fraction times the width, truncated toward zero.
        int expWidth = (int) (width * progress);
        int expColor = 0x80FF80;
        guiGraphics.fill(x, y, x + expWidth, y + height, (alpha << 24) | expColor);
    }
    
    private static int getStatusColor(PartyMember.PlayerStatus status) {
        // AFK, IN_COMBAT, DEAD and OFFLINE get their own colours; any other status uses the
        // default colour.
        return switch (status) {
            case AFK -> 0xFFFFAA00;
            case IN_COMBAT -> 0xFFFF4444;
            case DEAD -> 0xFF888888;
            case OFFLINE -> 0xFF666666;
            default -> 0xFF44FF44;
        };
    }

    /**
     * Null text or a non-positive width gives an empty string, and text that fits is returned
     * unchanged.
     */
    private static String fitText(Minecraft mc, String text, int maxWidth) {
        if (text == null || maxWidth <= 0) {
            return "";
        }
        if (mc.font.width(text) <= maxWidth) {
            return text;
        }

        String ellipsis = "...";
        int available = maxWidth - mc.font.width(ellipsis);
        if (available <= 0) {
            return "";
        }

        // Characters are removed from the end one at a time until the prefix fits the width left
        // after the ellipsis; if even one character is too wide, the result is empty.
        int end = text.length();
        while (end > 0 && mc.font.width(text.substring(0, end)) > available) {
            end--;
        }
        return end > 0 ? text.substring(0, end) + ellipsis : "";
    }

    private static String formatDimension(String dimensionId) {
        if (dimensionId == null || dimensionId.isEmpty()) {
            return "Dim: Syncing...";
        }

        int separator = dimensionId.indexOf(':');
        // An id without a colon is treated as being in the minecraft namespace.
        String namespace = separator >= 0 ? dimensionId.substring(0, separator) : "minecraft";
        String path = separator >= 0 ? dimensionId.substring(separator + 1) : dimensionId;
        String name = toTitleCase(path.replace('/', ' ').replace('_', ' '));
        // Example: "minecraft:the_nether" gives "Dim: The Nether", while "mymod:deep/caves" gives
        // "Dim: Deep Caves (mymod)".
        return "minecraft".equals(namespace) ? "Dim: " + name : "Dim: " + name + " (" + namespace + ")";
    }

    private static String toTitleCase(String value) {
        // Only the first character after each space is upper-cased and the rest keep their case,
        // so "the nether" becomes "The Nether" and "END" stays "END".
        StringBuilder result = new StringBuilder(value.length());
        boolean capitalize = true;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == ' ') {
                capitalize = true;
                result.append(c);
            } else {
                result.append(capitalize ? Character.toUpperCase(c) : c);
                capitalize = false;
            }
        }
        return result.toString();
    }
    
    public static void setHUDPosition(int x, int y) {
        hudX = x;
        hudY = y;
        // The config is written along with the field because render reloads from config on every
        // frame and would otherwise undo the change.
        PartyConfig.CLIENT.hudX.set(x);
        PartyConfig.CLIENT.hudY.set(y);
    }
    
    public static void setHUDScale(float scale) {
        hudScale = scale;
        PartyConfig.CLIENT.hudScale.set((double) scale);
    }
    
    public static void setHUDOpacity(float opacity) {
        hudOpacity = opacity;
        PartyConfig.CLIENT.hudOpacity.set((double) opacity);
    }
    
    public static void setMaxPlayersShown(int max) {
        maxPlayersShown = max;
        PartyConfig.CLIENT.hudMaxPlayers.set(max);
    }
    
    public static void setEnabled(boolean enable) {
        enabled = enable;
        PartyConfig.CLIENT.hudEnabled.set(enable);
    }
    
    public static void setSelfHUDPosition(int x, int y) {
        selfHudX = x;
        selfHudY = y;
        PartyConfig.CLIENT.selfHudX.set(x);
        PartyConfig.CLIENT.selfHudY.set(y);
    }
    
    public static void setSelfHUDScale(float scale) {
        selfHudScale = scale;
        PartyConfig.CLIENT.selfHudScale.set((double) scale);
    }
    
    public static void setSelfHUDEnabled(boolean enable) {
        selfHudEnabled = enable;
        PartyConfig.CLIENT.selfHudEnabled.set(enable);
    }
    
    public static int getHudX() { return hudX; }
    public static int getHudY() { return hudY; }
    public static float getHudScale() { return hudScale; }
    public static boolean isEnabled() { return enabled; }
    
    public static int getSelfHudX() { return selfHudX; }
    public static int getSelfHudY() { return selfHudY; }
    public static float getSelfHudScale() { return selfHudScale; }
    public static boolean isSelfHudEnabled() { return selfHudEnabled; }
}
