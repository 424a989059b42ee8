package tw.com.zalvonor.bikerker;

import android.widget.Toast;

/**
 * Posted to the UI thread, since a Toast cannot be shown from the location callback thread.
 */
class MainActivity$3$1 implements Runnable {
   private MainActivity$3 owner;

   MainActivity$3$1(MainActivity$3 owner) {
      this.owner = owner;
   }

   public void run() {
      Toast.makeText(this.owner.activity, this.owner.activity.getString(2131296350), 0).show();
   }
}
