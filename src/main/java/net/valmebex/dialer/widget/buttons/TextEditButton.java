/*
 * Button that edits a TextView it is given; setTextView must be called before the append, delete
 * or clear methods.
 */
package net.valmebex.dialer.widget.buttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import net.valmebex.widget.Button;

public class TextEditButton extends Button {
	
	private TextView textView;

	public TextEditButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextEditButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public final void setTextView(TextView text) {
		textView = text;
	}
	
	public final void appendText(String text) {
		textView.append(text);
	}
	
	public final void deleteLastChar() {
		String number = textView.getText().toString();
		
		// Empty field: nothing to delete.
		if (number.length() == 0)
			return;
		
		// Drops one char: "123" becomes "12"; "1" gives an empty string, which is stored as null
		// text.
		String newText = number.substring(0, number.length() - 1);
		
		if (newText.length() > 0) {
			textView.setText(newText);
		} else {
			textView.setText(null);
		}
	}
	
	public final void clearText() {
		textView.setText(null);
	}

}
