/*
 * Checks calculateScrollFromMouse on fixed inputs. Mouse positions far above and below clamp to 0
 * and 6, and equal fourth and fifth arguments give 0.
 */
package com.pelnera.partysystem.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class GuiHelperTest {
    @Test
    void scrollFollowsTheThumbCentreAndStaysInRange() {
        assertEquals(0, GuiHelper.calculateScrollFromMouse(90, 0, 100, 4, 4));
        assertEquals(3, GuiHelper.calculateScrollFromMouse(60, 10, 100, 10, 4));
        assertEquals(0, GuiHelper.calculateScrollFromMouse(0, 10, 100, 10, 4));
        assertEquals(6, GuiHelper.calculateScrollFromMouse(500, 10, 100, 10, 4));
        assertEquals(48, GuiHelper.calculateScrollFromMouse(60, 10, 100, 100, 4));
    }
}
