/*
 * Tracks, per thread, which player is using an item and which entities are in the middle of a
 * tick, so that damage and stun checks can name an attacker when a damage source names none.
 * Callers wrap their work in nested beginItemUse/endItemUse and beginEntityTick/endEntityTick
 * pairs. Each pair pushes onto and pops from a thread-local stack, and the getters read the top
 * frame. Owners of entities spawned inside these windows are stored across all threads in a
 * synchronized weak map, so an entry goes away once its entity is collected.
 */
package com.pelnera.partysystem.combat;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class PartyAbilityContext {
	private static final ThreadLocal<Deque<ServerPlayer>> ACTIVE_USERS = ThreadLocal.withInitial(ArrayDeque::new);
	private static final ThreadLocal<Deque<Entity>> ACTIVE_ENTITY_TICKS = ThreadLocal.withInitial(ArrayDeque::new);
	private static final Map<Entity, UUID> SPAWNED_ENTITY_OWNERS =
			Collections.synchronizedMap(new WeakHashMap<>());

	private PartyAbilityContext() {}

	public static void beginItemUse(ServerPlayer player) { ACTIVE_USERS.get().push(player); }

	public static void endItemUse(ServerPlayer player) {
		Deque<ServerPlayer> users = ACTIVE_USERS.get();
		if (!users.isEmpty()) {
			// Calls are expected to nest. ArrayDeque.push adds at the head, so
			// removeFirstOccurrence drops this player's most recent frame wherever it sits when an
			// end call arrives out of order.
			if (users.peek() == player) users.pop();
			else users.removeFirstOccurrence(player);
		}
		// Removing the empty deque frees the thread-local slot, and the next get() creates a fresh
		// empty deque.
		if (users.isEmpty()) ACTIVE_USERS.remove();
	}

	@Nullable public static ServerPlayer getActiveItemUser() {
		Deque<ServerPlayer> users = ACTIVE_USERS.get();
		ServerPlayer user = users.isEmpty() ? null : users.peek();
		if (user == null) return null;
		Deque<Entity> entities = ACTIVE_ENTITY_TICKS.get();
		// An item user counts only when no entity tick is open or when the innermost ticking
		// entity resolves to that same player. For example, if player A is using an item while B's
		// summon ticks, null is returned.
		if (entities.isEmpty()) return user;
		UUID activeOwnerId = PartyCombatRelations.findOwningPlayerId(entities.peek());
		return user.getUUID().equals(activeOwnerId) ? user : null;
	}

	public static void beginEntityTick(Entity entity) {
		Deque<Entity> entities = ACTIVE_ENTITY_TICKS.get();
		// Opening the outermost entity tick clears any item-use stack on this thread, so item use
		// recorded before the tick is not seen inside it.
		if (entities.isEmpty()) ACTIVE_USERS.remove();
		entities.push(entity);
	}

	public static void endEntityTick(Entity entity) {
		Deque<Entity> entities = ACTIVE_ENTITY_TICKS.get();
		if (!entities.isEmpty()) {
			if (entities.peek() == entity) entities.pop();
			else entities.removeFirstOccurrence(entity);
		}
		if (entities.isEmpty()) ACTIVE_ENTITY_TICKS.remove();
	}

	@Nullable public static UUID getActiveEntityOwnerId() {
		Deque<Entity> entities = ACTIVE_ENTITY_TICKS.get();
		return entities.isEmpty() ? null : PartyCombatRelations.findOwningPlayerId(entities.peek());
	}

	@Nullable public static UUID getActiveAttackerId() {
		ServerPlayer itemUser = getActiveItemUser();
		// The item user takes precedence. The owner of the ticking entity is used only when no
		// item user qualifies.
		return itemUser != null ? itemUser.getUUID() : getActiveEntityOwnerId();
	}

	public static boolean isActiveEntity(Entity entity) { return ACTIVE_ENTITY_TICKS.get().peek() == entity; }

	public static void attributeSpawnedEntity(Entity entity) {
		ServerPlayer itemUser = getActiveItemUser();
		UUID ownerId = itemUser == null ? getSpawnParentOwnerId(entity) : itemUser.getUUID();
		// An owner is recorded only on the server, and an entity is never mapped to its own UUID.
		if (ownerId != null && !ownerId.equals(entity.getUUID()) && !entity.level().isClientSide)
			SPAWNED_ENTITY_OWNERS.put(entity, ownerId);
	}

	@Nullable private static UUID getSpawnParentOwnerId(Entity spawnedEntity) {
		Deque<Entity> entities = ACTIVE_ENTITY_TICKS.get();
		if (entities.isEmpty()) return null;
		Entity parent = entities.peek();
		// Non-living spawns of a ticking player belong to that player, living ones do not.
		// Spawns of any other entity inherit that entity's owning player.
		if (parent instanceof ServerPlayer) {
			// Uses the innermost ticking entity as the spawn parent.
			return spawnedEntity instanceof LivingEntity ? null : parent.getUUID();
		}
		return PartyCombatRelations.findOwningPlayerId(parent);
	}

	@Nullable public static UUID findAttributedPlayerId(Entity entity) {
		return SPAWNED_ENTITY_OWNERS.get(entity);
	}
}
