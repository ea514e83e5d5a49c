// Stand-in for the host (Minecraft): a namespaced id; every public constructor ends in the Dummy one.
package net.minecraft.resources;

public class ResourceLocation {
    private final String f_135804_;
    private final String f_135805_;

    protected ResourceLocation(String namespace, String path, ResourceLocation.Dummy dummy) {
        this.f_135804_ = namespace;
        this.f_135805_ = path;
    }

    public ResourceLocation(String namespace, String path) { this(namespace, path, null); }

    protected interface Dummy {}
}
