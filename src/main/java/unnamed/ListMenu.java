/*
 * Scrollable pop-up menu drawn at the bottom of a GameCanvas, whose submenus are further ListMenu
 * instances keyed by item id. addItem grows the panel upward one row per item until it reaches two
 * thirds of the screen height. Beyond that the list scrolls, with the selection held as firstIndex
 * plus selectedRow. paint reads labels by index, and labels stays null until updateLabels runs; a
 * submenu gets it when first opened. handleKey and handlePointer pass input to an open submenu,
 * move the selection, open a submenu, or fire controller.onMenuItem. They also close the menu and
 * restore whichever screen the canvas reports.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.GameController;

/**
 * Scrollable list menu with optional submenus.
 */
public final class ListMenu
{
    /**
     * Cap on itemWidth: a third of the canvas width when the canvas is wider than 200 pixels,
     * otherwise half.
     */
    private int menuWidth = 0;
    /**
     * Maximum panel height, two thirds of screenHeight; visibleRows is how many rowHeight rows fit
     * in it.
     */
    private int viewHeight = 0;
    private int backgroundColor = 0;
    private int foregroundColor = 0;
    private int highlightColor = 0;
    private int selectedTextColor = 0;
    private int screenHeight = 0;

    private GameCanvas canvas = null;
    private int leftMargin = 0;
    /**
     * Y of the panel's top edge. It starts at screenHeight (an empty panel) and moves up one row
     * per added item.
     */
    private int top = 0;
    private int itemWidth = 0;
    private int panelHeight = 0;
    /**
     * Maps an Integer item id to the ListMenu opened for that item; addItem fills it from its
     * second argument.
     */
    private Hashtable subMenus = new Hashtable();
    private Vector items = new Vector();
    /**
     * Display strings parallel to items, possibly shortened with "..."; rebuilt by updateLabels.
     */
    private String[] labels = null;
    /**
     * Only an active submenu receives keys and is painted by its parent; selecting a leaf or
     * cancelling clears it.
     */
    private boolean active = false;

    /**
     * X of the label text, ten pixels right of leftMargin. It is recomputed wherever leftMargin
     * changes, since this initializer still sees leftMargin as 0.
     */
    private int textX = leftMargin + 10;
    private int firstIndex = 0;
    /**
     * The selected item is firstIndex + selectedRow, and selectedRow stays within 0 .. visibleRows
     * - 1.
     */
    private int selectedRow = 0;
    private int itemCount = 0;
    private int visibleRows = 0;
    private int rowHeight = 0;
    private int drawY = 0;
    private boolean canScrollDown = false;
    private boolean canScrollUp = false;
    private int triangleWidth = 10;
    private int padding = 5;
    private int iconMargin = 5;
    private int triangleHeight = 10;
    private ListMenu activeSubmenu = null;
    /**
     * Set on a child when it is opened, so that choosing a leaf inside it can also reset and
     * deactivate the menu that opened it.
     */
    private ListMenu parentMenu = null;
    private GameController controller;
    private SoftKeyBar commandBar;

    public ListMenu(GameCanvas canvas, GameController ctrl, final String label,
        final int leftMargin, final int top, final int width,
        final int height, final int screenHeight, final int spacing)
    {
        this.canvas = canvas;
        this.controller = ctrl;
        backgroundColor = 5092692;
        foregroundColor = 0;
        highlightColor = 16777215;
        selectedTextColor = 0;

        this.screenHeight = screenHeight;
        this.leftMargin = 5;

        this.textX = this.leftMargin + 10;

        if (canvas.getWidth() > 200)
        {
            this.menuWidth = canvas.getWidth() / 3;
        }
        else
        {
            this.menuWidth = canvas.getWidth() / 2;
        }

        this.viewHeight = (2 * screenHeight) / 3;
        // Sets the shared Fonts.currentFont, which addItem, updateLabels and paint use for widths
        // and heights.
        Fonts.currentFont = Fonts.bodyFont();
        // A row is twice the font height. For example, font height 12 and screenHeight 300 give
        // rowHeight 24, viewHeight 200 and visibleRows 8.
        this.rowHeight = Fonts.currentFont.getHeight() << 1;
        this.visibleRows = this.viewHeight / this.rowHeight;
        this.top = this.screenHeight;
        String strLeft = "Menu";
        String strRight = "Close";
        commandBar = new SoftKeyBar(GameUtils.imageHeight, GameUtils.imageWidth, strLeft, strRight);
    }

    /**
     * Add item to menu.
     * 
     * @param item
     * @param parent
     */
    public final void addItem(final MenuItem item, final ListMenu parent)
    {
        // The ListMenu argument is stored as the submenu for this item, not as the menu it belongs
        // to.
        items.addElement(item);
        if (parent != null) subMenus.put(new Integer(item.getId()), parent);
        itemCount++;

        // Item width is the label width plus 15 plus iconMargin, so an 80-pixel label needs 100.
        // itemWidth keeps the widest such value, capped at menuWidth.
        int width = Fonts.currentFont.stringWidth(item.getLabel())
            + 15 + iconMargin;

        if (width < menuWidth)
        {
            if (width > itemWidth)
            {
                itemWidth = width;
            }
        }
        else
        {
            itemWidth = menuWidth;
        }

        // Grows the panel by one row. Once this would make it taller than viewHeight, the step is
        // undone: the item is still counted but is reached by scrolling. With screenHeight 300,
        // viewHeight 200 and rowHeight 24, the ninth item would give top 84 < 100, so top stays
        // 108 and panelHeight stays 192.
        top -= rowHeight;

        if (top < screenHeight - viewHeight)
        {
            // rollback
            top += rowHeight;
        }
        else
        {
            panelHeight = screenHeight - top;
        }
    }

    /**
     * Handle key press event.
     * 
     * @param keyCode
     */
    public final void handleKey(int keyCode)
    {
        boolean bKeyHandled = false;
        // While a submenu is open it takes every key: -3 closes it and clears its selection, and
        // any other key is forwarded. The return below stops this menu from acting on the same
        // key.
        if (activeSubmenu != null && activeSubmenu.active)
        {
            if (keyCode == -3)
            {
                activeSubmenu.resetSelection();
                activeSubmenu.active = false;
                activeSubmenu = null;
            }
            else
            {
                activeSubmenu.handleKey(keyCode);
            }
            bKeyHandled = true;
        }

        if (bKeyHandled)
        {
            return;
        }

        // -2 moves the selection one item forward: within the visible rows it moves the highlight,
        // and on the last visible row it scrolls by raising firstIndex. Nothing happens on the
        // last item. -1 mirrors this backward and stops at item 0.
        if (keyCode == -2)
        {
            if ((firstIndex + selectedRow) < (itemCount - 1))
            {
                // check if we need to scroll
                if (selectedRow < (visibleRows - 1))
                {
                    selectedRow++;
                }
                else
                {
                    firstIndex++;
                }

                canvas.requestRedraw();
            }
        }
        else if (keyCode == -1)
        {
            if ((firstIndex + selectedRow) > 0)
            {
                // check if we need to scroll
                if (selectedRow > 0)
                {
                    selectedRow--;
                }
                else
                {
                    firstIndex--;
                }

                canvas.requestRedraw();
            }
        }
        else if (keyCode == -4)
        {
            // -4 only opens a submenu; on a leaf item it does nothing.
            MenuItem item = selectedItem();

            if (item.hasSubmenu())
            {

                activeSubmenu =
                    (ListMenu) subMenus.get(new Integer(item.getId()));
                // The submenu is placed against the selected row and its left margin is set to
                // this menu's itemWidth. Its parent link and labels are set only when it becomes
                // active, so reopening an active one keeps its state.
                positionSubmenu(activeSubmenu);
                activeSubmenu.setLeftMargin(itemWidth);

                if (!activeSubmenu.active)
                {
                    activeSubmenu.parentMenu = this;
                    activeSubmenu.active = true;
                    activeSubmenu.updateLabels();
                }
                canvas.requestRedraw();
            }
        }
        else if (keyCode == -5 || 
                keyCode == -6)
        {
            // -5 and -6 open a submenu like -4. On a leaf they reset and hide this menu, show the
            // header, and report the item id to the controller. If this is a submenu they also
            // reset and deactivate the parent. refreshView runs in both cases.
            MenuItem item = selectedItem();

            if (item.hasSubmenu())
            {
                activeSubmenu =
                    (ListMenu) subMenus.get(new Integer(item.getId()));
                positionSubmenu(activeSubmenu);
                activeSubmenu.setLeftMargin(itemWidth);

                if (!activeSubmenu.active)
                {
                    activeSubmenu.parentMenu = this;
                    activeSubmenu.active = true;
                    activeSubmenu.updateLabels();
                }
                canvas.requestRedraw();
            }
            else
            {
                resetSelection();
                canvas.setListVisible(false);
                canvas.setHeaderVisible(true);
                this.active = false;
                controller.onMenuItem(item.getId());
                if (this.parentMenu != null)
                {
                    this.parentMenu.resetSelection();
                    this.parentMenu.active = false;
                }
            }
            controller.refreshView();
        }
        else if (keyCode == -7)
        {
            // -7 closes the menu and restores the screen the canvas reports, checked in this
            // order: connect goes home, and settings, help, join and score are re-shown after
            // clearScreens. Home only hides the list, and anything else shows the game.
            resetSelection();
            active = false;
            if (canvas.isConnectScreen())
            {
                controller.goHome();
            }
            else if (canvas.isSettingsScreen())
            {
                canvas.clearScreens();
                canvas.setSettingsShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isHelpScreen())
            {
                canvas.clearScreens();
                canvas.setHelpShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isJoinScreen())
            {
                canvas.clearScreens();
                canvas.setJoinShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isScoreScreen())
            {
                canvas.clearScreens();
                canvas.setScoreShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isHomeScreen())
            {
                canvas.setListVisible(false);
                canvas.requestRedraw();
            }
            else
            {
                canvas.clearScreens();
                canvas.setGameShown(true);
                canvas.requestRedraw();
            }
        }
    }

    /**
     * Paint menu.
     * 
     * @param g
     */
    public final void paint(final Graphics g)
    {
        // drawY starts 2 * padding + 2 pixels (12 with padding 5) above top, leaving room for the
        // up arrow.
        drawY = top - ((padding << 1) + 2);

        int startX = 0;
        int startY = 0;
        int w, h = 0;
        canScrollDown = false;
        canScrollUp = false;

        // Scroll arrows appear only when items outnumber rows. With 10 items, 8 rows and
        // firstIndex 1, both show: items 9 and beyond are hidden, and item 0 is above.
        if (visibleRows < itemCount)
        {
            if ((firstIndex + visibleRows) < itemCount)
            {
                canScrollDown = true;
            }

            if (firstIndex > 0)
            {
                canScrollUp = true;
            }
        }

        if (canvas.getWidth() != 320)
        {
            canvas.getWidth();
        }

        g.setColor(backgroundColor);
        // The background and the rows below are drawn 25 pixels lower than drawY, so this offset
        // must match theirs.
        g.fillRect(leftMargin, top + 25 - ((padding << 1) + 2), itemWidth,
                panelHeight + ((padding << 1) + 2));

        if (canScrollUp)
        {
            g.setColor(foregroundColor);
            g.fillTriangle(leftMargin + (itemWidth / 2) - (triangleWidth / 2),
                drawY + padding + 1,
                leftMargin + (itemWidth / 2) + (triangleWidth / 2),
                drawY + padding + 1, leftMargin + (itemWidth / 2), drawY + 1);
        }

        // Moves drawY past the arrow strip to the first row.
        drawY += padding + 1;

        g.setColor(highlightColor);

        // Highlight bar for the selected row, inset 5 pixels on each side.
        g.fillRect(leftMargin + 5, drawY + 25 + (selectedRow * rowHeight) - 1,
            itemWidth - 10, rowHeight);


        int index = firstIndex;
        int row = 0;

        // Walks from firstIndex to the end of items. Rows past visibleRows draw nothing and do not
        // advance drawY.
        while (index < itemCount)
        {
            if (row < visibleRows)
            {
                String label = labels[index];
                MenuItem menuItem = (MenuItem) items.elementAt(index);

                if (row == selectedRow)
                {
                    Fonts.bodyFont().setColor(selectedTextColor);
                    
                    Fonts.bodyFont().drawString(
                            label, 
                            textX, 
                            drawY + 25 + (Fonts.currentFont.getHeight() / 2), 
                            g);
                }
                else
                {
                    Fonts.bodyFont().setColor(foregroundColor);

                    Fonts.bodyFont().drawString(
                            label, 
                            textX,
                            drawY + 25 + (Fonts.currentFont.getHeight() / 2), 
                            g);
                }

                // Draws a right-pointing triangle iconMargin wide and triangleHeight tall, at the
                // row's right edge and centred on drawY + rowHeight / 2.
                if (menuItem.hasSubmenu())
                {
                    // draw sub menu indicator
                    h = drawY + (rowHeight / 2);
                    startY = drawY + (rowHeight / 2);
                    startX = leftMargin + itemWidth - iconMargin - 1;
                    w = leftMargin + itemWidth - 1;
                    
                    int y1, y3;
                    y1 = startY + (triangleHeight / 2);
                    y3 = startY - (triangleHeight / 2);

                    g.fillTriangle(startX, 
                        y1,
                        startX, 
                        y3,
                        w, 
                        h);
                 }

                drawY += rowHeight;
            }
            index++;
            row++;
        }

        // A downward arrow just below the last drawn row.
        if (canScrollDown)
        {
            g.setColor(foregroundColor);
            g.fillTriangle(leftMargin + (itemWidth / 2) - (triangleWidth / 2),
                drawY,
                leftMargin + (itemWidth / 2) + (triangleWidth / 2), drawY,
                leftMargin + (itemWidth / 2), drawY + padding);
        }

        // now allow the children to paint onto the parent canvas.
        if (activeSubmenu != null && activeSubmenu.active)
        {
            // Painted after this menu, so the submenu draws over it; the soft-key bar is painted
            // last.
            activeSubmenu.paint(g);
        }
        commandBar.paint(g);
    }

    /**
     * setActive
     * 
     * @param active
     */
    public final void setActive(final boolean active)
    {
        this.active = active;
    }

    /**
     * Build the display labels, shortening those too wide for the menu.
     */
    public final void updateLabels()
    {
        // A label fits when its width + 8 + iconMargin + the width of "..." is at most itemWidth.
        // Otherwise it is cut from the end one character per pass and "..." is appended. Each pass
        // takes the first end characters before decrementing end, so the first pass leaves the
        // label whole.
        labels = new String[itemCount];

        for (int i = 0; i < itemCount; i++)
        {
            MenuItem menuItem = (MenuItem) items.elementAt(i);
            String item = menuItem.getLabel();
            String value = item;
            int sw = Fonts.currentFont.stringWidth("...");

            if (Fonts.currentFont.stringWidth(value) + 8 + iconMargin + sw > itemWidth)
            {
                int end = item.length();

                while (Fonts.currentFont.stringWidth(value) + 8 + iconMargin +
                    sw > itemWidth)
                {
                    value = item.substring(0, end);
                    end--;
                }
                value += "...";
            }

            labels[i] = value;
        }
    }

    /**
     * selectedItem
     * 
     * @return
     */
    private MenuItem selectedItem()
    {
        // Absolute index into items, combining scroll offset and visible row.
        int index = firstIndex + selectedRow;

        return (MenuItem) items.elementAt(index);
    }

    /**
     * selectedIndex
     * 
     * @return
     */
    private int selectedIndex()
    {
        return firstIndex + selectedRow;
    }

    /**
     * Place the menu so that its bottom is at the given height.
     * 
     * @param screenHeight
     */
    private void layoutForHeight(final int screenHeight)
    {
        // Sets top so that the panel's bottom sits at the given y. The height is min(itemCount,
        // visibleRows) rows plus 12 pixels of padding. For a bottom of 200 with 3 items at
        // rowHeight 24, top is 200 - 72 - 12 = 116.
        this.screenHeight = screenHeight;
        if (itemCount > visibleRows)
        {
            top = this.screenHeight - (visibleRows * rowHeight)
                - ((padding << 1) + 2);
        }
        else
        {
            top = this.screenHeight - (itemCount * rowHeight)
                - ((padding << 1) + 2);
        }
    }

    /**
     * Position a submenu relative to the selected row.
     * 
     * @param submenu
     */
    private void positionSubmenu(final ListMenu submenu)
    {
        int numRows = submenu.items.size();
        // Counts the rows from the selected row to the bottom of the visible area; the submenu
        // opens below only if all of its items fit there.
        int rowsShownWithoutScrolling = visibleRows - selectedRow;

        // If there's room underneath, lay it out below.
        if (rowsShownWithoutScrolling >= numRows)
        {
            // the "top" of the parent + alignment of submenu with the
            // parent
            int submenuTop = top + (selectedRow * rowHeight) + padding + 1;
            // the "bottom" of the submenu
            int submenuBottom = submenuTop + ((numRows * rowHeight)
                + padding + 1);

            submenu.layoutForHeight(submenuBottom);
        }
        else
        {
            // otherwise, just put the submenu in a tall one-screen window so
            // it can be scrolled around.
            submenu.layoutForHeight(screenHeight + (padding << 1) + 2);
        }
    }

    /**
     * Reset selection.
     */
    private void resetSelection()
    {
        firstIndex = 0;
        selectedRow = 0;
    }

    /**
     * Set left margin of menu.
     * 
     * @param leftMargin
     */
    private void setLeftMargin(final int leftMargin)
    {
        // Keeps textX in step with the margin, since paint draws labels at textX.
        this.leftMargin = leftMargin;
        this.textX = this.leftMargin + 10;
    }
    
    /**
     * Handle a pointer press.
     * 
     * @param x
     * @param y
     */
    public final void handlePointer(final int x, final int y)
    {
        // check for clicks on the list menu
    	int itemClicked = -1;

        // The list is hit-tested as a band ending 10 pixels above the soft-key bar and reaching up
        // itemCount rows. With canvas height 320 and a bar height of 30, bottom is 280, and 5 rows
        // of 24 put top at 160. This local top shadows the field.
        int bottom = canvas.getHeight() - 10 - GameUtils.getBarHeight();
        int top = bottom - itemCount * rowHeight;
        
        if ((y > top) && (y < bottom)
                && x < itemWidth)
        {
        	// The row is found by GameController.rowAt, with y made relative to the band's top.
        	itemClicked = GameController.rowAt(x, y 
                    - (canvas.getHeight() - 10 
        	            - GameUtils.getBarHeight() 
        	                - itemCount * rowHeight), 
        	                itemWidth, 
        	                    itemCount * rowHeight, 
        	                        rowHeight, 
        	                            rowHeight, 
        	                                selectedIndex(), 
        	                                        true);

        	// A tap on the selected item acts like a select key: it opens the submenu or fires the
        	// leaf. A tap on another valid index only moves the highlight.
        	if (itemClicked == selectedIndex())
            {
                MenuItem item = selectedItem();

                if (item.hasSubmenu())
                {
                    activeSubmenu =
                        (ListMenu) subMenus.get(new Integer(item.getId()));
                    positionSubmenu(activeSubmenu);
                    activeSubmenu.setLeftMargin(itemWidth);

                    if (!activeSubmenu.active)
                    {
                        activeSubmenu.parentMenu = this;
                        activeSubmenu.active = true;
                        activeSubmenu.updateLabels();
                    }
                    canvas.requestRedraw();
                }
                else
                {
                    resetSelection();
                    this.active = false;
                    canvas.setListVisible(false);
                    canvas.setHeaderVisible(true);
                    controller.onMenuItem(item.getId());
                    if (this.parentMenu != null)
                    {
                        this.parentMenu.resetSelection();
                        this.parentMenu.active = false;
                    }
                }            	
            }
        	else if (itemClicked >= 0 && itemClicked < itemCount)
            {
                selectedRow = itemClicked - firstIndex;
                canvas.requestRedraw();
            }
        }
        
        // check for clicks on the cancel button
        if (y > canvas.getHeight() 
        		- GameUtils.getBarHeight() 
        		&& x > canvas.getWidth() - 60)
        {
            resetSelection();
            active = false;
            if (canvas.isConnectScreen())
            {
                controller.goHome();
            }
            else if (canvas.isSettingsScreen())
            {
                canvas.clearScreens();
                canvas.setSettingsShown(true);
                canvas.requestRedraw();
            }
            else if  (canvas.isHelpScreen())
            {
                canvas.clearScreens();
                canvas.setHelpShown(true);
                canvas.requestRedraw();
            }
            else if  (canvas.isJoinScreen())
            {
                canvas.clearScreens();
                canvas.setJoinShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isScoreScreen())
            {
                canvas.clearScreens();
                canvas.setScoreShown(true);
                canvas.requestRedraw();
            }
            else if (canvas.isHomeScreen())
            {
                canvas.setListVisible(false);
                canvas.requestRedraw();
            }
            else
            {
                canvas.clearScreens();
                canvas.setGameShown(true);
                canvas.requestRedraw();
            }
        }
        
    }
}
