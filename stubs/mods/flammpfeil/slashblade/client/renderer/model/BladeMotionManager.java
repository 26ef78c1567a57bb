// Stand-in for the newer SlashBlade's motion manager, which no longer has the typed getMotion.
package mods.flammpfeil.slashblade.client.renderer.model;

import jp.nyatla.nymmd.MmdVmdMotionMc;
import net.minecraft.resources.ResourceLocation;

public class BladeMotionManager extends AbstractBladeMotionManager<MmdVmdMotionMc> {
    @Override
    protected MmdVmdMotionMc load(ResourceLocation location) {
        return new MmdVmdMotionMc(location);
    }
}
