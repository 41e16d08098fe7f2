/*
 * Lets party rules reach into Epic Fight, which this code uses only through reflection. It pulls
 * the Minecraft entity out of an entity patch object, decides whether a stun on that entity should
 * be blocked, and runs animation callbacks with the animating entity pushed as the active entity
 * tick. The patch field is looked up once per class. Lookup or read failures log one shared
 * warning and give null, so callers treat them as having no entity. The animation event method is
 * resolved in a nested holder class.
 */
package com.pelnera.partysystem.combat;

import com.pelnera.partysystem.SolsPartySystem;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/** Reflective bridge to Epic Fight entity patches for party stun checks and animation attribution. */
public final class PartyEpicFightCompat {
	private static final AtomicBoolean WARNED = new AtomicBoolean();
	/**
	 * Cached per concrete patch class. It walks superclasses because the field may be declared on
	 * a base class, and it caches null when the field is not found.
	 */
	private static final ClassValue<Field> ORIGINAL = new ClassValue<>() {
		@Override protected Field computeValue(Class<?> type) {
			try {
				for (Class<?> current = type; current != null; current = current.getSuperclass()) {
					try {
						Field field = current.getDeclaredField("original");
						field.setAccessible(true);
						return field;
					} catch (NoSuchFieldException ignored) {}
				}
				throw new NoSuchFieldException("Epic Fight EntityPatch.original");
			} catch (ReflectiveOperationException | LinkageError ex) {
				// A single warning is shared by lookup and read failures, so a broken adapter logs
				// only once.
				if (WARNED.compareAndSet(false, true)) {
					SolsPartySystem.LOGGER.warn(
							"Epic Fight party stun adapter could not resolve its entity", ex);
				}
				return null;
			}
		}
	};

	private PartyEpicFightCompat() {}

	@Nullable public static Entity getOriginal(Object patch) {
		if (patch == null) return null;
		Field field = ORIGINAL.get(patch.getClass());
		if (field == null) return null;
		try {
			Object original = field.get(patch);
			return original instanceof Entity entity ? entity : null;
		} catch (ReflectiveOperationException | LinkageError ex) {
			if (WARNED.compareAndSet(false, true)) {
				SolsPartySystem.LOGGER.warn(
						"Epic Fight party stun adapter could not read its entity", ex);
			}
			return null;
		}
	}

	public static boolean shouldBlockStun(Object patch) {
		Entity target = getOriginal(patch);
		// The target is never shielded from a stun while it is the active entity itself. Otherwise
		// the attacker comes from the thread context, because a stun carries no damage source.
		return target != null && !PartyAbilityContext.isActiveEntity(target) &&
				PartyCombatRelations.shouldBlockPartyAction(
						PartyAbilityContext.getActiveAttackerId(), target);
	}

	public static void duringAnimation(Object patch, Runnable action) {
		Entity actor = getOriginal(patch);
		// Client-side or unresolved patches run the action without any context, because the party
		// ownership checks return early on the client.
		if (actor == null || actor.level().isClientSide) {
			action.run();
			return;
		}
		// try/finally guarantees the frame is popped even if the callback throws, so the thread's
		// stack stays balanced.
		PartyAbilityContext.beginEntityTick(actor);
		try {
			action.run();
		} finally {
			PartyAbilityContext.endEntityTick(actor);
		}
	}

	/**
	 * Fires an Epic Fight animation event while the animating entity is the active entity.
	 */
	public static void fireAnimationEvent(
			Object event, Object patch, Object animation, Object params) {
		duringAnimation(patch, () -> {
			try {
				EventApi.FIRE.invoke(event, patch, animation, params);
			} catch (InvocationTargetException ex) {
				// Rethrows the callback's own RuntimeException or Error unchanged. Checked causes
				// are wrapped in IllegalStateException.
				Throwable cause = ex.getCause();
				if (cause instanceof RuntimeException runtime) throw runtime;
				if (cause instanceof Error error) throw error;
				throw new IllegalStateException("Epic Fight animation callback failed", cause);
			} catch (ReflectiveOperationException ex) {
				throw new IllegalStateException("Unsupported Epic Fight animation event API", ex);
			}
		});
	}

	/**
	 * Holder class initialized on first use of FIRE, so the Epic Fight classes are loaded only
	 * when an event fires. If a class or method is missing, that initialization fails with an
	 * Error.
	 */
	private static final class EventApi {
		static final Method FIRE;
		static {
			try {
				FIRE = Class.forName("yesman.epicfight.api.animation.property.AnimationEvent$Event")
						.getMethod("fire",
								Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch"),
								Class.forName("yesman.epicfight.api.asset.AssetAccessor"),
								Class.forName("yesman.epicfight.api.animation.property.AnimationParameters"));
			} catch (ReflectiveOperationException ex) {
				throw new ExceptionInInitializerError(ex);
			}
		}
	}
}
