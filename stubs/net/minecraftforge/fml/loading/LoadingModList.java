// Stand-in for the host (Forge): the mod files found at start; the host adds the ones it loads.
package net.minecraftforge.fml.loading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public class LoadingModList {
    private final List<ModFileInfo> modFiles = new CopyOnWriteArrayList<>();

    public List<ModFileInfo> getModFiles() { return modFiles; }

    public ModFileInfo getModFileById(String modId) {
        return modFiles.stream().filter(file -> file.modId().equals(modId)).findFirst().orElse(null);
    }
}
