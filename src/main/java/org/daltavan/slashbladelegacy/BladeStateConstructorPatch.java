/*
 * Adds a constructor with an older descriptor to a record class, which forwards to the record's
 * public constructor that takes an Optional and a boolean after the ninth parameter. apply refuses
 * when the class name differs or the old constructor already exists. It also refuses unless the
 * class is a record extending java/lang/Record whose components match COMPONENTS in order, both by
 * name and by the new constructor's argument types. Only then does it build the forwarding body,
 * loading each old argument with the opcode and slot size of its type.
 */
package org.daltavan.slashbladelegacy;

import static org.objectweb.asm.Opcodes.*;

import org.objectweb.asm.Type;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.RecordComponentNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class BladeStateConstructorPatch {
    private static final String OWNER = "mods/flammpfeil/slashblade/capability/slashblade/BladeStateData";
    /**
     * PREFIX declares nine parameters (String, float, three ints, two booleans, ResourceLocation,
     * boolean). SUFFIX declares eight, so the old form has 17 and the new form has 19.
     */
    private static final String PREFIX = "(Ljava/lang/String;FIIIZZLnet/minecraft/resources/ResourceLocation;Z";
    private static final String SUFFIX = "Lnet/minecraft/resources/ResourceLocation;"
            + "Lmods/flammpfeil/slashblade/client/renderer/CarryType;"
            + "IZLnet/minecraft/world/phys/Vec3;Ljava/util/Optional;Ljava/util/Optional;"
            + "Ljava/util/List;)V";
    private static final String OLD_CONSTRUCTOR = PREFIX + SUFFIX;
    private static final String NEW_CONSTRUCTOR = PREFIX
            + "Ljava/util/Optional;Z" + SUFFIX;
    /**
     * Order matters: entry i is compared with argument i of NEW_CONSTRUCTOR, and the 19 names
     * match its 19 parameters.
     */
    private static final String[] COMPONENTS = {
            "translationKey", "baseAttackModifier", "proudSoul", "killCount", "refine",
            "broken", "sealed", "slashArtsKey", "defaultBewitched", "defaultSwordTypes",
            "destructable", "comboRoot", "carryType", "effectColor", "effectColorInverse",
            "adjust", "texture", "model", "specialEffects"
    };

    private BladeStateConstructorPatch() {}

    public static boolean apply(ClassNode record) {
        // If the old constructor already exists, nothing is added, so running the patch twice
        // leaves the class unchanged.
        if (!record.name.equals(OWNER) || record.methods.stream().anyMatch(method ->
                method.name.equals("<init>") && method.desc.equals(OLD_CONSTRUCTOR))) return false;
        if ((record.access & ACC_RECORD) == 0 || !record.superName.equals("java/lang/Record")
                || record.recordComponents == null
                || record.recordComponents.size() != COMPONENTS.length
                || record.methods.stream().noneMatch(method ->
                method.name.equals("<init>") && method.desc.equals(NEW_CONSTRUCTOR)
                        && (method.access & ACC_PUBLIC) != 0)) return false;
        // newTypes has 19 entries, the same as COMPONENTS, so the index in the loop below stays in
        // range once the size check has passed.
        Type[] newTypes = Type.getArgumentTypes(NEW_CONSTRUCTOR);
        for (int i = 0; i < COMPONENTS.length; i++) {
            RecordComponentNode component = record.recordComponents.get(i);
            if (!component.name.equals(COMPONENTS[i]) || !component.descriptor.equals(newTypes[i].getDescriptor())) {
                return false;
            }
        }

        // Old-signature constructor forwarding to the new one, inserting an empty Optional and false
        // after the ninth argument.
        MethodNode method = new MethodNode(ACC_PUBLIC, "<init>", OLD_CONSTRUCTOR, null, null);
        method.instructions.add(new VarInsnNode(ALOAD, 0));
        Type[] oldTypes = Type.getArgumentTypes(OLD_CONSTRUCTOR);
        // Slot 0 holds this, so arguments start at slot 1.
        int slot = 1;
        for (int i = 0; i < oldTypes.length; i++) {
            // getOpcode(ILOAD) picks ILOAD for int and boolean, FLOAD for float and ALOAD for
            // references. Each type here has size 1, so the 17 arguments use slots 1 to 17 and
            // slot ends at 18.
            method.instructions.add(new VarInsnNode(oldTypes[i].getOpcode(ILOAD), slot));
            slot += oldTypes[i].getSize();
            // Index 8 is the boolean ending PREFIX. Pushing Optional.empty() and 0 (false) right
            // after it fills the new constructor's tenth and eleventh parameters, and the
            // remaining old arguments shift into positions 12 to 19.
            if (i == 8) {
                method.instructions.add(new MethodInsnNode(INVOKESTATIC, "java/util/Optional",
                        "empty", "()Ljava/util/Optional;", false));
                method.instructions.add(new InsnNode(ICONST_0));
            }
        }
        method.instructions.add(new MethodInsnNode(INVOKESPECIAL, OWNER,
                "<init>", NEW_CONSTRUCTOR, false));
        method.instructions.add(new InsnNode(RETURN));
        // The peak stack is this plus 19 one-word arguments, 20 in all, and maxLocals takes the
        // final slot count of 18.
        method.maxStack = 20;
        method.maxLocals = slot;
        record.methods.add(method);
        return true;
    }
}
