package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import sudoku.SudokuMIDlet;

/**
 * Static game state: the board, every slot's saved session packed into one byte buffer,
 * statistics, and persistence to record stores.
 */
public final class GameStore {

    // Current game data
    public static SessionTimer game = new SessionTimer();
    // Rival game data
    public static SessionTimer rival = null;
    public static SessionTimer savedGame = new SessionTimer();
    public static SessionTimer scratchGame = new SessionTimer();
    public static String midletName = null;
    public static String vendor = null;
    public static String version = null;
    // User id
    public static String userTag = "@Sudoku::User";
    public static int gameCount = 500;
    public static int moveCount = 0;
    public static int hintAllowance = 0;
    // Layer 0: the user's grid, layer 1: the solution
    private static byte[][] cells = new byte[2][9 * 9];
    private static byte[] slotBuffer = null;
    public static int blankCount = 0;    
    public static long minTime = Long.MAX_VALUE;
    public static int solvedCount = 0;
    public static int minTimeSlot = -1;
    public static long maxTime = 0L;
    public static int maxTimeSlot = -1;
    public static long totalScore = 0L;
    public static int totalHints = 0;
    public static Image arrowUpImage = null;
    public static Image arrowDownImage = null;

    private GameStore() {
    }

    /**
     * Only a final check compares the grids, and a stopped game always counts as solved. loadGame
     * copies the givens with their 0x80 flag into layer 1, so an exact match means every blank
     * holds its solution digit.
     */
    public static boolean verifySolved(boolean edited) {
        if (true == game.isStopped()) {
            return true;
        }

        // Solved if the filled count is the blank count and userSolution == computerSolution
        if (true == edited) {
            if (game.filledCount != blankCount) {
                return false;
            }
            if (0 != (new String(GameStore.cells[0])).compareTo(new String(GameStore.cells[1]))) {
                return false;
            }
            game.stop();
            return true;
        } else {
            return false;
        }
    }

    private static byte[] getBuffer() {
        return slotBuffer;
    }

    /**
     * Slot n occupies bytes n*V to n*V+V-1, where V is SessionTimer.getRecordSize(). For example,
     * V=20 and slot 3 clear bytes 60 to 79.
     */
    public static void clearSlot(int slot) {
        for (int i = slot * SessionTimer.getRecordSize();
                i < (slot * SessionTimer.getRecordSize()) + SessionTimer.getRecordSize();
                i++) {
            getBuffer()[i] = 0;
        }
    }

    /**
     * Always returns the shared savedGame, which each call overwrites. Copy it before loading
     * another slot. On a read failure, the old contents and index remain.
     */
    public static SessionTimer loadSlot(int slot) {
        ByteArrayInputStream bais = new ByteArrayInputStream(getBuffer());
        DataInputStream dis = new DataInputStream(bais);
        try {
            dis.skipBytes(slot * SessionTimer.getRecordSize());
            savedGame.readState(dis);
            savedGame.index = slot;
        } catch (Exception e) {
        }
        UiUtil.closeInputStream(dis);
        System.gc();
        return savedGame;
    }

    public static String slotKey(int slot) {
        // This also replaces savedGame.
        SessionTimer t = loadSlot(slot);
        return userTag + "|" + t.serialize();
    }

    public static String currentKey() {
        return userTag + "|" + game.serialize();
    }

    /**
     * Keeps the same size. Nulling first lets the old array be reclaimed, so two buffers never
     * need to fit at once.
     */
    public static void resetBuffer() {
        int len = getBuffer().length;
        // Drop the old buffer before allocating an empty one
        slotBuffer = null;
        System.gc();
        slotBuffer = new byte[len];
    }

    /**
     * The buffer must already be allocated by loadGameCount. minTime and maxTime are not reset
     * here, so they carry over between calls. The scan stops at the first unreadable slot. Returns
     * true if any slot is both started and stopped.
     */
    public static boolean scanSlots() {
        boolean rc = false;
        ByteArrayInputStream bais = new ByteArrayInputStream(getBuffer());
        DataInputStream dis = new DataInputStream(bais);
        // Slot being read
        SessionTimer g = new SessionTimer();
        // Reset our counters
        solvedCount = 0;
        totalHints = 0;
        totalScore = 0l;
        try { // Go through every slot
            for (int n = 0; n < gameCount; n++) { // Load another slot
                g.readState(dis);
                // Don't count empty games
                if (true == g.isStarted() && true == g.isStopped()) {
                    rc = true;
                    solvedCount++;
                    totalHints += g.hintCount;
                    totalScore += g.getScore();
                    if (g.getElapsedMillis() < minTime) {
                        minTime = g.getElapsedMillis();
                        minTimeSlot = n;
                    }
                    if (g.getElapsedMillis() > maxTime) {
                        maxTime = g.getElapsedMillis();
                        maxTimeSlot = n;
                    }
                }
            }
        } catch (Exception e) {
        }
        UiUtil.closeInputStream(dis);
        return rc;
    }

    public static boolean loadGame(int slot) throws Exception {
        blankCount = 0;

        // Resource layout: three ASCII digits of game count inside a 5-byte header, then one game
        // per 165 bytes. Each game is 81 puzzle digits, one skipped byte and 81 solution digits,
        // with two trailing bytes filling out the stride.
        InputStream is = SudokuMIDlet.instance.getClass().getResourceAsStream("/sudoku/Data/SudokuGames.properties");
        DataInputStream dis = new DataInputStream(is);

        // The saved session for the slot is restored before the board is rebuilt.
        game.copyFrom(GameStore.loadSlot(slot));
        // 5 header bytes, then 165 bytes per game
        dis.skipBytes(5 + 165 * slot);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                // Subtracting 48 turns ASCII '0' to '9' into 0 to 9.
                int b = dis.readByte() - 48;
                if (0 == b) { // Blank cell to be filled in
                    b |= 0x0;
                    blankCount++;
                } else { // We can't set these buddies
                    // The 0x80 flag makes setCell without force refuse to change givens.
                    b |= 0x80;
                }
                GameStore.setCell(x, y, (byte) b, 0, true);
            }
        } // Second layer; overlay computer's solution cached slot
        dis.skipBytes(1);
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                int cachedValue = dis.readByte() - 48;
                byte value = GameStore.getCell(x, y, 0);
                // Givens keep their flagged value in layer 1, so both layers match byte for byte
                // on them.
                if (value != 0) {
                    GameStore.setCell(x, y, value, 1, true);
                } else {
                    GameStore.setCell(x, y, (byte) cachedValue, 1, true);
                }
            }
        }
        UiUtil.closeInputStream(dis);
        System.gc();
        return true;
    }

    /**
     * Record 1 of rsSUDOKU_GAME holds a UTF userTag, an int slot (-1 when there is none or the
     * game is finished), then the 81-byte user grid. A slot of -1 loads no board.
     */
    private static boolean loadProgress() {
        RecordStore rs = null;
        InputStream is = null;
        DataInputStream dis = null;
        boolean rc = true;

        try { // First record is used for Current Game slot access
            rs = RecordStore.openRecordStore("rsSUDOKU_GAME", true);
            is = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(is);
            userTag = dis.readUTF();
            // Load up the current slot data
            int slot = dis.readInt();
            if (slot != -1) {
                loadGame(slot);
                // This must follow loadGame, which rewrites layer 0 from the resource. The saved
                // grid then replaces it, flags included.
                dis.read(cells[0]);
            }
        } catch (Exception e) {
            rc = false;
        }

        UiUtil.closeRecordStore(rs);
        UiUtil.closeInputStream(dis);
        System.gc();
        return rc;
    }

    /**
     * Copies the record into the existing buffer, so loadGameCount must run first. A record longer
     * than the buffer throws, and the method returns false.
     */
    private static boolean loadBuffer() {
        RecordStore rs = null;
        boolean rc = true;

        try {
            rs = RecordStore.openRecordStore("rsSUDOKU", true);
            System.arraycopy(rs.getRecord(1), 0, getBuffer(), 0,
                    rs.getRecordSize(1));
        } catch (Exception e) {
            rc = false;
        }

        UiUtil.closeRecordStore(rs);
        System.gc();
        return rc;
    }

    public static boolean loadAll() {
        boolean rc = false;
        // True if either store could be read.
        rc |= loadBuffer();
        rc |= loadProgress();
        return rc;
    }

    private static boolean saveProgress(BaseCanvas canvas) {
        RecordStore rs = null;
        boolean rc = true;
        ByteArrayOutputStream dvStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(dvStream);

        try {
            canvas.setDialogProgress(25);
            // Deleting and recreating the store keeps the single record at id 1, which
            // loadProgress reads.
            RecordStore.deleteRecordStore("rsSUDOKU_GAME");

            rs = RecordStore.openRecordStore("rsSUDOKU_GAME", true);
            canvas.setDialogProgress(50);

            dos.writeUTF(userTag);
            // A finished game stores -1, so the next start does not reload its board.
            if (game.isStopped()) {
                dos.writeInt(-1);
            } else {
                dos.writeInt(game.index);
            }
            dos.write(cells[0]);
            canvas.setDialogProgress(75);

            rs.addRecord(dvStream.toByteArray(), 0, dvStream.size());
            canvas.setDialogProgress(100);
        } catch (Exception e) {
            rc = false;
        }

        UiUtil.closeRecordStore(rs);
        UiUtil.closeOutputStream(dos);
        System.gc();
        return rc;
    }

    private static boolean saveBuffer(BaseCanvas canvas) {
        RecordStore rs = null;
        boolean rc = true;

        ByteArrayOutputStream dvStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(dvStream);

        try {
            canvas.setDialogProgress(25);

            // The current session is written into its own slot before the whole buffer replaces
            // record 1.
            if (-1 != game.index) {
                game.writeState(dos);
                System.arraycopy(dvStream.toByteArray(), 0, getBuffer(),
                        game.index * SessionTimer.getRecordSize(),
                        dvStream.size());
            }
            dvStream.reset();
            canvas.setDialogProgress(50);
            canvas.setDialogProgress(70);
            RecordStore.deleteRecordStore("rsSUDOKU");
            canvas.setDialogProgress(80);

            rs = RecordStore.openRecordStore("rsSUDOKU", true);
            canvas.setDialogProgress(90);

            rs.addRecord(getBuffer(), 0, getBuffer().length);
            canvas.setDialogProgress(100);
        } catch (Exception e) {
            rc = false;
        }

        UiUtil.closeRecordStore(rs);
        UiUtil.closeOutputStream(dos);
        System.gc();
        return rc;
    }

    public static boolean save(BaseCanvas canvas) {
        canvas.handleDialogKey(-1, true);
        canvas.showMessage(Strings.get("keySaving"),
                Strings.get("keySavingText"),
                4, 1);
        // Apply the pending value to the game before saving
        GameStore.game.category = (byte) GameStore.hintAllowance;
        GameStore.hintAllowance = 0;
        boolean rc = true;
        // True only if both stores were written.
        rc &= saveBuffer(canvas);
        rc &= saveProgress(canvas);
        canvas.handleDialogKey(-1, true);
        return rc;
    }

    public static boolean loadGameCount() throws Exception {
        InputStream is = SudokuMIDlet.instance.getClass().getResourceAsStream("/sudoku/Data/SudokuGames.properties");
        DataInputStream dis = new DataInputStream(is);

        // Read the number of games
        String c = "";
        // Example: the bytes "250" give gameCount 250 and a buffer of 250*V bytes. Every slot
        // method needs this call first, because the buffer is null until then.
        for (int n = 0; n < 3; n++) {
            int b = dis.readByte() - 48;
            c += String.valueOf(b);
        }
        GameStore.gameCount = Integer.parseInt(c);
        // Now allocate the correct amount of ram
        slotBuffer = new byte[gameCount * SessionTimer.getRecordSize()];

        UiUtil.closeInputStream(dis);
        System.gc();
        return true;
    }

    /**
     * force writes any byte to any layer; it is used while loading. Without force, givens stay
     * unchanged and 0 is returned. Writing 0 clears the cell and lowers filledCount. A nonzero digit that
     * conflicts returns 3, 1 or 2 and is not written. filledCount is raised only when filling a blank,
     * so overwriting a digit keeps the count that verifySolved compares with blankCount.
     */
    public static int setCell(int x, int y, byte b, int layer, boolean force) {
        int idx = (y * 9) + x;
        int err = 0; // No error
        // Only Change if they're different
        if (cells[layer][idx] != b) {
            if (true == force) {
                cells[layer][idx] = b;
            } else { // We can't change fixed cells
                if ((cells[layer][idx] & 0x80) == 0x80) {
                } else {
                    // It's actually okay to set the thing as zero
                    if (b == 0) { // Make sure we're counting the filled cells
                        game.removeFilled();
                        cells[layer][idx] = b;
                    } else {
                        if ((err = conflictAt(x, y, b)) != 0) {
                            // Don't change it in this case
                            return err;
                        }
                        // Otherwise set the value
                        if (cells[layer][idx] == 0) {
                            game.addFilled();
                        }
                        cells[layer][idx] = b;
                    }
                }
            }
        }
        return 0;
    }

    // Returns 3 for a box conflict, 1 for a row conflict, 2 for a column conflict
    private static int conflictAt(int x, int y, byte b) {
        // Rounds down to the box origin. For example, x=7 gives 6.
        int sqrRow = y / 3;
        int sqrCol = x / 3;
        sqrRow *= 3;
        sqrCol *= 3;
        // Lets only compare the current layer (non)-overlap
        for (int y2 = sqrRow; y2 < sqrRow + 3; y2++) {
            for (int x2 = sqrCol; x2 < sqrCol + 3;
                    x2++) { // Ignore your own conflict
                // Box cells sharing the row or column are skipped. The row and column scans report
                // those as 1 or 2.
                if (y2 != y && x2 != x) {
                    // Conflicts are always read from layer 0, with the given flag masked off.
                    int c = GameStore.getCell(x2, y2, 0) & 0x7F;
                    if (c == b) {
                        return 3;
                    }
                }
            }
        }
        // Count horizontal conflicts
        for (int z = 0; z < 9; z++) {
            if (z != x) {
                int c = GameStore.getCell(z, y, 0) & 0x7F;
                if (c == b) {
                    return 1;
                }
            }
        }
        // Count Vertical Conflicts
        for (int z = 0; z < 9; z++) {
            if (z != y) {
                int c = GameStore.getCell(x, z, 0) & 0x7F;
                if (c == b) {
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * The lower score wins. rival must be set before this is called.
     */
    public static String resultMessage() {
        String rc = null;

        if (GameStore.rival.getScore() < GameStore.game.getScore()) {
            rc = Strings.get("keyYouLose");
        } else if (GameStore.rival.getScore() == GameStore.game.getScore()) {
            rc = Strings.get("keyDrawGame");
        } else {
            rc = Strings.get("keyYouWin");
        }

        return rc;
    }

    public static boolean isLosing() {
        if (GameStore.rival.getScore() < GameStore.game.getScore()) {
            return true;
        }
        return false;
    }

    public static boolean isWinning() {
        if (GameStore.rival.getScore() > GameStore.game.getScore()) {
            return true;
        }
        return false;
    }

    public static byte getCell(int x, int y, int layer) {
        return cells[layer][(y * 9) + x];
    }
}
