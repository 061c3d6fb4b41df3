// Stand-in for NeoForge's mod loader (FML): finds the @Mod classes, builds them, wires their subscribers and fires the loading events.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraft.client.StandInMixins;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.ModRoots;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loading, in order: read each mod file's META-INF/neoforge.mods.toml and apply the mixin configs it
 * names; scan its classes (with ASM,
 * without loading them) for @Mod and @EventBusSubscriber; construct each @Mod class with its own
 * event bus and container; register the subscriber classes for this dist on the MOD bus or
 * NeoForge.EVENT_BUS; fire RegisterEvent per built-in registry (DeferredRegisters fill them);
 * then EntityAttributeCreationEvent, RegisterPayloadHandlersEvent and
 * BuildCreativeModeTabContentsEvent per creative tab. Client events are fired with {@link #postModBus}.
 */
public final class ModLoader {
    private static final String MOD_DESC = Type.getDescriptor(Mod.class);
    private static final String SUBSCRIBER_DESC = Type.getDescriptor(EventBusSubscriber.class);

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static boolean loaded;

    private ModLoader() {
    }

    public static List<ModContainer> getMods() {
        return MODS;
    }

    /** Loads every mod once; returns what was done, one line per step. */
    public static synchronized List<String> load(Dist dist) {
        List<String> log = new ArrayList<>();
        if (loaded) {
            return log;
        }
        loaded = true;
        BuiltInRegistries.bootstrap();
        List<String> mixinConfigs = new ArrayList<>();
        for (Path root : ModRoots.roots()) {
            mixinConfigs.addAll(readList(root.resolve(ModRoots.MODS_TOML), "mixins", "config"));
        }
        log.addAll(StandInMixins.bootstrap(mixinConfigs.toArray(String[]::new)));
        List<ScannedClass> subscribers = new ArrayList<>();
        for (Path root : ModRoots.roots()) {
            List<String> modIds = readList(root.resolve(ModRoots.MODS_TOML), "mods", "modId");
            List<ScannedClass> scanned = scan(root);
            for (ScannedClass type : scanned) {
                if (type.modId != null && modIds.contains(type.modId)) {
                    // Each matching @Mod class gets its own container and its own mod bus here,
                    // whereas NeoForge builds one container per mod id and constructs all of that
                    // mod's @Mod classes with it.
                    MODS.add(construct(type, dist));
                    log.add("mod " + type.modId + ": constructed " + type.name);
                }
            }
            scanned.stream().filter(type -> type.subscriber != null).forEach(subscribers::add);
        }
        for (ScannedClass type : subscribers) {
            Map<String, Object> values = type.subscriber;
            @SuppressWarnings("unchecked")
            List<String> dists = (List<String>) values.getOrDefault("value", List.of("CLIENT", "DEDICATED_SERVER"));
            if (!dists.contains(dist.name())) {
                continue;
            }
            // An empty modid resolves to the first constructed mod in load order, while NeoForge
            // takes the mod whose file holds the subscriber class; with no mod loaded at all, find
            // throws.
            ModContainer mod = find((String) values.getOrDefault("modid", ""));
            String bus = (String) values.getOrDefault("bus", "GAME");
            Class<?> subscriber = load(type.name);
            if ("MOD".equals(bus)) {
                mod.getEventBus().register(subscriber);
            } else {
                NeoForge.EVENT_BUS.register(subscriber);
            }
            log.add("subscriber " + type.name + " on the " + bus + " bus");
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            int before = registry.size();
            postModBus(new RegisterEvent(registry));
            log.add("registry " + registry.key().location() + ": " + (registry.size() - before) + " mod entries");
        }
        EntityAttributeCreationEvent attributes = postModBus(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        log.add("attributes for " + attributes.getAttributes().size() + " entity types");
        postModBus(new RegisterPayloadHandlersEvent());
        buildCreativeTabs();
        return log;
    }

    /** Fills each creative tab: its own items, then what the mods add on BuildCreativeModeTabContentsEvent. */
    private static void buildCreativeTabs() {
        // Tab contents are built once, at load, with default display parameters, while the game
        // rebuilds them whenever the enabled features or operator permissions change.
        CreativeModeTab.ItemDisplayParameters parameters = new CreativeModeTab.ItemDisplayParameters();
        for (ResourceLocation id : BuiltInRegistries.CREATIVE_MODE_TAB.keySet()) {
            CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(id);
            List<ItemStack> items = new ArrayList<>();
            CreativeModeTab.Output output = items::add;
            tab.generateDisplayItems(parameters, output);
            ResourceKey<CreativeModeTab> key = BuiltInRegistries.CREATIVE_MODE_TAB.getResourceKey(tab).orElseThrow();
            postModBus(new BuildCreativeModeTabContentsEvent(key, output));
            tab.setDisplayItems(items);
        }
    }

    /** Posts the event on every mod's own bus, in load order. */
    public static <T extends Event> T postModBus(T event) {
        for (ModContainer mod : MODS) {
            mod.getEventBus().post(event);
        }
        return event;
    }

    private static ModContainer find(String modId) {
        for (ModContainer mod : MODS) {
            if (mod.getModId().equals(modId) || modId.isEmpty()) {
                return mod;
            }
        }
        throw new IllegalStateException("@EventBusSubscriber names an unknown mod '" + modId + "'");
    }

    /** The @Mod class gets its arguments by type: IEventBus, ModContainer, Dist. */
    private static ModContainer construct(ScannedClass type, Dist dist) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(type.modId, modBus);
        Class<?> modClass = load(type.name);
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Object[] args = new Object[constructor.getParameterCount()];
            boolean fits = true;
            for (int i = 0; i < args.length; i++) {
                Class<?> param = constructor.getParameterTypes()[i];
                args[i] = param == IEventBus.class ? modBus : param == ModContainer.class ? container : param == Dist.class ? dist : null;
                fits &= args[i] != null;
            }
            if (fits) {
                try {
                    constructor.newInstance(args);
                    return container;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("constructing mod " + type.modId + " failed", e.getCause() != null ? e.getCause() : e);
                }
            }
        }
        throw new IllegalStateException(type.name + " has no public constructor taking (IEventBus, ModContainer, Dist)");
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The {@code key} of each {@code [[table]]} entry, e.g. mods.modId or mixins.config. */
    private static List<String> readList(Path toml, String table, String key) {
        try (Reader reader = Files.newBufferedReader(toml, StandardCharsets.UTF_8)) {
            CommentedConfig config = new TomlParser().parse(reader);
            List<String> values = new ArrayList<>();
            List<Config> entries = config.get(table);
            if (entries != null) {
                entries.forEach(entry -> values.add(entry.get(key)));
            }
            return values;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + toml, e);
        }
    }

    private static List<ScannedClass> scan(Path root) {
        List<ScannedClass> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                try (InputStream in = Files.newInputStream(file)) {
                    ScannedClass type = new ScannedClass();
                    new ClassReader(in).accept(type, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (type.modId != null || type.subscriber != null) {
                        found.add(type);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan " + root, e);
        }
        return found;
    }

    /** The two loader annotations of one class file, read without loading the class. */
    private static final class ScannedClass extends ClassVisitor {
        String name;
        String modId;
        Map<String, Object> subscriber;

        ScannedClass() {
            super(Opcodes.ASM9);
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            this.name = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (descriptor.equals(MOD_DESC)) {
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        // Only the value key of @Mod is kept, so a dist attribute on @Mod is
                        // ignored and every @Mod class is constructed on either dist, unlike
                        // NeoForge, which skips entrypoints meant for the other dist.
                        if ("value".equals(key)) {
                            modId = (String) value;
                        }
                    }
                };
            }
            if (descriptor.equals(SUBSCRIBER_DESC)) {
                subscriber = new LinkedHashMap<>();
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String key, Object value) {
                        subscriber.put(key, value);
                    }

                    @Override
                    public void visitEnum(String key, String descriptor, String value) {
                        subscriber.put(key, value);
                    }

                    @Override
                    public AnnotationVisitor visitArray(String key) {
                        List<String> values = new ArrayList<>();
                        subscriber.put(key, values);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String name, String descriptor, String value) {
                                values.add(value);
                            }
                        };
                    }
                };
            }
            return null;
        }
    }
}
