// Stand-in for the newer SlashBlade's generic motion manager: a cache over an abstract loader.
package mods.flammpfeil.slashblade.client.renderer.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public abstract class AbstractBladeMotionManager<T> {
    private final Map<ResourceLocation, T> motions = new HashMap<>();

    public T getMotion(ResourceLocation location) {
        return motions.computeIfAbsent(location, this::load);
    }

    protected abstract T load(ResourceLocation location);
}
