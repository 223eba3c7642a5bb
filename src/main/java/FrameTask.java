import java.util.TimerTask;

/**
 * The game's clock: GameCanvas schedules it on its Timer every 70 ms, and each run asks the canvas
 * for one paint, which advances stateTimer and animTimer.
 */
public final class FrameTask extends TimerTask {
  private GameCanvas canvas;

  public FrameTask( GameCanvas gc ) {
    canvas = gc;
  }

  public final void run() {
    canvas.repaint();
  }
}
