/*
 * Draws party pings on the HUD in two passes. projectPingPositions takes the frame's model-view
 * and projection matrices, projects each active ping's world position into GUI-scaled screen
 * coordinates, and stores the results farthest first in the shared static list.
 * renderPingsOnScreen reads that list. It draws a pulsing, distance-scaled circle with a name and
 * distance label for each ping inside the screen, and an edge marker with a direction pip for each
 * ping off screen or behind the camera. Projection must run before rendering each frame, because
 * rendering only reads what the last projection left. Both passes return early when pings are
 * disabled in the client config or when reading that setting throws.
 */
package com.pelnera.partysystem.client.render;

import com.pelnera.partysystem.client.ClientPingManager;
import com.pelnera.partysystem.config.PartyConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * ping描画を担当するクラス
 * 世界座標をGUIのスクリーン座標へ射影して表示を行う
 */

public class PingRenderer {
    /**
     * Screen position is in GUI-scaled pixels, ndcZ is depth after the perspective divide, and
     * distance is the straight-line distance from the camera in blocks.
     */
    public record ProjectionResult(float screenX, float screenY, float ndcZ, float clipW, double distance) {
        public boolean isBehindCamera() {
            // A w of zero or less means the point is level with or behind the camera, where the
            // divided x and y come out mirrored through the screen centre.
            return clipW <= 0.0f;
        }

        public boolean isOnScreen(float screenWidth, float screenHeight) {
            // The bounds are inclusive, so a point exactly on the window edge still counts as on
            // screen.
            return !isBehindCamera() &&
                    screenX >= 0 && screenX <= screenWidth &&
                    screenY >= 0 && screenY <= screenHeight;
        }
    }

    /**
     * Per-frame snapshot that joins a projection with the ping's alpha, colour and name, so the
     * render pass needs nothing else.
     */
    private static class ScreenPing {
        final float screenX;
        final float screenY;
        final float clipW;
        final double distance;
        final float alpha;
        final int color;
        final String playerName;

        ScreenPing(float screenX, float screenY, float clipW, double distance, float alpha, int color, String playerName) {
            this.screenX = screenX;
            this.screenY = screenY;
            this.clipW = clipW;
            this.distance = distance;
            this.alpha = alpha;
            this.color = color;
            this.playerName = playerName;
        }

        boolean isBehindCamera() {
            return clipW <= 0.0f;
        }

        boolean isOnScreen(float screenWidth, float screenHeight) {
            return !isBehindCamera() &&
                    screenX >= 0 && screenX <= screenWidth &&
                    screenY >= 0 && screenY <= screenHeight;
        }
    }

    /**
     * Shared between the two passes; it is rebuilt by projectPingPositions and only read by
     * renderPingsOnScreen.
     */
    private static final List<ScreenPing> screenPings = new ArrayList<>();

    // ピンのサイズ基準値
    private static final float BASE_MARKER_RADIUS = 4.75f;
    private static final float BLACK_OUTLINE_THICKNESS = 1.25f;
    /**
     * GUI scale at which markers keep their nominal size; other scales are corrected by
     * TARGET_GUI_SCALE divided by the current scale.
     */
    private static final float TARGET_GUI_SCALE = 2.0f;

    // 世界座標を現在のカメラから画面座標へ射影するヘルパーメソッド
    public static ProjectionResult projectWorldPoint(Vec3 worldPos, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {

        Minecraft mc = Minecraft.getInstance();
        // Because the camera position is subtracted here, the model-view matrix passed in must
        // hold only the camera's rotation, or the offset would be applied twice.
        Vec3 cameraPos = mc.gameRenderer.getMainCamera().getPosition();

        // カメラ相対座標
        float relX = (float) (worldPos.x - cameraPos.x);
        float relY = (float) (worldPos.y - cameraPos.y);
        float relZ = (float) (worldPos.z - cameraPos.z);

        // For example, a relative offset of (3, 4, 0) gives a distance of 5 blocks.
        double distance = Math.sqrt(relX * relX + relY * relY + relZ * relZ);

        // ビュー投影行列
        Matrix4f viewProjection = new Matrix4f(projectionMatrix).mul(modelViewMatrix);

        // 4Dベクトルへ変換
        Vector4f clipPos = viewProjection.transform(new Vector4f(relX, relY, relZ, 1.0f));

        // NDC座標を算出
        float clipW = clipPos.w;
        // When w is exactly zero, the point is placed at the screen centre with infinite depth
        // instead of dividing by zero.
        float ndcX = (clipW != 0.0f) ? clipPos.x / clipW : 0.0f;
        float ndcY = (clipW != 0.0f) ? clipPos.y / clipW : 0.0f;
        float ndcZ = (clipW != 0.0f) ? clipPos.z / clipW : Float.POSITIVE_INFINITY;

        // スクリーン座標へ変換（GUI座標系）
        float screenX = mc.getWindow().getGuiScaledWidth() * (0.5f + ndcX * 0.5f);
        // NDC y points up but GUI y points down, hence the minus. On a 480x270 GUI, ndc (0.5, 0.5)
        // maps to (360, 67.5).
        float screenY = mc.getWindow().getGuiScaledHeight() * (0.5f - ndcY * 0.5f);

        return new ProjectionResult(screenX, screenY, ndcZ, clipW, distance);
    }

    /**
     * ピン座標をスクリーン座標に射影
     */
    public static void projectPingPositions(Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        // Cleared before any early return, so a disabled setting or a missing player leaves an
        // empty list and the render pass draws nothing.
        screenPings.clear();

        try {
            // Any exception while reading the setting is treated the same as pings being disabled.
            if (PartyConfig.CLIENT.disablePings.get()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) {
            return;
        }

        List<ClientPingManager.PingEntry> pings = ClientPingManager.getActivePings();
        if (pings.isEmpty()) {
            return;
        }

        // Every active ping gets an entry, including those behind the camera or off screen, which
        // the render pass needs for edge indicators. The list is then sorted farthest first, so
        // nearer markers paint over farther ones.
        for (ClientPingManager.PingEntry ping : pings) {
            ProjectionResult projection = projectWorldPoint(
                    new Vec3(ping.x, ping.y, ping.z),
                    modelViewMatrix,
                    projectionMatrix);

            screenPings.add(new ScreenPing(
                    projection.screenX(),
                    projection.screenY(),
                    projection.clipW(),
                    projection.distance(),
                    ping.getAlpha(),
                    ping.color,
                    ping.playerName));
        }

        // 自分から遠い順にソート
        screenPings.sort((a, b) -> Double.compare(b.distance, a.distance));
    }

    /**
     * 計算済みのスクリーン座標にGUI経由でピンを描画
     */
    public static void renderPingsOnScreen(GuiGraphics guiGraphics) {
        try {
            if (PartyConfig.CLIENT.disablePings.get()) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        // The level is not checked here because projection already left the list empty without
        // one.
        if (mc.player == null || screenPings.isEmpty()) {
            return;
        }

        float screenWidth = mc.getWindow().getGuiScaledWidth();
        float screenHeight = mc.getWindow().getGuiScaledHeight();
        float guiNormalization = getGuiNormalizationFactor();

        for (ScreenPing ping : screenPings) {
            // カメラ背後、または画面外は外周インジケーターを表示
            if (ping.isBehindCamera()) {
                renderEdgeIndicatorForPing(guiGraphics, ping, screenWidth, screenHeight, guiNormalization);
                continue;
            }

            // Pings in front of the camera but outside the window also fall back to the edge
            // indicator.
            if (!ping.isOnScreen(screenWidth, screenHeight)) {
                renderEdgeIndicatorForPing(guiGraphics, ping, screenWidth, screenHeight, guiNormalization);
                continue;
            }

            // 距離に応じたスケール
            float pingScale = getDistanceScale(ping.distance);

            // 微かなパルスエフェクト
            float pulse = (float) (Math.sin(System.currentTimeMillis() / 300.0) * 0.06 + 1.0);
            // The pulse swings the scale between 0.94 and 1.06 over about 1.9 seconds. The label
            // gets the scale without the pulse, so its text stays still.
            float effectiveScale = pingScale * pulse * guiNormalization;

            // ピン本体の描画
            renderCircleMarker(guiGraphics, ping.screenX, ping.screenY,
                    effectiveScale, ping.color, ping.alpha);

            // プレイヤー名と距離テキスト
            renderPingLabel(guiGraphics, ping, pingScale * guiNormalization);
        }
    }

    /**
     * Returns 2 divided by the GUI scale, clamped to 0.5 through 2. Scale 4 gives 0.5, scale 3
     * gives about 0.67, scale 1 gives 2, and a non-positive scale gives 1.
     */
    private static float getGuiNormalizationFactor() {
        Minecraft mc = Minecraft.getInstance();
        double guiScale = mc.getWindow().getGuiScale();
        if (guiScale <= 0) {
            return 1.0f;
        }
        return (float) Mth.clamp(TARGET_GUI_SCALE / guiScale, 0.5, 2.0);
    }

    /**
     * 距離に応じたスケールファクター
     */
    private static float getDistanceScale(double distance) {
        // Distances under 1 count as 1. A distance of 1 gives 1.8, clamped to 1.5; 32 blocks gives
        // 0.9; 1024 blocks gives 0.45, clamped to 0.7.
        double scale = 1.8 / Math.pow(Math.max(distance, 1.0), 0.2);
        return (float) Mth.clamp(scale, 0.7, 1.5);
    }

    private static void renderCircleMarker(GuiGraphics guiGraphics, float cx, float cy,
            float scale, int color, float alpha) {
        int alphaInt = Math.min(255, (int) (alpha * 255));

        // Three concentric discs are drawn from largest to smallest: a black outline, the ping
        // colour, then a white centre dot. At scale 1 their radii are 6, 4.75 and about 1.66.
        float outerRadius = (BASE_MARKER_RADIUS + BLACK_OUTLINE_THICKNESS) * scale;
        float innerRadius = BASE_MARKER_RADIUS * scale;
        float dotRadius = BASE_MARKER_RADIUS * 0.35f * scale;

        // Only alpha is set, so the RGB is zero and the disc is black.
        fillCircleScreenSpace(guiGraphics, cx, cy, outerRadius, alphaInt << 24);
        fillCircleScreenSpace(guiGraphics, cx, cy, innerRadius,
                (alphaInt << 24) | (color & 0x00FFFFFF));
        fillCircleScreenSpace(guiGraphics, cx, cy, dotRadius,
                (alphaInt << 24) | 0x00FFFFFF);
    }

    private static void fillCircleScreenSpace(GuiGraphics guiGraphics, float cx, float cy, float radius, int color) {
        // Fills the circle as one-pixel-high rows. With radius 4.75 at cx 100, rows run for dy
        // from -5 to 5, and the middle row spans x 95 to 105. At dy ±5 the half-width is 0, and
        // the row is skipped if cx is a whole number.
        int iRadius = Math.max(1, (int) Math.ceil(radius));
        for (int dy = -iRadius; dy <= iRadius; dy++) {
            float halfWidth = (float) Math.sqrt(Math.max(0.0f, radius * radius - (float) dy * dy));
            int x1 = (int) Math.floor(cx - halfWidth);
            int x2 = (int) Math.ceil(cx + halfWidth);
            int y1 = (int) Math.floor(cy + dy);
            int y2 = y1 + 1;
            if (x2 > x1) {
                guiGraphics.fill(x1, y1, x2, y2, color);
            }
        }
    }

    /**
     * ラベルにプレイヤー名と距離表示
     */
    private static void renderPingLabel(GuiGraphics guiGraphics, ScreenPing ping, float pingScale) {
        Minecraft mc = Minecraft.getInstance();
        Font font = mc.font;

        String nameText = ping.playerName;
        // Distance is shown rounded to whole blocks with an "m" suffix.
        String distanceText = String.format("%.0fm", ping.distance);

        int nameWidth = font.width(nameText);
        int spaceWidth = font.width("  ");
        int distWidth = font.width(distanceText);
        int totalWidth = nameWidth + spaceWidth + distWidth;

        // The label sits 10 scaled units below the marker centre and is centred on the combined
        // width of name, gap and distance.
        float labelY = ping.screenY + 10 * pingScale;
        float labelX = ping.screenX - totalWidth / 2.0f;

        int alphaInt = (int) (ping.alpha * 255);
        // The background uses 180/255 of the ping's opacity, so it stays fainter than the text.
        int bgAlpha = (int) (ping.alpha * 180);
        int padding = 3;

        // 色の算出
        float r = ((ping.color >> 16) & 0xFF) / 255.0f;
        // Splitting the channels to floats and rebuilding them for the accent bar gives back the
        // ping's own RGB.
        float g = ((ping.color >> 8) & 0xFF) / 255.0f;
        float b = (ping.color & 0xFF) / 255.0f;

        // 背景矩形
        guiGraphics.fill(
                (int) (labelX - padding),
                (int) (labelY - 2),
                (int) (labelX + totalWidth + padding),
                (int) (labelY + 11),
                (bgAlpha << 24) | 0x000000);

        // アクセント枠線（上部）
        guiGraphics.fill(
                (int) (labelX - padding),
                (int) (labelY - 2),
                (int) (labelX + totalWidth + padding),
                (int) (labelY),
                (alphaInt << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255));

        // プレイヤー名テキスト
        int nameColor = 0xFFFFFF | (alphaInt << 24);
        // Text starts 1 pixel below labelY, inside the background that spans from 2 above to 11
        // below, just under the 2-pixel accent bar.
        guiGraphics.drawString(font, nameText, (int) labelX, (int) labelY + 1, nameColor, false);

        // 距離テキスト
        int distColor = 0xFFFF55 | (alphaInt << 24);
        // The distance is drawn in yellow after the name and a two-space gap.
        guiGraphics.drawString(font, distanceText,
                (int) (labelX + nameWidth + spaceWidth),
                (int) labelY + 1, distColor, false);
    }

    /**
     * 画面外のピンを外周インジケータとして描画
     */
    private static void renderEdgeIndicatorForPing(GuiGraphics guiGraphics, ScreenPing ping,
            float screenWidth, float screenHeight, float guiNormalization) {
        Minecraft mc = Minecraft.getInstance();
        // The margin is 40 times the GUI factor but never under 22. A factor of 0.5 gives 20,
        // which is raised to 22.
        float centerX = screenWidth / 2.0f;
        float centerY = screenHeight / 2.0f;

        // 外周インジケータを画面端から内側に寄せるマージン
        int margin = Math.max(22, Math.round(40.0f * guiNormalization));

        // 中心から方向ベクトルを設定
        float dirX = ping.screenX - centerX;
        float dirY = ping.screenY - centerY;

        // カメラ背後の場合は方向を反転
        if (ping.isBehindCamera()) {
            // For points behind the camera the divide flipped the signs, so negating turns the
            // mirrored direction back toward the ping.
            dirX = -dirX;
            dirY = -dirY;
        }

        // The angle is in screen space with y pointing down.
        float angle = (float) Math.atan2(dirY, dirX);

        // 角度に応じて画面端の位置を計算
        float safeLeft = margin;
        float safeRight = screenWidth - margin;
        float safeTop = margin;
        float safeBottom = screenHeight - margin;
        // Adding safeLeft or safeTop to these half sizes gives the centre. Example: width 480 and
        // margin 40 give edges 40 and 440 and a half-width of 200.
        float safeHalfWidth = (safeRight - safeLeft) * 0.5f;
        float safeHalfHeight = (safeBottom - safeTop) * 0.5f;

        // 中心 -> 矩形の境界への線分上で交差させる
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);

        // 各境界との交点パラメーターtを算出、最小値を採用
        float tX = (cosA != 0) ? (cosA > 0 ? safeHalfWidth : -safeHalfWidth) / cosA : Float.MAX_VALUE;
        float tY = (sinA != 0) ? (sinA > 0 ? safeHalfHeight : -safeHalfHeight) / sinA : Float.MAX_VALUE;

        // t is the distance along the ray from the centre to the nearer side of the safe
        // rectangle. On 480x270 with margin 40, the half sizes are 200 and 95. At 0° t is 200,
        // giving (440, 135). At 45°, tY of about 134 wins, giving (335, 230).
        float t = Math.min(tX, tY);

        float edgeX = safeLeft + safeHalfWidth + cosA * t;
        float edgeY = safeTop + safeHalfHeight + sinA * t;
        // The clamp holds the point inside the safe rectangle if float rounding pushes it past a
        // side.
        edgeX = Mth.clamp(edgeX, safeLeft, safeRight);
        edgeY = Mth.clamp(edgeY, safeTop, safeBottom);

        // ピンの設定を使い回す
        float alpha = ping.alpha;
        int color = ping.color;

        // 矢印
        renderEdgeArrow(guiGraphics, (int) edgeX, (int) edgeY, color, alpha, angle, guiNormalization);

        // プレイヤー名と距離テキスト
        String nameText = ping.playerName;
        String distText = String.format("%.0fm", ping.distance);
        // The text box is as wide as the wider of the two lines.
        int maxWidth = Math.max(mc.font.width(nameText), mc.font.width(distText));

        int textX;
        // On the right half the text goes to the left of the marker, otherwise to its right, so it
        // stays toward the screen centre.
        if (cosA > 0) {
            textX = (int) edgeX - maxWidth - 18;
        } else {
            textX = (int) edgeX + 18;
        }

        // テキストの背景
        int bgAlpha = (int) (alpha * 180);
        // The box runs from 16 above to 8 below the marker, covering the name at 14 above and the
        // distance at 2 above.
        guiGraphics.fill(textX - 2, (int) edgeY - 16,
                textX + maxWidth + 2, (int) edgeY + 8,
                (bgAlpha << 24) | 0x000000);

        int alphaInt = (int) (alpha * 255);
        guiGraphics.drawString(mc.font, nameText, textX, (int) edgeY - 14, color | (alphaInt << 24));
        guiGraphics.drawString(mc.font, distText, textX, (int) edgeY - 2, 0xFFFF55 | (alphaInt << 24));
    }

    /**
     * 方向インジケーター矢印
     */
    private static void renderEdgeArrow(GuiGraphics guiGraphics, int x, int y,
            int color, float alpha, float angle, float guiNormalization) {
        // Draws a smaller marker than the on-screen one: at a factor of 1 its outer radius is 4.75
        // instead of 6, because the outline is subtracted rather than added.
        int alphaInt = (int) (alpha * 255);
        int mainColor = (alphaInt << 24) | (color & 0x00FFFFFF);
        int darkColor = (alphaInt << 24) | 0x000000;

        // マーカー本体（サイズ調整済み）
        fillCircleScreenSpace(guiGraphics, x, y, BASE_MARKER_RADIUS * guiNormalization, darkColor);
        fillCircleScreenSpace(guiGraphics, x, y, (BASE_MARKER_RADIUS - BLACK_OUTLINE_THICKNESS) * guiNormalization, mainColor);
        fillCircleScreenSpace(guiGraphics, x, y, BLACK_OUTLINE_THICKNESS * guiNormalization,
                (alphaInt << 24) | 0xFFFFFF);

        // 方向矢印
        float pipDist = 7.5f * guiNormalization;
        // The square pip sits 7.5 scaled units from the marker centre along the angle, so it
        // points toward the ping.
        int px = x + (int) (Math.cos(angle) * pipDist);
        int py = y + (int) (Math.sin(angle) * pipDist);
        // Pip sizes are kept at least 2 and 1 so the outlined square stays visible at small GUI
        // factors.
        int pipOuter = Math.max(2, Math.round(2.5f * guiNormalization));
        int pipInner = Math.max(1, Math.round(1.5f * guiNormalization));
        guiGraphics.fill(px - pipOuter, py - pipOuter, px + pipOuter, py + pipOuter, darkColor);
        guiGraphics.fill(px - pipInner, py - pipInner, px + pipInner, py + pipInner, mainColor);
    }

}
