/*
 * Plots a growing series of integers as a line chart. next() adds a random step of 0 or 1 to a
 * running value, and add() stores it under the list's lock, widens xMax and raises yMax as needed.
 * flush() then posts one pending invalidate to the main thread. onDraw redraws the whole series
 * under the same lock and clears the pending flag, so several adds between frames lead to a single
 * redraw. initView must run before next() or onDraw has data, since values stays null until then.
 */
package evverex.tracecourbe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GraphView extends View implements Nextable{
	private List<Integer> values;
	private int yMax = 10;
	private int xMax = 10;

 
	final Handler mHandler = new Handler();
	private boolean alreadyWaiting = false;
	private Paint defaultBrush = new Paint();
	private Paint axisBrush = new Paint();
	private Paint labelsBrush = new Paint();
	int v = 10;
	
	public GraphView(Context context) {
		super(context);
		this.setBackgroundColor(Color.DKGRAY);
	}
	
	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundColor(Color.DKGRAY);
		
	}
	//Surcharge du constructeur
	
	public GraphView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.setBackgroundColor(Color.DKGRAY);
	}

	private void initBrushes() {
		
		this.defaultBrush.setColor(Color.WHITE);
		this.defaultBrush.setAlpha(255);
		this.defaultBrush.setAntiAlias(true);
		
		this.axisBrush.setColor(Color.CYAN);
		this.axisBrush.setAlpha(255);
		this.axisBrush.setAntiAlias(true);
		
		this.labelsBrush.setColor(Color.RED);
		this.labelsBrush.setAlpha(255);
		this.labelsBrush.setAntiAlias(true);
		this.labelsBrush.setTextSkewX(-0.25f);
	}
	
	
	public void initView(int yMax, int xMax) {
		this.yMax = yMax;
		this.xMax = xMax;
		this.values = new ArrayList<Integer>(xMax);
		this.initBrushes();
	}
	
	public void initView(int yMax) {
		this.yMax = yMax;
		this.values = new LinkedList<Integer>();
		this.initBrushes();
	}
	
	public void next(){
		// (int) (2 * Math.random()) is 0 or 1 because Math.random() is below 1, so from v = 10 the
		// series never falls.
		this.v= this.v + (int) (2 * Math.random());
		this.add(this.v);
	}

	private void add(int y) {
		
		synchronized (values) {
			values.add(y);
			// Once the list outgrows xMax, for example 51 values with xMax 50, xMax jumps to 81,
			// which leaves about 30 points of room before the next rescale.
			if (values.size() > xMax)
				xMax = values.size() + 30;
			
			// yMax only grows, so every stored point stays within the view's height.
			if (y > yMax)
				yMax = y;
			
			flush();
		}
		
	}
	
	private int toScreenValueNumber(int i) {
		return toScreenY(values.get(i));
	}
	
	private int toScreenY(int y) {
		// Integer maths maps 0 to the bottom edge and yMax to the top. For example, height 400,
		// yMax 110 and y 55 give 400 - 22000/110 = 200.
		return getHeight() - (getHeight() * y / yMax);
	}
	
	private int toScreenX(int x) {
		// With width 300 and xMax 50, index 10 lands at 300 * 10 / 50 = 60.
		return getWidth() * x / xMax;
	}
	
	private void flush(){
		
		synchronized (values) {
			// alreadyWaiting is guarded by the same lock as values and is reset in onDraw, so only
			// one invalidate is queued until a frame is drawn.
			if (!alreadyWaiting) {
				mHandler.post(runnableFlush);
				alreadyWaiting = true;
			}
		}
	}
	
	final Runnable runnableFlush = new Runnable() {
		public void run() {
			invalidate();
		}
	};
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (values == null) 
			return;
		
		synchronized (values) {
			int n = values.size();
			Integer current = null;
			
			final int h = getHeight();
			final int h33 = h/33;
			// The label size follows the height: 400 pixels give 400/40 + 6 = 16.
			this.labelsBrush.setTextSize(h / 40 + 6);
			
			if (n >= 2) {
				for (int i = 0; i < (n-1); i++) {
					
					current = values.get(i+1);
					
					 canvas.drawLine(
							 toScreenX(i),toScreenValueNumber(i),
							 toScreenX(i+1),toScreenValueNumber(i+1),defaultBrush);
					
					// Every tenth point gets a tick h/33 tall rising from the bottom axis.
					if ( ((i+1)%10) == 0) {
						
						canvas.drawLine(toScreenX(i+1), h,
							    		toScreenX(i+1), h - h33, this.axisBrush);
					}
					
					// Only on the last segment are the newest value and the height written at the
					// centre.
					if (i == (n-2)) {
						this.labelsBrush.setTextAlign(Paint.Align.CENTER);
						canvas.drawText("y : " + current + 
										" / hght="+ getHeight(), getWidth()/2, 
										getHeight()/2, this.labelsBrush);
					} 
				}
			}
	    	
	    	canvas.drawLine(	0.f, h,
	    						getWidth(), h, this.axisBrush);
	    	canvas.drawLine(0.f,0.f,
	    					0.f, h,this.axisBrush);
			// Clearing the flag here lets the next add schedule another redraw.
			alreadyWaiting = false;
		}
	}

}
