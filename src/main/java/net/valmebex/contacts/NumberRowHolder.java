/*
 * Caches the type and number text views of one number row; ContactNumbersAdapter stores it as the
 * row view's tag.
 */
package net.valmebex.contacts;

import android.widget.TextView;

final class NumberRowHolder {
   final ContactNumbersAdapter adapter;   
   
   // contact item views
   TextView typeView;
   TextView numberView;
   
   NumberRowHolder(ContactNumbersAdapter owner) {
	   adapter = owner;
   }
}
