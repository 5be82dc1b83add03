package unnamed;

/**
 * Screen that can be reset and switched between modes.
 */
public interface MenuListener extends Screen {

    /** Reset the screen */
    void reset();

    /** Set the screen mode */
    public void setMode(int _m);
   

}//end interface
