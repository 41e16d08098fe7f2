/*
 * Checks which player the ability context credits with an entity spawned while another entity
 * ticks, optionally with an item use open too. spawnedDuring opens the tick, then the item use,
 * spawns the entity and closes both in reverse order in a finally block. It then asks
 * PartyCombatRelations for the spawn's owning player.
 */
package com.pelnera.partysystem.combat;

import static org.junit.jupiter.api.Assertions.*;

import com.pelnera.partysystem.PartyEventsTestBase;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class PartyAbilityContextTest extends PartyEventsTestBase {
    /**
     * Returns null when no owning player can be found for the spawned entity.
     */
    private UUID spawnedDuring(Entity ticking, ServerPlayer user, Entity spawned) {
        PartyAbilityContext.beginEntityTick(ticking);
        if (user != null) PartyAbilityContext.beginItemUse(user);
        try {
            host.spawn(spawned);
        } finally {
            if (user != null) PartyAbilityContext.endItemUse(user);
            PartyAbilityContext.endEntityTick(ticking);
        }
        return PartyCombatRelations.findOwningPlayerId(spawned);
    }

    @Test
    void spawnsBelongToTheOwnerOfWhatIsTicking() {
        ServerPlayer alice = p("Alice"), bob = p("Bob");
        Level level = alice.level();
        Pet bobPet = new Pet(level, bob.getUUID()), wild = new Pet(level, null);
        assertEquals(bob.getUUID(), spawnedDuring(bobPet, null, new Shot(level, null)));
        assertEquals(alice.getUUID(), spawnedDuring(alice, null, new Shot(level, null)));
        // A Pet spawned while Alice ticks keeps its own null owner and is not credited to her.
        assertNull(spawnedDuring(alice, null, new Pet(level, null)));
        // When Bob's pet is ticking and Alice's item use is open, the spawn goes to Bob.
        assertEquals(bob.getUUID(), spawnedDuring(bobPet, alice, new Shot(level, null)));

        // An item use left open (its end never ran) is dropped when the next entity tick starts.
        PartyAbilityContext.beginItemUse(alice);
        try {
            spawnedDuring(wild, null, new Shot(level, null));
            // A spawn made after the nested tick has ended has no owner, even though Alice's item
            // use was never ended.
            assertNull(PartyCombatRelations.findOwningPlayerId(host.spawn(new Shot(level, null))));
        } finally {
            // Ends the item use opened above so the context is balanced again.
            PartyAbilityContext.endItemUse(alice);
        }
    }
}
