package tw.com.zalvonor.bikerker;

import android.view.View;

import tw.com.zalvonor.bikerker.crouton.Crouton;

/**
 * Tap handler that removes the given message when it is clicked.
 */
class MainActivity$4 implements View.OnClickListener {
   private Crouton crouton;

   MainActivity$4(Crouton crouton) {
      this.crouton = crouton;
   }

   public void onClick(View v) {
      Crouton.a(this.crouton);
   }
}
