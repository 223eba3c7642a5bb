import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IsoCursor {

    /**
     * The image data to display for this cursor.
     */
    private Image image = null;

    /**
     * The X grid coordinate of this cursor.
     */
    private int gridX;

    /**
     * The Y grid coordinate of this cursor.
     */
    private int gridY;

    /**
     * The X pixel distance covered by the last move (old position minus new position).
     */
    private int lastMoveX;

    /**
     * The Y pixel distance covered by the last move (old position minus new position).
     */
    private int lastMoveY;

    /**
     * Creates a new IsoCursor instance at the provided grid location, loading the cursor image
     * from the resources.
     *
     * @param x The x grid coordinate of the cursor.
     * @param y The y grid coordinate of the cursor.
     */
    public IsoCursor(final int x, final int y){
        gridX = x;
        gridY = y;

        try{
            image = Image.createImage("/graphics/flag.png");
        } catch(final IOException ioe){
            ioe.printStackTrace();
        }
    }

    /**
     * Asks the cursor to move by the provided delta X and delta Y values.
     *
     * @param deltaX The change in the X direction of the grid position.
     * @param deltaY The change in the Y direction of the grid position.
     */
    public final void moveBy(final int deltaX, final int deltaY){
        /**
         * Remember the pixel position before the move.
         */
        lastMoveX = 138 + (gridX * 37) - (gridY * 34);
        lastMoveY = 85 + (gridY * 34) + (gridX * 14);

        /**
         * Only allow movement if:
         *
         *  newX >= 0
         *  newX < 5
         *  newY >= 0
         *  newY < 5
         */
        if(((gridX + deltaX) >= 0) & ((gridX + deltaX) < 5) &
            ((gridY + deltaY) >= 0) & ((gridY + deltaY) < 5)){

            gridX += deltaX;
            gridY += deltaY;
        }

        /**
         * Keep the pixel distance moved: old position minus new position.
         */
        lastMoveX -= (138 + (gridX * 37) - (gridY * 34));
        lastMoveY -= (85 + (gridY * 34) + (gridX * 14));
    }

    /**
     * Retrieves the integers which represent the grid location of the cursor.
     *
     * @return The X and Y grid location of the cursor.
     */
    public final int[] getGridPosition(){
        final int[] pos = new int[2];
        pos[0] = gridX;
        pos[1] = gridY;

        return pos;
    }

    /**
     * Retrieves the pixel distance covered by the last move.
     *
     * @return The X and Y pixel distance of the last move.
     */
    public final int[] getLastMove(){
        final int[] pos = new int[2];
        pos[0] = lastMoveX;
        pos[1] = lastMoveY;

        return pos;
    }

    /**
     * Retrieves the cursor image.
     *
     * @return An image, the cursor image.
     */
    public final Image getImage(){
        return image;
    }

    /**
     * Computes and returns the current pixel position of the cursor.
     *
     * @return An array of integers representing the pixel position of the cursor.
     */
    public final int[] computePixelPosition(){
        final int[] pos = new int[2];
        pos[0] = (138 + (gridX * 37) - (gridY * 34));
        pos[1] = (85 + (gridY * 34) + (gridX * 14));

        return pos;
    }
}
