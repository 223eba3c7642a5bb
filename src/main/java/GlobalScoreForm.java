import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class GlobalScoreForm extends Form implements CommandListener{
    /**
     *
     * GlobalScoreForm constructor<br><br>
     *
     * Details : <br>
     * <ul>
     *   <li> Assigns reference to the game midlet to "midlet" object </li>
     *   <li> Instantiates the Back command </li>
     *   <li> Instantiate and set properties of the Alert object </li>
     *   <li> Sets the created object to listen to commandhandle event queues </li>
     * </ul>
     * 
     * @param midlet reference to the game MIDlet class
     * 
     */ 
    public GlobalScoreForm(ShaoLinMonks_N240_320 midlet){
        super("Global Scorecard");
        this.midlet = midlet;
        backCommand = new Command("Back", Command.BACK, 1);
        errorAlert = new Alert("Connection Error");
        errorAlert.setString("Couldn't retrieve data from the server.");
        errorAlert.setType(AlertType.ERROR);
        errorAlert.setTimeout(3000); 
        setCommandListener(this);
        return;
    }
    
    /**
     *
     * Fetches the scores recorded at the server and displays it on the screen<br><br>
     *
     * Main features:<br>
     * <ul>
     *   <li> All the previously created pieces of data is cleared up</li>
     *   <li> Data is read till the data stored at server ends</li>
     *   <li> The read data is appended onto form </li>
     * </ul> 
     * 
     */
    public final void fetchScores(){ 

        append("Please wait while retrieving online scores...");

        InputStream input = null;
        try{
            scores = new String[11][2];
            rawData = "";
            connection = (HttpConnection) Connector.open("http://scores.example/backend/globalhighscore.asp?game="+
                    "ShaoLinMonks"+
                    "&series="+
                     "N240_320"+
                    "&country=southafrica" +
                    "&top=10");

            input = connection.openInputStream();
            if(connection.getResponseCode() != HttpConnection.HTTP_OK){
                throw new IOException("HTTP " + connection.getResponseCode());
            }

            StringBuffer received = new StringBuffer();
            byte data[] = new byte[256];
            int count;
            while ((count = input.read(data)) != -1){
                for(int a = 0; a < count; a++){
                    received.append((char) data[a]);
                }
            }
            rawData = received.toString();
            showScores();
        } catch(Exception e){
            midlet.resetScreen();
            // The form's own setCurrent is still queued and would hide the alert, so the alert
            // is shown after it.
            Display.getDisplay(midlet).callSerially(new Runnable(){
                public void run(){
                    Display.getDisplay(midlet).setCurrent(errorAlert,midlet.screen);
                }
            });
            while(this.size() > 0){
                this.delete(this.size() - 1);
            }
            e.printStackTrace();
        } finally{
            try{
                if(input != null){
                    input.close();
                }
                connection.close();
                connection = null;
                System.gc();
            } catch(Exception e){
                e.printStackTrace();
            }

        }

        return;
    }
    
    /**
     *
     * Displays the fetched Scores on the screen<br><br>
     *
     * Main Features:<br>
     * <ul>
     *   <li> Parses the high scores, separated by "~~", received from the server</li>
     *   <li> Displays the scores onto the screen by appending them to the Form</li>
     * </ul> 
     * 
     */
    private void showScores(){
        try{
            int i = 0, j = 0;

            delete(0);
            scores[i][0] = "";

            for(int a = 0; a < rawData.length(); a++){
                if((rawData.charAt(a) == '~')&&(rawData.charAt(a + 1) == '~')){
                    if(j == 1){
                        i++;
                        j = 0;
                    } else{
                        j++;
                    }
                    scores[i][j] = "";
                    a++;
                } else{
                    scores[i][j] += rawData.charAt(a);
                }
            }

            while(this.size() > 0){
                this.delete(this.size() - 1);
            }

            append("Top 10 scores\n");
            for(int b = 0; b < 10; b++){
				if (scores[b][0] != null && scores[b][0].length() != 0
						&& !scores[b][0].equals("null")) {
                    append(""+(b + 1) + ". " +scores[b][0] + " - " + scores[b][1] + "\n");
				} else {
					if (scores[b][0] == null || scores[b][0].length() == 0
							|| scores[b][0].equals("null")) {
						append("No player played");
					}
				}
			}
        } catch(Exception e){
            e.printStackTrace();
        }
        addCommand(backCommand);
    }
    
    /**
     *
     * Command handler for the class<br><br>
     *
     * Details:<br>
     * <ul>
     *   <li>If the Command passed is "backCommand", control is sent back to the GameCanvas Object</li>
     *   <li>Revoke theCommand objects from the form</li>
     * </ul>
     * 
     */
    public final void commandAction(Command command, Displayable displayable){
        if(command == backCommand){
            try{
                System.gc();
            } catch(Exception e){
                e.printStackTrace();
            }

            midlet.resetScreen();
            Display.getDisplay(midlet).setCurrent(midlet.screen);

            while(this.size() > 0){
                /**
                 * Deletes the rows present in the form
                 */
                this.delete(this.size() - 1);
            }
            removeCommand(backCommand);
        }
        return;
    }
    
    /**
     * The fields of this form:<br>
     * <ul>
     * 	 <li>Scores - Stores the Score's name and Score's value</li>
     *   <li>rawData - Stores the scores stored at the server</li>
     *   <li>backCommand - Allows to go the previous page</li>
     * 	 <li>errorAlert - Displays Error message to the user</li>
     *   <li>connection - Connects to the Server</li>
     *   <li>midlet - Refers to the MIDlet class object</li>
     * </ul>
     */
    private String[][] scores;

    private String rawData;
     
    private Command backCommand;

    private Alert errorAlert;

    HttpConnection connection;

    ShaoLinMonks_N240_320 midlet;
    
}
