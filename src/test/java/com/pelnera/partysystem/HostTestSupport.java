package com.pelnera.partysystem;

import com.pelnera.partysystem.config.PartyConfig;
import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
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
        host.client().getWindow().setGuiScale(2.0);
        DEFAULTS.forEach(ModConfigSpec.ConfigValue::set);
    }

    protected static UUID id(String name) {
        return StandInHost.playerId(name);
    }

    /** The online player, logging them in first when needed. */
    protected ServerPlayer p(String name) {
        ServerPlayer online = host.server().getPlayerList().getPlayerByName(name);
        return online != null ? online : host.join(name);
    }

    /** The leader creates a party through commands and each member accepts its invite. */
    protected Party party(String leader, String... members) {
        p(leader);
        host.command(leader, "/party create");
        for (String member : members) {
            p(member);
            host.command(leader, "/party invite " + member);
            host.command(member, "/party accept");
        }
        return partyOf(leader);
    }

    /** The client, bound to the sender (logged in first when needed), sends the payload to the server. */
    protected void send(String sender, CustomPacketPayload payload) {
        p(sender);
        host.bindClient(sender);
        PartyNetwork.sendToServer(payload);
    }

    protected static Party partyOf(String name) {
        return PartyManager.getInstance().getPlayerParty(id(name));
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
