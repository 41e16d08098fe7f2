package com.pelnera.partysystem;

import com.pelnera.partysystem.config.PartyConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.StandInHost;

/**
 * Starts a fresh server (the mod is loaded once per JVM) before each test, and afterwards stops it
 * and puts every config value a test changed back to its default.
 */
public abstract class HostTestSupport {
    private static final Map<ModConfigSpec.ConfigValue<Object>, Object> DEFAULTS = new HashMap<>();

    static {
        for (Object config : List.of(PartyConfig.SERVER, PartyConfig.CLIENT)) {
            for (Field field : config.getClass().getFields()) {
                try {
                    @SuppressWarnings("unchecked")
                    ModConfigSpec.ConfigValue<Object> value = (ModConfigSpec.ConfigValue<Object>) field.get(config);
                    DEFAULTS.put(value, value.get());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    protected StandInHost host;

    @BeforeEach
    void startHost() {
        host = StandInHost.start();
    }

    @AfterEach
    void stopHost() {
        host.stop();
        host.client().options.hideGui = false;
        DEFAULTS.forEach(ModConfigSpec.ConfigValue::set);
    }

    /** Everything the player has received so far, as plain text. */
    protected List<String> messages(String name) {
        return host.player(name).getReceivedMessages().stream().map(Component::getString).collect(Collectors.toList());
    }

    protected String lastMessage(String name) {
        List<String> messages = messages(name);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** The payloads of one type the player was sent, oldest first. */
    protected <T> List<T> payloads(String name, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object payload : host.player(name).getReceivedPayloads()) {
            if (type.isInstance(payload)) found.add(type.cast(payload));
        }
        return found;
    }
}
