/*
 * An immutable crouton look that copies the builder's background colour, gravity and Configuration
 * when it is built. The defaults are start-aligned text and a Configuration lasting 3000 ms.
 */
package tw.com.zalvonor.bikerker.crouton;

import android.view.Gravity;

/**
 * A crouton's look and its configuration.
 */
public class Style {

	final int backgroundColor;
	final int gravity;
	final Configuration configuration;

	Style(Builder builder) {
		backgroundColor = builder.backgroundColor;
		gravity = builder.gravity;
		configuration = builder.configuration;
	}

	public static class Builder {

		private int backgroundColor = 0xff33b5e5;
		private int gravity = Gravity.START;
		/**
		 * Each builder creates its own default Configuration, which setConfiguration can replace.
		 */
		private Configuration configuration = new Configuration.Builder().build();

		/**
		 * Alert: a red background.
		 */
		public Builder setAlertBackground() {
			backgroundColor = 0xffcc0000;
			return this;
		}

		/**
		 * Centred text.
		 */
		public Builder setTextCentered() {
			// Replaces START, so the text is centred both horizontally and vertically in the bar.
			gravity = Gravity.CENTER;
			return this;
		}

		public Builder setConfiguration(Configuration configuration) {
			this.configuration = configuration;
			return this;
		}

		public Style build() {
			return new Style(this);
		}
	}
}
