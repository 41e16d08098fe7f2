/*
 * Checks that divide splits 10 into 3 shares as 4, 3, 3, giving the remainder to the first shares,
 * and refuses a negative amount or zero shares.
 */
package com.pelnera.partysystem.util;

import static com.pelnera.partysystem.util.ExperienceSplit.divide;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ExperienceSplitTest {
    @Test
    void remainderGoesToTheFirstSharesAndBadInputIsRefused() {
        assertArrayEquals(new int[] {4, 3, 3}, divide(10, 3));
        assertThrows(IllegalArgumentException.class, () -> divide(-1, 2));
        assertThrows(IllegalArgumentException.class, () -> divide(5, 0));
    }
}
