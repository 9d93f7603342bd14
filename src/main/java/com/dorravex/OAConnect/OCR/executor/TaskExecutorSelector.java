package com.dorravex.OAConnect.OCR.executor;

import com.dorravex.OAConnect.OCR.common.PlatformImplementationSelector;

/**
 * Picks an AsyncTask executor by API level, falling back to the default executor.
 */
public final class TaskExecutorSelector extends PlatformImplementationSelector<TaskExecutor> {
	
	/**
	 * DefaultTaskExecutor is the fallback; the class registered for API 11 is the
	 * platform-specific choice.
	 */
	public TaskExecutorSelector() {
		super(TaskExecutor.class, new DefaultTaskExecutor());
		addImplementation(11, "com.dorravex.OAConnect.OCR.executor.ThreadPoolTaskExecutor");
	}
	
}
