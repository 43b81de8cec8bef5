/*
 * Runs a Sudoku game on one canvas, driven by the integer `state`. showMenu sets it to a menu
 * index (0 to 3), onMenuCommand sets it to the chosen command number, and startGame sets it to 5
 * for the board. onCommand, onDialogAnswer, onBack and handleKeyEvent act on that state.
 * paintContent draws the screen for the state and also runs the flow for incoming challenge
 * messages: setIncomingMessage keeps a "header|body" payload and the flags challengePending,
 * startChallenge, messageHandled and needsSave carry the flow across paints and dialog answers.
 * showNotify schedules loadData once, and loadData then starts a repaint timer; game data and
 * challenge games are shared through the static fields of GameStore.
 */
package unnamed;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.wireless.messaging.TextMessage;

import sudoku.SudokuMIDlet;

public final class SudokuCanvas extends BaseCanvas implements CommandListener {
  /**
   * Current screen. 0 to 3 are menus (set by showMenu), 4 to 13 are command numbers set by
   * onMenuCommand, 5 is the board set by startGame, and 20 to 27 are help pages drawn by
   * paintHelpText.
   */
  private int state = 0;

  /**
   * Payload of an accepted incoming message, in the form "header|body". It is set to "" as a
   * marker that has no "|", so getMessageHeader returns null for it while onDialogAnswer still
   * takes its message branch.
   */
  private String pendingMessageText = null;

  /**
   * Y position where help text starts. It begins at one line height, down-key scrolling lowers it,
   * and up-key scrolling caps it at that start again.
   */
  private int topOffset = 0;

  /**
   * Set when a hint is refused, so the OK answer on the board does not leave for the main menu;
   * onDialogAnswer clears it on that answer.
   */
  private boolean maxHintsReached = false;

  /**
   * While true, paintContent shows the challenge prompt again on every paint and the board is not
   * drawn.
   */
  private boolean challengePending = false;

  /**
   * Set when the score of an incoming challenge is above the score of the finished local game. The
   * next plain dismissal then turns into the challenge prompt instead of dropping the message.
   */
  private boolean challengeLost = false;

  /**
   * Message kept so that paintContent can reply to it through GameLoader.send.
   */
  private TextMessage incomingMessage = null;

  /**
   * Set from the challenge prompt's bit-2 answer and consumed by the next paintContent, which
   * sends the reply and sets messageHandled.
   */
  private boolean startChallenge = false;

  /**
   * Set when a compared game ends with GameStore.isWinning. paintContent then treats the message
   * header as "" and replies with GameStore.currentKey(), and a later dialog answer saves and
   * resets the game.
   */
  private boolean needsSave = false;

  /**
   * True after a challenge reply has been sent. It hides the challenge notice and the board until
   * a bit-1 answer in onDialogAnswer clears it.
   */
  private boolean messageHandled = false;

  /**
   * Slot loaded by paintGameDetails for the number typed on the game-select screen; onCommand case
   * 6 reads it to choose which warning to show.
   */
  private SessionTimer lastGame = null;

  /**
   * Picks other labels for two help entries and leaves out the border lines on the about screen.
   */
  private boolean smallScreen = false;

  /**
   * Top of the status screen text; up/down keys move it in steps of lineHeight + 2, and onBack's
   * default branch resets it.
   */
  private int scrollY = 0;

  /**
   * Result of GameStore.scanSlots taken when the status screen opens; while false, paintStats
   * shows "???" in place of the values.
   */
  private boolean showStats = false;

  /**
   * Set at each paint of the help or status screen when the content reaches the bottom;
   * handleKeyEvent scrolls down only while it is true.
   */
  private boolean scrollAtEnd = false;

  /**
   * Passed to GameStore.verifySolved. Cell edits and hints set it; navigation keys and keys in
   * other states clear it.
   */
  private boolean boardDirty = false;

  /**
   * Last value returned by GameStore.setCell. Values 1 to 3 select a rule dialog in
   * showRuleDialog, and any non-zero value stops paintBoard from drawing until the dialog answer
   * in state 5 resets it to 0.
   */
  private int ruleId = 0;

  /**
   * Four menus, indexed as showMenu expects: main, difficulty, delete and help.
   */
  private MenuItem[][] menuItems = null;

  /**
   * Each of these Y fields is written by its paint...Label method with the y reached after the
   * label text, and paintStats draws the matching value there.
   */
  private int scoreY;

  private int bestTimeY;

  private int bestGameY;

  private int worstGameY;

  private int currentGameY;

  private int worstTimeY;

  private int hintCountY;

  /**
   * Font height recorded by paintStats and used as the status scroll step; it stays 0 until the
   * status screen is first painted.
   */
  private int lineHeight;

  /**
   * Selected cell, kept in 0..8 by the arrow handling in handleKeyEvent and reset to 0 by
   * startGame.
   */
  private int selRow = 0;

  private int selCol = 0;

  /**
   * Index i holds the image for digit i + 1; a cell value v is drawn with element (v & 0x7f) - 1.
   */
  private Image[] numberImages = new Image[9];

  /**
   * Digit images for cells whose value byte has the high bit set, with the same indexing as
   * numberImages.
   */
  private Image[] highlightImages = new Image[9];

  /**
   * True until loadData finishes; paintContent draws nothing while it is set.
   */
  private boolean loading = true;

  /**
   * First holds the one-shot timer that runs loadData. loadData cancels it and replaces it with
   * the periodic repaint timer.
   */
  private Timer repaintTimer = null;

  public SudokuCanvas(Display display, boolean smallScreen) {
    super(true, display);
    // Help text starts one line down, below the title row.
    this.topOffset = UiUtil.getLineHeight();
    // Status text starts one line plus 2 pixels down, the same step that key scrolling uses.
    this.scrollY = UiUtil.getLineHeight() + 2;
    this.smallScreen = smallScreen;
    // Command numbers on these items become state values. The five difficulty items share command
    // 6 and differ only by position, which sets the hint allowance. On a small screen two help entries
    // get other labels but keep their commands.
    this.menuItems = (new MenuItem[][] {
        new MenuItem[] {
            createMenuItem("keyNew", "newImg.png", 1, 0),
            createMenuItem("keyResume", "resumeImg.png", 5, 0),
            createMenuItem("keySettings", "settingsImg.png", 7, 0),
            createMenuItem("keyStatus", "statusImg.png", 8, 0),
            createMenuItem("keyShare", "shareImg.png", 10, 0),
            createMenuItem("keyReset", "resetImg.png", 2, 0),
            createMenuItem("keyHelp", "helpImg.png", 3, 0),
            createMenuItem("keyAbout", "aboutImg.png", 4, 0)
        },
        new MenuItem[] {
            createMenuItem("keyEasy", "newImg.png", 6, 0),
            createMenuItem("keyMedium", "newImg.png", 6, 0),
            createMenuItem("keyHard", "newImg.png", 6, 0),
            createMenuItem("keyVHard", "newImg.png", 6, 0),
            createMenuItem("keyBrainbox", "newImg.png", 6, 0)
        },
        new MenuItem[] {
            createMenuItem("keyDeleteAllMenu", "resetImg.png", 11, 0),
            createMenuItem("keyDeleteChallengeMenu", "resetImg.png", 12, 0)
        },
        new MenuItem[] {
            createMenuItem("keyHlpIntro", "helpImg.png", 20, 0),
            createMenuItem("keyHlpGameRules", "helpImg.png", 21, 0),
            !smallScreen
                ? createMenuItem("keyHlpGetStart", "helpImg.png", 22, 0)
                : createMenuItem("keyStartGame", "helpImg.png", 22, 0),
            createMenuItem("keyHlpHints", "helpImg.png", 23, 0),
            createMenuItem("keyHlpControls", "helpImg.png", 24, 0),
            createMenuItem("keyHlpSms", "helpImg.png", 25, 0),
            createMenuItem("keyHlpScoring", "helpImg.png", 26, 0),
            !smallScreen
                ? createMenuItem("keyHlpChallenge", "helpImg.png", 27, 0)
                : createMenuItem("keyChallengeTitle", "helpImg.png", 27, 0)
        }
    });

    // One failed load skips the images after it, which stay null; the error is only printed.
    try {
      super.setBackground(UiUtil.loadImage("splash.png"), 0);
      // Lays the navigator out to the canvas width minus a 5-pixel margin on each side;
      // sizeChanged repeats this.
      super.navigator.layout(getWidth() - 10);
      MenuForm.setColors(0, 0xFF0000, 0xFFFFFF, 0, 0, 0, 0xFFFFFF, 0xFFFFFF,
          0, 0xFFFFFF, 128);
      // Loads "1.png" to "9.png" and "f1.png" to "f9.png", so that index i matches digit i + 1.
      for (int i = 0; i < numberImages.length; i++) {
        String imageFileName = String.valueOf(i + 1) + ".png";
        numberImages[i] = UiUtil.loadImage(imageFileName);
        String highlightFileName = "f" + String.valueOf(i + 1) + ".png";
        highlightImages[i] = UiUtil.loadImage(highlightFileName);
      }
    } catch (Exception ex) {
      System.out.println("Failed to Sudoku Images: " + ex.toString());
    }
    // These arrows mark that help text can scroll; a failure here does not affect the digit
    // images.
    try {
      GameStore.arrowUpImage = UiUtil.loadImage("imgUpArrow.png");
      GameStore.arrowDownImage = UiUtil.loadImage("imgDownArrow.png");
    } catch (Exception ex) {
      System.out.println("Failed to Sudoku Arrows: " + ex.toString());
    }
  }

  /**
   * Lays out the navigator again for the new width. The passed size is not read; the method uses
   * getWidth().
   */
  public final void sizeChanged(int w, int h) {
    int available = getWidth() - 10;
    super.navigator.layout(available);
  }

  /**
   * With isInitial true it also arms the message branch and the pending flag. paintContent calls
   * it with false on every paint while the prompt is pending.
   */
  private void showChallengePrompt(boolean isInitial) {
    if (isInitial) {
      // A non-null pending text sends the following key releases to the message branch of
      // onDialogAnswer.
      pendingMessageText = "";
      challengePending = true;
    }
    showMessage(Strings.get("keyChallengeTitle"),
        Strings.get("keyChallengeText3"), 3, 6);
  }

  /**
   * code is a bit mask tested for bits 1, 2 and 4. While a message is pending, only the message
   * branch runs; otherwise the answer is handled by the current state.
   */
  public final void onDialogAnswer(int code) {
    if (null != pendingMessageText) {
      // Bit 1 drops the message. If a won comparison is waiting, the menu is shown first, then the
      // data is saved and the game reset.
      if ((code & 1) == 1) {
        if (needsSave) {
          clearItems();
          showMenu(0);
          GameStore.save(this);
          GameStore.game.reset();
          needsSave = false;
        }
        messageHandled = false;
        setIncomingMessage((TextMessage) null);
      } else {
        // Bit 2 on the prompt only arms startChallenge, so the reply is sent from the next paint.
        // Bit 2 on the notice starts the challenge game.
        if ((code & 2) == 2) {
          if (challengePending) {
            startChallenge = true;
            challengePending = false;
            return;
          }
          // The body after "|" is parsed into the rival game; its index picks the game to load and
          // its category sets the hint allowance.
          GameStore.rival = new SessionTimer();
          GameStore.rival.parseState(getMessageBody());
          GameStore.hintAllowance = GameStore.rival.category;
          startGame(GameStore.rival.index, true);
          // startGame clears, reloads and restarts GameStore.game. The challenge category is
          // therefore kept in hintAllowance beforehand and written back only after the game has
          // started.
          GameStore.game.category = (byte) GameStore.hintAllowance;
          setIncomingMessage((TextMessage) null);
          challengeLost = false;
        } else {
          // A plain dismissal of the prompt drops the message and, if a won comparison is waiting,
          // saves and resets as on bit 1.
          if (challengePending) {
            setIncomingMessage((TextMessage) null);
            challengePending = false;
            if (needsSave) {
              needsSave = false;
              clearItems();
              showMenu(0);
              GameStore.save(this);
              GameStore.game.reset();
            }
            return;
          }
          // After the notice that the challenger scored higher, this turns the dismissal into the
          // challenge prompt, which paintContent then keeps showing.
          if (challengeLost) {
            challengePending = true;
            challengeLost = false;
            return;
          }
          setIncomingMessage((TextMessage) null);
        }
      }
      return;
    }
    switch (this.state) {
      // In the main menu any answer, such as the load-error dialog, just redraws the menu.
      case 0: {
        showMenu(0);
        System.gc();
        break;
      }
      case 5: {
        // Bit 4 ends a finished game. A won comparison first goes through the challenge prompt;
        // otherwise it saves, resets and returns to the menu.
        if ((code & 4) == 4) {
          if (needsSave) {
            pendingMessageText = "";
            challengePending = true;
            return;
          }
          clearItems();
          showMenu(0);
          GameStore.save(this);
          GameStore.game.reset();
          return;
        }
        if ((code & 2) == 2) {
          // The game number is copied first so that the restart uses it whatever reset() does to
          // the game; reload true loads the board fresh.
          long id = GameStore.game.index;
          GameStore.game.reset();
          startGame((int) id, true);
          return;
        }
        if ((code & 1) == 1) {
          // Bit 1 closes the rule dialog and keeps playing, or leaves for the menu unless the
          // dialog was the hint-limit error.
          if (ruleId != 0) {
            ruleId = 0;
            repaint();
          } else {
            if (false == maxHintsReached) {
              clearItems();
              showMenu(0);
            }
          }
          maxHintsReached = false;
          return;
        }
        break;
      }
      case 6: {
        // Answer to the reset warning shown by onCommand case 6. The field holds a 1-based number,
        // so "12" starts game index 11 as a new game without rival.
        if ((code & 2) == 2) {
          InputField f = (InputField) getItem(0);
          int index = Integer.parseInt(f.text) - 1;
          GameStore.rival = null;
          lastGame = null;
          startGame(index, true);
          return;
        }
        break;
      }
      case 10: {
        // Any answer on the share screen reopens the share form.
        ShareForm share = new ShareForm(this);
        showScreen(share);
        return;
      }
      case 11: {
        // Bit 2 confirms deleting all data: the buffer and the current game are wiped and saved,
        // and the rival is dropped.
        if ((code & 2) == 2) {
          GameStore.resetBuffer();
          GameStore.game.reset();
          GameStore.save(this);
          GameStore.rival = null;
          System.gc();
        }
        showMenu(0);
        return;
      }
      case 12: {
        // Bit 2 confirms deleting the challenge, which only drops the rival and saves.
        if ((code & 2) == 2) {
          GameStore.rival = null;
          showMenu(0);
          GameStore.save(this);
          System.gc();
          return;
        }
        break;
      }
    }
  }

  /**
   * Called for a chosen menu item. In the help menu it only resets the navigator, and the command,
   * 20 to 27, becomes the state that paintContent draws as a help page.
   */
  public final void onMenuCommand(int index, int command) {
    if (this.state == 3) {
      super.navigator.reset();
    } else {
      switch (command) {
        case 1:
        case 2:
        // Commands 1 to 3 equal the indices of the difficulty, delete and help menus, so the
        // command opens that submenu directly.
        case 3: {
          this.clearItems();
          this.showMenu(command);
          break;
        }
        case 4: {
          this.navigator.reset();
          this.navigator.setTitleAndLabels(Strings.get("keyAbout"), "", "", Strings.get("keyOK"));
          break;
        }
        case 8: {
          // Scanning the slots decides whether paintStats shows real values or "???".
          showStats = GameStore.scanSlots();
          this.navigator.reset();
          this.navigator.setTitleAndLabels(Strings.get("keyStatus"), "", "", Strings.get("keyOK"));
          break;
        }
        case 7: {
          this.navigator.reset();
          this.navigator.setTitleAndLabels(Strings.get("keySettings"),
                           Strings.get("keyCancel"), "", Strings.get("keyOK"));
          int pos = UiUtil.getLineHeight() + 2;
          InputField f = new InputField(this, GameStore.userTag,
                                        Strings.get("keyUsername"), getWidth() - 10,
                                        1048576);
          f.setOffset(5, pos);
          this.addComponent(f);
          break;
        }
        case 13: {
          this.navigator.reset();
          this.navigator.setTitleAndLabels(Strings.get("keyHelp"), "", "", Strings.get("keyOK"));
          break;
        }
        case 10: {
          ShareForm share = new ShareForm(this);
          showScreen(share);
          break;
        }
        case 12: {
          showMessage(Strings.get("keyWarning"), Strings.get("keyDeleteChallenge"), 2, 6);
          break;
        }
        case 11: {
          showMessage(Strings.get("keyWarning"), Strings.get("keyDeleteAll"), 2, 6);
          break;
        }
        case 5: {
          // Index -1 means there is no game to resume.
          if (GameStore.game.index == -1) {
            showMessage(Strings.get("keyError"),
                           Strings.get("keyNoGameText"), 1, 1);
            break;
          }
          // Resuming restores the hint allowance from the game's stored category and starts the
          // game without reloading the board.
          GameStore.hintAllowance = GameStore.game.category;
          startGame(GameStore.game.index, false);
          break;
        }
        case 6: {
          this.navigator.reset();
          // The five difficulty items give allowances from position: index 0 gives (5 - 1 - 0) * 5
          // = 20, index 2 gives 10 and index 4 gives 0. Math.max keeps the value from going
          // negative.
          GameStore.hintAllowance =
              Math.max(0, (menuItems[1].length - 1 - index) * 5);
          this.navigator.setTitleAndLabels(Strings.get("keySelectGame"),
                           Strings.get("keyBack"), "", Strings.get("keyStartGame"));
          int pos = UiUtil.getLineHeight() + 2;
          int available = getWidth() - 10;
          InputField f = new InputField(this, "", Strings.get("keyGame"),
                                        available,
                                        2);
          f.setOffset(5, pos);
          pos += (f.getHeight() + 2);
          // Holds the single "Random" entry; onSelectionChanged hides the number field and fills
          // it when the entry is checked.
          SelectField selField = new SelectField(this, null, available, true);
          selField.setOffset(5, pos);
          selField.addItem(Strings.get("keyRandom"));
          this.addComponent(f);
          this.addComponent(selField);
          break;
        }
        default: {
          break;
        }
      }
    }
    // Runs for every command, including the help-menu case, so later paints and soft keys act on
    // the new screen.
    this.state = command;
  }

  /**
   * Replaces the navigator items with the chosen menu. Only the main menu offers Exit on the back
   * key.
   */
  private void showMenu(int menuIndex) {
    clearItems();
    this.navigator.reset();
    int cnt = menuItems[menuIndex].length;
    for (int i = 0; i < cnt; i++) {
      this.navigator.addItem(menuItems[menuIndex][i]);
    }
    if (menuIndex == 0) {
      this.navigator.setTitleAndLabels("SUDOKU", Strings.get("keyExit"), "",
                       Strings.get("keySelect"));
    } else {
      this.navigator.setTitleAndLabels("SUDOKU", Strings.get("keyBack"), "",
                       Strings.get("keySelect"));
    }
    // Menu indices 0 to 3 double as state values. 3 is the help menu that onMenuCommand checks.
    state = menuIndex;
    repaint();
  }

  /**
   * Synchronized with the message getters. A new message is taken only when none is pending and
   * its payload contains "|". Its body must parse into a game whose index lies in [0, gameCount);
   * otherwise the message is rejected.
   */
  public final synchronized void setIncomingMessage(TextMessage message) {
    if (null != message) {
      if (pendingMessageText == null) {
        String payload = message.getPayloadText();
        if (payload != null && payload.indexOf("|") >= 0) {
          pendingMessageText = payload;
          incomingMessage = message;
          // scratchGame is replaced even when the message is then rejected, and paintContent later
          // reads it to compare scores.
          GameStore.scratchGame = new SessionTimer();
          boolean accepted;
          try {
            GameStore.scratchGame.parseState(getMessageBody());
            accepted = GameStore.scratchGame.index >= 0
                && GameStore.scratchGame.index < GameStore.gameCount;
          } catch (RuntimeException ex) {
            accepted = false;
          }
          if (!accepted) {
            pendingMessageText = null;
            incomingMessage = null;
          }
        }
      }
    } else {
      // A null message clears the pending text, which ends the message branch in onDialogAnswer and
      // the challenge checks in paintContent.
      pendingMessageText = null;
    }
    System.gc();
  }

  public final ShareForm getShareForm() {
    return super.currentScreen;
  }

  /**
   * Acts only on the game-select and share screens, and only for the widget whose toString() is
   * "KCSelectField".
   */
  public final void onSelectionChanged(Widget widget) {
    switch (state) {
      case 10:
      case 6: {
        String classId = widget.toString();
        if (classId.compareTo("KCSelectField") == 0) {
          SelectField selField = (SelectField) widget;
          InputField f = (InputField) getItem(0);
          // Checking "Random" hides the number field; unchecking shows it again with its last
          // text.
          f.visible = !selField.isChecked(0);
          if (false == f.visible) {
            Random s = new Random();
            s.setSeed(System.currentTimeMillis());
            // game numbers in the field are 1-based
            f.text = String.valueOf(s.nextInt(GameStore.gameCount) + 1);
          }
        }
        break;
      }
      default: {
        break;
      }
    }
  }

  /**
   * Leaves the share form and shows this canvas again; the keyUp sent to the navigator is followed
   * by a repaint.
   */
  public final void showMain() {
    super.currentScreen = null;
    display.setCurrent(this);
    System.gc();
    super.navigator.handleKey(UiUtil.keyUp);
    repaint();
  }

  public final void onBack(int index, int command) {
    // Any help page returns to the help menu, with the scroll position back at its start.
    if (this.state >= 20) {
      this.topOffset = UiUtil.getLineHeight();
      this.clearItems();
      showMenu(3);
    } else {
      switch (this.state) {
        case 9: {
          clearItems();
          showMenu(0);
          break;
        }
        case 5: {
          // Leaving the board calls updateRunning(true) and saves before the menu is shown.
          GameStore.game.updateRunning(true);
          GameStore.save(this);
          clearItems();
          showMenu(0);
          break;
        }
        case 0: {
          SudokuMIDlet.quitApp();
          break;
        }
        // onCommand passes a negative ordinal here, so that path always ends at the main menu;
        // only a non-negative index opens the menu numbered by command.
        default: {
          clearItems();
          scrollY = UiUtil.getLineHeight() + 2;
          if (index >= 0) {
            showMenu(command);
          } else {
            showMenu(0);
          }
          break;
        }
      }
    }
    System.gc();
  }

  public final void onShare(String gameNumber, String phoneNumber) {
    // The game number is 1-based. Sending is refused for a number with no game and
    // while that game is unfinished.
    int id = Integer.parseInt(gameNumber);
    id--;
    if (id < 0 || id >= GameStore.gameCount) {
      showMain();
      showMessage(Strings.get("keyWarning"), Strings.get("keyInvalidGameID"), 2, 1);
      return;
    }
    // Only a slot whose game is stopped can be sent.
    if (false == GameStore.loadSlot(id).isStopped()) {
      showMain();
      showMessage(Strings.get("keyWarning"),
                     Strings.get("keyGameNotFinished"), 2, 1);
      return;
    }
    state = 0;
    // State is set back to 0 before sending, and the main menu is shown afterwards.
    GameLoader.send(this, phoneNumber, GameStore.slotKey(id));
    showMain();
    clearItems();
    showMenu(0);
    repaint();
  }

  public final void onCommand(int ordinal, String tag, int action,
                              int item) {
    // A non-negative ordinal means a menu item was chosen. A negative one is a soft-key action
    // that is handled by the current state.
    if (ordinal >= 0) {
      onMenuCommand(ordinal, action);
    } else {
      switch (this.state) {
        case 13: {
          return;
        }
        case 9: {
          // State 9 resumes the current game without reloading; with no game (-1) it falls through
          // and does nothing.
          if (GameStore.game.index != -1) {
            startGame(GameStore.game.index, false);
            return;
          }
          break;
        }
        case 5: {
          // Layer 1 holds the value a hint copies into the cell, and layer 0 holds what the board
          // shows.
          byte oldCell = GameStore.getCell(selCol, selRow, 1);
          byte mask = GameStore.getCell(selCol, selRow, 0);
          // A hint is allowed only while the hint count is below hintAllowance, the allowance set
          // from the chosen difficulty or the stored category.
          if (GameStore.game.hintCount < GameStore.hintAllowance) {
            // A cell that already shows the layer-1 value uses no hint. setCell must return 0 for
            // the hint to count; a non-zero result spends no hint and nothing is shown.
            if (mask != oldCell) {
              if (0 ==
                  GameStore.setCell(selCol, selRow,
                                    (byte) (oldCell & 0x7f),
                                    0,
                                    false)) {
                GameStore.game.addHint();
                boardDirty = true;
                ruleId = 0;
                repaint();
                serviceRepaints();
                return;
              }
            }
          } else {
            maxHintsReached = true;
            showMessage(Strings.get("keyError"),
                           Strings.get("keyMaxHints"), 2, 1);
            return;
          }
          break;
        }
        case 10: {
          InputField ifGame = (InputField) getItem(0);
          InputField ifPayload = (InputField) getItem(2);
          // An empty game field gives id 0 - 1 = -1, which the range check rejects with the
          // empty-fields warning.
          int id = (ifGame.text.length() > 0) ? Integer.parseInt(ifGame.text) : 0;
          id--;
          if (false == allItemsValid() || id < 0 || id >= GameStore.gameCount) {
            showMessage(Strings.get("keyWarning"),
                           Strings.get("keyFieldsEmpty"), 2, 1);
            return;
          }
          GameStore.loadSlot(id);
          // The third item's text is passed where onShare passes the phone number; the slot is
          // loaded before its key is taken.
          GameLoader.send(this, ifPayload.text, GameStore.slotKey(id));
          return;
        }
        case 7: {
          InputField tag1 = (InputField) getItem(0);
          String userTag = tag1.text;
          boolean empty = userTag.equals("");
          if (empty) {
            showMessage(Strings.get("keyUserNameEmpty"),
                           Strings.get("keyUserNameEmptyTxt"), 2,
                           1);
          } else {
            GameStore.userTag = tag1.text;
            GameStore.save(this);
            showMenu(0);
          }
          return;
        }
        case 6: {
          InputField ifGame = (InputField) getItem(0);
          if (ifGame.text.length() > 0) {
            int gameId = Integer.parseInt(ifGame.text) - 1;
            // Rejects a number above gameCount or one equal to GameStore.moveCount. For example,
            // with gameCount 100, "101" gives gameId 100, and 101 > 100 is rejected.
            if (gameId + 1 > GameStore.gameCount || gameId + 1 == GameStore.moveCount) {
              String txt = Strings.get("keyInvalidGameID");
              showMessage(Strings.get("keyWarning"), txt, 2, 1);
            } else if (lastGame != null) {
              if (lastGame.isStopped()) {
                showMessage(Strings.get("keyWarning"), Strings.get("keyResetGame2"), 2,
                               6);
              } else if (GameStore.game.index == -1) {
                GameStore.rival = null;
                startGame(gameId, true);
              } else {
                showMessage(Strings.get("keyWarning"), Strings.get("keyResetGame"), 2,
                               6);
              }
            } else if (GameStore.game.index == -1) {
              GameStore.rival = null;
              startGame(gameId, true);
            } else {
              showMessage(Strings.get("keyWarning"), Strings.get("keyResetGame"), 2,
                             6);
            }
          }
          return;
        }
        default: {
          onBack(ordinal, item);
          break;
        }
      }
    }
  }

  /**
   * Every item gets category 0; the command number is what onMenuCommand later receives.
   */
  private static MenuItem createMenuItem(String labelkey, String image, int cmd, int category) {
    return new MenuItem(Strings.get(labelkey),
                        UiUtil.loadImage(image),
                        true, cmd, category, 0, 0);
  }

  /**
   * Always returns true, so every key counts as handled. On the board, digit keys write a value;
   * the arrows move the selection; FIRE clears the cell.
   */
  public final boolean handleKeyEvent(int keyCode) {
    if (state == 5) {
      // Only key codes of the characters '0' to '9' give 0..9; for example, code 55 ('7') writes
      // 7. '0' writes 0, like FIRE.
      int value = keyCode - '0';
      if (value >= 0 && value <= 9) {
        // The setCell result goes to ruleId, and showRuleDialog shows a rule message only for
        // results 1 to 3.
        ruleId = GameStore.setCell(selCol, selRow, (byte) value, 0,
                                   false);
        showRuleDialog();
        boardDirty = true;
        return true;
      }
      int action = getGameAction(keyCode);
      if (action == RIGHT) {
        // Each move is clamped to 0..8, so the selection stops at the board edge and does not
        // wrap.
        selCol = Math.min(selCol + 1, 8);
      } else if (action == LEFT) {
        selCol = Math.max(0, selCol - 1);
      } else if (action == UP) {
        selRow = Math.max(0, selRow - 1);
      } else if (action == DOWN) {
        selRow = Math.min(selRow + 1, 8);
      } else if (action == FIRE) {
        ruleId = GameStore.setCell(selCol, selRow, (byte) 0, 0, false);
        showRuleDialog();
        boardDirty = true;
        return true;
      }
      // Moving the selection does not count as a board change for verifySolved.
      boardDirty = false;
      return true;
    } else if (state >= 20) {
      // Key codes are compared by magnitude. keyUp moves the text back down but never past its
      // start of one line height. keyDown moves it up only while scrollAtEnd says text still runs
      // past the bottom.
      int value = Math.abs(keyCode);
      if (value == UiUtil.keyUp) {
        topOffset += UiUtil.getLineHeight();
        topOffset = Math.min(topOffset, UiUtil.getLineHeight());
      } else if (value == UiUtil.keyDown) {
        if (scrollAtEnd) {
          topOffset -= UiUtil.getLineHeight();
        }
      }

      boardDirty = false;
      return true;
    } else if (state == 8) {
      // Same scrolling as the help pages, with a step of lineHeight + 2 measured at the last
      // paint.
      int value = Math.abs(keyCode);
      if (value == UiUtil.keyUp) {
        scrollY += lineHeight + 2;
        scrollY = Math.min(scrollY, lineHeight + 2);
      } else if (value == UiUtil.keyDown) {
        if (scrollAtEnd) {
          scrollY -= lineHeight + 2;
        }
      }

      boardDirty = false;
      return true;
    }
    boardDirty = false;
    return true;
  }

  /**
   * Draws the page for states 20 to 27; other states get an empty text. Paragraphs split on "\r\n"
   * are each wrapped and drawn, starting at topOffset.
   */
  private void paintHelpText(Graphics g) {
    String helpText = "";
    switch (this.state) {
      case 20:
        helpText = Strings.get("keyIntroTxt");
        break;
      case 21:
        helpText = Strings.get("keyGameRulesTxt");
        break;
      case 22:
        helpText = Strings.get("keyGetStartTxt");
        break;
      case 23:
        helpText = Strings.get("keyHintsTxt");
        break;
      case 24:
        helpText = Strings.get("keyControlsTxt");
        break;
      case 25:
        helpText = Strings.get("keySmsTxt");
        break;
      case 26:
        helpText = Strings.get("keyScoringTxt");
        break;
      case 27:
        helpText = Strings.get("keyHlpChallengeTxt");
        break;
      default:
        break;
    }
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int pos = topOffset;
    int available = (g.getClipWidth() - 10);
    boolean scrollFlag = false;
    // For "ab\r\ncd", the loop draws "ab" (offset 2 becomes 4), then "cd" (offset 6 becomes 8). On
    // the third pass start is 8, indexOf gives -1 and offset 6 < 8 ends the loop.
    while (1 == keepgoing) {
      start = offset;
      offset = helpText.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = helpText.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(helpText.substring(start, offset), g, 5,
            pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      // Also checked on the last pass, with pos unchanged, so the flag shows whether the text
      // reached the last line.
      if (pos >= g.getClipHeight() - UiUtil.getLineHeight()) {
        scrollFlag = true;
      }
      offset += 2;
    }
    // Set on every paint because this screen draws its own title and labels.
    this.navigator.setTitleAndLabels(Strings.get("keyHelp"), "", "", Strings.get("keyOK"));
    if (true == scrollFlag) {
      g.drawImage(GameStore.arrowDownImage,
                  this.getWidth(),
                  g.getClipHeight() - UiUtil.getLineHeight() - 2,
                  Graphics.BOTTOM | Graphics.RIGHT);
    }
    // The up arrow shows only after scrolling down, when topOffset has dropped below its starting
    // line height.
    if (this.topOffset < UiUtil.getLineHeight()) {
      g.drawImage(GameStore.arrowUpImage,
                  this.getWidth() - GameStore.arrowDownImage.getWidth() - 1,
                  g.getClipHeight() - UiUtil.getLineHeight() - 2,
                  Graphics.BOTTOM | Graphics.RIGHT);
    }
    // handleKeyEvent reads this to decide whether a down key may scroll further.
    scrollAtEnd = scrollFlag;
  }

  /**
   * Centres each line and moves down one font height plus 2 per line; the two border lines are
   * left out on small screens.
   */
  private void paintAbout(Graphics g) {
    int pos = UiUtil.getLineHeight() + 2;
    UiUtil.drawOutlinedText(g, GameStore.midletName, (g.getClipWidth() / 2), pos,
                            0, 0xFFFFFF,
                            Graphics.TOP | Graphics.HCENTER);
    if (!smallScreen) {
      pos += (g.getFont().getHeight() + 2);
      String border = "=================";
      UiUtil.drawOutlinedText(g, border, (g.getClipWidth() / 2), pos,
                              0, 0xFF0000,
                              Graphics.TOP | Graphics.HCENTER);
    }
    pos += (g.getFont().getHeight() + 2);
    String versionText = Strings.get("keyAppVersion") + ": " + GameStore.version;

    UiUtil.drawOutlinedText(g, versionText, (g.getClipWidth() / 2), pos,
                            0, 0xFFFFFF,
                            Graphics.TOP | Graphics.HCENTER);
    if (!smallScreen) {
      pos += (g.getFont().getHeight() + 2);
      String border = "=================";
      UiUtil.drawOutlinedText(g, border, (g.getClipWidth() / 2), pos,
                              0, 0xFF0000,
                              Graphics.TOP | Graphics.HCENTER);
    }
    pos += (g.getFont().getHeight() + 2);
    UiUtil.drawOutlinedText(g, Strings.get("keyCopyright"), (g.getClipWidth() / 2), pos,
                            0, 0xFFFFFF,
                            Graphics.TOP | Graphics.HCENTER);
    pos += (g.getFont().getHeight() + 2);
    UiUtil.drawOutlinedText(g, GameStore.vendor, (g.getClipWidth() / 2), pos,
                            0, 0xFFFFFF,
                            Graphics.TOP | Graphics.HCENTER);
  }

  /**
   * Items 0 and 1 are the number field and the select field added by onMenuCommand case 6. An
   * empty or out-of-range number draws nothing.
   */
  private void paintGameDetails(Graphics g) {
    InputField ifGame = (InputField) getItem(0);
    SelectField selField = (SelectField) getItem(1);
    if (ifGame.text.length() > 0) {
      int index = Integer.parseInt(ifGame.text);
      index--;
      int pos;
      if (index >= 0 && index < GameStore.gameCount) {
        pos = selField.offsetY + g.getFont().getHeight() + 2;
        String txt = "";
        SessionTimer s = GameStore.loadSlot(index);
        // Kept for onCommand case 6, which warns before restarting a finished or paused game.
        lastGame = s;
        txt = Strings.get("keyScore") + ": " + String.valueOf(s.getScore());
        UiUtil.drawOutlinedText(g, txt, 5, pos, 0,
                                0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        txt = Strings.get("keyGameStatus") + ": ";
        // A stopped game shows as finished, the current game as paused, and any other game as new.
        if (s.isStopped()) {
          txt += Strings.get("keyGameFinished");
        } else if (index == GameStore.game.index) {
          txt += Strings.get("keyPaused");
        } else {
          txt += Strings.get("keyNew");
        }
        pos += (g.getFont().getHeight() + 2);
        UiUtil.drawOutlinedText(g, txt, 5, pos, 0,
                                0xFFFFFF, Graphics.TOP | Graphics.LEFT);
        pos += (g.getFont().getHeight() + 2);
        // The last two lines are drawn only while they still fit above the bottom line and one
        // more font height.
        if (pos <
            g.getClipHeight() - UiUtil.getLineHeight() -
            g.getFont().getHeight()) {
          txt =
              Strings.get("keyTimeElapsed") + ": " +
              UiUtil.formatDuration(s.getElapsedMillis());
          UiUtil.drawOutlinedText(g, txt, 5, pos, 0,
                                  0xFFFFFF, Graphics.TOP | Graphics.LEFT);
          pos += (g.getFont().getHeight() + 2);
          if (pos < g.getClipHeight() - UiUtil.getLineHeight() -
              g.getFont().getHeight()) {
            txt =
                Strings.get("keyHintCount") + ": " +
                String.valueOf(s.hintCount);
            UiUtil.drawOutlinedText(g, txt, 5, pos, 0,
                                    0xFFFFFF, Graphics.TOP | Graphics.LEFT);
          }
        }
      }
    }
  }

  /**
   * Uses the same paragraph loop as paintHelpText on the upper-cased label. scoreY ends at the y
   * after the last paragraph, where paintStats draws the value.
   */
  private void paintScoreLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyScore");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.scoreY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the best-time label; bestTimeY receives the y for its value.
   */
  private void paintBestTimeLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyBestTime");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.bestTimeY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the best-game label, writing bestGameY.
   */
  private void paintBestGameLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyBestGame");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.bestGameY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the worst-game label, writing worstGameY.
   */
  private void paintWorstGameLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyWorstGame");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.worstGameY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the current-game label, writing currentGameY.
   */
  private void paintCurrentGameLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyCurrentGame");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.currentGameY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the worst-time label, writing worstTimeY.
   */
  private void paintWorstTimeLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyWorstTime");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.worstTimeY = pos;
      offset += 2;
    }
  }

  /**
   * Same loop for the hint-count label, writing hintCountY.
   */
  private void paintHintCountLabel(Graphics g, int pos) {
    String req = "";
    int offset = 0;
    int keepgoing = 1;
    int start = 0;
    int available = (g.getClipWidth() - 10);
    g.setColor(0);
    req += Strings.get("keyHintCount");
    req = req.toUpperCase();
    while (1 == keepgoing) {
      start = offset;
      offset = req.indexOf("\r\n", offset);
      if (offset < 0) {
        offset = req.length();
      }
      if (offset >= start) {
        pos = UiUtil.drawWrappedText(req.substring(start, offset), g, 5, pos,
            available, Graphics.LEFT);
      } else {
        keepgoing = 0;
      }
      this.hintCountY = pos;
      offset += 2;
    }
  }

  /**
   * Starts at scrollY and alternates labels with values; each value goes at the y left by its
   * label, and the next label starts one font height plus 2 below it.
   */
  private void paintStats(Graphics g) {
    int pos = scrollY;
    paintScoreLabel(g, pos);
    pos = this.scoreY;
    lineHeight = g.getFont().getHeight();
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF, Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, String.valueOf(GameStore.totalScore), 5,
                              pos,
                              0, 0xFFFFFF,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintBestTimeLabel(g, pos);
    pos = this.bestTimeY;
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF, Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, UiUtil.formatDuration(GameStore.minTime), 5, pos,
                              0, 0x00FF00,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintBestGameLabel(g, pos);
    pos = this.bestGameY;
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF,
                              Graphics.TOP | Graphics.LEFT);
    } else {
      // Slot numbers are stored 0-based and shown 1-based, so slot 0 appears as 1.
      UiUtil.drawOutlinedText(g, String.valueOf(GameStore.minTimeSlot + 1), 5,
                              pos, 0, 0x00FF00,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintWorstTimeLabel(g, pos);
    pos = this.worstTimeY;
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF, Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, UiUtil.formatDuration(GameStore.maxTime), 5, pos,
                              0, 0xFF0000,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintWorstGameLabel(g, pos);
    pos = this.worstGameY;
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF,
                              Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, String.valueOf(GameStore.maxTimeSlot + 1), 5, pos,
                              0, 0xFF0000,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintCurrentGameLabel(g, pos);
    pos = this.currentGameY;
    // The current game is shown even when showStats is false: -1 when there is none, otherwise its
    // 1-based number.
    int val = GameStore.game.index;
    if (val == -1) {
      UiUtil.drawOutlinedText(g, String.valueOf(-1), 5, pos,
                              0, 0xAAAAAA,
                              Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, String.valueOf(GameStore.game.index + 1), 5, pos,
                              0, 0xAAAAAA,
                              Graphics.TOP | Graphics.LEFT);
    }
    pos += (g.getFont().getHeight() + 2);
    paintHintCountLabel(g, pos);
    pos = this.hintCountY;
    if (false == showStats) {
      UiUtil.drawOutlinedText(g, "???", 5, pos, 0,
                              0xFFFFFF,
                              Graphics.TOP | Graphics.LEFT);
    } else {
      UiUtil.drawOutlinedText(g, String.valueOf(GameStore.totalHints), 5,
                              pos, 0, 0xFF,
                              Graphics.TOP | Graphics.LEFT);
    }
    boolean scrollFlag = false;
    // The down arrow appears once the last value lies within two line heights of the bottom.
    if (pos >= g.getClipHeight() - UiUtil.getLineHeight() * 2) {
      scrollFlag = true;
    }
    if (scrollFlag) {
      super.navigator.flashDownArrow();
    }
    // The up arrow appears only after scrolling, when scrollY has dropped below one line height.
    if (this.scrollY < UiUtil.getLineHeight()) {
      super.navigator.flashUpArrow();
    }
    scrollAtEnd = scrollFlag;
  }

  private static void paintGameHeader(Graphics g) {
    UiUtil.drawOutlinedText(g,
                            Strings.get("keyGame") + " " +
                            String.valueOf(GameStore.game.index + 1), 5, 2,
                            0, 0xFFFFFF,
                            Graphics.TOP | Graphics.LEFT);
    UiUtil.drawOutlinedText(g,
                            Strings.get("keyScore") + " " +
                            String.valueOf(GameStore.game.getScore()),
                            g.getClipWidth() - 5, 2, 0,
                            0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
  }

  /**
   * True only when a rival exists, a game is loaded (index not -1) and the loaded game is the
   * rival's game.
   */
  private static boolean isCurrentGameActive() {
    if (null == GameStore.rival) {
      return false;
    } else if (-1 != GameStore.game.index) {
      if (GameStore.game.index != GameStore.rival.index) {
        return false;
      }
    } else {
      return false;
    }
    return true;
  }

  private void paintBoard(Graphics g) {
    String rivalText = "";
    // Nothing is drawn while a rule result is pending, so the rule dialog is not covered.
    if (ruleId == 0) {
      int gridWidth = (g.getClipWidth() - 10);
      // The grid fills the width minus 10 and the height minus twice the setFontFromGraphics value
      // plus 2. For a clip 176 wide, gridWidth is 166, cellWidth is 166 / 9 = 18 and gridAreaWidth
      // is 162.
      int gridHeight =
          (g.getClipHeight() - (UiUtil.setFontFromGraphics(g) * 2 + 2));
      int topY = UiUtil.setFontFromGraphics(g) + 1;
      int cellWidth = gridWidth / 9;
      int cellHeight = gridHeight / 9;
      int activeBorder = 0x444444;
      int gridAreaHeight = (cellHeight * 9);
      int gridAreaWidth = (cellWidth * 9);

      boolean comparing = isCurrentGameActive();
      if (false == comparing) {
        paintGameHeader(g);
      } else {
        UiUtil.drawOutlinedText(g,
                                Strings.get("keyGame") + " " +
                                String.valueOf(GameStore.game.index + 1), 5, 2,
                                0, 0xFFFFFF,
                                Graphics.TOP | Graphics.LEFT);
        // While comparing, the right side shows the rival's score minus the player's score, unless
        // GameStore.isLosing() holds.
        if (!GameStore.isLosing()) {
          UiUtil.drawOutlinedText(g,
                                  Strings.get("keyRemaining") + " " +
                                  String.valueOf(GameStore.rival.getScore() -
                                                 GameStore.game.getScore()),
                                  g.getClipWidth() - 5, 2, 0,
                                  0xFFFFFF, Graphics.TOP | Graphics.RIGHT);
        }
      }

      int row = 0, col = 0;
      g.setColor(activeBorder);
      g.fillRect(5, topY, gridAreaWidth + 1, gridAreaHeight + 1);
      for (col = 0; col < 9; col++) {
        g.setColor(activeBorder);
        for (row = 0; row < 9; row++) {
          g.setColor(0xF5F5DC);
          g.fillRoundRect( (5 + col * cellWidth) + 1,
                          (topY + row * cellHeight) + 1,
                          cellWidth - 2, cellHeight - 2,
                          cellWidth * 1 / 2, cellHeight * 1 / 2);
          g.setColor(activeBorder);
          if (col == selCol && row == selRow) {
            g.setColor(0xB9C4FD);
            g.fillRoundRect( (5 + selCol * cellWidth) + 1,
                            (topY + selRow * cellHeight) + 1,
                            cellWidth - 2, cellHeight - 2,
                            cellWidth * 1 / 2, cellHeight * 1 / 2);
          }
          byte cellVal = GameStore.getCell(col, row, 0);
          if (0 != cellVal) {
            Image img;
            // a set high bit selects the highlighted digit images
            if ((cellVal & ~0x7f) == -128) {
              if (col == selCol && row == selRow) {
                g.setColor(0x32CD32);
                g.fillRoundRect(5 + selCol * cellWidth + 1,
                                topY + selRow * cellHeight + 1,
                                cellWidth - 2, cellHeight - 2,
                                cellWidth * 1 / 2, cellHeight * 1 / 2);
              } else {
                g.setColor(0x98FB98);
                g.fillRoundRect( (5 + col * cellWidth) + 1,
                                (topY + row * cellHeight) + 1,
                                cellWidth - 2, cellHeight - 2,
                                cellWidth * 1 / 2, cellHeight * 1 / 2);
              }
              img = highlightImages[(cellVal & 0x7f) - 1];
              g.setColor(activeBorder);
            } else {
              img = numberImages[(cellVal & 0x7f) - 1];
            }
            // Digits in rows 3 and 6 are drawn one pixel lower to clear the second line of the
            // thick block border above them.
            if (row == 3 || row == 6) {
              g.drawImage(img, (5 + col * cellWidth) + cellWidth / 2,
                          topY + (2 + (row * cellHeight)) + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else {
              g.drawImage(img, (5 + col * cellWidth) + cellWidth / 2,
                          topY + (1 + (row * cellHeight)) + cellHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
          }
          g.drawLine(5, topY + (row * cellHeight),
                     (5 + gridAreaWidth), topY + (row * cellHeight));
          if (row == 3 || row == 6) {
            g.setColor(0x800000);
            g.drawLine(5,
                       topY + ((row * cellHeight)) + 1,
                       (5 + gridAreaWidth),
                       topY + ((row * cellHeight)) + 1);
            g.setColor(activeBorder);
          }
        }
        g.drawLine( (5 + col * cellWidth), topY,
                   (5 + col * cellWidth), topY + gridAreaHeight);
        if (col == 3 || col == 6) {
          g.setColor(0x800000);
          g.drawLine(5 + (col * cellWidth) + 1,
                     topY,
                     (5 + (col * cellWidth)) + 1,
                     topY + gridAreaHeight);
          g.setColor(activeBorder);
        }
        // The right and bottom edges are redrawn on every column pass so the frame is complete
        // whatever was drawn over it.
        g.drawLine( (5 + gridAreaWidth), topY,
                   (5 + gridAreaWidth), topY + gridAreaHeight);
        g.drawLine(5, topY + gridAreaHeight,
                   (5 + gridAreaWidth), topY + gridAreaHeight);
      }

      g.setColor(0xFF0000);
      // Two nested rectangles each outline the selected column and the selected row across the
      // whole grid.
      g.drawRect( (5 + selCol * cellWidth) - 1,
                 (topY - 1),
                 cellWidth + 2, gridAreaHeight + 2);
      g.drawRect( (5 + selCol * cellWidth),
                 topY, cellWidth,
                 gridAreaHeight);
      g.drawRect( (5 - 1), (topY + selRow * cellHeight) - 1,
                 gridAreaWidth + 2, cellHeight + 2);
      g.drawRect( (5),
                 (topY + selRow * cellHeight),
                 gridAreaWidth,
                 cellHeight);

      g.setColor(activeBorder);
      // Runs on every paint, which the repaint timer triggers every 500 ms, with boardDirty
      // telling it whether the board changed.
      boolean verify = GameStore.verifySolved(boardDirty);
      if (verify) {
        rivalText = "";
        // Without a rival, the end dialog lists hints, time and score. In a comparison it shows
        // the result text and, on a win, sets needsSave.
        if (!isCurrentGameActive()) {
          rivalText += Strings.get("keyHint") + ": " +
              String.valueOf(GameStore.game.hintCount);
          rivalText += "\r\n";
          rivalText += Strings.get("keyTimeElapsed") + ": " +
              UiUtil.formatDuration(GameStore.game.getElapsedMillis());
          rivalText += "\r\n";
          rivalText += Strings.get("keyScore") + ": " +
              String.valueOf(GameStore.game.getScore());
          rivalText += "\r\n";
          rivalText += Strings.get("keyPlayAgain");
        } else {
          rivalText += GameStore.resultMessage();
          if (GameStore.isWinning()) {
            needsSave = true;
          }
          rivalText += "\r\n";
          rivalText += Strings.get("keyPlayAgain");
        }
        showMessage(Strings.get("keyGameFinished"),
                       rivalText, 3, 6);
      } else {
        if (isCurrentGameActive()) {
          rivalText = "";
          // An unfinished comparison also ends once the player is losing; updateRunning(true) is
          // called before the end dialog is shown.
          if (GameStore.isLosing()) {
            GameStore.game.updateRunning(true);
            rivalText += GameStore.resultMessage();
            rivalText += "\r\n";
            rivalText += Strings.get("keyPlayAgain");
            showMessage(Strings.get("keyGameFinished"),
                           rivalText, 3, 6);
          }
        }
      }
    }
  }

  /**
   * Returns the text after the first "|": for "abc|xyz" the header is "abc" and the body "xyz". It
   * returns null when nothing is pending or the pending text has no "|".
   */
  private synchronized String getMessageBody() {
    String body = null;
    String header = getMessageHeader();
    if (null != header) {
      body = pendingMessageText.substring(header.length() + 1);
    }
    return body;
  }

  /**
   * Returns the text before the first "|", or null when nothing is pending or the text has no
   * separator, as with the "" marker.
   */
  private synchronized String getMessageHeader() {
    String header = null;
    if (pendingMessageText != null) {
      int separator = pendingMessageText.indexOf("|");
      if (separator >= 0) {
        header = pendingMessageText.substring(0, separator);
      }
    }
    return header;
  }

  /**
   * Returns true without drawing until loadData has run; afterwards it always returns false.
   */
  public final boolean paintContent(Graphics g) {
    if (true == loading) {
      return true;
    }
    String message = null;
    // With a won comparison waiting, the header is taken as "" so the notice branch below does not
    // run from the old header.
    if (needsSave) {
      message = "";
    } else {
      message = getMessageHeader();
    }
    if (startChallenge) {
      // The reply carries the current game's key after a won comparison, and the key of the
      // challenged slot otherwise.
      if (needsSave) {
        GameLoader.send(this, incomingMessage, GameStore.currentKey());
      } else {
        GameLoader.send(this, incomingMessage,
                                   GameStore.slotKey(GameStore
            .scratchGame.index));
      }
      messageHandled = true;
      startChallenge = false;
    } else if (challengePending) {
      showChallengePrompt(false);
    } else if (null != message && !messageHandled && !needsSave) {
      // An unfinished local game, or a finished one whose score is at least the challenger's, gets
      // the first text. A higher challenger score gets the second text and sets challengeLost.
      if (false == GameStore.loadSlot(GameStore.scratchGame.index).isStopped()) {
        message += " " + Strings.get("keyChallengeText");
        showMessage(Strings.get("keyChallengeTitle"),
                       message, 3, 6);
      } else {
        if (GameStore.scratchGame.getScore() <=
            GameStore.loadSlot(GameStore.scratchGame.index).getScore()) {
          message += " " + Strings.get("keyChallengeText");
          showMessage(Strings.get("keyChallengeTitle"),
                         message, 3, 6);
        } else {
          message += " " + Strings.get("keyChallengeText2");
          showMessage(Strings.get("keyChallengeTitle"),
                         message, 3, 6);
          challengeLost = true;
        }
      }
    }
    // States below 20 go through the switch; every higher state is a help page.
    if (this.state < 20) {
      switch (this.state) {
        case 8: {
          this.paintStats(g);
          break;
        }
        case 4: {
          this.paintAbout(g);
          break;
        }
        case 5:
          // The board is not drawn once the message has been handled, while the challenge prompt
          // is up (its end dialog would cover the prompt), or when no game is loaded (index -1).
          if (false == messageHandled && false == challengePending) {
            if (GameStore.game.index != -1) {
              this.paintBoard(g);
            }
          }
          break;
        case 6: {
          this.paintGameDetails(g);
          break;
        }
        default:
          break;
      }
    } else {
      this.paintHelpText(g);
    }
    System.gc();
    return false;
  }

  /**
   * Only results 1 to 3 show a rule message; 0 and any other value return without a dialog.
   */
  private void showRuleDialog() {
    String message = null;
    switch (ruleId) {
      case 1: {
        message =
            Strings.get("keySudokuRuleTemplate") +
            Strings.get("keySudokuRule1");
        break;
      }
      case 2: {
        message =
            Strings.get("keySudokuRuleTemplate") +
            Strings.get("keySudokuRule2");
        break;
      }
      case 3: {
        message =
            Strings.get("keySudokuRuleTemplate") +
            Strings.get("keySudokuRule3");
        break;
      }
      default: {
        return;
      }
    }
    showMessage(Strings.get("keySudokuRule"), message, 3, 1);
  }

  /**
   * Shows a loading dialog with progress and loads the board again only when reload is true. Load
   * errors are ignored, so the game starts with whatever the slot then holds.
   */
  private void startGame(int index, boolean reload) {
    showMessage(Strings.get("keyLoading"),
                   Strings.get("keyLoadingBoardText"), 4, 1);
    // With a message pending, the current game is reset before the challenge game is loaded.
    if (null != pendingMessageText) {
      GameStore.game.reset();
    }
    if (true == reload) {
      GameStore.clearSlot(index);
      try {
        GameStore.loadGame(index);
      } catch (Exception ex) {
      }
    }
    setDialogProgress(70);
    GameStore.game.start();
    super.navigator.reset();
    // Every game starts with the top-left cell selected.
    selRow = 0;
    selCol = 0;
    setDialogProgress(80);
    this.navigator.setTitleAndLabels(null, Strings.get("keyBack"), "",
                     Strings.get("keyHint"));
    // The board state is set before the dialog is finished, so the next paint draws the board.
    this.state = 5;
    setDialogProgress(100);
    handleDialogKey(-1, true);
    clearItems();

  }

  /**
   * Runs on the loader timer thread from showNotify, whose timer must already exist because it is
   * cancelled here. Any exception thrown before loading is cleared leaves the canvas in its
   * loading state.
   */
  public final void loadData() throws Exception {
    if (null != Strings.getError()) {
      showMessage(Strings.get("keyError"), Strings.getError(), 1, 1);
    }
    GameStore.loadGameCount();
    GameStore.loadAll();
    showMenu(0);
    super.setBackground(UiUtil.loadImage("back.png"), 0);
    // Cancelling the loader timer from its own task lets the current run finish and schedules
    // nothing more on it.
    repaintTimer.cancel();
    repaintTimer = null;

    // Cleared before the repaint timer starts, so the first periodic paint already draws content.
    loading = false;
    repaint();
    repaintTimer = new Timer();
    // Repaints every 500 ms after a one-second delay; this drives the end-of-game check in
    // paintBoard and the challenge checks in paintContent. Errors during a repaint are ignored.
    repaintTimer.schedule(new TimerTask() {
      public SudokuCanvas canvas = null;

      {
        canvas = SudokuCanvas.this;
      }

      public final void run() {
        try {
          canvas.repaint();
          canvas.serviceRepaints();
        } catch (Exception ex) {
        }
      }
    }, 1000, 500);
    System.gc();
  }

  public final void showNotify() {
    // Loading is scheduled only once. After loadData the flag is false and a timer exists,
    // so later showNotify calls do nothing.
    if (true == loading && null == repaintTimer) {
      repaintTimer = new Timer();
      // A one-shot task that runs loadData one second after the canvas is first shown.
      repaintTimer.schedule(new TimerTask() {
        public SudokuCanvas canvas = null;

        {
          canvas = SudokuCanvas.this;
        }

        public final void run() {
          // Errors from loading are swallowed. If one occurs before loading is cleared, the
          // canvas keeps drawing nothing.
          try {
            canvas.loadData();
          } catch (Exception ex) {
          }
        }
      }, 1000);
    }
  }
}
