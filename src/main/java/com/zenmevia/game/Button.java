/*
 * Holds a text label that can be drawn as plain or embossed text, as a filled rounded-rectangle
 * button, or as word-wrapped text, optionally followed by a wrapped secondary info string. Setters
 * that affect size call measure, which caches the text bounds, font metrics and info layout and
 * derives the total size including margins. draw reads those cached values, recomputes the
 * horizontal (and for one alignment the vertical) position from the parent size, and paints
 * background, embossing passes, main text and info. Instances can be chained through above and
 * below so a column of buttons can be stacked with placeBelow and given equal widths. active
 * performs hit testing filtered by game and run state.
 */
package com.zenmevia.game;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

/**
 * Integer.MAX_VALUE serves as an "unset" marker for the colour fields: draw skips an embossing
 * pass whose colour is unset and substitutes gray for an unset background.
 */
public class Button {
	/*
	 * Text Button class - has conveniences for using text as a button: 
	 * 	- bounding box 
	 * 	- callback OnClick to a supplied class
	 * 	- can have highlighting colors & enabled/disabled
	 * 	- text is positioned in middle of bounding box
	 * 	- text can be embossed 
	 *  - can be linked to a secondary "information" textbox
	 */
	
	
	public String id;
	
	/**
	 * Values for the alignment field, which draw uses to overwrite x (and y for MIDDLE_CENTER) on
	 * every call. Only ALIGNMENT_LEFT has a distinct meaning when used as textAlign.
	 */
	public static final int ALIGNMENT_CENTER =  1;
	public static final int ALIGNMENT_LEFT = 2;
	public static final int ALIGNMENT_RIGHT = 3;
	public static final int ALIGNMENT_MIDDLE_CENTER = 4;
	public static final int ALIGNMENT_ABSOLUTE = 5;
	public static final int FONT_TYPE_NORMAL = 1;
	public static final int FONT_TYPE_ALLCAPS = 2;
	
	private TextPaint textPaint;		// the pen to draw the text itself
	private TextPaint infoPaint;		// if there is an information string
	private char[] text;				// actual text 
	private String info;				// secondary "information" string
	private float x, y; 				// coordinates of top corner of text
	private float adjustedX;			// internal variable for conveny of graphic updates
	private float adjustedY;			//  "
	private float textSize;				// the size of text for primary (main text)
	private float infoTextSize;			// the size of text for information text
	private float infoTextScaleX;		// information text width scaling
	private int textAlign;				// align of the text within the Button box itself (for centering text)
	private Rect textBounds;			// size of the textbox that will be drawn
	private int textColor;				// standard color - used when not highlighted 
	private int infoColor;				// standard color for information text - used when not highlighted
	private int highlightColor;			// what the Button becomes when it is clicked/fingered/etc.
	private float parentWidth;					// size of the window we are going to put the text
	private float parentHeight;					//  "
	private boolean active;				// do we respond to clicks?
	private boolean isHighlighted;		// is this button clicked? (for toggling?)
	private float textWidth, textHeight;// actual size of text that will be drawn
	public int gameState;				// set if this button is active only for a certain game state
	public int runState;				// set if this button is active only for a certain run state
	private float offsetX, offsetY;		// how far to offset for embossing
	private int lightColor;  			// embossing lighter color
	private int darkColor;				// embossing darker color
	private float paddingTop, paddingBottom, paddingLeft, paddingRight; // padding around text
	private float marginTop, marginBottom, marginLeft, marginRight; 	// margins around button
	private int command;				// command code to execute!
	private boolean isButton;			// draw a rectangle?
	private float roundedCornerX;		// rounded corner piece for button
	private float roundedCornerY;		// "
	private float totalWidth, totalHeight;	// the actual size of the button with the margins
	/**
	 * Background fill used instead of bgColor while the button is highlighted.
	 */
	private int bgHighlightColor;
	private int bgColor;
	private int borderColor;
	public int alignment;				// alignment for positioning of text Button

	private RectF boundsF;				// the bounds of the Button
	
	private Path path;					// for drawing rounded corners
	
	private int alpha;					// for fading in and out
	
	private Typeface textTypeface;		// custom font..
	private Typeface infoTypeface;
	
	/**
	 * Holds the info layout built by measure, but the wrap branch of draw replaces it with a
	 * layout of the main text.
	 */
	private StaticLayout sl;
	
	private int fontType;
	
	private boolean wrap;				// should we wrap text?

	private float spacing;				// gap between the main text and the information text
	
	private float textScaleX;
	
	/**
	 * Links forming a vertical chain. placeBelow sets both ends, and the width-levelling methods
	 * walk them recursively.
	 */
	public Button above, below;		// for our non-button stuff - used for levelWidthsBelow and propagateWidthBelow functions

	public boolean debug;
	public boolean isPlaced;
	public ButtonAction action;		// generic action: callback interface
	private boolean antiAlias;
	

	// the next couple of functions are all constructors
	public Button(GameView view) {
		parentWidth = view.width;
		parentHeight = view.height;
		init();
	}

	public Button(Window window) {
		parentWidth = window.getWindowWidth();
		parentHeight = window.getWindowHeight();
		init();
	}
	
	public Button(float width, float height) {
		parentWidth = width;
		parentHeight = height;
		init();
	}

	/**
	 * Establishes defaults. setTypeface(null) calls measure, which does nothing while text is
	 * still null. setText(null) skips measure entirely. Fields such as info, wrap, command, id and
	 * staticWidth are not assigned here, so they keep their values when reset reuses init.
	 */
	public void init() {
		textPaint = new TextPaint(new Paint());
		infoPaint = new TextPaint(new Paint());
		path = new Path();
		textBounds = new Rect();
		above = null;
		below = null;
		active = true;
		isButton = false;
		lightColor = Integer.MAX_VALUE;
		darkColor = Integer.MAX_VALUE;
		textColor = Integer.MAX_VALUE;
		infoColor = Integer.MAX_VALUE;
		bgColor = Integer.MAX_VALUE;
		borderColor = Integer.MAX_VALUE;
		setTypeface(null);
		setText(null);
		gameState = 0;
		offsetX = 1;
		offsetY = 1;
		setPadding(1);
		setMargin(0);
		textSize = 20;
		textAlign = ALIGNMENT_CENTER;
		infoTextSize = 15;
		textScaleX = 1;
		infoTextScaleX = 1;
		spacing = 10;
		alignment = ALIGNMENT_CENTER;
		alpha = 255;
		fontType = FONT_TYPE_NORMAL;
		isHighlighted = false;
		setMargin(0);
		setPadding(0);
	}
	
	@Override
	public Button clone() {
		// The copy is built with this button's parent size and then filled in by clone(Button).
		Button newOne = new Button(parentWidth, parentHeight);
		clone(newOne);
		return newOne;
	}
	
	/**
	 * The text array is copied, but typefaces and the action reference are assigned, so both
	 * buttons share the same objects. The final measure recomputes cached sizes from the copied
	 * values, because several of the setters above run before the text size and info settings they
	 * depend on have been copied.
	 */
	public void clone(Button btn) {
		btn.id = id;
		btn.parentWidth = parentWidth;
		btn.parentHeight = parentHeight;
		btn.setChars(text == null ? null : text.clone());
		btn.setLightColor(lightColor);
		btn.setDarkColor(darkColor);
		btn.setTextColor(textColor);
		btn.setHightlightColor(highlightColor);
		btn.setBgColor(bgColor);
		btn.setBgHighlightColor(bgHighlightColor);
		btn.setBorderColor(borderColor);
		btn.setOffsetX(offsetX);
		btn.setOffsetY(offsetY);
		btn.paddingLeft = paddingLeft;
		btn.paddingTop = paddingTop;
		btn.paddingRight = paddingRight;
		btn.paddingBottom = paddingBottom;
		btn.marginLeft = marginLeft;
		btn.marginTop = marginTop;
		btn.marginRight = marginRight;
		btn.marginBottom = marginBottom;
		btn.setGameState(gameState);
		btn.setRunState(runState);
		btn.setWrap(wrap);
		btn.setActive(active);
		btn.setPosition(x, y);
		btn.setCommand(command);
		btn.setAlignment(alignment);
		btn.setAlpha(alpha);
		btn.setAntiAlias(antiAlias);
		btn.setTextTypeface(textTypeface);
		btn.setInfo(info);
		btn.infoColor = infoColor;
		btn.setInfoTypeface(infoTypeface);
		btn.infoTextSize = infoTextSize;
		btn.setTextSize(textSize);
		btn.setTextAlign(textAlign);
		btn.setButton(isButton);
		btn.setRondedCorners(roundedCornerX, roundedCornerY);
		btn.staticWidth = staticWidth;
		btn.staticHeight = staticHeight;
		btn.setAction(action);
		btn.fontType = fontType;
		btn.textScaleX = textScaleX;
		btn.infoTextScaleX = infoTextScaleX;
		btn.spacing = spacing;
		btn.measure();
	}

	public void reset() {
		init();
	}

	
	/*
	 *  a bunch of settor functions
	 */

	public void setButton(boolean bisButton) {
		this.isButton = bisButton;
	}
	

	/**
	 * Only the main pen is updated here; measure copies the flag into the info pen.
	 */
	public void setAntiAlias(boolean bantiAlias) {
		this.antiAlias = bantiAlias;
		textPaint.setAntiAlias(antiAlias);
	}

	public void setTextScaleX(float btextScaleX) {
		this.textScaleX = btextScaleX;
		measure();
	}
	
	public void setInfoTextScaleX(float binfoTextScaleX) {
		this.infoTextScaleX = binfoTextScaleX;
		measure();
	}
	
	public void setRondedCorners(float broundedCornerX, float broundedCornerY) {
		this.roundedCornerX = broundedCornerX;
		this.roundedCornerY = broundedCornerY;
	}
	
	public void setAlignment(int balignment) {
		alignment = balignment;
	}
	
	public void setTextAlign(int btextAlign) {
		textAlign = btextAlign;
	}

	public void setMargin(float bmargin) {
		marginLeft = bmargin;
		marginTop = bmargin;
		marginBottom = bmargin;
		marginRight = bmargin;
		measure();
	}
	
	public void setMarginLeft(float bmarginLeft) {
		marginLeft = bmarginLeft;
		measure();
	}

	public void setMarginRight(float bmarginRight) {
		marginRight = bmarginRight;
		measure();
	}
	
	public void setMarginTop(float bmarginTop) {
		marginTop = bmarginTop;
		measure();
	}
	
	public void setMarginBottom(float bmarginBottom) {
		marginBottom = bmarginBottom;
		measure();
	}
	
	public void setSpacing(float bspacing) {
		spacing = bspacing;
		measure();
	}
	
	public void setWrap(boolean bwrap) {
		wrap = bwrap;
	}
	
	/**
	 * Sets both pens' typefaces and remeasures, whereas setTextTypeface and setInfoTypeface below
	 * only store the value and leave the cached sizes as they were.
	 */
	public void setTypeface(Typeface tf) {
		textTypeface = tf;
		infoTypeface = tf;
		measure();
	}
	
	public void setTextTypeface(Typeface tf) {
		textTypeface = tf;
	}
	public void setInfoTypeface(Typeface tf) {
		infoTypeface = tf;
	}
	
	public void setFontType(int bfontType) {
		fontType = bfontType;
	}

	public void setHighlighted(boolean bhighlighted) {
		isHighlighted = bhighlighted;
	}
	
	public void setGameState(int bgameState) {
		gameState = bgameState;
	}

	public void setRunState(int brunState) {
		runState = brunState;
	}
	
	/**
	 * A null text skips measure, so the cached sizes from the previous text stay in place.
	 */
	public void setText(String btext) {
		if (btext != null)
			setChars(btext.toCharArray());
		else
			setChars(null);
		if (text != null)
			measure();
	}
	
	/**
	 * Stores the array without measuring, so callers must call measure themselves for sizes to
	 * follow the new text.
	 */
	public void setChars(char[] btext) {
		this.text = btext;
	}
	
	/**
	 * Edits the stored array through Util.insert. No remeasure follows.
	 */
	public void changeText(int index, int from, int to) {
		Util.insert(text, index, from, to);
	}
	
	public void setInfo(String binfo) {
		info = binfo;
		if (info != null)
			measure();
	}
	
	public void setPosition(float bx, float by) {
		x = bx; y = by;
	}
	
	public void setTextSize(float btextSize) {
		textSize = btextSize;
		measure();
	}

	public void setInfoTextSize(float binfoTextSize) {
		infoTextSize = binfoTextSize;
		measure();
	}

	public void setHightlightColor(int hightlightColor){
		this.highlightColor = hightlightColor;
	}
	
	public void setLightColor(int blightColor) {
		lightColor = blightColor;
	}
	
	public void setDarkColor(int bdarkColor){
		darkColor = bdarkColor;
	}
	
	public void setColor(int bcolor){
		textColor = bcolor;
		infoColor = bcolor;
	}
	public void setTextColor(int btextColor){
		textColor = btextColor;
	}

	public void setInfoColor(int binfoColor) {
		infoColor = binfoColor;
	}
	
	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}
	
	public void setBgHighlightColor(int bgHighlightColor) {
		this.bgHighlightColor = bgHighlightColor;
	}
	
	public void setCommand(int bcommand) {
		command = bcommand;
	}
	
	public void setBorderColor(int bborderColor) {
		this.borderColor = bborderColor;
	}
	
	public void setAlpha(int balpha) {
		alpha = balpha;
	}
	
	// the next two functions are for drawing, optionally shifted by an offset
	public void draw(Canvas canvas){
		draw(canvas, 0, 0);
	}
	
	
	/**
	 * diffX and diffY shift every drawn element without changing x or y. However, for the centre,
	 * right and middle-centre alignments, x (and y) are rewritten from the parent size on every
	 * call. Example: parentWidth 480 and totalWidth 200 give x = round(280 / 2) = 140 when
	 * centred, or x = 280 when right-aligned.
	 */
	public void draw(Canvas canvas, float diffX, float diffY){
		if (!wrap) {
			if (debug)
				Log.d("bouncetd", new String(text) + " - alignment: " + alignment);
			switch(alignment) {
				case ALIGNMENT_CENTER:
				case ALIGNMENT_MIDDLE_CENTER:
					x = Math.round((parentWidth - totalWidth)/2);
					break;
				case ALIGNMENT_RIGHT:
					x = parentWidth - totalWidth;
					break;
				case ALIGNMENT_ABSOLUTE:
					break;
				case ALIGNMENT_LEFT:
				default:
					break;
			}
			if (alignment == ALIGNMENT_MIDDLE_CENTER) {
				y =  Math.round(parentHeight/2 - totalHeight/2);
				
			}
				
			// The same pen draws both the background and the text. Its colour is therefore set
			// again before each text pass.
			if (isButton) {
				// The gray default is written back into bgColor, so it persists after the first
				// draw.
				if (bgColor == Integer.MAX_VALUE)
					bgColor = Color.GRAY;
				if (isHighlighted)
					textPaint.setColor(bgHighlightColor);
				else
					textPaint.setColor(bgColor);
				textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				path.reset();
				// The rectangle starts inside the margins and spans getWidth by getHeight, which
				// is also the area active tests against.
				boundsF = new RectF(x + marginLeft + diffX, y + marginTop + diffY, 
						x + marginLeft + diffX + getWidth(), 
						y + marginTop + diffY + getHeight());
				path.addRoundRect(boundsF, roundedCornerX, roundedCornerY, Path.Direction.CW);
				canvas.drawPath(path, textPaint);		
			}

			textPaint.setTextSize(textSize);
			textPaint.setTextScaleX(textScaleX);
			textPaint.setTypeface(textTypeface);
			// center
			if (textAlign != ALIGNMENT_LEFT)
				adjustedX = x + (getWidth() - getMinWidth())/2 + marginLeft + paddingLeft + diffX;
			else
				adjustedX = x + marginLeft + paddingLeft + diffX;
			// drawText expects a baseline. For non-normal font types, the measured glyph height of
			// the text serves as the distance from the top. Otherwise the value is derived from
			// the font metrics.
			if (fontType != FONT_TYPE_NORMAL)
				adjustedY = y + (getHeight() - getMinHeight())/2 + textBounds.height() + marginTop + paddingTop + diffY;
			else
				adjustedY = y + (getHeight() - getMinHeight())/2 + (-fm.top - fm.bottom) + marginTop + paddingTop + diffY;
			// embossing - if colors are set
			if (lightColor != Integer.MAX_VALUE){
				// The light copy is drawn up and to the left by the offsets and the dark copy down
				// and to the right, and then the main text goes on top, producing the emboss
				// effect.
				textPaint.setColor(lightColor);
				// setColor also replaces the pen's alpha with the colour's own alpha, so the fade
				// value has to be reapplied after each colour change. It is only applied when it
				// would make the text more transparent.
				if (alpha != 255 && alpha < textPaint.getAlpha())
					textPaint.setAlpha(alpha);
				canvas.drawText(text, 0, text.length, adjustedX - offsetX, adjustedY - offsetY, textPaint);
			}
			if (darkColor != Integer.MAX_VALUE) {
				textPaint.setColor(darkColor);
				if (alpha != 255 && alpha < textPaint.getAlpha())
					textPaint.setAlpha(alpha);
				canvas.drawText(text, 0, text.length, adjustedX + offsetX, adjustedY + offsetY, textPaint);
			}
			
			if (isHighlighted)
				textPaint.setColor(highlightColor);
			else
				textPaint.setColor(textColor);
			if (alpha != 255 && alpha < textPaint.getAlpha())
				textPaint.setAlpha(alpha);
			canvas.drawText(text, 0, text.length, adjustedX, adjustedY, textPaint);
			
			if (info != null) {
				// Moves the origin to just below the main text plus spacing, because a
				// StaticLayout always draws at the origin. The matching negative translate
				// restores the canvas for later drawing.
				canvas.translate(x + diffX +marginLeft + paddingLeft, y + diffY+marginTop + paddingTop + textBounds.height() + spacing);
				sl.draw(canvas);
				canvas.translate(-x - diffX -marginLeft - paddingLeft, -y - diffY -marginTop - paddingTop - textBounds.height() - spacing);
			}
		}
		else {
			// The layout is rebuilt on every draw at the box width minus horizontal padding. No
			// alignment, button shape or embossing applies in this branch.
			sl = new StaticLayout(new String(text), textPaint, (int)(getWidth() - (paddingLeft + paddingRight)), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
			// draw a small box around it
			textPaint.setColor(bgColor);
			if (alpha != 255 && alpha < textPaint.getAlpha())
				textPaint.setAlpha(alpha);
			// The background height follows the wrapped line count, taken from the layout height
			// plus top and bottom padding.
			canvas.drawRect(x + diffX + marginLeft, y + diffY + marginTop, x + diffX + marginLeft + getWidth(), y + diffY + marginTop + sl.getHeight() + (paddingTop + paddingBottom), textPaint);
			
			textPaint.setColor(textColor);
			if (alpha != 255 && alpha < textPaint.getAlpha())
				textPaint.setAlpha(alpha);
			canvas.translate(x + diffX +marginLeft + paddingLeft, y + diffY+marginTop + paddingTop);
			sl.draw(canvas);
			canvas.translate(-x - diffX -marginLeft - paddingLeft, -y - diffY -marginTop - paddingTop);
		}
	}
	
	public boolean active(float bx, float by, int state) {
		return active(bx, by, state, 0);
	}
	
	/**
	 * A state of zero on either side matches anything. Example: a button with gameState 3 responds
	 * to state 3 or 0 but not to state 2. The bounds are inclusive and exclude the margins.
	 */
	public boolean active(float bx, float by, int state, int run) {
		if (active && 
			(state == gameState || gameState == 0 || state == 0) && 
			(run == runState || runState == 0 || run == 0)) {
			if ((bx >= x + marginLeft && bx <= x + marginLeft + getWidth())
				&& (by >= y + marginTop && by <= y + marginTop + getHeight()))
				return true;
		}
		return false;
	}
	
	public boolean active(float bx, float by) {
		return active(bx, by, 0, 0);
	}
	
	public void setActive(boolean bActive) {
		active = bActive;
	}
	
	public void setPadding(float padding) {
		this.paddingTop = this.paddingLeft = this.paddingBottom = this.paddingRight = padding;
		measure();
	}
	
	public void setPaddingTop(float paddingTop) {
		this.paddingTop = paddingTop;
		measure();
	}
	
	public void setPaddingLeft(float paddingLeft) {
		this.paddingLeft = paddingLeft;
		measure();
	}
	
	public void setPaddingRight(float paddingRight) {
		this.paddingRight = paddingRight;
		measure();
	}
	
	public void setPaddingBottom(float paddingBottom) {
		this.paddingBottom = paddingBottom;
		measure();
	}	
	
	/**
	 * Returns the largest of the four sides, for callers that treat padding as a single value.
	 */
	public float getPadding() {
		return Math.max(paddingRight, Math.max(paddingTop, Math.max(paddingLeft, paddingBottom)));
	}
	
	public void setOffsetX(float boffsetX){
		offsetX = boffsetX;
	}
	
	public void setOffsetY(float boffsetY){
		offsetY = boffsetY;
	}
	/**
	 * Requested size. Zero, the default, means the size follows the content, since getWidth and
	 * getHeight take the larger of this and the minimum.
	 */
	private float staticWidth;
	private float staticHeight;
	
	/**
	 * Cached by measure from the main pen, and read by draw to place the baseline for the normal
	 * font type.
	 */
	private TextPaint.FontMetrics fm;
	public void setWidth(float bwidth) {
		staticWidth = bwidth;
		measure();
	}
	public void setHeight(float bheight) {
		staticHeight = bheight;
		measure();
	}
	
	/**
	 * Returns an empty string rather than null when no text is set.
	 */
	public String getText() {
		if (text != null)
			return new String(text);
		else
			return new String("");
	}
	
	public float getMarginTop() {
		return marginTop;
	}
	public float getMarginBottom() {
		return marginBottom;
	}
	public float getMarginLeft() {
		return marginLeft;
	}
	public float getMarginRight() {
		return marginRight;
	}
	public float getPaddingTop() {
		return paddingTop;
	}
	public float getPaddingBottom() {
		return paddingBottom;
	}
	public float getPaddingLeft() {
		return paddingLeft;
	}
	public float getPaddingRight() {
		return paddingRight;
	}
	
	public float getWidth() {
			return Math.max(staticWidth, getMinWidth());
	}
	public float getHeight() {
			return Math.max(staticHeight, getMinHeight());
	}
	
	/**
	 * With info present, the height also includes the spacing and the info layout height, building
	 * the layout on demand if measure has not yet made one.
	 */
	public float getMinHeight(){
		if (info == null)
			return textHeight + paddingTop + paddingBottom;
		else {
			if (sl == null)
				measure();
			return textHeight + paddingTop+spacing + paddingBottom + sl.getHeight();
		}
	}
	
	public float getMinWidth() {
		return textWidth + paddingLeft + paddingRight;
	}
	
	public float getX() {
		return x;
	}
	
	/**
	 * Only nodes that are drawn as buttons and are active receive the new width. Other nodes are
	 * passed over but the walk still continues to the end of the chain.
	 */
	public void propagateWidthBelow(float width) {
		// go through list of below, and set their widths, UNLESS they aren't active
		// note: for some reason this "active" panel is cheating and being used to pick off which pieces 
		// don't have to go all the way to the right!
		if (isButton && active) {
			setWidth(width);
		}
		if (text != null)
			Log.d("bouncetd", "propagatewidth for " + new String(text) + ": " + width);
		if (below != null) 
			below.propagateWidthBelow(width);
	}
	
	/**
	 * Gives every active button from this node downward the widest width found among them.
	 */
	public void levelWidthsBelow() {
		float x = findMaxWidthBelow();
		propagateWidthBelow(x);
	}
	
	/**
	 * Takes the maximum over active buttons. The last node counts whenever it is a button, even if
	 * inactive. Example: an active A at 120, an inactive B at 150 and an active C at 90 give 120,
	 * then C widens to 120 and B keeps 150.
	 */
	public float findMaxWidthBelow(){
		if (below == null)
			if (isButton)
				return this.getWidth();
			else
				return 0;
		else if (isButton && active)
			return Math.max(this.getWidth(), below.findMaxWidthBelow());
		else
			return below.findMaxWidthBelow();
		
	}
	
	/**
	 * Follows the above links up to the head of the chain.
	 */
	public Button findFirst() {
		if (above == null)
			return this;
		else
			return above.findFirst();
	}
	
	public float getY() {
		return y;
	}

	/**
	 * Links both directions and puts this button directly under the other one's bottom margin.
	 * Example: y 10, margin top 5, height 40 and margin bottom 5 give y = 60. The other button's
	 * position must already be final.
	 */
	public void placeBelow(Button above) {
		above.below = this;
		this.above = above;
		this.y = above.getY() + above.marginTop + above.getHeight() + above.marginBottom;
	}
	
	/**
	 * The order matters: textWidth must be set before the info layout is built, because its wrap
	 * width comes from getWidth. The layout in turn must exist before totalHeight is taken,
	 * because getHeight includes it. Nothing is recomputed while text is null.
	 */
	public void measure() {
		if (text != null) {
			textPaint.setTextSize(textSize);
			textPaint.setTextScaleX(textScaleX);
			textPaint.setTypeface(textTypeface);
			fm = textPaint.getFontMetrics();
			textPaint.getTextBounds(text, 0, text.length, textBounds);
			textWidth = textBounds.width();
			textHeight = textBounds.height();
			if (info != null) {
				infoPaint.setAntiAlias(antiAlias);
				infoPaint.setTextSize(infoTextSize);
				infoPaint.setTypeface(infoTypeface);
				infoPaint.setTextScaleX(infoTextScaleX);
				infoPaint.setColor(infoColor);
				sl = new StaticLayout(info, infoPaint, (int)(getWidth() - paddingLeft - paddingRight), Layout.Alignment.ALIGN_NORMAL, 1, 1, true);
			}
			totalWidth = marginLeft + getWidth() + marginRight;
			totalHeight = marginTop + getHeight() + marginBottom;
		}
	}

	/**
	 * Walks up the chain, raising staticWidth on each node that is narrower. The walk stops at the
	 * first node already at least this wide. totalWidth and the info layout keep their earlier
	 * values until measure runs again.
	 */
	public void setWidthIfWider(float width) {
		measure();
		if (width > getWidth()) {
			staticWidth = width;
			if (above != null)
				above.setWidthIfWider(width);
		}
	}

	
	/**
	 * Returns the live main pen, whose colour and alpha are whatever the last draw left.
	 */
	public Paint getPaint() {
		return textPaint;
	}

	public boolean isActive() {
		return active;
	}

	public int getGameState() {
		return gameState;
	}

	public int getCommand() {
		return command;
	}

	public boolean isButton() {
		return isButton;
	}

	public void setAction(ButtonAction baction) {
		action = baction;
	}

	public boolean isHighlighted() {
		return isHighlighted;
	}
	
	/**
	 * Case-sensitive, exact comparison of every character. Returns false when no text is set.
	 */
	public boolean hasText(String word) {
		if (this.text != null) {
			char[] chars = word.toCharArray();
			if (chars.length == this.text.length) {
				for (int i = 0; i < text.length; i++) {
					if (text[i] != chars[i])
						return false;
				}
				return true;
			}
		}
		return false;
	}

}
