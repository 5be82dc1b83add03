/*
 * Keeps one shared Log form with an Ok command that returns the display to the controller's game
 * canvas; resetInstance drops it so the next getInstance builds a new one.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import com.rennevan.ludo.LudoGameController;

public final class LogForm extends Form
implements CommandListener,PawnBoard{
	private static LogForm instance=null;
	

	private LogForm(String s) {
		super(s);
		Command c=new Command("Ok",Command.BACK, 1);
		this.addCommand(c);
		this.setCommandListener(this);
		 
	}
	public static LogForm getInstance() {
		if(instance ==null) {
			instance =new LogForm("Log");
		}
		return instance;
	}
	
	
	/**
     * Handles the "Ok" command of the log form.
     * @param c command received from the display
     * @param d displayable
     */
	public void commandAction(Command c, Displayable d){
        // Commands are matched by label, so this must match the label given in the constructor.
        if(c.getLabel().equals("Ok")){
        	 LudoGameController game=GameUtils.midlet.getMainFrame();
        	 game.showScreen(game.getGameCanvas());
        }
    }
	public static void resetInstance() {
		LogForm.instance=null;
	}
	

}
