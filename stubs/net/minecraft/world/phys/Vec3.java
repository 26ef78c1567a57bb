// Stand-in for Minecraft's Vec3: only what the patches and the example add-on use.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {}
