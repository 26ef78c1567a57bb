// Stand-in for Minecraft's ResourceLocation: only what the patches and the example add-on use.
package net.minecraft.resources;

/**
 * Takes any namespace and path, unlike Minecraft's, which throws on invalid characters.
 */
public record ResourceLocation(String namespace, String path) {
    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
