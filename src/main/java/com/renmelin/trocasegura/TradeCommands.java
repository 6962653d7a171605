/*
 * Registers the /trade command tree with Brigadier, where each subcommand resolves the calling
 * player and hands the work to the matching TradeService method. Bare /trade prints a help
 * message; invite names another player; accept and decline take either no argument or an
 * invitation UUID; offer, remove, view, confirm and cancel act on the player's trade. Every
 * executor returns 1, the success count Brigadier reports.
 */
package com.renmelin.trocasegura;

import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

final class TradeCommands {
   private TradeCommands() {
   }

   static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
      dispatcher.register(
         Commands.literal("trade")
            .executes(c -> {
               // Sent as a translation key so the client shows it in its own language; false keeps
               // the message from being echoed to operators.
               c.getSource().sendSuccess(() -> Component.translatable("trocasegura.chat.help"), false);
               return 1;
            })
            .then(
               Commands.literal("invite")
                  .then(
                     Commands.argument("player", EntityArgument.player())
                        .executes(
                           c -> {
                              // getPlayerOrException throws a command syntax exception when the
                              // source is not a player, such as the server console, so Brigadier
                              // reports a failure and the service is never called; every
                              // subcommand below repeats this check.
                              ServerPlayer sender = c.getSource().getPlayerOrException();
                              // getPlayer throws when the name or selector matches no online
                              // player, so invite is not called in that case.
                              ServerPlayer target = EntityArgument.getPlayer(c, "player");
                              TradeService.invite(sender, target);
                              return 1;
                           }
                        )
                  )
            )
            .then(
               Commands.literal("accept")
                  .executes(
                     c -> {
                        ServerPlayer player = c.getSource().getPlayerOrException();
                        // With no argument, which pending invitation is accepted is left to
                        // TradeService.accept.
                        TradeService.accept(player);
                        return 1;
                     }
                  )
                  .then(
                     Commands.argument("invitation", UuidArgument.uuid())
                        .executes(
                           c -> {
                              ServerPlayer player = c.getSource().getPlayerOrException();
                              UUID invitation = UuidArgument.getUuid(c, "invitation");
                              // The UUID form shares one respond method with decline; true marks
                              // acceptance of the named invitation.
                              TradeService.respond(player, invitation, true);
                              return 1;
                           }
                        )
                  )
            )
            .then(
               Commands.literal("decline")
                  .executes(
                     c -> {
                        ServerPlayer player = c.getSource().getPlayerOrException();
                        TradeService.decline(player);
                        return 1;
                     }
                  )
                  .then(
                     Commands.argument("invitation", UuidArgument.uuid())
                        .executes(
                           c -> {
                              ServerPlayer player = c.getSource().getPlayerOrException();
                              UUID invitation = UuidArgument.getUuid(c, "invitation");
                              // false marks a refusal of the named invitation.
                              TradeService.respond(player, invitation, false);
                              return 1;
                           }
                        )
                  )
            )
            .then(
               Commands.literal("offer")
                  .then(
                     Commands.argument("slot", IntegerArgumentType.integer(1, 36))
                        .then(
                           Commands.argument("amount", IntegerArgumentType.integer(1, 4096))
                              .executes(
                                 c -> {
                                    ServerPlayer player = c.getSource().getPlayerOrException();
                                    // Players type slots 1 to 36; subtracting 1 gives inventory
                                    // indices 0 to 35, so slot 1 reaches index 0, which the screen
                                    // draws on its bottom row. The argument types already reject
                                    // slots outside 1..36 and amounts outside 1..4096 before this
                                    // runs.
                                    TradeService.offer(
                                       player, IntegerArgumentType.getInteger(c, "slot") - 1, IntegerArgumentType.getInteger(c, "amount")
                                    );
                                    return 1;
                                 }
                              )
                        )
                  )
            )
            .then(
               Commands.literal("remove")
                  .then(
                     Commands.argument("slot", IntegerArgumentType.integer(1, 36))
                        .executes(
                           c -> {
                              ServerPlayer player = c.getSource().getPlayerOrException();
                              // Same 1-to-0-based shift as offer, so /trade remove 1 targets index
                              // 0.
                              TradeService.remove(player, IntegerArgumentType.getInteger(c, "slot") - 1);
                              return 1;
                           }
                        )
                  )
            )
            .then(
               Commands.literal("view").executes(c -> {
                  ServerPlayer player = c.getSource().getPlayerOrException();
                  TradeService.view(player);
                  return 1;
               })
            )
            .then(
               Commands.literal("confirm").executes(c -> {
                  ServerPlayer player = c.getSource().getPlayerOrException();
                  TradeService.confirm(player);
                  return 1;
               })
            )
            .then(
               Commands.literal("cancel").executes(c -> {
                  ServerPlayer player = c.getSource().getPlayerOrException();
                  // The translation key is passed to the service as the reason for ending the
                  // trade.
                  TradeService.cancel(player, "trocasegura.chat.canceled");
                  return 1;
               })
            )
      );
   }
}
