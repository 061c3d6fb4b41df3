// Stand-in for the mod loader's Mixin launch: a small Mixin service and the bootstrap that loads mixin targets through the real sponge-mixin transformer.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * Runs the mod's mixins for real. {@link #bootstrap} (called once at boot, before any mixin target
 * class is loaded) starts sponge-mixin with {@link Service} as its service, adds the mixin
 * configs named, moves Mixin to its default phase, then reads each target class's bytes from the
 * classpath, runs them through Mixin's transformer and defines the result in the target's package
 * of the application class loader. A target must have a superclass in its own package (loaded
 * first, to define the class next to it).
 */
public final class StandInMixins {
    private static boolean started;

    private StandInMixins() {
    }

    /** Applies the configs (e.g. "mechafauna.mixins.json"); later calls do nothing. Returns what it did. */
    public static synchronized List<String> bootstrap(String... configs) {
        if (started) {
            return List.of();
        }
        started = true;
        System.setProperty("mixin.service", Service.class.getName());
        MixinBootstrap.init();
        for (String config : configs) {
            Mixins.addConfiguration(config);
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to its default phase", e);
        }
        IMixinTransformer transformer = Service.instance.createTransformer();
        ClassLoader loader = StandInMixins.class.getClassLoader();
        List<String> applied = new ArrayList<>();
        for (String target : targets(loader, configs)) {
            define(transformer, loader, target);
            applied.add("mixin: " + target + " loaded through " + String.join(", ", configs));
        }
        return applied;
    }

    /** The classes the configs' common and client mixins name in their @Mixin annotations. */
    private static Collection<String> targets(ClassLoader loader, String... configs) {
        Collection<String> targets = new TreeSet<>();
        for (String config : configs) {
            try (InputStream in = loader.getResourceAsStream(config)) {
                if (in == null) {
                    throw new IllegalStateException("mixin config " + config + " is not on the classpath");
                }
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                String pkg = json.get("package").getAsString();
                for (String list : new String[] {"mixins", "client"}) {
                    if (json.has(list)) {
                        for (JsonElement mixin : json.getAsJsonArray(list)) {
                            targets.addAll(mixinTargets(loader, pkg + "." + mixin.getAsString()));
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read mixin config " + config, e);
            }
        }
        return targets;
    }

    private static List<String> mixinTargets(ClassLoader loader, String mixin) throws IOException {
        byte[] bytes = Service.readClass(loader, mixin);
        if (bytes == null) {
            throw new IllegalStateException("mixin " + mixin + " is not on the classpath");
        }
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        List<AnnotationNode> annotations = new ArrayList<>();
        if (node.invisibleAnnotations != null) {
            annotations.addAll(node.invisibleAnnotations);
        }
        if (node.visibleAnnotations != null) {
            annotations.addAll(node.visibleAnnotations);
        }
        for (AnnotationNode annotation : annotations) {
            if (!Type.getDescriptor(Mixin.class).equals(annotation.desc) || annotation.values == null) {
                continue;
            }
            for (int i = 0; i < annotation.values.size(); i += 2) {
                String key = (String) annotation.values.get(i);
                if (!key.equals("value") && !key.equals("targets")) {
                    continue;
                }
                for (Object value : (List<?>) annotation.values.get(i + 1)) {
                    targets.add(value instanceof Type type ? type.getClassName() : ((String) value).replace('/', '.'));
                }
            }
        }
        return targets;
    }

    private static void define(IMixinTransformer transformer, ClassLoader loader, String className) {
        try {
            byte[] original = Service.readClass(loader, className);
            if (original == null) {
                throw new IllegalStateException("mixin target " + className + " is not on the classpath");
            }
            // Each target is transformed and defined once, eagerly, at bootstrap. A launcher's
            // transforming class loader instead applies mixins as each class is first loaded. A
            // target already loaded by this point cannot be redefined, and defineClass reports
            // that as the LinkageError caught below.
            byte[] transformed = transformer.transformClassBytes(className, className, original);
            String superName = new ClassReader(original).getSuperName().replace('/', '.');
            String pkg = className.substring(0, className.lastIndexOf('.'));
            if (!superName.startsWith(pkg + ".") || superName.indexOf('.', pkg.length() + 1) >= 0) {
                throw new IllegalStateException("mixin target " + className + " has no superclass in its package");
            }
            Class<?> anchor = Class.forName(superName, false, loader);
            MethodHandles.privateLookupIn(anchor, MethodHandles.lookup()).defineClass(transformed);
        } catch (LinkageError e) {
            throw new IllegalStateException("mixin target " + className + " was loaded before the mixins were applied", e);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("cannot load mixin target " + className, e);
        }
    }

    /** The Mixin service: classes and resources come from the application class loader. */
    public static final class Service extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
        static Service instance;

        public Service() {
            instance = this;
        }

        IMixinTransformer createTransformer() {
            return getInternal(IMixinTransformerFactory.class).createTransformer();
        }

        static byte[] readClass(ClassLoader loader, String className) throws IOException {
            try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
                return in == null ? null : in.readAllBytes();
            }
        }

        private static ClassLoader loader() {
            return StandInMixins.class.getClassLoader();
        }

        @Override
        public String getName() {
            return "StandIn";
        }

        @Override
        public boolean isValid() {
            return true;
        }

        @Override
        public IClassProvider getClassProvider() {
            return this;
        }

        @Override
        public IClassBytecodeProvider getBytecodeProvider() {
            return this;
        }

        @Override
        public ITransformerProvider getTransformerProvider() {
            return null;
        }

        @Override
        public IClassTracker getClassTracker() {
            return null;
        }

        @Override
        public IMixinAuditTrail getAuditTrail() {
            return null;
        }

        @Override
        public Collection<String> getPlatformAgents() {
            return List.of();
        }

        @Override
        public IContainerHandle getPrimaryContainer() {
            return new ContainerHandleVirtual(getName());
        }

        @Override
        public InputStream getResourceAsStream(String name) {
            return loader().getResourceAsStream(name);
        }

        @Override
        @Deprecated
        public URL[] getClassPath() {
            return new URL[0];
        }

        @Override
        public Class<?> findClass(String name) throws ClassNotFoundException {
            return Class.forName(name, true, loader());
        }

        @Override
        public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader());
        }

        @Override
        public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
            return Class.forName(name, initialize, loader());
        }

        @Override
        public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
            return getClassNode(name, true);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
            return getClassNode(name, runTransformers, 0);
        }

        @Override
        public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags)
                throws ClassNotFoundException, IOException {
            // runTransformers is ignored here, and only readerFlags is applied. A launcher-backed
            // service can return the class as its transformers leave it, but this node is always
            // parsed from the untransformed classpath bytes.
            byte[] bytes = readClass(loader(), name);
            if (bytes == null) {
                throw new ClassNotFoundException(name);
            }
            ClassNode node = new ClassNode();
            new ClassReader(bytes).accept(node, readerFlags);
            return node;
        }
    }

    /** Mixin's global properties, kept in a map (named in META-INF/services). */
    public static final class Properties implements IGlobalPropertyService {
        private final Map<String, Object> values = new HashMap<>();

        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T> T getProperty(IPropertyKey key) {
            return (T) values.get(((Key) key).name());
        }

        @Override
        public synchronized void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public synchronized <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public synchronized String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            return value == null ? defaultValue : value.toString();
        }
    }
}
