/*
 * Reads owner information from entities of optional mods through reflection, so the party code can
 * resolve summoners, owner fields and owner UUIDs without compile-time dependencies. For each
 * entity class, a cached Access record holds whichever accessors apply, chosen by matching class
 * or interface names. The public getters fetch that record and invoke the relevant accessor,
 * returning null when the accessor is absent or returns the wrong type. Reflection failures are
 * swallowed after one logged warning. Summon owner ids otherwise come from the summon manager's
 * map, read through a lazily initialized holder.
 */
package com.pelnera.partysystem.combat;

import com.pelnera.partysystem.SolsPartySystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Reflective accessors for entity owners used by optional mod integrations.
 */
public final class PartyModOwnership {
	private static final String MAGIC_SUMMON =
			"io.redspace.ironsspellbooks.entity.mobs.IMagicSummon";
	private static final AtomicBoolean WARNED = new AtomicBoolean();
	private static final ClassValue<Access> ACCESS = new ClassValue<>() {
		@Override protected Access computeValue(Class<?> type) {
			try {
				// The checks run in order and the first match wins, so a class matching several
				// names gets only the first accessor set.
				if (implementsNamed(type, MAGIC_SUMMON)) {
					return new Access(
						type.getMethod("getSummoner"), null, null, null);
				}
				if (type.getName().equals(
						"jp.aquafactory.apprenticecodex.spell.healingbloom.HealingBloomEntity")) {
					// The getOwner method serves as the summoner accessor, and the type's own UUID
					// getter is used instead of the summon registry.
					return new Access(
						type.getMethod("getOwner"), null,
						type.getMethod("getOwnerUuid"), null);
				}
				if (implementsNamed(type,
						"jp.aquafactory.apprenticecodex.utility.CombatOwnerUuidSource")) {
					return new Access(null, null, null, type.getMethod("getCombatOwnerUuid"));
				}
				// Walks superclasses so that subclasses of the battle standard types also match.
				// getField finds only public fields.
				for (Class<?> c = type; c != null; c = c.getSuperclass()) {
					if (c.getName().equals(
							"net.sweenus.simplyswords.entity.BattleStandardEntity") ||
							c.getName().equals(
								"net.sweenus.simplyswords.entity.BattleStandardDarkEntity")) {
						return new Access(null, c.getField("ownerEntity"), null, null);
					}
				}
			} catch (ReflectiveOperationException | LinkageError ex) {
				warn(ex);
			}
			// Classes that match nothing and failed lookups both cache an all-null Access, so the
			// lookup is not retried for that class.
			return new Access(null, null, null, null);
		}
	};

	private PartyModOwnership() {}

	private static boolean implementsNamed(Class<?> type, String name) {
		// Recurses through superinterfaces and superclasses. It ends on null, which getSuperclass
		// returns past Object and for interfaces.
		if (type == null) return false;
		if (type.getName().equals(name)) return true;
		for (Class<?> contract : type.getInterfaces())
			if (implementsNamed(contract, name)) return true;
		return implementsNamed(type.getSuperclass(), name);
	}

	private static void warn(Throwable ex) {
		// compareAndSet lets only the first failure log, however many threads or accessors fail.
		if (WARNED.compareAndSet(false, true)) {
			SolsPartySystem.LOGGER.warn(
					"Optional party ownership adapter is unavailable; check installed mod API versions", ex);
		}
	}

	@Nullable public static Entity getSummoner(Entity entity) {
		if (entity == null) return null;
		Method method = ACCESS.get(entity.getClass()).summoner;
		if (method == null) return null;
		try {
			Object owner = method.invoke(entity);
			return owner instanceof Entity summoner ? summoner : null;
		} catch (ReflectiveOperationException | LinkageError ex) {
			warn(ex);
			return null;
		}
	}

	@Nullable public static UUID getSummonerId(Entity entity) {
		// Needs a summoner accessor and a server-side entity. A type without a summoner accessor
		// returns null even if the registry holds its UUID.
		if (entity == null || entity.level().isClientSide ||
				ACCESS.get(entity.getClass()).summoner == null) return null;
		try {
			// Prefer the type's own owner UUID getter when it has one.
			Method ownerUuid = ACCESS.get(entity.getClass()).ownerUuid;
			if (ownerUuid != null) {
				Object owner = ownerUuid.invoke(entity);
				return owner instanceof UUID ownerId ? ownerId : null;
			}
			// The registry holder loads the first time this line is reached. If the manager class
			// or its fields were not found, both stay null and this returns null.
			if (SummonRegistry.INSTANCE == null || SummonRegistry.OWNERS == null) return null;
			Object owners = SummonRegistry.OWNERS.get(SummonRegistry.INSTANCE);
			// The map is keyed by the summoned entity's UUID, and its value is returned only if it
			// is a UUID.
			Object owner = owners instanceof Map<?, ?> map ? map.get(entity.getUUID()) : null;
			return owner instanceof UUID ownerId ? ownerId : null;
		} catch (ReflectiveOperationException | LinkageError ex) {
			warn(ex);
			return null;
		}
	}

	@Nullable public static Entity getAbilityCaster(Entity entity) {
		if (entity == null) return null;
		// Only the battle standard types set this accessor, which reads their public owner field.
		Field field = ACCESS.get(entity.getClass()).caster;
		if (field == null) return null;
		try {
			Object caster = field.get(entity);
			return caster instanceof Entity entityCaster ? entityCaster : null;
		} catch (ReflectiveOperationException | LinkageError ex) {
			warn(ex);
			return null;
		}
	}

	private static final class Access {
		final Method summoner;
		final Field  caster;
		final Method ownerUuid;
		final Method combatOwnerUuid;
		/**
		 * Any accessor may be null, which means that ownership source does not apply to the class.
		 */
		Access(Method summoner, Field caster, Method ownerUuid, Method combatOwnerUuid) {
			this.summoner = summoner; this.caster = caster;
			this.ownerUuid = ownerUuid; this.combatOwnerUuid = combatOwnerUuid;
		}
	}

	@Nullable public static UUID getCombatOwnerId(Entity entity) {
		if (entity == null) return null;
		Method method = ACCESS.get(entity.getClass()).combatOwnerUuid;
		if (method == null) return null;
		try {
			Object owner = method.invoke(entity);
			return owner instanceof UUID ownerId ? ownerId : null;
		} catch (ReflectiveOperationException | LinkageError ex) {
			warn(ex);
			return null;
		}
	}

	/** Iron's Spellbooks summon-to-owner registry. */
	private static final class SummonRegistry {
		static final Object INSTANCE;
		static final Field OWNERS;
		static {
			Object instance = null;
			Field owners = null;
			try {
				Class<?> type = Class.forName(
					"io.redspace.ironsspellbooks.capabilities.magic.SummonManager");
				// INSTANCE is a static field, so it is read with a null receiver.
				instance = type.getField("INSTANCE").get(null);
				owners = type.getDeclaredField("summonToOwner");
				owners.setAccessible(true);
			} catch (ReflectiveOperationException | LinkageError ex) {
				warn(ex);
			}
			// Assigned after the try so that a failed lookup leaves the fields null instead of
			// failing class initialization.
			INSTANCE = instance;
			OWNERS = owners;
		}
	}
}
