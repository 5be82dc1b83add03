/*
 * MIDlet entry point. startApp builds the game controller once and publishes the MIDlet through
 * GameUtils.midlet and a static instance; quitApp and performPlateformRequest use that instance to
 * end the app or hand a URL to the platform.
 */
package com.rennevan.ludo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameUtils;

public class LudoMIDlet extends MIDlet {

	private static LudoMIDlet	instance		= null;
	private LudoGameController			mainFrame;
	public LudoMIDlet() {
		instance = this;

	}

	protected void destroyApp(boolean arg0) {
	}

	protected void pauseApp() {
	}

	protected void startApp() {
		// The null check keeps a resume after pauseApp from building a second controller.
		if (mainFrame == null) {
			GameUtils.midlet = this;
			getAppProperty("URL");
			this.mainFrame = getMainFrame();

		}
	}

	public static void quitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
	
	public static LudoMIDlet getInstance(){
		return instance;
	}

	public LudoGameController getMainFrame() {
		if (mainFrame == null)
			return new LudoGameController(Display.getDisplay(this));
		return mainFrame;
	}

	
	/**
	 * Returns the result of platformRequest, and false when that call throws.
	 */
	public static boolean performPlateformRequest(String url){
		try{
			return instance.platformRequest(url);
		}catch(Exception e){}
		return false;
	}
}
