/*
 * Adds a typed getMotion(ResourceLocation) method to the motion manager class node. The new method
 * returns the motion type by calling the parent class's getMotion that returns Object, then
 * casting the result. apply first checks both class names and the superclass link. It then skips
 * if the subclass already declares either getMotion form, and requires the parent to declare a
 * public, non-static generic getter. It returns true only when the method was added, and the
 * caller must pass both parsed nodes.
 */
package org.daltavan.slashbladelegacy;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class BladeMotionApiPatch {
    public static final String PARENT = "mods/flammpfeil/slashblade/client/renderer/model/AbstractBladeMotionManager";

    private static final String OWNER = "mods/flammpfeil/slashblade/client/renderer/model/BladeMotionManager";
    private static final String MOTION = "jp/nyatla/nymmd/MmdVmdMotionMc";
    private static final String TYPED_GETTER = "(Lnet/minecraft/resources/ResourceLocation;)L" + MOTION + ";";
    private static final String GENERIC_GETTER = "(Lnet/minecraft/resources/ResourceLocation;)Ljava/lang/Object;";

    private BladeMotionApiPatch() {}

    public static boolean apply(ClassNode motionManager, ClassNode abstractManager) {
        // Any mismatch returns false before anything is changed, so unrelated classes pass through
        // untouched.
        if (!motionManager.name.equals(OWNER) || !PARENT.equals(motionManager.superName)
                || !abstractManager.name.equals(PARENT)) return false;
        // Either descriptor counts as present, so a second run adds nothing and an override the
        // subclass already declares is left as is.
        boolean overrideExists = motionManager.methods.stream().anyMatch(method ->
                method.name.equals("getMotion")
                        && (method.desc.equals(TYPED_GETTER) || method.desc.equals(GENERIC_GETTER)));
        if (overrideExists) return false;
        boolean genericExists = abstractManager.methods.stream().anyMatch(method ->
                method.name.equals("getMotion") && method.desc.equals(GENERIC_GETTER)
                        && (method.access & (ACC_PUBLIC | ACC_STATIC)) == ACC_PUBLIC);
        if (!genericExists) return false;

        // Typed bridge that delegates to the parent's generic getter and casts the result.
        MethodNode method = new MethodNode(ACC_PUBLIC, "getMotion", TYPED_GETTER, null, null);
        method.instructions.add(new VarInsnNode(ALOAD, 0));
        method.instructions.add(new VarInsnNode(ALOAD, 1));
        // INVOKESPECIAL on PARENT is a super call, running the parent's body directly instead of
        // dispatching virtually.
        method.instructions.add(new MethodInsnNode(INVOKESPECIAL, PARENT,
                "getMotion", GENERIC_GETTER, false));
        method.instructions.add(new TypeInsnNode(CHECKCAST, MOTION));
        method.instructions.add(new InsnNode(ARETURN));
        // At most two values are on the stack at once (this and the ResourceLocation), and the
        // locals are this plus one reference argument.
        method.maxStack = 2;
        method.maxLocals = 2;
        motionManager.methods.add(method);
        return true;
    }
}
