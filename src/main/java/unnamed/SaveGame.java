/*
 * Keeps at most one saved game as a single record in the "savedGame" record store and restores it
 * into the shared GameSession. save serializes the session through writeGame into a byte array,
 * wipes the store with clearStore, then adds the bytes as the only record. load reads the first
 * record back, rebuilds two players and their pawns, then clears the store, so one successful load
 * uses up the save. Every store access goes through openStore, which also updates the store field.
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

/**
 * class for creating/writing/reading/deleting saved game from record store
 *
 */
public final class SaveGame {
	/**
	 * Last store opened by openStore; hasSave closes the store through this field, which is the
	 * same object openStore returned to it.
	 */
	private RecordStore store;

	/**
	 * opens record store
	 */
	private RecordStore openStore(String name) {

		try {
			// Passing true creates the store on first use, so a store that does not exist yet
			// opens empty instead of throwing.
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException e) {
			// On failure the field keeps its previous value, which may be null or an already
			// closed store.
			e.printStackTrace();
		}
		return store;
	}

	/**
	 * clears all records from store
	 */
	private void clearStore(String name) {
		try {
			store = openStore(name);
			if (!isStoreEmpty(store)) {
				// The enumeration is not kept updated, so it yields the record ids present when it
				// was made, and deleting them one by one does not disturb it.
				RecordEnumeration r = store.enumerateRecords(null, null, false);
				while (r.hasNextElement()) {
					store.deleteRecord(r.nextRecordId());
				}
			}
			// Each open in this method is matched by this close, since the store stays open until
			// it is closed as often as it was opened.
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * checks whether the record store is empty; a missing or closed store
	 * counts as empty
	 */
	private static boolean isStoreEmpty(RecordStore st) {
		if (st != null) {
			try {
				RecordEnumeration r = st.enumerateRecords(null, null, false);
				// One record is enough to return false; a store that is not open throws and falls
				// through to true.
				if (r.hasNextElement())
					return false;
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * This is the save method that saves the game to record store as a byte
	 * stream.
	 */
	public final void save() {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutputStream dataOutput = new DataOutputStream(output);

		try {
			// Writes nothing once the game is over, and then the last save is kept.
			writeGame(dataOutput);
			dataOutput.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		byte[] saveData = output.toByteArray();
		// An empty array means writeGame wrote nothing because the game is over; returning here
		// leaves the previous save untouched.
		if (saveData.length == 0)
			return;

		try {
			// Old records are deleted first so the store holds exactly one record, which load
			// reads as the first element.
			clearStore("savedGame");
			RecordStore store = openStore("savedGame");
			store.addRecord(saveData, 0, saveData.length);
			store.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the static method that does the actual writing of the game to a
	 * stream.
	 */
	private static void writeGame(DataOutputStream dop) {
		GameSession session = GameSession.getInstance();
		if (!session.isGameOver()) {
			try {
				// Layout: player count, current color, then per player its UTF name, its color,
				// and per pawn its track position and state. Two players with four pawns each and
				// one-byte names give 8 + 2 × (3 + 4 + 32) = 86 bytes.
				dop.writeInt(session.getPlayerCount());
				dop.writeInt(session.getCurrentColor());
				for (int i = 0; i < session.getPlayerCount(); ++i) {
					LudoPlayer player = session.getPlayers()[i];
					dop.writeUTF(player.getName());
					dop.writeInt(player.getColor());
					Pawn[] pawns = player.getPawns();
					int s = pawns.length;
					for (int j = 0; j < s; j++) {
						Pawn pawn = pawns[j];
						dop.writeInt(pawn.getTrackPosition());
						dop.writeInt(pawn.getState());
					}

				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the saved game from the record store into the game session and
	 * deletes the saved record afterwards.
	 */
	public final boolean load() {
		boolean returnValue = false;

		RecordStore store = null;
		RecordEnumeration enum1 = null;
		try {
			store = openStore("savedGame");
			enum1 = store.enumerateRecords(null, null, false);

			if (enum1.hasNextElement()) {
				byte[] saveData;
				if ((saveData = enum1.nextRecord()) != null) {
					store.closeRecordStore();
					try {
						ByteArrayInputStream input = new ByteArrayInputStream(
								saveData);
						DataInputStream dataInput = new DataInputStream(input);
						GameSession session = GameSession.getInstance();
						// The first int is passed to setGameType and the second is read only to
						// skip it; the current color is set to 1 further down instead.
						int gameType = dataInput.readInt();
						dataInput.readInt();
						session.setGameType(gameType);
						String playerName;
						int playerId;
						// Both players share this new Board, and every pawn is created on it.
						Board board = new Board();
						// Creating player 1
						playerName = dataInput.readUTF();
						GameSession.setPlayerName(playerName);
						playerId = dataInput.readInt();
						GameSession.setCurrentTurn(1);
						LudoPlayer player = new LudoPlayer(playerId, playerName,
								board, true);
						Pawn[] pawns = new Pawn[4];
						Pawn pawn;
						// Reads exactly four pawns for this player, in the order writeGame wrote
						// them.
						for (int pawnCount = 0; pawnCount < 4; pawnCount++) {
							pawn = new Pawn(player, board, pawnCount);
							pawn.setTrackPosition(dataInput.readInt());
							pawn.setState(dataInput.readInt());
							pawns[pawnCount] = pawn;
						}
						player.setPawns(pawns);
						session.setPlayer(player, 0);
						// creating player 2
						playerName = dataInput.readUTF();
						playerId = dataInput.readInt();
						// The second player is always rebuilt as a ComputerPlayer.
						player = new ComputerPlayer(playerId, playerName,
								board);
						pawns = new Pawn[4];
						for (int pawnCount = 0; pawnCount < 4; pawnCount++) {
							pawn = new Pawn(player, board, pawnCount);
							pawn.setTrackPosition(dataInput.readInt());
							pawn.setState(dataInput.readInt());
							pawns[pawnCount] = pawn;
						}
						player.setPawns(pawns);
						session.setPlayer(player, 1);
						session.setPlayerCount(2);
						session.setCurrentColor(1);
						GameSession.setCurrentTurn(1);
						returnValue = true;
						// Deleting the record after a full read means the same save cannot be
						// loaded twice.
						clearStore("savedGame");
					} catch (IOException e) {
						// A record that ends early lands here, so load returns false and the
						// record stays in the store.
						e.printStackTrace();
					}
				} else {
					returnValue = false;
					store.closeRecordStore();
				}
			} else {
				returnValue = false;
				store.closeRecordStore();
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
			returnValue = false;
		} catch (InvalidRecordIDException e) {
			e.printStackTrace();
			returnValue = false;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			returnValue = false;
		}

		return returnValue;
	}

	public final boolean hasSave() {
		RecordStore rs;
		try {
			rs = openStore("savedGame");
			RecordEnumeration re = rs.enumerateRecords(null, null, true);
			boolean save = false;
			// Any record at all counts as a save; its contents are checked only by load.
			if (re.numRecords() > 0) {
				save = true;
			} else {
				save = false;
			}
			try {
				store.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
			return save;
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
			return false;
		} catch (RecordStoreException e) {
			e.printStackTrace();
			return false;
		}

	}

}
