// Stand-in for the host (Minecraft): the chat colours and styles that the mod uses.
package net.minecraft;

public enum ChatFormatting {
    GOLD, BOLD, AQUA, DARK_GRAY, GRAY, WHITE, YELLOW
}
