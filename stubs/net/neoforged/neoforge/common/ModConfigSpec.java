// Stand-in for NeoForge's ModConfigSpec (plain stand-in host, see README): named config values with their defaults and
// ranges, built by a Builder; get() gives the value set (the default until set). The host sets them from the config
// file and the console's `config NAME VALUE` line.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = Collections.unmodifiableList(values); }

    public List<ConfigValue<?>> values() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... comment) { return this; }
        public IntValue defineInRange(String name, int value, int min, int max) { return add(new IntValue(name, value, min, max)); }
        public DoubleValue defineInRange(String name, double value, double min, double max) {
            return add(new DoubleValue(name, value, min, max));
        }
        public BooleanValue define(String name, boolean value) { return add(new BooleanValue(name, value)); }
        public ModConfigSpec build() { return new ModConfigSpec(new ArrayList<>(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    /** One value: its name and what it is set to (its default until set). */
    public static class ConfigValue<T> {
        private final String name;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String name, T defaultValue, Function<String, T> parser) {
            this.name = name;
            this.parser = parser;
            this.value = defaultValue;
        }

        public String name() { return name; }
        public T get() { return value; }
        public void set(T value) { this.value = value; }
        /** Sets the value from its text, as a config file line would. */
        public void parse(String text) { set(parser.apply(text)); }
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
