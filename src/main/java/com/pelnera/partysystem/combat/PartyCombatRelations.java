/*
 * Maps entities to the players behind them and decides whether party rules block damage, stuns or
 * support between two entities. Ownership is found by walking owner links (mod summoners,
 * traceable and ownable owners, lightning causes) through recursive helpers that share a visited
 * set and a depth limit, so cycles and long chains end in null. The full walk also accepts ability
 * casters, combat-owner ids, summon registries and spawn attribution from PartyAbilityContext. The
 * explicit walk accepts only owner links, summoner ids and ownable owner ids. Targets resolve
 * through findProtectedPlayerId, which protects only players and living entities. Server checks
 * consult PartyManager, and client checks use ClientPartyData.
 */
package com.pelnera.partysystem.combat;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.party.PartyManager;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Resolves which player owns the entities involved in party combat checks.
 */
public final class PartyCombatRelations {
	/** Limits owner-chain recursion. */
	private static final int MAX_OWNER_DEPTH = 8;

	private PartyCombatRelations() {}

	/** Resolves both entities to their owning players and checks party alliance on either side. */
	public static boolean arePartyAllies(Entity first, Entity second) {
		if (first == null || second == null || first == second) return false;
		// On the server both sides resolve to UUIDs, so owners who are not loaded still count. The
		// first entity uses explicit ownership only. The pair are allies only when two different
		// owners share a party and PvP is off as seen by the first owner.
		if (!first.level().isClientSide && !second.level().isClientSide) {
			UUID firstOwnerId = findAlliancePlayerId(first);
			UUID secondOwnerId = findProtectedPlayerId(second);
			if (firstOwnerId == null || secondOwnerId == null || firstOwnerId.equals(secondOwnerId)) return false;
			PartyManager manager = PartyManager.getInstance();
			return manager.areInSameParty(firstOwnerId, secondOwnerId) && !manager.isPartyPvpEnabled(firstOwnerId);
		}
		// On the client only loaded Player objects can be compared, and both players must appear
		// in the local party data.
		Player firstPlayer = findOwningPlayer(first);
		Player secondPlayer = findProtectedPlayer(second);
		if (firstPlayer == null || secondPlayer == null || firstPlayer == secondPlayer) return false;
		return ClientPartyData.isInParty() && !ClientPartyData.isPvpEnabled() &&
				ClientPartyData.getMember(firstPlayer.getUUID()) != null &&
				ClientPartyData.getMember(secondPlayer.getUUID()) != null;
	}

	/** Returns the online player responsible for the damage source, or null. */
	@Nullable public static ServerPlayer findResponsiblePlayer(DamageSource source) {
		UUID playerId = findResponsiblePlayerId(source);
		if (playerId == null || source == null) return null;
		// The entity is used only to reach the server's player list. The UUID came from the full
		// ownership walk, so the player returned can differ from the source entity.
		Entity sourceEntity = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
		return sourceEntity == null || sourceEntity.getServer() == null ? null :
				sourceEntity.getServer().getPlayerList().getPlayer(playerId);
	}

	@Nullable public static UUID findResponsiblePlayerId(DamageSource source) {
		if (source == null) return null;
		// One visited set covers both lookups, so an entity already walked through the attacker
		// chain is not walked again from the direct entity.
		Set<Entity> visited = Collections.newSetFromMap(new IdentityHashMap<>());
		UUID responsible = findOwningPlayerId(source.getEntity(), visited, 0);
		return responsible != null ? responsible : findOwningPlayerId(source.getDirectEntity(), visited, 0);
	}

	/**
	 * Falls back to the attacker whose item use or entity tick is currently active on
	 * this thread when the damage source names no player.
	 */
	@Nullable public static UUID resolveDamageAttackerId(DamageSource source) {
		UUID responsible = findResponsiblePlayerId(source);
		return responsible != null ? responsible : PartyAbilityContext.getActiveAttackerId();
	}

	public static boolean shouldBlockPartyDamage(DamageSource source, Entity target) {
		// When the source names no player and the target is the innermost ticking entity, the
		// thread-context fallback is skipped and the damage is never blocked.
		if (findResponsiblePlayerId(source) == null && PartyAbilityContext.isActiveEntity(target)) return false;
		return shouldBlockPartyAction(resolveDamageAttackerId(source), target);
	}

	public static boolean shouldBlockPartyAction(@Nullable UUID attackerId, Entity target) {
		if (attackerId == null || target == null || target.level().isClientSide) return false;
		UUID targetOwnerId = findProtectedPlayerId(target);
		// A player hitting themselves is never blocked. An entity the attacker owns is not covered
		// by this exception and goes on to the party check.
		if (targetOwnerId == null || (attackerId.equals(targetOwnerId) && target instanceof Player)) return false;
		PartyManager manager = PartyManager.getInstance();
		// Example: if attacker A and target owner B share a party and PvP is off for A, this
		// returns true. If PvP is on, or the two are in different parties, it returns false.
		return manager.areInSameParty(attackerId, targetOwnerId) && !manager.isPartyPvpEnabled(attackerId);
	}

	/**
	 * Returns null when either player is unknown, TRUE for self or party support and
	 * FALSE when both players are known and unrelated.
	 */
	@Nullable public static Boolean partySupportDecision(Entity caster, Entity target) {
		if (caster == null || target == null || target.level().isClientSide) return null;
		UUID casterId = findOwningPlayerId(caster);
		UUID targetId = findProtectedPlayerId(target);
		// Example: if the caster's owner is unknown, the result is null. If both resolve to the
		// same player, it is TRUE. If they resolve to two players in different parties, it is
		// FALSE.
		return casterId == null || targetId == null ? null :
				casterId.equals(targetId) ||
						PartyManager.getInstance().areInSameParty(casterId, targetId);
	}

	public static boolean shouldBlockPartySupport(@Nullable UUID casterId, Entity target) {
		if (casterId == null || target == null || target.level().isClientSide) return false;
		UUID targetId = findProtectedPlayerId(target);
		// Unlike partySupportDecision, an unknown target owner gives false here. Support is
		// blocked only for a known owner who is neither the caster nor in the caster's party.
		return targetId != null && !casterId.equals(targetId) &&
				!PartyManager.getInstance().areInSameParty(casterId, targetId);
	}

	@Nullable public static UUID findOwningPlayerId(Entity entity) {
		return findOwningPlayerId(entity, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
	}

	/** Allegiance only follows explicit ownership, not generic originator/cast metadata. */
	@Nullable private static UUID findAlliancePlayerId(Entity entity) {
		return findExplicitOwningPlayerId(entity, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
	}

	/**
	 * Explicit owning player of a player or living entity; non-living entities have none.
	 */
	@Nullable public static UUID findProtectedPlayerId(Entity entity) {
		if (entity instanceof Player) return entity.getUUID();
		if (!(entity instanceof LivingEntity)) return null;
		// The owner link is followed with explicit resolution only, so spawn attribution and
		// ability casters never make a mob protected.
		Entity owner = getOwner(entity);
		UUID ownerPlayerId = owner == null ? null :
				findExplicitOwningPlayerId(owner, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
		if (ownerPlayerId != null) return ownerPlayerId;
		UUID summonOwnerId = PartyModOwnership.getSummonerId(entity);
		if (summonOwnerId != null) return summonOwnerId;
		return entity instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : null;
	}

	@Nullable private static Player findOwningPlayer(Entity entity) {
		return findOwningPlayer(entity, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
	}

	@Nullable private static Player findProtectedPlayer(Entity entity) {
		if (entity instanceof Player player) return player;
		if (!(entity instanceof LivingEntity)) return null;
		Entity owner = getOwner(entity);
		// Client-side counterpart that needs a loaded Player. It has no summoner-id or owner-UUID
		// fallback, so an owner that is not loaded gives null.
		return owner == null ? null :
				findOwningPlayer(owner, Collections.newSetFromMap(new IdentityHashMap<>()), 0);
	}

	@Nullable private static Player findOwningPlayer(
			@Nullable Entity entity, Set<Entity> visited, int depth) {
		// visited.add returns false for an entity already seen, which ends cycles. The depth check
		// stops the walk after nine entities, at depths 0 through 8.
		if (entity == null || depth > MAX_OWNER_DEPTH || !visited.add(entity)) return null;
		if (entity instanceof Player player) return player;
		Entity owner = getOwner(entity);
		return owner == null ? null : findOwningPlayer(owner, visited, depth + 1);
	}

	@Nullable private static UUID findOwningPlayerId(
			@Nullable Entity entity, Set<Entity> visited, int depth) {
		if (entity == null || depth > MAX_OWNER_DEPTH || !visited.add(entity)) return null;
		if (entity instanceof Player player) return player.getUUID();
		Entity owner = getOwner(entity);
		// The owner chain is tried before any id-only source, so an owner link that reaches a
		// player wins.
		UUID ownerPlayerId = owner == null ? null : findOwningPlayerId(owner, visited, depth + 1);
		if (ownerPlayerId != null) return ownerPlayerId;
		// An ability caster only counts through its explicit player ownership.
		Entity abilityCaster = PartyModOwnership.getAbilityCaster(entity);
		UUID abilityCasterId = abilityCaster == null ? null :
				findExplicitOwningPlayerId(abilityCaster, visited, depth + 1);
		if (abilityCasterId != null) return abilityCasterId;
		UUID combatOwnerId = PartyModOwnership.getCombatOwnerId(entity);
		if (combatOwnerId != null) return combatOwnerId;
		UUID summonOwnerId = PartyModOwnership.getSummonerId(entity);
		if (summonOwnerId != null) return summonOwnerId;
		if (entity instanceof OwnableEntity ownable) {
			UUID ownerId = ownable.getOwnerUUID();
			if (ownerId != null) return ownerId;
		}
		// Spawn attribution is the last resort, used only when every other ownership source gives
		// null.
		return PartyAbilityContext.findAttributedPlayerId(entity);
	}

	/** Explicit player ownership only; excludes ability casters and spawn attribution. */
	@Nullable private static UUID findExplicitOwningPlayerId(
			@Nullable Entity entity, Set<Entity> visited, int depth) {
		// Same walk as findOwningPlayerId without the ability-caster, combat-owner and
		// spawn-attribution steps.
		if (entity == null || depth > MAX_OWNER_DEPTH || !visited.add(entity)) return null;
		if (entity instanceof Player player) return player.getUUID();
		Entity owner = getOwner(entity);
		UUID ownerPlayerId = owner == null ? null : findExplicitOwningPlayerId(owner, visited, depth + 1);
		if (ownerPlayerId != null) return ownerPlayerId;
		UUID summonOwnerId = PartyModOwnership.getSummonerId(entity);
		if (summonOwnerId != null) return summonOwnerId;
		return entity instanceof OwnableEntity ownable ? ownable.getOwnerUUID() : null;
	}

	@Nullable private static Entity getOwner(Entity entity) {
		// The order sets precedence: a mod summoner comes before a traceable owner, then an
		// ownable owner, then a lightning bolt's cause.
		Entity summonOwner = PartyModOwnership.getSummoner(entity);
		if (summonOwner != null) return summonOwner;
		if (entity instanceof TraceableEntity traceable) return traceable.getOwner();
		if (entity instanceof OwnableEntity ownable) return ownable.getOwner();
		if (entity instanceof LightningBolt lightning)
			return lightning.getCause();
		return null;
	}
}
