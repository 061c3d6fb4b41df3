// Stand-in for NeoForge's ModConfigSpec: plain, written from the mod's callers; files are read and written with night-config.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

/** A built layout of config values (tables, keys, defaults, ranges and comments). */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> tableComments;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> tableComments) {
        this.values = values;
        this.tableComments = tableComments;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Reads {@code file}; writes the defaults with their comments when it is absent; a missing,
     * mistyped or out-of-range value is put back to its default and the file is written again
     * (an unreadable file counts as absent).
     * Returns a one-line account of what happened.
     */
    public String load(Path file) {
        // In NeoForge the loader's config tracker reads and writes the file through night-config,
        // and the spec only checks and corrects values. In this stub the spec parses and rewrites
        // the TOML file itself.
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                read = new TomlParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                read = null;
            }
        }
        List<String> corrected = new ArrayList<>();
        int missing = 0;
        for (ConfigValue<?> value : values) {
            Object raw = read == null ? null : read.get(value.path);
            Object accepted = value.accept(raw);
            if (accepted == null) {
                if (raw != null) {
                    corrected.add(String.join(".", value.path) + " = " + raw);
                } else if (read != null) {
                    missing++;
                }
                accepted = value.defaultValue;
            }
            value.current = accepted;
        }
        loaded = true;
        if (read == null || missing > 0 || !corrected.isEmpty()) {
            write(file);
        }
        if (read == null) {
            return "wrote defaults to " + file;
        }
        return "loaded " + file + (missing > 0 ? ", " + missing + " missing values written with their defaults" : "")
                + (corrected.isEmpty() ? "" : ", reset to default: " + String.join(", ", corrected));
    }

    private void write(Path file) {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.current);
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        tableComments.forEach((path, comment) -> {
            if (out.contains(path)) {
                out.setComment(path, comment);
            }
        });
        try {
            if (file.getParent() != null) {
                Files.createDirectories(file.getParent());
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(out, writer);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot write config " + file, e);
        }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                tableComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop without push");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(this, name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(this, name, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(this, name, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private List<String> pathOf(String name) {
            List<String> full = new ArrayList<>(path);
            full.add(name);
            return List.copyOf(full);
        }

        private String takeComment(String range) {
            String text = comment;
            comment = null;
            if (range != null) {
                text = text == null ? range : text + "\n" + range;
            }
            return text;
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("unbalanced push: " + path);
            }
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), tableComments);
            for (ConfigValue<?> value : values) {
                value.spec = spec;
            }
            return spec;
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        private final Comparable<Object> min;
        private final Comparable<Object> max;
        ModConfigSpec spec;
        Object current;

        @SuppressWarnings("unchecked")
        ConfigValue(Builder builder, String name, T defaultValue, Comparable<?> min, Comparable<?> max) {
            this.path = builder.pathOf(name);
            this.defaultValue = defaultValue;
            this.min = (Comparable<Object>) min;
            this.max = (Comparable<Object>) max;
            this.comment = builder.takeComment(min == null ? null : "Range: " + min + " ~ " + max);
        }

        public T getDefault() {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return (T) current;
        }

        /** The file's value converted to this value's type, or null when it is not acceptable. */
        Object accept(Object raw) {
            Object value = convert(raw);
            if (value == null) {
                return null;
            }
            if (min != null && (min.compareTo(value) > 0 || max.compareTo(value) < 0)) {
                return null;
            }
            return value;
        }

        Object convert(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw) ? raw : null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder builder, String name, boolean defaultValue) {
            super(builder, name, defaultValue, null, null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder builder, String name, int defaultValue, int min, int max) {
            super(builder, name, defaultValue, min, max);
        }

        @Override
        Object convert(Object raw) {
            if (raw instanceof Number number && number.doubleValue() == Math.rint(number.doubleValue())
                    && Math.abs(number.doubleValue()) <= Integer.MAX_VALUE) {
                return number.intValue();
            }
            return null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder builder, String name, double defaultValue, double min, double max) {
            super(builder, name, defaultValue, min, max);
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number number ? number.doubleValue() : null;
        }
    }
}
