// Stand-in for the newer SlashBlade's BladeStateData, which only has the 19-component constructor.
package mods.flammpfeil.slashblade.capability.slashblade;

import java.util.List;
import java.util.Optional;

import mods.flammpfeil.slashblade.client.renderer.CarryType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public record BladeStateData(String translationKey, float baseAttackModifier, int proudSoul, int killCount,
        int refine, boolean broken, boolean sealed, ResourceLocation slashArtsKey, boolean defaultBewitched,
        Optional<List<String>> defaultSwordTypes, boolean destructable, ResourceLocation comboRoot,
        CarryType carryType, int effectColor, boolean effectColorInverse, Vec3 adjust,
        Optional<ResourceLocation> texture, Optional<ResourceLocation> model, List<ResourceLocation> specialEffects) {}
