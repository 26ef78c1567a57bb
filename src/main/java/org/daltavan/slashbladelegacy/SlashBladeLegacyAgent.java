/*
 * Registered by premain, the agent intercepts each class whose internal name is under
 * mods/flammpfeil/slashblade/ and parses it into an ASM tree. The tree goes through
 * BladeStateConstructorPatch. It goes through BladeMotionApiPatch when its superclass is that
 * patch's PARENT, read from the same loader. It goes through ServerCarryTypePatch when the loader
 * cannot find PoseStack. New bytes are written only if some patch reports a change; otherwise null
 * keeps the class as loaded.
 */
package org.daltavan.slashbladelegacy;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

public final class SlashBladeLegacyAgent implements ClassFileTransformer {
    /**
     * A resource path probed only to tell whether the defining loader can see the client renderer.
     */
    private static final String POSE_STACK = "com/mojang/blaze3d/vertex/PoseStack.class";

    public static void premain(String arguments, Instrumentation instrumentation) {
        instrumentation.addTransformer(new SlashBladeLegacyAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
            ProtectionDomain domain, byte[] classFile) {
        // Null tells Instrumentation to keep the original bytes; className can itself be null for
        // some classes, and those pass through untouched.
        if (className == null || !className.startsWith("mods/flammpfeil/slashblade/")) return null;
        try {
            ClassNode node = read(new ClassReader(classFile));
            boolean changed = BladeStateConstructorPatch.apply(node);
            if (BladeMotionApiPatch.PARENT.equals(node.superName)) {
                try (InputStream parent = loader.getResourceAsStream(BladeMotionApiPatch.PARENT + ".class")) {
                    changed |= BladeMotionApiPatch.apply(node, read(new ClassReader(parent)));
                }
            }
            // A dedicated server has no PoseStack, so the render lambdas could never link there.
            if (loader.getResource(POSE_STACK) == null) changed |= ServerCarryTypePatch.apply(node) > 0;
            if (!changed) return null;
            // Flags 0 recompute neither max stack nor frames, so the patches must leave both valid
            // themselves.
            ClassWriter writer = new ClassWriter(0);
            node.accept(writer);
            return writer.toByteArray();
        } catch (IOException e) {
            // transform may only throw IllegalClassFormatException, so an IOException from reading
            // or closing the parent stream is rethrown unchecked.
            throw new UncheckedIOException(e);
        }
    }

    private static ClassNode read(ClassReader reader) {
        ClassNode node = new ClassNode();
        reader.accept(node, 0);
        return node;
    }
}
