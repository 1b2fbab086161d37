/*
 * Runs a side-scrolling game on one full-screen canvas, with phases for the menu, level loading,
 * play, a death animation and game over, chosen by gameState. After init, two threads share the
 * canvas fields. One calls calculate every 80 ms to advance the world. The other calls keyEvents
 * and, while redraw is set, KPaint every 40 ms. calculate and keyEvents are synchronized on the
 * canvas; KPaint is not. loadLevel builds four TiledLayers from a tileset image and four
 * comma-separated text resources, and calculate scrolls those layers and tests them for collisions
 * with the player sprite.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;

/**
 * All game state lives in fields that both worker threads read and write; gameState picks the
 * branch taken in KPaint, keyEvents and calculate.
 */
public class cnv extends GameCanvas {

    /**
     * Shared generator behind getarandomval, which picks the respawn positions of the Sinek and
     * Kartal sprites.
     */
    public Random Rnd = new Random();

    /**
     * Owning MIDlet: compared in startApp to decide whether to rebuild the canvas, and asked to
     * destroy itself when Quit is chosen.
     */
    public Rango Mum;
    /**
     * Both worker loops test this at the top of each pass and run until it is true.
     */
    private boolean stopped;
    private boolean sound = false;
    GameTimer gameTimer;
    GamePainter gamePainter;
    private int paintDelay = 40;     // repaint the screen every 40msec
    private int calculateDelay = 80; // calculate the game status every 80msec
    public int sWidth;
    public int sHeight;
    /**
     * Game phase: 0 menu, 1 loading the next level, 3 playing, 4 death animation then restart, 5
     * game over; no code here assigns 2.
     */
    public int gameState;
    /**
     * 2 when the screen is narrower than 200 pixels, else 1; sizes and speeds written as n /
     * dividor are halved by integer division on small screens, e.g. 32 / 2 = 16-pixel tiles and 2
     * / 2 = 1 gravity step.
     */
    private int dividor;
    /**
     * Graphics of the GameCanvas off-screen buffer; KPaint draws into it and flushGraphics copies
     * it to the display.
     */
    private Graphics doubleBuffer;
    private Sprite Rango_sprite;
    private Sprite Sinek_sprite;
    private Sprite Kartal_sprite;
    private Image TempImage;
    private Image kafa;
    private Image sinek;
    private Image loading;
    private Image gameOver;
    private Image acilis;
    private Image play;
    private Image quit;
    /**
     * Paints left for the tongue line. FIRE sets it to 5 and KPaint decrements it, so at 40 ms per
     * paint it shows for about 200 ms; while it is positive, calculate tests for a catch.
     */
    private int tongue;
    private int sinek_x;
    private int kartal_x;
    private int frame;
    /**
     * Pause counter in ticks for states 4 and 5, separate from the animation counter
     * Rango_FramesLeft.
     */
    private int framesLeft = 0;
    private int level;
    private int tileType;
    /**
     * Holds running, duckRunning or jumping; it gates which keys act and which collisions are
     * checked.
     */
    private int RangoStatus;
    private int Lives;
    /**
     * Ticks left in the current duck or fall animation.
     */
    private int Rango_FramesLeft;
    /**
     * Flies still to catch. It starts at kalanSinekMax, and the level ends only when it would drop
     * below 0, so a level takes kalanSinekMax + 1 catches, e.g. 11 on the first.
     */
    private int kalanSinek;
    private int kalanSinekMax;
    /**
     * Frame indices into the player sheet, which init cuts into 6 columns by 5 rows (30 frames);
     * the duck sequence repeats one 7-frame cycle three times, so it lasts 21 ticks.
     */
    private int[] seqRun = {0, 1, 2, 3, 4, 5, 6};
    private int[] seqDuck = {7, 8, 9, 10, 11, 12, 13, 7, 8, 9, 10, 11, 12, 13, 7, 8, 9, 10, 11, 12, 13};
    private int[] seqJump = {14};
    private int[] seqFallDown = {15, 16, 17, 18, 19, 20};
    private int[] seqFallUp = {21, 22, 23, 24, 25, 26};
    private int rangoBaseX;
    private int rangoBaseY;
    private int rangoVx;
    private int rangoVy;
    /**
     * Values for RangoStatus.
     */
    private int running = 0;
    private int duckRunning = 1;
    private int jumping = 2;
    /**
     * Highlighted menu entry: 0 Play, 1 Quit.
     */
    private int menu = 0;
    private TiledLayer back;
    private TiledLayer obstacles;
    private TiledLayer Platform;
    private TiledLayer ForeGround;
    /**
     * Top y of all four tiled layers; 10 rows of 32 / dividor pixels are 320 / dividor high, so
     * the layers' bottom sits on the screen bottom.
     */
    private int LayerY;
    private int back_x;
    private int obstacles_x;
    private int Platform_x;
    private int ForeGround_x;
    /**
     * The painter draws only while this is set. The menu, loading and game-over branches of KPaint
     * clear it after one frame, while play and death keep redrawing on every pass.
     */
    private boolean redraw;
    /**
     * Set only after a pass with no keys held, so each menu action fires once per press rather
     * than every 40 ms while the key is down.
     */
    private boolean ky_rls;

    /**
     * Simulation loop: calls calculate, then sleeps for what is left of calculateDelay, e.g. 80 -
     * 30 = 50 ms if calculate took 30 ms; a pass longer than 80 ms starts the next one at once.
     */
    static class GameTimer extends Thread {

        private final cnv canvas;

        GameTimer(cnv lcnv) {
            canvas = lcnv;
        }

        public void run() {
            long startTime = 0;
            while (!canvas.stopped) {
                startTime = System.currentTimeMillis();
                canvas.calculate(); // recalculate game status
                startTime = System.currentTimeMillis() - startTime;
                try {
                    if (startTime < canvas.calculateDelay) {
                        Thread.sleep(canvas.calculateDelay - startTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Input and display loop at paintDelay: reads keys on every pass but paints only while redraw
     * is set, using the same remaining-time sleep as GameTimer.
     */
    static class GamePainter extends Thread {

        private final cnv canvas;

        GamePainter(cnv lcnv) {
            canvas = lcnv;
        }

        public void run() {
            long startTime = 0;
            while (!canvas.stopped) {
                startTime = System.currentTimeMillis();
                canvas.keyEvents();
                if (canvas.redraw == true) {
                    canvas.KPaint(canvas.doubleBuffer);
                }
                startTime = System.currentTimeMillis() - startTime;
                try {
                    if (startTime < canvas.paintDelay) {
                        Thread.sleep(canvas.paintDelay - startTime);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * suppress goes to GameCanvas and decides whether game keys also reach the ordinary key
     * callbacks; this class polls keys with getKeyStates.
     */
    public cnv(boolean suppress, Rango mama) {
        super(suppress);
        setFullScreenMode(true);
        Mum = mama;
    }

    /**
     * Draws the current gameState into the off-screen buffer, then flushes it. Layers and sprites
     * are painted back to front, so obstacles, foreground and the Kartal sprite cover the player.
     * States 3 and 4 need loadLevel to have built the layers first.
     */
    public void KPaint(Graphics g) {
        switch (gameState) {
            case 0:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, sWidth, sHeight);
                // Menu layout: start picture anchored bottom-centre, Quit in the bottom-right
                // corner, and Play stacked above it with a 2-pixel gap.
                g.drawImage(acilis, sWidth / 2, sHeight, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawImage(quit, sWidth - 2, sHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
                int t_height = quit.getHeight();
                g.drawImage(play, sWidth - 2, sHeight - 4 - t_height, Graphics.BOTTOM | Graphics.RIGHT);
                redraw = false;
                break;
            case 1:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, sWidth, sHeight);
                g.drawImage(loading, sWidth / 2, (sHeight) / 2, Graphics.VCENTER | Graphics.HCENTER);
                redraw = false;
                break;
            case 3:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, sWidth, sHeight);
                back.paint(g);
                Platform.paint(g);
                // Tongue: three one-pixel lines, one below another, make a 3-pixel stroke from 70
                // / dividor right and 10 / dividor down of the player's base position to 120 /
                // dividor right, at the fly's height.
                if (tongue > 0) {
                    g.setColor(255, 0, 0);
                    g.drawLine(rangoBaseX + 70 / dividor, rangoBaseY + 10 / dividor, rangoBaseX + 120 / dividor, Sinek_sprite.getY());
                    g.drawLine(rangoBaseX + 70 / dividor, rangoBaseY + 10 / dividor + 1, rangoBaseX + 120 / dividor, Sinek_sprite.getY());
                    g.drawLine(rangoBaseX + 70 / dividor, rangoBaseY + 10 / dividor + 2, rangoBaseX + 120 / dividor, Sinek_sprite.getY());
                    tongue--;
                }
                Rango_sprite.paint(g);
                Sinek_sprite.paint(g);
                obstacles.paint(g);
                ForeGround.paint(g);
                if (level > 1) {
                    Kartal_sprite.paint(g);
                }
                // One head icon per remaining life, 21 pixels apart from the left edge; none show
                // once Lives reaches 0.
                for (int i = 0; i < Lives; i++) {
                    g.drawImage(kafa, i * 21, 0, Graphics.TOP | Graphics.LEFT);
                }
                g.drawImage(sinek, sWidth - 4, 0, Graphics.TOP | Graphics.RIGHT);
                g.setColor(0, 0, 0);
                // Remaining-fly bar whose height in pixels is the percentage left, e.g. 6 of 12
                // gives 50.
                g.fillRect(sWidth - 8, 10, 3, (kalanSinek * 100) / kalanSinekMax);
                break;
            case 4:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, sWidth, sHeight);
                back.paint(g);
                Platform.paint(g);
                Rango_sprite.paint(g);
                Sinek_sprite.paint(g);
                obstacles.paint(g);
                ForeGround.paint(g);
                if (level > 1) {
                    Kartal_sprite.paint(g);
                }
                break;
            case 5:
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, sWidth, sHeight);
                g.drawImage(gameOver, sWidth / 2, sHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
                redraw = false;
                break;
            default:
                break;
        }
        // Runs for every state, including those that draw nothing, pushing the buffer as it
        // stands.
        this.flushGraphics();
    }

    /**
     * Ordinary repaint requests show the off-screen buffer that GameCanvas keeps.
     */
    public void paint(Graphics g) {
        super.paint(g);
    }

    /**
     * Polls the key bitmask once per painter pass. The menu compares whole states and waits for a
     * release; play tests single bits, so combined keys work.
     */
    public synchronized void keyEvents() {
        int state = getKeyStates();
        switch (gameState) {
            case 0:
                if (ky_rls) {
                    // UP always ends with Play highlighted and DOWN with Quit, because the step is
                    // clamped straight back, e.g. UP from 1 goes to 2 and then to 0; each press
                    // reloads both button images.
                    if (state == UP_PRESSED) {
                        menu++;
                        if (menu > 0) {
                            menu = 0;
                            try {
                                play = Image.createImage("/play_on.png");
                            } catch (IOException ex) {
                                System.out.println("play_on is not loaded properly");
                            }
                            try {
                                quit = Image.createImage("/quit.png");
                            } catch (IOException ex) {
                                System.out.println("quit is not loaded properly");
                            }
                            redraw = true;
                        }
                    }
                    if (state == DOWN_PRESSED) {
                        menu--;
                        if (menu < 1) {
                            menu = 1;
                            try {
                                play = Image.createImage("/play.png");
                            } catch (IOException ex) {
                                System.out.println("play is not loaded properly");
                            }
                            try {
                                quit = Image.createImage("/quit_on.png");
                            } catch (IOException ex) {
                                System.out.println("quit_on is not loaded properly");
                            }
                            redraw = true;
                        }
                    }
                    // Play disarms ky_rls and moves to loading, which the next calculate tick
                    // handles; Quit asks the MIDlet to destroy itself.
                    if (state == FIRE_PRESSED) {
                        switch (menu) {
                            case 0:
                                redraw = true;
                                ky_rls = false;
                                menu = 0;
                                gameState = 1;
                                break;
                            case 1:
                                Mum.destroyApp(true);
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Runs on every menu pass: a pass with no keys arms ky_rls for the next press, and
                // any held key disarms it.
                if (state == 0) {
                    ky_rls = true;
                } else {
                    ky_rls = false;
                }
                break;
            case 3:
                // Jump from running or ducking starts rising at 12 / dividor pixels per tick. UP
                // is tested before DOWN, so pressing both while running jumps.
                if ((state & UP_PRESSED) != 0 && RangoStatus == running) {
                    Rango_sprite.setFrameSequence(seqJump);
                    RangoStatus = jumping;
                    rangoVy = -12 / dividor;
                }
                if ((state & UP_PRESSED) != 0 && RangoStatus == duckRunning) {
                    Rango_sprite.setFrameSequence(seqJump);
                    RangoStatus = jumping;
                    rangoVy = -12 / dividor;
                }
                // The duck lasts seqDuck.length ticks, counted down in calculate.
                if ((state & DOWN_PRESSED) != 0 && RangoStatus == running) {
                    Rango_sprite.setFrameSequence(seqDuck);
                    RangoStatus = duckRunning;
                    Rango_FramesLeft = seqDuck.length;
                }
                // The tongue can start only while running.
                if ((state & FIRE_PRESSED) != 0 && RangoStatus == running) {
                    tongue = 5;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Must run once after construction. It sets sizes and dividor, starts both threads, loads and
     * places the sprites and images, and ends with beginGame. The threads already run during
     * loading, but redraw stays false and calculate ignores state 0 until beginGame sets redraw.
     */
    public void init() {
        redraw = false;
        ky_rls = false;
        sWidth = this.getWidth();
        sHeight = this.getHeight();
        if (sWidth < 200) {
            dividor = 2;
        } else {
            dividor = 1;
        }
        gameTimer = new GameTimer(this);
        gamePainter = new GamePainter(this);
        doubleBuffer = this.getGraphics();
        gameTimer.start();
        gamePainter.start();
        try {
            TempImage = Image.createImage("/rango.png");
        } catch (IOException ex) {
            System.out.println("rango is not loaded properly");
        }
        // The player sheet is 6 by 5 frames, the Sinek sheet 2 by 1 and the Kartal sheet 3 by 1;
        // TempImage is dropped and collected between loads.
        Rango_sprite = new Sprite(TempImage, TempImage.getWidth() / 6, TempImage.getHeight() / 5);
        Rango_sprite.setFrameSequence(seqRun);
        Rango_sprite.setRefPixelPosition(0, TempImage.getHeight() / 5);
        TempImage = null;
        System.gc();
        try {
            TempImage = Image.createImage("/sinekset.png");
        } catch (IOException ex) {
            System.out.println("sinekset is not loaded properly");
        }
        Sinek_sprite = new Sprite(TempImage, TempImage.getWidth() / 2, TempImage.getHeight());
        Sinek_sprite.setFrameSequence(new int[]{0, 1});
        TempImage = null;
        System.gc();
        try {
            TempImage = Image.createImage("/kartal.png");
        } catch (IOException ex) {
            System.out.println("kartal is not loaded properly");
        }
        Kartal_sprite = new Sprite(TempImage, TempImage.getWidth() / 3, TempImage.getHeight());
        Kartal_sprite.setFrameSequence(new int[]{0, 1, 2});
        try {
            kafa = Image.createImage("/icon.png");
        } catch (IOException ex) {
            System.out.println("icon is not loaded properly");
        }
        try {
            sinek = Image.createImage("/sinek.png");
        } catch (IOException ex) {
            System.out.println("sinek is not loaded properly");
        }
        try {
            loading = Image.createImage("/loading.png");
        } catch (IOException ex) {
            System.out.println("loading is not loaded properly");
        }
        try {
            gameOver = Image.createImage("/gameover.png");
        } catch (IOException ex) {
            System.out.println("gameover is not loaded properly");
        }
        rangoBaseX = 0;
        // Ground line: the player's bottom sits 82 / dividor pixels above the screen bottom, and
        // the fly later flies at this same y.
        rangoBaseY = sHeight - Rango_sprite.getHeight() - 82 / dividor;
        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
        Sinek_sprite.setPosition(rangoBaseX + 100, rangoBaseY);
        // The Kartal sprite sits five tile rows plus its own height above the bottom; calculate
        // changes only its x.
        Kartal_sprite.setPosition(rangoBaseX + 400, sHeight - 5 * (32 / dividor) - Kartal_sprite.getHeight());
        TempImage = null;
        System.gc();
        beginGame();
        System.gc();
    }

    /**
     * Resets to the menu with three lives, level 0 and tile set 0, and reloads the menu images
     * that loading drops; called from init and when game over ends.
     */
    private void beginGame() {
        gameState = 0;
        try {
            acilis = Image.createImage("/acilis.png");
        } catch (IOException ex) {
            System.out.println("acilis is not loaded properly");
        }
        try {
            play = Image.createImage("/play_on.png");
        } catch (IOException ex) {
            System.out.println("play_on is not loaded properly");
        }
        try {
            quit = Image.createImage("/quit.png");
        } catch (IOException ex) {
            System.out.println("quit is not loaded properly");
        }
        // A start image larger than the screen widens sWidth and sHeight to its size, and every
        // sprite is placed again from the new height.
        if (sWidth < acilis.getWidth()) {
            sWidth = acilis.getWidth();
        }
        if (sHeight < acilis.getHeight()) {
            sHeight = acilis.getHeight();
            rangoBaseY = sHeight - Rango_sprite.getHeight() - 82 / dividor;
            Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
            Sinek_sprite.setPosition(rangoBaseX + 100, rangoBaseY);
            Kartal_sprite.setPosition(rangoBaseX + 400, sHeight - 5 * (32 / dividor) - Kartal_sprite.getHeight());
            LayerY = sHeight - 320 / dividor;
        }
        menu = 0;
        tongue = 0;
        tileType = 0;
        level = 0;
        LayerY = sHeight - 320 / dividor;
        back_x = 0;
        obstacles_x = 0;
        Platform_x = 0;
        ForeGround_x = 0;
        tileType = 0;
        Lives = 3;
        RangoStatus = running;
        // Sinek and Kartal start off the right edge, 20 and 100 pixels past it.
        sinek_x = sWidth + 20;
        kartal_x = sWidth + 100;
        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
        Rango_sprite.setFrameSequence(seqRun);
        Sinek_sprite.setPosition(rangoBaseX + 100, rangoBaseY);
        rangoVx = 0;
        rangoVy = 0;
        System.gc();
        redraw = true;
    }

    /**
     * Multiplies two random ints, letting overflow wrap, flips a negative product positive and
     * reduces it modulo upperLimit, e.g. a product of -123 with upperLimit 50 gives 123, then 23.
     */
    public int getarandomval(int upperLimit) {
        boolean fault = true;
        int val = 0;
        int val1 = 0;
        int val2 = 0;
        while (fault) {
            try {
                val1 = Rnd.nextInt();
                val2 = Rnd.nextInt();
                val = val1 * val2;
                if (val < 0) {
                    val = val * -1;
                }
                fault = false;
            } catch (ArithmeticException ex) {
                fault = true;
            }
        }
        return val % upperLimit;
    }

    public int Absolute(int value) {
        if (value < 0) {
            value = value * (-1);
        }
        return value;
    }

    /**
     * One simulation tick, every 80 ms from GameTimer. State 1 loads a level; 3 scrolls and
     * applies movement, catches and collisions; 4 plays the death animation, then restarts or
     * ends; 5 waits, then returns to the menu.
     */
    public synchronized void calculate() {
        frame++;
        if (frame > 3) {
            frame = 0;
        }
        switch (gameState) {
            // Menu images are released before the level loads, and redraw is set so the new level
            // appears.
            case 1:
                acilis = null;
                play = null;
                quit = null;
                System.gc();
                loadLevel(tileType);
                gameState = 3;
                redraw = true;
                break;
            case 3:
                // The background scrolls at half the speed of the other three layers. Each layer
                // wraps to x 0 once past -1920 / dividor, which leaves 448 of 2368 pixels (14 of
                // 74 columns) at full size; a wrapped layer shows at 0 from the next tick.
                back_x -= 4 / dividor;
                obstacles_x -= 8 / dividor;
                Platform_x -= 8 / dividor;
                ForeGround_x -= 8 / dividor;
                back.setPosition(back_x, LayerY);
                obstacles.setPosition(obstacles_x, LayerY);
                Platform.setPosition(Platform_x, LayerY);
                ForeGround.setPosition(ForeGround_x, LayerY);
                if (back_x < -1920 / dividor) {
                    back_x = 0;
                }
                if (obstacles_x < -1920 / dividor) {
                    obstacles_x = 0;
                }
                if (Platform_x < -1920 / dividor) {
                    Platform_x = 0;
                }
                if (ForeGround_x < -1920 / dividor) {
                    ForeGround_x = 0;
                }
                // The fly respawns just past the right edge, offset by getarandomval(50).
                sinek_x -= 8 / dividor;
                if (sinek_x < 0) {
                    sinek_x = sWidth + getarandomval(50);
                }
                // The Kartal sprite moves only once level exceeds 1, which is from the second
                // loaded level on, since loadLevel raises level after each load. Once fully off
                // the left edge it respawns 200 pixels plus getarandomval(740) past the right
                // edge.
                if (level > 1) {
                    kartal_x -= 12 / dividor;
                    if (kartal_x < 0 - Kartal_sprite.getWidth()) {
                        kartal_x = sWidth + 200 + getarandomval(740);
                    }
                }

                // Catch: while the tongue shows, the tongue tip is at 120 / dividor and the fly's
                // x comes from the previous tick; a gap under 10 / dividor counts one fly and
                // respawns it, e.g. tip 120 and fly 113 give 7 < 10. Dropping below 0 clamps the
                // count and moves to loading the next level.
                if (tongue > 0 && Absolute((rangoBaseX + 120 / dividor) - Sinek_sprite.getX()) < 10 / dividor) {
                    kalanSinek--;
                    sinek_x = sWidth + getarandomval(50);
                    if (kalanSinek < 0) {
                        kalanSinek = 0;
                        gameState = 1;
                    }
                }
                Rango_sprite.move(rangoVx, rangoVy);
                Rango_sprite.nextFrame();
                Sinek_sprite.setPosition(sinek_x, rangoBaseY);
                Sinek_sprite.nextFrame();
                if (level > 1) {
                    Kartal_sprite.setPosition(kartal_x, Kartal_sprite.getY());
                    Kartal_sprite.nextFrame();
                }
                // Gravity adds 2 / dividor after each move. At full size the moves run -12, -10 …
                // 10, 12: 13 ticks summing to 0. The velocity then reaches 14 > 12, which ends the
                // jump and snaps the sprite to the base; with dividor 2 the moves run -6 … 6.
                if (RangoStatus == jumping) {
                    rangoVy += 2 / dividor;
                    if (rangoVy > 12 / dividor) {
                        rangoVy = 0;
                        RangoStatus = running;
                        Rango_sprite.setFrameSequence(seqRun);
                        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                    }
                }
                // With 21 loaded, the duck runs 21 ticks of decrements and returns to running on
                // the 22nd.
                if (RangoStatus == duckRunning) {
                    if (Rango_FramesLeft > 0) {
                        Rango_FramesLeft--;
                    } else {
                        Rango_FramesLeft = 0;
                        RangoStatus = running;
                        Rango_sprite.setFrameSequence(seqRun);
                        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                    }
                }
                // The collision checks are separate ifs, so several can fire in one tick; each one
                // takes a life, and the last to fire sets the animation. Each moves to state 4,
                // puts the sprite back at the base and hides the tongue.
                if (Rango_sprite.collidesWith(obstacles, true)) {
                    gameState = 4;
                    Rango_sprite.setFrameSequence(seqFallDown);
                    Rango_FramesLeft = seqFallDown.length - 1;
                    Lives--;
                    rangoVx = 12 / dividor;
                    rangoVy = 0;
                    Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                    framesLeft = 10;
                    tongue = 0;
                }
                // Ducking passes under foreground tiles.
                if (RangoStatus != duckRunning) {
                    if (Rango_sprite.collidesWith(ForeGround, true)) {
                        gameState = 4;
                        Rango_sprite.setFrameSequence(seqFallUp);
                        Rango_FramesLeft = seqFallUp.length - 1;
                        Lives--;
                        rangoVx = 12 / dividor;
                        rangoVy = 0;
                        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                        framesLeft = 10;
                        tongue = 0;
                    }
                }
                // While running or ducking, the player must overlap a Platform tile; a gap starts
                // a 30-tick drop down and to the right on frame 21. Jumping skips this test and
                // the Kartal test.
                if (RangoStatus != jumping) {
                    if (!Rango_sprite.collidesWith(Platform, true)) {
                        gameState = 4;
                        Rango_sprite.setFrameSequence(new int[]{21});
                        Rango_FramesLeft = 30;
                        Lives--;
                        rangoVx = 8 / dividor;
                        rangoVy = 12 / dividor;
                        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                        framesLeft = 10;
                        tongue = 0;
                    }
                    if (level > 1 && Rango_sprite.collidesWith(Kartal_sprite, true)) {
                        gameState = 4;
                        Rango_sprite.setFrameSequence(seqFallUp);
                        Rango_FramesLeft = seqFallUp.length - 1;
                        Lives--;
                        rangoVx = 12 / dividor;
                        rangoVy = 0;
                        Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                        framesLeft = 10;
                        tongue = 0;
                    }
                }
                break;
            // Death plays the fall for Rango_FramesLeft ticks. If Lives went below 0 the game
            // ends; otherwise it waits framesLeft ticks (10, about 800 ms) and restarts the level
            // from its start. Lives starts at 3, so the fourth death ends the game, and the fly
            // count carries over.
            case 4:
                if (Rango_FramesLeft > 0) {
                    Rango_sprite.move(rangoVx, rangoVy);
                    Rango_sprite.nextFrame();
                    Rango_FramesLeft--;
                } else {
                    if (Lives < 0) {
                        gameState = 5;
                        framesLeft = 10;
                        break;
                    }
                    if (framesLeft > 0) {
                        framesLeft--;
                        break;
                    } else {
                        framesLeft = 0;
                    }
                    gameState = 3;
                    Rango_sprite.setFrameSequence(seqRun);
                    rangoVx = 0;
                    rangoVy = 0;
                    Rango_sprite.setPosition(rangoBaseX, rangoBaseY);
                    RangoStatus = running;
                    back_x = 0;
                    obstacles_x = 0;
                    Platform_x = 0;
                    ForeGround_x = 0;
                    back.setPosition(back_x, LayerY);
                    obstacles.setPosition(obstacles_x, LayerY);
                    Platform.setPosition(Platform_x, LayerY);
                    ForeGround.setPosition(ForeGround_x, LayerY);
                    kartal_x = sWidth + 200 + getarandomval(740);
                }
                break;
            // Game over shows for 10 ticks, then the layers are dropped and beginGame returns to
            // the menu.
            case 5:
                if (framesLeft > 0) {
                    framesLeft--;
                } else {
                    back_x = 0;
                    obstacles_x = 0;
                    Platform_x = 0;
                    ForeGround_x = 0;
                    back = null;
                    obstacles = null;
                    Platform = null;
                    ForeGround = null;
                    beginGame();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the four layers for tile set lvl (0 to 2; any other value keeps the first set's
     * names). The fly quota is computed before level is raised, so the first level asks for 10 and
     * the second for 12; tileType cycles 0, 1, 2, 0 on each load.
     */
    private void loadLevel(int lvl) {
        kalanSinek = 10 + (level * 2);
        kalanSinekMax = 10 + (level * 2);
        String fileName = "/lvl1.png";
        String backName = "back1.txt";
        String platformName = "platform1.txt";
        String kurbaName = "kurba1.txt";
        String foregroundName = "fore1.txt";
        switch (lvl) {
            case 0:
                fileName = "/lvl1.png";
                backName = "back1.txt";
                platformName = "platform1.txt";
                kurbaName = "kurba1.txt";
                foregroundName = "fore1.txt";
                break;

            case 1:
                fileName = "/lvl2.png";
                backName = "back2.txt";
                platformName = "platform2.txt";
                kurbaName = "kurba2.txt";
                foregroundName = "fore2.txt";
                break;

            case 2:
                fileName = "/lvl3.png";
                backName = "back3.txt";
                platformName = "platform3.txt";
                kurbaName = "kurba3.txt";
                foregroundName = "fore3.txt";
                break;

            default:
                break;
        }
        try {
            TempImage = Image.createImage(fileName);
        } catch (IOException ex) {
            System.out.println(fileName + " is not loaded properly");
        }
        // All four layers are 74 by 10 cells drawn from one tileset image, with cells 32 / dividor
        // pixels square.
        back = new TiledLayer(74, 10, TempImage, 32 / dividor, 32 / dividor);
        Platform = new TiledLayer(74, 10, TempImage, 32 / dividor, 32 / dividor);
        obstacles = new TiledLayer(74, 10, TempImage, 32 / dividor, 32 / dividor);
        ForeGround = new TiledLayer(74, 10, TempImage, 32 / dividor, 32 / dividor);
        TempImage = null;
        System.gc();
        LayerY = sHeight - 320 / dividor;
        back.setPosition(0, LayerY);
        Platform.setPosition(0, LayerY);
        obstacles.setPosition(0, LayerY);
        ForeGround.setPosition(0, LayerY);

        String[] backData = splitString(file(backName), ",");
        String[] platformData = splitString(file(platformName), ",");
        String[] kurbaData = splitString(file(kurbaName), ",");
        String[] foreGroundData = splitString(file(foregroundName), ",");
        // Each text file must hold at least 740 comma-separated integers, read row by row, so cell
        // (x, y) takes entry y * 74 + x, e.g. (3, 2) takes 151. A missing file makes file return
        // null, and splitString then throws NullPointerException.
        int pntr = 0;
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 74; x++) {
                back.setCell(x, y, Integer.parseInt(backData[pntr]));
                Platform.setCell(x, y, Integer.parseInt(platformData[pntr]));
                obstacles.setCell(x, y, Integer.parseInt(kurbaData[pntr]));
                ForeGround.setCell(x, y, Integer.parseInt(foreGroundData[pntr]));
                pntr++;
            }
        }
        System.gc();
        level++;
        tileType++;
        if (tileType > 2) {
            tileType = 0;
        }
    }

    /**
     * Reads a whole resource, turning each byte into one char of the same value; any exception,
     * including reading a null stream when the resource is absent, returns null.
     */
    private String file(String flnm) {
        InputStream is = this.getClass().getResourceAsStream(flnm);
        StringBuffer sb = new StringBuffer();
        try {
            int i = 0;
            while ((i = is.read()) != -1) {
                sb.append((char) i);
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Splits on every occurrence of separator and keeps empty pieces, so the result always has one
     * more entry than there are separators, e.g. "1,,2," gives "1", "", "2", "". A null original
     * throws NullPointerException.
     */
    public String[] splitString(String original, String separator) {

        Vector nodes = new Vector();

        int index = original.indexOf(separator);

        while (index >= 0) {
            nodes.addElement(original.substring(0, index));

            original = original.substring(index + separator.length());

            index = original.indexOf(separator);
        }

        nodes.addElement(original);

        final String[] result = new String[nodes.size()];

        if (nodes.size() > 0) {
            for (int loop = 0; loop < nodes.size(); loop++) {
                result[loop] = (String) nodes.elementAt(loop);
            }
        }
        nodes.removeAllElements();
        nodes.setSize(0);
        nodes = null;
        return result;
    }
}
