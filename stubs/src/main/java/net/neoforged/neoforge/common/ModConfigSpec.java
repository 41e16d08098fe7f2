// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.neoforge.common;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Function;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/** Values keep their default until set; nothing is read from or written to files. */
public class ModConfigSpec implements IConfigSpec {
    private ModConfigSpec() {}

    public static class Builder {
        private final Deque<String> path = new ArrayDeque<>();

        /**
         * The comment is dropped here; the real builder attaches it to the next value defined.
         */
        public Builder comment(String comment) {
            return this;
        }

        public Builder push(String section) {
            path.addLast(section);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalArgumentException("Attempted to pop more elements than are on the stack");
            }
            path.removeLast();
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return new BooleanValue(defaultValue);
        }

        /**
         * The name and range are ignored and set never checks them, unlike the real spec, which
         * corrects out-of-range values.
         */
        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return new IntValue(defaultValue);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return new DoubleValue(defaultValue);
        }

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T config = consumer.apply(this);
            if (!path.isEmpty()) {
                throw new IllegalStateException("Sections left open: " + path);
            }
            return Pair.of(config, new ModConfigSpec());
        }
    }

    public static class ConfigValue<T> {
        private T value;

        ConfigValue(T defaultValue) {
            this.value = defaultValue;
        }

        public T get() { return value; }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) { super(defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue) { super(defaultValue); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double defaultValue) { super(defaultValue); }
    }
}
