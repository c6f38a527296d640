// Stand-in for net.soulwolf.widget:materialRadio (MaterialRadioButton), which is not served:
// a plain RadioButton, so a RadioGroup keeps only one of them checked.
package net.soulwolf.widget.materialradio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class MaterialRadioButton extends RadioButton {
    public MaterialRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
