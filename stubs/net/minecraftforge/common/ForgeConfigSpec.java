// Stand-in for Forge 47: a config's keys, defaults, comments and checks, and its values once the file is
// loaded. The TOML file itself is written and read by night-config.
package net.minecraftforge.common;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final Map<List<String>, String> tableComments;
    private final List<ConfigValue<?>> values;
    private CommentedConfig loaded;

    private ForgeConfigSpec(Map<List<String>, String> tableComments, List<ConfigValue<?>> values) {
        this.tableComments = tableComments;
        this.values = values;
        values.forEach(value -> value.spec = this);
    }

    /**
     * Reads the file, writing it first where it is missing. A value that is missing, of the wrong type,
     * outside its range or failing its validator is put back to its default, and the file saved again.
     */
    public void load(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        CommentedFileConfig data = CommentedFileConfig.builder(file).sync().preserveInsertionOrder().build();
        data.load();
        boolean corrected = false;
        for (ConfigValue<?> value : values) {
            if (!value.validator.test(data.get(value.path))) {
                data.set(value.path, value.defaultValue);
                corrected = true;
            }
            data.setComment(value.path, value.comment);
        }
        tableComments.forEach(data::setComment);
        if (corrected) {
            data.save();
        }
        loaded = data;
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<List<String>, String> tableComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        /** The comment of the next table or value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a table; the keys up to the matching pop live inside it. */
        public Builder push(String name) {
            path.add(name);
            if (comment != null) {
                tableComments.put(List.copyOf(path), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(keyPath(key), defaultValue, o -> o instanceof Integer i && i >= min && i <= max, comment));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(keyPath(key), defaultValue,
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max, comment));
        }

        public <T> ConfigValue<T> define(String key, T defaultValue) {
            return add(new ConfigValue<>(keyPath(key), defaultValue, o -> defaultValue.getClass().isInstance(o), comment));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(keyPath(key), defaultValue, o -> o instanceof Boolean, comment));
        }

        /** A list whose every element passes the element validator. */
        public <T> ConfigValue<List<? extends T>> defineList(String key, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(keyPath(key), defaultValue,
                    o -> o instanceof List<?> list && list.stream().allMatch(elementValidator), comment));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(tableComments, values);
        }

        private List<String> keyPath(String key) {
            List<String> keyPath = new ArrayList<>(path);
            keyPath.add(key);
            return keyPath;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private final String comment;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.comment = comment;
        }

        /** The loaded value; throws IllegalStateException before the config is loaded. */
        @Override
        public T get() {
            if (spec.loaded == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return spec.loaded.get(path);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }

        /** A whole number in the file reads as a double too. */
        @Override
        public Double get() {
            return ((Number) super.get()).doubleValue();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean defaultValue, Predicate<Object> validator, String comment) {
            super(path, defaultValue, validator, comment);
        }
    }
}
