/*
 * Counts elapsed seconds and shows them as formatted text in a label contribution. start schedules
 * a task on a java.util.Timer. Each run cancels itself, adds one second, queues a label refresh on
 * the SWT display thread and schedules a new task one second later, so the count advances once per
 * second until stop. dispose stops the task and cancels the timer, which ends the timer's thread.
 */
package com.eldano.jhaven.topic.ui.editors;

import com.eldano.jhaven.commons.util.TimeUtil;

import java.text.ParseException;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class TimerContribution extends LabelContribution {
	private static final long interval = 1000;
	private int totalSeconds = 0;
	private java.util.Timer timer;
	private TimerTask task;

	public TimerContribution() {
		super(100);
	}

	public void dispose() {
		stop();
		task = null;
		// Ends the timer's thread.
		if (timer != null)
			timer.cancel();
		timer = null;
		super.dispose();
	}

	public void reset() {
		stop();
		setTime(0);
	}

	public int getTime() {
		return totalSeconds;
	}

	public String getStringTime() {
		return TimeUtil.formatTime(totalSeconds);
	}

	public void setTime(String time) throws ParseException {
		totalSeconds = TimeUtil.parseTime(time);
	}

	public void setTime(int time) {
		totalSeconds = time;
	}

	public void stop() {
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	public void start() {
		getTimer().scheduleAtFixedRate(getTask(), interval, interval);
	}

	public void update() {
		setText(getStringTime());
		super.update();
	}

	private TimerTask getTask() {
		if (task == null) {
			task = new TimerTask() {
				public void run() {
					// The running task is cancelled and cleared so that start builds a new one.
					// The count rises on the timer thread, while the label is refreshed through
					// asyncExec because widgets may only be touched on the display thread.
					stop();
					totalSeconds ++;
					Display d = Display.getDefault();
					d.asyncExec(new Runnable() { 
						public void run() { 
							update();
						}
					});
					start();
				}            
			};
		}
		return task;	}

	protected Control createControl(Composite parent) {
		Control control = super.createControl(parent);
		update();
		return control;
	}

	public Timer getTimer() {
		if(timer == null) {
			timer = new java.util.Timer();
		}

		return timer;
	}
}
