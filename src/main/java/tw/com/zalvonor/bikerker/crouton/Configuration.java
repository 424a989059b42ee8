package tw.com.zalvonor.bikerker.crouton;

/**
 * How long a crouton stays.
 */
public class Configuration {

	final int duration;

	Configuration(int duration) {
		this.duration = duration;
	}

	public static class Builder {

		private int duration = 3000;

		/**
		 * Milliseconds on screen; -1 keeps it until it is hidden.
		 */
		public Builder setDuration(int duration) {
			this.duration = duration;
			return this;
		}

		public Configuration build() {
			return new Configuration(duration);
		}
	}
}
