/*
 * Main activity with two tabs: a chart that grows by random steps and a function plotter.
 * initUserInterface finds the views in the current layout and wires their controls. It must follow
 * setContentView, and graphView.initView must follow it before the chart can step. Each tab has
 * one Animateur, created by the first press of its start button and then paused or resumed by the
 * same button, while an isStarted flag tracks its state. The function tab also reads a range and
 * point count from text fields, toggles axes, picks a function from a dialog and takes its delay
 * from a seek bar.
 */
package evverex.tracecourbe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.Toast;

public class TraceCourbe extends TabActivity implements SeekBar.OnSeekBarChangeListener {
	
	private Animateur animGraph = null;
	private boolean isStartedGraph = false;
	
	private Animateur animFunc = null;
	private boolean isStartedFunc = false;
	private boolean lesAxes = true;
	
	private GraphView graphView;
	private MonPanneau  funcView;
	
	private Button nextGraphBtn;
	private Button startGraphBtn;
	
	private Button	nextFuncBtn;
	private Button	startFuncBtn;
	private Button  goFuncBtn;
	private Button  axesFuncBtn;
	private Button  fctBtn;
	
	private EditText xmin;
	private EditText xmax;
	private EditText nbPoints; 
	private SeekBar  speed;
	
	String[]  items;
	
	public void initUserInterface() {
		
		TabHost mTabHost = getTabHost();
        // Both tab contents already exist in the layout and are found by id.
        mTabHost.addTab(mTabHost.newTabSpec("tab_test0")
                .setIndicator("Graph")
                .setContent(R.id.graphTab));
        mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
                .setIndicator("Fonction")
                .setContent(R.id.funcTab));
        mTabHost.setCurrentTab(0);
		
        this.graphView = findViewById(R.id.graph);
        this.nextGraphBtn = findViewById(R.id.nextGraphBtn);
        this.startGraphBtn = findViewById(R.id.startGraphBtn);
        
        this.nextGraphBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		// The chart can be stepped by hand even while its animation thread also calls
        		// next().
        		TraceCourbe.this.graphView.next();
        	}
        });
        
        this.startGraphBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		actionBtnGraphStart();
        	}
        });
        
        this.funcView = findViewById(R.id.func);
        this.nextFuncBtn = findViewById(R.id.nextFuncBtn);
        this.startFuncBtn = findViewById(R.id.startFuncBtn);
        this.goFuncBtn    = findViewById(R.id.goBtn);
        this.axesFuncBtn  = findViewById(R.id.axesBtn);
        this.fctBtn       = findViewById(R.id.fctBtn);
        
        xmin			  = findViewById(R.id.xMin);
        xmax 			  = findViewById(R.id.xMax);
        nbPoints		  = findViewById(R.id.nbPoints);
        speed			  = findViewById(R.id.speed);
        
        this.nextFuncBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		TraceCourbe.this.funcView.next();
    		}
        });
        
        this.startFuncBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		actionBtnFuncStart();
    		}
        });
        
        this.goFuncBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		actionBtnFuncGo();
    		}
        });
        
        this.axesFuncBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		actionAxes();
    		}
        });
        
        this.fctBtn.setOnClickListener(new Button.OnClickListener() {
        	
        	public void onClick(final View v) {
        		showDialog(0);
    		}
        });
        
        // The activity itself receives the speed bar's events; only onStopTrackingTouch acts on
        // them.
        this.speed.setOnSeekBarChangeListener(this);
	}
	
	/**
	 * Reloads the layout on rotation. The view fields now point at new instances: the graph is set
	 * up as at launch, each Animateur is handed its new view, and the buttons, the axes and the
	 * speed bar take back the state that the old views showed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    // Read before setContentView, which replaces the speed bar with a fresh one.
	    int delay = speed.getProgress();
	    setContentView(R.layout.main);
	    initUserInterface();
	    // Same bounds as at launch: y up to 110 and 50 points wide. The new chart starts empty.
	    graphView.initView(110, 50);
	    speed.setProgress(delay);
	    funcView.setAxes(lesAxes);
	    axesFuncBtn.setText(lesAxes ? "Sans axes" : "Avec axes");
	    // A paused Animateur keeps its own pause flag, so only its target and the button label
	    // need restoring.
	    if (animGraph != null) {
	    	animGraph.setPanneau(graphView);
	    	startGraphBtn.setText(isStartedGraph ? "Pause" : "Restart");
	    }
	    if (animFunc != null) {
	    	animFunc.setPanneau(funcView);
	    	startFuncBtn.setText(isStartedFunc ? "Pause" : "Restart");
	    }
	    Toast.makeText(getApplicationContext(), speed.getProgress() + "ms", Toast.LENGTH_SHORT).show();
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
        
        this.initUserInterface();
        // Must come after initUserInterface, which sets graphView.
        graphView.initView(110, 50);
	}

	/** The animations end with the activity, so that they keep no old view alive. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupting each thread ends its loop and releases its view.
		if (animGraph != null)
			animGraph.interrupt();
		if (animFunc != null)
			animFunc.interrupt();
	}

	private void actionBtnGraphStart() {
		
		if (animGraph == null) {
			// The chart always animates every 100 ms; the speed bar drives only the function tab.
			animGraph = new Animateur(this.graphView, 100);   
			// Set to false so the toggle at the end turns it true for the newly started thread.
			this.isStartedGraph = false;
			animGraph.start();
			this.startGraphBtn.setText("Pause");
		}
		
		else {
			if (! this.isStartedGraph) {
				animGraph.restart();
				this.startGraphBtn.setText("Pause");
			}
			else {
				animGraph.pause();
				this.startGraphBtn.setText("Restart");
			}
		}
		
		// One toggle serves all three branches: starting and resuming end with true, pausing with
		// false.
		this.isStartedGraph = ! this.isStartedGraph;
	}      
	
	private void actionBtnFuncStart() {
		if (animFunc == null) {
			// The delay is the seek bar's progress, in milliseconds, at creation; later changes
			// arrive through setDelay.
			animFunc = new Animateur(this.funcView, speed.getProgress());   
			this.isStartedFunc = false;
			animFunc.start();
			this.startFuncBtn.setText("Pause");
		}
		
		else {
			if (! this.isStartedFunc) {
				animFunc.restart();
				this.startFuncBtn.setText("Pause");
			}
			else {
				animFunc.pause();
				this.startFuncBtn.setText("Restart");
			}
		}
		
		this.isStartedFunc = ! this.isStartedFunc;
	}          
	
	private void actionBtnFuncGo() {
		try {
			// If any field fails to parse, the plot stays unchanged; otherwise dessine applies its
			// own checks.
			funcView.dessine(Double.parseDouble(xmin.getText().toString()),
								Double.parseDouble(xmax.getText().toString()),
								Integer.parseInt(nbPoints.getText().toString()));
		}
		catch (NumberFormatException e) {}
	}                    
	
	private void actionAxes() {
		// The flag outlives the views, so onConfigurationChanged can restore it.
		this.lesAxes = !this.lesAxes;
		if (lesAxes) {
			this.axesFuncBtn.setText("Sans axes");
			Toast.makeText(getApplicationContext(),"Axes activés",Toast.LENGTH_SHORT).show();
		}
		else {
			this.axesFuncBtn.setText("Avec axes");
			Toast.makeText(getApplicationContext(),"Axes retirés",Toast.LENGTH_SHORT).show();
		}
		this.funcView.setAxes(lesAxes);
	}                 
	
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// items is kept in a field so the click listener can read the chosen name.
		this.items = this.funcView.getFunctionsList();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choisissez une fonction");
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
		    	// setFunction redraws over the current range, then actionBtnFuncGo applies
		    	// whatever the text fields hold.
		    	TraceCourbe.this.funcView.setFunction(item);
		    	actionBtnFuncGo();
		    	
		    }
		});
		return builder.create();
	}
	
	
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		
	}

	
	public void onStartTrackingTouch(SeekBar seekbar) {
		
	}

	/**
	 * The delay is applied when the finger lifts, not on every change of progress.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == speed) {
		
			// Before the first start there is no animation, and the bar's value is read when it is
			// created.
			if (this.animFunc != null)	
				animFunc.setDelay(speed.getProgress());
			
			Toast.makeText(getApplicationContext(), speed.getProgress() + "ms", Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
