/*
 * Draws a full-screen list of items below an optional root item and above a soft-key bar, and
 * sends each key either to the focused item or to a focus move. focusIndex names the focused item,
 * with -1 standing for the root item. scrollOffset names the first item drawn, and paint shifts it
 * until the focused item fits, either by painting again at once or through scheduleRedraw. paint
 * records the bar height, the canvas height and a ListPanel height, which paintItems then reuses.
 * Commands are split into one command for the right-hand label and a list that the left soft key
 * runs directly or shows as a menu.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Commands added here are kept in this class's own lists and drawn in its own bar; addCommand
 * overrides the Canvas method and never passes them to the platform.
 */
public class ItemCanvas extends Canvas {

   public final int getFocusIndex() {
      return focusIndex;
   }
   
   /**
    * Focus goes back to -1, which getCurrentItem reads as the root item; scrollOffset is left as
    * it is, and paint later clamps it to the new item count.
    */
   public final void clearItems() {
      items = new LinkedObjectList();
      focusIndex = -1;
   }
   
   
   
   public LinkedObjectList items;
   /**
    * Shared by all instances and loaded by the titled constructor; both stay null if loading
    * fails.
    */
   public static Image scrollUpImage;
   public static Image scrollDownImage;
   public BaseItem rootItem;
   protected CommandListener listener;
   public LinkedObjectList commands;
   protected Command leftCommand;
   /**
    * -1 means the root item has focus; any other value is an index into items.
    */
   public int focusIndex = -1;
   /**
    * When false, upward moves never settle on -1, and setRootItem moves focus from -1 to 0.
    */
   private boolean rootFocusable = false;
   /**
    * Index of the first item drawn below the root item; paint lowers it to focusIndex and raises
    * it one step at a time until the focused item is visible.
    */
   public int scrollOffset = 0;
   public boolean scrollIndicators = true;
   /**
    * barHeight and canvasHeight are recorded by paint and read by paintItems; both start at 0.
    */
   private int barHeight;
   private int canvasHeight;
   /**
    * Set when the last item was cut to fit, so the down indicator still shows although no node is
    * left over.
    */
   private boolean atBottom;
   /**
    * Height a ListPanel got in the last paint; paintItems draws ListPanels at this height.
    */
   private int textItemHeight;
   /**
    * One spinner shared by every progress screen and moved to each new one through setScreen.
    */
   private static SpinnerItem loadingIndicator = null;
   /**
    * Bottom edge of the root item in the last paint, where the up indicator is placed.
    */
   private int contentHeight;
   /**
    * Shared OK command with an empty label, added to every progress screen.
    */
   private static Command okCommand = new Command("",Command.OK,1);

   /**
    * The title bar becomes a non-focusable root item, so focus starts at 0 on the first list item.
    */
   public ItemCanvas(String title) {
      this();
      TitleBar titleItem = new TitleBar(title,1);
      titleItem.setScreen(this);
      this.setRootItem(titleItem, false);
      // The images are loaded once for all instances; a failed load is ignored.
      if (scrollUpImage == null) {
         try {
            scrollUpImage = Image.createImage("/scroll-up.png");
            scrollDownImage = Image.createImage("/scroll-down.png");
         } catch (Exception e) {
         }
      }
   }

   public ItemCanvas() {
      this.setFullScreenMode(true);
      items = new LinkedObjectList();
      commands = new LinkedObjectList();
   }
   
   /**
    * Builds and displays a message screen holding the text, the OK command and the shared spinner,
    * whose image is loaded only on first use.
    */
   public final MessageView showProgress(String text) {
      if (loadingIndicator == null) {
         try {
            loadingIndicator = new SpinnerItem(new Image[] {Image.createImage("/loading.png")});
         } catch (Exception e) {}
      }
      final MessageView messageCanvas = new MessageView(this);
      messageCanvas.appendItem(new WrappedTextItem(text,1,false));
      messageCanvas.addCommand(okCommand);
      loadingIndicator.setScreen(messageCanvas);
      messageCanvas.appendItem(loadingIndicator);
      Midlet.SetDisplay(messageCanvas);
      return messageCanvas;
   }
   
   /**
    * Like showProgress but without the spinner or a command.
    */
   public final MessageView showMessage(String text) {
      final MessageView messageCanvas = new MessageView(this);
      messageCanvas.appendItem(new WrappedTextItem(text,1,false));
      Midlet.SetDisplay(messageCanvas);
      return messageCanvas;
   }
   
   /**
    * Builds the same screen as showMessage without displaying it.
    */
   public final MessageView createMessage(String text) {
      final MessageView messageCanvas = new MessageView(this);
      messageCanvas.appendItem(new WrappedTextItem(text,1,false));
      return messageCanvas;
   }
   
   /**
    * Does nothing without a listener; otherwise the command runs on a new CommandCallThread, so
    * this call returns before the command's work is done.
    */
   public void dispatchCommand(Command cmd) {
      if (listener != null) new CommandCallThread(this, cmd, this).start();
   }
   
   /**
    * Full-screen mode is set again each time the canvas is shown.
    */
   protected void showNotify() {
      super.showNotify();
      this.setFullScreenMode(true);
   }

   public void setCommandListener(CommandListener l) {
      listener = l;
   }

   /**
    * The first CANCEL, BACK or EXIT command becomes leftCommand, whose label is drawn at the right
    * of the bar and which key -7 runs; later commands of these types join the list with all
    * others.
    */
   public void addCommand(Command cmd) {
      int cmdType = cmd.getCommandType();
      if (leftCommand == null && (cmdType == Command.CANCEL || cmdType == Command.BACK || cmdType == Command.EXIT)) {
         leftCommand = cmd;
      } else {
         commands.add(cmd);
      }
   }

   /**
    * Indices outside 0..size-1 and the current index are ignored; otherwise the old item gets
    * traverseOut and the new one traverse DOWN before a repaint.
    */
   public final void setFocusIndex(int idx) {
      if (idx >= 0 && idx < items.size) {
         if (focusIndex != idx) {
            BaseItem item;
            if (focusIndex == -1) item = rootItem;
            else item = (BaseItem)items.get(focusIndex);
            if (item != null) item.traverseOut();
            focusIndex = idx;
            if (focusIndex == -1) item = rootItem;
            else item = (BaseItem)items.get(focusIndex);
            item.traverse(Canvas.DOWN,0,0,null);
            this.repaint();
         }
      }
   }

   /**
    * Finds the item by identity. An exception from the old item's traverseOut is swallowed, so
    * focus still moves.
    */
   public final void focusItem(BaseItem item) {
      int index = 0;
      for (ListNode node = items.head; node != null; node = node.next) {
         if (node.value == item) {
            if (focusIndex != index) {
               try {
                  BaseItem prevItem;
                  if (focusIndex == -1) prevItem = rootItem;
                  else prevItem = (BaseItem)items.get(focusIndex);
                  prevItem.traverseOut();
               } catch (Exception e) {}
               focusIndex = index;
               BaseItem nextItem;
               if (focusIndex == -1) nextItem = rootItem;
               else nextItem = (BaseItem)items.get(focusIndex);
               nextItem.traverse(Canvas.DOWN,0,0,null);
               this.repaint();
            }
            return;
         }
         index++;
      }
      // An item that is not in the list sets focus to 0 without traversing or repainting.
      focusIndex = 0;
   }

   public void paint(Graphics g) {
      try {
         final int width = this.getWidth();
         final int height = this.getHeight();
         canvasHeight = height;
         g.setColor(0xf0f0f0);
         g.fillRect(0, 0, width, height);
         g.setColor(0);
         int y = 0;
         if (rootItem != null) {
            final int rootHeight = rootItem.getPrefContentHeight(width);
            final int itemWidth = rootItem.getPrefContentWidth(height);
            g.setClip(0, y, itemWidth, rootHeight);
            rootItem.focused = focusIndex == -1;
            rootItem.paint(g,itemWidth,rootHeight);
            y += rootHeight;
         }
         contentHeight = y;
         // The bar is the medium font height plus 2 pixels tall.
         barHeight = TextLayout.mediumPlain.getHeight() + 2;
         g.setClip(0,this.getHeight() - barHeight,width,barHeight);
         // Space left for items: with height 320, a root item of 30 and a bar of 18, this gives
         // 320 - (30 + 18 - 12) = 284, so items are counted up to 12 pixels into the bar.
         int h = height - (y + barHeight - 12);
         ListNode node = null;
         if (items != null) node = items.head;
         if (focusIndex != -1) {
            // Scrolls back when focus lies above the first drawn item; offset 5 with focus 3
            // becomes offset 3.
            if (scrollOffset > focusIndex) {
               scrollOffset = focusIndex;
            }
         }
         if (items != null) {
            if (scrollOffset >= items.size) {
               scrollOffset = items.size;
            }
         }
         // Skips scrollOffset nodes to reach the first item drawn.
         int index = scrollOffset;
         while (index > 0 && node != null) {
            index--;
            node = node.next;
         }
         index = scrollOffset;
         atBottom = false;
         while (node != null && h > 0) {
            final BaseItem item = (BaseItem)node.value;
            int r = item.getMinimumHeight();
            // An item whose minimum height no longer fits ends the loop and is left for scrolling.
            if (r > h) {
               break;
            }
            r = item.getPrefContentHeight(width);
            if (r > h) {
               // The focused item doesn't fit and isn't first: scroll one item and paint again at
               // once with a full clip. With offset 0, focus 3, 100 pixels wanted and 60 left, the
               // offset becomes 1 and the whole pass repeats.
               if (focusIndex == index) {
                  if (scrollOffset != index) {
                     scrollOffset++;
                     g.setClip(0, 0, this.getWidth(), this.getHeight());
                     this.paint(g);
                     return;
                  }
               }
               if (node.next == null) {
                  atBottom = true;
               }
               // Any other item that is too tall is cut to the space that is left.
               r = h;
            }
            if (item instanceof ListPanel) {
               textItemHeight = r;
            }
            final int itemWidth = item.getPrefContentWidth(h);
            // These items are always drawn and counted, even past the bar, which is painted over
            // them afterwards.
            if (item instanceof GridItem || this instanceof TitledScreen) {
               g.setClip(0, y, itemWidth, r);
               g.translate(0, y);
               item.focused = focusIndex == index;
               item.paint(g,itemWidth,r);
               g.translate(0, -y);
               y += r;
               h -= r;
               node = node.next;
               index++;
            } else {
               // Other items are drawn only if they end above the bar; one that doesn't is left
               // out of the count, so a focus on it makes the following check scroll.
               if (y + r < this.getHeight() - barHeight) {
                  g.setClip(0, y, itemWidth, r);
                  g.translate(0, y);
                  item.paint(g,itemWidth,r);
                  g.translate(0, -y);
               } else {
                  index--;
               }
               item.focused = focusIndex == index;
               y += r;
               h -= r;
               node = node.next;
               index++;
            }
         }
         // When focus lies below the last counted item, the list scrolls one step and redraws on
         // another thread. This repeats until the focused item is visible. A focus past the
         // items, as in a list with no items yet, has nothing to scroll to.
         if (index - 1 < focusIndex && items != null && focusIndex < items.size) {
            scrollOffset++;
            this.scheduleRedraw();
         }
         // No indicators while the root item has focus. Up shows when items are scrolled off the
         // top; down shows when the loop stopped with nodes left or the last item was cut.
         if (scrollIndicators && focusIndex != -1) {
            final int scrollX = width - 4;
            if (scrollOffset > 0) {
               g.setClip(scrollX - 13,contentHeight + 4,14,12);
               g.drawImage(scrollUpImage, scrollX, contentHeight + 4, Graphics.TOP | Graphics.RIGHT);
            }
            if (node != null || atBottom) {
               final int scrollDownY = this.getHeight() - barHeight - 2;
               g.setClip(scrollX - 13,scrollDownY - 12,14,12);
               g.drawImage(scrollDownImage, scrollX, scrollDownY, Graphics.BOTTOM | Graphics.RIGHT);
            }
         }
         g.setClip(0,this.getHeight() - barHeight,width,barHeight);
         // The bar is a vertical gradient from dark grey to near black over its full height.
         RecordStoreQueue.fillGradient(g,0,this.getHeight() - barHeight,width,barHeight,new int[] {0x3a3a3a,0x131313},new short[] {0,(short)barHeight});
         g.setColor(0xffffff);
         // The left label reads the localized "options" text for several commands, or the only
         // command's label for one; each label is cut to 40% of the width, 96 pixels on a
         // 240-pixel screen.
         if (commands != null && commands.size > 1) {
            TextLayout.mediumPlain.drawTruncatedText(g,Localization.getText("options"),2,this.getHeight() - 2,(this.getWidth() << 2) / 10,Graphics.BOTTOM | Graphics.LEFT);
         } else if (commands != null && commands.size == 1) {
            final Command cmd = (Command)commands.get(0);
            TextLayout.mediumPlain.drawTruncatedText(g,cmd.getLabel(),2,this.getHeight() - 2,(this.getWidth() << 2) / 10,Graphics.BOTTOM | Graphics.LEFT);
         }
         // leftCommand's label is right-aligned at the opposite end of the bar.
         if (leftCommand != null) {
            TextLayout.mediumPlain.drawTruncatedText(g,leftCommand.getLabel(),width - 2,this.getHeight() - 2,(this.getWidth() << 2) / 10,Graphics.BOTTOM | Graphics.RIGHT);
         }
      } catch (Exception e) {}
   }
   
   /**
    * Repaints only the background, the root item and the items, without the bar or indicators,
    * using the heights the last paint recorded; before any paint those heights are 0.
    */
   public final void paintItems(Graphics g) {
      try {
         TextLayout.mediumPlain.getHeight();
         final int barHeight = this.barHeight;
         final int width = this.getWidth();
         final int height = canvasHeight;
         g.setColor(0xf0f0f0);
         g.fillRect(0, 0, width, height);
         g.setColor(0);
         int y = 0;
         if (rootItem != null) {
            final int rootHeight = rootItem.getPrefContentHeight(width);
            final int itemWidth = rootItem.getPrefContentWidth(height);
            g.setClip(0, y, itemWidth, rootHeight);
            rootItem.focused = focusIndex == -1;
            rootItem.paint(g,itemWidth,rootHeight);
            y += rootHeight;
         }
         int h = height - (y + barHeight - 12);
         ListNode node = null;
         if (items != null) node = items.head;
         if (focusIndex != -1) {
            if (scrollOffset > focusIndex) {
               scrollOffset = focusIndex;
            }
         }
         if (items != null) {
            if (scrollOffset >= items.size) {
               scrollOffset = items.size;
            }
         }
         int index = scrollOffset;
         while (index > 0 && node != null) {
            index--;
            node = node.next;
         }
         index = scrollOffset;
         atBottom = false;
         while (node != null && h > 0) {
            final BaseItem item = (BaseItem)node.value;
            int r = item.getMinimumHeight();
            if (r > h) {
               break;
            }
            r = item.getPrefContentHeight(width);
            if (r > h) {
               if (focusIndex == index) {
                  if (scrollOffset != index) {
                     scrollOffset++;
                     g.setClip(0, 0, this.getWidth(), this.getHeight());
                     this.paint(g);
                     return;
                  }
               }
               if (node.next == null) {
                  atBottom = true;
               }
               r = h;
            }
            // ListPanels take the height paint gave them rather than the height computed here.
            if (item instanceof ListPanel) {
               r = textItemHeight;
            }
            final int itemWidth = item.getPrefContentWidth(h);
            // Here the screen types UpdateEvent and TitledScreen choose the always-drawn branch,
            // where paint tests for GridItem and TitledScreen.
            if (this instanceof UpdateEvent || this instanceof TitledScreen) {
               g.setClip(0, y, itemWidth, r);
               g.translate(0, y);
               item.focused = focusIndex == index;
               item.paint(g,itemWidth,r);
               g.translate(0, -y);
               y += r;
               h -= r;
               node = node.next;
               index++;
            } else {
               if (y + r < this.canvasHeight - barHeight) {
                  g.setClip(0, y, itemWidth, r);
                  g.translate(0, y);
                  item.paint(g,itemWidth,r);
                  g.translate(0, -y);
               } else {
                  index--;
               }
               item.focused = focusIndex == index;
               y += r;
               h -= r;
               node = node.next;
               index++;
            }
         }
         if (index - 1 < focusIndex) {
            scrollOffset++;
            this.scheduleRedraw();
         }
      } catch (Exception e) {}
   }

   
   /**
    * Only a shown canvas is redrawn; RepaintThread does it on a new thread.
    */
   public final void scheduleRedraw() {
      if (this.isShown()) {
         new RepaintThread(this).start();
      }
   }
   
   /**
    * Focus -1 yields the root item, which may be null.
    */
   public final BaseItem getCurrentItem() {
      if (focusIndex == -1) return rootItem;
      else return (BaseItem)items.get(focusIndex);
   }
   
   protected void keyRepeated(int code) {
      // device codes of the arrow keys are handled like single presses
      if (code == -1 || code == -2 || code == -3 || code == -4) {
         this.keyPressed(code);
      } else {
         // Other repeats go to the focused item, or to the root item at -1, then repaint; any
         // exception ends the call silently.
         try {
            if (focusIndex == -1) {
               rootItem.keyRepeated(code);
            } else {
               BaseItem item = (BaseItem)items.get(focusIndex);
               item.keyRepeated(code);
            }
            this.repaint();
         } catch (Exception ex) {
         }
      }
   }

   /**
    * Releases are routed the same way as repeats.
    */
   protected void keyReleased(int code) {
      try {
         if (focusIndex == -1) {
            rootItem.keyReleased(code);
         } else {
            BaseItem item = (BaseItem)items.get(focusIndex);
            item.keyReleased(code);
         }
         this.repaint();
      } catch (Exception ex) {
      }
   }

   /**
    * Arrow keys move focus, soft keys run commands and every other code goes to the focused item;
    * each call ends with a repaint, even after a swallowed exception.
    */
   protected void keyPressed(int code) {
      try {
         // raw device codes: -1 up, -2 down, -6 and -7 soft keys
         switch (code) {
            default: {
               if (focusIndex == -1) {
                  rootItem.keyPressed(code);
               } else {
                  BaseItem item = (BaseItem)items.get(focusIndex);
                  item.keyPressed(code);
               }
               break;
            }
            case -2: {
               final int max = items.size - 1;
               // On the last item, a non-selectable item ends the move.
               if (focusIndex >= max) {
                  final BaseItem i = (BaseItem)items.get(focusIndex);
                  if (!i.isSelectable()) break;
               }
               BaseItem item;
               if (focusIndex == -1) item = rootItem;
               else item = (BaseItem)items.get(focusIndex);
               
               // The current item keeps focus while its traverse DOWN returns true.
               if (!item.traverse(Canvas.DOWN,0,0,null)) {
                  if (focusIndex == -1) rootItem.traverseOut();
                  else ((BaseItem)items.get(focusIndex)).traverseOut();
                  int newIndex = focusIndex + 1;
                  // Moves past each following item whose traverse DOWN returns true and stops on
                  // the first one that returns false; from 2, if item 3 returns true and item 4
                  // false, focus goes to 4. Running off the end leaves it on the last item.
                  while (newIndex <= max) {
                     if (!((BaseItem)items.get(newIndex)).traverse(Canvas.DOWN,0,0,null))
                        break;
                     newIndex++;
                  }
                  if (newIndex > max) newIndex = max;
                  focusIndex = newIndex;
               }
               break;
            }
            case -1: {
               // At the topmost reachable position, index 0 when the root can't take focus, a
               // non-selectable item ends the move.
               if (focusIndex < (rootItem != null && rootFocusable ? 0 : 1) && focusIndex <= 0) {
                  final BaseItem i = (BaseItem)items.get(focusIndex);
                  if (!i.isSelectable()) break;
               }
               // The current item keeps focus while its traverse UP returns true.
               if (!((BaseItem)items.get(focusIndex)).traverse(Canvas.UP,0,0,null)) {
                  ((BaseItem)items.get(focusIndex)).traverseOut();
                  if (focusIndex > 0) {
                     int i = focusIndex - 1;
                     // Walks upward past items whose traverse UP returns true; reaching -1 focuses
                     // the root if it is focusable, and otherwise returns to item 0.
                     while (i >= 0) {
                        if (!((BaseItem)items.get(i)).traverse(Canvas.UP,0,0,null))
                           break;
                        i--;
                     }
                     focusIndex = i;
                     if (i == -1) {
                        if (rootItem != null && rootFocusable) {
                           rootItem.traverse(Canvas.UP,0,0,null);
                        } else if (items.size > 0) {
                           BaseItem item = (BaseItem)items.get(0);
                           item.traverse(Canvas.UP,0,0,null);
                           focusIndex = 0;
                        }
                     }
                  } else {
                     // From index 0 the move goes to the root, or stays at 0 when the root can't
                     // take focus.
                     focusIndex--;
                     if (focusIndex == -1 && (rootItem == null || !rootFocusable))
                        focusIndex = 0;
                     if (focusIndex == -1) rootItem.traverse(Canvas.UP,0,0,null);
                     else ((BaseItem)items.get(focusIndex)).traverse(Canvas.UP,0,0,null);
                  }
               }
               break;
            }
            case -7: {
               // While the clear command sits on this key, the key press goes to the focused item
               // instead of running a command.
               if (leftCommand == MultiTapTextItem.clearCommand) {
                  ((BaseItem)items.get(focusIndex)).keyPressed(code);
               } else {
                  this.dispatchCommand(leftCommand);
               }
               break;
            }
            case -6: {
               // Several commands open a CommandMenuCanvas; a single one runs directly.
               if (commands != null && commands.size > 1) {
                  CommandMenuCanvas cp = new CommandMenuCanvas(this);
                  Midlet.SetDisplay(cp);
               } else {
                  dispatchCommand((Command)commands.get(0));
               }
               break;
            }
         }
      } catch (Exception e) {}
      this.repaint();
   }

   public int appendItem(Item item) {
      // On a screen without a root item, the first append moves focus from -1 to 0.
      if (rootItem == null && focusIndex == -1) focusIndex = 0;
      if (item instanceof BaseItem) {
         ((BaseItem)item).setScreen(this);
         // The first BaseItem added while focus is 0 is entered with traverse UP, so it starts out
         // focused.
         if (focusIndex == 0 && items != null && items.size == 0) {
            ((BaseItem)item).traverse(Canvas.UP,0,0,null);
         }
      }
      items.add(item);
      this.scheduleRedraw();
      return items.size - 1;
   }

   /**
    * Inserts without moving focus or redrawing, so focusIndex may now name a different item.
    */
   public final void insertItem(int index, Item item) {
      items.insert(index,item);
   }

   public final void removeItem(int index) {
      items.removeAt(index);
      // Focus that pointed past the new end moves back one: with 3 items and focus 2, removing any
      // item leaves size 2 and focus 1. In an empty list, setFocusIndex rejects -1 and focus
      // stays.
      if (focusIndex == items.size) {
         this.setFocusIndex(focusIndex - 1);
      }
   }

   public final int getItemCount() {
      return items.size;
   }

   public final BaseItem getItem(int index) {
      return (BaseItem)items.get(index);
   }

   public final void setRootItem(BaseItem item, boolean focusable) {
      rootFocusable = focusable;
      // A non-focusable root that holds focus passes it to index 0.
      if (!focusable && focusIndex == -1) focusIndex = 0;
      rootItem = item;
      this.repaint();
   }

}
