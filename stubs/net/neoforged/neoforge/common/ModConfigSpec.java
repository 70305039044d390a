// Stand-in for NeoForge's ModConfigSpec (plain stand-in host, see README): named config values with their defaults,
// built by a Builder; the host's `config NAME VALUE` console line sets them.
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

        public BooleanValue define(String name, boolean defaultValue) {
            BooleanValue value = new BooleanValue(name, defaultValue);
            values.add(value);
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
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

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue, text -> {
                if (!text.equals("true") && !text.equals("false")) throw new IllegalArgumentException("Not a boolean: " + text);
                return Boolean.parseBoolean(text);
            });
        }
    }
}
