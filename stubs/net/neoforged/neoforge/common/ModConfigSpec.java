// Stand-in for NeoForge's ModConfigSpec (plain stand-in host, see README): named values with defaults and ranges; get()
// gives the value set (the default until set).
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public List<ConfigValue<?>> values() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder comment(String... lines) { return this; }
        public IntValue defineInRange(String path, int value, int min, int max) { return add(new IntValue(path, value, min, max)); }
        public DoubleValue defineInRange(String path, double value, double min, double max) {
            return add(new DoubleValue(path, value, min, max));
        }
        public BooleanValue define(String path, boolean value) { return add(new BooleanValue(path, value)); }
        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public String path() { return path; }
        public T get() { return value; }
        public T getDefault() { return defaultValue; }
        public void set(T value) { this.value = value; }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int value, int min, int max) { super(path, value); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double value, double min, double max) { super(path, value); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean value) { super(path, value); }
    }
}
