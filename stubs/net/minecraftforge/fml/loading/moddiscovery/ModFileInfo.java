// Stand-in for the host (Forge): a mod file found at start, by the id of its mod.
package net.minecraftforge.fml.loading.moddiscovery;

public record ModFileInfo(String modId) {
}
