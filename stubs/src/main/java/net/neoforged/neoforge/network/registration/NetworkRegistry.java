// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Every payload type registered through a PayloadRegistrar, with its codec, handler and direction. */
public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new HashMap<>();

    private NetworkRegistry() {}

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Registration<>(codec, handler, toClient));
    }

    /**
     * Encodes the payload with its registered codec and decodes it on the other side, as the
     * connection does. Throws when the payload is unregistered or travels the wrong way.
     */
    public static CustomPacketPayload transfer(CustomPacketPayload payload, boolean toClient) {
        return registration(payload, toClient).transfer(payload);
    }

    /** Runs the registered handler for a payload that arrived. */
    public static void handle(CustomPacketPayload payload, boolean toClient, IPayloadContext context) {
        registration(payload, toClient).handle(payload, context);
    }

    private static Registration<?> registration(CustomPacketPayload payload, boolean toClient) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " is not registered");
        }
        if (registration.toClient != toClient) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the "
                    + (toClient ? "client" : "server"));
        }
        return registration;
    }

    private record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        @SuppressWarnings("unchecked")
        CustomPacketPayload transfer(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).encode(buffer, (T) payload);
            T decoded = ((StreamCodec<RegistryFriendlyByteBuf, T>) codec).decode(buffer);
            if (buffer.readableBytes() != 0) {
                throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + payload.type().id());
            }
            return decoded;
        }

        @SuppressWarnings("unchecked")
        void handle(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }
    }
}
