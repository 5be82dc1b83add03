package com.rennevan.ludo;

import unnamed.GameConnection;

/**
 * Only text, hint and icon are kept; the controller argument is not stored.
 */
class MenuEntry {

	String			text			= null;
	String			hint			= null;
	GameConnection					icon			= null;

	MenuEntry(LudoGameController mainFrame, String text, String hint, GameConnection icon) {
		this.text = text;
		this.hint = hint;
		this.icon = icon;
	}
}
