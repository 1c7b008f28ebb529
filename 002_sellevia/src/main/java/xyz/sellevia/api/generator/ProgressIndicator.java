/*
 * Contract for task progress: start with a total, then report status text, the current count and
 * cancellation.
 */
package xyz.sellevia.api.generator;

/**
 * Tracks the progress of a task.
 */
public interface ProgressIndicator{
	public void start(int total);
	public void setStatus(String task);
	public String getStatus();
	public void setProgress(int current);
	public boolean isCancelled();

	boolean isVisible();
	boolean isIndeterminate();
}
