/*
 * Lets the user walk the device file system and pick a file or a folder, handing the pick to a
 * result listener. A stack of entered folders is the browser's position: when it is empty, the
 * roots are listed, and otherwise the top folder's contents are. Each move (enter, back) stops the
 * running listing thread, resets the item list and starts a new thread that runs the listing. The
 * listing fills items first and then loads thumbnails for file entries. The volatile cancel flag
 * and interrupts are how a move stops the thread running before it.
 */
package unnamed;

import app.messenger.Midlet;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends ItemCanvas implements Runnable {

    /**
     * Shared by all instances and created once, by the first constructor, so their labels come
     * from the localization active at that time.
     */
    private static Command selectCommand;

    private static Command backCommand;

    /**
     * Static, so each new browser overwrites it; every instance returns to the screen given by the
     * most recent constructor. Error paths cast it to ItemCanvas, so it must be one.
     */
    private static Displayable returnScreen;

    private boolean folderMode = false;

    /**
     * Filters which files are listed and receives the chosen file or folder.
     */
    private ResultListener resultListener;

    private static Image driveIcon;

    /**
     * Position to restore once the next listing ends; zero after entering a folder, or the stored
     * position of the popped folder after going back.
     */
    private int savedScroll = 0;

    private int savedIndex = 0;

    /**
     * Folders entered so far, the current one at the tail; a size of 1 means a drive root is being
     * shown.
     */
    private LinkedObjectList navStack = null;

    /**
     * Offered only in folder mode and only below a drive root, letting the user pick the folder
     * being shown.
     */
    private WrappedTextItem header;

    /**
     * Checked by every listing and thumbnail loop so a stopped thread quits between entries.
     */
    private volatile boolean cancelled = false;

    private Thread worker = null;

    public FileBrowser(String title, boolean folderMode, Displayable returnScreen,
            ResultListener resultListener) {
        super(title);
        this.resultListener = resultListener;

        this.folderMode = folderMode;
        FileBrowser.returnScreen = returnScreen;
        if (selectCommand == null) {
            selectCommand = new Command(Localization.getText("select"),
                    Command.ITEM, 1);
            backCommand = new Command(Localization.getText("back"),
                    Command.BACK, 99);
        }

        navStack = new LinkedObjectList();

        addCommand(selectCommand);
        addCommand(backCommand);

        header = new ActionCommand(this, Localization.getText("file_select_here"));
        header.selectable = true;

        if (driveIcon == null) {
            try {
                driveIcon = Image.createImage("/drive.png");
            } catch (Exception e) {
            }
        }

        // The constructor starts the first listing at once, with an empty stack, so the roots are
        // listed.
        cancelled = false;
        worker = new Thread(this);
        worker.start();
    }

    public final void run() {
        try {
            if (navStack.head == null) {
                // List the file system roots
                Enumeration roots = FileSystemRegistry.listRoots();
                String root;
                while (roots.hasMoreElements() && !cancelled) {
                    root = (String) roots.nextElement();
                    // The short sleeps give the UI thread time and make the loop a point where an
                    // interrupt from stopLoading ends the run with an InterruptedException.
                    Thread.sleep(2);
                    appendItem(new FolderItem(this, "file:///" + root,
                            driveIcon));
                }
            } else {
                FolderItem top = (FolderItem) navStack.tail.value;
                // Size 2 or more means a folder below a drive root; drive roots get no select-here
                // header.
                if (folderMode && navStack.size >= 2) {
                    header.text = Localization.format("select_folder", new Object[]{top.name});
                    appendItem(header);
                }

                String path = top.path;
                FileConnection fileConnection = null;

                boolean hadDir = false;
                try {
                    String name;
                    fileConnection = (FileConnection) Connector.open(path,
                            Connector.READ);

                    // First pass adds only entries ending in '/', so all folders appear before any
                    // file.
                    for (Enumeration en = fileConnection.list(); en
                            .hasMoreElements()
                            && !cancelled;) {
                        name = (String) en.nextElement();
                        if (name.charAt(name.length() - 1) == '/') {
                            Thread.sleep(2);

                            appendItem(new FolderItem(this, path + name, null));
                            hadDir = true;
                        }
                    }

                    fileConnection.close();
                    fileConnection = null;

                    // Second pass lists files, in file mode only; the directory is opened again
                    // for a fresh enumeration.
                    if (!folderMode) {
                        fileConnection = (FileConnection) Connector.open(path,
                                Connector.READ);
                        for (Enumeration en = fileConnection.list(); en
                                .hasMoreElements()
                                && !cancelled;) {
                            name = (String) en.nextElement();
                            if (name.charAt(name.length() - 1) != '/') {
                                FileItem item = new FileItem(this, path + name);
                                // resultListener decides which files appear. Every file is still opened
                                // once for its size, even if it is rejected.
                                if (resultListener.accepts(item)) {
                                    Thread.sleep(2);
                                    appendItem(item);
                                    // The flag counts accepted files too, so "empty folder" shows
                                    // only when neither folders nor accepted files were added.
                                    hadDir = true;
                                }
                            }
                        }

                        fileConnection.close();
                        fileConnection = null;
                    }

                    if (!folderMode && hadDir == false) {
                        appendItem(new WrappedTextItem(
                                Localization.getText("empty_folder"), false));
                    }
                } catch (InterruptedException e) {
                    cancelled = true;
                } catch (Exception e) {
                    // Any read failure leaves the browser and shows the error on the return
                    // screen.
                    ItemCanvas canvas = (ItemCanvas) returnScreen;
                    Midlet.SetDisplay(canvas);
                    canvas.showMessage(Localization.getText("cant_read_user_data"));
                } finally {
                    if (fileConnection != null) {
                        try {
                            fileConnection.close();
                        } catch (Exception e) {
                        }
                    }
                }

                // Restores the scroll position and focus after the listing, so going back lands on
                // the entry that was used to enter the child folder.
                scrollOffset = savedScroll;
                focusIndex = savedIndex;
                repaint();

                System.gc();
            }
        } catch (Exception e) {
            cancelled = true;
            ItemCanvas canvas = (ItemCanvas) returnScreen;
            Midlet.SetDisplay(canvas);
            canvas.showMessage(Localization.getText("cant_read_user_data"));
        }

        // Thumbnails load only after a folder listing that was not cancelled; root listings have
        // no file items. Failures end the pass without a message.
        if (navStack.head != null && !cancelled) {
            // Load the file thumbnails once the listing is shown
            try {
                for (ListNode n = items.head; n != null && !cancelled; n = n.next) {
                    if (n.value instanceof FileItem) {
                        Thread.sleep(2);
                        ((FileItem) (n.value)).loadThumbnail();
                    }
                }
            } catch (InterruptedException e) {
                cancelled = true;
            } catch (Exception e) {
            }

            System.gc();
        }
    }

    /**
     * Saves the current position on the child being entered; back reads it from the stack tail
     * before popping.
     */
    public final void enterFolder(FolderItem item) {
        item.scroll = scrollOffset;
        item.focusIndex = focusIndex;

        // The old thread must stop before the stack and item list change, because it reads both.
        stopLoading();
        navStack.add(item);
        savedScroll = 0;
        savedIndex = 0;
        scrollOffset = 0;
        focusIndex = 0;
        items = null;
        items = new LinkedObjectList();
        System.gc();
        cancelled = false;
        worker = new Thread(this);
        worker.start();
    }

    /**
     * Returns the folder being shown, the stack tail, so at least one folder must have been
     * entered.
     */
    public final void onSelect() {
        stopLoading();
        FolderItem item = (FolderItem) navStack.tail.value;
        Midlet.iDisplay.setCurrent(returnScreen);
        items = null;
        System.gc();
        resultListener.handleResult(this, item);
    }

    public final void selectFile(FileItem item) {
        stopLoading();
        Midlet.iDisplay.setCurrent(returnScreen);
        items = null;
        System.gc();
        resultListener.handleResult(this, item);
    }

    /**
     * Does not wait for the thread to end: it sleeps one second, blocking the caller, to give the
     * thread time to see the flag or interrupt before the items are cleared.
     */
    private void stopLoading() {
        cancelled = true;
        worker.interrupt();
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
        }

        clearItems();
    }

    public final void dispatchCommand(Command cmd) {
        if (cmd == selectCommand) {
            // The focused item is taken before stopLoading clears the list.
            BaseItem item = getCurrentItem();
            stopLoading();
            item.activate();
        } else if (cmd == backCommand) {
            // At the roots, back leaves the browser without calling the listener.
            if (navStack.tail == null) {
                stopLoading();
                Midlet.iDisplay.setCurrent(returnScreen);
                items = null;
                System.gc();
            } else {
                stopLoading();
                try {
                    FolderItem item = (FolderItem) navStack.tail.value;
                    savedScroll = item.scroll;
                    savedIndex = item.focusIndex;
                } catch (Exception e) {
                }

                // Pops the tail by hand, keeping head, tail and size consistent; popping the last
                // folder empties the stack, so the roots are listed again.
                if (navStack.tail.previous == null) {
                    navStack.head = navStack.tail = null;
                    navStack.size = 0;
                } else {
                    navStack.tail = navStack.tail.previous;
                    navStack.tail.next = null;
                    navStack.size--;
                }

                items = null;
                items = new LinkedObjectList();
                System.gc();
                cancelled = false;
                worker = new Thread(this);
                worker.start();
            }
        }
    }

}
