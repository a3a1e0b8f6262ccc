/*
 * Draws a fixed-width decimal readout from value as a row of Number glyphs that share one texture.
 * The constructor sizes the row; each draw call splits value into digits, places each glyph and
 * draws it.
 */
package com.fenrovo.opengl;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class Digits
{
	public Number[] numbers;
	public float x, y, z, size, spacing;
	public int length, decimals;
	public float value;
	
	public Digits(GL10 gl, int length, int decimals, Bitmap tx, float size)
	{
		x = -0.49f;
		y = 0.67f;
		z = -2f;
		spacing = 1.1f;
		value = 0;

		this.length = length;
		this.decimals = decimals;
		this.size = size;
		
		// Holds the integer digits, one decimal-point slot and the decimal digits, or only the
		// integer digits when decimals is zero.
		if (decimals > 0)
			numbers = new Number[length + decimals + 1];
		else
			numbers = new Number[length];
		
		Texture txNumbers = new Texture(gl, tx, 4, 4);
		
		for (int i = 0; i < numbers.length; i++)
		{
			numbers[i] = new Number(size);
			numbers[i].txNumbers = txNumbers;
		}
	}
	
	public void draw(GL10 gl)
	{
		float v = value;
		
		// With length 3, decimals 1 and value 42.5, the glyphs become 0, 4, 2, the point, then 5.
		for (int i = 0; i < numbers.length; i++)
		{
			if (i < length)
			{
				// Each integer digit is the whole count of this power of ten in what remains, and
				// that amount is then subtracted.
				int place = (int)(Math.pow(10, length - i - 1));
				int val = (int)(v / place);
				v -= (val * place);
				numbers[i].setNumber(val);
			}
			else
			if (i == length)
				// decimal point glyph
				numbers[i].setNumber(11);
			else
			if (i > length)
			{
				// Scales what remains so the next decimal digit falls into the integer part, for
				// example 0.5 times 10 gives 5.
				int val = (int)(v * Math.pow(10, i - length));
				v -= val / Math.pow(10, i - this.length);
				numbers[i].setNumber(val);
			}
			
			// Glyphs step rightward by their size times spacing from the row's left edge.
			numbers[i].x = x + (i * size * spacing);
			numbers[i].y = y;
			numbers[i].z = z;
			numbers[i].draw(gl);
		}
	}
	
	public void setValue(float value)
	{
		this.value = value;
	}
}
