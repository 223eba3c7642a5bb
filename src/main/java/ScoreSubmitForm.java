/*
 * Collects the player's name and email, then records their score in a five-entry local high-score
 * table and, if requested, also sends it to an online scores backend. The game calls setScoreInfo
 * before showing the form. commandAction then either saves at once or starts a thread that runs
 * submitScore, which uploads the score and then saves it. The table lives in the MIDlet's static
 * arrays and is kept as one delimited string, scoreData, in record 1 of a record store. The shared
 * static handle rs serves both loadScores and saveScore, and loadScores must run first so that
 * record 1 exists.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener{
    ShaoLinMonks_N240_320 midlet;
    boolean submitOnline;
    int playerScore;
    HttpConnection connection;
    /**
     * Static so that loadScores and createDefaultRecord, which run before any form exists, share
     * the handle with saveScore; closeStore sets it back to null after each use.
     */
    static RecordStore rs;
    /**
     * Name and score pairs are separated by @ / * ~ ^ ( ) ! #, followed by the player name after
     * %, the email after & and the country after $, ending with +; parseScores in the MIDlet reads
     * the five pairs back by those characters.
     */
    public static String scoreData;   
    TextField nameField;
    TextField emailField;
    /**
     * Set once submitScore has saved, so pressing OK again after a failed upload does not insert
     * the same score twice; setScoreInfo clears it for each new score.
     */
    boolean scoreSaved;
    Command cancelCommand;
    Command okCommand;
    
    public ScoreSubmitForm(ShaoLinMonks_N240_320 midlet){
        super("Submit Your Score");
        this.midlet = midlet;
        okCommand = new Command("OK", Command.SCREEN, 1);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        nameField = new TextField("Your name:", "", 15, TextField.ANY);
        emailField = new TextField("Email:", "", 30, TextField.ANY);
        nameField.setString(midlet.playerName);
        emailField.setString(midlet.playerEmail);
        addCommand(okCommand);
        addCommand(cancelCommand);
        append(nameField);
        append(emailField);
        setCommandListener(this);
        return;
    }
    
    /**
     * Must be called before each showing of the form, since it sets the score to record, chooses
     * the online or local path and restores the two fields and the OK command.
     */
    final void setScoreInfo(boolean submitOnline, int playerScore){
        this.submitOnline = submitOnline;
        this.playerScore = playerScore;
        scoreSaved = false;
        // submitScore empties the form and drops OK, so each new score gets them back
        deleteAll();
        append(nameField);
        append(emailField);
        addCommand(okCommand);
        return;
    }


    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            //Both fields must be filled in; otherwise an error alert is shown.
            if (((nameField.getString().length() == 0))||(emailField.getString().length() == 0)) {
                Alert errorAlert = new Alert("ERROR");
                errorAlert.setString("Name and email can not be null");
                errorAlert.setType(AlertType.ERROR);
                errorAlert.setTimeout(3000);

                Display.getDisplay(midlet).setCurrent(errorAlert);
                return;
            } else {
                midlet.playerName = nameField.getString();
                midlet.playerEmail = emailField.getString();
                // The upload blocks on the HTTP call, so it runs on a new thread; meanwhile this
                // form stays current, showing the entered details until submitScore clears it.
                if(submitOnline){
                    /**
                     *  If the score goes online, we show his other score stats as well before
                     * proceeding to submit his score to the backend.
                     */                    
                    append("Name:"+midlet.playerName+"\n"+"Email: "+midlet.playerEmail+"\n"+"Contrystr: "+midlet.country+"\n"+"Score: "+playerScore+"\n");
                    
                    //now, we submit the score, on a thread of its own so that the display is not held:
                    new Thread(new Runnable(){
                        public void run(){
                            submitScore();
                        }
                    }).start();

                } else {
                    
                    // The local path saves immediately and returns to the game canvas without any
                    // network access.
                    saveScore();
                    
                    midlet.resetScreen();  
                    Display.getDisplay(midlet).setCurrent(midlet.screen);
                    return;                 
                }

            }
        }
        
        if (command == cancelCommand) {  

            // Cancel leaves the score unsaved and the entered name and email unchanged in the
            // MIDlet.
            midlet.resetScreen();
            Display.getDisplay(midlet).setCurrent(midlet.screen);
            
            return;
        }
    }
    
    /**
     * Inserts playerScore into the descending table by swapping it with the first lower entry and
     * carrying the displaced entry down; for example, values 50,40,30,20,10 with score 35 become
     * 50,40,35,30,20, and 10 drops off. Returns true if any swap happened.
     */
    private boolean insertScore(){        
        boolean isHiScore = false;
    	int insertScore = playerScore;
        String insertName = midlet.playerName;
        for(int iScore = 0; iScore < 5; iScore++){
            if(ShaoLinMonks_N240_320.scoreValues[iScore] < insertScore) {
                isHiScore = true;
                int temp = ShaoLinMonks_N240_320.scoreValues[iScore];
                ShaoLinMonks_N240_320.scoreValues[iScore] = insertScore;
                insertScore = temp;

                String nameTemp = ShaoLinMonks_N240_320.scoreNames[iScore];
                ShaoLinMonks_N240_320.scoreNames[iScore] = insertName;
                insertName = nameTemp;
            }
            
        }
 
        // The whole string is rebuilt from the updated arrays, so it always matches them.
        scoreData =  ShaoLinMonks_N240_320.scoreNames[0]+"@"+ShaoLinMonks_N240_320.scoreValues[0]+
                  "/"+ShaoLinMonks_N240_320.scoreNames[1]+"*"+ShaoLinMonks_N240_320.scoreValues[1]+
                  "~"+ShaoLinMonks_N240_320.scoreNames[2]+"^"+ShaoLinMonks_N240_320.scoreValues[2]+
                  "("+ShaoLinMonks_N240_320.scoreNames[3]+")"+ShaoLinMonks_N240_320.scoreValues[3]+
                  "!"+ShaoLinMonks_N240_320.scoreNames[4]+"#"+ShaoLinMonks_N240_320.scoreValues[4]+
                  "%"+midlet.playerName+
                  "&"+midlet.playerEmail+
                  "$"+midlet.country+"+";
        return isHiScore;    
    }

    /**
     * Relies on record 1 already existing, which loadScores ensures; an encoding IOException is
     * turned into a RecordStoreException so that one handler closes the store on every failure.
     */
    private void saveScore(){
        insertScore();
        try{              
            byte[] record = null;

            try{
                ByteArrayOutputStream bstream = new ByteArrayOutputStream();
                DataOutputStream ostream = new DataOutputStream(bstream);

                ostream.writeUTF(scoreData);
                record = bstream.toByteArray();

                ostream.close();
            } catch(IOException ioe){
            	throw new RecordStoreException();
            }

            rs = RecordStore.openRecordStore("_ShaoLinMonk" ,true);

            // Overwrites the single record rather than adding one, so the store never holds more
            // than the one table record that loadScores created.
            rs.setRecord(1, record, 0, record.length);

            closeStore();
        } catch(RecordStoreException rse){
        	System.out.println("xxxxxxxxx");
            closeStore();
        }
    }

    
    private void submitScore(){
        append("Please wait while retrieving online scores...");
        try{
            // Spaces in the name and country are replaced by underscores before they are put into
            // the query string.
            connection = (HttpConnection) Connector.open(
              "http://scores.example/backend/scoresubmission.asp?game="+
               "ShaoLinMonks"+
                "&name="+
                midlet.playerName.replace(' ','_')+
                "&score="+playerScore+
                "&series="+
                 "N240_320"+
                "&email="+midlet.playerEmail+"&country="+midlet.country.replace(' ','_'));

            if(connection.getResponseCode() != HttpConnection.HTTP_OK){
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            while(this.size() > 0){
                this.delete(size() - 1);
            }
            // OK is removed only after a successful upload; on failure it stays, so the player can
            // press it again to retry.
            removeCommand( okCommand );

            midlet.resetScreen();
            Display.getDisplay(midlet).setCurrent(midlet.screen); 
        } catch (Exception e){
            e.printStackTrace();

            // On any failure, including a non-OK status, the form is emptied and shows only the
            // failure message.
            while(this.size() >= 1){
                this.delete(this.size() - 1);
            }
            append("Connection Failed\n");
        } finally{
            try{
                // Runs even if opening the connection failed; the resulting exception is caught
                // here.
                connection.close();
                connection = null;
            } catch(Exception e){
                e.printStackTrace();
            }
        }
        // a retry after a failed upload saves the same score once only
        if(!scoreSaved){
            scoreSaved = true;
            saveScore();
        }
    }


    /**
     * Called only by loadScores while rs is open and holds no records, so addRecord creates record
     * 1 holding the default table; rs is left open for loadScores to close.
     */
    private static void createDefaultRecord(){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

        try{
            byte[] arr = null;

            try{
            	scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                dos.writeUTF(scoreData);

                arr = baos.toByteArray();

                dos.close();
            } catch(IOException ioe){
                System.out.println(ioe);
                throw new RecordStoreException();
            }

            rs.addRecord(arr ,0 ,arr.length);
        } catch(RecordStoreException rse){
            closeStore();

            System.out.println(rse);
        }
    }

    public static void loadScores(){
        try{
            byte[] record = null;

            // The store is created if absent, and an empty store gets the default record;
            // otherwise record 1 is read back with readUTF, matching the writeUTF used when
            // saving.
            rs = RecordStore.openRecordStore("_ShaoLinMonk", true);

            if(rs.getNumRecords() == 0){
                createDefaultRecord();
            } else{
                if((record = rs.getRecord(1)) != null){
                    try{
                        ByteArrayInputStream bstream = new ByteArrayInputStream(record);
                        DataInputStream istream = new DataInputStream(bstream);

                        scoreData = istream.readUTF();
                        istream.close();
                        if(scoreData.equals("")){
                            // An empty stored string falls back to the default table, so
                            // parseScores always gets five pairs.
                            scoreData = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    } catch(IOException ioe){
                    }
                }
            }
        } catch(RecordStoreException rse){
            System.out.println(rse);
        }
        // Runs after both success and failure, so the store is never left open after start-up.
        closeStore();
    }

    /**
     * Errors on closing are ignored, and rs is nulled so that a second call does nothing.
     */
    private static void closeStore(){
        if(rs != null){
            try{
                rs.closeRecordStore();
            } catch(RecordStoreException rse){
            }
            rs = null;
        }
    }    
}
