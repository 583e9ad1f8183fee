/*
 * Tracks an image's rotation angle and its horizontal and vertical scale, with both scales
 * starting at 1. rotateLeft and rotateRight step the angle a quarter turn through a fixed cycle,
 * and copy builds a separate instance with the same three values. The Context passed to these
 * methods is used only for error logging.
 */
package app.settings;

import app.core.ErrorLogger;

import android.content.Context;

public class RotationState {

    private int angle = 0;
    private int scaleX = 1;
    private int scaleY = 1;

    /**
     * Sets each value on a fresh instance, so later changes to either object do not affect the
     * other; if a setter throws, the error is logged and the partly set copy is returned.
     */
    public RotationState copy(Context context)
    {
        RotationState rotation = new RotationState();
        try
        {
            // copy current values
            rotation.setAngle(angle);
            rotation.setScaleX(scaleX);
            rotation.setScaleY(scaleY);
        }
        catch (Exception e)
        {
            ErrorLogger err = new ErrorLogger();
            err.logError(context,"ClsRotation", "clone", e.getMessage(),0, false, 3);
        }

        return rotation;
    }

    public int getScaleX(){ return scaleX;}
    public int getScaleY(){ return scaleY;}
    public int getAngle(){ return angle;}

    /**
     * Left turns cycle 0, -90, -180, 90 and back to 0, with 180 treated like -180; an angle
     * outside these five values, such as 45, matches no case and stays unchanged.
     */
    public void rotateLeft(Context context)
    {
        try
        {
            // rotate value
            switch (getAngle())
            {
                case 0:
                    setAngle(-90);
                    break;
                case -90:
                    setAngle(-180);
                    break;
                case -180:
                case 180:
                    setAngle(90);
                    break;
                case 90:
                    setAngle(0);
                    break;
            }
        }
        catch(Exception e)
        {
            ErrorLogger err = new ErrorLogger();
            err.logError(context,"ClsRotation", "rotate_left", e.getMessage(),0, false, 3);
        }
    }

    /**
     * Right turns cycle 0, 90, 180, -90 and back to 0, with -180 treated like 180, so four presses
     * in either direction return to the starting angle.
     */
    public void rotateRight(Context context)
    {
        try
        {
            // rotate value
            switch (getAngle())
            {
                case 0:
                    setAngle(90);
                    break;
                case 90:
                    setAngle(180);
                    break;
                case -90:
                    setAngle(0);
                    break;
                case 180:
                case -180:
                    setAngle(-90);
                    break;
            }
        }
        catch(Exception e)
        {
            ErrorLogger err = new ErrorLogger();
            err.logError(context,"ClsRotation", "rotate_right", e.getMessage(),0, false, 3);
        }
    }

    public void setScaleX(int in){scaleX = in;}
    public void setScaleY(int in){scaleY = in;}
    public void setAngle(int in){angle = in;}

    // the reflection names the grunge rotate tab calls: each axis' scale, -1 when mirrored
    public int getReflectHorizontal(){ return scaleX;}
    public int getReflectVertical(){ return scaleY;}
    public void setReflectHorizontal(int in){scaleX = in;}
    public void setReflectVertical(int in){scaleY = in;}
}
