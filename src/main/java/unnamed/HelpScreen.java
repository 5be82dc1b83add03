/*
 * Shows help for whichever screen opened it, either as word-wrapped text with a scroll bar or as a
 * scrollable picture. loadHelpFor picks the text and image from the calling screen's type and a
 * few global flags, wraps the text and works out how many rows fit; paint then draws the current
 * mode from that state. Key presses (setMode), drags (pointerDragged) and taps (moveTo) change
 * firstLine or the mode and ask the canvas to repaint. firstLine is shared by both modes, as a row
 * index in text mode and a pixel offset of 0 or less in image mode, so every mode change resets it
 * to 0. loadHelpFor must run before the first paint, because paint reads lines.
 */
package unnamed;

import com.rennevan.ludo.LudoGameController;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HelpScreen implements Drawable {

   /**
    * Top of the text area and scroll track, in pixels. It is 0 until loadHelpFor sets it to
    * bottomBarHeight + 3, which leaves 3 pixels below the top bar for the scroll arrow drawn at
    * topOffset - 3.
    */
   private int topOffset = 0;
   /**
    * Wrapped help text, where entries starting with 111 are headings. It is null until loadHelpFor
    * matches a screen type, and both paint and the scroll limits depend on it.
    */
   private String[] lines;
   /**
    * Both fonts are built with the same arguments, and every line-height calculation uses
    * headingFont, so row spacing comes from one font.
    */
   private Font bodyFont;
   private Font headingFont;
   /**
    * Rows that fit in the text area. It is never more than lines.length, so firstLine +
    * visibleLines stays inside the array.
    */
   private int visibleLines;
   /**
    * In text mode this is the index of the top visible row, from 0 to maxFirstLine. In image mode
    * it is a pixel offset of 0 or less that moves in steps of 20.
    */
   private int firstLine;
   /**
    * Equals lines.length - visibleLines, which is zero or more because visibleLines is capped at
    * lines.length.
    */
   private int maxFirstLine;
   private LudoCanvas canvas;
   private SoftKeyBar softKeys;
   private LudoGameController controller;
   /**
    * Height of the bar image from GameUtils.createBottomBar at the canvas width. It is reserved
    * above the text through topOffset, and again at the bottom through trackHeight and the repaint
    * region.
    */
   private int bottomBarHeight;
   // 1 shows the help text, 2 shows the help image
   private int mode = 1;
   /**
    * Picture shown in mode 2. loadHelpFor replaces it for each screen type, and the image scroll
    * limits read its height.
    */
   private Image helpImage;

   /**
    * Only measures the bar, sets the fonts and builds a soft-key bar; text, offsets and the image
    * stay unset until loadHelpFor runs.
    */
   public HelpScreen(LudoGameController controller, LudoCanvas canvas) {
      this.canvas = canvas;
      this.controller = controller;
      this.firstLine = 0;
      this.bottomBarHeight = GameUtils.createBottomBar(this.canvas.getWidth()).getHeight();
      this.bodyFont = Font.getFont(64, 0, 8);
      this.headingFont = Font.getFont(64, 0, 8);
      // paint builds a new bar on every call, so this one serves only until the first paint.
      this.softKeys = new SoftKeyBar(this.canvas.getWidth(), this.canvas.getHeight(), "English", "Back");
   }

   /**
    * Draws whichever mode is active from the state left by loadHelpFor and the scroll handlers.
    * The soft-key bar is painted last so it sits on top of the text or image.
    */
   public final void paint(Graphics graphics) {
	   new StringBuffer().append("helpScreenMode ").append(mode).toString();
	   new StringBuffer().append("screenwidth ").append(GameUtils.screenWidth).toString();
	   new StringBuffer().append("screenheight ").append(GameUtils.screenHeight).toString();
      if(mode == 1){
    	  graphics.setColor(0xEFEFEF);
    	  graphics.fillRect(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
     
    	  // Rebuilt on each paint so the left label follows the mode: Urdu in text mode, English
    	  // in image mode.
    	  softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),"Urdu", "Back");
    	 
    	  // Taller screens get the large bold bitmap title and others the small one. Both are
    	  // drawn at (4, 4) over the bar.
    	  if(canvas.getHeight()>250){
    		  this.softKeys.drawBar(graphics, 0, 0);
        	  BitmapFont.getLargeBold().setRow(0);
        	  BitmapFont.getLargeBold().drawString("Board Game", 4, 4, graphics);
    	      
    	  }else{
    		  this.softKeys.drawBar(graphics, 0, 0);
        	  BitmapFont.getSmallBold().drawString("Board Game", 4, 4, graphics);
    	  }
    
      // Text starts 5 pixels below topOffset. Body rows are drawn 5 pixels above y, so the first
      // body row's top lines up with topOffset.
      int y = topOffset + 5;
      this.softKeys.getHeight();
      // The scroll track spans from topOffset down to the reserved bottom band, and barUnit is its
      // share per line, rounded down. For example, a 320 pixel canvas with a 30 pixel bar gives
      // topOffset 33 and trackHeight 257, and 20 lines then make barUnit 12.
      int trackHeight = this.canvas.getHeight() - this.bottomBarHeight - this.topOffset;
      int barUnit = trackHeight / (this.lines.length);
      int barY = this.topOffset;
      graphics.setColor(255, 255, 255);
      // The track is drawn as three stacked pieces: white above the thumb for firstLine units, the
      // 6 pixel wide thumb for visibleLines units, and white for the rows below. With barUnit 12,
      // firstLine 4 and visibleLines 16, the thumb starts at topOffset + 48 and is 192 pixels
      // tall.
      graphics.fillRect(this.canvas.getWidth() - 5, barY, 4, this.firstLine * barUnit);
      barY += this.firstLine * barUnit;
      graphics.setColor(166, 154, 89);
      graphics.fillRect(this.canvas.getWidth() - 6, barY, 5, this.visibleLines * barUnit);
      barY += this.visibleLines * barUnit;
      graphics.setColor(255, 255, 255);
      graphics.fillRect(this.canvas.getWidth() - 5, barY, 4, (this.lines.length - this.firstLine - this.visibleLines) * barUnit);
      // At the last scroll position the thumb is stretched down to 5 pixels above the track end.
      // This covers the gap left by rounding barUnit down, so the thumb visibly reaches the
      // bottom.
      if(this.firstLine == this.maxFirstLine) {
         graphics.setColor(166, 154, 89);
         graphics.fillRect(this.canvas.getWidth() - 6, barY, 5, trackHeight + this.topOffset - 5 - barY);
      }

      graphics.setColor(166, 154, 89);
      // Two vertical rails bound the track, with a triangle arrow above its top and another below
      // its bottom.
      graphics.drawLine(this.canvas.getWidth() - 6, this.topOffset, this.canvas.getWidth() - 6, trackHeight + this.topOffset - 7);
      graphics.drawLine(this.canvas.getWidth() - 1, this.topOffset, this.canvas.getWidth() - 1, trackHeight + this.topOffset - 7);
      graphics.fillTriangle(this.canvas.getWidth() - 3, this.topOffset - 3, this.canvas.getWidth() - 6, this.topOffset, this.canvas.getWidth() - 1, this.topOffset);
      graphics.fillTriangle(this.canvas.getWidth() - 6, this.topOffset + trackHeight - 7, this.canvas.getWidth() - 1, this.topOffset + trackHeight - 7, this.canvas.getWidth() - 3, this.topOffset + trackHeight - 1);
      new StringBuffer().append("visiblelines").append(visibleLines).toString();
      // Draws only rows firstLine through firstLine + visibleLines - 1. The index stays in range
      // because visibleLines is capped at lines.length and firstLine at maxFirstLine.
      for(int line = this.firstLine; line < this.visibleLines + this.firstLine; ++line) {
         // lines starting with "111" are headings
         if(this.lines[line].startsWith("111")) {
            graphics.setFont(this.headingFont);
            graphics.setColor(5092692);
            // The three-character heading marker is cut off before drawing.
            graphics.drawString(this.lines[line].substring(3, this.lines[line].length()), 3, y, 0);
            // Together with the common step below, a heading row advances y by twice the font
            // height minus 12, which is 16 for a 14 pixel font. A body row advances by the height
            // minus 1, which is 13.
            y += this.headingFont.getHeight() - 1 - 10;
         } else {
            graphics.setFont(this.bodyFont);
            graphics.setColor(0);
            graphics.drawString(this.lines[line], 3, y - 5, 0);
         }

         y += this.headingFont.getHeight() - 1;
      }
      }else{
    	  // Image mode rebuilds the bar with the English label.
    	  softKeys = new SoftKeyBar(canvas.getWidth(), canvas.getHeight(),"English", "Back");
    	  // Clips to everything below the top band, so the image, drawn at the band height plus
    	  // the negative firstLine, scrolls up under the band without covering it. The clip is
    	  // then reset to the full canvas so the soft keys can be drawn afterwards.
    	  graphics.setClip(0,  GameUtils.createBottomBar(canvas.getWidth()).getHeight(), canvas.getWidth(), canvas.getHeight()-GameUtils.createBottomBar(canvas.getWidth()).getHeight());
    	  graphics.drawImage(helpImage,0,GameUtils.createBottomBar(canvas.getWidth()).getHeight()+firstLine ,0);
    	  graphics.setClip(0,0,canvas.getWidth(), canvas.getHeight());
      }
      this.softKeys.paint(graphics);
   }

   /**
    * Counts the rows that fit: the space from topOffset down to the reserved bottom band, divided
    * by lineHeight + 2 and capped at lines.length. With 257 pixels and a 14 pixel font, 257 / 16
    * gives 16 rows. It reads topOffset, so callers set topOffset first.
    */
   private int visibleLinesFor(int lineHeight, int bottomHeight) {
      int available = this.canvas.getHeight() - bottomHeight - this.topOffset;
      int count = available / (lineHeight + 2);
      if(count >= this.lines.length) {
         count = this.lines.length;
      }

      return count;
   }

   /**
    * The value is ignored; this screen reacts only to keys, drags and taps.
    */
   public final void select(int value) {
  
   }

   /**
    * Handles a key press despite its name. It first scrolls according to the key's game action in
    * the current mode, then checks the two raw key codes for leaving help and switching mode.
    */
   public final void setMode(int keyCode) {
	   
	  if(mode == 1){
      switch(this.canvas.getGameAction(keyCode)) {
      case Canvas.UP:
         // Moves up one row, stopping at 0, and repaints only the text region. serviceRepaints
         // makes that repaint finish before the next key is handled.
         if(this.firstLine > 0) {
            --this.firstLine;
            this.canvas.repaint(0, this.topOffset, this.canvas.getWidth(), this.canvas.getHeight() - this.topOffset - this.bottomBarHeight);
            this.canvas.serviceRepaints();
         }
         break;
      case Canvas.DOWN:
         // Moves down one row, stopping at maxFirstLine.
         if(this.firstLine < this.maxFirstLine) {
            ++this.firstLine;
            this.canvas.repaint(0, this.topOffset, this.canvas.getWidth(), this.canvas.getHeight() - this.topOffset - this.bottomBarHeight);
            this.canvas.serviceRepaints();
         }
      }
	  }else{
		  switch(this.canvas.getGameAction(keyCode)) {
	      case Canvas.UP:
	         // Image mode moves 20 pixels back toward 0. Offsets only change in steps of 20
	         // starting from 0, so this stops exactly at 0.
	         if(this.firstLine < 0) {
	           firstLine+=20;
	           this.canvas.refresh();
	         }
	         break;
	      case Canvas.DOWN:
	         // Moves 20 pixels further up while the image bottom (height + firstLine) is still
	         // below the canvas height minus twice the bar height. With a 320 pixel canvas, a 30
	         // pixel bar and a 400 pixel image, the limit is 260, so scrolling stops at firstLine
	         // -140.
	         if(this.helpImage.getHeight()+firstLine>canvas.getHeight()-(GameUtils.createBottomBar(this.canvas.getWidth()).getHeight() << 1)) {
	            firstLine-=20;
	            this.canvas.refresh();
	         }
	      }
	  }
	  // Checked after the scroll handling in both modes. It returns to mode 1 at the top and
	  // leaves help via setBoardVisible(false).
	  if(keyCode == -7) {
	         this.firstLine = 0;
	         mode = 1;
	         this.canvas.setBoardVisible(false);
	         this.canvas.refresh();
	      }
	  
	  // Switches between text and image; selectMode resets firstLine.
	  if(keyCode == -6) {
		  if(mode == 1)
	         selectMode(2);
		  else
			  selectMode(1);
	      }
   }

   /**
    * Sets the mode and resets firstLine, because the two modes read firstLine in different units.
    * Values other than 1 and 2 are ignored.
    */
   public final void selectMode(int newMode) {
      switch(newMode) {
      case 1:
         mode = 1;
         this.firstLine = 0;
         this.canvas.refresh();
         break;
      case 2:
         mode= 2;
         this.firstLine = 0;
         this.canvas.refresh();
      }

   }

   /**
    * Chooses help text and an image by the type of the screen asking for help, with GameUtils
    * flags, the game mode or list modes choosing between variants. It then wraps the text to the
    * canvas width minus 8 pixels, which leaves a column for the scroll bar. Finally it recomputes
    * topOffset, visibleLines and maxFirstLine in that order, each depending on the one before. A
    * screen of any other type leaves the previous text and image in place.
    */
   public final void loadHelpFor(Drawable screen) {
	   String helpLines ="";
	   StringBuffer newLines;
	   if(screen instanceof MainMenuScreen) {
		     newLines = new StringBuffer("Ludo is a popular indoor game we used to play in our childhood. Now we can play it as a single user or on network with our friends and family. The items on main menu are");
	         newLines.append("\n111New Game:");
	         newLines.append("\n To play a single user game with the system as an opponent.");
	         newLines.append("\n111Saved Game:");
	         newLines.append("\n If you have already saved a single player game, you can see this option on main menu and by clicking it you can play your saved game, otherwise this option will not appear.");
	         newLines.append("\n111I am a new Player:");
	         newLines.append("\n You need to register on network to play a multi user game.");
	         newLines.append("\n111I have an account:");
	         newLines.append("\n Login to play a multi user player.");
	         newLines.append("\n111Bluetooth Game:");
	         newLines.append("\n You can play multiplayer Ludo game using Bluetooth if  you do not have internet connection available. ");
	         helpLines = newLines.toString();
	      this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
	      this.topOffset = this.bottomBarHeight + 3;
	      this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
	      this.maxFirstLine = this.lines.length - this.visibleLines;
	      this.helpImage = GameUtils.loadImage("/helpScreen/help_mainview.png");
	   } 
	   else if(screen instanceof GameScreen) {
		   // With GameUtils.exitAfterDispatch set, the game screen gets text about the next player
		   // clockwise and the Bluetooth storyboard image. Game mode 1 gets the single-player text
		   // with a Quit entry. Any other case gets the network text listing the owner and
		   // participant menu items.
		   if(GameUtils.exitAfterDispatch == true){
		   newLines = new StringBuffer("111How to Play:");
		   newLines.append("\n You can start your turn by rolling dice by pressing fire key, press the fire key and hold is for some seconds and release it to view your score. Your score will be shown on the top in score boxes. If you got a six, you shall be asked to roll dice again. Three consecutive sixes shall vanish the score and turn would be given to the next player in game.");
		   newLines.append("\n You can take a pawn out of home on scoring a six. Press 1 if you want to move first pawn out of home, similarly press 2 if you want to move second pawn. Similarly you can move other pawns out of home and make them move on the Ludo.");
		   newLines.append("\n After your turn the next player in clock wise direction will roll the dice. Game is following the set of rules available at");
		   newLines.append("\n http://en.wikipedia.org/wiki/Ludo.");
		   newLines.append("\n111Game Status:\n You can see the status of game at any time that how much pawns on each side had reached the end home.");
		   this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_storyboard.png");
	         
		   }else if (LudoGame.getInstance().getGameMode() == 1){  ///  singlePlayer part of help screen
			   newLines = new StringBuffer("111How to Play:");
			   newLines.append(" \n You can start your turn by rolling dice by pressing fire key, press the fire key and hold is for some seconds and release it to view your score. Your score will be shown on the top in score boxes.  If you got a six, you shall be asked to roll dice again. Three consecutive sixes shall vanish the score and turn would be given to system.");
			   newLines.append(" \n You can take a pawn out of home on scoring a six. Press 1 if you want to move first pawn out of home, similarly press 2 if you want to move second pawn. Similarly you can move other pawns out of home and make them move on the Ludo.");
			   newLines.append(" \n After your turn system will roll the dice. Game is following the set of rules available at");
			   newLines.append("http://en.wikipedia.org/wiki/Ludo.");
			   newLines.append("\n111Game Status:");
			   newLines.append("\n You can see the status of game at any time that how much pawns on each side had reached the end home.");
			   newLines.append("\n111Quit:\n This will exit the game and you shall be asked to save the game to play it again, if you press yes, you can see a saved game on the main menu under Single player.");
			   this.helpImage = GameUtils.loadImage("/helpScreen/help_game_board_singlePlayer.png");
		   }
		   else
		   {
	         newLines = new StringBuffer("111How to Play:");
	         newLines.append(" \n You can start your turn by rolling dice by pressing fire key, press the fire key and hold is for some seconds and release it to view your score. Your score will be shown on the top in score boxes. If you got a six, you shall be asked to roll dice again. Three consecutive sixes shall vanish the score and turn would be given to the next player in game.");
	         newLines.append(" \n You can take a pawn out of home on scoring a six. Press 1 if you want to move first pawn out of home, similarly press 2 if you want to move second pawn. Similarly you can move other pawns out of home and make them move on the Ludo.");
	         newLines.append(" \n After your turn the next player in clock wise direction will roll the dice. Game is following the set of rules available at");
	         newLines.append(" \n http://en.wikipedia.org/wiki/Ludo.");
	         newLines.append(" \n111Terminate:\n This menu item is shown only to the owner of the game. He can terminate a game; other player in the game shall be notified that the game has been terminated by the owner.");
	         newLines.append(" \n111Kick out:\n This menu item is shown only to the owner of the game. He can kick out any player in the game and all the players shall be notified and the game will continue without kicked out player.");
	         newLines.append(" \n111Save:\n This menu item is shown only the owner of the game. He can save game to play it in future. All the other participants would be notified that the game is saved on the server and game is closing.");
	         newLines.append(" \n111Leave:\n This menu item is shown only to the participants of the game, they can leave the game any time, all the other participants would be notified and game would continue without leaving player.");
	         newLines.append(" \n111Game Status:\n You can see the status of game at any time that how much pawns on each side had reached the end home.");
	         this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_storyboard.png");
		   }
	         // Shared by all three game-screen variants; each one assigns newLines, so it is
	         // always set here.
	         helpLines = newLines.toString();
	         this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
	         this.topOffset = this.bottomBarHeight + 3;
	         this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
	         this.maxFirstLine = this.lines.length - this.visibleLines;
	      
	   } else if(screen instanceof CreateGameScreen) {
		   // There are three variants. With the flag clear, a non-empty GameUtils.lastMessage
		   // selects the network-game text, and a null or empty one selects the local
		   // single-player text. With the flag set, the Bluetooth text is used.
		   if(GameUtils.exitAfterDispatch == false){
	         if(GameUtils.lastMessage != null && !GameUtils.lastMessage.equals("")){
	         newLines = new StringBuffer("111Create:\n you can create a new network game by providing game name and choosing a color. After creating game you should wait for some other players to join, a maximum of three players can join a game.");
	         this.helpImage = GameUtils.loadImage("/helpScreen/network_game.png");
	         }
	         else{
	         newLines = new StringBuffer("111Create: \n Please provide player name and choose a castle color to create a single player game with the system as opponent.");
	         newLines.append("\n111Back: \nIt will take you to the main menu.");
	         this.helpImage = GameUtils.loadImage("/helpScreen/help_newgame_local.png");
	         }
		   }
		   else
		   {
	         newLines = new StringBuffer("111Create: \nYou can create a new Bluetooth game by providing game name and choosing a color. After creating game you should wait for some other players to join, a maximum of three players can join a game.");
	         this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_new.png");
	   }
	      helpLines = newLines.toString();
	         this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
	         this.topOffset = this.bottomBarHeight + 3;
	         this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
	         this.maxFirstLine = this.lines.length - this.visibleLines;
	   
	   } else if(screen instanceof SignUpScreen) {
		         // A single paragraph with no heading rows.
		         helpLines ="You need to register with the system to play a network game or multiplayer game. Please provide your user name, email in correct format, password, confirm password and cell number and press the register button.";
		         this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
		         this.topOffset = this.bottomBarHeight + 3;
		         this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
		         this.maxFirstLine = this.lines.length - this.visibleLines;
		         this.helpImage = GameUtils.loadImage("/helpScreen/help_register_user.png");
		      
		   
   
	   }else if(screen instanceof LoginScreen) {
		   // With the flag clear this gives the network login text; with it set, the Bluetooth
		   // player-name text.
		   if(GameUtils.exitAfterDispatch == false){
	         newLines = new StringBuffer("Please provide user name and password to log in the system. After the login you can see your game Dash board which has menu items my games, new network game, available network games, closed games.");
	      this.helpImage = GameUtils.loadImage("/helpScreen/help_login.png");
		   }
		   else
		   {
			   newLines = new StringBuffer("111Player information: \n Please provide a user name for playing a Bluetooth game.");
			   this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_gameplayer.png");
		   }
	      
	         helpLines = newLines.toString();
	         this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
	         this.topOffset = this.bottomBarHeight + 3;
	         this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
	         this.maxFirstLine = this.lines.length - this.visibleLines;
	      
	   
  
   } else if(screen instanceof GameListScreen) {
       helpLines = "";

      // The My Games screen in mode 2 takes precedence over the Closed Games screen in mode 3. If
      // neither holds, helpLines stays empty while the image is still loaded.
      if(this.canvas.getMyGamesScreen()!=null && this.canvas.getMyGamesScreen().getMode()==2) {
         newLines = new StringBuffer("This screen is showing the last ten games of the player, that were saved or terminated or leave by the user. If user was the owner of a game he can resume it otherwise he can only see the details of the game.");
         newLines.append("\n111Details:");
         newLines.append("\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their castle colors.");
         newLines.append("\n111Resume:");
         newLines.append("\n The owner of the game can resume a saved game. After he resumes the game the game status would be resumed and other participants who were in game can see its status and can join the game. The user who was not part of the game can not join the resumed game.");
         helpLines = newLines.toString();
      } else if(this.canvas.getClosedGamesScreen()!=null && this.canvas.getClosedGamesScreen().getMode()==3) {
         helpLines ="\n111Closed Games: \n You can see the last 10 closed games played by you or other users.  You can see the details of any game that includes the game name, game owner name, start date/time, total participants along with their castle colors.";
      
      }
      this.helpImage = GameUtils.loadImage("/helpScreen/help_my_games.png");
      this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
      this.topOffset = this.bottomBarHeight + 3;
      this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
      this.maxFirstLine = this.lines.length - this.visibleLines;
   
   }else if(screen instanceof TextMenuScreen) {
       helpLines = "";
       // When the canvas's games list is in mode 2, the full dashboard text is used. Otherwise the
       // flag picks the network or the Bluetooth available-games text.
       if(controller.getGameCanvas().getGamesList().getMode()==2) 
       {
       newLines = new StringBuffer("111My Games:\n This screen is showing the last ten games of the player, that were saved or terminated or leave by the user. If user was the owner of a game he can resume it otherwise he can only see the details of the game.");
         newLines.append("\n111Details:");
         newLines.append("\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their castle colors.");
         newLines.append("\n111Resume:");
         newLines.append("\n The owner of the game can resume a saved game. After he resumes the game the game status would be resumed and other participants who were in game can see its status and can join the game. The user who was not part of the game can not join the resumed game.");
         newLines.append("\n111New Network game:\n You can create a new network game by providing game name and choosing a color. After creating game you should wait for some other players to join, a maximum of three players can join a game.");
         newLines.append("\n111Available Games: \n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.");
         newLines.append("\n111Details:\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their castle colors.");
         newLines.append("\n111Closed Games: \n You can see the last 10 closed games played by you or other users.  You can see the details of any game that includes the game name, game owner name, start date/time, total participants along with their castle colors.");
         helpLines = newLines.toString();
         this.helpImage = GameUtils.loadImage("/helpScreen/help_my_games.png");
      } else if(GameUtils.exitAfterDispatch == false){ 
      newLines = new StringBuffer("111Available Games: \n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.");
      newLines.append("\n111Details:\n User can click on details to see its details that enlist the game name, game owner name, start date/time, total participants along with their castle colors.");
  	 helpLines = newLines.toString();
  	 this.helpImage = GameUtils.loadImage("/helpScreen/help_my_games.png");
      }else
      {
    	  helpLines = "111Available Games:\n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.";
    	  this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_available_games.png");
      }
      this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
      this.topOffset = this.bottomBarHeight + 3;
      this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
      this.maxFirstLine = this.lines.length - this.visibleLines;
   
   }
   else if(screen instanceof BluetoothMenuScreen) {
	   helpLines = "111New Bluetooth Game: \n You can create a new Bluetooth game by providing game name and choosing a color. After creating game you should wait for some other players to join, a maximum of three players can join a game.";
	   helpLines += "\n111Available Games:\n You can see the list of available games created by other users and you can join them, you can see the game name and number of participants in the game. Once you join the game admin of the game will approve or reject your join request.";
	   this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_new.png");
      
      this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
      this.topOffset = this.bottomBarHeight + 3;
      this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
      this.maxFirstLine = this.lines.length - this.visibleLines;
   }
   else if(screen instanceof DeviceListScreen) {
	   helpLines = "This screen shows a list of devices that have turned their bluetooth on and want to play the game. You can select one of them in order to play a bluetooth game. Game initiated by that player appears on the screen which you can join. The other user is the owner of this game and can start the game immediately or will wait for the other players to join this game. Other than the owner three players can join this game.";
	   this.helpImage = GameUtils.loadImage("/helpScreen/help_bluetooth_available_games.png");
      this.lines = (new WordWrapEnumerator(this.headingFont, helpLines.trim(), this.canvas.getWidth() - 8)).splitLines();
      this.topOffset = this.bottomBarHeight + 3;
      this.visibleLines = this.visibleLinesFor(this.headingFont.getHeight(), this.bottomBarHeight);
      this.maxFirstLine = this.lines.length - this.visibleLines;
   }

   }

   /**
    * Scrolls one step per call whatever the drag distance: one row in text mode or 20 pixels in
    * image mode, with the same limits as the keys. Dragging upward (endY < startY) moves toward
    * the start of the text or image. Drags are ignored while the canvas reports the player choice
    * as visible, and equal start and end positions do nothing.
    */
   public final void pointerDragged(int startY, int endY) {
      
      
      if(this.canvas.isPlayerChoiceVisible()) {
         ;
      }else if(mode==1) {
         if(endY < startY) {
            if(this.firstLine > 0) {
               --this.firstLine;
               this.canvas.repaint(0, this.topOffset, this.canvas.getWidth(), this.canvas.getHeight() - this.topOffset - this.bottomBarHeight);
               this.canvas.serviceRepaints();
            }
         } else if(endY > startY && this.firstLine < this.maxFirstLine) {
            ++this.firstLine;
            this.canvas.repaint(0, this.topOffset, this.canvas.getWidth(), this.canvas.getHeight() - this.topOffset - this.bottomBarHeight);
            this.canvas.serviceRepaints();
         }
		  }
		  else{
			 
			  if(endY < startY){
		            if(this.firstLine < 0) {
		               firstLine+=20;
		               this.canvas.refresh();
		         }
		         
		         }else if(endY > startY) {
		        	 if(this.helpImage.getHeight()+firstLine>canvas.getHeight()-(GameUtils.createBottomBar(this.canvas.getWidth()).getHeight() << 1)) {
		        		 firstLine-=20;
			            this.canvas.refresh();
			         }
			         }
	
		  }
      }
   

   /**
    * Handles a tap. Only taps below the canvas height minus the bar height count, and the loop
    * ends with break, so it runs at most once. A tap in the left sixth toggles the mode, and one
    * in the right sixth pauses the controller and hides the board. With a 240 pixel width, x below
    * 40 toggles and x above 200 leaves.
    */
   public final void moveTo(int x, int y) {
	   while(y > this.canvas.getHeight() - GameUtils.createBottomBar(this.canvas.getWidth()).getHeight()) {
		   if(x < this.canvas.getWidth() / 6) {
			   if(mode==1)
				   selectMode(2);
			   else
				   selectMode(1);
		   } else if(x > 5 * this.canvas.getWidth() / 6) {
	      // Unlike the leave key in setMode, this path keeps mode and firstLine as they are.
	      this.controller.pauseProgress();
	      this.canvas.setBoardVisible(false);
	      this.canvas.refresh();
		   }
	   break;
   }
   }

   /**
    * Size changes are ignored; layout values come from the constructor and loadHelpFor.
    */
   public final void setSize(int width, int height) {}
}
