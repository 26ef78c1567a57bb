// Stand-in for NyMMD's VMD motion: it only remembers where it was loaded from.
package jp.nyatla.nymmd;

import net.minecraft.resources.ResourceLocation;

public record MmdVmdMotionMc(ResourceLocation location) {}
