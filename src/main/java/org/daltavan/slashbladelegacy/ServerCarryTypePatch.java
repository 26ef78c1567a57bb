/*
 * Rewrites the constructors and static initializer of the carry type class. Each lambda factory
 * that builds a Consumer from a PoseStack method in that class is replaced by a read of the shared
 * no-op NO_RENDER. apply walks every instruction of each <init> and <clinit>, and isPoseFactory
 * decides which invokedynamic sites qualify. The returned count is the number of sites swapped;
 * zero means the class did not match or had no such site.
 */
package org.daltavan.slashbladelegacy;

import static org.objectweb.asm.Opcodes.*;

import java.util.function.Consumer;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class ServerCarryTypePatch {
    private static final String OWNER = "mods/flammpfeil/slashblade/client/renderer/CarryType";
    private static final String POSE_ACTION = "(Lcom/mojang/blaze3d/vertex/PoseStack;)V";
    private static final String OBJECT_ACTION = "(Ljava/lang/Object;)V";
    /**
     * Public and static because the rewritten bytecode reads it with GETSTATIC from another class;
     * one instance serves every replaced site and ignores its argument.
     */
    public static final Consumer<Object> NO_RENDER = ignored -> {};

    private ServerCarryTypePatch() {}

    public static int apply(ClassNode carryType) {
        if (!carryType.name.equals(OWNER)) return 0;
        int replaced = 0;
        for (MethodNode method : carryType.methods) {
            if (!method.name.equals("<init>") && !method.name.equals("<clinit>")) continue;
            AbstractInsnNode instruction = method.instructions.getFirst();
            while (instruction != null) {
                // next is read before set unlinks the current node, so the walk still continues
                // past a replaced instruction.
                AbstractInsnNode next = instruction.getNext();
                if (instruction instanceof InvokeDynamicInsnNode factory && isPoseFactory(carryType, factory)) {
                    // The factory takes no arguments and pushes one Consumer, and GETSTATIC also
                    // pushes one Consumer, so the stack after this point is unchanged.
                    method.instructions.set(factory, new FieldInsnNode(GETSTATIC,
                            "org/daltavan/slashbladelegacy/ServerCarryTypePatch", "NO_RENDER",
                            "Ljava/util/function/Consumer;"));
                    replaced++;
                }
                instruction = next;
            }
        }
        return replaced;
    }

    private static boolean isPoseFactory(ClassNode owner, InvokeDynamicInsnNode factory) {
        // Matches only a LambdaMetafactory.metafactory site for accept with no captured values.
        // Its three bootstrap arguments must be the erased type (Object)V, a static handle into
        // this class, and the instantiated type (PoseStack)V.
        if (!factory.name.equals("accept") || !factory.desc.equals("()Ljava/util/function/Consumer;")
                || factory.bsm.getTag() != H_INVOKESTATIC
                || !factory.bsm.getOwner().equals("java/lang/invoke/LambdaMetafactory")
                || !factory.bsm.getName().equals("metafactory")
                || factory.bsm.isInterface()
                || !factory.bsm.getDesc().equals("(Ljava/lang/invoke/MethodHandles$Lookup;"
                + "Ljava/lang/String;Ljava/lang/invoke/MethodType;"
                + "Ljava/lang/invoke/MethodType;Ljava/lang/invoke/MethodHandle;"
                + "Ljava/lang/invoke/MethodType;)Ljava/lang/invoke/CallSite;")
                || factory.bsmArgs.length != 3
                || !Type.getMethodType(OBJECT_ACTION).equals(factory.bsmArgs[0])
                || !Type.getMethodType(POSE_ACTION).equals(factory.bsmArgs[2])
                || !(factory.bsmArgs[1] instanceof Handle implementation)
                || implementation.getTag() != H_INVOKESTATIC || implementation.isInterface()
                || !implementation.getOwner().equals(OWNER)
                || !implementation.getDesc().equals(POSE_ACTION)) return false;

        // All three flags must be set: a private static synthetic lambda passes, while a public
        // static method with the same descriptor fails because it lacks private and synthetic.
        int synthetic = ACC_SYNTHETIC | ACC_PRIVATE | ACC_STATIC;
        return owner.methods.stream().anyMatch(method -> method.name.equals(implementation.getName())
                && method.name.startsWith("lambda$") && method.desc.equals(POSE_ACTION)
                && (method.access & synthetic) == synthetic);
    }
}
