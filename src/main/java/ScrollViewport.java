import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The ScrollViewport class controls a virtual window that scrolls its image attribute about a
 * map of the set size.
 */
public final class ScrollViewport {
    /**
     *  The image that is to be rendered at the position x, y.
     */
    private Image image;

    /**
     *  The x-coordinate at which the image is drawn.
     */
    private int x;

    /**
     *  The y-coordinate at which the image is drawn.
     */
    private int y;

    /**
     *  The width of the viewing area.
     */
    private int viewWidth;

    /**
     *  The height of the viewing area.
     */
    private int viewHeight;

    /**
     *  The width of the map; together with the view width it bounds the horizontal offset.
     */
    private int mapWidth;

    /**
     *  The height of the map; together with the view height it bounds the vertical offset.
     */
    private int mapHeight;

    /**
     *  The width of the image.
     */
    private int imageWidth;

    /**
     *  The height of the image.
     */
    private int imageHeight;

    /**
     *  The amount to add to the x-position of the image to compensate for its offsets and center it
     * inside the virtual window.
     */
    private int offsetX;

    /**
     *  The amount to add to the y-position of the image to compensate for its offsets and center it
     * inside the virtual window.
     */
    private int offsetY;

    /**
     * Creates a new ScrollViewport instance with the provided viewing area size.
     *
     * @param width The width of the viewing portal.
     * @param height The height of the viewing portal.
     */
    public ScrollViewport(final int width, final int height){
        viewWidth = width;
        viewHeight = height;
    }

    public final void setImage(final Image newImage, final int xPos, final int yPos){
        image = newImage;
        x = xPos;
        y = yPos;

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();
    }

    public final void setMapSize(final int width, final int height){
        mapHeight = height;
        mapWidth = width;
    }

    /**
     * Modifies the offsets of the viewport so that the image is centered in it, or as close to the
     * center as possible. This will occur when the boundaries of the map limit the movement of the
     * image.
     */
    public final void centerOnImage(){
        /**
         * Center on both axes when the image center is more than half a view away from both the
         * origin and the far edge of the map on each axis.
         */
        if(((x + (imageWidth / 2)) > (viewWidth / 2)) &
            ((mapWidth - (x + (imageWidth / 2))) > (viewWidth / 2))){

            if(((y + (imageHeight / 2)) > (viewHeight / 2)) &
                ((mapHeight - (y + (imageHeight / 2))) > (viewHeight / 2))){

                offsetX = (viewWidth / 2) - (x + (imageWidth / 2));
                offsetY = (viewHeight / 2) - (y + (imageHeight / 2));

                return;
            }

            /**
             * Only the horizontal axis can be centered; the vertical offset is clamped.
             */
            offsetX = (viewWidth / 2) - (x + (imageWidth / 2));

            /**
             * Clamp the vertical offset at its upper bound.
             */
            if((y + (imageHeight / 2)) < (viewHeight / 2)){
                offsetY = 0;
            }

            /**
             * Clamp the vertical offset at its lower bound.
             */
            if((mapHeight - (y + (imageHeight / 2))) < (viewHeight / 2)){
                offsetY = (viewHeight - mapHeight);
            }

            return;
        }

        if(((y + (imageHeight / 2)) > (viewHeight / 2)) &
            ((mapHeight - (y + (imageHeight / 2))) > (viewHeight / 2))){

            /**
             * Only the vertical axis can be centered; the horizontal offset is clamped.
             */
            offsetY = (viewHeight / 2) - (y + (imageHeight / 2));

            if((x + (imageWidth / 2)) < (viewWidth / 2)){
                offsetX = 0;
            }

            if((mapWidth - (x + (imageWidth / 2))) < (viewWidth / 2)){
                offsetX = (viewWidth - mapWidth);
            }

            return;
        }

        /**
         * Neither axis can be centered, so each offset is set on its own.
         */
        if((viewWidth / 2) > (mapWidth / 2)){
            offsetX = (mapWidth / 2) - (viewWidth / 2);
        } else{
            if((x + (imageWidth / 2)) < (viewWidth / 2)){
                offsetX = 0;
            }

            if((mapWidth - (x + (imageWidth / 2))) < (viewWidth / 2)){
                offsetX = (viewWidth - mapWidth);
            }
        }

        if((viewHeight / 2) > (mapHeight / 2)){
            offsetY = (mapHeight / 2) - (viewHeight / 2);
        } else{
            if((y + (imageHeight / 2)) < (viewHeight / 2)){
                offsetY = 0;
            }

            if((mapHeight - (y + (imageHeight / 2))) < (viewHeight / 2)){
                offsetY = (viewHeight - mapHeight);
            }
        }
    }

    /**
     * Overrides the current scroll offsets with the ones provided.
     *
     * @param x The new x offset of this viewport.
     * @param y The new y offset of this viewport.
     */
    public final void setOffset(final int x, final int y){
        offsetX = x;
        offsetY = y;
    }

    /**
     * Draws the image at its position to the provided graphics context.
     *
     * @param gc A graphics context to render the image data upon.
     */
    public final void draw(final Graphics gc){
        gc.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Gets the scroll offsets.
     *
     * @return The current scrolling offsets of the viewport.
     */
    public final int getOffsetX(){
        return offsetX;
    }

    /**
     * Gets the scroll offsets.
     *
     * @return The current scrolling offsets of the viewport.
     */
    public final int getOffsetY(){
        return offsetY;
    }

    /**
     * Moves the offsets by the provided amounts in the directions set in the flags, clamping them
     * to the viewport bounds.
     *
     * @param newXMove The new x movement of this viewport.
     * @param newYMove The new y movement of this viewport.
     * @param clampFlags A bitflag of the directions to scroll in (1, 2, 4, 8).
     *
     * @return True if no requested direction could scroll any further, false otherwise.
     */
    public final boolean clampOffset(final int newXMove, final int newYMove, final int clampFlags){
        boolean fullyClamped = true;

        if(((clampFlags & 2) != 0)
            && ((clampFlags & 1) == 0)){

            if(((viewWidth - mapWidth) < offsetX)){

                if((offsetX - newXMove) > (viewWidth - mapWidth)){
                    offsetX -= newXMove;
                    fullyClamped = false;
                } else{
                    /**
                     * Clamp at the lower horizontal bound.
                     */
                    offsetX = (viewWidth - mapWidth);
                    fullyClamped = true;
                }
            }
        }

        if(((clampFlags & 1) != 0)
               && ((clampFlags & 2) == 0)){

            if(offsetX + newXMove < 0){
                offsetX += newXMove;
                fullyClamped = false;
            } else{
                /**
                 * Clamp at the upper horizontal bound.
                 */
                offsetX = 0;
                fullyClamped &= true;
            }
        }

        if(((clampFlags & 8) != 0)
               && ((clampFlags & 4) == 0)){

            if(((viewHeight - mapHeight) < offsetY)){

                if((offsetY - newYMove) > (viewHeight - mapHeight)){
                    offsetY -= newYMove;
                    fullyClamped = false;
                } else{
                    /**
                     * Clamp at the lower vertical bound.
                     */
                    offsetY = (viewHeight - mapHeight);
                    fullyClamped &= true;
                }
            }
        }

        if(((clampFlags & 4) != 0)
               && ((clampFlags & 8) == 0)){

            if(offsetY + newYMove < 0){
                offsetY += newYMove;
                fullyClamped = false;
            } else{
                /**
                 * Clamp at the upper vertical bound.
                 */
                offsetY = 0;
                fullyClamped &= true;
            }
        }

        return fullyClamped;
    }
}
