/*
 * A drawable screen that can switch its game type and clear its input.
 */
package unnamed;

public interface GameScreenListener extends Drawable {
    void setGameType(int gameType);

    void reset();
}
