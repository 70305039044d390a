// Stand-in for NeoForge's ModConfigSpec (plain stand-in host, see README): named config values with their defaults,
// ranges and comments, built by a Builder; get() gives the value set (the default until set). The host loads them from
// the config file ("name = value" lines; a missing or invalid value keeps its default), writes the file back with every
// value and its comment, and sets them from the console's `config NAME VALUE` line.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    public List<ConfigValue<?>> values() { return values; }

    /** Reads the file's values (defaults for those missing or invalid), then writes the file with every value. */
    public void load(Path file) {
        Map<String, String> read = new HashMap<>();
        try {
            if (Files.isRegularFile(file)) {
                for (String raw : Files.readAllLines(file)) {
                    String line = raw.replaceAll("#.*", "").trim();
                    if (line.contains("=")) read.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> value : values) {
            value.reset();
            String text = read.get(value.name());
            if (text == null) continue;
            try {
                value.parse(text);
            } catch (IllegalArgumentException e) {
                host.Host.print("config " + file.getFileName() + ": " + value.name() + " kept at " + value.get() + " (" + e.getMessage() + ")");
            }
        }
        save(file);
    }

    /** Writes every value with its comment. */
    public void save(Path file) {
        StringBuilder out = new StringBuilder();
        for (ConfigValue<?> value : values) {
            for (String comment : value.comment) out.append("# ").append(comment).append('\n');
            out.append(value.name()).append(" = ").append(value.get()).append('\n');
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... comment) {
            this.comment = List.of(comment);
            return this;
        }
        public IntValue defineInRange(String name, int value, int min, int max) { return add(new IntValue(name, value, min, max)); }
        public DoubleValue defineInRange(String name, double value, double min, double max) {
            return add(new DoubleValue(name, value, min, max));
        }
        public BooleanValue define(String name, boolean value) { return add(new BooleanValue(name, value)); }
        public ModConfigSpec build() { return new ModConfigSpec(new ArrayList<>(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = List.of();
            values.add(value);
            return value;
        }
    }

    /** One value: its name and what it is set to (its default until set). */
    public static class ConfigValue<T> {
        private final String name;
        private final T defaultValue;
        private final Function<String, T> parser;
        List<String> comment = List.of();
        private T value;

        ConfigValue(String name, T defaultValue, Function<String, T> parser) {
            this.name = name;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        public String name() { return name; }
        public T get() { return value; }
        public void set(T value) { this.value = value; }
        /** Sets the value from its text, as a config file line would. */
        public void parse(String text) { set(parser.apply(text)); }
        void reset() { value = defaultValue; }
    }

    private static <N extends Comparable<N>> N inRange(N value, N min, N max) {
        if (value.compareTo(min) < 0 || value.compareTo(max) > 0) throw new IllegalArgumentException(value + " is outside " + min + ".." + max);
        return value;
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String name, int value, int min, int max) { super(name, value, text -> inRange(Integer.parseInt(text), min, max)); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String name, double value, double min, double max) { super(name, value, text -> inRange(Double.parseDouble(text), min, max)); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue, text -> {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Not a boolean: " + text);
                return Boolean.parseBoolean(text);
            });
        }
    }
}
