/*
 * Runs the whole game screen as one state machine: the int state chooses what paint draws and how
 * keyPressed reacts, moving through loading, intro, menus, level selection, board animations,
 * play, level clear, game over and score submission. A FrameTask is scheduled at a fixed 70 ms
 * period, and most animations advance by decrementing stateTimer inside their draw method, so each
 * paint is one frame and a transition happens when that counter reaches zero. Images load lazily
 * in three groups guarded by menuImagesLoaded, gameImagesLoaded and levelImagesLoaded; setState
 * drops them all and closes the music, while a plain state assignment keeps them. The board is a
 * 5x5 grid of ToggleFlags read from a map resource, and a FIRE press toggles the chosen monk and
 * its four neighbours until every monk is inverted.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Layout coordinates are fixed for a 240 x 320 screen, the same size given to TextRenderer and
 * ScrollViewport in the constructor.
 */
public final class GameCanvas extends Canvas {
  /**
   * Sum of levelScore over the levels cleared in the current game; it is reset to 0 when the story
   * screen is painted and is drawn as four digits, so the screens that show it expect 0 to 9999.
   */
  public static int      totalScore;
  /**
   * Set to 100 when a level starts and lowered by one on each FIRE move; reaching 0 ends the game,
   * and on a clear the remainder is added to totalScore.
   */
  public int             levelScore;
  /**
   * The order matches the cases in activatePauseItem.
   */
  private final String   pauseMenuItems[]  = { "Save Game And Exit", "Continue", "New Game", "Exit Game" };
  /**
   * Not final because index 2 is rewritten when sound is toggled; positions must match the switch
   * in activateMainMenuItem.
   */
  private String         mainMenuItems[]   = { "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Lanternware", "Exit" };
  /**
   * One letter per row of countries, so letters[k] is the initial shown for countries[k]; both
   * hold 26 entries and the country screen wraps at index 25.
   */
  private String         letters[]         = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z" };
  /**
   * Each row ends in "other", so every letter, including the two with no listed country, has at
   * least one entry to pick.
   */
  private String         countries[][]     = { { "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" }, { "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" }, { "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" }, { "Denmark", "other" }, { "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" }, { "Finland", "France", "other" }, { "Germany", "Ghana", "Greece", "other" }, { "Hong Kong", "Hungary", "other" }, { "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" }, { "Jamaica", "Japan", "Jordan", "other" }, { "Kazakhstan", "Kenya", "Kuwait", "other" }, { "Latvia", "Lebanon", "Libya", "Lithuania", "other" }, { "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" }, { "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" }, { "Oman", "other" }, { "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" }, { "Qatar", "other" }, { "Romania", "Russia", "other" }, { "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" }, { "Taiwan", "Tanzania", "Thailand", "Turkey", "other" }, { "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" }, { "Venezuela", "Vietnam", "other" }, { "other" }, { "other" }, { "Yemen", "other" }, { "Zambia", "Zimbabwe", "other" } };

  private Image          blackMenuImage;
  private Image          whiteMenuImage;
  private Image          blackHelpImage;
  private Image          levelDigitImages[];
  private Image          scoreDigitImages[];
  private Image          loadingImage;
  private Image          introImage;
  private Image          lockImage;
  private Image          btn01Image;
  private Image          btn02Image;
  private Image          btnImage;
  private Image          continueImage;
  private Image          saveScoreImage;
  private Image          backgroundImage;
  private Image          menuBackgroundImage;
  private Image          levelUpImage;
  private Image          gameBreakImage;
  private Image          gameOverImage;
  /**
   * Three running frames, cycled by stateTimer % 4 or animTimer % 4 in the running animations.
   */
  private Image          runningImages[];
  /**
   * monkImages[0] is the pose for a monk whose inverted flag is false, monkImages[2] for true, and
   * monkImages[1] the middle frame of a flip.
   */
  private Image          monkImages[];
  private Image          fullImage;
  private Image          borderImage;
  private Image          treeImage;
  private Image          scoreImage;
  private Image          movesImage;
  private Image          joystickImage;
  private Image          levelLabelImage;
  /**
   * Pose drawn by drawMonkStanding: null after setState, monkImages[0] at the start of a level and
   * fullImage after a win, and the value decides where the stance sequence leads.
   */
  private Image          currentMonkImage;

  /**
   * Frame countdown shared by the animated states; each is entered with a start value and its draw
   * method decrements it once per paint, changing state at zero.
   */
  private int            stateTimer;
  /**
   * Current screen number; paint and keyPressed both switch on it.
   */
  private int            state;
  private Timer          gameTimer;
  private boolean        menuImagesLoaded;
  private boolean        gameImagesLoaded;
  private boolean        levelImagesLoaded;
  /**
   * Translation last used for the board, copied from camera after board frames so drawBoardPlay
   * and drawBoardScroll start from where the view was.
   */
  private int            offsetX;
  private int            offsetY;
  /**
   * Cycle counter for the running monk in drawHud; it counts down from 150 and restarts at 0.
   */
  private int            animTimer;

  private TextRenderer   dialogBox;
  private IsoCursor      cursor;
  /**
   * Player shared by the intro tune and the flip sound; setState closes it.
   */
  private Player         music;
  /**
   * Indexed as board[i][j] with i across and j down the isometric grid; null cells are empty, and
   * every non-null monk must have its inverted flag set for the level to be cleared.
   */
  private ToggleFlags[][] board;

  private boolean        soundOn;
  private GlobalScoreForm globalScoreScreen;

  private int            mainMenuIndex;
  private int            pauseMenuIndex;
  /**
   * Selected level, 1 to 15, used for the map resource name and the banner digits.
   */
  private int            level;
  /**
   * Viewport over the board background; its offset is the translation used when drawing the board.
   */
  private ScrollViewport camera;

  private ShaoLinMonks_N240_320 midlet;
  private ScoreSubmitForm submitScreen;
  /**
   * Index of the letter row in countries, 0 to 25; countryItemIndex is the entry within that row.
   */
  private int            countryIndex = 0;
  private int            countryItemIndex = 0;
  /**
   * Progress through the two camera moves in drawMonkStanding; it goes back to 0 after the second.
   */
  private int            stanceStep;
  private int movesCount;
  /**
   * Highest level that can be picked on the level select screen; 16 means all 15 levels are open.
   */
  private int   unlockedLevel;

  /**
   * While true, paint draws only the pause bar, so no draw method runs and neither stateTimer nor
   * animTimer counts down; the animation resumes where it stopped.
   */
  private boolean        paused;

  public GameCanvas( ShaoLinMonks_N240_320 midlet ) {
    this.midlet = midlet;
    gameTimer = new Timer();
    setFullScreenMode( true );
    // Runs the FrameTask every 70 ms from the first frame on.
    gameTimer.schedule( new FrameTask( this ), 70, 70 );
    stateTimer = 20;
    submitScreen = new ScoreSubmitForm( midlet );
    globalScoreScreen = new GlobalScoreForm( midlet );
    dialogBox = new TextRenderer( 240, 320 );
    soundOn = true;
    try {
      // Only the two images needed before the menu are loaded here; a failed load leaves the field
      // null, which drawLoading and drawIntro check for.
      loadingImage = Image.createImage( "/graphics/loading.gif" );
      introImage = Image.createImage( "/graphics/intro.png" );
    } catch ( IOException ex ) {
      ex.printStackTrace();
    }
    // Loading screen first; with stateTimer at 20 it lasts twenty paints before the intro.
    state = 14;
    level = 1;
    camera = new ScrollViewport( 240, 320 );
    // Provisional map size; loadGameImages replaces it with the size of the board background.
    camera.setMapSize( 320, 320 );
  }

  /**
   * Keys fall into two groups: a directional key or FIRE is handled by the first switch on state,
   * any other key code by the second, where the raw codes -6 and -7 are compared. A state missing
   * from a switch ignores the key.
   */
  public final void keyPressed( int keyCode ) {
    int gameAction = getGameAction( keyCode );
    // Uses | between the comparisons, so all five are evaluated; the result equals that of ||.
    if( ( gameAction == Canvas.DOWN ) | ( gameAction == Canvas.UP ) | ( gameAction == Canvas.LEFT ) | ( gameAction == Canvas.RIGHT ) | ( gameAction == Canvas.FIRE ) ) {
      switch( state ) {
        case 0:
          if( gameAction == Canvas.DOWN ) {
            // Pre-increment then modulo wraps from the last item to the first: with 7 items, index
            // 6 becomes 7 % 7 = 0.
            mainMenuIndex = ++mainMenuIndex % mainMenuItems.length;
          } else if( gameAction == Canvas.UP ) {
            // UP wraps from the first item to the last.
            if( mainMenuIndex > 0 ) {
              mainMenuIndex--;
            } else {
              mainMenuIndex = mainMenuItems.length - 1;
            }
          } else if( gameAction == Canvas.FIRE ) {
            activateMainMenuItem();
          }
          break;

        case 1:
          if( gameAction == Canvas.DOWN ) {
            pauseMenuIndex = ++pauseMenuIndex % pauseMenuItems.length;
          } else if( gameAction == Canvas.UP ) {
            if( pauseMenuIndex > 0 ) {
              pauseMenuIndex--;
            } else {
              pauseMenuIndex = pauseMenuItems.length - 1;
            }
          } else if( gameAction == Canvas.FIRE ) {
            activatePauseItem();
          }
          break;

        // About screen back to the main menu by plain assignment, so the menu images stay loaded.
        case 2:
          if( gameAction == Canvas.FIRE ) {
            state = 0;
          }
          break;

        // Game over: FIRE goes to the submit score prompt through setState, which drops the
        // game-over images.
        case 5:
          if( gameAction == Canvas.FIRE ) {
            setState( 23 );
          }
          break;

        // Story screen: FIRE reads the saved progress before level select, which compares level
        // against it.
        case 7:
          if( gameAction == Canvas.FIRE ) {
            try {
              // Record 2 of the _ShaoLinMonk store holds the level reached, written by
              // drawLevelClear as level + 1.
              unlockedLevel = new IntRecordStore( "_ShaoLinMonk", 2 ).readValue();
            } catch( Exception ex ) {
              // without a readable record store every level is unlocked
              unlockedLevel = 16;
            }
            state = 21;
          }
          break;

        // Out of moves: the same exit as the game-over screen.
        case 8:
          if( gameAction == Canvas.FIRE ) {
            setState( 23 );
          }
          break;

        case 11:
          if( gameAction == FIRE ) {
            state = 0;
          }
          break;

        case 12:
          if( gameAction == Canvas.FIRE ) {
            state = 0;
          }
          break;

        case 13:
          if( gameAction == FIRE ) {
            // The intro player is closed and released here because state 0 is entered by
            // assignment, which does not close it as setState would.
            music.close();
            music = null;
            state = 0;
            introImage = null;
          }
          break;

        case 17:
        case 18:
          // skips the animation when all levels are unlocked
          if( gameAction == FIRE && unlockedLevel == 16 ) {
            // drawBoardSlideIn reaches 0 and moves on in the same paint; drawBoardReveal reaches 0
            // on this paint and hands over on the next.
            stateTimer = 1;
          }
          break;

        case 21:
          // Level stays between 1 and 15, and FIRE is taken only when level is not above
          // unlockedLevel, matching the lock icon in drawLevelSelect.
          if( gameAction == UP && level > 1 ) {
            level--;
          }
          if( gameAction == DOWN && level < 15 ) {
            level++;
          }
          if( gameAction == FIRE && level <= unlockedLevel ) {
            setState( 25 );
          }
          break;

        case 24:
          // while paused, no move is taken
          if( paused ) {
            break;
          }
          // the cursor jumps to the nearest monk in the pressed direction
          switch( gameAction ) {
            case UP:
              int up = 1;
              // Scans at most four cells for a monk. Stepping off the grid first throws, which
              // sets the distance to 0; that, or finding no monk (5), cancels the move. The other
              // three directions repeat this scan.
              try {
                while( up < 5 ) {
                  if( board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] - up] == null ) {
                    up++;
                  } else {
                    break;
                  }
                }
              } catch( ArrayIndexOutOfBoundsException ex ) {
                ex.printStackTrace();
                up = 0;
              }
              if( up == 0 || up == 5 ) {
                return;
              }
              // Four slide steps: drawMonkSlide draws at stateTimer 4 down to 0 and then returns
              // to state 24.
              stateTimer = 4;
              state = 19;
              // Example: with the cursor on row 3, row 2 empty and a monk on row 2 - 1 = 1, the
              // scan checks row 2 (null, up becomes 2), then row 1 (a monk) and stops, so the
              // cursor moves by (0, -2).
              cursor.moveBy( 0, -up );
              break;
            case LEFT:
              int left = 1;
              try {
                while( left < 5 ) {
                  if( board[cursor.getGridPosition()[0] - left][cursor.getGridPosition()[1]] == null ) {
                    left++;
                  } else {
                    break;
                  }
                }
              } catch( ArrayIndexOutOfBoundsException ex ) {
                ex.printStackTrace();
                left = 0;
              }
              if( left == 0 || left == 5 ) {
                return;
              }
              stateTimer = 4;
              state = 19;
              cursor.moveBy( -left, 0 );
              break;
            case RIGHT:
              int right = 1;
              try {
                while( right < 5 ) {
                  if( board[cursor.getGridPosition()[0] + right][cursor.getGridPosition()[1]] == null ) {
                    right++;
                  } else {
                    break;
                  }
                }
              } catch( ArrayIndexOutOfBoundsException ex ) {
                ex.printStackTrace();
                right = 0;
              }
              if( right == 0 || right == 5 ) {
                return;
              }
              stateTimer = 4;
              state = 19;
              cursor.moveBy( right, 0 );
              break;
            case DOWN:
              int down = 1;
              try {
                while( down < 5 ) {
                  if( board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] + down] == null ) {
                    down++;
                  } else {
                    break;
                  }
                }
              } catch( ArrayIndexOutOfBoundsException ex ) {
                ex.printStackTrace();
                down = 0;
              }
              if( down == 0 || down == 5 ) {
                return;
              }
              stateTimer = 4;
              state = 19;
              cursor.moveBy( 0, down );
              break;
            case FIRE:
              // Six frames for the flip animation in drawBoardPlay, which calls checkWin when the
              // counter reaches 0.
              stateTimer = 6;
              if( soundOn && music != null ) {
                // The sound is started only from a prefetched player that is not already playing.
                if( music.getState() == Player.PREFETCHED ) {
                  try {
                    music.start();
                  } catch( MediaException ex ) {
                    ex.printStackTrace();
                  }
                }
              }
              // The point is taken before the check, so the move that brings levelScore to 0 flips
              // no monk and goes straight to the out-of-moves screen.
              levelScore--;
              if( levelScore == 0 ) {
                setState( 8 );
                return;
              }
              movesCount++;
              // Toggles the flags on the cursor monk and its neighbours; state 3 then animates
              // them.
              flipAdjacentTiles();
              // Plain assignment keeps the game images and the flip player loaded.
              state = 3;
              return;
          }
          break;

        case 25:
          if( gameAction == FIRE ) {
            // A fresh level gets 100 points and no moves; stateTimer 10 drives drawBoardSlideOut,
            // which then loads the map.
            levelScore = 100;
            movesCount=0;
            stateTimer = 10;
            setState( 22 );
          }
          break;

        case 26:
          switch( gameAction ) {
            case UP:
              // UP from the first entry wraps to the last: at index 0 of a 7-entry row it becomes
              // 0 + 6 = 6.
              countryItemIndex = countryItemIndex <= 0 ? countryItemIndex + ( countries[countryIndex].length - 1 ) : countryItemIndex - 1;
              break;

            case Canvas.LEFT:
              // The letter index wraps between 0 and 25; changing letter resets the entry to 0
              // because rows differ in length.
              countryIndex = countryIndex <= 0 ? countryIndex + 25 : countryIndex - 1;
              countryItemIndex = 0;
              break;

            case Canvas.RIGHT:
              countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
              countryItemIndex = 0;
              break;

            case DOWN:
              countryItemIndex = countryItemIndex >= countries[countryIndex].length - 1 ? 0 : countryItemIndex + 1;
              break;

            case Canvas.FIRE:
              // Stores the chosen country on the midlet and shows the submit form.
              midlet.country = countries[countryIndex][countryItemIndex];
              Display.getDisplay( midlet ).setCurrent( submitScreen );
              break;
          }
          break;
      }
    } else {
      switch( state ) {
        case 3:
        case 17:
        case 19:
        case 24:
          // During play and the board animations, -7 toggles pause.
          if( keyCode == -7 ) {
            paused = !paused;
          }
          if( keyCode == -6 ) {
            paused = false;
            // setState drops the game images and closes the player; choosing Continue in the pause
            // menu reloads them on the next paint.
            setState( 1 );
          }
          break;

        case 9:
          if( keyCode == -7 ) {
            state = 0;
          }
          if( keyCode == -6 ) {
            Display.getDisplay( midlet ).setCurrent( globalScoreScreen );
            globalScoreScreen.fetchScores();
          }
          break;

        // Level score screen: -7 goes to the next level's banner, or to the game-over screen after
        // level 15; -6 goes to the submit score prompt.
        case 10:
          if( keyCode == -7 ) {
            if( (level < 15 )) {
              level++;
              state=25;
            }else{
              setState(5);
            }
          }
          if(keyCode==-6){
            setState(23);
          }
          break;

        case 23:
          // -7 passes false with the total and shows the form at once; -6 passes true and first
          // asks for a country in state 26.
          if( keyCode == -7 ) {
            submitScreen.setScoreInfo( false, totalScore );
            Display.getDisplay( midlet ).setCurrent( submitScreen );
          }
          if( keyCode == -6 ) {
            submitScreen.setScoreInfo( true, totalScore );
            state=26;
          }
          break;
      }

    }
  }

  /**
   * Draws one frame of the current state. Many cases first load their image group when its flag is
   * false, so they still work after setState has dropped everything; several draw methods also
   * advance stateTimer, which makes paint the frame clock of the animations.
   */
  public final void paint( Graphics g ) {
    // Limits drawing to the 240 x 320 screen; drawLevelClear and drawBoardSlideOut narrow the clip
    // further.
    g.setClip( 0, 0, 240, 320 );
    if( paused ) {
      g.setColor( 0, 0, 0 );
      g.fillRect( 5, 140, 230, 20 );
      g.setColor( 255, 255, 255 );
      g.drawString( "- PAUSE -", 120, 142, Graphics.HCENTER | Graphics.TOP );
      return;
    }
    switch( state ) {
      case 0:
      case 1:
        drawMenu( g, state );
        break;
      case 2:
        drawBackground( g );
        drawAboutScreen( g );
        break;
      case 3:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardPlay( g );
        break;
      case 4:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardScroll( g );
        break;

      case 5:
        // gameOverImage being null marks that this screen's images are not loaded, as after
        // setState.
        if( gameOverImage == null ) {
          try {
            levelUpImage = Image.createImage( "/graphics/level_up_bg.png" );
            gameOverImage = Image.createImage( "/graphics/gameover.png" );
            scoreImage = Image.createImage( "/graphics/score.png" );
            scoreDigitImages = new Image[10];

            for( int i = 0; i < 10; i++ ) {
              scoreDigitImages[i] = Image.createImage( "/graphics/score_numbers/n_0" + i + ".png" );
            }
          } catch( IOException ex ) {
            ex.printStackTrace();
          }
        }
        g.drawImage( levelUpImage, 0, 0, Graphics.TOP | Graphics.LEFT );
        g.drawImage( gameOverImage, 120, 20, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreImage, 95, 220, Graphics.HCENTER | Graphics.TOP );
        // Four digit images from the thousands down: totalScore 1234 gives 1, 2, 3 and 4. The
        // indexes are valid for totalScore from 0 to 9999.
        g.drawImage( scoreDigitImages[totalScore / 1000], 125, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[( totalScore % 1000 ) / 100], 138, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[( totalScore % 100 ) / 10], 151, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[totalScore % 10], 164, 220, Graphics.HCENTER | Graphics.TOP );
        break;

      case 6:
        if( !menuImagesLoaded ) {
          loadMenuImages();
        }
        drawLevelClear( g );
        break;

      case 7:
        // Entering the story screen starts a new game, so the running total is reset here.
        if( totalScore != 0 ) {
          totalScore = 0;
        }
        if( !menuImagesLoaded ) {
          loadMenuImages();
        }
        drawBackground( g );
        drawStory( g );
        break;

      case 8:
        // Same lazy load and four-digit score as the game-over case, on the out-of-moves
        // background.
        if( gameBreakImage == null ) {
          try {
            gameBreakImage = Image.createImage( "/graphics/gbreak.png" );
            scoreImage = Image.createImage( "/graphics/score.png" );
            scoreDigitImages = new Image[10];
            for( int i = 0; i < 10; i++ ) {
              scoreDigitImages[i] = Image.createImage( "/graphics/score_numbers/n_0" + i + ".png" );
            }
          } catch( IOException ex ) {
            ex.printStackTrace();
          }
        }
        g.drawImage( gameBreakImage, 0, 0, Graphics.LEFT | Graphics.TOP );
        g.drawImage( scoreImage, 95, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[totalScore / 1000], 125, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[( totalScore % 1000 ) / 100], 138, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[( totalScore % 100 ) / 10], 151, 220, Graphics.HCENTER | Graphics.TOP );
        g.drawImage( scoreDigitImages[totalScore % 10], 164, 220, Graphics.HCENTER | Graphics.TOP );
        break;

      case 9:
        drawGlobalScorecard( g );
        break;
      case 10:
        drawLevelScore( g );
        break;
      case 11:
        drawBackground( g );
        drawTopScores( g );
        break;
      case 12:
        if( !menuImagesLoaded ) {
          loadMenuImages();
        }
        drawBackground( g );
        drawHelp( g );
        break;

      case 13:
        // The intro player is created once and start is called only while it reports PREFETCHED,
        // so a player already started is not started again.
        if( soundOn ) {
          if( music == null ) {
            playMusic( "/sound/intro.mid" );
          }
          if( music.getState() == Player.PREFETCHED ) {
            try {
              music.start();
            } catch( MediaException ex ) {
              ex.printStackTrace();
            }
          }
        }
        drawIntro( g );
        break;
      case 14:
        // The loading bar counts down here, before drawLoading reads stateTimer.
        stateTimer--;
        drawLoading( g );
        break;
      case 15:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawMonkStanding( g );
        break;

      case 17:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardBackground( g );
        // Slide-in of the new level's monks; stateTimer starts at 100 from drawBoardSlideOut.
        drawBoardSlideIn( g );
        break;

      case 18:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardBackground( g );
        // Win animation; stateTimer starts at 90 from drawMonkStanding.
        drawBoardReveal( g );
        break;

      case 19:
        drawMonkSlide( g );
        break;

      case 21:
        drawBackground( g );
        drawLevelSelect( g );
        break;

      case 22:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardSlideOut( g );
        break;

      case 23:
        if( !menuImagesLoaded ) {
          loadMenuImages();
        }
        drawBackground( g );
        drawSubmitScore( g );
        break;

      case 24:
        if( !gameImagesLoaded ) {
          loadGameImages();
        }
        drawBoardIdle( g );
        break;

      case 25:
        if( !levelImagesLoaded ) {
          loadLevelImages();
        }
        drawLevelBanner( g );
        break;

      case 26:
        if( !menuImagesLoaded ) {
          loadMenuImages();
        }
        g.setColor( 0xe86c64 );
        g.fillRect( 0, 0, 240, 320 );
        drawCountrySelect( g );
        break;

    }
  }

  /**
   * Information screen shown before scores are fetched; key -6 in state 9 opens the global score
   * form.
   */
  private void drawGlobalScorecard( Graphics g ) {
    drawBackground( g );
    dialogBox.setText( "Global Scorecard", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25 );
    g.setColor( 0xff00 );
    dialogBox.draw( g, 160, 10, 10, blackMenuImage, blackHelpImage );
    TextRenderer.drawLabel( g, "Continue", 40, 292, blackHelpImage );
    TextRenderer.drawLabel( g, "Back", 219, 292, blackHelpImage );
  }

  /**
   * Prompt for state 23, with the two answers labelled at the left and right of the bottom edge.
   */
  private void drawSubmitScore( Graphics g ) {
    dialogBox.setText( "", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25 );
    dialogBox.draw( g, 160, 10, 8, blackHelpImage, blackHelpImage );
    TextRenderer.drawLabel( g, "Yes", 30, 292, blackHelpImage );
    TextRenderer.drawLabel( g, "No", 219, 292, blackHelpImage );
  }

  /**
   * Draws with menu images that this method does not load itself; it relies on the group loaded
   * for the level clear wipe.
   */
  private void drawLevelScore( Graphics g ) {
    drawBackground( g );
    TextRenderer.drawText( g, "Level Score: " + levelScore, 120, 160, blackMenuImage );
    TextRenderer.drawText( g, "Total Score: " + totalScore, 120, 200, blackMenuImage );
    g.drawImage( saveScoreImage, 0, 300, Graphics.BOTTOM | Graphics.LEFT );
    g.drawImage( continueImage, 240, 300, Graphics.BOTTOM | Graphics.RIGHT );
  }

  /**
   * Wipes the menu background in from the top and bottom edges: each band is 16 * (10 -
   * stateTimer) pixels high, so at stateTimer 9 each is 16 pixels and at 1 each is 144.
   */
  private void drawLevelClear( Graphics g ) {
    g.setClip( 0, 0, 240, 16 * ( 10 - stateTimer ) );
    drawBackground( g );
    g.setClip( 0, 320 - 16 * ( 10 - stateTimer ), 240, 16 * ( 10 - stateTimer ) );
    drawBackground( g );
    stateTimer--;
    // At the end, the saved progress is raised to level + 1 when that is higher than the stored
    // value, so clearing level 15 stores 16, which the story screen reads as all levels open.
    if( stateTimer == 0 ) {
      try {
        if( new IntRecordStore( "_ShaoLinMonk", 2 ).readValue() < (level + 1) ) {
          new IntRecordStore( "_ShaoLinMonk", 2 ).writeValue( level + 1 );
        }
      } catch( RecordStoreNotOpenException ex ) {
        ex.printStackTrace();
      } catch( InvalidRecordIDException ex ) {
        ex.printStackTrace();
      } catch( RecordStoreFullException ex ) {
        ex.printStackTrace();
      } catch( IOException ex ) {
        ex.printStackTrace();
      } catch( RecordStoreException ex ) {
        ex.printStackTrace();
      }
      // Plain assignment keeps the menu images that drawLevelScore uses; the level score is added
      // to the total once, on the final wipe frame.
      state = 10;
      totalScore += levelScore;
    }
  }

  /**
   * From stateTimer 90 to 71 the monks stand in fullImage; from 70 down they run, each shifted
   * left and down by (70 - stateTimer) * 5 / 2 pixels, e.g. 25 pixels at stateTimer 60 and 175 at
   * 0. The pose cycles through runningImages 2, 1, 0, 1 as stateTimer falls.
   */
  private void drawBoardReveal( Graphics g ) {
    if( stateTimer <= 70 ) {
      for( int i = 0; i < 5; i++ ) {
        for( int j = 0; j < 5; j++ ) {
          if( board[i][j] != null ) {
            switch( stateTimer % 4 ) {
              case 0:
                g.drawImage( runningImages[1], 140 + ( i * 37 ) - ( j * 34 ) - ( ( 70 - stateTimer ) * 5 ) / 2, 100 + ( ( 70 - stateTimer ) * 5 ) / 2 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                break;
              case 1:
                g.drawImage( runningImages[0], 140 + ( i * 37 ) - ( j * 34 ) - ( ( 70 - stateTimer ) * 5 ) / 2, 100 + ( ( 70 - stateTimer ) * 5 ) / 2 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                break;
              case 2:
                g.drawImage( runningImages[1], 140 + ( i * 37 ) - ( j * 34 ) - ( ( 70 - stateTimer ) * 5 ) / 2, 100 + ( ( 70 - stateTimer ) * 5 ) / 2 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                break;
              case 3:
                g.drawImage( runningImages[2], 140 + ( i * 37 ) - ( j * 34 ) - ( ( 70 - stateTimer ) * 5 ) / 2, 100 + ( ( 70 - stateTimer ) * 5 ) / 2 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                break;
            }
          }
        }
      }
    } else {
      for( int i = 0; i < 5; i++ ) {
        for( int j = 0; j < 5; j++ ) {
          if( board[i][j] != null ) {
            g.drawImage( fullImage, 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
          }
        }
      }
    }

    drawHud( g );
    // At 0 the reveal hands over to the level clear wipe; the decrement below still runs, so
    // drawLevelClear starts from stateTimer 9.
    if( stateTimer == 0 ) {
      stateTimer = 10;
      setState( 6 );
    }
    stateTimer--;
  }

  /**
   * Eases offsetX and offsetY toward the camera offset set in drawMonkStanding, then enters play.
   * Example: moving from 0 toward -12, the X offset goes -5, -10, -12.
   */
  private void drawBoardScroll( Graphics g ) {
    // moves the view towards the camera offset by at most 5 pixels per frame
    if( ( offsetX != camera.getOffsetX() ) | ( offsetY != camera.getOffsetY() ) ) {
      if( camera.getOffsetX() < offsetX ) {
        offsetX = ( offsetX - 5 ) > camera.getOffsetX() ? offsetX - 5 : camera.getOffsetX();
      } else {
        offsetX = ( offsetX + 5 ) < camera.getOffsetX() ? offsetX + 5 : camera.getOffsetX();
      }
      if( camera.getOffsetY() < offsetY ) {
        offsetY = ( offsetY - 5 ) > camera.getOffsetY() ? offsetY - 5 : camera.getOffsetY();
      } else {
        offsetY = ( offsetY + 5 ) < camera.getOffsetY() ? offsetY + 5 : camera.getOffsetY();
      }
    }
    // Uses & so both comparisons run; play begins once both axes have arrived.
    if( ( offsetX == camera.getOffsetX() ) & ( offsetY == camera.getOffsetY() ) ) {
      state = 24;
    }
    // The board and cursor below are drawn in map coordinates under this translation.
    g.translate( offsetX, offsetY );
    g.drawImage( backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );
    g.drawImage( cursor.getImage(), cursor.computePixelPosition()[0], cursor.computePixelPosition()[1], Graphics.LEFT | Graphics.TOP );
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          g.drawImage( board[i][j].getInverted() ? monkImages[2] : monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
        }
      }
    }
    drawHud( g );
  }

  /**
   * Draws the flip animation started by FIRE in state 24, then stops the sound and checks for a
   * win when stateTimer reaches 0.
   */
  private void drawBoardPlay( Graphics g ) {
    g.translate( offsetX, offsetY );
    drawBoardBackground( g );
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          if( board[i][j].getFlipping() ) {
            // After a flip, stateTimer runs from 6 down to 0. So stateTimer / 2 is 3 for one frame
            // (pose for the old flag), 2 for two frames (monkImages[1]), 1 for two frames (new
            // pose), then 0. Toggling flipping on the first case-1 frame reverses the toggle made
            // in flipAdjacentTiles, so from then on the tile is drawn by the else branch.
            switch( stateTimer / 2 ) {
              case 1:
                g.drawImage( board[i][j].getInverted() ? monkImages[2] : monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                board[i][j].toggleFlipping();
                break;
              case 2:
                g.drawImage( monkImages[1], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                break;
              case 3:
                if( board[i][j].getInverted() ) {
                  g.drawImage( monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                } else {
                  g.drawImage( monkImages[2], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
                }
                break;
            }
          } else {
            g.drawImage( board[i][j].getInverted() ? monkImages[2] : monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
          }
        }
      }
    }
    drawHud( g );
    // Stopping a started player returns it to PREFETCHED, so the next FIRE press passes its
    // PREFETCHED check again. checkWin then chooses state 24 or the win sequence.
    if( stateTimer == 0 ) {
      if( music != null ) {
        try {
          music.stop();
          music.prefetch();
        } catch( MediaException ex ) {
          ex.printStackTrace();
        }
      }
      checkWin();
    }
    stateTimer--;
  }

  private void drawMonkSlide( Graphics g ) {
    // The cursor image is drawn stateTimer quarters of getLastMove away from
    // computePixelPosition. At stateTimer 4 it is a whole getLastMove away; at 0 it sits
    // exactly on it. Integer division makes a value of 37 move in steps of 9.
    camera.setImage( cursor.getImage(), cursor.computePixelPosition()[0] + ( ( cursor.getLastMove()[0] / 4 ) * stateTimer ), cursor.computePixelPosition()[1] + ( ( cursor.getLastMove()[1] / 4 ) * stateTimer ) );
    // Recentring each frame makes the view follow the sliding cursor.
    camera.centerOnImage();
    g.translate( camera.getOffsetX(), camera.getOffsetY() );
    drawBoardBackground( g );
    camera.draw( g );
    // Kept so the next board state translates by the offset the camera last used.
    offsetX = camera.getOffsetX();
    offsetY = camera.getOffsetY();
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          g.drawImage( board[i][j].getInverted() ? monkImages[2] : monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
        }
      }
    }
    drawHud( g );

    if( stateTimer == 0 ) {
      state = 24;
    }
    stateTimer--;
  }

  /**
   * Runs two camera moves through stanceStep, then branches on currentMonkImage: monkImages[0],
   * set here at level start after setState left it null, leads to state 4, which scrolls to the
   * cursor; fullImage from checkWin leads to the reveal in state 18.
   */
  private void drawMonkStanding( Graphics g ) {
    if( currentMonkImage == null ) {
      currentMonkImage = monkImages[0];
    }
    switch( stanceStep ) {
      case 0:
        // stanceStep advances only when clampOffset returns true, so each step may take several
        // frames.
        if( camera.clampOffset( 5, 0, 2 ) ) {
          stanceStep++;
        }
        break;
      case 1:
        if( camera.clampOffset( 5, 0, 1 ) ) {
          stanceStep++;
        }
        break;
    }
    g.translate( camera.getOffsetX(), camera.getOffsetY() );
    offsetX = camera.getOffsetX();
    offsetY = camera.getOffsetY();
    g.drawImage( backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          g.drawImage( currentMonkImage, 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
        }
      }
    }
    drawHud( g );
    if( stanceStep == 2 ) {
      stanceStep = 0;
      if( currentMonkImage == monkImages[0] ) {
        state = 4;
        camera.setImage( cursor.getImage(), cursor.computePixelPosition()[0], cursor.computePixelPosition()[1] );
        camera.centerOnImage();
        return;
      }
      // Ninety frames for drawBoardReveal: twenty standing, then seventy running.
      stateTimer = 90;
      state = 18;
    }
  }

  /**
   * Board view during play, with the camera recentred on the cursor each frame and camera.draw run
   * before the monks are drawn.
   */
  private void drawBoardIdle( Graphics g ) {
    camera.setImage( cursor.getImage(), cursor.computePixelPosition()[0], cursor.computePixelPosition()[1] );
    camera.centerOnImage();
    g.translate( camera.getOffsetX(), camera.getOffsetY() );
    drawBoardBackground( g );
    camera.draw( g );
    offsetX = camera.getOffsetX();
    offsetY = camera.getOffsetY();
    // monks sit on an isometric 5x5 grid
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          // Grid to screen: x = 140 + 37i - 34j and y = 100 + 34j + 14i, anchored at the image's
          // bottom-left; cell (2, 1) lands at (180, 162).
          g.drawImage( board[i][j].getInverted() ? monkImages[2] : monkImages[0], 140 + ( i * 37 ) - ( j * 34 ), 100 + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
        }
      }
    }
    drawHud( g );
  }

  /**
   * Monks run in from the upper right: each is drawn at its cell plus (200, -200) when stateTimer
   * is 100, and the offset shrinks by 2 pixels per axis each frame, to (2, -2) at stateTimer 1.
   */
  private void drawBoardSlideIn( Graphics g ) {
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          switch( stateTimer % 4 ) {
            case 0:
              g.drawImage( runningImages[1], 340 + ( i * 37 ) - ( j * 34 ) - ( ( 100 - stateTimer ) * 2 ), -100 + ( ( 100 - stateTimer ) * 2 ) + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
              break;
            case 1:
              g.drawImage( runningImages[0], 340 + ( i * 37 ) - ( j * 34 ) - ( ( 100 - stateTimer ) * 2 ), -100 + ( ( 100 - stateTimer ) * 2 ) + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
              break;
            case 2:
              g.drawImage( runningImages[1], 340 + ( i * 37 ) - ( j * 34 ) - ( ( 100 - stateTimer ) * 2 ), -100 + ( ( 100 - stateTimer ) * 2 ) + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
              break;
            case 3:
              g.drawImage( runningImages[2], 340 + ( i * 37 ) - ( j * 34 ) - ( ( 100 - stateTimer ) * 2 ), -100 + ( ( 100 - stateTimer ) * 2 ) + ( j * 34 ) + ( i * 14 ), Graphics.LEFT | Graphics.BOTTOM );
              break;
          }
        }
      }
    }
    drawHud( g );
    stateTimer--;
    if( stateTimer == 0 ) {
      // Plain assignment keeps the game images loaded for drawMonkStanding.
      state = 15;
    }
  }

  /**
   * Opens a band of the board background around y 160 that grows 32 pixels per frame: stateTimer 9
   * shows y 144 to 175 and stateTimer 1 shows y 16 to 303.
   */
  private void drawBoardSlideOut( Graphics g ) {
    // g.getClipX() is 0 here because paint set the clip to the full screen.
    g.setClip( g.getClipX(), 160 - 16 * ( 10 - stateTimer ), 240, 32 * ( 10 - stateTimer ) );
    g.drawImage( backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );
    drawHud( g );
    stateTimer--;
    if( stateTimer == 0 ) {
      // The new level's board and cursor are built here, between the band animation and the
      // slide-in, and the offsets and camera return to the origin.
      loadMap();
      offsetX = 0;
      offsetY = 0;
      stateTimer = 100;
      camera.setOffset( 0, 0 );
      state = 17;
    }
  }

  /**
   * Level number as two digits: level 7 shows 0 and 7, level 12 shows 1 and 2.
   */
  private void drawLevelBanner( Graphics g ) {
    g.drawImage( levelUpImage, 0, 0, Graphics.LEFT | Graphics.TOP );
    g.drawImage( levelLabelImage, 140, 30, Graphics.RIGHT | Graphics.TOP );
    g.drawImage( levelDigitImages[level / 10], 150, 30, Graphics.LEFT | Graphics.TOP );
    g.drawImage( levelDigitImages[level % 10], 170, 30, Graphics.LEFT | Graphics.TOP );
  }

  /**
   * The up arrow appears unless level is 1 and the down arrow unless level is 15, matching the
   * limits in keyPressed.
   */
  private void drawLevelSelect( Graphics g ) {
    g.drawImage( joystickImage, 120, 315, Graphics.HCENTER | Graphics.BOTTOM );
    TextRenderer.drawText( g, "Select Level", 120, 160, whiteMenuImage );
    g.drawImage( btnImage, 120, 200, Graphics.HCENTER | Graphics.TOP );
    TextRenderer.drawText( g, "Level " + level, 120, 207, whiteMenuImage );
    g.setColor( 0xffc20e );
    if( level > unlockedLevel ) {
      g.drawImage( lockImage, 170, 204, Graphics.LEFT | Graphics.TOP );
    }
    if( level != 1 ) {
      g.fillTriangle( 120, 180, 128, 188, 112, 188 );
    }
    if( level != 15 ) {
      g.fillTriangle( 120, 242, 127, 235, 113, 235 );
    }
  }

  private void drawStory( Graphics g ) {
    dialogBox.setText( "", "Young Monks are an undisciplined lot. It takes years of instruction and dedication to turn them into powerful masters of Zen. When you instruct one of them to get into stance, the others beside him do just the opposite. Get them all to obey your command and get into the correct standing posture.", 25 );
    g.drawImage( joystickImage, 120, 315, Graphics.HCENTER | Graphics.BOTTOM );
    dialogBox.draw( g, 160, 15, 8, 0xe86c64, blackHelpImage );
  }

  /**
   * Save Game And Exit goes to the submit prompt, Continue resumes play through setState, New Game
   * returns to the story screen, which resets totalScore, and Exit Game destroys the midlet.
   */
  private void activatePauseItem() {
    switch( pauseMenuIndex ) {
      case 0:
        state = 23;
        break;
      case 1:
        setState( 24 );
        break;
      case 2:
        state = 7;
        break;
      case 3:
        try {
          midlet.destroyApp( true );
        } catch( MIDletStateChangeException ex ) {
          ex.printStackTrace();
        }
        break;
    }
  }

  private void activateMainMenuItem() {
    switch( mainMenuIndex ) {
      case 0:
        // Set before the story screen is shown with state 7.
        dialogBox.offset = -8;
        state = 7;
        break;
      case 1:
        state = 12;
        break;
      case 2:
        // The label names the setting a press switches to: with sound on it reads OFF.
        soundOn = !soundOn;
        if( soundOn ) {
          mainMenuItems[2] = "Sound  OFF";
        } else {
          mainMenuItems[2] = "Sound  ON";
        }
        break;
      case 3:
        state = 11;
        break;
      case 4:
        state = 9;
        break;
      case 5:
        state = 2;
        break;
      case 6:
        try {
          midlet.destroyApp( true );
        } catch( MIDletStateChangeException ex ) {
          ex.printStackTrace();
        }
        break;
    }
  }

  private void drawBackground( Graphics g ) {
    g.setColor( 0xe86c64 );
    g.fillRect( 0, 0, 240, 320 );
    g.drawImage( menuBackgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );
  }

  private void drawBoardBackground( Graphics g ) {
    g.drawImage( backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP );
  }

  private void drawAboutScreen( Graphics g ) {
    g.drawImage( joystickImage, 120, 315, Graphics.HCENTER | Graphics.BOTTOM );
    dialogBox.setText( "", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.lanternware.example. What r u waiting for? Get Hooked!", 25 );
    dialogBox.draw( g, 160, 10, 8, blackHelpImage, blackHelpImage );
  }

  /**
   * Draws the occasional running monk and then the HUD. animTimer restarts at 150 when it reaches
   * 0, and the monk runs while it is 59 down to 1, moving 4 pixels left and down each frame: (331,
   * 174) at 59, (99, 406) at 1.
   */
  private void drawHud( Graphics g ) {
    if( animTimer == 0 ) {
      animTimer = 150;
    }
    // a running monk crosses the screen during the last 60 ticks of the cycle
    if( animTimer < 60 ) {
      switch( animTimer % 4 ) {
        case 0:
          g.drawImage( runningImages[1], 335 - ( ( 60 - animTimer ) * 4 ), 170 + ( ( 60 - animTimer ) * 4 ), Graphics.LEFT | Graphics.BOTTOM );
          break;
        case 1:
          g.drawImage( runningImages[0], 335 - ( ( 60 - animTimer ) * 4 ), 170 + ( ( 60 - animTimer ) * 4 ), Graphics.LEFT | Graphics.BOTTOM );
          break;
        case 2:
          g.drawImage( runningImages[1], 335 - ( ( 60 - animTimer ) * 4 ), 170 + ( ( 60 - animTimer ) * 4 ), Graphics.LEFT | Graphics.BOTTOM );
          break;
        case 3:
          g.drawImage( runningImages[2], 335 - ( ( 60 - animTimer ) * 4 ), 170 + ( ( 60 - animTimer ) * 4 ), Graphics.LEFT | Graphics.BOTTOM );
          break;
      }
    }
    animTimer--;
    g.drawImage( treeImage, 240, 232, Graphics.LEFT | Graphics.TOP );
    // Subtracting the current X translation keeps these items at a fixed screen x while the board
    // view is translated.
    g.drawImage( scoreImage, 8 - g.getTranslateX(), 5, Graphics.LEFT | Graphics.TOP );
    // levelScore in three digits: 100 shows 1, 0 and 0.
    g.drawImage( scoreDigitImages[levelScore / 100], 58 - g.getTranslateX(), 7, Graphics.LEFT | Graphics.TOP );
    g.drawImage( scoreDigitImages[(levelScore % 100) / 10], 72 - g.getTranslateX(), 7, Graphics.LEFT | Graphics.TOP );
    g.drawImage( scoreDigitImages[levelScore % 10], 86 - g.getTranslateX(), 7, Graphics.LEFT | Graphics.TOP );
    g.drawImage( movesImage, 152 - g.getTranslateX(), 5, Graphics.LEFT | Graphics.TOP );
    // Only the last two digits of movesCount are shown: 123 shows 2 and 3.
    g.drawImage( scoreDigitImages[(movesCount % 100) / 10], 202 - g.getTranslateX(), 7, Graphics.LEFT | Graphics.TOP );
    g.drawImage( scoreDigitImages[movesCount % 10], 216 - g.getTranslateX(), 7, Graphics.LEFT | Graphics.TOP );
    g.drawImage( borderImage, 0 - g.getTranslateX(), 0, Graphics.LEFT | Graphics.TOP );
  }

  private void drawHelp( Graphics g ) {
    g.drawImage( joystickImage, 120, 315, Graphics.HCENTER | Graphics.BOTTOM );
    g.drawRect( 10, 80, 220, 100 );
    dialogBox.setText( "", "Use the mobile keypad (2,4,6,8) or joystick to select the monk you wish to order. Press 5 or joystick to make him stand or sit. You can save the game at the end of each level and continue from where you left off anytime.", 25 );
    dialogBox.draw( g, 160, 10, 8, blackHelpImage, blackHelpImage );
  }

  /**
   * Draws a five-row name and score table from the static arrays on the midlet class, rows 22
   * pixels apart from y 207.
   */
  private void drawTopScores( Graphics g ) {

    g.setColor( 0 );
    g.drawRect( 40, 160, 160, 150 );
    g.fillRect( 40, 180, 160, 1 );
    g.fillRect( 40, 200, 160, 1 );
    g.fillRect( 120, 180, 1, 130 );
    for( int i = 0; i < 5; i++ ) {
      TextRenderer.drawText( g, ShaoLinMonks_N240_320.scoreValues[i] + "", 165, 207 + i * 22, blackMenuImage );
    }
    for( int i = 0; i < 5; i++ ) {
      TextRenderer.drawText( g, ShaoLinMonks_N240_320.scoreNames[i] + "", 75, 207 + i * 22, blackMenuImage );
    }
    TextRenderer.drawText( g, "Name", 75, 187, blackMenuImage );
    TextRenderer.drawText( g, "Score", 165, 187, blackMenuImage );
    TextRenderer.drawText( g, "TOP 5", 120, 167, blackMenuImage );
  }

  private void drawCountrySelect( Graphics g ) {
    TextRenderer.drawText( g, "select your country", 120, 10, blackMenuImage );
    // 22 of the 26 letters fit on the screen; later letters scroll the row
    for( int i = 0; i < 22; i++ ) {
      if( countryIndex < 22 ) {
        // While countryIndex is below 22 the row shows letters a to v and highlights the slot
        // equal to countryIndex.
        TextRenderer.drawText( g, letters[i], 18 + i * 10, 30, ( i == countryIndex ) ? whiteMenuImage : blackMenuImage );
      } else {
        // Shifts the row by countryIndex - 21 so the chosen letter sits in the last slot:
        // countryIndex 24 shows letters 3 to 24 with letters[24] highlighted.
        TextRenderer.drawText( g, letters[i + ( countryIndex - 21 )], 18 + i * 10, 30, ( i == 21 ) ? whiteMenuImage : blackMenuImage );
      }
    }
    // Entries of the chosen letter, 10 pixels apart, with countryItemIndex highlighted.
    for( int i = 0; i < countries[countryIndex].length; i++ ) {
      if( i == countryItemIndex ) {
        TextRenderer.drawText( g, countries[countryIndex][i], 120, 50 + i * 10, whiteMenuImage );
      } else {
        TextRenderer.drawText( g, countries[countryIndex][i], 120, 50 + i * 10, blackMenuImage );
      }
    }
  }

  /**
   * Any menuState other than 0 draws the pause menu; each item sits on a button 22 pixels below
   * the last, and the selected one gets white text and a marker on each side.
   */
  private void drawMenu( Graphics g, int menuState ) {
    if( !menuImagesLoaded ) {
      loadMenuImages();
    }
    drawBackground( g );
    switch( menuState ) {
      case 0:
        for( int i = 0; i < mainMenuItems.length; i++ ) {
          g.drawImage( btnImage, 120, 152 + i * 22, Graphics.HCENTER | Graphics.TOP );
          if( i == mainMenuIndex ) {
            TextRenderer.drawText( g, mainMenuItems[i], 120, 160 + i * 22, whiteMenuImage );
            g.drawImage( btn02Image, 31, 148 + i * 22, Graphics.HCENTER | Graphics.TOP );
            g.drawImage( btn01Image, 208, 148 + i * 22, Graphics.HCENTER | Graphics.TOP );
          } else {
            TextRenderer.drawText( g, mainMenuItems[i], 120, 160 + i * 22, blackMenuImage );
          }
        }
        break;
      default:
        for( int i = 0; i < pauseMenuItems.length; i++ ) {
          g.drawImage( btnImage, 120, 152 + i * 22, Graphics.HCENTER | Graphics.TOP );
          if( i == pauseMenuIndex ) {
            TextRenderer.drawText( g, pauseMenuItems[i], 120, 160 + i * 22, whiteMenuImage );
            g.drawImage( btn02Image, 30, 148 + i * 22, Graphics.HCENTER | Graphics.TOP );
            g.drawImage( btn01Image, 208, 148 + i * 22, Graphics.HCENTER | Graphics.TOP );
          } else {
            TextRenderer.drawText( g, pauseMenuItems[i], 120, 160 + i * 22, blackMenuImage );
          }
        }
        break;
    }
  }

  /**
   * The progress bar grows 5 pixels per paint as stateTimer counts down from 20: at 0 it is 100
   * pixels wide, filling the 101-pixel outline, and the state moves to the intro.
   */
  private void drawLoading( Graphics g ) {
    g.setColor( 0xffffff );
    g.fillRect( 0, 0, 240, 320 );
    if( loadingImage != null ) {
      g.drawImage( loadingImage, 240 / 2, 320 / 2, Graphics.HCENTER | Graphics.VCENTER );
    }
    g.setColor( 0, 0, 0 );
    g.drawRect( 69, 309, 101, 9 );
    g.setColor( 0xff0000 );
    g.fillRect( 70, 310, 5 * ( 20 - stateTimer ), 8 );
    if( stateTimer == 0 ) {
      state = 13;
      loadingImage = null;
    }
  }

  private void drawIntro( Graphics g ) {
    if( introImage != null ) {
      g.drawImage( introImage, 0, 0, Graphics.TOP | Graphics.LEFT );
    }
  }

  /**
   * Switches state, drops every image field and loaded flag, and closes any player, so the next
   * paint loads only the group the new state needs. Code that must keep images or music assigns
   * state directly instead.
   */
  public final void setState( int st ) {
    state = st;
    blackHelpImage=null;
    blackMenuImage=null;
    whiteMenuImage=null;
    saveScoreImage=null;
    continueImage=null;
    lockImage=null;
    btn02Image=null;
    btn01Image=null;
    btnImage=null;
    loadingImage=null;
    introImage=null;
    gameOverImage=null;
    gameBreakImage=null;
    levelUpImage=null;
    menuBackgroundImage=null;
    backgroundImage=null;
    levelDigitImages=null;
    scoreDigitImages=null;
    monkImages=null;
    runningImages=null;
    fullImage=null;
    borderImage=null;
    treeImage=null;
    currentMonkImage=null;
    levelLabelImage=null;
    joystickImage=null;
    movesImage=null;
    scoreImage=null;
    levelImagesLoaded = false;
    gameImagesLoaded = false;
    menuImagesLoaded = false;
    if(music!=null){
        music.close();
        music=null;
    }
  }

  /**
   * The flag is set even when a load threw, so images after the failing one stay null and are not
   * retried until setState clears the flag.
   */
  private void loadMenuImages() {
    try {
      lockImage = Image.createImage( "/graphics/lock.png" );
      btn01Image = Image.createImage( "/graphics/btn01.png" );
      btn02Image = Image.createImage( "/graphics/btn02.png" );
      menuBackgroundImage = Image.createImage( "/graphics/menubg.png" );
      blackMenuImage = Image.createImage( "/text/blackMenu.png" );
      whiteMenuImage = Image.createImage( "/text/whiteMenu.png" );
      blackHelpImage = Image.createImage( "/text/blackHelp.png" );
      btnImage = Image.createImage( "/graphics/btn.png" );
      joystickImage = Image.createImage( "/graphics/joystick.png" );
      saveScoreImage = Image.createImage( "/graphics/save_score.png" );
      continueImage = Image.createImage( "/graphics/continue.png" );
    } catch( IOException ex ) {
      ex.printStackTrace();
    }
    menuImagesLoaded = true;
  }

  /**
   * Same pattern as loadMenuImages for the level banner images.
   */
  private void loadLevelImages() {
    levelDigitImages = new Image[10];
    try {
      levelUpImage = Image.createImage( "/graphics/level_up_bg.png" );
      levelLabelImage = Image.createImage( "/graphics/level.png" );
      for( int i = 0; i < 10; i++ ) {
        levelDigitImages[i] = Image.createImage( "/graphics/level_numbers/level_0" + i + ".png" );
      }
    } catch( IOException ex ) {
      ex.printStackTrace();
    }
    levelImagesLoaded = true;
  }

  /**
   * Besides the board images, creates the flip sound player from ting.mid, which FIRE in state 24
   * starts and drawBoardPlay stops and prefetches.
   */
  private void loadGameImages() {
    scoreDigitImages = new Image[10];
    runningImages = new Image[3];
    monkImages = new Image[3];
    try {
      backgroundImage = Image.createImage( "/graphics/background.png" );
      borderImage = Image.createImage( "/graphics/border.png" );
      treeImage = Image.createImage( "/graphics/tree.png" );
      scoreImage = Image.createImage( "/graphics/score.png" );
      fullImage = Image.createImage( "/graphics/full.png" );
      movesImage = Image.createImage( "/graphics/moves.png" );
      for( int i = 0; i < 3; i++ ) {
        runningImages[i] = Image.createImage( "/graphics/running" + i + ".png" );
        monkImages[i] = Image.createImage( "/graphics/monk" + i + ".png" );
      }
      for( int i = 0; i < 10; i++ ) {
        scoreDigitImages[i] = Image.createImage( "/graphics/score_numbers/n_0" + i + ".png" );
      }
    } catch( IOException ex ) {
      ex.printStackTrace();
    }
    gameImagesLoaded = true;
    playMusic( "/sound/ting.mid" );
    // The map size changes from the initial 320 x 320 to the real background size, so
    // backgroundImage must have loaded.
    camera.setMapSize( backgroundImage.getWidth(), backgroundImage.getHeight() );
  }

  /**
   * Reads the map resource named after the level and fills board with j outer, so the file lists
   * one row of five cells after another. Example: the character '1' reads as 49, minus 48 gives 1
   * and places a monk; '0' leaves the cell empty; characters outside '0' to '7' are skipped.
   */
  private void loadMap() {
    boolean cursorPlaced = false;
    // A new board replaces the previous level's board.
    board = new ToggleFlags [5][5];
    InputStream in = this.getClass().getResourceAsStream( "/maps/map" + level );
    try {
      int value;
      for( int j = 0; j < 5; j++ ) {
        for( int i = 0; i < 5; i++ ) {
          // skips everything that is not a digit from 0 to 7
          value = -1;
          while( ( value < 0 || value > 7 ) ) {
            if( ( value = in.read() ) == -1 ) {
              // At end of stream the method returns with the remaining cells empty.
              return;
            }
            value = value - 48;
          }
          if( value == 1 ) {
            board[i][j] = new ToggleFlags();
            // The first monk read becomes the cursor position.
            if( !cursorPlaced ) {
              cursor = new IsoCursor( i, j );
              cursorPlaced = true;
            }
          }
        }
      }
      if( in != null ) {
        in.close();
      }
    } catch( IOException ex ) {
      ex.printStackTrace();
    }
  }

  /**
   * Toggles inverted and flipping on the cursor monk and its four neighbours. A neighbour off the
   * grid throws ArrayIndexOutOfBoundsException, which is caught and ignored, and an empty
   * neighbour is skipped. The cursor cell is expected to hold a monk, since loadMap and the
   * direction scans place the cursor on non-null cells.
   */
  private void flipAdjacentTiles() {
    board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1]].toggleInverted();
    board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1]].toggleFlipping();
    try {
      if( board[cursor.getGridPosition()[0] + 1][cursor.getGridPosition()[1]] != null ) {
        board[cursor.getGridPosition()[0] + 1][cursor.getGridPosition()[1]].toggleInverted();
        board[cursor.getGridPosition()[0] + 1][cursor.getGridPosition()[1]].toggleFlipping();
      }
    } catch( ArrayIndexOutOfBoundsException ex ) {
    }
    try {
      if( board[cursor.getGridPosition()[0] - 1][cursor.getGridPosition()[1]] != null ) {
        board[cursor.getGridPosition()[0] - 1][cursor.getGridPosition()[1]].toggleInverted();
        board[cursor.getGridPosition()[0] - 1][cursor.getGridPosition()[1]].toggleFlipping();
      }
    } catch( ArrayIndexOutOfBoundsException ex ) {
    }
    try {
      if( board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] + 1] != null ) {
        board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] + 1].toggleInverted();
        board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] + 1].toggleFlipping();
      }
    } catch( ArrayIndexOutOfBoundsException ex ) {
    }
    try {
      if( board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] - 1] != null ) {
        board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] - 1].toggleInverted();
        board[cursor.getGridPosition()[0]][cursor.getGridPosition()[1] - 1].toggleFlipping();
      }
    } catch( ArrayIndexOutOfBoundsException ex ) {
    }
  }

  /**
   * Returns to play at the first monk that is not inverted; if there is none, it sets fullImage as
   * the standing pose and enters state 15, whose stance sequence leads to the reveal.
   */
  private void checkWin() {
    boolean win = true;
    for( int i = 0; i < 5; i++ ) {
      for( int j = 0; j < 5; j++ ) {
        if( board[i][j] != null ) {
          win &= board[i][j].getInverted();
          if( !win ) {
            state = 24;
            return;
          }
        }
      }
    }
    currentMonkImage = fullImage;
    stateTimer = 20;
    state = 15;

  }

  /**
   * Example: for /sound/ting.mid the last four characters are .mid, so a MIDI player is created.
   * An IOException or MediaException is printed and leaves music as far as it got.
   */
  private void playMusic( String resource ) {
    music = null;
    InputStream in = this.getClass().getResourceAsStream( resource );
    try {
      // The resource name must end in ".mid" or ".wav". Realizing and prefetching here lets later
      // start calls begin from PREFETCHED.
      if( resource.substring( resource.length() - 4, resource.length() ).equals( ".mid" ) ) {
        music = Manager.createPlayer( in, "audio/midi" );
      } else if( resource.substring( resource.length() - 4, resource.length() ).equals( ".wav" ) ) {
        music = Manager.createPlayer( in, "audio/x-wav" );
      }
      music.realize();
      music.prefetch();
    } catch( IOException ex ) {
      ex.printStackTrace();
    } catch( MediaException ex ) {
      ex.printStackTrace();
    }

  }
}
