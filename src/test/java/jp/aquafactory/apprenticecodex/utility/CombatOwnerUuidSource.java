package jp.aquafactory.apprenticecodex.utility;

import java.util.UUID;

/** Test double of another mod's contract naming who an entity fights for. */
public interface CombatOwnerUuidSource {
    UUID getCombatOwnerUuid();
}
