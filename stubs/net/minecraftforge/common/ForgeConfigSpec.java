// Stand-in for the host (Forge): a config's layout, comments, defaults and bounds, checked against a loaded file.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ForgeConfigSpec {
    private final Map<List<String>, String> comments = new LinkedHashMap<>();
    private final List<ConfigValue<?>> values = new ArrayList<>();
    private CommentedConfig config;

    /** Sets wrong or missing values to their default, numbers to their range; returns how many it changed. */
    public int correct(CommentedConfig config) {
        int corrected = 0;
        // Unlike Forge, which removes keys the spec does not define while correcting, this stub
        // leaves such keys in the file.
        for (ConfigValue<?> value : values) {
            Object raw = config.get(value.path);
            Object fixed = value.corrector.apply(raw);
            if (!fixed.equals(raw)) {
                config.set(value.path, fixed);
                corrected++;
            }
        }
        comments.forEach(config::setComment);
        this.config = config;
        return corrected;
    }

    public static class Builder {
        private final ForgeConfigSpec spec = new ForgeConfigSpec();
        private final List<String> section = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }
        public Builder push(String name) { section.add(name); path(null); return this; }
        public Builder pop() { section.remove(section.size() - 1); return this; }
        public ForgeConfigSpec build() { return spec; }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), raw -> raw instanceof Boolean b ? b : defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), raw -> raw instanceof Integer || raw instanceof Long
                    ? (int) Math.max(min, Math.min(max, ((Number) raw).longValue())) : defaultValue));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.spec = spec;
            spec.values.add(value);
            return value;
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            if (name != null) {
                path.add(name);
            }
            if (comment != null) {
                spec.comments.put(path, comment);
                comment = null;
            }
            return path;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final Function<Object, T> corrector;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, Function<Object, T> corrector) {
            this.path = path;
            this.corrector = corrector;
        }

        /**
         * Before any config is corrected this stub fails with a NullPointerException; Forge throws
         * IllegalStateException saying the config is not loaded.
         */
        public T get() { return spec.config.get(path); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Function<Object, Boolean> corrector) { super(path, corrector); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Function<Object, Integer> corrector) { super(path, corrector); }
    }
}
