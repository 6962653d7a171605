/*
 * Defines the three custom payloads that carry a trade between server and client and routes each
 * one to its handler. The server pushes State, holding a whole TradeView, to refresh or open the
 * client screen, and Close to dismiss it; the client sends Action, three integers describing a
 * click, which the server forwards to TradeService.clientAction for the sending player. Handlers
 * defer their work through enqueueWork.
 */
package com.renmelin.trocasegura;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

final class TradeNetwork {
   private TradeNetwork() {
   }

   static void registerPayloads(RegisterPayloadHandlersEvent event) {
      // The version string "1" is compared between both sides when the channel is negotiated.
      PayloadRegistrar registrar = event.registrar("1");
      registrar.playToClient(State.TYPE, State.CODEC, TradeNetwork::state);
      registrar.playToServer(Action.TYPE, Action.CODEC, TradeNetwork::action);
      registrar.playToClient(Close.TYPE, Close.CODEC, TradeNetwork::close);
   }

   static void sendState(ServerPlayer player, TradeView view) {
      PacketDistributor.sendToPlayer(player, new State(view));
   }

   static void sendClose(ServerPlayer player) {
      PacketDistributor.sendToPlayer(player, new Close());
   }

   static void sendAction(int kind, int slot, int count) {
      PacketDistributor.sendToServer(new Action(kind, slot, count));
   }

   private static void state(State packet, IPayloadContext context) {
      context.enqueueWork(() -> ClientTrade.update(packet.view));
   }

   private static void action(Action packet, IPayloadContext context) {
      context.enqueueWork(() -> {
         // On the server this is the player whose connection sent the packet; the instanceof check
         // skips the action for any other kind of player.
         if (context.player() instanceof ServerPlayer sender) {
            TradeService.clientAction(sender, packet.kind, packet.slot, packet.count);
         }
      });
   }

   private static void close(Close packet, IPayloadContext context) {
      context.enqueueWork(ClientTrade::close);
   }

   private record Action(int kind, int slot, int count) implements CustomPacketPayload {
      static final Type<Action> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TrocaSegura.MOD_ID, "action"));
      /**
       * Writes the three fields as VarInts; the decoder reads them back in the same kind, slot,
       * count order, which holds because Java evaluates constructor arguments left to right.
       */
      static final StreamCodec<FriendlyByteBuf, Action> CODEC = StreamCodec.of((buffer, packet) -> {
         buffer.writeVarInt(packet.kind);
         buffer.writeVarInt(packet.slot);
         buffer.writeVarInt(packet.count);
      }, buffer -> new Action(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));

      public Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   private record Close() implements CustomPacketPayload {
      static final Type<Close> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TrocaSegura.MOD_ID, "close"));
      /**
       * Carries no data: nothing is written and an empty record is rebuilt, so the payload type
       * alone is the signal.
       */
      static final StreamCodec<FriendlyByteBuf, Close> CODEC = StreamCodec.of((buffer, packet) -> {
      }, buffer -> new Close());

      public Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }

   private record State(TradeView view) implements CustomPacketPayload {
      static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(TrocaSegura.MOD_ID, "state"));
      /**
       * Uses the registry-aware buffer because TradeView.write and read take one; the view's byte
       * layout is defined there.
       */
      static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = StreamCodec.of(
         (buffer, packet) -> TradeView.write(packet.view, buffer), buffer -> new State(TradeView.read(buffer))
      );

      public Type<? extends CustomPacketPayload> type() {
         return TYPE;
      }
   }
}
