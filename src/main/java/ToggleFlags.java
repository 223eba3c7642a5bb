/**
 * Holds two independent flags, flipping and inverted, both false at start; each toggle method
 * switches its own flag and each getter reports it.
 */
public final class ToggleFlags {

    private boolean inverted = false;

    private boolean flipping = false;

    public final void toggleFlipping(){
        if(!flipping){
            flipping = true;
            return;
        }
        flipping = false;
        return;
    }

    public final boolean getFlipping(){
        return flipping;
    }

    public final void toggleInverted(){
        if(!inverted){
            inverted = true;
            return;
        }
        inverted = false;
        return;
    }

    public final boolean getInverted(){
        return inverted;
    }
}
