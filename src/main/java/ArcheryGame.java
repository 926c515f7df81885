/*
 * Runs an archery game for a 320 by 240 screen on top of GameEngine, as a state machine kept in
 * the static gameState. Each tick, updateGame polls keys and calls updateMenuInput, which handles
 * input for the current state, and paintState then draws that state. Most state changes set
 * gameState and then call enterState, which clears soft-key labels, titles and menu ranges, stops
 * music and loads what the new state needs. Play is state 15 and has three chapters chosen by
 * chapterIndex: 0 moves a target between fixed points while the player shoots upward, 1 is a
 * scrolling scene with a power meter and crowd cues, and 2 sends waves of enemies and ends with a
 * bowman fight. initPlayState or loadSprites load a chapter's resources, clearPlayResources drops
 * them, and loadSaveData keeps progress and best scores in record 0.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class ArcheryGame extends GameEngine
{
  /**
   * Plays the six tracks registered on event 0; playSound and stopSound both use channel 0, so
   * starting a track replaces the one playing.
   */
  private static SoundManager soundPlayer;
  /**
   * Fonts chosen by the fontN argument of drawTextLine and drawTextColor: 1 is smallFont, 2
   * mediumFont, 3 largeFont.
   */
  private BitmapFont smallFont, mediumFont, largeFont;
  public Image lockImage;
  public Image scrollUpImage;
  public Image scrollDownImage;
  /**
   * Shared text layout; each drawTextLine or drawTextWithBar call replaces its text, so its line
   * count and width describe only the last text set.
   */
  private TextBox textRenderer;
  /**
   * Looks up UI strings by index; soft-key labels, titles and menu rows store such indices, and -1
   * stands for none.
   */
  private StringTable stringTable;
  public static Random random;
  public static boolean soundOn;
  /**
   * Current screen; enterState, called after most changes, sets up the screen that goes with the
   * new value.
   */
  public static int gameState = 0;
  public static int splashTimer;
  /**
   * String index painted at the bottom left by paintOverlay, or -1 for no label; enterState resets
   * both labels to -1 on every state change.
   */
  public static int leftSoftLabel;
  public static int rightSoftLabel;
  /**
   * Title string index for menu and result screens; -1 hides it in paintScoreList.
   */
  public static int titleIndex;
  public static int titleY;
  public static int titleAltIndex;
  public static int titleExtraIndex, titleExtraValue;
  /**
   * menuFirstIndex to menuLastIndex is the inclusive range of string indices a menu lists, so rows
   * run from 0 to menuLastIndex - menuFirstIndex (0 to 6 for strings 15 to 21).
   */
  public static int menuFirstIndex;
  public static int menuLastIndex;
  public static int menuStartY;
  public static int menuSpacing;
  /**
   * Selected row, counted from 0; the fire handlers add a base to it to get back the string index
   * of the row.
   */
  public static int menuSelection;
  /**
   * Chapter being played, 0 to 2; it picks the loaders, painters, music and input handling, and
   * state 45 moves it on to the next chapter after a win.
   */
  public static int chapterIndex;
  public static int chapterCount;
  /**
   * String index of each chapter name, also written to and read from the save record; the values
   * 25, 26 and 27 decide which chapter a chapter-menu row opens.
   */
  public static int[] chapterNames;
  public static Image splashImage;
  private static Rect[] effectSetA;
  private static Rect[] effectSetB;
  Sprite[] introSprites;
  /**
   * Set when the bowman stops at a shooting point, so it stops once per pass; cleared when it
   * turns at a screen edge or when an arrow hits it.
   */
  public boolean ravanLeftPending;
  /**
   * True while the bowman walks right (anim 8) and false while it walks left (anim 4); picks which
   * walk resumes after a shot.
   */
  private boolean ravanFacing = true;
  private boolean ravanFallen;
  /**
   * Drops by one each time the bowman finishes a shot; reaching 0 in the boss wave loses the
   * round, and after the tenth hit the remainder times 100 becomes finalScore.
   */
  private int ravanShotsLeft = 20;
  /**
   * True while the chapter 0 target waits and picks its next point, false while it steps toward
   * that point; see updateRavanPath.
   */
  private boolean ravanMoving = true;
  /**
   * Ticks spent waiting at a path point; after the 21st the target starts moving.
   */
  private int pathStep = 0;
  /**
   * Per-tick step of the target, a tenth of the distance between two path points and never 0 on
   * either axis.
   */
  private int pathDX, pathDY;
  /**
   * Target position; the hit box is ravanAnim's size placed with x at its horizontal centre and y
   * at its bottom edge.
   */
  private int ravanX, ravanY;
  /**
   * Indices into ravanPath of the point the target left and the point it is heading for.
   */
  private int ravanPathFrom, ravanPathTo;
  /**
   * Set by updateRavanPath when a player arrow leaves the screen; it ends the round as a defeat
   * and blocks firing in chapter 0.
   */
  private boolean ravanEscaped;
  /**
   * Chapter 2 result score, ravanShotsLeft * 100 at the moment of the win.
   */
  private int finalScore;
  /**
   * Countdown set to 20 when play starts from the controls screen; after the tenth bowman hit,
   * fadeHeight starts to grow only once it reaches 0.
   */
  private int scoreDecay;
  /**
   * Elapsed time taken once per tick in updateGame and passed to every Animator.update that uses
   * the real time.
   */
  public static int frameTime;
  /**
   * Chapter 1 scene speed: distance grows by it every frame and the background layers move by a
   * fraction of it; paintTarget sets it from windLevel, to 70 after a hit and to 0 when the scene
   * stops.
   */
  int scrollSpeed = 50;
  boolean backgroundScrolls = true;
  /**
   * Set by paintSky once the target is close; paintDeer then slows the sprite and starts the aim
   * phase.
   */
  boolean targetNearFlag = false;
  /**
   * Set on the first frame of the aim phase; from then on the sprite rides right and windLevel is
   * no longer held at 3.
   */
  boolean drawBowFlag = false;
  boolean unusedFlagB = false;
  boolean unusedFlagC = false;
  static boolean debugFrame = false;
  /**
   * Set when paintTarget lets the arrow go; it turns on paintArrowFlight and stops the
   * windLevel-to-speed mapping so the flight speed stays.
   */
  static boolean arrowFlying = false;
  /**
   * Stays true until the arrow hits the target; while it is true, the target finishing its
   * animation with the scene stopped loses the round.
   */
  static boolean arrowInFlight = true;
  /**
   * Chapter 1 speed gear, mapped by paintTarget: 0 to 5 give scrollSpeed 0, 20, 30, 40, 35 and 45.
   * Right crowd answers raise it up to 3, misses and timeouts lower it to 1, and the aim phase
   * runs it down to 0.
   */
  int windLevel = 3;
  /**
   * Shot power from 1 to 5, changed with up and down while the meter charges; it picks the
   * charging anim (9 + powerLevel), the release anim (4 + powerLevel) and the flight anim.
   */
  int powerLevel = 1;
  /**
   * Covered distance; distance / 100 is the unit used by the score bar and every distance test.
   */
  int distance = 0;
  /**
   * Distance of the target, in the same units as distance; it keeps growing while the scene moves.
   */
  int targetDistance = 5000;

  public final int screenWidth = 350;

  /** holds flying objects */
  public static Vector flyingObjects;

  public int score = 0;

  /** marker of the covered distance in the score bar */
  Image sunImage = null;

  /** marker of the target distance in the score bar */
  Image cloudImage = null;

  /** shot power meter animation */
  Animator meterAnim = null;

  /** score board animation */
  Animator scoreAnim = null;

  /**
   * Sprite that paintDeer moves to deerX each frame; anim 1 is set when the flight animation has
   * one frame left.
   */
  Animator deerAnim = null;

  /**
   * Arrow flight animation: anim 0 is idle, the hit anims are 2 to 6 and the miss anims 1 and 7 to
   * 10; its bounds go into arrowBox every flight frame.
   */
  Animator flightAnim = null;

  /**
   * Target animation; its bounds go into targetBox, and it is drawn only with the scene stopped
   * and deerX past 320.
   */
  Animator targetAnim = null;

  /** crowd animation */
  Animator crowdAnim = null;

  Animator unusedAnimA = null;

  /** background layers */
  Sprite[] spriteArray;

  AnimSet flightSet = null;
  AnimSet ravanSet = null;
  /**
   * Chapter 0 target, drawn at ravanX and ravanY and mirrored to face its direction of travel.
   */
  Animator ravanAnim = null;
  /**
   * Filled by getBounds in paintArrowFlight and compared with intersects there and in paintTarget;
   * created in loadSprites.
   */
  public static Rect arrowBox, targetBox;
  /**
   * Frames the aim hint has been shown; the hint stays for 15 frames and resetGameValues sets the
   * count back to 0.
   */
  int aimTextTimer = 0;
  /**
   * Each background layer has three copies placed 0, 320 and 640 apart, and the painters move a
   * copy that has scrolled fully off the left edge to just behind the copy ahead of it.
   */
  int farHillX1 = 0;
  int farHillSpare0 = 0;
  int farHillX2 = 320;
  int farHillSpare1 = 0;
  int farHillX3 = 640;
  int farHillSpare2 = 0;
  int nearHillX1 = 0;
  int nearHillSpare0 = 0;
  int nearHillX2 = 320;
  int nearHillSpare1 = 0;
  int nearHillX3 = 640;
  int nearHillSpare2 = 0;
  int treeX1 = 0;
  int treeSpare0 = 0;
  int treeX2 = 320;
  int treeSpare1 = 0;
  int treeX3 = 640;
  int treeSpare2 = 0;
  int hedgeX1 = 0;
  int hedgeSpare0 = 0;
  int hedgeX2 = 320;
  int hedgeSpare1 = 0;
  int hedgeX3 = 640;
  int hedgeSpare2 = 0;
  int groundX1 = 0;
  int groundSpare0 = 0;
  int groundX2 = 320;
  int groundSpare1 = 0;
  int groundX3 = 640;
  int groundSpare2 = 0;
  /**
   * Screen x of the meter: it slides in by 10 per frame up to 210 once the sprite is ready,
   * scrolls left with the scene after the shot down to -320, and firing needs it past 10.
   */
  int arrowX = 0;
  int roadSpare0 = 0;
  /**
   * Sprite x in chapter 1: it starts at -180 and enters by 15 per frame; several crowd and target
   * paints wait until it is past 320.
   */
  int deerX = -180;
  int roadSpare1 = 0;
  /**
   * Frames the sprite has waited near the target; after 25 the aim phase starts and it is reset to
   * 0.
   */
  int readyFrames = 0;
  /**
   * Latched once the sprite reaches x 360; until then the meter does not slide in and no crowd
   * events start.
   */
  boolean readyFlag = false;
  /**
   * True from the end of the wait near the target: distance stops growing, the road is hidden, the
   * aim hint shows and windLevel runs down to 0.
   */
  boolean aimPhase = false;
  Animator bowSprite = null;
  static int sceneTickA = 0;
  static int sceneTickB = 0;
  /**
   * Counts up to 20; paintFlyingObjects zeroes it, and its condition needs more than 19, so those
   * events come at least 20 frames apart.
   */
  int crowdTimer = 0;
  /**
   * Crowd cue markers: leftCue is 4 and rightCue is 6 while their cue is open, and 0 otherwise;
   * updatePlay tests these exact values.
   */
  int leftCue = 0;
  int rightCue = 0;
  /**
   * Frames with no cue open; a new cue needs it above 1.
   */
  int missTimer = 0;
  /**
   * Frames a cue has been open; past 10 the cue is dropped and windLevel falls.
   */
  int cueTimer = 0;
  int pauseCounter = 5;
  public static Vector effectList;
  public int gravityFactor = 1;
  public int windMax = 15;
  public int windMin = -30;
  public int maxRange = 140;
  public int minRange = 0;
  public final int pageWidth = 50;
  public final int pageHeight = 25;
  public final int tileSize = 8;
  public int hitY = 50;
  public int hitX = 58;
  public int[][] aimTargets = {{46, 70}, {97, 70}, {152, 70}};
  public final int targetCount = 3;
  public int arrowCount = 0;
  public int arrowTrace = 0;

  Image bgCloud = null;
  Image bgSunBase = null;
  Image bgSunGlow = null;

  boolean wasPressed = false;
  boolean isChapterScreen = false;
  boolean musicFlag = true;

  // pen event positions
  int lastMouseX = -1;
  int lastMouseY = -1;
  int lastTouchX = -1;
  int lastTouchY = -1;

  int touchState = 0;

  // intro variables
  static int introOffsetY = -75;
  /**
   * introSelect, introIndex and introOffsetY are set back to their start values on each retry from
   * the result screens.
   */
  static int introSelect = -1;
  static int introIndex = 0;
  // intro images
  Image introImageA;
  Image introImageB;
  Image introImageC;

  // chapter screen
  public Image chapterImage;
  /**
   * String index of the scrolling chapter text, set by loadChapterImage.
   */
  int chapterTextId;
  /**
   * Intro page, 1 to 3: fire turns pages, back works only on pages 1 and 2, and enterState(5)
   * starts at 1.
   */
  int introPage = 1;
  /**
   * Return values of menuConfirmAnim.update and menuSelectAnim.update in paintChapter, true while
   * that animation still plays; the chapter screen takes input only when both are false.
   */
  boolean leftScreenDone;
  boolean rightScreenDone;

  // dialogs
  public Image dialogImage;
  int dialogTextId;
  static int cHelper = 0;
  int sceneTimer = 0;
  int sceneSwitch = 0;

  // timers
  long startTime = 0L;
  long pauseMillis = 0L;

  /**
   * Bit (value - min) is set for each value pickUniqueRandom has returned since the last reset;
   * shotCount counts those returns.
   */
  public static int usedShotMask;
  public static int shotCount;
  /**
   * Shown as the bar width (timeScore / 40) during the chapter 2 closing phase and added to
   * minigameScore by startRavanBattle.
   */
  public static int timeScore;
  /**
   * Score shown on the chapter 0 result screen: 10 per remaining tick of ravanHealth at the hit.
   */
  public static int minigameScore;

  /**
   * Live enemies, plus hit and ball effects, which are removed once their animation ends.
   */
  Vector enemyList;
  /**
   * Shots fired by enemies; one reaching below y 190 costs a life.
   */
  Vector enemyArrowList;
  /**
   * Player arrows, each possibly followed at the next index by a trail or ball rider that moves
   * with it.
   */
  Vector arrowList;

  // animation
  public Animator ballMover;
  /**
   * Indicators drawn at the player's bounds while their special arrow is armed and no arrow is in
   * flight.
   */
  public Animator aimIndicatorA;
  public Animator aimIndicatorB;
  /**
   * Last enemy shot created; each one is also added to enemyArrowList.
   */
  public Animator spawnedMover;
  public Animator unusedMoverB;
  public Animator introAnim;
  public Animator unusedMoverA;
  public AnimSet unusedAnimSet;

  // animation sets
  public AnimSet bowmanAnim;
  /**
   * Enemy animation sets; enemies are told apart by comparing getAnimSet() with these references.
   */
  public AnimSet arrowEnemyDef;
  public AnimSet arrowLeftDef;
  public AnimSet arrowRightDef;
  public AnimSet lineDef;
  public AnimSet hitEffectDef;
  public AnimSet trailDef;
  public AnimSet ballDef;

  /**
   * Player: anims 0 to 10 shoot in direction aimIndex, 11 to 21 are the aim poses (11 + aimIndex),
   * and anim 22 is set after each bowman shot.
   */
  public Animator playerAnim;
  public Animator[] unusedMoverArray;
  /**
   * Aim direction, 5 straight ahead: 0 to 10 in chapter 2, 2 to 8 in chapter 0.
   */
  public int aimIndex;

  // level images
  public Image bgSky;
  public Image bgHill;
  public Image bgGround;
  public Image bgTile;
  public Image bgLeftDeco;
  public Image bgRightDeco;
  public Image bgLeftStrip;
  public Image bgSmokeA;
  public Image bgSmokeB;
  public Image bgArrowHud;
  public Image bgSpare;
  public Image bgRavanPic;

  /**
   * Armed special arrow: 0 plain, 1 trail, 2 ball, 3 spread; shotsLeftA to shotsLeftC count the
   * shots left for modes 1 to 3.
   */
  public static int specialMode;
  public static int shotsLeftA;
  public static int shotsLeftB;
  public static int shotsLeftC;
  /**
   * 0 on the first pass through chapterPatterns, when some formation slots are left empty; 1 on
   * the replay from row 3, after which the boss wave follows.
   */
  public static int gameRound;
  /**
   * Arrow hits on the bowman; 10 end the fight, and drawHealthBar shows what is left of the 10.
   */
  public static int hitsTaken;
  /**
   * Starts at 65 and drops by one per enemy or enemy shot that gets through; it is also the pixel
   * width of the life bar.
   */
  public static int lifeLeft;
  /**
   * Grows by 5 with each lost life and falls by one per painted frame while above 0.
   */
  public static int comboScore;
  /**
   * Spawning runs when waveToSpawn equals waveIndex; it then runs one ahead until the wave is
   * cleared and waveIndex catches up.
   */
  public static int waveToSpawn;
  public static int waveIndex;
  /**
   * Formation grid: one column per enemy sprite width, rows 10 pixels less than its height.
   */
  public static int laneSpacing;
  public static int laneHeight;
  public boolean keepBowFlag;
  public boolean introActive;
  /**
   * Height of the black bars painted from the top and bottom; they grow by 5 after the tenth
   * bowman hit, and at 120 they meet and the win screen opens.
   */
  public static int fadeHeight;
  public static int blinkTimer;
  /**
   * One row per chapter 2 wave: each value picks an enemy set (1 left, 2 right, 3 the enemy set
   * that takes several hits) and the row length (1, 3, 6 or 9) picks the formation. 4 in row 0
   * marks the boss wave; the game writes it there before the boss and initPlayState writes 1 back.
   */
  public byte chapterPatterns[][] = {{1}, {2}, {3}, {1, 2, 1}, {2, 1, 2}, {1, 3, 1}, {2, 3, 2}, {3, 1, 3}, {3, 2, 3},
      {1, 1, 1, 2, 2, 2}, {1, 3, 1, 2, 1, 2}, {2, 3, 2, 2, 3, 2}, {2, 2, 2, 2, 2, 2, 2, 2, 2},
      {3, 3, 3, 2, 3, 2, 2, 3, 2}};
  public static Rect ballRect;
  public static Rect aimRect;
  public static Rect testRect;
  public static Rect targetCollision;
  public static Rect rectA;
  public static Rect rectB;

  boolean chapterUnlockFlag = false;
  /**
   * Fifteen x, y points the chapter 0 target travels between; updateRavanPath picks its
   * destinations with pickUniqueRandom(0, 14).
   */
  int[][] ravanPath = {{77, 32}, {118, 19}, {169, 19}, {75, 58}, {84, 58}, {118, 58}, {162, 58}, {201, 58}, {120, 80},
      {102, 82}, {100, 90}, {119, 104}, {154, 104}, {174, 104}, {230, 60}};
  boolean ravanPathChosen = false;
  /**
   * Chapter 0 countdown: it drops by one per tick from 200, the round is lost below 0, and a hit
   * scores 10 per tick left.
   */
  int ravanHealth = 200;
  boolean ravanSpareFlag = false;
  public static int versionCounter = 2;

  /**
   * Menu and result animators built by loadMenus and loadEndMenu; drawBackgroundFill needs
   * titleBackAnim to be loaded.
   */
  Animator titleBackAnim, menuCursorAnim, menuUpAnim, menuDownAnim, menuSelectAnim, menuConfirmAnim, endAnim;

  /**
   * Top-left corner of the first lock image in the chapter menu; the second lock sits 30 pixels
   * lower.
   */
  public int menuX = 60;
  public int menuTopY = 110;

  /**
   * Return value of titleBackAnim.update in paintFadeOut, true while the animation still plays;
   * fire on state 2 waits for false.
   */
  boolean fadeDone;

  /**
   * Name edited on state 16, kept as four characters in the buffer and copied to playerName after
   * each change.
   */
  public static String playerName = "ANON";
  public static StringBuffer playerNameBuffer = new StringBuffer("AAAA");

  /**
   * Edited character position, 0 to 3, and its current letter.
   */
  public static int nameCursor;
  public static char nameChar = 'A';
  public static int blinkCounter;

  /**
   * Results of endAnim.update on the result screens; fire there waits for scoreShown.
   */
  boolean animDone;
  boolean scoreShown;

  public static boolean debugFlagA = false;
  public static boolean debugFlagB = false;
  public static boolean debugFlagC = false;
  public static boolean debugFlagD = false;

  /**
   * Ticks since the last state change, counted up to 10; updateGame does not scroll text with the
   * arrow keys before that.
   */
  public int frameCounter;
  public static int textRenderWidth;

  /**
   * scrollOffset is the number of lines scrolled, scrollY the y of the text top, maxScroll the
   * text's line count and scrollUnits the lines that fit; drawTextWithBar sets the last two.
   */
  public static int scrollOffset;
  public static int scrollY;
  public static int maxScroll;
  public static int scrollUnits;

  public int startY = 225;
  public int barProgress = 0;
  public int barWidth = 0;

  // sound
  public static int currentSoundId = -1;
  /**
   * Time a track was last started by playSound.
   */
  public static long soundStartMillis = 0L;

  /**
   * Number of chapters the chapter menu lets the player choose; 1 without a save record, and each
   * win raises it to at most the chapter after the one won.
   */
  public static int unlockedChapters;
  /**
   * Best score per chapter: index 0 for chapter 0 (minigameScore), 1 for chapter 1 (score), 2 for
   * chapter 2 (finalScore).
   */
  public static int[] bestScores = new int[3];

  public ArcheryGame(MIDlet midlet)
  {
    // Only hands the MIDlet to GameEngine; fonts, sounds, tables and saved progress are set up
    // when event 0 arrives.
    super(midlet);
  }

//-----------------------------------------------------------------------------
  public void handleEvent(int eventID)
  {
    // event 0: start-up
    if (eventID == 0)
    {
      // Event 0 creates everything that outlives a chapter: delays, six tracks, three fonts, the
      // text box and string table, menu images, the chapter list and the saved progress.
      setFrameDelay(100);
      setIdleDelay(1000);

      // The slot numbers 0 to 5 registered below are the soundID values playSound passes on.
      soundPlayer = new DeviceSoundManager(this, 6);
      soundPlayer.addSound(0, 13312, -1, 0); // menu/intro
      soundPlayer.addSound(1, 13313, -1, 0); // chapter and dialog screens
      soundPlayer.addSound(2, 13314, -1, 0); // chapter II
      soundPlayer.addSound(3, 13315, -1, 0); // chapter III
      soundPlayer.addSound(4, 1039, -1, 0); // chapter I
      soundPlayer.addSound(5, 1040, 1, 0); // result
      soundPlayer.setEnabled(true);

      smallFont = BitmapFont.create(Resources.loadImages(1027));
      mediumFont = BitmapFont.create(Resources.loadImages(1028));
      largeFont = BitmapFont.create(Resources.loadImages(1026));

      effectSetA = Rect.createArray(null, 25);
      effectSetB = Rect.createArray(null, 5);
      effectList = new Vector(0, 0);
      flyingObjects = new Vector(0, 1);

      textRenderer = new TextBox(this);
      stringTable = new StringTable(2048);
      splashImage = Resources.getImage(1034);
      lockImage = Resources.getImage(1036);
      scrollDownImage = Resources.getImage(4107);
      scrollUpImage = Resources.getImage(4108);

      random = new Random();
      // chapterCount ends at 3 and sizes chapterNames, which loadSaveData reads into, so it has to
      // be set before the load.
      chapterCount = 0;
      chapterCount++;
      chapterCount++;
      chapterCount++;
      chapterNames = new int[chapterCount];
      // The load runs first and the loop after it writes 25, 26 and 27 over any chapter names read
      // from the record; unlockedChapters and bestScores keep the loaded values.
      loadSaveData(0);
      int lIndex = 0;
      // Each pass writes three entries, so chapterCount must be a multiple of 3; with 3, a single
      // pass fills indexes 0 to 2.
      while (lIndex < chapterCount)
      {
        chapterNames[lIndex++] = 25;
        chapterNames[lIndex++] = 26;
        chapterNames[lIndex++] = 27;
      }
    }
    // event 1: stop the sound and pause a running game
    else if (eventID == 1)
    {
      // Event 1 silences the game, and a running round is sent to the pause menu (state 12) with
      // text scrolling reset, so play continues only through that menu's resume row.
      stopSound();
      if (gameState == 15)
      {
        scrollOffset = 0;
        scrollY = 0;
        barProgress = 0;
        gameState = 12;
        enterState();
      }
    }
    // event 5: play the music of the current state
    else if (eventID == 5)
    {
      // Restarts the track for the current state: 0 for the fade and main menu, 1 for intro,
      // chapter and dialog screens, the chapter's own track in play, and 5 on the three result
      // screens; other states stay silent.
      switch (gameState)
      {
        case 2:
        case 3:
          playSound(0);
          break;

        case 5:
        case 38:
        case 45:
          playSound(1);
          break;

        case 15:
          switch (chapterIndex)
          {
            case 0:
              playSound(4);
              break;
            case 1:
              playSound(2);
              break;
            case 2:
              playSound(3);
              break;
          }
          break;

        case 19:
        case 21:
        case 23:
          playSound(5);
          break;
      }
    }
    // event 3: save the progress
    else if (eventID == 3)
    {
      // Event 3 writes progress and best scores to record 0; state 11 posts it after saving once
      // itself.
      loadSaveData(1);
    }

    // The engine's own handling runs after this method's, for every event id, including ids not
    // handled above.
    super.handleEvent(eventID);
  }

//------------------------------------------------------------------------------------
  public void updateGame()
  {
    // Taken first so every Animator.update in this tick uses the same elapsed time; the order
    // below is scroll handling, state input through updateMenuInput, then a repaint request.
    frameTime = getElapsedTime();
    updateKeys();
    // On the main menu, up and down move the selection in updateMenuInput, and here they only
    // reset the text scroll.
    if (gameState == 3)
    {
      if (isDownPressed())
      {
        scrollOffset = 0;
        barProgress = 0;
      }
      else if (isUpPressed())
      {
        scrollOffset = 0;
        barProgress = 0;
      }
      else if (gameState != 3)
      {
        if (isDownPressed())
        {
          if (maxScroll > scrollUnits + scrollOffset)
          {
            scrollOffset++;
            scrollY = scrollY - textRenderer.getLineHeight();
          }
        }
        else if (isUpPressed() && scrollOffset > 0)
        {
          scrollOffset--;
          scrollY = scrollY + textRenderer.getLineHeight();
        }
      }
    }
    else
    {
      // short delay before text scrolling reacts
      if (frameCounter < 10)
        frameCounter++;

      // Down scrolls one line only while lines remain below the window: with 12 lines, 5 visible
      // and offset 6, 12 > 11 allows one more step, after which 12 > 12 stops it.
      if (isDownPressed() && frameCounter >= 10)
      {
        if (maxScroll > scrollUnits + scrollOffset)
        {
          scrollOffset++;
          scrollY = scrollY - textRenderer.getLineHeight();
        }
      }
      else if (isUpPressed() && frameCounter >= 10 && scrollOffset > 0)
      {
        // Up scrolls back one line at a time until offset 0; scrollY moves down by a line height
        // to match.
        scrollOffset--;
        scrollY = scrollY + textRenderer.getLineHeight();
      }
    }

    updateMenuInput();

    // During play, only chapter 1 asks for a repaint here; every state other than play asks on
    // each tick.
    if (gameState == 15)
    {
      if (chapterIndex != 0 && chapterIndex != 2)
      {
        requestRepaint();
        return;
      }
    }
    else
    {
      requestRepaint();
    }
  }

//------------------------------------------------------------------------------------
  /** Load the archery chapter sprites */
  public void loadSprites()
  {
    // Builds the chapter 1 scene: sprites for every background layer from one set, the two score
    // bar markers (loaded once and kept while not null) and one Animator per object, each on its
    // own set.
    SpriteImage[] backgroundImages = Resources.loadImages(20489);
    AnimSet backgroundSet = Resources.loadAnimSet(20482);
    // The cache is released after the background set loads; later loads in this method fill it
    // again, and initPlayState releases it once more at its end.
    Resources.releaseCache();

    backgroundSet.setImages(backgroundImages);

    // The painters read fixed indices: 0 paintSky, 1 paintFarHills, 2 paintNearHills, 3
    // paintTrees, 4 paintHedges, 5 paintGround and 6 to 9 paintRoad, so the set needs at least ten
    // sprites.
    int spriteCount = backgroundSet.getSpriteCount();
    spriteArray = new Sprite[spriteCount];

    for (int i = 0; i < spriteCount; i++)
      spriteArray[i] = backgroundSet.getSprite(i);

    if (sunImage == null)
      sunImage = Resources.getImage(20506);

    if (cloudImage == null)
      cloudImage = Resources.getImage(20501);

    SpriteImage[] meterImages = Resources.loadImages(20493);
    AnimSet meterSet = Resources.loadAnimSet(20486);
    meterSet.setImages(meterImages);

    // power meter
    meterAnim = new Animator();
    meterAnim.setAnimSet(meterSet);
    // The meter starts on entry anim 3 at x -40 and y 215; paintTarget moves it to arrowX every
    // frame.
    meterAnim.setAnim(3);
    meterAnim.setX(-40);
    meterAnim.setY(215);

    SpriteImage[] deerImages = Resources.loadImages(20490);
    AnimSet deerSet = Resources.loadAnimSet(20483);
    deerSet.setImages(deerImages);

    // Starts on anim 0 at x -40 and y 228; paintDeer then places it at deerX each frame.
    deerAnim = new Animator();
    deerAnim.setAnimSet(deerSet);
    deerAnim.setAnim(0);
    deerAnim.setX(-40);
    deerAnim.setY(228);

    SpriteImage[] flightImages = Resources.loadImages(20487);
    flightSet = Resources.loadAnimSet(20480);
    flightSet.setImages(flightImages);

    flightAnim = new Animator();
    flightAnim.setAnimSet(flightSet);
    flightAnim.setAnim(0);
    flightAnim.setX(0);
    flightAnim.setY(0);

    SpriteImage[] targetImages = Resources.loadImages(20488);
    AnimSet targetSet = Resources.loadAnimSet(20481);
    targetSet.setImages(targetImages);

    targetAnim = new Animator();
    targetAnim.setAnimSet(targetSet);
    targetAnim.setAnim(0);
    targetAnim.setX(0);
    targetAnim.setY(0);

    SpriteImage[] crowdImages = Resources.loadImages(20492);
    AnimSet crowdSet = Resources.loadAnimSet(20485);
    crowdSet.setImages(crowdImages);

    crowdAnim = new Animator();
    crowdAnim.setAnimSet(crowdSet);
    crowdAnim.setAnim(0);
    crowdAnim.setX(0);
    crowdAnim.setY(0);

    SpriteImage[] spareCrowdImages = Resources.loadImages(20492);
    AnimSet spareCrowdSet = Resources.loadAnimSet(20485);
    spareCrowdSet.setImages(spareCrowdImages);

    unusedAnimA = new Animator();
    unusedAnimA.setAnimSet(spareCrowdSet);
    unusedAnimA.setAnim(6);
    unusedAnimA.setX(0);
    unusedAnimA.setY(0);

    SpriteImage[] scoreImages = Resources.loadImages(20491);
    AnimSet scoreSet = Resources.loadAnimSet(20484);
    scoreSet.setImages(scoreImages);

    scoreAnim = new Animator();
    scoreAnim.setAnimSet(scoreSet);
    scoreAnim.setAnim(0);
    scoreAnim.setX(0);
    scoreAnim.setY(0);

    // Both rects are empty until paintArrowFlight first fills them with getBounds.
    arrowBox = new Rect();
    targetBox = new Rect();
  }

//------------------------------------------------------------------------------------
  public void paintChapterTwo(Graphics g)
  {
    // Chapter 1 play is painted entirely by paintFrame; paintPlayScreen sends chapterIndex 1 here.
    paintFrame(g);
  }

//------------------------------------------------------------------------------------
  /** paint game objects */
  public void paintFrame(Graphics g)
  {
    // Paints back to front, and most painters also advance their own state, so this is also the
    // update order: paintSky moves distance before the layers scroll, paintTarget sets speed and
    // the meter before paintDeer reads the meter anim, and paintCrowd reads the cue state after
    // the flying objects have moved.
    paintSky(g);
    paintFarHills(g);
    paintTrees(g);
    paintNearHills(g);
    paintGround(g);
    paintHedges(g);
    paintFlyingObjects(g);
    paintTarget(g);
    paintDeer(g);
    // The road and its decorations are left out during the aim phase.
    if (!aimPhase) {
      paintRoad(g);
    }
    paintCrowd(g);
    paintScoreBoard(g);
    if (arrowFlying) {
      paintArrowFlight(g);
    }
    // Shows the aim hint on a black box for the first 15 frames of the aim phase.
    if (aimPhase && aimTextTimer < 15) {
      g.setColor(0);
      g.fillRect(60, 80, 130, 30);
      drawTextLine(g, "Aim The Target", 130, 65, 86, 20, 2);
      aimTextTimer++;
    }
  }

//------------------------------------------------------------------------------------
  /** paint Sky */
  public void paintSky(Graphics g) {
    // Outside the aim phase, distance grows by scrollSpeed and targetDistance by 30 or 40. With
    // windLevel 3 (speed 40) the gap shrinks by 10 a frame while the target is more than 50 units
    // ahead; at windLevel 1 (speed 20) it grows by 20.
    if (!aimPhase) {
      distance += scrollSpeed;
      if (windLevel >= 2 && targetDistance / 100 - distance / 100 > 50) {
        targetDistance += 30;
      } else {
        targetDistance += 40;
      }
    }

    // Near means past 250 units with the target less than 100 ahead, for example distance 26000
    // and targetDistance 35000 give 260 and a gap of 90. Lost means the target is past 350 and
    // still more than 100 ahead, which opens the defeat screen, state 20.
    if (distance / 100 > 250 && targetDistance / 100 - distance / 100 < 100) {
      targetNearFlag = true;
    } else if (targetDistance / 100 > 350 && targetDistance / 100 - distance / 100 > 100) {
      gameState = 20;
      enterState();
    }

    spriteArray[0].draw(g, 0, 0, 0);
  }

//------------------------------------------------------------------------------------
  public void paintFarHills(Graphics g) {
    // Draws the three copies, then moves any copy whose x is below minus its width (fully off the
    // left edge) to just after the copy ahead of it; far hills move scrollSpeed / 5, so 8 pixels a
    // frame at speed 40.
    spriteArray[1].draw(g, farHillX1, 0, 0);
    spriteArray[1].draw(g, farHillX2, 0, 0);
    spriteArray[1].draw(g, farHillX3, 0, 0);
    // The tests run in order, so copy 2 may be placed after copy 1 that was itself moved in this
    // same call.
    if (farHillX1 < -spriteArray[1].getWidth(0)) {
      farHillX1 = farHillX3 + spriteArray[1].getWidth(0);
    }
    if (farHillX2 < -spriteArray[1].getWidth(0)) {
      farHillX2 = farHillX1 + spriteArray[1].getWidth(0);
    }
    if (farHillX3 < -spriteArray[1].getWidth(0)) {
      farHillX3 = farHillX2 + spriteArray[1].getWidth(0);
    }
    // Scrolling happens after drawing, so new positions show on the next frame.
    if (backgroundScrolls) {
      farHillX1 -= (scrollSpeed / 5);
      farHillX2 -= (scrollSpeed / 5);
      farHillX3 -= (scrollSpeed / 5);
    }
  }

//------------------------------------------------------------------------------------
  public void paintNearHills(Graphics g) {
    // Same three-copy wrap as paintFarHills, drawn 25 pixels lower and moving scrollSpeed / 4, so
    // 10 pixels a frame at speed 40.
    spriteArray[2].draw(g, nearHillX1, 25, 0);
    spriteArray[2].draw(g, nearHillX2, 25, 0);
    spriteArray[2].draw(g, nearHillX3, 25, 0);
    if (nearHillX1 < -spriteArray[2].getWidth(0)) {
      nearHillX1 = nearHillX3 + spriteArray[2].getWidth(0);
    }
    if (nearHillX2 < -spriteArray[2].getWidth(0)) {
      nearHillX2 = nearHillX1 + spriteArray[2].getWidth(0);
    }
    if (nearHillX3 < -spriteArray[2].getWidth(0)) {
      nearHillX3 = nearHillX2 + spriteArray[2].getWidth(0);
    }
    if (backgroundScrolls) {
      nearHillX1 -= (scrollSpeed / 4);
      nearHillX2 -= (scrollSpeed / 4);
      nearHillX3 -= (scrollSpeed / 4);
    }
  }

//------------------------------------------------------------------------------------
  public void paintTrees(Graphics g) {
    // Same three-copy wrap, moving scrollSpeed / 3, so 13 pixels a frame at speed 40.
    spriteArray[3].draw(g, treeX1, 0, 0);
    spriteArray[3].draw(g, treeX2, 0, 0);
    spriteArray[3].draw(g, treeX3, 0, 0);
    if (treeX1 < -spriteArray[3].getWidth(0)) {
      treeX1 = treeX3 + spriteArray[3].getWidth(0);
    }
    if (treeX2 < -spriteArray[3].getWidth(0)) {
      treeX2 = treeX1 + spriteArray[3].getWidth(0);
    }
    if (treeX3 < -spriteArray[3].getWidth(0)) {
      treeX3 = treeX2 + spriteArray[3].getWidth(0);
    }
    if (backgroundScrolls) {
      treeX1 -= (scrollSpeed / 3);
      treeX2 -= (scrollSpeed / 3);
      treeX3 -= (scrollSpeed / 3);
    }
  }

//------------------------------------------------------------------------------------
  public void paintHedges(Graphics g) {
    // Same three-copy wrap, moving scrollSpeed / 2, the fastest layer apart from the ground and
    // road.
    spriteArray[4].draw(g, hedgeX1, 0, 0);
    spriteArray[4].draw(g, hedgeX2, 0, 0);
    spriteArray[4].draw(g, hedgeX3, 0, 0);
    if (hedgeX1 < -spriteArray[4].getWidth(0)) {
      hedgeX1 = hedgeX3 + spriteArray[4].getWidth(0);
    }
    if (hedgeX2 < -spriteArray[4].getWidth(0)) {
      hedgeX2 = hedgeX1 + spriteArray[4].getWidth(0);
    }
    if (hedgeX3 < -spriteArray[4].getWidth(0)) {
      hedgeX3 = hedgeX2 + spriteArray[4].getWidth(0);
    }
    if (backgroundScrolls) {
      hedgeX1 -= (scrollSpeed / 2);
      hedgeX2 -= (scrollSpeed / 2);
      hedgeX3 -= (scrollSpeed / 2);
    }
  }

  public void paintGround(Graphics g) {
    // Copies stand on the bottom edge (y is 240 minus the sprite height) and move scrollSpeed / 3.
    spriteArray[5].draw(g, groundX1, 240 - spriteArray[5].getHeight(0), 0);
    spriteArray[5].draw(g, groundX2, 240 - spriteArray[5].getHeight(0), 0);
    spriteArray[5].draw(g, groundX3, 240 - spriteArray[5].getHeight(0), 0);
    if (groundX1 < -spriteArray[5].getWidth(0)) {
      groundX1 = groundX3 + spriteArray[5].getWidth(0);
    }
    if (groundX2 < -spriteArray[5].getWidth(0)) {
      groundX2 = groundX1 + spriteArray[5].getWidth(0);
    }
    if (groundX3 < -spriteArray[5].getWidth(0)) {
      groundX3 = groundX2 + spriteArray[5].getWidth(0);
    }
    if (backgroundScrolls) {
      groundX1 -= (scrollSpeed / 3);
      groundX2 -= (scrollSpeed / 3);
      groundX3 -= (scrollSpeed / 3);
    }
  }

//------------------------------------------------------------------------------------
  /** paint Road */
  public void paintRoad(Graphics g) {
    // Uses the same groundX1 to groundX3 as paintGround, so when the road is shown those positions
    // move scrollSpeed / 3 + scrollSpeed / 2 per frame, 13 + 20 = 33 at speed 40.
    spriteArray[6].draw(g, groundX1, 240 - spriteArray[6].getHeight(0), 0);
    spriteArray[6].draw(g, groundX2, 240 - spriteArray[6].getHeight(0), 0);
    spriteArray[6].draw(g, groundX3, 240 - spriteArray[6].getHeight(0), 0);

    spriteArray[7].draw(g, groundX1, 0, 0);
    spriteArray[8].draw(g, groundX2, 0, 0);
    spriteArray[9].draw(g, groundX3, 0, 0);
    // This wrap uses the road sprite's width, while paintGround wraps the same positions by the
    // ground sprite's width.
    if (groundX1 < -spriteArray[6].getWidth(0)) {
      groundX1 = groundX3 + spriteArray[6].getWidth(0);
    }
    if (groundX2 < -spriteArray[6].getWidth(0)) {
      groundX2 = groundX1 + spriteArray[6].getWidth(0);
    }
    if (groundX3 < -spriteArray[6].getWidth(0)) {
      groundX3 = groundX2 + spriteArray[6].getWidth(0);
    }
    if (backgroundScrolls) {
      groundX1 -= (scrollSpeed / 2);
      groundX2 -= (scrollSpeed / 2);
      groundX3 -= (scrollSpeed / 2);
    }
  }

//------------------------------------------------------------------------------------
  public void paintTarget(Graphics g) {
    // Runs the shot as well as painting the meter: speed from windLevel, the meter sliding in, the
    // release animation, the hit or miss choice near its end, and a lost round when the target
    // finishes without being hit.
    if (!arrowFlying) {
      // windLevel 0 to 5 give speeds 0, 20, 30, 40, 35 and 45, and other values keep the last
      // speed; skipped while the arrow flies, so the hit speed of 70 or a stop at 0 is kept.
      switch (windLevel) {
        case 0:
          scrollSpeed = 0;
          break;
        case 1:
          scrollSpeed = 20;
          break;
        case 2:
          scrollSpeed = 30;
          break;
        case 3:
          scrollSpeed = 40;
          break;
        case 4:
          scrollSpeed = 35;
          break;
        case 5:
          scrollSpeed = 45;
          break;
      }
    }
    // Once the sprite is ready the meter slides right 10 per frame; from 0 it stops at 210.
    if (readyFlag && arrowX <= 200 && !arrowFlying) {
      arrowX += 10;
    }

    // After the shot the meter scrolls off to the left with the scene until arrowX reaches -320.
    if (arrowFlying && arrowX > -320) {
      arrowX -= scrollSpeed;
    }
    // Anims 5 to 9 are the release for power 1 to 5, set on fire in updatePlay; when one ends the
    // meter drops back to the charging anim 9 + powerLevel.
    if (meterAnim.getAnim() == 5 || meterAnim.getAnim() == 6 || meterAnim.getAnim() == 7 || meterAnim.getAnim() == 8 || meterAnim.getAnim() == 9) {
      meterAnim.setX(arrowX);
      if (!meterAnim.update(150)) {
        switch (powerLevel) {
          case 1:
            meterAnim.setAnim(10);
            break;
          case 2:
            meterAnim.setAnim(11);
            break;
          case 3:
            meterAnim.setAnim(12);
            break;
          case 4:
            meterAnim.setAnim(13);
            break;
          case 5:
            meterAnim.setAnim(14);
            break;
        }
      }

      // Within the last three frames of the release the result is set: with the boxes touching,
      // the hit anim 1 + powerLevel and speed 70; otherwise the miss anim (1 for power 1, 5 +
      // powerLevel for 2 to 5). Example: 12 frames with frame 10 leaves 2, which is under 3.
      if (meterAnim.getFrameCount() - meterAnim.getFrame() < 3) {
        System.out.println(" anim_arrow_meter.getFrameIndex()============ " + targetAnim.getFrame());
        switch (powerLevel) {
          case 1:
            if (arrowBox.intersects(targetBox)) {
              System.out.println("intersect 1");
              flightAnim.setAnim(2);
              scrollSpeed = 70;
              arrowInFlight = false;
            } else {
              flightAnim.setAnim(1);
            }
            break;
          case 2:
            if (arrowBox.intersects(targetBox)) {
              flightAnim.setAnim(3);
              System.out.println("intersect 2");
              scrollSpeed = 70;
              arrowInFlight = false;
            } else {
              flightAnim.setAnim(7);
            }
            break;
          case 3:
            if (arrowBox.intersects(targetBox)) {
              System.out.println("intersect 3");
              flightAnim.setAnim(4);
              scrollSpeed = 70;
              arrowInFlight = false;
            } else {
              flightAnim.setAnim(8);
            }
            break;
          case 4:
            if (arrowBox.intersects(targetBox)) {
              System.out.println("intersect 4");
              flightAnim.setAnim(5);
              scrollSpeed = 70;
              arrowInFlight = false;
            } else {
              flightAnim.setAnim(9);
            }
            break;
          case 5:
            if (arrowBox.intersects(targetBox)) {
              flightAnim.setAnim(6);
              System.out.println("intersect 5");
              scrollSpeed = 70;
              arrowInFlight = false;
            } else {
              flightAnim.setAnim(10);
            }
            break;
        }
        // From here paintArrowFlight runs and the speed mapping above is skipped.
        arrowFlying = true;
        flightAnim.setX(0);
        flightAnim.setY(0);
      }

      meterAnim.paint(g);
    }
    else if (meterAnim.getAnim() == 15) {
      meterAnim.setX(arrowX);
      if (!meterAnim.update(150)) {
        meterAnim.setAnim(10);
      }
      meterAnim.paint(g);
    }
    else {
      meterAnim.setX(arrowX);
      meterAnim.update(125);
      meterAnim.paint(g);
    }
    // With the scene stopped and the sprite past 320 the target is drawn and advanced; if it
    // finishes while arrowInFlight is still true, the round is lost (state 20).
    if (scrollSpeed == 0) {
      if (arrowInFlight && !targetAnim.update(40) && deerX > 320) {
        gameState = 20;
        enterState();
      }

      if (scrollSpeed == 0 && deerX > 320) {
        targetAnim.paint(g);
      }
    }
  }

//------------------------------------------------------------------------------------
  public void paintDeer(Graphics g) {
    // Enters from -180 at 15 per frame; after 36 frames it reaches 360 and readyFlag is latched
    // until resetGameValues.
    if (deerX < 360 && !readyFlag) {
      deerX += 15;
    } else {
      readyFlag = true;
    }

    // Near the target, windLevel is held at 3 while the sprite backs off 5 per frame until x is at
    // most 370 minus its width (270 for a width of 100), then waits 25 frames before the aim
    // phase.
    if (targetNearFlag && readyFlag && !drawBowFlag) {
      windLevel = 3;
      if (deerX > 320 - deerAnim.getCurrentSprite().getWidth(0) + 50) {
        deerX -= 5;
      } else {
        readyFrames++;
        if (readyFrames > 25) {
          aimPhase = true;
          targetNearFlag = false;
          readyFrames = 0;
        }
      }
    }

    // readyFrames is 0 when the aim phase starts and stays 0, so windLevel drops by one on each of
    // the next frames, from 3 to 0 in three.
    if (aimPhase) {
      if (readyFrames % 10 == 0 && windLevel > 0) {
        drawBowFlag = true;
        windLevel--;
      }

      // At windLevel 0 a meter still on entry anim 0 to 4 switches to anim 16, and once the sprite
      // passes 320 to anim 15, which paintTarget plays before charging.
      if (windLevel == 0 && (meterAnim.getAnim() == 0 || meterAnim.getAnim() == 1 || meterAnim.getAnim() == 2 || meterAnim.getAnim() == 3 || meterAnim.getAnim() == 4)) {
        logMessage("Ready to shootttttttttttttttttttttttttt");
        meterAnim.setAnim(16);
      }
      if (windLevel == 0 && meterAnim.getAnim() == 16 && deerX > 320) {
        meterAnim.setAnim(15);
      }
    }

    // After the bow is drawn the sprite rides right 10 per frame up to 480 while no arrow flies.
    if (drawBowFlag && deerX < 480 && !arrowFlying) {
      deerX += 10;
    }
    deerAnim.setX(deerX);
    deerAnim.update(100);
    deerAnim.paint(g);
  }

//------------------------------------------------------------------------------------
  public void paintFlyingObjects(Graphics g) {
    // crowdTimer stops at 20 and is zeroed when the condition below holds.
    if (crowdTimer < 20) {
      crowdTimer++;
    }

    // rand is 50, 60 or 70, and the test needs distance / 100 to be a multiple of it: distance
    // 12000 with rand 60 passes, since 120 is a multiple of 60.
    int rand = randomInt(5, 7) * 10;
    if (readyFlag && distance / 100 % rand == 0 && distance / 100 > 4 && !targetNearFlag && crowdTimer > 19 && crowdAnim.getAnim() != 7 && crowdAnim.getAnim() != 6 && crowdAnim.getAnim() != 8) {
      randomInt(0, 1);
      crowdTimer = 0;
    }

    // Each flying object moves and paints itself; ones past -160 on the left, or past 320 on the
    // right while the target is near, are removed from the list.
    for (int i = 0; i < flyingObjects.size(); i++) {
      FlyingObject flyer = (FlyingObject) flyingObjects.elementAt(i);
      flyer.update();
      flyer.paint(g);
      if (flyer.posX < -160) {
        flyingObjects.removeElementAt(i);
      }
      if (targetNearFlag && flyer.posX > 320) {
        flyingObjects.removeElementAt(i);
      }
    }
  }

//------------------------------------------------------------------------------------
  public void paintCrowd(Graphics g) {
    // Runs the crowd cues: after a gap with no cue a random left or right cue opens, updatePlay
    // takes the answer from the matching key, and a cue left open for more than 10 frames is
    // dropped and costs speed.
    if (leftCue == 0 && rightCue == 0) {
      missTimer++;
    }

    if (leftCue != 0 || rightCue != 0) {
      cueTimer++;
    }

    // Timeout: past 10 frames with a cue open, the cue is cleared and windLevel drops by one, not
    // below 1.
    if (cueTimer > 10) {
      leftCue = 0;
      rightCue = 0;
      pauseCounter = 0;
      missTimer = 0;
      if (windLevel > 1) {
        windLevel--;
      }
      cueTimer = 0;
    }

    // A new cue needs no open cue, no aim phase, more than 2 distance units, no flying objects,
    // the meter past x 10 and the sprite past 320.
    if (missTimer > 1 && leftCue == 0 && rightCue == 0 && !aimPhase && distance / 100 > 2 && flyingObjects.size() == 0 && arrowX > 10 && deerX > 320) {
      spawnCrowdReaction();
      missTimer = 0;
      cueTimer = 0;
    }

    g.setColor(0);
    // The cue value (4 or 6) is printed at the top; anims 2 and 3 are the right answers to the
    // left and right cues, and when one of them ends the cue state is cleared.
    if (leftCue != 0) {
      g.drawString("   " + leftCue, 10, 20, 20);
      if (crowdAnim.getAnim() == 2) {
        boolean flag = crowdAnim.update(40);
        // Crowd frames advance whether or not they are drawn; they are drawn only with deerX past
        // 320.
        if (deerX > 320) {
          crowdAnim.paint(g);
        }
        if (!flag) {
          leftCue = 0;
          rightCue = 0;
          missTimer = 0;
        }
      } else {
        crowdAnim.update(40);
        if (deerX > 320) {
          crowdAnim.paint(g);
        }
      }
    }
    if (rightCue != 0) {
      g.drawString("  " + rightCue, 100, 20, 20);
      if (crowdAnim.getAnim() == 3) {
        boolean flag = crowdAnim.update(40);
        if (deerX > 320) {
          crowdAnim.paint(g);
        }
        if (!flag) {
          leftCue = 0;
          rightCue = 0;
          missTimer = 0;
        }
      } else {
        crowdAnim.update(40);
        if (deerX > 320) {
          crowdAnim.paint(g);
        }
      }
    }

    // Anims 6 to 8 play whether or not a cue is open.
    if (crowdAnim.getAnim() == 6 || crowdAnim.getAnim() == 7 || crowdAnim.getAnim() == 8) {
      crowdAnim.update(40);
      if (deerX > 320) {
        crowdAnim.paint(g);
      }
    }

    for (int i = 0; i < flyingObjects.size(); i++) {
      FlyingObject flyer = (FlyingObject) flyingObjects.elementAt(i);
      int cueDistance;

      // Reach shrinks with speed: 200 at windLevel 3, 100 at 2 and 90 below, so an object 150
      // ahead of the meter starts crowd anim 6 only at windLevel 3.
      if (windLevel == 3) {
        cueDistance = 200;
      } else if (windLevel == 2) {
        cueDistance = 100;
      } else {
        cueDistance = 90;
      }
      if (flyer.posX - arrowX <= cueDistance && crowdAnim.getAnim() != 6 && crowdAnim.getAnim() != 7 && crowdAnim.getAnim() != 8) {
        crowdAnim.setAnim(6);
        crowdAnim.setX(0);
        crowdAnim.setY(0);
      }
    }
  }

//------------------------------------------------------------------------------------
  public void paintArrowFlight(Graphics g) {
    // When the flight ends it returns to idle anim 0, which updatePlay needs before another shot.
    boolean flag = flightAnim.update(40);

    if (!flag) {
      flightAnim.setAnim(0);
    }
    // paintTarget runs earlier in paintFrame, so it compares the boxes from the previous frame.
    flightAnim.getBounds(arrowBox);
    targetAnim.getBounds(targetBox);

    // A hit moves the target to x 320, sets the hit anim 2 + powerLevel (power 1 to 4 give 3 to 6,
    // and power 5 gives 6) and speeds the scene to 70.
    if (arrowBox.intersects(targetBox)) {
      targetAnim.setX(320);
      logMessage("arrow collision");
      if (powerLevel == 5) {
        flightAnim.setAnim(6);
      } else {
        flightAnim.setAnim(2 + powerLevel);
      }

      scrollSpeed = 70;
      arrowInFlight = false;
      arrowFlying = true;
      flightAnim.setX(0);
      flightAnim.setY(0);
    }

    // Once the meter is off the left edge, the frames left in the flight place the sprite: under
    // 30 left at 240, under 20 at 214, under 10 at 140, and with one left it takes anim 1 and the
    // scene stops. Example: 40 frames at frame 25 leaves 15, so deerX is 214.
    if (arrowX < 0) {
      int i = flightAnim.getFrameCount() - flightAnim.getFrame();
      System.out.println("lastFrame===> " + i);
      if (i < 30) {
        deerX = 240;
      }
      if (i < 20) {
        deerX = 214;
      }
      if (i < 10) {
        deerX = 140;
      }

      switch (i) {
        case 1:
          if (deerAnim.getAnim() != 1) {
            deerAnim.setAnim(1);
          }
          scrollSpeed = 0;
          break;
      }

      System.out.println(" deerX " + deerX);
    }

    flightAnim.paint(g);
    // The flight ending after the meter has left the screen opens the chapter 1 result screen,
    // state 19.
    if (!flag && arrowX < 0) {
      gameState = 19;
      enterState();
    }
  }

//------------------------------------------------------------------------------------
  public void paintScoreBoard(Graphics g) {
    // Maps distances onto a 158-pixel bar: 158 * (distance / 100) / 350, so 175 units put the
    // marker at 79, drawn 12 pixels further right.
    int sunPosX = 158 * (distance / 100) / 350;
    int cloudPosX = 158 * (targetDistance / 100) / 350;
    scoreAnim.update(100);
    scoreAnim.paint(g);

    g.drawImage(sunImage, sunPosX + 12, 11, 20);
    g.drawImage(cloudImage, cloudPosX + 12, 11, 20);

    // The score is drawn with the large font at x 275, y 8, wrapped to 60 pixels.
    drawTextLine(g, "" + score, 60, 275, 8, 20, 3);
  }

  /** Starts one of the two crowd reactions at random. */
  public void spawnCrowdReaction() {
    // Case 1 sets leftCue to 4 and case 2 sets rightCue to 6. These values act as
    // markers that the left and right key handlers test.
    int randIndex = randomInt(1, 2);
    // Anim 0 opens the left cue and anim 1 the right one; paintCrowd plays them until they are
    // answered or time out.
    switch (randIndex) {
      case 1:
        leftCue = 4;
        crowdAnim.setAnim(0);
        crowdAnim.setX(0);
        crowdAnim.setY(0);
        break;
      case 2:
        rightCue = 6;
        crowdAnim.setAnim(1);
        crowdAnim.setX(0);
        crowdAnim.setY(0);
        break;
    }
  }

//------------------------------------------------------------------------------------
  public int randomInt(int min, int max)
  {
    // Gives min to max inclusive: nextInt() % span lies between -(span - 1) and span - 1, and abs
    // folds it to 0 to span - 1, so randomInt(5, 7) returns 5, 6 or 7.
    return Math.abs(random.nextInt() % (max + 1 - min)) + min;
  }

//------------------------------------------------------------------------------------
  public void loadIntroImages()
  {
    // One picture for each intro page; releaseIntroImages drops them when the intro is left.
    introImageA = Resources.getImage(20507);
    introImageB = Resources.getImage(20508);
    introImageC = Resources.getImage(20509);
  }

//------------------------------------------------------------------------------------
  public void releaseIntroImages()
  {
    introImageA = null;
    introImageB = null;
    introImageC = null;
    introSprites = null;
  }

//------------------------------------------------------------------------------------
  public void loadChapterImage()
  {
    // Sets the chapter picture, its title string and its scrolling text id; a chapterIndex outside
    // 0 to 2 leaves the previous values in place.
    if (chapterIndex == 0)
    {
      chapterImage = Resources.getImage(4101);
      titleIndex = 34;
      chapterTextId = 39;
    } else if (chapterIndex == 1)
    {
      chapterImage = Resources.getImage(4102);
      titleIndex = 35;
      chapterTextId = 40;
    } else if (chapterIndex == 2)
    {
      chapterImage = Resources.getImage(4103);
      titleIndex = 36;
      chapterTextId = 41;
    }
  }

//------------------------------------------------------------------------------------
  public void paintIntro(Graphics g)
  {
    // Three intro pages chosen by introPage, each with a picture, a title and a scrolling text;
    // the third page keeps only the left soft label, matching the back handling in
    // updateMenuInput.
    drawBackgroundFill(g);

    switch (introPage)
    {
      case 1:
        g.drawImage(introImageA, 80, 73, 20);
        drawTextLine(g, "DRONA", 200, 160, 50, 17, 3);
        drawTextWithBar(g, 42, 170, 150, 40);
        break;

      case 2:
        g.drawImage(introImageB, 80, 73, 20);
        drawTextLine(g, "KAURAVAS", 200, 160, 35, 17, 3);
        drawTextLine(g, "VS", 200, 160, 47, 17, 3);
        drawTextLine(g, "PANDAVAS", 200, 160, 60, 17, 3);
        drawTextWithBar(g, 43, 170, 150, 40);
        break;

      case 3:
        g.drawImage(introImageC, 80, 73, 20);
        drawTextLine(g, "ARJUN", 200, 160, 50, 17, 3);
        drawTextWithBar(g, 44, 170, 150, 40);
        leftSoftLabel = 12;
        rightSoftLabel = -1;
        break;
    }
    paintOverlay(g);
  }

//------------------------------------------------------------------------------------
  public void paintChapter(Graphics g)
  {
    // For chapters 1 and 2 menuConfirmAnim plays first and then menuSelectAnim; chapter 0 plays
    // only menuSelectAnim. The picture and text appear once these have finished, and
    // updateMenuInput ignores fire and back until then.
    drawBackgroundFill(g);

    if (chapterIndex != 0 && chapterIndex < 3)
    {
      leftScreenDone = menuConfirmAnim.update(frameTime);
      menuConfirmAnim.paint(g);

      if (!leftScreenDone)
      {
        rightScreenDone = menuSelectAnim.update(frameTime);
        menuSelectAnim.paint(g);
      }

      // Both flags false means both animations have ended.
      if (!rightScreenDone && !leftScreenDone)
      {
        g.drawImage(chapterImage, 80, 73, 20);

        if (chapterIndex == 1)
        {
          drawTextLine(g, "CHAPTER  II", 160, 120, 35, 20, 3);
          drawTextLine(g, stringTable.get(titleIndex), 200, 110, 55, 20, 3);
        } else if (chapterIndex == 2)
        {
          drawTextLine(g, "CHAPTER  III", 160, 120, 35, 20, 3);
          drawTextLine(g, stringTable.get(titleIndex), 200, 117, 55, 20, 3);
        }

        drawTextWithBar(g, chapterTextId, 170, 150, 40);
        paintOverlay(g);
        return;
      }
    }
    else
    {
      rightScreenDone = menuSelectAnim.update(frameTime);
      menuSelectAnim.paint(g);

      if (!rightScreenDone)
      {
        g.drawImage(chapterImage, 80, 73, 20);
        if (chapterIndex == 0)
        {
          drawTextLine(g, "CHAPTER  I", 160, 120, 35, 20, 3);
          drawTextLine(g, stringTable.get(titleIndex), 200, 122, 55, 20, 3);
        }
        drawTextWithBar(g, chapterTextId, 170, 150, 40);
        paintOverlay(g);
      }
    }
  }

//------------------------------------------------------------------------------------
  public void loadDialogImage()
  {
    if (chapterIndex == 0)
    {
      dialogImage = Resources.getImage(4104);
      titleIndex = 45;
      dialogTextId = 48;
    }
    else if (chapterIndex == 1)
    {
      dialogImage = Resources.getImage(4105);
      titleIndex = 46;
      dialogTextId = 49;
    }
    else if (chapterIndex == 2)
    {
      dialogImage = Resources.getImage(4106);
      titleIndex = 47;
      dialogTextId = 50;
    }
  }

  /**
   * Background, dialog picture, title and scrolling text; titleIndex comes from loadDialogImage,
   * which enterState(45) calls after it sets titleIndex to 45, so chapters 1 and 2 show 46 and 47.
   */
  public void paintDialog(Graphics g)
  {
    drawBackgroundFill(g);

    g.drawImage(dialogImage, 80, 70, 20);

    if (chapterIndex == 0)
    {
      drawTextLine(g, stringTable.get(titleIndex), 200, 155, 40, 17, 3);
    }
    else if (chapterIndex == 1)
    {
      drawTextLine(g, stringTable.get(titleIndex), 200, 155, 40, 17, 3);
    }
    else if (chapterIndex == 2)
    {
      drawTextLine(g, stringTable.get(titleIndex), 200, 155, 40, 17, 3);
    }

    drawTextWithBar(g, dialogTextId, 170, 150, 40);
    paintOverlay(g);
  }

//------------------------------------------------------------------------------------
  public void resetSequence() {
    // Empties the set of values pickUniqueRandom has returned; it runs when that set is full and
    // after the first bowman is placed.
    shotCount = 0;
    usedShotMask = 0;
  }

  /** Returns a random value in [min, max] not returned since the last reset. */
  public int pickUniqueRandom(int min, int max) {
    // Draws until the value's bit is clear, so each value in the range comes once before any
    // repeats. Example: for (0, 5) with 0, 2 and 5 used (mask 0b100101) only 1, 3 or 4 are
    // accepted, and once six values are used the set resets. All callers share one mask, and
    // ranges wider than 32 reset every 32 calls.
    int r;
    do {
      if (shotCount >= 32 || shotCount >= max - min + 1) resetSequence();
      r = randomInt(min, max);
    } while ((usedShotMask & (1 << (r - min))) != 0);

    usedShotMask |= (1 << (r - min));
    shotCount++;
    return r;
  }

//------------------------------------------------------------------------------------
  public void updatePlay()
  {
    // One play tick. Chapters 0 and 2 share the shooting code, with 11 aim directions and arrows
    // kept in arrowList, and chapter 2 adds waves, special arrows and the bowman; chapter 1 only
    // reads keys for the meter and the cues. A win or loss sets gameState, calls enterState and
    // returns.
    updateKeys();
    // The Any variants accept a second key code per direction; leftKey and rightKey answer the
    // crowd cues in chapter 1.
    boolean upInput = isUpPressed() || isAnyUpPressed();
    boolean downInput = isDownPressed() || isAnyDownPressed();
    boolean leftInput = isLeftPressed() || isAnyLeftPressed();
    boolean rightInput = isRightPressed() || isAnyRightPressed();
    boolean fireInput = isFirePressed() || isAnyFirePressed();
    boolean leftSoftInput = isSoftLeftPressed();
    boolean modeSwitch = isModeSwitchPressed();
    boolean leftKey = isAnyLeftPressed();
    boolean rightKey = isAnyRightPressed();

    // musicFlag is cleared by the first fire or left soft key and set again when a round restarts.
    if (fireInput || leftSoftInput) musicFlag = false;

    switch (chapterIndex)
    {
      case 0:
      case 2:
      {
        // Chapter 0 moves its target first, and this may already end the round; most of the code
        // below runs only when chapterIndex is 2.
        if (chapterIndex == 0)
        {
          updateRavanPath();
        }

        // Boss wave lost: the bowman used all its shots before taking 10 hits.
        if (chapterPatterns[waveIndex][0] == 4 && hitsTaken < 10 && chapterIndex == 2 && ravanShotsLeft <= 0)
        {
          timeScore = 0;
          gameState = 24;
          setFrameDelay(100);
          setIdleDelay(1000);
          enterState();
          return;
        }

        // lifeLeft is clamped to 0 before the defeat screen.
        if (lifeLeft <= 0 && chapterIndex == 2)
        {
          lifeLeft = 0;
          gameState = 24;
          setFrameDelay(100);
          setIdleDelay(1000);
          enterState();
          return;
        }

        // After the tenth hit the field closes: scoreDecay counts down from 20, then fadeHeight
        // grows 5 per tick, and at 120 (24 growth ticks) the bars meet and the win screen opens
        // with finalScore at 100 per bowman shot left.
        if (hitsTaken >= 10 && chapterIndex == 2)
        {
          if (fadeHeight >= 120)
          {
            // startRavanBattle runs before the change to state 21, whose enterState then clears
            // the chapter resources.
            startRavanBattle();
            gameState = 21;
            finalScore = ravanShotsLeft * 100;
            enterState();
            return;
          }
          scoreDecay--;
          if (scoreDecay <= 0)
          {
            scoreDecay = 0;
            fadeHeight += 5;
          }
        }

        // switch to the next special arrow type that has shots left
        if (!introActive && chapterPatterns[waveIndex][0] != 4 && chapterIndex == 2 && modeSwitch && (shotsLeftA > 0 || shotsLeftB > 0 || shotsLeftC > 0))
        {
          // Skips modes whose shot counter is empty. The step below then advances to the next
          // mode, wrapping from mode 3 back to 0.
          if (shotsLeftA <= 0 && specialMode == 0)
          {
            specialMode++;
          }
          if (shotsLeftB <= 0 && specialMode == 1)
          {
            specialMode++;
          }
          if (shotsLeftC <= 0 && specialMode == 2)
          {
            specialMode++;
          }
          // Example: mode 0 with shotsLeftA 0 and shotsLeftB 3 is first moved to 1 above, then
          // stepped here to 2. Mode 3 goes back to 0, the plain arrow.
          if (specialMode == 3)
          {
            specialMode = 0;
          } else {
            specialMode++;
          }
          requestRepaint();
        }

        // spawn the next wave
        if (waveToSpawn == waveIndex && chapterIndex == 2)
        {
          // waveToSpawn now runs one ahead, so this block waits until the wave is cleared and
          // waveIndex catches up.
          waveToSpawn++;

          int rowShift1 = -2;
          int rowShift2 = -2;
          int rowShift3 = -2;
          Animator tempEnemy;
          int startPick = 0;

          // Row length picks the formation: one enemy at x 160, three in a row, six in two rows or
          // nine in three rows.
          byte actPatterns[] = chapterPatterns[waveIndex];
          byte length = (byte) actPatterns.length;

          for (byte i = 0; i < length; i++)
          {
            switch (length)
            {
              case 1:
                switch (actPatterns[i])
                {
                  case 1:
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowLeftDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160);
                    tempEnemy.setY(0);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 2:
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowRightDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160);
                    tempEnemy.setY(0);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 3:
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowEnemyDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160);
                    tempEnemy.setY(0);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 4:
                    // The bowman wave arms the trail arrow with 10000 shots, and paintPlayScreen
                    // hides counts of 50 or more.
                    specialMode = 1;
                    shotsLeftA = 10000;
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(bowmanAnim);
                    tempEnemy.setAnim(8);

                    startPick = pickUniqueRandom(0, 5);
                    // startPick is in 0 to 5. Values 0 to 2 start the bowman at x 350 and 3 to 5 at x
                    // -30, each with an even chance.
                    if (startPick < 3)
                    {
                      tempEnemy.setX(350);
                    }
                    else
                    {
                      tempEnemy.setX(-30);
                    }

                    tempEnemy.setY(80);
                    enemyList.addElement(tempEnemy);
                    // Reset so the bowman's shooting point picks start from an empty set.
                    resetSequence();
                    break;
                }
                break;
              case 3:
                switch (actPatterns[i])
                {
                  case 1:
                    // In round 0 the middle slot of a three-enemy row is left empty.
                    if (gameRound == 0 && i == 1) { continue; }
                    if (rowShift1 == -2)
                    {
                      // Each enemy set picks its row once per wave: -1 or 0, giving y -laneHeight
                      // / 2 or 0; -2 means not chosen yet.
                      rowShift1 = randomInt(-1, 0);
                    }

                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowLeftDef);
                    tempEnemy.setAnim(0);
                    // Slots 0, 1 and 2 go one column left of, on and right of x 160.
                    tempEnemy.setX(160 + (i - 1) * laneSpacing);
                    tempEnemy.setY(rowShift1 * laneHeight / 2);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 2:
                    if (gameRound == 0 && i == 1) { continue; }

                    if (rowShift2 == -2) {
                      rowShift2 = randomInt(-1, 0);
                    }
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowRightDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + (i - 1) * laneSpacing);
                    tempEnemy.setY(rowShift2 * laneHeight / 2);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 3:
                    if (gameRound == 0 && i == 1) { continue; }

                    if (rowShift3 == -2) {
                      rowShift3 = randomInt(-1, 0);
                    }
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowEnemyDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + (i - 1) * laneSpacing);
                    tempEnemy.setY(rowShift3 * laneHeight / 2);
                    enemyList.addElement(tempEnemy);
                    break;
                }
                break;
              case 6:
                switch (actPatterns[i])
                {
                  case 1:
                    // In round 0 slot 4 of a six-enemy formation is left empty.
                    if (gameRound == 0 && i == 4) { continue; }
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowLeftDef);
                    tempEnemy.setAnim(0);
                    // Column for slot i: (i + 1) / 3 - 1 plus the corrections gives -1, 0, 1 for
                    // slots 0 to 2 and again for 3 to 5; y is (i / 3 - 1) * laneHeight, so the
                    // first row sits one row up.
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 1) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 2:
                    if (gameRound == 0 && i == 4) { continue; }

                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowRightDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 1) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 3:
                    if (gameRound == 0 && i == 4) { continue; }

                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowEnemyDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 1) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                }
                break;

              case 9:
                switch (actPatterns[i])
                {
                  case 1:
                    if (gameRound == 0 && i == 4) { continue; }

                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowLeftDef);
                    tempEnemy.setAnim(0);
                    // Nine slots form a 3 by 3 grid: the corrections give columns -1, 0, 1 in each
                    // group of three (slot 6 gives 1 - 2 = -1), and rows sit at -2, -1 and 0 times
                    // laneHeight. The round 0 skip of slot 4 is tested here for value 1.
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0) + ((i == 6) ? -2 : 0) + ((i >= 7) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 2) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 2:
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowRightDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0) + ((i == 6) ? -2 : 0) + ((i >= 7) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 2) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                  case 3:
                    tempEnemy = new Animator();
                    tempEnemy.setAnimSet(arrowEnemyDef);
                    tempEnemy.setAnim(0);
                    tempEnemy.setX(160 + ((i + 1) / 3 - 1 + ((i == 1) ? 1 : 0) + ((i == 2) ? 1 : 0) + ((i == 3) ? -1 : 0) + ((i == 6) ? -2 : 0) + ((i >= 7) ? -1 : 0)) * laneSpacing);
                    tempEnemy.setY((i / 3 - 2) * laneHeight);
                    enemyList.addElement(tempEnemy);
                    break;
                }
                break;
            }
          }
        }

        // State 23, the chapter 0 win, may have been set by updateRavanPath; nothing more runs
        // this tick.
        if (gameState == 23)
        {
          return;
        }

        Animator tempEnemy;
        Animator effect;
        // enemy loop (animate and move)
        for (int i = 0; i < enemyList.size() && chapterIndex == 2; i++)
        {
          tempEnemy = (Animator) enemyList.elementAt(i);
          // update returns false once a non-looping animation has finished; hit and ball effects
          // are removed then.
          boolean flag = tempEnemy.update(frameTime);

          if (tempEnemy.getAnimSet() == hitEffectDef)
          {
            if (!flag)
            {
              enemyList.removeElementAt(i);
            }
          }
          else if (tempEnemy.getAnimSet() == ballDef)
          {
            if (!flag)
            {
              enemyList.removeElementAt(i);
            }
          }
          else
          {
            // The bowman walks, stops at one shooting point per pass, shoots and walks on;
            // shootPoint is drawn every tick, so it stops in whichever of the five x windows
            // matches the tick's pick while it is inside it.
            if (hitsTaken < 10 && tempEnemy.getAnimSet() == bowmanAnim)
            {
              int shootPoint = pickUniqueRandom(0, 4);
              logMessage("_tempEnemy.getAnimIndex()..................." + tempEnemy.getAnim());
              if (!flag)
              {
                // When an animation ends: at 9 or more hits the fall anim 5 starts and one more
                // hit is counted; after anim 2 the walk resumes in the facing direction; after a
                // shooting anim (1, 3, 6, 7 or 9) the walk resumes, one bowman shot is used and
                // the player plays anim 22.
                if (hitsTaken >= 9)
                {
                  tempEnemy.setAnim(5);
                  hitsTaken++;
                }
                else if (tempEnemy.getAnim() == 2)
                {
                  if (ravanFacing) {
                    tempEnemy.setAnim(8);
                  } else {
                    tempEnemy.setAnim(4);
                  }

                  if (hitsTaken >= 9)
                  {
                    tempEnemy.setAnim(5);
                  }
                }

                if (tempEnemy.getAnim() == 6 || tempEnemy.getAnim() == 9 || tempEnemy.getAnim() == 1 || tempEnemy.getAnim() == 3 || tempEnemy.getAnim() == 7)
                {
                  if (ravanFacing)
                  {
                    tempEnemy.setAnim(8);
                  } else {
                    tempEnemy.setAnim(4);
                  }
                  ravanShotsLeft--;
                  playerAnim.setAnim(22);
                }
                // Anim 5 is updated a second time here. When it ends, ravanFallen is set.
                if (tempEnemy.getAnim() == 5 && !tempEnemy.update(frameTime))
                {
                  ravanFallen = true;
                }
                logMessage("_tempEnemy.getAnimIndex()" + tempEnemy.getAnim());
              }

              // moving right: stop at one of the shooting points
              if (tempEnemy.getAnim() == 8)
              {
                ravanFacing = true;
                if (!ravanLeftPending)
                {
                  if (shootPoint == 0)
                  {
                    // Windows are 20 pixels wide around x 116, 223, 170, 20 and 300 for points 0
                    // to 4, each with its own shooting anim: 6, 1, 9, 7 and 3.
                    if (tempEnemy.getX() > 106 && tempEnemy.getX() < 126)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(6);
                      continue;
                    }
                  } else if (shootPoint == 1)
                  {
                    if (tempEnemy.getX() > 213 && tempEnemy.getX() < 233)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(1);
                      continue;
                    }
                  } else if (shootPoint == 2)
                  {
                    if (tempEnemy.getX() > 160 && tempEnemy.getX() < 180)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(9);
                      continue;
                    }
                  } else if (shootPoint == 3)
                  {
                    if (tempEnemy.getX() > 10 && tempEnemy.getX() < 30)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(7);
                      continue;
                    }
                  }
                  else if (shootPoint == 4 && tempEnemy.getX() > 290 && tempEnemy.getX() < 310)
                  {
                    ravanLeftPending = true;
                    tempEnemy.setAnim(3);
                    continue;
                  }
                }
                // Past x 320 it turns left and may stop again on the way back.
                if (tempEnemy.getX() > 320)
                {
                  tempEnemy.setAnim(4);
                  ravanLeftPending = false;
                  continue;
                }
                // Walks right 7 pixels per tick.
                if (tempEnemy.getAnim() != 2)
                {
                  tempEnemy.setX(tempEnemy.getX() + 7);
                }
                continue;
              }
              // moving left: stop at one of the shooting points
              if (tempEnemy.getAnim() == 4)
              {
                ravanFacing = false;
                if (!ravanLeftPending)
                {
                  if (shootPoint == 0) {
                    if (tempEnemy.getX() > 106 && tempEnemy.getX() < 126)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(6);
                      continue;
                    }
                  } else if (shootPoint == 1) {
                    if (tempEnemy.getX() > 213 && tempEnemy.getX() < 233)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(1);
                      continue;
                    }
                  } else if (shootPoint == 2) {
                    if (tempEnemy.getX() > 160 && tempEnemy.getX() < 180)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(9);
                      continue;
                    }
                  } else if (shootPoint == 3) {
                    if (tempEnemy.getX() > 10 && tempEnemy.getX() < 30)
                    {
                      ravanLeftPending = true;
                      tempEnemy.setAnim(7);
                      continue;
                    }
                  } else if (shootPoint == 4 && tempEnemy.getX() > 290 && tempEnemy.getX() < 310) {
                    ravanLeftPending = true;
                    tempEnemy.setAnim(3);
                    continue;
                  }
                }

                // Off the left edge it walks right again from x -30 or 350, picked evenly from 0
                // to 5; from 350 the next tick's x > 320 test turns it left at once.
                if (tempEnemy.getX() < 0) {
                  tempEnemy.setAnim(8);
                  ravanLeftPending = false;
                  int startX;
                  if (pickUniqueRandom(0, 5) < 3) {
                    startX = -30;
                  } else {
                    startX = 350;
                  }
                  tempEnemy.setX(startX);
                  tempEnemy.setY(80);
                  continue;
                }
                if (tempEnemy.getAnim() != 2)
                {
                  tempEnemy.setX(tempEnemy.getX() - 7);
                }
                continue;
              }
            }

            // enemy archers: aim, shoot and reach the player
            if (tempEnemy.getAnimSet() == arrowEnemyDef)
            {
              // The three enemy sets share one pattern: when walk anim 0 ends, an enemy below y 30
              // inside the band 130 < x < 190 starts shooting (anim 1), and one in that band below
              // y 190 loses the round.
              if (tempEnemy.getAnim() == 0 && !flag)
              {
                if (tempEnemy.posY > 30 && tempEnemy.posX < 190 && tempEnemy.posX > 130) {
                  tempEnemy.setAnim(1);
                } else {
                  tempEnemy.setAnim(0);
                }

                if (tempEnemy.posX < 190 && tempEnemy.posX > 130 && tempEnemy.posY > 190) {
                  timeScore = 0;
                  gameState = 24;
                  setFrameDelay(100);
                  setIdleDelay(1000);
                  enterState();
                  return;
                }
              }
              else if (tempEnemy.getAnim() == 1)
              {
                // The shot appears on a fixed frame of the shooting anim (5 for this set, 3 for
                // the other two) as anim 2 of the same set.
                if (tempEnemy.getFrame() == 5)
                {
                  spawnedMover = new Animator();
                  spawnedMover.setAnimSet(arrowEnemyDef);
                  spawnedMover.setAnim(2);
                  spawnedMover.setX(tempEnemy.posX);
                  spawnedMover.setY(tempEnemy.posY);
                  enemyArrowList.addElement(spawnedMover);
                }
                else if (!flag)
                {
                  tempEnemy.setAnim(0);
                }
              }
            }

            if (tempEnemy.getAnimSet() == arrowLeftDef)
            {
              if (tempEnemy.getAnim() == 0 && !flag)
              {
                if (tempEnemy.posY > 30 && tempEnemy.posX < 190 && tempEnemy.posX > 130) {
                  tempEnemy.setAnim(1);
                } else {
                  tempEnemy.setAnim(0);
                }

                if (tempEnemy.posX < 190 && tempEnemy.posX > 130 && tempEnemy.posY > 190)
                {
                  timeScore = 0;
                  gameState = 24;
                  setFrameDelay(100);
                  setIdleDelay(1000);
                  enterState();
                  return;
                }
              }
              else if (tempEnemy.getAnim() == 1)
              {
                if (tempEnemy.getFrame() == 3)
                {
                  spawnedMover = new Animator();
                  spawnedMover.setAnimSet(arrowLeftDef);
                  spawnedMover.setAnim(2);
                  spawnedMover.setX(tempEnemy.posX);
                  spawnedMover.setY(tempEnemy.posY);
                  enemyArrowList.addElement(spawnedMover);
                }
                else if (!flag)
                {
                  tempEnemy.setAnim(0);
                }
              }
            }

            if (tempEnemy.getAnimSet() == arrowRightDef)
            {
              if (tempEnemy.getAnim() == 0 && !flag)
              {
                if (tempEnemy.posY > 30 && tempEnemy.posX < 190 && tempEnemy.posX > 130) {
                  tempEnemy.setAnim(1);
                } else {
                  tempEnemy.setAnim(0);
                }

                if (tempEnemy.posX < 190 && tempEnemy.posX > 130 && tempEnemy.posY > 190)
                {
                  timeScore = 0;
                  gameState = 24;
                  setFrameDelay(100);
                  setIdleDelay(1000);
                  enterState();
                  return;
                }
              }
              else if (tempEnemy.getAnim() == 1)
              {
                if (tempEnemy.getFrame() == 3)
                {
                  spawnedMover = new Animator();
                  spawnedMover.setAnimSet(arrowRightDef);
                  spawnedMover.setAnim(2);
                  spawnedMover.setX(tempEnemy.posX);
                  spawnedMover.setY(tempEnemy.posY);
                  enemyArrowList.addElement(spawnedMover);
                }
                else if (!flag)
                {
                  tempEnemy.setAnim(0);
                }
              }
            }

            // This loss check runs every tick for every enemy that reaches here, not only when an
            // animation ends.
            if (tempEnemy.posX < 190 && tempEnemy.posX > 130 && tempEnemy.posY > 190)
            {
              timeScore = 0;
              gameState = 24;
              setFrameDelay(100);
              setIdleDelay(1000);
              enterState();
              return;
            }

            // An enemy leaving below y 240 costs a life.
            if (tempEnemy.posY > 240) {
              lifeLeft--;
              comboScore += 5;
              enemyList.removeElementAt(i);
            }
          }
        }

        // collisions of enemies with the ball and the player's arrows
        for (int i = 0; i < enemyList.size(); i++)
        {
          tempEnemy = (Animator) enemyList.elementAt(i);
          // targetCollision holds this enemy's bounds for the ball test and every arrow test
          // below.
          tempEnemy.getBounds(targetCollision);

          if (ballMover != null)
          {
            ballMover.getBounds(ballRect);
            // When getLoopCount() is 0 for falling anim 4, the ball either stops (anim 3) at the
            // last lane of its sweep or moves to the next lane and falls again from the top.
            // Example: dropped in the left lane (counter 1) it falls at 160 - laneSpacing, then
            // 160, then 160 + laneSpacing, and stops there.
            if (ballMover.getAnim() == 4 && ballMover.getLoopCount() == 0)
            {
              if (ballMover.counter < 2 && ballMover.posX == 160 + laneSpacing || ballMover.counter == 2 && ballMover.posX == 160 - laneSpacing) {
                ballMover.setAnim(3);
              } else {
                ballMover.setAnim(4);
                // counter: 0 middle, 1 left, 2 right
                switch (ballMover.counter) {
                  case 0:
                    if (ballMover.posX == 160) {
                      ballMover.setX(160 - laneSpacing);
                    } else if (ballMover.posX == 160 - laneSpacing) {
                      ballMover.setX(160 + laneSpacing);
                    }
                    break;
                  case 1:
                    if (ballMover.posX == 160 - laneSpacing) {
                      ballMover.setX(160);
                    } else if (ballMover.posX == 160) {
                      ballMover.setX(160 + laneSpacing);
                    }
                    break;
                  case 2:
                    if (ballMover.posX == 160 + laneSpacing) {
                      ballMover.setX(160);
                    } else if (ballMover.posX == 160) {
                      ballMover.setX(160 - laneSpacing);
                    }
                    break;
                }
                ballMover.posY = 0;
              }
            }
            // A ball touching the enemy removes it and leaves a ball effect 40 pixels above.
            if (ballRect.intersects(targetCollision)) {
              enemyList.removeElementAt(i);
              effect = new Animator();
              effect.setAnimSet(ballDef);
              effect.setAnim(1);
              effect.setX(tempEnemy.posX);
              effect.setY(tempEnemy.posY - 40);
              enemyList.addElement(effect);
            }
          }
          for (int j = 0; j < arrowList.size(); j++)
          {
            ((Animator) arrowList.elementAt(j)).getBounds(testRect);
            // In chapter 0 any arrow touching the target's box wins: it spans ravanX - width / 2
            // to ravanX + width / 2 and ravanY - height to ravanY.
            if (chapterIndex == 0)
            {
              logMessage(testRect.x + " " + testRect.y);
              if (testRect.intersectsArea(ravanX - ravanAnim.getWidth(0) / 2, ravanY - ravanAnim.getHeight(0), ravanAnim.getWidth(0), ravanAnim.getHeight(0)))
              {
                gameState = 23;
                enterState();
                return;
              }
            }
            if (testRect.intersects(targetCollision))
            {
              // An arrow followed in arrowList by a ball rider carries the ball and skips this
              // block to drop it; any other hit is handled here, then the arrow is removed.
              if (ballMover == null || j + 1 > arrowList.size() - 1 || ((Animator) arrowList.elementAt(j + 1)).getAnimSet() != ballDef)
              {
                // A bowman hit counts toward the 10 needed, lets it stop at a shooting point again
                // and shows hit effect anim 3.
                if (tempEnemy.getAnimSet() == bowmanAnim)
                {
                  hitsTaken++;
                  ravanLeftPending = false;
                  effect = new Animator();
                  effect.setAnimSet(hitEffectDef);
                  effect.setAnim(3);
                  effect.setX(tempEnemy.posX);
                  effect.setY(tempEnemy.posY);
                  enemyList.addElement(effect);
                }
                else if (ballMover != null && ballMover.getLoopCount() == 0)
                {
                  // Other enemies take hits only while getLoopCount() of the ball is 0, so none
                  // once ballMover is null for the boss. This set takes several hits: a plain
                  // arrow adds 1 and kills at counter 4 or more (five hits), a trail arrow adds 3
                  // and kills when counter is above 0. Example: a trail hit gives 3, a plain hit
                  // 4, and the next plain hit kills.
                  if (tempEnemy.getAnimSet() == arrowEnemyDef)
                  {
                    if (j < arrowList.size() - 1 && ((Animator) arrowList.elementAt(j + 1)).getAnimSet() == trailDef)
                    {
                      if (((Animator) arrowList.elementAt(j + 1)).getAnimSet() == trailDef)
                      {
                        if (tempEnemy.counter > 0)
                        {
                          enemyList.removeElementAt(i);
                          effect = new Animator();
                          effect.setAnimSet(hitEffectDef);
                          effect.setAnim(1);
                          effect.setX(tempEnemy.posX);
                          effect.setY(tempEnemy.posY);
                          enemyList.addElement(effect);
                        } else {
                          tempEnemy.counter += 3;
                          effect = new Animator();
                          effect.setAnimSet(hitEffectDef);
                          effect.setAnim(0);
                          effect.setX(tempEnemy.posX);
                          effect.setY(tempEnemy.posY);
                          enemyList.addElement(effect);
                        }
                      }
                    }
                    else if (tempEnemy.counter >= 4) {
                      enemyList.removeElementAt(i);
                      effect = new Animator();
                      effect.setAnimSet(hitEffectDef);
                      effect.setAnim(1);
                      effect.setX(tempEnemy.posX);
                      effect.setY(tempEnemy.posY);
                      enemyList.addElement(effect);
                    } else {
                      tempEnemy.counter++;
                      effect = new Animator();
                      effect.setAnimSet(hitEffectDef);
                      effect.setAnim(0);
                      effect.setX(tempEnemy.posX);
                      effect.setY(tempEnemy.posY);
                      enemyList.addElement(effect);
                    }
                  }
                  else
                  {
                    // Left and right enemies die on one hit and leave hit effect anim 0.
                    enemyList.removeElementAt(i);
                    effect = new Animator();
                    effect.setAnimSet(hitEffectDef);
                    effect.setAnim(0);
                    effect.setX(tempEnemy.posX);
                    effect.setY(tempEnemy.posY);
                    enemyList.addElement(effect);
                  }
                }

                // The break leaves the arrow loop, so at most one arrow hits this enemy per tick.
                arrowList.removeElementAt(j);
                break;
              }
              // arrow carrying the ball: drop the ball into the aimed lane
              arrowList.removeElementAt(j);
              ballMover.setAnim(4);
              // aimIndex 5 drops the ball into the middle lane, lower values into the left lane
              // and higher ones into the right; counter records the start lane for the sweep
              // above.
              if (aimIndex == 5) {
                ballMover.posX = 160;
                ballMover.counter = 0;
              }
              if (aimIndex < 5) {
                ballMover.posX = (short) (160 - laneSpacing);
                ballMover.counter = 1;
              }
              if (aimIndex > 5) {
                ballMover.posX = (short) (160 + laneSpacing);
                ballMover.counter = 2;
              }
              ballMover.posY = 0;
            }
          }
        }

        // enemy arrows
        if (enemyArrowList != null)
        {
          // Enemy shots below y 190 cost a life and +5 comboScore; others are removed when their
          // animation ends.
          for (int i = 0; i < enemyArrowList.size() && chapterIndex == 2; i++)
          {
            tempEnemy = (Animator) enemyArrowList.elementAt(i);
            boolean flag = tempEnemy.update(frameTime);
            if (tempEnemy.posY > 190) {
              lifeLeft--;
              comboScore += 5;
              enemyArrowList.removeElementAt(i);
            } else if (!flag) {
              enemyArrowList.removeElementAt(i);
            }
          }
        }

        // Wave cleared, so the next row comes up. After the last row in round 0, play restarts at
        // row 3 as round 1; after round 1 it restarts at row 0 as the boss wave, banking 10 points
        // per life left.
        if (enemyList.size() == 0 && chapterIndex == 2)
        {
          waveIndex++;
          if (waveIndex >= chapterPatterns.length)
          {
            if (gameRound > 0)
            {
              logMessage("last gameeeeeeeeeeeeeeeeeeeeee");
              minigameScore += lifeLeft * 10;
              gameRound = 1;
              waveToSpawn = 0;
              waveIndex = 0;
              // the final wave is the boss
              chapterPatterns[waveIndex][0] = 4;

              // The enemy sets and the ball are dropped and the bowman set is loaded;
              // arrowEnemyDef and the other dropped sets no longer match any enemy's set.
              bgLeftDeco = null;
              bgSmokeA = null;
              bgSmokeB = null;
              ballMover = null;
              ballRect = null;
              ballDef = null;
              aimIndicatorB = null;
              arrowEnemyDef = null;
              arrowLeftDef = null;
              arrowRightDef = null;
              enemyArrowList = null;

              SpriteImage[] bowmanImages = Resources.loadImages(10255);
              bowmanAnim = Resources.loadAnimSet(10245);
              bowmanAnim.setImages(bowmanImages);
            } else {
              gameRound++;
              waveToSpawn = 3;
              waveIndex = 3;
            }
          }
        }

        // update returns false when a shooting anim ends; the player then goes back to the aim
        // pose 11 + aimIndex.
        boolean playerAnimRunning = playerAnim.update(frameTime);
        // The player's bounds place the special arrow indicators.
        playerAnim.getBounds(aimRect);

        if (shotsLeftA > 0)
        {
          aimIndicatorA.posX = (short) aimRect.x;
          aimIndicatorA.posY = (short) aimRect.y;
          aimIndicatorA.update(frameTime);
        }

        if (aimIndicatorB != null && shotsLeftB > 0)
        {
          aimIndicatorB.posX = (short) aimRect.x;
          aimIndicatorB.posY = (short) aimRect.y;
          aimIndicatorB.update(frameTime);
        }

        if (ballMover != null)
        {
          ballMover.update(frameTime);
        }

        if (!playerAnimRunning)
        {
          playerAnim.setAnim(11 + aimIndex);
        }

        // Chapter 2 aims from 0 to 10 and other chapters from 2 to 8; each step shows the aim
        // pose, and fire starts shooting anim aimIndex only from that pose. Example: aimIndex 5
        // shows pose 16 and fires anim 5.
        if (chapterIndex == 2)
        {
          if (leftInput && aimIndex > 0)
          {
            aimIndex--;
            playerAnim.setAnim(11 + aimIndex);
          }
          if (rightInput && aimIndex < 10)
          {
            aimIndex++;
            playerAnim.setAnim(11 + aimIndex);
          }
          if (fireInput && aimIndex >= 0 && aimIndex <= 10 && playerAnim.getAnim() == 11 + aimIndex)
          {
            playerAnim.setAnim(aimIndex);
            requestRepaint();
          }
        }
        else
        {
          if (leftInput && aimIndex > 2)
          {
            aimIndex--;
            playerAnim.setAnim(11 + aimIndex);
          }
          if (rightInput && aimIndex < 8)
          {
            aimIndex++;
            playerAnim.setAnim(11 + aimIndex);
          }
          if (fireInput && aimIndex >= 0 && aimIndex <= 10 && playerAnim.getAnim() == 11 + aimIndex && !ravanEscaped)
          {
            playerAnim.setAnim(aimIndex);
            requestRepaint();
          }
        }

        // the shot leaves the bow on frame 3 of the shooting animation
        if (playerAnim.getAnim() != 11 + aimIndex && playerAnim.getFrame() == 3)
        {
          // The arrow takes the lineDef anim for aimIndex and starts 60 pixels above the player.
          tempEnemy = new Animator();
          tempEnemy.setAnimSet(lineDef);
          tempEnemy.setAnim(aimIndex);
          tempEnemy.setX(playerAnim.posX);
          tempEnemy.setY(playerAnim.posY - 60);
          arrowList.addElement(tempEnemy);

          // Trail mode puts a trail rider right after its arrow in arrowList; the collision code
          // and the rider updates below rely on this arrow-then-rider order.
          if (specialMode == 1)
          {
            shotsLeftA--;
            if (shotsLeftA <= 0)
            {
              specialMode = 0;
            }

            tempEnemy.getBounds(testRect);
            effect = new Animator();
            effect.setAnimSet(trailDef);
            effect.setAnim(0);
            effect.setX(testRect.x);
            effect.setY(testRect.y);
            arrowList.addElement(effect);
          }
          // Ball mode adds a ball rider the same way; its arrow drops the ball on the first enemy
          // it touches.
          if (ballDef != null && specialMode == 2)
          {
            shotsLeftB--;
            if (shotsLeftB <= 0)
            {
              specialMode = 0;
            }

            tempEnemy.getBounds(testRect);
            effect = new Animator();
            effect.setAnimSet(ballDef);
            effect.setAnim(0);
            effect.setX(testRect.x);
            effect.setY(testRect.y);
            arrowList.addElement(effect);
          }
        }

        for (int i = 0; i < arrowList.size(); i++)
        {
          tempEnemy = (Animator) arrowList.elementAt(i);
          boolean flag = tempEnemy.update(frameTime);

          // spread shot: split into side arrows on frames 1 and 2
          if (specialMode == 3)
          {
            // On frame 1 one side arrow is added on each side (aimIndex ± 1) and on frame 2 a
            // wider pair (± 2), each starting on that frame, and directions outside 0 to 10 are
            // skipped. shotsLeftC drops on frame 1, and the mode ends on frame 2 once it reaches
            // 0.
            if (tempEnemy.getFrame() == 1)
            {
              shotsLeftC--;
              if (aimIndex >= 2)
              {
                effect = new Animator();
                effect.setAnimSet(lineDef);
                effect.setAnim(aimIndex - 1);
                effect.setX(tempEnemy.posX);
                effect.setY(tempEnemy.posY);
                effect.setFrame(1);
                arrowList.addElement(effect);
              }
              if (aimIndex <= 8)
              {
                effect = new Animator();
                effect.setAnimSet(lineDef);
                effect.setAnim(aimIndex + 1);
                effect.setX(tempEnemy.posX);
                effect.setY(tempEnemy.posY);
                effect.setFrame(1);
                arrowList.addElement(effect);
              }
            } else if (tempEnemy.getFrame() == 2)
            {
              if (shotsLeftC <= 0)
              {
                specialMode = 0;
              }
              if (aimIndex >= 3)
              {
                effect = new Animator();
                effect.setAnimSet(lineDef);
                effect.setAnim(aimIndex - 2);
                effect.setX(tempEnemy.posX);
                effect.setY(tempEnemy.posY);
                effect.setFrame(2);
                arrowList.addElement(effect);
              }
              if (aimIndex <= 7)
              {
                effect = new Animator();
                effect.setAnimSet(lineDef);
                effect.setAnim(aimIndex + 2);
                effect.setX(tempEnemy.posX);
                effect.setY(tempEnemy.posY);
                effect.setFrame(2);
                arrowList.addElement(effect);
              }
            }
          }
          // A trail rider copies the position of the arrow before it; once that arrow is gone it
          // switches to anim 1 and, when getLoopCount() is 0, is removed and the tick ends.
          if (tempEnemy.getAnimSet() == trailDef)
          {
            if (i > 0)
            {
              ((Animator) arrowList.elementAt(i - 1)).getBounds(testRect);
              tempEnemy.setX(testRect.x);
              tempEnemy.setY(testRect.y);
            }
            if (i == 0 || ((Animator) arrowList.elementAt(i - 1)).getAnimSet() != lineDef)
            {
              if (tempEnemy.getAnim() == 0)
              {
                tempEnemy.setAnim(1);
              }
              if (tempEnemy.getLoopCount() == 0) {
                arrowList.removeElementAt(i);
                return;
              }
            }
          }
          // A ball rider follows its arrow and is removed with the tick ending once no arrow
          // precedes it.
          if (ballDef != null && tempEnemy.getAnimSet() == ballDef)
          {
            if (i > 0)
            {
              ((Animator) arrowList.elementAt(i - 1)).getBounds(testRect);
              tempEnemy.setX(testRect.x);
              tempEnemy.setY(testRect.y);
            }
            if (i == 0 || ((Animator) arrowList.elementAt(i - 1)).getAnimSet() != lineDef)
            {
              arrowList.removeElementAt(i);
              return;
            }
          }

          if (!flag)
          {
            arrowList.removeElementAt(i);
            // Removing at i moves the old element i + 1 down to i, so the arrow's own trail is
            // now at i.
            if (i < arrowList.size() && ((Animator) arrowList.elementAt(i)).getAnimSet() == trailDef)
            {
              arrowList.removeElementAt(i);
            }
          }
        }
        return;
      }

      case 1:
        // Up answers crowd anim 6 with anim 7 for 10 points and clears the cue timers; while the
        // meter charges (anims 10 to 14) it also raises the power, up to 5.
        if (upInput)
        {
          if (crowdAnim.getAnim() == 6)
          {
            crowdAnim.setAnim(7);
            leftCue = 0;
            rightCue = 0;
            pauseCounter = 0;
            missTimer = 0;
            cueTimer = 0;
            score += 10;
          }
          if (meterAnim.getAnim() == 10 || meterAnim.getAnim() == 11 || meterAnim.getAnim() == 12 || meterAnim.getAnim() == 13 || meterAnim.getAnim() == 14)
          {
            if (powerLevel < 5)
            {
              powerLevel++;
            }
            switch (powerLevel)
            {
              case 1:
                meterAnim.setAnim(10);
                break;
              case 2:
                meterAnim.setAnim(11);
                break;
              case 3:
                meterAnim.setAnim(12);
                break;
              case 4:
                meterAnim.setAnim(13);
                break;
              case 5:
                meterAnim.setAnim(14);
                break;
            }
          }
        }
        // Down lowers the power, not below 1, and shows charging anim 9 + powerLevel.
        if (downInput && (meterAnim.getAnim() == 10 || meterAnim.getAnim() == 11 || meterAnim.getAnim() == 12 || meterAnim.getAnim() == 13 || meterAnim.getAnim() == 14))
        {
          if (powerLevel > 1)
          {
            powerLevel--;
          }
          switch (powerLevel)
          {
            case 1:
              meterAnim.setAnim(10);
              break;
            case 2:
              meterAnim.setAnim(11);
              break;
            case 3:
              meterAnim.setAnim(12);
              break;
            case 4:
              meterAnim.setAnim(13);
              break;
            case 5:
              meterAnim.setAnim(14);
              break;
          }
        }
        // shoot with the chosen power
        if ((meterAnim.getAnim() == 10 || meterAnim.getAnim() == 11 || meterAnim.getAnim() == 12 || meterAnim.getAnim() == 13 || meterAnim.getAnim() == 14) && fireInput
            && arrowX > 10 && flightAnim.getAnim() == 0)
        {
          // Fire while charging, with the meter past x 10 and no flight playing, starts release
          // anim 4 + powerLevel (5 to 9), which paintTarget plays.
          switch (powerLevel)
          {
            case 1:
              meterAnim.setAnim(5);
              break;
            case 2:
              meterAnim.setAnim(6);
              break;
            case 3:
              meterAnim.setAnim(7);
              break;
            case 4:
              meterAnim.setAnim(8);
              break;
            case 5:
              meterAnim.setAnim(9);
              break;
          }
        }
        // Left answers an open left cue (leftCue 4): anim 2 unless an answer anim is already
        // playing, 10 points and windLevel up to 3. Otherwise it counts as a miss: windLevel
        // falls, not below 1, and anim 5 plays if a right cue is open.
        if (leftKey)
        {
          if (leftCue == 4)
          {
            if (crowdAnim.getAnim() != 2 && crowdAnim.getAnim() != 4 && crowdAnim.getAnim() != 5)
            {
              crowdAnim.setAnim(2);
              crowdAnim.setX(0);
              crowdAnim.setY(0);
            }
            score += 10;
            if (windLevel < 3)
            {
              windLevel++;
            }
          }
          else
          {
            if (crowdAnim.getAnim() != 5 && rightCue == 6)
            {
              crowdAnim.setAnim(5);
              crowdAnim.setX(0);
              crowdAnim.setY(0);
            }
            pauseCounter = 0;
            if (windLevel > 1)
            {
              windLevel--;
            }
          }
        }
        // Right mirrors left for the right cue (rightCue 6, anim 3), with anim 4 for a wrong press
        // during a left cue; after a right answer the method returns or breaks before the miss
        // code.
        if (rightKey)
        {
          if (rightCue == 6)
          {
            if (crowdAnim.getAnim() != 3 && crowdAnim.getAnim() != 3 && crowdAnim.getAnim() != 4 && crowdAnim.getAnim() != 5)
            {
              crowdAnim.setAnim(3);
              crowdAnim.setX(0);
              crowdAnim.setY(0);
            }
            score += 10;
            if (windLevel < 3)
            {
              windLevel++;
              return;
            }
            break;
          }
          if (crowdAnim.getAnim() != 4 && leftCue == 4)
          {
            crowdAnim.setAnim(4);
            crowdAnim.setX(0);
            crowdAnim.setY(0);
          }
          pauseCounter = 0;
          if (windLevel > 1)
          {
            windLevel--;
          }
        }
        break;
    }
  }

  private void updateRavanPath()
  {
    // Chapter 0 tick: ravanHealth drops by one from 200 and the round is lost below 0; every
    // player arrow is tested against the target; then the target waits or moves between path
    // points in two phases.
    ravanHealth--;
    logMessage(ravanHealth + " " + testRect.y);
    if (ravanHealth < 0)
    {
      gameState = 24;
      enterState();
      return;
    }
    for (int j = 0; j < arrowList.size(); j++)
    {
      ((Animator) arrowList.elementAt(j)).getBounds(testRect);

      // A hit wins with 10 points per tick left, so a hit at ravanHealth 120 scores 1200 and
      // raises bestScores[0] if that is higher.
      if (testRect.intersectsArea(ravanX - ravanAnim.getWidth(0) / 2, ravanY - ravanAnim.getHeight(0), ravanAnim.getWidth(0), ravanAnim.getHeight(0)))
      {
        gameState = 23;
        minigameScore = ravanHealth * 10;
        if (minigameScore > bestScores[0]) { bestScores[0] = minigameScore; }
        enterState();
        return;
      }
      // An arrow above the top edge or beyond x -20 or 320 ends the round; the test after this
      // loop makes it a defeat.
      if (testRect.y < 0 || testRect.x < -20 || testRect.x > 320)
      {
        ravanEscaped = true;
      }
      logMessage("ramArrowCollisionBox.y" + testRect.y + "ramArrowCollisionBox.x" + testRect.x);
    }

    if (ravanEscaped)
    {
      gameState = 24;
      enterState();
      return;
    }

    // idle: choose the next path point and the step towards it
    if (ravanMoving)
    {
      // Waiting phase: the destination is chosen once, the step is worked out, and after 21 ticks
      // anim 1 is set and the moving phase starts.
      if (!ravanPathChosen)
      {
        // pickUniqueRandom avoids recent points, and the loop also rules out the point the target
        // is on.
        ravanPathTo = pickUniqueRandom(0, 14);
        while (ravanPathFrom == ravanPathTo)
        {
          ravanPathTo = pickUniqueRandom(0, 14);
        }
        ravanPathChosen = true;
      }

      // Example: from point 0 (77, 32) to point 2 (169, 19): dx = 92 / 10 = 9 and dy = -13 / 10 =
      // -1, so each moving tick steps (9, -1).
      pathDX = (ravanPath[ravanPathTo][0] - ravanPath[ravanPathFrom][0]) / 10;
      pathDY = (ravanPath[ravanPathTo][1] - ravanPath[ravanPathFrom][1]) / 10;

      // Transform 0 or 2 mirrors the sprite to face the direction of travel.
      if (pathDX < 0)
      {
        ravanAnim.setTransform(0);
      } else {
        ravanAnim.setTransform(2);
      }

      // A zero step becomes 1, so the target moves on both axes and the arrival tests below can
      // pass.
      if (pathDY == 0)
      {
        pathDY = 1;
      }
      if (pathDX == 0)
      {
        pathDX = 1;
      }

      pathStep++;
      if (pathStep > 20)
      {
        pathStep = 0;
        ravanMoving = false;
        if (ravanAnim.getAnim() != 1)
        {
          ravanAnim.setAnim(1);
        }
        ravanPathChosen = false;
      }
    }
    // moving: step until the target point is passed
    else
    {
      // Moving phase: step until both coordinates have passed the destination in the step's
      // direction, then snap to it, make it the new origin and wait again on anim 0. Example with
      // step (9, -1) from (77, 32) to (169, 19): x passes after 11 steps but y needs 14, so it
      // arrives at x 203 and snaps back to 169.
      ravanX += pathDX;
      ravanY += pathDY;

      if (pathDX < 0 && pathDY < 0)
      {
        if (ravanX < ravanPath[ravanPathTo][0] && ravanY < ravanPath[ravanPathTo][1])
        {
          ravanMoving = true;
          pathStep = 0;
          ravanPathFrom = ravanPathTo;
          if (ravanAnim.getAnim() != 0)
          {
            ravanAnim.setAnim(0);
          }
          ravanX = ravanPath[ravanPathFrom][0];
          ravanY = ravanPath[ravanPathFrom][1];
        }
      } else if (pathDX > 0 && pathDY > 0)
      {
        if (ravanX > ravanPath[ravanPathTo][0] && ravanY > ravanPath[ravanPathTo][1])
        {
          ravanMoving = true;
          pathStep = 0;
          ravanPathFrom = ravanPathTo;
          if (ravanAnim.getAnim() != 0)
          {
            ravanAnim.setAnim(0);
          }
          ravanX = ravanPath[ravanPathFrom][0];
          ravanY = ravanPath[ravanPathFrom][1];
        }
      }
      else if (pathDX > 0 && pathDY < 0)
      {
        if (ravanX > ravanPath[ravanPathTo][0] && ravanY < ravanPath[ravanPathTo][1])
        {
          ravanMoving = true;
          pathStep = 0;
          ravanPathFrom = ravanPathTo;
          if (ravanAnim.getAnim() != 0)
          {
            ravanAnim.setAnim(0);
          }
          ravanX = ravanPath[ravanPathFrom][0];
          ravanY = ravanPath[ravanPathFrom][1];
        }
      }
      else if (pathDX < 0 && pathDY > 0)
      {
        if (ravanX < ravanPath[ravanPathTo][0] && ravanY > ravanPath[ravanPathTo][1])
        {
          ravanMoving = true;
          pathStep = 0;
          ravanPathFrom = ravanPathTo;
          if (ravanAnim.getAnim() != 0)
          {
            ravanAnim.setAnim(0);
          }
          ravanX = ravanPath[ravanPathFrom][0];
          ravanY = ravanPath[ravanPathFrom][1];
        }
      }
    }
  }

  private void startRavanBattle()
  {
    // Runs after the tenth bowman hit: timeScore is banked into minigameScore, the bars close, the
    // trail arrow is armed, the enemy lists are dropped, the aim is centred and the target picture
    // loads.
    logMessage("RAVAN CAMEaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
    minigameScore += timeScore;
    fadeHeight = 120;
    specialMode = 1;
    shotsLeftA = 50000;
    enemyList = null;
    enemyArrowList = null;
    arrowList = null;
    // arrowList is replaced by an empty list, while enemyList and enemyArrowList stay null, which
    // paintPlayScreen tests for.
    arrowList = new Vector(1, 1);
    aimIndex = 5;
    playerAnim.setAnim(11 + aimIndex);

    bgSpare = null;
    ballMover = null;
    ballDef = null;
    aimIndicatorB = null;

    bgRavanPic = Resources.getImage(4098);
    timeScore = 2440;
    introActive = true;
  }

  public void initPlayState()
  {
    // Called by enterState(15) on each start or retry. Chapters 0 and 2 load the shooting scene
    // and reset every counter, chapter 0 also places its target at a random path point with the
    // full 200-tick countdown, and chapter 1 loads its scrolling scene.
    switch (chapterIndex)
    {
      case 0:
      case 2:
        if (chapterIndex == 0)
        {
          ravanSet = Resources.loadAnimSet(4096);
          ravanSet.setImages(Resources.loadImages(4097));
          ravanAnim = new Animator(ravanSet);
          ravanAnim.setAnim(0);
          ravanMoving = true;
          ravanPathFrom = pickUniqueRandom(0, 14);
          ravanX = ravanPath[ravanPathFrom][0];
          ravanY = ravanPath[ravanPathFrom][1];
          ravanHealth = 200;
          ravanEscaped = false;
        }
        bgSky = Resources.getImage(10273);

        if (chapterIndex == 0)
        {
          bgRavanPic = Resources.getImage(4098);
        }

        bgGround = Resources.getImage(10269);
        bgTile = Resources.getImage(10270);
        bgLeftDeco = Resources.getImage(8192);
        bgLeftStrip = Resources.getImage(8193);
        bgRightDeco = Resources.getImage(4099);
        bgSmokeA = Resources.getImage(8195);
        bgSmokeB = Resources.getImage(8194);
        bgArrowHud = Resources.getImage(10274);

        // Shared scratch rects for the collision code; clearPlayResources sets them to null.
        testRect = new Rect();
        aimRect = new Rect();
        targetCollision = new Rect();
        ballRect = new Rect();
        rectA = new Rect();
        rectB = new Rect();

        SpriteImage[] introImages = Resources.loadImages(10254);
        AnimSet introSet = Resources.loadAnimSet(10244);
        introSet.setImages(introImages);
        introAnim = new Animator();
        introAnim.setAnimSet(introSet);

        SpriteImage[] lineImages = Resources.loadImages(10250);
        lineDef = Resources.loadAnimSet(10240);
        lineDef.setImages(lineImages);

        SpriteImage[] trailImages = Resources.loadImages(10252);
        trailDef = Resources.loadAnimSet(10242);
        trailDef.setImages(trailImages);

        SpriteImage[] ballImages = Resources.loadImages(10251);
        ballDef = Resources.loadAnimSet(10241);
        ballDef.setImages(ballImages);

        SpriteImage[] playerImages = Resources.loadImages(10259);
        AnimSet playerSet = Resources.loadAnimSet(10249);
        playerSet.setImages(playerImages);
        playerAnim = new Animator();
        playerAnim.setAnimSet(playerSet);

        aimIndicatorA = new Animator();
        aimIndicatorA.setAnimSet(trailDef);

        aimIndicatorB = new Animator();
        aimIndicatorB.setAnimSet(ballDef);

        ballMover = new Animator();
        ballMover.setAnimSet(ballDef);

        SpriteImage[] enemyImages3 = Resources.loadImages(10256);
        arrowEnemyDef = Resources.loadAnimSet(10246);
        arrowEnemyDef.setImages(enemyImages3);

        SpriteImage[] enemyImages1 = Resources.loadImages(10257);
        arrowLeftDef = Resources.loadAnimSet(10247);
        arrowLeftDef.setImages(enemyImages1);

        SpriteImage[] enemyImages2 = Resources.loadImages(10258);
        arrowRightDef = Resources.loadAnimSet(10248);
        arrowRightDef.setImages(enemyImages2);

        SpriteImage[] hitEffectImages = Resources.loadImages(10253);
        hitEffectDef = Resources.loadAnimSet(10243);
        hitEffectDef.setImages(hitEffectImages);

        introAnim.setAnim(0);
        introAnim.setX(160);
        introAnim.setY(120);

        playerAnim.setAnim(16);
        playerAnim.setX(160);
        // The player starts in aim pose 16, which is 11 + 5 for the straight-ahead aimIndex set
        // below, at 240 minus half the ground height plus 5.
        playerAnim.setY(240 - bgGround.getHeight() / 2 + 5);

        aimIndicatorA.setAnim(0);
        aimIndicatorA.setX(playerAnim.posX);
        // The indicators start 80 pixels above the player until updatePlay moves them to its
        // bounds.
        aimIndicatorA.setY(playerAnim.posY - 60 - 20);

        aimIndicatorB.setAnim(0);
        aimIndicatorB.setX(playerAnim.posX);
        aimIndicatorB.setY(playerAnim.posY - 60 - 20);

        // The ball waits in the middle lane at the top on anim 3.
        ballMover.setAnim(3);
        ballMover.setX(160);
        ballMover.setY(0);

        // Columns are one enemy width apart, and rows are 10 pixels less than its height apart, so
        // neighbouring rows overlap by 10 pixels.
        laneSpacing = arrowEnemyDef.getSprite(0).width;
        laneHeight = arrowEnemyDef.getSprite(0).height - 10;
        specialMode = 0;
        // Each special arrow starts with 10 shots, and life starts at 65, which is also the life
        // bar width.
        shotsLeftA = 10;
        shotsLeftB = 10;
        shotsLeftC = 10;
        timeScore = 2440;
        waveToSpawn = 0;
        waveIndex = 0;
        gameRound = 0;
        lifeLeft = 65;
        comboScore = 0;
        blinkTimer = 0;
        fadeHeight = 0;

        keepBowFlag = false;
        hitsTaken = 0;
        introActive = false;

        ravanFallen = false;
        ravanShotsLeft = 20;
        aimIndex = 5;

        enemyList = new Vector(3, 3);
        enemyArrowList = new Vector(3, 3);
        arrowList = new Vector(3, 3);
        // These run after the delays set at the start of enterState, so they are the ones in
        // effect when play begins.
        setFrameDelay(50);
        setIdleDelay(500);
        // Row 0 may still hold 4 from a previous boss wave; 1 restores the first wave.
        chapterPatterns[waveIndex][0] = 1;
        break;

      case 1:
        // Chapter 1 keeps its positions here; resetGameValues resets them when the chapter is
        // chosen or retried from state 20.
        loadSprites();
        break;
    }

    versionCounter++;
    Resources.releaseCache();
  }

  public void loadMenus()
  {
    // Each menu animator is created only when missing, so repeated calls keep running animations;
    // the set itself loads on every call.
    SpriteImage[] menuImages = Resources.loadImages(1030);
    AnimSet menuSet = Resources.loadAnimSet(1025);
    menuSet.setImages(menuImages);
    if (titleBackAnim == null)
    {
      titleBackAnim = new Animator();
      titleBackAnim.setAnimSet(menuSet);
      titleBackAnim.setAnim(4);
    }

    if (menuCursorAnim == null)
    {
      menuCursorAnim = new Animator();
      menuCursorAnim.setAnimSet(menuSet);
      menuCursorAnim.setAnim(1);
      menuCursorAnim.setX(50);
      menuCursorAnim.setY(54);
    }

    if (menuUpAnim == null)
    {
      menuUpAnim = new Animator();
      menuUpAnim.setAnimSet(menuSet);
      menuUpAnim.setAnim(3);
      menuUpAnim.setX(50);
      menuUpAnim.setY(52);
    }

    if (menuDownAnim == null)
    {
      menuDownAnim = new Animator();
      menuDownAnim.setAnimSet(menuSet);
      menuDownAnim.setAnim(2);
      menuDownAnim.setX(50);
      menuDownAnim.setY(52);
    }

    if (menuSelectAnim == null)
    {
      menuSelectAnim = new Animator();
      menuSelectAnim.setAnimSet(menuSet);
      menuSelectAnim.setAnim(5);
    }

    if (menuConfirmAnim == null)
    {
      menuConfirmAnim = new Animator();
      menuConfirmAnim.setAnimSet(menuSet);
      menuConfirmAnim.setAnim(6);
    }
  }

  public void releaseMenus()
  {
    // Called as play starts; states entered from play that paint a background call loadMenus
    // again, because drawBackgroundFill needs titleBackAnim.
    titleBackAnim = null;
    menuCursorAnim = null;
    menuUpAnim = null;
    menuDownAnim = null;
    menuSelectAnim = null;
    menuConfirmAnim = null;
  }

  public void loadEndMenu()
  {
    // The result screens play endAnim's first animation (0 or 1, set by enterState), then anim 2.
    SpriteImage[] resultImages = Resources.loadImages(1029);
    AnimSet resultSet = Resources.loadAnimSet(1024);
    resultSet.setImages(resultImages);

    if (endAnim == null)
    {
      endAnim = new Animator();
      endAnim.setAnimSet(resultSet);
      endAnim.setAnim(0);
    }
  }

  public void releaseEndMenu()
  {
    endAnim = null;
  }

  public final void drawBackgroundFill(Graphics g)
  {
    // Clears the screen to black and draws title anim 4 at the top left; it sets anim 4 on every
    // call, on the same animator paintFadeOut plays with anim 0.
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);

    titleBackAnim.setAnim(4);
    titleBackAnim.setX(0);
    titleBackAnim.setY(0);
    titleBackAnim.update(frameTime);
    titleBackAnim.paint(g);
  }

//------------------------------------------------------------------------
  public void paintSplash(Graphics g)
  {
    // White screen with the splash image; after splashTimer passes 30, menus load, the image is
    // dropped and state 1 opens.
    g.setColor(-1);
    g.fillRect(0, 0, 320, 240);
    g.drawImage(splashImage, 160 - splashImage.getWidth() / 20, 120 - splashImage.getHeight() / 2, 17);

    splashTimer++;
    if (splashTimer > 30)
    {
      loadMenus();
      splashImage = null;
      splashTimer = 0;
      gameState = 1;
      enterState();
    }
  }

//-----------------------------------------------------------------------------------------
  public void paintResultMenu(Graphics g)
  {
    // Shared painter for the question screens (1, 11, 25 and 46 show a title) and the text pages
    // 9, 10 and 43, which show a title and scrolling text 38, 37 or 33.
    drawBackgroundFill(g);

    if (gameState == 1 || gameState == 25 || gameState == 11 || gameState == 46)
    {
      drawTextLine(g, stringTable.get(titleIndex), 220, 160, titleY, 17, 3);
    }

    switch (gameState)
    {
      case 9:
        titleAltIndex = 38;
        drawTextLine(g, stringTable.get(titleIndex), 320, 160, titleY, 17, 2);
        drawTextWithBar(g, 38, 70, 150, 120);
        break;

      case 10:
        titleAltIndex = 37;
        drawTextLine(g, stringTable.get(titleIndex), 320, 160, titleY, 17, 2);
        drawTextWithBar(g, 37, 70, 150, 120);
        break;

      case 43:
        titleAltIndex = 33;
        drawTextLine(g, stringTable.get(titleIndex), 320, 160, titleY, 17, 2);
        drawTextWithBar(g, 33, 70, 150, 120);
        break;
    }

    paintOverlay(g);
  }

//----------------------------------------------------------------------------------------
  public void paintSelectMenu(Graphics g)
  {
    // Lists strings menuFirstIndex to menuLastIndex with the selected row in font 2 and the rest
    // in font 1; rows are 25 pixels apart on the main menu and 30 on the options and pause menus,
    // where string 29 gets the sound state (31 or 32) appended.
    drawBackgroundFill(g);
    if (gameState == 3)
    {
      for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
      {
        if (i == menuSelection)
        {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 25, 17, 2);
        } else {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 25, 17, 1);
        }
      }
    }
    else if (gameState == 8)
    {
      for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
      {
        if (menuFirstIndex + i == 29)
        {
          if (i == menuSelection)
          {
            drawTextColor(g, stringTable.get(menuFirstIndex + i) + " " + stringTable.get(soundOn ? 31 : 32), 160, menuStartY + i * 30, 17, 2);
          } else {
            drawTextColor(g, stringTable.get(menuFirstIndex + i) + " " + stringTable.get(soundOn ? 31 : 32), 160, menuStartY + i * 30, 17, 1);
          }
        }
        else if (i == menuSelection)
        {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 30, 17, 2);
        } else
        {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 30, 17, 1);
        }
      }
    }
    else if (gameState == 12)
    {
      for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
      {
        if (menuFirstIndex + i == 29)
        {
          if (i == menuSelection)
          {
            drawTextColor(g, stringTable.get(menuFirstIndex + i) + " " + stringTable.get(soundOn ? 31 : 32), 160, menuStartY + i * 30, 17, 2);
          } else {
            drawTextColor(g, stringTable.get(menuFirstIndex + i) + " " + stringTable.get(soundOn ? 31 : 32), 160, menuStartY + i * 30, 17, 1);
          }
        }
        else if (i == menuSelection)
        {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 30, 17, 2);
        } else
        {
          drawTextColor(g, stringTable.get(menuFirstIndex + i), 160, menuStartY + i * 30, 17, 1);
        }
      }
    }
    paintOverlay(g);
  }

//---------------------------------------------------
  public void paintChapterMenu(Graphics g)
  {
    // Lists every chapter with its name string; lock images are drawn at fixed spots on the second
    // and third rows while fewer chapters are unlocked.
    drawBackgroundFill(g);

    drawTextLine(g, "CHAPTERS", 160, 120, 40, 20, 3);
    if (chapterCount > 0)
    {
      for (int i = 0; i < chapterCount; i++)
      {
        if (i == menuSelection)
        {
          drawTextColor(g, stringTable.get(chapterNames[i]), 160, menuStartY + i * 30, 17, 2);
        }
        else
        {
          drawTextColor(g, stringTable.get(chapterNames[i]), 160, menuStartY + i * 30, 17, 1);
        }
        // locks on the chapters not unlocked yet
        if (unlockedChapters < 2)
        { g.drawImage(lockImage, menuX, menuTopY, 20); }
        // Example: with 2 chapters unlocked, one lock shows at menuTopY + 30, the third row.
        if (unlockedChapters < 3)
        { g.drawImage(lockImage, menuX, menuTopY + 30, 20); }
      }
    }
    else
    {
      drawTextColor(g, "NO GAMES INCLUDED", 160, 120, 17, 1);
    }

    paintOverlay(g);
  }

  public void paintControlsScreen(Graphics g)
  {
    // Shows controls text 51, 52 or 53 for chapters 0 to 2 before play begins.
    drawBackgroundFill(g);

    drawTextLine(g, "CONTROLS", 200, 120, 45, 20, 2);

    if (chapterIndex == 0)
    {
      drawTextWithBar(g, 51, 90, 150, 100);
    }
    else if (chapterIndex == 1)
    {
      drawTextWithBar(g, 52, 90, 150, 100);
    }
    else if (chapterIndex == 2)
    {
      drawTextWithBar(g, 53, 90, 150, 100);
    }

    paintOverlay(g);
  }

  public void paintFadeOut(Graphics g)
  {
    // fadeDone stays true while titleBackAnim plays; the soft label appears and fire works only
    // after it ends.
    g.setColor(0);
    g.fillRect(0, 0, 320, 240);

    fadeDone = titleBackAnim.update(frameTime);
    titleBackAnim.paint(g);

    if (!fadeDone)
      paintOverlay(g);
  }

  public void paintScoreList(Graphics g)
  {
    // One row per chapter: the name at y 85 + 40 * i and the best score 15 pixels below.
    drawBackgroundFill(g);

    for (int i = 0; i < bestScores.length; i++)
    {
      drawTextColor(g, bestScores[i] + "", 160, 100 + i * 40, 17, 3);
      drawTextColor(g, stringTable.get(chapterNames[i]), 160, 85 + i * 40, 17, 3);
    }

    if (titleIndex != -1)
    {
      drawTextColor(g, stringTable.get(titleIndex), 160, titleY, 17, 2);
    }

    paintOverlay(g);
  }

  public void paintEmpty(Graphics g) {
  }

  public void paintPlayScreen(Graphics g)
  {
    // Paints play for the current chapter; chapter 2 goes back to front: sky, enemies with the
    // bowman's health bar, arrows, indicators, player, enemy shots, ball, intro, ground, bottom
    // bars, the special arrow icon and the closing black bars.
    switch (chapterIndex)
    {
      case 0:
        // Chapter 0: picture, player, arrows and the target at its path position, then the time
        // bar, ravanHealth / 4 pixels of tiles, 50 pixels at the start value 200.
        g.drawImage(bgRavanPic, 160, 0, 17);
        playerAnim.paint(g);
        for (int i = 0; i < arrowList.size(); i++)
        {
          ((Animator) arrowList.elementAt(i)).paint(g);
        }
        ravanAnim.setX(ravanX);
        ravanAnim.setY(ravanY);
        ravanAnim.paint(g);
        ravanAnim.update(frameTime);

        g.drawImage(bgRightDeco, 0, 240 - bgRightDeco.getHeight(), 20);
        // health bar
        for (int i = 0; i < ravanHealth / 4; i += bgTile.getWidth())
        {
          g.drawImage(bgTile, 30 + i, 226, 20);
        }
        break;

      case 1:
        paintChapterTwo(g);
        break;

      case 2:
        g.drawImage(bgSky, 160, 0, 17);
        if (enemyList != null)
        {
          for (int i = 0; i < enemyList.size(); i++)
          {
            ((Animator) enemyList.elementAt(i)).paint(g);

            if (((Animator) enemyList.elementAt(i)).getAnimSet() == bowmanAnim)
            {
              drawHealthBar(g, ((Animator) enemyList.elementAt(i)).getX(), ((Animator) enemyList.elementAt(i)).getY() - ((Animator) enemyList.elementAt(i)).getHeight(0) - 10);
            }
          }
        }

        for (int i = 0; i < arrowList.size(); i++)
        {
          ((Animator) arrowList.elementAt(i)).paint(g);
        }
        // An indicator shows only while its mode is armed, it has shots left and no arrow is in
        // flight.
        if (shotsLeftA > 0 && arrowList.size() == 0 && specialMode == 1)
        {
          aimIndicatorA.paint(g);
        }

        if (aimIndicatorB != null && shotsLeftB > 0 && arrowList.size() == 0 && specialMode == 2)
        {
          aimIndicatorB.paint(g);
        }

        playerAnim.paint(g);

        if (enemyArrowList != null)
        {
          for (int i = 0; i < enemyArrowList.size(); i++)
          {
            ((Animator) enemyArrowList.elementAt(i)).paint(g);
          }
        }

        if (ballMover != null)
        {
          ballMover.paint(g);
        }
        if (introActive)
        {
          introAnim.paint(g);
        }

        if (comboScore > 0)
        {
          comboScore--;
        } else {
          comboScore = 0;
        }
        g.drawImage(bgGround, 160, 240 - bgGround.getHeight(), 17);
        // Bottom bar: during the closing phase timeScore / 40 pixels of tiles; in the boss wave
        // ravanShotsLeft * 3 pixels clipped to lifeLeft wide; otherwise lifeLeft pixels from x 55,
        // so 40 lives fill 40 pixels.
        if (introActive)
        {
          g.drawImage(bgLeftStrip, 0, 240 - bgLeftStrip.getHeight(), 20);
          for (int i = 0; i < timeScore / 40; i += bgTile.getWidth())
          {
            g.drawImage(bgTile, 24 + i, 230, 20);
          }
        } else if (chapterPatterns[waveIndex][0] == 4)
        {
          g.drawImage(bgLeftStrip, 0, 240 - bgLeftStrip.getHeight(), 20);
          g.setClip(40, 228, lifeLeft, bgTile.getHeight() - 5);
          for (int i = 0; i < ravanShotsLeft * 3; i += bgTile.getWidth())
          {
            g.drawImage(bgTile, 40 + i, 230, 20);
          }
        }
        else
        {
          g.drawImage(bgLeftDeco, 0, 240 - bgLeftDeco.getHeight(), 20);
          g.setClip(55, 228, lifeLeft, bgTile.getHeight() - 5);
          for (int i = 0; i < lifeLeft; i += bgTile.getWidth())
          {
            g.drawImage(bgTile, 55 + i, 228, 20);
          }
          g.setClip(0, 0, 320, 240);
        }

        // icon of the active special arrow
        if (specialMode > 0)
        {
          // bgArrowHud holds three icons side by side; the clip shows one third and the image
          // shifts left by (specialMode - 1) thirds, so mode 2 shows the middle icon.
          g.setClip(318 - bgArrowHud.getWidth() / 3, 240 - bgArrowHud.getHeight() - 10, bgArrowHud.getWidth() / 3, bgArrowHud.getHeight());
          g.drawImage(bgArrowHud, 318 - bgArrowHud.getWidth() / 3 - (specialMode - 1) * bgArrowHud.getWidth() / 3, 240 - bgArrowHud.getHeight() - 10, 20);
          g.setClip(0, 0, 320, 240);
        }

        // Counts under 50 are printed, so the 10000 and 50000 shots of the bowman fight stay
        // hidden; single digits sit 2 pixels further right.
        switch (specialMode)
        {
          case 1:
            if (shotsLeftA < 50)
            {
              drawTextColor(g, "" + shotsLeftA, shotsLeftA < 10 ? 274 : 272, 201, 20, 3);
            }
            break;

          case 2:
            if (shotsLeftB < 50)
            {
              drawTextColor(g, "" + shotsLeftB, shotsLeftB < 10 ? 274 : 272, 201, 20, 3);
            }
            break;

          case 3:
            if (shotsLeftC < 50)
            {
              drawTextColor(g, "" + shotsLeftC, shotsLeftC < 10 ? 274 : 272, 201, 20, 3);
            }
            break;
        }

        // The smoke icons blink, drawn on every tenth frame while any special arrow has shots,
        // outside the boss wave and the closing phase.
        if (!introActive && (shotsLeftA > 0 || shotsLeftB > 0 || shotsLeftC > 0) && chapterPatterns[waveIndex][0] != 4 && blinkCounter++ % 10 == 0)
        {
          g.drawImage(bgSmokeA, 297, 191, 20);
          g.drawImage(bgSmokeB, 297, 232, 20);
        }
        // Black bars of fadeHeight from the top and bottom; at 120 they cover the 240-pixel
        // screen.
        g.setColor(0);
        g.fillRect(0, 0, 320, fadeHeight);
        g.fillRect(0, 240 - fadeHeight, 320, fadeHeight);
        break;
    }
    // A small green triangle at the bottom right for every chapter: five lines shrinking from 11
    // to 3 pixels wide.
    g.setColor(0x00FF00);
    for (int i = 0; i < 5; i++) {
      g.drawLine(315 - (5 - i), 233 + i, 315 + (5 - i), 233 + i);
    }
  }

  private void drawHealthBar(Graphics g, int x, int y)
  {
    // A 50-pixel bar centred on x with 5 pixels of green per hit left: 7 hits leave (10 - 7) * 5 =
    // 15 pixels.
    g.setColor(0);
    g.fillRect(x - 25, y, 50, 5);
    g.setColor(0x00ff00);
    g.fillRect(x - 25, y, (10 - hitsTaken) * 5, 5);
    g.setColor(0);
    g.drawRect(x - 25, y, 50, 5);
  }

//------------------------------------------------------------------------------------------------------------------------
  public final void paintOverlay(Graphics g)
  {
    // Soft-key labels from the string table, skipped when -1; on state 2 the left label sits 3
    // pixels further right.
    g.setColor(0);
    if (leftSoftLabel != -1)
    {
      if (gameState == 2)
      {
        drawTextColor(g, stringTable.get(leftSoftLabel), 5, 222, 20, 2);
      } else {
        drawTextColor(g, stringTable.get(leftSoftLabel), 2, 222, 20, 2);
      }
    }

    if (rightSoftLabel != -1)
    {
      drawTextColor(g, stringTable.get(rightSoftLabel), 315, 222, 24, 2);
    }
  }

//------------------------------------------------------------------------------------------------------------------------
  public void paintState(Graphics g)
  {
    // Dispatches painting on gameState; states 6 and 42 paint nothing.
    switch (gameState)
    {
      case 0:
        paintSplash(g);
        return;

      case 1:
      case 9:
      case 10:
      case 11:
      case 25:
      case 27:
      case 33:
      case 43:
      case 46:
        paintResultMenu(g);
        return;

      case 2:
        paintFadeOut(g);
        return;

      case 3:
      case 8:
      case 12:
        paintSelectMenu(g);
        return;

      case 4:
        paintChapterMenu(g);
        return;

      case 5:
        paintIntro(g);
        return;

      case 6:
        return;

      case 7:
        paintScoreList(g);
        return;

      case 15:
        paintPlayScreen(g);
        return;

      case 16:
        paintEmpty(g);
        return;

      // Chapter 1 result: endAnim's first animation plays, then anim 2; while scoreShown is true
      // the score is drawn and raises bestScores[1] if it is at least as high, and fire on state
      // 19 needs scoreShown.
      case 19:
        drawBackgroundFill(g);
        animDone = endAnim.update(frameTime);
        endAnim.paint(g);

        if (!animDone)
        {
          endAnim.setAnim(2);
          scoreShown = endAnim.update(frameTime);
          endAnim.paint(g);
        }

        if (scoreShown)
        {
          drawTextLine(g, "Score : " + score, 160, 160, titleY + 40, 17, 3);
          if (score >= bestScores[1]) { bestScores[1] = score; }
          paintOverlay(g);
          return;
        }
        break;

      // Defeat screens: fire retries the chapter and back returns to the main menu.
      case 20:
      case 22:
      case 24:
        drawBackgroundFill(g);
        drawTextLine(g, "DEFEAT !", 160, 160, titleY - 20, 17, 3);
        drawTextLine(g, "RETRY?", 160, 160, titleY + 20, 17, 3);
        paintOverlay(g);
        return;

      // Chapter 2 result, raising bestScores[2] with finalScore.
      case 21:
        drawBackgroundFill(g);
        animDone = endAnim.update(frameTime);
        endAnim.paint(g);

        if (!animDone)
        {
          endAnim.setAnim(2);
          scoreShown = endAnim.update(frameTime);
          endAnim.paint(g);
        }

        if (scoreShown)
        {
          drawTextLine(g, "Score : " + finalScore, 160, 160, titleY + 40, 17, 3);
          if (finalScore >= bestScores[2]) { bestScores[2] = finalScore; }
          paintOverlay(g);
          return;
        }
        break;

      // Chapter 0 result, raising bestScores[0] with minigameScore.
      case 23:
        drawBackgroundFill(g);
        animDone = endAnim.update(frameTime);
        endAnim.paint(g);

        if (!animDone)
        {
          endAnim.setAnim(2);
          scoreShown = endAnim.update(frameTime);
          endAnim.paint(g);
        }

        if (scoreShown)
        {
          logMessage("minigame_c_score ==" + minigameScore);
          drawTextLine(g, "Score : " + minigameScore, 160, 160, titleY + 40, 17, 3);
          if (minigameScore > bestScores[0]) { bestScores[0] = minigameScore; }
          paintOverlay(g);
          return;
        }
        break;

      // Shown after the dialog of chapter 2; fire opens the best score list.
      case 36:
        drawBackgroundFill(g);
        drawTextLine(g, "CONGRATULATIONS!", 320, 160, 90, 17, 2);
        drawTextLine(g, "You Are Victorious.", 160, 160, 110, 17, 3);
        paintOverlay(g);
        break;

      case 38:
        paintChapter(g);
        return;

      case 42:
        return;

      case 45:
        paintDialog(g);
        return;

      case 47:
        paintControlsScreen(g);
        return;
    }
  }

//------------------------------------------------------------------------------
  public void resetGameValues()
  {
    // Puts chapter 1's run back at its start values: speed 50, windLevel 3, power 1, target 5000,
    // layers at 0, 320 and 640, the sprite at -180 and score 0; called when chapter 1 is chosen
    // and on a retry from state 20.
    scrollSpeed = 50;
    aimTextTimer = 0;
    backgroundScrolls = true;
    targetNearFlag = false;
    drawBowFlag = false;
    unusedFlagB = false;
    debugFrame = false;
    arrowFlying = false;
    arrowInFlight = true;
    windLevel = 3;
    powerLevel = 1;
    distance = 0;
    targetDistance = 5000;

    for (int i = 0; i < flyingObjects.size(); i++)
    {
      flyingObjects.removeElementAt(i);
    }
    farHillX1 = 0;
    farHillSpare0 = 0;
    farHillX2 = 320;
    farHillSpare1 = 0;
    farHillX3 = 640;
    farHillSpare2 = 0;
    nearHillX1 = 0;
    nearHillSpare0 = 0;
    nearHillX2 = 320;
    nearHillSpare1 = 0;
    nearHillX3 = 640;
    nearHillSpare2 = 0;
    treeX1 = 0;
    treeSpare0 = 0;
    treeX2 = 320;
    treeSpare1 = 0;
    treeX3 = 640;
    treeSpare2 = 0;
    hedgeX1 = 0;
    hedgeSpare0 = 0;
    hedgeX2 = 320;
    hedgeSpare1 = 0;
    hedgeX3 = 640;
    hedgeSpare2 = 0;
    groundX1 = 0;
    groundSpare0 = 0;
    groundX2 = 320;
    groundSpare1 = 0;
    groundX3 = 640;
    groundSpare2 = 0;
    arrowX = 0;
    roadSpare0 = 0;
    deerX = -180;
    roadSpare1 = 0;
    readyFrames = 0;
    readyFlag = false;
    aimPhase = false;
    sceneTickA = 0;
    sceneTickB = 0;
    crowdTimer = 0;
    leftCue = 0;
    rightCue = 0;
    missTimer = 0;
    cueTimer = 0;
    pauseCounter = 5;
    score = 0;
  }

  public void clearPlayResources()
  {
    // Chapters 0 and 2 drop every image, animator, set, rect and list, so play cannot be painted
    // again before initPlayState runs; chapter 1 drops its sprites and resets its run values like
    // resetGameValues, apart from the score.
    switch (chapterIndex)
    {
      case 0:
      case 2:
        bgSky = null;
        bgHill = null;
        bgSpare = null;
        bgGround = null;
        bgLeftDeco = null;
        bgLeftStrip = null;
        bgSmokeA = null;
        bgSmokeB = null;
        bgArrowHud = null;
        unusedMoverA = null;
        ballMover = null;
        testRect = null;
        aimRect = null;
        targetCollision = null;
        rectA = null;
        rectB = null;
        ballRect = null;
        introAnim = null;
        lineDef = null;
        trailDef = null;
        ballDef = null;
        playerAnim = null;
        aimIndicatorA = null;
        aimIndicatorB = null;
        unusedAnimSet = null;
        unusedMoverB = null;
        bowmanAnim = null;
        arrowEnemyDef = null;
        arrowLeftDef = null;
        arrowRightDef = null;
        hitEffectDef = null;
        enemyList = null;
        enemyArrowList = null;
        arrowList = null;
        unusedMoverArray = null;
        bgRavanPic = null;
        ravanSet = null;
        ravanAnim = null;
        break;

      case 1:
        scrollSpeed = 50;
        backgroundScrolls = true;
        targetNearFlag = false;
        drawBowFlag = false;
        unusedFlagB = false;
        debugFrame = false;
        arrowFlying = false;
        arrowInFlight = true;
        windLevel = 3;
        powerLevel = 1;
        distance = 0;
        targetDistance = 5000;
        sunImage = null;
        cloudImage = null;
        meterAnim = null;
        deerAnim = null;
        flightAnim = null;
        targetAnim = null;
        crowdAnim = null;
        spriteArray = null;
        farHillX1 = 0;
        farHillSpare0 = 0;
        farHillX2 = 320;
        farHillSpare1 = 0;
        farHillX3 = 640;
        farHillSpare2 = 0;
        nearHillX1 = 0;
        nearHillSpare0 = 0;
        nearHillX2 = 320;
        nearHillSpare1 = 0;
        nearHillX3 = 640;
        nearHillSpare2 = 0;
        treeX1 = 0;
        treeSpare0 = 0;
        treeX2 = 320;
        treeSpare1 = 0;
        treeX3 = 640;
        treeSpare2 = 0;
        hedgeX1 = 0;
        hedgeSpare0 = 0;
        hedgeX2 = 320;
        hedgeSpare1 = 0;
        hedgeX3 = 640;
        hedgeSpare2 = 0;
        groundX1 = 0;
        groundSpare0 = 0;
        groundX2 = 320;
        groundSpare1 = 0;
        groundX3 = 640;
        groundSpare2 = 0;
        arrowX = 0;
        roadSpare0 = 0;
        deerX = -180;
        roadSpare1 = 0;
        readyFrames = 0;
        readyFlag = false;
        aimPhase = false;
        bowSprite = null;
        sceneTickA = 0;
        sceneTickB = 0;
        crowdTimer = 0;
        leftCue = 0;
        rightCue = 0;
        missTimer = 0;
        cueTimer = 0;
        pauseCounter = 5;
        return;
    }
  }

//------------------------------------------------------------------------
  public void updateMenuInput()
  {
    // Key handling for every state; each branch stays, changes gameState and calls enterState, or
    // returns. fire accepts two key codes, back one.
    boolean fire = isSoftLeftPressed() || isFirePressed();
    boolean back = isSoftRightPressed();
    boolean up = isUpPressed();
    boolean down = isDownPressed();
    boolean left = isLeftPressed();
    boolean right = isRightPressed();

    switch (gameState)
    {
      case 1:
        // The first question sets soundOn: fire turns sound on, back turns it off, and both go on
        // to the fade, state 2.
        if (fire)
        {
          soundOn = true;
          gameState = 2;
          enterState();
          return;
        }
        if (back)
        {
          soundOn = false;
          gameState = 2;
          enterState();
          return;
        }
        break;

      case 2:
        // fadeDone false means the fade animation has finished.
        if (fire && !fadeDone)
        {
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 3:
      {
        barProgress = 0;
        // Up and down wrap: up from row 0 goes to the last row (6 for strings 15 to 21), down from
        // the last row goes to 0; the cursor follows at 25 pixels per row.
        if (up)
        {
          if (menuSelection > 0)
          {
            menuSelection--;
          }
          else
          {
            menuSelection = menuLastIndex - menuFirstIndex;
          }
          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 25);
            }
          }
          return;
        }
        if (down)
        {
          if (menuSelection < menuLastIndex - menuFirstIndex)
          {
            menuSelection++;
          }
          else
          {
            menuSelection = 0;
          }
          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 25);
            }
          }
          return;
        }
        if (fire)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          // menuSelection + 15 turns the row back into its string index, so the cases follow
          // strings 15 to 21.
          switch (menuSelection + 15)
          {
            case 15: // play
              gameState = 5;
              enterState();
              return;

            case 16:
              gameState = 43;
              enterState();
              return;

            case 17: // sound options
              gameState = 8;
              enterState();
              return;

            case 18: // best scores
              gameState = 7;
              enterState();
              return;

            case 19:
              gameState = 10;
              enterState();
              return;

            case 20:
              gameState = 9;
              enterState();
              return;

            case 21: // exit
              gameState = 11;
              enterState();
              break;
          }
          return;
        }
        break;
      }

      case 4:
      {
        if (up)
        {
          if (menuSelection > 0)
          {
            menuSelection--;
          }
          else
          {
            // The chapter menu cycles only through unlocked rows: with 2 unlocked, up from row 0
            // goes to row 1.
            menuSelection = unlockedChapters - 1;
          }

          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
          return;
        }
        if (down)
        {
          if (menuSelection < unlockedChapters - 1)
          {
            menuSelection++;
          }
          else
          {
            menuSelection = 0;
          }
          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
          return;
        }

        if (fire)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;

          if (chapterCount > 0)
          {
            // Locked rows ignore fire.
            if (menuSelection > unlockedChapters - 1)
            {
              return;
            }
            // The stored name value picks the chapter: 25, 26 and 27 open chapters 0, 1 and 2;
            // chapter 1 is reset here because its scene keeps its values between runs.
            switch (chapterNames[menuSelection])
            {
              case 25:
                chapterIndex = 0;
                chapterUnlockFlag = false;
                break;
              case 26:
                chapterIndex = 1;
                resetGameValues();
                break;
              case 27:
                chapterIndex = 2;
                break;
            }
            gameState = 38;
            enterState();
            return;
          }
          break;
        }
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 3;
          enterState();
          return;
        }
        break;
      }

      case 5:
        // Back leaves the intro only on pages 1 and 2; fire turns pages, and after page 3 it opens
        // the chapter menu and leaves introPage at 2 until enterState(5) sets it to 1.
        if (back && introPage <= 2)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          releaseIntroImages();
          gameState = 4;
          enterState();
        }

        if (fire)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          if (introPage >= 3)
          {
            leftSoftLabel = 7;
            rightSoftLabel = -1;
            stopSound();
            releaseIntroImages();
            gameState = 4;
            enterState();
            introPage = 2;
            return;
          }
          introPage++;
          return;
        }
        break;

      case 7:
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 8:
      {
        if (up)
        {
          if (menuSelection > 0)
          {
            menuSelection--;
          }
          else
          {
            menuSelection = menuLastIndex - menuFirstIndex;
          }

          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
          return;
        }
        if (down)
        {
          if (menuSelection < menuLastIndex - menuFirstIndex)
          {
            menuSelection++;
          }
          else
          {
            menuSelection = 0;
          }

          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
          return;
        }
        if (fire)
        {
          // menuSelection + 29 maps the rows to string 29, the sound toggle, and 30, which opens
          // state 25 to ask before clearing best scores.
          switch (menuSelection + 29)
          {
            case 29:
              soundOn = !soundOn;
              return;
            case 30:
              gameState = 25;
              enterState();
              break;
          }
          return;
        }
        if (back)
        {
          gameState = 3;
          enterState();
          return;
        }
        break;
      }

      case 9:
        if (back)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 10:
        if (back)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 11:
        // Fire saves and posts event 3 to the engine, whose handler saves again; back returns to
        // the main menu.
        if (fire)
        {
          loadSaveData(1);
          postEvent(3);
          return;
        }
        if (back)
        {
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 12:
      {
        // Unlike the other menus, up and down do not return here, so fire in the same tick acts on
        // the new row.
        if (up) {
          if (menuSelection > 0)
          {
            menuSelection--;
          }
          else
          {
            menuSelection = menuLastIndex - menuFirstIndex;
          }

          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
        }
        else if (down)
        {
          if (menuSelection < menuLastIndex - menuFirstIndex)
          {
            menuSelection++;
          }
          else
          {
            menuSelection = 0;
          }
          for (int i = 0; i <= menuLastIndex - menuFirstIndex; i++)
          {
            if (i == menuSelection)
            {
              menuCursorAnim.setAnim(1);
              menuCursorAnim.setX(50);
              menuCursorAnim.setY(menuStartY - 10 + i * 30);
            }
          }
        }

        if (fire)
        {
          // Row 0 (string 28) resumes play: menus are released, the chapter music restarts and the
          // play delays are set, and gameState becomes 15 without enterState, so initPlayState
          // does not rebuild the round. Row 1 toggles sound.
          switch (menuSelection + 28)
          {
            case 28: // resume the game
              releaseMenus();
              gameState = 15;
              leftSoftLabel = -1;
              rightSoftLabel = 6;
              if (chapterIndex == 2)
              {
                logMessage("cccccccccccc");
                setFrameDelay(40);
                setIdleDelay(100);
              }
              if (chapterIndex == 0)
              {
                setFrameDelay(50);
                setIdleDelay(500);
              }

              switch (chapterIndex)
              {
                case 0:
                  playSound(4);
                  break;
                case 1:
                  playSound(2);
                  break;
                case 2:
                  playSound(3);
                  break;
              }
              break;

            case 29:
              soundOn = !soundOn;
              break;
          }
        }

        // Back opens state 46, which asks before leaving play.
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          setFrameDelay(100);
          setIdleDelay(1000);
          gameState = 46;
          enterState();
          return;
        }
        break;
      }

      case 15:
        // The play tick runs before the back test, so it completes even on the tick that opens the
        // pause menu.
        updatePlay();
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 12;
          setFrameDelay(100);
          setIdleDelay(1000);
          enterState();
          return;
        }
        break;

      case 16: // player name entry
        // Each name letter cycles through A to Z and a space: up from Z gives a space and up from
        // a space gives A, and down runs the other way. The cursor covers positions 0 to 3 and
        // picks up the letter already there.
        if (up)
        {
          if (nameChar == ' ')
          {
            nameChar = 'A';
          }
          else if (nameChar < 'Z')
          {
            nameChar++;
          }
          else
          {
            nameChar = ' ';
          }
          playerNameBuffer.setCharAt(nameCursor, nameChar);
          playerName = playerNameBuffer.toString();
          requestRepaint();
        }
        if (down)
        {
          if (nameChar == ' ')
          {
            nameChar = 'Z';
          }
          else if (nameChar > 'A')
          {
            nameChar--;
          }
          else
          {
            nameChar = ' ';
          }
          playerNameBuffer.setCharAt(nameCursor, nameChar);
          playerName = playerNameBuffer.toString();
          requestRepaint();
        }
        if (left && nameCursor > 0)
        {
          nameCursor--;
          nameChar = playerNameBuffer.charAt(nameCursor);
        }
        if (right && nameCursor < 3)
        {
          nameCursor++;
          nameChar = playerNameBuffer.charAt(nameCursor);
        }
        if (fire)
        {
          playerName = playerNameBuffer.toString();
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 19:
        // Result screens accept fire only once the score shows; fire opens the dialog, state 45.
        if (fire && scoreShown)
        {
          scoreShown = false;
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 45;
          logMessage("2222222222222222222222222222222");
          enterState();
          return;
        }
        break;

      case 20:
        // Retry of chapter 1: enterState(15) reloads the scene, then resetGameValues puts the run
        // values back to their start.
        if (fire) {
          releaseMenus();
          introSprites = null;
          gameState = 15;
          enterState();
          resetGameValues();
          introOffsetY = -75;
          introIndex = 0;
          musicFlag = true;
        }
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          clearPlayResources();
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 21:
        if (fire && scoreShown)
        {
          scoreShown = false;
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 45;
          enterState();
          return;
        }
        break;

      case 22:
        if (fire)
        {
          releaseMenus();
          introSprites = null;
          gameState = 15;
          enterState();
          introOffsetY = -75;
          introIndex = 0;
          musicFlag = true;
        }
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          clearPlayResources();
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 23:
        if (fire && scoreShown)
        {
          scoreShown = false;
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 45;
          logMessage("came hereeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee");
          enterState();
          return;
        }
        break;

      case 24:
        // Retry of chapters 0 and 2; initPlayState, called from enterState(15), resets their
        // counters.
        if (fire)
        {
          chapterUnlockFlag = false;
          releaseMenus();
          introSprites = null;
          gameState = 15;
          enterState();
          introOffsetY = -75;
          introIndex = 0;
          musicFlag = true;
        }

        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          clearPlayResources();
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 25:
        // Fire zeroes every best score in memory and shows the list; the record keeps the old
        // scores until the next save.
        if (fire)
        {
          for (int i = 0; i < bestScores.length; i++)
          {
            bestScores[i] = 0;
          }

          gameState = 7;
          enterState();
          return;
        }
        if (back)
        {
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 36:
        if (fire)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          gameState = 7;
          enterState();
          return;
        }
        break;

      case 38:
        // Input waits until both chapter screen animations have ended; fire opens the controls
        // screen and back the chapter menu.
        if (fire && !rightScreenDone && !leftScreenDone)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          introSprites = null;
          chapterImage = null;
          gameState = 47;
          enterState();
          return;
        }
        if (back && !rightScreenDone && !leftScreenDone)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          introSprites = null;
          chapterImage = null;
          gameState = 4;
          enterState();
          return;
        }
        break;

      case 43:
        if (back)
        {
          barProgress = 0;
          scrollOffset = 0;
          scrollY = 0;
          gameState = 3;
          enterState();
          return;
        }
        break;

      case 45:
        if (fire)
        {
          logMessage("111111111111111111111");
          introSprites = null;
          dialogImage = null;
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;

          // move on to the next chapter
          if (chapterIndex == 0)
          {
            // The two tests run in this order, so chapter 1's new value 0 is not turned into -1.
            chapterIndex = -1;
          }
          if (chapterIndex == 1)
          {
            chapterIndex = 0;
          }
          // Restarting menuConfirmAnim makes paintChapter play it again on the next chapter
          // screen.
          menuConfirmAnim.setAnim(6);

          if (chapterIndex == 2)
          {
            gameState = 36;
            enterState();
            return;
          }

          // A win opens the chapter after the one won (chapterIndex is one less here), no further.
          if (unlockedChapters < chapterIndex + 3) { unlockedChapters++; }
          logMessage("gameId ======" + chapterIndex);
          // Example: after chapter 0, chapterIndex is -1, chapterNames[0] is 25 and chapter 1
          // opens; after chapter 1 it is 0, chapterNames[1] is 26 and chapter 2 opens.
          switch (chapterNames[chapterIndex + 1])
          {
            case 25:
              chapterIndex = 1;
              break;

            case 26:
              chapterIndex = 2;
              break;

            case 27:
              chapterIndex = 0;
              chapterUnlockFlag = false;
              break;
          }

          gameState = 38;
          enterState();
          return;
        }
        break;

      case 46:
        // Fire leaves play: the chapter resources are cleared before the main menu opens; back
        // returns to the pause menu.
        if (fire)
        {
          clearPlayResources();
          gameState = 3;
          enterState();
          return;
        }
        if (back)
        {
          gameState = 12;
          enterState();
        }
        break;

      case 47:
        // Fire starts play from the controls screen with score 0 and scoreDecay 20 for the chapter
        // 2 closing phase.
        if (fire)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          score = 0;
          scoreDecay = 20;
          gameState = 15;
          enterState();
          return;
        }
        if (back)
        {
          scrollOffset = 0;
          scrollY = 0;
          barProgress = 0;
          gameState = 38;
          enterState();
          return;
        }
        break;
    }
  }

  public void enterState()
  {
    // Runs on each call: default delays, faster ones for chapter 2 play, every label, title and
    // menu field set to -1, the music stopped and the text-scroll delay restarted, then the new
    // state's own setup. Fields a case leaves alone stay -1, which the painters treat as absent.
    setFrameDelay(100);
    setIdleDelay(1000);

    if (gameState == 15 && chapterIndex == 2)
    {
      logMessage("ddddddddddd");
      setFrameDelay(40);
      setIdleDelay(100);
    }
    leftSoftLabel = -1;
    rightSoftLabel = -1;
    titleIndex = -1;
    titleY = -1;
    titleAltIndex = -1;
    titleExtraIndex = -1;
    titleExtraValue = 0;
    menuFirstIndex = -1;
    menuLastIndex = -1;
    menuStartY = -1;
    menuSpacing = -1;
    stopSound();
    frameCounter = 0;

    switch (gameState)
    {
      case 1:
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleIndex = 0;
        titleY = 110;
        return;

      case 2:
        // The fade plays title anim 0, which paintFadeOut runs until it ends.
        titleBackAnim.setAnim(0);
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        playSound(0);
        return;

      case 3:
        loadMenus();
        menuCursorAnim.setAnim(1);
        menuCursorAnim.setX(50);
        menuCursorAnim.setY(30);

        leftSoftLabel = 4;
        rightSoftLabel = -1;

        menuFirstIndex = 15;
        menuLastIndex = 21;
        menuStartY = 39;
        menuSpacing = 25;
        menuSelection = 0;
        playSound(0);
        return;

      case 4:
        menuCursorAnim.setAnim(1);
        menuCursorAnim.setX(50);
        menuCursorAnim.setY(79);

        leftSoftLabel = 4;
        rightSoftLabel = 5;
        menuFirstIndex = 0;
        // menuLastIndex is chapterCount here, one past the last row; the chapter menu's up and
        // down wrap on unlockedChapters instead.
        menuLastIndex = chapterCount;
        menuStartY = 89;
        menuSpacing = 25;
        menuSelection = 0;
        return;

      case 5:
        introPage = 1;
        leftSoftLabel = 12;
        rightSoftLabel = 10;
        titleIndex = 16;
        loadIntroImages();
        playSound(1);
        titleY = 65;
        menuSelection = 0;
        return;

      case 7:
        leftSoftLabel = -1;
        rightSoftLabel = 11;
        titleIndex = 18;
        titleY = 40;
        menuSelection = 0;
        return;

      case 8:
        menuCursorAnim.setAnim(1);
        menuCursorAnim.setX(50);
        menuCursorAnim.setY(96);

        leftSoftLabel = 4;
        rightSoftLabel = 11;
        menuFirstIndex = 29;
        menuLastIndex = 30;
        menuStartY = 104;
        menuSpacing = 25;
        menuSelection = 0;
        return;

      case 9:
        leftSoftLabel = -1;
        rightSoftLabel = 11;
        titleIndex = 20;
        titleY = 40;
        menuSelection = 0;
        return;

      case 10:
        leftSoftLabel = -1;
        rightSoftLabel = 11;
        titleIndex = 19;
        titleY = 40;
        menuSelection = 0;
        return;

      case 11:
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleIndex = 1;
        titleY = 110;
        return;

      case 12:
        loadMenus();
        menuCursorAnim.setAnim(1);
        menuCursorAnim.setX(50);
        menuCursorAnim.setY(94);

        leftSoftLabel = 4;
        rightSoftLabel = 5;
        menuFirstIndex = 28;
        menuLastIndex = 29;
        menuStartY = 104;
        menuSpacing = 25;
        menuSelection = 0;
        return;

      case 15:
        // Play releases the menus and has initPlayState set up the chapter, then starts the
        // chapter's track.
        releaseMenus();
        initPlayState();
        versionCounter = 2;
        switch (chapterIndex)
        {
          case 0:
            playSound(4);
            break;
          case 1:
            playSound(2);
            return;
          case 2:
            playSound(3);
            return;
        }
        return;

      case 16:
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        return;

      // Chapter 1 result: the chapter resources are dropped now that the score is final, and menus
      // and the result animation load for painting.
      case 19:
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        titleY = 120;
        clearPlayResources();
        loadMenus();
        loadEndMenu();
        endAnim.setAnim(0);
        playSound(5);
        return;

      // Chapter 1 defeat keeps the chapter resources loaded, unlike the result screens.
      case 20:
        loadMenus();
        loadEndMenu();
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleY = 120;
        return;

      case 21:
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        titleY = 120;
        clearPlayResources();
        loadMenus();
        loadEndMenu();
        endAnim.setAnim(1);
        playSound(5);
        return;

      case 22:
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleY = 120;
        loadEndMenu();
        clearPlayResources();
        loadMenus();
        return;

      case 23:
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        titleY = 120;
        clearPlayResources();
        loadMenus();
        loadEndMenu();
        endAnim.setAnim(0);
        playSound(5);
        // Chapter 0's countdown and escape flag are reset for the next attempt.
        ravanHealth = 200;
        ravanEscaped = false;
        return;

      case 24:
        loadMenus();
        loadEndMenu();
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleY = 120;
        ravanHealth = 200;
        ravanEscaped = false;
        return;

      case 25:
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleIndex = 2;
        titleY = 110;
        return;

      case 36:
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        titleY = 120;
        return;

      case 38: // chapter screen
        // menuSelectAnim restarts on anim 5, and loadChapterImage picks the picture and texts for
        // chapterIndex.
        menuSelectAnim.setAnim(5);
        leftSoftLabel = 7;
        rightSoftLabel = 11;
        titleY = 5;
        menuSelection = 0;
        loadChapterImage();
        playSound(1);
        return;

      case 42:
        return;

      case 43:
        leftSoftLabel = -1;
        rightSoftLabel = 11;
        titleIndex = 16;
        titleY = 40;
        menuSelection = 0;
        return;

      case 45: // dialog after a chapter
        leftSoftLabel = 7;
        rightSoftLabel = -1;
        titleIndex = 45;
        titleY = 5;
        menuSelection = 0;
        // The result animation is released; loadDialogImage then sets the title for the chapter,
        // replacing 45.
        releaseEndMenu();
        loadDialogImage();
        playSound(1);
        return;

      case 46:
        leftSoftLabel = 13;
        rightSoftLabel = 14;
        titleIndex = 3;
        titleY = 110;
        break;

      case 47: // controls of the chapter
        leftSoftLabel = 7;
        rightSoftLabel = 11;
        titleY = 55;
        return;
    }
  }

//------------------------------------------------------------------------------------------------
  public void requestRepaint()
  {
    // Forces an immediate repaint through the engine.
    repaintNow();
  }

//------------------------------------------------------------------------------------------------------------------------
  public boolean isModeSwitchPressed() { return isKeyPressed((byte) 3); }
  /**
   * Each Any method also accepts a second key code, so either key set steers in play.
   */
  public boolean isAnyUpPressed()      { return isKeyPressed((byte) 18) || isKeyPressed((byte) UP); }
  public boolean isAnyLeftPressed()    { return isKeyPressed((byte) 20) || isKeyPressed((byte) LEFT); }
  public boolean isAnyFirePressed()    { return isKeyPressed((byte) 21) || isKeyPressed((byte) FIRE); }
  public boolean isAnyRightPressed()   { return isKeyPressed((byte) 22) || isKeyPressed((byte) RIGHT); }
  public boolean isAnyDownPressed()    { return isKeyPressed((byte) 24) || isKeyPressed((byte) DOWN); }

  public boolean isUpPressed()         { return isKeyPressed((byte) UP); }
  public boolean isDownPressed()       { return isKeyPressed((byte) DOWN); }
  public boolean isLeftPressed()       { return isKeyPressed((byte) LEFT); }
  public boolean isRightPressed()      { return isKeyPressed((byte) RIGHT); }
  public boolean isSoftLeftPressed()   { return isKeyPressed((byte) 27); }
  public boolean isSoftRightPressed()  { return isKeyPressed((byte) 29); }
  public boolean isFirePressed()       { return isKeyPressed((byte) FIRE); }
  public boolean isBackPressed()       { return isKeyPressed((byte) 4); }

//----------------------------------------------------------------------------------
  /** Draws a scrollable text of the string table with its scroll arrows. */
  public void drawTextWithBar(Graphics g, int textId, int y, int width, int height)
  {
    // Draws string textId wrapped to width, clipped to whole lines from y and scrolled by
    // scrollOffset lines, with arrows when text lies below or above; it runs every frame, and the
    // line counts it stores at the end drive updateGame's scrolling.
    if (gameState != 5 && gameState != 10 && gameState != 9 && gameState != 41 && gameState != 4)
    {
      textRenderer.setText(largeFont, stringTable.get(textId), width);
    }
    else
    {
      textRenderer.setText(largeFont, stringTable.get(textId), width);
    }

    // At offset 0 the text top is re-anchored 2 pixels below y; each scroll step then moves
    // scrollY by one line height.
    if (scrollOffset == 0)
      scrollY = y + 2;

    // The window is rounded down to whole lines: height 40 with 12-pixel lines gives 36.
    int clipHeight = height / textRenderer.getLineHeight() * textRenderer.getLineHeight();
    updateKeys();
    barWidth = height;
    // Bar progress across barWidth, skipped when the line count equals the visible count.
    if (maxScroll - scrollUnits != 0)
    {
      barProgress = scrollOffset * barWidth / (maxScroll - scrollUnits);
    }

    g.setClip(0, y, 320, clipHeight);
    textRenderer.draw(g, 160 - textRenderer.getTextWidth() / 2, scrollY - 3, 17);
    g.setClip(0, 0, 320, 240);

    // These come from this frame's layout and are read by updateGame and the arrow tests on the
    // next tick.
    textRenderWidth = textRenderer.getLineHeight() * textRenderer.getLineCount();
    maxScroll = textRenderer.getLineCount();
    scrollUnits = height / textRenderer.getLineHeight();

    // Intro, chapter and dialog pages put the arrows 3 pixels below the window, other pages 25.
    if (maxScroll > scrollUnits + scrollOffset)
    {
      if (gameState != 5 && gameState != 38 && gameState != 45)
      {
        g.drawImage(scrollDownImage, 158, y + height + 25, 24);
      }
      else
      {
        g.drawImage(scrollDownImage, 158, y + height + 3, 24);
      }
    }

    if (scrollOffset > 0)
    {
      if (gameState == 5 || gameState == 38 || gameState == 45)
      {
        g.drawImage(scrollUpImage, 168, y + height + 3, 24);
        return;
      }
      g.drawImage(scrollUpImage, 168, y + height + 25, 24);
    }
  }

  /**
   * Lays out text in font fontN (1 small, 2 medium, 3 large) wrapped to width and draws it; with
   * anchor 17 the x given is the centre, so the text moves left by half its width. Other fontN
   * values keep the last font.
   */
  public void drawTextLine(Graphics g, String text, int width, int x, int y, int anchor, int fontN)
  {
    switch (fontN)
    {
      case 1:
        textRenderer.setText(smallFont, text, width);
        break;
      case 2:
        textRenderer.setText(mediumFont, text, width);
        break;
      case 3:
        textRenderer.setText(largeFont, text, width);
        break;
    }

    textRenderer.draw(g, (anchor == 17) ? x - textRenderer.getTextWidth() / 2 : x, y, anchor);
  }

  /**
   * Draws one line directly with the chosen font, without wrapping; other fontN values draw
   * nothing.
   */
  public void drawTextColor(Graphics g, String s, int x, int y, int anchor, int fontN)
  {
    switch (fontN)
    {
      case 1:
        smallFont.drawString(g, s, x, y, anchor);
        return;
      case 2:
        mediumFont.drawString(g, s, x, y, anchor);
        return;
      case 3:
        largeFont.drawString(g, s, x, y, anchor);
        break;
    }
  }

//------------------------------------------------------------------------------
  public void logMessage(String message)
  {
  }

//------------------------------------------------------------------------------
  public void stopSound()
  {
    // Stops channel 0, which every track uses, and marks no track as current.
    soundPlayer.stop(0);
    currentSoundId = -1;
  }

  /**
   * Does nothing on the pause menu (state 12) or with sound off; otherwise stops the running
   * track, starts soundID and records the start time.
   */
  public void playSound(int soundID)
  {
    if (gameState == 12) { return; }
    if (soundOn)
    {
      stopSound();
      soundPlayer.setEnabled(true);
      soundPlayer.play(0, soundID);
      soundStartMillis = System.currentTimeMillis();
    }
  }

//****************************************************************************************************************************************
  /** 0 loads the saved progress, 1 saves it. */
  public void loadSaveData(int val)
  {
    // Record 0 holds, in this order for both read and write, unlockedChapters, one int per chapter
    // name and one int per best score; with no record only unlockedChapters is set, to 1.
    if (val == 0)
    {
      GameEngine.loadBuffer = loadRecord(0);
      GameEngine.loadPos = 0;
      if (GameEngine.loadBuffer != null)
      {
        unlockedChapters = GameEngine.readInt();

        int i = 0;
        while (i < chapterCount)
        {
          chapterNames[i++] = GameEngine.readInt();
        }

        for (byte index = 0; index < bestScores.length; index++)
        {
          bestScores[index] = GameEngine.readInt();
        }
      }
      else
      {
        unlockedChapters = 1;
      }
      GameEngine.loadBuffer = null;
      return;
    }
    if (val == 1)
    {
      // The buffer is 256 bytes for 1 + chapterCount + 3 ints, and the shared buffer is cleared
      // after the record is written.
      GameEngine.saveBuffer = new byte[256];
      GameEngine.savePos = 0;
      GameEngine.writeInt(unlockedChapters);

      int i = 0;
      while (i < chapterCount)
      {
        GameEngine.writeInt(chapterNames[i++]);
      }

      for (byte index = 0; index < bestScores.length; index++)
      {
        GameEngine.writeInt(bestScores[index]);
      }

      saveRecord(0, GameEngine.saveBuffer);
      GameEngine.saveBuffer = null;
    }
  }
}
