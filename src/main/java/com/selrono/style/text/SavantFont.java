package com.selrono.style.text;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Contains references to all of the various typefaces available within the Savant typefacing included
 * in the typeface assets folder.  Provides helper methods to change styles within text.
 */
public class SavantFont {

    //Size
    public static Typeface thin; //Gotham-Thin
    public static Typeface light; //Gotham-Light
    public static Typeface xLight; //Gotham-XLight
    public static Typeface regular; //Gotham-Book
    public static Typeface tabular; //Gotham-BookTabular
    public static Typeface black; //Gotham-Black
    public static Typeface bold; //Gotham-Bold
    public static Typeface medium; //Gotham-Medium
    public static Typeface ultra; //Gotham-Ultra

    //Italic

    public static Typeface lightItalic;
    /**
     * Per the asset names, italic and tabular are the Book weight variants, paired with regular.
     */
    public static Typeface italic;
    public static Typeface blackItalic;
    public static Typeface boldItalic;
    public static Typeface mediumItalic;
    public static Typeface ultraItalic;
    public static Typeface xLightItalic;

    //TabularSizes
    public static Typeface lightTabular;
    public static Typeface xLightTabular;


    /**
     * Loads the typeface within memory.
     * <p>
     * <strong>MUST</strong> be called before any use of SavantFont is used and
     * should be called before any content on the screen using this code is drawn.
     *
     * @param assetManager - The Asset Manager of the Activity or Application Context
     */
    public static void loadTypeface(AssetManager assetManager) {
        // Until this runs every field is null. Views styled before then get a null typeface. Each
        // call reloads all assets and replaces the fields, but views already styled keep their old
        // Typeface objects. A missing asset throws here, leaving the following fields unset.
        thin = Typeface.createFromAsset(assetManager, "fonts/Gotham-Thin.otf");
        Typeface.createFromAsset(assetManager, "fonts/Gotham-ThinItalic.otf");
        Typeface.createFromAsset(assetManager, "fonts/Gotham-ThinTabular.otf");

        light = Typeface.createFromAsset(assetManager, "fonts/Gotham-Light.otf");
        lightItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-LightItalic.otf");
        lightTabular = Typeface.createFromAsset(assetManager, "fonts/Gotham-LightTabular.otf");

        regular = Typeface.createFromAsset(assetManager, "fonts/Gotham-Book.otf");
        italic = Typeface.createFromAsset(assetManager, "fonts/Gotham-BookItalic.otf");
        tabular = Typeface.createFromAsset(assetManager, "fonts/Gotham-BookTabular.otf");

        black = Typeface.createFromAsset(assetManager, "fonts/Gotham-Black.otf");
        blackItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-BlackItalic.otf");

        bold = Typeface.createFromAsset(assetManager, "fonts/Gotham-Bold.otf");
        boldItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-BoldItalic.otf");

        medium = Typeface.createFromAsset(assetManager, "fonts/Gotham-Medium.otf");
        mediumItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-MediumItalic.otf");

        ultra = Typeface.createFromAsset(assetManager, "fonts/Gotham-Ultra.otf");
        ultraItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-UltraItalic.otf");

        xLight = Typeface.createFromAsset(assetManager, "fonts/Gotham-XLight.otf");
        xLightItalic = Typeface.createFromAsset(assetManager, "fonts/Gotham-XLightItalic.otf");
        xLightTabular = Typeface.createFromAsset(assetManager, "fonts/Gotham-XLightTabular.otf");
    }


    /**
     * Type values 0 to 19 match the typeStyle attribute the font views read. Several values share
     * a typeface: 1 and 7 both give italic, and 2 and 8 both give tabular.
     */
    public static void setTypeFaceFromType(TextView view, int type) {
        switch (type) {
            case 0: //Thin
                view.setTypeface(thin);
                break;
            case 1: //Italic
                view.setTypeface(italic);
                break;
            case 2: //Tabular
                view.setTypeface(tabular);
                break;
            case 3: //Light
                view.setTypeface(light);
                break;
            case 4: //LightItalic
                view.setTypeface(lightItalic);
                break;
            case 5: //LightTabular
                view.setTypeface(lightTabular);
                break;
            case 6: //Regular
                view.setTypeface(regular);
                break;
            case 7: //RegularItalic
                view.setTypeface(italic);
                break;
            case 8: //RegularTabular
                view.setTypeface(tabular);
                break;
            case 9: //Black
                view.setTypeface(black);
                break;
            case 10: //BlackItalic
                view.setTypeface(blackItalic);
                break;
            case 11: //Bold
                view.setTypeface(bold);
                break;
            case 12: //BoldItalic
                view.setTypeface(boldItalic);
                break;
            case 13: //Medium
                view.setTypeface(medium);
                break;
            case 14: //MediumItalic
                view.setTypeface(mediumItalic);
                break;
            case 15: //Ultra
                view.setTypeface(ultra);
                break;
            case 16: //UltraItalic
                view.setTypeface(ultraItalic);
                break;
            case 17: //XLight
                view.setTypeface(xLight);
                break;
            case 18: //XLightItalic;
                view.setTypeface(xLightItalic);
                break;
            case 19: //XLightTabular
                view.setTypeface(xLightTabular);
                break;
            // Any other value, including negatives, falls back to light. This matches the value 3
            // the views use when no style is given.
            default:
                view.setTypeface(light);
        }
    }
}
