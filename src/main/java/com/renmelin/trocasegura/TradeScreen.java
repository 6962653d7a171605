/*
 * Draws the trade panel from the latest TradeView and turns clicks into Action packets for the
 * server. The panel is laid out on a fixed 270 by 206 grid that is scaled down to fit small
 * windows and centered, so render and mouseClicked both first map the mouse into grid units.
 * render redraws everything each frame from the view and the local inventory, noting the stack
 * under the cursor for a tooltip drawn after the scaled pass. Clicks send actions; the resulting
 * state comes back later through update.
 */
package com.renmelin.trocasegura;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class TradeScreen extends Screen {
   private static final int WIDTH = 270;
   private static final int HEIGHT = 206;
   private static final int GRID_X = 10;
   private static final int CELL = 19;
   private static final int MINE_Y = 43;
   private static final int THEIRS_Y = 80;
   private static final int ACTION_X = 189;
   private static final int ACTION_WIDTH = 71;
   private static final int CONFIRM_Y = 130;
   private static final int CANCEL_Y = 156;
   private TradeView view;
   /**
    * Per-frame hover results: reset at the start of render and set by slot, so they describe only
    * the frame just drawn; hoveredOffer marks a stack from the player's own offer row.
    */
   private ItemStack hoveredStack = ItemStack.EMPTY;
   private boolean hoveredOffer;

   TradeScreen(TradeView view) {
      super(Component.translatable("trocasegura.title"));
      this.view = view;
   }

   void update(TradeView view) {
      this.view = view;
   }

   public void render(GuiGraphics gui, int mouseX, int mouseY, float partialTick) {
      gui.fill(0, 0, this.width, this.height, 0xBB0A1018);
      if (this.minecraft.player != null) {
         float scale = this.scale();
         // Subtract the panel origin, then divide by scale. In a 200 by 150 window scale is min(1,
         // 192/270, 142/206) ≈ 0.689, left ≈ 6.9 and top = 4, so mouse (100, 75) maps to about
         // (135, 103).
         double mx = (mouseX - this.left()) / scale;
         double my = (mouseY - this.top()) / scale;
         this.hoveredStack = ItemStack.EMPTY;
         this.hoveredOffer = false;
         // Until popPose all drawing is translated and scaled, so the literal coordinates below
         // are grid positions.
         gui.pose().pushPose();
         gui.pose().translate(this.left(), this.top(), 0.0F);
         gui.pose().scale(scale, scale, 1.0F);
         gui.fill(0, 0, WIDTH, HEIGHT, 0xFF506276);
         gui.fill(1, 1, 269, 205, 0xFF202B39);
         gui.fill(1, 1, 269, 24, 0xFF29394A);
         gui.fill(1, 1, 269, 3, 0xFF65D9C4);
         this.text(gui, Component.translatable("trocasegura.screen.partner", this.view.otherName()), 10, 9, 250, 0xFFF0F7FF);
         this.offer(gui, this.view.mine(), MINE_Y, Component.translatable("trocasegura.screen.mine"), this.view.myReady(), mx, my, true);
         this.offer(gui, this.view.theirs(), THEIRS_Y, Component.translatable("trocasegura.screen.other"), this.view.theirReady(), mx, my, false);
         gui.fill(10, 105, 260, 106, 0xFF425469);
         this.text(gui, Component.translatable("trocasegura.screen.inventory"), GRID_X, 112, 64, 0xFFF0F7FF);
         this.text(gui, Component.translatable("trocasegura.screen.hint"), 76, 112, 184, 0xFFBAC9DA);

         for (int i = 0; i < 36; i++) {
            this.slot(gui, this.minecraft.player.getInventory().getItem(i), cellX(i), inventoryY(i), mx, my, false);
         }

         this.action(gui, CONFIRM_Y, Component.translatable(this.view.myReady() ? "trocasegura.screen.waiting" : "trocasegura.screen.confirm"), this.view.myReady() ? 0xFF384B59 : 0xFF216755, 0xFF2D846D, mx, my);
         this.action(gui, CANCEL_Y, Component.translatable("trocasegura.screen.cancel"), 0xFF593A47, 0xFF784759, mx, my);
         this.text(gui, Component.translatable("trocasegura.screen.escape"), ACTION_X, 183, ACTION_WIDTH, 0xFFBAC9DA);
         gui.pose().popPose();
         // Drawn after popPose, at the raw mouse position in unscaled screen space. Own-offer
         // stacks get an extra removal hint appended to a copy of the item's lines.
         if (this.hoveredOffer) {
            List<Component> tooltip = new ArrayList<>(this.getTooltipFromItem(this.minecraft, this.hoveredStack));
            tooltip.add(Component.translatable("trocasegura.screen.remove").withStyle(ChatFormatting.GRAY));
            gui.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
         } else if (!this.hoveredStack.isEmpty()) {
            gui.renderTooltip(this.font, this.hoveredStack, mouseX, mouseY);
         }
      }
   }

   private void offer(GuiGraphics gui, List<TradeView.Entry> entries, int y, Component label, boolean confirmed, double mx, double my, boolean mine) {
      this.text(gui, label, GRID_X, y - 12, 172, 0xFFF0F7FF);
      this.text(
         gui, Component.translatable(confirmed ? "trocasegura.screen.ready" : "trocasegura.screen.pending"), ACTION_X, y + 5, ACTION_WIDTH, confirmed ? 0xFF87EDBC : 0xFFB8C8DB
      );

      // Always nine cells: cells past the entry count draw empty, and entries beyond nine are not
      // drawn.
      for (int i = 0; i < 9; i++) {
         ItemStack stack = i < entries.size() ? entries.get(i).stack() : ItemStack.EMPTY;
         this.slot(gui, stack, cellX(i), y, mx, my, mine);
      }
   }

   private void slot(GuiGraphics gui, ItemStack stack, int x, int y, double mx, double my, boolean offer) {
      boolean hovered = inside(mx, my, x, y, 18, 18);
      gui.fill(x, y, x + 18, y + 18, hovered ? 0xFF72D6C2 : 0xFF485C71);
      gui.fill(x + 1, y + 1, x + 17, y + 17, hovered ? 0xFF3A5662 : 0xFF131C27);
      if (!stack.isEmpty()) {
         gui.renderItem(stack, x + 1, y + 1);
         gui.renderItemDecorations(this.font, stack, x + 1, y + 1);
         if (hovered) {
            this.hoveredStack = stack;
            this.hoveredOffer = offer;
         }
      }
   }

   private void action(GuiGraphics gui, int y, Component label, int color, int hover, double mx, double my) {
      gui.fill(ACTION_X, y, ACTION_X + ACTION_WIDTH, y + 21, inside(mx, my, ACTION_X, y, ACTION_WIDTH, 21) ? hover : color);
      gui.drawCenteredString(this.font, this.fit(label, 65), 224, y + 7, -1);
   }

   private void text(GuiGraphics gui, Component label, int x, int y, int maxWidth, int color) {
      gui.drawString(this.font, this.fit(label, maxWidth), x, y, color, false);
   }

   private String fit(Component label, int maxWidth) {
      String value = label.getString();
      return this.font.width(value) <= maxWidth ? value : this.font.plainSubstrByWidth(value, maxWidth - this.font.width("…")) + "…";
   }

   public boolean mouseClicked(double mouseX, double mouseY, int button) {
      if (this.minecraft.player != null && (button == 0 || button == 1)) {
         double x = (mouseX - this.left()) / this.scale();
         double y = (mouseY - this.top()) / this.scale();

         // Own-offer cells are checked first; the action carries the entry's recorded inventory
         // slot, not the cell index, with count 0.
         for (int i = 0; i < this.view.mine().size(); i++) {
            if (inside(x, y, cellX(i), MINE_Y, 18, 18)) {
               TradeNetwork.sendAction(1, this.view.mine().get(i).slot(), 0);
               return true;
            }
         }

         for (int i = 0; i < 36; i++) {
            if (inside(x, y, cellX(i), inventoryY(i), 18, 18)) {
               ItemStack stack = this.minecraft.player.getInventory().getItem(i);
               if (!stack.isEmpty()) {
                  // Left click offers the whole stack, right click a single item; an empty slot
                  // still consumes the click but sends nothing.
                  TradeNetwork.sendAction(0, i, button == 1 ? 1 : stack.getCount());
               }

               return true;
            }
         }

         // Only left clicks reach the buttons. While myReady is set the button shows the waiting
         // label and clicks on it are swallowed, so confirm is sent once.
         if (button == 0 && inside(x, y, ACTION_X, CONFIRM_Y, ACTION_WIDTH, 21)) {
            if (!this.view.myReady()) {
               TradeNetwork.sendAction(2, 0, 0);
            }

            return true;
         } else if (button == 0 && inside(x, y, ACTION_X, CANCEL_Y, ACTION_WIDTH, 21)) {
            TradeNetwork.sendAction(3, 0, 0);
            return true;
         } else {
            return super.mouseClicked(mouseX, mouseY, button);
         }
      } else {
         return false;
      }
   }

   public boolean isPauseScreen() {
      return false;
   }

   /**
    * Closing from the client, for example with Escape, asks the server to cancel.
    * ClientTrade.close uses setScreen(null), which does not go through onClose, so a close pushed
    * by the server sends no cancel back.
    */
   public void onClose() {
      TradeNetwork.sendAction(3, 0, 0);
      super.onClose();
   }

   private float scale() {
      // Never above 1, leaving a 4-unit margin on each side: an 854 by 480 window gives min(1,
      // 3.13, 2.29) = 1, so the panel stays full size at left (854 − 270) / 2 = 292.
      return Math.min(1.0F, Math.min((this.width - 8.0F) / WIDTH, (this.height - 8.0F) / HEIGHT));
   }

   private float left() {
      return (this.width - WIDTH * this.scale()) / 2.0F;
   }

   private float top() {
      return (this.height - HEIGHT * this.scale()) / 2.0F;
   }

   private static int cellX(int index) {
      return GRID_X + (index % 9) * CELL;
   }

   private static int inventoryY(int index) {
      // Indices 0 to 8 sit at y 179; the rest fill rows from y 120 down, e.g. 9 → 120, 20 → 139,
      // 35 → 158. Columns come from cellX, e.g. 20 → column 2 → x 48.
      return index < 9 ? 179 : 120 + (index / 9 - 1) * CELL;
   }

   private static boolean inside(double x, double y, int bx, int by, int w, int h) {
      // Left and top edges count as inside, right and bottom edges do not, so two 18-wide cells
      // placed 19 apart never both match.
      return x >= bx && x < bx + w && y >= by && y < by + h;
   }
}
