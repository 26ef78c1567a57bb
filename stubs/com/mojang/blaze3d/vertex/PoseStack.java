// Stand-in for the client renderer's PoseStack: compiled against, never emitted, as on a dedicated server.
package com.mojang.blaze3d.vertex;

/**
 * Empty, unlike Minecraft's PoseStack, which keeps a stack of poses.
 */
public class PoseStack {}
