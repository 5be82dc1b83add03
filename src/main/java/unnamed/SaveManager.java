/*
 * Keeps one saved Ludo game as a single record in the RMS store "savedGame". save serialises the
 * LudoGame singleton's player count, current colour and, for each player, the name, colour and
 * every pawn's position and state, then empties the store and adds the bytes as its only record.
 * load reads that record back into a two-player game and then deletes it, so each save loads once;
 * hasSavedGame only checks whether any record exists. openStore keeps the last opened store in a
 * shared field, which hasSavedGame uses to close it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveManager {

    /**
     * Last store returned by openStore; each method reopens the store instead of keeping it open.
     */
    private RecordStore store;


    /**
     * Creates the store if it is missing. On RecordStoreException it prints the error and returns
     * whatever the field held before.
     */
    private RecordStore openStore(String name) {
        try {
            store = RecordStore.openRecordStore(name, true);
        } catch (RecordStoreException rsne) {
            rsne.printStackTrace();
        }
        return store;
    }

    /**
     * Deletes every record and then closes the store; the enumeration is not kept updated, so
     * deleting during the loop does not change the IDs it returns. Errors are printed and ignored.
     */
    private void resetRecordStore(String recordStoreName) {
        try {
            store = openStore(recordStoreName);
            if (!isStoreEmpty(store)) {
                RecordEnumeration e;
                e = store.enumerateRecords(null, null, false);
                while (e.hasNextElement()) {
                    store.deleteRecord(e.nextRecordId());
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



 /**
  * A null store counts as empty, and a store that is not open is reported and also treated as
  * empty.
  */
 private static boolean isStoreEmpty(RecordStore store) {
        boolean ret = true;

        if (store != null) {
            try {
                RecordEnumeration e;
                e = store.enumerateRecords(null, null, false);
                if (e.hasNextElement()) {
                    ret = false;
                }
            } catch (RecordStoreNotOpenException rsnoe) {
                rsnoe.printStackTrace();
            }
        }
        return ret;
    }

    public final void save() {
        ByteArrayOutputStream bytStore =
                new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytStore);
        try {
            writeGame(out);
            out.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        /* Extract byte representation of the game state for storage
           in the RMS. */
        byte[] record = bytStore.toByteArray();
        // nothing was written (the turn had ended), so the last save is kept
        if (record.length == 0) return;

        try {
            // resetRecordStore closes the store, so it must be reopened before adding.
            resetRecordStore("savedGame");

            RecordStore savedGame;
            // Reopening after the reset means addRecord goes into an empty store, so the store
            // then holds only this game.
            savedGame = openStore("savedGame");

            /* Perform the actual save. */
            savedGame.addRecord(record, 0, record.length);
            savedGame.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format, all through DataOutputStream: int player count, int current colour, then for each
     * player a UTF name, an int colour index, and an int position and an int state for each pawn.
     * load expects exactly two players of four pawns each.
     */
    private static void writeGame(DataOutputStream out) {

        if (!LudoGame.getInstance().isTurnEnded()) {
            try {
                out.writeInt(LudoGame.getInstance().getPlayerCount()); 
                out.writeInt(LudoGame.getInstance().getCurrentColor());

                for (int i = 0; i < LudoGame.getInstance().getPlayerCount(); i++) {
                    LudoPlayer player = LudoGame.getInstance().getPlayers()[i];
                    out.writeUTF(player.getName());
                    out.writeInt(player.getColorIndex());

                    // The number of pawns written follows getPieces, while load always reads four
                    // per player.
                    Pawn[] piece = player.getPieces();
                    for (int j = 0; j < piece.length; j++) {
                        Pawn poshol = piece[j];
                        out.writeInt(poshol.getPosition());
                        out.writeInt(poshol.getState());
                    }


                }

            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }


     /**
      * Rebuilds a two-player game from the first record: slot 0 as a local LudoPlayer, slot 1 as a
      * BossPlayer. The turn goes to the player of the saved current colour. Returns false on a missing record or read error.
      */
     public final boolean load() {
        boolean result = false;

        try {
            RecordStore savedGame;
            savedGame = openStore("savedGame");
            RecordEnumeration e;
            e = savedGame.enumerateRecords(null, null, false);
            if (e.hasNextElement()) {
                byte[] record = e.nextRecord();
                // The store is closed as soon as the bytes are copied out; parsing works only on
                // the array.
                savedGame.closeRecordStore();
                if (record == null) {
                    result = false;
                } else {
                    try {
                        ByteArrayInputStream bytStore;
                        bytStore = new ByteArrayInputStream(record);
                        DataInputStream in = new DataInputStream(bytStore);


                        LudoGame game;

                        game = LudoGame.getInstance();
                        // Set noOfPlayers
                        int noOfPlayers = in.readInt();
                        // The saved current colour picks the player to move
                        int currentColor = in.readInt();
                        game.setPlayerCount(noOfPlayers);

                        /* Reconstruct the saved state. */
                        Board brd = new Board();

                        String name = in.readUTF();
                        // The first saved player's name becomes the local player's name.
                        LudoGame.setLocalPlayerName(name);
                        int colorIndex = in.readInt();
                        LudoGame.setGameMode(1);
                        LudoPlayer player = new LudoPlayer(colorIndex, name, brd,true);

                        Pawn[] pawns = new Pawn[4];

                        for (int j = 0; j < 4; j++) {
                            Pawn pos = new Pawn(player, brd, j);
                            pos.setPosition(in.readInt());
                            pos.setState(in.readInt());
                            // a pawn on the common track is marked there, as Pawn.start and move do
                            if (pos.getPosition() >= 0 && pos.getPosition() < 50) brd.setOccupant(pos.getPosition(), colorIndex);
                            pawns[j] = pos;
                        }
                        player.setPieces(pawns);
                        game.setPlayer(player, 0);

                                name = in.readUTF();                          
                                // colorIndex now holds the second player's colour, which the
                                // choice of current index below compares against.
                                colorIndex = in.readInt();
                                LudoPlayer player1 = new BossPlayer(colorIndex, name, brd);
                                Pawn[] pawns1 = new Pawn[4];

                                for (int j = 0; j < 4; j++) {
                                    Pawn pos = new Pawn(player1, brd, j);
                                    pos.setPosition(in.readInt());
                                    pos.setState(in.readInt());
                                    if (pos.getPosition() >= 0 && pos.getPosition() < 50) brd.setOccupant(pos.getPosition(), colorIndex);
                                    pawns1[j] = pos;
                                }
                                player1.setPieces(pawns1);
                                game.setPlayer(player1, 1);

                            game.setActiveCount(2);
                            // Slot 1 moves next if the saved current colour is the second player's
                            // colour, otherwise slot 0; with a second player of colour 2, a saved
                            // colour of 2 gives 1 and a saved colour of 0 gives 0.
                            game.setCurrentIndex(currentColor == colorIndex ? 1 : 0);

                        LudoGame.setGameMode(1);

                        result = true;
                        // Deleting the record after a successful parse means the same save cannot
                        // be loaded twice.
                        resetRecordStore("savedGame");
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
            } else {
                result = false;
                savedGame.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException rsnoe) {
            result = false;
            rsnoe.printStackTrace();
        } catch (InvalidRecordIDException irie) {
            result = false;
            irie.printStackTrace();
        } catch (RecordStoreException rse) {
            result = false;
            rse.printStackTrace();
        }

        return result;
    }

       /**
        * Counts records through a kept-updated enumeration and closes the store through the field
        * that openStore just set. Any store error gives false.
        */
       public final boolean hasSavedGame() {
        boolean result;

        try {
            RecordStore savedGame;
            savedGame = openStore("savedGame");

            RecordEnumeration e;
            e = savedGame.enumerateRecords(null, null, true);

            if (e.numRecords() > 0) {
                result = true;
            } else {
                result = false;
            }
            try {
                store.closeRecordStore();         // Close the record store
            } catch (RecordStoreNotOpenException e1) {
               e1.printStackTrace();
            } catch (RecordStoreException e1) {
              e1.printStackTrace();
            }
        } catch (RecordStoreNotOpenException rsnoe) {
            result = false;
            rsnoe.printStackTrace();
        } catch (RecordStoreException rse) {
            result = false;
            rse.printStackTrace();
        }

        return result;
    }

}
