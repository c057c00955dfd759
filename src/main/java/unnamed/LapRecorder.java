package unnamed;

/**
 * Keeps its state in Storage: registered with Storage.register() and saved by
 * Storage.saveAll() before shutdown.
 */
public interface LapRecorder
{

	/**
	 * Writes this recorder's state to Storage. Storage.saveAll() calls it once per registration.
	 */
	public void save();

}
