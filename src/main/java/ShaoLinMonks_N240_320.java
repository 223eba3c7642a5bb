/*
 * Main MIDlet holding the shared five-entry high-score table in static arrays and the player's
 * name, email and country, which the score forms read and update. On start-up,
 * VSERV_BCI_orgApp_Start_000 builds the game canvas, loads the stored score string and parses it
 * into the arrays. VSERV_BCI_orgApp_Start_001 then shows the canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class ShaoLinMonks_N240_320 extends MIDlet {
    /**
     * Names and values at the same index form one entry, ordered highest score first; the defaults
     * match the default score string.
     */
    public static String[] scoreNames = { "A", "B", "C", "D", "E" }; 
    public static int[] scoreValues = { 0, 0, 0, 0, 0 }; 
    public String playerName = "";
    public String playerEmail = "";
    public String country;
    public GameCanvas screen;

    
    public void destroyApp(boolean unconditional)throws MIDletStateChangeException {

        if(unconditional){
            new VSERV_BCI_CLASS_000(this).showAtEnd();
        }

        return;
    }

    public final void resetScreen(){
        screen.setState(0);
        return;
    }

    protected void pauseApp() {
    }


    protected void VSERV_BCI_orgApp_Start_001()throws MIDletStateChangeException{

        Display.getDisplay(this).setCurrent(screen);

        return;
    }
    
    /**
     * Cuts the five name and score pairs out by locating each delimiter character; for example,
     * "A@0/B*0~C^0(D)0!E#0%&$+" gives names A to E, each scored 0. A null or malformed string
     * throws inside the try, leaving entries already read in place.
     */
    static void parseScores(String scoreData){
        try{
        scoreNames[0] = scoreData.substring(0, scoreData.indexOf('@'));
        scoreValues[0] = Integer.parseInt(scoreData.substring(scoreData.indexOf('@') + 1, scoreData.indexOf('/')));
        scoreNames[1] = scoreData.substring(scoreData.indexOf('/') + 1, scoreData.indexOf('*'));
        scoreValues[1] = Integer.parseInt(scoreData.substring(scoreData.indexOf('*') + 1, scoreData.indexOf('~')));
        scoreNames[2] = scoreData.substring(scoreData.indexOf('~') + 1, scoreData.indexOf('^'));
        scoreValues[2] = Integer.parseInt(scoreData.substring(scoreData.indexOf('^') + 1, scoreData.indexOf('(')));
        scoreNames[3] = scoreData.substring(scoreData.indexOf('(') + 1, scoreData.indexOf(')'));
        scoreValues[3] = Integer.parseInt(scoreData.substring(scoreData.indexOf(')') + 1, scoreData.indexOf('!')));
        scoreNames[4] = scoreData.substring(scoreData.indexOf('!') + 1, scoreData.indexOf('#'));
        scoreValues[4] = Integer.parseInt(scoreData.substring(scoreData.indexOf('#') + 1, scoreData.indexOf('%')));
        } catch (Exception e){
            e.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + e);
        }
 
    }
    
    public void VSERV_BCI_orgApp_Start_000(){
        /**
         * Initializes the different components.
         */
        screen = new GameCanvas(this);        
        // loadScores must run before parseScores because it is what sets scoreData.
        ScoreSubmitForm.loadScores();
        parseScores(ScoreSubmitForm.scoreData);
        return;
    }

    protected void startApp() {
        new VSERV_BCI_CLASS_000(this).showAtStart();
        return;
    }

}
