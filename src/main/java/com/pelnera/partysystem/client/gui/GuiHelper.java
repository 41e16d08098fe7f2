package com.pelnera.partysystem.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.pelnera.partysystem.config.PartyConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Utility untuk render GUI yang rapi dan konsisten
 * Dengan skala GUI yang adaptif berdasarkan ukuran layar
 */
public class GuiHelper {

    // Color palette
    public static final int LIGHT_BG = 0xEEDFCFB1;
    public static final int LIGHT_PANEL = 0xFFC9B08A;
    public static final int LIGHT_BUTTON = 0xFFB08954;
    public static final int LIGHT_BUTTON_HOVER = 0xFFC39964;
    public static final int LIGHT_TEXT = 0xFF2A1C12;
    public static final int LIGHT_TEXT_SECONDARY = 0xFF5D4630;
    public static final int LIGHT_BORDER = 0xFF7B5727;

    public static final int DARK_BG = 0xEE141420;
    public static final int DARK_PANEL = 0xFF1F1F2F;
    public static final int DARK_BUTTON = 0xFF2D2D43;
    public static final int DARK_BUTTON_HOVER = 0xFF3A3A57;
    public static final int DARK_TEXT = 0xFFF0E7CF;
    public static final int DARK_TEXT_SECONDARY = 0xFFB7A98A;
    public static final int DARK_BORDER = 0xFFB8922A;

    public static final int GREEN = 0xFF4CAF50;
    public static final int GREEN_HOVER = 0xFF6ACF6E;
    public static final int RED = 0xFFE53935;
    public static final int RED_HOVER = 0xFFFF5555;
    public static final int BLUE = 0xFF2196F3;
    public static final int BLUE_HOVER = 0xFF42B6FF;
    public static final int ORANGE = 0xFFCD8B1D;
    public static final int YELLOW = 0xFFFFEB3B;
    public static final int GOLD = 0xFFB8922A;
    public static final int GOLD_DARK = 0xFF5D431A;

    // ==================== SCALE FACTOR ====================

    /**
     * Hitung faktor skala berdasarkan ukuran layar
     * Referensi: 400px tinggi / 500px lebar = scale 1.0
     */
    public static float getGuiScaleFactor() {
        // Example: a 427x240 scaled window gives min(0.6, 0.854) = 0.6. Tiny windows still get
        // 0.55 and large ones never exceed 1.0.
        Minecraft mc = Minecraft.getInstance();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int screenWidth = mc.getWindow().getGuiScaledWidth();

        // Hitung skala berdasarkan ukuran layar
        // 400 = tinggi referensi, 500 = lebar referensi
        float heightScale = screenHeight / 400.0f;
        float widthScale = screenWidth / 500.0f;

        // Gunakan skala terkecil agar GUI tidak terlalu besar
        float scale = Math.min(heightScale, widthScale);

        // Batasi skala antara 0.55 dan 1.0
        return Mth.clamp(scale, 0.55f, 1.0f);
    }

    /**
     * Dapatkan nilai Minecraft GUI Scale saat ini
     */
    public static int getMinecraftGuiScale() {
        Minecraft mc = Minecraft.getInstance();
        // Truncated to an int, so a fractional window scale rounds down.
        return (int) mc.getWindow().getGuiScale();
    }

    /**
     * Hitung faktor skala font berdasarkan Minecraft GUI Scale
     * Untuk GUI Scale 3 ke atas, font akan diperkecil
     */
    public static float getFontScale() {
        int guiScale = getMinecraftGuiScale();

        // GUI Scale 3 ke atas - perkecil font
        if (guiScale >= 3) {
            return 0.9f; // 90% ukuran normal
        }

        return 1.0f;
    }

    /**
     * Skalakan ukuran berdasarkan faktor skala GUI
     */
    public static int scaleSize(int size) {
        // Never below 1, so a scaled size is never zero. Example: 10 at factor 0.55 gives 5.
        return Math.max(1, (int) (size * getGuiScaleFactor()));
    }

    /**
     * Skalakan ukuran dengan minimum tertentu
     */
    public static int scaleSize(int size, int minimum) {
        return Math.max(minimum, (int) (size * getGuiScaleFactor()));
    }

    /**
     * Check if dark mode is enabled
     */
    public static boolean isDarkMode() {
        // Any exception while reading the config falls back to the light theme instead of failing
        // the draw.
        try {
            return PartyConfig.CLIENT.darkMode.get();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get background color based on theme
     */
    public static int getBgColor() {
        return isDarkMode() ? DARK_BG : LIGHT_BG;
    }

    /**
     * Get panel color based on theme
     */
    public static int getPanelColor() {
        return isDarkMode() ? DARK_PANEL : LIGHT_PANEL;
    }

    /**
     * Get button color based on theme
     */
    public static int getButtonColor() {
        return isDarkMode() ? DARK_BUTTON : LIGHT_BUTTON;
    }

    /**
     * Get button hover color based on theme
     */
    public static int getButtonHoverColor() {
        return isDarkMode() ? DARK_BUTTON_HOVER : LIGHT_BUTTON_HOVER;
    }

    /**
     * Get text color based on theme
     */
    public static int getTextColor() {
        return isDarkMode() ? DARK_TEXT : LIGHT_TEXT;
    }

    /**
     * Get secondary text color based on theme
     */
    public static int getSecondaryTextColor() {
        return isDarkMode() ? DARK_TEXT_SECONDARY : LIGHT_TEXT_SECONDARY;
    }

    /**
     * Get border color based on theme
     */
    public static int getBorderColor() {
        return isDarkMode() ? DARK_BORDER : LIGHT_BORDER;
    }

    // ==================== PANEL & BUTTON ====================

    /**
     * Gambar panel box dengan border (dark fantasy style)
     */
    public static void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height) {
        int panel = getPanelColor();
        int border = getBorderColor();
        int borderDark = isDarkMode() ? GOLD_DARK : 0xFF4A351D;
        int lineColor = isDarkMode() ? 0x0FFFFFFF : 0x14000000;
        int shadow = isDarkMode() ? 0x8A06060D : 0x5A4A341C;

        // Outer drop shadow
        guiGraphics.fill(x + 3, y + 3, x + width + 3, y + height + 3, shadow);

        // Border frame with subtle depth
        guiGraphics.fill(x, y, x + width, y + height, border);
        // The three fills are nested 1 px apart, so each later fill covers the centre of the
        // earlier one. This leaves a 1 px outer border, a 1 px darker inner border, then the panel
        // body.
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, borderDark);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + height - 2, panel);

        // Decorative inner lines for texture
        for (int ly = y + 6; ly < y + height - 5; ly += 4) {
            // Faint 1 px lines every 4 px, starting 6 px below the top and stopping 5 px above the
            // bottom. The corner marks drawn after them sit on top.
            guiGraphics.fill(x + 4, ly, x + width - 4, ly + 1, lineColor);
        }

        // Corner accents for quest-like menu frame
        guiGraphics.fill(x + 4, y + 4, x + 14, y + 6, border);
        guiGraphics.fill(x + 4, y + 4, x + 6, y + 14, border);
        guiGraphics.fill(x + width - 14, y + 4, x + width - 4, y + 6, border);
        guiGraphics.fill(x + width - 6, y + 4, x + width - 4, y + 14, border);
        guiGraphics.fill(x + 4, y + height - 6, x + 14, y + height - 4, border);
        guiGraphics.fill(x + 4, y + height - 14, x + 6, y + height - 4, border);
        guiGraphics.fill(x + width - 14, y + height - 6, x + width - 4, y + height - 4, border);
        guiGraphics.fill(x + width - 6, y + height - 14, x + width - 4, y + height - 4, border);
    }

    /**
     * Gambar button dengan style 3D
     */
    public static void drawButton(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                  String text, boolean hovered, boolean enabled) {
        // Colors follow state in priority order: disabled, then hovered, then normal. Hover is
        // ignored when the button is disabled.
        int bgColor;
        int borderColor;

        if (!enabled) {
            bgColor = isDarkMode() ? 0xFF2A2A2A : 0xFF9A9A9A;
            borderColor = isDarkMode() ? 0xFF454545 : 0xFF7B7B7B;
        } else if (hovered) {
            bgColor = getButtonHoverColor();
            borderColor = isDarkMode() ? GOLD : 0xFF8B622F;
        } else {
            bgColor = getButtonColor();
            borderColor = isDarkMode() ? 0xFF6A5734 : 0xFF7D5A2E;
        }

        // Button background with layered edges
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);

        if (enabled) {
            int highlight = isDarkMode() ? 0x45FFFFFF : 0x30FFFFFF;
            int shadow = isDarkMode() ? 0x55000000 : 0x40000000;
            guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, highlight);
            guiGraphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, shadow);
        }

        // Button text
        Font font = Minecraft.getInstance().font;
        int textColor = enabled ? getTextColor() : getSecondaryTextColor();
        int textX = x + (width - font.width(text)) / 2;
        // Treats text as 8 px tall. For an 18 px button it starts 5 px down.
        int textY = y + (height - 8) / 2;
        guiGraphics.drawString(font, text, textX, textY, textColor, false);
    }

    /**
     * Gambar button dengan accent color (green, red, blue)
     */
    public static void drawAccentButton(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                        String text, int color, int hoverColor,
                                        boolean hovered, boolean enabled) {
        int bgColor;
        int borderColor;

        if (!enabled) {
            bgColor = isDarkMode() ? 0xFF2A2A2A : 0xFF9A9A9A;
            borderColor = isDarkMode() ? 0xFF454545 : 0xFF7B7B7B;
        } else if (hovered) {
            bgColor = hoverColor;
            // The hover and normal borders are fixed colors that do not follow the theme. Only the
            // body color comes from the caller.
            borderColor = 0xFFE9CE7B;
        } else {
            bgColor = color;
            borderColor = 0xFF5E451A;
        }

        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, bgColor);
        if (enabled) {
            guiGraphics.fill(x + 1, y + 1, x + width - 1, y + 2, 0x45FFFFFF);
        }

        Font font = Minecraft.getInstance().font;
        int textColor = enabled ? 0xFFFFFFFF : 0xFFAAAAAA;
        int textX = x + (width - font.width(text)) / 2;
        int textY = y + (height - 8) / 2;
        guiGraphics.drawString(font, text, textX, textY, textColor, false);
    }

    // ==================== UI ELEMENTS ====================

    /**
     * Gambar player face (skin head)
     */
    public static void drawPlayerFace(GuiGraphics guiGraphics, String playerName, int x, int y, int size) {
        // Draws an 8x8 face from a 64x64 skin texture, scaled to size x size. The hat layer is
        // drawn second so its transparent pixels show the face below.
        Minecraft mc = Minecraft.getInstance();

        // Get player info for skin
        PlayerInfo playerInfo = null;
        // With no connection, or a name not in the player list, the default skin is used.
        if (mc.getConnection() != null) {
            playerInfo = mc.getConnection().getPlayerInfo(playerName);
        }

        ResourceLocation skinLocation = playerInfo != null
                ? playerInfo.getSkin().texture()
                : DefaultPlayerSkin.getDefaultTexture();

        // Enable blending for transparent parts
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Resets any tint left by earlier draws so the skin shows its true colors.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);

        // Skin texture is 64x64
        // Face base: UV (8, 8) to (16, 16)
        // Face overlay (hat): UV (40, 8) to (48, 16)

        // Base face
        guiGraphics.blit(skinLocation, x, y, size, size, 8, 8, 8, 8, 64, 64);

        // Hat overlay (transparent part on top)
        guiGraphics.blit(skinLocation, x, y, size, size, 40, 8, 8, 8, 64, 64);

        // Blending is turned off again so it does not carry into later draws.
        RenderSystem.disableBlend();
    }

    /**
     * Gambar player face dengan border
     */
    public static void drawPlayerFaceWithBorder(GuiGraphics guiGraphics, String playerName, int x, int y, int size, int borderColor) {
        // Draw border
        guiGraphics.fill(x - 1, y - 1, x + size + 1, y + size + 1, borderColor);

        // Draw face
        drawPlayerFace(guiGraphics, playerName, x, y, size);
    }

    /**
     * Gambar health bar
     */
    public static void drawHealthBar(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                     float health, float maxHealth) {
        // Background
        guiGraphics.fill(x, y, x + width, y + height, 0xFF333333);

        // Bar
        float percent = Math.max(0, Math.min(1, health / maxHealth));
        // Fill width is truncated. Example: 75% of 50 px fills 37 px.
        int barWidth = (int) (width * percent);

        // Color based on health
        int color;
        if (percent > 0.5f) {
            color = RED;
        } else if (percent > 0.25f) {
            color = 0xFFFF9800; // Orange
        } else {
            color = 0xFFB71C1C; // Dark red
        }

        guiGraphics.fill(x, y, x + barWidth, y + height, color);

        // Border
        drawRectOutline(guiGraphics, x, y, width, height, 0xFF000000);
    }

    /**
     * Gambar hunger bar
     */
    public static void drawHungerBar(GuiGraphics guiGraphics, int x, int y, int width, int height, int foodLevel) {
        // Background
        guiGraphics.fill(x, y, x + width, y + height, 0xFF333333);

        // Bar (Minecraft food max is 20)
        float percent = Math.max(0, Math.min(1, foodLevel / 20f));
        // Example: food level 10 on an 80 px bar fills 40 px. Values outside 0..20 are clamped.
        int barWidth = (int) (width * percent);

        guiGraphics.fill(x, y, x + barWidth, y + height, 0xFFFF9800); // Orange

        drawRectOutline(guiGraphics, x, y, width, height, 0xFF000000);
    }

    /**
     * Gambar exp bar
     */
    public static void drawExpBar(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                  float progress, int level) {
        // Background
        guiGraphics.fill(x, y, x + width, y + height, 0xFF333333);

        // Bar
        int barWidth = (int) (width * progress);
        // `progress` is used as a fraction of the width as given. For example, 0.5 on 80 px fills
        // 40 px.
        guiGraphics.fill(x, y, x + barWidth, y + height, 0xFF80FF80); // Light green

        drawRectOutline(guiGraphics, x, y, width, height, 0xFF000000);
    }

    // ==================== UTILITIES ====================

    /**
     * Gambar outline rectangle
     */
    public static void drawRectOutline(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        // All four edges lie inside the given bounds, each 1 px thick.
        guiGraphics.fill(x, y, x + width, y + 1, color); // Top
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color); // Bottom
        guiGraphics.fill(x, y, x + 1, y + height, color); // Left
        guiGraphics.fill(x + width - 1, y, x + width, y + height, color); // Right
    }

    /**
     * Gambar text centered (no scale, menggunakan ukuran Minecraft normal)
     */
    public static void drawCenteredText(GuiGraphics guiGraphics, String text, int centerX, int y, int color) {
        Font font = Minecraft.getInstance().font;
        // Integer halving puts odd-width text half a pixel left of true centre.
        guiGraphics.drawString(font, text, centerX - font.width(text) / 2, y, color, false);
    }

    /**
     * Check if mouse is over element
     */
    public static boolean isMouseOver(int mouseX, int mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive, matching how fill covers x..x+width.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // ==================== SCROLLBAR ====================

    /**
     * Gambar scrollbar vertical
     *
     * @param guiGraphics Graphics context
     * @param x           X position of scrollbar track
     * @param y           Y position of scrollbar track
     * @param width       Width of scrollbar track
     * @param height      Height of scrollbar track
     * @param scrollOffset Current scroll position (0 to maxScroll)
     * @param totalItems  Total number of items in list
     * @param visibleItems Number of items visible at once
     * @param mouseX      Mouse X for hover detection
     * @param mouseY      Mouse Y for hover detection
     * @return true if mouse is over scrollbar
     */
    public static boolean drawScrollbar(GuiGraphics guiGraphics, int x, int y, int width, int height,
                                        int scrollOffset, int totalItems, int visibleItems,
                                        int mouseX, int mouseY) {
        // Don't draw scrollbar if no scrolling needed
        if (totalItems <= visibleItems) {
            return false;
        }

        // Calculate scrollbar dimensions
        float viewRatio = (float) visibleItems / totalItems;
        // The thumb is never shorter than 20 px. Example: 4 of 10 items on a 100 px track gives a
        // 40 px thumb.
        int thumbHeight = Math.max(20, (int) (height * viewRatio));
        int maxScroll = totalItems - visibleItems;
        float scrollRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        // Continuing the example: maxScroll 6 and offset 3 give ratio 0.5, so the thumb top sits
        // 30 px down.
        int thumbY = y + (int) ((height - thumbHeight) * scrollRatio);

        // Check hover states
        boolean trackHover = isMouseOver(mouseX, mouseY, x - 2, y, width + 4, height);
        // Hover areas are widened by 2 px (track) and 1 px (thumb) on each side to make the thin
        // bar easier to hit.
        boolean thumbHover = isMouseOver(mouseX, mouseY, x - 1, thumbY, width + 2, thumbHeight);

        // Draw track background
        int trackColor = isDarkMode() ? 0xFF1A1A2E : 0xFFB0A090;
        guiGraphics.fill(x, y, x + width, y + height, trackColor);

        // Draw thumb
        int thumbColor;
        if (thumbHover) {
            thumbColor = isDarkMode() ? 0xFFC9A85A : 0xFF9A7840;
        } else if (trackHover) {
            thumbColor = isDarkMode() ? 0xFFA18147 : 0xFF84653B;
        } else {
            thumbColor = isDarkMode() ? 0xFF7E643A : 0xFF745A34;
        }

        // Thumb body
        guiGraphics.fill(x + 1, thumbY + 1, x + width - 1, thumbY + thumbHeight - 1, thumbColor);

        // Thumb highlight (top)
        int highlight = isDarkMode() ? 0x30FFFFFF : 0x40FFFFFF;
        guiGraphics.fill(x + 1, thumbY + 1, x + width - 1, thumbY + 2, highlight);

        // Thumb shadow (bottom)
        int shadow = isDarkMode() ? 0x30000000 : 0x40000000;
        guiGraphics.fill(x + 1, thumbY + thumbHeight - 2, x + width - 1, thumbY + thumbHeight - 1, shadow);

        // Reports hover over the whole track, not just over the thumb.
        return trackHover;
    }

    /**
     * Hitung scroll offset dari posisi Y mouse di scrollbar
     *
     * @param mouseY      Y position mouse
     * @param trackY      Y position of scrollbar track
     * @param trackHeight Height of scrollbar track
     * @param totalItems  Total items in list
     * @param visibleItems Visible items
     * @return New scroll offset
     */
    public static int calculateScrollFromMouse(int mouseY, int trackY, int trackHeight,
                                               int totalItems, int visibleItems) {
        if (totalItems <= visibleItems) {
            return 0;
        }

        float viewRatio = (float) visibleItems / totalItems;
        // Uses the same thumb formula as `drawScrollbar`, so a drag lines up with the drawn thumb.
        int thumbHeight = Math.max(20, (int) (trackHeight * viewRatio));
        int scrollableHeight = trackHeight - thumbHeight;
        int maxScroll = totalItems - visibleItems;

        // Calculate where mouse is relative to track
        float relativeY = (mouseY - trackY - thumbHeight / 2.0f) / scrollableHeight;
        // The thumb is centred on the mouse, and positions past either end pin to the first or
        // last offset.
        relativeY = Mth.clamp(relativeY, 0, 1);

        // Example: a 100 px track with a 40 px thumb leaves 60 px. The mouse 50 px down gives (50
        // - 20) / 60 = 0.5, so 0.5 * 6 rounds to 3.
        return Math.round(relativeY * maxScroll);
    }
}
