/*
 * Splits a non-negative experience total into whole-number shares, one per participant, after
 * rejecting negative totals and non-positive counts.
 */
package com.pelnera.partysystem.util;

import java.util.Arrays;

public final class ExperienceSplit {
    private ExperienceSplit() {
    }

    public static int[] divide(int totalExperience, int participantCount) {
        if (totalExperience < 0) {
            throw new IllegalArgumentException("totalExperience must not be negative");
        }
        if (participantCount <= 0) {
            throw new IllegalArgumentException("participantCount must be positive");
        }

        int[] shares = new int[participantCount];
        int base = totalExperience / participantCount;
        // For example, 10 over 3 gives base 3 and remainder 1, so shares become [4, 3, 3]; shares
        // differ by at most one and sum to the total.
        int remainder = totalExperience % participantCount;
        Arrays.fill(shares, base);

        // Hand out the leftover points one each to the first participants
        for (int i = 0; i < remainder; i++) {
            shares[i]++;
        }

        return shares;
    }
}
