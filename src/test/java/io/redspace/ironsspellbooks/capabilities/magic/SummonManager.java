package io.redspace.ironsspellbooks.capabilities.magic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Test double of the spell mod's summon-to-owner registry. */
public class SummonManager {
    public static final SummonManager INSTANCE = new SummonManager();
    public final Map<UUID, UUID> summonToOwner = new HashMap<>();
}
