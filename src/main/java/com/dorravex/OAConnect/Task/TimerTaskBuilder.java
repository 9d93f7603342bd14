package com.dorravex.OAConnect.Task;

/**
 * @ClassName: TimerTaskBuilder
 * @Description: 定时任务构建者
 */
public class TimerTaskBuilder {

	/**
	 * Both values are in milliseconds. Nothing is checked here; BaseTimerTaskManager.start rejects
	 * a period of zero or less.
	 */
	private long startDelay = 100L;//第一次任务等待开始执行的时长
	private long period = 1000L;//间隔执行的间隔时长


	/**
	 * 设置第一次执行的时间
	 * @param startDelay
	 * @return
	 */
	public TimerTaskBuilder setStartDelay(long startDelay) {
		this.startDelay = startDelay;
		return this;
	}
	/**
	 * 设置间隔执行的间隔时间
	 * @param period
	 * @return
	 */
	public TimerTaskBuilder setPeriod(long period) {
		this.period = period;
		return this;
	}

	public long getStartDelay() {
		return startDelay;
	}

	public long getPeriod() {
		return period;
	}
}
