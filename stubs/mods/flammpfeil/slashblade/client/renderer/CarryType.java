// Stand-in for SlashBlade's CarryType: each constant holds a render lambda over the client-only PoseStack.
package mods.flammpfeil.slashblade.client.renderer;

import java.util.function.Consumer;

import com.mojang.blaze3d.vertex.PoseStack;

public enum CarryType {
    NONE(poseStack -> {}), DEFAULT(poseStack -> {}), NINJA(poseStack -> {});

    public final Consumer<PoseStack> transform;

    CarryType(Consumer<PoseStack> transform) {
        this.transform = transform;
    }
}
