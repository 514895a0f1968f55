/*
 * Draws one of four fixed functions over a chosen x range and animates a window sliding along it.
 * dessine(xMin, xMax, nbPts) stores the range and samples f step by step to find yMin and yMax for
 * vertical scaling. It also sets the window width, scope, to ten steps. onDraw plots f across
 * scope, starting at xMin + offset. next() shifts the window by one step and returns it to the
 * start once it would pass xMax. setFunction switches f and recomputes the vertical bounds.
 */
package evverex.tracecourbe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MonPanneau extends View implements Nextable {
	
	private Paint functionBrush = new Paint();
	private Paint axisBrush = new Paint();
	private Paint labelsBrush = new Paint();
	private double offset = 0;
	private double scope = 1;
	private boolean axes = true;
	private int functionNumber = 0;
	
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	private int nbPoints;
	
	public MonPanneau(Context context) {
		super(context);
		this.setBackgroundColor(Color.DKGRAY);
		// The no-argument dessine sets a default range of -π to π with 100 points and sets up the
		// brushes.
		dessine();
		
	}
	
	public MonPanneau(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.DKGRAY);
		dessine();
	}
	//Surcharge du constructeur
	
	public MonPanneau(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundColor(Color.DKGRAY);
		dessine();
	}
	
	
	
	public void dessine() {
		dessine(-Math.PI, Math.PI, 100);
		axisBrush.setColor(Color.GREEN);
		//Couleur de la courbe
		functionBrush.setColor(Color.WHITE);
		functionBrush.setAntiAlias(true);

	
		labelsBrush.setColor(Color.RED);
		labelsBrush.setAlpha(255);
		labelsBrush.setAntiAlias(true);
		labelsBrush.setTextSkewX(-0.25f);
		labelsBrush.setTextAlign(Paint.Align.CENTER);
	}
	
	public void dessine(double xMin, double xMax, int nbPts) {
		// An empty range or a negative count would keep x from ever passing xMax: the view stays
		// as it was.
		if (xMax == xMin || nbPts < 0)
			return;
		this.xMin = xMin;
		this.xMax = xMax;
		nbPoints = nbPts;
		// scope spans ten sampling steps. From -π to π with 100 points each step is about 0.0628,
		// so the window is about 0.628 wide.
		scope = 10 * (xMax - xMin) / nbPoints;
		
		// Both bounds start at f(xMin), so the loop only widens them.
		yMin = f(xMin);
	    yMax = f(xMin); 
		
		double x = xMin;
		double delta = (this.xMax - this.xMin) / nbPoints;
		// The loop stops only after evaluating the first x beyond xMax, so that sample also counts
		// toward the bounds.
		do {
			x += delta;
			if (f(x) > yMax)
				yMax = f(x);
			if (f(x) < yMin)
				yMin = f(x);
			
		} while (x <= this.xMax);
		// postInvalidate can be called from any thread, including an Animateur's.
		this.postInvalidate();
	}
	
	public void next() { 
		// scope / 10 is one sampling step.
		offset += scope / 10;
		// The window wraps when its right edge would pass xMax. From -π to π with 100 points,
		// offset resets after about 91 steps.
		if (xMin + offset + scope > xMax)
			offset = 0;
		
		this.postInvalidate();
	}
	
	protected void onDraw(Canvas g) {
		super.onDraw(g);
		
		if (this.axes)
			this.drawAxes(g);
			
		// Draws from the window's left edge in sampling steps until x passes its right edge,
		// joining each pair of screen points.
		double delta = (xMax-xMin)/nbPoints;
	    double x = xMin + offset;
	    int x0 = toScreenX(x);
	    int y0 = toScreenY(f(x));
	    do {
	    	int x1, y1;
	    	x += delta;
	    	x1 = toScreenX(x); y1 = toScreenY(f(x));
	        g.drawLine(x0,y0,x1,y1, functionBrush);
	        x0 = x1; y0 = y1;
	    } while (x <= xMin + offset + scope);
		
	}
	
	
	private int toScreenX(double x) {
		// Maps xMin to column 0 and xMax to width - 1. For example, width 301 over -π to π puts x
		// = 0 at column 150.
		return (int) ((x - xMin) * (getWidth() - 1) / (xMax - xMin)); 
	}
	
	private int toScreenY(double y) {
		// Flips the axis so yMin lands on the bottom row and yMax on the top row.
		return getHeight() - 1 - (int) ((y - yMin) * (getHeight() - 1) / (yMax - yMin));
	}
	
	public void setAxes(boolean a) {
		this.axes = a;
		this.postInvalidate();
	}

	private void drawAxes(Canvas g) {
		//Axe horizontal
		g.drawLine(toScreenX(xMin),toScreenY(0),toScreenX(xMax),toScreenY(0), axisBrush);
		// Two 5-pixel strokes form each arrowhead, here at the right end and below at the top of
		// the vertical axis.
		g.drawLine(toScreenX(xMax) - 5,toScreenY(0) - 5,toScreenX(xMax),toScreenY(0), axisBrush);
		g.drawLine(toScreenX(xMax) - 5,toScreenY(0) + 5,toScreenX(xMax),toScreenY(0), axisBrush);
		//Axe vertical
		g.drawLine(toScreenX(0),toScreenY(yMin),toScreenX(0),toScreenY(yMax), axisBrush);
		g.drawLine(toScreenX(0)-5,toScreenY(yMax) + 5,toScreenX(0),toScreenY(yMax), axisBrush);
		g.drawLine(toScreenX(0)+5,toScreenY(yMax) + 5,toScreenX(0),toScreenY(yMax), axisBrush);
		
		final int h = this.getHeight();
		labelsBrush.setTextSize(h / 30 + 6);
		
		// The label is the current function's name, written at the centre of the view.
		g.drawText(this.getFunctionsList()[this.functionNumber], this.getWidth()/2, this.getHeight()/2, labelsBrush);
		
	}
	
	public String[] getFunctionsList() {
		// The order matches the cases in f, so a list index serves as functionNumber.
		String[] s = { "sin(x\u00b2)", "sin\u00b2(x)", "cos(x)*sin(x)", "cos(sin(x))"};
		return s;
	}
	
	public void setFunction(int item) {
		functionNumber = item;
		// Reusing the stored range recomputes yMin and yMax for the new function.
		dessine(xMin, xMax, nbPoints);
	}
	
	public double f(double x) {
		double res = 0;
		// An index outside 0 to 3 leaves res at 0, which draws a flat line.
		switch (functionNumber) {
			case 0 :
				res = Math.sin(x * x);
				break;
			case 1 :
				res = Math.sin(x) * Math.sin(x);
				break;
			case 2 :
				res = Math.cos(x) * Math.sin(x);
				break;
			case 3 :
				res = Math.cos(Math.sin(x));
				break;
		}
		
		return res;
	}

}
