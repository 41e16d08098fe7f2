package com.pelnera.partysystem.combat;

import static com.pelnera.partysystem.combat.PartyEpicFightCompat.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class PartyEpicFightCompatTest extends PartyEventsTestBase {
    static class PatchBase {
        /**
         * The field sits in the superclass and is private, yet getOriginal still returns it for a
         * Patch, as the first assertion checks.
         */
        private final Object original;

        PatchBase(Object original) { this.original = original; }
    }

    static class Patch extends PatchBase {
        Patch(Object original) { super(original); }
    }

    @Test
    void stunsFromAnAllysAnimationAreBlocked() {
        party("Alice", "Bob");
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        Patch petPatch = new Patch(new Pet(alice.level(), alice.getUUID()));
        Patch bobPatch = new Patch(bob), carlPatch = new Patch(p("Carl"));
        assertSame(bob, getOriginal(bobPatch));
        assertFalse(shouldBlockStun(bobPatch));

        // Lambdas can only capture effectively final locals, so the three results are written into
        // an array.
        boolean[] blocked = new boolean[3];
        duringAnimation(petPatch, () -> {
            // Alice's pet is animating and Bob is her ally, so his stun is blocked; the pet itself
            // and the outsider Carl are not protected.
            blocked[0] = shouldBlockStun(bobPatch);
            blocked[1] = shouldBlockStun(petPatch);
            blocked[2] = shouldBlockStun(carlPatch);
        });
        assertTrue(blocked[0]);
        assertFalse(blocked[1]);
        assertFalse(blocked[2]);
        // After the animation ends, Bob's stun is no longer blocked.
        assertFalse(shouldBlockStun(bobPatch));
    }

    @Test
    void patchesWithoutAnEntityYieldNone() {
        // A patch wrapping a non-entity, an object with no such field, and null all yield no
        // entity, and a plain object never blocks a stun.
        assertNull(getOriginal(new Patch("not an entity")));
        assertNull(getOriginal(new Object()));
        assertNull(getOriginal(null));
        assertFalse(shouldBlockStun(new Object()));
    }
}
