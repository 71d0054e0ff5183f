package prireto.sony.ericsson.xperia.play;

import android.content.Intent;

/**
 * Object used for holding a name + intent pair
 * 
 */
public class NameIntentPair {

    /**
     * class variables
     */
    private String name;
    private Intent intent;


    /**
     * The default pair uses the placeholder name "Empty" and a blank Intent, so neither getter
     * returns null.
     */
    public NameIntentPair() {
	name = "Empty";
	intent = new Intent();
    }


    public NameIntentPair(String NewName, Intent NewIntent) {
	name = NewName;
	intent = NewIntent;
    }


    public String getName() {
	return name;
    }


    public Intent getIntent() {
	return intent;
    }
}
