/*
 * Button that draws its text in the regular Lato face loaded from the app's assets. The two
 * constructors that take XML attributes read the custom latoStyle attribute through
 * init(AttributeSet), and the code-only constructor calls init() directly. Both paths end in the
 * same typeface.
 */
package com.cybeno.secure.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.cybeno.secure.R;

public class LatoFontButton extends AppCompatButton {

  @Nullable
  String style;


  public LatoFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs);
  }

  public LatoFontButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs);
  }

  public LatoFontButton(Context context) {
    super(context);
    init();
  }

  /**
   * Reads latoStyle from the LatoTextFont styleable. With no XML value, style stays null and the
   * else branch runs. "Regular", any other string and null all load Lato-Regular.ttf.
   */
  public void init(AttributeSet attrs) {
    TypedArray typedArray = this.getContext()
        .obtainStyledAttributes(attrs, R.styleable.LatoTextFont);
    style = typedArray.getString(R.styleable.LatoTextFont_latoStyle);
    if (style != null) {
      switch (style) {
        case "Regular":
          setTypeface(Typeface.createFromAsset(this.getContext().getAssets(),
              "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
          break;

        default:
          setTypeface(Typeface.createFromAsset(this.getContext().getAssets(),
              "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
          break;
      }
    } else {
      setTypeface(Typeface.createFromAsset(this.getContext().getAssets(),
          "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
    }
    // Returns the pooled TypedArray to the framework, so it must not be read after this call.
    typedArray.recycle();
  }

  public void init() {
    setTypeface(
        Typeface.createFromAsset(this.getContext().getAssets(), "fontfamily/Lato-Regular.ttf"),
        Typeface.NORMAL);
  }

}
