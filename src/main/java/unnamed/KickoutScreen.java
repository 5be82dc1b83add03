/*
 * A text menu from TextMenuScreen that shows a list of items under "Kickout" and "Back" soft keys
 * during a game. Choosing an item passes the item's text and returnScreen to the controller's
 * handleKickoutSelection, and then restores the game. Back restores the game without choosing
 * anything. items, selected, itemCount and softBar are inherited state shared with the
 * superclass's navigation.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;

/**
 * Kickout screen shown during a game.
 */
public final class KickoutScreen extends TextMenuScreen {

    /** the game screen passed along with the selected item. */
    private GameScreen returnScreen;

    public KickoutScreen(LudoGameController controller, LudoCanvas canvas, String title, String[] items, GameScreen returnScreen) {
        super(controller, canvas, title, items);
        this.returnScreen = returnScreen;
        // This bar's labels are the soft keys drawn for this screen, and its pressed flags are set
        // by the handlers below.
        this.softBar = new SoftKeyBar(GameUtils.screenWidth, GameUtils.screenHeight, "Kickout", "Back");
    }

    /**
     * Keys -6 and -5 kick out the highlighted item and return to the game. -7 returns without
     * choosing. Other keys go to the superclass.
     */
    public final void setMode(int keyCode) {
        switch(keyCode) {
            default:
                super.setMode(keyCode);
                break;
            case -6:
            case -5:
                // Kicking out marks the left key pressed, hands over the highlighted item, then
                // restores the game. The order matters because the selection is handled before the
                // game screen comes back.
                this.softBar.pressed = true;
                this.controller.handleKickoutSelection(this.items[this.selected], this.returnScreen);
                this.controller.restoreGame();
                break;
            case -7:
                this.softBar.setRightPressed(true);
                this.controller.restoreGame();
        }
    }

    public final void moveTo(int x, int y) {
        int itemHeight;
        int index;
        // Inside the bottom bar, the left sixth kicks out the selected item and the right sixth
        // goes back. Taps in between are ignored.
        if(y > GameUtils.screenHeight - GameUtils.createBottomBar(GameUtils.screenWidth).getHeight()) {
            if(x < GameUtils.screenWidth / 6) {
                this.softBar.pressed = true;
                this.controller.handleKickoutSelection(this.items[this.selected], this.returnScreen);
                this.controller.restoreGame();
            } else if(x > 5 * GameUtils.screenWidth / 6) {
                this.softBar.setRightPressed(true);
                this.controller.restoreGame();
            }
        } else if(y >= this.softBar.getHeight()) {
            // The list is hit-tested below the soft key bar. Tapping the highlighted item kicks it
            // out directly, without setting the pressed flag. Tapping any other index below
            // itemCount only moves the highlight and repaints.
            y -= this.softBar.getHeight();
            itemHeight = BitmapFont.getSmallBold().getCharHeight() + 15;
            if((index = LudoGameController.computeRatio(x, y, GameUtils.screenWidth, GameUtils.screenHeight, itemHeight, itemHeight, this.selected, true)) == this.selected) {
                this.controller.handleKickoutSelection(this.items[this.selected], this.returnScreen);
                this.controller.restoreGame();
            } else if(index < this.itemCount) {
                this.selected = index;
                this.repaintNow();
            }
        }

    }
}
