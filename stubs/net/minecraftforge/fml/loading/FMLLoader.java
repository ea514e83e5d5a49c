// Stand-in for the host (Forge): the loader, whose mod list is known before any mod is constructed.
package net.minecraftforge.fml.loading;

public class FMLLoader {
    private static final LoadingModList LOADING_MOD_LIST = new LoadingModList();

    public static LoadingModList getLoadingModList() { return LOADING_MOD_LIST; }
}
