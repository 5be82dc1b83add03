package unnamed;

public final class AppContext {

    
    /** Unique instance */
    private static AppContext instance = null;


    /** Constructor */
    private AppContext(){
    }//end ctor


    /** @return the shared LogForm instance */
    public static PawnBoard getSettings() {
         // Does not depend on the AppContext instance; it returns the LogForm singleton typed as
         // GameState.
         LogForm objlog = LogForm.getInstance();
         return objlog;

    }//end getSettings


    /** @return unique instance of functional context */
    public static AppContext getInstance() {
        if(instance==null) {
            instance = new AppContext();
        }//end if
        return instance;
    }//end getInstance()

}//end class
