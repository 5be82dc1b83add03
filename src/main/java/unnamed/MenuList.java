/*
 * Draws a pop-up menu anchored to the bottom of a region of height fullHeight and handles touch
 * input for it; the menu grows upward as items are added, and optional cascading submenus are
 * drawn to its right. Items are added with addItem, and buildDisplayLabels must run before paint,
 * because paint reads the truncated labels and truncation depends on the final content width. A
 * tap on a row selects it. A tap on the already selected row either opens the submenu mapped to
 * that item's id, or hands the id to GameMidlet.handleMenuItem and closes this menu and its
 * parent. A tap at the right end of the bottom bar closes the menu and restores the panel that was
 * showing.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.rennevan.ludo.GameMidlet;

public final class MenuList 
{
	private int panelWidth = 0;
	private int visibleHeight = 0;
	private int backgroundColor = 0;
	private int textColor = 0;
	private int highlightColor = 0;
	private int selectedTextColor = 0;
	private int fullHeight = 0;
	private GameCanvas canvas = null;
	private int leftX = 0;
	/**
	 * Top edge of the item block; starts at fullHeight and moves up one itemHeight per added item
	 * until the visible height is used up.
	 */
	private int itemY = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	/**
	 * Maps an item's id, boxed as an Integer, to the submenu that item opens; items added with a
	 * null submenu have no entry.
	 */
	private Hashtable subMenus = new Hashtable();
	private Vector items = new Vector();
	private String[] displayLabels = null;
	private boolean active = false;
	/**
	 * Computed from leftX's initial 0; the constructor and submenu opening recompute it from the
	 * real leftX.
	 */
	private int textX = leftX + 10;
	private int topIndex = 0;
	/**
	 * Counted from topIndex, so the selected item sits at topIndex + selectedIndex in items.
	 */
	private int selectedIndex = 0;
	private int itemCount = 0;
	private int visibleItemCount = 0;
	private int itemHeight = 0;
	private int drawY = 0;
	private boolean hasMoreBelow = false;
	private boolean hasMoreAbove = false;
	private int arrowWidth = 10;
	private int padding = 5;
	private int rightPadding = 5;
	private int arrowHeight = 10;
	/**
	 * Set when a submenu opens: the parent keeps the child so it can paint it, and the child keeps
	 * the parent so that choosing a leaf item also closes the parent.
	 */
	private MenuList openSubMenu = null;
	private MenuList parentMenu = null;
	private GameMidlet mainFrame;
	private MenuBar softKeys;

	public MenuList(GameCanvas aCanvas, GameMidlet aMidlet, String name, int x, int height, int aVisibleHeight, int aVisibleItemCount, int aFullHeight, int id)
	{
		canvas = aCanvas;
		mainFrame = aMidlet;
		backgroundColor = 0x004DB554;
		textColor = 0x00000000;
		highlightColor = 0x00FFFFFF;
		selectedTextColor = 0x00000000;
		fullHeight = aFullHeight; 
		leftX = 5;
		textX = leftX + 10;
		// Panels take a third of canvases wider than 200 pixels and half of narrower ones; for
		// example, a 240-pixel canvas gives a panel width of 80.
		if (canvas.getWidth() > 200)
		{
			panelWidth = canvas.getWidth() / 3;
		}
		else
		{
			panelWidth = canvas.getWidth() / 2;
		}
		// Example: fullHeight 300 and a menu font 10 pixels high give visibleHeight 200,
		// itemHeight 30 and visibleItemCount 6.
		visibleHeight = (2 * fullHeight) / 3;
		// Sets the shared Fonts.activeFont, which addItem and truncate later measure with.
		Fonts.activeFont = Fonts.menuFont();
		itemHeight = 3 * Fonts.activeFont.getHeight(); 
		
		visibleItemCount = visibleHeight / itemHeight;
		itemY = fullHeight;
		
		softKeys = new MenuBar(GameResources.screenWidth, GameResources.screenHeight, "Menu", "Close");

	}

	public final void addItem(MenuItem itemToAdd, MenuList myMenu)
	{
		items.addElement(itemToAdd);
		if (myMenu != null) subMenus.put(new Integer(itemToAdd.getId()), myMenu);
		itemCount++;
		// Row width is the label width plus 35 plus the right padding; contentWidth keeps the
		// widest row narrower than panelWidth, and any row at least panelWidth wide sets
		// contentWidth to panelWidth.
		int width = Fonts.activeFont.stringWidth(itemToAdd.getLabel()) + 35 + rightPadding;
		if (width < panelWidth)
		{
			if (width > contentWidth)
			{
				contentWidth = width;
			}
		}
		else
		{
			contentWidth = panelWidth;
		}

		// Continuing the example, six items move itemY from 300 to 120 and set contentHeight to
		// 180. A seventh item would reach 90, above the limit of 100, so itemY is put back and the
		// block stops growing while itemCount still rises.
		itemY = itemY - itemHeight; 
		
		if (itemY < fullHeight - visibleHeight)
		{
			itemY = itemY + itemHeight; 
		}
		else
		{
			contentHeight = fullHeight - itemY;
		}

	}

	public final void paint(Graphics g)
	{
		// With padding 5, (padding << 1) + 2 is 12, so drawing starts 12 pixels above the item
		// block.
		drawY = itemY - ((padding << 1) + 2);
		hasMoreAbove = false;
		hasMoreBelow = false;

		// The down arrow shows when rows remain past the last visible one; for example, 8 items
		// with 6 visible and topIndex 0.
		if (visibleItemCount < itemCount)
		{
			if (topIndex + visibleItemCount < itemCount)
			{
				hasMoreBelow = true;
			}
		}

		// The background's vertical offset depends on canvas width: 50 at exactly 320, 32 below
		// 240, and 25 otherwise.
		int offset = 25;
		if (canvas.getWidth() == 320)
		{
			offset = offset + 25;
		}
		else if (canvas.getWidth() < 240)
		{
			offset = offset + 7;
		}
		g.setColor(backgroundColor);
		g.fillRect(leftX, itemY + offset - ((padding << 1) + 2), contentWidth, contentHeight + ((padding << 1) + 2));
		
		if (hasMoreAbove)
		{                              
			g.setColor(textColor);
			// up triangle
			g.fillTriangle(leftX + contentWidth/2 - arrowWidth/2, drawY + padding + 1,
						   leftX + contentWidth/2 + arrowWidth/2, drawY + padding + 1,
						   leftX + contentWidth/2               , drawY + 1);
		}
		
		drawY = drawY + padding + 1;

		
		g.setColor(highlightColor);
		// The highlight covers row selectedIndex, counted from the first visible row.
		g.fillRect(leftX + 5, drawY + 25 + selectedIndex * itemHeight - 1, contentWidth - 10, itemHeight);

		
		String label;
		MenuItem item;
		int visibleIndex = 0;
		// Rows from topIndex onward are walked, but only the first visibleItemCount of them are
		// drawn, while visibleIndex keeps counting.
		for (int i = topIndex; i < itemCount; i++)
		{
			if (visibleIndex < visibleItemCount)
			{
				label = displayLabels[i];
				item = (MenuItem) items.elementAt(i); 
				if (visibleIndex == selectedIndex)
				{
					Fonts.menuFont().setColor(selectedTextColor);
					Fonts.menuFont().drawText(label, textX, drawY + 42, g);
				}
				else
				{
					Fonts.menuFont().setColor(textColor);
					Fonts.menuFont().drawText(label, textX, drawY + 42, g);
				}

				// Items that have a submenu get a right-pointing triangle at the right edge of
				// their row.
				if (item.hasSubMenu())
				{
					g.fillTriangle(leftX + contentWidth - rightPadding - 1, drawY + itemHeight/2 + arrowHeight/2,      		
							       leftX + contentWidth - rightPadding - 1, drawY + itemHeight/2 - arrowHeight/2,
							       leftX + contentWidth - 1               , drawY + itemHeight/2);
				}

				drawY = drawY + itemHeight;
			}
			visibleIndex++;
		}

		if (hasMoreBelow)
		{
			g.setColor(textColor);
			// down triangle
			g.fillTriangle(leftX + contentWidth/2 - arrowWidth/2, drawY,
						   leftX + contentWidth/2 + arrowWidth/2, drawY,
						   leftX + contentWidth/2               , drawY + padding);
		}

		// An open, active submenu is painted after this menu, so it lies on top.
		if ((openSubMenu != null) && (openSubMenu.active))
		{
			openSubMenu.paint(g);
		}
	    softKeys.paint(g);
	}

	public final void setActive(boolean aState)
	{
		active = aState;
	}

	/**
	 * Must be called after the last addItem, because truncate measures against contentWidth; paint
	 * reads this array for every row it draws.
	 */
	public final void buildDisplayLabels()
	{
		displayLabels = new String[itemCount];
		String label;
		for (int i = 0; i < itemCount; i++) 
		{
			label = ((MenuItem) items.elementAt(i)).getLabel();
			label = truncate(label);
			displayLabels[i] = label;
		}
	}

	/**
	 * Places the block so its bottom sits 12 pixels above the new fullHeight, showing at most
	 * visibleItemCount rows; for example, fullHeight 300 with 3 items of height 30 gives itemY
	 * 198.
	 */
	private void resizeTo(int aNewHeight)
	{
		fullHeight = aNewHeight;
		if (itemCount > visibleItemCount)
		{
			itemY = fullHeight - visibleItemCount * itemHeight - ((padding << 1) + 2);
		}
		else
		{
			itemY = fullHeight - itemCount * itemHeight - ((padding << 1) + 2);
		}
		
		
	}

	private void resetSelection()
	{
		topIndex = 0;
		selectedIndex = topIndex;
	}

	/**
	 * A label whose width plus 8 and the right padding fits in contentWidth is returned unchanged.
	 * Otherwise characters are dropped from the end until the shortened text plus the ellipsis
	 * width fits, and "..." is appended.
	 */
	private String truncate(String aLabel)
	{
		String newLabel = aLabel;
		int width = Fonts.activeFont.stringWidth(aLabel) + 8 + rightPadding;
		int ellipsisWidth = Fonts.activeFont.stringWidth("...");

		if (width > contentWidth)
		{
			int index = aLabel.length();

			while(Fonts.activeFont.stringWidth(newLabel) + 8 + rightPadding + ellipsisWidth > contentWidth)
			{
				newLabel = aLabel.substring(0, index);
				index--;
			}
			newLabel = newLabel + "...";
		}
		
		return newLabel;
	}

	public final void onPointerPressed(int x, int y)
	{
		// A tap counts only left of contentWidth and within a band ending 56 pixels above the
		// canvas bottom, reaching upward by the height of all items plus the bar height and 20.
		if ((y > canvas.getHeight() - 20 - GameResources.getBarHeight() - itemCount * itemHeight) && (y < canvas.getHeight() - 36 - 20) && (x < contentWidth))
		{
			int index;
			// findIndexAt gets y relative to the item block measured up from the bar; a result
			// equal to the current absolute selection means the selected row was tapped again,
			// which activates it.
			if ((index = GameMidlet.findIndexAt(x, y - (canvas.getHeight() - GameResources.getBarHeight() - (itemCount * itemHeight)), contentWidth, itemCount * itemHeight, itemHeight, itemHeight, topIndex + selectedIndex, true)) == topIndex + selectedIndex)
			{
				int myIndex = topIndex + selectedIndex;
				MenuItem item;
				if ((item = (MenuItem) items.elementAt(myIndex)).hasSubMenu())
				{
					openSubMenu = (MenuList) subMenus.get(new Integer(item.getId()));
					// Inside this branch, this local itemCount is the submenu's size and shadows
					// the field.
					int itemCount = openSubMenu.items.size();  

					// When the submenu's rows fit within the visible rows from the selected one
					// down, resizeTo puts its top level with the selected row; for example, itemY
					// 120, selectedIndex 2 and 3 sub-items give menuHeight 282, and then sub itemY
					// 180. Otherwise the submenu is anchored 12 pixels below this menu's bottom.
					if (visibleItemCount - selectedIndex >= itemCount)
					{
						int menuHeight = itemY + selectedIndex * itemHeight + padding + 1;
						menuHeight = menuHeight + (itemCount * itemHeight + padding + 1);
						openSubMenu.resizeTo(menuHeight);
					}
					else 
					{
						openSubMenu.resizeTo(fullHeight + (padding << 1) + 2);
					}
					// The submenu's left edge is placed at x equal to this menu's contentWidth.
					openSubMenu.leftX = contentWidth; 
					openSubMenu.textX = openSubMenu.leftX + 10;
					// The parent link, activation and label building happen only when the submenu
					// is inactive; an already active submenu is only repositioned.
					if (!openSubMenu.active)
					{
						openSubMenu.parentMenu = this;
						openSubMenu.active = true;
						openSubMenu.buildDisplayLabels();
					}
					canvas.refreshScreen();
				}
				else
				{
					// A leaf item closes this menu and its parent, hides the menu bar and turns on
					// dismiss-on-back, and its id goes to handleMenuItem.
					resetSelection();
					this.active = false;
					canvas.setShowMenuBar(false);
					canvas.setDismissOnBack(true);
					mainFrame.handleMenuItem(item.getId());
					if (parentMenu != null)
					{
						parentMenu.resetSelection();
						parentMenu.active = false; 
					}
				}
			}
			else if ((index >= 0) && (index < itemCount))
			{
				// Any other in-range index only moves the highlight and repaints.
				selectedIndex = index;
				canvas.refreshScreen();
			}
		}
		
		// The Close key is the rightmost 60 pixels of the bottom bar. Closing checks the panel
		// flags in the order turn panel, my games, closed games, menu panel, panel B and menu bar,
		// and puts back the first one set; the turn panel goes back instead, and the fallback is
		// the dashboard.
		if (y > canvas.getHeight() - GameResources.getBarHeight())
		{
			if (x > canvas.getWidth() - 60)
			{
				resetSelection();
				active = false;
				if (canvas.isShowTurnPanel())
				{
					mainFrame.goBack();
				}
				else if (canvas.isShowMyGames())
				{
					canvas.hideAllPanels();
					canvas.setShowMyGames(true);
					canvas.refreshScreen();
				}
				else if (canvas.isShowClosedGames())
				{
					canvas.hideAllPanels();
					canvas.setShowClosedGames(true);
					canvas.refreshScreen();
				}
				else if (canvas.isShowMenuPanel())
				{
					canvas.hideAllPanels();
					canvas.setShowMenuPanel(true);
					canvas.refreshScreen();
				}
				else if (canvas.isShowPanelB())
				{
					canvas.hideAllPanels();
					canvas.setShowPanelB(true);
					canvas.refreshScreen();
				}
				else if (canvas.isShowMenuBar())
				{
					canvas.setShowMenuBar(false);
					canvas.refreshScreen();
				}
				else
				{
					canvas.hideAllPanels();
					canvas.setShowDashBoard(true);
					canvas.refreshScreen();
				}
			}
		}

	}


}
