// Stand-in for the game (Minecraft with Forge): starts the mod as Forge would, loads its configs, then runs
// chat commands and gives back the chat lines they print.
package stubhost;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.util.datafix.DataFixers;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

public class ExampleHost {
    public final IEventBus modBus = new EventBus();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<ModConfig, String> loadedText = new HashMap<>();
    private final Path configDir;

    private ExampleHost(Path gameDir) {
        this.configDir = gameDir.resolve("config");
    }

    /** Starts the game in gameDir: launcher, mod, configs in gameDir/config, commands. */
    public static ExampleHost start(Path gameDir) throws Exception {
        Launcher.boot();
        Config.setInsertionOrderPreserved(true);
        ExampleHost host = new ExampleHost(gameDir);
        Path modsToml = Path.of(ExampleHost.class.getResource("/META-INF/mods.toml").toURI());
        Config mods = TomlFormat.instance().createParser().parse(Files.readString(modsToml));
        String modId = mods.<List<Config>>get("mods").get(0).get("modId");
        FMLLoader.getLoadingModList().getModFiles().add(new ModFileInfo(modId));
        DataFixers.m_14512_(); // built at bootstrap, before any mod
        ModLoadingContext.get().activeModId = modId;
        // Forge reads annotations from class bytes; so does this, so that no mixin class is loaded.
        Path root = modsToml.getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(file -> file.toString().endsWith(".class")).toList()) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod")) {
                    host.construct(modId, Class.forName(root.relativize(file).toString().replace('/', '.').replace(".class", "")));
                }
            }
        }
        for (ModConfig config : ModLoadingContext.get().configs) {
            host.load(config);
            host.modBus.post(new ModConfigEvent.Loading(config));
        }
        // Commands are registered once here, at start, whereas Forge posts this event each time a
        // server builds its command set, such as on /reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(host.dispatcher));
        return host;
    }

    /** Constructs the @Mod class and registers @Mod.EventBusSubscriber classes of the client side. */
    private void construct(String modId, Class<?> type) throws Exception {
        Mod mod = type.getAnnotation(Mod.class);
        Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
        if (mod != null && modId.equals(mod.value())) {
            type.getConstructor().newInstance();
        }
        if (subscriber != null && modId.equals(subscriber.modid()) && List.of(subscriber.value()).contains(Dist.CLIENT)) {
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    /** Reads the config's file into its spec; writes it back when it was missing or wrong. */
    private void load(ModConfig config) throws Exception {
        Path file = configDir.resolve(config.getFileName());
        boolean exists = Files.exists(file);
        CommentedConfig data = exists ? TomlFormat.instance().createParser().parse(Files.readString(file)) : TomlFormat.newConfig();
        if (config.getSpec().correct(data) > 0 || !exists) {
            Files.createDirectories(configDir);
            TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
        }
        loadedText.put(config, Files.readString(file));
    }

    /** Reloads each config whose file changed, then runs a chat command and returns its chat lines. */
    public List<String> command(String line) throws Exception {
        // Config edits are noticed only when a command runs, unlike Forge, which watches config
        // files and reloads them as they change.
        for (ModConfig config : loadedText.keySet()) {
            Path file = configDir.resolve(config.getFileName());
            if (Files.exists(file) && !Files.readString(file).equals(loadedText.get(config))) {
                load(config);
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
        List<String> chat = new ArrayList<>();
        try {
            // Feedback sent to the source goes into this list rather than into a player's chat,
            // and a syntax error is added to it as its message.
            dispatcher.execute(line.replaceFirst("^/", ""), new CommandSourceStack(text -> chat.add(text.toString())));
        } catch (CommandSyntaxException e) {
            chat.add(e.getMessage());
        }
        return chat;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        ExampleHost host = start(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("Furia Memory host ready. Type /furiamemory report or /furiamemory clean.");
        for (Scanner in = new Scanner(System.in, StandardCharsets.UTF_8); in.hasNextLine(); ) {
            host.command(in.nextLine().trim()).forEach(System.out::println);
        }
    }
}
