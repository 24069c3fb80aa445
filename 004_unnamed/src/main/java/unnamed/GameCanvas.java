package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The part's canvas: loads the resources, runs the frame loop, paints the screen of the current
 * state through ResourceCache, CarouselView and ListScreen, and moves between the states on the
 * phone's keys. The state the screens read is static.
 */
public final class GameCanvas extends Canvas implements Runnable {
    // states: the ones of the start and the menu, then those ResourceCache.drawStateScreen draws
    public static final int STATE_LOADING = 0;
    public static final int STATE_SPLASH = 1;
    public static final int STATE_INTRO = 2;
    public static final int STATE_HELP = 3;
    public static final int STATE_MENU = 4;
    public static final int STATE_PLAY = 5;
    public static final int STATE_LEVEL_CARD = 6;
    public static final int STATE_ACHIEVEMENT = 9;
    public static final int STATE_LEVEL_INTRO = 15;
    public static final int STATE_PAUSED = 16;
    public static final int STATE_LEVEL_COMPLETE = 17;
    public static final int STATE_NEXT_LEVEL = 22;
    // screens of the menu: the ring, and the achievements' list, detail and card
    public static final int SCREEN_RING = 5;
    public static final int SCREEN_LIST = 7;
    public static final int SCREEN_DETAIL = 8;
    public static final int SCREEN_ACHIEVEMENT = 9;

    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int LEVELS = 50;
    private static final int ACHIEVEMENTS = 25;

    // every resource the screens use, {number, type (0 animation, 1 image, 2 font)}, loaded one a
    // frame; image 7 first, as it is the progress bar's background
    private static final int[][] RESOURCES = {
        {7, 1}, {6, 1}, {8, 1}, {9, 1}, {10, 1}, {11, 1}, {12, 1}, {15, 1},
        {0, 0}, {1, 0}, {2, 0}, {3, 0}, {4, 0}, {11, 0}, {12, 0},
        {0, 2}, {1, 2}, {2, 2}, {3, 2}};
    // the ring's entries: play, achievements, sound (its label is built), help, about, exit
    private static final int[] MENU_TEXTS = {9, 10, 46, 11, 12, 13};

    public MIDlet midlet;
    private final ResourceCache cache;
    private boolean running = true;

    public static int screenWidth;
    public static int screenHeight;
    public static int state = STATE_LOADING;
    public static int screenId = SCREEN_RING;
    // positions of the screens' parts, eased each frame towards targetYs
    public static int[] xPos = new int[9];
    public static int[] yPos = new int[9];
    public static int[] targetYs = new int[9];
    public static int[] panelHeights = new int[9];
    public static int animFrame = 0;
    public static int tick = 0;
    // the ring's heading image and title
    public static int[] iconX = new int[1];
    public static int[] iconY = new int[1];
    public static int[] titleX = new int[1];
    public static int[] titleY = new int[1];
    public static boolean reversed = false;
    private static int easeDivisor = 3;
    private static int easeMinStep = 2;

    // the background's wipe from one image to the next
    public static boolean sliding = false;
    public static int slideOffset;
    public static int slideDirection;
    public static int nextSlideDirection;
    public static int slideToImage;
    public static int slideFromImage;
    public static int currentImage = 7;
    public static int nextImage = 7;
    public static long lastSlideChange;

    public static long splashStart;
    public static int loadedCount = 0;
    public static int totalCount = RESOURCES.length + 1;

    // the levels: names and descriptions are texts 110 + 2i and 111 + 2i
    public static int currentLevel;
    public static String[] levelNames = new String[LEVELS];
    public static String[] levelDescriptions = new String[LEVELS];
    public static int[] frames = new int[LEVELS];
    public static int[] starGoals = new int[LEVELS];
    public static int[] bestStars = new int[LEVELS];
    public static int[] attempts = new int[LEVELS];
    public static long[] bestTimes = new long[LEVELS];
    public static int stars;
    public static int totalScore;
    public static int bonusScore;
    public static int bonusStars;
    public static int lives;

    // the achievements; selectedAchievement is the one the achievement card shows
    public static String[] titles = new String[ACHIEVEMENTS];
    public static String[] descriptions = new String[ACHIEVEMENTS];
    public static boolean[] completed = new boolean[ACHIEVEMENTS];
    public static boolean[] enabled = new boolean[ACHIEVEMENTS];
    public static int[] goals = new int[ACHIEVEMENTS];
    public static int[] rewards = new int[ACHIEVEMENTS];
    public static int selectedAchievement;

    // the list of the achievements reads them under these names
    public static String[] names = titles;
    public static int[] values = goals;
    public static boolean[] purchased = completed;
    public static boolean[] unlocked = enabled;
    public static boolean[] claimed = new boolean[ACHIEVEMENTS];
    public static int score;
    public static int credits;

    public static Clock clock = new Clock();
    public static LevelScene gameScene = new LevelScene();
    public static CarouselView menu;
    private static long pauseStart;

    public GameCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        screenWidth = getWidth();
        screenHeight = getHeight();
        cache = new ResourceCache(this);
    }

    /** Clears the player's progress (the texts are read next). */
    public static void reset() {
        currentLevel = 0;
        stars = 0;
        totalScore = 0;
        score = 0;
        credits = 0;
        bonusScore = 0;
        bonusStars = 0;
        lives = 3;
        for (int i = 0; i < LEVELS; i++) {
            bestStars[i] = 0;
            attempts[i] = 0;
            bestTimes[i] = 0;
        }
        for (int i = 0; i < ACHIEVEMENTS; i++) {
            claimed[i] = false;
        }
    }

    /** How fast the parts of the screen move to their places: a divisor of the distance, and a least step. */
    public static void setSpeed(int divisor, int minStep) {
        easeDivisor = divisor;
        easeMinStep = minStep;
    }

    /** The frame loop. */
    public void run() {
        while (running) {
            update();
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    private synchronized void update() {
        long now = System.currentTimeMillis();
        tick++;
        animFrame++;
        for (int i = 0; i < yPos.length; i++) {
            yPos[i] = ease(yPos[i], targetYs[i]);
        }
        iconY[0] = ease(iconY[0], 0);
        switch (state) {
            case STATE_LOADING:
                if (loadedCount < RESOURCES.length) {
                    ResourceCache.loadResource(RESOURCES[loadedCount][0], RESOURCES[loadedCount][1]);
                } else {
                    cache.loadTexts();
                    startGame();
                }
                if (++loadedCount == totalCount) {
                    state = STATE_SPLASH;
                    splashStart = now;
                }
                break;
            case STATE_SPLASH:
                if (now - splashStart > 2500) {
                    state = STATE_INTRO;
                    splashStart = now;
                }
                break;
            case STATE_INTRO:
                if (now - splashStart > 2500) {
                    state = STATE_HELP;
                }
                break;
        }
    }

    // The game's data once the texts are read, and its menu (after image 8, which it measures).
    private void startGame() {
        for (int i = 0; i < LEVELS; i++) {
            levelNames[i] = ResourceCache.texts[110 + 2 * i];
            levelDescriptions[i] = ResourceCache.texts[111 + 2 * i];
            frames[i] = i;
            // the stars in all that a level needs to open
            starGoals[i] = 3 * i;
        }
        String[] labels = new String[MENU_TEXTS.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ResourceCache.texts[MENU_TEXTS[i]];
        }
        labels[2] = soundLabel();
        menu = new CarouselView(this, 1);
        menu.setChoices(0, labels);
        new ListScreen(this);
    }

    private static String soundLabel() {
        return ResourceCache.texts[46] + ": " + ResourceCache.texts[GameSettings.soundMode == 0 ? 47 : 48];
    }

    private static int ease(int position, int target) {
        int d = target - position;
        int step = Math.max(easeMinStep, Math.abs(d / easeDivisor));
        if (Math.abs(d) <= step) {
            return target;
        }
        return d > 0 ? position + step : position - step;
    }

    protected synchronized void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (state) {
            case STATE_LOADING:
                cache.drawProgressBar(g);
                break;
            case STATE_SPLASH:
                ResourceCache.drawSplash(g);
                break;
            case STATE_INTRO:
                ResourceCache.drawIntro(g);
                break;
            case STATE_HELP:
                ResourceCache.drawHelp(g);
                break;
            case STATE_MENU:
                cache.paintMenu(g);
                ListScreen.paint(g);
                break;
            case STATE_PLAY:
                cache.paintGame(g);
                cache.drawHud(g);
                break;
            case STATE_LEVEL_CARD:
                cache.drawStateScreen(g);
                break;
            default:
                // the level's screens and the achievement card, over the level
                cache.paintWithOverlay(g);
                cache.drawStateScreen(g);
                break;
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        boolean softLeft = keyCode == KEY_SOFT_LEFT;
        boolean softRight = keyCode == KEY_SOFT_RIGHT;
        int action = softLeft || softRight ? 0 : getGameAction(keyCode);
        boolean fire = action == FIRE;
        switch (state) {
            case STATE_SPLASH:
                state = STATE_INTRO;
                splashStart = System.currentTimeMillis();
                break;
            case STATE_INTRO:
                state = STATE_HELP;
                break;
            case STATE_HELP:
                if (fire || softLeft || softRight) {
                    state = STATE_MENU;
                }
                break;
            case STATE_MENU:
                menuKey(action, softLeft, softRight);
                break;
            case STATE_LEVEL_CARD:
                if (action == LEFT) {
                    currentLevel = Math.max(0, currentLevel - 1);
                } else if (action == RIGHT) {
                    currentLevel = Math.min(LEVELS - 1, currentLevel + 1);
                } else if ((fire || softRight) && stars >= starGoals[currentLevel]) {
                    showPanels(STATE_LEVEL_INTRO);
                } else if (softLeft) {
                    state = STATE_MENU;
                }
                break;
            case STATE_LEVEL_INTRO:
            case STATE_NEXT_LEVEL:
                if (fire || softRight) {
                    play();
                } else if (softLeft) {
                    showCard();
                }
                break;
            case STATE_PLAY:
                if (fire) {
                    complete();
                } else if (softLeft) {
                    pauseStart = System.currentTimeMillis();
                    showPanels(STATE_PAUSED);
                }
                break;
            case STATE_PAUSED:
                if (fire || softRight) {
                    Clock.startTime += System.currentTimeMillis() - pauseStart;
                    state = STATE_PLAY;
                } else if (softLeft) {
                    showCard();
                }
                break;
            case STATE_LEVEL_COMPLETE:
                if ((fire || softRight) && currentLevel < LEVELS - 1 && stars >= starGoals[currentLevel + 1]) {
                    currentLevel++;
                    showPanels(STATE_NEXT_LEVEL);
                } else if (fire || softLeft || softRight) {
                    showCard();
                }
                break;
            case STATE_ACHIEVEMENT:
                if (fire || softLeft) {
                    state = STATE_MENU;
                    screenId = SCREEN_LIST;
                }
                break;
        }
    }

    // The menu's keys: the ring, its panel and dialog, and the achievements' list and detail.
    private void menuKey(int action, boolean softLeft, boolean back) {
        boolean select = action == FIRE || softLeft;
        if (screenId == SCREEN_LIST) {
            if (action == UP) {
                ListScreen.scrollUp();
            } else if (action == DOWN) {
                ListScreen.scrollDown();
            } else if (select && unlocked[ListScreen.selectedIndex]) {
                screenId = SCREEN_DETAIL;
            } else if (back) {
                screenId = SCREEN_RING;
            }
        } else if (screenId == SCREEN_DETAIL) {
            if (select) {
                selectedAchievement = ListScreen.selectedIndex;
                screenId = SCREEN_ACHIEVEMENT;
                showPanels(STATE_ACHIEVEMENT);
            } else if (back) {
                screenId = SCREEN_LIST;
            }
        } else if (menu.state == 3) {
            // the text panel
            if (action == UP) {
                menu.textScroll -= ResourceCache.fonts[1].lineHeight;
            } else if (action == DOWN) {
                menu.textScroll += ResourceCache.fonts[1].lineHeight;
            } else if (select || back) {
                menu.state = 2;
            }
        } else if (menu.state == 4) {
            // the exit dialog: the left soft key quits, the right one stays
            if (softLeft) {
                running = false;
                midlet.notifyDestroyed();
            } else if (back) {
                menu.state = 1;
            }
        } else if (action == LEFT) {
            menu.spinLeft();
        } else if (action == RIGHT) {
            menu.spinRight();
        } else if (select) {
            pick();
        }
    }

    private void pick() {
        String label = menu.getSelectedLabel();
        switch (menu.indexOfLabel(label)) {
            case 0:
                showCard();
                break;
            case 1:
                screenId = SCREEN_LIST;
                break;
            case 2:
                GameSettings.soundMode = 1 - GameSettings.soundMode;
                menu.setLabel(0, 2, soundLabel());
                break;
            case 3:
                menu.setPanel(label, ResourceCache.texts[33], 8, 40, screenWidth - 16, 130);
                menu.state = 3;
                break;
            case 4:
                menu.setPanel(label, ResourceCache.texts[34], 8, 40, screenWidth - 16, 130);
                menu.state = 3;
                break;
            case 5:
                menu.dialogText = label;
                menu.state = 4;
                break;
        }
    }

    // The level card: heading, level title panel, the level's picture between the back and skip
    // buttons, and the results panel; nothing moves.
    private static void showCard() {
        state = STATE_LEVEL_CARD;
        int[] x = {88, 88, 88, 16, 88, 160, 0};
        int[] y = {0, 18, 32, 99, 99, 99, 126};
        for (int i = 0; i < x.length; i++) {
            xPos[i] = x[i];
            yPos[i] = y[i];
            targetYs[i] = y[i];
        }
    }

    // The level's screens and the achievement card: a panel that comes down from the top, and a
    // bottom panel with the back and skip buttons that comes up from the bottom.
    private static void showPanels(int newState) {
        state = newState;
        animFrame = 0;
        setSpeed(3, 2);
        panelHeights[7] = 120;
        panelHeights[8] = 36;
        yPos[7] = -panelHeights[7];
        targetYs[7] = 30;
        yPos[8] = screenHeight;
        targetYs[8] = 160;
        xPos[4] = 20;
        xPos[6] = 156;
        yPos[4] = yPos[6] = yPos[8] + 18;
        targetYs[4] = targetYs[6] = targetYs[8] + 18;
    }

    // The level starts: its clock, and a wipe to its background.
    private static void play() {
        state = STATE_PLAY;
        Clock.startTime = System.currentTimeMillis();
        lastSlideChange = Clock.startTime;
        nextImage = currentLevel % 2 == 0 ? 6 : 7;
        nextSlideDirection = currentLevel % 3 - 1;
    }

    // The level ends: the stars the clock gives, the level's best stars and time, its attempts.
    private static void complete() {
        long time = clock.elapsed();
        bonusStars = starsFor(time);
        attempts[currentLevel]++;
        if (bonusStars > bestStars[currentLevel]) {
            stars += bonusStars - bestStars[currentLevel];
            bestStars[currentLevel] = bonusStars;
        }
        if (bestTimes[currentLevel] == 0 || time < bestTimes[currentLevel]) {
            bestTimes[currentLevel] = time;
        }
        showPanels(STATE_LEVEL_COMPLETE);
    }

    /** The stars a level finished after a time gives, as the HUD shows them still available. */
    static int starsFor(long time) {
        if (time < 46 * 1000) {
            return 5;
        } else if (time < 56 * 1000) {
            return 4;
        } else if (time < 66 * 1000) {
            return 3;
        } else if (time < 91 * 1000) {
            return 2;
        }
        return 1;
    }
}
