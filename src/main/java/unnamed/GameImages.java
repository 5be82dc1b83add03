/*
 * Static drawing helpers for text fields, plus loaders for the avatar and pawn images of each
 * color. The text field background is built from three images that are created on first use and
 * then cached in static fields. Avatar and pawn images are loaded anew on every call. They come
 * back as null for a color index outside 0 to 3, or when loading throws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameImages {

    /**
     * These caches are null until the first drawTextFieldBackground call and are shared by every
     * caller after that.
     */
    private static Image fieldLeftImage = null;
    private static Image fieldRepeatImage = null;
    private static Image fieldRightImage = null;

    /**
     Draws the background for a text field.
     @param totalWidth the visible width of the field, in twentieths of the repeated part
     */
    public static void drawTextFieldBackground(Graphics graphics, int x, int y, int totalWidth) {
        if(fieldLeftImage == null) {
            fieldLeftImage = GameUtils.loadImage("/txt_field_left.png");
        }
        if(fieldRepeatImage == null) {
            fieldRepeatImage = GameUtils.loadImage("/txt_field_repeat.png");
            // The repeat image is tiled once to 20 widths of "W". The right cap is built here as
            // the left cap mirrored, so both exist together.
            int repeatWidth = BitmapFont.getSmallBold().stringWidth("W") * 20;
            fieldRepeatImage = GameUtils.tileImage(repeatWidth, fieldRepeatImage);
            fieldRightImage = Image.createImage(fieldLeftImage, 0, 0, fieldLeftImage.getWidth(), fieldLeftImage.getHeight(), Sprite.TRANS_MIRROR);
        }

        graphics.drawImage(fieldLeftImage, x, y, Graphics.TOP | Graphics.LEFT);
        int middleX = x + fieldLeftImage.getWidth();
        // The middle width is one twentieth of the tiled strip's width times totalWidth. If the
        // strip is 200 wide, each unit is 10, so a totalWidth of 12 gives 120. The division
        // happens first, so any remainder is truncated.
        int middleWidth = fieldRepeatImage.getWidth() / 20 * totalWidth;
        // The clip cuts the wide tiled strip down to middleWidth. Afterwards the clip is set back
        // to the whole screen, not to whatever the caller had, and then the right cap is drawn at
        // the end of the middle.
        graphics.setClip(middleX, y, middleWidth, fieldRepeatImage.getHeight());
        graphics.drawImage(fieldRepeatImage, middleX, y, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
        graphics.drawImage(fieldRightImage, middleX + middleWidth, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     Draws the text of a text field.
     @param  displayCursor appends a cursor to the text
     @param  obfuscate shows one star per character instead of the text
     */
    public static void drawTextField(Graphics graphics, int x, int y, String string, boolean displayCursor, boolean obfuscate) {
        if(obfuscate) {
            // Masking happens before the cursor is added, so the cursor stays visible after the
            // stars.
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < string.length(); ++i) {
                buffer.append("*");
            }

            string = buffer.toString();
        }

        if(displayCursor) {
            string = string + "|";
        }

        // The text sits 3 pixels right of and 6 pixels below the field origin. It is clipped to 12
        // widths of "W", so longer text is cut off at that edge.
        int width = BitmapFont.getSmallBold().stringWidth("W") * 12;
        x += 3;
        y += 6;
        graphics.setClip(x, y, width, BitmapFont.getSmallBold().getCharHeight());
        BitmapFont.getSmallBold().setRow(0);
        BitmapFont.getSmallBold().drawString(string, x, y, graphics);
        graphics.setClip(0, 0, GameUtils.screenWidth, GameUtils.screenHeight);
    }

    public static Image loadAvatar(int colorIndex) {
        Image image = null;
        try {
            // Color indexes 0 to 3 map to yellow, blue, red and green. Any other index leaves
            // image null.
            switch(colorIndex) {
                case 0:
                    image = Image.createImage("/avatar/yellow_spot.jpg");
                    break;
                case 1:
                    image = Image.createImage("/avatar/blue_spot.jpg");
                    break;
                case 2:
                    image = Image.createImage("/avatar/red_spot.jpg");
                    break;
                case 3:
                    image = Image.createImage("/avatar/green_spot.jpg");
            }
        } catch (Exception e) {
            // Load failures are only printed, and the method returns null.
            e.printStackTrace();
        }

        return image;
    }

    public static Image loadPawnImage(int colorIndex) {
        Image image = null;
        try {
            switch(colorIndex) {
                case 0:
                    image = Image.createImage("/pawnyellow.png");
                    break;
                case 1:
                    image = Image.createImage("/pawnblue.png");
                    break;
                case 2:
                    image = Image.createImage("/pawnred.png");
                    break;
                case 3:
                    // The same color order as loadAvatar is used. Unknown indexes and failed loads
                    // also return null.
                    image = Image.createImage("/pawngreen.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
