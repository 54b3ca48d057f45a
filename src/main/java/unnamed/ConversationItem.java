/*
 * A list row for one contact's conversation, whose history lives in a record store named "conv_"
 * plus an index that the shared "list" store maps from the contact's id. addMessage and
 * addFileEvent append a record (a style byte, then text and an int stamp, or a transfer key). They
 * also add a live item only while loadMessages has built itemList and panel; otherwise they raise
 * the unread count. clearReferences drops those two, so later arrivals count as unread again.
 * paint draws the avatar, status icon, name, age and latest text, and score orders rows newest
 * first.
 */
package unnamed;

import app.messenger.Midlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ConversationItem extends BaseItem implements Scorer, CommandListener, ItemCommandListener {
   /**
    * Shared by every instance and created by the first constructor call, like menuCommands.
    */
   private static Command openCommand;
   public YahooContactItem contact;
   public LinkedObjectList itemList;
   /**
    * Preview line under the name, taken from the last text message loaded or added, or from a file
    * event.
    */
   String lastMessage = "";
   /**
    * Milliseconds since the epoch; 0 means nothing yet, so paint shows the contact's status text
    * instead of an age and preview.
    */
   long lastMessageTime = 0L;
   /**
    * Set when a message or file event arrives while itemList is null, and cleared when one arrives
    * with the list loaded or when loadMessages runs; unreadCount counts those arrivals and paint
    * shows it in parentheses.
    */
   boolean unread = false;
   private int unreadCount = 0;
   private static LinkedObjectList menuCommands;
   /**
    * Null until loadMessages runs and again after clearReferences; addMessage and addFileEvent use
    * it only while itemList is non-null.
    */
   ListPanel panel;

   /**
    * Makes open the default command and this item its listener, so selecting the row reaches
    * activate through commandAction; the contact is linked back to this conversation.
    */
   public ConversationItem(YahooContactItem contact) {
      if(openCommand == null) {
         openCommand = new Command(Localization.getText("open"), Command.ITEM, 1);
      }

      if(menuCommands == null) {
         (menuCommands = new LinkedObjectList()).add(ChatScreen.cmdOpenConversation);
         menuCommands.add(ChatScreen.cmdEndConversation);
         menuCommands.add(ChatScreen.cmdDeleteAllConversations);
      }

      this.contact = contact;
      this.contact.conversation = this;
      this.addCommand(openCommand);
      this.setDefaultCommand(openCommand);
      this.setItemCommandListener(this);
   }

   public final LinkedObjectList getModel() {
      return menuCommands;
   }

   /**
    * Only the open command on this very item acts; other commands and items are ignored.
    */
   public final void commandAction(Command command, Item item) {
      if(item == this) {
         if(command == openCommand) {
            this.activate();
            return;
         }
      }

   }

   /**
    * Screen-level commands are passed on to the owning screen's dispatcher.
    */
   public final void commandAction(Command command, Displayable displayable) {
      this.screen.dispatchCommand(command);
   }

   /**
    * Passes the contact and the displayable shown right now to ChatScreen.openChat.
    */
   public final void activate() {
      ChatScreen.instance.openChat(this.contact, Midlet.iDisplay.getCurrent());
   }

   /**
    * Drops the loaded items and deletes this contact's store; the key-to-index record in "list" is
    * left in place, so the same store name is used again later.
    */
   public final void deleteConversation() {
      this.clearReferences();
      RecordStoreQueue.deleteStore("conv_" + lookupOrAddIndex(this.contact.yahooId));
      System.gc();
   }

   // returns the index stored for the key in the "list" store, adding a new entry if there is none
   public static String lookupOrAddIndex(String key) {
      try {
         RecordStoreQueue store = RecordStoreQueue.open("list", true);
         // Records hold the key then its index, both as UTF strings, and are scanned in order, so
         // the first match wins. index counts the records passed, so a new key gets the record
         // count plus one: with three records it is stored as "4". Any error returns an empty
         // string, which callers still append to "conv_".
         int index = 1;

         while(store.hasNext()) {
            ImageDataInputStream record;
            if((record = store.nextRecord()).readUTF().equals(key)) {
               String found = record.readUTF();
               store.close();
               return found;
            }

            ++index;
         }

         RecordStoreQueue appendStore;
         RecordDataOutputStream writer;
         (writer = (appendStore = RecordStoreQueue.open("list", true)).newWriter()).writeUTF(key);
         writer.writeUTF("" + index);
         writer.close();
         appendStore.close();
         return "" + index;
      } catch (Throwable t) {
         return "";
      }
   }

   // returns the key stored for the index in the "list" store
   public static String findKeyByIndex(String indexText) {
      // Walks records until one's index string equals indexText and returns its key; no match, or
      // any error, returns an empty string.
      try {
         RecordStoreQueue store = RecordStoreQueue.open("list", true);
         String key;
         String index;

         do {
            if(!store.hasNext()) {
               return "";
            }

            ImageDataInputStream record;
            key = (record = store.nextRecord()).readUTF();
            index = record.readUTF();
         } while(!(index + "").equals(indexText));

         store.close();
         return key;
      } catch (Throwable t) {
         return "";
      }
   }

   /**
    * Builds the open chat: a header item becomes the canvas root, then the panel is appended and
    * filled from this contact's store, and the unread state is reset. Read errors are swallowed,
    * keeping whatever items were added before them.
    */
   public final void loadMessages(ItemCanvas canvas) {
      RecordStoreQueue store = null;
      this.itemList = new LinkedObjectList();
      this.unread = false;
      this.unreadCount = 0;
      ListPanel listPanel;
      (listPanel = new HeightAdjustItem(this)).optText = Localization.getText("no_conversation");
      this.panel = listPanel;
      listPanel.setScreen(canvas);
      MessageItem header;
      (header = new ChatItemCanvas(this, listPanel)).setScreen(canvas);
      canvas.setRootItem(header, true);
      header.setData(false, this.contact);
      canvas.appendItem(listPanel);

      try {
         RecordStoreQueue countStore = RecordStoreQueue.open("conv_" + lookupOrAddIndex(this.contact.yahooId), false);
         int count = 0;

         // Counting stops at three, which is enough to tell whether the store holds exactly two
         // records.
         while(countStore.hasNext() && count < 3) {
            ++count;
            countStore.nextRecord();
         }

         countStore.close();
         // Exactly two records are read into arrays so they can be put in stamp order; one, or
         // three or more, are shown in store order by the other branch.
         if(count == 2) {
            store = RecordStoreQueue.open("conv_" + lookupOrAddIndex(this.contact.yahooId), false);
            ImageDataInputStream record = null;
            int recordIndex = 0;
            byte[] styles = new byte[2];
            String[] texts = new String[2];
            long[] stamps = new long[2];

            while(store.hasNext()) {
               record = store.nextRecord();
               styles[recordIndex] = record.readByte();
               texts[recordIndex] = record.readUTF();

               try {
                  stamps[recordIndex] = record.readInt();
               } catch (Exception e) {
                  // A file event record has no stamp: it counts as the current time, as below.
                  stamps[recordIndex] = System.currentTimeMillis() / 1000L;
               }
               ++recordIndex;
            }

            // put the newer record first
            if(stamps[0] < stamps[1]) {
               byte style = styles[0];
               String text = texts[0];
               long stamp = stamps[0];
               styles[0] = styles[1];
               texts[0] = texts[1];
               stamps[0] = stamps[1];
               styles[1] = style;
               texts[1] = text;
               stamps[1] = stamp;
            }

            // Going from index 1 down adds the older record first, so the newer one is added last
            // and any text in it sets the preview.
            for(int i = 1; i >= 0; --i) {
               BaseItem item = null;
               // Styles 0 and 1 are text: 0 is shown bare and 1 gets the "me" prefix. Other styles
               // are file events whose text is a transfer key looked up in ChatScreen.transferMap,
               // and a key with no live BaseItem there adds nothing.
               if(styles[i] != 0 && styles[i] != 1) {
                  Object transfer;
                  if((transfer = ChatScreen.transferMap.get(texts[i])) != null && transfer instanceof BaseItem) {
                     item = (BaseItem)transfer;
                  }
               } else {
                  TextItem message;
                  (message = new TextItem(this.contact.displayName)).style = styles[i];
                  message.valueText = texts[i];

                  try {
                     message.stamp = stamps[i];
                  } catch (Exception e) {
                     message.stamp = System.currentTimeMillis() / 1000L;
                  }

                  item = message;
                  int buzz = 0;
                  // The match ignores case, so "<DING>" also shows the localized buzz text.
                  if(texts[i].toLowerCase().compareTo("<ding>") == 0) {
                     buzz = 1;
                  }

                  if(buzz != 0) {
                     this.lastMessage = Localization.getText("buzz");
                  } else if(styles[i] == 0) {
                     this.lastMessage = texts[i];
                  } else {
                     this.lastMessage = Localization.getText("me") + ": " + texts[i];
                  }

                  // Stamps are in seconds while paint compares with the millisecond clock, so a
                  // stamp of 1000 becomes 1000000.
                  this.lastMessageTime = message.stamp * 1000L;
               }

               if(item != null) {
                  item.setScreen(canvas);
                  this.itemList.add(item);
                  listPanel.addItem(item);
               }

               try {
                  record.close();
               } catch (Exception e) {
               }
            }
         } else {
            // Each record becomes an item as it is read, so the panel follows store order and the
            // preview ends on the last text record.
            store = RecordStoreQueue.open("conv_" + lookupOrAddIndex(this.contact.yahooId), false);

            while(store.hasNext()) {
               ImageDataInputStream record = store.nextRecord();
               byte style = record.readByte();
               String text = record.readUTF();
               BaseItem item = null;
               if(style != 0 && style != 1) {
                  Object transfer;
                  if((transfer = ChatScreen.transferMap.get(text)) != null && transfer instanceof BaseItem) {
                     item = (BaseItem)transfer;
                  }
               } else {
                  TextItem message;
                  (message = new TextItem(this.contact.displayName)).style = style;
                  message.valueText = text;

                  try {
                     // File event records carry no int, so this read fails for them and the
                     // current time in seconds is used.
                     message.stamp = (long)record.readInt();
                  } catch (Exception e) {
                     message.stamp = System.currentTimeMillis() / 1000L;
                  }

                  item = message;
                  int buzz = 0;
                  if(text.toLowerCase().compareTo("<ding>") == 0) {
                     buzz = 1;
                  }

                  if(buzz != 0) {
                     this.lastMessage = Localization.getText("buzz");
                  } else if(style == 0) {
                     this.lastMessage = text;
                  } else {
                     this.lastMessage = Localization.getText("me") + ": " + text;
                  }

                  this.lastMessageTime = message.stamp * 1000L;
               }

               if(item != null) {
                  item.setScreen(canvas);
                  this.itemList.add(item);
                  listPanel.addItem(item);
               }

               try {
                  record.close();
               } catch (Exception e) {
               }
            }
         }
      } catch (Throwable t) {
      } finally {
         // The store is closed even after a read error.
         if(store != null) {
            try {
               store.close();
            } catch (Exception e) {
            }
         }

      }

      System.gc();
   }

   /**
    * After this, addMessage and addFileEvent only raise the unread count until loadMessages runs
    * again.
    */
   public final void clearReferences() {
      this.itemList = null;
      this.panel = null;
   }

   /**
    * The record holds only the style byte and the transfer key, with no stamp, which is why
    * loading reads stamps inside a try. The preview names a receive for style 2 and a send for any
    * other style. A failed write is ignored, and the live item or unread count is still updated.
    */
   public final void addFileEvent(ItemCanvas canvas, byte style, FileTransferItem transfer) {
      this.lastMessage = Localization.getText(style == 2?"file_recv_text":"file_send_text");
      this.lastMessageTime = System.currentTimeMillis();
      RecordStoreQueue store = null;

      try {
         RecordDataOutputStream writer;
         (writer = (store = RecordStoreQueue.open("conv_" + lookupOrAddIndex(this.contact.yahooId), true)).newWriter()).writeByte(style);
         writer.writeUTF(transfer.transferKey);
         writer.close();
      } catch (Throwable t) {
      } finally {
         if(store != null) {
            try {
               store.close();
            } catch (Exception e) {
            }
         }

      }

      System.gc();
      if(this.itemList != null) {
         this.unread = false;
         this.unreadCount = 0;
         transfer.setScreen(canvas);
         this.itemList.add(transfer);
         this.panel.addItem(transfer);
      } else {
         this.unread = true;
         ++this.unreadCount;
      }
   }

   /**
    * Stores style, text and the stamp in seconds, then either adds a live TextItem and returns it,
    * or, with no loaded list, marks the row unread and returns null. The preview time comes from
    * the local clock, not from stamp.
    */
   public final TextItem addMessage(ItemCanvas canvas, byte style, String text, int stamp) {
      this.lastMessageTime = System.currentTimeMillis();
      int buzz = 0;
      if(text.toLowerCase().compareTo("<ding>") == 0) {
         buzz = 1;
      }

      if(buzz != 0) {
         this.lastMessage = Localization.getText("buzz");
      } else if(style == 0) {
         this.lastMessage = text;
      } else {
         this.lastMessage = Localization.getText("me") + ":" + text;
      }

      RecordStoreQueue store = null;

      try {
         RecordDataOutputStream writer;
         (writer = (store = RecordStoreQueue.open("conv_" + lookupOrAddIndex(this.contact.yahooId), true)).newWriter()).writeByte(style);
         writer.writeUTF(text);
         writer.writeInt(stamp);
         writer.close();
      } catch (Throwable t) {
      } finally {
         if(store != null) {
            try {
               store.close();
            } catch (Exception e) {
            }
         }

      }

      System.gc();
      // A non-null itemList means the chat is loaded, so the message is seen at once and unread is
      // cleared.
      if(this.itemList != null) {
         this.unread = false;
         this.unreadCount = 0;
         TextItem message;
         (message = new TextItem(this.contact.displayName)).style = style;
         message.valueText = text;
         message.setScreen(canvas);
         message.stamp = (long)stamp;
         this.itemList.add(message);
         this.panel.addItem(message);
         return message;
      } else {
         this.unread = true;
         ++this.unreadCount;
         return null;
      }
   }

   public final void paint(Graphics g, int width, int height) {
      if(this.focused) {
         g.setColor(13421772);
         g.fillRect(0, 0, width, height);
      }

      g.setColor(0);
      if(this.contact.avatar != null) {
         g.drawImage(this.contact.avatar, height >> 1, height >> 1, Graphics.HCENTER | Graphics.VCENTER);
      }

      // The avatar sits centred in a square as wide as the row is high, and text starts 3 pixels
      // to its right: at height 40, textX is 43 and the name starts at 56, after 13 pixels for the
      // status icon.
      int textX = 0 + (height + 3);
      Image statusIcon;
      if(this.contact.online) {
         if(this.contact.isBusy()) {
            statusIcon = YahooContactItem.busyIcon;
         } else if(this.contact.isIdle()) {
            statusIcon = YahooContactItem.idleIcon;
         } else {
            statusIcon = YahooContactItem.onlineIcon;
         }
      } else {
         statusIcon = YahooContactItem.offlineIcon;
      }

      FontWrapper nameFont = TextLayout.mediumPlain;
      if(this.unread) {
         nameFont = TextLayout.mediumBold;
      }

      int timeWidth = 0;
      if(this.lastMessageTime > 0L) {
         int seconds;
         String timeText;
         // Under 1800 seconds the age is relative: under 60 seconds it is one fixed text,
         // otherwise whole minutes, so 150 seconds gives 2. Anything older shows the clock time.
         if((seconds = (int)((System.currentTimeMillis() - this.lastMessageTime) / 1000L)) < 1800) {
            if(seconds < 60) {
               timeText = Localization.getText("conv_time_1min");
            } else {
               int minutes = seconds / 60;
               timeText = Localization.format("conv_time_min", new Object[]{minutes + ""});
            }
         } else {
            timeText = Midlet.GetTimeAsString(this.lastMessageTime);
         }

         TextLayout.smallPlain.drawText(g, timeText, width - 2, 1, Graphics.TOP | Graphics.RIGHT);
         timeWidth = TextLayout.smallPlain.stringWidth(timeText);
      }

      String name;
      // The name width leaves out the time, 8 pixels and the 13 for the icon. When nextLine cannot
      // fit the whole name, the fitted part loses up to three trailing characters for the dots, so
      // "abcdefg" becomes "abcd...".
      if(!(name = TextLayout.nextLine(new StringBuffer(this.contact.displayName), width - textX - timeWidth - 8 - 13, nameFont)).equals(this.contact.displayName)) {
         name = name.substring(0, Math.max(name.length() - 3, 0));
         name = name + "...";
      }

      FontWrapper font;
      (font = this.contact.confirmed && this.contact.online?TextLayout.smallPlain:TextLayout.smallItalic).drawText(g, name, textX + 13, 1, Graphics.TOP | Graphics.LEFT);
      // The icon is centred vertically on the name line.
      g.drawImage(statusIcon, textX, 1 + (font.getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
      g.setColor(5526612);

      // names that parse as numbers are drawn as plain text, others as rich text
      boolean numeric = true;
      try {
         Double.parseDouble(this.contact.displayName);
      } catch (Exception e) {
         numeric = false;
      }

      if(this.lastMessageTime > 0L) {
         int rightMargin = 5;
         int textY = height - 1 - font.getHeight();
         // The count goes bottom-right, and the preview width shrinks by the width of "(n) " plus
         // the 5-pixel margin.
         if(this.unread) {
            font.drawText(g, "(" + this.unreadCount + ")", width - 5, height - 1, Graphics.BOTTOM | Graphics.RIGHT);
            rightMargin = 5 + font.stringWidth("(" + this.unreadCount + ") ");
         }

         String line = TextLayout.nextLine(new StringBuffer(this.lastMessage), width - textX - rightMargin, font);
         if(!numeric) {
            font.drawRichText(line, textX, textY, g);
            return;
         }

         font.drawText(g, line, textX, textY, Graphics.TOP | Graphics.LEFT);
      } else {
         // With no message yet, the second line shows the contact's status text instead.
         String line = TextLayout.nextLine(new StringBuffer(this.contact.getStatusText()), width - textX - 5, font);
         if(numeric) {
            font.drawText(g, line, textX, height - 1 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            return;
         }

         font.drawRichText(line, textX, height - 1 - font.getHeight(), g);
      }

   }

   /**
    * Rows span the screen width and are two font lines high, both as the minimum and the preferred
    * size.
    */
   protected final int getMinContentWidth() {
      return this.screen.getWidth();
   }

   protected final int getMinContentHeight() {
      return TextLayout.fontHeight << 1;
   }

   public final int getPrefContentWidth(int height) {
      return this.screen.getWidth();
   }

   public final int getPrefContentHeight(int width) {
      return TextLayout.fontHeight << 1;
   }

   /**
    * A larger lastMessageTime gives -1, so newer conversations come first; ties go to the
    * contacts' own score. A String is scored by the contact, and anything else gives -1.
    */
   public final int score(Object other) {
      if(other instanceof ConversationItem) {
         ConversationItem item;
         if(this.lastMessageTime > (item = (ConversationItem)other).lastMessageTime) {
            return -1;
         } else if(this.lastMessageTime < item.lastMessageTime) {
            return 1;
         } else {
            return this.contact.score(item.contact);
         }
      } else {
         return other instanceof String?this.contact.score((String)other):-1;
      }
   }

   /**
    * Rows are equal when their contacts are equal, whatever their messages.
    */
   public final boolean equals(Object other) {
      if(other instanceof ConversationItem) {
         ConversationItem item = (ConversationItem)other;
         return this.contact.equals(item.contact);
      } else {
         return false;
      }
   }
}
