/*
 * Provides a one-line or multi-line text field for a keypad canvas. Digit keys cycle through
 * letter groups multi-tap style, # steps the case and number mode, * toggles a symbol picker, and
 * fire opens a native TextBox instead. handleKey edits the text buffer and cursor, and paintText
 * then draws a window of that text around the cursor, using the geometry that paint recomputes
 * each frame. A blink task and a mode-reset task run on static timers shared by every instance.
 * While the field is focused and not empty, the screen's left soft key is swapped for the clear
 * command and later restored.
 */
package unnamed;

import app.messenger.Midlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MultiTapTextItem extends BaseItem {
  static {
    new Command(Localization.getText("Back"), Command.ITEM, 97);
  }

  private String label = "";
  public boolean labelAbove = true;
  public FontWrapper font = TextLayout.mediumPlain;

  public static final Command clearCommand = new Command(Localization.getText("clear"), Command.ITEM, 96);
  /**
   * Indexed by digit, each string is the cycle order for that key; for example three presses of 2
   * give a, b, c, a fourth gives '2', and a fifth wraps to a.
   */
  private static final String[] multiTapChars = new String[]{" 0", ".,'?\"!1-()@/:_;+&%*=<>#~", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};

  /**
   * With a listener, a default command and some text, activation fires that command; otherwise the
   * text is handed to a full-screen TextBox.
   */
  public void activate() {
    if (itemListener != null && defaultCommand != null && text.length() > 0) {
      itemListener.commandAction(defaultCommand, this);
    } else {
      int flags = 0;
      int constraints;
      switch (inputType) {
        // Type 3 falls through into case 0, so it gets NUMERIC plus PASSWORD; type 0 alone gets
        // PASSWORD over ANY, because flags stays 0 and ANY is 0.
        case 3:
          flags = TextField.NUMERIC;
        case 0:
          constraints = flags | TextField.PASSWORD;
          break;
        case 2:
          constraints = TextField.NUMERIC;
          break;
        case 5:
          constraints = TextField.UNEDITABLE;
          break;
        default:
          constraints = TextField.ANY;
          break;
      }
      Command acceptCommand = new Command(Localization.getText("ok"), Command.OK, 1);
      Command cancelCommand = new Command(Localization.getText("cancel"), Command.CANCEL, 9);
      TextBox textBox = new TextBox(label, text.toString(), maxLength, constraints);
      textBox.addCommand(acceptCommand);
      textBox.addCommand(cancelCommand);
      textBox.setCommandListener(new TextInputListener(this, acceptCommand, textBox));
      // Blinking and the pending mode reset are stopped before the canvas is left, so their timer
      // tasks do not keep running behind the TextBox.
      stopCursorBlink();
      cancelModeReset();
      Midlet.SetDisplay(textBox);
    }
  }


  /**
   * For type 6 the line count estimates how many 'M'-wide characters, maxLength plus two, fit in
   * the width left after the mode indicator and 5 px; e.g. M=10, maxLength=100, width=240, "ABC
   * "=30 gives 1020/205 = 4 lines.
   */
  public int getPrefContentHeight(int width) {
    if (width <= 0) {
      width = screen.getWidth();
    }

    int lineCount = 1;
    if (inputType == 6) {
      int k = font.stringWidth("ABC ");
      int l = font.charWidth('M');
      lineCount = l * (maxLength + 2) / (width - k - 5);
    }

    // paint reads this stored count to size the box, so it excludes the label line that is added
    // just below.
    this.lineCount = lineCount;
    if (labelAbove) {
      lineCount++;
    }
    return lineCount * font.getHeight() + (labelAbove ? 6 : 4);
  }

  public int getPrefContentWidth(int height) {
    return screen.getWidth();
  }

  protected int getMinContentWidth() {
    return screen.getWidth();
  }

  protected int getMinContentHeight() {
    return font.getHeight();
  }

  public static int hintThreshold = 3;
  public static int hintCounter = 0;
  public static boolean hashPressed = false;

  public MultiTapTextItem(String label, String text, int maxLength, byte inputType) {
    this.label = label;
    if (text == null) {
      this.text = new StringBuffer();
    } else {
      this.text = new StringBuffer(text);
    }

    this.maxLength = maxLength;
    this.inputType = inputType;
    // Numeric types 2 and 3 discard the whole initial text if any character is not a digit, rather
    // than stripping the bad ones.
    if ((inputType == 2 || inputType == 3) && this.text != null) {
      int len = this.text.length();
      for (int i = 0; i < len; i++) {
        if (this.text.charAt(i) < '0' || this.text.charAt(i) > '9') {
          this.text.setLength(0);
          break;
        }

      }

    }
    textX = 0;
    textY = 0;
    textWidth = 0;
    textHeight = 0;

    // The blink timer is static, so the first instance creates it and all later ones reuse it.
    if (timer == null) {
      timer = new Timer();
    }
  }

  /**
   * An empty value on already empty text returns at once; longer values are cut to maxLength, e.g.
   * 50 characters with maxLength 40 keep the first 40.
   */
  public final void setText(String value) {
    if (value.length() == 0 && this.text.length() == 0) {
      return;
    }

    if (value.length() > maxLength) {
      value = value.substring(0, maxLength);
    }

    stopCursorBlink();
    cancelModeReset();
    int oldLength = text.length();

    text.setLength(0);
    text = null;
    text = new StringBuffer(value);
    try {
      // The cursor goes to the end only when this item is the screen's current item; otherwise it
      // stays at 0 and blinking is not restarted.
      this.cursorPos = 0;

      if (screen != null && screen.items != null && screen.getCurrentItem() == this) {
        cursorPos = text.length();

        //clear command
        if (oldLength == 0 && cursorPos > 0) {
          enableClearCommand();
        } else if (oldLength > 0 && cursorPos == 0) {
          disableClearCommand();
        }

        startCursorBlink();

      }
    } catch (Exception e) {
    }
  }

  public final String getText() {
    // Clearing multiTapKey means the next press of the same digit inserts a new character instead
    // of cycling the last one.
    multiTapKey = -1;
    cancelModeReset();
    return text.toString();
  }

  public String toString() {
    return text.toString();
  }


  protected void paintText(Graphics g) {
    if (text != null) {
      int x = textX + 3;
      int y = textY;
      int charsCount = text.length();
      // Unfocused text is drawn from its first character; types 0 and 3 show only '*', type 6
      // wraps onto new lines, and any other type stops at the right edge.
      if (!hasFocus) {
        int starWidth = font.charWidth('*');

        for (int i = 0; i < charsCount; i++) {
          char ch;
          if (inputType == 0 || inputType == 3) {
            ch = '*';
          } else {
            ch = text.charAt(i);
          }

          int charWidth = font.charWidth(ch);
          // The right limit is 2 px inside the text area; a '\n' in type 6 moves to a new line
          // only when the character still fits, otherwise the overflow branch wraps it.
          if (x + charWidth < textX + textWidth - 2) {
            if (inputType == 6 && ch == '\n') {
              x = textX + 3;
              y += font.getHeight();
              continue;
            }
            if (inputType == 6 && ch == '\r') {
              continue;
            }

            font.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT, g);
            x += charWidth;
          } else {
            if (inputType == 6) {
              x = textX + 3;
              y += font.getHeight();

              if (ch == '\n' || ch == '\r') {
                continue;
              }
              font.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT, g);
              x += charWidth;
            } else {
              break;
            }
          }
        }

        return;
      }

      int cursorX = x;
      int cursorY = textY;

      // When focused, firstChar is found by walking back from the cursor until the text width or,
      // for type 6, the box height is used up, so the cursor stays in view.
      int firstChar = 0;
      if (charsCount > 0) {
        int lineWidth = 0;
        if (inputType == 6) {
          int index = cursorPos - 1;
          int linesHeight = font.getHeight();
          for (; index >= 0 && index < charsCount; index--) {
            char c = text.charAt(index);
            int charWidth = font.charWidth(c);
            if (lineWidth + charWidth > textWidth - 6) {
              if (linesHeight + font.getHeight() > textHeight) {
                break;
              }
              linesHeight += font.getHeight();
              lineWidth = charWidth;
            } else {
              lineWidth += charWidth;
            }
          }
          firstChar = index + 1;
        } else {
          int index = cursorPos - 1;

          while (index >= 0 && index < charsCount) {
            int charWidth;
            // For types 0 and 3 real character widths are used only while a multi-tap key is
            // pending; otherwise every character is measured as '*'.
            if (multiTapKey != -1 || inputType != 0 && inputType != 3) {
              charWidth = font.charWidth(text.charAt(index));
            } else {
              charWidth = font.charWidth('*');
            }
            if (lineWidth + charWidth > textWidth - 6) {
              break;
            }

            lineWidth += charWidth;
            index--;
          }
          firstChar = index + 1;
        }
      }

      int lineStartX = x;
      int charWidth = 0;

      g.setColor(0x000000);

      for (int i = firstChar; i < charsCount; i++) {

        char ch;
        // In types 0 and 3 only the character just before the cursor is shown in the clear, and
        // only while its key can still cycle; all others draw as '*'.
        if ((i == cursorPos - 1 && multiTapKey != -1) || (inputType != 0 && inputType != 3)) {
          ch = text.charAt(i);
          charWidth = font.charWidth(ch);
        } else {
          ch = '*';
          charWidth = font.charWidth('*');
        }

        // cursorX adds the width of each drawn character before the cursor. In type 6 it wraps to
        // the left margin past the edge and resets on '\n'.
        if (i < cursorPos) {
          cursorX += charWidth;

          if (cursorX > (textX + textWidth - 2) + 1 && inputType == 6) {
            cursorX = textX + charWidth + 3;
            cursorY += font.getHeight();
          }
          if (inputType == 6 && ch == '\n') {
            cursorX = lineStartX;
            cursorY += font.getHeight();
          }
        }

        if (x + charWidth <= (textX + textWidth - 2) + 1) {
          if (x >= textX + 3) {
            g.setColor(0x000000);
            if (inputType == 6 && ch == '\n') {
              // Setting x one width left of the margin cancels the x += charWidth below, so the
              // next character starts at textX + 3 on the new line.
              x = textX + 3 - charWidth;
              y += font.getHeight();
            } else if (inputType == 6 && ch == '\r') {
              // Subtracting the width makes '\r' take no horizontal space once x is advanced
              // below.
              x -= charWidth;
            } else {
              font.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT, g);
            }
          }
          x += charWidth;
        } else {
          if (inputType == 6) {
            x = textX + 3;
            y += font.getHeight();
            if (y > textY + textHeight) {
              break;
            }
            g.setColor(0x000000);
            if (ch == '\n' || ch == '\r') {
              continue;
            }
            font.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT, g);
            x += charWidth;
          } else {
            break;
          }
        }
      }

      //cursor
      if (cursorOn && cursorActive && (inputType != 5)) {
        g.setColor(0x000000);
        g.drawLine(cursorX, cursorY + 2, cursorX, cursorY + font.getHeight() - 1);
      }
    }
  }

  /**
   * Computes the text-area fields that paintText relies on, so paintText must run after these
   * assignments in the same frame.
   */
  public void paint(Graphics g, int w, int h) {
    int x = 5;
    int y = 1;
    int width = g.getClipWidth() - (x * 2);
    int height = font.getHeight() * lineCount + 2;

    g.setColor(0x000000);

    if (label != null && label.length() > 0) {
      font.drawText(g, label, x, 2, Graphics.LEFT | Graphics.TOP);

      int labelWidth = font.stringWidth(label) + 3;


      // A label above pushes the box down one font line; a label beside it shifts the box right
      // and narrows it by the label width plus 3 px.
      if (labelAbove) {
        y = 1 + (font.getHeight() + 1);
      } else {
        x = labelWidth + 5;
        width -= labelWidth;
      }
    }

    try {


      // The fill color marks the state: one color for read-only type 5, one when focused, and one
      // for the rest.
      if (inputType == 5) {
        g.setColor(0xcccccc);
      } else if (this.focused)    {
        g.setColor(0xf0f0f0);
      } else {
        g.setColor(0xe5d0e7);
      }

      g.fillRoundRect(x, y, width, height, 6, 6);


      g.setColor(0xb185b5);
      g.drawRoundRect(x, y, width, height, 6, 6);


      textX = x + 2;
      textY = y + 1;
      textWidth = width - 3;
      textHeight = height - 2;

      int abcWidth = 0;
      // When focused, a slot as wide as "ABC " is cut from the text width for the mode indicator
      // drawn after the text.
      if (this.focused) {
        abcWidth = font.stringWidth("ABC ");
        textWidth -= abcWidth;
      }

      try {
        try {

          String str = text.toString();
          if (str.substring(0, 4).equalsIgnoreCase("www.")) {
            font = TextLayout.mediumUnderlined;
          } else if (str.substring(0, 7).equalsIgnoreCase("http://")) {
            font = TextLayout.mediumUnderlined;
          }
        } catch (Exception e) {
        }

        paintText(g);

        // The underlined font is swapped back to plain after drawing, so the field keeps its usual
        // font outside this frame.
        if (font == TextLayout.mediumUnderlined) {
          font = TextLayout.mediumPlain;
        }
      } catch (Exception e) {
      }

      // Unfocused or read-only fields draw no mode indicator.
      if (!this.focused || inputType == 5) {
        return;
      }

      //inputMode
      g.setColor(0x0c0c0c);
      int separatorX = textX + textWidth;
      g.drawLine(separatorX, textY + 1, separatorX, textY + textHeight);
      separatorX++;
      String inputModeString;
      switch (inputMode) {
        case MODE_abc:
          inputModeString = "abc";
          break;
        case MODE_ABC:
          inputModeString = "ABC";
          break;
        case MODE_123:
          inputModeString = "123";
          break;
        case MODE_Abc:
          inputModeString = "Abc";
          break;
        default:
          inputModeString = "abc";
      }


      textY++;

      // Until # has been pressed, the indicator shows the characters left instead of the mode
      // while hintCounter is below hintThreshold; e.g. maxLength 160 with 12 characters shows
      // "148".
      if (hintCounter < hintThreshold &&
              text.length() > 0 && !hashPressed) {
        inputModeString = (maxLength - text.length()) + "";
      }

      g.setColor(0x5d4c54);
      g.drawLine(separatorX - 1, y + 4 + 1, separatorX - 1, y + height - 4);

      g.setColor(0x0a0a0a);

      // Multi-line type 6 pins the indicator to the top of the box; other types align it with the
      // text line, which textY was moved down to.
      if (inputType == 6) {
        font.drawText(g,
                inputModeString,
                separatorX + (abcWidth >> 1),
                y + 4 + 1,
                Graphics.TOP | Graphics.HCENTER);
      } else {
        font.drawText(g,
                inputModeString,
                separatorX + (abcWidth >> 1),
                textY,
                Graphics.TOP | Graphics.HCENTER);
      }
    } catch (Exception e) {
    }
  }


  public void keyPressed(int key) {
    // Fire (-5) or key code 10 activates the item; every other key, and fire in symbol mode, goes
    // to handleKey.
    if ((key == -5 && !symbolMode) || key == 10) {
      activate();
    } else {
      handleKey(key);
    }
  }

  /**
   * Empty hook for subclasses. On a new multi-tap key it runs before the character is inserted,
   * while elsewhere it runs after the edit.
   */
  public void onTextChanged() {
  }

  /**
   * Returns whether the key was consumed; read-only type 5 consumes nothing.
   */
  private boolean handleKey(int keyCode) {
    if (inputType == 5) {
      return false;
    }
    boolean handled = false;


    // Any key other than # outside symbol mode clears the flag that # set when leaving MODE_abc.
    if (pendingModeSwitch && keyCode != Canvas.KEY_POUND && !symbolMode) {
      pendingModeSwitch = false;
    }

    if (keyCode == -5 && !symbolMode) { //fire
      handled = false;
    } else if (keyCode == -6 && symbolMode) { //softkey lewy
      handled = true;
    }
    else if ((keyCode == -8 || keyCode == 8 || keyCode == -7 || keyCode == -11) && !symbolMode) { // clear
      if (cursorPos == 0) {
        handled = true;
      } else {
        stopCursorBlink();
        multiTapKey = -1;

        text.deleteCharAt(cursorPos - 1);
        cursorPos--;
        if (text == null || text.length() == 0) {
          disableClearCommand();
        }
        onTextChanged();
        repaint();
        startCursorBlink();

        handled = true;
      }
    } else if (hasFocus) {
      stopCursorBlink();
      cancelModeReset();
      // Keypad digit key codes equal the character codes of '0' to '9', so subtracting '0' yields
      // the digit, and other keys fall outside 0 to 9.
      int digit = keyCode - '0';
      if (digit >= 0 && digit <= 9 && !symbolMode) {
        handled = true;

        int textLength = text.length();
        // When the text is full, digits are consumed but nothing is inserted; the key just
        // pressed may still pick its next letter below.
        if (textLength >= maxLength && multiTapKey != digit) {
          text.setLength(maxLength);
          startCursorBlink();
          return true;
        }

        // When KKeyboard is 1, digits are inserted literally with no letter cycling.
        if (Midlet.KKeyboard != 1) {
          try {
            // Type 7 cycles letters only on keys 2 and 3; every other digit inserts the digit
            // itself.
            if (inputType == 7) {
              if (multiTapKey == digit && digit > 1 && digit < 4) {
                multiTapIndex++;
                if (multiTapIndex >= multiTapChars[digit].length()) {
                  multiTapIndex = 0;
                }

                text.setCharAt(cursorPos - 1, multiTapChar());

              } else {
                if (textLength >= maxLength) {
                  text.setLength(maxLength);
                  multiTapKey = -1;
                  startCursorBlink();
                  return true;
                }

                multiTapKey = digit;
                multiTapIndex = 0;

                onTextChanged();
                if (digit > 1 && digit < 4) {
                  text.insert(cursorPos, multiTapChar());
                } else {
                  text.insert(cursorPos, (char) (digit + '0'));
                }
                cursorPos++;
              }
            } else {
              // Pressing the same key again, outside MODE_123, advances the cycle and overwrites
              // the character before the cursor; e.g. 7 pressed five times gives p, q, r, s, 7,
              // and a sixth press wraps to p.
              if (multiTapKey == digit && inputMode != MODE_123) {
                multiTapIndex++;
                if (multiTapIndex >= multiTapChars[digit].length()) {
                  multiTapIndex = 0;
                }

                text.setCharAt(cursorPos - 1, multiTapChar());
              } else {
                if (textLength >= maxLength) {
                  text.setLength(maxLength);
                  multiTapKey = -1;
                  startCursorBlink();
                  return true;
                }
                multiTapKey = digit;
                multiTapIndex = 0;

                onTextChanged();
                text.insert(cursorPos, multiTapChar());
                cursorPos++;
              }

            }
          } catch (Exception e) {
          }
        } else {
          if (text.length() < maxLength) {
            text.insert(cursorPos, (char) (digit + '0'));
            cursorPos++;

            onTextChanged();
          }
        }
      } else if ((keyCode >= 32 && keyCode < 256 && keyCode != Canvas.KEY_POUND && keyCode != Canvas.KEY_STAR && !symbolMode) ||
              (keyCode == -5 && symbolMode)) { // tekst
        handled = true;
        char ch;
        if (keyCode != -5) {
          ch = (char) keyCode; //klasyczne telefony
        } else {
          ch = ".,'?!\"-()@/:_;+*=<>{}^\\".charAt(symbolIndex);
        }

        if (text.length() < maxLength) {
          text.insert(cursorPos, ch);
          cursorPos++;

          onTextChanged();
        }
      }
      // Every handled key puts clear on the left soft key and replaces any pending reset task with
      // one due in 1000 ms on the shared mode timer.
      if (handled) {
        if (screen.leftCommand != clearCommand) {
          enableClearCommand();
        }
        cancelModeReset();
        modeResetTask = new ResetTask(this);
        if (modeTimer == null) {
          modeTimer = new Timer();
        }
        modeTimer.schedule(modeResetTask, 1000);
        screen.scheduleRedraw();
        startCursorBlink();
        return handled;

      }

      switch (keyCode) {
        case -39:
        case Canvas.KEY_POUND:
        case Canvas.KEY_STAR:
          // # steps through abc, ABC and 123 and back to abc; Abc is never reached this way, since
          // anything above MODE_123 wraps to abc. Numeric types and symbol mode keep their mode.
          if (keyCode == Canvas.KEY_POUND) {
            hashPressed = true;

            if (inputType != 3 && inputType != 2 && !symbolMode) {
              if (inputMode == MODE_abc) {
                pendingModeSwitch = true;
              }
              inputMode++;
              if (inputMode > MODE_123) {
                inputMode = MODE_abc;
              }
              stopCursorBlink();
            }
            // Pushing the counter past the threshold hides the characters-left hint in paint.
            hintCounter = hintThreshold + 1;
          } else if (keyCode != -39 && keyCode != Canvas.KEY_STAR && keyCode != Canvas.KEY_POUND) {
            if (inputMode == MODE_123) {
              break;
            }
            if (text.length() >= maxLength) {
              text.setLength(maxLength);
              startCursorBlink();
              multiTapKey = -1;
              return handled;
            }

            if (text.length() < maxLength) {
              text.insert(cursorPos, ' ');
              cursorPos++;

              onTextChanged();
            }
          } else {
            // * or code -39 toggles symbol mode, and each entry starts the selection at the first
            // symbol.
            if (!symbolMode) {
              symbolMode = true;
              symbolIndex = 0;
            } else {
              symbolMode = false;
            }
            stopCursorBlink();
          }
          handled = true;
          break;
        case -3: // lewo
          if (!symbolMode) {
            // With a multi-tap key pending, the first left press only ends that cycle; otherwise
            // the cursor moves left and wraps from 0 to the end of the text.
            if (multiTapKey == -1) {
              cursorPos--;
              if (cursorPos < 0) {
                cursorPos = text.length();
              }
            } else {
              multiTapKey = -1;
              onTextChanged();
            }

            cursorOn = true;
            cursorActive = true;

            repaint();
          } else {
            // In symbol mode left moves the selection back, wrapping to the last symbol.
            symbolIndex--;
            if (symbolIndex < 0) {
              symbolIndex = ".,'?!\"-()@/:_;+*=<>{}^\\".length() - 1;
            }
          }

          handled = true;

          break;
        case -4: // prawo
          if (!symbolMode) {
            // Mirrors the left key: it ends a pending cycle, or moves the cursor right and wraps
            // from the end back to 0.
            if (multiTapKey == -1) {
              cursorPos++;
              if (cursorPos > text.length()) {
                cursorPos = 0;
              }
            } else {
              multiTapKey = -1;
              onTextChanged();
            }

            cursorOn = true;
            cursorActive = true;

            repaint();
          } else {
            symbolIndex++;
            if (symbolIndex >= ".,'?!\"-()@/:_;+*=<>{}^\\".length()) {
              symbolIndex = 0;
            }
          }

          handled = true;

          break;
      }

      startCursorBlink();
    }

    return handled;
  }

  /**
   * Returns the current cycle character cased by mode; e.g. key 4 at index 1 gives 'h' in MODE_abc
   * and 'H' in MODE_ABC or MODE_Abc. MODE_123 gives the digit, and a key outside 0 to 9 gives a
   * space.
   */
  private char multiTapChar() {
    if (multiTapKey < 0 || multiTapKey > 9) {
      return ' ';
    }

    String s = String.valueOf(multiTapChars[multiTapKey].charAt(multiTapIndex));

    switch (inputMode) {
      case MODE_abc:
        s = s.toLowerCase();
        break;
      case MODE_ABC:
        s = s.toUpperCase();
        break;
      case MODE_123:
        s = multiTapKey + "";
        break;
      case MODE_Abc:
        s = s.toUpperCase();
        break;
    }

    return s.charAt(0);
  }

  /**
   * Holding a digit overwrites the character before the cursor with the digit itself, once per
   * press, because repeatHandled is cleared only on release.
   */
  public void keyRepeated(int key) {
    if (inputType == 5 || symbolMode) {
      return;
    }
    if (hasFocus && !repeatHandled && inputMode != MODE_123) {
      repeatHandled = true;

      int digit = key - '0';
      if (digit >= 0 && digit <= 9) {
        stopCursorBlink();
        if (Midlet.KKeyboard == 1) {
          cancelModeReset();
          multiTapKey = -1;
          multiTapIndex = 0;
        }

        text.setCharAt(cursorPos - 1, (char) (digit + '0'));
      }
    }
    startCursorBlink();
  }

  public void keyReleased(int key) {
    repeatHandled = false;
  }

  protected boolean traverse(int direction, int viewportWidth,
                             int viewportHeight, int[] visRect_inout) {
    boolean focusedHolder = this.focused;
    boolean trav = super.traverse(direction, viewportWidth, viewportHeight,
            visRect_inout);

    // Only a change from unfocused to focused resets the field: letters mode, or MODE_123 for
    // numeric types, no pending key, and the cursor at the end.
    if (!focusedHolder && this.focused) {
      multiTapKey = -1;

      if (inputType != 3 && inputType != 2) {
        inputMode = MODE_abc;
      } else {
        inputMode = MODE_123;
      }

      hasFocus = true;
      if (text != null) {
        cursorPos = text.length();
      } else {
        cursorPos = 0;
      }
      if (inputType != 5) {
        startCursorBlink();
        if (text.length() > 0) {
          enableClearCommand();
        } else {
          disableClearCommand();
        }

      }
    }

    return trav;
  }


  public void traverseOut() {
    cancelModeReset();
    stopCursorBlink();

    hasFocus = false;
    // Leaving the field hands the left soft key back to the command that clear displaced.
    if (screen.leftCommand == clearCommand && inputType != 5) {
      screen.commands.remove(savedCommand);
      screen.leftCommand = savedCommand;
    }
    super.traverseOut();
  }

  public final LinkedObjectList getCommands() {
    return super.getModel();
  }

  //-----------------------------------------------------------------------
  //--------------------------Task-----------------------
  private static void cancelModeReset() {
    if (modeResetTask != null) {
      modeResetTask.cancel();
      modeResetTask = null;
    }
  }

  /**
   * Stopping first and making a new BlinkTask is needed because a TimerTask cannot be scheduled
   * twice. The first toggle comes after 1 s and then every 500 ms.
   */
  public final void startCursorBlink() {
    stopCursorBlink();
    cursorOn = true;
    cursorActive = true;

    if (blinkTask == null) {
      blinkTask = new BlinkTask(this);
    }

    if (timer == null) {
      timer = new Timer();
    }

    timer.schedule(blinkTask, 1000L, 500L);
  }

  private void stopCursorBlink() {
    cursorOn = false;


    if (blinkTask != null) {
      try {
        blinkTask.cancel();
      } catch (Exception ex) {
      }
      blinkTask = null;
    }



    // Each stop also resets hintCounter, so the characters-left hint can show again.
    hintCounter = 0;
  }

  //------------------------------------------------------------------------------

  private int inputMode;
  private boolean cursorOn;
  boolean cursorActive;

  /**
   * The field is public and setText replaces this buffer, so references held elsewhere go stale
   * after each setText call.
   */
  public StringBuffer text;

  private int maxLength;
  /**
   * From the code: types 0 and 3 are masked, 2 and 3 are numeric, 5 is read-only, 6 wraps over
   * several lines, and 7 cycles letters only on keys 2 and 3.
   */
  private byte inputType;

  public int textX, textY, textWidth;
  private int textHeight;
  public int cursorPos;

  private static Timer timer;
  /**
   * Shared by all instances, so starting the blink on one field cancels any blink running on
   * another.
   */
  private static BlinkTask blinkTask;
  private boolean symbolMode;

  private boolean hasFocus = false;
  private int lineCount;

  public static final int MODE_abc = 1;
  public static final int MODE_ABC = 2;
  public static final int MODE_123 = 3;
  public static final int MODE_Abc = 4;

  private static Timer modeTimer;
  private static ResetTask modeResetTask;
  /**
   * Holds the digit whose letters can still cycle, or -1 when the next press starts a new
   * character.
   */
  public int multiTapKey;
  private int multiTapIndex;

  private boolean pendingModeSwitch = false;
  private boolean repeatHandled = false;
  private int symbolIndex;

  /**
   * Holds the left command displaced by clear, so disableClearCommand and traverseOut can put it
   * back.
   */
  private Command savedCommand;

  /**
   * Works only while focused; the displaced command is also added to the screen's command list,
   * and disableClearCommand removes it again.
   */
  public final void enableClearCommand() {
    if (focused && screen.leftCommand != clearCommand) {
      savedCommand = screen.leftCommand;
      screen.commands.add(savedCommand);
      screen.leftCommand = clearCommand;
    }
  }

  public final void disableClearCommand() {
    if (screen.leftCommand == clearCommand) {
      screen.commands.remove(savedCommand);
      screen.leftCommand = savedCommand;
    }
  }
}
