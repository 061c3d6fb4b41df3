// Stand-in for NeoForge's EnumProxy: plain, written from the mod's callers; the constant comes from META-INF/enumextensions.json.
package net.neoforged.fml.common.asm.enumextension;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Holds the constructor arguments of an enum constant that a mod adds. The constant is named by the
 * entry of META-INF/enumextensions.json whose "parameters" point at the static field holding this
 * proxy; it is made on first {@link #getValue()} through the enum's own constructor.
 */
public class EnumProxy<E extends Enum<E>> {
    private final Class<E> enumClass;
    private final Object[] parameters;
    private E value;

    public EnumProxy(Class<E> enumClass, Object... parameters) {
        this.enumClass = enumClass;
        this.parameters = parameters;
    }

    public synchronized E getValue() {
        if (value == null) {
            // This stub builds the constant itself through the enum's constructor on first call,
            // and the new constant does not join the enum's values(). NeoForge instead adds
            // extended constants into the enum class as that class loads.
            value = create(findName());
        }
        return value;
    }

    private String findName() {
        String enumName = enumClass.getName().replace('.', '/');
        try {
            Enumeration<URL> files = enumClass.getClassLoader() == null
                    ? ClassLoader.getSystemResources("META-INF/enumextensions.json")
                    : Thread.currentThread().getContextClassLoader().getResources("META-INF/enumextensions.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement element : root.getAsJsonArray("entries")) {
                        JsonObject entry = element.getAsJsonObject();
                        if (!enumName.equals(entry.get("enum").getAsString()) || !entry.has("parameters")
                                || !entry.get("parameters").isJsonObject()) {
                            continue;
                        }
                        JsonObject params = entry.getAsJsonObject("parameters");
                        Class<?> owner = Class.forName(params.get("class").getAsString().replace('/', '.'), false,
                                Thread.currentThread().getContextClassLoader());
                        Field field = owner.getDeclaredField(params.get("field").getAsString());
                        field.setAccessible(true);
                        if (field.get(null) == this) {
                            return entry.get("name").getAsString();
                        }
                    }
                }
            }
        } catch (ReflectiveOperationException | java.io.IOException e) {
            throw new IllegalStateException("cannot read enum extensions for " + enumClass.getName(), e);
        }
        throw new IllegalStateException("no META-INF/enumextensions.json entry for this proxy of " + enumClass.getName());
    }

    private E create(String name) {
        for (var constructor : enumClass.getDeclaredConstructors()) {
            Class<?>[] declared = constructor.getParameterTypes();
            if (declared.length != parameters.length + 2) {
                continue;
            }
            boolean fits = true;
            for (int i = 0; i < parameters.length; i++) {
                Class<?> type = declared[i + 2];
                fits &= parameters[i] == null ? !type.isPrimitive() : MethodType.methodType(type).wrap().returnType().isInstance(parameters[i]);
            }
            if (!fits) {
                continue;
            }
            try {
                MethodHandle handle = MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
                        .unreflectConstructor(constructor);
                Object[] args = new Object[parameters.length + 2];
                args[0] = name;
                args[1] = enumClass.getEnumConstants().length;
                System.arraycopy(parameters, 0, args, 2, parameters.length);
                return enumClass.cast(handle.invokeWithArguments(args));
            } catch (Throwable e) {
                throw new IllegalStateException("cannot create enum constant " + name, e);
            }
        }
        throw new IllegalStateException("no constructor of " + enumClass.getName() + " takes " + parameters.length + " arguments");
    }
}
