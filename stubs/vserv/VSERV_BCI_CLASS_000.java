import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Stand-in for the ad service's wrapper, which is not to be had here. It shows no ad: it only
 * runs the MIDlet's own start and ends the MIDlet when asked to.
 */
public final class VSERV_BCI_CLASS_000 {

    /**
     * The MIDlet this wrapper starts and ends.
     */
    private ShaoLinMonks_N240_320 midlet;

    /**
     * Creates a new wrapper for the provided MIDlet.
     *
     * @param app The game MIDlet.
     */
    public VSERV_BCI_CLASS_000(final ShaoLinMonks_N240_320 app){
        midlet = app;
    }

    /**
     * Runs the MIDlet's own start: builds its components, then shows its canvas.
     */
    public final void showAtStart(){
        midlet.VSERV_BCI_orgApp_Start_000();

        try{
            midlet.VSERV_BCI_orgApp_Start_001();
        } catch(final MIDletStateChangeException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Ends the MIDlet.
     */
    public final void showAtEnd(){
        midlet.notifyDestroyed();
    }
}
