package net.valmebex.contacts;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches the four views of one XMPP contact row; XmppContactItem.getView keeps it as the row's
 * tag.
 */
final class XmppRowHolder {
	   
	   // contact item views
	   public ImageView statusIcon;
	   public ImageView typeIcon;
	   public TextView nameView;
	   public TextView presenceView;
}
