/*
 * Draws a titled list of two entries on a light background, fills a band behind the selected
 * entry, and turns key presses and screen taps into selection changes or actions. selectedIndex is
 * the state shared by paint, setMode and moveTo: the input handlers change it and call
 * canvas.refresh so paint shows the new band. Choosing an entry passes the entry's text, not its
 * index, to the controller's handleMenuSelection. Keys -7 and -11, or a tap on the right sixth of
 * the bottom bar, return to the main screen.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class BluetoothMenuScreen implements Drawable {

    private String[] menuItems = new String[] {"New Bluetooth Game", "Available Bluetooth Games"};
    private LudoGameController game;
    private LudoCanvas canvas;
    private int selectedIndex;
    private SoftKeyBar softKeys;
    private String title;

    public BluetoothMenuScreen(LudoGameController game, LudoCanvas canvas) {
        this.canvas = canvas;
        this.game = game;
        selectedIndex = 0;
        title = "BlueTooth Main Menu";
        softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(), "Menu", "Back");
    }

    public final void paint(Graphics graphics) {
        // y0 is the top of the first entry. Each entry moves it down by the small font's char
        // height plus 15, so with a char height of 10 the entries sit at 30 and 55.
        int y0 = 30;
        graphics.setColor(0xEFEFEF);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());


        softKeys.drawBar(graphics, 0, 0);

        // The title font depends on canvas height: above 250 the large bold font is drawn at y 4,
        // otherwise the small bold font at y 6.
        if(this.canvas.getHeight() > 250) {
            BitmapFont.getLargeBold().setRow(0);
            BitmapFont.getLargeBold().drawString(this.title, 4, 4, graphics);
        } else {
            BitmapFont.getSmallBold().setRow(0);
            BitmapFont.getSmallBold().drawString(this.title, 4, 6, graphics);
        }

        for(int i = 0; i < menuItems.length; ++i) {
            if(i == selectedIndex) {
                graphics.setColor(0x4DB554);
                // The band starts 7 pixels above the text and is char height plus 12 tall, so it
                // frames the entry with a margin above and below.
                graphics.fillRect(0, y0 - 7, canvas.getWidth(), BitmapFont.getSmallBold().getCharHeight() + 12);
                BitmapFont.getSmallBold().setRow(0);
                BitmapFont.getSmallBold().drawString(menuItems[selectedIndex], 20, y0, graphics);
            } else {
                graphics.setColor(0xFFFFFF);
                BitmapFont.getSmallBold().setRow(0);
                BitmapFont.getSmallBold().drawString(menuItems[i], 20, y0, graphics);
            }

            // This row step of char height plus 15 is the same itemHeight that moveTo uses for hit
            // testing, so changing one without the other makes taps land on the wrong entry.
            y0 += BitmapFont.getSmallBold().getCharHeight() + 15;
        }

        this.softKeys.paint(graphics);
    }

    public final void setMode(int key) {
        // Keys -7 and -11 go to the main screen. Keys -6 and -5 open the menu while the left label is
        // "Menu". Up and down wrap around the list.
        while(key != -7 && key != -11) {
            if(key != -6 && key != -5) {
                switch(canvas.getGameAction(key)) {
                    case Canvas.UP:
                        // Selection wraps around. UP on entry 0 jumps to the last entry (index 1),
                        // and DOWN on the last entry goes back to 0.
                        if(this.selectedIndex > 0) {
                            --this.selectedIndex;
                            canvas.refresh();
                        } else if(this.selectedIndex == 0) {
                            this.selectedIndex = this.menuItems.length - 1;
                            canvas.refresh();
                        }
                        return;
                    case Canvas.DOWN:
                        if(this.selectedIndex < this.menuItems.length - 1) {
                            ++this.selectedIndex;
                            canvas.refresh();
                        } else if(this.selectedIndex == this.menuItems.length - 1) {
                            this.selectedIndex = 0;
                            canvas.refresh();
                        }
                        return;
                    // FIRE is rewritten to -6 and the loop runs again, so FIRE takes the same path
                    // as key -6. The loop therefore runs at most twice.
                    case Canvas.FIRE:
                        key = -6;
                        continue;
                    default:
                        return;
                }
            }

            // If the left label is not "Menu", keys -6 and -5 do nothing here.
            if("Menu".equalsIgnoreCase(this.softKeys.getLeftLabel())) {
                canvas.showOpenMenu();
            }
            return;
        }

        this.game.showMainScreen();
    }

    /** Handles action took by selecting a menu entry */
    private void openSelectedItem() {
        // The pressed flag is set before the controller runs, so the bar shows as pressed while
        // the selection is handled.
        softKeys.pressed = true;
        game.handleMenuSelection(menuItems[selectedIndex], canvas);
    }

    /**
     * Keys are handled in setMode, so this method does nothing.
     */
    public final void select(int button) {
    }

    public final void handleCommand(int input) {
        switch(input) {
            // Input 1 opens the selected entry. Input 2 points the help screen at this screen and
            // then shows the game screen. Any other input is ignored.
            case 1:
                openSelectedItem();
                break;
            case 2:
                HelpScreen helpScreen = canvas.getHelpScreen();
                helpScreen.loadHelpFor(this);
                game.showGameScreen();
        }
    }

    public final void moveTo(int x, int y) {
        // Taps inside the bottom bar are split by thirds of width into sixths. With a width of
        // 240, x below 40 is the left key and x above 200 is the right key; taps in between do
        // nothing.
        if(y > canvas.getHeight() - GameUtils.createBottomBar(canvas.getWidth()).getHeight()) {
            if(x < canvas.getWidth() / 6) {
                // Given the label set in the constructor, a left tap opens the menu.
                if("Menu".equalsIgnoreCase(softKeys.getLeftLabel())) {
                    canvas.showOpenMenu();
                } else {
                    openSelectedItem();
                }
            } else if(x > 5 * canvas.getWidth() / 6) {
                game.showMainScreen();
            }
        } else if(y >= softKeys.getHeight()) {
            // The list is hit-tested in coordinates below the soft key bar. Tapping the entry that
            // is already selected opens it. Tapping another valid index selects it. An index at or
            // past menuItems.length is ignored.
            y -= softKeys.getHeight();
            int itemHeight = BitmapFont.getSmallBold().getCharHeight() + 15;
            int index;
            if((index = LudoGameController.computeRatio(x, y, canvas.getWidth(), canvas.getHeight(), itemHeight, itemHeight, selectedIndex, true)) == selectedIndex) {
                openSelectedItem();
            } else if(index < menuItems.length) {
                selectedIndex = index;
                canvas.refresh();
            }
        }
    }

    /**
     * Layout uses the canvas size read at paint time, so resize events are ignored.
     */
    public final void setSize(int width, int height) {
    }
}
