/*
 * Pop-up menu that grows upward from a bottom edge, with cascading child menus stored in a table
 * keyed by item index. addItem widens the rows and raises the top edge, and layoutLabels must then
 * build the cut labels before paint runs. Key codes reach handleCommand and touches reach
 * handlePointer. Both move a highlight inside a window of visibleCount rows that starts at
 * scrollOffset. They open the child of an item whose isVisible is true, or close the menu and pass
 * a leaf item's index to the controller's dispatchKey. While a child is open, the parent forwards
 * keys to it and paints it on top of itself.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.LudoGameController;

public final class MenuScreen {
    /**
     * Upper limit for maxItemWidth: a third of the canvas width when the canvas is wider than 200
     * pixels, otherwise half of it.
     */
    private int columnWidth = 0;
    /**
     * Two thirds of the screen height passed to the constructor; addItem never raises the top edge
     * beyond it.
     */
    private int panelHeight = 0; //drawable panel height
    private int backgroundColor = 0;
    private int arrowColor = 0;
    private int textColor = 0;
    private int selectedColor = 0;
    private int screenHeight = 0; //bottom edge of the menu
    private LudoCanvas canvas = null; //ref for repaint
    private int leftMargin = 0; //x
    private int itemsTop = 0; //top of items
    private int maxItemWidth = 0; //max req width
    private int contentHeight = 0;// available height for drawing
    private Hashtable submenus = new Hashtable();//openSubMenu case
    private Vector items = new Vector();//list of items
    private String[] labels = null; //trimmed names for padding
    private boolean open = false; //open or close or first init
    /**
     * The initializer sees leftMargin as 0. The constructor and setLeftMargin recompute it as
     * leftMargin plus 10.
     */
    private int textX = this.leftMargin + 10; //start drawing text
    private int scrollOffset = 0;//start scroll index
    private int selectedIndex = 0; //highlighted index
    private int itemCount = 0; //total number
    private int visibleCount = 0; //viewable items
    /**
     * Twice the small bold character height. Rows, the highlight bar and the touch bands are all
     * measured in it.
     */
    private int rowHeight = 0;
    private int drawY = 0; //draw from
    private boolean canScrollDown = false;
    private boolean canScrollUp = false;
    private int arrowWidth = 10;
    private int padding = 5;
    private int rightPadding = padding;
    private int arrowHeight = 10;
    private MenuScreen openSubmenu = null; //opensubmenu
    /**
     * Set when a parent opens this menu, so that dispatching a leaf item here also resets and
     * closes the parent.
     */
    private MenuScreen parentMenu = null;

    private LudoGameController    game;
    private SoftKeyBar  softKeys;

    public MenuScreen(LudoCanvas canvas, LudoGameController game, String variant,
    		int leftMgn, int top, int width, int height, int scrnHgt, int position) {
        this.canvas = canvas;
        this.game = game;
        this.backgroundColor = 0x4DB554; 
        this.arrowColor = 0x000000;
        this.textColor = 0xFFFFFF;
        this.selectedColor = 0x000000;
        this.screenHeight = scrnHgt;

        this.leftMargin = 5;
        this.textX = this.leftMargin + 10;
        if (canvas.getWidth() > 200) {
        	this.columnWidth = canvas.getWidth()/3;
        }else{
        	this.columnWidth = canvas.getWidth()/2;
        }
        
        // Example: with a screen height of 320 and a character height of 10, panelHeight is 213,
        // rowHeight is 20 and visibleCount is 10.
        this.panelHeight = (2*scrnHgt)/3;
        // addItem and processMenuItemName measure with BitmapFont.current, so their widths depend
        // on the font that is current when they run.
        BitmapFont.current = BitmapFont.getSmallBold();

        this.rowHeight = BitmapFont.current.getCharHeight() << 1;
        this.visibleCount = this.panelHeight / this.rowHeight;
        this.itemsTop = this.screenHeight;

        this.softKeys = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "Menu", "Close");
    }

    /**
     * Maps the item's index to its child menu when one is given. It widens maxItemWidth to 15 plus
     * 5 plus the name width, capped at columnWidth. Example: with columnWidth 80, a 50-pixel name
     * gives 70, while a 70-pixel name gives 90 and is capped at 80. itemCount grows even after the
     * top edge stops moving, and the extra items are reached by scrolling.
     */
    public final void addItem(MenuItem item, MenuScreen submenu) {
        this.items.addElement(item);
        if (submenu != null) this.submenus.put(new Integer(item.getIndex()), submenu);
        this.itemCount++;
        int itemWidth = 15 + rightPadding + BitmapFont.current.stringWidth(item.getName());
        if (itemWidth < columnWidth) {
        	if (itemWidth > this.maxItemWidth) {
        		this.maxItemWidth = itemWidth;
        	}
        } else {
        	maxItemWidth = columnWidth;
        }

        // Each item raises the top edge by one row, and a row that would cross screenHeight minus
        // panelHeight is taken back. With the numbers above, the top stops at 120 after 10 items
        // and contentHeight stays at 200.
        this.itemsTop -= this.rowHeight;
        if (this.itemsTop < this.screenHeight - this.panelHeight) {
        	this.itemsTop += this.rowHeight;
        } else {
        	this.contentHeight = screenHeight - this.itemsTop;
        }
    }
    
    /**
     * Key codes: -1 and -2 move the highlight, -3 closes an open child, -4 opens the selected
     * item's child, -5 activates the selected item and -7 closes the menu. Any other code is
     * ignored. The loop exists only so that -6 can run a second time as -5.
     */
    public final void handleCommand(int itemIndex) {
        while (true) {
            boolean processKey = true;
            // While a child is open the parent does nothing else. Only -3 is kept here; it resets
            // the child's scroll and closes it.
            if (this.openSubmenu != null && this.openSubmenu.open) {
                processKey &= false;
                if (itemIndex == -3) {
                    this.openSubmenu.resetScroll();
                    this.openSubmenu.open = false;
                    this.openSubmenu = null;
                } else {
                    this.openSubmenu.handleCommand(itemIndex);
                }
            }

            if (!processKey) {
                return;
            }
            if (itemIndex == -2) {
                // The absolute position is scrollOffset plus selectedIndex. The highlight moves
                // down to the last visible row, after which the window scrolls instead. Example:
                // with 4 rows visible, 6 items, the highlight on row 3 and offset 0, pressing down
                // sets the offset to 1 and the highlight stays on the bottom row.
                if (this.scrollOffset + this.selectedIndex < this.itemCount - 1) {
                    if (this.selectedIndex < this.visibleCount - 1) {
                        this.selectedIndex++;
                    } else {
                        this.scrollOffset++;
                    }
                    this.canvas.refresh();
                }
                return;
            }
            if (itemIndex == -1) {
                if (this.scrollOffset + this.selectedIndex > 0) {
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                    } else {
                        this.scrollOffset--;
                    }
                    this.canvas.refresh();
                }
                return;
            }
            if (itemIndex == -4) {
                MenuItem selectedItem = this.getSelectedItem();
                // An item whose isVisible is true is treated as owning a child. The child is
                // positioned and indented to this menu's maxItemWidth, and its labels are laid out
                // when it opens after being closed.
                if (selectedItem.isVisible()) {
                    this.openSubmenu = (MenuScreen)this.submenus.get(new Integer(selectedItem.getIndex()));
                    this.openSubmenu(this.openSubmenu);
                    this.openSubmenu.setLeftMargin(this.maxItemWidth);
                    if (!this.openSubmenu.open) {
                        this.openSubmenu.parentMenu = this;
                        this.openSubmenu.open = true;
                        this.openSubmenu.layoutLabels();
                    }
                    this.canvas.refresh();
                    return;
                }
                return;
            }
            if (itemIndex == -5) {
                // Runs before a submenu is opened or an action is dispatched, so that a request the
                // action sends keeps its progress indicator running.
                this.game.pauseProgress();
                MenuItem selectedItem = this.getSelectedItem();
                if (selectedItem.isVisible()) { 
                    
                    this.openSubmenu = (MenuScreen)this.submenus.get(new Integer(selectedItem.getIndex()));
                    this.openSubmenu(this.openSubmenu);
                    this.openSubmenu.setLeftMargin(this.maxItemWidth);
                    if (!this.openSubmenu.open) {
                        this.openSubmenu.parentMenu = this;
                        this.openSubmenu.open = true;
                        this.openSubmenu.layoutLabels();
                    }
                    this.canvas.refresh();
                    
                } else {
                    // For a leaf item, this menu closes and hides before dispatchKey runs with the
                    // item's own index, and afterwards the parent, if there is one, is reset and
                    // closed.
                    this.resetScroll();
                    this.open = false;
                    this.canvas.setMenuVisible(false); 
                    this.canvas.setBackPressed(true);
                    
                    this.game.dispatchKey(selectedItem.getIndex());
                    if (this.parentMenu != null) {
                        this.parentMenu.resetScroll();
                        this.parentMenu.open = false;
                    }
                }
                return;
            }
            // Closes the menu and returns to the first canvas state that matches, checked in this
            // order: action, dashboard, my games, lobby, status, then menu. If none matches, the
            // turn screen is shown. handlePointer repeats the same order.
            if (itemIndex == -7) {
                this.resetScroll();
                this.open = false;
                
                if(canvas.isActionVisible()){
                	
                	this.game.restoreGame(); 
                }
                else if(canvas.isDashboardVisible()){

                    canvas.hideAllScreens();
                    canvas.setDashboardVisible(true);
                    canvas.refresh();
                   
                }else if(canvas.isMyGamesVisible()){
                	
                	 canvas.hideAllScreens();
            		 canvas.setMyGamesVisible(true);
                     canvas.refresh();
               
                }else if(canvas.isLobbyShown()){
                	
               	 	canvas.hideAllScreens();
           		 	canvas.setMenuVisible(true);
                    canvas.refresh();
               
                }else if(canvas.isStatusVisible()){
                	
               	 	canvas.hideAllScreens();
               	 	canvas.setStatusVisible(true);
                    canvas.refresh();
               
                } else if (canvas.isMenuVisible()) {
                	canvas.setMenuVisible(false);
                    canvas.refresh();
                } else {
                	canvas.hideAllScreens();
           		 	canvas.setTurnVisible(true);
                    canvas.refresh();
                }	
                return;
            }
            if (itemIndex != -6) {
                return;
            }
            // the left soft key is handled like the select key
            itemIndex = -5;
        }
    }

    /**
     * Drawing order: the panel, the up arrow, a white bar behind the selected row, at most
     * visibleCount labels from scrollOffset, a side triangle for items that own a child, the down
     * arrow, any open child, and the soft keys last. Rows are drawn 25 pixels below the computed
     * positions. labels is read by index, so layoutLabels must have run after the last addItem.
     */
    public final void paint(Graphics g) {
        this.drawY = this.itemsTop - (2*padding + 2);
       
        this.canScrollDown = false;
        this.canScrollUp = false;

        // Example: with 6 items, 4 visible and offset 2, rows 2 to 5 are shown, so only the up
        // arrow is drawn.
        if (this.visibleCount < this.itemCount) {
            if (this.scrollOffset + this.visibleCount < this.itemCount) {
                this.canScrollDown = true;
            }

            if (this.scrollOffset > 0) {
                this.canScrollUp = true;
            }
        }
        if (canvas.getWidth() != 320) {
            canvas.getWidth();
        }
      
        g.setColor(this.backgroundColor);
        g.fillRect(this.leftMargin, this.itemsTop+25-(2*padding + 2), this.maxItemWidth,
                this.contentHeight+(2*padding + 2));
        
        if (this.canScrollUp) {
            g.setColor(this.arrowColor);
            g.fillTriangle(this.leftMargin + this.maxItemWidth/2 - this.arrowWidth/2, this.drawY+padding+1,
                    this.leftMargin + this.maxItemWidth/2 + this.arrowWidth/2, this.drawY+padding+1,
                    this.leftMargin + this.maxItemWidth/2, this.drawY + 1);
        }

        this.drawY += padding + 1;  
        g.setColor(0xFFFFFF);
	   	g.fillRect(leftMargin+5, this.drawY+25+this.selectedIndex*this.rowHeight - 1, this.maxItemWidth - 10, this.rowHeight);
      

        for (int i = this.scrollOffset, idx = 0; i < this.itemCount; i++, idx++) {
            if (idx < this.visibleCount) {
                String label = this.labels[i];
                MenuItem item = (MenuItem)this.items.elementAt(i);
                if (idx == this.selectedIndex) {
                	 
                	BitmapFont.getSmallBold().setRow(this.selectedColor);
                	BitmapFont.getSmallBold().drawString(label, this.textX, this.drawY + 25 + BitmapFont.current.getCharHeight()/2 , g);
                 
                } else {
                	 BitmapFont.getSmallBold().setRow(this.arrowColor);
                	 BitmapFont.getSmallBold().drawString(label, this.textX, this.drawY + 25 + BitmapFont.current.getCharHeight()/2, g);
                }

                if (item.isVisible()) {
                    g.fillTriangle(this.leftMargin + this.maxItemWidth-rightPadding-1, this.drawY+25+this.rowHeight/2+this.arrowHeight/2,
                    		this.leftMargin + this.maxItemWidth-rightPadding-1, this.drawY+25+this.rowHeight/2 - this.arrowHeight/2,
                            this.leftMargin + this.maxItemWidth-1, this.drawY+25 + this.rowHeight/2);
                }

                this.drawY += this.rowHeight;                
            }
        }

        if (this.canScrollDown) {
            g.setColor(this.arrowColor);  
            g.fillTriangle(this.leftMargin + this.maxItemWidth/2 - this.arrowWidth/2, this.drawY,
                    this.leftMargin + this.maxItemWidth/2 + this.arrowWidth/2, this.drawY,
                    this.leftMargin + this.maxItemWidth/2, this.drawY + this.padding);
        }

        if (this.openSubmenu != null && this.openSubmenu.open) {
            this.openSubmenu.paint(g);
        }

        this.softKeys.paint(g);
    }

    public final void setOpen(boolean isOpen) {
        this.open = isOpen;
    }

    /**
     * Rebuilds every label from the current items and maxItemWidth.
     */
    public final void layoutLabels() {
        this.labels = new String[this.itemCount];
        for (int i=0; i<this.itemCount; i++) {
        	this.labels[i] = this.processMenuItemName((((MenuItem)this.items.elementAt(i)).getName()));
        }
    }

    private MenuItem getSelectedItem() {
        int itemIndex = this.scrollOffset + this.selectedIndex;
        return (MenuItem) this.items.elementAt(itemIndex);
    }

    private int getSelectedIndex() {
        return this.scrollOffset + this.selectedIndex;
    }

    /**
     * Moves the bottom edge and recomputes the top from the row count, capped at visibleCount,
     * plus a 12-pixel margin.
     */
    private void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
        
        if (this.itemCount > this.visibleCount) {
            this.itemsTop = this.screenHeight - this.visibleCount*this.rowHeight - (2*padding + 2);
        } else {
            this.itemsTop = this.screenHeight - this.itemCount*this.rowHeight - (2*padding + 2);
        }
    }

    /**
     * When the child's items fit in the window rows from the highlight down, its first row lines
     * up with the selected row. Otherwise the child is anchored at this menu's bottom edge plus
     * 12. Example: itemsTop 120, rowHeight 20, highlight on row 2 and three child items give a
     * child bottom of 120 + 40 + 6 + 60 + 6 = 232 and a child top of 232 - 60 - 12 = 160, which is
     * 120 + 40.
     */
    private void openSubmenu(MenuScreen submenu) {
        int submenuItems = submenu.items.size();
        if (this.visibleCount - this.selectedIndex >= submenuItems) {
            int top = this.itemsTop + this.selectedIndex*this.rowHeight + padding + 1;
            submenu.setScreenHeight(top + submenuItems*this.rowHeight + padding + 1);
        } else {
            submenu.setScreenHeight(this.screenHeight + (2*padding + 2));
        }
    }

    private void resetScroll() {
        this.scrollOffset = 0;
        this.selectedIndex = 0;
    }

    private void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
        this.textX = this.leftMargin + 10;
    }
    /**
     * The local padding of 8 shadows the field of 5. Only names that with 8 and 5 are wider than
     * maxItemWidth are cut. Characters are then dropped until the text plus 8, 5 and the dots
     * width fits, and "..." is appended.
     */
    private String processMenuItemName(String itemName) {
    	int padding = 8;
        int fontWidth = BitmapFont.current.stringWidth(itemName);
        int dotsLen = BitmapFont.current.stringWidth("...");
        if (fontWidth + padding + rightPadding > this.maxItemWidth) {
            int j = itemName.length();
            while (BitmapFont.current.stringWidth(itemName) + padding + rightPadding + dotsLen > this.maxItemWidth) {
                // j is decremented after use, so the first pass keeps the whole name and each
                // later pass drops one more trailing character.
                itemName = itemName.substring(0, j--);
            }
            return itemName + "...";
        }
        return itemName;
    }

    /**
     * The row band ends 10 pixels above the bar, is itemCount rows tall and lies left of
     * maxItemWidth. The result of computeRatio is treated as an absolute item index. Tapping the
     * item that is already selected activates it, as the select key does, while any other index
     * from 0 to itemCount minus 1 only moves the highlight. A touch in the bar's rightmost 60
     * pixels closes the menu, as -7 does.
     */
    public final void handlePointer(int x, int y) {
        if (y > canvas.getHeight() - 10 - GameUtils.getBarHeight() - itemCount*rowHeight
        	 && y < canvas.getHeight() - GameUtils.getBarHeight() - 10
        	 && x < maxItemWidth) {
        	int newSelIdx = LudoGameController.computeRatio(x, 
        			y - (canvas.getHeight() - 10 - GameUtils.getBarHeight() - itemCount*rowHeight), 
        			maxItemWidth, itemCount*rowHeight, rowHeight, rowHeight, getSelectedIndex(), true);
        	if( newSelIdx == getSelectedIndex() ){
        		MenuItem selItem = getSelectedItem() ;
        		if(selItem.isVisible()){
        			openSubmenu = (MenuScreen)submenus.get(new Integer(selItem.getIndex()));
                    openSubmenu(openSubmenu);
                    openSubmenu.setLeftMargin(maxItemWidth);
                    if (!openSubmenu.open) {
                        openSubmenu.parentMenu = this;
                        openSubmenu.open = true;
                        openSubmenu.layoutLabels();
                    }
                    canvas.refresh();
        		} else {
        			resetScroll();
                    open = false;
                    canvas.setMenuVisible(false); 
                    canvas.setBackPressed(true);
                    
                    game.dispatchKey(selItem.getIndex());
                    if (this.parentMenu != null) {
                        parentMenu.resetScroll();
                        parentMenu.open = false;
                    }
        		}
        	}
        	else if (newSelIdx >= 0 && newSelIdx < itemCount) {
        		// The absolute index becomes a window row again by subtracting scrollOffset.
        		this.selectedIndex = newSelIdx - this.scrollOffset;
        		canvas.refresh();
        	}
        }
        if (y>canvas.getHeight()-GameUtils.getBarHeight() && x > (canvas.getWidth() - 60 /*width of softKey*/) ) {
        	resetScroll();
            this.open = false;
            
            if(canvas.isActionVisible()){
            	
            	game.restoreGame(); 
            }
            else if(canvas.isDashboardVisible()){

                canvas.hideAllScreens();
                canvas.setDashboardVisible(true);
                canvas.refresh();
               
            }else if(canvas.isMyGamesVisible()){
            	
            	 canvas.hideAllScreens();
        		 canvas.setMyGamesVisible(true);
                 canvas.refresh();
           
            }else if(canvas.isLobbyShown()){
            	
           	 	canvas.hideAllScreens();
       		 	canvas.setMenuVisible(true);
                canvas.refresh();
           
            }else if(canvas.isStatusVisible()){
            	
           	 	canvas.hideAllScreens();
           	 	canvas.setStatusVisible(true);
                canvas.refresh();
           
            } else if (canvas.isMenuVisible()) {
            	canvas.setMenuVisible(false);
                canvas.refresh();
            } else {
            	canvas.hideAllScreens();
       		 	canvas.setTurnVisible(true);
                canvas.refresh();
            }	
        }
    }
}
