/*
 * Applies server trade messages on the client: a state update refreshes an open TradeScreen or
 * opens one, and close dismisses the current screen only when it is a TradeScreen.
 */
package com.renmelin.trocasegura;

import net.minecraft.client.Minecraft;

final class ClientTrade {
   private ClientTrade() {
   }

   static void update(TradeView view) {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.screen instanceof TradeScreen screen) {
         screen.update(view);
      } else {
         minecraft.setScreen(new TradeScreen(view));
      }
   }

   static void close() {
      Minecraft minecraft = Minecraft.getInstance();
      if (minecraft.screen instanceof TradeScreen) {
         minecraft.setScreen(null);
      }
   }
}
