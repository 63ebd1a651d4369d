/*
 * A TextView that takes its typeface from a required "customFont" attribute in the app's own XML
 * namespace. At inflation the constructor reads the attribute, maps the name to a font file in the
 * assets folder and applies it. Layout editor previews skip all of this.
 */
package uk.co.calreno.teamfirst.Views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontTextView extends TextView
{

	private final static String sScheme = "http://schemas.android.com/apk/res-auto";
	private final static String sAttribute = "customFont";



	/**
	 * Each call loads a fresh Typeface from the assets and nothing is cached. A name not listed
	 * below returns null, and a null name throws NullPointerException from the string switch.
	 */
	public Typeface asTypeface(Context context, String fontName)
	{
		Typeface font = null;
		switch (fontName)
		{
			case "gothic":
				font = Typeface.createFromAsset(context.getAssets(),
						"league_gothic.ttf");
				break;
			case "openSans":
				font = Typeface.createFromAsset(context.getAssets(),
						"open_sans_regular.ttf");
				break;
			case "openSansBold":
				font = Typeface.createFromAsset(context.getAssets(),
						"open_sans_bold.ttf");
				break;
			case "openSansSemiBold":
				font = Typeface.createFromAsset(context.getAssets(),
						"open_sans_semibold.ttf");
				break;
			case "gtWalsh":
				font = Typeface.createFromAsset(context.getAssets(),
						"GTWalsheim-Black.ttf");
				break;
            case "avenir":
                font = Typeface.createFromAsset(context.getAssets(),
                        "Avenir.ttc");
                break;
            case "avenirNext":
                font = Typeface.createFromAsset(context.getAssets(),
                        "AvenirNext.ttc");
                break;
		}
		return font;
	}

	public FontTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// In the layout editor the assets and the attribute may be unavailable, so the preview
		// keeps the default font.
		if (isInEditMode())
		{
			return;
		}
		String fontName = attrs.getAttributeValue(sScheme, sAttribute);

		// A layout that omits customFont fails at inflation rather than showing the default font.
		if (fontName == null)
		{
			throw new IllegalArgumentException(
					"You must provide \"" + sAttribute
							+ "\" for your text view");
		}

		Typeface customTypeface = asTypeface(context, fontName);
		setTypeface(customTypeface);
	}
}
