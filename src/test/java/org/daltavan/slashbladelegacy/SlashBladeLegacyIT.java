/*
 * Tests the agent twice over: through the classes the test JVM loaded under premain, and through
 * direct calls to transform and to each patch on class files read as resources, which the agent
 * never sees. Each patch must also report no change, and add no methods, when run a second time on
 * its own output.
 */
package org.daltavan.slashbladelegacy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

import legacyaddon.LegacyAddon;
import mods.flammpfeil.slashblade.capability.slashblade.BladeStateData;
import mods.flammpfeil.slashblade.client.renderer.CarryType;
import mods.flammpfeil.slashblade.client.renderer.model.BladeMotionManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

// Run by failsafe with the agent jar, so every stand-in class below is loaded through premain.
class SlashBladeLegacyIT {
    /**
     * An internal name without ".class", used both as transform's className and, with the suffix,
     * as a resource path.
     */
    private static final String CARRY_TYPE = "mods/flammpfeil/slashblade/client/renderer/CarryType";

    @Test
    void oldConstructorForwardsWithNoSwordTypesAndNotDestructable() throws Exception {
        // The add-on's 17-argument call must come out with defaultSwordTypes as Optional.empty()
        // and destructable as false. These are the two components missing from the old list,
        // placed after defaultBewitched. "yamato" becomes the key "item.slashblade.yamato" and the
        // texture namespace.
        BladeStateData expected = new BladeStateData("item.slashblade.yamato", 4f, 100, 10, 2, false, true,
                new ResourceLocation("slashblade", "judgement_cut"), true, Optional.empty(), false,
                new ResourceLocation("slashblade", "standby"), CarryType.NINJA, 0x3333FF, false, new Vec3(0, 1, 2),
                Optional.of(new ResourceLocation("yamato", "texture.png")), Optional.empty(),
                List.of(new ResourceLocation("slashblade", "wither_edge")));
        assertEquals(expected, LegacyAddon.blade("yamato", CarryType.NINJA));
    }

    @Test
    void typedGetterReturnsTheGenericGettersMotion() throws Throwable {
        BladeMotionManager manager = new BladeMotionManager();
        ResourceLocation location = new ResourceLocation("slashblade", "combostate/combo_a1.vmd");
        // assertSame holds only if the typed call reaches the same manager's cache as the generic
        // getMotion, so it returns the very record the first call stored.
        assertSame(manager.getMotion(location), LegacyAddon.motion(manager, location));
    }

    @Test
    void carryTypeLoadsOnServerWithoutRenderLambdas() {
        // The test loader finds no PoseStack, so the agent rewrote CarryType as it loaded, and
        // every constant's transform must be the shared NO_RENDER.
        for (CarryType carryType : CarryType.values()) assertSame(ServerCarryTypePatch.NO_RENDER, carryType.transform);
    }

    @Test
    void clientKeepsCarryTypeAsItIs() throws IOException {
        // Answers any com/mojang/ lookup with CarryType's own class file, so
        // getResource(POSE_STACK) is non-null as on a client; other names pass through.
        ClassLoader client = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public URL getResource(String name) {
                return super.getResource(name.startsWith("com/mojang/") ? CARRY_TYPE + ".class" : name);
            }
        };
        // Null means no patch changed the class; transform never reads the redefined class or
        // domain, so passing null for them is harmless.
        assertNull(new SlashBladeLegacyAgent().transform(client, CARRY_TYPE, null, null, classFile(CARRY_TYPE)));
    }

    @Test
    void patchesApplyOnlyOnce() throws IOException {
        // These nodes come from raw class files, so they are unpatched even though the runtime
        // classes were patched.
        ClassNode state = node("mods/flammpfeil/slashblade/capability/slashblade/BladeStateData");
        ClassNode manager = node("mods/flammpfeil/slashblade/client/renderer/model/BladeMotionManager");
        ClassNode parent = node(BladeMotionApiPatch.PARENT);
        ClassNode carryType = node(CARRY_TYPE);
        assertTrue(BladeStateConstructorPatch.apply(state));
        assertTrue(BladeMotionApiPatch.apply(manager, parent));
        // The count is one per constant rewritten, here NONE, DEFAULT and NINJA, giving 3.
        assertEquals(CarryType.values().length, ServerCarryTypePatch.apply(carryType));
        // Method counts are taken after the first pass, so a repeat pass that appended a duplicate
        // method would fail below even if it returned false.
        int stateMethods = state.methods.size(), managerMethods = manager.methods.size();
        assertFalse(BladeStateConstructorPatch.apply(state));
        assertFalse(BladeMotionApiPatch.apply(manager, parent));
        assertEquals(0, ServerCarryTypePatch.apply(carryType));
        assertEquals(stateMethods, state.methods.size());
        assertEquals(managerMethods, manager.methods.size());
    }

    private static byte[] classFile(String name) throws IOException {
        try (InputStream in = SlashBladeLegacyIT.class.getClassLoader().getResourceAsStream(name + ".class")) {
            return in.readAllBytes();
        }
    }

    private static ClassNode node(String name) throws IOException {
        ClassNode node = new ClassNode();
        new ClassReader(classFile(name)).accept(node, 0);
        return node;
    }
}
