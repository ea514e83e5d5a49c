// Stand-in for the host (Minecraft): a texture in the atlas; the mod only passes it along.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
