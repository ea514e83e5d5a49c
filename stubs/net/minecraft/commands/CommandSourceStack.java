// Stand-in for the host (Minecraft): a command's sender; its chat lines go to whoever the host chose.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public record CommandSourceStack(Consumer<Component> chat) {
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { chat.accept(message.get()); }
}
