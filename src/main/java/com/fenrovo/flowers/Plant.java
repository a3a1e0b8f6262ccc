/*
 * A scene sprite that carries its row, front-plant flag and sway state.
 */
package com.fenrovo.flowers;

import com.fenrovo.opengl.Sprite;

public class Plant extends Sprite {

	public int row;
    public boolean frontPlant;
    
    public double swaySpeed;
    public double swayOffset;
    public double swayLevelX;
    public double swayLevelZ;
    public double swayX, swayZ;

}
