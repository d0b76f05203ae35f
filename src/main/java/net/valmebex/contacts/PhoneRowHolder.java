/*
 * Caches the views of one phone contact row, so PhoneContactItem.getView can refill a recycled row
 * without repeating the findViewById lookups.
 */
package net.valmebex.contacts;

import android.widget.ImageView;
import android.widget.TextView;

final class PhoneRowHolder {
	   
	   // contact item views
	   public ImageView statusIcon;
	   public ImageView typeIcon;
	   public TextView nameView;
	   public TextView numberView;
	   public ImageView actionIcon;
	   public ImageView imIcon;
}
