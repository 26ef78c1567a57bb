// Stand-in for an add-on built against the older SlashBlade: it makes the calls such an add-on makes.
package legacyaddon;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.Optional;

import jp.nyatla.nymmd.MmdVmdMotionMc;
import mods.flammpfeil.slashblade.capability.slashblade.BladeStateData;
import mods.flammpfeil.slashblade.client.renderer.CarryType;
import mods.flammpfeil.slashblade.client.renderer.model.BladeMotionManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

public final class LegacyAddon {
    private static final Class<?>[] OLD_CONSTRUCTOR = {String.class, float.class, int.class, int.class, int.class,
            boolean.class, boolean.class, ResourceLocation.class, boolean.class, ResourceLocation.class,
            CarryType.class, int.class, boolean.class, Vec3.class, Optional.class, Optional.class, List.class};

    private LegacyAddon() {}

    public static BladeStateData blade(String name, CarryType carryType) throws ReflectiveOperationException {
        return BladeStateData.class.getConstructor(OLD_CONSTRUCTOR).newInstance("item.slashblade." + name, 4f, 100,
                10, 2, false, true, new ResourceLocation("slashblade", "judgement_cut"), true,
                new ResourceLocation("slashblade", "standby"), carryType, 0x3333FF, false, new Vec3(0, 1, 2),
                Optional.of(new ResourceLocation(name, "texture.png")), Optional.empty(),
                List.of(new ResourceLocation("slashblade", "wither_edge")));
    }

    public static MmdVmdMotionMc motion(BladeMotionManager manager, ResourceLocation location) throws Throwable {
        return (MmdVmdMotionMc) MethodHandles.publicLookup().findVirtual(BladeMotionManager.class, "getMotion",
                MethodType.methodType(MmdVmdMotionMc.class, ResourceLocation.class)).invoke(manager, location);
    }

    public static void main(String[] args) throws Throwable {
        for (CarryType carryType : CarryType.values()) {
            System.out.println("carry type " + carryType + ": " + carryType.transform);
            System.out.println(blade(carryType.name().toLowerCase(), carryType));
        }
        BladeMotionManager manager = new BladeMotionManager();
        for (String motion : List.of("combo_a1", "combo_b1")) {
            System.out.println(motion(manager, new ResourceLocation("slashblade", "combostate/" + motion + ".vmd")));
        }
    }
}
