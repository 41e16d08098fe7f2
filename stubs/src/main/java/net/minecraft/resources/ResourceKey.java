// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.resources;

import java.util.Objects;

/** A registry name paired with an entry name. */
public final class ResourceKey<T> {
    private final ResourceLocation registryName;
    private final ResourceLocation location;

    private ResourceKey(ResourceLocation registryName, ResourceLocation location) {
        this.registryName = registryName;
        this.location = location;
    }

    public static <T> ResourceKey<T> create(ResourceLocation registryName, ResourceLocation location) {
        return new ResourceKey<>(registryName, location);
    }

    public ResourceLocation location() { return location; }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceKey<?> key
                && registryName.equals(key.registryName) && location.equals(key.location);
    }

    @Override
    public int hashCode() { return Objects.hash(registryName, location); }

    @Override
    public String toString() { return "ResourceKey[" + registryName + " / " + location + "]"; }
}
