/*
 * Stand-in for appcompat-v7 21's android.support.v7.internal.widget.TintCheckBox, a check box tinted
 * with the theme's colours. From appcompat 23 on the same widget is
 * android.support.v7.widget.AppCompatCheckBox, which this class simply extends under the old name.
 */
package android.support.v7.internal.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

public class TintCheckBox extends AppCompatCheckBox {

	public TintCheckBox(Context context) {
		super(context);
	}

	public TintCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TintCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
