package com.rennevan.ludo;

import unnamed.GameConnection;

/**
 * Only playerName, gameId and connection are kept; the controller argument is not stored.
 */
class PendingJoin {

	String			playerName			= null;
	String			gameId			= null;
	GameConnection					connection			= null;

	PendingJoin(LudoGameController mainFrame, String text, String hint, GameConnection icon) {
		this.playerName = text;
		this.gameId = hint;
		this.connection = icon;
	}
}
