package xyz.sellevia.api.generator;

/**
 * Progress indicator that prints the status to the console.
 */
public class ConsoleProgressIndicator implements ProgressIndicator{
	// State
	private int total;
	private String status;
	private long lastUpdate;

	/**
	 * Console progress can not be cancelled.
	 */
	@Override
	public final boolean isCancelled(){
		return false;
	}

	@Override
	public boolean isVisible(){
		// Unlike the other overrides here, this one is not final.
		return true;
	}

	@Override
	public final boolean isIndeterminate(){
		return false;
	}

	/**
	 * Initializes the progress with the given total number of units.
	 * @param total
	 */
	@Override
	public final void start(int total){
		this.total = total;
		this.status = null;
		// Resetting to 0 makes the first setProgress call after start print at once.
		this.lastUpdate = 0;
	}

	/**
	 * Sets the status text and prints it when not null.
	 * @param status
	 */
	@Override
	public final void setStatus(String status){
		this.status = status;
		// A null status is stored but nothing is printed.
		if(status != null){
			print(status);
		}
	}

	/**
	 * Obtains the current status text.
	 * @return
	 */
	@Override
	public final String getStatus(){
		return status;
	}

	/**
	 * Prints the percentage done, at most once every 10 seconds.
	 * @param current
	 */
	@Override
	public final void setProgress(int current){
		// Integer percentage, e.g. 37 of 200 gives 18. total must be non-zero. A current above
		// about 21 million overflows the product.
		int value = current * 100 / total;
		ConsoleProgressIndicator ref = this;
		if(System.currentTimeMillis() - ref.lastUpdate >= 10000){
			if(value > 0){
				StringBuffer buf = new StringBuffer();
				buf.append(String.valueOf(value)).append("% done");
				print(buf.toString());
			}
			// Updated even when 0% is skipped, so the next print waits another 10 seconds.
			ref.lastUpdate = System.currentTimeMillis();
		}
	}

	/**
	 * Outputs a status message; subclasses may override.
	 */
	protected void print(String text){
		// Writes to standard output; subclasses can override to send output elsewhere.
		System.out.println(text);
	}
}
