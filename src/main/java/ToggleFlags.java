public final class ToggleFlags {

    private boolean inverted = false;

    private boolean enabled = false;

    public final void toggleEnabled(){
        if(enabled == false){
            enabled = true;
            return;
        }
        enabled = false;
        return;
    }

    public final boolean getEnabled(){
        return enabled;
    }

    public final void toggleInverted(){
        if(inverted == false){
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
