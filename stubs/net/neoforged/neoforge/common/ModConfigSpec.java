// Stand-in for NeoForge's ModConfigSpec (plain stand-in host, see README): typed config values under dotted paths, built
// with push/pop sections; load() reads a TOML file of "[section]" headers and "key = value" lines, keeps the default for
// a missing or invalid value, and rewrites the file with every value and its comment.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public void load(Path file) {
        Map<String, String> read = new HashMap<>();
        try {
            if (Files.isRegularFile(file)) {
                String section = "";
                for (String raw : Files.readAllLines(file)) {
                    String line = raw.replaceAll("#.*", "").trim();
                    if (line.startsWith("[") && line.endsWith("]")) section = line.substring(1, line.length() - 1).trim() + ".";
                    else if (line.contains("=")) read.put(section + line.substring(0, line.indexOf('=')).trim(),
                            line.substring(line.indexOf('=') + 1).trim().replace("\"", ""));
                }
            }
            StringBuilder out = new StringBuilder();
            String section = null;
            for (ConfigValue<?> value : values) {
                value.load(read.get(value.path));
                String at = value.path.contains(".") ? value.path.substring(0, value.path.lastIndexOf('.')) : "";
                if (!at.equals(section)) out.append(section == null ? "" : "\n").append(at.isEmpty() ? "" : "[" + at + "]\n");
                section = at;
                for (String comment : value.comment) out.append("\t# ").append(comment).append('\n');
                out.append('\t').append(value.path.substring(value.path.lastIndexOf('.') + 1)).append(" = ").append(value.get()).append('\n');
            }
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comment = List.of();

        public Builder comment(String... lines) {
            comment = List.of(lines);
            return this;
        }

        public Builder push(String name) {
            path.addLast(name);
            return this;
        }

        public Builder pop() {
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean fallback) {
            return add(new BooleanValue(key(name), fallback, comment));
        }

        public DoubleValue defineInRange(String name, double fallback, double min, double max) {
            return add(new DoubleValue(key(name), fallback, comment, text -> parse(text, Double::parseDouble).filter(v -> v >= min && v <= max)));
        }

        public IntValue defineInRange(String name, int fallback, int min, int max) {
            return add(new IntValue(key(name), fallback, comment, text -> parse(text, Integer::parseInt).filter(v -> v >= min && v <= max)));
        }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private String key(String name) { return path.isEmpty() ? name : String.join(".", path) + "." + name; }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = List.of();
            return value;
        }

        private static <T> Optional<T> parse(String text, Function<String, T> parser) {
            try {
                return Optional.of(parser.apply(text));
            } catch (NumberFormatException e) {
                return Optional.empty();
            }
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T fallback;
        private final List<String> comment;
        private final Function<String, Optional<T>> parser;
        private T value;

        ConfigValue(String path, T fallback, List<String> comment, Function<String, Optional<T>> parser) {
            this.path = path;
            this.fallback = fallback;
            this.comment = comment;
            this.parser = parser;
            this.value = fallback;
        }

        @Override public T get() { return value; }
        public T getDefault() { return fallback; }
        public void set(T value) { this.value = value; }
        public List<String> getPath() { return List.of(path.split("\\.")); }

        void load(String text) { value = text == null ? fallback : parser.apply(text).orElse(fallback); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean fallback, List<String> comment) {
            super(path, fallback, comment, text -> text.equals("true") ? Optional.of(true) : text.equals("false") ? Optional.of(false) : Optional.empty());
        }

        public boolean getAsBoolean() { return get(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double fallback, List<String> comment, Function<String, Optional<Double>> parser) { super(path, fallback, comment, parser); }

        public double getAsDouble() { return get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int fallback, List<String> comment, Function<String, Optional<Integer>> parser) { super(path, fallback, comment, parser); }

        public int getAsInt() { return get(); }
    }
}
